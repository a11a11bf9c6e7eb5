/**
 * Stand-in for the Facebook Audience Network's NativeAdListener: adds the end of the native ad's
 * media download to AdListener.
 */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
