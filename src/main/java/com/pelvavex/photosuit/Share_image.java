/*
 * Displays one ID-card image for viewing and lets the user save it as a PNG and share it. onCreate
 * reads a CardSummary from the card_data JSON extra, finishing at once if that extra is absent,
 * and an optional image byte array from the image extra. The card type picks the title, accent
 * colours, button background, placeholder drawable and status-bar colour. A decoded bitmap then
 * replaces the placeholder, and PhotoViewAttacher provides pinch zoom. The save button writes the
 * bitmap under the card type name and opens a share flow, and the ad layout is set up whenever the
 * device is online.
 */
package com.pelvavex.photosuit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.Logger;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.proappstu.idwallet.R;
import com.pelvavex.photosuit.model.CardSummary;

import uk.co.senab.photoview.PhotoViewAttacher;

public class
Share_image extends LocalBaseActivity {
    String cardType;
    RoundedImageView cardImage;
    private Context context;
    private PhotoViewAttacher photoAttacher;

    private View colorView;
    CardSummary cardData;
    TextView titleText;
    Window window;
    Button saveButton;
    FrameLayout frameLayout;

    private int levelOne = 1, levelTwo = 2, levelThree = 3,levelFour = 4;

    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        context = this;
        Intent intent = getIntent();
        // Without card_data there is nothing to show, so the activity finishes; the return keeps
        // the rest of onCreate from using a null cardData.
        if (intent.hasExtra("card_data")) {
            String data = intent.getStringExtra("card_data");
            cardData = new Gson().fromJson(data, CardSummary.class);
        } else {
            finish();
            return;
        }
        // getExtras() is non-null here because card_data was found above. The image extra is
        // optional; without it, bitmap stays null and the placeholder drawable remains.
        if(intent.getExtras().containsKey("image")){
            bitmap = AppUtils.decodeBitmap(intent.getExtras().getByteArray("image"));
        }
        frameLayout = findViewById(R.id.fl);
        titleText = findViewById(R.id.text);
        cardImage = findViewById(R.id.usernamef);
        // The attacher is bound once here and updated after the bitmap is set; onDestroy releases
        // it.
        photoAttacher = new PhotoViewAttacher(cardImage);
        photoAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        saveButton = findViewById(R.id.savebtn);
        saveButton.setOnClickListener(saveClickListener);
        titleText.setTypeface(AppUtils.getTextTypeface(getActivity()));
        saveButton.setTypeface(AppUtils.getTextTypeface(getActivity()));
        colorView = findViewById(R.id.view);
        // cardType must be non-null, because a switch on a null String throws
        // NullPointerException. A value that matches no case leaves the layout defaults and a null
        // cardType field.
        switch (cardData.cardType) {
            case "Aadhaar Card":
                // cardData.color must parse with Color.parseColor, for example "#FF5722"; a
                // malformed value throws IllegalArgumentException out of onCreate.
                titleText.setTextColor(Color.parseColor(cardData.color));
                colorView.setBackgroundColor(Color.parseColor(cardData.color));
                titleText.setText("Aadhaar Card");
                cardType = "Aadhaar Card";
                saveButton.setBackgroundResource(R.drawable.share_btn_aadhar);
                cardImage.setImageResource(R.drawable.img_aadhar_front);
                window = getWindow();
                // Drawing system bar backgrounds and clearing translucent status are both needed
                // for setStatusBarColor to take effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.bglightt));
                break;

            case "PAN Card":
                titleText.setTextColor(Color.parseColor(cardData.color));
                colorView.setBackgroundColor(Color.parseColor(cardData.color));
                titleText.setText("PAN Card");
                cardType = "PAN Card";
                saveButton.setBackgroundResource(R.drawable.share_btn_pan_card);
                cardImage.setImageResource(R.drawable.img_pan_card_front);
                window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.pinkk));
                break;

            case "Election Card":
                titleText.setTextColor(Color.parseColor(cardData.color));
                colorView.setBackgroundColor(Color.parseColor(cardData.color));
                titleText.setText("Election Card");
                cardType = "Election Card";
                saveButton.setBackgroundResource(R.drawable.share_btn_election_card);
                cardImage.setImageResource(R.drawable.img_election_card_front);
                window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.bluee));
                break;

            case "Driving Card":
                titleText.setTextColor(Color.parseColor(cardData.color));
                colorView.setBackgroundColor(Color.parseColor(cardData.color));
                titleText.setText("Driving Card");
                saveButton.setBackgroundResource(R.drawable.share_btn_license);
                cardImage.setImageResource(R.drawable.img_driving_license_front);
                window = getWindow();
                cardType = "Driving Card";
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.yelloww));
                break;

            case "Passport":
                titleText.setTextColor(Color.parseColor(cardData.color));
                colorView.setBackgroundColor(Color.parseColor(cardData.color));
                titleText.setText("Passport");
                saveButton.setBackgroundResource(R.drawable.share_btn_passport);
                cardImage.setImageResource(R.drawable.img_passport_front_side);
                cardType = "Passport";
                window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.orangee));
                break;

            case "Business Card":
                titleText.setTextColor(Color.parseColor(cardData.color));
                colorView.setBackgroundColor(Color.parseColor(cardData.color));
                titleText.setText("Business Card");
                saveButton.setBackgroundResource(R.drawable.share_btn_business_card);
                cardImage.setImageResource(R.drawable.img_business_card_front);
                cardType = "Business Card";
                window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.lightgreenn));
                break;

            case "RC Book":
                titleText.setTextColor(Color.parseColor(cardData.color));
                colorView.setBackgroundColor(Color.parseColor(cardData.color));
                titleText.setText("RC Book");
                saveButton.setBackgroundResource(R.drawable.share_btn_rc_book);
                cardImage.setImageResource(R.drawable.img_rc_book_front);
                cardType = "RC Book";
                window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.greenn));
                break;

            case "Other Card":
                // Unlike the other cases, Other Card puts the card colour on the whole frame
                // background and leaves the title colour and the colour strip untouched.
                frameLayout.setBackgroundColor(Color.parseColor(cardData.color));
                titleText.setText("Other Card");
                saveButton.setBackgroundResource(R.drawable.share_btn_other);
                cardImage.setImageResource(R.drawable.img_other_card_front);
                cardType = "Other Card";
                window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.darkbluee));
                break;
        }
        if(bitmap != null) {
            // A landscape bitmap, for example 1000 wide by 600 high, is fitted to the view with
            // corner radius 6. A portrait or square one is set without changing the scale type or
            // radius.
            if (bitmap.getHeight() < bitmap.getWidth()) {
                cardImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                cardImage.setCornerRadius(6);
                photoAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

                cardImage.setImageBitmap(bitmap);
            } else
                cardImage.setImageBitmap(bitmap);
            // Tells the attacher the drawable changed, so its zoom matrix is recomputed for the
            // new image.
            photoAttacher.update();
        }
        if (AppUtils.isOnline(getActivity())) {
            initAdLayout(R.id.adLayout);
        }
    }
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // refreshAdSettings and rotateAd run on every click, before the save check.
            refreshAdSettings();
            rotateAd();
            if (v == saveButton) {
                // Saves as PNG at quality 100, named after the card type; when saveImage returns
                // null, no share is started.
                String sdCardPath = AppUtils.saveImage(context, bitmap, cardType, 100, "png");
                Log.e("Share_image", "sdCardPath" + sdCardPath);
                if(sdCardPath != null)
                    AppUtils.shareImage(Share_image.this, sdCardPath);
            }

        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Logger.log("Share_image", "onDestroyView::" );
            if (photoAttacher != null) {
                // Releases the attacher's hold on cardImage when the activity goes away.
                photoAttacher.cleanup();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);

        // Rebuilds the ad layout after any activity result, as long as the device is online.
        if(AppUtils.isOnline(getActivity())){
            initAdLayout(R.id.adLayout);
        }
    }
}
