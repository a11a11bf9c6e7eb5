/**
 * Stand-in for the Facebook Audience Network's InterstitialAdListener: adds the full-screen ad's
 * display and dismissal to AdListener.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
