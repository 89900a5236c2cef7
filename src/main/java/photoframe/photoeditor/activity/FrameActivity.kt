/*
 * Hosts the frame editor: the photo from PhotoState.outputFile is shown in a PanZoomView under a
 * downloaded frame image, StickerView overlays can be added on top, and the composed layout is
 * saved as a JPEG. Loading is chained: ImageLoadTask decodes the photo and sets orientation, then
 * StickerLoadTask fills the frame thumbnails for that orientation and shows the matching frame
 * image. Replacing the photo goes through ImagePicker, the crop screen and loadImageFromUri, which
 * restarts that chain. Saving and the "more" buttons may first show an app-wide interstitial,
 * whose close callback resumes the action stored in lastClickedId. Data passes to and from other
 * screens through PhotoState and request codes 1 and 4.
 */
package photoframe.photoeditor.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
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
import com.theartofdev.edmodo.cropper.CropImage
import id.zelory.compressor.Compressor
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import photoframe.photoeditor.R
import photoframe.photoeditor.ViewIds
import photoframe.photoeditor.adapter.StickerThumbAdapter
import photoframe.photoeditor.adapter.ThumbnailAdapter
import photoframe.photoeditor.custom.GlobalClass
import photoframe.photoeditor.custom.PanZoomView
import photoframe.photoeditor.file.FileUtil
import photoframe.photoeditor.file.ImagePicker
import photoframe.photoeditor.database.PhotoDatabase
import photoframe.photoeditor.gallery.PhotoState
import photoframe.photoeditor.loader.LoadStickersTask
import photoframe.photoeditor.sticker.StickerView
import photoframe.photoeditor.model.PhotoType
import photoframe.photoeditor.model.ThumbnailData

class FrameActivity : AppCompatActivity(),
    View.OnClickListener,
    ThumbnailAdapter.OnThumbnailSelectListener,
    StickerThumbAdapter.StickerListener {

    /**
     * Fills the frame strip; StickerLoadTask replaces its items with the downloads that match the
     * current orientation.
     */
    private var frameAdapter: ThumbnailAdapter? = null
    /**
     * Holds the sticker thumbnails. It starts empty and is filled either by the btn_sticker branch
     * of onClick from the database or by LoadStickersTask after request 4.
     */
    private var stickerAdapter: StickerThumbAdapter? = null
    /**
     * The sticker in edit mode, or null before the first sticker is added. The same sticker is
     * handed to the PanZoomView, and it is taken out of edit mode before each save.
     */
    private var currentSticker: StickerView? = null
    /**
     * Id of the action waiting behind an interstitial. It must be set before show(), because the
     * ad close callbacks pass it to handleMenuAction.
     */
    private var lastClickedId: Int = 0
    /**
     * Read from PhotoState in onCreate and again after request 1. Its photoTypeId keys every frame
     * lookup in the database.
     */
    private var photoType: PhotoType? = null
    /**
     * Built with this activity. Its request codes are matched in onActivityResult and
     * onRequestPermissionsResult.
     */
    private val imagePicker = ImagePicker(this)
    /**
     * Source of downloaded frames and stickers, queried by photo type id and orientation.
     */
    private val database = PhotoDatabase(this)
    /**
     * Stickers in stacking order. onBringToFront moves the touched one to the end.
     */
    private val stickerViews = ArrayList<View>()
    /**
     * ImageLoadTask sets this to Vertical or Horizontal once the photo decodes. Until then it
     * holds the literal text "null". StickerLoadTask and the request-1 result pass it to the
     * database to pick frames.
     */
    private var orientation = "null"
    /**
     * True while the photo is shown unmirrored. flipImage toggles it together with the
     * PanZoomView's scaleX.
     */
    private var flipped = true

    /**
     * Builds the toolbar, starts the photo load, creates both thumbnail strips, wires the buttons
     * and registers the ad listeners.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame)
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolbar)
        System.gc()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // ImageLoadTask later dereferences photoType with !!, so PhotoState must hold it before
        // this screen starts.
        photoType = PhotoState.photoType
        supportActionBar!!.setTitle(photoType?.name)

        val imageView = findViewById<PanZoomView>(ViewIds.imageFrame)
        val imgLoadTask = ImageLoadTask(imageView)
        // Starting the task before setupRecyclerViews works: frameAdapter is touched only in
        // StickerLoadTask's onPostExecute, which runs on the main thread after onCreate has
        // returned.
        imgLoadTask.execute(PhotoState.outputFile)

        setupRecyclerViews()

        findViewById<Button>(ViewIds.btn_change_pic).setOnClickListener(this)
        findViewById<Button>(ViewIds.btn_frames).setOnClickListener(this)
        findViewById<Button>(ViewIds.btn_sticker).setOnClickListener(this)
        findViewById<Button>(ViewIds.btn_flip).setOnClickListener(this)
        findViewById<Button>(ViewIds.frame_more).setOnClickListener(this)
        findViewById<Button>(ViewIds.sticker_more).setOnClickListener(this)

        // Tapping the background or the saved layout outside a sticker takes the current sticker
        // out of edit mode.
        findViewById<RelativeLayout>(ViewIds.main_ly).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                currentSticker?.setInEdit(false)
            }

        })

        findViewById<RelativeLayout>(ViewIds.savedLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                currentSticker?.setInEdit(false)
            }
        })

        // The frames tab starts selected, so its button is made unclickable. This is the same
        // state setButtonState gives a selected tab.
        findViewById<Button>(ViewIds.btn_frames).isClickable = false



        setupAds()
    }


    /**
     * Handles four flows. A gallery or camera pick goes to the crop screen. Request 1 (more
     * frames) reloads the frame. Request 4 (more stickers) loads stickers and opens the sticker
     * tab. A crop result replaces the photo. The crop check is a separate if, so it runs after
     * whichever earlier branch matched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ImagePicker.getGalleryRequestCode() && resultCode == Activity.RESULT_OK && data != null) {
            val fileUtil = FileUtil()
            // The pick is copied and compressed at quality 20 only to read its dimensions; the
            // crop screen itself is started from the original URI.
            val tempFile = fileUtil.copyUriToTempFile(this, data.data)
            val imageLoader = Compressor(this)
            imageLoader.setQuality(20)
            val bitmap = imageLoader.compressToBitmap(tempFile)

            // Landscape sources get a 3:2 crop and all others 2:3. For example, a photo 4000 wide
            // by 3000 high gets 3:2, while a square 1000 by 1000 one gets 2:3.
            if (bitmap.height < bitmap.width) {
                val builder = CropImage.activity(data.data)
                builder.setAspectRatio(3, 2)
                builder.start(this@FrameActivity)
            } else {
                val builder = CropImage.activity(data.data)
                builder.setAspectRatio(2, 3)
                builder.start(this@FrameActivity)
            }
            // The probe bitmap is no longer needed once the ratio is chosen.
            bitmap.recycle()

        }
        if (requestCode == ImagePicker.getCameraRequestCode() && resultCode == Activity.RESULT_OK) {
            // The camera image URI is taken from imagePicker, not from data, and is passed with !!
            // so it must exist here.
            val imageUri = imagePicker.getImageUri()
            val fileUtil = FileUtil()
            val tempFile = fileUtil.copyUriToTempFile(this@FrameActivity, imageUri!!)

            val imageLoader = Compressor(this)
            imageLoader.setQuality(20)
            val bitmap = imageLoader.compressToBitmap(tempFile)

            if (bitmap.height < bitmap.width) {
                val builder = CropImage.activity(imageUri)
                builder.setAspectRatio(3, 2)
                builder.start(this@FrameActivity)
            } else {
                val builder = CropImage.activity(imageUri)
                builder.setAspectRatio(2, 3)
                builder.start(this@FrameActivity)
            }
            bitmap.recycle()

        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            photoType = PhotoState.photoType
            val bytes = database.getDownloadImage(photoType!!.photoTypeId, orientation)
            if (bytes != null) {
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                val imageView = findViewById<ImageView>(ViewIds.FrameImage)
                imageView.setImageBitmap(bitmap)
            }
            val stickerLoadTask = StickerLoadTask()
            stickerLoadTask.execute(photoType!!.photoTypeId)
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            val photo = PhotoState.photoType
            val typeId = photo!!.typeId
            if (typeId == 4) {
                val loadTask = LoadStickersTask(database, stickerAdapter!!)
                loadTask.execute(photo.photoTypeId)

                val stickerButton = findViewById<Button>(ViewIds.btn_sticker)
                setButtonState(stickerButton, ContextCompat.getColor(this, R.color.green), R.drawable.ic_insert_emoticon_select_24dp, false)
                val framesButton = findViewById<Button>(ViewIds.btn_frames)
                setButtonState(framesButton, Color.WHITE, R.drawable.ic_frame_24dp, true)

                if (findViewById<View>(ViewIds.stickerLayout).visibility == View.GONE) {
                    findViewById<View>(ViewIds.stickerLayout).visibility = View.VISIBLE
                    findViewById<View>(ViewIds.effectLayout).visibility = View.GONE
                    findViewById<View>(ViewIds.frameLayout).visibility = View.GONE
                }
            }
        }

        // Result of the crop screen
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // loadImageFromUri copies the cropped file and restarts ImageLoadTask, which
            // recomputes orientation and refreshes the frames.
            val result = CropImage.getActivityResult(data)
            loadImageFromUri(result.getUri())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return true
    }

    /**
     * Home shows the leave dialog instead of finishing. Save first deselects the sticker. It then
     * either shows a ready interstitial and returns, leaving the save to the ad's close callback,
     * or requests a new ad and saves at once.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home -> {
                onBackPressed()
            }

            R.id.action_save -> {
                lastClickedId = item.itemId

                if (currentSticker != null) {
                    currentSticker!!.setInEdit(false)
                }

                val globalClass = applicationContext as GlobalClass

                // adProvider chooses the interstitial: 1 uses admobInterstitial and 2 uses
                // fbInterstitial. shouldShowInterstitial must also be true, or the save runs with
                // no ad.
                if (globalClass.adProvider == 1 && globalClass.shouldShowInterstitial() && globalClass.admobInterstitial != null) {
                    if (globalClass.admobInterstitial!!.isLoaded()) {
                        globalClass.admobInterstitial!!.show()
                        return true
                    }
                    // No ad is ready, so one is requested for a later action and the save below
                    // runs without waiting.
                    globalClass.loadAdMobInterstitial()
                } else if (globalClass.adProvider == 2 && globalClass.shouldShowInterstitial() && globalClass.fbInterstitial != null) {
                    if (globalClass.fbInterstitial!!.isAdLoaded && !globalClass.fbInterstitial!!.isAdInvalidated) {
                        globalClass.fbInterstitial!!.show()
                        return true
                    }
                    globalClass.loadFbInterstitial()
                }

                saveFrameToFile()
            }


        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Attaches listeners to the interstitials held by GlobalClass. Only the close and dismiss
     * callbacks do more than log: they request the next ad and resume the pending action through
     * lastClickedId.
     */
    private fun setupAds() {
        val globalClass = applicationContext as GlobalClass
        globalClass.logFirebaseEvent("pf_FrameActivity")

        if (globalClass.adProvider == 1 && globalClass.admobInterstitial != null) {
            globalClass.admobInterstitial!!.setAdListener(object : AdListener() {
                // Runs after the user closes the ad, so the action they tapped happens now instead
                // of at tap time.
                override fun onAdClosed() {
                    super.onAdClosed()
                    Log.e("AdMobInterstitial", "onAdClosed Count " + globalClass.admobInterstitialRequests)
                    globalClass.loadAdMobInterstitial()
                    globalClass.logFirebaseEvent("pf_AdmobInterstitialAd_onAdClosed")
                    handleMenuAction(lastClickedId)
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

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    Log.e("AdMobInterstitial", "Failed Count " + globalClass.admobInterstitialRequests)
                    globalClass.logFirebaseEvent("pf_AdmobInterstitialAd_onAdFailedToLoad")
                }
            })
        }


        if (globalClass.adProvider == 2 && globalClass.fbInterstitial != null) {

            globalClass.fbInterstitial!!.setAdListener(object : InterstitialAdListener {
                override fun onAdClicked(ad: Ad) {
                    Log.e("Frame FbInterstitial", "onAdClicked")
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onAdClicked")
                }

                override fun onAdLoaded(ad: Ad) {
                    Log.e("Frame FbInterstitial", "onAdLoaded")
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onAdLoaded")
                }

                override fun onError(ad: Ad?, adError: AdError?) {
                    Log.e("Frame FbInterstitial", "Interstitial ad failed to load: " + adError!!.errorMessage)
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onError")
                }

                // Counterpart of onAdClosed for provider 2: reloads the ad, then resumes the
                // pending action.
                override fun onInterstitialDismissed(ad: Ad) {
                    Log.e("Frame FbInterstitial", "onInterstitialDismissed")
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onInterstitialDismissed")
                    globalClass.loadFbInterstitial()
                    handleMenuAction(lastClickedId)
                }

                override fun onInterstitialDisplayed(ad: Ad) {
                    Log.e("Frame FbInterstitial", "onInterstitialDisplayed")
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onInterstitialDisplayed")
                }

                override fun onLoggingImpression(ad: Ad) {
                    Log.e("Frame FbInterstitial", "onLoggingImpression")
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onLoggingImpression")
                }
            })
        }


    }


    /**
     * Back never leaves directly. It shows a dialog with save, leave and close buttons, and only
     * the leave button calls super.onBackPressed.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this@FrameActivity)
        builder.setCancelable(true)

        val dialogView = layoutInflater.inflate(R.layout.dialog_conform, null)

        val returnBtn = dialogView.findViewById<TextView>(ViewIds.btn_close1)
        returnBtn.visibility = View.VISIBLE
        builder.setView(dialogView)

        val dialog = builder.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.show()

        // Save deselects the sticker before capture. saveFrameToFile then opens the preview and
        // finishes this activity.
        dialogView.findViewById<TextView>(ViewIds.btn_save).setOnClickListener {
            currentSticker?.setInEdit(false)
            saveFrameToFile()
            dialog.dismiss()
        }

        // Leave clears the shared photo state so the next editor session starts fresh. It opens
        // MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing
        // MainActivity, then finishes through the default back handling.
        dialogView.findViewById<TextView>(ViewIds.btn_close1).setOnClickListener {
            PhotoState.outputFile = null
            PhotoState.filterName = ""
            dialog.dismiss()
            System.gc()

            val intent = Intent(this@FrameActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)

            super.onBackPressed()
        }

        // Close only dismisses the dialog and keeps the editor open.
        dialogView.findViewById<TextView>(ViewIds.btn_close).setOnClickListener(DismissClickListener(dialog))
    }

    /**
     * Both strips scroll horizontally and start empty, and this activity is the selection listener
     * for both.
     */
    private fun setupRecyclerViews() {
        val frameRecyclerView = findViewById<RecyclerView>(ViewIds.frame_recycler_view)
        frameRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        frameAdapter = ThumbnailAdapter(this, ArrayList(), this)
        frameRecyclerView.adapter = frameAdapter

        val stickerRecyclerView = findViewById<RecyclerView>(ViewIds.sticker_recycler_view)
        stickerRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        stickerAdapter = StickerThumbAdapter(this, ArrayList(), this)
        stickerRecyclerView.adapter = stickerAdapter
    }

    /**
     * A tapped frame thumbnail replaces the frame image drawn over the photo.
     */
    override fun onThumbnailSelected(bitmap: Bitmap) {
        val imageView = findViewById<ImageView>(ViewIds.FrameImage)
        imageView.setImageBitmap(bitmap)
    }

    /**
     * Each tapped sticker thumbnail adds a new StickerView and selects it.
     */
    override fun onStickerSelected2(bitmap: Bitmap) {
        addStickerView(bitmap)
    }

    /**
     * The first four ids are handled here and return. Any other id, such as frame_more or
     * sticker_more, passes the interstitial gate and then reaches handleMenuAction, either at once
     * or from the ad close callback.
     */
    override fun onClick(view: View) {
        // Every click clears the filter name, which StickerLoadTask passes to the database when
        // fetching the frame image.
        PhotoState.filterName = ""
        lastClickedId = view.id

        when (view.id) {
            R.id.btn_change_pic -> {
                // Opens ImagePicker's chooser. The results return through
                // onRequestPermissionsResult and onActivityResult.
                imagePicker.showPickerDialog()
                return
            }
            R.id.btn_frames -> {
                val framesButton = findViewById<Button>(ViewIds.btn_frames)
                // Selecting frames turns its own button green and unclickable and re-enables the
                // sticker button. Only the frame panel is then visible.
                setButtonState(framesButton, ContextCompat.getColor(this, R.color.green), R.drawable.ic_frame_select_24dp, false)
                val stickerButton = findViewById<Button>(ViewIds.btn_sticker)
                setButtonState(stickerButton, Color.WHITE, R.drawable.ic_insert_emoticon_white_24dp, true)
                if (findViewById<View>(ViewIds.frameLayout).visibility == View.GONE) {
                    findViewById<View>(ViewIds.effectLayout).visibility = View.GONE
                    findViewById<View>(ViewIds.stickerLayout).visibility = View.GONE
                    findViewById<View>(ViewIds.frameLayout).visibility = View.VISIBLE
                }
                return
            }
            R.id.btn_sticker -> {
                Log.e("Sticker", "" + stickerAdapter!!.itemCount)
                // Downloaded stickers are used only to fill an empty adapter. If none exist,
                // MoreActivity opens with request 4 and the tab does not change yet.
                val stickers = database.getDownloadsByType(4)

                if (stickerAdapter!!.itemCount <= 0) {
                    if (stickers.isEmpty()) {
                        val intent = Intent(this@FrameActivity, MoreActivity::class.java)
                        PhotoState.filePath = "Sticker Effect"
                        PhotoState.stickerIndex = 4  // Sticker Effects
                        PhotoState.stickerIndex = 4
                        PhotoState.selectedIndex = 0
                        startActivityForResult(intent, 4)
                        return
                    }
                    stickerAdapter!!.setStickers(stickers)
                }
                val stickerButton = findViewById<Button>(ViewIds.btn_sticker)
                setButtonState(stickerButton, ContextCompat.getColor(this, R.color.green), R.drawable.ic_insert_emoticon_select_24dp, false)
                val framesButton = findViewById<Button>(ViewIds.btn_frames)
                setButtonState(framesButton, Color.WHITE, R.drawable.ic_frame_24dp, true)
                if (findViewById<View>(ViewIds.stickerLayout).visibility == View.GONE) {
                    findViewById<View>(ViewIds.stickerLayout).visibility = View.VISIBLE
                    findViewById<View>(ViewIds.effectLayout).visibility = View.GONE
                    findViewById<View>(ViewIds.frameLayout).visibility = View.GONE
                }
                return
            }
            R.id.btn_flip -> {
                flipImage()
                return
            }
        }

        // Same interstitial gate as the save menu item. A shown ad returns here, and its close
        // callback later runs handleMenuAction with lastClickedId.
        val globalClass = applicationContext as GlobalClass

        if (globalClass.adProvider == 1 && globalClass.shouldShowInterstitial() && globalClass.admobInterstitial != null) {
            if (globalClass.admobInterstitial!!.isLoaded()) {
                globalClass.admobInterstitial!!.show()
                return
            }
            globalClass.loadAdMobInterstitial()
        } else if (globalClass.adProvider == 2 && globalClass.shouldShowInterstitial() && globalClass.fbInterstitial != null) {
            if (globalClass.fbInterstitial!!.isAdLoaded && !globalClass.fbInterstitial!!.isAdInvalidated) {
                globalClass.fbInterstitial!!.show()
                return
            }
            globalClass.loadFbInterstitial()
        }

        // Reached when no ad is shown, including when one was just requested but has not loaded.
        handleMenuAction(view.id)
    }


    /**
     * Storage needs the first two results granted before the gallery opens, while the camera needs
     * only the first. A denial shows a dialog whose give button opens the app settings screen.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == ImagePicker.getStoragePermissionCode()) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                imagePicker.pickFromGallery()
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setCancelable(true)

                val dialogView = layoutInflater.inflate(R.layout.dialog_permission_conform, null)

                val title = dialogView.findViewById<TextView>(ViewIds.title_permission)
                title.text = "Access gallery"
                val message = dialogView.findViewById<TextView>(ViewIds.txt_permission_config)
                message.text = resources.getString(R.string.app_name) + " requires storage access to open and save your photos."
                builder.setView(dialogView)

                val dialog = builder.create()
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.show()

                dialogView.findViewById<TextView>(ViewIds.btn_permission_give).setOnClickListener {
                    startActivity(PhotoState.openAppSettings(packageName))
                    dialog.dismiss()
                }

                dialogView.findViewById<TextView>(ViewIds.btn_permission_ok).setOnClickListener(DismissOkClickListener(dialog))
            }
        }

        if (requestCode == ImagePicker.getCameraPermissionCode()) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePicker.openCamera()
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setCancelable(true)

                val dialogView = layoutInflater.inflate(R.layout.dialog_permission_conform, null)

                val title = dialogView.findViewById<TextView>(ViewIds.title_permission)
                title.text = "Camera Permission"
                val message = dialogView.findViewById<TextView>(ViewIds.txt_permission_config)
                message.text = resources.getString(R.string.app_name) + " requires camera access to open camera and save your photos."
                builder.setView(dialogView)

                val dialog = builder.create()
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.show()

                dialogView.findViewById<TextView>(ViewIds.btn_permission_give).setOnClickListener {
                    startActivity(PhotoState.openAppSettings(packageName))
                    dialog.dismiss()
                }

                dialogView.findViewById<TextView>(ViewIds.btn_permission_ok).setOnClickListener(DismissPermissionClickListener(dialog))
            }
        }
    }


    /**
     * Renders savedLayout through its drawing cache. createBitmap makes a copy, so the returned
     * bitmap outlives destroyDrawingCache.
     */
    private fun captureSavedLayout(): Bitmap {
        val savedLayout = findViewById<RelativeLayout>(ViewIds.savedLayout)
        savedLayout.postInvalidate()
        savedLayout.isDrawingCacheEnabled = true
        savedLayout.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(savedLayout.drawingCache)
        savedLayout.destroyDrawingCache()
        return bitmap
    }

    /**
     * The new sticker is sized from the frame image's height and width at call time. It is added
     * to mainLayout1, appended to stickerViews as the topmost, and becomes the selected sticker.
     */
    private fun addStickerView(bitmap: Bitmap) {
        val stickerView = StickerView(this)
        val imageView = findViewById<ImageView>(ViewIds.FrameImage)
        stickerView.setBitmap(bitmap, imageView.height, imageView.width)

        stickerView.setOperationListener(object : StickerView.StickerOperationListener {
            override fun onDelete() {
                // Deleting removes the sticker from both the stacking list and the layout.
                stickerViews.remove(stickerView)
                findViewById<RelativeLayout>(ViewIds.mainLayout1).removeView(stickerView)
            }

            override fun onEdit(sticker: StickerView) {
                // Switches only when a sticker is already current, which holds after the first
                // addStickerView. The tapped one then becomes current, is raised, and is handed to
                // the PanZoomView.
                if (currentSticker != null) {
                    currentSticker!!.setInEdit(false)
                    currentSticker = sticker
                    currentSticker!!.setInEdit(true)
                    currentSticker!!.bringToFront()
                    val imageView = findViewById<PanZoomView>(ViewIds.imageFrame)
                    imageView.setStickerView(currentSticker!!)
                }
            }

            override fun onBringToFront(sticker: StickerView) {
                // Moves the sticker to the end of stickerViews. An index of -1 makes removeAt
                // throw; the catch logs it and leaves the list unchanged.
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
        // Each sticker view covers the whole of mainLayout1, centred in it.
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        findViewById<RelativeLayout>(ViewIds.mainLayout1).addView(stickerView, layoutParams)
        stickerViews.add(stickerView)
        selectSticker(stickerView)
    }

    /**
     * The previous sticker leaves edit mode before this one becomes current and is handed to the
     * PanZoomView.
     */
    private fun selectSticker(stickerView: StickerView) {
        if (currentSticker != null) {
            currentSticker!!.setInEdit(false)
        }
        currentSticker = stickerView

        findViewById<PanZoomView>(ViewIds.imageFrame).setStickerView(currentSticker!!)
        stickerView.setInEdit(true)
    }


    /**
     * Writes the composed layout as a JPEG at quality 100, asks the media scanner to index it,
     * clears the shared photo state and opens PreviewActivity. A failed write shows a toast and
     * keeps the editor open.
     */
    private fun saveFrameToFile() {
        val globalClass = applicationContext as GlobalClass
        globalClass.logFirebaseEvent("pf_editor_frame_save")

        val fileUtil = FileUtil()
        val imageFile = fileUtil.createImageFile(this@FrameActivity, getString(R.string.app_name))
        val savedBitmap = captureSavedLayout()

        try {
            FileOutputStream(imageFile).use { fileOutputStream ->
                savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                fileOutputStream.flush()
            }
        } catch (e: IOException) {
            Toast.makeText(this, "Can't save image, Please try again...", Toast.LENGTH_SHORT).show()
            return
        }

        // The media scanner broadcast lets other apps see the new file.
        val mediaScanIntent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
        mediaScanIntent.data = Uri.fromFile(imageFile)
        sendBroadcast(mediaScanIntent)


        Toast.makeText(this, "Saved image successfully.", Toast.LENGTH_SHORT).show()

        // Clearing PhotoState here means a later editor session does not reuse this photo or
        // filter.
        PhotoState.outputFile = null
        PhotoState.filterName = ""

        // After 100 ms, PreviewActivity receives the absolute path as the "file" extra, and finish
        // removes the editor from the back stack.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                val previewIntent = Intent(this@FrameActivity, PreviewActivity::class.java)
                previewIntent.putExtra("file", imageFile!!.absolutePath)
                startActivity(previewIntent)
                finish()
            }

        }, 100)
    }

    /**
     * The selected tab passes clickable false, so tapping it again does nothing. The drawable is
     * placed above the text.
     */
    private fun setButtonState(button: Button, color: Int, drawable: Int, clickable: Boolean) {
        button.setTextColor(color)
        button.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0)
        button.isClickable = clickable
    }

    /**
     * A null URI is ignored. On a copy failure the current photo stays and a toast says so.
     */
    private fun loadImageFromUri(resultUri: Uri?) {
        if (resultUri != null) {
            try {
                val fileUtil = FileUtil()
                // A null copy result becomes an IOException, so it reaches the same toast as a
                // failed copy.
                val tempFile = fileUtil.copyUriToTempFile(this@FrameActivity, resultUri) ?: throw IOException("copy failed")
                // PhotoState now points to the cropped copy before it is decoded.
                PhotoState.outputFile = tempFile
                val frameImageView = findViewById<PanZoomView>(ViewIds.imageFrame)
                val imageLoadTask = ImageLoadTask(frameImageView)
                imageLoadTask.execute(tempFile)
            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(this, "Can't load pic,Please try again...", Toast.LENGTH_SHORT).show()
            }

        }
    }


    /**
     * Runs the action behind a click once any interstitial is done. More frames and more stickers
     * open MoreActivity with request codes 1 and 4, handled in onActivityResult, and their
     * settings travel in PhotoState rather than intent extras. Unknown ids do nothing.
     */
    private fun handleMenuAction(itemId: Int) {
        val globalClass = applicationContext as GlobalClass
        when (itemId) {
            R.id.frame_more -> {
                val intent = Intent(this, MoreActivity::class.java)
                PhotoState.filePath = "Frame Effect"
                PhotoState.selectedIndex = 0
                PhotoState.stickerIndex = 5
                startActivityForResult(intent, 1)
                globalClass.logFirebaseEvent("pf_editor_more_frame")
            }
            R.id.sticker_more -> {
                val intent = Intent(this, MoreActivity::class.java)
                PhotoState.filePath = "Sticker Effect"
                PhotoState.selectedIndex = 0
                PhotoState.stickerIndex = 4
                startActivityForResult(intent, 4)
                globalClass.logFirebaseEvent("pf_editor_more_sticker")
            }
            R.id.action_save -> saveFrameToFile()
        }
    }

    /**
     * Mirrors only the photo view horizontally; the frame image and stickers are separate views
     * and keep their orientation.
     */
    private fun flipImage() {
        if (flipped) {
            findViewById<PanZoomView>(ViewIds.imageFrame).scaleX = -1f
            flipped = false
        } else {
            findViewById<PanZoomView>(ViewIds.imageFrame).scaleX = 1f
            flipped = true
        }
    }


    /**
     * Decodes the photo file off the main thread with Compressor and holds the view only weakly.
     * On success it sets orientation before starting StickerLoadTask, which reads it. A null
     * bitmap shows a toast and closes the editor.
     */
    @SuppressLint("StaticFieldLeak")
    inner class ImageLoadTask(imageView: PanZoomView) : AsyncTask<File, Void, Bitmap>() {

        private val imageRef = WeakReference(imageView)

        override fun doInBackground(vararg params: File): Bitmap? {
            return Compressor(applicationContext).compressToBitmap(params[0])
        }

        override fun onPostExecute(result: Bitmap?) {
            if (isCancelled) {
                return
            }

            if (result != null) {
                // Strictly taller than wide gives Vertical; square and landscape give Horizontal.
                // For example, 1080 wide by 1920 high is Vertical, and 1000 by 1000 is Horizontal.
                orientation = if (result.height >= result.width && result.height > result.width) "Vertical" else "Horizontal"

                val imageView = imageRef.get()
                imageView?.setImageBitmap(result)

                val stickerTask = StickerLoadTask()
                // Each successful photo load refreshes the frame thumbnails for the new
                // orientation.
                stickerTask.execute(photoType!!.photoTypeId)
            } else {
                Toast.makeText(this@FrameActivity, "Can't load pic,Please try again...", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /**
     * Loads frame thumbnails: in the background it queries the downloads of a photo type for the
     * current orientation, then fills frameAdapter and shows the matching frame image with the
     * current filter name.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class StickerLoadTask : AsyncTask<Int, Void, ArrayList<ThumbnailData>>() {
        override fun doInBackground(vararg params: Int?): ArrayList<ThumbnailData>? {
            return database.getDownloadsByOrientation(params[0]!!, orientation)
        }

        override fun onPostExecute(result: ArrayList<ThumbnailData>) {
            frameAdapter!!.updateThumbnails(result)

            try {
                // Any failure here, including a null image from the database, is caught and leaves
                // the current frame image in place.
                val imageData = database.getDownloadImage(photoType!!.photoTypeId, orientation, PhotoState.filterName)
                val frameImageView = findViewById<ImageView>(ViewIds.FrameImage)
                frameImageView.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData!!.size))
            } catch (e: Exception) {
                return
            }

        }
    }

}
