/*
 * A sticker that paints an Android Drawable rotated about its box center. update() sizes the box
 * from the drawable's intrinsic size. On the first call it auto-fits the box to the screen; on
 * later calls it reapplies the stored transform.
 */
package photoframe.photoeditor.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DrawableSticker extends Sticker {
    private Drawable drawable;
    private static double SCALE_FACTOR = 0.75;

    static {
        new Companion(null);
    }

    public DrawableSticker(Drawable mDrawable) {
        super();
        Intrinsics.checkParameterIsNotNull(mDrawable, "mDrawable");

        this.drawable = mDrawable;

    }

    @Override
    public void draw(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        canvas.save();
        float centerX = (getRight() + getLeft()) / (float) 2;
        float centerY = (getBottom() + getTop()) / (float) 2;
        this.drawable.setBounds((int) getLeft(), (int) getTop(), (int) getRight(), (int) getBottom());
        // Translating to the center, rotating and translating back makes the drawable spin in
        // place. save/restore keeps this transform from affecting later draws on the same canvas.
        canvas.translate(centerX, centerY);
        // The stored angle is in radians, and Canvas.rotate takes degrees, so pi becomes 180.
        canvas.rotate((getAngle() * 180.0f) / ((float) Math.PI));
        canvas.translate(-centerX, -centerY);
        this.drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void update(Context context, float pivotX, float pivotY) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Resources res = context.getResources();
        Intrinsics.checkExpressionValueIsNotNull(res, "context.resources");
        updateScreenSize(res);
        setPivotX(pivotX);
        setPivotY(pivotY);
        setWidth(this.drawable.getIntrinsicWidth());
        setHeight(this.drawable.getIntrinsicHeight());

        float scale;
        float scaleY;
        // On the first update only, the scale makes the drawable's longer side span 75% of the
        // longer screen side. For example, a 1080x2340 screen and a 500x300 drawable give
        // 2340/500*0.75 = 3.51 on both axes. After the flag is cleared, later calls keep the
        // current center and scales and ignore the pivot arguments.
        if (isNeedsScale()) {
            float longerScreenSide = (float) Math.max(getScreenWidth(), getScreenHeight());
            scale = (float) ((longerScreenSide / (float) Math.max(getWidth(), getHeight())) * SCALE_FACTOR);
            setNeedsScale(false);
            scaleY = scale;

        } else {
            pivotX = getCenterXValue();
            pivotY = getCenterYValue();
            scale = getScaleX();
            scaleY = getScaleY();
            getAngle();
        }
        setTransform(pivotX, pivotY, scale, scaleY, getAngle());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
