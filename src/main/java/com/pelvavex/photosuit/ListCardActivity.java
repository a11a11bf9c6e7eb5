/*
 * Shows the saved cards of one card type one at a time, with the front image and, for some types,
 * the back image, and lets the user page through them, share an image, add, edit or delete a card.
 * onCreate rebuilds the CardSummary sent as JSON in the card_data extra, themes the screen from
 * its type and color, loads that type's rows from IdCardDbHelper into cardItems and draws one
 * through updateCardView. Paging moves cardIndex, which holds -1 while the last card is on screen.
 * displayPosition keeps the real index that the share, edit and delete handlers read. Each tap
 * handler calls refreshAdSettings and rotateAd first, and each launch of another screen waits for
 * processDirectAd's finished callback.
 */
package com.pelvavex.photosuit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.proappstu.idwallet.R;
import com.pelvavex.photosuit.db.IdCardDbHelper;
import com.pelvavex.photosuit.model.CardItem;
import com.pelvavex.photosuit.model.CardSummary;

import java.util.ArrayList;

public class ListCardActivity extends LocalBaseActivity {

    /**
     * Set to the runtime class name and used as the tag for the JSON and delete-position logs.
     */
    private final String logTag = getClass().getName();
    Window window;
    public ArrayList<CardSummary> cardList = new ArrayList<>();
    private int stateFirst = 1
            , stateSecond = 2
            , stateThird = 3
            , stateFourth = 4;

    /**
     * Rebuilt in onCreate. Its cardType picks the theme branch and the database query, count sets
     * the first arrow visibility, color tints the views, and the whole object is serialized again
     * into the card_data extra of every screen opened from here.
     */
    CardSummary cardData;
    TextView titleText, userNameText;
    ImageView nextButton, backButton;
    RoundedImageView frontImage, backImage;
    /**
     * Each reloadCards call replaces this list rather than adding to it, so both indexes below
     * refer to the latest query result.
     */
    public ArrayList<CardItem> cardItems = new ArrayList<>();
    /**
     * Paging cursor. It holds the index of the shown card, except that it is -1 right after the
     * last card is drawn. It starts at 0, so the first reloadCards draws the first card.
     */
    int cardIndex = 0;
    /**
     * Index of the card actually on screen. updateCardView copies it from cardIndex before any -1
     * marker is applied, which is why share, edit and delete read this field and not the cursor.
     */
    int displayPosition = 0;
    View divider;
    IdCardDbHelper cardRepository;
    FloatingActionButton addButton,
            editButton,
            deleteButton;
    LinearLayout llContainer;
    FloatingActionMenu labelsMenu;
    FrameLayout mainFrame, contentFrame;
    /**
     * Copied from cardData.color in every branch of the type switch, and stays null for a type
     * that no branch lists. The delete dialog tints its background with it.
     */
    private String cardColor = null;
    /**
     * When false, updateCardView never decodes a back image. The PAN, Election and Driving
     * branches set it false and also hide the back view. A type that matches no branch leaves it
     * false.
     */
    private boolean hasBackImage = false;
    /**
     * Taken from the show_last extra. When true, onCreate jumps to the last card right after the
     * first load.
     */
    private boolean showLast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listactivity);

        Intent intent = getIntent();
        if (intent.hasExtra("card_data")) {
            // Gson rebuilds the summary from this JSON. The same JSON form is sent to every screen
            // launched from here.
            String cardJson = intent.getStringExtra("card_data");
            Gson gson = new Gson();
            cardData = gson.fromJson(cardJson, CardSummary.class);
        } else {
            finish();
        }
        if (intent.hasExtra("show_last")) {
            showLast = intent.getBooleanExtra("show_last", false);
        }

        // This progress indicator is hidden only at the end of updateCardView, which runs only
        // when the load finds at least one card.
        setProgressVisible(true);

        cardRepository = new IdCardDbHelper(this);
        labelsMenu = findViewById(R.id.menu_labels_right);
        labelsMenu.setClosedOnTouchOutside(true);
        contentFrame = findViewById(R.id.fl);
        mainFrame = findViewById(R.id.mainframelayout);
        llContainer = findViewById(R.id.ll);
        titleText = findViewById(R.id.text);
        addButton = findViewById(R.id.add);
        editButton = findViewById(R.id.edit);
        deleteButton = findViewById(R.id.delete);
        nextButton = findViewById(R.id.next);
        backButton = findViewById(R.id.back);
        frontImage = findViewById(R.id.usernamef);
        backImage = findViewById(R.id.usernameb);
        divider = findViewById(R.id.view);
        userNameText = findViewById(R.id.usrname);

        titleText.setTypeface(AppUtils.getTextTypeface(getActivity()));
        userNameText.setTypeface(AppUtils.getTextTypeface(getActivity()));

        // First guess at arrow visibility from the summary's count. reloadCards sets it again from
        // the real number of rows whenever it finds any.
        if (cardData.count == 1) {
            nextButton.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }

        // Taps on the container, title and every button first refresh and rotate the ad, then call
        // labelsMenu.close(true).
        llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAdSettings();
                rotateAd();
                labelsMenu.close(true);
            }
        });

        // Must run after labelsMenu is looked up, because it animates that menu's icon view.
        setupMenuAnimation();

        // All eight branches set hasBackImage, the title, the title and divider colors, the menu
        // and button tints from cardData.color, cardColor and a status bar color resource. They
        // differ only in title text, placeholder drawables, back-side handling and the status bar
        // resource. Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        // A type with no branch leaves the layout's defaults.
        switch (cardData.cardType) {
            case ("Aadhaar Card"):
                hasBackImage = true;
                titleText.setText("Aadhaar Card");
                titleText.setTextColor(Color.parseColor(cardData.color));
                divider.setBackgroundColor(Color.parseColor(cardData.color));
                labelsMenu.setMenuButtonColorNormal(Color.parseColor(cardData.color));
                labelsMenu.setMenuButtonColorPressed(Color.parseColor(cardData.color));
                addButton.setColorNormal(Color.parseColor(cardData.color));
                addButton.setColorPressed(Color.parseColor(cardData.color));
                editButton.setColorNormal(Color.parseColor(cardData.color));
                editButton.setColorPressed(Color.parseColor(cardData.color));
                deleteButton.setColorNormal(Color.parseColor(cardData.color));
                deleteButton.setColorPressed(Color.parseColor(cardData.color));
                window = this.getWindow();
                cardColor = cardData.color;

                // setStatusBarColor takes effect only with system bar backgrounds drawn and the
                // translucent status flag cleared. The call is guarded because it exists from
                // Lollipop on. Every later branch repeats this sequence with its own color.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(this.getResources().getColor(R.color.bglightt));
                }
                break;
            case ("PAN Card"):
                hasBackImage = false;
                titleText.setText("PAN Card");
                // Without a back side, the back view is hidden here, and updateCardView never
                // fills it because hasBackImage is false.
                backImage.setVisibility(View.INVISIBLE);
                titleText.setTextColor(Color.parseColor(cardData.color));
                divider.setBackgroundColor(Color.parseColor(cardData.color));
                window = this.getWindow();
                cardColor = cardData.color;
                labelsMenu.setMenuButtonColorNormal(Color.parseColor(cardData.color));
                labelsMenu.setMenuButtonColorPressed(Color.parseColor(cardData.color));
                addButton.setColorNormal(Color.parseColor(cardData.color));
                addButton.setColorPressed(Color.parseColor(cardData.color));
                editButton.setColorNormal(Color.parseColor(cardData.color));
                editButton.setColorPressed(Color.parseColor(cardData.color));
                deleteButton.setColorNormal(Color.parseColor(cardData.color));
                deleteButton.setColorPressed(Color.parseColor(cardData.color));
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(this.getResources().getColor(R.color.pinkk));
                }
                break;
            case ("Election Card"):
                hasBackImage = false;
                titleText.setText("Election Card");
                titleText.setTextColor(Color.parseColor(cardData.color));
                divider.setBackgroundColor(Color.parseColor(cardData.color));
                labelsMenu.setMenuButtonColorNormal(Color.parseColor(cardData.color));
                labelsMenu.setMenuButtonColorPressed(Color.parseColor(cardData.color));
                addButton.setColorNormal(Color.parseColor(cardData.color));
                addButton.setColorPressed(Color.parseColor(cardData.color));
                editButton.setColorNormal(Color.parseColor(cardData.color));
                editButton.setColorPressed(Color.parseColor(cardData.color));
                deleteButton.setColorNormal(Color.parseColor(cardData.color));
                deleteButton.setColorPressed(Color.parseColor(cardData.color));
                backImage.setVisibility(View.INVISIBLE);
                // These placeholder drawables stay visible until updateCardView replaces them with
                // the decoded images of a stored card.
                frontImage.setImageResource(R.drawable.img_election_card_front);
                backImage.setImageResource(R.drawable.img_election_card_back);
                titleText.setTextColor(Color.parseColor(cardData.color));
                divider.setBackgroundColor(Color.parseColor(cardData.color));
                window = this.getWindow();
                cardColor = cardData.color;
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(this.getResources().getColor(R.color.bluee));
                }
                break;
            case ("Driving Card"):
                hasBackImage = false;
                titleText.setText("Driving Card");
                frontImage.setImageResource(R.drawable.img_driving_license_front);
                backImage.setImageResource(R.drawable.img_driving_license_front);
                backImage.setVisibility(View.INVISIBLE);
                titleText.setTextColor(Color.parseColor(cardData.color));
                divider.setBackgroundColor(Color.parseColor(cardData.color));
                labelsMenu.setMenuButtonColorNormal(Color.parseColor(cardData.color));
                labelsMenu.setMenuButtonColorPressed(Color.parseColor(cardData.color));
                addButton.setColorNormal(Color.parseColor(cardData.color));
                addButton.setColorPressed(Color.parseColor(cardData.color));
                editButton.setColorNormal(Color.parseColor(cardData.color));
                editButton.setColorPressed(Color.parseColor(cardData.color));
                deleteButton.setColorNormal(Color.parseColor(cardData.color));
                deleteButton.setColorPressed(Color.parseColor(cardData.color));
                window = this.getWindow();
                cardColor = cardData.color;
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(this.getResources().getColor(R.color.yelloww));
                }
                break;
            case ("Passport"):
                hasBackImage = true;
                titleText.setText("Passport");
                frontImage.setImageResource(R.drawable.img_passport_front_side);
                backImage.setImageResource(R.drawable.img_passport_back_side);
                titleText.setTextColor(Color.parseColor(cardData.color));
                divider.setBackgroundColor(Color.parseColor(cardData.color));
                window = this.getWindow();
                labelsMenu.setMenuButtonColorNormal(Color.parseColor(cardData.color));
                labelsMenu.setMenuButtonColorPressed(Color.parseColor(cardData.color));
                addButton.setColorNormal(Color.parseColor(cardData.color));
                addButton.setColorPressed(Color.parseColor(cardData.color));
                editButton.setColorNormal(Color.parseColor(cardData.color));
                editButton.setColorPressed(Color.parseColor(cardData.color));
                deleteButton.setColorNormal(Color.parseColor(cardData.color));
                deleteButton.setColorPressed(Color.parseColor(cardData.color));
                cardColor = cardData.color;
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(this.getResources().getColor(R.color.orangee));
                }
                break;
            case ("Business Card"):
                hasBackImage = true;
                titleText.setText("Business Card");
                frontImage.setImageResource(R.drawable.img_business_card_front);
                backImage.setImageResource(R.drawable.img_business_card_back);
                titleText.setTextColor(Color.parseColor(cardData.color));
                divider.setBackgroundColor(Color.parseColor(cardData.color));
                window = this.getWindow();
                cardColor = cardData.color;
                labelsMenu.setMenuButtonColorNormal(Color.parseColor(cardData.color));
                labelsMenu.setMenuButtonColorPressed(Color.parseColor(cardData.color));
                addButton.setColorNormal(Color.parseColor(cardData.color));
                addButton.setColorPressed(Color.parseColor(cardData.color));
                editButton.setColorNormal(Color.parseColor(cardData.color));
                editButton.setColorPressed(Color.parseColor(cardData.color));
                deleteButton.setColorNormal(Color.parseColor(cardData.color));
                deleteButton.setColorPressed(Color.parseColor(cardData.color));
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(this.getResources().getColor(R.color.lightgreenn));
                }
                break;
            case ("RC Book"):
                hasBackImage = true;
                titleText.setText("RC Book");
                frontImage.setImageResource(R.drawable.img_rc_book_front);
                backImage.setImageResource(R.drawable.img_rc_book_back);
                titleText.setTextColor(Color.parseColor(cardData.color));
                divider.setBackgroundColor(Color.parseColor(cardData.color));
                window = this.getWindow();
                cardColor = cardData.color;
                labelsMenu.setMenuButtonColorNormal(Color.parseColor(cardData.color));
                labelsMenu.setMenuButtonColorPressed(Color.parseColor(cardData.color));
                addButton.setColorNormal(Color.parseColor(cardData.color));
                addButton.setColorPressed(Color.parseColor(cardData.color));
                editButton.setColorNormal(Color.parseColor(cardData.color));
                editButton.setColorPressed(Color.parseColor(cardData.color));
                deleteButton.setColorNormal(Color.parseColor(cardData.color));
                deleteButton.setColorPressed(Color.parseColor(cardData.color));
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(this.getResources().getColor(R.color.greenn));
                }
                break;
            case ("Other Card"):
                hasBackImage = true;
                titleText.setText("Other Card");
                frontImage.setImageResource(R.drawable.img_other_card_front);
                backImage.setImageResource(R.drawable.img_other_card_back);
                titleText.setTextColor(Color.parseColor(cardData.color));
                divider.setBackgroundColor(Color.parseColor(cardData.color));
                window = this.getWindow();
                labelsMenu.setMenuButtonColorNormal(Color.parseColor(cardData.color));
                labelsMenu.setMenuButtonColorPressed(Color.parseColor(cardData.color));
                addButton.setColorNormal(Color.parseColor(cardData.color));
                addButton.setColorPressed(Color.parseColor(cardData.color));
                editButton.setColorNormal(Color.parseColor(cardData.color));
                editButton.setColorPressed(Color.parseColor(cardData.color));
                deleteButton.setColorNormal(Color.parseColor(cardData.color));
                deleteButton.setColorPressed(Color.parseColor(cardData.color));
                cardColor = cardData.color;
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(this.getResources().getColor(R.color.darkbluee));
                }
                break;
        }

        // The load draws the card at cursor 0. showLastCard then redraws the view with the last
        // card and leaves the -1 marker.
        reloadCards();
        if (showLast) {
            showLastCard();
        }

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAdSettings();
                rotateAd();
                labelsMenu.close(true);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshAdSettings();
                rotateAd();
                labelsMenu.close(true);

                // Example with 3 cards: the cursor goes 0 to 1, then 1 to 2, where card 2 is drawn
                // and the cursor becomes -1; the next press passes this check because -1 is below
                // 2 and draws card 0. With one card, cursor 0 fails the check and nothing changes.
                if (cardIndex < cardItems.size() - 1) {
                    cardIndex += 1;
                    updateCardView();
                    // -1 makes the next press wrap around to the first card
                    if (cardIndex == cardItems.size() - 1) {
                        cardIndex = -1;
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshAdSettings();
                rotateAd();
                labelsMenu.close(true);

                // At or below 0 the cursor jumps to size, so the decrement below lands on size-1,
                // the last card. Example with 3 cards: cursor 0 becomes 3, then 2. With an empty
                // list the cursor becomes 0 and nothing is shown.
                // -1 marks the last card on screen, so Back steps to the one before it.
                if (cardIndex < 0) {
                    // Worked example with 3 cards and the last card on screen: -1 becomes 2, skips
                    // the next check and drops to 1, the middle card. From the first card: 0
                    // becomes 3, then 2, and the -1 marker is set again.
                    cardIndex = cardItems.size() - 1;
                }
                if (cardIndex <= 0) {
                    cardIndex = cardItems.size();
                }
                if (cardIndex > 0) {
                    cardIndex -= 1;
                    updateCardView();
                    // Same marker as Next, so Next from the wrapped-to last card goes to the first.
                    if (cardIndex == cardItems.size() - 1) {
                        cardIndex = -1;
                    }
                }
            }
        });

        frontImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshAdSettings();
                rotateAd();
                labelsMenu.close(true);


                // The share screen gets the summary JSON and the front image value of the
                // displayed card. The intent is final so the ad callback can use it, and it is
                // started only after processDirectAd reports that it has finished.
                final Intent intent = new Intent(ListCardActivity.this, Share_image.class);
                Gson gson = new Gson();
                String cardJson = gson.toJson(cardData);
                Log.e(logTag, "jsonString : " + cardJson);
                intent.putExtra("card_data", cardJson);
                intent.putExtra("image", cardItems.get(displayPosition)
                        .getFrontImage());
                processDirectAd(ListCardActivity.this.getActivity(), new OnAdFinishedListener() {
                    @Override
                    public void onFinished() {
                        startActivity(intent);
                    }
                });
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshAdSettings();
                rotateAd();
                labelsMenu.close(true);

                final Intent intent = new Intent(ListCardActivity.this, Share_image.class);
                Gson gson = new Gson();
                String cardJson = gson.toJson(cardData);
                Log.e(logTag, "jsonString : " + cardJson);
                intent.putExtra("card_data", cardJson);
                // Same as the front tap but with the back image value. This view is visible only
                // for types whose branch does not hide it.
                intent.putExtra("image", cardItems.get(displayPosition)
                        .getBackImage());
                processDirectAd(ListCardActivity.this.getActivity(), new OnAdFinishedListener() {
                    @Override
                    public void onFinished() {
                        startActivity(intent);
                    }
                });
            }
        });


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshAdSettings();
                rotateAd();
                labelsMenu.close(true);

                // Opens the add screen for the same card type. After the ad, it is launched with
                // request code 9875, and this activity then closes.
                final Intent intent = new Intent(ListCardActivity.this, AddCardActivity.class);
                Gson gson = new Gson();
                String cardJson = gson.toJson(cardData);
                Log.e(logTag, "jsonString : " + cardJson);
                intent.putExtra("card_data", cardJson);

                processDirectAd(ListCardActivity.this.getActivity(), new OnAdFinishedListener() {
                    @Override
                    public void onFinished() {
                        startActivityForResult(intent, 9875);
                        finish();
                    }
                });

            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshAdSettings();
                rotateAd();
                labelsMenu.close(true);

                // The edit screen gets the summary and the id of the displayed card. This activity
                // closes right after launching it, so it is no longer on the back stack.
                final Intent intent = new Intent(getActivity(), EditCardActivity.class);
                Gson gson = new Gson();
                String cardJson = gson.toJson(cardData);
                Log.e(logTag, "jsonString : " + cardJson);
                intent.putExtra("card_data", cardJson);
                intent.putExtra("card_id", cardItems.get(displayPosition).getId());

                processDirectAd(ListCardActivity.this.getActivity(), new OnAdFinishedListener() {
                    @Override
                    public void onFinished() {
                        startActivity(intent);
                        finish();
                    }
                });

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshAdSettings();
                rotateAd();
                labelsMenu.close(true);
                // Nothing is deleted here. Deletion happens only when the user confirms in the
                // dialog.
                showSaveChangeDialog();

            }
        });

        // The ad layout is set up only when AppUtils reports ads enabled. onActivityResult repeats
        // this check.
        if (AppUtils.isAdEnabled(getActivity())) {
            initAdLayout(R.id.adLayout);
        }
    }

    /**
     * Draws the final card and leaves the same -1 marker that Next sets on reaching the end.
     * Example with 4 cards: cursor 3, card 3 drawn, cursor -1. It needs at least one row, since an
     * empty list gives index -1 for updateCardView.
     */
    private void showLastCard() {
        cardIndex = cardItems.size();
        cardIndex = cardIndex - 1;
        updateCardView();
        cardIndex = -1;
    }

    /**
     * Draws cardItems at cardIndex. It copies the cursor into displayPosition, sets the username,
     * decodes the front image and, when hasBackImage is set, the back image through
     * AppUtils.decodeBitmap, and picks a scale type from each bitmap's shape. Callers must leave
     * cardIndex within 0 to size-1 and never -1.
     */
    public void updateCardView() {
        setProgressVisible(true);
        displayPosition = cardIndex;
        userNameText.setText(cardItems.get(displayPosition).getUsername());
        Bitmap decodedFrontImage = AppUtils.decodeBitmap(cardItems.get(displayPosition).getFrontImage());
        // Landscape images stretch to fill with rounded corners, and portrait images are fitted
        // inside, as are square ones.
        if (decodedFrontImage.getWidth() > decodedFrontImage.getHeight()) {
            frontImage.setScaleType(ImageView.ScaleType.FIT_XY);
            frontImage.setImageBitmap(decodedFrontImage);
            // The corner radius is set only in this branch. The fitted branch below leaves
            // whatever radius the view already has.
            frontImage.setCornerRadius(6);
        }
        if (decodedFrontImage.getWidth() <= decodedFrontImage.getHeight()) {
            frontImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            frontImage.setImageBitmap(decodedFrontImage);
        }

        // Types without a back side never read getBackImage, so their rows are not decoded twice.
        if (hasBackImage) {
            Bitmap decodedBackImage = AppUtils.decodeBitmap(cardItems.get(displayPosition).getBackImage());
            if (decodedBackImage.getWidth() > decodedBackImage.getHeight()) {
                backImage.setScaleType(ImageView.ScaleType.FIT_XY);
                backImage.setImageBitmap(decodedBackImage);
                backImage.setCornerRadius(6);
            }
            if (decodedBackImage.getWidth() <= decodedBackImage.getHeight()) {
                backImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                backImage.setImageBitmap(decodedBackImage);
            }
        }
        setProgressVisible(false);
    }

    public void reloadCards() {
        // Queries every row of this summary's type again. The cursor is not reset, so callers must
        // leave cardIndex valid for the new list. On an empty result nothing is redrawn, and the
        // arrows keep their current visibility.
        cardItems = cardRepository.listByCardType(cardData.cardType);

        if (cardItems.size() > 0) {
            if (cardItems.size() == 1) {
                nextButton.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }

            updateCardView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When ads are enabled, the ad layout is set up again on every returned result.
        super.onActivityResult(requestCode, resultCode, data);
        if (AppUtils.isAdEnabled(getActivity()))
            initAdLayout(R.id.adLayout);

        // 9875 is the request code used by both add-screen launches. Only RESULT_OK reloads the
        // list, and it reloads at the current cursor.
        if (requestCode == 9875) {
            if (resultCode == RESULT_OK) {
                reloadCards();
            }
        }
    }

    public void showSaveChangeDialog() {

        // The dialog uses AppUtils' dialog context, has no title and a transparent, full-screen
        // window, so the inflated layout draws its own frame. All setup, including show(), happens
        // only when the dialog has a window; otherwise nothing appears.
        final Dialog alertDialog = new Dialog(AppUtils.getDialogContext(this));
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View alertDialogLayout = getLayoutInflater().inflate(R.layout.dialog_save_change, null);

            TextView tvTitle = alertDialogLayout.findViewById(R.id.tvTitleText);
            TextView tvDeleteimg = alertDialogLayout.findViewById(R.id.deletetext);
            ImageView ivClose = alertDialogLayout.findViewById(R.id.iv_close_dialog);
            LinearLayout llAlert = alertDialogLayout.findViewById(R.id.ll);
            // Tinted with the type's color saved in onCreate.
            llAlert.setBackgroundColor(Color.parseColor(cardColor));
            TextView tvCancel = alertDialogLayout.findViewById(R.id.txt_exit);
            TextView tvOk = alertDialogLayout.findViewById(R.id.txt_save);

            tvTitle.setTypeface(AppUtils.getTextTypeface(getActivity()));
            tvDeleteimg.setTypeface(AppUtils.getTextTypeface(getActivity()));
            tvCancel.setTypeface(AppUtils.getTextTypeface(getActivity()));
            tvOk.setTypeface(AppUtils.getTextTypeface(getActivity()));

            alertDialog.setContentView(alertDialogLayout);
            // The listeners are attached after show(). Both run on the main thread, so they are in
            // place before any tap on the dialog is handled.
            alertDialog.show();

            // The close icon and the cancel text only dismiss the dialog and leave the card
            // untouched.
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshAdSettings();
                    rotateAd();
                    alertDialog.dismiss();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshAdSettings();
                    rotateAd();
                    alertDialog.dismiss();
                }
            });

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshAdSettings();
                    rotateAd();
                    alertDialog.dismiss();
                    // The broadcast with action ACTION_DASH and no extras is sent after the row is
                    // deleted and the view reloaded.
                    deleteCurrentCard();

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("ACTION_DASH");
                    sendBroadcast(broadcastIntent);
                }
            });
        }
    }

    /**
     * Deletes the row behind the displayed card, moves the cursor back one or to 0, and reloads.
     * Examples with 3 cards: deleting the middle card (cursor 1) shows the first of the 2 left;
     * deleting the last card (cursor -1) or the first card (cursor 0) shows whatever now sits at
     * index 0.
     */
    public void deleteCurrentCard() {
        cardRepository.deleteCard(cardItems.get(displayPosition).getId());
        Log.e(logTag, "counter: " + cardIndex);
        Log.e(logTag, "display_position: " + displayPosition);

        if (cardIndex > 0) {
            cardIndex -= 1;
        } else {
            cardIndex = 0;
        }
        // reloadCards runs updateCardView, which sets displayPosition again when rows remain. When
        // none remain, this value is what stays.
        displayPosition = cardIndex;
        reloadCards();

        // With one row left, paging has nowhere to go, so both arrows are hidden.
        if (cardItems.size() == 1) {
            nextButton.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.INVISIBLE);
        }

        // With no rows left, reloadCards draws nothing, so the old images stay until the add
        // screen is launched with request code 9875 after the ad and this activity closes.
        if (cardItems.size() == 0) {
            final Intent intent = new Intent(this, AddCardActivity.class);
            Gson gson = new Gson();
            String cardJson = gson.toJson(cardData);
            Log.e(logTag, "jsonString : " + cardJson);
            intent.putExtra("card_data", cardJson);

            processDirectAd(ListCardActivity.this.getActivity(), new OnAdFinishedListener() {
                @Override
                public void onFinished() {
                    startActivityForResult(intent, 9875);
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The caller always receives RESULT_OK when the user leaves with Back.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Roundel Animation
     */

    private void setupMenuAnimation() {
        // First we need a couple of animators
        final AnimatorSet set = new AnimatorSet();

        // The shrink pair scales the menu icon from full size to 20 percent in 50 ms. The grow
        // pair scales it back over 150 ms. The icon image is swapped when the grow starts, while
        // the icon is at its smallest.
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(labelsMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(labelsMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(labelsMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(labelsMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The image is chosen from isOpened() at the moment the grow starts: the menu
                // drawable when open, the cancel drawable when closed.
                labelsMenu.getMenuIconView().setImageResource(labelsMenu.isOpened() ? R.drawable.ic_menu_transparent : R.drawable.ic_cancel_transparent);
            }
        });

        // Now let's tell the button to play the animation when toggling state
        set.play(scaleOutX).with(scaleOutY);
        // The grow pair starts only after scaleOutX ends. The set-wide OvershootInterpolator with
        // tension 2 applies to all four animators, so the grow briefly passes full size before it
        // settles.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));

        // The menu plays this set each time it toggles.
        labelsMenu.setIconToggleAnimatorSet(set);
    }
}
