/*
 * Checks Share_image's share button and its early exit under Robolectric. The first test gives the
 * activity a 300 x 200 bitmap as bytes, plus card extras from AddCardTest.withCard, and clicks
 * save. It then follows the chooser to the ACTION_SEND stream URI and decodes the file behind it
 * from the app's external Pictures dir. The second test builds the activity with no extras and
 * expects it to finish during create.
 */
package com.pelvavex.photosuit;

import static com.pelvavex.photosuit.AddCardTest.withCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.android.utils.AppUtils;
import com.proappstu.idwallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Share on the share screen writes the card image as a PNG and opens the share sheet for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {

    @Test
    public void shareWritesPngAndOpensChooser() {
        // The size 300 x 200 is what the decoded file must match, which shows the image was
        // written without scaling.
        byte[] image = AppUtils.bitmapToBytes(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        Intent intent = withCard(Share_image.class, "Aadhaar Card", "#7D5CA7").putExtra("image", image);
        Share_image share = Robolectric.buildActivity(Share_image.class, intent).setup().get();

        share.findViewById(R.id.savebtn).performClick();

        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share URI must come from the app's provider authority.
        assertEquals("com.proappstu.idwallet.provider", stream.getAuthority());
        // Uses the URI's last path segment as the file name inside the external Pictures dir.
        File png = new File(share.getExternalFilesDir(Environment.DIRECTORY_PICTURES), stream.getLastPathSegment());
        assertTrue(png.getName().endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        assertEquals(300, saved.getWidth());
        assertEquals(200, saved.getHeight());
    }

    @Test
    public void openedWithoutCardFinishes() {
        // Only create() runs, because an activity opened without a card must already be finishing
        // by then; destroy() then ends its lifecycle.
        ActivityController<Share_image> share = Robolectric.buildActivity(Share_image.class).create();
        assertTrue(share.get().isFinishing());
        share.destroy();
    }
}
