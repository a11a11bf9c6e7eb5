/*
 * Fills a caller-supplied LinearLayout with one ad, which is either an AdMob medium rectangle or a
 * rendered Facebook native ad. init stores the container and context, then loadBannerAd asks
 * AppUtils.getRandomAd which network to try; any value other than 2 goes to Google. When a network
 * fails, its callback destroys that network's ad object. If the failed network's own ratio
 * preference is exactly 100, the callback then requests the other network. The container, context
 * and current ad objects are fields that the listeners share, so init must run before any load.
 */
package com.pelvavex.photosuit;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.utils.AdConstants;
import com.android.utils.AppUtils;
import com.android.utils.Logger;
import com.android.utils.Constants;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBannerLoader {
	/**
	 * Set true by the Google listener's onAdLoaded and cleared at the start of each loadGoogleAd;
	 * the Facebook path never touches it.
	 */
	boolean adLoaded;
	Context context;
	public Handler handler = new Handler();
	 String logTag = "LocalBaseExitDialog";
	public static boolean adShown = false;
	private boolean showAdFlag;

	LinearLayout adContainer;
	public AdView adView;
	private NativeAd nativeAd;

	/**
	 * One listener instance is attached to every AdView that loadGoogleAd creates, so its
	 * callbacks act on whatever adView and adContainer hold at that moment.
	 */
	private AdListener adListener = new AdListener() {
		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			// Code to be executed when an ad request fails.
			adContainer.setVisibility(View.GONE);
			try {

				if (adView != null) {
					adView.destroy();
					// The field is nulled after destroy so the destroyed view is not reused
					// through this public field.
					adView = null;
				}
				// Falls back to Facebook only when the stored ratio is exactly 100; the default of
				// 0, or any other value, leaves the slot hidden.
				if (AppUtils.getPref(context, "google_ad_ratio", 0) == 100) {
					loadFacebookAd(true);
				}
				Log.e(logTag, "onAdFailedToLoad: error: " + errorCode);
			} catch (Exception e) {
			}
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			try {
				adLoaded = true;
				Log.e(logTag, "onAdLoaded: google");
			} catch (Exception e) {
				Logger.logError(e);
			}
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			// Code to be executed when the ad is displayed.
		}
	};

	public void init(LinearLayout adContainer, Context context) {
		this.adContainer = adContainer;
		this.context = context;
		if(AppUtils.isOnline(this.context))
			loadAdIfConnected();
	}

	protected void loadAdIfConnected() {
		if (AppUtils.isOnline(this.context)) {
			loadBannerAd();
		}
	}

	protected void loadBannerAd() {
		Logger.log(logTag,"loadBannerAd ||");
		// A container is required because both ad paths add views to it; with no container the
		// call does nothing.
		if (AppUtils.isOnline(this.context) && adContainer != null) {
			try {
				Log.e(logTag,"loadBannerAd: addlay not null");
				Logger.log(logTag,"loadBannerAd  IN ||");
				// Values other than 1 and 2, for example 0 or 3, reach the final else branch and
				// load Google.
				int adType = AppUtils.getRandomAd(context);

				Logger.log(logTag,"*** getRandomAd **"+adType );
				// 1 = Google, 2 = Facebook
				if (adType == 1) {
					loadGoogleAd(true);
				} else if (adType == 2) {
					loadFacebookAd(true);
				}else{

					loadGoogleAd(true);
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
		}
	}

	public void loadGoogleAd(boolean showAd) {

			// Reset before the request so that adLoaded reflects only the new AdView built below.
			adLoaded = false;
		this.showAdFlag = showAd;

		// fix for galaxy nexus...
		if (adContainer != null) {

			try {
				// Switches to a software layer on API 21 exactly, or on any model whose name
				// contains "nexus".
				boolean isAndroid5 = Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP;
				boolean isNexus = Build.MODEL.toLowerCase().contains(
						"nexus");
				if (isAndroid5 || isNexus) {
					adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
			} catch (Exception e) {

			}
		}

		// A new AdView is built on every call; its unit id comes from the ADMOB_BANNER_ID
		// preference and falls back to the built-in constant.
		adView = new AdView(context);
		adView.setAdUnitId(AppUtils.getPref(context, Constants.ADMOB_BANNER_ID, AdConstants.GOOGLE_BANNER_ID));
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

		adView.setAdListener(adListener);

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdConstants.TEST_DEVICE_ID_1)
				.addTestDevice(AdConstants.TEST_DEVICE_ID_2)
				.addTestDevice(AdConstants.TEST_DEVICE_ID_3)
				.build();

		adView.loadAd(adRequest);
		// The view is added straight after loadAd, before the result arrives; if the request then
		// fails, the listener hides the container.
		addAdToContainer();

	}

	private void addAdToContainer() {

		if (adContainer != null) {
			// Clears any earlier ad view so the container holds only the new one.
			adContainer.removeAllViews();
			adContainer.addView(adView);
			// The container is shown only when ads are not disabled by preference and it is
			// currently GONE; an INVISIBLE container is left as it is.
			if (!AppUtils.getPref(context, Constants.ADS_DISABLED,
					false) && adContainer.getVisibility() == View.GONE) {
				adContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	public void loadFacebookAd(boolean showAd) {

		// The placement id comes from the FB_NATIVE_ID preference and falls back to the built-in
		// constant; each call replaces the previous nativeAd.
		nativeAd = new NativeAd(context, AppUtils.getPref(context, Constants.FB_NATIVE_ID, AdConstants.FACEBOOK_NATIVE_ID));
		nativeAd.setAdListener(new NativeAdListener() {
			@Override
			public void onMediaDownloaded(Ad ad) {
				// Native ad finished downloading all assets
			}

			@Override
			public void onError(Ad ad, AdError error) {
				// Native ad failed to load

				if (nativeAd != null) {
					nativeAd.destroy();
					nativeAd=null;
				}

				// Falls back to Google only when facebook_ad_ratio is exactly 100.
				if (AppUtils.getPref(context, "facebook_ad_ratio", 0) == 100)
					loadGoogleAd(true);

				Log.e(logTag, "loadAdloadFacebooknative: error: " + error.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Native ad is loaded and ready to be displayed
				NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes()
						.setBackgroundColor(Color.LTGRAY)
						.setTitleTextColor(Color.WHITE)
						.setButtonColor(Color.CYAN);

				// Renders the loaded ad into the HEIGHT_300 template with the colours above, then
				// appends it to the container without clearing existing children.
				View adView = NativeAdView.render(context, nativeAd,
						NativeAdView.Type.HEIGHT_300, viewAttributes);

				adContainer.addView(adView);
			}

			@Override
			public void onAdClicked(Ad ad) {
				// Native ad clicked

			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Native ad impression
			}
		});

		// Request an ad
		nativeAd.loadAd();


	}
}
