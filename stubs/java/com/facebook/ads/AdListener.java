/**
 * Stand-in for the Facebook Audience Network's AdListener: callbacks for a banner's load, clicks
 * and impressions.
 */
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
