package com.android.utils;

import android.os.SystemClock;

/**
 * Double Back to exit: true when called again within 2 s of the last call.
 */
public class ExitHelper {

    private static long lastPressTime = -1;

    public static boolean shouldExit() {
        long now = SystemClock.elapsedRealtime();
        boolean exit = lastPressTime >= 0 && now - lastPressTime < 2000;
        lastPressTime = exit ? -1 : now;
        return exit;
    }
}
