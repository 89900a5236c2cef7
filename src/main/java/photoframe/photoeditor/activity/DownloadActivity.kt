/*
 * Shows the detail screen for one downloadable package held in PhotoState.photoType, lets the user
 * download or uninstall it, and once it is installed lets them pick a gallery or camera photo to
 * open in the matching editor. onCreate reads the shared PhotoState and the PhotoDatabase, chooses
 * between the before-download and after-download layouts, and wires the buttons, the
 * related-effects grid, the progress receiver and the rewarded-video listener. A download goes
 * from the download button, sometimes through a rewarded video, to checkStorageAndDownload, which
 * starts DownloadService; the service's progress broadcasts then reach progressReceiver, which
 * records the package as downloaded at 100. Photo picking runs from gallery or camera to the
 * cropper, then handleSelectedImage and launchEditorForType, all routed through onActivityResult.
 * PhotoState fields such as downloadingPhotoId, frameIndex and outputFile are shared with other
 * screens, so the order in which they are set and cleared matters.
 */
package photoframe.photoeditor.activity

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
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
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.io.IOException

import photoframe.photoeditor.R
import photoframe.photoeditor.ViewIds
import photoframe.photoeditor.adapter.CatalogEffectAdapter
import photoframe.photoeditor.custom.GlobalClass
import photoframe.photoeditor.database.PhotoDatabase
import photoframe.photoeditor.file.FileUtil
import photoframe.photoeditor.file.ImagePicker
import photoframe.photoeditor.file.NetworkUtil
import photoframe.photoeditor.gallery.PhotoState
import photoframe.photoeditor.model.CategoryItem
import photoframe.photoeditor.model.PhotoType
import photoframe.photoeditor.photoframe.PhotoFrameActivity
import photoframe.photoeditor.service.DownloadService

/**
 * Implements OnEffectClickListener so the related-effects grid can reopen this screen for another
 * package through onEffectClicked.
 */
class DownloadActivity : AppCompatActivity(), CatalogEffectAdapter.OnEffectClickListener {

    /**
     * Same object as PhotoState.photoType at creation; onCreate overwrites its downloadState from
     * the database, so the flag reflects what is stored rather than what the caller passed in.
     */
    var photoType: PhotoType? = null
        private set
    /**
     * True once this screen has started a download or found this package's download still running;
     * progressReceiver swaps to the after-download layout only while it is true.
     */
    var downloadRunning: Boolean = false
        private set
    private var database: PhotoDatabase? = null
    /**
     * Related packages shown in the two-column grid; replaced by setupEffectList and cleared on
     * back.
     */
    private var effectList = ArrayList<PhotoType>()
    /**
     * One Intent for DownloadService, used by startService in checkStorageAndDownload and by
     * stopService in the close button, so both address the same service.
     */
    var downloadIntent: Intent? = null
        private set
    /**
     * Set by onRewardedVideoCompleted or onRewarded and consumed in onRewardedVideoAdClosed, which
     * resets it to false before starting the download, so one reward starts one download.
     */
    var rewardEarned = false
    /**
     * Shown by showUnlockDialog while a rewarded video is still loading; the ad listener shows the
     * ad only if this dialog is still on screen, and dismisses it on load failure or when the ad
     * leaves the app.
     */
    private var loadingDialog: ProgressDialog? = null
    private val TAG = "DownloadActivity"
    /**
     * Built at field initialization with this activity; its request codes are matched in
     * onActivityResult and onRequestPermissionsResult.
     */
    private val imagePicker: ImagePicker = ImagePicker(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        setSupportActionBar(findViewById<View>(ViewIds.toolbar) as Toolbar?)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)


        val tvFrameMore = findViewById<View>(ViewIds.tv_frame_more) as TextView
        tvFrameMore.visibility = View.GONE

        val tvTitle = findViewById<View>(ViewIds.txt_title) as TextView
        tvTitle.text = "Recommended for you"

        loadingDialog = ProgressDialog(this)
        loadingDialog!!.setMessage("loading....")

        downloadIntent = Intent(this, DownloadService::class.java)

        // The package to show comes only from the shared PhotoState, so every caller, including
        // onEffectClicked, has to set PhotoState.photoType before starting this activity.
        photoType = PhotoState.photoType
        database = PhotoDatabase(this)
        // The stored value is compared with 1 below: 1 selects the after-download layout, any
        // other value the before-download layout.
        photoType!!.downloadState = database!!.hasDownload(PhotoState.photoType!!.photoTypeId)

        PhotoState.photoName = photoType!!.file

        supportActionBar!!.title = photoType!!.name

        // typeId picks the label for the description text: for example typeId 4 gives "Sticker",
        // while 3 or 8 fall through to "Effect".
        val typeLabel: String
        if (photoType!!.typeId == 1) {
            typeLabel = "Photo Frame"
        } else if (photoType!!.typeId == 2) {
            typeLabel = "Normal Effect"
        } else if (photoType!!.typeId == 4) {
            typeLabel = "Sticker"
        } else if (photoType!!.typeId == 5) {
            typeLabel = "Frame Effect"
        } else {
            typeLabel = "Effect"
        }

        val titleDesc = findViewById<View>(ViewIds.title_desc) as TextView
        titleDesc.text = String.format(getString(R.string.text_desc), typeLabel, photoType!!.name)

        val backdrop = findViewById<View>(ViewIds.backdrop) as ImageView
        Picasso.get().load(photoType!!.image).placeholder(R.drawable.noimg_frame).into(backdrop)

        // When PhotoState names this very package as downloading (0 means none) and the service
        // still reports a download, the in-progress state is restored: the bar is shown
        // indeterminate because no percentage is known here, the download button is hidden, the
        // close button shown, and downloadRunning set so the receiver will finish the layout.
        if (PhotoState.downloadingPhotoId != 0 && PhotoState.downloadingPhotoId == photoType!!.photoTypeId) {
            val progressBar = findViewById<View>(ViewIds.progress) as ProgressBar
            if (DownloadService.isDownloading()) {
                progressBar.visibility = View.VISIBLE
                val downloadLayout = findViewById<View>(ViewIds.downloadLayout) as Button
                downloadLayout.visibility = View.GONE
                val btnClose = findViewById<Button>(ViewIds.btn_close)
                btnClose.visibility = View.VISIBLE
                progressBar.isIndeterminate = true
                downloadRunning = true
            } else {
                val btnClose = findViewById<Button>(ViewIds.btn_close)
                btnClose.visibility = View.GONE

                if (photoType!!.downloadState == 1) {
                    val beforeDownlod = findViewById<View>(ViewIds.before_download_ly) as LinearLayout
                    beforeDownlod.visibility = View.GONE
                    val afterDownload = findViewById<View>(ViewIds.after_download_ly) as LinearLayout
                    afterDownload.visibility = View.VISIBLE
                } else {
                    val afterDownload = findViewById<View>(ViewIds.after_download_ly) as LinearLayout
                    afterDownload.visibility = View.GONE
                    val beforeDownlod = findViewById<View>(ViewIds.before_download_ly) as LinearLayout
                    beforeDownlod.visibility = View.VISIBLE
                }
            }
        } else {
            val btnClose = findViewById<Button>(ViewIds.btn_close)
            btnClose.visibility = View.GONE

            if (photoType!!.downloadState == 1) {
                val beforeDownlod = findViewById<View>(ViewIds.before_download_ly) as LinearLayout
                beforeDownlod.visibility = View.GONE
                val afterDownload = findViewById<View>(ViewIds.after_download_ly) as LinearLayout
                afterDownload.visibility = View.VISIBLE
            } else {
                val afterDownload = findViewById<View>(ViewIds.after_download_ly) as LinearLayout
                afterDownload.visibility = View.GONE
                val beforeDownlod = findViewById<View>(ViewIds.before_download_ly) as LinearLayout
                beforeDownlod.visibility = View.VISIBLE
            }
        }

        // Listeners, grid and receiver are set up after the layout choice; the receiver is
        // registered here, before any click can start a download.
        setupClickListeners()

        setupEffectList()

        registerDownloadReceiver()

        val globalClass = applicationContext as GlobalClass

        // nativeAdProvider 1 shows an AdMob native ad and 2 calls loadFbNativeAd on the same
        // container; any other value adds no native ad here.
        if (globalClass.nativeAdProvider == 1) {
            val nativeAdContainer = findViewById<View>(ViewIds.native_ad_container) as LinearLayout
            globalClass.showAdMobNative(nativeAdContainer)
        } else if (globalClass.nativeAdProvider == 2) {
            val nativeAd = findViewById<View>(ViewIds.native_ad_container) as LinearLayout
            globalClass.loadFbNativeAd(nativeAd)
        }

        globalClass.logFirebaseEvent("pf_DownloadActivity")



        // The listener goes on the application-wide rewarded ad, so each new DownloadActivity sets
        // its own; without an ad object no reward path exists and showUnlockDialog only dismisses
        // itself.
        if (globalClass.rewardedVideoAd != null) {
            globalClass.rewardedVideoAd!!.setRewardedVideoAdListener(object : RewardedVideoAdListener {
                override fun onRewardedVideoAdLoaded() { // Rewarded video ad was loaded.
                    Log.e("Rewarded Video", "Ad loaded.")
                    // Covers the case where showUnlockDialog had to request a load: the ad plays
                    // only if the user is still waiting behind the loading dialog.
                    if (loadingDialog!!.isShowing) {
                        globalClass.rewardedVideoAd!!.show()
                        loadingDialog!!.dismiss()
                    }
                }

                override fun onRewardedVideoStarted() { // Rewarded video ad started playing.
                    Log.e("Rewarded Video", "Ad started.")
                }

                override fun onRewardedVideoAdOpened() { // Rewarded video ad opened an overlay that covers the screen.
                    Log.e("Rewarded Video", "Ad opened.")
                }

                override fun onRewardedVideoCompleted() { // Rewarded video ad has completed.
                    Log.e("Rewarded Video", "Ad completed.")
                    rewardEarned=true
                }

                override fun onRewarded(reward: RewardItem) { // Rewarded video ad should be given reward.
                    Log.e("Rewarded Video", "Ad triggered reward.")
                    rewardEarned=true
                }

                // A new ad is requested for the next unlock before the reward is checked; closing
                // without a reward just returns to this screen with nothing started.
                override fun onRewardedVideoAdClosed() { // Rewarded video ad is closed.
                    Log.e("Rewarded Video", "Ad closed.")
                    globalClass.loadRewardedVideoAd()
                    if (rewardEarned) {
                        rewardEarned = false
                        checkStorageAndDownload()
                    }
                }

                // On load failure only the loading dialog goes away; no download starts.
                override fun onRewardedVideoAdFailedToLoad(errorCode: Int) { // Rewarded video ad failed to load.
                    Log.e("Rewarded Video", "Ad failed to load.")
                    loadingDialog!!.dismiss();
                }

                override fun onRewardedVideoAdLeftApplication() { // Rewarded video ad took the user out of the app.
                    Log.e("Rewarded Video", "Ad left application.")
                    loadingDialog!!.dismiss();
                }
            })
        }
    }

    /**
     * Attaches the click handlers; each reads PhotoState and the database at click time, so they
     * see changes made after onCreate.
     */
    private fun setupClickListeners() {
        val galleryPic = findViewById<View>(ViewIds.btn_gallery) as Button
        galleryPic.setOnClickListener {
            // A request is made only when both storage permissions are missing; if either one is
            // granted the gallery opens directly. The array order, WRITE then READ, is what
            // onRequestPermissionsResult reads at indices 0 and 1.
            if (ContextCompat.checkSelfPermission(
                    this@DownloadActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this@DownloadActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Below API 23 no request is made and the tap does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                            arrayOf(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            ), ImagePicker.getGalleryRequestCode())
                }
            } else {
                imagePicker.pickFromGallery()
            }
        }

        val clickPic = findViewById<View>(ViewIds.btn_camera) as Button
        clickPic.setOnClickListener {
            // Same pattern for the camera, with its own request code so the result reaches the
            // camera branch of onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(
                    this@DownloadActivity,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                            arrayOf(Manifest.permission.CAMERA),
                            ImagePicker.getCameraPermissionCode())
                }
            } else {
                imagePicker.openCamera()
            }
        }

        val btnDownLoad = findViewById<View>(ViewIds.downloadLayout) as Button
        btnDownLoad.setOnClickListener {
            // One package downloads at a time: if the service is busy with a different package the
            // user gets an indefinite Snackbar, while a busy service on this same package takes
            // the else branch.
            if (DownloadService.isDownloading() && PhotoState.downloadingPhotoId != photoType!!.photoTypeId) {
                val snackbar = Snackbar.make(findViewById<View>(ViewIds.root_ly) as CoordinatorLayout,
                        "Please Wait... Currently another Package is downloading. ", Snackbar.LENGTH_INDEFINITE)

                // The empty OK action gives the indefinite Snackbar a button that dismisses it.
                snackbar.setAction("OK") { }
                snackbar.show()
            } else {
                if (NetworkUtil.ConnectivityChecker.isNetworkAvailable(this@DownloadActivity)) {
                    Log.e(TAG, "Package Count: " + database!!.downloadCount)
                    Log.e(TAG, "Video Count: " + database!!.getSetting("reward-video-count"))
                    // Downloads are counted against the reward-video-count setting: with a setting
                    // of 3, a user with 2 packages downloads directly, while one with 3 must watch
                    // a rewarded video first. The setting is parsed with toInt, which throws if it
                    // isn't an integer.
                    if (database!!.downloadCount >= database!!.getSetting("reward-video-count").toInt()) {
                        showUnlockDialog()
                    } else {
                        checkStorageAndDownload()
                    }
                } else {
                    // Offline, only the no-internet dialog is shown and nothing is started.
                    val alertDialog = AlertDialog.Builder(this@DownloadActivity)
                    alertDialog.setCancelable(true)
                    val viewInflated = layoutInflater.inflate(R.layout.dialog_no_internet, null)
                    alertDialog.setView(viewInflated)

                    val dialog = alertDialog.create()
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.show()
                }
            }
        }

        val btnClose = findViewById<Button>(ViewIds.btn_close)
        btnClose.setOnClickListener {
            // Cancels only when PhotoState names this package as downloading; the service is
            // stopped and its flag cleared before the database rows are removed.
            if (PhotoState.downloadingPhotoId != 0 && PhotoState.downloadingPhotoId == PhotoState.photoType!!.photoTypeId) {
                stopService(downloadIntent)
                DownloadService.setDownloading(false)
                Log.e("btn_close", " setOnClickListener")
                // The layout resets only if both calls report success; && skips updateDownloaded
                // when deleteDownloads returns false, and the buttons then stay as they were.
                if (database!!.deleteDownloads(PhotoState.photoType!!.photoTypeId) && database!!.updateDownloaded(PhotoState.photoType!!.photoTypeId, 0)) {
                    PhotoState.downloadingPhotoId = 0
                    // Both ids set by checkStorageAndDownload go back to 0, the value meaning no
                    // download in progress.
                    PhotoState.frameIndex=0
                    val progressBar = findViewById<View>(ViewIds.progress) as ProgressBar
                    progressBar.visibility = View.INVISIBLE

                    val downloadLayout = findViewById<View>(ViewIds.downloadLayout) as Button
                    downloadLayout.visibility = View.VISIBLE

                    val btnClose = findViewById<Button>(ViewIds.btn_close)
                    btnClose.visibility = View.GONE

                    if ((findViewById<View>(ViewIds.after_download_ly) as LinearLayout).visibility == View.VISIBLE) {
                        val afterLayout = findViewById<View>(ViewIds.after_download_ly) as LinearLayout
                        afterLayout.visibility = View.GONE
                    }
                    val beforeLayout = findViewById<View>(ViewIds.before_download_ly) as LinearLayout
                    beforeLayout.visibility = View.VISIBLE
                }
            }
        }

        val btnUninstall = findViewById<View>(ViewIds.btn_uninstall) as Button
        btnUninstall.setOnClickListener { showUninstallDialog() }

        val viewMore = findViewById<View>(ViewIds.tv_frame_more) as TextView
        // Seeds PhotoState before MoreActivity starts; stickerIndex 5 and "Frame Effect" match the
        // typeId 5 label used in onCreate.
        viewMore.setOnClickListener {
            val intent = Intent(this@DownloadActivity, MoreActivity::class.java)
            PhotoState.stickerIndex = 5
            PhotoState.selectedIndex = 0
            PhotoState.filePath = "Frame Effect"
            startActivity(intent)
        }
    }

    /**
     * Called from the download button or after a rewarded video closes with a reward. It starts
     * the service only when the internal files directory has room; otherwise it offers a dialog
     * linking to ManagePackageActivity.
     */
    private fun checkStorageAndDownload() {
        val fileDir = filesDir
        val path = fileDir.absoluteFile.toString()

        // Require more than 50 MB of free space before downloading
        if (File(path).freeSpace > 52428800L) {
            // Order matters here. downloadingPhotoId and frameIndex must hold this package id before
            // the service starts, because the progress receiver reads both when it reaches 100.
            downloadRunning = true
            PhotoState.downloadingPhotoId = PhotoState.photoType!!.photoTypeId
            PhotoState.frameIndex = PhotoState.photoType!!.photoTypeId
            val progressBar = findViewById<View>(ViewIds.progress) as ProgressBar
            // Reset to 0 and indeterminate until the first nonzero percentage arrives at
            // progressReceiver.
            progressBar.progress = 0
            progressBar.isIndeterminate = true
            progressBar.visibility = View.VISIBLE

            val btnClose = findViewById<Button>(ViewIds.btn_close)
            btnClose.visibility = View.VISIBLE

            val downloadLayout = findViewById<View>(ViewIds.downloadLayout) as Button
            downloadLayout.visibility = View.GONE

            // The Intent carries no extras, so nothing about the package is passed to the service
            // through it.
            startService(downloadIntent)

            val globalClass = applicationContext as GlobalClass
            globalClass.logFirebaseEvent("pf_download")
        } else {
            val alertDialog = AlertDialog.Builder(this@DownloadActivity)
            alertDialog.setCancelable(true)
            val viewInflated = layoutInflater.inflate(R.layout.dialog_storage_alert, null)

            val manage = viewInflated.findViewById<View>(ViewIds.btn_manage) as TextView
            manage.setOnClickListener {
                startActivity(Intent(this@DownloadActivity, ManagePackageActivity::class.java))
            }

            alertDialog.setView(viewInflated)

            val dialog = alertDialog.create()
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.show()

            // The close handler is attached after show(), using the dialog created just above.
            val close = viewInflated.findViewById<View>(ViewIds.btn_cl) as TextView
            close.setOnClickListener { dialog.dismiss() }
        }
    }

    /**
     * Shown when the free downloads are used up. A loaded ad plays at once; otherwise a load is
     * requested and loadingDialog waits for onRewardedVideoAdLoaded to play it. The download
     * itself starts only in onRewardedVideoAdClosed.
     */
    private fun showUnlockDialog() {
        val alertDialog = AlertDialog.Builder(this@DownloadActivity, R.style.DialogStyle)
        alertDialog.setTitle("Unlock Package")
        alertDialog.setMessage("Your FREE download has been expired for unlock package you must watch this video.")
        alertDialog.setPositiveButton("YES", DialogInterface.OnClickListener { dialog, which ->
            val globalClass = applicationContext as GlobalClass
            if (globalClass.rewardedVideoAd != null && globalClass.rewardedVideoAd!!.isLoaded) {
                globalClass.rewardedVideoAd!!.show()
            } else if (globalClass.rewardedVideoAd != null) {
                globalClass.loadRewardedVideoAd()
                loadingDialog!!.show()
            }
            dialog.dismiss()
        })
        alertDialog.setNegativeButton("Cancel", CancelDialogListener)

        val dialog = alertDialog.create()
        dialog.show()
    }


    /**
     * Asks the database for related packages, passing 4 with the current package's id and typeId,
     * and shows them two per row; taps come back to onEffectClicked.
     */
    private fun setupEffectList() {
        effectList = database!!.getRelatedPhotos(
                4,
                PhotoState.photoType!!.photoTypeId,
                PhotoState.photoType!!.typeId
        )
        val filterRecycler = findViewById<View>(ViewIds.rv_frame_effect) as RecyclerView
        filterRecycler.layoutManager = GridLayoutManager(
                this,
                2,
                GridLayoutManager.VERTICAL,
                false)
        val filterAdapter = CatalogEffectAdapter(this, effectList, this)
        filterRecycler.adapter = filterAdapter
    }

    /**
     * The download service reports progress with "message_progress" local broadcasts. The receiver
     * is registered from onCreate and released in onDestroy.
     */
    private fun registerDownloadReceiver() {
        val bManager = LocalBroadcastManager.getInstance(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("message_progress")
        bManager.registerReceiver(progressReceiver, intentFilter)
    }

    /**
     * Confirms removal of the installed package; the dialog's title, note and button texts are set
     * in code on a shared layout.
     */
    private fun showUninstallDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(true)
        val viewInflated = layoutInflater.inflate(R.layout.dialog_conform, null)

        val title = viewInflated.findViewById<View>(ViewIds.title_config) as TextView
        title.text = "Uninstall"

        val txtNote = viewInflated.findViewById<View>(ViewIds.txt_note_config) as TextView
        txtNote.text = "All images of the package will be removed, this images will be removed from favorite and action sets."

        val btnSave = viewInflated.findViewById<View>(ViewIds.btn_save) as TextView
        btnSave.text = "OK"

        val btnClose = viewInflated.findViewById<View>(ViewIds.btn_close) as TextView
        btnClose.text = "CLOSE"

        builder.setView(viewInflated)

        val dialog = builder.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.show()

        // Handlers are attached after show(), on the same views whose texts were set above.
        val btnOk = viewInflated.findViewById<View>(ViewIds.btn_save) as TextView
        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
                Log.e("##Delete id", PhotoState.photoType!!.photoTypeId.toString())
                // As with cancel, the layout and downloadState change only when both database
                // calls succeed, and updateDownloaded is skipped if the delete fails.
                if (database!!.deleteDownloads(PhotoState.photoType!!.photoTypeId) && database!!.updateDownloaded(
                                PhotoState.photoType!!.photoTypeId,
                                0
                        )) {
                    // Reset on the shared PhotoState object so code reading it afterwards sees the
                    // package as not downloaded.
                    PhotoState.photoType!!.downloadState = 0

                    if ((findViewById<View>(ViewIds.after_download_ly) as LinearLayout).visibility == View.VISIBLE) {
                        val btnClose = findViewById<Button>(ViewIds.btn_close)
                        btnClose.visibility = View.GONE
                    }

                    val afterDownload = findViewById<View>(ViewIds.after_download_ly) as LinearLayout
                    afterDownload.visibility = View.GONE

                    val beforeDownload = findViewById<View>(ViewIds.before_download_ly) as LinearLayout
                    beforeDownload.visibility = View.VISIBLE
                }
            }
        })

        val btnDismiss = viewInflated.findViewById<View>(ViewIds.btn_close) as TextView
        btnDismiss.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        })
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

    /**
     * Clears the filter name and related list; when PhotoState holds an output file, the caller
     * gets RESULT_CANCELED before the default back handling runs.
     */
    override fun onBackPressed() {
        PhotoState.filterName = ""
        effectList.clear()
        if (PhotoState.outputFile != null) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        super.onBackPressed()
    }

    /**
     * Reopens this screen for the tapped package. PhotoState.photoType is set before the start
     * because onCreate reads the package only from there; the flags clear the task and this
     * instance finishes.
     */
    override fun onEffectClicked(effect: PhotoType) {
        Log.e("### ###", "" + effect.downloadState)
        val intent = Intent(this, DownloadActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        PhotoState.photoType = effect
        // The outputFile test here is the same one progressReceiver and onBackPressed use before
        // calling setResult, so the new screen follows the same result path.
        if (PhotoState.outputFile != null) {
            startActivityForResult(intent, 201)
        } else {
            startActivity(intent)
        }
        finish()
    }

    /**
     * Handles three results in turn: a gallery pick and a camera shot both go to the cropper, and
     * the crop result goes to handleSelectedImage.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == ImagePicker.getGalleryRequestCode() && resultCode == Activity.RESULT_OK && intent != null) {
            val uri = intent.data
            val fileUtil = FileUtil()

            // The picked image is copied to a temporary file only to decode it and learn its
            // orientation; the cropper still receives the original URI.
            val file = fileUtil.copyUriToTempFile(this, uri)
            if (file != null) {
                val compressor = id.zelory.compressor.Compressor(this)
                // Only the decoded bitmap's width and height are read after this.
                compressor.setQuality(20)
                val bitmap: Bitmap = compressor.compressToBitmap(file)
                // Landscape images get a 3:2 crop frame, all others 2:3: a 1200x800 bitmap gives
                // 3:2, while 800x800 or 800x1200 gives 2:3.
                if (bitmap.height < bitmap.width) {
                    CropImage.activity(intent.data)
                            .setAspectRatio(3, 2)
                            .start(this)
                } else {
                    CropImage.activity(intent.data)
                            .setAspectRatio(2, 3)
                            .start(this)
                }
                // Recycled right after the size check, as nothing else uses it.
                bitmap.recycle()
            } else {
                Toast.makeText(this, "Can't load pic, Please try again...", Toast.LENGTH_SHORT).show()
            }
        }
        // The URI is taken from imagePicker rather than the result Intent, and the same 3:2 or 2:3
        // choice follows.
        if (requestCode == ImagePicker.getCameraRequestCode() && resultCode == Activity.RESULT_OK) {
            val uri = imagePicker.getImageUri()
            val fileUtil = FileUtil()

            val file = fileUtil.copyUriToTempFile(this, uri!!)
            val compressor = id.zelory.compressor.Compressor(this)
            compressor.setQuality(20)
            val bitmap: Bitmap = compressor.compressToBitmap(file)
            if (bitmap.height < bitmap.width) {
                CropImage.activity(uri)
                        .setAspectRatio(3, 2)
                        .start(this)
            } else {
                CropImage.activity(uri)
                        .setAspectRatio(2, 3)
                        .start(this)
            }
            bitmap.recycle()
        }
        // Crop results are read with CropImage.getActivityResult and passed on as the cropped URI.
        if (requestCode == CROP_IMAGE && resultCode == Activity.RESULT_OK && intent != null) {
            val result = CropImage.getActivityResult(intent)
            handleSelectedImage(result.uri)
        }
    }

    /**
     * A null URI does nothing. The cropped image is copied to a temporary file kept in
     * PhotoState.outputFile for the editor; on IOException the trace is printed and
     * launchEditorForType still runs with outputFile unchanged.
     */
    private fun handleSelectedImage(imageUri: Uri?) {
        if (imageUri != null) {
            try {
                val file = FileUtil().copyUriToTempFile(this@DownloadActivity, imageUri)
                PhotoState.outputFile = file
            } catch (e: IOException) {
                e.printStackTrace()
            }

            launchEditorForType(PhotoState.photoType!!.typeId)
        }
    }

    /**
     * Clears downloadingPhotoId, stores typeId in stickerIndex for the editor and opens the editor
     * for that type. Types 1 and 8 share PhotoFrameActivity; any other unlisted value, such as 3,
     * opens nothing, yet this screen still finishes.
     */
    private fun launchEditorForType(typeId: Int) {
        PhotoState.downloadingPhotoId = 0
        Log.e("Photo Type id =", typeId.toString())

        PhotoState.stickerIndex = typeId

        when (typeId) {
            1 -> startActivity(Intent(this, PhotoFrameActivity::class.java))
            2 -> startActivity(Intent(this, NormalActivity::class.java))
            4 -> startActivity(Intent(this, StickerActivity::class.java))
            5 -> startActivity(Intent(this, FrameActivity::class.java))
            8 -> startActivity(Intent(this, PhotoFrameActivity::class.java))
        }
        finish()
    }


    /**
     * Routes the result by request code; when granted it continues the action the button started,
     * otherwise it explains why access is needed and offers the app settings screen.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        if (requestCode == ImagePicker.getGalleryRequestCode()) {
            // The gallery request asked for two permissions, so results at 0 (WRITE) and 1 (READ)
            // must both be granted.
            if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                imagePicker.pickFromGallery()

            } else {

                val builder = AlertDialog.Builder(this)
                builder.setCancelable(true)
                val viewInflated = layoutInflater.inflate(R.layout.dialog_permission_conform, null)

                val title = viewInflated.findViewById<View>(ViewIds.title_permission) as TextView
                title.text = "Access gallery"

                val message = viewInflated.findViewById<View>(ViewIds.txt_permission_config) as TextView
                message.text = resources.getString(R.string.app_name) +
                        " requires storage access to open and save your photos."

                builder.setView(viewInflated)

                val dialog = builder.create()
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.show()

                val btnGive = viewInflated.findViewById<View>(ViewIds.btn_permission_give) as TextView
                btnGive.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val packageName = this@DownloadActivity.packageName
                        // PhotoState.openAppSettings builds the Intent from this package name; the
                        // dialog closes after the settings screen is started.
                        this@DownloadActivity.startActivity(PhotoState.openAppSettings(packageName))
                        dialog.dismiss()
                    }
                })

                val btnNotNow = viewInflated.findViewById<View>(ViewIds.btn_permission_ok) as TextView
                btnNotNow.setOnClickListener(GalleryPermissionDismissListener(dialog))
            }
        }

        // Same handling for the single camera permission, checked only at index 0.
        if (requestCode == ImagePicker.getCameraPermissionCode()) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePicker.openCamera()

            } else {

                val builder = AlertDialog.Builder(this)
                builder.setCancelable(true)

                val viewInflated = layoutInflater.inflate(R.layout.dialog_permission_conform, null)

                val title = viewInflated.findViewById<View>(ViewIds.title_permission) as TextView
                title.text = "Camera Permission"
                val message = viewInflated.findViewById<View>(ViewIds.txt_permission_config) as TextView
                message.text = resources.getString(R.string.app_name) + " requires camera access to open camera and save your photos."

                builder.setView(viewInflated)

                val dialog = builder.create()
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.show()

                val btnGive = viewInflated.findViewById<View>(ViewIds.btn_permission_give) as TextView
                btnGive.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val packageName = this@DownloadActivity.packageName
                        this@DownloadActivity.startActivity(PhotoState.openAppSettings(packageName))
                        dialog.dismiss()
                    }
                })

                val btnNotNow = viewInflated.findViewById<View>(ViewIds.btn_permission_ok) as TextView
                btnNotNow.setOnClickListener(CameraPermissionDismissListener(dialog))
            }
        }
    }

    /**
     * Receives DownloadService progress as the categoryId of the CategoryItem extra "download",
     * used as a percentage. Any nonzero value makes the bar determinate, so 0 keeps it spinning
     * and 40 shows 40 percent.
     */
    private val progressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "message_progress") {
                // The extra is asserted non-null on the next line, so every message_progress
                // broadcast must carry it.
                val download = intent.getParcelableExtra<CategoryItem>("download")
                Log.e("DownloadActivity Prog", download!!.categoryId.toString())
                val progressBar = findViewById<View>(ViewIds.progress) as ProgressBar

                if (download.categoryId != 0) {
                    progressBar.isIndeterminate = false
                }
                progressBar.progress = download.categoryId

                // A value of 100 closes the download. The package id is taken from
                // PhotoState.downloadingPhotoId, which checkStorageAndDownload set before starting
                // the service.
                if (download.categoryId == 100) {
                    if (database!!.updateDownloaded(PhotoState.downloadingPhotoId, 1)) {

                        // With a pending output file the layout is not switched: the finished
                        // package is reloaded from the database by frameIndex, its first match
                        // becomes PhotoState.photoType, and the caller gets RESULT_OK.
                        if (PhotoState.outputFile != null) {

                            PhotoState.photoType = database!!.getPhotoFilesById(PhotoState.frameIndex)[0]
                            PhotoState.downloadingPhotoId = 0
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else {
                            // Otherwise the layouts swap only if this instance started or resumed
                            // the download; an instance that did neither leaves its layout alone.
                            if (downloadRunning) {
                                Log.e("updateDownload", "Successs")
                                val btnClose = findViewById<Button>(ViewIds.btn_close)
                                btnClose.visibility = View.GONE
                                if ((findViewById<View>(ViewIds.before_download_ly) as LinearLayout).visibility == View.VISIBLE) {
                                    val beforeLayout = findViewById<View>(ViewIds.before_download_ly) as LinearLayout
                                    beforeLayout.visibility = View.GONE
                                }
                                if ((findViewById<View>(ViewIds.after_download_ly) as LinearLayout).visibility == View.GONE) {
                                    val afterLayout = findViewById<View>(ViewIds.after_download_ly) as LinearLayout
                                    afterLayout.visibility = View.VISIBLE
                                }
                            }
                        }
                    } else {
                        // On failure the screen returns to the before-download layout.
                        Log.e("updateDownload", "Failed")

                        if ((findViewById<View>(ViewIds.after_download_ly) as LinearLayout).visibility == View.VISIBLE) {
                            val btnClose = findViewById<Button>(ViewIds.btn_close)
                            btnClose.visibility = View.GONE

                            val afterLayout = findViewById<View>(ViewIds.after_download_ly) as LinearLayout
                            afterLayout.visibility = View.GONE
                        }
                        val beforeLayout = findViewById<View>(ViewIds.before_download_ly) as LinearLayout
                        beforeLayout.visibility = View.VISIBLE
                    }
                    // Both outcomes end with the progress bar hidden and the download button
                    // visible again.
                    progressBar.visibility = View.INVISIBLE
                    val downloadLayout = findViewById<View>(ViewIds.downloadLayout) as Button
                    downloadLayout.visibility = View.VISIBLE
                }
            }
        }
    }


    companion object {
        /**
         * Request code matched in onActivityResult for results from
         * CropImage.activity(...).start(this).
         */
        const val CROP_IMAGE = 203
    }



    /**
     * Shared listener for the unlock dialog's Cancel button; it only dismisses.
     */
    private object CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

    }


    /**
     * The toolbar's home arrow finishes the screen; super still runs for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Holds the gallery permission dialog and only dismisses it when the not-now button is tapped.
     */
    private class GalleryPermissionDismissListener constructor(private val dialog: AlertDialog) : View.OnClickListener {

        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Same dismiss-only handler for the camera permission dialog.
     */
    private class CameraPermissionDismissListener constructor(private val dialog: AlertDialog) : View.OnClickListener {

        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }
}
