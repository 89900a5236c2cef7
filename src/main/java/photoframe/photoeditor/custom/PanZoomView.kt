/*
 * Draws a bitmap that fills the view and lets the user pan it with one finger and zoom it with a
 * pinch. setImageBitmap marks a fit as pending, and the next onDraw sets the scale to the smallest
 * value at which the bitmap covers the view. Every draw then clamps the scale and the offsets to
 * keep the bitmap covering the view. onTouchEvent feeds the ScaleGestureDetector, whose listener
 * changes the scale, and turns drags into changes of translateX and translateY before asking for a
 * redraw. Any touch also takes the linked StickerView out of edit mode.
 */
package photoframe.photoeditor.custom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import photoframe.photoeditor.sticker.StickerView

class PanZoomView : AppCompatImageView {

    internal var canvasWidth: Float = 0.toFloat()
    internal var canvasHeight: Float = 0.toFloat()
    /**
     * True until onDraw has fitted the current bitmap. It is set again only by setImageBitmap, so
     * assigning bitmap directly keeps the old scale and offsets.
     */
    private var fitPending = true
    private var activePointerId = -1
    private var lastTouchX: Float = 0.toFloat()
    private var lastTouchY: Float = 0.toFloat()
    private var translateX: Float = 0.toFloat()
    private var translateY: Float = 0.toFloat()
    private var mScaleDetector: ScaleGestureDetector? = null
    private var mScaleFactor = 1f
    /**
     * Smallest scale at which the bitmap covers the view; onDraw never draws below it, whatever
     * the pinch listener sets.
     */
    private var mFit = 0f
    private var viewHeight: Float = 0.toFloat()
    private var viewWidth: Float = 0.toFloat()
    var panEnabled = true
    var zoomEnabled = true
    private var mCurrentView: StickerView? = null

    var currentStickerView: StickerView?
        get() = mCurrentView
        set(stickerView) {
            mCurrentView = stickerView
        }

    var bitmap: Bitmap? = null
        set(bmp) {
            field = bmp
            invalidate()
        }

    constructor(context: Context) : super(context) {
        initScaleDetector()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initScaleDetector()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initScaleDetector()
    }

    fun setStickerView(mCurrentView: StickerView) {
        this.mCurrentView = mCurrentView
    }

    /**
     * Wraps the current bitmap in a new BitmapDrawable on every call instead of returning the
     * drawable held by the base class.
     */
    override fun getDrawable(): BitmapDrawable = BitmapDrawable(context.resources, bitmap)

    private fun resetScale() {
        mScaleFactor = 1.0f
    }

    private fun initScaleDetector() {
        mScaleDetector = ScaleGestureDetector(context, ScaleListener())
    }

    private fun resetTranslation() {
        translateX = 0.0f
        translateY = 0.0f
    }

    override fun onDraw(canvas: Canvas) {
        val bmp = bitmap

        if (bmp == null) {
            Log.w("PanZoomView", "nothing to draw - bitmap is null")
            super.onDraw(canvas)
            return
        }

        // Needs viewWidth and viewHeight from onSizeChanged. Example: a 1080x1920 view and a
        // 1000x1000 bitmap give wScale 1.08 and hScale 1.92, so mFit is 1.92 and the bitmap's
        // height exactly fills the view.
        if (fitPending && bmp.height > 0 && bmp.width > 0) {
            val wScale = viewWidth / bmp.width
            val hScale = viewHeight / bmp.height
            this.mFit = Math.max(wScale, hScale)
            Log.d("PanZoomView", "minScaleFactor: $mFit")
            mScaleFactor = mFit
            translateY = 0f
            translateX = 0f
            fitPending = false
        }

        // ensure we never draw space outside of the image rect

        mScaleFactor = Math.max(mScaleFactor, mFit)

        canvasHeight = canvas.height.toFloat()
        canvasWidth = canvas.width.toFloat()

        canvas.save()

        // don't let the user pan anywhere that will leave line of the image
        // between that edge and the far edge of the screen

        val maxX = 0
        // The offset is applied twice, once by canvas.translate and again as drawBitmap's
        // position, so the bitmap moves by twice the translation in scaled units. Halving the gap
        // keeps its far edge at the view edge. With the example above, minX = (562.5 - 1000) / 2,
        // truncated to -218, and minY is 0, so only sideways panning is possible.
        val minX = ((viewWidth / mScaleFactor - bmp.width) / 2.0f).toInt()
        val maxY = 0
        val minY = ((viewHeight / mScaleFactor - bmp.height) / 2.0f).toInt()

        Log.d("PanZoomView", "minX: $minX maxX: $maxX minY: $minY maxY: $maxY")

        if (translateX > maxX) {
            translateX = maxX.toFloat()
        }
        if (translateX < minX) {
            translateX = minX.toFloat()
        }

        if (translateY > maxY) {
            translateY = maxY.toFloat()
        }
        if (translateY < minY) {
            translateY = minY.toFloat()
        }

        // Scale comes before translate, so the offsets are in bitmap pixels and are multiplied by
        // mScaleFactor on screen.
        canvas.scale(mScaleFactor, mScaleFactor)
        canvas.translate(translateX, translateY)

        super.onDraw(canvas) // do anything we need to from the base class before drawing the bitmap

        canvas.drawBitmap(bmp, translateX, translateY, null)

        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        viewHeight = h.toFloat()
        viewWidth = w.toFloat()
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Every touch on the photo ends editing of the current sticker, if one is set.
        mCurrentView?.isInEdit = false
        // let the ScaleGestureDetector inspect all events.
        if (zoomEnabled) {
            mScaleDetector!!.onTouchEvent(ev)
        }

        if (panEnabled) {
            val pointerIndex: Int

            // Masking drops the pointer index bits, so multi-finger events match the plain action
            // codes.
            when (ev.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    val x = ev.x
                    val y = ev.y

                    lastTouchX = x
                    lastTouchY = y
                    activePointerId = ev.getPointerId(0)
                }

                MotionEvent.ACTION_MOVE -> {
                    pointerIndex = ev.findPointerIndex(activePointerId)
                    val x = ev.getX(pointerIndex)
                    val y = ev.getY(pointerIndex)

                    // Only move if the ScaleGestureDetector isn't processing a gesture.
                    if (!mScaleDetector!!.isInProgress) {
                        val dx = x - lastTouchX
                        val dy = y - lastTouchY

                        // Divided by twice the scale because the offset is applied twice at scale
                        // mScaleFactor. A 100 px drag at scale 2 adds 25 to translateX, which
                        // moves the bitmap 2 × 25 × 2 = 100 px, so it tracks the finger.
                        val moveX = dx / (mScaleFactor * 2)
                        val moveY = dy / (mScaleFactor * 2)
                        translateX += moveX
                        translateY += moveY

                        Log.v("PanZoomView", "moving by $moveX,$moveY mScaleFactor: $mScaleFactor")

                        invalidate()
                    }

                    // Updated even while a pinch is in progress, so the first move after the pinch
                    // does not jump.
                    lastTouchX = x
                    lastTouchY = y
                }

                MotionEvent.ACTION_UP -> {
                    activePointerId = -1
                }

                MotionEvent.ACTION_CANCEL -> {
                    activePointerId = -1
                }

                MotionEvent.ACTION_POINTER_UP -> {
                    // Parsed as (action and mask) shr shift because Kotlin infix calls group left
                    // to right; the result is the index of the finger that lifted.
                    pointerIndex = ev.action and MotionEvent.ACTION_POINTER_INDEX_MASK shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    val pointerId = ev.getPointerId(pointerIndex)
                    if (pointerId == activePointerId) {
                        // pick a new pointer to pick up the slack
                        val newPointerIndex = if (pointerIndex == 0) 1 else 0
                        lastTouchX = ev.getX(newPointerIndex)
                        lastTouchY = ev.getY(newPointerIndex)
                        activePointerId = ev.getPointerId(newPointerIndex)
                    }
                }
            }
        }

        // Always true, so this view takes every gesture that starts on it.
        return true
    }

    override fun setImageBitmap(bmp: Bitmap) {
        bitmap = bmp
        // A new bitmap is refitted on the next draw, which then overrides the scale reset to 1
        // below.
        fitPending = true
        resetScale()
        resetTranslation()
        invalidate()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        // A BitmapDrawable's bitmap is drawn as above. Null clears the image, and any other
        // drawable is left to the base image view, which onDraw draws when there is no bitmap.
        if (drawable is BitmapDrawable) {
            setImageBitmap(drawable.bitmap)
        } else {
            bitmap = null
            super.setImageDrawable(drawable)
        }
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            mScaleFactor *= detector.scaleFactor
            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f))
            invalidate()
            return true
        }
    }
}
