/*
 * Shows an image passed in by file path, lets the user adjust a crop frame, then saves the cropped
 * bitmap and returns its path to the calling activity. onCreate clears the image loader's caches,
 * reads the "image_path" and "card_data" extras, builds the views and starts an asynchronous load
 * whose completion picks a 16:9 or 9:16 frame from the bitmap's shape. The card type in the JSON
 * extra picks the colours of the top bar, bottom bar and status bar. The done button crops and
 * saves on a background task and then finishes with RESULT_OK and the saved path under
 * "cropp_path". Back also finishes with RESULT_OK but puts the literal "finish" in that extra, so
 * callers must check the value rather than the result code.
 */
package com.pelvavex.photosuit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.AppUtils;
import com.google.gson.Gson;
import com.isseiaoki.simplecropview.CropImageView;
import com.proappstu.idwallet.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.model.CardSummary;

public class CropActivity extends LocalBaseActivity {
    /**
     * Uses the runtime class, so a subclass logs under its own simple name.
     */
    String logTag = getClass().getSimpleName();

    ImageLoader imageLoader;
    CropImageView cropImageView;
    Window window;

    ImageView croppingTypeView;
    ImageView doneButton;
    ImageView horizontalButton;
    ImageView verticalButton;

    Context context;

    TextView textView;
    LinearLayout topLayout, bottomLayout;


    /**
     * Parsed from the "card_data" JSON extra; stays null when the extras bundle is absent, and its
     * color and cardType drive the theming in initViews.
     */
    CardSummary cardData;

    private String imagePath;
    private boolean cropEnabled = true;
    int cropType = 1;

    int selectedIndex = 0;
    private boolean active = true;

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(logTag,"onResume");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        context = this;

        // Order matters: initViews() needs the image loader from initImageLoader() and the path and
        // card data from readIntentExtras(), because it starts loading the image straight away.
        initImageLoader();
        readIntentExtras();
        initViews();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Clearing both the memory and the disk cache means an image rewritten at the same path is
     * decoded from the file again instead of being served from an earlier cached copy.
     */
    @Override
    public void initImageLoader(){
        imageLoader = AppUtils.getImageLoader(context);
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }

    private void readIntentExtras() {
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("image_path")) {
                imagePath = extras.getString("image_path");
                Log.e(logTag,"image_path:"+imagePath);
            }
            // A missing "card_data" key only finishes the activity when an extras bundle exists at
            // all; finish() only schedules the close, so the rest of onCreate still runs.
            if (extras.containsKey("card_data")){
                String cardJson = extras.getString("card_data");
                Gson gson = new Gson();
                cardData = gson.fromJson(cardJson,CardSummary.class);
            }else{

                finish();
            }

        }
        // Catches both a missing extras bundle and an empty or absent "image_path", since
        // imagePath keeps its null default in either case.
        if (imagePath == null || imagePath.length() == 0) {
            Log.e(logTag, "finish!!!");
            finish();
        }
    }

    private void initViews() {

        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(clickListener);

        croppingTypeView = findViewById(R.id.img_cropping_type);

        horizontalButton = findViewById(R.id.img_horizontal);
        verticalButton = findViewById(R.id.img_vertical);

        horizontalButton.setOnClickListener(clickListener);
        verticalButton.setOnClickListener(clickListener);

        topLayout = findViewById(R.id.ll);
        bottomLayout = findViewById(R.id.lll);

        textView = findViewById(R.id.text);
        textView.setTypeface(AppUtils.getTextTypeface(getActivity()));

        cropImageView = findViewById(R.id.cropimageview);

        // Handles stay visible at all times, while the grid guides appear only while the user is
        // touching the frame.
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);

        cropImageView.setFrameColor(ContextCompat.getColor(context,R.color.frame));
        cropImageView.setHandleColor(ContextCompat.getColor(context,R.color.handle));
        cropImageView.setGuideColor(ContextCompat.getColor(context,R.color.guide));


        loadImage();

        // Each case below differs only in its status-bar colour resource; a card type not listed
        // leaves the default colours. Color.parseColor throws IllegalArgumentException for a
        // colour string it cannot parse, and a switch on a null cardType throws
        // NullPointerException.
        if (cardData != null) {
            switch (cardData.cardType) {
                case "Aadhaar Card":
                    topLayout.setBackgroundColor(Color.parseColor(cardData.color));
                    bottomLayout.setBackgroundColor(Color.parseColor(cardData.color));
                    window = this.getWindow();

                    // setStatusBarColor only takes effect when the window draws its own system bar
                    // backgrounds and the status bar is not translucent, so these two flag changes
                    // must come first.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                    window.setStatusBarColor(this.getResources().getColor(R.color.bglightt));
                    break;
                case "PAN Card":
                    topLayout.setBackgroundColor(Color.parseColor(cardData.color));
                    bottomLayout.setBackgroundColor(Color.parseColor(cardData.color));
                    window = this.getWindow();

                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                    window.setStatusBarColor(this.getResources().getColor(R.color.pinkk));
                    break;
                case "Election Card":
                    topLayout.setBackgroundColor(Color.parseColor(cardData.color));
                    bottomLayout.setBackgroundColor(Color.parseColor(cardData.color));
                    window = this.getWindow();

                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                    window.setStatusBarColor(this.getResources().getColor(R.color.bluee));
                    break;
                case "Driving Card":
                    topLayout.setBackgroundColor(Color.parseColor(cardData.color));
                    bottomLayout.setBackgroundColor(Color.parseColor(cardData.color));
                    window = this.getWindow();

                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                    window.setStatusBarColor(this.getResources().getColor(R.color.yelloww));
                    break;
                case "Passport":
                    topLayout.setBackgroundColor(Color.parseColor(cardData.color));
                    bottomLayout.setBackgroundColor(Color.parseColor(cardData.color));
                    window = this.getWindow();

                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                    window.setStatusBarColor(this.getResources().getColor(R.color.orangee));
                    break;
                case "Business Card":
                    topLayout.setBackgroundColor(Color.parseColor(cardData.color));
                    bottomLayout.setBackgroundColor(Color.parseColor(cardData.color));
                    window = this.getWindow();

                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                    window.setStatusBarColor(this.getResources().getColor(R.color.yelloww));
                    break;
                case "RC Book":
                    topLayout.setBackgroundColor(Color.parseColor(cardData.color));
                    bottomLayout.setBackgroundColor(Color.parseColor(cardData.color));
                    window = this.getWindow();

                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                    window.setStatusBarColor(this.getResources().getColor(R.color.greenn));
                    break;
                case "Other Card":
                    topLayout.setBackgroundColor(Color.parseColor(cardData.color));
                    bottomLayout.setBackgroundColor(Color.parseColor(cardData.color));
                    window = this.getWindow();

                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                    window.setStatusBarColor(this.getResources().getColor(R.color.darkbluee));
                    break;
            }
        }
    }

    /**
     * One listener serves all three buttons and tells them apart by object identity, so each view
     * must be registered with this same instance.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == doneButton) {
                // Any exception while starting the crop is discarded, which leaves the user on the
                // screen rather than closing it.
                try {
                    cropAndReturn();
                } catch (Exception e) {
                }
            }

            if (view == horizontalButton) {
                // A manual choice replaces the ratio that onLoadingComplete picked from the
                // bitmap's orientation.
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
            }

            if (view == verticalButton) {
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
            }
        }
    };

    @SuppressWarnings("unchecked")
    private void cropAndReturn() {
        try {

            // Raw AsyncTask: doInBackground receives the Void[] passed to execute, so the cast
            // below holds; the crop and the file write run off the UI thread.
            new AsyncTask() {


                String croppedPath;

                @Override
                protected Object doInBackground(Object[] objects) {
                    return cropInBackground((Void[]) objects);
                }

                @Override
                protected void onPostExecute(Object o) {
                    finishWithPath((String) o);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Reset before each run, so a failed crop or save returns null instead of a
                    // path from an earlier run.
                    croppedPath = null;
                }


                protected String cropInBackground(Void... params) {
                    try {
                        // If getCroppedBitmap or saveImage throws, the exception is printed and
                        // croppedPath stays null.
                        Bitmap bmp = cropImageView.getCroppedBitmap();
                        // Saved as PNG under the name "Cropped" with quality 100; the stored path
                        // is the string AppUtils.saveImage returns.
                        croppedPath = AppUtils.saveImage(context, bmp, "Cropped", 100, "png");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return croppedPath;
                }

                // Runs on the UI thread through onPostExecute; a null path is still sent with
                // RESULT_OK, so the caller has to handle a null "cropp_path".
                protected void finishWithPath(String croppedPath) {
                    super.onPostExecute(croppedPath);
                    final Intent intent = new Intent();
                    intent.putExtra("cropp_path", croppedPath);
                    CropActivity.this.setResult(RESULT_OK, intent);
                    CropActivity.this.finish();
                }

            }.execute(new Void[0]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadImage() {

        Log.e(logTag, "file_path:" + imagePath);

        // The activity is already finishing when no image path was passed
        if (imagePath == null) {
            return;
        }

        if (!imagePath.startsWith("file://")) {
            imagePath = "file://" + imagePath;
        }

        try {

            imageLoader.loadImage(imagePath, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    Log.e(logTag, "onloading started");

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    Log.e(logTag, "onloading onLoadingFailed");
                    // On failure the loader displays straight into the crop view as a fallback;
                    // this route skips onLoadingComplete, so no crop ratio is chosen from the
                    // image.
                    imageLoader.displayImage(imagePath, cropImageView);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    Log.e(logTag, "onloading onLoadingComplete");

                    // Strictly wider images get a landscape frame, and all others get a portrait
                    // one: 4000x3000 gives 16:9, while 3000x3000 and 3000x4000 both give 9:16.
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    } else {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    }

                    // The crop mode is set before the bitmap so the frame is laid out with the
                    // chosen ratio as soon as the image appears.
                    cropImageView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    Log.e(logTag, "onloading onLoadingCancelled");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Only an exception thrown while starting the load reaches here; a failure during the
            // load itself goes to onLoadingFailed.
            Toast.makeText(context, "Fail to load Image", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the default back handling with RESULT_OK plus the marker "finish" in "cropp_path",
     * so the caller gets that extra on every exit from this screen.
     */
    @Override
    public void onBackPressed() {

        final Intent intent = new Intent();
        intent.putExtra("cropp_path", "finish");
        CropActivity.this.setResult(RESULT_OK, intent);
        CropActivity.this.finish();
    }
}
