/*
 * Stores cards through IdCardDbHelper, opens EditCardActivity on one of them by card_id, and
 * checks the edited row in the database afterwards. The image flow is driven through
 * AddCardTest.pickAndCrop, which feeds a picked image and a crop result back into the screen. A
 * second test covers an intent with no card and results that carry no data.
 */
package com.pelvavex.photosuit;

import static com.pelvavex.photosuit.AddCardTest.STORAGE;
import static com.pelvavex.photosuit.AddCardTest.pickAndCrop;
import static com.pelvavex.photosuit.AddCardTest.png;
import static com.pelvavex.photosuit.AddCardTest.size;
import static com.pelvavex.photosuit.AddCardTest.waitFor;
import static com.pelvavex.photosuit.AddCardTest.withCard;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.utils.AppUtils;
import com.pelvavex.photosuit.db.IdCardDbHelper;
import com.pelvavex.photosuit.model.CardItem;
import com.proappstu.idwallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Editing a stored card: the name loads by card_id, a new front comes in through the crop
 * result, and Save updates the row keeping the back image.
 */
@RunWith(RobolectricTestRunner.class)
public class EditCardTest {

    /**
     * Encodes a blank ARGB_8888 bitmap of the given size, so stored images can later be told apart
     * by their dimensions alone.
     */
    private static byte[] pngBytes(int w, int h) {
        return AppUtils.bitmapToBytes(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void loadRenameReplaceFrontAndSave() throws Exception {
        IdCardDbHelper db = new IdCardDbHelper(RuntimeEnvironment.getApplication());
        db.insertCard(new CardItem("Other", "Aadhaar Card", pngBytes(40, 30), pngBytes(40, 30)));
        db.insertCard(new CardItem("Ravi Kumar", "Aadhaar Card", pngBytes(400, 250), pngBytes(300, 200)));
        // Index 1 is the second card inserted; the assertion that index 0 is still the other card
        // relies on the list keeping insertion order.
        int id = db.listByCardType("Aadhaar Card").get(1).getId();
        // Storage permission is granted first so the pick flow is not held up by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);

        Intent intent = withCard(EditCardActivity.class, "Aadhaar Card", "#7D5CA7").putExtra("card_id", id);
        EditCardActivity edit = Robolectric.buildActivity(EditCardActivity.class, intent).setup().get();
        assertEquals("Ravi Kumar", edit.nameField.getText().toString());

        byte[] before = edit.frontImageBytes;
        // Uses request code 393 for the crop, which returns a 90×160 image; the wait compares
        // array references because the new front arrives asynchronously.
        pickAndCrop(edit, R.id.usernamef, Uri.fromFile(png(400, 300)), 393, png(90, 160));
        waitFor(() -> edit.frontImageBytes != before);
        edit.nameField.setText("Ravi K Sharma");
        // Save updates this card in place: name and front change, the 300×200 back stays, and the
        // other card is untouched.
        edit.saveButton.performClick();

        CardItem row = db.findCardById(id);
        assertEquals("Ravi K Sharma", row.getUsername());
        assertArrayEquals(new int[]{90, 160}, size(row.getFrontImage()));
        assertArrayEquals(new int[]{300, 200}, size(row.getBackImage()));
        assertEquals("Other", db.listByCardType("Aadhaar Card").get(0).getUsername());
        Intent list = shadowOf(edit).getNextStartedActivity();
        assertEquals(ListCardActivity.class.getName(), list.getComponent().getClassName());
        // After saving, the list screen is opened with show_last true.
        assertTrue(list.getBooleanExtra("show_last", false));
    }

    @Test
    public void missingCardFinishesAndEmptyResultsKeepTheCard() {
        // With no card_id the screen finishes during create, and it is destroyed before the next
        // part.
        ActivityController<EditCardActivity> bare = Robolectric.buildActivity(EditCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditCardActivity.class)).create();
        assertTrue(bare.get().isFinishing());
        bare.destroy();

        IdCardDbHelper db = new IdCardDbHelper(RuntimeEnvironment.getApplication());
        db.insertCard(new CardItem("Ravi Kumar", "Aadhaar Card", pngBytes(400, 250), pngBytes(300, 200)));
        Intent intent = withCard(EditCardActivity.class, "Aadhaar Card", "#7D5CA7")
                .putExtra("card_id", db.listByCardType("Aadhaar Card").get(0).getId());
        EditCardActivity edit = Robolectric.buildActivity(EditCardActivity.class, intent).setup().get();
        byte[] front = edit.frontImageBytes;
        // Null result intents for codes 2 and 4, and a null cropp_path for 393, start nothing and
        // keep the exact same front array.
        edit.onActivityResult(2, Activity.RESULT_OK, null);
        edit.onActivityResult(4, Activity.RESULT_OK, null);
        edit.onActivityResult(393, Activity.RESULT_OK, new Intent().putExtra("cropp_path", (String) null));
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
        assertSame(front, edit.frontImageBytes);
    }
}
