/*
 * Drives ListCardActivity under Robolectric against three cards of one type stored through
 * IdCardDbHelper, then checks browsing and deleting. The @Before method inserts the cards and
 * serializes a CardSummary for the same type; open() passes that JSON as card_data. assertShows
 * tells which card is on screen from its name and from both image sizes. Each card has different
 * sizes, so a wrong index or a swapped front and back fails the check. The test reads the
 * activity's deletions back through the same helper.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelvavex.photosuit.db.IdCardDbHelper;
import com.pelvavex.photosuit.model.CardItem;
import com.pelvavex.photosuit.model.CardSummary;
import com.proappstu.idwallet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

/**
 * Browsing a type's cards in ListCardActivity (Next/Back with wrap-around, front and back
 * images, show_last), and deleting the card on screen through the confirm dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ListCardTest {

    /**
     * Shared by the inserted cards, the summary and every count or list query, so they all refer
     * to the same set.
     */
    private static final String TYPE = "Aadhaar Card";
    private final Application app = RuntimeEnvironment.getApplication();
    private final IdCardDbHelper db = new IdCardDbHelper(app);
    /**
     * Compared verbatim with the extra handed to AddCardActivity, so the activity must pass the
     * JSON it received on unchanged.
     */
    private String cardJson;

    /** Card i (1..3) is "Card i" with a 40i x 20 front and a 20 x 40i back. */
    @Before
    public void insertThreeCards() {
        for (int i = 1; i <= 3; i++) {
            // For card 2 this gives an 80 x 20 front and a 20 x 80 back, so width picks out the
            // front and height picks out the back.
            db.insertCard(new CardItem("Card " + i, TYPE, png(40 * i, 20), png(20, 40 * i)));
        }
        CardSummary summary = new CardSummary();
        summary.cardType = TYPE;
        summary.count = 3;
        summary.color = "#3F51B5";
        cardJson = new Gson().toJson(summary);
    }

    @Test
    public void nextAndBackWrapAroundAndShowBothImages() {
        // Trace: starts on card 1, then Next to 2 and 3, Back to 2, Next twice to 3 then wraps to
        // 1, Back from 1 wraps to 3, and Next from 3 wraps to 1.
        ListCardActivity act = open(false);
        assertShows(act, 1);
        click(act, R.id.next);
        assertShows(act, 2);
        click(act, R.id.next);
        assertShows(act, 3);
        click(act, R.id.back);
        assertShows(act, 2);
        click(act, R.id.next);
        click(act, R.id.next);
        assertShows(act, 1);
        click(act, R.id.back);
        assertShows(act, 3);
        click(act, R.id.next);
        assertShows(act, 1);

        // A second activity opened with show_last starts on card 3, and Back from there goes to 2
        // without wrapping.
        ListCardActivity last = open(true);
        assertShows(last, 3);
        click(last, R.id.back);
        assertShows(last, 2);
    }

    @Test
    public void deleteAsksThenRemovesAndOpensAddWhenNoneLeft() {
        ListCardActivity act = open(false);
        click(act, R.id.delete);
        // Cancelling through txt_exit must leave all three cards and send no broadcast.
        clickInDialog(R.id.txt_exit);
        assertEquals(3, db.countByCardType(TYPE));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // The first listed card is the one on screen after open(false), so its id identifies what
        // the confirmed delete should remove.
        int firstId = db.listByCardType(TYPE).get(0).getId();
        click(act, R.id.delete);
        clickInDialog(R.id.txt_save);
        assertNull(db.findCardById(firstId));
        assertEquals(2, db.countByCardType(TYPE));
        // Index 0 is this delete's broadcast, because the cancel before it sent none.
        assertEquals("ACTION_DASH", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertShows(act, 2);
        assertFalse(act.isFinishing());

        // Deletes the last two cards, checking the count drops to 1 and then to 0.
        for (int left = 1; left >= 0; left--) {
            click(act, R.id.delete);
            clickInDialog(R.id.txt_save);
            assertEquals(left, db.countByCardType(TYPE));
        }
        // Only after the last card is gone does the activity start AddCardActivity for a result
        // and finish itself.
        ShadowActivity.IntentForResult add = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(AddCardActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(9875, add.requestCode);
        assertEquals(cardJson, add.intent.getStringExtra("card_data"));
        assertTrue(act.isFinishing());
    }

    /**
     * setup() runs create, start and resume, so the views are filled before any assertion reads
     * them.
     */
    private ListCardActivity open(boolean showLast) {
        Intent intent = new Intent(app, ListCardActivity.class).putExtra("card_data", cardJson);
        if (showLast) {
            intent.putExtra("show_last", true);
        }
        return Robolectric.buildActivity(ListCardActivity.class, intent).setup().get();
    }

    private static void click(ListCardActivity act, int id) {
        // performClick returns true only when a click listener is attached, so a button without a
        // handler also fails here.
        assertTrue(act.findViewById(id).performClick());
    }

    private static void clickInDialog(int id) {
        // The latest dialog must be the confirm dialog that the delete click just showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(id).performClick());
        // Both choices must dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    private static void assertShows(ListCardActivity act, int i) {
        // Card i shows a front of width 40i and a back of height 40i; for card 3 both are 120.
        assertEquals("Card " + i, ((TextView) act.findViewById(R.id.usrname)).getText().toString());
        assertEquals(40 * i, bitmap(act, R.id.usernamef).getWidth());
        assertEquals(40 * i, bitmap(act, R.id.usernameb).getHeight());
    }

    private static Bitmap bitmap(ListCardActivity act, int id) {
        // Reads the bitmap wrapped by the RoundedImageView's drawable, so the sizes are those of
        // the decoded PNG and not of the view.
        return ((RoundedDrawable) ((RoundedImageView) act.findViewById(id)).getDrawable()).getSourceBitmap();
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so the decoded bitmap keeps the exact
        // width and height.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
