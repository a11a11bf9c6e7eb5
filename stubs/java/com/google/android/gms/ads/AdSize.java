/**
 * Stand-in for the Google Mobile Ads SDK's AdSize: a banner's width and height in dp. SMART_BANNER
 * uses -1 for the full width and -2 for a height chosen by the screen.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
