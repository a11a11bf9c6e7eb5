/*
 * Runs AddCardActivity under Robolectric from start to finish. A content provider answers the
 * gallery's path query, temporary PNGs of known sizes act as source and cropped images, and shadow
 * activities answer the pick and crop requests. Tests wait for the image bytes to fill in, then
 * check the toasts, the rows saved in IdCardDbHelper, the list screen that starts next, and the
 * permission request and its dialogs. Every helper works on the Robolectric application and its
 * main looper, so the helpers must run on the test thread.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.Constants;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Adding a card (gallery pick, crop, name, save) and its Save messages, and the storage
 * permission request, the picker after a grant and the denied message.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCardTest {

    /**
     * The order matters, because the permission test compares the requested array with this one
     * element by element.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Answers a content Uri query with the path after the authority in the _data column. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider ready, so queries reach it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{uri.getPath()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Writes a blank bitmap of w by h pixels into the cache folder. The different sizes are what
     * tell the source and cropped images apart in the assertions.
     */
    static File png(int w, int h) throws IOException {
        File f = File.createTempFile("img", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Sends a CardSummary as Gson JSON under "card_data", which is the extra the screens read.
     */
    static Intent withCard(Class<?> screen, String type, String color) {
        CardSummary card = new CardSummary();
        card.cardType = type;
        card.color = color;
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("card_data", new Gson().toJson(card));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries up to 100 times at 50 ms, about 5 s in total. Each round idles the main looper so
        // results from background work get delivered.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Checks the condition once more after the loop, so a timeout fails the test instead of
        // passing silently.
        assertTrue(done.getAsBoolean());
    }

    static int[] size(byte[] bytes) {
        // Compares decoded sizes rather than bytes, because saving encodes the images again.
        Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return new int[]{b.getWidth(), b.getHeight()};
    }

    /** Answers the crop screen started for result with the given cropped file. */
    static IntentForResult answerCrop(Activity a, int requestCode, File cropped) {
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(requestCode, crop.requestCode);
        // Replies with the cropped file's path under the "cropp_path" key, just as a real crop
        // screen would.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("cropp_path", cropped.getPath()));
        return crop;
    }

    /** Clicks the image, then the dialog's gallery row, answers the pick with uri and the crop with cropped. */
    static String pickAndCrop(Activity a, int imageId, Uri uri, int cropCode, File cropped) {
        a.findViewById(imageId).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.ll_select_from_gallery).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The crop intent's image_path shows which source path the activity resolved from the
        // picked Uri.
        return answerCrop(a, cropCode, cropped).intent.getStringExtra("image_path");
    }

    static AddCardActivity open(String type, String color, boolean granted) {
        if (granted) {
            // Permissions are granted before the activity is created, so picking an image shows
            // the picker without asking first.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        return Robolectric.buildActivity(AddCardActivity.class, withCard(AddCardActivity.class, type, color)).setup().get();
    }

    @Test
    public void pickCropNameAndSave() throws Exception {
        // Links the Gallery provider to the authority that the front image's Uri uses.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        AddCardActivity add = open("Aadhaar Card", "#7D5CA7", true);
        // Sources of 400x300 and 500x300 are cropped to 320x180 and 90x160. The saved sizes must
        // match the crops, which proves the saved data comes from the cropped files and not the
        // sources.
        File front = png(400, 300);
        File back = png(500, 300);

        // The front goes through a content Uri with crop code 393. The back below uses a file Uri
        // with code 101, so both schemes of PathUtils are covered.
        String frontSource = pickAndCrop(add, R.id.usernamef, Uri.parse("content://test.gallery" + front.getPath()), 393, png(320, 180));
        assertEquals(front.getPath(), frontSource);
        // Waits because the bytes are filled in after the crop result, not during it.
        waitFor(() -> add.frontImageBytes != null);
        String backSource = pickAndCrop(add, R.id.usernameb, Uri.fromFile(back), 101, png(90, 160));
        assertEquals(back.getPath(), backSource);
        waitFor(() -> add.backImageBytes != null);

        add.nameInput.setText("Ravi Kumar");
        add.saveButton.performClick();

        List<CardItem> saved = new IdCardDbHelper(add).listByCardType("Aadhaar Card");
        assertEquals(1, saved.size());
        assertEquals("Ravi Kumar", saved.get(0).getUsername());
        assertArrayEquals(new int[]{320, 180}, size(saved.get(0).getFrontImage()));
        assertArrayEquals(new int[]{90, 160}, size(saved.get(0).getBackImage()));
        Intent list = shadowOf(add).getNextStartedActivity();
        assertEquals(ListCardActivity.class.getName(), list.getComponent().getClassName());
        // show_last is checked on the intent that opens the list.
        assertTrue(list.getBooleanExtra("show_last", false));
        assertTrue(add.isFinishing());
    }

    @Test
    public void saveMessagesForNameAndImages() throws Exception {
        AddCardActivity add = open("Aadhaar Card", "#7D5CA7", true);
        // The cases in order: an empty name, a 2-character name (below the minimum of 3), and a
        // valid name while no front image has been chosen yet.
        String[] expected = {"Please Enter Name", "please enter minimum 3 or maximum 25 character",
                "Please Select Front Image."};
        String[] names = {"", "ab", "Ravi Kumar"};
        for (int i = 0; i < names.length; i++) {
            add.nameInput.setText(names[i]);
            add.saveButton.performClick();
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
        }
        // Calls cropFrontImage directly, skipping the picker dialog.
        add.cropFrontImage(png(400, 300).getPath());
        answerCrop(add, 393, png(320, 180));
        waitFor(() -> add.frontImageBytes != null);
        add.saveButton.performClick();
        assertEquals("Please Select Back Image.", ShadowToast.getTextOfLatestToast());
        // None of the rejected saves wrote a row.
        assertTrue(new IdCardDbHelper(add).listByCardType("Aadhaar Card").isEmpty());
    }

    @Test
    public void frontOnlyTypeSavesWithNullBack() throws Exception {
        // A PAN Card needs only a front image, so Save works without a back image.
        AddCardActivity add = open("PAN Card", "#E91E63", true);
        add.cropFrontImage(png(400, 300).getPath());
        answerCrop(add, 393, png(320, 180));
        waitFor(() -> add.frontImageBytes != null);
        add.nameInput.setText("Ravi Kumar");
        add.saveButton.performClick();

        List<CardItem> saved = new IdCardDbHelper(add).listByCardType("PAN Card");
        assertEquals(1, saved.size());
        assertNotNull(saved.get(0).getFrontImage());
        assertNull(saved.get(0).getBackImage());
        assertEquals(ListCardActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    /** Camera results after the screen was recreated (no file, no data) and a failed crop (null path). */
    @Test
    public void emptyCameraAndCropResultsChangeNothing() {
        AddCardActivity add = open("Aadhaar Card", "#7D5CA7", true);
        // Codes 2 and 4 with no data stand for camera results that arrive after the screen was
        // recreated.
        add.onActivityResult(2, Activity.RESULT_OK, null);
        add.onActivityResult(4, Activity.RESULT_OK, null);
        add.onActivityResult(393, Activity.RESULT_OK, new Intent().putExtra("cropp_path", (String) null));
        add.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("cropp_path", (String) null));
        // No crop is started and no image bytes are set.
        assertNull(shadowOf(add).getNextStartedActivityForResult());
        assertNull(add.frontImageBytes);
        assertNull(add.backImageBytes);
    }

    @Test
    public void storagePermissionRequestGrantAndDenied() {
        AddCardActivity add = open("Aadhaar Card", "#7D5CA7", false);
        // Without the permissions, the click asks for them with PERMISSION_REQUEST_FRONT and opens
        // no dialog yet.
        add.frontImage.performClick();
        PermissionsRequest request = shadowOf(add).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertEquals(Constants.PERMISSION_REQUEST_FRONT, request.requestCode);
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // 0 is PackageManager.PERMISSION_GRANTED for both permissions, which opens the picker.
        add.onRequestPermissionsResult(Constants.PERMISSION_REQUEST_FRONT, STORAGE, new int[]{0, 0});
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertNotNull(picker.findViewById(R.id.ll_select_from_gallery));
        picker.dismiss();

        // The one first-time request is used up; without a rationale due, the message shows instead.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        // The first request has already set the firstTimePermission preference to false.
        assertFalse(AppUtils.getPref(add, "firstTimePermission", true));
        add.frontImage.performClick();
        Dialog denied = ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());
        assertEquals(add.getString(R.string.permission_denied),
                ((TextView) denied.findViewById(android.R.id.message)).getText().toString());
        // assertSame shows that the second click made no new permission request.
        assertSame(request, shadowOf(add).getLastRequestedPermission());
    }
}
