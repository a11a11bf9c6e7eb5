package com.android.utils;

import android.content.Context;
import android.util.Log;

/**
 * Debug logging, printed only while AppUtils was initialised with debug on; errors always print.
 */
public class Logger {

    public static void log(String tag, String message) {
        if (AppUtils.debug) {
            Log.d(tag, message);
        }
    }

    public static void logError(Throwable e) {
        Log.e("Logger", Log.getStackTraceString(e));
    }

    public static void reportError(Context context, String tag, Exception e) {
        Log.e(tag, context.getClass().getSimpleName() + ": " + Log.getStackTraceString(e));
    }
}
