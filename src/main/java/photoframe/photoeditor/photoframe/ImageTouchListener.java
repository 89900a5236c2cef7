/*
 * Moves, pinch-scales and rotates an image under touch by keeping a translation, a scale and a
 * rotation in fields and rebuilding the image matrix from them on every touch event. The move,
 * scale and rotate listeners only update those fields. onTouch feeds each event to all three
 * detectors first and then applies the result. The three-argument constructor centres the image on
 * the frame and creates the detectors, which onTouch requires. Touch-down also takes the sticker
 * out of edit mode and dims the frame until up or cancel.
 */
package photoframe.photoeditor.photoframe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.almeros.android.multitouch.MoveGestureDetector;
import com.almeros.android.multitouch.RotateGestureDetector;
import kotlin.jvm.internal.Intrinsics;
import photoframe.photoeditor.sticker.StickerView;

public final class ImageTouchListener implements View.OnTouchListener {
    /**
     * Accumulated angle in degrees, applied about the centre of the scaled image.
     */
    private float rotation;
    private StickerView stickerView;
    /**
     * translateX and translateY are the point, in view coordinates, where the image centre is
     * placed; they start at the frame's centre.
     */
    private float translateX;
    private float translateY;
    private ImageView imageView;
    private ImageView frameView;
    /**
     * Reused for every update and reset before each rebuild, so no earlier transform carries into
     * the next.
     */
    private final Matrix matrix = new Matrix();
    private float scale = 1.0f;
    private RotateGestureDetector rotateDetector;
    private MoveGestureDetector moveDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Intrinsic drawable size, read once in the constructor and used to find the image centre.
     */
    private int imageWidth;
    private int imageHeight;

    private final class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {

        public MoveListener() {
        }

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            if (detector == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                // Adds the detector's focus delta to the centre position, so the pan accumulates
                // across events.
                PointF moveVector = detector.getFocusDelta();
                translateX += moveVector.x;
                translateY += moveVector.y;
                return true;
            }
        }
    }

    private final class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {

        public RotateListener() {
        }

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            if (detector == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // The detector's delta is subtracted, so the stored angle turns opposite to the
            // detector's sign.
            rotation -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        public ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Intrinsics.checkParameterIsNotNull(detector, "detector");
            scale *= detector.getScaleFactor();
            // Clamps the product: at scale 8, a factor of 1.5 gives 12, which is cut to 10; the
            // floor keeps the image from shrinking below a tenth.
            scale = Math.max(0.1f, Math.min(scale, 10.0f));
            return true;
        }
    }

    /**
     * Leaves the detectors null, so onTouch throws at its first event; the three-argument
     * constructor is the one that makes this listener usable.
     */
    public ImageTouchListener() {
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        Intrinsics.checkParameterIsNotNull(event, "event");
        ScaleGestureDetector scaleGestureDetector = this.scaleDetector;
        if (scaleGestureDetector != null) {
            // All three detectors see each event before the matrix is rebuilt, so a single event
            // can change scale, rotation and position together.
            scaleGestureDetector.onTouchEvent(event);
            RotateGestureDetector rotateGestureDetector = this.rotateDetector;
            if (rotateGestureDetector != null) {
                rotateGestureDetector.onTouchEvent(event);
                MoveGestureDetector moveGestureDetector = this.moveDetector;
                if (moveGestureDetector != null) {
                    moveGestureDetector.onTouchEvent(event);
                    float centerX = (((float) this.imageWidth) * this.scale) / 2.0f;
                    float centerY = (((float) this.imageHeight) * this.scale) / 2.0f;
                    // Scale first, then rotate about the scaled centre, then shift that centre to
                    // the translate point. Example: a 200 by 100 image at scale 2 has centre (200,
                    // 100); with translate (300, 400) it moves by (100, 300) and its centre lands
                    // at (300, 400).
                    this.matrix.reset();
                    this.matrix.postScale(this.scale, this.scale);
                    this.matrix.postRotate(this.rotation, centerX, centerY);
                    this.matrix.postTranslate(this.translateX - centerX, this.translateY - centerY);
                    ImageView target = this.imageView;
                    if (target != null) {
                        target.setImageMatrix(this.matrix);
                        // Up and cancel restore full opacity.
                        // Every path returns true, so the whole gesture
                        // stream keeps arriving here.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Each touch-down on the image ends sticker editing and dims the
                                // frame to 60 percent opacity.
                                StickerView sticker = this.stickerView;
                                if (sticker != null) {
                                    sticker.setInEdit(false);
                                }
                                ImageView pressedFrame = this.frameView;
                                if (pressedFrame != null) {
                                    pressedFrame.setAlpha(0.6f);
                                    return true;
                                }
                                return true;
                            case MotionEvent.ACTION_UP:
                                break;
                            case MotionEvent.ACTION_MOVE:
                                return true;
                            case MotionEvent.ACTION_CANCEL:
                                break;
                            // getAction is not masked, so a second finger's down or up carries
                            // pointer-index bits and falls here, leaving the frame's alpha
                            // unchanged.
                            default:
                                return true;
                        }
                        ImageView releasedFrame = this.frameView;
                        if (releasedFrame != null) {
                            releasedFrame.setAlpha(1.0f);
                            return true;
                        }
                        return true;
                    }
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * Registers the sticker whose edit mode each touch-down clears; without it that step is
     * skipped.
     */
    public final void setStickerView(StickerView stickerView) {
        Intrinsics.checkParameterIsNotNull(stickerView, "stickerView");
        this.stickerView = stickerView;
    }

    /**
     * Requires a non-null frame and an image that already has a drawable; either one missing
     * throws during construction.
     */
    public ImageTouchListener(Activity activity, ImageView image, ImageView frame) {
        Intrinsics.checkParameterIsNotNull(activity, "context");
        Intrinsics.checkParameterIsNotNull(image, "v");
        this.imageView = image;
        this.frameView = frame;
        activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        if (frame == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Starts the image centre at the frame's centre, using the frame's current width and
        // height.
        this.translateX = ((float) frame.getWidth()) / 2.0f;
        this.translateY = ((float) frame.getHeight()) / 2.0f;
        Drawable drawable = image.getDrawable();
        Intrinsics.checkExpressionValueIsNotNull(drawable, "d");
        this.imageHeight = drawable.getIntrinsicHeight();
        this.imageWidth = drawable.getIntrinsicWidth();
        // With scale still 1, this gives the first-touch matrix without rotation: a 200 by 100
        // drawable on a 400 by 600 frame is shifted by (100, 250).
        float centerX = (((float) this.imageWidth) * this.scale) / 2.0f;
        float centerY = (((float) this.imageHeight) * this.scale) / 2.0f;
        this.matrix.postScale(this.scale, this.scale);
        this.matrix.postTranslate(this.translateX - centerX, this.translateY - centerY);
        ImageView target = this.imageView;
        if (target != null) {
            target.setImageMatrix(this.matrix);
            this.scaleDetector = new ScaleGestureDetector(activity, new ScaleListener());
            this.rotateDetector = new RotateGestureDetector(activity, new RotateListener());
            this.moveDetector = new MoveGestureDetector(activity, new MoveListener());
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }
}
