package com.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The ad unit ids last sent by the config server, and the store page intents.
 */
public class AppGlobals {

    public static String admobBannerId = "";
    public static String admobInterstitialId = "";
    public static String fbBannerId = "";
    public static String fbInterstitialId = "";
    public static String fbNativeId = "";

    public static void openAppPage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets a non-Activity context, such as the application, start this screen;
        // without it such a start throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void rateApp(Context context) {
        openAppPage(context, context.getPackageName());
    }
}
