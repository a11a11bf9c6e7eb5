package com.android.utils;

/**
 * Preference keys and request codes shared by the screens.
 */
public class Constants {

    public static final String NO_SERVICE = "no_service";
    public static final String ADS_DISABLED = "ads_disabled";
    public static final String IS_PURCHASED = "is_purchased";
    public static final String KEY_SKIP_INTERSTITIAL = "skip_interstitial";

    //*** Ad unit ids sent by the config server
    public static final String ADMOB_BANNER_ID = "admob_banner_id";
    public static final String ADMOB_INTERSTITIAL_ID = "admob_interstitial_id";
    public static final String FB_BANNER_ID = "fb_banner_id";
    public static final String FB_INTERSTITIAL_ID = "fb_interstitial_id";
    public static final String FB_NATIVE_ID = "fb_native_id";

    public static final int PERMISSION_REQUEST_FRONT = 201;
    public static final int PERMISSION_REQUEST_BACK = 202;
}
