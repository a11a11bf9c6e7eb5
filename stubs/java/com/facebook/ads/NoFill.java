/**
 * Part of the Facebook Audience Network stand-in: answers each load of an ad with onError and
 * AdError.NO_FILL, posted on the main looper to the listener set at that time. Nothing is
 * delivered after destroy().
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

class NoFill {
    private final Handler handler = new Handler(Looper.getMainLooper());
    AdListener adListener;
    private boolean destroyed = false;

    void load(final Ad ad) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) {
                    adListener.onError(ad, AdError.NO_FILL);
                }
            }
        });
    }

    void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
