/*
 * Application subclass that sets up process-wide services at start-up and holds one AdMob smart
 * banner that activities can share. onCreate initialises AppUtils, stores a user-agent string in
 * preferences, configures the Universal Image Loader and creates a reusable toast. The banner
 * lives in the public adView field with the adLoaded flag beside it. loadAd creates and requests
 * the banner, and getAdView hands it out after detaching it from its previous parent. pauseAd and
 * resumeAd forward lifecycle calls only once it has loaded, and destroyAd tears it down.
 * refreshGallery asks the media scanner to index a saved file.
 */
package com.pelvavex.photosuit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.objects.ImageData;
import com.android.utils.AdConstants;
import com.android.utils.AppUtils;
import com.android.utils.Logger;
import com.android.utils.Constants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {
	public AdView adView;
	private String tag = getClass().getSimpleName();
	private ArrayList<ImageData> imageList = new ArrayList<ImageData>();
	private int imageCount = 0;

	public boolean adLoaded = false;

	@Override
	public void onCreate() {
		super.onCreate();
		AppUtils.init(true,
				getApplicationContext());

		try {
			// HTTP-User-Agent versionNo
			String userAgent = "("
					+ this.getApplicationContext().getPackageManager()
					.getPackageInfo(this.getApplicationContext().getPackageName(), 0).versionCode
					+ ";"
					+ this.getApplicationContext().getPackageManager()
					.getPackageInfo(this.getApplicationContext().getPackageName(), 0).versionName + ")";


			userAgent = System.getProperty("http.agent") + userAgent;
			AppUtils.setPref(getApplicationContext(), "User_Agent", userAgent);
			Logger.log("onCreate","http.agent:"+AppUtils.getPref(getApplicationContext(), "User_Agent", ""));
		} catch (final PackageManager.NameNotFoundException e) {
			Logger.logError(e);
		}
		initImageLoader();
		// Created once here and reused by showToast, so a new message replaces the current toast
		// text instead of queueing another toast.
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
	}

	Toast toast;

	public void showToast(Activity activity, final String message) {
		// Posts the work to the activity's UI thread, so callers on any thread can use this
		// method.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (toast == null) {
						toast = Toast.makeText(
								getApplicationContext(), "", Toast.LENGTH_SHORT);
					}
					toast.setText(message);
					// Messages longer than 40 characters get LENGTH_LONG: a 41-character message
					// shows long, while a 40-character one shows short.
					toast.setDuration(message.length() > 40 ? Toast.LENGTH_LONG
							: Toast.LENGTH_SHORT);
					toast.show();
				} catch (Exception e) {
					Logger.logError(e);
				}
			}

		});
	}

	public void initImageLoader() {
		try {
			File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
			Logger.log(tag, "cacheDir:" + cacheDir.getAbsolutePath());
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.imageScaleType(ImageScaleType.EXACTLY).build();

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext()).threadPoolSize(3)
					.writeDebugLogs().memoryCache(new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8)))
					.diskCache(new UnlimitedDiskCache(cacheDir))
					.defaultDisplayImageOptions(defaultOptions).build();
			// Any failure in this block is only logged, and ImageLoader is then left
			// uninitialised.
			ImageLoader.getInstance().init(config);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public void refreshGallery(File file) {

		try {
			// Only this one path is scanned; the null mime-type argument lets the scanner infer
			// the type from the file.
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { file.getAbsolutePath() },
					null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Logger.log(tag,
									"Gallery Refreshed Successfully");
							try {
								if (uri != null) {
									Logger.log(tag, "Gallery Refreshed uri:" + uri);
								}
								if (path != null) {
									Logger.log(tag, "Gallery Refreshed path:" + path);
								}
							} catch (Exception e) {
								Logger.logError(e);
							}
						}
					});
		} catch (Exception e) {
			Logger.logError(e);
		}
	}


	public boolean hasAdView() {
		return (adView != null);
	}

	/**
	 * Returns true when the shared banner has loaded or is still loading. Returns false when there
	 * is no banner, or when its last request failed and it is no longer loading.
	 */
	public boolean isAdLoading() {
		boolean isLoading = false;
		if (adView != null && adLoaded) {
			isLoading = true;
			Logger.log(tag, "isAdloading:" + "" + isLoading);
		} else if (adView != null && adView.isLoading()) {
			isLoading = true;
			Logger.log(tag, "isAdloading:" + "" + isLoading);
		} else {
			Logger.log(tag, "isAdloading:" + "" + isLoading);
		}
		return isLoading;
	}

	public boolean isAdLoaded() {
		return adLoaded;
	}

	public void resumeAd() {
		// Forwarded only after a successful load; a banner that is still loading or has failed is
		// left alone.
		if (adView != null && adLoaded) {
			adView.resume();
		}
	}

	public void pauseAd() {
		if (adView != null && adLoaded) {
			adView.pause();
		}
	}

	public void loadAd(final Context context) {
		try {
			// The flag is cleared before the new request, so isAdLoaded reports false until
			// onAdLoaded fires.
			adLoaded = false;
			adView = new AdView(context);
			adView.setAdUnitId(AppUtils.getPref(context, Constants.ADMOB_BANNER_ID, AdConstants.GOOGLE_BANNER_ID));
			// SMART_BANNER sizes the banner to the screen width, unlike the medium rectangle used
			// by AdBannerLoader.
			adView.setAdSize(AdSize.SMART_BANNER);

			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdConstants.TEST_DEVICE_ID_1)
					.addTestDevice(AdConstants.TEST_DEVICE_ID_2)
					.addTestDevice(AdConstants.TEST_DEVICE_ID_3)
					.build();

			adView.loadAd(adRequest);
			// The listener is attached after loadAd is issued; its callbacks update adLoaded on
			// this Application instance.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					try {
						// Code to be executed when an ad request fails.
						adLoaded = false;

						try {
							if (adView != null) {
								// The destroyed view stays in the adView field, so hasAdView still
								// returns true afterwards.
								adView.destroy();

							}
							AppUtils.setPref(context, "reload_ad_view", true);
						} catch (Exception e) {
							Logger.logError(e);
						}
					} catch (Exception e) {
						Logger.logError(e);
					}
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adLoaded = true;
					// Code to be executed when an ad finishes loading.

				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					// Code to be executed when the ad is displayed.

				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					// Code to be executed when the user is about to return
					// to the app after tapping on an ad.
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					// Code to be executed when the user has left the app.
				}
			});
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public AdView getAdView(Context context) {
		if (adView != null) {
			Logger.log(tag, "getAdView:" + "!null");
			try {
				// A View can have only one parent, so the banner is detached from the previous
				// screen's layout before the caller adds it to a new one.
				if (adView.getParent() != null) {
					((ViewGroup) adView.getParent()).removeView(adView);
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
		} else {
			Logger.log(tag, "getAdView:" + "null");
			// With no banner yet, a new one is created and requested, and it is returned at once,
			// before loading completes.
			loadAd(context);
		}

		return adView;
	}

	public void destroyAd(Context context) {
		try {
			Logger.log(tag, "call:" + "addDestory");
			if (adView != null) {
				try {
					if (adView.getParent() != null) {
						((ViewGroup) adView.getParent()).removeView(adView);
					}
				} catch (Exception e) {
					Logger.logError(e);
				}
				adView.destroy();
			}
			// The field and flag are reset even when adView was already null, so a later getAdView
			// starts a fresh load.
			adView = null;
			adLoaded = false;
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
}
