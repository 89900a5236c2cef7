/*
 * Home screen fragment that shows a "what's new" card, a horizontal list of related apps and a
 * two-column grid of presets from PhotoDatabase, and sends taps to other activities. Tapping a
 * preset opens a dialog that offers either a camera/gallery photo choice or a download of the
 * required package through DownloadService. Download progress comes back as local
 * "message_progress" broadcasts, and progressReceiver rewrites the dialog when the progress
 * reaches 100. The screens share state through PhotoState fields such as photoType and
 * downloadingPhotoId, which are set before other activities or the service start. Once the
 * download count reaches a stored setting, a rewarded video must be closed with a reward before
 * the download begins.
 */
package photoframe.photoeditor.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import java.io.File
import photoframe.photoeditor.R
import photoframe.photoeditor.activity.DownloadActivity
import photoframe.photoeditor.activity.MainActivity
import photoframe.photoeditor.activity.ManagePackageActivity
import photoframe.photoeditor.activity.PhotoCategoryActivity
import photoframe.photoeditor.adapter.MoreAppsAdapter
import photoframe.photoeditor.adapter.PresetsAdapter
import photoframe.photoeditor.custom.GlobalClass
import photoframe.photoeditor.custom.GridSpacingItemDecoration
import photoframe.photoeditor.database.PhotoDatabase
import photoframe.photoeditor.file.ImagePicker
import photoframe.photoeditor.file.NetworkUtil
import photoframe.photoeditor.gallery.PhotoState
import photoframe.photoeditor.callback.OnPositionChangedListener
import photoframe.photoeditor.model.CategoryItem
import photoframe.photoeditor.model.PhotoType
import photoframe.photoeditor.model.PresetsModel
import photoframe.photoeditor.model.PromoItem
import photoframe.photoeditor.photocollege.ImageGalleryActivity
import photoframe.photoeditor.service.DownloadService

/**
 * Acts as the listener for both adapters it creates, so taps on presets and on promoted apps come
 * back to onPresetClick and onMoreAppClicked.
 */
class MainFragment : Fragment(), MoreAppsAdapter.OnMoreAppClickListener, PresetsAdapter.OnPresetClickListener {

    private lateinit var rootView: View
    /**
     * Filled by setupWhatsNew; only element 0 is displayed and launched by the card click.
     */
    private var whatsNewItems: ArrayList<PhotoType> = ArrayList()
    /**
     * Result of getRandomPresets(6), handed to the grid adapter in setupPresetsGrid.
     */
    private var presetItems: ArrayList<Any> = ArrayList()
    private lateinit var sharedPreferences: SharedPreferences
    private var moreClickListener: OnPositionChangedListener? = null
    /**
     * Id-to-view cache behind findCachedViewById; created on first use and cleared in
     * onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Rebuilt on every preset tap, so the progress receiver, checkStorageAndDownload and the
     * cancel button always act on the most recently opened preset dialog.
     */
    private var dialog: AlertDialog? = null
    private var dialogView: View? = null
    private var dialogBuilder: AlertDialog.Builder? = null
    /**
     * True while the current preset dialog shows a running download; the receiver switches the
     * dialog to the photo-choice state only when this is set.
     */
    private var downloadPending: Boolean = false
    private lateinit var database: PhotoDatabase
    /**
     * Shown while a rewarded ad loads after the unlock prompt; the ad listener dismisses it when
     * the ad loads, fails or leaves the app.
     */
    private lateinit var loadingDialog: ProgressDialog
    private lateinit var mediaPicker: ImagePicker
    /**
     * Reset as soon as it is consumed in onRewardedVideoAdClosed, so one earned reward starts only
     * one download.
     */
    private var rewardEarned: Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the host does not implement OnPositionChangedListener the cast fails, the listener stays
            // null and the "more presets" tap does nothing.
            this.moreClickListener = context as OnPositionChangedListener?
        } catch (e: ClassCastException) {
        }

    }

    /**
     * Creates the database, picker and loading dialog used by the rest of the fragment, and
     * registers progressReceiver before any preset dialog can exist.
     */
    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_main, viewGroup, false)
        database = PhotoDatabase(context!!)
        mediaPicker = ImagePicker(context!!)
        val globalclass = context!!.applicationContext as GlobalClass
        loadingDialog = ProgressDialog(context!!)
        loadingDialog.setMessage("loading....")

        // Registration pairs with the unregister call in onDestroyView, which is skipped while a
        // download is running.
        registerProgressReceiver()
        val moreLayout = rootView.findViewById<View>(R.id.more_app_ly)
        moreLayout.findViewById<View>(R.id.more_text).setOnClickListener {
            try {
                globalclass.logFirebaseEvent("pf_more_app")
                // The store link comes from the appmore_link setting; a missing or unparseable
                // link, or no app to open it, ends in the catch and is only logged.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(database.getSetting("appmore_link"))))
            } catch (e: Exception) {
                Log.e("redirectStore", e.message)
            }
        }
        // nativeAdProvider chooses the ad network: 1 shows an AdMob native ad, 2 loads a Facebook
        // native ad, and any other value leaves the container untouched.
        if (globalclass.nativeAdProvider == 1) {
            val view = rootView.findViewById<View>(R.id.native_ad_container)
            globalclass.showAdMobNative(view as ViewGroup)
        } else if (globalclass.nativeAdProvider == 2) {
            val view = rootView.findViewById<View>(R.id.native_ad_container)
            globalclass.loadFbNativeAd(view as ViewGroup)
        }

        // The listener is attached only when the app-wide rewarded ad object already exists; each
        // view creation sets a fresh listener on that shared object.
        if (globalclass.rewardedVideoAd != null) {

            // rewardEarned may be set by either onRewarded() or onRewardedVideoCompleted(). The download
            // itself waits for onRewardedVideoAdClosed(), so it starts only after the ad is closed.
            globalclass.rewardedVideoAd!!.setRewardedVideoAdListener((object : com.google.android.gms.ads.reward.RewardedVideoAdListener {
                override fun onRewardedVideoAdLeftApplication() {
                    Log.e("Rewarded Video", "Ad left application.")
                    // Leaving the app ends the wait shown by loadingDialog.
                    loadingDialog.dismiss()
                }

                override fun onRewardedVideoAdLoaded() {
                    Log.e("Rewarded Video", "Ad loaded.")
                    // The ad is shown only while the user still waits behind loadingDialog (opened
                    // by showUnlockDialog); a load started elsewhere, such as the reload on close,
                    // is not shown here.
                    if (loadingDialog.isShowing) {
                        globalclass.rewardedVideoAd!!.show()
                        loadingDialog.dismiss()
                    }
                }

                override fun onRewardedVideoCompleted() {
                    Log.e("Rewarded Video", "Ad completed.")
                    rewardEarned = true
                }

                override fun onRewardedVideoAdClosed() {
                    Log.e("Rewarded Video", "Ad closed.")
                    // Starts loading the next ad at once, so a later unlock may find it already
                    // loaded.
                    globalclass.loadRewardedVideoAd()
                    // Closing the ad without a reward starts nothing; the user has to tap download
                    // again.
                    if (rewardEarned) {
                        rewardEarned = false
                        checkStorageAndDownload()
                    }

                }

                override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                    Log.e("Rewarded Video", "Ad failed to load.")
                    // A failed load only closes the wait; no download starts.
                    loadingDialog.dismiss()
                }

                override fun onRewardedVideoStarted() {
                    Log.e("Rewarded Video", "Ad started.")

                }

                override fun onRewardedVideoAdOpened() {
                    Log.e("Rewarded Video", "Ad opened.")
                }

                override fun onRewarded(rewardItem: com.google.android.gms.ads.reward.RewardItem) {
                    Log.e("Rewarded Video", "Ad triggered reward.")
                    rewardEarned = true
                }
            }))
        }

        return rootView
    }


    /**
     * Opens url with an ACTION_VIEW intent; a failure such as no app to handle it is logged and
     * not thrown.
     */
    private fun openStoreUrl(url: String) {
        Log.e("URL", url)
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Log.e("redirectStore", e.message)
        }

    }

    /**
     * Runs after onCreateView has returned rootView, so getView() is set and findCachedViewById
     * can resolve the ids the setup calls use.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupWhatsNew()
        setupMoreApps()
        setupClickListeners(view)
        setupPresetsGrid()
        sharedPreferences = context!!.getSharedPreferences("QuickFrameShared", Context.MODE_PRIVATE)
        // Alternates the tile images on each view creation: "change" defaults to true, so the
        // first run shows frame_2/collage_1 and stores false, and the next shows frame_1/collage_2
        // and stores true.
        if (sharedPreferences.getBoolean("change", true)) {
            (findCachedViewById(R.id.photo_type) as ImageView).setImageResource(R.drawable.photo_frame_2)
            (findCachedViewById(R.id.photo_collage) as ImageView).setImageResource(R.drawable.photo_collage_1)
            sharedPreferences.edit().putBoolean("change", false).apply()
        } else {
            (findCachedViewById(R.id.photo_type) as ImageView).setImageResource(R.drawable.photo_frame_1)
            (findCachedViewById(R.id.photo_collage) as ImageView).setImageResource(R.drawable.photo_collage_2)
            sharedPreferences.edit().putBoolean("change", true).apply()
        }
    }

    private fun setupMoreApps() {
        // With no related apps the whole section is hidden instead of showing an empty list.
        if (database.getRelatedApps().isNotEmpty()) {
            // One span matches the single-row horizontal list that the spacing decoration is
            // applied to.
            val spanCount = 1
            val spacing = resources.getDimensionPixelSize(R.dimen._8sdp)
            (findCachedViewById(R.id.rv_more_apps) as RecyclerView).addItemDecoration(GridSpacingItemDecoration(spacing, spanCount))
            (findCachedViewById(R.id.rv_more_apps) as RecyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            (findCachedViewById(R.id.rv_more_apps) as RecyclerView).adapter = MoreAppsAdapter(context!!, database.getRelatedApps(), this)
        } else {
            val view = rootView.findViewById<View>(R.id.more_app_ly)
            view.visibility = View.GONE
        }
    }

    private fun setupClickListeners(view: View) {
        // Clears the shared output file, as onPresetClick and launchWhatsNewDownload also do
        // before starting a new flow.
        PhotoState.outputFile = null
        // Only the first new item is used; setupWhatsNew runs earlier and hides the card when the
        // list is empty, so this index is reached only when an item exists.
        view.findViewById<View>(R.id.cv_whats_new).setOnClickListener { launchWhatsNewDownload(whatsNewItems[0]) }

        view.findViewById<View>(R.id.more_presets_text).setOnClickListener {
            Log.e("Click", "Precets More")
            // Passes the TextView's own resource id to the host, which decides what to open for
            // it.
            moreClickListener?.onPositionChanged((findCachedViewById(R.id.more_presets_text) as TextView).id)
        }

        view.findViewById<View>(R.id.cv_photo_frame).setOnClickListener {
            Log.e("Click", "Photo Frame")
            // Sets the shared stickerIndex before PhotoCategoryActivity starts; onPresetClick sets
            // the same field from the preset's photo type.
            PhotoState.stickerIndex = 1
            val intent = Intent(context, PhotoCategoryActivity::class.java)
            startActivity(intent)
        }

        view.findViewById<View>(R.id.cv_photo_collage).setOnClickListener {
            Log.e("Click", "Photo Collage")
            // Without write permission this tap only requests it; the gallery is not opened on
            // this tap.
            if (ContextCompat.checkSelfPermission(context!!, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), ImagePicker.getStoragePermissionCode())
            } else {

                val intent = Intent(context, ImageGalleryActivity::class.java)
                startActivity(intent)
            }
        }
    }

    private fun setupPresetsGrid() {
        presetItems = database.getRandomPresets(6)
        // An empty result hides the grid.
        if (presetItems.isNotEmpty()) {
            Log.e("presetsFrame size ", presetItems.size.toString())
            Log.e("presetsFrame ", presetItems.toString())
            (findCachedViewById(R.id.rv_presets_effect) as RecyclerView).layoutManager = GridLayoutManager(context, 2)
            (findCachedViewById(R.id.rv_presets_effect) as RecyclerView).adapter = PresetsAdapter(context!!, presetItems, this)
            (findCachedViewById(R.id.rv_presets_effect) as RecyclerView).isNestedScrollingEnabled = false
        } else {
            (findCachedViewById(R.id.rv_presets_effect) as RecyclerView).visibility = View.GONE
        }
    }

    private fun setupWhatsNew() {
        // The card takes the first entry's image and name; an empty list hides the whole section.
        whatsNewItems = database.getNewPhotos()
        if (whatsNewItems.size > 0) {
            Picasso.get().load(whatsNewItems[0].image).placeholder(R.drawable.noimg_frame).into(findCachedViewById(R.id.newImage) as ImageView)
            (findCachedViewById(R.id.newText) as TextView).text = whatsNewItems[0].name
        } else {
            val view = rootView.findViewById<View>(R.id.whats_new_ly)
            view.visibility = View.GONE
        }
    }

    /**
     * Handles "message_progress" broadcasts and reads the progress percentage from the categoryId
     * of the "download" CategoryItem extra.
     */
    private val progressReceiver = object : BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == "message_progress") {
                val msgProgress = intent.getParcelableExtra<CategoryItem>("download")
                // Broadcasts that arrive before any preset dialog has been built are ignored.
                if (dialogView != null) {
                    // Non-zero progress switches the bar from spinner to a determinate value; 0
                    // keeps the spinner.
                    if (msgProgress!!.categoryId != 0) {
                        dialogView!!.findViewById<ProgressBar>(R.id.progress).isIndeterminate = false
                    }
                    dialogView!!.findViewById<ProgressBar>(R.id.progress).progress = msgProgress.categoryId
                    // At 100 the package is complete, and the row for
                    // PhotoState.downloadingPhotoId is marked downloaded with 1.
                    if (msgProgress.categoryId == 100) {
                        if (database.updateDownloaded(PhotoState.downloadingPhotoId, 1)) {
                            // If the dialog now belongs to a preset that is not downloading
                            // (downloadPending false), only the database and PhotoState change and
                            // the dialog's buttons and text stay as they are.
                            if (downloadPending) {
                                Log.e("updateDownload", "Successs")
                                dialogView!!.findViewById<TextView>(R.id.txt_note).setText("Choose a photo to try a preset")
                                dialogView!!.findViewById<LinearLayout>(R.id.ly_btn_cancel).visibility = View.GONE
                                dialogView!!.findViewById<LinearLayout>(R.id.ly_btn_download).visibility = View.GONE
                                dialogView!!.findViewById<LinearLayout>(R.id.ly_dowload).visibility = View.GONE
                                dialogView!!.findViewById<LinearLayout>(R.id.ly_gallery).visibility = View.VISIBLE
                                try {
                                    (this@MainFragment.context as MainActivity).reloadData()
                                } catch (e: Exception) {
                                }

                            }

                        } else {
                            Log.e("updateDownload", "Failed")
                            dialogView!!.findViewById<TextView>(R.id.txt_note).setText("To try this preset please download required package.")
                            dialogView!!.findViewById<LinearLayout>(R.id.ly_btn_cancel).visibility = View.GONE
                            dialogView!!.findViewById<LinearLayout>(R.id.ly_btn_download).visibility = View.VISIBLE
                            dialogView!!.findViewById<LinearLayout>(R.id.ly_gallery).visibility = View.GONE
                            dialogView!!.findViewById<LinearLayout>(R.id.ly_dowload).visibility = View.VISIBLE
                        }
                        // Clears the in-progress id whatever the outcome, so the next
                        // onPresetClick treats no package as downloading.
                        PhotoState.downloadingPhotoId = 0
                        dialogView!!.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun registerProgressReceiver() {
        // Uses LocalBroadcastManager, so only broadcasts sent inside the app reach the receiver.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(progressReceiver,
                IntentFilter("message_progress"))
    }

    /**
     * Stores the chosen preset's photo type, filter file name and type in PhotoState for the
     * editing screens. It then builds a dialog in one of three states: download running for this
     * type, not yet downloaded, or ready to pick a photo.
     */
    override fun onPresetClick(presetsModel: PresetsModel) {
        PhotoState.outputFile = null
        val photoType = database.getPhotoFileById(presetsModel.getPhotoFileId(), presetsModel.getPhotoType())
        PhotoState.photoType = photoType
        PhotoState.filterName = presetsModel.getFileName()
        PhotoState.stickerIndex = presetsModel.getPhotoType()
        dialogBuilder = AlertDialog.Builder(context!!)
        dialogBuilder?.setCancelable(true)

        // A new view on every tap, so later broadcasts update only the newest dialog.
        dialogView = layoutInflater.inflate(R.layout.dialog_presets, null)

        // Running state only when this exact type is downloading: with downloadingPhotoId 7, a
        // preset of type 7 shows cancel and a spinner, while type 8 falls to the else branch.
        if (PhotoState.downloadingPhotoId != 0 && PhotoState.downloadingPhotoId == photoType.getPhotoTypeId()) {
            dialogView?.findViewById<LinearLayout>(R.id.ly_btn_cancel)?.visibility = View.VISIBLE

            dialogView?.findViewById<LinearLayout>(R.id.ly_btn_download)?.visibility = View.GONE
            dialogView?.findViewById<TextView>(R.id.txt_note)?.text = "To try this preset please download required package."
            dialogView?.findViewById<LinearLayout>(R.id.ly_gallery)?.visibility = View.GONE
            dialogView?.findViewById<LinearLayout>(R.id.ly_dowload)?.visibility = View.VISIBLE
            dialogView?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
            dialogView?.findViewById<ProgressBar>(R.id.progress)?.isIndeterminate = true
            downloadPending = true
        } else {
            downloadPending = false
            dialogView?.findViewById<LinearLayout>(R.id.ly_btn_cancel)?.visibility = View.GONE

            // A download state of 0 offers the download; any other value goes straight to the
            // camera/gallery choice.
            if (photoType.getDownloadState() == 0) {
                dialogView?.findViewById<LinearLayout>(R.id.ly_btn_download)?.visibility = View.VISIBLE
                dialogView?.findViewById<TextView>(R.id.txt_note)?.text = "To try this preset please download required package."
                dialogView?.findViewById<LinearLayout>(R.id.ly_gallery)?.visibility = View.GONE
                dialogView?.findViewById<LinearLayout>(R.id.ly_dowload)?.visibility = View.VISIBLE
            } else {
                dialogView?.findViewById<TextView>(R.id.txt_note)?.text = "Choose a photo to try a preset"
                dialogView?.findViewById<LinearLayout>(R.id.ly_gallery)?.visibility = View.VISIBLE
                dialogView?.findViewById<LinearLayout>(R.id.ly_dowload)?.visibility = View.GONE
            }
        }
        // The thumbnail URL is the base from the presets-thumb-url setting with the preset's thumb
        // name appended.
        var thumbUrl = database.getSetting("presets-thumb-url")
        Picasso.get().load(thumbUrl + presetsModel.getThumb()).placeholder(R.drawable.noimg_frame).into(dialogView!!.findViewById<ImageView>(R.id.preset_img))
        dialogBuilder!!.setView(dialogView)
        dialog = dialogBuilder!!.create()
        this.dialog!!.show()
        val btnDownload = dialogView?.findViewById<Button>(R.id.btn_download)
        if (btnDownload != null) {
            btnDownload.setOnClickListener {
                // Only one package downloads at a time: a running download of a different type
                // shows a snackbar and closes the dialog instead of starting.
                if (DownloadService.isDownloading() && PhotoState.downloadingPhotoId != photoType.getPhotoTypeId()) {
                    val snackbar = Snackbar.make(findCachedViewById(R.id.rl_main_fragment) as ScrollView, "Please Wait... Currently another Package is downloading. ", Snackbar.LENGTH_INDEFINITE)
                    snackbar.setAction("OK", EmptyClickListener)
                    snackbar.show()
                    dialog!!.dismiss()
                } else if (NetworkUtil.isConnected(context!!)) {
                    Log.e("MainFragment", "Package Count: " + database.getDownloadCount())
                    Log.e("MainFragment", "Video Count: " + database.getSetting("reward-video-count"))
                    // Downloads are free while getDownloadCount() is below the reward-video-count
                    // setting; with a setting of "3", counts 0 to 2 download directly and 3 or
                    // more show the unlock prompt.
                    if (database.getDownloadCount() >= Integer.parseInt(database.getSetting("reward-video-count"))) {
                        showUnlockDialog()
                    } else {
                        checkStorageAndDownload()
                    }
                } else {
                    // Offline: a separate no-internet dialog opens, and the preset dialog stays
                    // open behind it.
                    val noInternetDialogBuilder = AlertDialog.Builder(context!!)
                    noInternetDialogBuilder.setCancelable(true)
                    val noInternetView = layoutInflater.inflate(R.layout.dialog_no_internet, null)
                    noInternetDialogBuilder.setView(noInternetView)
                    noInternetDialogBuilder.create().let {
                        it.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        it.show()
                    }
                }
            }
        }
        dialogView?.findViewById<Button>(R.id.btn_close)?.setOnClickListener {
            // Cancel acts only when the dialog's type is the one downloading: it clears
            // DownloadService's downloading flag, then calls deleteDownloads and resets the
            // downloaded flag to 0.
            if (PhotoState.downloadingPhotoId != 0 && PhotoState.downloadingPhotoId == PhotoState.photoType!!.getPhotoTypeId()) {
                DownloadService.setDownloading(false)
                Log.e("btn_close", " setOnClickListener")
                // PhotoState and the dialog are reset only if both database calls succeed; &&
                // skips updateDownloaded when deleteDownloads returns false.
                if (database.deleteDownloads(PhotoState.photoType!!.getPhotoTypeId()) && database.updateDownloaded(PhotoState.photoType!!.getPhotoTypeId(), 0)) {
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
        dialogView?.findViewById<Button>(R.id.btn_camera)?.setOnClickListener {
            if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Without camera permission this tap only requests it; the dialog is dismissed
                // either way.
                requestPermissions(arrayOf(Manifest.permission.CAMERA), ImagePicker.getCameraRequestCode())
            } else {
                mediaPicker.openCamera()
            }
            dialog!!.dismiss()
        }
        dialogView?.findViewById<Button>(R.id.btn_gallery)?.setOnClickListener {
            // Permissions are requested only when neither storage permission is granted
            if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), ImagePicker.getStoragePermissionCode())
            } else {
                mediaPicker.pickFromGallery()
            }
            dialog!!.dismiss()
        }

    }

    /**
     * Builds a Play Store details URL from the promoted app's package name.
     */
    override fun onMoreAppClicked(moreAppData: PromoItem) {
        Log.e("Click", "More App")
        openStoreUrl("https://play.google.com/store/apps/details?id=" + moreAppData.getPackageName())
    }

    /**
     * Starts a download only when the internal files directory has more than 50 * 1024 * 1024 =
     * 52,428,800 bytes free. Otherwise it shows a storage alert whose manage button opens
     * ManagePackageActivity.
     */
    private fun checkStorageAndDownload() {
        val freeSpaceInternal = File(context!!.filesDir.absoluteFile.toString()).freeSpace
        if (freeSpaceInternal > 50 * 1024 * 1024) {
            downloadPending = true
            // The service intent carries no extras, so the package to fetch is conveyed only
            // through the PhotoState.downloadingPhotoId and photoName set here before
            // startService.
            PhotoState.downloadingPhotoId = PhotoState.photoType!!.getPhotoTypeId()
            // Resets the bar to a spinner at 0 until the first non-zero progress broadcast
            // arrives.
            dialogView!!.findViewById<ProgressBar>(R.id.progress).progress = 0
            dialogView!!.findViewById<ProgressBar>(R.id.progress).isIndeterminate = true
            dialogView!!.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
            dialogView!!.findViewById<LinearLayout>(R.id.ly_btn_cancel).visibility = View.VISIBLE
            dialogView!!.findViewById<LinearLayout>(R.id.ly_btn_download).visibility = View.GONE
            PhotoState.photoName = PhotoState.photoType!!.getFile()
            val intent = Intent(context, DownloadService::class.java)
            context!!.startService(intent)
            (context!!.applicationContext as GlobalClass).logFirebaseEvent("pf_preset_download_start")
        } else {
            val storageAlertDialogBuilder = AlertDialog.Builder(this.context!!)
            storageAlertDialogBuilder.setCancelable(true)

            @SuppressLint("InflateParams") val storageAlertView = layoutInflater.inflate(R.layout.dialog_storage_alert, null)
            storageAlertView.findViewById<TextView>(R.id.btn_manage).setOnClickListener { startActivity(Intent(context, ManagePackageActivity::class.java)) }
            storageAlertDialogBuilder.setView(storageAlertView)
            val storageDialog = storageAlertDialogBuilder.create()
            storageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            storageDialog.show()
            // Attached after show(); it dismisses only this storage dialog and leaves the preset
            // dialog open.
            storageAlertView.findViewById<View>(R.id.btn_cl).setOnClickListener(DismissDialogClickListener(storageDialog))
        }
    }

    /**
     * Shown once the free download count is used up. An ad that is already loaded plays at once.
     * Otherwise loading starts and loadingDialog stays up until the ad loads (and is shown) or
     * fails. Without a rewarded ad object (ads not set up yet) YES does nothing.
     */
    private fun showUnlockDialog() {
        val alertDialog = AlertDialog.Builder(context!!, R.style.DialogStyle)
        alertDialog.setTitle("Unlock Package")
        alertDialog.setMessage("Your FREE download has been expired for unlock package you have to watch this video.")
        alertDialog.setPositiveButton("YES") { dialogInterface, _ ->
            val globalclass = context!!.applicationContext as GlobalClass
            if (globalclass.rewardedVideoAd != null && globalclass.rewardedVideoAd!!.isLoaded) {
                globalclass.rewardedVideoAd!!.show()
            } else if (globalclass.rewardedVideoAd != null) {
                globalclass.loadRewardedVideoAd()
                loadingDialog.show()
            }
            dialogInterface.dismiss()
        }
        alertDialog.setNegativeButton("Cancel", DialogDismissListener)
        alertDialog.create().show()
    }

    /**
     * The cache is cleared so views from the destroyed hierarchy are not returned after the view
     * is recreated. The receiver registered in onCreateView is released, except while a download
     * runs, so that its end still marks the package downloaded.
     */
    override fun onDestroyView() {
        if (!DownloadService.isDownloading()) {
            LocalBroadcastManager.getInstance(context!!).unregisterReceiver(progressReceiver)
        }
        super.onDestroyView()
        clearFindViewByIdCache()
    }

    /**
     * Hands the item to DownloadActivity through PhotoState rather than intent extras, taking
     * stickerIndex from the item's type id.
     */
    private fun launchWhatsNewDownload(photoType: PhotoType) {
        PhotoState.outputFile = null
        PhotoState.photoType = photoType
        PhotoState.stickerIndex = photoType.getTypeId()
        startActivity(Intent(context, DownloadActivity::class.java))
        (context!!.applicationContext as GlobalClass).logFirebaseEvent("pf_whatsnew")
    }

    /**
     * Checks the cache first; on a miss it searches the current fragment view and stores the
     * result. When getView() is null (before the view exists or after it is gone), it returns null
     * without caching. An id that is not found is stored as null and searched again on the next
     * call.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            view = getView() ?: return null
            view = view!!.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    companion object

}
