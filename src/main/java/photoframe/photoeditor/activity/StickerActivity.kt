/*
 * Shows the photo from PhotoState.outputFile as a background and lets the user layer StickerView
 * overlays on it. It then flattens the layout into a JPEG. ImageLoadTask decodes the photo off the
 * main thread and may add a sticker named by PhotoState.filterName. Thumbnail taps reach
 * onStickerSelected2, which adds a sticker and makes it selectedSticker, the one the opacity,
 * flip, align and rotate controls act on. Save and the more button may first show a GlobalClass
 * interstitial; lastClickedId lets the ad's close callback resume that action through
 * handleMenuAction. A new background goes through the picker, then the crop screen, then
 * loadStickerFromUri.
 */
package photoframe.photoeditor.activity

import android.annotation.SuppressLint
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
import android.widget.SeekBar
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
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import photoframe.photoeditor.R
import photoframe.photoeditor.ViewIds
import photoframe.photoeditor.adapter.StickerThumbAdapter
import photoframe.photoeditor.custom.GlobalClass
import photoframe.photoeditor.database.PhotoDatabase
import photoframe.photoeditor.file.FileUtil
import photoframe.photoeditor.file.ImagePicker
import photoframe.photoeditor.gallery.PhotoState
import photoframe.photoeditor.loader.LoadStickersTask
import photoframe.photoeditor.sticker.StickerView

class StickerActivity : AppCompatActivity(), View.OnClickListener, StickerThumbAdapter.StickerListener {


    private lateinit var pickerHelper: ImagePicker
    private lateinit var database: PhotoDatabase
    private var stickerAdapter: StickerThumbAdapter? = null

    /**
     * True while imgSticker is mirrored with scaleX -1; btn_flip switches this flag and the scale
     * together.
     */
    private var flipped:Boolean = false

    /**
     * The sticker currently in edit mode, null until the first sticker is added. The opacity,
     * align, flip and rotate controls act only on it and do nothing while it is null.
     */
    private var selectedSticker: StickerView? = null
    /**
     * Stickers in the order they were added; onDelete removes one and onBringToFront moves one to
     * the end.
     */
    private val stickerViews = ArrayList<View>()

    /**
     * Id of the last clicked button or menu item. It is stored before an interstitial may be
     * shown, so the ad's close or dismiss callback can pass it to handleMenuAction and finish the
     * interrupted action.
     */
    private var lastClickedId = 0

    companion object {}

    /**
     * Runs when the activity object is constructed, so both lateinit helpers are assigned before
     * onCreate or any result callback reads them.
     */
    init {
        this.database = PhotoDatabase(this)
        this.pickerHelper = ImagePicker(this)
    }


    /**
     * Loads the background photo, wires every tool button to onClick, then sets up the opacity
     * slider, the sticker list and the ad listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        System.gc()
        setContentView(R.layout.activity_sticker)

        val toolbar = findViewById<Toolbar>(ViewIds.toolbar_sticker)
        setSupportActionBar(toolbar)


        // Non-null here because setSupportActionBar was just called with the toolbar.
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)

        actionBar.setDisplayShowHomeEnabled(true)

        // The title comes from the shared PhotoState; a null photo type gives a null title.
        actionBar.setTitle(PhotoState.photoType?.name)



        val imgSticker = findViewById<ImageView>(ViewIds.imageSticker)
        // Decoding runs off the main thread; when it finishes, ImageLoadTask may also add the
        // pending filter sticker.
        ImageLoadTask(imgSticker).execute(PhotoState.outputFile)

        val btnEdit = findViewById<Button>(ViewIds.btn_edit)
        val btnSticker = findViewById<Button>(ViewIds.btn_sticker)
        val btnEffect = findViewById<Button>(ViewIds.btn_effect)

        val btnFlip = findViewById<Button>(ViewIds.btn_flip)
        val btnMore = findViewById<Button>(ViewIds.sticker_more);

        val btnFlipH = findViewById<Button>(ViewIds.btn_flip_horizontal )
        val btnFlipV = findViewById<Button>(ViewIds.btn_flip_vertical )

        val btnAlignH = findViewById<Button>(ViewIds.btn_align_horizontal )
        val btnAlignV = findViewById<Button>(ViewIds.btn_align_vertical )

        val btnRotate0 = findViewById<Button>(ViewIds.btn_rotate_0 )
        val btnRotate90 = findViewById<Button>(ViewIds.btn_rotae_90 )

        val btnChangePic = findViewById<Button>(ViewIds.btn_change_pic)

        // Every one of these buttons routes to onClick, which dispatches on the clicked view's id.
        btnChangePic.setOnClickListener(this)
        btnEdit.setOnClickListener(this)
        btnEffect.setOnClickListener(this)
        btnSticker.setOnClickListener(this)
        btnFlip.setOnClickListener(this)
        btnMore.setOnClickListener(this)

        btnFlipH.setOnClickListener(this)
        btnFlipV.setOnClickListener(this)

        btnAlignH.setOnClickListener(this)
        btnAlignV.setOnClickListener(this)

        btnRotate0.setOnClickListener(this)
        btnRotate90.setOnClickListener(this)


        var seekbarOpacity = findViewById<SeekBar>(ViewIds.sb_sticker_opacity)
        // The slider runs from 0 to 250 and starts at the top. Its progress goes to
        // setStickerAlpha unchanged, so the midpoint sends 125.
        seekbarOpacity.max =250
        seekbarOpacity.progress=250
        seekbarOpacity.setOnSeekBarChangeListener(OpacityChangeListener())

        // Tapping the surrounding layout takes the selected sticker out of edit mode. It stays in
        // selectedSticker, so the tools still act on it.
        findViewById<RelativeLayout>(ViewIds.rel_main).setOnClickListener { selectedSticker?.setInEdit(false) }

        setupStickerList()
        setupInterstitialAds()


    }


    /**
     * Puts the save action in the toolbar; its clicks arrive in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.action_save -> {
                // Recorded before any ad is shown, so onAdClosed or onInterstitialDismissed can
                // resume the save.
                lastClickedId=item.itemId;
                // Done before saveImage captures the layout, so the capture is taken with no
                // sticker in edit mode.
                selectedSticker?.setInEdit(false)

                val globalClass = applicationContext as GlobalClass

                // Provider 1 uses the AdMob object and provider 2 the Facebook one. If an ad is
                // due and loaded, it is shown and the method returns, and saving happens later
                // from the ad listener. If it is due but not loaded, a new load is requested and
                // the save below runs right away.
                if (globalClass.adProvider == 1 && globalClass.shouldShowInterstitial() && globalClass.admobInterstitial != null) {

                    if (globalClass.admobInterstitial!!.isLoaded()) {
                        globalClass.admobInterstitial!!.show()
                        return true
                    }else {
                        globalClass.loadAdMobInterstitial()
                    }
                }else if (globalClass.adProvider == 2 && globalClass.shouldShowInterstitial() && globalClass.fbInterstitial != null) {
                    if (globalClass.fbInterstitial!!.isAdLoaded() && !globalClass.fbInterstitial!!.isAdInvalidated()) {
                        globalClass.fbInterstitial!!.show()
                        return true
                    }else {
                        globalClass.loadFbInterstitial()
                    }
                }





                saveImage();
            }
            android.R.id.home -> {
                // Home goes through the same confirmation dialog as the back key instead of
                // leaving directly.
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * setup interstitial Ad
     */
    private fun setupInterstitialAds() {

        // Logs the screen event, then sets this screen's listeners on the interstitial objects
        // held by the application-wide GlobalClass.
        val globalClass = applicationContext as GlobalClass
        globalClass.logFirebaseEvent("pf_StickerActivity")

        if (globalClass.adProvider == 1 && globalClass.admobInterstitial != null) {

            val mInterstitialAd = globalClass.admobInterstitial!!
            mInterstitialAd.setAdListener(object : AdListener() {
                // Only closing the ad resumes work: it loads the next ad, then runs the save or
                // more action the ad interrupted.
                override fun onAdClosed() {
                    super.onAdClosed()
                    Log.e("AdMobInterstitial",""+"onAdClosed Count "
                            +globalClass.admobInterstitialRequests)
                    globalClass.loadAdMobInterstitial()
                    globalClass.logFirebaseEvent("pf_AdmobInterstitialAd_onAdClosed")
                    handleMenuAction(lastClickedId);


                }

                // A failed load only logs. The pending action is not run here, because
                // onOptionsItemSelected and onClick already carry on when the ad is not loaded.
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    Log.e("AdMobInterstitial",""+"Failed Count "+globalClass.admobInterstitialRequests)
                    globalClass.logFirebaseEvent("pf_AdmobInterstitialAd_onAdFailedToLoad")

                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    Log.e("AdMobInterstitial",""+"Impression Count "+
                            globalClass.admobInterstitialRequests)
                    globalClass.logFirebaseEvent("pf_AdmobInterstitialAd_onAdImpression")
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Log.e("AdMobInterstitial",""+"Loaded Count "+
                            globalClass.admobInterstitialRequests)
                    globalClass.logFirebaseEvent("pf_AdmobInterstitialAd_onAdLoaded")
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    Log.e("AdMobInterstitial",""+"Opened Count "+globalClass.admobInterstitialRequests)
                    globalClass.logFirebaseEvent("pf_AdmobInterstitialAd_onAdOpened")
                }
            })
        }


        if (globalClass.adProvider == 2 && globalClass.fbInterstitial != null) {

            val fbInterstitialAd = globalClass.fbInterstitial!!

            fbInterstitialAd.setAdListener(object : InterstitialAdListener {
                override fun onInterstitialDisplayed(ad: Ad) {
                    // Interstitial displayed callback
                    Log.e("Sticker FbInterstitial","onInterstitialDisplayed")
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onInterstitialDisplayed")
                }

                // Same as the AdMob close: it reloads the next ad, then resumes the action stored
                // in lastClickedId.
                override fun onInterstitialDismissed(ad: Ad) {
                    // Interstitial dismissed callback
                    Log.e("Sticker FbInterstitial","onInterstitialDismissed")
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onInterstitialDismissed")
                    globalClass.loadFbInterstitial()
                    handleMenuAction(lastClickedId);

                }

                // Errors only log and record an event; no pending action runs from here.
                override fun onError(ad: Ad?, adError: AdError?) {
                    // Ad error callback
                    Log.e("Sticker FbInterstitial","Interstitial ad failed to load: " + adError!!.getErrorMessage())
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onError")
                }

                override fun onAdLoaded(ad: Ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.e("Sticker FbInterstitial","onAdLoaded")
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onAdLoaded")
                }

                override fun onAdClicked(ad: Ad) {
                    // Ad clicked callback
                    Log.e("Sticker FbInterstitial","onAdClicked")
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onAdClicked")
                }

                override fun onLoggingImpression(ad: Ad) {
                    // Ad impression logged callback
                    Log.e("Sticker FbInterstitial","onLoggingImpression")
                    globalClass.logFirebaseEvent("pf_FbInterstitial_onLoggingImpression")
                }
            })
        }
    }


    /**
     * Fills the horizontal sticker list with the downloaded stickers
     */
    private fun setupStickerList() {
        // Only index 4 builds a list. For any other value stickerAdapter stays null, and
        // onActivityResult builds the list later for request 4.
        if (PhotoState.stickerIndex == 4) {

            val recyclerView = findViewById<RecyclerView>(ViewIds.sticker_recycler_view)

            val layoutHManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.setLayoutManager(layoutHManager)


            // Downloaded items for the current photo type. ImageLoadTask's single-item lookup
            // passes the same orientation argument.
            val stickerItems = database.getDownloadsByOrientation(PhotoState.photoType!!.photoTypeId, "null")
            // The activity serves as both context and StickerListener, so a tapped thumbnail
            // reaches onStickerSelected2.
            stickerAdapter = StickerThumbAdapter(this, stickerItems, this)

            recyclerView.setAdapter(stickerAdapter)
        }
    }


    /**
     * load the cropped photo as the background image
     * @param uri
     */
    private fun loadStickerFromUri(uri: Uri?) {
        // Replaces the background photo. PhotoState.outputFile is updated so later reloads use the
        // cropped copy. If the copy fails, the current image stays and a toast says so.
        if (uri != null) {
            try {
                // The elvis throw sends a null copy down the same toast path as a real I/O
                // failure.
                val tempImgFile = FileUtil().copyUriToTempFile(this, uri) ?: throw IOException("copy failed")
                PhotoState.outputFile = tempImgFile
                val imgSticker = findViewById<ImageView>(ViewIds.imageSticker)
                ImageLoadTask(imgSticker).execute(tempImgFile)

            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(this, "Can't load pic, Please try again...", Toast.LENGTH_SHORT).show()
            }

        }
    }


    /**
     * Gallery and camera results are first sent to the crop screen with an aspect ratio matching
     * the photo. The crop result then becomes the background. Request 4 reloads the sticker list
     * after MoreActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ImagePicker.getGalleryRequestCode() && resultCode == RESULT_OK && data != null) {

            // This compressed bitmap only tells the orientation; the crop screen is given the
            // original URI.
            val tempImgFile = FileUtil().copyUriToTempFile(this, data.data)
            val compressor = id.zelory.compressor.Compressor(this)
            compressor.setQuality(20)
            val selectedImgBitmap = compressor.compressToBitmap(tempImgFile)

            // A photo wider than tall is cropped at 3:2, otherwise at 2:3. For example, 4000x3000
            // gives 3:2 and a square 1000x1000 gives 2:3.
            if (selectedImgBitmap.getHeight() < selectedImgBitmap.getWidth()) {
                //height is smaller than width
                CropImage.activity(data.data).setAspectRatio(3, 2).start(this)
            } else {
                //height is equal or greater than width
                CropImage.activity(data.data).setAspectRatio(2, 3).start(this)
            }

            // Recycled at once, since only its width and height were needed.
            selectedImgBitmap.recycle()
        }

        if (requestCode == ImagePicker.getCameraRequestCode() && resultCode == RESULT_OK) {
            // The camera result is read from the URI the picker prepared rather than from data.
            // The same orientation test as for the gallery follows.
            val photo = pickerHelper.getImageUri()
            val tempImgFile = FileUtil().copyUriToTempFile(this, photo!!)
            val compressor = id.zelory.compressor.Compressor(this)
            compressor.setQuality(20)
            val selectedImgBitmap = compressor.compressToBitmap(tempImgFile)

            if (selectedImgBitmap.getHeight() < selectedImgBitmap.getWidth()) {
                //height is smaller than width
                CropImage.activity(photo).setAspectRatio(3, 2).start(this)
            } else {
                //height is equal or greater than width
                CropImage.activity(photo).setAspectRatio(2, 3).start(this)
            }


            selectedImgBitmap.recycle()
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            // Opened with another sticker index, the screen has no list yet; the index is 4 now,
            // as set before MoreActivity was opened.
            if (stickerAdapter == null) setupStickerList()
            // Reloads the adapter's items for the current photo type after MoreActivity returns.
            val loadStickersTask = LoadStickersTask(database, stickerAdapter!!)
            loadStickersTask.execute(PhotoState.photoType!!.photoTypeId)

        }



        /** Crop selected Image */
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // The cropped image replaces the background through loadStickerFromUri.
            val result = CropImage.getActivityResult(data)
            loadStickerFromUri(result.getUri())
        }
    }

    /**
     * Back always shows this dialog, with the choices save, exit without saving, and cancel.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(true)
        val inflater = getLayoutInflater()
        val dialogLayout = inflater.inflate(R.layout.dialog_conform, null)
        val txtExit = dialogLayout.findViewById<TextView>(ViewIds.btn_close1)
        txtExit.visibility = View.VISIBLE


        builder.setView(dialogLayout)
        val alertConfirmDialog = builder.create()
        alertConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertConfirmDialog.show()


        val btnSave = dialogLayout.findViewById<TextView>(ViewIds.btn_save)
        btnSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Dismissed before saving, since saveImage finishes the activity after opening the
                // preview.
                alertConfirmDialog.dismiss()
                selectedSticker?.setInEdit(false)
                saveImage()
            }
        })

        val btnExit = dialogLayout.findViewById<TextView>(ViewIds.btn_close1)
        btnExit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing the shared photo state means the next editor session starts with no
                // photo and no pending filter sticker.
                PhotoState.outputFile = null
                PhotoState.filterName = ""
                alertConfirmDialog.dismiss()

                System.gc()
                val intent = Intent(this@StickerActivity, MainActivity::class.java)
                // CLEAR_TOP brings an existing MainActivity in the task to the front and closes
                // the screens above it.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                // Calls the superclass version directly; calling this class's onBackPressed would
                // only show the dialog again.
                super@StickerActivity.onBackPressed()
            }
        })
        val btnCancel = dialogLayout.findViewById<TextView>(ViewIds.btn_close)
        // Cancel only closes the dialog and keeps the editor as it is.
        btnCancel.setOnClickListener(CloseDialogListener(alertConfirmDialog))
    }



    /**
     * handle button clicks
     * @param v
     */
    override fun onClick(v: View) {
        // Every click clears the pending filter name, so a later ImageLoadTask run, such as after
        // changing the picture, adds no sticker from it.
        PhotoState.filterName =""
        // Remembered for the ad callbacks in case the else branch shows an interstitial.
        lastClickedId = v.id;

        val selectedColor = ContextCompat.getColor(this, R.color.green)

        when (v.id) {
            // The chosen tab button turns green with its selected icon and stops taking clicks,
            // while the other two turn white and clickable. Its panel is shown only if it was
            // hidden, and then the other two panels are hidden.
            R.id.btn_edit -> {
                val btnEdit = findViewById<Button>(ViewIds.btn_edit)
                styleToolButton(btnEdit, selectedColor, R.drawable.ic_edit_selected_24dp, false)

                val btnSticker = findViewById<Button>(ViewIds.btn_sticker)
                styleToolButton(btnSticker, Color.WHITE, R.drawable.ic_insert_emoticon_white_24dp, true)

                val btnEffect = findViewById<Button>(ViewIds.btn_effect)
                styleToolButton(btnEffect, Color.WHITE, R.drawable.ic_photo_filter_white_24dp, true)


                val editFrame = findViewById<View>(ViewIds.stickerEdit)
                if (editFrame.visibility == View.GONE) {
                    editFrame.visibility = View.VISIBLE

                    val effectFrame = findViewById<View>(ViewIds.effectLayout1)
                    effectFrame.visibility = View.GONE

                    val stickerFrame = findViewById<View>(ViewIds.stickerLayout1)
                    stickerFrame.visibility = View.GONE
                }

            }
            // Same pattern as the edit tab, for the effect panel.
            R.id.btn_effect -> {
                val btnEffect = findViewById<Button>(ViewIds.btn_effect)
                styleToolButton(btnEffect, selectedColor, R.drawable.ic_photo_filter_select_24dp, false)

                val btnSticker = findViewById<Button>(ViewIds.btn_sticker)
                styleToolButton(btnSticker, Color.WHITE, R.drawable.ic_insert_emoticon_white_24dp, true)

                val btnEdit = findViewById<Button>(ViewIds.btn_edit)
                styleToolButton(btnEdit, Color.WHITE, R.drawable.ic_edit_white_24dp, true)

                val effectFrame = findViewById<View>(ViewIds.effectLayout1)
                if (effectFrame.visibility == View.GONE) {
                    effectFrame.visibility = View.VISIBLE

                    val editFrame = findViewById<View>(ViewIds.stickerEdit)
                    editFrame.visibility = View.GONE

                    val stickerFrame = findViewById<View>(ViewIds.stickerLayout1)
                    stickerFrame.visibility = View.GONE
                }
            }

            // Same pattern as the edit tab, for the sticker list panel.
            R.id.btn_sticker -> {
                val btnSticker = findViewById<Button>(ViewIds.btn_sticker)
                styleToolButton(btnSticker, selectedColor, R.drawable.ic_insert_emoticon_select_24dp, false)

                val btnEdit = findViewById<Button>(ViewIds.btn_edit)
                styleToolButton(btnEdit, Color.WHITE, R.drawable.ic_edit_white_24dp, true)

                val btnEffect = findViewById<Button>(ViewIds.btn_effect)
                styleToolButton(btnEffect, Color.WHITE, R.drawable.ic_photo_filter_white_24dp, true)

                val stickerFrame = findViewById<View>(ViewIds.stickerLayout1)
                if (stickerFrame.visibility == View.GONE) {
                    stickerFrame.visibility = View.VISIBLE

                    val effectFrame = findViewById<View>(ViewIds.effectLayout1)
                    effectFrame.visibility = View.GONE

                    val editFrame = findViewById<View>(ViewIds.stickerEdit)
                    editFrame.visibility = View.GONE
                }
            }


            R.id.btn_change_pic -> {
                pickerHelper.showPickerDialog();
            }

            // Mirrors only the background image view by switching scaleX between 1 and -1; the
            // stickers are not flipped.
            R.id.btn_flip -> if (flipped) {
                val imgSticker = findViewById<ImageView>(ViewIds.imageSticker)
                imgSticker.scaleX = 1f
                flipped = false
            } else {
                val imgSticker = findViewById<ImageView>(ViewIds.imageSticker)
                imgSticker.scaleX = -1f
                flipped = true
            }

            R.id.btn_align_horizontal ->{
                var stickerView = selectedSticker
                if (stickerView != null) {
                    val imageView = findViewById<ImageView>(ViewIds.imageSticker)
                    // The span to center in is the background image view's current width.
                    stickerView.centerHorizontal(imageView.getWidth())
                }
            }

            R.id.btn_align_vertical ->{
                var stickerView : StickerView? = selectedSticker
                if (stickerView != null) {
                    val imageView = findViewById<ImageView>(ViewIds.imageSticker)
                    // The span to center in is the background image view's current height.
                    stickerView.centerVertical(imageView.getHeight())
                }
            }

            R.id.btn_flip_horizontal ->{
                var stickerView : StickerView? = selectedSticker
                if (stickerView != null) {
                    stickerView.flipHorizontal();
                }
            }

            R.id.btn_flip_vertical ->{
                var stickerView : StickerView? = selectedSticker
                if (stickerView != null) {
                    stickerView.flipVertical()
                }
            }

            // This button passes 45 to rotate and the next one passes 135, in both cases for the
            // selected sticker only.
            R.id.btn_rotate_0 ->{
                var stickerView : StickerView? = selectedSticker
                if (stickerView != null) {
                    stickerView.rotate(45f)
                }
            }

            R.id.btn_rotae_90 ->{
                var stickerView : StickerView? = selectedSticker
                if (stickerView != null) {
                    stickerView.rotate(135f)
                }
            }

            else -> {

                // Ids not matched above end up here, and handleMenuAction acts on sticker_more. As
                // with saving, an interstitial that is due and loaded is shown first and the
                // method returns, leaving the action to the ad callback via lastClickedId.
                // Otherwise a reload is requested and the action runs now.
                val globalClass = applicationContext as GlobalClass

                /** ADMOB INTERSTITIAL AD */
                if (globalClass.adProvider == 1 && globalClass.shouldShowInterstitial() && globalClass.admobInterstitial != null) {

                    if (globalClass.admobInterstitial!!.isLoaded()) {
                        globalClass.admobInterstitial!!.show()
                        return
                    }else {
                        globalClass.loadAdMobInterstitial()
                    }
                }

                /** FACEBOOK INTERSTITIAL AD*/
                else if (globalClass.adProvider == 2 && globalClass.shouldShowInterstitial() && globalClass.fbInterstitial != null) {

                    if (globalClass.fbInterstitial!!.isAdLoaded() && !globalClass.fbInterstitial!!.isAdInvalidated()) {
                        globalClass.fbInterstitial!!.show()
                        return
                    }else {
                        globalClass.loadFbInterstitial()
                    }
                }

                handleMenuAction(v.id)

            }
        }
    }


    /**
     * Runs a deferred action by id, either right after a click or from an ad close callback. Ids
     * other than save and more are ignored.
     */
    private fun handleMenuAction(id: Int) {
        val globalClass = applicationContext as GlobalClass
        when (id) {
            R.id.action_save -> {
                saveImage()
            }

            R.id.sticker_more -> {
                // These PhotoState values set up MoreActivity. stickerIndex 4 also lets
                // setupStickerList build the list when the result comes back.
                PhotoState.filePath = "Sticker Effect"
                PhotoState.selectedIndex = 0
                PhotoState.stickerIndex = 4
                val intent = Intent(this@StickerActivity, MoreActivity::class.java)
                // Request code 4 is matched in onActivityResult to reload the stickers.
                startActivityForResult(intent, 4)
                globalClass.logFirebaseEvent("pf_editor_more_sticker")
            }
        }
    }

    /**
     * The icon goes in the top compound drawable slot, and 0 leaves the other three empty.
     * Clickable is false for the selected tab, so tapping it again does nothing.
     */
    private fun styleToolButton(target: Button, textColor: Int, iconRes: Int, clickable: Boolean) {
        target.setTextColor(textColor)
        target.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0)
        target.setClickable(clickable)
    }



    /**
     * The order is capture, write, clear state, media scan, then open the preview. The state is
     * cleared only after the JPEG is written, since the capture still needs the views. If the
     * write fails, a toast says so and the editor stays open.
     */
    private fun saveImage() {
        val globalClass = applicationContext as GlobalClass
        globalClass.logFirebaseEvent("pf_editor_sticker_save")

        val fileUtil = FileUtil()
        val imageFile = fileUtil.createImageFile(this, getString(R.string.app_name))

        // Captured before writing; the views still show the stickers at this point.
        val layoutBitmap = captureLayoutBitmap()
        try {
            FileOutputStream(imageFile).use { fos ->
                layoutBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
        } catch (e: IOException) {
            Toast.makeText(this, "Can't save image, Please try again...", Toast.LENGTH_SHORT).show()
            return
        }
        PhotoState.bitmap = null
        PhotoState.outputFile = null
        PhotoState.filterName = ""

        // Asks the media scanner to index the new file so it appears in gallery apps.
        sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(imageFile)))

        Toast.makeText(this, "Saved image successfully.", Toast.LENGTH_SHORT).show()

        // After a 100 ms delay, it opens the preview with the file's absolute path under the file
        // key, then finishes this editor.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                val intent = Intent(this@StickerActivity, PreviewActivity::class.java)
                intent.putExtra("file", imageFile!!.absolutePath)
                startActivity(intent)
                finish()
            }
        }, 100)
    }

    /**
     * Renders savedLayout through its drawing cache. The bitmap is made from the cache before the
     * cache is destroyed, and this is what saveImage writes.
     */
    private fun captureLayoutBitmap(): Bitmap {
        val savedLayout = findViewById<RelativeLayout>(ViewIds.savedLayout)
        savedLayout.postInvalidate()
        savedLayout.isDrawingCacheEnabled = true
        savedLayout.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(savedLayout.drawingCache)
        savedLayout.destroyDrawingCache()
        return bitmap
    }


    /**
     * Showing permission dialog
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Storage needs both requested results granted. Otherwise a
        // dialog offers the app settings screen.
        if (requestCode == ImagePicker.getStoragePermissionCode()) {


            // If request is cancelled, the result arrays are empty.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Both granted, so the gallery pick goes ahead.
                pickerHelper.pickFromGallery()
            } else {
                /**
                 * show Permission dialog to ask for permission
                 */

                val alertCloseBuilder = AlertDialog.Builder(this)
                alertCloseBuilder.setCancelable(true)
                val inflater = layoutInflater
                val dialogLayout = inflater.inflate(R.layout.dialog_permission_conform, null)
                val title = dialogLayout.findViewById<TextView>(ViewIds.title_permission)
                title.text = "Access gallery"

                val subTitle = dialogLayout.findViewById<TextView>(ViewIds.txt_permission_config)
                subTitle.text = resources.getString(R.string.app_name) + " requires storage access to open and save your photos."

                alertCloseBuilder.setView(dialogLayout)
                val alertPermissionDialog = alertCloseBuilder.create()
                alertPermissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

                alertPermissionDialog.show()


                val btnGive = dialogLayout.findViewById<TextView>(ViewIds.btn_permission_give)
                btnGive.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Opens this app's settings screen with the intent from
                        // PhotoState.openAppSettings, then closes the dialog.
                        this@StickerActivity.startActivity(PhotoState.openAppSettings(this@StickerActivity.getPackageName()))
                        alertPermissionDialog.dismiss()
                    }
                })

                val btnNotNow = dialogLayout.findViewById<TextView>(ViewIds.btn_permission_ok)
                // Not now only closes the dialog; the gallery is not opened.
                btnNotNow.setOnClickListener(StoragePermissionDismissListener(alertPermissionDialog))
            }
        }
        // The camera needs only the first result to be granted.
        if (requestCode == ImagePicker.getCameraPermissionCode()) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granted, so the camera opens and its photo returns through onActivityResult with
                // the camera request code.
                pickerHelper.openCamera()
            } else {
                /**
                 * show Camera Permission dialog to ask for permission
                 */

                val alertCloseBuilder = AlertDialog.Builder(this)
                alertCloseBuilder.setCancelable(true)
                val inflater = layoutInflater
                val dialogLayout = inflater.inflate(R.layout.dialog_permission_conform, null)
                val title = dialogLayout.findViewById<TextView>(ViewIds.title_permission)
                title.text = "Camera Permission"

                val subTitle = dialogLayout.findViewById<TextView>(ViewIds.txt_permission_config)
                subTitle.text = resources.getString(R.string.app_name) + " requires camera access to open camera and save your photos."

                alertCloseBuilder.setView(dialogLayout)
                val alertPermissionDialog = alertCloseBuilder.create()
                alertPermissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

                alertPermissionDialog.show()


                val btnGive = dialogLayout.findViewById<TextView>(ViewIds.btn_permission_give)
                btnGive.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        this@StickerActivity.startActivity(PhotoState.openAppSettings(this@StickerActivity.getPackageName()))
                        alertPermissionDialog.dismiss()
                    }
                })

                val btnNotNow = dialogLayout.findViewById<TextView>(ViewIds.btn_permission_ok)
                btnNotNow.setOnClickListener(CameraPermissionDismissListener(alertPermissionDialog))
            }
        }

    }

    /**
     * Applies each progress change, whether from the user or from code, to the selected sticker
     * only. With no sticker selected the change is dropped, and the other stickers keep their
     * alpha.
     */
    private inner class OpacityChangeListener : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            var stickerView = selectedSticker
            if (stickerView != null) {
                stickerView.setStickerAlpha(progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {}

        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    }


    /**selects a sticker for editing
     * @param stickerView
     */
    private fun selectSticker(stickerView: StickerView) {
        // Keeps at most one sticker in edit mode through this path, because the old one leaves
        // edit mode before the new one enters it.
        if (selectedSticker != null) {
            selectedSticker!!.setInEdit(false)
        }
        selectedSticker = stickerView
        selectedSticker!!.setInEdit(true)
    }

    private fun addStickerView(image: Bitmap) {
        // Builds a sticker from the bitmap, adds it on top of mainLayout1, appends it to
        // stickerViews and selects it.
        val stickerView = StickerView(this)

        val imgSticker = findViewById<ImageView>(ViewIds.imageSticker)
        // setBitmap takes the background's height before its width.
        stickerView.setBitmap(image, imgSticker.getHeight(), imgSticker.getWidth())

        stickerView.setOperationListener(object : StickerView.StickerOperationListener {
            override fun onDelete() {
                // Removed from both the list and the layout, so bring-to-front indexes no longer
                // count the deleted sticker.
                stickerViews.remove(stickerView)
                val mainLayout = findViewById<RelativeLayout>(ViewIds.mainLayout1)
                mainLayout.removeView(stickerView)
            }

            override fun onBringToFront(sticker: StickerView) {
                // Moves the sticker to the end of stickerViews; for example, [A, B, C] with B
                // gives [A, C, B]. If it is already last, nothing changes. Only the list is
                // reordered here.
                var index = stickerViews.indexOf(sticker)
                if(index == stickerViews.size-1){
                    return
                }
                var newSticker = stickerViews.removeAt(index)
                stickerViews.add(stickerViews.size,newSticker)
            }

            override fun onEdit(stickerView: StickerView) {
                // Switches edit mode from the selected sticker to the one that asked for it.
                selectedSticker!!.setInEdit(false)
                selectedSticker = stickerView
                selectedSticker!!.setInEdit(true)
            }
        })
        // MATCH_PARENT makes every sticker a full-size layer over mainLayout1; each new one is
        // added above the earlier ones.
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        val mainLayout = findViewById<RelativeLayout>(ViewIds.mainLayout1)
        mainLayout.addView(stickerView, params)
        stickerViews.add(stickerView)
        selectSticker(stickerView)
    }

    /**
     * Handle click on a sticker item
     * @param bitmap
     */
    override fun onStickerSelected2(bitmap: Bitmap) {
        // Each thumbnail tap adds a new sticker, even when the same bitmap is already on the
        // photo.
        Log.e("###bitmap###",""+bitmap);
        addStickerView(bitmap)
    }


    /**
     * Decodes a photo file off the main thread and shows it. The WeakReference keeps the task from
     * holding the ImageView alive after the activity is gone.
     */
    @SuppressLint("StaticFieldLeak")
    inner class ImageLoadTask(imageView: ImageView) : AsyncTask<File, Void, Bitmap>() {
        private val imageViewReference: WeakReference<ImageView>

        init {
            this.imageViewReference = WeakReference(imageView)
        }

        override fun doInBackground(vararg params: File): Bitmap? {
            val compressor = id.zelory.compressor.Compressor(getApplicationContext())
            // Scales the photo to fit within 512 by 716 pixels. The result is also stored in
            // PhotoState.bitmap, which saveImage clears.
            compressor.setMaxWidth(512)
            compressor.setMaxHeight(716)
            PhotoState.bitmap= compressor.compressToBitmap(params[0])

            return PhotoState.bitmap
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            // A cancelled task leaves the view as it is.
            if (isCancelled()) {
                return
            }

            val imageView = imageViewReference.get()


            if (imageView != null) {
                imageView.setImageBitmap(bitmap)
            }


            // A non-empty filterName names a downloaded sticker to place on the newly shown photo;
            // onClick clears the name on every tap.
            if (PhotoState.filterName != "") {
                // Looked up by photo type, the same orientation argument as setupStickerList, and
                // the filter name.
                val bytes = database.getDownloadImage(PhotoState.photoType!!.photoTypeId, "null", PhotoState.filterName)
                // Added after 100 ms on the main thread; addStickerView reads imgSticker's size at
                // that moment. If bytes is null, the !! throws, and the catch drops any failure,
                // so no sticker is added.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        try {

                            val image = BitmapFactory.decodeByteArray(bytes, 0, bytes!!.size)
                            addStickerView(image)


                        } catch (e: Exception) {
                            // sticker could not be decoded; nothing is added
                        }

                    }
                }, 100)





            }
        }
    }



}
