/*
 * Lets the user add one card of the type given in the "card_data" extra. It reads that JSON into a
 * CardSummary, themes the screen from its type and color, and collects a name, a front image and,
 * for types whose back view stays visible, a back image. Tapping an image opens a
 * camera-or-gallery dialog, the chosen file goes to CropActivity, and the cropped result comes
 * back through onActivityResult, where it is shown and encoded into frontImageBytes or
 * backImageBytes. The save button checks those bytes and the name, calls saveCard to insert a
 * CardItem through IdCardDbHelper, sends an "ACTION_DASH" broadcast and opens ListCardActivity.
 * The back view's visibility, set once in onCreate, decides in both the save handler and saveCard
 * whether a back image is required.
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
import android.view.LayoutInflater;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.model.CardItem;
import com.pelvavex.photosuit.model.CardSummary;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen that builds one new card record; the images in progress live in fields as byte arrays
 * until the save button writes them through saveCard.
 */
public class AddCardActivity extends LocalBaseActivity {

    FrameLayout rootFrame;
    RoundedImageView frontImage, backImage;
    TextView titleView;
    EditText nameInput;
    private View headerView;
    /**
     * Files the camera is told to write into. captureFront and captureBack create them, and
     * onActivityResult reads them when the camera returns, replacing them with a path from the
     * result URI only when the file is missing.
     */
    File frontFile, backFile;
    /**
     * Encoded bitmaps of the cropped images. They stay null until a crop has finished loading, and
     * both the save handler and saveCard treat null as "no image chosen".
     */
    public byte[] frontImageBytes, backImageBytes;
    private String frontCropPath, backCropPath;
    Window window;
    Button saveButton;
    /**
     * Request codes for startActivityForResult, one per side and source. onActivityResult tells
     * results apart only by these values, so each must differ from the others and from 393 and
     * 101, the codes the two crop requests use.
     */
    private int requestPickFront = 1;
    private int requestCaptureFront = 2;
    private int requestPickBack = 3;
    private int requestCaptureBack = 4;

    private Context context;
    private ImageLoader imageLoader;
    /**
     * Card type and color read from the launching intent. The same object is serialized again for
     * CropActivity and ListCardActivity.
     */
    CardSummary card;
    IdCardDbHelper cardDb;
    public ArrayList<CardSummary> cards = new ArrayList<>();


    /**
     * Color string copied from card.color in each known type case. Both picker dialogs parse it
     * for their background, so it must be set by the switch in onCreate before either dialog
     * opens.
     */
    private String cardColor = null;
    /**
     * Corner radius applied only to landscape crops, in the units RoundedImageView.setCornerRadius
     * takes.
     */
    float cornerRadius = 6.0F;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_aadhaar_card_activity);

        // hideKeyboard acts only when some view already holds focus; otherwise this call does
        // nothing.
        hideKeyboard();


        // Must be assigned before initImageLoader, which passes context to the image loader.
        context = AddCardActivity.this;

        initImageLoader();

        Intent intent = getIntent();

        // The extra holds a CardSummary serialized with Gson. Its cardType picks the theme below,
        // and its color is parsed as a color string. Without the extra, finish() is requested.
        if (intent.hasExtra("card_data")) {
            String jsonString = intent.getStringExtra("card_data");

            // Gson maps JSON keys onto CardSummary fields by name, so senders must serialize the
            // same class. cropFrontImage, cropBackImage and the save handler all send it back out
            // with new Gson().toJson(card).
            card = new Gson().fromJson(jsonString, CardSummary.class);
        } else {
            finish();
        }


        // Database helper used only by saveCard.
        cardDb = new IdCardDbHelper(this);


        rootFrame = findViewById(R.id.fl);


        titleView = findViewById(R.id.text);
        nameInput = findViewById(R.id.usrname);
        headerView = findViewById(R.id.view);
        frontImage = findViewById(R.id.usernamef);
        backImage = findViewById(R.id.usernameb);
        saveButton = findViewById(R.id.btn);


        // The same typeface from AppUtils is applied to the title, the button and the name field.
        titleView.setTypeface(AppUtils.getTextTypeface(getActivity()));
        saveButton.setTypeface(AppUtils.getTextTypeface(getActivity()));
        nameInput.setTypeface(AppUtils.getTextTypeface(getActivity()));


        // Save handler. If the back view is visible, both sides are required; if not, only the
        // front is. Saving needs the cropped bytes, not merely a picked file, because the bytes
        // are set only once a crop has loaded in onActivityResult.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAdSettings();
                rotateAd();

                // The switch below sets the back view INVISIBLE for the "PAN Card", "Election
                // Card" and "Driving Card" types, so those types take the front-only branch.
                if (backImage.getVisibility() == View.VISIBLE) {

                    // All four conditions must hold: both crops loaded, a non-empty name and a
                    // parsed card. saveCard then repeats the same checks before it inserts.
                    if (frontImageBytes != null && backImageBytes != null && !nameInput.getText().toString().equals("") && card != null) {

                        saveCard();

                        // The toast is shown as soon as saveCard has returned.
                        Toast.makeText(context, "Save Successfully", Toast.LENGTH_SHORT).show();

                        final Intent intent = new Intent();
                        // Broadcast with the custom action "ACTION_DASH" and no extras; any
                        // receiver registered elsewhere for that action receives it.
                        intent.setAction("ACTION_DASH");
                        sendBroadcast(intent);

                        // ListCardActivity gets the same card JSON plus "show_last" set to true.
                        final Intent listIntent = new Intent(getActivity(), ListCardActivity.class);

                        String jsonString = new Gson().toJson(card);


                        Log.e("Aadhaar_Card_activity", "jsonString : " + jsonString);

                        listIntent.putExtra("card_data", jsonString);
                        listIntent.putExtra("show_last", true);

                        // The list screen starts and this screen finishes only inside onFinished,
                        // so both happen when processDirectAd calls back, not at the moment of the
                        // tap.
                        processDirectAd(getActivity(), new LocalBaseActivity.OnAdFinishedListener() {
                            @Override
                            public void onFinished() {

                                startActivity(listIntent);
                                finish();
                            }
                        });

                    } else {


                        // Message chosen when saving is refused. An empty name gives "Please Enter
                        // Name". A name of 3 to 25 characters gives the message for the first
                        // missing image, front before back. Any other length gives the length
                        // message. Example: "abcd" with only the back missing shows "Please Select
                        // Back Image.", while a 30-character name with both images missing shows
                        // the length message.
                        if (nameInput.getText().toString().equals("")) {
                            Toast.makeText(getApplicationContext(), "Please Enter Name", Toast.LENGTH_SHORT).show();
                        } else if (nameInput.getText().toString().length() >= 3 && nameInput.getText().toString().length() <= 25) {
                            if (frontImageBytes == null) {
                                Toast.makeText(getApplicationContext(), "Please Select Front Image.", Toast.LENGTH_SHORT).show();
                            } else if (backImageBytes == null) {
                                Toast.makeText(getApplicationContext(), "Please Select Back Image.", Toast.LENGTH_SHORT).show();
                            }


                        } else {
                            // Reached for names of 1 to 2 characters or more than 25. The count is
                            // String.length(), so it counts UTF-16 units rather than visible
                            // letters.
                            Toast.makeText(getApplicationContext(), "please enter minimum 3 or maximum 25 character", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {

                    // Front-only path for types whose back view is hidden; backImageBytes plays no
                    // part here.
                    if (frontImageBytes != null && !nameInput.getText().toString().equals("") && card != null) {

                        saveCard();

                        Toast.makeText(context, "Save Successfully", Toast.LENGTH_SHORT).show();

                        final Intent intent = new Intent();
                        intent.setAction("ACTION_DASH");
                        sendBroadcast(intent);

                        // Same sequence as the two-sided branch: broadcast, list intent with
                        // "show_last", then processDirectAd before leaving.
                        final Intent listIntent = new Intent(getActivity(), ListCardActivity.class);

                        String jsonString = new Gson().toJson(card);


                        Log.e("Aadhaar_Card_activity", "jsonString : " + jsonString);

                        listIntent.putExtra("card_data", jsonString);
                        listIntent.putExtra("show_last", true);

                        processDirectAd(getActivity(), new LocalBaseActivity.OnAdFinishedListener() {
                            @Override
                            public void onFinished() {

                                startActivity(listIntent);
                                finish();
                            }
                        });

                    } else {


                        // Same message rules as the two-sided branch, except that only the front
                        // image can be reported missing.
                        if (nameInput.getText().toString().equals("")) {
                            Toast.makeText(getApplicationContext(), "Please Enter Name", Toast.LENGTH_SHORT).show();
                        } else if (nameInput.getText().toString().length() >= 3 && nameInput.getText().toString().length() <= 25) {
                            if (frontImageBytes == null) {
                                Toast.makeText(getApplicationContext(), "Please Select Front Image.", Toast.LENGTH_SHORT).show();
                            }


                        } else {
                            Toast.makeText(getApplicationContext(), "please enter minimum 3 or maximum 25 character", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        });


        // The switch matches exact card type strings. Each case does the same steps with its own
        // drawables and colors. An unmatched type falls to default, which leaves cardColor null
        // and keeps the layout's own images and colors.
        switch (card.cardType) {
            case "Aadhaar Card":

                cardColor = card.color;
                // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a named color,
                // and throws IllegalArgumentException for anything else, so card.color must be in
                // one of those forms.
                titleView.setTextColor(Color.parseColor(card.color));
                headerView.setBackgroundColor(Color.parseColor(card.color));
                titleView.setText("Aadhaar Card");
                nameInput.setTextColor(Color.parseColor(card.color));
                // SRC_ATOP paints the color over the visible pixels of the field's background
                // drawable, tinting its underline in the card color.
                nameInput.getBackground().setColorFilter(Color.parseColor(card.color), PorterDuff.Mode.SRC_ATOP);
                saveButton.setBackgroundResource(R.drawable.save_btn_aadhar);
                frontImage.setImageResource(R.drawable.img_aadhar_front);
                backImage.setImageResource(R.drawable.img_aadhar_back);
                //sbar


                window = getWindow();
                // setStatusBarColor only has an effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
                // set and FLAG_TRANSLUCENT_STATUS is cleared, which is why every case does these
                // two steps before it.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // The status bar takes a fixed color resource for each type, not card.color.
                window.setStatusBarColor(getResources().getColor(R.color.bglightt));

                nameInput.setHint("Enter Name");
                nameInput.setHintTextColor(getResources().getColor(R.color.purpal));

                break;
            case "PAN Card":

                cardColor = card.color;
                titleView.setTextColor(Color.parseColor(card.color));
                headerView.setBackgroundColor(Color.parseColor(card.color));
                titleView.setText("PAN Card");
                nameInput.setTextColor(Color.parseColor(card.color));
                nameInput.getBackground().setColorFilter(Color.parseColor(card.color), PorterDuff.Mode.SRC_ATOP);
                saveButton.setBackgroundResource(R.drawable.save_btn_pan_card);
                frontImage.setImageResource(R.drawable.img_pan_card_front);
                backImage.setImageResource(R.drawable.img_pan_card_back);
                //sbar

                window = getWindow();
                // INVISIBLE hides the back view but keeps its space in the layout. It also puts
                // the save handler and saveCard into front-only mode.
                backImage.setVisibility(View.INVISIBLE);

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.pinkk));

                nameInput.setHint("Enter Name");
                nameInput.setHintTextColor(getResources().getColor(R.color.pink));
                break;
            case "Election Card":

                cardColor = card.color;
                titleView.setTextColor(Color.parseColor(card.color));
                headerView.setBackgroundColor(Color.parseColor(card.color));
                titleView.setText("Election Card");
                nameInput.setTextColor(Color.parseColor(card.color));
                nameInput.getBackground().setColorFilter(Color.parseColor(card.color), PorterDuff.Mode.SRC_ATOP);
                saveButton.setBackgroundResource(R.drawable.save_btn_election_card);
                frontImage.setImageResource(R.drawable.img_election_card_front);
                backImage.setImageResource(R.drawable.img_election_card_back);
                //sbar

                window = getWindow();
                // Front-only mode for this type, as in the case above.
                backImage.setVisibility(View.INVISIBLE);

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.bluee));


                nameInput.setHint("Enter Name");
                nameInput.setHintTextColor(getResources().getColor(R.color.blue));
                break;
            case "Driving Card":


                cardColor = card.color;
                titleView.setTextColor(Color.parseColor(card.color));
                headerView.setBackgroundColor(Color.parseColor(card.color));
                titleView.setText("Driving Card");
                nameInput.setTextColor(Color.parseColor(card.color));
                nameInput.getBackground().setColorFilter(Color.parseColor(card.color), PorterDuff.Mode.SRC_ATOP);
                saveButton.setBackgroundResource(R.drawable.save_btn_license);
                frontImage.setImageResource(R.drawable.img_driving_license_front);
                // The back view gets the front drawable here; it is hidden on the line below.
                backImage.setImageResource(R.drawable.img_driving_license_front);

                // Front-only mode for this type.
                backImage.setVisibility(View.INVISIBLE);
                //sbar

                window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.yelloww));

                nameInput.setHint("Enter Name");
                nameInput.setHintTextColor(getResources().getColor(R.color.yellow));
                break;
            case "Passport":

                cardColor = card.color;
                titleView.setTextColor(Color.parseColor(card.color));
                headerView.setBackgroundColor(Color.parseColor(card.color));
                titleView.setText("Passport");
                nameInput.setTextColor(Color.parseColor(card.color));
                nameInput.getBackground().setColorFilter(Color.parseColor(card.color), PorterDuff.Mode.SRC_ATOP);
                saveButton.setBackgroundResource(R.drawable.save_btn_passport);
                frontImage.setImageResource(R.drawable.img_passport_front_side);
                backImage.setImageResource(R.drawable.img_passport_back_side);
                //sbar
                window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.orangee));

                nameInput.setHint("Enter Name");
                nameInput.setHintTextColor(getResources().getColor(R.color.orange));
                break;
            case "Other Card":

                cardColor = card.color;
                titleView.setTextColor(Color.parseColor(card.color));
                headerView.setBackgroundColor(Color.parseColor(card.color));
                titleView.setText("Other Card");
                nameInput.setTextColor(Color.parseColor(card.color));
                nameInput.getBackground().setColorFilter(Color.parseColor(card.color), PorterDuff.Mode.SRC_ATOP);
                saveButton.setBackgroundResource(R.drawable.save_btn_other);
                frontImage.setImageResource(R.drawable.img_other_card_front);
                backImage.setImageResource(R.drawable.img_other_card_back);
                //sbar

                window = getWindow();

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.darkbluee));

                nameInput.setHint("Enter Name");
                nameInput.setHintTextColor(getResources().getColor(R.color.darkblue));
                break;
            case "RC Book":

                cardColor = card.color;
                titleView.setTextColor(Color.parseColor(card.color));
                headerView.setBackgroundColor(Color.parseColor(card.color));
                titleView.setText("RC Book");
                nameInput.setTextColor(Color.parseColor(card.color));
                nameInput.getBackground().setColorFilter(Color.parseColor(card.color), PorterDuff.Mode.SRC_ATOP);
                saveButton.setBackgroundResource(R.drawable.save_btn_rc_book);
                frontImage.setImageResource(R.drawable.img_rc_book_front);
                backImage.setImageResource(R.drawable.img_rc_book_back);
                //sbar

                window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.greenn));

                nameInput.setHint("Enter Name");
                nameInput.setHintTextColor(getResources().getColor(R.color.green));
                break;
            case "Business Card":

                cardColor = card.color;
                titleView.setTextColor(Color.parseColor(card.color));
                headerView.setBackgroundColor(Color.parseColor(card.color));
                titleView.setText("Business Card");
                nameInput.setTextColor(Color.parseColor(card.color));
                nameInput.getBackground().setColorFilter(Color.parseColor(card.color), PorterDuff.Mode.SRC_ATOP);
                saveButton.setBackgroundResource(R.drawable.sace_btn_business_card);
                frontImage.setImageResource(R.drawable.img_business_card_front);
                backImage.setImageResource(R.drawable.img_business_card_back);
                //sbar

                window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // In this case the status bar and the hint text below use the same color resource.
                window.setStatusBarColor(getResources().getColor(R.color.lightgreenn));
                nameInput.setHint("Enter Name");
                nameInput.setHintTextColor(getResources().getColor(R.color.lightgreenn));
                break;
            // Unknown types leave cardColor null, and both picker dialogs parse that value.
            default:
                break;
        }


        // Tapping the front view closes the keyboard, then opens the front picker, which may first
        // ask for storage permission instead.
        frontImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAdSettings();
                rotateAd();

                hideKeyboard();
                showFrontPicker();
            }
        });

        // Back view tap; it leads to showBackPicker the same way the front leads to
        // showFrontPicker.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAdSettings();
                rotateAd();

                hideKeyboard();
                showBackPicker();
            }
        });

        //Init Ad On Start

        if (AppUtils.isAdEnabled(getActivity())) {
            // The ad layout is set up only when AppUtils.isAdEnabled allows it. onActivityResult
            // repeats this after every returned result.
            initAdLayout(R.id.adLayout);
        }

    }


    @Override
    public void onBackPressed() {
        // Back always sets RESULT_OK, with no data intent, before closing.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Opens a dialog offering camera or gallery for the front image. Without storage permission it
     * only requests it with PERMISSION_REQUEST_FRONT. onRequestPermissionsResult calls this method
     * again once permission is held, so the dialog appears after the grant.
     */
    public void showFrontPicker() {
        if (!hasStoragePermissions()) {
            requestStoragePermission(Constants.PERMISSION_REQUEST_FRONT);
        } else {
            // AppUtils.getDialogContext supplies the dialog's context, and the dialog is built
            // only if it has a window.
            final Dialog dialog = new Dialog(AppUtils.getDialogContext(AddCardActivity.this));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                // A transparent window background and a full-screen size let the inflated view's
                // own background and margins decide what is seen.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_upload_photo, null);

                TextView tvTitleText = dialogView.findViewById(R.id.tvTitleText);

                ImageView iv_close_dialog = dialogView.findViewById(R.id.iv_close_dialog);
                LinearLayout ll_select_from_camera = dialogView.findViewById(R.id.ll_select_from_camera);
                LinearLayout ll_select_from_gallery = dialogView.findViewById(R.id.ll_select_from_gallery);
                LinearLayout ll = dialogView.findViewById(R.id.ll);
                // Parsing cardColor here depends on the onCreate switch having set it.
                ll.setBackgroundColor(Color.parseColor(cardColor));

                TextView tvcamera = dialogView.findViewById(R.id.tvcamera);
                TextView tvgallery = dialogView.findViewById(R.id.tvgallery);

                tvTitleText.setTypeface(AppUtils.getTextTypeface(getActivity()));
                tvcamera.setTypeface(AppUtils.getTextTypeface(getActivity()));
                tvgallery.setTypeface(AppUtils.getTextTypeface(getActivity()));

                // The listeners below are attached after show(). Taps are handled on this same
                // main thread only after this method returns, so none can arrive before they are
                // set.
                dialog.setContentView(dialogView);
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

                        // The dialog is dismissed before the gallery is launched.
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

                        // With no camera, messageHelper shows the camera_not_found text and
                        // nothing is launched.
                        if (!AppUtils.hasCamera(getApplicationContext())) {
                            messageHelper.showMessage(AddCardActivity.this, getString(R.string.camera_not_found));
                        } else {
                            captureFront();
                        }
                    }
                });

            }
        }
    }


    /**
     * Back counterpart of showFrontPicker. It uses PERMISSION_REQUEST_BACK and routes to
     * captureBack or pickBackFromGallery.
     */
    public void showBackPicker() {
        if (!hasStoragePermissions()) {
            requestStoragePermission(Constants.PERMISSION_REQUEST_BACK);
        } else {
            final Dialog dialog = new Dialog(AppUtils.getDialogContext(AddCardActivity.this));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_upload_photo, null);

                TextView tvTitleText = dialogView.findViewById(R.id.tvTitleText);
                tvTitleText.setTypeface(AppUtils.getTextTypeface(getActivity()));

                ImageView iv_close_dialog = dialogView.findViewById(R.id.iv_close_dialog);
                LinearLayout ll = dialogView.findViewById(R.id.ll);
                ll.setBackgroundColor(Color.parseColor(cardColor));
                LinearLayout ll_select_from_camera = dialogView.findViewById(R.id.ll_select_from_camera);
                LinearLayout ll_select_from_gallery = dialogView.findViewById(R.id.ll_select_from_gallery);


                TextView tvcamera = dialogView.findViewById(R.id.tvcamera);
                TextView tvgallery = dialogView.findViewById(R.id.tvgallery);

                tvcamera.setTypeface(AppUtils.getTextTypeface(getActivity()));
                tvgallery.setTypeface(AppUtils.getTextTypeface(getActivity()));

                dialog.setContentView(dialogView);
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
                            messageHelper.showMessage(AddCardActivity.this, getString(R.string.camera_not_found));
                        } else {
                            captureBack();
                        }
                    }
                });

            }
        }
    }

    /**
     * Gallery pick for the front. With ads enabled, the picker starts from processDirectAd's
     * onFinished; otherwise it starts at once. The result returns to onActivityResult under
     * requestPickFront.
     */
    public void pickFrontFromGallery() {
        final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        if (AppUtils.isAdEnabled(getActivity()))
            processDirectAd(getActivity(), new LocalBaseActivity.OnAdFinishedListener() {
                @Override
                public void onFinished() {
                    startActivityForResult(intent, requestPickFront);
                }
            });
        else
            startActivityForResult(intent, requestPickFront);
    }

    /**
     * Launches the camera to write a full-size photo into frontFile. Any exception, for example
     * from createImageFile or FileProvider.getUriForFile, is logged and no camera starts.
     */
    private void captureFront() {
        try {
            final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the camera task out of the recents list,
            // and EXTRA_FINISH_ON_COMPLETION asks the camera to close once it has returned its
            // result.
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            cameraIntent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);

            // The file is created before the intent is sent so EXTRA_OUTPUT can name it;
            // onActivityResult later checks whether it exists.
            frontFile = AppUtils.createImageFile();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.log("Aadhaar_Card_activity", "SDK >= N 24");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName()+".provider", frontFile));
            } else {
                Logger.log("Aadhaar_Card_activity", "SDK: " + Build.VERSION.SDK_INT);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(frontFile));
            }

            processDirectAd(getActivity(), new LocalBaseActivity.OnAdFinishedListener() {
                @Override
                public void onFinished() {
                    startActivityForResult(cameraIntent, requestCaptureFront);
                }
            });

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Gallery pick for the back. The picker starts from processDirectAd's onFinished, and the
     * result returns under requestPickBack.
     */
    public void pickBackFromGallery() {
        final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        processDirectAd(getActivity(), new LocalBaseActivity.OnAdFinishedListener() {
            @Override
            public void onFinished() {
                startActivityForResult(intent, requestPickBack);
            }
        });
    }

    /**
     * Back counterpart of captureFront. It writes into backFile and returns under
     * requestCaptureBack, with the same exception handling.
     */
    private void captureBack() {
        try {
            final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            cameraIntent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
            backFile = AppUtils.createImageFile();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.log("Aadhaar_Card_activity", "SDK >= N 24");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName()+".provider", backFile));
            } else {
                Logger.log("Aadhaar_Card_activity", "SDK: " + Build.VERSION.SDK_INT);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(backFile));
            }

            processDirectAd(getActivity(), new LocalBaseActivity.OnAdFinishedListener() {
                @Override
                public void onFinished() {
                    startActivityForResult(cameraIntent, requestCaptureBack);
                }
            });

        } catch (Exception e) {
            Logger.logError(e);
        }
    }


    /**
     * Gets the loader for this context and clears both its memory and disk caches, so images
     * loaded afterwards are decoded from their source rather than from an earlier cached copy.
     */
    @Override
    public void initImageLoader() {
        imageLoader = AppUtils.getImageLoader(context);
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The ad layout is set up again on every result, whatever the request code.
        if (AppUtils.isAdEnabled(getActivity())) {
            initAdLayout(R.id.adLayout);
        }

        // Cancelled results are dropped for every request. frontFile and backFile keep whatever
        // the capture methods assigned.
        if (resultCode != RESULT_CANCELED) {
            // Gallery result. PathUtils turns the returned URI into a filesystem path; if it gives
            // null, no crop starts and nothing changes.
            if (requestCode == requestPickFront) {
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();

                    String path = PathUtils.getPath(context, selectedImage);
                    if (path != null) {
                        cropFrontImage(path);
                    }
                }
            } else if (requestCode == requestCaptureFront) {
                if (resultCode == RESULT_OK) {
                    // The camera normally writes into frontFile. Only when that file is null or
                    // missing does the code fall back to the URI in the result data. A null or
                    // empty resolved path leaves frontFile as it was.
                    if (frontFile == null || !frontFile.exists()) {
                        if (data != null && data.getData() != null) {
                            Uri fileUri = data.getData();
                            Logger.log("Aadhaar_Card_activity", "fileUriFront Temp : " + fileUri.getPath());

                            String tempPath = PathUtils.getPath(getActivity(), fileUri);
                            if (tempPath == null || tempPath.length() == 0) {

                            } else {
                                frontFile = new File(tempPath);
                                Logger.log("Aadhaar_Card_activity", "fileUriFront : " + frontFile.getAbsolutePath());
                            }
                        }
                    }
                    // Whatever frontFile now holds, from the capture or from the fallback, is
                    // handed to the crop screen.
                    if (frontFile != null) {
                        cropFrontImage(frontFile.getAbsolutePath());
                    }
                }
            } else if (requestCode == 393) {
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("cropp_path")) {
                    String cropp_path = data.getStringExtra("cropp_path");

                    // "finish" (Back) and null (a failed crop) mean no cropped file came back, so
                    // nothing is updated.
                    if (cropp_path != null && !cropp_path.equals("finish")) {
                        if (!cropp_path.startsWith("file://"))
                            cropp_path = "file://" + cropp_path;
                        frontCropPath = cropp_path;

                        // loadImage decodes asynchronously. The view and frontImageBytes change
                        // only in onLoadingComplete, so a failed or cancelled load leaves the
                        // previous image and bytes in place.
                        imageLoader.loadImage(frontCropPath, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Landscape crops fill the view stretched with rounded corners.
                                // Portrait and square crops are fitted inside it.
                                if (loadedImage.getWidth() > loadedImage.getHeight()) {
                                    frontImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                    frontImage.setCornerRadius(cornerRadius);
                                    frontImage.setImageBitmap(loadedImage);
                                    // These bytes are what saveCard later stores for the front
                                    // side.
                                    frontImageBytes = AppUtils.bitmapToBytes(loadedImage);
                                }
                                // The <= test sends square crops here; the two conditions can
                                // never both hold.
                                if (loadedImage.getWidth() <= loadedImage.getHeight()) {
                                    frontImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    frontImage.setImageBitmap(loadedImage);
                                    frontImageBytes = AppUtils.bitmapToBytes(loadedImage);
                                }


                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });

                    }
                }
            } else if (requestCode == requestPickBack) {
                // Back gallery result, handled like the front one but passed to cropBackImage.
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();

                    String path = PathUtils.getPath(context, selectedImage);
                    if (path != null) {
                        cropBackImage(path);
                    }
                }
            } else if (requestCode == requestCaptureBack) {
                if (resultCode == RESULT_OK) {
                    // Same fallback as the front capture: the result URI is used only when
                    // backFile is null or missing.
                    if (backFile == null || !backFile.exists()) {
                        if (data != null && data.getData() != null) {
                            Uri fileUri = data.getData();
                            Logger.log("Aadhaar_Card_activity", "fileUriBack Temp : " + fileUri.getPath());

                            String tempPath = PathUtils.getPath(getActivity(), fileUri);
                            if (tempPath == null || tempPath.length() == 0) {

                            } else {
                                backFile = new File(tempPath);
                                Logger.log("Aadhaar_Card_activity", "fileUriBack : " + backFile.getAbsolutePath());
                            }
                        }
                    }
                    if (backFile != null) {
                        cropBackImage(backFile.getAbsolutePath());
                    }
                }
            } else if (requestCode == 101) {
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("cropp_path")) {
                    String cropp_path = data.getStringExtra("cropp_path");

                    if (cropp_path != null && !cropp_path.equals("finish")) {
                        if (!cropp_path.startsWith("file://"))
                            cropp_path = "file://" + cropp_path;

                        backCropPath = cropp_path;

                        imageLoader.loadImage(backCropPath, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                // Same width-versus-height split as the front crop; for example,
                                // 800x500 is stretched with rounded corners and 500x800 is fitted.
                                if (loadedImage.getWidth() > loadedImage.getHeight()) {
                                    backImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                    backImage.setCornerRadius(cornerRadius);
                                    backImage.setImageBitmap(loadedImage);
                                    backImageBytes = AppUtils.bitmapToBytes(loadedImage);
                                }
                                if (loadedImage.getWidth() <= loadedImage.getHeight()) {
                                    backImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    backImage.setImageBitmap(loadedImage);
                                    backImageBytes = AppUtils.bitmapToBytes(loadedImage);
                                }

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });

                    }
                }
            }
        }
    }

    /**
     * Sends the path and the card JSON to CropActivity under "image_path" and "card_data". It
     * starts that screen from processDirectAd's onFinished with request code 393, which
     * onActivityResult maps back to the front image.
     */
    public void cropFrontImage(final String path) {
        final Intent intent = new Intent(AddCardActivity.this, CropActivity.class);
        intent.putExtra("image_path", path);

        String jsonString = new Gson().toJson(card);

        Log.e("Aadhaar_Card_activity", "jsonString : " + jsonString);

        intent.putExtra("card_data", jsonString);

        processDirectAd(getActivity(), new LocalBaseActivity.OnAdFinishedListener() {
            @Override
            public void onFinished() {
                startActivityForResult(intent, 393);
            }
        });
    }


    /**
     * Back counterpart of cropFrontImage; request code 101 routes the cropped result to the back
     * image in onActivityResult.
     */
    public void cropBackImage(final String path) {
        final Intent intent = new Intent(AddCardActivity.this, CropActivity.class);
        intent.putExtra("image_path", path);

        String jsonString = new Gson().toJson(card);

        Log.e("Aadhaar_Card_activity", "jsonString : " + jsonString);

        intent.putExtra("card_data", jsonString);

        processDirectAd(getActivity(), new LocalBaseActivity.OnAdFinishedListener() {
            @Override
            public void onFinished() {
                startActivityForResult(intent, 101);
            }
        });
    }


    /**
     * Takes the window token from whatever view has focus. HIDE_NOT_ALWAYS hides the keyboard
     * unless it was shown with SHOW_FORCED.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Inserts one CardItem built from the name, card.cardType and the image bytes. It repeats the
     * save handler's checks, so a call with data missing inserts nothing and gives no signal.
     */
    private void saveCard() {

        if (backImage.getVisibility() == View.VISIBLE) {

            if (frontImageBytes != null && backImageBytes != null && !nameInput.getText().toString().equals("") && card != null) {

                // Two-sided card: both byte arrays are stored with the name and type.
                cardDb.insertCard(new CardItem(nameInput.getText().toString(), card.cardType, frontImageBytes, backImageBytes));

                Log.e("Aadhaar_Card_activity", "insert succsess fully");

            }

        } else {

            if (frontImageBytes != null && !nameInput.getText().toString().equals("") && card != null) {

                // Front-only card: the back bytes are stored as null.
                cardDb.insertCard(new CardItem(nameInput.getText().toString(), card.cardType, frontImageBytes, null));

                Log.e("Aadhaar_Card_activity", "insert succsess fully");

            }

        }

    }

    /**
     * Only the two picker request codes are handled. grantResults is not read;
     * hasStoragePermissions is checked instead, and if permission is still missing, nothing is
     * shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Constants.PERMISSION_REQUEST_FRONT) {
            if (hasStoragePermissions()) {
                showFrontPicker();
            }
        } else if (requestCode == Constants.PERMISSION_REQUEST_BACK) {
            if (hasStoragePermissions()) {
                showBackPicker();
            }
        }
    }
}
