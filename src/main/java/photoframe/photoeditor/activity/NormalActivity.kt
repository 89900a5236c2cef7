/*
 * Runs a frame editor screen where a photo is loaded in the background, a downloaded frame for the
 * chosen type is scaled over it, and the user can erase parts of the frame with a soft brush,
 * switch frames, add stickers, flip, fade the frame and save the composed layout as a JPEG. Input
 * arrives through the shared PhotoState object and PhotoDatabase: ImageLoadTask sets the photo and
 * orientation, loadFrame picks the frame and thumbnail list, and setupTouchImage followed by
 * resetCanvas builds the bitmaps that erasing draws into. Erase strokes are kept as paths in
 * index-aligned lists with their widths and blur radii, so undo, redo and the history cap all
 * rebuild the display from baseBitmap. Actions that may first show an interstitial store their
 * view id in lastClickId, and the ad's close callback runs them afterwards. New photos from
 * gallery or camera pass through a crop and re-enter the same load path.
 */
package photoframe.photoeditor.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.theartofdev.edmodo.cropper.CropImage
import id.zelory.compressor.Compressor
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import photoframe.photoeditor.R
import photoframe.photoeditor.adapter.StickerThumbAdapter
import photoframe.photoeditor.adapter.ThumbnailAdapter
import photoframe.photoeditor.custom.GlobalClass
import photoframe.photoeditor.database.PhotoDatabase
import photoframe.photoeditor.file.FileUtil
import photoframe.photoeditor.file.ImagePicker
import photoframe.photoeditor.gallery.PhotoState
import photoframe.photoeditor.loader.LoadStickersTask
import photoframe.photoeditor.model.PhotoType
import photoframe.photoeditor.model.ThumbnailData
import photoframe.photoeditor.normalEffect.TouchImageView
import photoframe.photoeditor.sticker.StickerView

/**
 * Handles clicks for every toolbar button it registers, and receives frame and sticker picks from
 * the two thumbnail adapters through their listener callbacks.
 */
class NormalActivity : AppCompatActivity(), View.OnClickListener, ThumbnailAdapter.OnThumbnailSelectListener, StickerThumbAdapter.StickerListener {
    companion object {
        /**
         * Tag used for each Facebook interstitial log line.
         */
        private const val logTag = "Normal FbInterstitial"
    }
    /**
     * Assigned only in setupTouchImage, so anything that touches it depends on a frame having
     * loaded first.
     */
    private lateinit var touchImage: TouchImageView
    /**
     * Bitmap shown in touchImage: the fitted frame with erase strokes cleared out of it;
     * drawCanvas is the canvas that writes into it.
     */
    private var drawBitmap: Bitmap? = null
    /**
     * Mutable copy of the fitted frame that redrawStrokes starts from; strokes pushed out by the
     * history cap are baked into it, so it marks the point undo cannot go behind.
     */
    private var baseBitmap: Bitmap? = null
    /**
     * Output of fitBitmap, kept so the next resetCanvas can recycle it.
     */
    private var scaledBitmap: Bitmap? = null
    private var drawCanvas: Canvas? = null
    /**
     * Frame image scaled to the photo's pixel size; fitBitmap shrinks it to the screen.
     */
    private var frameBitmap: Bitmap? = null
    /**
     * Stroke being drawn, in bitmap coordinates; addCurrentPath stores it and swaps in a fresh
     * Path.
     */
    private var currentPath: Path = Path()
    private lateinit var frameAdapter: ThumbnailAdapter
    private lateinit var stickerAdapter: StickerThumbAdapter
    private val database = PhotoDatabase(this)
    private var frameItem: PhotoType? = null
    /**
     * Becomes "Horizontal" or "Vertical" once ImageLoadTask decodes the photo; the frame queries
     * use it as a key, so before that they receive the literal "null".
     */
    private var orientation: String = "null"
    /**
     * Brush width and blur in pixels for live drawing; the btn_opp presets set both together,
     * starting from 40 and 30.
     */
    private var strokeWidth = 40.0f
    private var blurRadius = 30.0f

    /**
     * Only while this is true does CanvasTouchListener turn touches into strokes.
     */
    private var isErasing: Boolean = false
    /**
     * Track whether touch_image is mirrored through scaleX and scaleY, so each flip button
     * toggles.
     */
    private var isFlippedH: Boolean = false
    private var isFlippedV: Boolean = false

    /**
     * Width saved with each stroke for replay: strokeWidth divided by the zoom at stroke start.
     */
    private var strokeSize = 0

    private var touchX = 0.0f
    private var touchY = 0.0f
    /**
     * Counts move events of the current stroke up to maxPoints; reset on down and up.
     */
    private var pointCount = 0
    /**
     * Set once a stroke point lands strictly inside the bitmap; only then is the stroke added to
     * the history.
     */
    private var hasPainted = false

    /**
     * Id of the last clicked control, replayed by the ad close callbacks after an interstitial.
     */
    private var lastClickId: Int = 0

    /**
     * Subtracted from touch y before mapping into bitmap coordinates.
     */
    private var offsetTop: Int = 0
    /**
     * Set in setupTouchImage; fitBitmap uses mainHeight for portrait frames and screenWidth for
     * landscape ones.
     */
    private var mainHeight = 0
    private var screenWidth = 0
    private lateinit var screenSize: Point

    private val imagePicker = ImagePicker(this)

    /**
     * Stickers in stacking order; onBringToFront moves one to the end.
     */
    private var stickerViews = ArrayList<View>()
    /**
     * The sticker currently in edit mode; selectSticker keeps at most one in that state.
     */
    private var activeSticker: StickerView? = null

    private val maxPoints = 200
    /**
     * When strokeHistory reaches this size, the oldest stroke is baked into baseBitmap before the
     * new one is added.
     */
    private val maxHistory = 100
    /**
     * strokeHistory, savedSizes and savedRadii are index-aligned, as are redoHistory, redoSizes
     * and redoRadii; undo, redo and replay read the same index from all three.
     */
    private val strokeHistory = ArrayList<Path>()
    private val redoHistory = ArrayList<Path>()
    private val savedSizes = java.util.Vector<Int>()
    private val savedRadii = java.util.Vector<Float>()
    private val redoSizes = java.util.Vector<Int>()
    private val redoRadii = java.util.Vector<Float>()

    /**
     * Attaches listeners to the interstitial the application holds for adProvider 1 or 2. Both log
     * lifecycle events to Firebase, and on close or dismiss they request the next ad and call
     * handleMenuAction(lastClickId), finishing the action that onClick or onOptionsItemSelected
     * put off by showing the ad.
     */
    private fun setupInterstitialAds() {
        val globalClass = applicationContext as GlobalClass
        globalClass.logFirebaseEvent("pf_NormalActivity")

        if (globalClass.adProvider == 1) {
            globalClass.admobInterstitial?.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    Log.e("AdMobInterstitial", "onAdClosed " + "Count " + globalClass.admobInterstitialRequests)
                    // Requests the next ad before replaying the deferred action.
                    globalClass.loadAdMobInterstitial()
                    globalClass.logFirebaseEvent("pf_AdmobInterstitialAd_onAdClosed")
                    handleMenuAction(lastClickId)
                }
                override fun onAdImpression() {
                    super.onAdImpression()
                    //Log impression
                    Log.e("AdMobInterstitial", "Impression " + "Count " + globalClass.admobInterstitialRequests)
                    globalClass.logFirebaseEvent("pf_AdmobInterstitialAd_onAdImpression")
                }
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    //Log loaded
                    Log.e("AdMobInterstitial", "Loaded "  + "Count " + globalClass.admobInterstitialRequests)
                    globalClass.logFirebaseEvent("pf_AdmobInterstitialAd_onAdLoaded")
                }
                override fun onAdOpened() {
                    super.onAdOpened()
                    Log.e("AdMobInterstitial", "Opened " + "Count " + globalClass.admobInterstitialRequests)
                    globalClass.logFirebaseEvent("pf_AdmobInterstitialAd_onAdOpened")
                }
                // Only logs; no action waits on a failed ad, because show() is called only when
                // the ad is already loaded.
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    //Log failed
                    Log.e("AdMobInterstitial", "Failed " + "Count " + globalClass.admobInterstitialRequests)
                    globalClass.logFirebaseEvent("pf_AdmobInterstitialAd_onAdFailedToLoad")
                }
            }
        }
        if (globalClass.adProvider == 2) {
            // Provider 2 uses the Facebook listener; its dismiss callback mirrors AdMob's
            // onAdClosed.
            val listener = object : InterstitialAdListener {
                override fun onInterstitialDisplayed(ad: Ad) {
                    // Interstitial displayed callback
                    Log.e(logTag, "onInterstitialDisplayed")
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onInterstitialDisplayed")
                }

                override fun onInterstitialDismissed(ad: Ad) {
                    // Interstitial dismissed callback
                    Log.e(logTag, "onInterstitialDismissed")
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onInterstitialDismissed")
                    globalClass.loadFbInterstitial()
                    handleMenuAction(lastClickId)
                }

                override fun onError(ad: Ad?, adError: AdError?) {
                    Log.e(logTag, "Interstitial ad failed to load: " + adError!!.errorMessage)
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onError")
                }

                override fun onAdLoaded(ad: Ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.e(logTag, "onAdLoaded")

                    globalClass.logFirebaseEvent("pf_FbInterstitial_onAdLoaded")
                }

                override fun onAdClicked(ad: Ad) {
                    // Ad clicked callback
                    Log.e(logTag, "onAdClicked")
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onAdClicked")
                }

                override fun onLoggingImpression(ad: Ad) {
                    // Ad impression logged callback
                    Log.e(logTag, "onLoggingImpression")
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onLoggingImpression")
                }
            }
            globalClass.fbInterstitial?.setAdListener(listener)
        }
    }

    /**
     * Moves the newest undone stroke, with its width and blur, back onto the history and repaints.
     * redoHistory's size is the index into redoSizes and redoRadii too, so with three redo entries
     * all three lists give up index 2. When the last entry leaves, redo is disabled; undo is
     * enabled again.
     */
    private fun redo() {
        val size = redoHistory.size
        if (size == 0) return
        if (size == 1) {
            findViewById<Button>(R.id.ivRedo1).isEnabled = false
        }
        strokeHistory.add(redoHistory.removeAt(size - 1))
        savedSizes.add(redoSizes.removeAt(size - 1))
        savedRadii.add(redoRadii.removeAt(size - 1))
        if (!findViewById<Button>(R.id.ivUndo1).isEnabled) findViewById<Button>(R.id.ivUndo1).isEnabled = true
        redrawStrokes()
    }

    /**
     * Empties the undo history and disables both buttons; resetCanvas ends with it, so a new frame
     * starts with nothing to undo.
     */
    private fun clearHistory() {
        findViewById<Button>(R.id.ivUndo1).isEnabled = false
        findViewById<Button>(R.id.ivRedo1).isEnabled = false
        strokeHistory.clear()
        savedSizes.clear()
        savedRadii.clear()
        redoHistory.clear()
        redoSizes.clear()
    }

    /**
     * Called when a new stroke starts, so redo can no longer reapply strokes after the history has
     * branched.
     */
    private fun clearRedoHistory() {
        findViewById<Button>(R.id.ivRedo1).isEnabled = false
        redoHistory.clear()
        redoSizes.clear()
        redoRadii.clear()
    }

    /**
     * Scales frameBitmap to fit the editing area while keeping its aspect ratio. Landscape frames
     * take the screen width, portrait and square frames take mainHeight. For a 1000×1500 frame
     * with mainHeight 1200 the view is 800×1200 at scale 0.8; for 1500×1000 on a 1080-wide screen
     * it is 1080×720 at scale 0.72.
     */
    private fun fitBitmap(): Bitmap {
        val imageWidth = frameBitmap!!.width.toFloat()
        val imageHeight = frameBitmap!!.height.toFloat()
        val viewHeight: Float
        val viewWidth: Float
        if (imageWidth > imageHeight) {
            viewWidth = screenWidth.toFloat()
            viewHeight = viewWidth * imageHeight / imageWidth
        } else {
            viewHeight = mainHeight.toFloat()
            viewWidth = viewHeight * imageWidth / imageHeight
        }
        // Fitting would enlarge the image, so the frame is returned as is: a 600×900 frame against
        // mainHeight 1200 gives viewHeight 1200, which exceeds 900.
        if (viewWidth > imageWidth || viewHeight > imageHeight) {
            return frameBitmap!!
        }
        val fittedBitmap = Bitmap.createBitmap(viewWidth.toInt(), viewHeight.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(fittedBitmap)
        val scale = viewWidth / imageWidth
        val matrix = Matrix()
        // Both branches keep the ratio, so imageHeight × scale equals viewHeight and this margin
        // works out to zero apart from float rounding.
        val marginTop = (viewHeight - imageHeight * scale) / 2.0f
        // preScale runs before the translation on each point, so the image is scaled first and
        // then moved down by marginTop.
        matrix.postTranslate(0.0f, marginTop)
        matrix.preScale(scale, scale)
        val paint = Paint()
        paint.isFilterBitmap = true
        canvas.drawBitmap(frameBitmap!!, matrix, paint)
        return fittedBitmap
    }

    /**
     * Rebuilds the three bitmaps from frameBitmap and drops all stroke history. The old bitmaps
     * are recycled before new ones are made. baseBitmap must be a mutable copy because
     * applyFirstStroke opens a Canvas on it, and drawBitmap is separate so erasing edits it while
     * baseBitmap keeps the starting image for replay.
     */
    private fun resetCanvas() {
        baseBitmap?.recycle()
        redoSizes.clear()
        redoRadii.clear()
        savedRadii.clear()
        savedSizes.clear()
        redoHistory.clear()
        if (scaledBitmap != null) {
            scaledBitmap!!.recycle()
            scaledBitmap = null
        }
        if (drawBitmap != null) {
            drawBitmap!!.recycle()
            drawBitmap = null
        }
        drawCanvas = null
        scaledBitmap = fitBitmap()
        baseBitmap = scaledBitmap!!.copy(Bitmap.Config.ARGB_8888, true)
        val w = baseBitmap!!.width
        val h = baseBitmap!!.height
        drawBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        drawCanvas = Canvas(drawBitmap!!)
        // The display bitmap starts as an exact copy of the base.
        drawCanvas!!.drawBitmap(baseBitmap!!, 0.0f, 0.0f, null)
        touchImage.setImageBitmap(drawBitmap!!)
        clearHistory()
        touchImage.setPan(false)
    }

    /**
     * Mirrors the photo pixels themselves, unlike btn_flip_horizontal_normal, which only sets the
     * view's scaleX. The mirrored copy replaces PhotoState.bitmap, so anything reading it later
     * sees the flip. Nothing happens when no photo is loaded.
     */
    private fun flipHorizontal() {
        val m = Matrix()
        m.preScale(-1.0f, 1.0f)
        if (PhotoState.bitmap == null) return
        val src = PhotoState.bitmap!!
        val dst = Bitmap.createBitmap(src, 0, 0, src.width, src.height, m, true)
        PhotoState.bitmap = dst
        findViewById<ImageView>(R.id.image_normal).setImageBitmap(PhotoState.bitmap)
    }

    /**
     * Runs once the photo has loaded. Only for typeId 2, it fetches the frame bytes for the type,
     * orientation and filter name, scales them to the photo's size, fills the frame thumbnail
     * strip with downloads of the same orientation and then builds the canvas. Any other typeId
     * returns before the frame list or canvas is set up.
     */
    private fun loadFrame() {
        if (frameItem!!.typeId != 2) return
        val fileData = database.getDownloadImage(frameItem!!.photoTypeId, orientation, PhotoState.filterName)
        if (fileData != null) {
            val decoded = BitmapFactory.decodeByteArray(fileData, 0, fileData.size)
            frameBitmap = Bitmap.createScaledBitmap(decoded, PhotoState.bitmap!!.width, PhotoState.bitmap!!.height, true)
        }
        val recyclerView = findViewById<RecyclerView>(R.id.frame_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        frameAdapter = ThumbnailAdapter(this, ArrayList(), this)
        recyclerView.adapter = frameAdapter
        val list = database.getDownloadsByOrientation(frameItem!!.photoTypeId, orientation)
        frameAdapter.updateThumbnails(list)
        // setupTouchImage and resetCanvas need frameBitmap, so a missing frame ends the screen
        // with a toast instead.
        if (frameBitmap != null) setupTouchImage() else {
            Toast.makeText(this, "Can't load pic, Please try again...", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Moves the newest stroke and its width and blur to the redo lists and repaints. With five
     * strokes, index 4 moves and the replay draws indices 0 to 3 over baseBitmap. Removing the
     * last stroke disables undo; redo is enabled.
     */
    private fun undo() {
        val size = strokeHistory.size
        if (size == 0) return
        if (size == 1) findViewById<Button>(R.id.ivUndo1).isEnabled = false
        redoHistory.add(strokeHistory.removeAt(size - 1))
        redoSizes.add(savedSizes.removeAt(size - 1))
        redoRadii.add(savedRadii.removeAt(size - 1))
        if (!findViewById<Button>(R.id.ivRedo1).isEnabled) findViewById<Button>(R.id.ivRedo1).isEnabled = true
        redrawStrokes()
    }

    // Bakes the oldest stroke into the base bitmap before it leaves the history
    private fun applyFirstStroke() {
        // Uses the same paint settings as redrawStrokes, so baking index 0 gives the pixels the
        // replay would have drawn; the loop covers index 0 only.
        val canvas = Canvas(baseBitmap!!)
        for (i in 0 until 1) {
            val size = savedSizes[i]
            val blur = savedRadii[i]
            val paint = Paint()
            paint.alpha = 0
            paint.color = 0
            paint.style = Paint.Style.STROKE
            paint.isAntiAlias = true
            paint.strokeJoin = Paint.Join.ROUND
            paint.strokeCap = Paint.Cap.ROUND
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
            paint.strokeWidth = size.toFloat()
            paint.maskFilter = BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL)
            canvas.drawPath(strokeHistory[i], paint)
        }
    }

    /**
     * Clears the display bitmap, copies baseBitmap back and replays each stored path with its
     * saved width and blur. Color 0 with SRC mode writes transparent pixels instead of blending,
     * so each path clears the frame along its route, and the blur mask feathers the edge. The work
     * grows with the history, which maxHistory caps.
     */
    private fun redrawStrokes() {
        // Without this clear, drawing the base over its earlier copy would stack any translucent
        // frame pixels instead of restoring them.
        drawCanvas!!.drawColor(0, PorterDuff.Mode.CLEAR)
        drawCanvas!!.drawBitmap(baseBitmap!!, 0.0f, 0.0f, null)
        for (i in 0 until strokeHistory.size) {
            val size = savedSizes[i]
            val blur = savedRadii[i]
            val paint = Paint()
            paint.alpha = 0
            paint.color = 0
            paint.style = Paint.Style.STROKE
            paint.isAntiAlias = true
            paint.strokeJoin = Paint.Join.ROUND
            paint.strokeCap = Paint.Cap.ROUND
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
            paint.strokeWidth = size.toFloat()
            paint.maskFilter = BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL)
            drawCanvas!!.drawPath(strokeHistory[i], paint)
        }
        touchImage.invalidate()
    }

    /**
     * Commits the finished stroke with the strokeSize and blurRadius in use. At the cap of 100,
     * index 0 is baked into baseBitmap and removed from all three lists, so the count goes 100 to
     * 99 and back to 100 after the add.
     */
    private fun addCurrentPath() {
        if (strokeHistory.size >= maxHistory) {
            applyFirstStroke()
            strokeHistory.removeAt(0)
            savedSizes.removeAt(0)
            savedRadii.removeAt(0)
        }
        // The first entry after an empty history enables undo; a new stroke also leaves nothing to
        // redo.
        if (strokeHistory.size == 0) {
            findViewById<Button>(R.id.ivUndo1).isEnabled = true
            findViewById<Button>(R.id.ivRedo1).isEnabled = false
        }
        savedSizes.add(strokeSize)
        savedRadii.add(blurRadius)
        strokeHistory.add(currentPath)
        // A fresh Path keeps the next stroke's moveTo and lineTo calls off the one just stored.
        currentPath = Path()
    }

    /**
     * The saved JPEG is captured from normal_saveLayout at quality 100. The editor's shared
     * PhotoState is cleared only after the file is written; if that fails, a toast says so.
     */
    private fun saveImage() {

        val globalClass = applicationContext as GlobalClass
        globalClass.logFirebaseEvent("pf_editor_normal_save")

        try {
            // The new file is created first, then the current layout is captured and written into
            // it.
            val imageFile = FileUtil().createImageFile(this, getString(R.string.app_name))
            val bitmap = captureLayout()
            FileOutputStream(imageFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }
            PhotoState.bitmap = null
            PhotoState.outputFile = null
            PhotoState.filterName = ""
            // Asks the media scanner to index the new file.
            sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(imageFile)))
            Toast.makeText(this@NormalActivity, "Saved image successfully.", Toast.LENGTH_SHORT).show()
            // After a 100 ms delay, opens PreviewActivity with the file's absolute path under
            // "file" and finishes this screen.
            val handler = Handler()
            handler.postDelayed({
                val intent = Intent(this@NormalActivity, PreviewActivity::class.java)
                intent.putExtra("file", imageFile!!.absolutePath)
                startActivity(intent)
                finish()
            }, 100)
        } catch (e: Exception) {
            Log.e("Error", "Image not saved", e)
            Toast.makeText(this@NormalActivity, "Can't save image, Please try again...", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Erases along the whole current path on every move event, so the live stroke grows with each
     * point. It draws with strokeWidth as is, while the size saved for replay is strokeWidth
     * divided by the zoom.
     */
    private fun drawCurrentPath() {
        val paint = Paint()
        paint.alpha = 0
        paint.strokeWidth = strokeWidth
        paint.color = 0
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        paint.maskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)
        drawCanvas!!.drawPath(currentPath, paint)
        touchImage.invalidate()
    }

    /**
     * startStroke and extendStroke subtract this offset and divide by getZoom to turn view
     * coordinates into bitmap coordinates.
     */
    private fun getImageTransform(): PointF {
        return touchImage.transForm
    }

    private fun getZoom(): Float {
        return touchImage.currentZoom
    }

    /**
     * Captures whatever normal_saveLayout currently draws, at its view size, by building its
     * drawing cache.
     */
    private fun captureLayout(): Bitmap {
        findViewById<RelativeLayout>(R.id.normal_saveLayout).postInvalidate()
        findViewById<RelativeLayout>(R.id.normal_saveLayout).isDrawingCacheEnabled = true
        findViewById<RelativeLayout>(R.id.normal_saveLayout).buildDrawingCache()
        val bitmap = Bitmap.createBitmap(findViewById<RelativeLayout>(R.id.normal_saveLayout).drawingCache)
        // The cache is destroyed only after the bitmap has been created from it.
        findViewById<RelativeLayout>(R.id.normal_saveLayout).destroyDrawingCache()
        return bitmap
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchImage() {
        touchImage = findViewById(R.id.touch_image)
        findViewById<RelativeLayout>(R.id.mainLayout).layoutParams.height = screenSize.y - findViewById<LinearLayout>(R.id.layout_bottom).layoutParams.height
        screenWidth = screenSize.x
        mainHeight = findViewById<RelativeLayout>(R.id.mainLayout).layoutParams.height
        touchImage.setOnTouchListener(CanvasTouchListener())
        resetCanvas()
    }

    /**
     * Routes touches on the canvas: strokes while erasing, otherwise only ending sticker editing.
     */
    private inner class CanvasTouchListener : View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val action = event.action
            if (isErasing) {
                if (action == MotionEvent.ACTION_DOWN) {
                    hasPainted = false
                    // The listener returns true, so the view's own onTouchEvent does not run by
                    // itself; only the down event is passed on to it here.
                    touchImage.onTouchEvent(event)
                    pointCount = 0
                    startStroke(event.x, event.y)
                } else if (action == MotionEvent.ACTION_MOVE) {
                    touchX = event.x
                    touchY = event.y
                    extendStroke(drawBitmap!!, touchX, touchY)
                    drawCurrentPath()
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                    if (hasPainted) addCurrentPath()
                    pointCount = 0
                }
            } else {
                // Non-erase touches still return true, consuming the event after ending sticker
                // editing.
                if (!isErasing && activeSticker != null) {
                    activeSticker!!.setInEdit(false)
                }
            }
            return true
        }
    }

    /**
     * The crop request brings back the cropped image, and 1 and 4 come from MoreActivity for frames and
     * stickers. The gallery and camera codes only start a crop.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val cropResult = CropImage.getActivityResult(data)
            loadImageFromUri(cropResult.uri)
        }
        // Decodes the picked image at low quality only to compare its sides, then starts a crop:
        // 3:2 when wider than tall (1200×800), 2:3 otherwise, squares included. The decoded bitmap
        // is recycled because only its size was needed.
        if (requestCode == ImagePicker.getGalleryRequestCode() && resultCode == Activity.RESULT_OK && data != null) {
            val file = FileUtil().copyUriToTempFile(this, data.data!!)
            val decoder = Compressor(this)
            decoder.setQuality(20)
            val bitmap = decoder.compressToBitmap(file)
            if (bitmap.height < bitmap.width) {
                val cropRequest = CropImage.activity(data.data!!)
                cropRequest.setAspectRatio(3, 2)
                cropRequest.start(this)
            } else {
                val cropRequest = CropImage.activity(data.data!!)
                cropRequest.setAspectRatio(2, 3)
                cropRequest.start(this)
            }
            bitmap.recycle()
        }
        // Same as the gallery case, but reads the image from the URI the picker created for the
        // camera.
        if (requestCode == ImagePicker.getCameraRequestCode() && resultCode == Activity.RESULT_OK) {
            val uri = imagePicker.getImageUri()
            val file = FileUtil().copyUriToTempFile(this, uri!!)
            val decoder = Compressor(this)
            decoder.setQuality(20)
            val bitmap = decoder.compressToBitmap(file)
            if (bitmap.height < bitmap.width) {
                val cropRequest = CropImage.activity(uri)
                cropRequest.setAspectRatio(3, 2)
                cropRequest.start(this)
            } else {
                val cropRequest = CropImage.activity(uri)
                cropRequest.setAspectRatio(2, 3)
                cropRequest.start(this)
            }
            bitmap.recycle()
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Log.e("More Frame", "1")
            frameItem = PhotoState.photoType
            val fileData = database.getDownloadImage(frameItem!!.photoTypeId, orientation)
            if (fileData != null) {
                val decoded = BitmapFactory.decodeByteArray(fileData, 0, fileData.size)
                frameBitmap = Bitmap.createScaledBitmap(decoded, PhotoState.bitmap!!.width, PhotoState.bitmap!!.height, true)
                resetCanvas()
            }
            val task = StickerLoadTask()
            task.execute(frameItem!!.photoTypeId)
            supportActionBar!!.title = frameItem?.name
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // Only a returned type 4 loads stickers; the buttons then take the same
            // selected-sticker look that onClick gives btn_sticker, and the sticker panel is
            // shown.
            if (PhotoState.photoType!!.typeId != 4) return
            LoadStickersTask(database, stickerAdapter).execute(PhotoState.photoType!!.photoTypeId)
            findViewById<Button>(R.id.btn_sticker).setTextColor(ContextCompat.getColor(this, R.color.green))
            findViewById<Button>(R.id.btn_sticker).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_insert_emoticon_select_24dp, 0, 0)
            findViewById<Button>(R.id.btn_sticker).isClickable = false
            findViewById<Button>(R.id.btn_erase).setTextColor(Color.WHITE)
            findViewById<Button>(R.id.btn_erase).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_eraser, 0, 0)
            findViewById<Button>(R.id.btn_erase).isClickable = true
            findViewById<Button>(R.id.btn_frames).setTextColor(Color.WHITE)
            findViewById<Button>(R.id.btn_frames).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_frame_24dp, 0, 0)
            findViewById<Button>(R.id.btn_frames).isClickable = true
            styleButton(findViewById<Button>(R.id.btn_edit), Color.WHITE, R.drawable.ic_edit_white_24dp, true)
            if (findViewById<View>(R.id.stickerLayout).visibility == View.GONE) {
                findViewById<View>(R.id.stickerLayout).visibility = View.VISIBLE
                findViewById<View>(R.id.editLayout).visibility = View.GONE
                findViewById<View>(R.id.effectLayout).visibility = View.GONE
                findViewById<View>(R.id.eraseLayout).visibility = View.GONE
                findViewById<View>(R.id.frameLayout).visibility = View.GONE
            }
        }
    }

    /**
     * Decodes the photo file off the main thread, bounded to 512×716, and stores it in
     * PhotoState.bitmap. The result sets orientation, 800×600 giving "Horizontal", and then calls
     * loadFrame. The ImageView is held weakly so the task does not keep it alive.
     */
    inner class ImageLoadTask(imageView: ImageView) : AsyncTask<File, Void, Bitmap>() {
        private val imageView: WeakReference<ImageView> = WeakReference(imageView)
        override fun doInBackground(vararg args: File): Bitmap? {
            val decoder = Compressor(applicationContext)
            decoder.setMaxWidth(512)
            decoder.setMaxHeight(716)
            PhotoState.bitmap = decoder.compressToBitmap(args[0])
            return PhotoState.bitmap
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            // A cancelled task touches neither the UI nor the frame.
            if (isCancelled) {
                return
            }
            if (bitmap != null) {
                orientation = if (bitmap.height < bitmap.width) "Horizontal" else "Vertical"
                imageView.get()?.setImageBitmap(bitmap)
                loadFrame()
            } else {
                // A null decode ends the screen because no frame can be scaled without a photo.
                Toast.makeText(this@NormalActivity, "Can't load pic,Please try again...", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /**
     * Maps seek bar progress 0 to 100 to the alpha of touchImage, which shows the frame bitmap; 75
     * gives 0.75.
     */
    private inner class OpacityChangeListener : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            touchImage.setAlpha(progress.toFloat() / 100)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    }

    /**
     * Fetches downloads for a photo type id and the current orientation off the main thread and
     * replaces the frame thumbnails with them; used after a frame type comes back from
     * MoreActivity.
     */
    private inner class StickerLoadTask : AsyncTask<Int?, Void, ArrayList<ThumbnailData>>() {
        override fun doInBackground(vararg args: Int?): ArrayList<ThumbnailData>? {
            // Expects exactly one non-null type id.
            val id = args[0]!!
            return database.getDownloadsByOrientation(id, orientation)
        }

        override fun onPostExecute(list: ArrayList<ThumbnailData>) {
            frameAdapter.updateThumbnails(list)
        }
    }

    /**
     * Shows a dialog instead of leaving at once. Save ends sticker editing before saveImage
     * captures the layout. btn_close1 clears the output file and filter name, returns to
     * MainActivity with CLEAR_TOP and finishes this screen through super.onBackPressed. btn_close
     * only dismisses.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(true)
        val deleteDialogView = layoutInflater.inflate(R.layout.dialog_conform, null)
        deleteDialogView.findViewById<TextView>(R.id.btn_close1).visibility = View.VISIBLE
        builder.setView(deleteDialogView)
        val alertDialog = builder.create()
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.show()
        deleteDialogView.findViewById<TextView>(R.id.btn_save).setOnClickListener {
            alertDialog.dismiss()
            activeSticker?.setInEdit(false)
            saveImage()
        }
        deleteDialogView.findViewById<TextView>(R.id.btn_close1).setOnClickListener {
            PhotoState.outputFile = null
            PhotoState.filterName = ""
            alertDialog.dismiss()
            System.gc()
            val intent = Intent(this@NormalActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            super.onBackPressed()
        }
        deleteDialogView.findViewById<TextView>(R.id.btn_close).setOnClickListener { alertDialog.dismiss() }
    }

    /**
     * Sets text color, top drawable and clickability; the selected tab is usually made unclickable
     * so pressing it again does nothing.
     */
    private fun styleButton(button: Button, color: Int, drawable: Int, clickable: Boolean) {
        button.setTextColor(color)
        button.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0)
        button.isClickable = clickable
    }

    /**
     * Each click clears PhotoState.filterName and records lastClickId before branching. Tab
     * branches leave erase mode, restyle the four tab buttons and swap panels only when the target
     * panel is hidden. Ids without a branch go through the interstitial gate to handleMenuAction.
     */
    override fun onClick(view: View) {
        PhotoState.filterName = ""
        lastClickId = view.id
        when (view.id) {
            // The picker dialog's results return through onRequestPermissionsResult and
            // onActivityResult.
            R.id.btn_change_pic -> {
                isErasing = false
                imagePicker.showPickerDialog()
                return
            }
            R.id.btn_frames -> {

                isErasing = false
                styleButton(findViewById<Button>(R.id.btn_frames), ContextCompat.getColor(this, R.color.green), R.drawable.ic_frame_select_24dp, false)
                styleButton(findViewById<Button>(R.id.btn_edit), Color.WHITE, R.drawable.ic_edit_white_24dp, true)
                styleButton(findViewById<Button>(R.id.btn_erase), Color.WHITE, R.drawable.ic_eraser, true)
                styleButton(findViewById<Button>(R.id.btn_sticker), Color.WHITE, R.drawable.ic_insert_emoticon_white_24dp, true)
                if (findViewById<View>(R.id.frameLayout).visibility == View.GONE) {
                    findViewById<View>(R.id.effectLayout).visibility = View.GONE
                    findViewById<View>(R.id.stickerLayout).visibility = View.GONE
                    findViewById<View>(R.id.eraseLayout).visibility = View.GONE
                    findViewById<View>(R.id.editLayout).visibility = View.GONE
                    findViewById<View>(R.id.frameLayout).visibility = View.VISIBLE
                }
            }
            R.id.btn_edit -> {

                isErasing = false
                styleButton(findViewById<Button>(R.id.btn_edit), ContextCompat.getColor(this, R.color.green), R.drawable.ic_edit_selected_24dp, true)
                styleButton(findViewById<Button>(R.id.btn_erase), Color.WHITE, R.drawable.ic_eraser, true)
                styleButton(findViewById<Button>(R.id.btn_sticker), Color.WHITE, R.drawable.ic_insert_emoticon_white_24dp, true)
                styleButton(findViewById<Button>(R.id.btn_frames), Color.WHITE, R.drawable.ic_frame_24dp, true)
                if (findViewById<View>(R.id.editLayout).visibility == View.GONE) {
                    findViewById<View>(R.id.stickerLayout).visibility = View.GONE
                    findViewById<View>(R.id.editLayout).visibility = View.VISIBLE
                    findViewById<View>(R.id.effectLayout).visibility = View.GONE
                    findViewById<View>(R.id.eraseLayout).visibility = View.GONE
                    findViewById<View>(R.id.frameLayout).visibility = View.GONE
                }
            }
            R.id.btn_flip -> {
                isErasing = false
                flipHorizontal()
                return
            }
            // Toggles erase mode. A second press while erasing turns it off and falls back to the
            // frames tab look and panel instead of leaving erase selected.
            R.id.btn_erase -> {



                if (activeSticker != null) {
                    activeSticker!!.setInEdit(false)
                }
                styleButton(findViewById<Button>(R.id.btn_sticker), Color.WHITE, R.drawable.ic_insert_emoticon_white_24dp, true)
                styleButton(findViewById<Button>(R.id.btn_frames), Color.WHITE, R.drawable.ic_frame_24dp, true)
                styleButton(findViewById<Button>(R.id.btn_edit), Color.WHITE, R.drawable.ic_edit_white_24dp, true)
                if (isErasing) {
                    isErasing = false
                    styleButton(findViewById<Button>(R.id.btn_frames), ContextCompat.getColor(this, R.color.green), R.drawable.ic_frame_select_24dp, false)
                    styleButton(findViewById<Button>(R.id.btn_edit), Color.WHITE, R.drawable.ic_edit_white_24dp, true)
                    styleButton(findViewById<Button>(R.id.btn_erase), Color.WHITE, R.drawable.ic_eraser, true)
                    styleButton(findViewById<Button>(R.id.btn_sticker), Color.WHITE, R.drawable.ic_insert_emoticon_white_24dp, true)
                    if (findViewById<View>(R.id.frameLayout).visibility == View.GONE) {
                        findViewById<View>(R.id.effectLayout).visibility = View.GONE
                        findViewById<View>(R.id.editLayout).visibility = View.GONE
                        findViewById<View>(R.id.stickerLayout).visibility = View.GONE
                        findViewById<View>(R.id.eraseLayout).visibility = View.GONE
                        findViewById<View>(R.id.frameLayout).visibility = View.VISIBLE
                    }
                    return
                }
                isErasing = true
                styleButton(findViewById<Button>(R.id.btn_erase), ContextCompat.getColor(this, R.color.green), R.drawable.ic_eraser_select, true)
                if (findViewById<View>(R.id.eraseLayout).visibility == View.GONE) {
                    findViewById<View>(R.id.eraseLayout).visibility = View.VISIBLE
                    findViewById<View>(R.id.editLayout).visibility = View.GONE
                    findViewById<View>(R.id.effectLayout).visibility = View.GONE
                    findViewById<View>(R.id.stickerLayout).visibility = View.GONE
                    findViewById<View>(R.id.frameLayout).visibility = View.GONE
                }
            }
            // If the sticker strip is empty, it is filled from type 4 downloads; with none
            // downloaded, MoreActivity opens with request 4 and the tab look is set later in
            // onActivityResult.
            R.id.btn_sticker -> {
                isErasing = false
                val stickerDownloads = database.getDownloadsByType(4)
                if (stickerAdapter.itemCount <= 0) {
                    if (stickerDownloads.isEmpty()) {
                        val intent = Intent(this, MoreActivity::class.java)
                        PhotoState.filePath = "Sticker Effect"
                        PhotoState.stickerIndex = 4
                        PhotoState.selectedIndex = 0
                        startActivityForResult(intent, 4)
                        return
                    }
                    stickerAdapter.setStickers(stickerDownloads)
                }
                styleButton(findViewById<Button>(R.id.btn_sticker), ContextCompat.getColor(this, R.color.green), R.drawable.ic_insert_emoticon_select_24dp, false)
                styleButton(findViewById<Button>(R.id.btn_edit), Color.WHITE, R.drawable.ic_edit_white_24dp, true)
                styleButton(findViewById<Button>(R.id.btn_erase), Color.WHITE, R.drawable.ic_eraser, true)
                styleButton(findViewById<Button>(R.id.btn_frames), Color.WHITE, R.drawable.ic_frame_24dp, true)
                if (findViewById<View>(R.id.stickerLayout).visibility == View.GONE) {
                    findViewById<View>(R.id.stickerLayout).visibility = View.VISIBLE
                    findViewById<View>(R.id.editLayout).visibility = View.GONE
                    findViewById<View>(R.id.effectLayout).visibility = View.GONE
                    findViewById<View>(R.id.eraseLayout).visibility = View.GONE
                    findViewById<View>(R.id.frameLayout).visibility = View.GONE
                }
            }
            // Flips only the view through scaleX; the bitmaps and erase history are unchanged.
            R.id.btn_flip_horizontal_normal -> {
                if (isFlippedH) {
                    findViewById<TouchImageView>(R.id.touch_image).scaleX = 1.0f
                    isFlippedH = false
                    return
                }
                findViewById<TouchImageView>(R.id.touch_image).scaleX = -1.0f
                isFlippedH = true
                return
            }
            R.id.btn_flip_vertical_normal -> {
                if (isFlippedV) {
                    findViewById<TouchImageView>(R.id.touch_image).scaleY = 1.0f
                    isFlippedV = false
                    return
                }
                findViewById<TouchImageView>(R.id.touch_image).scaleY = -1.0f
                isFlippedV = true
                return
            }
            // Brush presets pair a blur radius with a stroke width, from blur 1 and width 40 down
            // to blur 100 and width 1; new values apply from the next stroke.
            R.id.btn_opp_1 -> {
                Log.e("###opp###", "100")
                blurRadius = 1.0f
                strokeWidth = 40.0f
                return
            }
            R.id.btn_opp_2 -> {
                Log.e("###opp###", "75")
                blurRadius = 25.0f
                strokeWidth = 30.0f
                return
            }
            R.id.btn_opp_3 -> {
                Log.e("###opp###", "50")
                blurRadius = 50.0f
                strokeWidth = 20.0f
                return
            }
            R.id.btn_opp_4 -> {
                Log.e("###opp###", "25")
                blurRadius = 75.0f
                strokeWidth = 10.0f
                return
            }
            R.id.btn_opp_5 -> {
                Log.e("###opp###", "1")
                blurRadius = 100.0f
                strokeWidth = 1.0f
                return
            }
            R.id.ivUndo1 -> {
                undo()
                return
            }
            R.id.ivRedo1 -> {
                redo()
                return
            }
            else -> {
                val globalClass = applicationContext as GlobalClass
                if (globalClass.adProvider == 1 && globalClass.shouldShowInterstitial() && globalClass.admobInterstitial != null) {
                    if (globalClass.admobInterstitial!!.isLoaded) {
                        globalClass.admobInterstitial!!.show()
                        return
                    } else globalClass.loadAdMobInterstitial()
                } else if (globalClass.adProvider == 2 && globalClass.shouldShowInterstitial() && globalClass.fbInterstitial != null) {
                    if (globalClass.fbInterstitial!!.isAdLoaded && !globalClass.fbInterstitial!!.isAdInvalidated) {
                        globalClass.fbInterstitial!!.show()
                        return
                    } else globalClass.loadFbInterstitial()
                }
                handleMenuAction(view.id)
            }
        }
    }

    /**
     * Runs a deferred or direct action. frame_more and sticker_more set PhotoState for
     * MoreActivity and use request codes 1 and 4, which onActivityResult answers; action_save
     * saves at once.
     */
    private fun handleMenuAction(id: Int) {

        val globalClass = applicationContext as GlobalClass

        when (id) {
            R.id.frame_more -> {
                isErasing = false
                val intent = Intent(this, MoreActivity::class.java)
                PhotoState.filePath = "Normal Effect"
                PhotoState.selectedIndex = 0
                PhotoState.stickerIndex = 2
                startActivityForResult(intent, 1)
                globalClass.logFirebaseEvent("pf_editor_more_normal_effect")
            }
            R.id.sticker_more -> {
                isErasing = false
                val intent = Intent(this, MoreActivity::class.java)
                PhotoState.filePath = "Sticker Effect"
                PhotoState.selectedIndex = 0
                PhotoState.stickerIndex = 4
                startActivityForResult(intent, 4)
                globalClass.logFirebaseEvent("pf_editor_more_sticker")
            }
            R.id.action_save -> {
                saveImage()
            }
        }
    }

    /**
     * The photo load starts before the adapters and listeners are set, but its onPostExecute runs
     * on the main thread only after onCreate returns, so screenSize, stickerAdapter and the click
     * wiring are ready when loadFrame and setupTouchImage run.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        System.gc()
        setContentView(R.layout.activity_normal)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        frameItem = PhotoState.photoType
        supportActionBar!!.title = frameItem?.name

        val defaultDisplay = windowManager.defaultDisplay
        screenSize = Point()
        defaultDisplay.getSize(screenSize)
        val imageView = findViewById<ImageView>(R.id.image_normal)
        ImageLoadTask(imageView).execute(PhotoState.outputFile)

        findViewById<RecyclerView>(R.id.sticker_recycler_view).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        stickerAdapter = StickerThumbAdapter(this, ArrayList(), this)
        findViewById<RecyclerView>(R.id.sticker_recycler_view).adapter = stickerAdapter

        findViewById<Button>(R.id.btn_change_pic).setOnClickListener(this)
        findViewById<Button>(R.id.btn_frames).setOnClickListener(this)
        findViewById<Button>(R.id.btn_edit).setOnClickListener(this)
        findViewById<Button>(R.id.btn_sticker).setOnClickListener(this)
        findViewById<Button>(R.id.btn_flip).setOnClickListener(this)
        findViewById<Button>(R.id.btn_erase).setOnClickListener(this)
        findViewById<Button>(R.id.frame_more).setOnClickListener(this)
        findViewById<Button>(R.id.sticker_more).setOnClickListener(this)
        findViewById<Button>(R.id.btn_flip_horizontal_normal).setOnClickListener(this)
        findViewById<Button>(R.id.btn_flip_vertical_normal).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_opp_1).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_opp_2).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_opp_3).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_opp_4).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_opp_5).setOnClickListener(this)
        findViewById<Button>(R.id.ivUndo1).setOnClickListener(this)
        findViewById<Button>(R.id.ivRedo1).setOnClickListener(this)
        // Opacity starts at full, matching the 0 to 100 range OpacityChangeListener divides by.
        findViewById<SeekBar>(R.id.sb_effect_opacity).max = 100
        findViewById<SeekBar>(R.id.sb_effect_opacity).progress = 100
        findViewById<SeekBar>(R.id.sb_effect_opacity).setOnSeekBarChangeListener(OpacityChangeListener())

        // Frames is the starting tab, so its button starts unclickable like the other selected
        // tabs.
        findViewById<Button>(R.id.btn_frames).setClickable(false)
        findViewById<RelativeLayout>(R.id.mainLayout).setOnClickListener {
            if (activeSticker != null) {
                activeSticker!!.setInEdit(false)
            }
        }

        // Ad listeners are attached last; they only matter once a gated action shows an ad.
        setupInterstitialAds()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return true
    }

    /**
     * Save uses the same interstitial gate as onClick, ending sticker editing first; a shown ad
     * returns true, and the save runs later from the close callback through lastClickId.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save -> {

                lastClickId = item.itemId

                if (activeSticker != null) {
                    activeSticker!!.setInEdit(false)
                }

                val globalClass = applicationContext as GlobalClass
                if (globalClass.adProvider == 1 && globalClass.shouldShowInterstitial() && globalClass.admobInterstitial != null) {
                    if (globalClass.admobInterstitial!!.isLoaded) {
                        globalClass.admobInterstitial!!.show()
                        return true
                    } else globalClass.loadAdMobInterstitial()
                } else if (globalClass.adProvider == 2 && globalClass.shouldShowInterstitial() && globalClass.fbInterstitial != null) {
                    if (globalClass.fbInterstitial!!.isAdLoaded && !globalClass.fbInterstitial!!.isAdInvalidated) {
                        globalClass.fbInterstitial!!.show()
                        return true
                    } else globalClass.loadFbInterstitial()
                }
                saveImage()
            }
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Storage needs both of the first two results granted before the gallery opens; camera needs
     * the first. A denial shows a dialog whose give button opens this app's settings page.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == ImagePicker.getStoragePermissionCode()) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                imagePicker.pickFromGallery()
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setCancelable(true)
                val deleteDialogView = layoutInflater.inflate(R.layout.dialog_permission_conform, null)
                deleteDialogView.findViewById<TextView>(R.id.title_permission).text = "Access gallery"
                deleteDialogView.findViewById<TextView>(R.id.txt_permission_config).text = resources.getString(R.string.app_name) + " requires storage access to open and save your photos."
                builder.setView(deleteDialogView)
                val alertDialog = builder.create()
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                alertDialog.show()
                deleteDialogView.findViewById<TextView>(R.id.btn_permission_give).setOnClickListener {
                    startActivity(PhotoState.openAppSettings(packageName))
                    alertDialog.dismiss()
                }
                deleteDialogView.findViewById<TextView>(R.id.btn_permission_ok).setOnClickListener { alertDialog.dismiss() }
            }
        }
        if (requestCode == ImagePicker.getCameraPermissionCode()) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePicker.openCamera()
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setCancelable(true)
                val deleteDialogView = layoutInflater.inflate(R.layout.dialog_permission_conform, null)
                deleteDialogView.findViewById<TextView>(R.id.title_permission).text = "Camera Permission"
                deleteDialogView.findViewById<TextView>(R.id.txt_permission_config).text = resources.getString(R.string.app_name) + " requires camera access to open camera and save your photos."
                builder.setView(deleteDialogView)
                val alertDialog = builder.create()
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                alertDialog.show()
                deleteDialogView.findViewById<TextView>(R.id.btn_permission_give).setOnClickListener{
                    startActivity(PhotoState.openAppSettings(packageName))
                    alertDialog.dismiss()
                }
                deleteDialogView.findViewById<TextView>(R.id.btn_permission_ok).setOnClickListener { alertDialog.dismiss() }
            }
        }
    }

    /**
     * Creates a StickerView sized from image_normal's height and width, in that order, adds it
     * centered over normal_stickerLayout, appends it to stickerViews and puts it in edit mode.
     */
    private fun addSticker(bitmap: Bitmap) {

        val stickerView = StickerView(this)
        stickerView.setBitmap(bitmap, findViewById<ImageView>(R.id.image_normal).height, findViewById<ImageView>(R.id.image_normal).width)
        stickerView.setOperationListener(object : StickerView.StickerOperationListener {
            override fun onDelete() {
                stickerViews.remove(stickerView)
                findViewById<RelativeLayout>(R.id.normal_stickerLayout).removeView(stickerView)
            }

            // Switches edit mode to the tapped sticker only when some sticker is already active;
            // with none active, nothing changes.
            override fun onEdit(sticker: StickerView) {
                if (activeSticker != null) {
                    activeSticker!!.setInEdit(false)
                    activeSticker = sticker
                    activeSticker!!.setInEdit(true)
                    sticker.bringToFront()
                }
            }

            // Moves the sticker to the end of stickerViews. A sticker missing from the list gives
            // index -1, whose removeAt throws and is only logged.
            override fun onBringToFront(sticker: StickerView) {
                val index = stickerViews.indexOf(sticker)
                if (index != stickerViews.size - 1) {
                    try {
                        stickerViews.add(stickerViews.removeAt(index))
                    } catch (e: Exception) {
                        Log.e("Error IndexOfOutB", e.message)
                    }
                }
            }
        })
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        findViewById<RelativeLayout>(R.id.normal_stickerLayout).addView(stickerView, layoutParams)
        stickerViews.add(stickerView)
        selectSticker(stickerView)
    }

    override fun onStickerSelected2(stickerBitmap: Bitmap) {
        addSticker(stickerBitmap)
    }

    /**
     * Scales the chosen frame to the photo's size, sets the opacity bar back to full and rebuilds
     * the canvas, which discards the erase history.
     */
    override fun onThumbnailSelected(bitmap: Bitmap) {
        val scaledFrame = Bitmap.createScaledBitmap(bitmap, PhotoState.bitmap!!.width, PhotoState.bitmap!!.height, true)
        findViewById<SeekBar>(R.id.sb_effect_opacity).progress = 100
        frameBitmap = scaledFrame
        resetCanvas()
    }

    /**
     * Begins a stroke in bitmap coordinates and clears redo. With a touch at x 300, an image
     * offset of −100 and zoom 2, the point becomes (300 + 100) / 2 = 200, truncated to an integer.
     * strokeSize becomes 40 / 2 = 20 at that zoom.
     */
    private fun startStroke(x: Float, y: Float) {
        val zoom = getZoom()
        val translatedY = y - offsetTop
        if (redoHistory.size > 0) {
            clearRedoHistory()
        }
        val transform = getImageTransform()
        val scaledX = ((x - transform.x) / zoom.toDouble()).toFloat().toInt()
        val scaledY = ((translatedY - transform.y) / zoom.toDouble()).toFloat().toInt()
        currentPath.moveTo(scaledX.toFloat(), scaledY.toFloat())
        strokeSize = (strokeWidth / zoom).toInt()
    }

    /**
     * Adds a point using the same mapping as startStroke. hasPainted turns on for the first point
     * strictly inside the bitmap: x and y must be above 0 and below the width and height, so
     * points on column 0 or row 0 do not count.
     */
    private fun extendStroke(bitmap: Bitmap, touchX: Float, touchY: Float) {
        if (pointCount < maxPoints) {
            pointCount++
        }
        val zoom = getZoom()
        val viewY = touchY - offsetTop
        val transform = getImageTransform()
        val scaledX = ((touchX - transform.x) / zoom.toDouble()).toFloat().toInt()
        val scaledY = ((viewY - transform.y) / zoom.toDouble()).toFloat().toInt()
        if (!hasPainted && scaledX > 0 && scaledX < bitmap.width && scaledY > 0 && scaledY < bitmap.height) {
            hasPainted = true
        }
        currentPath.lineTo(scaledX.toFloat(), scaledY.toFloat())
    }

    /**
     * Ends editing on the previous sticker before making this one the only active one.
     */
    private fun selectSticker(stickerView: StickerView) {
        if (activeSticker != null) {
            activeSticker!!.setInEdit(false)
        }
        activeSticker = stickerView
        stickerView.setInEdit(true)
    }

    /**
     * Copies the cropped result to a temp file, records it as the new output file and reloads it,
     * which rebuilds the frame and canvas. If the copy fails, the current photo stays and a toast
     * says so.
     */
    private fun loadImageFromUri(uri: Uri?) {
        // A null URI leaves the current photo untouched.
        if (uri != null) {
            try {
                // A null copy result is turned into an IOException so the single catch handles
                // both failures.
                val file = FileUtil().copyUriToTempFile(this, uri) ?: throw IOException("copy failed")
                PhotoState.outputFile = file
                val imageView = findViewById<ImageView>(R.id.image_normal)
                ImageLoadTask(imageView).execute(file)
            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(this, "Can't load pic, Please try again...", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
