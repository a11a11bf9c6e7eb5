/**
 * Stand-in for the Facebook Audience Network's NativeAdView: turns a loaded native ad into a view
 * of a fixed type. No native ad ever loads here, so render gives an empty view.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {

    public enum Type {
        HEIGHT_300
    }

    public static View render(Context context, NativeAd nativeAd, Type type,
                              NativeAdViewAttributes attributes) {
        return new View(context);
    }
}
