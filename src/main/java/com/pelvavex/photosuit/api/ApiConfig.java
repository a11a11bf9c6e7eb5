package com.pelvavex.photosuit.api;

import android.content.Context;

import com.android.utils.AppUtils;
import com.pelvavex.photosuit.http.RequestHeaders;
import com.proappstu.idwallet.R;

/**
 * Where the config request goes and what it says of the app.
 */
public class ApiConfig {

    /**
     * The BASE_URL preference when set, else the api_base_url string.
     */
    public static String getBaseUrl(Context context) {
        return AppUtils.getPref(context, "BASE_URL", context.getString(R.string.api_base_url));
    }

    public static RequestHeaders getHeaders(Context context) {
        RequestHeaders headers = new RequestHeaders();
        headers.add("package_name", context.getPackageName());
        headers.add("version_code", String.valueOf(AppUtils.getVersionCode(context)));
        return headers;
    }
}
