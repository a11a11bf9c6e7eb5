/**
 * Stand-in for the Google Mobile Ads SDK's AdListener: callbacks for an ad's load and display.
 * Every method does nothing, so a listener overrides only what it needs.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
