/*
 * Runs the photo-frame editor. A user photo sits in touch_imageview, a frame image in imageFrame
 * and sticker views in stickerViewLayout, and savedLayout is captured to a JPEG on save. Photo,
 * file and filter name pass in and out through the shared PhotoState object, which saveImage,
 * onDestroy and the discard button reset. A gallery or camera pick goes through a crop screen,
 * then loadImageFromUri and ImageLoadTask, which rebuilds the photo touch handler once imageFrame
 * is laid out. Save and the two more buttons first let a loaded interstitial show, and
 * selectedViewId keeps the pressed id so the ad's close callback can finish the action through
 * handleActionId.
 */
package photoframe.photoeditor.photoframe

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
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
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

import photoframe.photoeditor.R
import photoframe.photoeditor.activity.MainActivity
import photoframe.photoeditor.activity.MoreActivity
import photoframe.photoeditor.activity.PhotoCategoryActivity
import photoframe.photoeditor.activity.PreviewActivity
import photoframe.photoeditor.adapter.StickerThumbAdapter
import photoframe.photoeditor.adapter.ThumbnailAdapter
import photoframe.photoeditor.custom.GlobalClass
import photoframe.photoeditor.database.PhotoDatabase
import photoframe.photoeditor.file.FileUtil
import photoframe.photoeditor.file.ImagePicker
import photoframe.photoeditor.gallery.PhotoState
import photoframe.photoeditor.loader.LoadStickersTask
import photoframe.photoeditor.sticker.StickerView
import photoframe.photoeditor.model.ThumbnailData

class PhotoFrameActivity : AppCompatActivity(), View.OnClickListener, ThumbnailAdapter.OnThumbnailSelectListener, StickerThumbAdapter.StickerListener, View.OnTouchListener {

    /**
     * Assigned only in setupRecyclerViews, and only when PhotoState.stickerIndex is 1 or 8;
     * FrameLoadTask writes to it when a request-1 result sees the same values.
     */
    private lateinit var frameAdapter: ThumbnailAdapter
    /**
     * Starts with an empty list. The sticker tab fills it from downloaded stickers, or
     * LoadStickersTask fills it after a request-4 result.
     */
    private lateinit var stickerAdapter: StickerThumbAdapter

    /**
     * The sticker in edit mode. selectStickerView and onEdit clear the previous sticker's isInEdit
     * before setting it on the new one.
     */
    private var currentStickerView: StickerView? = null
    /**
     * Null until the first ImageLoadTask finishes and posts its creation, then replaced after each
     * load. Every use goes through ?., so a missing handler is skipped.
     */
    private var touchHandler: ImageTouchListener? = null
    /**
     * Id of the last clicked view or save menu item. The ad close callbacks in setupAds pass it to
     * handleActionId to run the action that waited on the ad.
     */
    private var selectedViewId = 0
    /**
     * Built with this activity at construction. onActivityResult reads the camera image uri back
     * from it, and onRequestPermissionsResult calls it to continue a granted pick.
     */
    private val permissionHelper = ImagePicker(this)
    /**
     * Built from this activity at construction; it supplies frame images, frame thumbnails and
     * downloaded stickers.
     */
    private val frameRepository = PhotoDatabase(this)
    /**
     * Sticker views in stacking order, with the top-most last; onBringToFront moves a sticker to the end.
     */
    private val stickerViews = ArrayList<View>()

    // Save image
    private fun saveImage() {

        val globalClass = applicationContext as GlobalClass
        globalClass.logFirebaseEvent("pf_editor_photoframe_save")
        val fileUtil = FileUtil()
        val photoFile = fileUtil.createImageFile(this, getString(R.string.app_name))

        // Every caller clears the current sticker's isInEdit before saveImage runs, so the capture
        // is taken with no sticker in edit mode.
        val bitmap = captureLayoutBitmap()

        try {
            // use closes the stream even when compress throws. An IOException from opening or
            // writing the file shows a toast and returns before PhotoState is cleared, so the
            // editor keeps its photo.
            FileOutputStream(photoFile).use { fileOutputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                fileOutputStream.flush()
            }
        } catch (e: IOException) {
            Toast.makeText(this, "Can't save image, Please try again...", Toast.LENGTH_SHORT).show()
            return
        }

        // Cleared only after a successful write. finish() below leads to onDestroy, which clears
        // the same three fields again.
        PhotoState.bitmap = null
        PhotoState.outputFile = null
        PhotoState.filterName = ""

        val fileUri = Uri.fromFile(photoFile)
        // Asks the media scanner to index the new file so gallery apps can list it.
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri))
        Toast.makeText(this, "Saved image successfully.", Toast.LENGTH_SHORT).show()
        // Handler() binds to this thread's looper, here the main thread. 100 ms later
        // PreviewActivity gets the saved path under the key file, and finish() removes this editor
        // from the back stack.
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                val intent = Intent(this@PhotoFrameActivity, PreviewActivity::class.java)
                intent.putExtra("file", photoFile!!.absolutePath)
                startActivity(intent)
                finish()
            }
        }, 100)
    }

    /**
     * Renders savedLayout through its drawing cache: buildDrawingCache draws the view into the
     * cache, createBitmap takes the result, and destroyDrawingCache then releases the cache.
     * postInvalidate only schedules a later redraw.
     */
    private fun captureLayoutBitmap(): Bitmap {

        findViewById<RelativeLayout>(R.id.savedLayout).postInvalidate()
        findViewById<RelativeLayout>(R.id.savedLayout).isDrawingCacheEnabled = true
        findViewById<RelativeLayout>(R.id.savedLayout).buildDrawingCache()
        val bitmap = Bitmap.createBitmap(findViewById<RelativeLayout>(R.id.savedLayout).drawingCache)
        findViewById<RelativeLayout>(R.id.savedLayout).destroyDrawingCache()

        return bitmap
    }

    /**
     * Logs the screen event and attaches listeners to the interstitial of the active provider; a
     * listener is set only for provider 1 or 2 with a non-null ad object. Both close callbacks
     * request the next ad and then run handleActionId(selectedViewId), which completes the action
     * that onClick or onOptionsItemSelected held back when they called show().
     */
    private fun setupAds() {
        val globalClass = applicationContext as GlobalClass
        globalClass.logFirebaseEvent("pf_PhotoFrameActivity")

        if (globalClass.adProvider == 1 && globalClass.admobInterstitial != null) {
            globalClass.admobInterstitial!!.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    Log.e("AdMobInterstitial", "onAdClosed Count " + globalClass.admobInterstitialRequests)
                    globalClass.loadAdMobInterstitial()
                    globalClass.logFirebaseEvent("pf_AdmobInterstitialAd_onAdClosed")
                    // selectedViewId is read when the ad closes, so it holds the id stored by the
                    // click that showed the ad, unless a later click replaced it.
                    handleActionId(selectedViewId)
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    Log.e("AdMobInterstitial", "Impression Count " + globalClass.admobInterstitialRequests)
                    globalClass.logFirebaseEvent("pf_AdmobInterstitialAd_onAdImpression")
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Log.e("AdMobInterstitial", "Loaded Count " + globalClass.admobInterstitialRequests)
                    globalClass.logFirebaseEvent("pf_AdmobInterstitialAd_onAdLoaded")
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    Log.e("AdMobInterstitial", "Opened Count " + globalClass.admobInterstitialRequests)
                    globalClass.logFirebaseEvent("pf_AdmobInterstitialAd_onAdOpened")
                }

                // A failed load only logs. show() is called only when isLoaded() is true, so no
                // action is waiting on this ad, and the click has already run handleActionId.
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    Log.e("AdMobInterstitial", "Failed Count " + globalClass.admobInterstitialRequests)
                    globalClass.logFirebaseEvent("pf_AdmobInterstitialAd_onAdFailedToLoad")
                }
            })
        }

        if (globalClass.adProvider == 2 && globalClass.fbInterstitial != null) {
            globalClass.fbInterstitial!!.setAdListener(object : InterstitialAdListener {
                override fun onInterstitialDisplayed(ad: Ad) {
                    // Interstitial ad displayed callback
                    Log.e("PF FbInterstitial", "onInterstitialDisplayed")
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onInterstitialDisplayed")
                }

                override fun onInterstitialDismissed(ad: Ad) {
                    // Interstitial dismissed callback
                    Log.e("PF FbInterstitial", "onInterstitialDismissed")
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onInterstitialDismissed")
                    // Same deferred step as provider 1: the next ad is requested first, then the
                    // held-back action runs.
                    globalClass.loadFbInterstitial()
                    handleActionId(selectedViewId)
                }

                // Errors only log. show() happens only for a loaded, valid ad, so no action waits
                // on a failed one.
                override fun onError(ad: Ad?, adError: AdError?) {
                    // Ad error callback
                    Log.e("PF FbInterstitial", "Interstitial ad failed to load: " + adError!!.errorMessage)
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onError")
                }

                override fun onAdLoaded(ad: Ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.e("PF FbInterstitial", "onAdLoaded")
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onAdLoaded")
                }

                override fun onAdClicked(ad: Ad) {
                    // Ad clicked callback
                    Log.e("PF FbInterstitial", "onAdClicked")
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onAdClicked")
                }

                override fun onLoggingImpression(ad: Ad) {
                    // Ad impression logged callback
                    Log.e("PF FbInterstitial", "onLoggingImpression")
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onLoggingImpression")
                }
            })
        }

    }

    /**
     * Mirrors PhotoState.bitmap left to right with preScale(-1, 1) and shows the result; on a
     * 512-wide bitmap the pixel at x = 0 moves to x = 511. The result replaces PhotoState.bitmap,
     * so a second flip restores the original. Nothing happens while the bitmap is null, and the
     * file in PhotoState.outputFile is left unchanged.
     */
    private fun flipImage() {
        val matrix = Matrix()
        matrix.preScale(-1.0f, 1.0f)
        if (PhotoState.bitmap != null) {
            PhotoState.bitmap = Bitmap.createBitmap(PhotoState.bitmap!!, 0, 0, PhotoState.bitmap!!.width, PhotoState.bitmap!!.height, matrix, true)
            findViewById<ImageView>(R.id.touch_imageview).setImageBitmap(PhotoState.bitmap!!)
        }
    }

    /**
     * Both lists scroll horizontally. The frame list is filled at once from the database on the
     * calling thread, which is the main thread in onCreate; the sticker list starts empty.
     */
    private fun setupRecyclerViews() {

        // Frame recView
        findViewById<RecyclerView>(R.id.frame_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@PhotoFrameActivity, LinearLayoutManager.HORIZONTAL, false)

            // Any other stickerIndex value leaves frame_recycler_view with a layout manager and no
            // adapter.
            if (PhotoState.stickerIndex == 1 || PhotoState.stickerIndex == 8) {
                frameAdapter = ThumbnailAdapter(
                    this@PhotoFrameActivity,
                    frameRepository.getDownloadsByOrientation(PhotoState.photoType!!.photoTypeId, "null"),
                    this@PhotoFrameActivity
                )
                findViewById<RecyclerView>(R.id.frame_recycler_view).apply {
                    adapter = frameAdapter
                }
            }
        }

        // Sticker recView
        findViewById<RecyclerView>(R.id.sticker_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@PhotoFrameActivity, LinearLayoutManager.HORIZONTAL, false)
            stickerAdapter = StickerThumbAdapter(
                this@PhotoFrameActivity,
                ArrayList(),
                this@PhotoFrameActivity
            )
            findViewById<RecyclerView>(R.id.sticker_recycler_view).apply {
                adapter = stickerAdapter
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ImagePicker.getGalleryRequestCode() && resultCode == Activity.RESULT_OK && data != null) {
            // The copy is compressed at quality 20 only to read its width and height. The crop
            // screen is started from the original data.data uri.
            val tempFile = FileUtil().copyUriToTempFile(this, data.data)
            val compressor = id.zelory.compressor.Compressor(this)
            compressor.setQuality(20)
            val compressedImage = compressor.compressToBitmap(tempFile)

            // A landscape pick gets a 3:2 crop and anything else gets 2:3. For example, 4000 x
            // 3000 gives 3:2, while 3000 x 4000 or a square 3000 x 3000 gives 2:3.
            if (compressedImage.height < compressedImage.width) {
                val cropBuilder = CropImage.activity(data.data)
                cropBuilder.setAspectRatio(3, 2)
                cropBuilder.start(this)
            } else {
                val cropBuilder = CropImage.activity(data.data)
                cropBuilder.setAspectRatio(2, 3)
                cropBuilder.start(this)
            }
        }

        if (requestCode == ImagePicker.getCameraRequestCode() && resultCode == RESULT_OK) {

            // The uri comes from permissionHelper, not from the result intent, so this branch does
            // not need data to be non-null.
            val imageUri = permissionHelper.getImageUri()
            val tempFile = FileUtil().copyUriToTempFile(this, imageUri!!)
            val compressor = id.zelory.compressor.Compressor(this)
            compressor.setQuality(20)
            val compressedImage = compressor.compressToBitmap(tempFile)

            // Same orientation rule as the gallery branch above.
            if (compressedImage.height < compressedImage.width) {
                val cropBuilder = CropImage.activity(imageUri)
                cropBuilder.setAspectRatio(3, 2)
                cropBuilder.start(this)
            } else {
                val cropBuilder = CropImage.activity(imageUri)
                cropBuilder.setAspectRatio(2, 3)
                cropBuilder.start(this)
            }
        }

        // Result of the crop screen
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // The cropped image's uri goes to loadImageFromUri, which ignores a null uri.
            val result = CropImage.getActivityResult(data)
            loadImageFromUri(result.getUri())
        }


        // Request 1 is the PhotoCategoryActivity launch in handleActionId. The frame image is
        // reloaded from the database, and FrameLoadTask refreshes the frame list off the main
        // thread.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.e("More Frame", "1")
            if (PhotoState.stickerIndex == 1 || PhotoState.stickerIndex == 8) {
                findViewById<ImageView>(R.id.imageFrame).apply {
                    val imageData: ByteArray? = frameRepository.getDownloadImage(PhotoState.photoType!!.photoTypeId, "null")
                    if (imageData != null) {
                        val readyImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
                        setImageBitmap(readyImage)
                    }
                }
                FrameLoadTask().execute(PhotoState.photoType!!.photoTypeId)
                supportActionBar!!.setTitle(PhotoState.photoType?.name)
            }
        }

        // Request 4 is the MoreActivity launch from the sticker tab or from sticker_more. Stickers
        // are loaded and the sticker tab opened only when photoType.typeId is 4, as in onClick's
        // sticker branch.
        if (requestCode == 4 && resultCode == RESULT_OK) {

            if (PhotoState.photoType!!.typeId == 4) {
                LoadStickersTask(frameRepository, stickerAdapter).execute(PhotoState.photoType!!.photoTypeId)

                styleTabButton(findViewById(R.id.btn_sticker), ContextCompat.getColor(this@PhotoFrameActivity, R.color.green), R.drawable.ic_insert_emoticon_select_24dp, false)
                styleTabButton(findViewById(R.id.btn_frames), Color.WHITE, R.drawable.ic_frame_24dp, true)

                if (findViewById<View>(R.id.stickerLayout)!!.visibility == View.GONE) {
                    findViewById<View>(R.id.stickerLayout)!!.visibility = View.VISIBLE
                    findViewById<View>(R.id.effectLayout)!!.visibility = View.GONE
                    findViewById<View>(R.id.frameLayout)!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Back never leaves directly; it shows the confirm dialog. Its save button saves without the
     * ad check, btn_close only dismisses, and btn_close1 discards the edit and returns to
     * MainActivity.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(true)
        val view = layoutInflater.inflate(R.layout.dialog_conform, null)
        view.findViewById<TextView>(R.id.btn_close1).visibility = View.VISIBLE
        builder.setView(view)
        val dialog = builder.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.show()
        view.findViewById<TextView>(R.id.btn_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
                currentStickerView?.isInEdit = false
                saveImage()
            }
        })
        view.findViewById<TextView>(R.id.btn_close1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Discarding clears the output file and filter name; onDestroy clears the bitmap
                // when this activity goes.
                PhotoState.outputFile = null
                PhotoState.filterName = ""
                dialog.dismiss()
                System.gc()
                val intent = Intent(this@PhotoFrameActivity, MainActivity::class.java)
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in this task to the top
                // and closes the activities above it, this editor included.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                // Calling super skips this override, which would only show the dialog again, and
                // runs the default back handling, which finishes this activity.
                super@PhotoFrameActivity.onBackPressed()
            }
        })
        view.findViewById<TextView>(R.id.btn_close).setOnClickListener(DismissClickListener(dialog))
    }

    /**
     * Every click clears PhotoState.filterName and is stored in selectedViewId before dispatch.
     * Flip and change-picture act at once, and the two tabs switch panels. Any other id, here
     * frame_more and sticker_more, passes the interstitial check before handleActionId.
     */
    override fun onClick(view: View?) {

        PhotoState.filterName = ""
        selectedViewId = view!!.id

        when (view.id) {

            R.id.btn_flip -> {
                flipImage()
                return
            }

            R.id.btn_change_pic -> {
                permissionHelper.showPickerDialog()
                return
            }

            R.id.btn_frames -> {
                // The selected tab turns green with its select icon and becomes unclickable; the
                // other tab turns white and clickable again.
                styleTabButton(findViewById(R.id.btn_frames), ContextCompat.getColor(this@PhotoFrameActivity, R.color.green), R.drawable.ic_frame_select_24dp, false)
                styleTabButton(findViewById(R.id.btn_sticker), Color.WHITE, R.drawable.ic_insert_emoticon_white_24dp, true)

                // Panels change only when frameLayout is hidden; if it is already visible, nothing
                // else is touched.
                if (findViewById<View>(R.id.frameLayout)!!.visibility == View.GONE) {
                    findViewById<View>(R.id.effectLayout)!!.visibility = View.GONE
                    findViewById<View>(R.id.stickerLayout)!!.visibility = View.GONE
                    findViewById<View>(R.id.frameLayout)!!.visibility = View.VISIBLE
                }
            }

            R.id.btn_sticker -> {
                Log.e("Sticker", stickerAdapter.itemCount.toString() + "")
                // Queried on every tap but used only when the adapter is empty. With no items and
                // no downloads, MoreActivity opens for request 4 and the tab does not switch; with
                // downloads, the adapter is filled and the tab switches.
                val downloadedStickers = frameRepository.getDownloadsByType(4)
                if (stickerAdapter.itemCount <= 0) {

                    if (downloadedStickers.isEmpty()) {
                        val intent = Intent(this, MoreActivity::class.java)
                        PhotoState.filePath = "Sticker Effect"
                        PhotoState.stickerIndex = 4
                        PhotoState.selectedIndex = 0
                        startActivityForResult(intent, 4)
                        return
                    }
                    stickerAdapter.setStickers(downloadedStickers)
                }
                styleTabButton(findViewById(R.id.btn_sticker), ContextCompat.getColor(this@PhotoFrameActivity, R.color.green), R.drawable.ic_insert_emoticon_select_24dp, false)
                styleTabButton(findViewById(R.id.btn_frames), Color.WHITE, R.drawable.ic_frame_24dp, true)

                if (findViewById<View>(R.id.stickerLayout)!!.visibility == View.GONE) {
                    findViewById<View>(R.id.stickerLayout)!!.visibility = View.VISIBLE
                    findViewById<View>(R.id.effectLayout)!!.visibility = View.GONE
                    findViewById<View>(R.id.frameLayout)!!.visibility = View.GONE
                }
            }

            else -> {
                val globalClass = applicationContext as GlobalClass
                // When no interstitial applies (another provider, shouldShowInterstitial false or
                // no ad object), or when the ad is not ready, the action runs at once through
                // handleActionId at the end.
                if (globalClass.adProvider == 1 && globalClass.shouldShowInterstitial() && globalClass.admobInterstitial != null) {
                    // If isLoaded() is true, show() is called and the action is left to the close callback.
                    if (globalClass.admobInterstitial!!.isLoaded()) {
                        globalClass.admobInterstitial!!.show()
                        return
                    } else {
                        globalClass.loadAdMobInterstitial()
                    }
                } else if (globalClass.adProvider == 2 && globalClass.shouldShowInterstitial() && globalClass.fbInterstitial != null) {
                    // A loaded but invalidated ad is not shown: a new one is requested and the
                    // action runs at once.
                    if (globalClass.fbInterstitial!!.isAdLoaded && !globalClass.fbInterstitial!!.isAdInvalidated) {
                        globalClass.fbInterstitial!!.show()
                        return
                    } else {
                        globalClass.loadFbInterstitial()
                    }
                }
                handleActionId(view.id)
            }
        }
    }

    /**
     * Sets up the toolbar, the frame image and the photo load from PhotoState, then the listeners,
     * lists, banner and ad listeners. The content view must come first because every later step
     * looks up views in it.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_photoframe)

        System.gc()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setTitle(PhotoState.photoType?.name)

        // Only stickerIndex 1 or 8 loads a frame image here; a missing image leaves imageFrame
        // unchanged.
        if (PhotoState.stickerIndex == 1 || PhotoState.stickerIndex == 8) {
            val imageData: ByteArray? = frameRepository.getDownloadImage(PhotoState.photoType!!.photoTypeId, "null", PhotoState.filterName)
            if (imageData != null) {
                val readyImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
                findViewById<ImageView>(R.id.imageFrame).setImageBitmap(readyImage)
            }
        }

        Log.e("Image File", PhotoState.outputFile.toString())

        // Without an output file a toast shows and the editor stays open with no photo.
        // touchHandler then stays null until a later photo load, since only ImageLoadTask creates
        // it.
        if (PhotoState.outputFile != null) {
            ImageLoadTask(findViewById(R.id.touch_imageview)).execute(PhotoState.outputFile)
        } else {
            Toast.makeText(this, "Can't load pic, Please try again...", Toast.LENGTH_SHORT).show()
        }

        // A tap on the background ends sticker editing.
        findViewById<RelativeLayout>(R.id.mainLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                currentStickerView?.isInEdit = false
            }
        })

        // Setup onClickListeners
        findViewById<Button>(R.id.btn_change_pic).setOnClickListener(this)
        findViewById<Button>(R.id.btn_frames).setOnClickListener(this)
        findViewById<Button>(R.id.btn_sticker).setOnClickListener(this)
        findViewById<Button>(R.id.btn_flip).setOnClickListener(this)
        findViewById<Button>(R.id.frame_more).setOnClickListener(this)
        findViewById<Button>(R.id.sticker_more).setOnClickListener(this)

        setupRecyclerViews()

        // Frames starts unclickable, matching styleTabButton's rule that the active tab can't be
        // clicked.
        findViewById<Button>(R.id.btn_frames)!!.isClickable = false

        val globalClass = applicationContext as GlobalClass
        val adSize: AdSize
        // bannerAdProvider 1 uses a smart banner from provider 1, and 2 uses the provider 2 banner. Any
        // other value shows no banner.
        if (globalClass.bannerAdProvider == 1) {
            adSize = AdSize.SMART_BANNER
            globalClass.showAdMobBanner(adSize, findViewById<RelativeLayout>(R.id.banner_ad_container))
        } else if (globalClass.bannerAdProvider == 2) {
            globalClass.showFbBanner(findViewById<RelativeLayout>(R.id.banner_ad_container))
        }
        setupAds()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return true
    }

    /**
     * Clears the shared photo state so the next editor does not start with this one's photo.
     */
    override fun onDestroy() {
        PhotoState.bitmap = null
        PhotoState.outputFile = null
        PhotoState.filterName = ""
        super.onDestroy()
    }

    /**
     * Home shows the back dialog. Save stores its id, ends sticker editing and passes the same
     * interstitial check as onClick. If an ad is shown it returns true, and the close callback
     * later runs saveImage through handleActionId; otherwise saveImage runs at once. Other items
     * only reach super.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val itemId = menuItem.itemId
        if (itemId != android.R.id.home) {
            if (itemId == R.id.action_save) {
                selectedViewId = menuItem.itemId

                // Stop inEdit in current active stickerview
                currentStickerView?.isInEdit = false

                val globalClass = applicationContext as GlobalClass

                if (globalClass.adProvider == 1 && globalClass.shouldShowInterstitial() && globalClass.admobInterstitial != null) {
                    if (globalClass.admobInterstitial!!.isLoaded()) {
                        globalClass.admobInterstitial!!.show()
                        return true
                    } else {
                        globalClass.loadAdMobInterstitial()
                    }
                } else if (globalClass.adProvider == 2 && globalClass.shouldShowInterstitial() && globalClass.fbInterstitial != null) {
                    if (globalClass.fbInterstitial!!.isAdLoaded && !globalClass.fbInterstitial!!.isAdInvalidated) {
                        globalClass.fbInterstitial!!.show()
                        return true
                    } else {
                        globalClass.loadFbInterstitial()
                    }
                }
                saveImage()
            }
        } else {
            onBackPressed()
        }
        // Reached after home, after a save that showed no ad, and for any other item; the base
        // result is returned in each case.
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Gallery needs the first two results granted, while
     * camera needs only the first. A denial shows a dialog that can open the app settings.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == ImagePicker.getStoragePermissionCode()) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                permissionHelper.pickFromGallery()
            } else {
                // The denial dialog: its give button opens the app's settings screen from
                // PhotoState.openAppSettings and closes the dialog, and OK only closes it.
                val builder = AlertDialog.Builder(this)
                builder.setCancelable(true)
                val view = layoutInflater.inflate(R.layout.dialog_permission_conform, null)

                view.findViewById<TextView>(R.id.title_permission).text = "Access gallery"

                view.findViewById<TextView>(R.id.txt_permission_config).text = resources.getString(R.string.app_name) + " requires storage access to open and save your photos."

                builder.setView(view)
                val dialog = builder.create()
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.show()
                view.findViewById<TextView>(R.id.btn_permission_give).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        startActivity(PhotoState.openAppSettings(packageName))
                        dialog.dismiss()
                    }
                })
                view.findViewById<TextView>(R.id.btn_permission_ok).setOnClickListener(PermissionDismissListener(dialog))
            }
        }

        // Same flow for the camera: a grant opens the camera, and a denial shows the same dialog
        // with camera text.
        if (requestCode == ImagePicker.getCameraPermissionCode()) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionHelper.openCamera()
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setCancelable(true)
                val view = layoutInflater.inflate(R.layout.dialog_permission_conform, null)

                view.findViewById<TextView>(R.id.title_permission).text = "Camera Permission"

                view.findViewById<TextView>(R.id.txt_permission_config).text = resources.getString(R.string.app_name) + " requires camera access to open camera and save your photos."

                builder.setView(view)
                val dialog = builder.create()
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.show()
                view.findViewById<TextView>(R.id.btn_permission_give).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        startActivity(PhotoState.openAppSettings(packageName))
                        dialog.dismiss()
                    }
                })
                view.findViewById<TextView>(R.id.btn_permission_ok).setOnClickListener(CameraPermissionDismissListener(dialog))
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Ends sticker editing and returns true, consuming the event for whatever view this
        // listener is set on.
        currentStickerView?.isInEdit = false
        return true
    }

    /**
     * Creates a sticker view from the bitmap, sized from imageFrame's height and width, which are
     * 0 before imageFrame is laid out. The view is added as the last child of stickerViewLayout,
     * appended to stickerViews and selected for editing.
     */
    private fun addStickerView(sticker: Bitmap) {
        val stickerView = StickerView(this)
        stickerView.setBitmap(sticker, findViewById<ImageView>(R.id.imageFrame).height, findViewById<ImageView>(R.id.imageFrame).width)
        stickerView.setOperationListener(object : StickerView.StickerOperationListener {
            override fun onDelete() {
                // Drops the sticker from both the stacking list and the layout.
                stickerViews.remove(stickerView)
                findViewById<RelativeLayout>(R.id.stickerViewLayout).removeView(stickerView)
            }

            override fun onEdit(sticker: StickerView) {
                // Swaps only when a sticker is already current. After any addStickerView call one
                // always is, since the new sticker is selected there.
                if (currentStickerView != null) {
                    currentStickerView?.isInEdit = false
                    currentStickerView = sticker
                    currentStickerView?.isInEdit = true
                    // bringToFront moves the view to the end of its parent's children, so it draws
                    // after the other stickers.
                    currentStickerView!!.bringToFront()
                    touchHandler?.setStickerView(currentStickerView!!)
                }
            }

            // Moves the sticker to the end of stickerViews only; the view order is not changed
            // here. For example, [A, B, C] with A brought forward becomes [B, C, A]. A sticker
            // missing from a non-empty list gives index -1, removeAt throws, and the catch logs
            // it.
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
        // MATCH_PARENT in both directions, so each sticker view covers all of stickerViewLayout.
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)

        findViewById<RelativeLayout>(R.id.stickerViewLayout).addView(stickerView, layoutParams)
        stickerViews.add(stickerView)

        selectStickerView(stickerView)
    }

    /**
     * Sticker list callback: each picked sticker bitmap adds a new sticker view.
     */
    override fun onStickerSelected2(sticker: Bitmap) {
        addStickerView(sticker)
    }

    /**
     * Frame list callback: the picked bitmap replaces the frame image directly.
     */
    override fun onThumbnailSelected(bm: Bitmap) {
        findViewById<ImageView>(R.id.imageFrame).setImageBitmap(bm)
    }

    /**
     * Runs the action for a click or menu id. It is called from onClick when no ad is shown and
     * from the ad close callbacks; other ids do nothing. The parameter hides the field of the same
     * name.
     */
    fun handleActionId(selectedViewId: Int) {
        val globalClass = applicationContext as GlobalClass
        when (selectedViewId) {
            R.id.action_save -> {
                saveImage()
            }

            R.id.frame_more -> {
                // Set before launch because the request-1 result reloads frames only when
                // stickerIndex is 1 or 8.
                PhotoState.stickerIndex = 1
                startActivityForResult(Intent(this, PhotoCategoryActivity::class.java), 1)
                globalClass.logFirebaseEvent("pf_editor_more_frame")
            }

            R.id.sticker_more -> {
                // Same launch and PhotoState values as the sticker tab with no downloads; the
                // result arrives as request 4.
                val intent = Intent(this, MoreActivity::class.java)
                PhotoState.filePath = "Sticker Effect"
                PhotoState.stickerIndex = 4
                PhotoState.selectedIndex = 0
                startActivityForResult(intent, 4)
                globalClass.logFirebaseEvent("pf_editor_more_sticker")
            }
        }
    }

    /**
     * Styles a tab button and skips a null button. Callers pass clickable false for the active
     * tab, so tapping it again does nothing.
     */
    private fun styleTabButton(button: Button?, color: Int, drawableId: Int, clickable: Boolean) {
        button?.setTextColor(color)
        button?.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0)
        button?.isClickable = clickable
    }

    /**
     * Moves edit mode to the given sticker. The previous sticker is cleared first, then the touch
     * handler, if it exists, is pointed at the new one.
     */
    private fun selectStickerView(sticker: StickerView) {
        currentStickerView?.isInEdit = false
        currentStickerView = sticker
        sticker.isInEdit = true
        touchHandler?.setStickerView(currentStickerView!!)
    }

    /**
     * A null uri is ignored. If the copy fails, PhotoState.outputFile and the current photo stay
     * as they were and a toast says so.
     */
    private fun loadImageFromUri(selectedImage: Uri?) {
        if (selectedImage != null) {
            try {
                val fileUtil = FileUtil()
                // The elvis turns a null copy into the same IOException path as a thrown one.
                val photoFile = fileUtil.copyUriToTempFile(this, selectedImage) ?: throw IOException("copy failed")
                // Set before the load starts, so flipImage still works on the old
                // PhotoState.bitmap until ImageLoadTask finishes.
                PhotoState.outputFile = photoFile
                val imageView = findViewById<ImageView>(R.id.touch_imageview)
                ImageLoadTask(imageView).execute(photoFile)
            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(this, "Can't load pic, Please try again...", Toast.LENGTH_SHORT).show()
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private inner class FrameLoadTask : AsyncTask<Int, Void, ArrayList<ThumbnailData>>() {
        override fun doInBackground(vararg params: Int?): ArrayList<ThumbnailData>? {
            return frameRepository.getDownloadsByOrientation(params[0]!!, "null")
        }

        override fun onPostExecute(result: ArrayList<ThumbnailData>) {
            frameAdapter.updateThumbnails(result)
        }
    }

    @SuppressLint("StaticFieldLeak")
    inner class ImageLoadTask(imageView: ImageView) : AsyncTask<File, Void, Bitmap>() {

        private val imageViewRef: WeakReference<ImageView>?

        init {
            imageViewRef = WeakReference(imageView)
        }

        override fun doInBackground(vararg files: File?): Bitmap? {
            val compressor = id.zelory.compressor.Compressor(this@PhotoFrameActivity.applicationContext)
            compressor.setMaxWidth(512)
            compressor.setMaxHeight(716)
            // Only the first file passed to execute is used.
            return compressor.compressToBitmap(files[0])
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            // A cancelled task leaves the view, the touch handler and PhotoState.bitmap untouched.
            if (isCancelled) {
                return
            }
            imageViewRef?.get()?.setImageBitmap(bitmap)
            // Recreated after every load, so the handler works on the newly loaded photo.
            // It waits for the frame's layout, as it centres the photo on the frame.
            findViewById<View>(R.id.imageFrame).post {
                touchHandler = ImageTouchListener(this@PhotoFrameActivity, findViewById<ImageView>(R.id.touch_imageview), findViewById(R.id.imageFrame))
                findViewById<ImageView>(R.id.touch_imageview).setOnTouchListener(touchHandler)
            }

            // flipImage works on this bitmap and does nothing while it is null.
            PhotoState.bitmap = bitmap
        }
    }


    companion object
}
