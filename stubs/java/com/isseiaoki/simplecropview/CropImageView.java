/**
 * Stand-in for the SimpleCropView library's CropImageView: an ImageView that shows a fixed crop
 * frame of the chosen ratio, the largest one centred in the image, and cuts that frame out of the
 * bitmap. The frame cannot be moved or resized.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Draws the picture with the centred frame from frameIn, third lines and corner squares on top,
 * and crops the stored bitmap to that same frame; touches only switch SHOW_ON_TOUCH parts on and
 * off.
 */
public class CropImageView extends ImageView {

    public enum ShowMode {
        SHOW_ALWAYS, SHOW_ON_TOUCH
    }

    public enum CropMode {
        RATIO_16_9, RATIO_9_16
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private CropMode cropMode = CropMode.RATIO_16_9;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private int frameColor = Color.WHITE;
    private int handleColor = Color.WHITE;
    private int guideColor = Color.WHITE;
    private boolean touching = false;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    /**
     * Returns a new bitmap holding the frame's part of the shown bitmap, or null when there is none.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        RectF frame = frameIn(bitmap.getWidth(), bitmap.getHeight());
        int width = Math.round(frame.width());
        int height = Math.round(frame.height());
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
        // createBitmap gives back the source itself when the cut is the whole immutable bitmap.
        return cropped != bitmap ? cropped : bitmap.copy(bitmap.getConfig(), false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        if (bitmap == null || drawable == null) {
            return;
        }
        RectF image = new RectF(drawable.getBounds());
        getImageMatrix().mapRect(image);
        RectF frame = frameIn(image.width(), image.height());
        frame.offset(image.left + getPaddingLeft(), image.top + getPaddingTop());

        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        if (shown(guideShowMode)) {
            paint.setColor(guideColor);
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3;
                float y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, paint);
                canvas.drawLine(frame.left, y, frame.right, y, paint);
            }
        }
        paint.setColor(frameColor);
        canvas.drawRect(frame, paint);
        if (shown(handleShowMode)) {
            float half = 4 * density;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(handleColor);
            float[] xs = {frame.left, frame.right};
            float[] ys = {frame.top, frame.bottom};
            for (float x : xs) {
                for (float y : ys) {
                    canvas.drawRect(x - half, y - half, x + half, y + half, paint);
                }
            }
        }
    }

    /**
     * Unlike the library's CropImageView, where dragging moves the frame or its corner handles, a
     * touch here only sets touching on ACTION_DOWN and clears it on ACTION_UP or ACTION_CANCEL,
     * then redraws.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        } else {
            return true;
        }
        invalidate();
        return true;
    }

    private boolean shown(ShowMode mode) {
        return mode == ShowMode.SHOW_ALWAYS || touching;
    }

    /**
     * The largest rectangle of the crop mode's ratio, centred in an area of the given size.
     */
    private RectF frameIn(float width, float height) {
        float ratioWidth = cropMode == CropMode.RATIO_9_16 ? 9 : 16;
        float ratioHeight = cropMode == CropMode.RATIO_9_16 ? 16 : 9;
        float frameWidth = width;
        float frameHeight = height;
        if (width * ratioHeight > height * ratioWidth) {
            frameWidth = height * ratioWidth / ratioHeight;
        } else {
            frameHeight = width * ratioHeight / ratioWidth;
        }
        return new RectF((width - frameWidth) / 2, (height - frameHeight) / 2,
                (width + frameWidth) / 2, (height + frameHeight) / 2);
    }
}
