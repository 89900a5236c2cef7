/*
 * Holds the shared geometry of a sticker on a canvas: its unscaled size, the screen size, and a
 * transform of center, per-axis scale and angle, from which an axis-aligned box is derived.
 * Subclasses set width and height in update() and then call setTransform. setTransform is the only
 * place the box edges are recomputed, so the size must be set before it runs. draw()
 * implementations read the box, updatePosition applies a PosAndScale from StickerController, and
 * contains() hit-tests a touch point against the box.
 */
package photoframe.photoeditor.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public abstract class Sticker implements Serializable {
    /**
     * Starts true so a subclass's first update() can auto-fit the sticker; the subclass clears it
     * afterwards.
     */
    private boolean needsScale = true;
    private int width;
    private int height;
    private int screenWidth;
    private int screenHeight;
    private float centerX;
    private float centerY;
    private float scaleX;
    private float scaleY;
    private float angle;
    /**
     * The box edges are derived only in setTransform, from the center, the scale and the unscaled
     * size.
     */
    private float left;
    private float right;
    private float top;
    private float bottom;
    private final int padding = 40;
    protected final void setNeedsScale(boolean value) {
        this.needsScale = value;
    }

    protected final void setWidth(int value) {
        this.width = value;
    }

    public final float getCenterY() {
        return this.centerY;
    }
    public abstract void draw(Canvas canvas);

    public abstract void update(Context context, float pivotX, float pivotY);

    protected final float getAngle() {
        return this.angle;
    }

    protected final float getCenterXValue() {
        return this.centerX;
    }

    protected final float getCenterYValue() {
        return this.centerY;
    }

    protected final  void setPivotX(float pivotX) {

    }

    protected final  void setPivotY(float pivotY) {

    }

    protected final int getScreenHeight() {
        return this.screenHeight;
    }

    protected final int getScreenWidth() {
        return this.screenWidth;
    }

    protected final boolean isNeedsScale() {
        return this.needsScale;
    }

    protected final int getHeight() {
        return this.height;
    }

    protected final float getRight() {
        return this.right;
    }

    protected final float getBottom() {
        return this.bottom;

    }


    protected final float getLeft() {
        return this.left;
    }

    protected final float getTop() {
        return this.top;
    }
    protected final float getScaleX() {
        return this.scaleX;
    }

    protected final float getScaleY() {
        return this.scaleY;
    }


    protected final int getWidth() {
        return this.width;
    }

    public final float getScaleXValue() {
        return this.scaleX;
    }

    public final float getScaleYValue() {
        return this.scaleY;
    }

    protected final void setHeight(int value) {
        this.height = value;

    }
    public final float getCenterX() {
        return this.centerX;
    }
    protected final void updateScreenSize(Resources res) {
    Intrinsics.checkParameterIsNotNull(res, "res");
    DisplayMetrics displayMetrics = res.getDisplayMetrics();
    int displayWidth;
    int displayHeight;
        // Display metrics can report width and height in either order, so this orders them by
        // orientation. screenWidth is the longer side in landscape and the shorter side otherwise.
        // For example, 1080x2340 pixels gives 2340x1080 in landscape and 1080x2340 in portrait.
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        displayWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        displayHeight = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    } else {
        displayWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        displayHeight = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

        this.screenWidth = displayWidth;
        this.screenHeight = displayHeight;
    }
    private final int FLAG_DEFAULT = 1;
    private  final int FLAG_INDEPENDENT_SCALE = 2;
    /**
     * flags starts as FLAG_DEFAULT. Unless the FLAG_INDEPENDENT_SCALE bit is set, both axes take
     * the uniform getScale() value in updatePosition.
     */
    private int flags = this.FLAG_DEFAULT;

    public final boolean updatePosition(StickerController.PosAndScale newImgPosAndScale) {
        Intrinsics.checkParameterIsNotNull(newImgPosAndScale, "newImgPosAndScale");
        float scaleX = (this.flags & this.FLAG_INDEPENDENT_SCALE) != 0 ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale();
        float scaleY = (this.flags & this.FLAG_INDEPENDENT_SCALE) != 0 ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale();
        return this.setTransform(newImgPosAndScale.getCenterX(), newImgPosAndScale.getCenterY(), scaleX, scaleY, newImgPosAndScale.getAngle());
    }

    protected final boolean setTransform(float centerX, float centerY, float scaleX, float scaleY, float angle) {
        // Half sizes use integer division of the size before scaling
        float halfWidth = this.width / 2 * scaleX;
        float halfHeight = this.height / 2 * scaleY;
        // With width 101 and scaleX 2, the half width is 50*2 = 100, so left and right end up 200
        // apart rather than 202. The method returns true in every case.
        this.left = centerX - halfWidth;
        this.top = centerY - halfHeight;
        this.right = centerX + halfWidth;
        this.bottom = centerY + halfHeight;
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.angle = angle;
        return true;
    }
    /**
     * Inclusive test against the stored box edges. The angle is not applied, so the test uses the
     * box exactly as setTransform left it.
     */
    public final boolean contains(float x, float y) {
        float left = this.left;
        float right = this.right;
        if (x >= left && x <= right) {
            float top = this.top;
            float bottom = this.bottom;
            return y >= top && y <= bottom;
        } else {
            return false;
        }
    }
    public final float getRotation() {
        return this.angle;
    }
}
