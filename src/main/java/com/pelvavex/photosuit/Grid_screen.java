/*
 * Activity that shows a grid of eight identity-card categories with their stored counts, three
 * promoted-app slots, a horizontally auto-scrolling promo carousel, a rate prompt and an exit
 * dialog. onCreate seeds default preferences and builds the grid from the local database. It also
 * queues a remote settings fetch two seconds later and a rate check three seconds later, both on
 * handler2. UpdateCallback stores the fetched response and ad settings in preferences, then calls
 * loadMoreApps, which parses that stored response again to fill the slots and the carousel, or
 * falls back to bundled apps. An ACTION_DASH broadcast rebuilds the grid counts. onDestroy
 * unregisters that receiver and clears every pending handler2 task.
 */
package com.pelvavex.photosuit;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.AddData;
import com.android.objects.ResponceData;
import com.android.utils.AdUtils;
import com.android.utils.AppGlobals;
import com.android.utils.AppUtils;
import com.android.utils.Constants;
import com.android.utils.CrashHandler;
import com.android.utils.ExitHelper;
import com.android.utils.Logger;
import com.google.gson.Gson;
import com.proappstu.idwallet.R;
import com.pelvavex.photosuit.api.ApiConfig;
import com.google.gson.reflect.TypeToken;
import com.pelvavex.photosuit.http.ApiRequest;
import com.pelvavex.photosuit.http.RequestCallback;
import com.pelvavex.photosuit.http.RequestHeaders;
import com.pelvavex.photosuit.db.IdCardDbHelper;
import com.pelvavex.photosuit.model.CardSummary;
import com.pelvavex.photosuit.store.Record;
import com.pelvavex.photosuit.ui.AdsAdapter;
import com.pelvavex.photosuit.ui.CardListAdapter;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Uses members inherited from LocalBaseActivity, such as getActivity, imageLoader,
 * initImageLoader, messageHelper, processDirectAd and setProgressVisible, alongside its own state
 * below.
 */
public class Grid_screen extends LocalBaseActivity {
    GridView gridView;
    public CardListAdapter cardAdapter;
    /**
     * Tag for the log lines below; it resolves to the runtime simple class name of the activity.
     */
    public String logTag=getClass().getSimpleName();


    /**
     * Grid rows in display order. The grid click handler indexes this list by position, so it must
     * stay the same list handed to cardAdapter.setCards. loadCards only appends, so a reload must
     * clear it first.
     */
    public ArrayList<CardSummary> cards = new ArrayList<CardSummary>();

    //*** Variables
    IdCardDbHelper cardDao;
    boolean loading = false;
    TextView titleText;
    Window window;
    /**
     * Lets onResume show a saved update dialog only on the first resume of this activity instance.
     */
    boolean firstResume = true;
    private AlertDialog rateDialog;
    TextView moreAppsTitle;
    private ImageView moreAppsIcon1, moreAppsIcon2, moreAppsIcon3;
    private TextView moreAppsText1, moreAppsText2, moreAppsText3;
    /**
     * Shared by the three icons and three labels of the promoted-app slots. Each matching branch
     * opens the package name stored in the tapped view's tag, so a view passes on whatever
     * loadMoreApps last tagged it with.
     */
    View.OnClickListener moreAppsClickListener = new View.OnClickListener() {
        public void onClick(final View v) {

            try {
                // Drops the rate prompt queued in onCreate, so it does not appear once a slot has
                // been tapped. removeCallbacks on a runnable that is not pending does nothing.
                handler2.removeCallbacks(rateUsRunnable);
            } catch (Exception e) {
                Logger.logError(e);
            }

            // The tag carries the package name set by loadMoreApps. Entries filled by the
            // showPlaceholders branch get no tag there, so tapping them does nothing unless an
            // earlier call tagged them.
            String packageName = (String) v.getTag();
            if (packageName == null || packageName.length() == 0) {
                return;
            }

            // The tag check above runs first, so untagged views stay silent even when offline. A
            // tagged view with no connection only shows a toast.
            if (!AppUtils.isOnline(getActivity())) {
                AppUtils.showToast(getActivity(), getString(R.string.connection_not_available));
            } else {
                if (v == moreAppsIcon1 || v == moreAppsText1) {
                    try {
                        AppGlobals.openAppPage(getActivity(), packageName);
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                } else if (v == moreAppsIcon2 || v == moreAppsText2) {
                    try {
                        AppGlobals.openAppPage(getActivity(), packageName);
                    } catch (Exception e) {
                        Logger.logError(e);
                    }

                } else if (v == moreAppsIcon3 || v == moreAppsText3) {
                    try {
                        AppGlobals.openAppPage(getActivity(), packageName);
                    } catch (Exception e) {
                        Logger.logError(e);
                    }

                }

            }
        }
    };
    /**
     * Queued on handler2 two seconds after onCreate. It checks connectivity when it runs, and
     * fetchAppData checks it again before sending.
     */
    Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isOnline(getActivity())) {
                fetchAppData();
            }
        }
    };
    /**
     * Assigned in setupExitDialog on each resume and read again in onBackPressed to show or hide
     * the ad area.
     */
    private LinearLayout exitAdLayout;
    LinearLayout defaultAdsContainer, adsContainer;
    private AdsAdapter adsAdapter;
    RecyclerView adsList;
    /**
     * Chooses, in UpdateCallback, between a delayed local broadcast and showing dialogs directly.
     * It starts as false.
     */
    boolean fromSplash = false;
    /**
     * Carousel entries from the saved response. The ad-tap handler maps adapter positions back
     * into this list with a modulo.
     */
    ArrayList<AddData> adDatas = new ArrayList<AddData>();
    /**
     * Next carousel target. autoScrollRunnable advances it by one per step. onScrolled resets it
     * to three past the first fully visible item, so a first visible item of 4 gives 7.
     */
    int scrollPosition = 0;
    /**
     * Milliseconds between carousel steps, and also the delay before the first step after
     * loadMoreApps fills the carousel.
     */
    int scrollDelay = 1000;
    /**
     * Created with the looper of the thread that constructs the activity, and shared by the fetch,
     * rate-prompt and carousel tasks. onDestroy drops all of them with one call.
     */
    Handler handler2 = new Handler();
    Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the target has reached the adapter's item count, the adapter is told to rebind
            // its items before the scroll is requested.
            if (scrollPosition == adsAdapter.getItemCount()) {
                adsAdapter.notifyDataSetChanged();
            }
            // Scrolls to the current target and then advances it, so the targets run 7, 8, 9 and
            // so on unless onScrolled moves them. The step reposts itself every scrollDelay ms
            // until a drag, a reload or onDestroy removes it.
            adsList.smoothScrollToPosition(scrollPosition++);
            handler2.postDelayed(this, scrollDelay);
        }
    };
    /**
     * Maps each slot index to an index in the response's addDatas list. Slot n shows
     * addDatas.get(adOrder.get(n)).
     */
    List<Integer> adOrder = new ArrayList<Integer>();
    /**
     * A stored app_open_count of -1 means the user chose to rate, which turns the prompt off for
     * good. Otherwise the prompt shows, when online, once the count reaches rate_us_count. With
     * rate_us_count 5, launches 1 to 4 skip it and the fifth launch shows it; showRateUsDialog
     * then sets the count back to 0.
     */
    Runnable rateUsRunnable = new Runnable() {

        @Override
        public void run() {
            if (AppUtils.getPref(getActivity(), "app_open_count", 0) != -1) {
                if (AppUtils.isOnline(getActivity())) {
                    if (AppUtils.getPref(getActivity(), "app_open_count", 0) >= AppUtils.getPref(getActivity(), "rate_us_count", 0)) {
                        showRateUsDialog();
                    }
                }
            }
        }
    };

    /**
     * Built once in onCreate with the back_dialog layout, then rewired by setupExitDialog on every
     * resume.
     */
    Dialog exitDialog;

    /**
     * Stores 1 or 0 in notification_open, depending on whether the launch intent carries the
     * notify_open extra. An intent with no extras at all leaves the stored value as it was.
     */
    private void handleNotificationIntent() {
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().hasExtra("notify_open")) {
                    AppUtils.setPref(getActivity(), "notification_open", 1);
                } else {
                    AppUtils.setPref(getActivity(), "notification_open", 0);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_grid_screen);
        // The dialog and its content must exist before the first onResume, because setupExitDialog
        // looks up views inside it.
        exitDialog = new Dialog(Grid_screen.this);
        exitDialog.setContentView(R.layout.back_dialog);

        window = getWindow();
        // Setting the bar-background flag and clearing translucent status lets setStatusBarColor
        // take effect. setStatusBarColor itself needs API 21.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.bglightt));



        // Logs, under the tag KeyHash:, a Base64 SHA digest of each signing certificate of this
        // package. Any failure is only printed and does not stop onCreate.
        try {

            PackageInfo info;
            info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", keyHash);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // LAST_META_DATE is written only by UpdateCallback.onSuccess, so while it still reads as
        // the empty default no fetch has succeeded, and the defaults below are written.
        if (AppUtils.getPref(getActivity(), "LAST_META_DATE", "").equals("")) {

            //*** Initialize Default Value
            AppUtils.setPref(getActivity(), "APP_COLOR_THEME", "#3F51B5");
            AppUtils.setPref(getActivity(), Constants.NO_SERVICE, false);
            AppUtils.setPref(getActivity(), Constants.ADS_DISABLED, false);
            AppUtils.setPref(getActivity(), "notification_open", 0);
            AppUtils.setPref(getActivity(), "show_ad_after_days", 0);
            AppUtils.setPref(getActivity(), "rotate_data", true);
            AppUtils.setPref(getActivity(), "reload_ad_view", false);
            AppUtils.setPref(getActivity(), "google_ad_ratio", 100);
            AppUtils.setPref(getActivity(), "facebook_ad_ratio", 0);
            AppUtils.setPref(getActivity(), "show_progress", true);
            AppUtils.setPref(getActivity(), "PROGRESS_DELAY", 1000);
            // The four counts and positions are written only while they read as 0, so values from
            // an earlier fetch survive. The flags and ratios above are overwritten on every launch
            // until a fetch succeeds.
            if (AppUtils.getPref(getActivity(), "rate_us_count", 0) == 0) {
                AppUtils.setPref(getActivity(), "rate_us_count", 5);
            }
            if (AppUtils.getPref(getActivity(), "interstitial_position", 0) == 0) {
                AppUtils.setPref(getActivity(), "interstitial_position", 7);
            }
            if (AppUtils.getPref(getActivity(), "direct_position", 0) == 0) {
                AppUtils.setPref(getActivity(), "direct_position", 5);
            }
            if (AppUtils.getPref(getActivity(), "rotate_position", 0) == 0) {
                AppUtils.setPref(getActivity(), "rotate_position", 3);
            }

            // Calling removeCallbacks before each post keeps at most one fetch pending. Whatever
            // the stored date, the fetch is queued 2000 ms ahead.
            handler2.removeCallbacks(fetchRunnable);
            handler2.postDelayed(fetchRunnable, 2000);
        } else {
            if (AppUtils.getPref(getActivity(), "LAST_META_DATE", "").equals(AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"))) {
                handler2.removeCallbacks(fetchRunnable);
                handler2.postDelayed(fetchRunnable, 2000);
            } else {
                handler2.removeCallbacks(fetchRunnable);
                handler2.postDelayed(fetchRunnable, 2000);
            }
        }

        handleNotificationIntent();

        try {
            DisplayMetrics dm = new DisplayMetrics();
            Grid_screen.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Stored as text such as " (1080 X 1920 Dpi-420)". An exception here or in the date
            // stamp below is only logged.
            String screenResolution = " (" + dm.widthPixels + " X " + dm.heightPixels + " Dpi-" + dm.densityDpi + ")";

            AppUtils.setPref(getActivity(), "screen_information", screenResolution);
            // Written only the first time, while the preference is still empty, with today's date
            // formatted as dd-MM-yyyy.
            if (AppUtils.getPref(getActivity(), "last_user_ad_update_date", "").length() == 0) {
                AppUtils.setPref(getApplicationContext(), "last_user_ad_update_date", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        // Replaces the process-wide handler for uncaught exceptions on every thread, not just for
        // this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getActivity()));
        // initImageLoader must run before the AdsAdapter is built and before loadMoreApps,
        // because both use imageLoader.
        initImageLoader();



        // The title and every more-apps label use the shared text typeface from AppUtils.
        titleText = findViewById(R.id.text);
        titleText.setTypeface(AppUtils.getTextTypeface(getActivity()));

        moreAppsIcon1 = findViewById(R.id.img_moreapps_1);
        moreAppsIcon2 = findViewById(R.id.img_moreapps_2);
        moreAppsIcon3 = findViewById(R.id.img_moreapps_3);

        moreAppsTitle = findViewById(R.id.txtMoreApps);
        moreAppsTitle.setTypeface(AppUtils.getTextTypeface(getActivity()));

        moreAppsText1 = findViewById(R.id.txt_moreapps_1);
        moreAppsText1.setTypeface(AppUtils.getTextTypeface(getActivity()));

        moreAppsText2 = findViewById(R.id.txt_moreapps_2);
        moreAppsText2.setTypeface(AppUtils.getTextTypeface(getActivity()));

        moreAppsText3 = findViewById(R.id.txt_moreapps_3);
        moreAppsText3.setTypeface(AppUtils.getTextTypeface(getActivity()));

        // All six slot views share one listener, which tells them apart by comparing the clicked
        // view with the fields above.
        moreAppsIcon1.setOnClickListener(moreAppsClickListener);
        moreAppsIcon2.setOnClickListener(moreAppsClickListener);
        moreAppsIcon3.setOnClickListener(moreAppsClickListener);
        moreAppsText1.setOnClickListener(moreAppsClickListener);
        moreAppsText2.setOnClickListener(moreAppsClickListener);
        moreAppsText3.setOnClickListener(moreAppsClickListener);


        this.adsContainer = findViewById(R.id.ll_ads);
        this.defaultAdsContainer = findViewById(R.id.ll_default_ads);

        // The adapter shares the image loader set up above. loadMoreApps attaches it to adsList
        // only once saved data has entries.
        adsAdapter = new AdsAdapter(getActivity(), imageLoader);

        //*** Set recycler view layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return 4000f / displayMetrics.densityDpi;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        adsList = findViewById(R.id.list_ads);
        adsList.setLayoutManager(layoutManager);

        // Fixed size and a cache of three item views keep the carousel from re-laying out or
        // rebinding on every automatic step.
        adsList.setHasFixedSize(true);
        adsList.setItemViewCacheSize(3);
        adsList.setDrawingCacheEnabled(true);

        adsList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A user drag stops auto-scrolling until the list settles again.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    handler2.removeCallbacks(autoScrollRunnable);
                }
                // Whenever scrolling settles, including at the end of an automatic smooth scroll,
                // any pending step is replaced by one that runs at once. After a drag, the
                // carousel resumes immediately.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler2.removeCallbacks(autoScrollRunnable);
                    handler2.postDelayed(autoScrollRunnable, 0);
                }
                Logger.log(logTag, "onScrollStateChanged: " + newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the target three items ahead of the first fully visible item. If no item
                // is fully visible, the lookup returns -1 and the target becomes 2.
                scrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition() + 3;
            }
        });
        adsList.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), adsList, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Items exist only after loadMoreApps has attached the adapter with a
                        // non-empty adDatas, so the divisor is above zero. With four entries,
                        // position 9 maps to entry 1.
                        int adPosition = position % adDatas.size();
                        Logger.log(logTag, "AdData Position: " + adPosition);
                        AppGlobals.openAppPage(getActivity(), adDatas.get(adPosition).package_name);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                })
        );
        // Passing true means that, online with nothing saved yet, the slots show placeholder art
        // with no tags until the fetch callback calls loadMoreApps(false).
        loadMoreApps(true);
        // Registered before loadCards, so a rebuild request arriving while the screen is up is
        // handled.
        registerDashReceiver();

        gridView = findViewById(R.id.gridView);
        cardAdapter = new CardListAdapter(getActivity());
        gridView.setAdapter(cardAdapter);
        // Must be created before loadCards below and before any grid tap, since both query it for
        // per-type counts.
        cardDao = new IdCardDbHelper(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                refreshAdSettings();
                rotateAd();
                Log.e(logTag,"position : " + position);

                // A category that already has saved cards opens the list screen. An empty one
                // opens the add screen for a result with request code 7895. Both receive the
                // tapped CardSummary as JSON under card_data, and both start only after
                // processDirectAd calls back.
                if (cardDao.countByCardType(cards.get(position).cardType) > 0) {
                    final Intent intent = new Intent(getActivity(), ListCardActivity.class);
                    CardSummary card = cards.get(position);
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(card);
                    Log.e(logTag,"jsonString : " + jsonString);
                    intent.putExtra("card_data", jsonString);
                    processDirectAd(getActivity(), new OnAdFinishedListener() {
                        @Override
                        public void onFinished() {
                            startActivity(intent);
                        }
                    });
                } else {
                    final Intent intent = new Intent(getActivity(), AddCardActivity.class);
                    CardSummary card = cards.get(position);
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(card);
                    Log.e(logTag,"jsonString : " + jsonString);
                    intent.putExtra("card_data", jsonString);
                    processDirectAd(getActivity(), new OnAdFinishedListener() {
                        @Override
                        public void onFinished() {
                            startActivityForResult(intent, 7895);
                        }
                    });
                }
            }
        });
        // Runs after cardDao and cardAdapter are assigned, since it uses both.
        loadCards();

        //*Rate US*//
        if (AppUtils.getPref(getActivity(), "app_open_count", 0) != -1) {
            AppUtils.setPref(getActivity(), "app_open_count", AppUtils.getPref(getActivity(), "app_open_count", 0) + 1);
        }

        // The rate check runs 3000 ms after creation; a slot tap, a statuscode 3 response or
        // onDestroy can cancel it first.
        handler2.removeCallbacks(rateUsRunnable);
        handler2.postDelayed(rateUsRunnable, 3000);

        // NO_SERVICE is left true by an earlier statuscode 3 response, so the notice shows at
        // launch, before the new fetch has answered.
        if (AppUtils.getPref(getActivity(), Constants.NO_SERVICE, false)) {
            messageHelper.showMessage(getActivity(), getString(R.string.no_service_available), false, true);
        }

        policyText = findViewById(R.id.tvpolicy);
        // Adds underline to the policy link while keeping the paint flags already set.
        policyText.setPaintFlags(policyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        policyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent privacy = new Intent(Grid_screen.this, PrivacyPolicy.class);
                startActivity(privacy);

            }
        });
    }

     private TextView policyText;

    //*** Function for fetch app data
    public void fetchAppData() {
        // Sends the settings request with a 60-second timeout, retries on, and the stored
        // User_Agent, which is empty if none was saved. The answer arrives in UpdateCallback. Any
        // exception while building or sending is only logged.
        if (AppUtils.isOnline(getActivity())) {
            try {
                RequestHeaders headers = ApiConfig.getHeaders(getActivity());
                ApiRequest updateApi = new ApiRequest();
                updateApi.setTimeout(60000);
                updateApi.setRetryEnabled(true);
                updateApi.setUserAgent(AppUtils.getPref(getActivity(), "User_Agent", ""));
                updateApi.execute(getActivity(), ApiConfig.getBaseUrl(getActivity()), headers, new UpdateCallback());
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    //*** Fills the more-apps entries from saved app data or defaults
    public void loadMoreApps(boolean showPlaceholders) {
        // Cases in order. Offline gives the bundled apps. Online with saved status 1 or 2 data
        // that has entries fills the carousel and slots from it. Online with saved data that has
        // no entries or another status gives the bundled apps. Online with nothing saved gives
        // placeholders or the bundled apps, depending on showPlaceholders.
        if (AppUtils.isOnline(getActivity())) {

            //*** Use the saved app data if present, else the defaults
            if (AppUtils.getPref(getActivity(), "updateappdata", "").length() != 0) {
                // Parsed again on every call from the raw response string UpdateCallback stored,
                // so the slots follow the latest successful fetch.
                String json = AppUtils.getPref(getActivity(), "updateappdata", "");
                Type type = new TypeToken<ResponceData>() {
                }.getType();
                ResponceData responceData;
                responceData = new Gson().fromJson(json, type);

                // A response that fails to parse into an object, or has a status other than 1 or
                // 2, drops to the bundled apps at the outer else.
                if (responceData != null && (responceData.statuscode == 1 || responceData.statuscode == 2)) {
                        if (responceData.meta_values.addDatas != null && !responceData.meta_values.addDatas.isEmpty()) {
                            Logger.log(logTag, "adData::::" + responceData.meta_values.addDatas.size());
                            //*** The carousel scrolls through the same apps
                            adDatas.clear();
                            // The carousel list is replaced, not appended to, so repeated calls do
                            // not grow it.
                            adDatas.addAll(responceData.meta_values.addDatas);
                            adsAdapter.setAds(adDatas);
                            // The adapter is attached only the first time; later calls just hand
                            // it the new list through setAds.
                            if (adsList.getAdapter() == null) {
                                adsList.setAdapter(adsAdapter);
                            }
                            // Restarts the carousel scrollDelay ms later, with a single pending
                            // step.
                            handler2.removeCallbacks(autoScrollRunnable);
                            handler2.postDelayed(autoScrollRunnable, scrollDelay);
                            //******** Set Ad Order **************//
                            if (responceData.meta_values.addDatas.size() > 3) {
                                // With more than three entries, the order is built and shuffled
                                // once per number of entries, so the slots keep their mix
                                // across later calls. With five entries, a shuffle such as [3, 0,
                                // 4, 1, 2] shows entries 3, 0 and 4.
                                if (adOrder.size() != responceData.meta_values.addDatas.size()) {
                                    adOrder.clear();
                                    for (int i = 0; i < responceData.meta_values.addDatas.size(); i++) {
                                        adOrder.add(i);
                                    }
                                    System.out.println("Actual ArrayList:" + adOrder);
                                    adOrder = AppUtils.shuffleList(adOrder);
                                    System.out.println("Random ArrayList:" + adOrder);
                                }
                            } else {
                                // With three or fewer entries the order is rebuilt in its natural
                                // sequence. The first three indices therefore always map slot n to
                                // entry n.
                                adOrder.clear();
                                for (int i = 0; i < responceData.meta_values.addDatas.size(); i++) {
                                    adOrder.add(i);
                                }
                            }
                            //******** Set Ad Order End **************//
                            //*** Set More App values

                            if (responceData.meta_values.addDatas.size() >= 1) {
                                // Inside this branch the list is non-empty, so slot 1 always comes
                                // from the data. Slots 2 and 3 fall back to the bundled apps when
                                // there are fewer entries: two entries fill slots 1 and 2 from
                                // data and slot 3 with moreapps_package_3.
                                moreAppsText1.setText(responceData.meta_values.addDatas.get(adOrder.get(0)).name);
                                imageLoader.displayImage(responceData.meta_values.addDatas.get(adOrder.get(0)).image, moreAppsIcon1);
                                // The icon and the label both carry the package name as their tag,
                                // which moreAppsClickListener reads.
                                moreAppsIcon1.setTag(responceData.meta_values.addDatas.get(adOrder.get(0)).package_name);
                                moreAppsText1.setTag(responceData.meta_values.addDatas.get(adOrder.get(0)).package_name);
                            } else {
                                moreAppsIcon1.setImageResource(R.drawable.app_image_1);
                                moreAppsIcon1.setTag(getString(R.string.moreapps_package_1));
                                moreAppsText1.setText(R.string.moreapps_1);
                                moreAppsText1.setTag(getString(R.string.moreapps_package_1));
                            }

                            if (responceData.meta_values.addDatas.size() >= 2) {
                                moreAppsText2.setText(responceData.meta_values.addDatas.get(adOrder.get(1)).name);
                                imageLoader.displayImage(responceData.meta_values.addDatas.get(adOrder.get(1)).image, moreAppsIcon2);
                                moreAppsIcon2.setTag(responceData.meta_values.addDatas.get(adOrder.get(1)).package_name);
                                moreAppsText2.setTag(responceData.meta_values.addDatas.get(adOrder.get(1)).package_name);
                            } else {
                                moreAppsIcon2.setImageResource(R.drawable.app_image_2);
                                moreAppsIcon2.setTag(getString(R.string.moreapps_package_2));
                                moreAppsText2.setText(R.string.moreapps_2);
                                moreAppsText2.setTag(getString(R.string.moreapps_package_2));
                            }

                            if (responceData.meta_values.addDatas.size() >= 3) {
                                moreAppsText3.setText(responceData.meta_values.addDatas.get(adOrder.get(2)).name);
                                imageLoader.displayImage(responceData.meta_values.addDatas.get(adOrder.get(2)).image, moreAppsIcon3);
                                moreAppsIcon3.setTag(responceData.meta_values.addDatas.get(adOrder.get(2)).package_name);
                                moreAppsText3.setTag(responceData.meta_values.addDatas.get(adOrder.get(2)).package_name);
                            } else {
                                moreAppsIcon3.setImageResource(R.drawable.app_image_3);
                                moreAppsIcon3.setTag(getString(R.string.moreapps_package_3));
                                moreAppsText3.setText(R.string.moreapps_3);
                                moreAppsText3.setTag(getString(R.string.moreapps_package_3));
                            }
                        } else {
                            // The saved response has no entries, so all three slots get the
                            // bundled apps and their package tags.
                            moreAppsIcon1.setImageResource(R.drawable.app_image_1);
                            moreAppsIcon1.setTag(getString(R.string.moreapps_package_1));
                            moreAppsText1.setText(R.string.moreapps_1);
                            moreAppsText1.setTag(getString(R.string.moreapps_package_1));

                            moreAppsIcon2.setImageResource(R.drawable.app_image_2);
                            moreAppsIcon2.setTag(getString(R.string.moreapps_package_2));
                            moreAppsText2.setText(R.string.moreapps_2);
                            moreAppsText2.setTag(getString(R.string.moreapps_package_2));

                            moreAppsIcon3.setImageResource(R.drawable.app_image_3);
                            moreAppsIcon3.setTag(getString(R.string.moreapps_package_3));
                            moreAppsText3.setText(R.string.moreapps_3);
                            moreAppsText3.setTag(getString(R.string.moreapps_package_3));
                        }
                } else {
                        // Saved data that did not parse or has another status also gets the
                        // bundled apps.
                        moreAppsIcon1.setImageResource(R.drawable.app_image_1);
                        moreAppsIcon1.setTag(getString(R.string.moreapps_package_1));
                        moreAppsText1.setText(R.string.moreapps_1);
                        moreAppsText1.setTag(getString(R.string.moreapps_package_1));

                        moreAppsIcon2.setImageResource(R.drawable.app_image_2);
                        moreAppsIcon2.setTag(getString(R.string.moreapps_package_2));
                        moreAppsText2.setText(R.string.moreapps_2);
                        moreAppsText2.setTag(getString(R.string.moreapps_package_2));

                        moreAppsIcon3.setImageResource(R.drawable.app_image_3);
                        moreAppsIcon3.setTag(getString(R.string.moreapps_package_3));
                        moreAppsText3.setText(R.string.moreapps_3);
                        moreAppsText3.setTag(getString(R.string.moreapps_package_3));
                }
            } else {
                // Only the call made from onCreate passes true, so the placeholder art appears
                // just until a fetch answers.
                if (showPlaceholders) {
                    moreAppsIcon1.setImageResource(R.drawable.app_image_default);
                    moreAppsText1.setText(R.string.moreapps_default);

                    moreAppsIcon2.setImageResource(R.drawable.app_image_default);
                    moreAppsText2.setText(R.string.moreapps_default);

                    moreAppsIcon3.setImageResource(R.drawable.app_image_default);
                    moreAppsText3.setText(R.string.moreapps_default);
                } else {
                    moreAppsIcon1.setImageResource(R.drawable.app_image_1);
                    moreAppsIcon1.setTag(getString(R.string.moreapps_package_1));
                    moreAppsText1.setText(R.string.moreapps_1);
                    moreAppsText1.setTag(getString(R.string.moreapps_package_1));

                    moreAppsIcon2.setImageResource(R.drawable.app_image_2);
                    moreAppsIcon2.setTag(getString(R.string.moreapps_package_2));
                    moreAppsText2.setText(R.string.moreapps_2);
                    moreAppsText2.setTag(getString(R.string.moreapps_package_2));

                    moreAppsIcon3.setImageResource(R.drawable.app_image_3);
                    moreAppsIcon3.setTag(getString(R.string.moreapps_package_3));
                    moreAppsText3.setText(R.string.moreapps_3);
                    moreAppsText3.setTag(getString(R.string.moreapps_package_3));
                }
            }
        } else {
            // Offline, the bundled apps are shown with tags, although a tap will still only toast
            // until the device is online.
            moreAppsIcon1.setImageResource(R.drawable.app_image_1);
            moreAppsIcon1.setTag(getString(R.string.moreapps_package_1));
            moreAppsText1.setText(R.string.moreapps_1);
            moreAppsText1.setTag(getString(R.string.moreapps_package_1));

            moreAppsIcon2.setImageResource(R.drawable.app_image_2);
            moreAppsIcon2.setTag(getString(R.string.moreapps_package_2));
            moreAppsText2.setText(R.string.moreapps_2);
            moreAppsText2.setTag(getString(R.string.moreapps_package_2));

            moreAppsIcon3.setImageResource(R.drawable.app_image_3);
            moreAppsIcon3.setTag(getString(R.string.moreapps_package_3));
            moreAppsText3.setText(R.string.moreapps_3);
            moreAppsText3.setTag(getString(R.string.moreapps_package_3));
        }
    }


    public void showRateUsDialog() {
        // Sets app_open_count to 0 before showing. Closing the dialog or choosing feedback
        // therefore restarts the count, and the prompt returns after another rate_us_count
        // launches. Only the two rate choices set -1. Any exception is logged and no prompt
        // appears.
        try {
            dismissRateDialog();
            AppUtils.setPref(getActivity(), "app_open_count", 0);
            final Dialog dialog = new Dialog(AppUtils.getDialogContext(getActivity()));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // A transparent, full-screen window lets the dialog_rate_us layout draw its own
                // shape.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                View view = getLayoutInflater().inflate(R.layout.dialog_rate_us, null);
                ImageView img_close = view.findViewById(R.id.img_close);
                LinearLayout ll_last2star = view.findViewById(R.id.ll_last2star);
                Button ll_rate = view.findViewById(R.id.ll_rate);
                Button ll_suggestion = view.findViewById(R.id.ll_suggestion);

                LinearLayout ll_first3star = view.findViewById(R.id.ll_first3star);

                dialog.setContentView(view);

                dialog.show();
                // The first-three-stars area and the suggestion button both send the user to the
                // feedback mail flow after closing the dialog.
                ll_first3star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        onClickFeedback(v);
                    }
                });
                ll_suggestion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        onClickFeedback(v);
                    }
                });
                img_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                // The last-two-stars area and the rate button both store -1 to stop future prompts
                // and then open the rating page.
                ll_last2star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            AppUtils.setPref(getActivity(), "app_open_count", -1);
                            AppGlobals.rateApp(getActivity());
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }
                });
                ll_rate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            AppUtils.setPref(getActivity(), "app_open_count", -1);
                            AppGlobals.rateApp(getActivity());
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }
                });
            }

            dialog.show();
            int appColor = Color.parseColor(AppUtils.getPref(getActivity(), "APP_COLOR_THEME", "#3F51B5"));


        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Dismisses and then cancels rateDialog if one is held, and clears the field. Any error is
     * logged rather than thrown.
     */
    private void dismissRateDialog() {
        try {
            if (rateDialog != null) {
                if (rateDialog.isShowing()) {
                    rateDialog.dismiss();
                }
                rateDialog.cancel();
                rateDialog = null;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void onClickFeedback(View view) {
        try {
            // Offline, only a toast is shown and no intent is built.
            if (!AppUtils.isOnline(getActivity())) {
                AppUtils.showToast(getActivity(), getString(R.string.connection_not_available));
            } else {
                setProgressVisible(true);
                String subject = "Feedback for " + getString(R.string.app_name) + " downloaded from ";
                subject += "Google Play Store";
                final Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
                feedbackIntent.setType("text/plain");
                feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
                feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                ResolveInfo best = null;
                // Among the activities that can handle the send intent, the last one whose package
                // ends in .gm or whose class name contains gmail is chosen explicitly. With no
                // such match, the system chooses the handler.
                final List<ResolveInfo> matches = getPackageManager().queryIntentActivities(feedbackIntent, 0);
                for (final ResolveInfo info : matches)
                    if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                        best = info;
                if (best != null)
                    feedbackIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

                // Progress stays visible until processDirectAd calls back; then progress is hidden
                // and the mail intent starts with request code 108.
                processDirectAd(getActivity(), new OnAdFinishedListener() {
                    @Override
                    public void onFinished() {
                        setProgressVisible(false);
                        startActivityForResult(feedbackIntent, 108);
                    }
                });
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    //*** Function For load Card on List
    public void loadCards() {
        // Builds the eight fixed categories in grid order, each with its own color string. The
        // count starts at 1 and is replaced below by the number stored for that type.
        for (int i = 0; i < 8; i++) {
            CardSummary card = new CardSummary();
            switch (i) {
                case 0:
                    card.cardType = "Aadhaar Card";
                    card.count = 1;
                    card.color = "#7D5CA7";
                    break;
                case 1:
                    card.cardType = "PAN Card";
                    card.count = 1;
                    card.color = "#E94685";
                    break;
                case 2:
                    card.cardType = "Election Card";
                    card.count = 1;
                    card.color = "#45BCE9";
                    break;
                case 3:
                    card.cardType = "Driving Card";
                    card.count = 1;
                    card.color = "#FFB72C";
                    break;
                case 4:
                    card.cardType = "Passport";
                    card.count = 1;
                    card.color = "#F48133";
                    break;
                case 5:
                    card.cardType = "Business Card";
                    card.count = 1;
                    card.color = "#7ACBBD";
                    break;
                case 6:
                    card.cardType = "RC Book";
                    card.count = 1;
                    card.color = "#1DA960";
                    break;
                case 7:
                    card.cardType = "Other Card";
                    card.count = 1;
                    card.color = "#4564E9";
                    break;
            }
            cards.add(card);
        }
        // The database count decides the grid click: a type with no saved cards gets count 0, and
        // a tap on it opens the add screen.
        for (int i = 0; i < cards.size(); i++) {
            int count = cardDao.countByCardType(cards.get(i).cardType);
            cards.get(i).count = count;
        }
        // Hands the adapter the same list the click handler indexes, keeping positions aligned.
        cardAdapter.setCards(cards);
    }

    /**
     * Rebuilds the grid counts when an ACTION_DASH broadcast arrives. Clearing first matters
     * because loadCards appends: without it the grid would hold sixteen rows.
     */
    BroadcastReceiver dashReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("ACTION_DASH")) {
                if (cards != null && cards.size() > 0) {
                    cards.clear();
                }
                loadCards();
            }
        }
    };

    private void registerDashReceiver() {
        try {
            IntentFilter filter = new IntentFilter("ACTION_DASH");
            // Registered with registerReceiver rather than LocalBroadcastManager, so a sender must
            // use Context.sendBroadcast for it to arrive. Failures are only printed.
            registerReceiver(dashReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void unregisterDashReceiver() {
        try {
            // An exception, such as the one for a receiver that was never registered, is printed
            // and ignored.
            unregisterReceiver(dashReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters first, then drops every pending fetch, rate and carousel task, so none runs
        // against a destroyed activity.
        unregisterDashReceiver();
        handler2.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Handles the fetchAppData response on success and on failure. onStart and onFinish add
     * nothing beyond the base class.
     */
    private class UpdateCallback extends RequestCallback {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Record[] headers, byte[] responseBody) {
            try {
                // Stamped before the body is even read, so an empty or unrecognised response still
                // counts as a fetch for that day.
                AppUtils.setPref(getApplicationContext(), "LAST_META_DATE", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));

                // Decoded as UTF-8. An empty body skips all the settings below.
                final String data = new String(responseBody, "UTF-8");
                if (data.length() > 0) {
                    Logger.log(logTag, "UpdateAppData response:" + data);
                    // Every non-empty response resets notification_generate_count to 0, whatever
                    // its status.
                    AppUtils.setPref(getActivity(), "notification_generate_count", 0);
                    Type type = new TypeToken<ResponceData>() {
                    }.getType();
                    final ResponceData responceData = new Gson().fromJson(data, type);
                    if (responceData != null) {
                        if (responceData.statuscode == 1 || responceData.statuscode == 2) {
                            // The raw response is kept as "updateappdata". loadMoreApps
                            // parses it again later to fill the more-apps slots.
                            AppUtils.setPref(getActivity(), "updateappdata", data);
                            // Statuses 1 and 2 both clear the no-service flag set by an earlier
                            // statuscode 3.
                            AppUtils.setPref(getActivity(), Constants.NO_SERVICE, false);
                            // Only disabled_ad equal to 1 disables ads; any other value turns them
                            // back on.
                            if (responceData.disabled_ad == 1) {
                                AppUtils.setPref(getActivity(), Constants.ADS_DISABLED, true);
                            } else {
                                AppUtils.setPref(getActivity(), Constants.ADS_DISABLED, false);
                            }
                            Logger.log(logTag, "IsAdViewDisabled Call:" + !AppUtils.isAdEnabled(getActivity()));
                            // All of the settings below, ending in loadMoreApps(false), are
                            // applied only when meta_values is present.
                            if (responceData.meta_values != null) {

                                // Each ad id is saved to preferences and to the matching
                                // AppGlobals field only when non-empty, so an empty value keeps
                                // the last known id.
                                if (!responceData.meta_values.admob_ad_id.banner.equals("")) {
                                    AppUtils.setPref(getActivity(), Constants.ADMOB_BANNER_ID, responceData.meta_values.admob_ad_id.banner);
                                    AppGlobals.admobBannerId = responceData.meta_values.admob_ad_id.banner;
                                }
                                if (!responceData.meta_values.fb_ad_id.banner.equals("")) {
                                    AppUtils.setPref(getActivity(), Constants.FB_BANNER_ID, responceData.meta_values.fb_ad_id.banner);
                                    AppGlobals.fbBannerId = responceData.meta_values.fb_ad_id.banner;
                                }

                                if (!responceData.meta_values.admob_ad_id.interstitial.equals("")) {
                                    AppUtils.setPref(getActivity(), Constants.ADMOB_INTERSTITIAL_ID, responceData.meta_values.admob_ad_id.interstitial);
                                    AppGlobals.admobInterstitialId = responceData.meta_values.admob_ad_id.interstitial;
                                }
                                if (!responceData.meta_values.fb_ad_id.interstitial.equals("")) {
                                    AppUtils.setPref(getActivity(), Constants.FB_INTERSTITIAL_ID, responceData.meta_values.fb_ad_id.interstitial);
                                    AppGlobals.fbInterstitialId = responceData.meta_values.fb_ad_id.interstitial;
                                }


                                if (!responceData.meta_values.fb_ad_id.nativefb.equals("")) {
                                    AppUtils.setPref(getActivity(), Constants.FB_NATIVE_ID, responceData.meta_values.fb_ad_id.nativefb);
                                    AppGlobals.fbNativeId = responceData.meta_values.fb_ad_id.nativefb;
                                }

                                AppUtils.setPref(getActivity(), "google_ad_ratio", responceData.meta_values.ad_ratio.google_ad_ratio);
                                AppUtils.setPref(getActivity(), "facebook_ad_ratio", responceData.meta_values.ad_ratio.facebook_ad_ratio);

                                // With no fb banner or fb interstitial id yet, a response asking
                                // for facebook_ad_ratio 100 is replaced by google 100 and facebook
                                // 0. Any other ratio pair is kept as sent.
                                if (AppGlobals.fbBannerId.equals("") || AppGlobals.fbInterstitialId.equals("")) {
                                    if (responceData.meta_values.ad_ratio.facebook_ad_ratio == 100) {
                                        AppUtils.setPref(getActivity(), "google_ad_ratio", 100);
                                        AppUtils.setPref(getActivity(), "facebook_ad_ratio", 0);
                                    }
                                }
                                AppUtils.setPref(getActivity(), "rate_us_count", responceData.meta_values.rate_us_count);
                                AppUtils.setPref(getActivity(), "PROGRESS_DELAY", responceData.meta_values.progress_delay);

                                // The stored flag is the inverse of the field: rotate_data 1
                                // stores false, and any other value stores true.
                                if (responceData.meta_values.rotate_data == 1) {
                                    AppUtils.setPref(getActivity(), "rotate_data", false);
                                } else {
                                    AppUtils.setPref(getActivity(), "rotate_data", true);
                                }
                                if (responceData.meta_values.show_progress == 1) {
                                    AppUtils.setPref(getActivity(), "show_progress", true);
                                } else {
                                    AppUtils.setPref(getActivity(), "show_progress", false);
                                }

                                // When reload_ad_view is anything but 1, the flag is cleared and
                                // AdUtils.release is called with this activity.
                                if (responceData.meta_values.reload_ad_view == 1) {
                                    AppUtils.setPref(getActivity(), "reload_ad_view", true);
                                } else {
                                    AppUtils.setPref(getActivity(), "reload_ad_view", false);
                                    AdUtils.release(getActivity());
                                }

                                // Integer.parseInt throws on non-numeric text. The catch at the
                                // end then skips every remaining setting in this block, including
                                // the slot refresh. An empty or null field stores the default
                                // position 7.
                                if (responceData.meta_values.interstitial_position != null && responceData.meta_values.interstitial_position.length() > 0) {
                                    AppUtils.setPref(getActivity(), "interstitial_position", Integer.parseInt(responceData.meta_values.interstitial_position));
                                } else {
                                    AppUtils.setPref(getActivity(), "interstitial_position", 7);
                                }

                                if (responceData.meta_values.direct_position != null && responceData.meta_values.direct_position.length() > 0) {
                                    AppUtils.setPref(getActivity(), "direct_position", Integer.parseInt(responceData.meta_values.direct_position));
                                } else {
                                    AppUtils.setPref(getActivity(), "direct_position", 5);
                                }

                                if (responceData.meta_values.rotate_position != null && responceData.meta_values.rotate_position.length() > 0) {
                                    AppUtils.setPref(getActivity(), "rotate_position", Integer.parseInt(responceData.meta_values.rotate_position));
                                } else {
                                    AppUtils.setPref(getActivity(), "rotate_position", 3);
                                }

                                //*** For Show Ad After Installation (days)
                                if (responceData.meta_values.show_ad_after_days != null && responceData.meta_values.show_ad_after_days.length() > 0) {
                                    AppUtils.setPref(getActivity(), "show_ad_after_days", Integer.parseInt(responceData.meta_values.show_ad_after_days));
                                } else {
                                    AppUtils.setPref(getActivity(), "show_ad_after_days", 0);
                                }

                                //**** For App Update ****//
                                AppUtils.setPref(getActivity(), "update_app", responceData.meta_values.update_app);
                                AppUtils.setPref(getActivity(), "update_url", responceData.meta_values.update_url);

                                // An update notice is raised only when update_app is 1 or 2 and
                                // the server's current_version_code is above the installed one.
                                // Otherwise the saved dialog flag is cleared.
                                if ((responceData.meta_values.update_app == 1 || responceData.meta_values.update_app == 2) && (responceData.meta_values.current_version_code > AppUtils.getVersionCode(getActivity()))) {
                                    // With fromSplash set, the raw response goes out 4000 ms later
                                    // as a local broadcast with action <package>.UPDATE_ACTION and
                                    // extra <package>.SPLASH_DATA.
                                    if (fromSplash) {
                                        try {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Logger.log(logTag, "UpdateAppData Call:" + data);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString(getActivity().getPackageName() + ".SPLASH_DATA", data);
                                                        Intent intent = new Intent();
                                                        intent.setAction(getActivity().getPackageName() + ".UPDATE_ACTION");
                                                        intent.putExtras(bundle);
                                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, 4000);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // The flag is persisted, so a later launch shows this
                                        // dialog again on its first resume, before any new fetch
                                        // has answered.
                                        AppUtils.setPref(getActivity(), "isshowupdateDialog", true);
                                        messageHelper.showUpdateDialog(getActivity(), responceData.meta_values.update_app, responceData.meta_values.update_url);
                                    }
                                } else {
                                    AppUtils.setPref(getActivity(), "isshowupdateDialog", false);
                                }
                                //**** For App Update ****//
                                loadMoreApps(false);
                            }
                        } else if (responceData.statuscode == 3) {
                            // Status 3 marks the service as unavailable and stops the pending rate
                            // prompt and fetch. Saved updateappdata is left as it was, so the
                            // slots keep their last content.
                            AppUtils.setPref(getActivity(), Constants.NO_SERVICE, true);
                            handler2.removeCallbacks(rateUsRunnable);
                            handler2.removeCallbacks(fetchRunnable);

                            if (fromSplash) {
                                try {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Logger.log(logTag, "UpdateAppData Call:" + data);
                                                Bundle bundle = new Bundle();
                                                bundle.putString(getActivity().getPackageName() + ".SPLASH_DATA", data);
                                                Intent intent = new Intent();
                                                intent.setAction(getActivity().getPackageName() + ".UPDATE_ACTION");
                                                intent.putExtras(bundle);
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 4000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                messageHelper.showMessage(getActivity(), getString(R.string.no_service_available), false, true);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logError(e);
            }


        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int statusCode, Record[] headers, byte[] responseBody, Throwable error) {
            // A failed request still refreshes the slots from any response saved earlier, or from
            // the bundled apps. LAST_META_DATE is left unchanged.
            Logger.log(logTag, "error:" + error.getMessage());
            loadMoreApps(false);
        }
    }

    @Override
    protected void onResume() {
        // The exit dialog is rebuilt on every resume, so its ad area visibility and banner follow
        // the current online state and ad settings. This also assigns exitAdLayout, which
        // onBackPressed uses.
        setupExitDialog();
        try {
            // The first resume usually comes before the two-second fetch answers, so the dialog
            // shown here reflects the flag stored by an earlier run.
            if (firstResume) {
                firstResume = false;
                if (AppUtils.getPref(getActivity(), "isshowupdateDialog", false)) {
                    messageHelper.showUpdateDialog(getActivity(), AppUtils.getPref(getActivity(), "update_app", 0), AppUtils.getPref(getActivity(), "update_url", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    private void setupExitDialog() {


        // Changes the window's attribute object to full width and content height.
        WindowManager.LayoutParams layoutParams = exitDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // exitAdLayout is looked up inside the exit dialog's content, which was set in onCreate.
        // That is why the dialog must be created before the first resume.
        exitAdLayout = exitDialog.findViewById(R.id.adLayout);

        // The ad area is visible only when ads are not disabled and the device is online.
        if (!AppUtils.getPref(getActivity(), Constants.ADS_DISABLED, false)) {
            if (AppUtils.isOnline(getApplicationContext())) {
                exitAdLayout.setVisibility(View.VISIBLE);
            } else {
                exitAdLayout.setVisibility(View.GONE);
            }
        } else {
            exitAdLayout.setVisibility(View.GONE);
        }



        Button btn_yes = exitDialog.findViewById(R.id.btnyes);
        Button btn_no = exitDialog.findViewById(R.id.btnno);
        // Both buttons get fresh listeners on every resume. Yes closes the dialog and finishes the
        // activity; no only closes the dialog.
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                finish();
            }
        });


        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });

        // The ad choice is only logged here; AdBannerLoader fills exitAdLayout on its own.
        int adOption = AppUtils.getRandomAd(getApplicationContext());
        Logger.log(logTag, "*** getRandomAd **" + adOption);
        Logger.log(logTag, "*** google Id in show dialog **" + AppGlobals.admobBannerId);

        // A new AdBannerLoader is created on each resume and given exitAdLayout and this activity.
        AdBannerLoader bannerAdLoader = new AdBannerLoader();
        bannerAdLoader.init(exitAdLayout, this);
    }

    @Override
    public void onBackPressed() {
        // When ExitHelper.shouldExit() returns true, the activity finishes without showing the
        // dialog.
        if (ExitHelper.shouldExit()) {
            finish();
        } else {
            // isDestroyed needs API 17, so on older devices a back press that does not exit at
            // once has no effect here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (exitDialog != null && !isDestroyed()) {
                    // Visibility is worked out again because connectivity or the ads-disabled flag
                    // may have changed since the last resume.
                    if (!AppUtils.getPref(getActivity(), Constants.ADS_DISABLED, false)) {
                        if (AppUtils.isOnline(getApplicationContext())) {
                            exitAdLayout.setVisibility(View.VISIBLE);
                        } else {
                            exitAdLayout.setVisibility(View.GONE);
                        }
                    } else {
                        exitAdLayout.setVisibility(View.GONE);
                    }
                    exitDialog.show();
                }
            }
        }

    }


    /**
     * Turns touches on a RecyclerView into tap and long-press callbacks that carry the adapter
     * position of the touched child.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public interface OnItemClickListener {
            void onItemClick(View view, int position);

            void onItemLongClick(View view, int position);
        }

        GestureDetector gestureDetector;
        private OnItemClickListener listener;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true on the up event of a tap is what makes onInterceptTouchEvent
                    // report a click. For other events the detector returns false.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press reports the child under the finger, if any, together with its
                    // adapter position.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            // Events reach the detector only while a child is under the finger and a listener
            // exists. A completed tap returns true, so the RecyclerView takes over the gesture and
            // children do not handle that up event.
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView, view.getChildAdapterPosition(childView));
                return true;
            }
            return false;
        }

        /**
         * Everything is handled during interception, so intercepted events need no further work
         * here.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        /**
         * Requests from children to stop interception are ignored; the detector keeps seeing
         * events through onInterceptTouchEvent.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
