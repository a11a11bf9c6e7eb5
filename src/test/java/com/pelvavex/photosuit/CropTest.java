/*
 * Runs CropActivity on a generated 1600×900 PNG, using AddCardTest helpers for the card extras,
 * file creation and polling. It reads the crop frame's aspect from getCroppedBitmap, then uses the
 * screen's buttons and checks the result intent. A second instance built from the same intent
 * checks the Back path.
 */
package com.pelvavex.photosuit;

import static com.pelvavex.photosuit.AddCardTest.png;
import static com.pelvavex.photosuit.AddCardTest.waitFor;
import static com.pelvavex.photosuit.AddCardTest.withCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The crop screen loads the image with a 16:9 frame for a landscape image, switches to 9:16,
 * returns the saved crop under cropp_path on Done and "finish" on Back.
 */
@RunWith(RobolectricTestRunner.class)
public class CropTest {

    @Test
    public void loadSwitchToPortraitAndReturnCrop() throws Exception {
        Intent intent = withCard(CropActivity.class, "Aadhaar Card", "#7D5CA7")
                .putExtra("image_path", png(1600, 900).getPath());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // The image loads asynchronously, so the test polls until a cropped bitmap exists before
        // measuring it.
        waitFor(() -> crop.cropImageView.getCroppedBitmap() != null);
        Bitmap frame = crop.cropImageView.getCroppedBitmap();
        // 1600/900 is about 1.78, and the frame must match 16/9 within 0.02.
        assertEquals(16f / 9, (float) frame.getWidth() / frame.getHeight(), 0.02f);

        crop.findViewById(com.proappstu.idwallet.R.id.img_vertical).performClick();
        // After switching to portrait, Done saves the crop to a file, returns its path, and the
        // saved image's aspect must be about 0.5625.
        crop.findViewById(com.proappstu.idwallet.R.id.btn_done).performClick();
        waitFor(crop::isFinishing);
        ShadowActivity result = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(result.getResultIntent().getStringExtra("cropp_path"));
        assertEquals(9f / 16, (float) saved.getWidth() / saved.getHeight(), 0.02f);

        CropActivity back = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // Back still reports RESULT_OK, with the literal "finish" in cropp_path in place of a file
        // path.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        assertEquals("finish", shadowOf(back).getResultIntent().getStringExtra("cropp_path"));
    }
}
