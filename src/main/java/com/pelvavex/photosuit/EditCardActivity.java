/*
 * Lets the user edit one stored card: its name and its front and back images. onCreate reads a
 * JSON CardSummary and a card id from the launching intent and styles the screen for the card
 * type. loadCard then fetches the CardItem from IdCardDbHelper and shows it. Tapping a preview
 * opens a camera-or-gallery dialog; the chosen file goes to CropActivity, and the cropped result
 * replaces the preview and its byte array. frontImageBytes and backImageBytes are the shared
 * state: showCardImages and the crop callbacks write them, and saveCard stores them. The back
 * preview's visibility is set by the card-type switch before loadCard runs, and from then on it
 * decides whether a back image is shown and saved.
 */
package com.pelvavex.photosuit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.AppUtils;
import com.android.utils.Constants;
import com.android.utils.Logger;
import com.android.utils.PathUtils;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.proappstu.idwallet.R;
import com.pelvavex.photosuit.db.IdCardDbHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.model.CardItem;
import com.pelvavex.photosuit.model.CardSummary;

import java.io.File;

/**
 * Inherits from LocalBaseActivity the ad calls (refreshAdSettings, rotateAd, processDirectAd,
 * initAdLayout), the storage-permission helpers and messageHelper used throughout.
 */
public class EditCardActivity extends LocalBaseActivity {

    /**
     * Created in onCreate; loadCard reads the card row through it and saveCard updates that row.
     */
    IdCardDbHelper cardHelper;

    /**
     * Row id taken from the "card_id" extra, defaulting to 0 when the extra is absent; it is the
     * key for both the lookup in loadCard and the update in saveCard.
     */
    int cardId;
    /**
     * Request codes for the gallery and camera launches, front and back. onActivityResult tells
     * results apart only by code, so these four must stay distinct from each other and from the
     * crop codes 393 and 101.
     */
    private int pickFrontRequest = 1;
    private int captureFrontRequest = 2;
    private int pickBackRequest = 3;
    private int captureBackRequest = 4;
    private ImageLoader imageLoader;

    private String frontCropPath;
    private String backCropPath;
    /**
     * Copied from cardData.color by the card-type switch and used to tint both photo dialogs,
     * where Color.parseColor needs it to hold a readable color string.
     */
    private String cardColor = null;

    /**
     * Gets the loader for the current context and empties both its memory and disk caches, so each
     * later load decodes the file again instead of reusing a bitmap cached under the same URL.
     */
    @Override
    public void initImageLoader() {

        imageLoader = AppUtils.getImageLoader(context);
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();

    }


    /**
     * Stored card fetched by loadCard; its name and images fill the form in showCardImages.
     */
    CardItem card;
    /**
     * Files the camera writes into, created just before each capture launch. onActivityResult
     * reads them back, or replaces them with a path from the result data when the file is missing.
     */
    File frontTempFile;
    File backTempFile;

    /**
     * Reads the card passed in and finishes at once without it, then wires the views and listeners
     * and applies per-type styling. The switch must run before loadCard, because showCardImages
     * uses backImage's visibility to decide whether to decode a back image.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_activity);
        // The context must be assigned before initImageLoader(), which builds the image loader from
        // it.
        context = EditCardActivity.this;
        initImageLoader();
        Intent intent = getIntent();
        // Without "card_data" there is nothing to edit; the return keeps the rest of onCreate from
        // touching a null cardData after finish().
        if (intent.hasExtra("card_data")) {
            String jsonString = intent.getStringExtra("card_data");
            Gson gson = new Gson();
            // Gson maps the JSON onto CardSummary. cardType must be non-null, since a switch on a
            // null String throws NullPointerException.
            cardData = gson.fromJson(jsonString, CardSummary.class);
        } else {
            finish();
            return;
        }

        cardId =intent.getIntExtra("card_id",0);
        this.cardHelper = new IdCardDbHelper(this);
        this.frameLayout=findViewById(R.id.fl);
        this.titleText =findViewById(R.id.text);
        this.nameField = findViewById(R.id.usrname);
        this.frontImage =findViewById(R.id.usernamef);
        this.backImage =findViewById(R.id.usernameb);
        this.saveButton =findViewById(R.id.save);

        titleText.setTypeface(AppUtils.getTextTypeface(getActivity()));
        saveButton.setTypeface(AppUtils.getTextTypeface(getActivity()));
        nameField.setTypeface(AppUtils.getTextTypeface(getActivity()));
        // headerView takes the card color as its background in the switch below.
        headerView = findViewById(R.id.view);

        // Validates the name, saves, notifies and moves on to the card list.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refreshAdSettings and rotateAd run on every tap in this screen, before the tap's
                // own work.
                refreshAdSettings();
                rotateAd();
                // Both branches run identical steps; the difference between cards with and without
                // a back side is handled inside saveCard.
                if (backImage.getVisibility() == View.VISIBLE) {

                    // A blank or whitespace-only name is rejected first. The length test then
                    // counts the untrimmed text, so "Jo" (2) and a 26-character name get the range
                    // message, while " Jo" (3, with a leading space) passes and is saved with its
                    // space.
                    if (nameField.getText().toString().trim().equals("")) {
                        Toast.makeText(getApplicationContext(), "Please enter your name", Toast.LENGTH_SHORT).show();
                    }
                    else if (nameField.getText().toString().length() >= 3 && nameField.getText().toString().length() <= 25){
                        // Saves, broadcasts the ACTION_DASH action to any receiver registered for
                        // it, and opens ListCardActivity with the summary as JSON. finish then
                        // keeps Back from returning to this editor.
                        saveCard();
                        Toast.makeText(context,"Update Successfully",Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent();
                        intent.setAction("ACTION_DASH");
                        sendBroadcast(intent);
                        Intent  i=new Intent(getActivity(), ListCardActivity.class);
                        Gson gson = new Gson();
                        String jsonString = gson.toJson(cardData);
                        i.putExtra("card_data", jsonString);
                        // show_last travels with the JSON summary for ListCardActivity to read.
                        i.putExtra("show_last",true);
                        Log.e("Edit_activity", "jsonString : "+jsonString);
                        startActivity(i);
                        finish();
                    }
                    else{
                        Toast.makeText(getApplicationContext(), "please enter minimum 3 or maximum 25 character", Toast.LENGTH_SHORT).show();
                    }
                }else {
                        if (nameField.getText().toString().trim().equals("")) {
                            Toast.makeText(getApplicationContext(), "Please enter your name", Toast.LENGTH_SHORT).show();
                        }
                        else if (nameField.getText().toString().length() >= 3 && nameField.getText().toString().length() <= 25){
                            saveCard();
                            Toast.makeText(context,"Update Successfully",Toast.LENGTH_SHORT).show();
                            Intent intent=new Intent();
                            intent.setAction("ACTION_DASH");
                            sendBroadcast(intent);
                            Intent  i=new Intent(getActivity(), ListCardActivity.class);
                            Gson gson = new Gson();
                            String jsonString = gson.toJson(cardData);
                            i.putExtra("card_data", jsonString);
                            i.putExtra("show_last",true);
                            Log.e("Edit_activity", "jsonString : "+jsonString);
                            startActivity(i);
                            finish();
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "please enter minimum 3 or maximum 25 character", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        });

        // Styles the screen from cardData.cardType. The cases differ only in title, drawables,
        // status-bar and hint colors, and whether the back preview stays. PAN, Election and
        // Driving cards hide the back preview, so showCardImages later skips the back image and
        // saveCard stores null for it. A type matching no case keeps the layout defaults and
        // leaves cardColor unset.
        switch(cardData.cardType)
        {
            case "Aadhaar Card": {
                // Color.parseColor throws IllegalArgumentException on a string it cannot read, so
                // cardData.color must hold a form such as "#RRGGBB".
                cardColor = cardData.color;
                titleText.setTextColor(Color.parseColor(cardData.color));
                headerView.setBackgroundColor(Color.parseColor(cardData.color));
                titleText.setText("Aadhaar Card");
                nameField.setTextColor(Color.parseColor(cardData.color));
                // SRC_ATOP tints the field's background drawable with the card color while keeping
                // the drawable's shape.
                nameField.getBackground().setColorFilter(Color.parseColor(cardData.color), PorterDuff.Mode.SRC_ATOP);
                saveButton.setBackgroundResource(R.drawable.save_btn_aadhar);
                frontImage.setImageResource(R.drawable.img_aadhar_front);
                backImage.setImageResource(R.drawable.img_aadhar_back);
                // The status-bar color only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                // added and FLAG_TRANSLUCENT_STATUS cleared, so the three calls go together;
                // setStatusBarColor needs API 21.
                window=getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.bglightt));
                nameField.setHint("Enter Name");
                nameField.setHintTextColor(getResources().getColor(R.color.purpal));

                break;
            }
            case "PAN Card" :{

                cardColor = cardData.color;
                titleText.setTextColor(Color.parseColor(cardData.color));
                headerView.setBackgroundColor(Color.parseColor(cardData.color));
                titleText.setText("PAN Card");
                nameField.setTextColor(Color.parseColor(cardData.color));
                nameField.getBackground().setColorFilter(Color.parseColor(cardData.color), PorterDuff.Mode.SRC_ATOP);
                saveButton.setBackgroundResource(R.drawable.save_btn_pan_card);
                frontImage.setImageResource(R.drawable.img_pan_card_front);
                backImage.setImageResource(R.drawable.img_pan_card_back);
                window=getWindow();
                // INVISIBLE rather than GONE keeps the back preview's space in the layout. Every
                // check in this class compares with VISIBLE, so any other value counts as no back
                // side.
                backImage.setVisibility(View.INVISIBLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.pinkk));
                nameField.setHint("Enter Name");
                nameField.setHintTextColor(getResources().getColor(R.color.pink));

                break;

            }

            case "Election Card" :{

                cardColor = cardData.color;
                titleText.setTextColor(Color.parseColor(cardData.color));
                headerView.setBackgroundColor(Color.parseColor(cardData.color));
                titleText.setText("Election Card");
                nameField.setTextColor(Color.parseColor(cardData.color));
                nameField.getBackground().setColorFilter(Color.parseColor(cardData.color), PorterDuff.Mode.SRC_ATOP);
                saveButton.setBackgroundResource(R.drawable.save_btn_election_card);
                frontImage.setImageResource(R.drawable.img_election_card_front);
                backImage.setImageResource(R.drawable.img_election_card_back);
                window=getWindow();
                backImage.setVisibility(View.INVISIBLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.bluee));

                nameField.setHint("Enter Name");
                nameField.setHintTextColor(getResources().getColor(R.color.blue));

                break;

            }

            case "Driving Card" : {
                cardColor = cardData.color;
                titleText.setTextColor(Color.parseColor(cardData.color));
                headerView.setBackgroundColor(Color.parseColor(cardData.color));
                titleText.setText("Driving Card");
                nameField.setTextColor(Color.parseColor(cardData.color));
                nameField.getBackground().setColorFilter(Color.parseColor(cardData.color), PorterDuff.Mode.SRC_ATOP);
                saveButton.setBackgroundResource(R.drawable.save_btn_license);
                frontImage.setImageResource(R.drawable.img_driving_license_front);
                backImage.setImageResource(R.drawable.img_driving_license_front);
                backImage.setVisibility(View.INVISIBLE);
                window=getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.yelloww));
                nameField.setHint("Enter Name");
                nameField.setHintTextColor(getResources().getColor(R.color.yellow));

                break;

            }
            case "Passport" : {
                cardColor = cardData.color;
                titleText.setTextColor(Color.parseColor(cardData.color));
                headerView.setBackgroundColor(Color.parseColor(cardData.color));
                titleText.setText("Passport");
                nameField.setTextColor(Color.parseColor(cardData.color));
                nameField.getBackground().setColorFilter(Color.parseColor(cardData.color), PorterDuff.Mode.SRC_ATOP);
                saveButton.setBackgroundResource(R.drawable.save_btn_passport);
                frontImage.setImageResource(R.drawable.img_passport_front_side);
                backImage.setImageResource(R.drawable.img_passport_back_side);
                window=getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.orangee));
                nameField.setHint("Enter Name");
                nameField.setHintTextColor(getResources().getColor(R.color.orange));

                break;

            }
            case "Business Card" : {

                cardColor = cardData.color;
                titleText.setTextColor(Color.parseColor(cardData.color));
                headerView.setBackgroundColor(Color.parseColor(cardData.color));
                titleText.setText("Business Card");
                nameField.setTextColor(Color.parseColor(cardData.color));
                nameField.getBackground().setColorFilter(Color.parseColor(cardData.color), PorterDuff.Mode.SRC_ATOP);
                saveButton.setBackgroundResource(R.drawable.sace_btn_business_card);
                frontImage.setImageResource(R.drawable.img_business_card_front);
                backImage.setImageResource(R.drawable.img_business_card_back);
                window=getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.lightgreenn));
                nameField.setHint("Enter Name");
                nameField.setHintTextColor(getResources().getColor(R.color.lightgreenn));

                break;

            }

            case "RC Book" : {

                cardColor = cardData.color;
                titleText.setTextColor(Color.parseColor(cardData.color));
                headerView.setBackgroundColor(Color.parseColor(cardData.color));
                titleText.setText("RC Book");
                nameField.setTextColor(Color.parseColor(cardData.color));
                nameField.getBackground().setColorFilter(Color.parseColor(cardData.color), PorterDuff.Mode.SRC_ATOP);
                saveButton.setBackgroundResource(R.drawable.save_btn_rc_book);
                frontImage.setImageResource(R.drawable.img_rc_book_front);
                backImage.setImageResource(R.drawable.img_rc_book_back);
                window=getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.greenn));
                nameField.setHint("Enter Name");
                nameField.setHintTextColor(getResources().getColor(R.color.green));

                break;

            }

            case "Other Card" : {

                cardColor = cardData.color;
                titleText.setTextColor(Color.parseColor(cardData.color));
                headerView.setBackgroundColor(Color.parseColor(cardData.color));
                titleText.setText("Other Card");
                nameField.setTextColor(Color.parseColor(cardData.color));
                nameField.getBackground().setColorFilter(Color.parseColor(cardData.color), PorterDuff.Mode.SRC_ATOP);
                saveButton.setBackgroundResource(R.drawable.save_btn_other);
                frontImage.setImageResource(R.drawable.img_other_card_front);
                backImage.setImageResource(R.drawable.img_other_card_back);
                window=getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.darkbluee));

                nameField.setHint("Enter Name");
                nameField.setHintTextColor(getResources().getColor(R.color.darkblue));

                break;

            }

        }

        // hideKeyboard runs before the dialog so the keyboard opened by the name field does not
        // stay over it.
        this.frontImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAdSettings();
                rotateAd();
                hideKeyboard();
                showFrontPhotoDialog();
            }
        });

        this.backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAdSettings();
                rotateAd();
                hideKeyboard();
                showBackPhotoDialog();
            }
        });
        // The ad layout is set up only when ads are enabled; onActivityResult repeats the same
        // check on every return.
        if (AppUtils.isAdEnabled(getActivity())) {
            initAdLayout(R.id.adLayout);
        }
        // Must come after the switch, because the back visibility set there decides what gets
        // decoded and shown.
        loadCard();
    }

    @Override
    public void onBackPressed() {
        // Leaves without saving, so any new name or cropped image is dropped, and the caller still
        // receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Fills the name field and both previews from the stored card. Landscape bitmaps are stretched
     * with FIT_XY and rounded corners. Portrait ones are fitted with FIT_CENTER and no corner
     * radius. A square bitmap is fitted like a portrait one.
     */
    public void showCardImages() {
        nameField.setText(card.getUsername());
        // Both tests below use the same width and height, so exactly one runs. An 800x500 bitmap
        // takes FIT_XY with cornerRadius, while 500x800 or 600x600 takes FIT_CENTER.
        Bitmap frontBitmap = AppUtils.decodeBitmap(card.getFrontImage());

        if(frontBitmap.getWidth()>frontBitmap.getHeight()) {
            frontImage.setScaleType(ImageView.ScaleType.FIT_XY);
            frontImage.setImageBitmap(frontBitmap);
            frontImage.setCornerRadius(cornerRadius);
        }
        if(frontBitmap.getWidth()<=frontBitmap.getHeight()){
            frontImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            frontImage.setImageBitmap(frontBitmap);
        }

        // A hidden back preview is never filled, so PAN, Election and Driving cards do not decode
        // a back image here.
        if(backImage.getVisibility()==View.VISIBLE)
        {
            Bitmap backBitmap = AppUtils.decodeBitmap(card.getBackImage());
            if(backBitmap.getWidth()>backBitmap.getHeight()) {
                backImage.setScaleType(ImageView.ScaleType.FIT_XY);
                backImage.setImageBitmap(backBitmap);
                backImage.setCornerRadius(cornerRadius);
            }
            if(backBitmap.getWidth()<=backBitmap.getHeight()) {
                backImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                backImage.setImageBitmap(backBitmap);
            }
        }
        // Both byte arrays are rebuilt by decoding the stored images and encoding them again, so a
        // save with no new photo writes back the current images. backImageBytes is filled even
        // when the back is hidden; saveCard then passes null in its place.
        frontImageBytes = AppUtils.bitmapToBytes(AppUtils.decodeBitmap(card.getFrontImage()));
        backImageBytes = AppUtils.bitmapToBytes(AppUtils.decodeBitmap(card.getBackImage()));
    }

    /**
     * Fetches the row for cardId and shows it; the views must already be styled by the card-type
     * switch.
     */
    public void loadCard() {
        card = cardHelper.findCardById(cardId);
        this.showCardImages();
    }

    /**
     * Without storage permission this only asks for it. onRequestPermissionsResult reopens the
     * dialog once it is granted, using PERMISSION_REQUEST_FRONT to tell front from back.
     */
    public void showFrontPhotoDialog() {

        // Asks with a request code that onRequestPermissionsResult maps back to this dialog.
        if (!hasStoragePermissions()) {
            requestStoragePermission(Constants.PERMISSION_REQUEST_FRONT);
        } else {

            // A new dialog is built on each tap; every listener below captures this one instance
            // and dismisses it before acting.
            final Dialog dialog = new Dialog(AppUtils.getDialogContext(this));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // With no window nothing is inflated or shown, so the tap has no effect.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                View dialogview = getLayoutInflater().inflate(R.layout.dialog_upload_photo, null);
                TextView tvTitleText = dialogview.findViewById(R.id.tvTitleText);
                ImageView iv_close_dialog = dialogview.findViewById(R.id.iv_close_dialog);
                LinearLayout ll_select_from_camera = dialogview
                        .findViewById(R.id.ll_select_from_camera);
                LinearLayout ll_select_from_gallery = dialogview
                        .findViewById(R.id.ll_select_from_gallery);
                LinearLayout ll=dialogview.findViewById(R.id.ll);
                // Tints the dialog with the card color, which depends on cardColor having been set
                // by the switch in onCreate.
                ll.setBackgroundColor(Color.parseColor(cardColor));
                TextView tvcamera=dialogview.findViewById(R.id.tvcamera);
                TextView tvgallery=dialogview.findViewById(R.id.tvgallery);
                tvTitleText.setTypeface(AppUtils.getTextTypeface(getActivity()));
                tvcamera.setTypeface(AppUtils.getTextTypeface(getActivity()));
                tvgallery.setTypeface(AppUtils.getTextTypeface(getActivity()));

                dialog.setContentView(dialogview);
                dialog.show();

                iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshAdSettings();
                        rotateAd();
                        dialog.dismiss();
                    }
                });

                // The gallery choice dismisses the dialog first, then starts the pick, which
                // itself waits for the ad callback.
                ll_select_from_gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshAdSettings();
                        rotateAd();
                        dialog.dismiss();
                        pickFrontFromGallery();
                    }
                });
                ll_select_from_camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshAdSettings();
                        rotateAd();
                        dialog.dismiss();
                        // A device without a camera gets a message instead of the capture intent;
                        // the dialog is already dismissed either way.
                        if (!AppUtils.hasCamera(getApplicationContext())) {
                            messageHelper.showMessage(getActivity(), getString(R.string.camera_not_found));
                        } else {
                            captureFrontPhoto();
                        }
                    }
                });
            }

        }
    }

    /**
     * Mirrors showFrontPhotoDialog but drives the back image, using PERMISSION_REQUEST_BACK and
     * the back request codes.
     */
    public void showBackPhotoDialog() {

        // PERMISSION_REQUEST_BACK routes the permission result to this dialog instead of the front
        // one.
        if (!hasStoragePermissions()) {
            requestStoragePermission(Constants.PERMISSION_REQUEST_BACK);
        } else {

            final Dialog dialog = new Dialog(AppUtils.getDialogContext(this));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                View dialogview = getLayoutInflater().inflate(R.layout.dialog_upload_photo, null);
                TextView tvtitle=dialogview.findViewById(R.id.tvTitleText);
                tvtitle.setTypeface(AppUtils.getTextTypeface(getActivity()));
                ImageView iv_close_dialog = dialogview.findViewById(R.id.iv_close_dialog);
                LinearLayout ll=dialogview.findViewById(R.id.ll);
                ll.setBackgroundColor(Color.parseColor(cardColor));
                LinearLayout ll_select_from_camera = dialogview
                        .findViewById(R.id.ll_select_from_camera);
                LinearLayout ll_select_from_gallery = dialogview
                        .findViewById(R.id.ll_select_from_gallery);
                ((TextView)dialogview.findViewById(R.id.tvcamera)).setTypeface(AppUtils.getTextTypeface(getActivity()));
                ((TextView)dialogview.findViewById(R.id.tvgallery)).setTypeface(AppUtils.getTextTypeface(getActivity()));

                dialog.setContentView(dialogview);
                dialog.show();

                iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshAdSettings();
                        rotateAd();
                        dialog.dismiss();
                    }
                });

                ll_select_from_gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshAdSettings();
                        rotateAd();
                        dialog.dismiss();
                        pickBackFromGallery();
                    }
                });
                ll_select_from_camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshAdSettings();
                        rotateAd();
                        dialog.dismiss();
                        if (!AppUtils.hasCamera(getApplicationContext())) {
                            messageHelper.showMessage(getActivity(), getString(R.string.camera_not_found));
                        } else {
                            captureBackPhoto();
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the gallery pick intent now but launches it only from the ad callback, so the picker
     * opens once processDirectAd reports it is done; the result returns under pickFrontRequest.
     */
    public void pickFrontFromGallery() {
        final Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        processDirectAd(getActivity(), new OnAdFinishedListener() {
            @Override
            public void onFinished() {
                startActivityForResult(pickPhoto, pickFrontRequest);
            }
        });
    }

    /**
     * Creates a fresh temp file and asks the camera app, through EXTRA_OUTPUT, to write the full
     * photo there. The file is kept in frontTempFile so onActivityResult can pass it to the crop
     * step.
     */
    private void captureFrontPhoto() {
        try {

            final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the camera screen out of the recents list,
            // and EXTRA_FINISH_ON_COMPLETION asks the camera to close after one shot.
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            cameraIntent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
            frontTempFile = AppUtils.createImageFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.log("Edit_activity", "SDK >= N 24");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", frontTempFile));
            } else {
                Logger.log("Edit_activity", "SDK: " + Build.VERSION.SDK_INT);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(frontTempFile));
            }

            processDirectAd(getActivity(), new OnAdFinishedListener() {
                @Override
                public void onFinished() {
                    startActivityForResult(cameraIntent, captureFrontRequest);
                }
            });

        } catch (Exception e) {
            // A failure in creating the file or building the URI is only logged; the camera is not
            // launched and the user sees nothing.
            Logger.logError(e);
        }
    }

    /**
     * Back counterpart of pickFrontFromGallery; its result returns under pickBackRequest.
     */
    public void pickBackFromGallery() {
        final Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        processDirectAd(getActivity(), new OnAdFinishedListener() {

            @Override
            public void onFinished() {
                startActivityForResult(pickPhoto, pickBackRequest);
            }
        });
    }

    /**
     * Back counterpart of captureFrontPhoto: it writes into backTempFile and returns under
     * captureBackRequest.
     */
    private void captureBackPhoto() {
        try {

            final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            cameraIntent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
            backTempFile = AppUtils.createImageFile();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.log("Edit_activity", "SDK >= N 24");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", backTempFile));
            } else {
                Logger.log("Edit_activity", "SDK: " + Build.VERSION.SDK_INT);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(backTempFile));
            }

            processDirectAd(getActivity(), new OnAdFinishedListener() {
                @Override
                public void onFinished() {
                    startActivityForResult(cameraIntent, captureBackRequest);

                }
            });
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Routes every result by request code. Gallery and camera results go to the crop step, and
     * crop results (393 front, 101 back) replace a preview. A cancelled result of any kind is
     * ignored, leaving the previews and byte arrays as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (AppUtils.isAdEnabled(getActivity())) {
            initAdLayout(R.id.adLayout);
        }
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_CANCELED) {
            // Front gallery pick: the returned URI must resolve to a file path before cropping.
            if (requestCode == this.pickFrontRequest) {
                if (resultCode == RESULT_OK && intent != null) {
                    Uri fileUri = intent.getData();
                    // PathUtils turns the picked URI into a path for CropActivity; a null path
                    // ends the flow without any message.
                    String realPath = PathUtils.getPath(context, fileUri);
                    if (realPath != null) {
                        this.cropFrontImage(realPath);
                    }
                }
            } else if (requestCode == this.captureFrontRequest) {
                // The temp file is preferred. Only when it is null or was not written does the
                // code fall back to a URI in the result data; it resolves that URI to a path, and
                // a blank path leaves frontTempFile as it was.
                if (resultCode == RESULT_OK) {
                    Uri fileUri;
                    if ((frontTempFile == null || !frontTempFile.exists())
                            && intent != null && intent.getData() != null) {
                        fileUri = intent.getData();
                        Logger.log("Edit_activity", "fileUriFront Temp : " + fileUri.getPath());
                        String realPath = PathUtils.getPath(this.getActivity(), fileUri);
                        if (realPath != null && realPath.length() != 0) {
                            frontTempFile = new File(realPath);
                            Logger.log("Edit_activity", "fileUriFront : " + frontTempFile.getAbsolutePath());
                        }
                    }
                    if (frontTempFile != null) {
                        cropFrontImage(frontTempFile.getAbsolutePath());
                    }
                }
            } else if (requestCode == 393) {
                // result of cropping the front image
                if (resultCode == RESULT_OK && intent != null) {
                    // CropActivity reports its output in the "cropp_path" extra; a result without
                    // it is ignored.
                    if (intent.getExtras() != null && intent.getExtras().containsKey("cropp_path")) {

                        final String croppedPath = intent.getStringExtra("cropp_path");
                        // "finish" (Back) and null (a failed crop) mean no cropped image to load.
                        if (croppedPath != null && !croppedPath.equals("finish")) {
                            String imageUrl = croppedPath;
                            if (!croppedPath.startsWith("file://")) {
                                imageUrl = "file://" + croppedPath;
                            }

                            frontCropPath = imageUrl;
                            // Loads asynchronously, and only onLoadingComplete changes the preview
                            // and frontImageBytes. A failed or cancelled load leaves both
                            // untouched, so saving keeps the previous front image.
                            imageLoader.loadImage(imageUrl, new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                                    // Square bitmaps take the portrait branch.
                                    if(bitmap.getWidth()>bitmap.getHeight()) {
                                        frontImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                        frontImage.setCornerRadius(cornerRadius);
                                        frontImage.setImageBitmap(bitmap);
                                        // The bytes are encoded from the displayed bitmap, so what
                                        // gets saved matches the preview.
                                        frontImageBytes = AppUtils.bitmapToBytes(bitmap);
                                    }
                                    if(bitmap.getWidth()<=bitmap.getHeight()){
                                        frontImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        // Unlike showCardImages, this branch also sets the corner
                                        // radius, so a newly cropped portrait image gets rounded
                                        // corners too.
                                        frontImage.setCornerRadius(cornerRadius);
                                        frontImage.setImageBitmap(bitmap);
                                        frontImageBytes = AppUtils.bitmapToBytes(bitmap);
                                    }
                                }


                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                        }
                    }

                }
            } else if (requestCode == this.pickBackRequest) {
                // Resolves the path the same way as the front gallery result, then hands it to
                // cropBackImage.
                if (resultCode == RESULT_OK && intent != null) {
                    Uri fileUri = intent.getData();
                    String realPath = PathUtils.getPath(context, fileUri);
                    if (realPath != null) {
                        this.cropBackImage(realPath);
                    }
                }
            } else if (requestCode == captureBackRequest) {
                // Mirrors the front camera result using backTempFile, including the fallback to
                // the URI in the result data.
                if (resultCode == RESULT_OK) {
                    Uri fileUri;
                    if ((backTempFile == null || !backTempFile.exists())
                            && intent != null && intent.getData() != null) {
                        fileUri = intent.getData();
                        Logger.log("Edit_activity", "fileUriFront Temp : " + fileUri.getPath());
                        String realPath = PathUtils.getPath(this.getActivity(), fileUri);
                        if (realPath != null && realPath.length() != 0) {
                            backTempFile = new File(realPath);
                            Logger.log("Edit_activity", "fileUriFront : " + backTempFile.getAbsolutePath());
                        }
                    }
                    if (backTempFile != null) {
                        this.cropBackImage(backTempFile.getAbsolutePath());
                    }
                }
            } else if (requestCode == 101) {
                // result of cropping the back image
                if (resultCode == RESULT_OK && intent != null) {

                    if (intent.getExtras() != null && intent.getExtras().containsKey("cropp_path")) {

                        final String croppedPath = intent.getStringExtra("cropp_path");
                        if (croppedPath != null && !croppedPath.equals("finish")) {
                            String imageUrl = croppedPath;
                            if (!croppedPath.startsWith("file://")) {
                                imageUrl = "file://" + croppedPath;
                            }

                            backCropPath = imageUrl;
                            // Only onLoadingComplete updates backImage and backImageBytes; any
                            // other outcome keeps the previous back image for saving.
                            imageLoader.loadImage(imageUrl, new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                                    // Same orientation rule as the front.
                                    if(bitmap.getWidth()>bitmap.getHeight()) {
                                        backImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                        backImage.setCornerRadius(cornerRadius);
                                        backImage.setImageBitmap(bitmap);
                                        backImageBytes = AppUtils.bitmapToBytes(bitmap);
                                    }
                                    if(bitmap.getWidth()<=bitmap.getHeight()){
                                        backImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        backImage.setCornerRadius(cornerRadius);
                                        backImage.setImageBitmap(bitmap);
                                        backImageBytes = AppUtils.bitmapToBytes(bitmap);
                                    }
                                }


                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                        }
                    }

                }
            }
        }
    }

                /**
                 * Sends the chosen file path and the card summary JSON to CropActivity and waits
                 * under 393, which onActivityResult treats as the front crop.
                 */
                public void cropFrontImage(String filePath) {
                    final Intent cropIntent = new Intent(this, CropActivity.class);
                    cropIntent.putExtra("image_path", filePath);
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(cardData);
                    cropIntent.putExtra("card_data", jsonString);
                    Log.e("Edit_activity", "jsonString : "+jsonString);
                    startActivityForResult(cropIntent, 393);
                }

                /**
                 * Same as cropFrontImage, except that request code 101 marks the result as the
                 * back crop.
                 */
                public void cropBackImage(String filePath) {
                    final Intent cropIntent = new Intent(this, CropActivity.class);
                    cropIntent.putExtra("image_path", filePath);
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(cardData);
                    cropIntent.putExtra("card_data", jsonString);
                    Log.e("Edit_activity", "jsonString : "+jsonString);
                    startActivityForResult(cropIntent, 101);
                }

    /**
     * Hides the soft keyboard only when some view has focus; with none there is no window token to
     * pass.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Writes the edited card under cardId with the name as typed and cardData.cardType. A visible
     * back preview sends backImageBytes, while a hidden one sends null for the back image. When
     * cardData is null nothing is written.
     */
    private void saveCard() {

         Log.e("Edit_activity", "1");

        if (backImage.getVisibility() == View.VISIBLE) {
            Log.e("Edit_activity", "2");
            if (cardData != null) {
                Log.e("Edit_activity", "3");
                cardHelper.updateCard(
                        new CardItem(
                                cardId,
                                nameField.getText().toString(),
                                cardData.cardType,
                                frontImageBytes,
                                backImageBytes
                        )
                );
                Log.e("Edit_activity", "Update succsess fully");

            }

        } else {
            Log.e("Edit_activity", "4");
            if (cardData != null) {
                Log.e("Edit_activity", "5");
                cardHelper.updateCard(
                        new CardItem(

                                cardId,
                                nameField.getText().toString(),
                                cardData.cardType,
                                frontImageBytes,
                                null
                        )
                );
                Log.e("Edit_activity", "Update succsess fully");

            }

        }
    }

    /**
     * View fields below are assigned from the layout in onCreate.
     */
    Button saveButton;

    EditText nameField;

    RoundedImageView frontImage;

    RoundedImageView backImage;

    TextView titleText;

    FrameLayout frameLayout;

    /**
     * Encoded images that saveCard writes. showCardImages fills them from the stored card, and
     * each successful crop load overwrites one of them.
     */
    public byte[] frontImageBytes;

    public byte[] backImageBytes;
    /**
     * Card summary decoded from the "card_data" extra; it supplies type and color, and is
     * serialized again for CropActivity and ListCardActivity.
     */
    CardSummary cardData;

    /**
     * Set to this activity at the start of onCreate and used for the image loader, path resolution
     * and toasts.
     */
    private Context context;

    /**
     * Checks the permission state again rather than reading grantResults. If it is still missing,
     * nothing more happens; the user has to tap the preview again, which asks once more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == Constants.PERMISSION_REQUEST_FRONT) {
            if (hasStoragePermissions()) {
                showFrontPhotoDialog();
            }
        } else if (requestCode == Constants.PERMISSION_REQUEST_BACK) {
            if (hasStoragePermissions()) {
                showBackPhotoDialog();
            }

        }
    }
    /**
     * Window of this activity, stored by the card-type switch while it sets the status-bar flags
     * and color.
     */
    Window window;
    private View headerView;
    /**
     * Corner radius for previews shown with FIT_XY in showCardImages, and for every preview
     * replaced by a crop result.
     */
    private float cornerRadius = 6F;
    private int retryCount = 0, maxRetries = 0;
}
