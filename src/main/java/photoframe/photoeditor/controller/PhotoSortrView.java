/*
 * Holds at most one photo. setImage wraps the bitmap in a DrawableSticker and a StickerController,
 * and fit scales it to cover the cell once the cell has a size. onTouchEvent feeds touches to the
 * controller and redraws, and onDraw paints the sticker clipped to the bounds. reset drops both
 * objects, after which touches go to the plain View handling.
 */
package photoframe.photoeditor.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * One collage cell: shows a photo as a DrawableSticker, first filling the cell and centred in it,
 * and lets the user drag, pinch-zoom and turn it with a StickerController. Drawing is clipped to
 * the cell.
 */
public class PhotoSortrView extends View {
    private Sticker sticker;
    private StickerController controller;
    /**
     * True while a photo is set but not yet fitted, because the cell has no size yet.
     */
    private boolean needsFit;

    public PhotoSortrView(Context context) {
        super(context);
    }

    public PhotoSortrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes the photo together with its position, zoom and angle.
     */
    public void reset() {
        sticker = null;
        controller = null;
        needsFit = false;
        invalidate();
    }

    public void setImage(Context context, Bitmap bitmap) {
        sticker = new DrawableSticker(new BitmapDrawable(context.getResources(), bitmap));
        sticker.update(context, 0f, 0f);
        controller = new StickerController(sticker);
        needsFit = true;
        // If the view is not laid out yet, fit does nothing now and onSizeChanged fits it later.
        fit();
        invalidate();
    }

    /**
     * Centres the photo and scales it so that it just covers the cell.
     */
    private void fit() {
        if (!needsFit || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        needsFit = false;
        // Cover scale takes the larger of the two ratios, so one side fits exactly and the other
        // overflows and is clipped. For example, a 300x200 cell and a 600x300 photo give max(0.5,
        // 0.667) = 0.667, showing 400x200.
        float scale = Math.max(getWidth() / (float) sticker.getWidth(), getHeight() / (float) sticker.getHeight());
        StickerController.PosAndScale fitted = new StickerController.PosAndScale();
        // Angle 0 drops any rotation, and the centre goes to the middle of the cell.
        fitted.set(getWidth() / 2f, getHeight() / 2f, scale, 0f);
        sticker.updatePosition(fitted);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits only while a fit is still pending, so a later resize keeps the
        // user's position, zoom and angle.
        fit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sticker != null) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), getHeight());
            sticker.draw(canvas);
            canvas.restore();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller == null) {
            return super.onTouchEvent(event);
        }
        controller.onTouchEvent(event);
        invalidate();
        return true;
    }
}
