/*
 * Shows a two-column grid of random presets from the local database, with native ads mixed in, and
 * lets the user download a preset's package and then pick a photo to edit with it. Tapping a
 * preset opens a dialog whose state (download button, progress bar or photo choices) comes from
 * PhotoState.downloadingPhotoId and the preset's downloadState. DownloadService progress arrives
 * by local broadcast and updates that same dialog. Once the download count reaches the
 * "reward-video-count" setting, a rewarded video must end with a reward before downloadPreset
 * runs. A picked or captured photo is compressed only to test its orientation, cropped at 3:2 or
 * 2:3, copied to PhotoState.outputFile, and the matching editor screen is opened.
 */
package photoframe.photoeditor.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage

import id.zelory.compressor.Compressor

import java.io.File
import java.io.IOException
import java.util.Random

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import photoframe.photoeditor.R
import photoframe.photoeditor.adapter.MixedAdapter
import photoframe.photoeditor.custom.GlobalClass
import photoframe.photoeditor.database.PhotoDatabase
import photoframe.photoeditor.file.FileUtil
import photoframe.photoeditor.file.ImagePicker
import photoframe.photoeditor.file.NetworkUtil
import photoframe.photoeditor.gallery.PhotoState
import photoframe.photoeditor.model.CategoryItem
import photoframe.photoeditor.model.PresetsModel
import photoframe.photoeditor.photoframe.PhotoFrameActivity
import photoframe.photoeditor.service.DownloadService

// Views of activity_more, looked up by id.
private val MorePresetsActivity.toolbar get() = findViewById<Toolbar>(R.id.toolbar)
/**
 * Each access runs findViewById again and nothing is cached, so these only find views after
 * setContentView has run in onCreate.
 */
private val MorePresetsActivity.rv_photo_frame get() = findViewById<RecyclerView>(R.id.rv_photo_frame)
private val MorePresetsActivity.main_content get() = findViewById<View>(R.id.main_content)

/**
 * Receives onItemSelected through the MixedAdapter it passes itself to in onCreate; that call is
 * the entry point of the whole preset flow.
 */
class MorePresetsActivity : AppCompatActivity(), MixedAdapter.OnPresetClickListener {
    // Kept so that the AdMob load callback can ask whether loading has finished; it is assigned
    // before loadAd is called.
    private var adLoader: AdLoader? = null
    // Set by onRewarded or onRewardedVideoCompleted and consumed in onRewardedVideoAdClosed, which
    // starts downloadPreset once and resets the flag.
    private var rewardGranted = false

    private val database = PhotoDatabase(this)

    private var presetsAdapter: MixedAdapter? = null
    // The same list instance is held by the adapter. Ads are inserted into it, and setItems is
    // then called with that list.
    private var items: ArrayList<Any> = ArrayList()
    private var dialogBuilder: AlertDialog.Builder? = null
    // The view of the most recently opened preset dialog. progressReceiver, downloadPreset and the
    // dialog buttons all write into it, so downloadPreset needs onItemSelected to have run first.
    private var dialogView: View? = null
    private var presetDialog: AlertDialog? = null
    private var imagePicker = ImagePicker(this)
    // True while the open dialog belongs to a running download. At 100 percent, the receiver
    // switches the dialog to photo choices only when this is true.
    private var downloadStarted = false
    // Shown while a rewarded ad loads. The load callback shows the ad only if this dialog is still
    // up.
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_more)
        setSupportActionBar(toolbar)

        // The non-null assertion relies on setSupportActionBar having just installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        rv_photo_frame.layoutManager = GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false)

        registerProgressReceiver()

        // Replaces the empty list with the database's random presets before the adapter is built
        // around it.
        items=database.getRandomPresets()
        presetsAdapter = MixedAdapter(this@MorePresetsActivity, items, this)
        rv_photo_frame.adapter = presetsAdapter
        progressDialog = ProgressDialog(this)
        progressDialog!!.setMessage("loading....")

        // The cast requires the application class to be GlobalClass; any other class throws
        // ClassCastException here and in each later cast.
        val globalClass = applicationContext as GlobalClass
        globalClass.logFirebaseEvent("pf_MorePresetsActivity")
        // A provider of 1 loads AdMob native ads and 2 loads Facebook native ads. Any other value
        // shows no ads.
        if (globalClass.nativeAdProvider == 1) {
            loadAdmobAds()
        } else if (globalClass.nativeAdProvider == 2) {
            loadNativeAd()
        }

        // The listener is set on the rewarded ad object shared through GlobalClass. It captures
        // this activity's progressDialog and rewardGranted.
        if (globalClass.rewardedVideoAd != null) {
            globalClass.rewardedVideoAd!!.setRewardedVideoAdListener(object : RewardedVideoAdListener {
                override fun onRewardedVideoAdLoaded() {
                    Log.e("Rewarded Video", "Ad loaded.")
                    // The ad is shown only while the user waits behind the progress dialog, which
                    // showUnlockDialog opens. A load started elsewhere, such as the reload on
                    // close, just leaves the ad ready.
                    if (progressDialog!!.isShowing) {
                        globalClass.rewardedVideoAd!!.show()
                        progressDialog!!.dismiss()
                    }
                }

                override fun onRewardedVideoStarted() {
                    Log.e("Rewarded Video", "Ad started.")
                }

                override fun onRewardedVideoAdClosed() {
                    Log.e("Rewarded Video", "Ad closed.")
                    // Reloads at once so that the next unlock request can find isLoaded true and
                    // play without waiting.
                    globalClass.loadRewardedVideoAd()
                    // Downloads only if a reward callback came before the close. Closing the ad
                    // early leaves the flag false, and nothing downloads.
                    if (rewardGranted) {
                        rewardGranted = false
                        downloadPreset()
                    }
                }

                override fun onRewardedVideoAdOpened() {
                    Log.e("Rewarded Video", "Ad opened.")
                }

                override fun onRewardedVideoAdLeftApplication() {
                    Log.e("Rewarded Video", "Ad left application.")
                    progressDialog!!.dismiss()

                }

                override fun onRewarded(rewardItem: RewardItem) {
                    Log.e("Rewarded Video", "Ad triggered reward.")
                    rewardGranted = true
                }

                override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                    Log.e("Rewarded Video", "Ad failed to load.")
                    // Ends the wait without a message; no download starts.
                    progressDialog!!.dismiss()
                }

                override fun onRewardedVideoCompleted() {
                    Log.e("Rewarded Video", "Ad completed.")
                    rewardGranted = true
                }
            })
        }
    }

    // Requests one Facebook native ad with the id from GlobalClass. A successful load inserts it
    // into the preset grid.
    private fun loadNativeAd() {
        val globalClass = applicationContext as GlobalClass
        val nativeAd = NativeAd(applicationContext, globalClass.fbNativeId)
        nativeAd.setAdListener(object : NativeAdListener {
            override fun onAdClicked(ad: Ad) {
                Log.e("Native ", "AdClicked")
            }

            // Only the ad this listener was created for is inserted, and only into a non-empty
            // list; callbacks for any other ad are ignored.
            override fun onAdLoaded(ad: Ad) {
                Log.e("Native ", "Loaded")
                if (nativeAd !== ad || items.isEmpty()) {
                    return
                }
                // Insert the loaded ad at a random position of the list
                val index = Random().nextInt(items.size)
                // nextInt(items.size) gives 0 to size-1, so the ad is never placed last. For
                // example, with 6 items it lands before the item at index 0 to 5.
                items.add(index, nativeAd)
                // Passes the same, now longer list so the adapter redraws with the ad included.
                presetsAdapter!!.setItems(items)
            }

            override fun onError(ad: Ad, error: AdError) {
                Log.e("Native Error ", error.errorMessage)
            }

            override fun onLoggingImpression(ad: Ad) {
                Log.e("Native ", "Impression")
            }

            override fun onMediaDownloaded(ad: Ad) {
            }
        })
        nativeAd.loadAd()
    }

    // Builds an AdLoader for unified native ads. Each loaded ad is inserted at a random index once
    // the loader reports it is no longer loading.
    private fun loadAdmobAds() {
        val globalClass = applicationContext as GlobalClass
        val builder = AdLoader.Builder(this, globalClass.admobNativeId)
        builder.forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener { loadedAd ->
            Log.e("MorePresetsActivity", "insertAdsInMenuItems")
            // adLoader is assigned before loadAd is called, so it is set by the time this callback
            // runs. An empty list gets no ad.
            if (!adLoader!!.isLoading && items.isNotEmpty()) {
                // Insert the loaded ad at a random position of the list
                val index = Random().nextInt(items.size)
                items.add(index, loadedAd)
                presetsAdapter!!.setItems(items)
            }
        })
        // Failures are only logged, through AdmobNativeAdListener.
        builder.withAdListener(AdmobNativeAdListener())
        adLoader = builder.build()
        adLoader!!.loadAd(AdRequest.Builder().build())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        when (item.itemId) {
            // Home closes this screen. The item is still passed to super, and its result is
            // returned.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    // Handles both permission requests made from the preset dialog's camera and gallery buttons.
    // When permission is refused, a dialog offers the app settings.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == ImagePicker.getGalleryRequestCode()) {
            // The gallery request asks for two permissions, write and read, and both results must
            // be granted before the gallery opens.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                imagePicker.pickFromGallery()
            } else {

                val alertBuilder = AlertDialog.Builder(this)
                alertBuilder.setCancelable(true)
                val alertView = layoutInflater.inflate(R.layout.dialog_permission_conform, null)
                alertView.findViewById<TextView>(R.id.title_permission).text = "Access gallery"
                alertView.findViewById<TextView>(R.id.txt_permission_config).text = resources
                        .getString(R.string.app_name) + " requires storage access to open and save your photos."
                alertBuilder.setView(alertView)
                val alertDialog = alertBuilder.create()
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

                alertDialog.show()

                // The settings button opens this app's system settings page and closes the dialog.
                // Its OK button only closes it.
                alertView.findViewById<View>(R.id.btn_permission_give).setOnClickListener {
                    startActivity(PhotoState.openAppSettings(packageName))
                    alertDialog.dismiss()
                }
                alertView.findViewById<View>(R.id.btn_permission_ok).setOnClickListener(GalleryPermissionDismissListener(alertDialog))

            }
        }

        // This is a separate if rather than an else, so each request code is tested on its own.
        if (requestCode == ImagePicker.getCameraPermissionCode()) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePicker.openCamera()
            } else {
                val alertBuilder = AlertDialog.Builder(this)
                alertBuilder.setCancelable(true)
                val alertView = layoutInflater.inflate(R.layout.dialog_permission_conform, null)
                alertView.findViewById<TextView>(R.id.title_permission).text = "Camera Permission"
                alertView.findViewById<TextView>(R.id.txt_permission_config).text = resources
                        .getString(R.string.app_name) + " requires camera access to open camera and save your photos."
                alertBuilder.setView(alertView)
                val alertDialog = alertBuilder.create()
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                alertDialog.show()

                alertView.findViewById<View>(R.id.btn_permission_give).setOnClickListener {
                    startActivity(PhotoState.openAppSettings(packageName))
                    alertDialog.dismiss()
                }
                alertView.findViewById<View>(R.id.btn_permission_ok).setOnClickListener(CameraPermissionDismissListener(alertDialog))
            }
        }
    }

    // Each block below tests its own request code independently. A crop result finally leads to
    // handlePickedImage.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result code 201 with RESULT_OK passes RESULT_OK back to this screen's caller and closes
        // the screen.
        if (requestCode == 201 && resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }

        if (requestCode == ImagePicker.getGalleryRequestCode() && resultCode == RESULT_OK) {
            if (data != null) {
                // The photo is copied and compressed at quality 20 only to read its size. The crop
                // screen gets the original URI.
                val temp = FileUtil().copyUriToTempFile(this, data.data)
                var compressor = Compressor(this)
                compressor.setQuality(20)
                val bitmap: Bitmap = compressor.compressToBitmap(temp!!)
                // Landscape photos crop at 3:2 and all others at 2:3. For example, 4000x3000 gives
                // 3:2; a square photo gives 2:3, since equal sides fail the less-than test.
                if (bitmap.height < bitmap.width) {
                    val cropActivity = CropImage.activity(data.data)
                    cropActivity.setAspectRatio(3, 2)
                    cropActivity.start(this)
                } else {
                    val cropActivity = CropImage.activity(data.data)
                    cropActivity.setAspectRatio(2, 3)
                    cropActivity.start(this)
                }
                // The bitmap was only needed for the size test, so it is freed once the crop
                // screen has been started.
                bitmap.recycle()
            }
        }

        if (requestCode == ImagePicker.getCameraRequestCode() && resultCode == Activity.RESULT_OK) {
            // The camera writes to the URI kept by imagePicker, so the result intent is not
            // read here.
            val selectImageUri = imagePicker.getImageUri()
            // The non-null assertion requires openCamera to have set the URI before the camera
            // returned.
            val temp = FileUtil().copyUriToTempFile(this, selectImageUri!!)
            var compressor = Compressor(this)
            compressor.setQuality(20)
            val bitmap: Bitmap = compressor.compressToBitmap(temp!!)

            if (bitmap.height < bitmap.width) {
                val cropActivity = CropImage.activity(selectImageUri)
                cropActivity.setAspectRatio(3, 2)
                cropActivity.start(this)
            } else {
                val cropActivity = CropImage.activity(selectImageUri)
                cropActivity.setAspectRatio(2, 3)
                cropActivity.start(this)
            }
            bitmap.recycle()
        }

        // The crop screen replies with this code; getActivityResult reads the cropped image
        // from data.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // When result is ok we got the cropped photo
                val result = CropImage.getActivityResult(data)
                // Copies the cropped image and opens the editor.
                handlePickedImage(result.getUri())
            }
        }
    }

    // Listens only for local broadcasts with action "message_progress". The receiver stays
    // registered until onDestroy.
    private fun registerProgressReceiver() {
        val messageFilter = IntentFilter()
        messageFilter.addAction("message_progress")
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, messageFilter)
    }

    /**
     * While a download runs the receiver stays, so its end still marks the package downloaded.
     */
    override fun onDestroy() {
        if (!DownloadService.isDownloading()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver)
        }
        super.onDestroy()
    }

    // Each broadcast carries a CategoryItem under "download" whose categoryId is used as the
    // progress value. A value of 0 keeps the bar indeterminate, any other value makes it
    // determinate, and 100 ends the download.
    private val progressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val action = intent.action
            if (action == "message_progress") {
                // The non-null assertion throws if a broadcast arrives without the "download"
                // extra.
                val model = intent.getParcelableExtra<CategoryItem>("download")!!
                Log.e("###progress", "" + model.categoryId)
                // Progress is dropped until a preset dialog has been opened at least once.
                if (dialogView != null) {
                    if (model.categoryId != 0) {
                        dialogView!!.findViewById<ProgressBar>(R.id.progress).setIndeterminate(false)
                    }

                    dialogView!!.findViewById<ProgressBar>(R.id.progress).setProgress(model.categoryId)
                    if (model.categoryId == 100) {
                        // Marks the downloading photo type as downloaded (flag 1). If the database
                        // update fails, the dialog returns to its download-button state.
                        if (database.updateDownloaded(PhotoState.downloadingPhotoId, 1)) {
                            if (downloadStarted) {
                                Log.e("updateDownload", "Successs")
                                dialogView!!.findViewById<TextView>(R.id.txt_note).text = "Choose a photo to try a preset"
                                dialogView!!.findViewById<LinearLayout>(R.id.ly_dowload).visibility = View.GONE
                                dialogView!!.findViewById<LinearLayout>(R.id.ly_gallery).visibility = View.VISIBLE
                            }
                        } else {
                            Log.e("updateDownload", "Failed")
                            dialogView!!.findViewById<TextView>(R.id.txt_note).text = "To try this preset please download required package."
                            dialogView!!.findViewById<LinearLayout>(R.id.ly_btn_cancel).visibility = View.GONE
                            dialogView!!.findViewById<LinearLayout>(R.id.ly_btn_download).visibility = View.VISIBLE
                            dialogView!!.findViewById<LinearLayout>(R.id.ly_gallery).visibility = View.GONE
                            dialogView!!.findViewById<LinearLayout>(R.id.ly_dowload).visibility = View.VISIBLE
                        }
                        // Cleared whether or not the update succeeded, so the next onItemSelected
                        // no longer treats the download as running.
                        PhotoState.downloadingPhotoId = 0
                        dialogView!!.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE

                    }
                }
            }
        }
    }

    // Asks the user to watch a rewarded video. The download itself starts later, from
    // onRewardedVideoAdClosed, once a reward was granted.
    private fun showUnlockDialog() {
        val alertBuilder = AlertDialog.Builder(this, R.style.DialogStyle)
        alertBuilder.setTitle("Unlock Package")
        alertBuilder.setMessage("Your FREE download has been expired for unlock package you have to watch this video.")
        alertBuilder.setPositiveButton("YES") { di, _ ->
            val globalClass = applicationContext as GlobalClass


            // If the ad is ready it plays at once. Otherwise loading starts and the progress
            // dialog stays up until the load callback shows the ad, or a failure dismisses it.
            // Without a rewarded ad object (ads not set up yet) nothing starts.
            if (globalClass.rewardedVideoAd != null && globalClass.rewardedVideoAd!!.isLoaded) {
                globalClass.rewardedVideoAd!!.show()
            } else if (globalClass.rewardedVideoAd != null) {
                globalClass.loadRewardedVideoAd()
                progressDialog!!.show()
            }
            di.dismiss()
        }
        alertBuilder.setNegativeButton("Cancel", DismissDialogInterfaceListener)
        val dialog: Dialog = alertBuilder.create()
        dialog.show()
    }

    // Stores the id in PhotoState.stickerIndex and starts the screen for that id: 1 and 8 open
    // PhotoFrameActivity, 2 NormalActivity, 4 StickerActivity and 5 FrameActivity. For 3 or any
    // other id no screen starts, but finish still runs.
    private fun openEditor(id: Int) {
        Log.e("Photo Type id =", id.toString())
        PhotoState.stickerIndex = id
        when (id) {
            1 -> startActivity(Intent(this, PhotoFrameActivity::class.java))
            2 -> startActivity(Intent(this, NormalActivity::class.java))
            3 -> {
            }
            4 -> startActivity(Intent(this, StickerActivity::class.java))
            5 -> startActivity(Intent(this, FrameActivity::class.java))
            8 -> startActivity(Intent(this, PhotoFrameActivity::class.java))
        }
        finish()
    }


    // A null URI does nothing. A failed copy is only printed, and openEditor still runs with
    // whatever PhotoState.outputFile held before.
    private fun handlePickedImage(selectImageUri: Uri?) {
        if (selectImageUri != null) {
            try {
                val temp = FileUtil().copyUriToTempFile(this, selectImageUri)
                PhotoState.outputFile = temp

            } catch (e: IOException) {
                e.printStackTrace()
            }

            // Needs PhotoState.photoType to have been set by onItemSelected, or the assertion
            // throws.
            openEditor(PhotoState.photoType!!.typeId)

        }
    }

    // Stores the preset's photo type, filter name and sticker index in PhotoState for the later
    // download, crop and editor steps. It then builds a new dialog each time, replacing
    // dialogView, so that broadcasts update the newest dialog.
    override fun onItemSelected(presetsModel: PresetsModel) {

      // A preset with no matching photo file gives null, and the assertions below then throw.
      val photoType=  database.getPhotoFileById(presetsModel.photoFileId, presetsModel.photoType)
        PhotoState.photoType =photoType
        PhotoState.filterName = presetsModel.fileName
        PhotoState.stickerIndex =presetsModel.photoType
        dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder!!.setCancelable(true)

        dialogView = layoutInflater
                .inflate(R.layout.dialog_presets, null)

        // A non-zero downloadingPhotoId that equals this preset's photoTypeId means its download is
        // running. The dialog then reopens in the in-progress state, with an indeterminate bar.
        if (PhotoState.downloadingPhotoId != 0 && PhotoState.downloadingPhotoId == photoType!!.photoTypeId) {
            dialogView!!.findViewById<TextView>(R.id.txt_note).text = "To try this preset please download required package."
            dialogView!!.findViewById<LinearLayout>(R.id.ly_btn_cancel).visibility = View.VISIBLE
            dialogView!!.findViewById<LinearLayout>(R.id.ly_btn_download).visibility = View.GONE
            dialogView!!.findViewById<LinearLayout>(R.id.ly_gallery).visibility = View.GONE
            dialogView!!.findViewById<LinearLayout>(R.id.ly_dowload).visibility = View.VISIBLE
            dialogView!!.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
            dialogView!!.findViewById<ProgressBar>(R.id.progress).setIndeterminate(true)
            downloadStarted = true
        } else {
            downloadStarted = false
            // A downloadState of 0 shows the download controls. Any other value shows the photo
            // choices at once.
            if (photoType!!.downloadState == 0) {
                dialogView!!.findViewById<LinearLayout>(R.id.ly_btn_cancel).visibility = View.GONE
                dialogView!!.findViewById<LinearLayout>(R.id.ly_btn_download).visibility = View.VISIBLE
                dialogView!!.findViewById<TextView>(R.id.txt_note).text = "To try this preset please download required package."
                dialogView!!.findViewById<LinearLayout>(R.id.ly_gallery).visibility = View.GONE
                dialogView!!.findViewById<LinearLayout>(R.id.ly_dowload).visibility = View.VISIBLE
            } else {
                dialogView!!.findViewById<TextView>(R.id.txt_note).text = "Choose a photo to try a preset"
                dialogView!!.findViewById<LinearLayout>(R.id.ly_gallery).visibility = View.VISIBLE
                dialogView!!.findViewById<LinearLayout>(R.id.ly_dowload).visibility = View.GONE
            }
        }
        // The thumbnail URL is the "presets-thumb-url" setting followed by the preset's thumb. A
        // placeholder shows until it loads.
        val thumbUrl=  database.getSetting("presets-thumb-url")
        Picasso.get().load(thumbUrl + presetsModel.thumb).placeholder(R.drawable.noimg_frame)
                .into(dialogView!!.findViewById<ImageView>(R.id.preset_img))

        dialogBuilder!!.setView(dialogView)
        presetDialog = dialogBuilder!!.create()
        presetDialog!!.show()

        // Adding button click event listener
        // on pressing Download button
        if (dialogView != null) {
            dialogView!!.findViewById<Button>(R.id.btn_download)
                    .setOnClickListener {
                        // Only a download running for a different photo type is blocked. That case
                        // shows a snackbar with an OK action that does nothing, then closes the
                        // preset dialog.
                        if (DownloadService.isDownloading() && PhotoState.downloadingPhotoId != photoType.photoTypeId) {
                            val bar = Snackbar.make(main_content, "Please Wait... Currently another Package is downloading. ", Snackbar.LENGTH_INDEFINITE)
                            bar.setAction("OK", NoOpClickListener)
                            bar.show()
                            presetDialog!!.dismiss()
                        } else {
                            if (NetworkUtil.ConnectivityChecker.isNetworkAvailable(this@MorePresetsActivity)) {
                                Log.e("Preset FbInterstitial", "Package Count: " + database.downloadCount)
                                Log.e("Preset FbInterstitial", "Video Count: " + database.getSetting("reward-video-count"))

                                // The setting is parsed on each click. For example, with a setting
                                // of "3", a download count of 3 or more asks for the video, while
                                // 2 downloads directly.
                                if (database.downloadCount >= Integer.parseInt(database.getSetting("reward-video-count"))) {
                                    showUnlockDialog()
                                } else {
                                    downloadPreset()
                                }
                            } else {
                                // This no-internet dialog wires no buttons, so it closes only
                                // because it is cancelable.
                                val alertBuilder = AlertDialog.Builder(this@MorePresetsActivity)
                                alertBuilder.setCancelable(true)
                                alertBuilder.setView(layoutInflater
                                        .inflate(R.layout.dialog_no_internet, null))
                                val alertDialog = alertBuilder.create()
                                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                alertDialog.show()
                            }
                        }
                    }
            dialogView!!.findViewById<Button>(R.id.btn_close)
                    .setOnClickListener {
                        // Acts only while this dialog's preset is the one downloading. It clears
                        // the service's downloading flag, deletes the partial files and resets the
                        // downloaded flag to 0. The dialog returns to its download state only if
                        // both database calls succeed.
                        if (PhotoState.downloadingPhotoId != 0 && PhotoState.downloadingPhotoId == PhotoState.photoType!!.photoTypeId) {
                            DownloadService.setDownloading(false)
                            Log.e("btn_close", " setOnClickListener")
                            if (database.deleteDownloads(PhotoState.photoType!!.photoTypeId)) {
                                if (database.updateDownloaded(PhotoState.photoType!!.photoTypeId, 0)) {
                                    PhotoState.downloadingPhotoId = 0
                                    PhotoState.frameIndex = 0

                                    dialogView!!.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                                    dialogView!!.findViewById<LinearLayout>(R.id.ly_btn_download).visibility = View.VISIBLE
                                    dialogView!!.findViewById<LinearLayout>(R.id.ly_btn_cancel).visibility = View.GONE
                                    dialogView!!.findViewById<TextView>(R.id.txt_note).text = "To try this preset please download required package."
                                    dialogView!!.findViewById<LinearLayout>(R.id.ly_gallery).visibility = View.GONE
                                    dialogView!!.findViewById<LinearLayout>(R.id.ly_dowload).visibility = View.VISIBLE
                                }
                            }
                        }
                    }
            dialogView!!.findViewById<Button>(R.id.btn_camera)
                    .setOnClickListener {
                        // Logic for opening camera

                        if (ContextCompat.checkSelfPermission(this@MorePresetsActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(
                                        arrayOf(Manifest.permission.CAMERA),
                                        ImagePicker.getCameraPermissionCode())
                            }
                        } else {
                            imagePicker.openCamera()
                        }
                        presetDialog!!.dismiss()
                    }
            dialogView!!.findViewById<Button>(R.id.btn_gallery)
                    .setOnClickListener {
                        // Logic for opening gallery
                        if (ContextCompat.checkSelfPermission(this@MorePresetsActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this@MorePresetsActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), ImagePicker.getGalleryRequestCode())
                            }
                        } else {
                            imagePicker.pickFromGallery()
                        }
                        presetDialog!!.dismiss()
                    }
        }

    }


    // Checks free space, switches the open dialog to its in-progress state, records the photo type
    // being downloaded and starts DownloadService. It needs dialogView and PhotoState.photoType
    // from onItemSelected.
    private fun downloadPreset() {


        val path = filesDir.absoluteFile.toString()
        val file = File(path)

        // Require at least 50 MB of free space
        if (file.freeSpace > 50 * 1024 * 1024) {
            dialogView!!.findViewById<LinearLayout>(R.id.ly_btn_cancel).visibility = View.VISIBLE
            dialogView!!.findViewById<LinearLayout>(R.id.ly_btn_download).visibility = View.GONE
            downloadStarted = true

            // Set before the service starts, because the receiver, the close button and
            // onItemSelected all compare against this id.
            PhotoState.downloadingPhotoId = PhotoState.photoType!!.photoTypeId
            dialogView!!.findViewById<ProgressBar>(R.id.progress).progress = 0
            dialogView!!.findViewById<ProgressBar>(R.id.progress).setIndeterminate(true)
            dialogView!!.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
            PhotoState.photoName = PhotoState.photoType!!.file

            this@MorePresetsActivity.startService(Intent(this@MorePresetsActivity, DownloadService::class.java))
            val globalClass = applicationContext as GlobalClass
            globalClass.logFirebaseEvent("pf_preset_download_start")

        } else {


            val alertBuilder = AlertDialog.Builder(this@MorePresetsActivity)
            alertBuilder.setCancelable(true)
            val alertView = layoutInflater.inflate(R.layout.dialog_storage_alert, null)
            // Opens ManagePackageActivity while leaving the storage alert open; only btn_cl closes
            // it.
            alertView.findViewById<View>(R.id.btn_manage).setOnClickListener {
                startActivity(Intent(this@MorePresetsActivity, ManagePackageActivity::class.java))
            }
            alertBuilder.setView(alertView)
            val alertDialog = alertBuilder.create()
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            alertDialog.show()

            alertView.findViewById<View>(R.id.btn_cl).setOnClickListener(DialogDismissListener(alertDialog))


        }
    }

}
