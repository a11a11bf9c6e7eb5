/**
 * Stand-in for the Google Mobile Ads SDK's AdView: a banner view that never loads an ad. Each
 * loadAd is answered with onAdFailedToLoad(3), the SDK's no-fill code, posted on the main looper.
 * The listener is read when the answer is delivered, and nothing is delivered after destroy().
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private int pendingLoads = 0;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (destroyed) {
            return;
        }
        pendingLoads++;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                pendingLoads--;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * True from loadAd until its answer has been delivered.
     */
    public boolean isLoading() {
        return pendingLoads > 0;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        destroyed = true;
        pendingLoads = 0;
        handler.removeCallbacksAndMessages(null);
    }
}
