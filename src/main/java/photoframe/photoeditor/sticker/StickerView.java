/*
 * The matrix maps bitmap pixels to view pixels and is the sticker's only geometry. setBitmap seeds
 * it, the flip, rotate and centre helpers post changes about the current centre, and touch moves
 * post translations, scales and rotations onto it. corners and center map bitmap points through
 * it, and onDraw, the handle hit tests and onSticker all build on those. mode records which
 * gesture the first touch started, so later moves know what to apply.
 */
package photoframe.photoeditor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker laid over a photo. The view fills its parent; the sticker bitmap is drawn through a
 * matrix that the user changes by touch: one finger on the sticker moves it, one finger on the
 * bottom-right handle (or two fingers) scales and rotates it, a tap on the top-left handle deletes
 * it. Handles and border show only while the sticker is in edit. Touches outside the sticker are
 * not taken, so they reach the views beneath.
 */
public class StickerView extends View {

    /** What the editor hears from a sticker. */
    public interface StickerOperationListener {
        /** The delete handle was tapped. */
        void onDelete();

        /** The sticker was touched: it asks to become the one in edit. */
        void onEdit(StickerView stickerView);

        /** The sticker was touched: it asks to be the top one. */
        void onBringToFront(StickerView stickerView);
    }

    /**
     * Gesture kinds: none, dragging the body, dragging the resize handle, and two fingers.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_HANDLE = 2;
    private static final int MODE_PINCH = 3;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint resizePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels; it is the drawn handle radius and the base of the larger touch radius in
     * onHandle.
     */
    private final float handleRadius;
    private boolean inEdit;
    /**
     * Set once the user or a centre call places the sticker; from then on a size change no longer
     * re-centres it.
     */
    private boolean moved;
    private StickerOperationListener operationListener;

    private int mode = MODE_NONE;
    private float lastX;
    private float lastY;
    /**
     * lastDistance and lastAngle (degrees) hold the previous reading, so each move applies only
     * the change since then.
     */
    private float lastDistance;
    private float lastAngle;

    public StickerView(Context context) {
        super(context);
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        deletePaint.setColor(Color.RED);
        resizePaint.setColor(Color.BLUE);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the bitmap, scaled so its longer side is half the shorter side of the area it goes on
     * (width x height, the photo's size) and centred there.
     */
    public void setBitmap(Bitmap bitmap, int height, int width) {
        this.bitmap = bitmap;
        moved = false;
        place(width, height);
        invalidate();
    }

    private void place(int width, int height) {
        matrix.reset();
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        // For example, a 600x400 photo gives side 200; a 100x50 bitmap then gets scale 2, shows at
        // 200x100 and is placed at (200, 150).
        float side = Math.min(width, height) / 2f;
        // A zero-sized area leaves the bitmap at its own size.
        float scale = side > 0 ? side / Math.max(bitmap.getWidth(), bitmap.getHeight()) : 1f;
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Until the user moves it, the sticker sits in the middle of the view it is laid out in.
        if (!moved && bitmap != null) {
            float[] c = center();
            // Moves the sticker's mapped centre to the view's middle, keeping any scale or
            // rotation.
            matrix.postTranslate(w / 2f - c[0], h / 2f - c[1]);
        }
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public boolean isInEdit() {
        return inEdit;
    }

    public void setOperationListener(StickerOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /** Puts the sticker's centre on the middle of the given width. */
    public void centerHorizontal(int width) {
        float[] c = center();
        matrix.postTranslate(width / 2f - c[0], 0);
        // Marks the sticker as placed, so a later size change leaves it where it is.
        moved = true;
        invalidate();
    }

    /** Puts the sticker's centre on the middle of the given height. */
    public void centerVertical(int height) {
        float[] c = center();
        matrix.postTranslate(0, height / 2f - c[1]);
        moved = true;
        invalidate();
    }

    /** Mirrors the sticker left to right about its centre. */
    public void flipHorizontal() {
        float[] c = center();
        // Mirroring maps the bitmap's own corners to the other side. After a horizontal flip, the
        // delete handle, drawn at the bitmap's top-left corner, is on the right.
        matrix.postScale(-1f, 1f, c[0], c[1]);
        invalidate();
    }

    /** Mirrors the sticker top to bottom about its centre. */
    public void flipVertical() {
        float[] c = center();
        matrix.postScale(1f, -1f, c[0], c[1]);
        invalidate();
    }

    /** Turns the sticker by the given degrees (clockwise) about its centre. */
    public void rotate(float degrees) {
        float[] c = center();
        matrix.postRotate(degrees, c[0], c[1]);
        invalidate();
    }

    /** Sticker opacity, 0 (clear) .. 255 (opaque). */
    public void setStickerAlpha(int alpha) {
        // Only the bitmap uses this paint, so the border and handles stay opaque.
        bitmapPaint.setAlpha(alpha);
        invalidate();
    }

    /** The sticker's corners in view pixels: left-top, right-top, right-bottom, left-bottom. */
    private float[] corners() {
        float w = bitmap == null ? 0 : bitmap.getWidth();
        float h = bitmap == null ? 0 : bitmap.getHeight();
        // Corner points of the untransformed bitmap as x, y pairs, mapped in place.
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    private float[] center() {
        float[] pts = {bitmap == null ? 0 : bitmap.getWidth() / 2f, bitmap == null ? 0 : bitmap.getHeight() / 2f};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            float[] p = corners();
            for (int i = 0; i < 4; i++) {
                // j wraps 3 to 0, so the fourth line closes the outline.
                int j = (i + 1) % 4;
                canvas.drawLine(p[2 * i], p[2 * i + 1], p[2 * j], p[2 * j + 1], borderPaint);
            }
            // delete handle: a red disc with a white cross on the top-left corner
            float r = handleRadius / 2f;
            canvas.drawCircle(p[0], p[1], handleRadius, deletePaint);
            canvas.drawLine(p[0] - r, p[1] - r, p[0] + r, p[1] + r, markPaint);
            canvas.drawLine(p[0] - r, p[1] + r, p[0] + r, p[1] - r, markPaint);
            // scale/rotate handle: a blue disc on the bottom-right corner
            canvas.drawCircle(p[4], p[5], handleRadius, resizePaint);
        }
    }

    private boolean onHandle(float x, float y, float hx, float hy) {
        float dx = x - hx;
        float dy = y - hy;
        // 2.25 is 1.5 squared, so a touch counts within 1.5 handle radii of the handle's centre;
        // with 12 dp handles that is 18 dp.
        return dx * dx + dy * dy <= handleRadius * handleRadius * 2.25f;
    }

    private boolean onSticker(float x, float y) {
        Matrix inverse = new Matrix();
        // invert fails on a singular matrix, such as one with scale 0, and then nothing counts as
        // a hit.
        if (bitmap == null || !matrix.invert(inverse)) {
            return false;
        }
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        // The hit test runs in bitmap space, so it follows rotation and flips; the edges count as
        // inside.
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= bitmap.getWidth() && pt[1] <= bitmap.getHeight();
    }

    private static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        // Degrees, the unit postRotate takes.
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] p = corners();
                // The delete handle is tested first, so where it overlaps the sticker a tap
                // deletes, and onEdit is not called.
                if (inEdit && onHandle(x, y, p[0], p[1])) {
                    if (operationListener != null) {
                        operationListener.onDelete();
                    }
                    mode = MODE_NONE;
                    return true;
                }
                if (inEdit && onHandle(x, y, p[4], p[5])) {
                    float[] c = center();
                    // Starting distance and angle from the centre to the finger, so the handle
                    // scales and turns the sticker about its centre.
                    lastDistance = distance(c[0], c[1], x, y);
                    lastAngle = angle(c[0], c[1], x, y);
                    mode = MODE_HANDLE;
                } else if (onSticker(x, y)) {
                    lastX = x;
                    lastY = y;
                    mode = MODE_MOVE;
                } else {
                    mode = MODE_NONE;
                    // Returning false on a down lets the touch reach views beneath, and this view
                    // gets no more events of that gesture.
                    return false;
                }
                if (operationListener != null) {
                    operationListener.onEdit(this);
                    operationListener.onBringToFront(this);
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger pinches only if the first one grabbed the sticker or its handle.
                if (mode != MODE_NONE && event.getPointerCount() >= 2) {
                    // Pointers 0 and 1 are measured, here and in the pinch moves below.
                    lastDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    mode = MODE_PINCH;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == MODE_HANDLE) {
                    float[] c = center();
                    turn(c[0], c[1], distance(c[0], c[1], x, y), angle(c[0], c[1], x, y));
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                    float[] c = center();
                    turn(c[0], c[1],
                            distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)),
                            angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
                } else {
                    // In pinch mode with fewer than two fingers nothing changes, but the event is
                    // still claimed.
                    return mode != MODE_NONE;
                }
                // Any applied move marks the sticker as placed by the user.
                moved = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left on the sticker goes on moving it
                if (mode == MODE_PINCH) {
                    // Picks the other of the first two fingers; for example, lifting index 0 keeps
                    // index 1.
                    int keep = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(keep);
                    lastY = event.getY(keep);
                    // Dragging continues from that finger's current position, so the sticker does
                    // not jump.
                    mode = MODE_MOVE;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final up is claimed only if this view was handling a gesture.
                boolean taken = mode != MODE_NONE;
                mode = MODE_NONE;
                return taken;
            default:
                return mode != MODE_NONE;
        }
    }

    /** Scales and rotates about (cx, cy) by how far distance and angle went since the last event. */
    private void turn(float cx, float cy, float distance, float angle) {
        // Scales by the ratio since the last event; for example, 50 then 75 pixels gives 1.5. A
        // zero distance skips scaling, so there is no division by zero and no collapse to nothing.
        if (lastDistance > 0 && distance > 0) {
            float scale = distance / lastDistance;
            matrix.postScale(scale, scale, cx, cy);
        }
        // A reading that crosses ±180, say from 179 to -179, gives -358, which turns the same as
        // +2.
        matrix.postRotate(angle - lastAngle, cx, cy);
        lastDistance = distance;
        lastAngle = angle;
    }
}
