/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest: an ad request built by its Builder. It
 * carries nothing, since no request ever reaches an ad server.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
