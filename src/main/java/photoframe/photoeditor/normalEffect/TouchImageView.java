/*
 * Pinch zoom and drag pan are kept as two values, zoom and the top-left offset. Every change goes
 * through keepInView and apply, which rebuild the image matrix from them. fitImage resets both
 * whenever the bitmap or the view size changes. A ScaleGestureDetector drives zoomBy, and
 * onTouchEvent follows one tracked finger for panning.
 */
package photoframe.photoeditor.normalEffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose image the user zooms (pinch) and pans (drag). The image starts fitted into
 * the view and centred. Its place is a scale and an offset: getCurrentZoom() is view pixels per
 * image pixel and getTransForm() is the image's top-left corner in view pixels, so a touch at
 * (x, y) is on image pixel ((x - transForm.x) / zoom, (y - transForm.y) / zoom).
 */
public class TouchImageView extends AppCompatImageView {

    /** The user may zoom in up to this many times the fitted size, and not out of it. */
    private static final float MAX_ZOOM = 4f;

    private final Matrix imageMatrix = new Matrix();
    /**
     * Zoom that fits the whole image in the view; it is the lower zoom limit and the base that
     * MAX_ZOOM multiplies.
     */
    private float fitZoom = 1f;
    private float zoom = 1f;
    private float transX;
    private float transY;
    private boolean panEnabled = true;
    /**
     * Last position of the tracked finger, so each move pans by the distance since the previous
     * event.
     */
    private float lastX;
    private float lastY;
    /**
     * Id of the finger that drives panning; ids stay with a finger while indexes shift as other
     * fingers lift.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Any new bitmap starts fitted, dropping the previous zoom and pan.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Turns dragging the image on or off; pinch zoom stays. */
    public void setPan(boolean pan) {
        this.panEnabled = pan;
    }

    /** The image's top-left corner in view pixels. */
    public PointF getTransForm() {
        return new PointF(transX, transY);
    }

    /** View pixels per image pixel. */
    public float getCurrentZoom() {
        return zoom;
    }

    /** Fits the whole image in the view, centred. */
    private void fitImage() {
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        // Without a drawable of known size, or before layout, the matrix goes back to identity.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || vw == 0 || vh == 0) {
            zoom = fitZoom = 1f;
            transX = transY = 0f;
            apply();
            return;
        }
        // For example, a 400x300 view and an 800x400 image give min(0.5, 0.75) = 0.5, so the image
        // shows at 400x200, and the offsets below come to 0 and 50.
        fitZoom = Math.min((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight());
        zoom = fitZoom;
        transX = (vw - d.getIntrinsicWidth() * zoom) / 2f;
        transY = (vh - d.getIntrinsicHeight() * zoom) / 2f;
        apply();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamped to fitZoom..4·fitZoom. With fitZoom 0.5, zoom 1.8 and factor 1.5, the 2.7
        // becomes 2.0, and f is 2.0/1.8.
        float newZoom = Math.max(fitZoom, Math.min(zoom * factor, fitZoom * MAX_ZOOM));
        float f = newZoom / zoom;
        // the image point under the focus stays under it
        transX = focusX - (focusX - transX) * f;
        transY = focusY - (focusY - transY) * f;
        zoom = newZoom;
        // Re-clamps the offset, since zooming about the focus can pull an edge inside the view.
        keepInView();
        apply();
    }

    /** Keeps an image larger than the view covering it, and a smaller one centred. */
    private void keepInView() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        float iw = d.getIntrinsicWidth() * zoom;
        float ih = d.getIntrinsicHeight() * zoom;
        // For an image wider than the view, transX stays between width − iw and 0; for example,
        // 800 wide in a 400 view allows -400..0.
        transX = iw <= getWidth() ? (getWidth() - iw) / 2f : Math.min(0f, Math.max(getWidth() - iw, transX));
        transY = ih <= getHeight() ? (getHeight() - ih) / 2f : Math.min(0f, Math.max(getHeight() - ih, transY));
    }

    private void apply() {
        imageMatrix.reset();
        // Scale first, then translate, so the offset is in view pixels and is not itself scaled.
        imageMatrix.postScale(zoom, zoom);
        imageMatrix.postTranslate(transX, transY);
        setImageMatrix(imageMatrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so its callback may zoom before the pan logic below
        // runs.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                // The tracked finger is not in this event, so the move is ignored.
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                // During a pinch the position is still tracked, so panning resumes without a jump.
                if (panEnabled && !scaleDetector.isInProgress()) {
                    transX += x - lastX;
                    transY += y - lastY;
                    keepInView();
                    apply();
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = event.getActionIndex();
                if (event.getPointerId(index) == activePointerId) {
                    // Hands tracking to the other of the first two fingers, with its position, so
                    // the pan does not jump.
                    int other = index == 0 ? 1 : 0;
                    lastX = event.getX(other);
                    lastY = event.getY(other);
                    activePointerId = event.getPointerId(other);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        return true;
    }
}
