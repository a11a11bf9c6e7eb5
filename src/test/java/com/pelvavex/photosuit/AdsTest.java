/*
 * Drives the ad code of LocalBaseActivity through a Share_image screen built by open(), and
 * AdBannerLoader through an anonymous subclass that counts its load calls. setFlag turns each
 * ad-suppressing condition into either the absence of an active network or stored preferences.
 * Each loop clears its flag before the next, so only one condition holds at a time. Posted work is
 * advanced with ShadowLooper instead of real waiting, and assertReleased counts callbacks through
 * the shared finished field.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;

import com.android.utils.AppUtils;
import com.android.utils.Constants;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.pelvavex.photosuit.model.CardSummary;
import com.proappstu.idwallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The ad flow of LocalBaseActivity (banner set-up and release, interstitial release of the
 * caller, counters and rotation) on Share_image, and AdBannerLoader's banner with its fallback.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Captured once at construction so setFlag can restore the original network after simulating
     * offline.
     */
    private final NetworkInfo online = cm.getActiveNetworkInfo();
    /**
     * Running count of OnAdFinishedListener callbacks, compared before and after each
     * processDirectAd call.
     */
    private int finished;

    @Test
    public void initAdLayoutQueuesSharedBannerOrReleases() {
        Share_image act = open();
        MyApplication myApp = (MyApplication) app;
        assertFalse(myApp.hasAdView());
        assertFalse(AppUtils.getPref(app, "reload_ad_view", false));
        // The shared banner only exists after 1.5 s of posted main-looper work; from then on the
        // application holds it, the layout stays hidden and reload_ad_view is true.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(myApp.hasAdView());
        assertEquals(View.GONE, act.adLayout.getVisibility());
        assertTrue(AppUtils.getPref(app, "reload_ad_view", false));

        String[] flags = {Constants.ADS_DISABLED, "offline", "ad_free", Constants.IS_PURCHASED};
        for (String flag : flags) {
            // With no flag set, initAdLayout shows the layout holding exactly one child, the
            // banner; with the flag set, the same call hides it and leaves it empty.
            act.initAdLayout(R.id.adLayout);
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            assertEquals(flag, View.VISIBLE, act.adLayout.getVisibility());
            assertEquals(flag, 1, act.adLayout.getChildCount());
            setFlag(flag, true);
            act.initAdLayout(R.id.adLayout);
            assertEquals(flag, View.GONE, act.adLayout.getVisibility());
            assertEquals(flag, 0, act.adLayout.getChildCount());
            setFlag(flag, false);
        }
    }

    @Test
    public void processDirectAdReleasesCallerAtOnce() {
        Share_image act = open();
        for (String flag : new String[] {"offline", "ad_free"}) {
            setFlag(flag, true);
            assertReleased(act);
            setFlag(flag, false);
        }
        // With both interstitials cleared the caller is still released, and no Google interstitial
        // is created in their place.
        LocalBaseActivity.googleInterstitial = null;
        LocalBaseActivity.facebookInterstitial = null;
        assertReleased(act);
        assertNull(LocalBaseActivity.googleInterstitial);

        act.loadGoogleInterstitial();
        InterstitialAd made = LocalBaseActivity.googleInterstitial;
        // Skipping interstitials releases the caller and keeps the loaded instance; with the skip
        // off, a different instance ends up in the static field.
        AppUtils.setPref(app, Constants.KEY_SKIP_INTERSTITIAL, true);
        assertReleased(act);
        assertSame(made, LocalBaseActivity.googleInterstitial);

        AppUtils.setPref(app, Constants.KEY_SKIP_INTERSTITIAL, false);
        assertReleased(act);
        assertNotSame(made, LocalBaseActivity.googleInterstitial);
    }

    @Test
    public void refreshAdSettingsAndRotateAdMoveCounters() {
        Share_image act = open();
        // Drops callbacks posted during setup so only the calls below move the counters.
        act.handler.removeCallbacksAndMessages(null);
        AppUtils.setPref(app, "direct_position", 4);
        AppUtils.setPref(app, "rotate_position", 2);
        // With direct_position 4 and rotate_position 2, two refreshes give progress_ad_count 4,
        // rotate_ad_count 2 and ad_counter_progress 2; while ads are disabled or the device is
        // offline, further calls leave the counter at 2.
        act.refreshAdSettings();
        act.refreshAdSettings();
        assertEquals(4, AppUtils.getPref(app, "progress_ad_count", 0));
        assertEquals(2, AppUtils.getPref(app, "ad_counter_progress", 0));
        assertEquals(2, AppUtils.getPref(app, "rotate_ad_count", 0));
        for (String flag : new String[] {Constants.ADS_DISABLED, "offline"}) {
            setFlag(flag, true);
            act.refreshAdSettings();
            assertEquals(flag, 2, AppUtils.getPref(app, "ad_counter_progress", 0));
            setFlag(flag, false);
        }

        // Without a loaded ad the counter stays 0. Once loaded, the first call sets it to 1; the
        // second reaches rotate_ad_count 2, wraps to 0 and hides the layout until 3 s of looper
        // time pass. With rotate_data set, two rotations show a hand-hidden layout again.
        act.rotateAd();
        assertEquals(0, AppUtils.getPref(app, "rotate_counter", 0));
        act.isAdLoaded = true;
        act.rotateAd();
        assertEquals(1, AppUtils.getPref(app, "rotate_counter", 0));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, act.adLayout.getVisibility());
        act.rotateAd();
        assertEquals(0, AppUtils.getPref(app, "rotate_counter", 0));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, act.adLayout.getVisibility());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, act.adLayout.getVisibility());

        AppUtils.setPref(app, "rotate_data", true);
        act.adLayout.setVisibility(View.GONE);
        act.rotateAd();
        act.rotateAd();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, act.adLayout.getVisibility());
    }

    @Test
    public void adBannerLoaderFallsBackOnlyAsTheRatiosSay() {
        final int[] loads = new int[2];
        // Index 0 counts Google loads and index 1 Facebook loads; both still run the real loaders.
        AdBannerLoader loader = new AdBannerLoader() {
            @Override
            public void loadGoogleAd(boolean showAd) {
                loads[0]++;
                super.loadGoogleAd(showAd);
            }

            @Override
            public void loadFacebookAd(boolean showAd) {
                loads[1]++;
                super.loadFacebookAd(showAd);
            }
        };
        LinearLayout container = new LinearLayout(app);
        setFlag("offline", true);
        loader.init(container, app);
        assertEquals(0, container.getChildCount());
        setFlag("offline", false);

        // Online, init shows the container at once with adView as first child; after idling it is
        // hidden, adView is null, and only one Google load has run.
        container.setVisibility(View.GONE);
        loader.init(container, app);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertSame(loader.adView, container.getChildAt(0));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, container.getVisibility());
        assertNull(loader.adView);
        assertEquals(1, loads[0]);
        assertEquals(0, loads[1]);

        // At google_ad_ratio 100 the failed Google load is followed by one Facebook load, and the
        // container still ends hidden.
        AppUtils.setPref(app, "google_ad_ratio", 100);
        loader.init(container, app);
        ShadowLooper.idleMainLooper();
        assertEquals(2, loads[0]);
        assertEquals(1, loads[1]);
        assertEquals(View.GONE, container.getVisibility());
    }

    /**
     * Runs the full setup lifecycle with a card serialised to JSON under card_data, and requires
     * that start-up left a Google interstitial.
     */
    private Share_image open() {
        CardSummary card = new CardSummary();
        card.cardType = "PAN Card";
        card.color = "#E91E63";
        Intent intent = new Intent(app, Share_image.class).putExtra("card_data", new Gson().toJson(card));
        Share_image act = Robolectric.buildActivity(Share_image.class, intent).setup().get();
        assertNotNull(LocalBaseActivity.googleInterstitial);
        return act;
    }

    /**
     * The listener must fire before processDirectAd returns, since no looper idling happens
     * between the call and the check.
     */
    private void assertReleased(LocalBaseActivity act) {
        int before = finished;
        act.processDirectAd(act, new LocalBaseActivity.OnAdFinishedListener() {
            @Override
            public void onFinished() {
                finished++;
            }
        });
        assertEquals(before + 1, finished);
    }

    /**
     * "ad_free" stores a 3-day period dated today in dd-MM-yyyy form, or 0 days when off; any
     * other non-network flag is a boolean preference of that name.
     */
    private void setFlag(String flag, boolean on) {
        if (flag.equals("offline")) {
            shadowOf(cm).setActiveNetworkInfo(on ? null : online);
        } else if (flag.equals("ad_free")) {
            AppUtils.setPref(app, "show_ad_after_days", on ? 3 : 0);
            AppUtils.setPref(app, "last_user_ad_update_date", AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"));
        } else {
            AppUtils.setPref(app, flag, on);
        }
    }
}
