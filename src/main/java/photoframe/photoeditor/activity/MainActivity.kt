/*
 * Hosts the app's home screen, a four-tab ViewPager, and routes the user from it to the editor
 * screens. A picked gallery image or camera shot is measured, sent to the cropper at 3:2 or 2:3,
 * and the cropped result is copied to a temp file in PhotoState.outputFile before openPhotoType
 * starts the editor for PhotoState.photoType. Taps on a "more" item go through onPositionChanged,
 * which may show an interstitial first. In that case, the listeners attached in onResume open the
 * target later, using the id kept in moreViewId. Each start also either shows a rating prompt or
 * compares the installed version with a stored one, and camera and storage permissions are
 * requested until granted or refused for good.
 */
package photoframe.photoeditor.activity

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Window
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.ViewPager

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.material.tabs.TabLayout

import java.io.IOException

import photoframe.photoeditor.DownloadBroadcastReceiver
import photoframe.photoeditor.R
import photoframe.photoeditor.ViewIds
import photoframe.photoeditor.adapter.EffectPagerAdapter
import photoframe.photoeditor.callback.OnPositionChangedListener
import photoframe.photoeditor.custom.GlobalClass
import photoframe.photoeditor.database.PhotoDatabase
import photoframe.photoeditor.file.FileUtil
import photoframe.photoeditor.file.ImagePicker
import photoframe.photoeditor.fragment.OnCompleteListener
import photoframe.photoeditor.gallery.PhotoState
import photoframe.photoeditor.photoframe.PhotoFrameActivity

class MainActivity : AppCompatActivity(), TabLayout.OnTabSelectedListener, OnPositionChangedListener {
    /**
     * View id of the last tapped "more" item, kept so an interstitial close callback can open the
     * same target after the ad is gone.
     */
    private var moreViewId: Int = 0
    /**
     * Holds the Uri used by the camera branch of onActivityResult, so the same instance must serve
     * both launching the picker and reading its result.
     */
    private var pickerHelper = ImagePicker(this)
    /**
     * Stays null until the first onResume registers it, and stays set afterwards, so the receiver
     * is registered at most once per activity instance and unregistered in onDestroy.
     */
    private var downloadReceiver: DownloadBroadcastReceiver? = null
    /**
     * Single listener slot; setReloadDataListener replaces any earlier value, and reloadData does
     * nothing while it is null.
     */
    private var reloadListener: OnCompleteListener? = null

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        System.gc()
        this.findViewById<TabLayout>(ViewIds.tabLayout).addTab(this.findViewById<TabLayout>(ViewIds.tabLayout)
                .newTab().setIcon(R.drawable.ic_dehaze_white_24dp))
        this.findViewById<TabLayout>(ViewIds.tabLayout).addTab(this.findViewById<TabLayout>(ViewIds.tabLayout)
                .newTab().setIcon(R.drawable.ic_picasa_logo))
        this.findViewById<TabLayout>(ViewIds.tabLayout).addTab(this.findViewById<TabLayout>(ViewIds.tabLayout)
                .newTab().setIcon(R.drawable.ic_file_download_white_24dp))
        this.findViewById<TabLayout>(ViewIds.tabLayout).addTab(this.findViewById<TabLayout>(ViewIds.tabLayout)
                .newTab().setIcon(R.drawable.ic_folder_white_24dp))
        // Fill gravity spreads the four icon tabs evenly across the bar.
        this.findViewById<TabLayout>(ViewIds.tabLayout).tabGravity = TabLayout.GRAVITY_FILL
        // The adapter is sized from the tab count just added, so the number of pages always equals
        // the four tabs above.
        val adapter = EffectPagerAdapter(supportFragmentManager, this.findViewById<TabLayout>(ViewIds.tabLayout).tabCount)
        this.findViewById<ViewPager>(ViewIds.viewPager).adapter = adapter
        // A limit of 4 is at least the page count, so every page stays created while the user
        // switches tabs.
        this.findViewById<ViewPager>(ViewIds.viewPager).offscreenPageLimit = 4
        // Tab taps move the pager through onTabSelected, and the page listener below moves the tab
        // on swipes, keeping the two in step both ways.
        this.findViewById<TabLayout>(ViewIds.tabLayout).setOnTabSelectedListener(this)

        this.findViewById<ViewPager>(ViewIds.viewPager).addOnPageChangeListener(
                TabLayout.TabLayoutOnPageChangeListener(this.findViewById<TabLayout>(ViewIds.tabLayout)))

        requestCameraPermissions()
        Log.e("Main", "onCreate")

        // The counter defaults to 1 when absent. Starts read 1, 2 and 3 and store 2, 3 and 4. The
        // fourth start reads 4, stores 1 and shows the prompt, so the cycle repeats.
        val save = getSharedPreferences("QuickFrameShared", Context.MODE_PRIVATE)!!

        // every fourth start asks for a rating, the other starts check for a newer version
        if (save.getInt("rate", 1) % 4 == 0) {
            Log.e("Rate", "true")
            save.edit().putInt("rate", 1).apply()
            showRateDialog()
        } else {
            Log.e("Rate", "false")
            save.edit().putInt("rate", save.getInt("rate", 1) + 1).apply()
            // Only non-rating starts compare the stored "version" setting with the installed one,
            // so the update dialog and the rating dialog never appear on the same start.
            val db = PhotoDatabase(this)
            checkForUpdate(this, db.getSetting("version"))
        }

        val globalClass = applicationContext as GlobalClass
        globalClass.logFirebaseEvent("pf_MainActivity")
    }

    private fun showRateDialog() {
        val builder = AlertDialog.Builder(this, R.style.DialogStyle)
        builder.setTitle("Rate Our App")
        builder.setMessage("Now times for rate !!!!! Did you like this app, please give best rate on our app, if already rated us so please ignore this massage. Thank you!!!!!")
        builder.setPositiveButton("Rate Now") { di, _ ->
            openLink("https://play.google.com/store/apps/details?id=" + this.packageName)
            di.dismiss()
        }
        // Dismisses without recording anything, so the prompt returns on the next cycle of the
        // start counter.
        builder.setNegativeButton("Not now", RateDismissListener)
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * The id is stored before any ad is shown. When an interstitial is shown the method returns
     * early, and the target is then opened from onAdClosed or onInterstitialDismissed using the
     * stored id. When the ad is not loaded yet, or was loaded but is invalidated, a load is
     * started and the target opens at once.
     */
    override fun onPositionChanged(viewId: Int) {
        // Stored before any ad decision, because the ad close callbacks read this field rather
        // than the argument.
        moreViewId = viewId
        Log.e("Click", "More")

        val globalClass = applicationContext as GlobalClass
        globalClass.logFirebaseEvent("pf_more")

        // Providers 1 and 2 are checked independently. Any other value, a null ad object, or a
        // false shouldShowInterstitial skips straight to openMoreItem.
        if (globalClass.adProvider == 1) {
            if (globalClass.shouldShowInterstitial()) {
                if (globalClass.admobInterstitial != null) {
                    if (globalClass.admobInterstitial!!.isLoaded) {
                        globalClass.admobInterstitial!!.show()
                        return
                    } else {
                        // A new load is started, but the method still falls through and opens the
                        // target at once without waiting for the ad.
                        globalClass.loadAdMobInterstitial()
                    }
                }
            }
        }
        if (globalClass.adProvider == 2) {
            if (globalClass.shouldShowInterstitial()) {
                if (globalClass.fbInterstitial != null) {
                    if (globalClass.fbInterstitial!!.isAdLoaded && !globalClass.fbInterstitial!!.isAdInvalidated) {
                        globalClass.fbInterstitial!!.show()
                        return
                    } else {
                        globalClass.loadFbInterstitial()
                    }
                }
            }
        }
        openMoreItem(this.moreViewId)
    }

    /**
     * Resets PhotoState.selectedIndex and sets the PhotoState fields each target reads before
     * starting it. An id outside these five cases starts nothing.
     */
    private fun openMoreItem(id: Int) {
        PhotoState.selectedIndex = 0
        when (id) {
            R.id.more_presets_text -> this.startActivity(Intent(this, MorePresetsActivity::class.java))
            R.id.tv_photo_frame_more -> {
                val intent = Intent(this, PhotoCategoryActivity::class.java)
                PhotoState.stickerIndex = 5
                this.startActivity(intent)
            }
            R.id.tv_normal_more -> {
                val intent = Intent(this, MoreActivity::class.java)
                PhotoState.filePath = "Normal Effect"
                PhotoState.stickerIndex = 2
                this.startActivity(intent)
            }
            R.id.tv_frame_more -> {
                val intent = Intent(this, MoreActivity::class.java)
                PhotoState.filePath = "Frame Effect"
                PhotoState.stickerIndex = 5
                this.startActivity(intent)
            }
            R.id.tv_sticker_more -> {
                val intent = Intent(this, MoreActivity::class.java)
                PhotoState.filePath = "Sticker Effect"
                PhotoState.stickerIndex = 4
                this.startActivity(intent)
            }
        }
    }

    /**
     * Maps the chosen photo type to its editor. Types 1 and 8 both open PhotoFrameActivity, type 3
     * and any unlisted id start nothing.
     */
    private fun openPhotoType(id: Int) {
        Log.e("Photo Type id =", id.toString())
        when (id) {
            1 -> {
                this.startActivity(Intent(this, PhotoFrameActivity::class.java))
            }
            2 -> this.startActivity(Intent(this, NormalActivity::class.java))
            3 -> {}
            4 -> this.startActivity(Intent(this, StickerActivity::class.java))
            5 -> this.startActivity(Intent(this, FrameActivity::class.java))
            8 -> this.startActivity(Intent(this, PhotoFrameActivity::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Gallery result: the picked content Uri is copied to a temp file only so its dimensions
        // can be read before cropping.
        if (requestCode == ImagePicker.getGalleryRequestCode()) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    val file = FileUtil().copyUriToTempFile(this, data.data)

                    // decode the file into a Bitmap
                    val compressor = id.zelory.compressor.Compressor(this)
                    // Quality 20 keeps the decode cheap. The bitmap is used only for its height
                    // and width and is recycled afterwards, while the cropper receives the
                    // original Uri.
                    compressor.setQuality(20)
                    val bitmapImage = compressor.compressToBitmap(file)
                    val height = bitmapImage.height
                    val width = bitmapImage.width
                    // Landscape images get a 3:2 crop box and square or portrait ones 2:3, e.g.
                    // 4000x3000 gives 3:2 and 3000x3000 gives 2:3.
                    if (height < width) {
                        com.theartofdev.edmodo.cropper.CropImage
                                .activity(data.data)
                                .setAspectRatio(3, 2)
                                .start(this)
                    } else {
                        com.theartofdev.edmodo.cropper.CropImage
                                .activity(data.data)
                                .setAspectRatio(2, 3)
                                .start(this)
                    }

                    bitmapImage.recycle()
                }
            }
        }

        // Camera result: the image Uri comes from pickerHelper, not from data, so this branch does
        // not check data for null.
        if (requestCode == ImagePicker.getCameraRequestCode()) {
            if (resultCode == RESULT_OK) {
                val selectedImageUri = pickerHelper.getImageUri()
                Log.e("get Uri", selectedImageUri.toString())

                val fileUtil = FileUtil()
                val file = fileUtil.copyUriToTempFile(this, selectedImageUri!!)

                // decode the file into a Bitmap
                val compressor = id.zelory.compressor.Compressor(this)
                compressor.setQuality(20)
                val bitmapImage = compressor.compressToBitmap(file)
                val height = bitmapImage.height
                val width = bitmapImage.width

                if (height < width) {
                    com.theartofdev.edmodo.cropper.CropImage
                            .activity(selectedImageUri)
                            .setAspectRatio(3, 2)
                            .start(this)
                } else {
                    com.theartofdev.edmodo.cropper.CropImage
                            .activity(selectedImageUri)
                            .setAspectRatio(2, 3)
                            .start(this)
                }

                bitmapImage.recycle()

            }
        }

        // The cropper's result re-enters here with its own request code, and the cropped Uri
        // continues into the editor through loadSelectedImage.
        if (requestCode == com.theartofdev.edmodo.cropper.CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                val result = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data)
                loadSelectedImage(result.getUri())
            }
        }

        // 222 is the code used when the permission dialog sends the user to app settings.
        // Returning from there checks and requests permissions again.
        if (requestCode == 222) {
            Log.e("Permission", "Setting")
            requestCameraPermissions()
        }
    }

    /**
     * Runs on every resume, not only the first, and the listeners are attached before
     * super.onResume.
     */
    override fun onResume() {
        Log.e("Main", "onResume")
        if (downloadReceiver == null) {
            downloadReceiver = DownloadBroadcastReceiver()
            val intentFilter = IntentFilter()
            intentFilter.addAction("BUTTON_CLICK")
            this.registerReceiver(downloadReceiver, intentFilter)
        }

        // The ad listeners are attached again on every resume, so their close callbacks act on
        // this activity and its current moreViewId.
        setupInterstitialAds()
        super.onResume()
    }

    override fun onDestroy() {
        Log.e("Main", "onDestroy")
        // The null check matches onResume, which is the only place that sets the receiver.
        if (downloadReceiver != null) {
            this.unregisterReceiver(downloadReceiver)
        }
        super.onDestroy()
    }

    /**
     * Moving the pager also updates the selected tab through the page change listener attached in
     * onCreate.
     */
    fun setCurrentPage(position: Int) {
        this.findViewById<ViewPager>(ViewIds.viewPager)!!.currentItem = (position)
    }

    /**
     * A null Uri does nothing. If the copy throws IOException, the error is only printed and the
     * editor still opens with whatever PhotoState.outputFile held before.
     */
    private fun loadSelectedImage(selectedImageUri: Uri?) {
        if (selectedImageUri != null) {
            try {
                val fileUtil = FileUtil()
                val file = fileUtil.copyUriToTempFile(this, selectedImageUri)
                PhotoState.outputFile = file
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // The editor choice depends on PhotoState.photoType having been set before the image
            // was picked.
            this.openPhotoType(PhotoState.photoType!!.typeId)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // 111 is the request code used for the combined camera and storage request here and in
        // requestCameraPermissions.
        if (requestCode == 111) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.e("Permission", "granted")
            } else {
                // When neither permission wants a rationale after a denial, the system will not
                // ask again, so this dialog offers app settings or closing the activity.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    val builder = AlertDialog.Builder(this)
                    builder.setCancelable(false)
                    val view = layoutInflater.inflate(R.layout.dialog_permission_conform, null)
                    val title = view.findViewById<TextView>(ViewIds.title_permission)
                    title.text = "Access gallery and camera"
                    val config = view.findViewById<TextView>(ViewIds.txt_permission_config)
                    config.text = resources.getString(R.string.app_name) + " requires storage access to open and save your photos."
                    builder.setView(view)
                    val dialog = builder.create()!!
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.show()

                    view.findViewById<TextView>(ViewIds.btn_permission_give).setOnClickListener {
                        // The result comes back to onActivityResult as code 222, which re-runs
                        // requestCameraPermissions.
                        startActivityForResult(PhotoState.openAppSettings(this.packageName), 222)
                        dialog.dismiss()
                    }
                    view.findViewById<TextView>(ViewIds.btn_permission_ok).setOnClickListener {
                        dialog.dismiss()
                        // Declining closes the home screen entirely, since the app needs these
                        // permissions to work.
                        finish()
                    }

                } else {
                    // A rationale may still be shown, so OK asks again with code 111, and the
                    // result comes back to this method. The cycle repeats until both permissions
                    // are granted or the system stops asking.
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Could not load photo and save")
                    builder.setCancelable(false)
                    builder.setMessage(resources.getString(R.string.app_name) + " requires camera and gallery access to open " +
                            "camera and save your photos")
                    builder.setPositiveButton("OK") { di, _ ->
                        ActivityCompat.requestPermissions(
                                this@MainActivity, arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                111)
                        di.dismiss()
                    }
                    builder.show()
                }
            }
        }
    }

    /**
     * Runtime permissions exist only from API 23 (M). Below that nothing is requested, and both
     * permissions are requested together when either is missing.
     */
    private fun requestCameraPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
                            .PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), 111)
            }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        this.findViewById<ViewPager>(ViewIds.viewPager).currentItem = tab!!.position
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    /**
     * Any failure to start the view intent, such as no app able to handle the link, is logged and
     * ignored.
     */
    private fun openLink(url: String?) {
        Log.e("URL", url)
        try {
            this.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Log.e("redirectStore", e.message)
        }
    }

    /**
     * Opens the store page for this package. Update keeps the dialog up until the link opens, and
     * No, thanks only dismisses it.
     */
    private fun showUpdateDialog(context: Context, url: String) {
        val builder = AlertDialog.Builder(context, R.style.DialogStyle)
        builder.setTitle("New version available")
        builder.setMessage("Please, update app to new version to continue reposting.")
        builder.setPositiveButton("Update") { _, _ ->
            openLink(url)
        }
        builder.setNegativeButton("No, thanks", UpdateDismissListener)
        val dialog = builder.create()
        dialog.setCancelable(true)
        // Showing a dialog for an activity that is already finishing would fail to attach a
        // window, so the dialog is skipped then.
        if (!this.isFinishing) {
            dialog.show()
        }
    }

    /**
     * A stateless singleton is enough, because dismissing needs only the DialogInterface passed
     * in.
     */
    private object UpdateDismissListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }
    }

    private object RateDismissListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }
    }

    /**
     * Forwards to the one registered listener, if any.
     */
    fun reloadData() {
        if (reloadListener != null) {
            reloadListener!!.onComplete()
        }
    }

    fun setReloadDataListener(reloadDataListener: OnCompleteListener) {
        this.reloadListener = (reloadDataListener)
        Log.e("ReloadDataListener", "set ok")
    }

    /**
     * Returns the empty string when the package lookup fails.
     */
    private fun getAppVersionName(context: Context): String {
        var appVersion = ""

        try {
            appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("Version Error ", e.message)
        }

        return appVersion
    }

    private fun checkForUpdate(context: Context, version: String?) {
        // TextUtils.equals treats two nulls as equal but null and a string as different. A missing
        // stored version or a failed lookup ("") against a real stored value therefore both show
        // the dialog.
        if (!TextUtils.equals(version, getAppVersionName(context))) {
            run {
                showUpdateDialog(context, "https://play.google.com/store/apps/details?id=" + this.packageName)
            }
        }
    }

    /**
     * Replaces the listener on the shared interstitial objects, tying their callbacks to this
     * activity and its current moreViewId.
     */
    private fun setupInterstitialAds() {
        val globalClass = applicationContext as GlobalClass

        if (globalClass.adProvider == 1) {
            if (globalClass.admobInterstitial != null) {
                val adMobListener = object : AdListener() {
                    // After the ad closes, the next ad starts loading and the "more" target chosen
                    // before the ad is opened, completing the early return in onPositionChanged.
                    override fun onAdClosed() {
                        super.onAdClosed()
                        Log.e("AdMobInterstitial", "onAdClosed Count " + globalClass.admobInterstitialRequests)
                        globalClass.loadAdMobInterstitial()
                        globalClass.logFirebaseEvent("pf_AdmobInterstitialAd_onAdClosed")
                        openMoreItem(moreViewId)
                    }

                    // Failures, impressions, loads and opens are only logged and counted as
                    // events. Navigation is unaffected here, because onPositionChanged already
                    // opened the target when no ad was loaded.
                    override fun onAdFailedToLoad(errorCode: Int) {
                        super.onAdFailedToLoad(errorCode)
                        Log.e("AdMobInterstitial", "Failed Count " + globalClass.admobInterstitialRequests)
                        globalClass.logFirebaseEvent("pf_AdmobInterstitialAd_onAdFailedToLoad")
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
                }
                globalClass.admobInterstitial!!.setAdListener(adMobListener)
            }
        }

        if (globalClass.adProvider == 2) {
            if (globalClass.fbInterstitial != null) {
                // Facebook counterpart of the AdMob listener above: onInterstitialDismissed plays
                // the role of onAdClosed, and the other callbacks only log.
                val fbListener = object : InterstitialAdListener {
                    override fun onAdClicked(ad: Ad) {
                        Log.e("Main FbInterstitial", "onAdClicked")
                        globalClass.logFirebaseEvent("pf_FbInterstitial_onAdClicked")
                    }

                    override fun onAdLoaded(ad: Ad) {
                        Log.e("Main FbInterstitial", "onAdLoaded")
                        globalClass.logFirebaseEvent("pf_FbInterstitial_onAdLoaded")
                    }

                    override fun onError(ad: Ad?, error: AdError?) {
                        Log.e("Main FbInterstitial", "Interstitial ad failed to load: " + error!!.errorMessage)
                        globalClass.logFirebaseEvent("pf_FbInterstitial_onError")
                    }

                    // Reloads the next ad and then opens the stored target, just as the AdMob
                    // close callback does.
                    override fun onInterstitialDismissed(ad: Ad) {
                        Log.e("Main FbInterstitial", "onInterstitialDismissed")
                        globalClass.logFirebaseEvent("pf_FbInterstitial_onInterstitialDismissed")
                        globalClass.loadFbInterstitial()
                        openMoreItem(moreViewId)
                    }

                    override fun onInterstitialDisplayed(ad: Ad) {
                        Log.e("Main FbInterstitial", "onInterstitialDisplayed")
                        globalClass.logFirebaseEvent("pf_FbInterstitial_onInterstitialDisplayed")
                    }

                    override fun onLoggingImpression(ad: Ad) {
                        Log.e("Main FbInterstitial", "onLoggingImpression")
                        globalClass.logFirebaseEvent("pf_FbInterstitial_onLoggingImpression")
                    }

                }
                globalClass.fbInterstitial!!.setAdListener(fbListener)


            }
        }
    }
}
