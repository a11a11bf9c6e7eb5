/*
 * Static front for the shared banner ad: each call takes a Context, gets the application object
 * and hands the work to MyApplication. This means any screen can load, pause, resume or release
 * the same AdView without holding a reference to it.
 */
package com.android.utils;

import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.pelvavex.photosuit.MyApplication;

/**
 * Static access to the one banner that MyApplication shares between the screens.
 */
public class AdUtils {

    /**
     * Casts the application object, so this works only while the app's Application class is
     * MyApplication; any other class throws ClassCastException.
     */
    private static MyApplication app(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    /**
     * Reports only that an AdView exists, which is separate from isLoaded.
     */
    public static boolean isInitialized(Context context) {
        return app(context).hasAdView();
    }

    public static boolean isLoaded(Context context) {
        return app(context).isAdLoaded();
    }

    public static AdView getAdView(Context context) {
        return app(context).getAdView(context);
    }

    public static void load(Context context) {
        app(context).loadAd(context);
    }

    public static void pause(Context context) {
        app(context).pauseAd();
    }

    public static void resume(Context context) {
        app(context).resumeAd();
    }

    public static void release(Context context) {
        app(context).destroyAd(context);
    }
}
