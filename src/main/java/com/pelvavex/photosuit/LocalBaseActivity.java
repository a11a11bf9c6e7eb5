/*
 * Shows banner and interstitial ads from two networks, Google Mobile Ads and Facebook Audience
 * Network, for the activities that extend this one. It also offers a shared progress dialog, an
 * image loader and storage-permission helpers. initAdLayout checks the ad preferences and, 1.5
 * seconds later, runs refreshAd. refreshAd either picks a network banner through loadBannerAd or
 * polls AdUtils until its view is ready, then schedules rotateRunnable to show or hide the layout.
 * Interstitials live in static fields shared by all instances: onResume preloads one, and
 * processDirectAd shows a loaded one or calls the caller's listener at once. The lifecycle
 * overrides pause, resume and destroy the banner views, and they cancel every runnable posted to
 * the shared handler.
 */
package com.pelvavex.photosuit;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.progressview.ProgressView;
import com.android.utils.AdConstants;
import com.android.utils.AdUtils;
import com.android.utils.Logger;
import com.android.utils.Constants;
import com.android.utils.AppUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.proappstu.idwallet.R;
import com.pelvavex.photosuit.helper.MessageHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LocalBaseActivity extends AppCompatActivity {
    /**
     * Static, so every activity extending this class uses the same Google interstitial;
     * loadGoogleInterstitial replaces it only when it is null or not yet loaded.
     */
    static InterstitialAd googleInterstitial;
    /**
     * Static Facebook interstitial, shared in the same way; onDestroy of any instance destroys it
     * and sets it to null.
     */
    static com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Static lists, so their contents are shared by every activity and last as long as the
     * process.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<>(), recentPaths = new ArrayList<>();
    public ImageLoader imageLoader;
    /**
     * Uses the runtime class name, so log lines from a subclass carry the subclass's name rather
     * than this base class.
     */
    public String tag = this.getClass().getName();
    /**
     * Banner container; set by initAdLayout, or looked up lazily by the two banner loaders when it
     * is still null.
     */
    protected LinearLayout adLayout;
    ProgressView progressView;
    public MessageHelper messageHelper = new MessageHelper();
    public Handler handler = new Handler();
    /**
     * Set by onResume and cleared by onPause; the delayed show runnables read it so an
     * interstitial is never shown while the activity is paused.
     */
    public boolean isResumed = true;
    private AdView googleBannerView;
    private com.facebook.ads.AdView facebookBannerView;
    /**
     * True only while a first banner attempt is in flight; a network's failure listener consumes
     * it to try the other network once, passing false, so each loadBannerAd call gets at most one
     * fallback.
     */
    private boolean isRetry = false;
    private ProgressDialog progressDialog;
    /**
     * On error, destroys the failed Facebook view; if that was the first attempt, it falls back to
     * a Google smart banner.
     */
    com.facebook.ads.AdListener facebookBannerListener = new com.facebook.ads.AdListener() {
        @Override
        public void onError(com.facebook.ads.Ad ad, AdError adError) {
            try {
                isAdLoaded = false;
                if (facebookBannerView != null) {
                    facebookBannerView.destroy();
                    facebookBannerView = null;
                }
                // Example: Facebook is picked first (isRetry true) and fails, so Google is loaded
                // with false; if Google then fails too, isRetry is already false and nothing more
                // is tried.
                if (isRetry) {
                    isRetry = false;
                    loadGoogleBannerAd(false);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            try {
                isAdLoaded = true;
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {

        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {

        }
    };
    /**
     * Posted 1.5 seconds after initAdLayout; it checks connectivity again before refreshAd, so a
     * device that went offline in the meantime loads nothing.
     */
    protected Runnable checkNetworkAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isOnline(getActivity())) {
                refreshAd();
            }
        }
    };
    /**
     * Reposted every 1.5 seconds by refreshAd while AdUtils has not loaded, forming a polling
     * loop; refreshAd, releaseAds and onDestroy cancel it.
     */
    protected Runnable loadAdRunnable = new Runnable() {
        @Override
        public void run() {
            refreshAd();
        }
    };
    /**
     * Written by both banner listeners and by refreshAd; loadBannerAd and rotateAd read it to
     * decide whether a banner is already showing.
     */
    protected boolean isAdLoaded = false;
    /**
     * Mirrors the Facebook listener: on failure of a first attempt, it destroys the Google view
     * and tries a Facebook banner once.
     */
    private AdListener googleBannerListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            try {
                isAdLoaded = false;
                if (googleBannerView != null) {
                    googleBannerView.destroy();
                    googleBannerView = null;
                }
                Logger.log("LocalBaseActivity", "isRetry:|| " + isRetry);
                if (isRetry) {
                    isRetry = false;
                    loadFacebookBannerAd(false);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                isAdLoaded = true;
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

        }
    };
    /**
     * Tracks which half of the hide-then-show cycle rotateRunnable is in; it starts true, so a
     * plain post of the runnable just shows the layout.
     */
    protected boolean isRotateShowing = true;
    protected boolean rotateEnabled = false;
    private boolean pendingFacebookShow = false, googleFallbackPending = false;
    /**
     * With rotation enabled, it only makes the layout visible. Otherwise, a run with
     * isRotateShowing false hides the layout and reposts itself 3 seconds later; that next run
     * finds isRotateShowing true, shows the layout again and stops. So rotateAd, which clears the
     * flag, hides the banner for about 3 seconds.
     */
    protected Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            if (rotateEnabled) {
                isRotateShowing = false;
                if (adLayout != null && adLayout.getVisibility() == View.GONE) {
                    adLayout.setVisibility(View.VISIBLE);
                }
            } else if (!isRotateShowing) {
                isRotateShowing = true;
                if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
                    adLayout.setVisibility(View.GONE);
                }
                handler.postDelayed(rotateRunnable, 3000);
            } else {
                isRotateShowing = false;
                if (adLayout != null && adLayout.getVisibility() == View.GONE) {
                    adLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Returns this activity typed as FragmentActivity, so helpers and subclasses can call
     * getActivity() as they would in a fragment.
     */
    public FragmentActivity getActivity() {
        return this;
    }

    /**
     * Gets the image loader from AppUtils and calls resume on it; any failure is only logged,
     * which leaves imageLoader null if the getter threw.
     */
    public void initImageLoader() {
        try {
            imageLoader = AppUtils.getImageLoader(getActivity());
            imageLoader.resume();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Does nothing offline or without a container. The "reload_ad_view" preference picks between
     * this class's own network banners and the view built by AdUtils.
     */
    protected void loadBannerAd() {
        Logger.log(tag, "loadBannerAd ||");
        if (!AppUtils.isOnline(this.getActivity())) {
            return;
        }
        if (adLayout == null) {
            return;
        }
        try {
            if (AppUtils.getPref(this.getActivity(), "reload_ad_view", false)) {
                // Returns early only when a Google banner view exists and the shared isAdLoaded
                // flag is true.
                if (googleBannerView != null && isAdLoaded) {
                    return;
                }
                Logger.log(tag, "loadBannerAd  IN ||");
                // Maps the random pick to a network: 1 loads Google, 2 loads Facebook, and any
                // other value falls back to Google; each is a first attempt, so a failure retries
                // on the other network.
                int adType = AppUtils.getRandomAd(getApplicationContext());
                Logger.log(tag, "*** getRandomAd **" + adType);
                if (adType == 1) {
                    loadGoogleBannerAd(true);
                } else if (adType == 2) {
                    loadFacebookBannerAd(true);
                } else {
                    loadGoogleBannerAd(true);

                }

            } else {
                // AdUtils mode: the layout is emptied first, so it holds exactly the one view
                // AdUtils returns.
                Logger.log(tag, "AddUtils.getAdView Call");
                adLayout.removeAllViews();
                adLayout.setVisibility(View.VISIBLE);
                adLayout.addView(AdUtils.getAdView(this.getActivity()));
            }

        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    /**
     * Builds a fresh Google banner, starts its load and puts it in the layout straight away;
     * googleBannerListener later sets isAdLoaded or triggers the fallback.
     */
    private void loadGoogleBannerAd(boolean isFirstAttempt) {
        Logger.log(tag, "loadGoogleBannerAdd Call||");
        isAdLoaded = false;
        // Cleared before the load starts, so a stale true from an earlier load cannot count as
        // success.
        isRetry = isFirstAttempt;
        if (adLayout == null) {
            adLayout = this.findViewById(R.id.adLayout);
            try {
                // Software layering is applied here only on exactly API 21 or on a device whose
                // model contains "nexus"; initAdLayout uses API 21 and above.
                boolean isSDKSupported = (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP);
                boolean isDeviceNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                if (isSDKSupported || isDeviceNexus) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        googleBannerView = new AdView(this.getActivity());
        googleBannerView.setAdUnitId(AppUtils.getPref(this.getActivity(), Constants.ADMOB_BANNER_ID, AdConstants.GOOGLE_BANNER_ID));
        // The first attempt requests the fixed BANNER size; the fallback call from the Facebook
        // error path requests SMART_BANNER.
        if (isFirstAttempt) {
            googleBannerView.setAdSize(AdSize.BANNER);
        } else
            googleBannerView.setAdSize(AdSize.SMART_BANNER);
        googleBannerView.setAdListener(googleBannerListener);

        // Create an ad request with the registered test devices.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdConstants.TEST_DEVICE_ID_1)
                .addTestDevice(AdConstants.TEST_DEVICE_ID_2)
                .addTestDevice(AdConstants.TEST_DEVICE_ID_3)
                .build();

        // Start loading the ad in the background.
        googleBannerView.loadAd(adRequest);
        // The view is added before loading finishes; removeAllViews keeps the container to a
        // single banner, whatever loaded before.
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.addView(googleBannerView);
            if (adLayout.getVisibility() == View.GONE) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a Facebook banner, starts its load and swaps it into the layout;
     * facebookBannerListener handles success or the single fallback to Google.
     */
    public void loadFacebookBannerAd(boolean isFirstAttempt) {
        try {
            Logger.log(tag, "loadFacebookBannerAdd Call ||");
            isAdLoaded = false;
            isRetry = isFirstAttempt;
            if (adLayout == null) {
                adLayout = this.findViewById(R.id.adLayout);
                try {
                    boolean isSDKSupported = (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP);
                    boolean isDeviceNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                    if (isSDKSupported || isDeviceNexus) {
                        adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
            // Reads the is_tablet boolean resource; only Resources.NotFoundException is caught in
            // this method, so any other failure reaches the caller.
            boolean isTablet = this.getResources().getBoolean(R.bool.is_tablet);
            Logger.log("LocalBaseActivity", "isRetry:|| " + isFirstAttempt);
            // Destroys the previous Facebook view before the field is overwritten below, so the
            // old view's resources are released.
            if (facebookBannerView != null) {
                facebookBannerView.destroy();
            }
            // Tablets always get BANNER_HEIGHT_90; phones get BANNER_320_50 on a first attempt and
            // BANNER_HEIGHT_50 on the fallback.
            if (isFirstAttempt)
                facebookBannerView = new com.facebook.ads.AdView(this.getActivity(), AppUtils.getPref(this.getActivity(), Constants.FB_BANNER_ID, AdConstants.FACEBOOK_BANNER_ID), (isTablet) ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_320_50);
            else
                facebookBannerView = new com.facebook.ads.AdView(this.getActivity(), AppUtils.getPref(this.getActivity(), Constants.FB_BANNER_ID, AdConstants.FACEBOOK_BANNER_ID), (isTablet) ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            facebookBannerView.setAdListener(facebookBannerListener);
            // Initiate a request to load an ad.
            facebookBannerView.loadAd();
            if (adLayout != null) {
                adLayout.removeAllViews();
                adLayout.addView(facebookBannerView);
                if (adLayout.getVisibility() == View.GONE) {
                    adLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Resources.NotFoundException e) {
            Logger.logError(e);
        }

    }

    /**
     * Entry point for banners: it reads the rotation preference and finds the container. It tears
     * everything down when ads are disabled, bought off, ad-free or offline; otherwise it
     * schedules checkNetworkAdRunnable.
     */
    public void initAdLayout(int defaultAdId) {
        setRotateEnabled(AppUtils.getPref(this.getActivity(), "rotate_data", false));
        if (adLayout == null) {
            adLayout = this.findViewById(defaultAdId);
            try {
                // Unlike the banner loaders, this check applies software layering on API 21 and
                // every later level.
                boolean isSDKSupported = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
                boolean isDeviceNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                if (isSDKSupported || isDeviceNexus) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        try {
            if (!AppUtils.isAdEnabled(this.getActivity())) {
                releaseAds();
                return;
            }

            if (AppUtils.isPurchased(getActivity()) || AppUtils.isAdFree(getActivity()) || !AppUtils.isOnline(this.getActivity())) {
                releaseAds();
                return;
            }

            // Removing before posting means repeated calls, for example one from each onResume,
            // leave only one pending run.
            handler.removeCallbacks(checkNetworkAdRunnable);
            handler.postDelayed(checkNetworkAdRunnable, 1500);

        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    /**
     * Runs only when online and cancels any pending poll first, so at most one loadAdRunnable is
     * ever queued.
     */
    protected void refreshAd() {
        if (!AppUtils.isOnline(getActivity())) {
            return;
        }
        handler.removeCallbacks(loadAdRunnable);
        if (AppUtils.getPref(this.getActivity(), "reload_ad_view", false)) {
            loadBannerAd();
        } else {
            // AdUtils is ready, so loadBannerAd adds its view, the flag is set by hand, and
            // rotateRunnable is scheduled for 3 seconds later, where its default branch shows the
            // layout.
            if (AdUtils.isLoaded(getActivity())) {
                loadBannerAd();
                isAdLoaded = true;
                handler.removeCallbacks(rotateRunnable);
                handler.postDelayed(rotateRunnable, 3000);
            } else {
                // Not ready: the layout is hidden, a load is requested and the check repeats in
                // 1.5 seconds. Example: a load that takes 4 seconds is found on the third poll,
                // about 4.5 seconds in, and each poll requests a load again.
                isAdLoaded = false;
                if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
                    adLayout.setVisibility(View.GONE);
                }
                AdUtils.load(getActivity());
                handler.postDelayed(loadAdRunnable, 1500);
            }
        }
    }

    protected void setRotateEnabled(boolean enabled) {
        this.rotateEnabled = enabled;
    }

    /**
     * Does nothing without a container or a loaded banner. The rotate counter is incremented
     * before the canShowRotateAd check, so it counts every eligible call, not only the rotations
     * actually shown.
     */
    public void rotateAd() {
        try {
            Logger.log(tag, "rotateAd Call");
            if (adLayout == null || !isAdLoaded) {
                return;
            }
            Logger.log(tag, "rotateAd Call with add loaded");
            AppUtils.incrementRotateCount(getActivity());
            if (!AppUtils.canShowRotateAd(getActivity())) {
                return;
            }
            // Rereads the rotation preference; when it is true, rotateRunnable only keeps the
            // layout visible instead of hiding it.
            setRotateEnabled(AppUtils.getPref(this.getActivity(), "rotate_data", false));
            Logger.log(tag, "canShowRotateAd Now");
            // Clearing the flag sends rotateRunnable down its hide-for-3-seconds branch; any
            // queued run is removed first so two cycles cannot overlap.
            isRotateShowing = false;
            handler.removeCallbacks(rotateRunnable);
            handler.post(rotateRunnable);

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Cancels all three runnables, empties and hides the container, releases AdUtils only when it
     * is both initialized and loaded, and destroys the Google banner view.
     */
    public void releaseAds() {

        try {
            handler.removeCallbacks(checkNetworkAdRunnable);
            handler.removeCallbacks(loadAdRunnable);
            handler.removeCallbacks(rotateRunnable);
            if (adLayout != null) {
                adLayout.removeAllViews();
                if (adLayout.getVisibility() == View.VISIBLE) {
                    adLayout.setVisibility(View.GONE);
                }
            }
            try {
                if (AdUtils.isInitialized(this.getActivity()) && AdUtils.isLoaded(this.getActivity())) {
                    AdUtils.release(this.getActivity());
                }
                isAdLoaded = false;
                if (googleBannerView != null) {
                    googleBannerView.destroy();
                    googleBannerView = null;
                }
            } catch (Exception e) {
                Logger.logError(e);
            }

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Creates the progress dialog once per activity, before the framework's onStart runs; a
     * failure is only logged.
     */
    @Override
    protected void onStart() {
        try {
            if (progressDialog == null) {
                createProgressDialog();
            }

        } catch (Exception e) {
            Logger.logError(e);
        }

        super.onStart();
    }

    /**
     * Dismisses the dialog so none stays attached once the activity is no longer visible.
     */
    @Override
    protected void onStop() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        } catch (Exception e) {
            Logger.logError(e);
        }

        super.onStop();
    }

    /**
     * Preloads an interstitial on every resume; loadGoogleInterstitial and
     * loadFacebookInterstitial keep an ad that is already loaded instead of replacing it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        Logger.log(tag, "LocalBaseActivity :: onResume");

        // set fresh Interstitial Ad
        loadRandomInterstitial();
        Log.e(tag, "0");
        try {
            // Only when AdUtils is ready is it resumed and the banner set up again through
            // initAdLayout; a Google banner view is resumed in either case.
            if (AdUtils.isInitialized(this.getActivity()) && AdUtils.isLoaded(this.getActivity())) {

                AdUtils.resume(this.getActivity());
                Log.e(tag, "1");
                initAdLayout(R.id.adLayout);

            }
            if (googleBannerView != null) {
                Log.e(tag, "2");
                googleBannerView.resume();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Clears isResumed first, so a show runnable that fires while paused dismisses the dialog
     * instead of showing an ad.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        try {
            if (AdUtils.isInitialized(this.getActivity()) && AdUtils.isLoaded(this.getActivity())) {
                AdUtils.pause(this.getActivity());
            }
            if (googleBannerView != null) {
                googleBannerView.pause();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Cancels every runnable this class posts, so none runs against a destroyed activity, then
     * destroys both banner views.
     */
    @Override
    protected void onDestroy() {

        try {
            handler.removeCallbacks(checkNetworkAdRunnable);
            handler.removeCallbacks(loadAdRunnable);
            handler.removeCallbacks(rotateRunnable);
            Log.e(tag, "Desttoy");
            if (googleBannerView != null) {
                googleBannerView.destroy();
                googleBannerView = null;
            }
            if (facebookBannerView != null) {
                facebookBannerView.destroy();
                facebookBannerView = null;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        // Because this field is static, the Facebook interstitial is cleared for every activity;
        // the static Google interstitial is left in place.
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }

        super.onDestroy();
    }

    /**
     * Shows the dialog, then waits for the "PROGRESS_DELAY" preference, 1000 ms by default. It
     * shows the ad if it is loaded and the activity is resumed, dismisses the dialog if paused, or
     * starts a new load if the ad is not ready. The listener's onAdOpened dismisses the dialog
     * once the ad appears.
     */
    public void showGoogleInterstitialWithProgress() {
        try {
            if (googleInterstitial != null) {
                if (progressDialog != null) {
                    progressDialog.show();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (googleInterstitial != null && googleInterstitial.isLoaded()) {
                            if (isResumed)
                                googleInterstitial.show();
                            else
                                progressDialog.dismiss();
                        } else loadGoogleInterstitial();

                    }
                }, AppUtils.getPref(getActivity(), "PROGRESS_DELAY", 1000));
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Same delayed flow for the Facebook interstitial; onInterstitialDisplayed in its listener
     * dismisses the dialog.
     */
    public void showFacebookInterstitialWithProgress() {
        try {
            if (facebookInterstitial != null) {
                if (progressDialog != null) {
                    progressDialog.show();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                            if (isResumed)
                                facebookInterstitial.show();
                            else
                                progressDialog.dismiss();
                        } else loadFacebookInterstitial();

                    }
                }, AppUtils.getPref(getActivity(), "PROGRESS_DELAY", 1000));
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * The caller's listener is invoked directly in these cases: offline, ad-free, neither
     * interstitial exists, the skip flag is set, neither ad is loaded, or the counter is below its
     * threshold. When an ad is shown, the listener fires when it is closed (Google's onAdClosed,
     * Facebook's onInterstitialDismissed).
     */
    public void processDirectAd(final Activity act, final OnAdFinishedListener listener) {
        try {

            // Offline or ad-free users skip the ad: the caller continues at once.
            if (!AppUtils.isOnline(getActivity()) || AppUtils.isAdFree(act)) {
                listener.onFinished();
                return;
            }
            Logger.log(tag, "ProcessDir");
            if (googleInterstitial == null && facebookInterstitial == null) {
                listener.onFinished();
                return;
            } else {
                // set google interstital
                if (googleInterstitial != null) {
                    // When a Google interstitial exists, its listener is rebuilt with the caller's
                    // activity and callback, so closing it ends this flow. The Facebook listener
                    // is bound here only when no Google object exists, and it is bound again below
                    // just before a Facebook ad is shown.
                    if (googleInterstitial != null) {
                        Logger.log(tag, "processDirectAd: googleInterstial is not null....");
                        setGoogleInterstitialListener(act, listener);
                    } else {
                        Logger.log(tag, "processDirectAd: googleInterstial is null....");
                        loadGoogleInterstitial();
                    }
                }
                // set Faceoook Interstial
                else if (facebookInterstitial != null) {
                    Logger.log(tag, "processDirectAd: FaceboookInterstial is not null....");
                    setFacebookInterstitialListener(act, listener);
                } else {
                    Logger.log(tag, "processDirectAd: FaceboookInterstial is null....");
                    loadFacebookInterstitial();
                }


                // The skip flag is read only after a listener has been bound, so an ad shown later
                // by another path can still notify this caller.
                if (AppUtils.getPref(act, Constants.KEY_SKIP_INTERSTITIAL, false)) {
                    listener.onFinished();
                    return;
                }

                boolean isLoaded = false;
                boolean isGoogleAdLoaded = false, isFacebookAdLoaded = false;

                // Check if Google Interstial loaded
                if (googleInterstitial != null)
                    isGoogleAdLoaded = googleInterstitial.isLoaded();

                // Check if Facebook Interstial loaded
                if (facebookInterstitial != null)
                    isFacebookAdLoaded = facebookInterstitial.isAdLoaded();


                // Google wins when loaded, Facebook is used only when Google is not. Example:
                // Google failed but Facebook loaded, so isShowGoogle is false and Facebook is
                // shown.
                boolean isShowGoogle = true;
                if (isGoogleAdLoaded) {
                    isShowGoogle = true;
                    isLoaded = true;

                } else if (isFacebookAdLoaded) {
                    isShowGoogle = false;
                    isLoaded = true;
                } else {
                    isShowGoogle = false;
                }


                Logger.log(tag, "*******************************************************");
                Logger.log(tag, "*** isAdLoaded : " + isLoaded);
                Logger.log(tag, "*** isGoogleAdLoaded : " + isGoogleAdLoaded);
                Logger.log(tag, "*** isFacebookAdLoaded : " + isFacebookAdLoaded);
                Logger.log(tag, "*** isShowGoogle: " + isShowGoogle);
                Logger.log(tag, "*******************************************************");

                // Interstial
                if (isLoaded) {
                    Logger.log("LocalBaseActivity","counter: "+AppUtils.getPref(act,"ad_counter_progress",0));
                    Logger.log("LocalBaseActivity","PROGRESS_AD_COUNT: "+AppUtils.getPref(act,"progress_ad_count",1));
                    // The ad is shown only once "ad_counter_progress" reaches "progress_ad_count";
                    // the defaults are 0 and 1, so with neither stored the caller continues
                    // without an ad. Example: a threshold of 3 with the counter at 2 gives the
                    // callback now; at 3 the ad is shown.
                    if(AppUtils.getPref(act,"progress_ad_count",1)<=AppUtils.getPref(act,"ad_counter_progress",0)) {
                        // With "show_progress" set, the ad appears after the progress dialog
                        // delay; otherwise it is shown immediately.
                        if (AppUtils.getPref(act, "show_progress", false)) {
                            // Replaces the dialog made in onStart; createProgressDialog dismisses
                            // the old one if it is showing.
                            progressDialog = createProgressDialog();
                            if (isShowGoogle) {
                                if (isGoogleAdLoaded) {
                                    showGoogleInterstitialWithProgress();
                                }
                            } else {
                                if (isFacebookAdLoaded) {
                                    setFacebookInterstitialListener(act, listener);
                                    showFacebookInterstitialWithProgress();
                                }
                            }
                            // Returns without calling the listener, because the interstitial
                            // listener calls it when the ad closes.
                            return;
                        } else {
                            if (isShowGoogle) {
                                if (isGoogleAdLoaded) {
                                    Logger.log(tag, "isGoogleAdLoaded");
                                    googleInterstitial.show();
                                }
                            } else {
                                if (isFacebookAdLoaded) {
                                    setFacebookInterstitialListener(act, listener);
                                    facebookInterstitial.show();
                                }
                            }
                            return;

                        }
                    }else {
                        listener.onFinished();
                    }

                } else {
                    // if both are not loaded the load random
                    loadRandomInterstitial();
                    // Neither ad is ready: a new load starts for next time and the caller
                    // continues now.
                    listener.onFinished();
                    return;
                }
            }

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Uses the same random pick as the banners: 1 loads Google, 2 loads Facebook, and any other
     * value loads Google.
     */
    public void loadRandomInterstitial() {
        int adType = AppUtils.getRandomAd(getApplicationContext());
        Logger.log(tag, "*** getRandomAd **" + adType);
        if (adType == 1) {
            loadGoogleInterstitial();
        } else if (adType == 2) {
            loadFacebookInterstitial();
        } else {
            loadGoogleInterstitial();
        }
    }

    /**
     * Updates the ad state and the interstitial and rotate counters only for users who can see ads
     * and are online; onBackPressed calls it before rotateAd.
     */
    public void refreshAdSettings() {
        try {
            if (!AppUtils.isAdEnabled(getActivity())) {
                return;
            }
            if (AppUtils.isPurchased(getActivity()) || AppUtils.isAdFree(getActivity()) || !AppUtils.isOnline(getActivity())) {
                return;
            }
            AppUtils.updateAdState(getActivity());
            AppUtils.updateInterstitialCounter(getActivity());
            AppUtils.updateRotateCounter(getActivity());
        } catch (Exception e) {
            Logger.logError(e);
        }
    }


    public void loadGoogleInterstitial() {
        try {

            // A loaded ad is kept. Otherwise the shared field is replaced by a new object whose
            // load starts immediately.
            if (googleInterstitial != null && googleInterstitial.isLoaded()) {
                Log.e(tag, "LoadGoogleInterstital: loaded ");

            } else {
                Log.e(tag, "LoadGoogleInterstital: not loaded ");
                googleInterstitial = new InterstitialAd(this);
                googleInterstitial.setAdUnitId(AppUtils.getPref(getActivity(), Constants.ADMOB_INTERSTITIAL_ID, AdConstants.GOOGLE_INTERSTITIAL_ID));
                AdRequest adRequest = new AdRequest.Builder().build();
                googleInterstitial.loadAd(adRequest);
                // Bound with no callback, so closing an ad preloaded here only calls
                // AppUtils.onInterstitialClosed; processDirectAd rebinds the listener with a real
                // callback.
                setGoogleInterstitialListener(getActivity(), null);


            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void loadFacebookInterstitial() {
        try {

            // Keeps a loaded Facebook ad; otherwise it creates one with the unit id from
            // preferences, which falls back to the constant, and starts loading.
            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                Log.e(tag, "LoadAdFbInterstitial: loaded ");

            } else {
                Log.e(tag, "LoadAdFbInterstitial: not loaded ");
                facebookInterstitial = new com.facebook.ads.InterstitialAd(this, AppUtils.getPref(getActivity(), Constants.FB_INTERSTITIAL_ID, AdConstants.FACEBOOK_INTERSTITIAL_ID));
                facebookInterstitial.loadAd();
                // Bound with neither activity nor callback, so a close only calls
                // AppUtils.onInterstitialClosed until processDirectAd rebinds the listener.
                setFacebookInterstitialListener(null, null);


            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Dismisses any showing dialog before building a new indeterminate one. It is not cancelable
     * when the "rotate_data" preference is true. The result is both stored in the field and
     * returned.
     */
    public ProgressDialog createProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(AppUtils.getDialogContext(this.getActivity()));
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setTitle("");
        progressDialog.setIndeterminate(true);
        if (AppUtils.getPref(this.getActivity(), "rotate_data", false)) {
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setCancelable(true);

        }
        return progressDialog;
    }

    /**
     * shouldShowRequestPermissionRationale is false both before the first request and after the
     * user chose not to be asked again, so the "firstTimePermission" preference tells the two
     * apart. The first time, both permissions are requested; after that, only the denial message
     * is shown. When a rationale applies, only write access is requested, or only read access if
     * the rationale is for read.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(int requestcode) {
        boolean isFirstTimePermission=AppUtils.getPref(this.getActivity(),"firstTimePermission",true);

        if (ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            ActivityCompat.requestPermissions(this.getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestcode);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {

            ActivityCompat.requestPermissions(this.getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestcode);
        } else {

            if (isFirstTimePermission) {

                AppUtils.setPref(this.getActivity(),"firstTimePermission",false);

                ActivityCompat.requestPermissions(this.getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        requestcode);
            } else {
                messageHelper.showPermissionDenied(this.getActivity());
            }
        }
    }

    /**
     * Below API 23 storage permissions are granted at install, so this returns true; from API 23
     * on, both write and read must be granted.
     */
    public boolean hasStoragePermissions() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return granted;
        if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            granted = false;
        } else if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            granted = false;
        }
        return granted;
    }

    public void setProgressVisible(boolean isVisible) {
        try {
            if (isVisible) {
                if (progressView == null) {
                    progressView = new ProgressView(getActivity());
                }
                // The theme colour comes from the "APP_COLOR_THEME" preference; a malformed value
                // makes parseColor throw, which the catch reports instead of crashing.
                int themeColor = Color.parseColor(AppUtils.getPref(getActivity(), "APP_COLOR_THEME", "#3F51B5"));
                progressView.setColor(themeColor);
                progressView.run();
            } else {
                if (progressView != null) {
                    progressView.stop();
                }
            }
        } catch (Exception e) {
            Logger.reportError(getActivity(), tag, e);
        }
    }

    /**
     * Updates the counters and may rotate the banner, then finishes the activity directly without
     * calling the framework's onBackPressed.
     */
    @Override
    public void onBackPressed() {
        refreshAdSettings();
        rotateAd();
        getActivity().finish();
    }

    /**
     * Replaces any listener already on the shared Facebook interstitial. The activity and callback
     * are captured here, so the most recent binding decides who is told when the ad closes.
     */
    private void setFacebookInterstitialListener(final Activity activity, final OnAdFinishedListener listener) {
        if (facebookInterstitial != null) {
            facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (pendingFacebookShow) {
                        pendingFacebookShow = false;
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Closing the ad updates the app's interstitial state first, then resumes the
                    // caller, if one was given.
                    AppUtils.onInterstitialClosed(activity);
                    if (listener != null)
                        listener.onFinished();
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                    Log.e(tag, "FacebookInterstial processdir onError: ");

                    // mark Google as fallback if it is loaded, else load it when Facebook has the whole ratio
                    if (googleInterstitial != null && googleInterstitial.isLoaded()) {
                        googleFallbackPending = true;
                        Log.e(tag, "onError: ----Facebook error show google GoogleInt show: ");
                    } else if (AppUtils.getPref(getActivity(), "facebook_ad_ratio", 0) == 100) {
                        loadGoogleInterstitial();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {

                    Logger.log(tag, "ProcessDir fb");

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
    }

    /**
     * Replaces any listener on the shared Google interstitial. It closes the progress dialog when
     * the ad opens and calls the given callback, which may be null, when it closes.
     */
    private void setGoogleInterstitialListener(Activity activity, final OnAdFinishedListener listener) {
        if (googleInterstitial != null) {
            Logger.log(tag, "HandleGoogleInters: ----" + googleInterstitial.isLoaded());
            googleInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.e(tag, "process ******* onAdClosed");
                    AppUtils.onInterstitialClosed(activity);
                    if (listener != null)
                        listener.onFinished();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (googleFallbackPending) {
                        googleFallbackPending = false;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    Log.e(tag, "onAdFailedToLoad: googleInterstial ");
                    // On a failed Google load, a loaded Facebook ad only sets a flag; a Facebook
                    // load starts only when "google_ad_ratio" is exactly 100.
                    if (!googleInterstitial.isLoaded()) {


                        // mark Facebook as pending if it is loaded, else load it when Google has the whole ratio
                        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                            pendingFacebookShow = true;
                        } else if (AppUtils.getPref(getActivity(), "google_ad_ratio", 0) == 100) {
                            loadFacebookInterstitial();
                        }
                    } else {
                        googleInterstitial.show();
                    }
                }
            });
        }
    }

    /**
     * Called once the ad step is over: either immediately, when no ad is shown, or from the
     * interstitial's close callback.
     */
    public interface OnAdFinishedListener {
        void onFinished();
    }
}
