package com.android.utils;

/**
 * Ad unit ids used until the config server sends the app's own, and the registered test devices.
 */
public class AdConstants {

    public static final String GOOGLE_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    public static final String GOOGLE_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String FACEBOOK_BANNER_ID = "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";
    public static final String FACEBOOK_INTERSTITIAL_ID = "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";
    public static final String FACEBOOK_NATIVE_ID = "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";

    public static final String TEST_DEVICE_ID_1 = "255FA64BA832CECD660EE9E44BE758D5";
    public static final String TEST_DEVICE_ID_2 = "FCFFB2CF9D519E2E3773579D76A025EA";
    public static final String TEST_DEVICE_ID_3 = "5AE00A92FF093B9143207D1F5D417326";
}
