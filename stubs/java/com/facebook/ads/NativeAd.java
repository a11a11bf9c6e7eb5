/**
 * Stand-in for the Facebook Audience Network's NativeAd: a native ad that never loads; each loadAd
 * is answered with no fill (see NoFill).
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {
    private final NoFill noFill = new NoFill();

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener adListener) {
        noFill.adListener = adListener;
    }

    public void loadAd() {
        noFill.load(this);
    }

    public void destroy() {
        noFill.destroy();
    }
}
