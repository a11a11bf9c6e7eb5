/**
 * Stand-in for the Facebook Audience Network's InterstitialAd: a full-screen ad that never loads,
 * so isAdLoaded() stays false and show() does nothing; each loadAd is answered with no fill (see
 * NoFill).
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final NoFill noFill = new NoFill();

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        noFill.adListener = adListener;
    }

    public void loadAd() {
        noFill.load(this);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
        noFill.destroy();
    }
}
