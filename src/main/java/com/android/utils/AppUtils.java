package com.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * App-wide helpers: the default SharedPreferences, network and camera checks, bitmaps and image
 * files, and the ad counters that LocalBaseActivity moves.
 */
public class AppUtils {

    /**
     * Set once by init; Logger prints only while it is true, and createImageFile writes under the
     * context's pictures folder.
     */
    static boolean debug = false;
    /**
     * The application context saved by init, which outlives activities. createImageFile reads it
     * because that method takes no context.
     */
    private static Context appContext;
    /**
     * Loaded on first use and then shared by every caller.
     */
    private static Typeface textTypeface;
    /**
     * One generator shared by shuffleList and getRandomAd.
     */
    private static Random random = new Random();

    /**
     * Must run before createImageFile, because that method uses appContext.
     */
    public static void init(boolean isDebug, Context context) {
        debug = isDebug;
        appContext = context.getApplicationContext();
    }

    /**
     * All getPref and setPref overloads go through this one default preferences file.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getPref(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getPref(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static String getPref(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * apply writes to disk in the background, but later getPref calls see the value at once.
     */
    public static void setPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Returns false when the ConnectivityManager is missing or there is no active network.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
            return 0;
        }
    }

    /**
     * Locale.US keeps digits and month names in ASCII whatever the device language is.
     */
    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /**
     * Shuffles a copy, so the caller's list keeps its order.
     */
    public static <T> List<T> shuffleList(List<T> list) {
        List<T> shuffled = new ArrayList<T>(list);
        Collections.shuffle(shuffled, random);
        return shuffled;
    }

    public static Context getDialogContext(Activity activity) {
        return activity;
    }

    /**
     * The loader that MyApplication configured at startup.
     */
    public static ImageLoader getImageLoader(Context context) {
        return ImageLoader.getInstance();
    }

    /**
     * The font comes from the assets of the first context that asks for it and is cached after
     * that.
     */
    public static Typeface getTextTypeface(Context context) {
        if (textTypeface == null) {
            textTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Raleway-Regular.ttf");
        }
        return textTypeface;
    }

    public static void showToast(Activity activity, String message) {
        ((MyApplication) activity.getApplication()).showToast(activity, message);
    }

    /**
     * Null in, null out: front-only cards have no back image.
     */
    public static Bitmap decodeBitmap(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * PNG is lossless, so the quality value 100 does not affect the output.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Uses the app-specific external Pictures folder and falls back to files/Pictures inside
     * internal storage when getExternalFilesDir returns null. mkdirs returns false if the folder
     * already exists, and that result is ignored.
     */
    private static File picturesDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * An empty file for the camera to write into.
     */
    public static File createImageFile() throws IOException {
        // createTempFile puts random digits between the prefix and ".jpg", so two calls within the
        // same second still get different files.
        return File.createTempFile("IMG_" + formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + "_", ".jpg", picturesDir(appContext));
    }

    /**
     * Writes the bitmap as "png" or "jpg" and returns the file's path, or null when there is no
     * bitmap or the write fails. The gallery is told of the new file.
     */
    public static String saveImage(Context context, Bitmap bitmap, String name, int quality, String format) {
        if (bitmap == null) {
            return null;
        }
        // For example, name "card" with format "jpg" becomes card_<millis>.jpg, and the format
        // string is also the extension.
        File file = new File(picturesDir(context), name + "_" + System.currentTimeMillis() + "." + format);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Any format other than "png" (ignoring case) is written as JPEG, and quality only
                // affects JPEG output.
                bitmap.compress("png".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                // The finally block closes the stream even when compress throws.
                out.close();
            }
        } catch (IOException e) {
            Logger.logError(e);
            return null;
        }
        ((MyApplication) context.getApplicationContext()).refreshGallery(file);
        return file.getAbsolutePath();
    }

    /**
     * Opens the share sheet for a saved image, handed on through the app's FileProvider.
     */
    public static void shareImage(Activity activity, String path) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for that provider authority.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the receiving app read access to the content Uri, which it could not open
        // otherwise.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, "Share via"));
    }

    //*** Ads

    public static boolean isAdEnabled(Context context) {
        // Ads count as enabled unless ads_disabled has been set to true.
        return !getPref(context, Constants.ADS_DISABLED, false);
    }

    /**
     * Only a purchase would set this preference, and nothing in the app buys anything.
     */
    public static boolean isPurchased(Context context) {
        return getPref(context, Constants.IS_PURCHASED, false);
    }

    /**
     * True until show_ad_after_days days have passed since last_user_ad_update_date (dd-MM-yyyy).
     */
    public static boolean isAdFree(Context context) {
        // Example: with days 7, the ad-free time ends 7 × 86,400,000 ms after midnight, in the
        // default time zone, of the stored day. If days is 0 or less, or the date is empty, the
        // result is false.
        int days = getPref(context, "show_ad_after_days", 0);
        String since = getPref(context, "last_user_ad_update_date", "");
        if (days <= 0 || since.length() == 0) {
            return false;
        }
        try {
            Date start = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(since);
            return System.currentTimeMillis() < start.getTime() + TimeUnit.DAYS.toMillis(days);
        } catch (ParseException e) {
            Logger.logError(e);
            return false;
        }
    }

    /**
     * 1 (Google) with the probability google_ad_ratio percent, else 2 (Facebook).
     */
    public static int getRandomAd(Context context) {
        // Example: with a ratio of 70, draws 0–69 give 1 and draws 70–99 give 2. The default of
        // 100 always gives 1, and a ratio of 0 always gives 2.
        return random.nextInt(100) < getPref(context, "google_ad_ratio", 100) ? 1 : 2;
    }

    public static void updateAdState(Context context) {
        // Copies direct_position (default 5) into progress_ad_count.
        setPref(context, "progress_ad_count", getPref(context, "direct_position", 5));
    }

    public static void updateInterstitialCounter(Context context) {
        // Counts up by one on each call, and onInterstitialClosed sets it back to 0.
        setPref(context, "ad_counter_progress", getPref(context, "ad_counter_progress", 0) + 1);
    }

    public static void onInterstitialClosed(Context context) {
        setPref(context, "ad_counter_progress", 0);
    }

    public static void updateRotateCounter(Context context) {
        // Copies rotate_position (default 3) into the threshold that canShowRotateAd checks.
        setPref(context, "rotate_ad_count", getPref(context, "rotate_position", 3));
    }

    public static void incrementRotateCount(Context context) {
        setPref(context, "rotate_counter", getPref(context, "rotate_counter", 0) + 1);
    }

    /**
     * True once rotate_counter reaches rotate_ad_count; the counter then starts again.
     */
    public static boolean canShowRotateAd(Context context) {
        // This method never counts up by itself; incrementRotateCount must be called separately.
        // Example with a threshold of 3: counts 0, 1 and 2 return false, and after the third
        // increment the count is 3, so it returns true and resets to 0.
        if (getPref(context, "rotate_counter", 0) < getPref(context, "rotate_ad_count", 3)) {
            return false;
        }
        setPref(context, "rotate_counter", 0);
        return true;
    }
}
