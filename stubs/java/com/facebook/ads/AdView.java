/**
 * Stand-in for the Facebook Audience Network's AdView: a banner view that never loads an ad; each
 * loadAd is answered with no fill (see NoFill).
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final NoFill noFill = new NoFill();

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        noFill.adListener = adListener;
    }

    public void loadAd() {
        noFill.load(this);
    }

    public void destroy() {
        noFill.destroy();
    }
}
