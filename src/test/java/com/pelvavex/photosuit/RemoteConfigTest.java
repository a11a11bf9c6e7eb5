/*
 * Runs Grid_screen against a local HTTP config server and checks what each answer leaves in
 * preferences, in the more-apps slots, in the carousel and in dialogs. Each test points the
 * BASE_URL preference at a server started on a chosen dir, or at a closed port. It then builds the
 * grid and waits in fetched() until some sign of the answer appears. The answer arrives
 * asynchronously, so the wait sleeps and pumps the Robolectric main looper in turns. answer()
 * writes a minimal config with the given meta_values into a temp dir, and stopServer frees the
 * port after each test.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.objects.AddData;
import com.android.utils.AppGlobals;
import com.android.utils.AppUtils;
import com.android.utils.Constants;
import com.pelvavex.photosuit.ui.AdsAdapter;
import com.proappstu.idwallet.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The remote config fetched by Grid_screen and stored, the more apps from the config or the
 * bundled defaults, and the update dialog and no-service message from a config answer, through
 * the config server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that stopServer can shut it down; it stays null in tests that never call serve().
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 closes the server at once without waiting for open exchanges.
            server.stop(0);
        }
    }

    /** Serves dir (ConfigServer is in the default package, so it is reached by name). */
    private void serve(Path dir) throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back from the
        // server's address below.
        server = (HttpServer) Class.forName("ConfigServer").getMethod("start", int.class, Path.class)
                .invoke(null, 0, dir);
        // The grid reads its config address from this preference, which is how it reaches the
        // local server.
        AppUtils.setPref(app, "BASE_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/app-config");
    }

    /** A config dir answering statuscode 1 with these meta_values, or no file at all for null. */
    private static Path answer(String metaValues) throws Exception {
        Path dir = Files.createTempDirectory("config");
        if (metaValues != null) {
            // Ad ids are empty strings; metaValues is appended after a comma, so it must begin
            // with a field and end without a trailing comma.
            String json = "{\"statuscode\":1,\"disabled_ad\":0,\"meta_values\":{"
                    + "\"admob_ad_id\":{\"banner\":\"\",\"interstitial\":\"\"},"
                    + "\"fb_ad_id\":{\"banner\":\"\",\"interstitial\":\"\",\"nativefb\":\"\"}," + metaValues + "}}";
            // Named after the app's package because the server looks up <package_name>.json from
            // the request header; with no file it answers statuscode 3.
            Files.write(dir.resolve("com.proappstu.idwallet.json"), json.getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    /** Builds the grid and runs its fetch, 2 s after creation, until the request has answered. */
    private Grid_screen fetched(Predicate<Grid_screen> answered) throws InterruptedException {
        Grid_screen grid = Robolectric.buildActivity(Grid_screen.class).setup().get();
        // 2100 ms passes the 2 s delay, so the fetch has been started before polling begins.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        // Polls up to 100 times at 50 ms, about 5 s in all, before the final assertion fails.
        for (int i = 0; i < 100 && !answered.test(grid); i++) {
            Thread.sleep(50);
            // Each round runs the main-thread work that the response handling posted.
            ShadowLooper.idleMainLooper();
        }
        assertTrue(answered.test(grid));
        return grid;
    }

    private Grid_screen fetched() throws InterruptedException {
        // By default the answer counts as handled once LAST_META_DATE has been written.
        return fetched(grid -> AppUtils.getPref(app, "LAST_META_DATE", "").length() > 0);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void serverConfigIsStoredAndFillsMoreApps() throws Exception {
        // Seeded true so the assertion below can show the answer clears it.
        AppUtils.setPref(app, "isshowupdateDialog", true);
        // Serves the checked-in config dir, whose answer supplies every value asserted below.
        serve(Paths.get("stubs/config-server"));
        Grid_screen grid = fetched();

        assertEquals("ca-app-pub-0000000000000000/1000000001", AppUtils.getPref(app, Constants.ADMOB_BANNER_ID, ""));
        assertEquals("ca-app-pub-0000000000000000/1000000002", AppUtils.getPref(app, Constants.ADMOB_INTERSTITIAL_ID, ""));
        assertEquals("1000000000000001_2000000000000001", AppUtils.getPref(app, Constants.FB_BANNER_ID, ""));
        assertEquals("1000000000000001_2000000000000002", AppUtils.getPref(app, Constants.FB_INTERSTITIAL_ID, ""));
        assertEquals("1000000000000001_2000000000000003", AppUtils.getPref(app, Constants.FB_NATIVE_ID, ""));
        assertEquals(70, AppUtils.getPref(app, "google_ad_ratio", 0));
        assertEquals(30, AppUtils.getPref(app, "facebook_ad_ratio", 0));
        assertEquals(4, AppUtils.getPref(app, "rate_us_count", 0));
        assertEquals(800, AppUtils.getPref(app, "PROGRESS_DELAY", 0));
        assertEquals(6, AppUtils.getPref(app, "interstitial_position", 0));
        assertEquals(4, AppUtils.getPref(app, "direct_position", 0));
        assertEquals(2, AppUtils.getPref(app, "rotate_position", 0));
        assertEquals(AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"), AppUtils.getPref(app, "LAST_META_DATE", ""));
        // The raw apps list from the answer is stored under updateappdata.
        assertTrue(AppUtils.getPref(app, "updateappdata", "").contains("com.example.dailyplanner"));
        // An answer without a newer version drops an update offer stored earlier.
        assertFalse(AppUtils.getPref(app, "isshowupdateDialog", true));

        // The three slots show three different apps of the answer, tagged with their packages.
        Map<String, String> apps = new HashMap<>();
        // Maps the four apps of the answer from name to package.
        for (AddData data : grid.adDatas) {
            apps.put(data.name, data.package_name);
        }
        assertEquals(4, apps.size());
        TextView[] slots = {grid.findViewById(R.id.txt_moreapps_1), grid.findViewById(R.id.txt_moreapps_2),
                grid.findViewById(R.id.txt_moreapps_3)};
        for (TextView slot : slots) {
            // remove() hands back the package of the shown name and drops it from the map, so a
            // repeated app would get null and fail against the tag.
            assertEquals(apps.remove(text(slot)), slot.getTag());
        }
        assertEquals(1, apps.size());

        RecyclerView carousel = grid.findViewById(R.id.list_ads);
        AdsAdapter adapter = (AdsAdapter) carousel.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(carousel, 0);
        // Binds position 5 directly, without scrolling, and expects QR Reader from the served
        // list.
        adapter.onBindViewHolder(holder, 5);
        assertEquals("QR Reader", text(holder.itemView.findViewById(R.id.txt_moreapps)));
        // Each scroll that ends restarts the one auto-scroll loop, never a second copy of it
        // (frames run only as the clock moves, so idling ends while the carousel scrolls).
        ShadowChoreographer.setPaused(true);
        // With frames paused, each second of idling starts a smooth scroll that stays SETTLING;
        // stopScroll ends it, which triggers the restart that is counted next.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(RecyclerView.SCROLL_STATE_SETTLING, carousel.getScrollState());
            carousel.stopScroll();
        }
        int loops = 0;
        // Walks the main queue's linked list through its mMessages and next fields and counts
        // messages whose callback is autoScrollRunnable.
        for (Message m = ReflectionHelpers.getField(Looper.myQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            loops += m.getCallback() == grid.autoScrollRunnable ? 1 : 0;
        }
        assertEquals(1, loops);

        slots[1].performClick();
        Intent store = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link uses the tapped slot's package tag.
        assertEquals("market://details?id=" + slots[1].getTag(), store.getDataString());
    }

    @Test
    public void serverDownShowsBundledApps() throws Exception {
        // Binds a free loopback port and closes it at once, so connections to it are refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        AppUtils.setPref(app, "BASE_URL", "http://127.0.0.1:" + port + "/app-config");
        String bundled = app.getString(R.string.moreapps_1);
        // Waits until the first slot shows the bundled name.
        Grid_screen grid = fetched(g -> bundled.equals(text(g.findViewById(R.id.txt_moreapps_1))));

        int[] names = {R.string.moreapps_1, R.string.moreapps_2, R.string.moreapps_3};
        int[] packages = {R.string.moreapps_package_1, R.string.moreapps_package_2, R.string.moreapps_package_3};
        int[] slots = {R.id.txt_moreapps_1, R.id.txt_moreapps_2, R.id.txt_moreapps_3};
        for (int i = 0; i < 3; i++) {
            TextView slot = grid.findViewById(slots[i]);
            assertEquals(app.getString(names[i]), text(slot));
            assertEquals(app.getString(packages[i]), slot.getTag());
        }
    }

    @Test
    public void emptyPositionsFallBackAndFacebookWithoutIdsFlipsToGoogle() throws Exception {
        // Static ids left by an earlier fetch in this sandbox would stand in for the missing ones.
        AppGlobals.fbBannerId = "";
        AppGlobals.fbInterstitialId = "";
        // Seeded with 9 so that the values 7, 5 and 3 asserted below can only come from the
        // fallbacks, not from earlier preferences.
        AppUtils.setPref(app, "interstitial_position", 9);
        AppUtils.setPref(app, "direct_position", 9);
        AppUtils.setPref(app, "rotate_position", 9);
        // Empty position strings force the fallbacks, and the ratio gives Facebook all of the
        // share while its ids are empty.
        serve(answer("\"ad_ratio\":{\"google_ad_ratio\":0,\"facebook_ad_ratio\":100},"
                + "\"interstitial_position\":\"\",\"direct_position\":\"\",\"rotate_position\":\"\""));
        fetched();

        assertEquals(7, AppUtils.getPref(app, "interstitial_position", 0));
        assertEquals(5, AppUtils.getPref(app, "direct_position", 0));
        assertEquals(3, AppUtils.getPref(app, "rotate_position", 0));
        // With no Facebook ids the split flips to Google 100 and Facebook 0; the default of -1
        // proves the zero was actually written.
        assertEquals(100, AppUtils.getPref(app, "google_ad_ratio", 0));
        assertEquals(0, AppUtils.getPref(app, "facebook_ad_ratio", -1));
    }

    @Test
    public void newerVersionOffersUpdate() throws Exception {
        // update_app 1 with current_version_code 2 is answered as a newer version, so the update
        // dialog shows.
        serve(answer("\"ad_ratio\":{\"google_ad_ratio\":100,\"facebook_ad_ratio\":0},"
                + "\"update_app\":1,\"update_url\":\"\",\"current_version_code\":2"));
        Grid_screen grid = fetched();

        android.support.v7.app.AlertDialog update = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals(app.getString(R.string.update_message), text(update.findViewById(android.R.id.message)));
        assertTrue(AppUtils.getPref(app, "isshowupdateDialog", false));
        // The positive button opens the store page for the app's own package; idling runs the work
        // posted by the click.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(grid).getNextStartedActivity().getDataString());
    }

    @Test
    public void noServiceAnswerShowsMessageAndClosesOnOk() throws Exception {
        // No config file, so the server answers statuscode 3; this must set NO_SERVICE and show
        // the message, and OK must finish the grid.
        serve(answer(null));
        Grid_screen grid = fetched();

        assertTrue(AppUtils.getPref(app, Constants.NO_SERVICE, false));
        android.support.v7.app.AlertDialog message = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertEquals(app.getString(R.string.no_service_available), text(message.findViewById(android.R.id.message)));
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(grid.isFinishing());
    }
}
