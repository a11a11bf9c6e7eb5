/*
 * Exercises Grid_screen: counts of stored cards per type and their refresh on an ACTION_DASH
 * broadcast, and opening the add or list screen for a type. It also covers the notify_open
 * preference, a stored update dialog, the delayed rate-us dialog, the exit dialog and the privacy
 * policy page. Cards are written straight to IdCardDbHelper and settings to AppUtils preferences
 * before each screen is built. Timed prompts are reached by advancing the main looper, and started
 * intents and dialogs are read back through Robolectric shadows.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.ExitHelper;
import com.google.gson.Gson;
import com.pelvavex.photosuit.db.IdCardDbHelper;
import com.pelvavex.photosuit.model.CardItem;
import com.pelvavex.photosuit.model.CardSummary;
import com.proappstu.idwallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

/**
 * The grid counts and ACTION_DASH reload, opening a type, rate us, the exit dialog, the privacy
 * policy, and the notification-open flag and stored update dialog, on Grid_screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GridScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inserts a minimal row of the given type, with a one-byte front and no back image, enough to
     * be counted.
     */
    private void addCard(String type) {
        new IdCardDbHelper(app).insertCard(new CardItem("Card", type, new byte[]{1}, null));
    }

    private Grid_screen grid(Intent intent) {
        return Robolectric.buildActivity(Grid_screen.class, intent).setup().get();
    }

    private Grid_screen grid() {
        return grid(new Intent(app, Grid_screen.class));
    }

    /**
     * Builds the adapter's row for a position without scrolling, and reads the count label from
     * it.
     */
    private String countShown(Grid_screen grid, int position) {
        View row = grid.cardAdapter.getView(position, null, grid.gridView);
        return ((TextView) row.findViewById(R.id.countnumber)).getText().toString();
    }

    /** Points the config request at a port nobody listens on. */
    private void closedConfigServer() throws IOException {
        // Port 0 makes the system choose a free loopback port; try-with-resources closes the
        // socket before the URL is stored.
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        AppUtils.setPref(app, "BASE_URL", "http://127.0.0.1:" + port + "/app-config");
    }

    @Test
    public void gridShowsSavedCountsAndReloadsOnDash() {
        addCard("PAN Card");
        addCard("PAN Card");
        addCard("Passport");
        Grid_screen grid = grid();
        assertEquals(8, grid.cardAdapter.getCount());
        // Positions follow the adapter's type order: 0 is Aadhaar Card with none stored, 1 is PAN
        // Card with two, and 4 is Passport with one.
        assertEquals("0", countShown(grid, 0));
        assertEquals("2", countShown(grid, 1));
        assertEquals("1", countShown(grid, 4));

        addCard("PAN Card");
        // The receiver runs only after the looper idles, and the count is read again from a fresh
        // row view.
        app.sendBroadcast(new Intent("ACTION_DASH"));
        ShadowLooper.idleMainLooper();
        assertEquals(8, grid.cardAdapter.getCount());
        assertEquals("3", countShown(grid, 1));
    }

    @Test
    public void typeClickOpensAddOrList() {
        addCard("PAN Card");
        Grid_screen grid = grid();

        // A type with no cards opens AddCardActivity for a result with request code 7895; a type
        // with cards opens ListCardActivity with a plain start. Both carry the type in card_data.
        grid.gridView.performItemClick(grid.gridView.getChildAt(0), 0, 0);
        IntentForResult add = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(7895, add.requestCode);
        assertEquals(AddCardActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals("Aadhaar Card", cardData(add.intent).cardType);

        grid.gridView.performItemClick(grid.gridView.getChildAt(1), 1, 1);
        Intent list = shadowOf(grid).getNextStartedActivity();
        assertEquals(ListCardActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("PAN Card", cardData(list).cardType);
    }

    private static CardSummary cardData(Intent intent) {
        return new Gson().fromJson(intent.getStringExtra("card_data"), CardSummary.class);
    }

    @Test
    public void notificationOpenFlagFollowsExtras() {
        // A stored LAST_META_DATE skips the first-run defaults, which would also reset the flag.
        AppUtils.setPref(app, "LAST_META_DATE", "01-01-2000");
        grid(new Intent(app, Grid_screen.class).putExtra("notify_open", true));
        // A default of -1 shows the value was actually written: 1 when notify_open is present, 0
        // for any other extras.
        assertEquals(1, AppUtils.getPref(app, "notification_open", -1));
        grid(new Intent(app, Grid_screen.class).putExtra("other", true));
        assertEquals(0, AppUtils.getPref(app, "notification_open", -1));
    }

    @Test
    public void storedUpdateDialogShowsOnFirstResumeOnly() {
        AppUtils.setPref(app, "isshowupdateDialog", true);
        AppUtils.setPref(app, "update_app", 2);
        AppUtils.setPref(app, "update_url", "http://update.example/app");
        // The stored flag, update_app 2 and update_url make a non-cancelable dialog appear during
        // setup; its positive button opens update_url.
        ActivityController<Grid_screen> controller = Robolectric.buildActivity(Grid_screen.class).setup();

        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertFalse(shadowOf(update).isCancelable());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("http://update.example/app", open.getDataString());

        // After a manual dismiss, a pause and resume show no new dialog and leave this one hidden.
        update.dismiss();
        controller.pause().resume();
        assertEquals(update, ShadowDialog.getLatestDialog());
        assertFalse(update.isShowing());
    }

    /** Waits until the rate-us prompt is due: app_open_count reaches rate_us_count on this launch. */
    private Grid_screen rateDialogAfterThreeSeconds() throws IOException {
        closedConfigServer();
        // With rate_us_count 5 and app_open_count 4, this launch is the one that brings up the
        // prompt.
        AppUtils.setPref(app, "rate_us_count", 5);
        AppUtils.setPref(app, "app_open_count", 4);
        Dialog before = ShadowDialog.getLatestDialog();
        Grid_screen grid = grid();
        // The dialog present before launch is still the latest at 2.9 s, and a new one is showing
        // by 3.1 s.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertSame(before, ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return grid;
    }

    @Test
    public void rateUsRatesOrSendsFeedback() throws IOException {
        Grid_screen grid = rateDialogAfterThreeSeconds();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_rate).performClick();
        Intent store = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // Choosing to rate opens the store page for this package and stores app_open_count as -1.
        assertEquals(-1, AppUtils.getPref(app, "app_open_count", 0));

        grid = rateDialogAfterThreeSeconds();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_suggestion).performClick();
        // The feedback option starts an ACTION_SEND for a result, with request code 108, addressed
        // to the support_address string.
        IntentForResult mail = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(108, mail.requestCode);
        assertEquals(Intent.ACTION_SEND, mail.intent.getAction());
        assertArrayEquals(new String[]{app.getString(R.string.support_address)},
                mail.intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Back from the mail app, no spinner is left over the grid.
        shadowOf(grid).receiveResult(mail.intent, Activity.RESULT_OK, null);
        ViewGroup content = grid.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            assertFalse(child instanceof ProgressBar && child.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void backShowsExitDialogYesCloses() {
        // Leaves ExitHelper with no earlier press, whatever another test did before.
        while (!ExitHelper.shouldExit()) {
        }
        // Starting from that reset, the first Back opens the exit dialog with its ad layout
        // visible, and "no" closes it without finishing.
        Grid_screen grid = grid();
        grid.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(View.VISIBLE, exit.findViewById(R.id.adLayout).getVisibility());
        exit.findViewById(R.id.btnno).performClick();
        assertFalse(exit.isShowing());
        assertFalse(grid.isFinishing());
        // A second Back finishes the screen directly, without showing the dialog again.
        grid.onBackPressed();
        assertTrue(grid.isFinishing());
        assertFalse(exit.isShowing());

        grid = grid();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // With no active network, the exit dialog hides its ad layout, and "yes" finishes the
        // screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        grid.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(View.GONE, exit.findViewById(R.id.adLayout).getVisibility());
        exit.findViewById(R.id.btnyes).performClick();
        assertTrue(grid.isFinishing());
    }

    @Test
    public void policyLinkOpensPolicyPage() {
        Grid_screen grid = grid();
        grid.findViewById(R.id.tvpolicy).performClick();
        Intent policy = shadowOf(grid).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), policy.getComponent().getClassName());

        // The policy page is built from the intent the grid started, and its WebView must have
        // loaded the policy page's URL.
        PrivacyPolicy page = Robolectric.buildActivity(PrivacyPolicy.class, policy).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals("http://policy-host.example/extras/privacy-policy.html", shadowOf(web).getLastLoadedUrl());
    }
}
