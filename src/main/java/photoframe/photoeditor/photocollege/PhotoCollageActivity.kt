/*
 * Runs the photo collage editor. It inflates the grid layout named by PhotoState.layoutId, fills
 * its slots with the gallery picks, and lets the user change the background, border frame,
 * stickers and gap between slots through four tab panels with horizontal lists. A replacement
 * photo goes through ImagePicker to the gallery or camera, then CropImage, processPickedUri and
 * LoadPhotoTask. Toolbar actions may wait behind an interstitial ad: lastClickedId holds the
 * action, and the close listeners set in loadAds run handleToolbarAction with it. Saving copies
 * savedLayout's drawing cache to a JPEG and opens PreviewActivity. The companion lists and
 * pendingButtonId survive the finish-and-restart that follows a grid change.
 */
package photoframe.photoeditor.photocollege

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.theartofdev.edmodo.cropper.CropImage

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList

import photoframe.photoeditor.R
import photoframe.photoeditor.activity.MainActivity
import photoframe.photoeditor.activity.MoreActivity
import photoframe.photoeditor.activity.PreviewActivity
import photoframe.photoeditor.adapter.StickerAdapter
import photoframe.photoeditor.adapter.StickerThumbAdapter
import photoframe.photoeditor.adapter.StickerListAdapter
import photoframe.photoeditor.controller.PhotoSortrView
import photoframe.photoeditor.custom.GlobalClass
import photoframe.photoeditor.custom.SquareFrameLayout
import photoframe.photoeditor.database.PhotoDatabase
import photoframe.photoeditor.file.FileUtil
import photoframe.photoeditor.file.ImagePicker
import photoframe.photoeditor.gallery.PhotoState
import photoframe.photoeditor.sticker.StickerView
import photoframe.photoeditor.loader.LoadStickersTask
import photoframe.photoeditor.model.ThumbnailData

/**
 * One activity serves as listener for its own buttons (onClick), for touches on the frame
 * (onTouch), and for the three list adapters. Each adapter calls back a different method:
 * onStickerSelected2 adds a sticker overlay, onStickerSelected sets the background, and
 * onStickerClicked sets the frame.
 */
class PhotoCollageActivity : AppCompatActivity(), View.OnClickListener, StickerThumbAdapter.StickerListener, StickerAdapter.OnStickerSelectListener, StickerListAdapter.OnStickerClickListener, View.OnTouchListener {


    /**
     * The sticker now in edit mode, or null before the first sticker is added.
     * setActiveStickerInstance takes edit mode away from the previous sticker before setting a new
     * one, and onTouch, save and the back dialog turn editing off before the image is captured.
     */
    private var activeSticker: StickerView? = null
    /**
     * Stickers in the order they were added. onBringToFront moves one to the end and onDelete
     * removes it, so the last entry is the most recently raised sticker.
     */
    private val stickerViews = ArrayList<View>()
    /**
     * Id of the last clicked view or the save menu item, recorded before any ad is shown. The ad
     * close listeners read it to run the action that the ad interrupted.
     */
    private var lastClickedId: Int = 0
    /**
     * Also keeps the camera output uri, which onActivityResult reads back through getImageUri
     * after the camera returns.
     */
    private val permissionHelper = ImagePicker(this)
    /**
     * The slot that the next cropped photo goes into. A click on ivOne..ivNine sets it before the
     * picker opens, and it stays null until one is clicked.
     */
    private var selectedSortrView: PhotoSortrView? = null


    /**
     * The three adapters are assigned only in setupRecyclerViews. onCreate calls it before any
     * click listener is registered, and onClick and the load tasks read these fields.
     */
    private lateinit var bgAdapter: StickerAdapter
    private lateinit var borderAdapter: StickerListAdapter
    private lateinit var stickerAdapter: StickerThumbAdapter
    /**
     * Source of downloaded items. getDownloadsByType is called with 6, 7 or 4, the same numbers
     * used as request codes for backgrounds, borders and stickers.
     */
    private val photoRepository: PhotoDatabase = PhotoDatabase(this)


    /**
     * Writes the collage to a new image file, resets the shared PhotoState, and hands the file to
     * PreviewActivity. Three paths reach it: handleToolbarAction after an ad closes,
     * onOptionsItemSelected directly, and the back dialog's save button. Each caller has already
     * hidden the slot image views.
     */
    private fun saveCollage() {




        (this.applicationContext as GlobalClass).logFirebaseEvent("pf_editor_photocollage_save")

        // The file name comes from FileUtil using the app name. Its absolute path is later passed
        // to the preview under the extra "file".
        val photoFile: File? =  FileUtil().createImageFile(this, getString(R.string.app_name))

        // The capture happens after the caller has ended sticker editing and hidden the slot
        // views, so neither edit handles nor the slot views end up in the image.
        val bitmap = captureCollage()
        var fos: FileOutputStream? = null


        try {
            fos = FileOutputStream(photoFile)
            // Quality 100 is the highest JPEG setting. JPEG keeps no alpha channel, so the saved
            // image has no transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
        } catch (e: IOException) {
            // A file that cannot be created or written, e.g. with storage full, saves nothing:
            // the editor stays open with its slot views shown again.
            Toast.makeText(this, "Save failed, please try again...", Toast.LENGTH_SHORT).show()
            setPhotoVisibility(View.VISIBLE)
            return
        } finally {
            // The finally block runs on both the success path and the early return from the catch
            // block, so the stream is closed either way.
            fos?.close()
        }


        // Clearing the shared state means the next editing session does not start with this
        // session's bitmap, output file or filter name.
        PhotoState.bitmap = null
        PhotoState.outputFile = null
        PhotoState.filterName =""


        // This broadcast asks the media scanner to index the new file so that gallery apps can
        // list it.
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(photoFile)))
        Toast.makeText(this, "Saved image successfully.", Toast.LENGTH_SHORT).show()
        // This undoes setPhotoVisibility(View.GONE) from the save menu item.
        setPhotoVisibility(View.VISIBLE)


        // The preview starts 100 ms later from a main-thread Handler. finish() then closes the
        // editor, so pressing back in the preview does not return to it.
        Handler().postDelayed({
            val previewIntent = Intent(this, PreviewActivity::class.java)
            previewIntent.putExtra("file", photoFile!!.absolutePath)
            startActivity(previewIntent)
            finish()
        }, 100)

    }


    /**
     * Draws savedLayout into its drawing cache and returns a copy. The bitmap is the view's
     * on-screen pixel size, because the cache is built at the view's current size.
     */
    private fun captureCollage(): Bitmap {

        // postInvalidate only schedules a redraw. The cache built just below reflects the view's
        // current state.
        findViewById<RelativeLayout>(R.id.savedLayout).postInvalidate()
        findViewById<RelativeLayout>(R.id.savedLayout).isDrawingCacheEnabled = true
        findViewById<RelativeLayout>(R.id.savedLayout).buildDrawingCache()
        // createBitmap copies the mutable cache. The returned bitmap therefore stays usable after
        // destroyDrawingCache frees the cache on the next line.
        val bitmap: Bitmap = Bitmap.createBitmap(findViewById<RelativeLayout>(R.id.savedLayout).drawingCache)
        findViewById<RelativeLayout>(R.id.savedLayout).destroyDrawingCache()


        return bitmap
    }

    /**
     * Attaches listeners to the interstitial objects shared through GlobalClass, only for the
     * provider chosen by adProvider (1 or 2). Because the ad objects are shared, each call
     * replaces whatever listener was set before. On close or dismiss, the next ad is requested and
     * the deferred action is resumed. The other callbacks only log and record events.
     */
    private fun loadAds() {
        (this.applicationContext as GlobalClass).logFirebaseEvent("pf_PhotoCollageActivity")
        val gc = applicationContext as GlobalClass
        val mInterstitialAd = gc.admobInterstitial
        val fbAd = gc.fbInterstitial


        if (gc.adProvider  == 1) {
            if (mInterstitialAd != null) {
                mInterstitialAd.setAdListener(object : com.google.android.gms.ads.AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        Log.e("AdMobInterstitial", "onAdClosed Count " + gc.admobInterstitialRequests)
                        // The next ad is requested before the resumed action runs. A later action
                        // can then find a loaded ad.
                        gc.loadAdMobInterstitial()
                        (this@PhotoCollageActivity.applicationContext as GlobalClass).logFirebaseEvent("pf_AdmobInterstitialAd_onAdClosed")
                        // Resumes the interrupted action. For example, a tap on bg_more that
                        // showed an ad opens MoreActivity here, and a save from the menu runs
                        // saveCollage here.
                        handleToolbarAction(lastClickedId)

                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                        Log.e("AdMobInterstitial", "Impression Count " + gc.admobInterstitialRequests)
                        (this@PhotoCollageActivity.applicationContext as GlobalClass).logFirebaseEvent("pf_AdmobInterstitialAd_onAdImpression")
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        Log.e("AdMobInterstitial", "Loaded Count " + gc.admobInterstitialRequests)
                        (this@PhotoCollageActivity.applicationContext as GlobalClass).logFirebaseEvent("pf_AdmobInterstitialAd_onAdLoaded")

                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                        Log.e("AdMobInterstitial", "Opened Count " + gc.admobInterstitialRequests)
                        (this@PhotoCollageActivity.applicationContext as GlobalClass).logFirebaseEvent("pf_AdmobInterstitialAd_onAdOpened")

                    }

                    // A load failure is only logged. onClick and onOptionsItemSelected only wait
                    // on an ad that was already loaded, so no action is waiting on this one.
                    override fun onAdFailedToLoad(error: Int) {
                        super.onAdFailedToLoad(error)
                        Log.e("AdMobInterstitial", "Failed Count " + gc.admobInterstitialRequests)
                        (this@PhotoCollageActivity.applicationContext as GlobalClass).logFirebaseEvent("pf_AdmobInterstitialAd_onAdFailedToLoad")
                    }

                })
            }
        }

        if (gc.adProvider  == 2) {
            if (fbAd != null) {

                // The provider-2 listener mirrors the one above: a dismissal reloads and resumes
                // lastClickedId, and the other events only log.
                fbAd.setAdListener(object : InterstitialAdListener {
                    override fun onInterstitialDisplayed(ad: Ad) {
                        Log.e("PC FbInterstitial", "onInterstitialDisplayed")
                        (this@PhotoCollageActivity.applicationContext as GlobalClass).logFirebaseEvent("pf_FbInterstitial_onInterstitialDisplayed")
                    }

                    override fun onInterstitialDismissed(ad: Ad) {
                        Log.e("PC FbInterstitial", "onInterstitialDismissed")
                        (this@PhotoCollageActivity.applicationContext as GlobalClass).logFirebaseEvent("pf_FbInterstitial_onInterstitialDismissed")
                        gc.loadFbInterstitial()
                        // This runs the same deferred action as the AdMob close listener above.
                        handleToolbarAction(lastClickedId)
                    }

                    override fun onError(ad: Ad?, adError: AdError?) {
                        // The !! assumes onError always receives an error object. Its message is
                        // only logged.
                        Log.e("PC FbInterstitial", "Interstitial ad failed to load: " + adError!!.getErrorMessage())
                        (this@PhotoCollageActivity.applicationContext as GlobalClass).logFirebaseEvent("pf_FbInterstitial_onError")
                    }

                    override fun onAdLoaded(ad: Ad) {
                        Log.e("PC FbInterstitial", "onAdLoaded")
                        (this@PhotoCollageActivity.applicationContext as GlobalClass).logFirebaseEvent("pf_FbInterstitial_onAdLoaded")
                    }

                    override fun onAdClicked(ad: Ad) {
                        Log.e("PC FbInterstitial", "onAdClicked")
                        (this@PhotoCollageActivity.applicationContext as GlobalClass).logFirebaseEvent("pf_FbInterstitial_onAdClicked")
                    }

                    override fun onLoggingImpression(ad: Ad) {
                        Log.e("PC FbInterstitial", "onLoggingImpression")
                        (this@PhotoCollageActivity.applicationContext as GlobalClass).logFirebaseEvent("pf_FbInterstitial_onLoggingImpression")
                    }
                })
            }
        }

    }

    /**
     * Attaches horizontal layout managers and adapters to the three lists, built from the
     * companion lists so that items loaded before a restart reappear. It also reapplies the saved
     * background and frame selection.
     */
    private fun setupRecyclerViews() {
        findViewById<RecyclerView>(R.id.bg_recycler_view).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        bgAdapter = StickerAdapter(this, bgItems, this)
        findViewById<RecyclerView>(R.id.bg_recycler_view).adapter = bgAdapter

        // On a first launch the companion lists are empty and nothing is applied. After a grid
        // change they still hold the items loaded earlier.
        if (bgItems.size > 0) {
            // The selected position lives on the adapter class's shared state, so it survives the
            // restart. Index 0 is the bg0 entry that the loaders put first.
            val selectedItem = bgAdapter.getItem(StickerAdapter.state.getSelectedPosition())
            val image = BitmapFactory.decodeByteArray(selectedItem.data, 0, selectedItem.data!!.size)
            findViewById<SquareFrameLayout>(R.id.squareFrameLayout).background = BitmapDrawable(resources, image)
        }

        findViewById<RecyclerView>(R.id.border_recycler_view).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        borderAdapter = StickerListAdapter(this, borderItems, this)
        findViewById<RecyclerView>(R.id.border_recycler_view).adapter = borderAdapter
        // Border position 0 is the frame0 entry put first by the loaders. It means no frame, so
        // ivFrame is cleared to transparent instead of showing the bitmap decoded from that entry.
        if (borderItems.size > 0) {

            if (StickerListAdapter.state.getSelectedPosition() == 0) {

                findViewById<ImageView>(R.id.ivFrame).setImageResource(android.R.color.transparent)

            }
            else {

                val selectedItem = borderAdapter.getItem(StickerListAdapter.state.getSelectedPosition())
                val image = BitmapFactory.decodeByteArray(selectedItem.data, 0, selectedItem.data!!.size)
                findViewById<ImageView>(R.id.ivFrame).setImageBitmap(image)


            }

        }

        findViewById<RecyclerView>(R.id.sticker_recycler_view).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        stickerAdapter = StickerThumbAdapter(this, stickerItems, this)
        findViewById<RecyclerView>(R.id.sticker_recycler_view).adapter = stickerAdapter

    }

    /**
     * Handles every activity result. Crop results fill a slot. Gallery and camera results start a
     * crop. Codes 6, 7 and 4 come back from MoreActivity: they reload a list and switch to its
     * tab. Code 111 comes back from GridActivity: it changes the layout and restarts the editor.
     * The codes differ, so at most one branch acts on any result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A finished crop passes its uri to processPickedUri, which
        // loads it into selectedSortrView, the slot set by the last ivOne..ivNine click.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            val result = CropImage.getActivityResult(data)
            processPickedUri(result.uri)
        }
        if (requestCode == ImagePicker.getGalleryRequestCode() && resultCode == RESULT_OK && data != null) {

            val fileUtil = FileUtil()
            // The pick is copied to a temp file only to measure it. The crop below still starts
            // from the original data.data uri.
            val photoFile: File? = fileUtil.copyUriToTempFile(this, data.data)
            val compressor = id.zelory.compressor.Compressor(this)
            // Quality 20 keeps this bitmap small, since only its width and height are read.
            compressor.setQuality(20)
            val thumbnail = compressor.compressToBitmap(photoFile)
            // Landscape picks get a 3:2 crop box and the rest 2:3. For example, a 4000x3000 photo
            // gives 3:2, and a square photo gives 2:3.
            if (thumbnail.height < thumbnail.width) {
                CropImage.activity(data.data).setAspectRatio(3, 2).start(this)
            } else {

                CropImage.activity(data.data).setAspectRatio(2, 3).start(this)

            }
            // The measuring bitmap is released as soon as the crop has started, because nothing
            // else holds it.
            thumbnail.recycle()

        }

        if (requestCode == ImagePicker.getCameraRequestCode() && resultCode == RESULT_OK) {

            // The camera wrote its photo to the uri that ImagePicker prepared before opening it.
            val uri = permissionHelper.getImageUri()
            val fileUtil = FileUtil()

            val photoFile: File? = fileUtil.copyUriToTempFile(this, uri!!)
            val compressor = id.zelory.compressor.Compressor(this)
            compressor.setQuality(20)
            val thumbnail = compressor.compressToBitmap(photoFile)
            if (thumbnail.height < thumbnail.width) {
                CropImage.activity(uri).setAspectRatio(3, 2).start(this)
            } else {

                CropImage.activity(uri).setAspectRatio(2, 3).start(this)

            }
            thumbnail.recycle()
        } else if (requestCode == 6 && resultCode == RESULT_OK) {


            // Code 6 means MoreActivity returned after backgrounds were offered. The list reloads
            // in the background for the current photo type, while the tab switch below happens at
            // once.
            val bgAsyncTask = LoadBackgroundsTask()
            bgAsyncTask.execute(PhotoState.photoType!!.photoTypeId)

            // Styling the tab also records btn_bg in pendingButtonId, because styleTabButton
            // stores the id of the button it makes unclickable.
            findViewById<Button>(R.id.btn_bg).styleTabButton(
                ContextCompat.getColor(this, R.color.green),
                R.drawable.ic_photo_library_selected_24dp, false
            )
            findViewById<Button>(R.id.btn_shape).styleTabButton(
                Color.WHITE,
                R.drawable.ic_shap_white_24dp, true
            )
            findViewById<Button>(R.id.btn_border).styleTabButton(
                Color.WHITE,
                R.drawable.ic_border_white_24dp, true
            )
            findViewById<Button>(R.id.btn_sticker).styleTabButton(
                Color.WHITE,
                R.drawable.ic_insert_emoticon_white_24dp, true
            )


            // The panels only change when the background panel is hidden, which leaves exactly one
            // of the four panels visible.
            if (findViewById<View>(R.id.bgLayout).getVisibility() == View.GONE) {
                findViewById<View>(R.id.shapeLayout).setVisibility(View.GONE)
                findViewById<View>(R.id.borderLayout).setVisibility(View.GONE)
                findViewById<View>(R.id.stickerLayout).setVisibility(View.GONE)
                findViewById<View>(R.id.bgLayout).setVisibility(View.VISIBLE)
            }

        } else if (requestCode == 7 && resultCode == RESULT_OK) {


            // Code 7 is the border counterpart of the branch above, using LoadBordersTask and the
            // border panel.
            val borderAsyncTask = LoadBordersTask()
            borderAsyncTask.execute(PhotoState.photoType!!.photoTypeId);


            findViewById<Button>(R.id.btn_border).styleTabButton(
                ContextCompat.getColor(this, R.color.green),
                R.drawable.ic_border_select_24dp, false
            )

            findViewById<Button>(R.id.btn_shape).styleTabButton(
                Color.WHITE,
                R.drawable.ic_shap_white_24dp, true
            )
            findViewById<Button>(R.id.btn_bg).styleTabButton(
                Color.WHITE,
                R.drawable.ic_photo_library_white_24dp, true
            )
            findViewById<Button>(R.id.btn_sticker).styleTabButton(
                Color.WHITE,
                R.drawable.ic_insert_emoticon_white_24dp, true
            )


            if (findViewById<View>(R.id.borderLayout).getVisibility() == View.GONE) {
                findViewById<View>(R.id.shapeLayout).setVisibility(View.GONE)
                findViewById<View>(R.id.bgLayout).setVisibility(View.GONE)
                findViewById<View>(R.id.stickerLayout).setVisibility(View.GONE)
                findViewById<View>(R.id.borderLayout).setVisibility(View.VISIBLE)
            }

        } else if (requestCode == 4 && resultCode == RESULT_OK && PhotoState.photoType!!.typeId == 4) {


            // Code 4 reloads the sticker list only when the current photo type's typeId is also 4.
            // LoadStickersTask fills stickerAdapter directly.
            val stickerAsyncTask = LoadStickersTask(photoRepository, stickerAdapter)
            stickerAsyncTask.execute(PhotoState.photoType!!.photoTypeId)

            findViewById<Button>(R.id.btn_sticker).styleTabButton(
                ContextCompat.getColor(this, R.color.green),
                R.drawable.ic_insert_emoticon_select_24dp, false
            )
            findViewById<Button>(R.id.btn_shape).styleTabButton(
                Color.WHITE,
                R.drawable.ic_shap_white_24dp, true
            )
            findViewById<Button>(R.id.btn_bg).styleTabButton(
                Color.WHITE,
                R.drawable.ic_photo_library_white_24dp, true
            )

            findViewById<Button>(R.id.btn_border).styleTabButton(
                Color.WHITE,
                R.drawable.ic_border_white_24dp, true
            )

            if (findViewById<View>(R.id.stickerLayout).getVisibility() == View.GONE) {
                findViewById<View>(R.id.shapeLayout).setVisibility(View.GONE)
                findViewById<View>(R.id.bgLayout).setVisibility(View.GONE)
                findViewById<View>(R.id.borderLayout).setVisibility(View.GONE)
                findViewById<View>(R.id.stickerLayout).setVisibility(View.VISIBLE)
            }

        }

        if (requestCode == 111 && resultCode == RESULT_OK) {
            // The new layout id comes from the "grid_item_no" extra. Without that extra, the
            // current layout is kept.
            PhotoState.layoutId = data!!.getIntExtra("grid_item_no", PhotoState.layoutId)

            // The activity restarts because the ViewStub in onCreate can be inflated only once.
            // Finishing first and starting a new instance 10 ms later inflates the new layout, and
            // the companion fields carry the loaded lists across.
            Handler().postDelayed({
                finish()
                startActivity(Intent(this, PhotoCollageActivity::class.java))
            }, 10)
        }
    }


    /**
     * Dismisses the back dialog and does nothing else, so the user stays in the editor.
     */
    internal inner class CloseDialogListener(private val dialog: AlertDialog) : View.OnClickListener {

        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Replaces the normal back behaviour with a dialog offering three choices: close (stay),
     * discard (btn_close1), or save. The activity only leaves when the discard or save path is
     * taken.
     */
    override fun onBackPressed() {
        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
        dialogBuilder.setCancelable(true)
        val inflater: LayoutInflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_conform, null)

        dialogView.findViewById<TextView>(R.id.btn_close1).setVisibility(View.VISIBLE)

        dialogBuilder.setView(dialogView)
        val dialog: AlertDialog = dialogBuilder.create()

        // The window feature must be requested before show(), which is why the title is removed
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.show()

        dialogView.findViewById<TextView>(R.id.btn_close).setOnClickListener(CloseDialogListener(dialog))
        dialogView.findViewById<TextView>(R.id.btn_close1).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                // Discarding clears the output file and filter name, so MainActivity does not
                // start from this session's result.
                PhotoState.outputFile = null
                PhotoState.filterName = ""
                dialog.dismiss()
                System.gc()
                val intent = Intent(this@PhotoCollageActivity, MainActivity::class.java)
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought
                // forward and the activities above it are finished.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                this@PhotoCollageActivity.startActivity(intent)

                // Calling the superclass directly finishes this activity without showing the
                // dialog again, which would happen if onBackPressed were called.
                super@PhotoCollageActivity.onBackPressed()

            }
        })


        dialogView.findViewById<TextView>(R.id.btn_save).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // The dialog's save path skips the ad check and goes straight to saveCollage.
                // Sticker editing is ended and the slot views hidden first, as the menu path does.
                dialog.dismiss()
                activeSticker?.setInEdit(false)
                setPhotoVisibility(View.GONE)
                saveCollage()


            }
        })



    }

    /**
     * Handles tab buttons and slot image views on the spot and returns. Every other registered id
     * (btn_photo_grid and the three "more" buttons) continues to the ad check below and then to
     * handleToolbarAction.
     */
    override fun onClick(v: View) {

        // This is recorded first so that an ad shown further down can resume this exact action
        // when it closes.
        lastClickedId = v.getId()

        when (v.getId()) {
            R.id.btn_bg -> {

                Log.e("Bg", "" + bgAdapter.getItemCount())


                // A count of 1 or less means no download is listed, because the list holds the bg0
                // default at index 0 once loaded. For example, with no background downloads, backs
                // becomes [bg0] of size 1 and MoreActivity opens with request code 6.
                if (bgAdapter.getItemCount() <= 1) {


                    val backs: java.util.ArrayList<ThumbnailData> = photoRepository.getDownloadsByType(6)

                    // The built-in background is re-encoded as JPEG at quality 50 so that it has
                    // the same byte-array form as the database items.
                    val back0 = resources.getDrawable(R.drawable.bg0) as BitmapDrawable
                    val bitmap = back0.bitmap
                    val stream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
                    val byteArray = stream.toByteArray()

                    backs.add(0, ThumbnailData(0, 0, byteArray, "aa", "null"))

                    // With nothing downloaded, this returns before the tab is styled. The tab
                    // switch then happens in onActivityResult when code 6 comes back with
                    // RESULT_OK.
                    if (backs.size <= 1) {
                        val intent = Intent(this, MoreActivity::class.java)
                        // These PhotoState fields tell MoreActivity which category to show: its
                        // title text, a starting index of 0, and the category number.
                        PhotoState.filePath = "Background Effect"
                        PhotoState.selectedIndex = 0
                        PhotoState.stickerIndex = 6
                        startActivityForResult(intent, 6)
                        return
                    }

                    // updateStickers replaces the adapter's items with the default entry followed
                    // by the downloads.
                    bgAdapter.updateStickers(backs)


                }


                // The highlighted tab turns green and becomes unclickable, while the other three
                // turn white and clickable again.
                findViewById<Button>(R.id.btn_bg).styleTabButton(
                    ContextCompat.getColor(this, R.color.green),
                    R.drawable.ic_photo_library_selected_24dp, false
                )
                findViewById<Button>(R.id.btn_shape).styleTabButton(
                    Color.WHITE,
                    R.drawable.ic_shap_white_24dp, true
                )
                findViewById<Button>(R.id.btn_border).styleTabButton(
                    Color.WHITE,
                    R.drawable.ic_border_white_24dp, true
                )
                findViewById<Button>(R.id.btn_sticker).styleTabButton(
                    Color.WHITE,
                    R.drawable.ic_insert_emoticon_white_24dp, true
                )


                // The panels are switched only when the background panel is hidden, so tapping an
                // already open tab changes nothing.
                if (findViewById<View>(R.id.bgLayout).getVisibility() == View.GONE) {
                    findViewById<View>(R.id.shapeLayout).setVisibility(View.GONE)
                    findViewById<View>(R.id.borderLayout).setVisibility(View.GONE)
                    findViewById<View>(R.id.stickerLayout).setVisibility(View.GONE)
                    findViewById<View>(R.id.bgLayout).setVisibility(View.VISIBLE)
                }
                return
            }

            R.id.btn_border -> {

                Log.e("Border", "" + borderAdapter.getItemCount())


                // The border tab follows the same rule as the background tab, with frame0 as the
                // default at index 0 and request code 7.
                if (borderAdapter.getItemCount() <= 1) {

                    val borders: java.util.ArrayList<ThumbnailData> = photoRepository.getDownloadsByType(7)

                    val border0 = resources.getDrawable(R.drawable.frame0) as BitmapDrawable
                    val bitmap = border0.bitmap
                    val stream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
                    val byteArray = stream.toByteArray()

                    borders.add(0, ThumbnailData(0, 0, byteArray, "aa", "null"))

                    if (borders.size <= 1) {
                        val intent = Intent(this, MoreActivity::class.java)
                        PhotoState.filePath = "Border Effect"
                        PhotoState.selectedIndex = 0
                        PhotoState.stickerIndex = 7
                        startActivityForResult(intent, 7)
                        return
                    }

                    borderAdapter.updateStickers(borders)

                }


                findViewById<Button>(R.id.btn_border).styleTabButton(
                    ContextCompat.getColor(this, R.color.green),
                    R.drawable.ic_border_select_24dp, false
                )
                findViewById<Button>(R.id.btn_shape).styleTabButton(
                    Color.WHITE,
                    R.drawable.ic_shap_white_24dp, true
                )
                findViewById<Button>(R.id.btn_bg).styleTabButton(
                    Color.WHITE,
                    R.drawable.ic_photo_library_white_24dp, true
                )
                findViewById<Button>(R.id.btn_sticker).styleTabButton(
                    Color.WHITE,
                    R.drawable.ic_insert_emoticon_white_24dp, true
                )


                if (findViewById<View>(R.id.borderLayout).getVisibility() == View.GONE) {
                    findViewById<View>(R.id.shapeLayout).setVisibility(View.GONE)
                    findViewById<View>(R.id.bgLayout).setVisibility(View.GONE)
                    findViewById<View>(R.id.stickerLayout).setVisibility(View.GONE)
                    findViewById<View>(R.id.borderLayout).setVisibility(View.VISIBLE)
                }
                return
            }

            // The shape tab loads no data and only switches the visible panel.
            R.id.btn_shape -> {

                findViewById<Button>(R.id.btn_shape).styleTabButton(
                    ContextCompat.getColor(this, R.color.green),
                    R.drawable.ic_shap_select_24dp, false
                )
                findViewById<Button>(R.id.btn_bg).styleTabButton(
                    Color.WHITE,
                    R.drawable.ic_photo_library_white_24dp, true
                )
                findViewById<Button>(R.id.btn_border).styleTabButton(
                    Color.WHITE,
                    R.drawable.ic_border_white_24dp, true
                )
                findViewById<Button>(R.id.btn_sticker).styleTabButton(
                    Color.WHITE,
                    R.drawable.ic_insert_emoticon_white_24dp, true
                )


                if (findViewById<View>(R.id.shapeLayout).getVisibility() == View.GONE) {
                    findViewById<View>(R.id.bgLayout).setVisibility(View.GONE)
                    findViewById<View>(R.id.borderLayout).setVisibility(View.GONE)
                    findViewById<View>(R.id.stickerLayout).setVisibility(View.GONE)
                    findViewById<View>(R.id.shapeLayout).setVisibility(View.VISIBLE)
                }
                return
            }

            R.id.btn_sticker -> {

                Log.e("Sticker", "" + stickerAdapter.getItemCount())

                // The sticker list has no default entry, so the check is for zero items rather
                // than one.
                if (stickerAdapter.getItemCount() <= 0) {

                    val stickers: java.util.ArrayList<ThumbnailData> = photoRepository.getDownloadsByType(4)

                    if (stickers.isEmpty()) {
                        val intent = Intent(this, MoreActivity::class.java)
                        PhotoState.filePath = "Sticker Effect"
                        PhotoState.stickerIndex = 4
                        PhotoState.selectedIndex = 0
                        startActivityForResult(intent, 4)
                        return
                    }
                    // setStickers fills the sticker adapter with the downloads from the database.
                    stickerAdapter.setStickers(stickers)

                }


                findViewById<Button>(R.id.btn_sticker).styleTabButton(
                    ContextCompat.getColor(this, R.color.green),
                    R.drawable.ic_insert_emoticon_select_24dp, false
                )
                findViewById<Button>(R.id.btn_shape).styleTabButton(
                    Color.WHITE,
                    R.drawable.ic_shap_white_24dp, true
                )
                findViewById<Button>(R.id.btn_bg).styleTabButton(
                    Color.WHITE,
                    R.drawable.ic_photo_library_white_24dp, true
                )
                findViewById<Button>(R.id.btn_border).styleTabButton(
                    Color.WHITE,
                    R.drawable.ic_border_white_24dp, true
                )


                if (findViewById<View>(R.id.stickerLayout).getVisibility() == View.GONE) {
                    findViewById<View>(R.id.shapeLayout).setVisibility(View.GONE)
                    findViewById<View>(R.id.bgLayout).setVisibility(View.GONE)
                    findViewById<View>(R.id.borderLayout).setVisibility(View.GONE)
                    findViewById<View>(R.id.stickerLayout).setVisibility(View.VISIBLE)
                }
                return
            }

            // Each slot click stores its target PhotoSortrView and opens the picker dialog. The
            // chosen photo comes back through onActivityResult, then the crop, then
            // processPickedUri.
            R.id.ivOne -> {
                selectedSortrView = findViewById(R.id.photoSortrViewOne)
                permissionHelper.showPickerDialog()
                return
            }
            R.id.ivTwo -> {
                selectedSortrView = findViewById(R.id.photoSortrViewTwo)
                permissionHelper.showPickerDialog()
                return
            }
            R.id.ivThree -> {
                selectedSortrView = findViewById(R.id.photoSortrViewThree)
                permissionHelper.showPickerDialog()
                return
            }
            R.id.ivFour -> {
                selectedSortrView = findViewById(R.id.photoSortrViewFour)
                permissionHelper.showPickerDialog()
                return
            }
            R.id.ivFive -> {
                selectedSortrView = findViewById(R.id.photoSortrViewFive)
                permissionHelper.showPickerDialog()
                return
            }
            R.id.ivSix -> {
                selectedSortrView = findViewById(R.id.photoSortrViewSix)
                permissionHelper.showPickerDialog()
                return
            }
            R.id.ivSeven -> {
                selectedSortrView = findViewById(R.id.photoSortrViewSeven)
                permissionHelper.showPickerDialog()
                return
            }
            R.id.ivEight -> {
                selectedSortrView = findViewById(R.id.photoSortrViewEight)
                permissionHelper.showPickerDialog()
                return
            }
            R.id.ivNine -> {
                selectedSortrView = findViewById(R.id.photoSortrViewNine)
                permissionHelper.showPickerDialog()
                return
            }


        }


        val gc = this.applicationContext as GlobalClass
        val mInterstitialAd = gc.admobInterstitial
        val fbAd = gc.fbInterstitial


        // Only ids that fall through the when reach this point: btn_photo_grid and the three "more"
        // buttons. When an interstitial is shown the method returns here, and the
        // listener set in loadAds later runs handleToolbarAction(lastClickedId).
        if (gc.adProvider  == 1 && gc.shouldShowInterstitial() && mInterstitialAd != null) {

            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show()
                return
            } else {
                gc.loadAdMobInterstitial()
            }

        } else if (gc.adProvider  == 2 && gc.shouldShowInterstitial() && fbAd != null) {

            // A loaded ad that has since been invalidated is not shown: a new one is requested and
            // the action runs at once below.
            if (fbAd.isAdLoaded() && !fbAd.isAdInvalidated()) {
                fbAd.show()
                return
            } else {
                gc.loadFbInterstitial()
            }

        }

        handleToolbarAction(v.getId())

    }

    // Runs the action of a button once any interstitial ad has been handled
    private fun handleToolbarAction(buttonId: Int) {
        val gc = this.applicationContext as GlobalClass

        // Runs the action for an id from onClick, from the ad close listeners, or from onCreate
        // with pendingButtonId. Ids with no case do nothing.
        when (buttonId) {
            // This case is reached when the save menu item set lastClickedId and an ad then
            // closed.
            R.id.action_save -> saveCollage()

            // The "more" buttons open MoreActivity even when downloads already exist. Their
            // results come back as codes 6, 7 and 4 in onActivityResult.
            R.id.bg_more ->
            {
                val intent = Intent(this, MoreActivity::class.java)
                PhotoState.filePath = "Background Effect"
                PhotoState.selectedIndex = 0
                PhotoState.stickerIndex = 6
                startActivityForResult(intent, 6)
                gc.logFirebaseEvent("pf_editor_more_background")

            }

            R.id.border_more ->
            {
                val intent = Intent(this, MoreActivity::class.java)
                PhotoState.filePath = "Border Effect"
                PhotoState.selectedIndex = 0
                PhotoState.stickerIndex = 7
                startActivityForResult(intent, 7)
                gc.logFirebaseEvent("pf_editor_more_border")


            }

            R.id.btn_photo_grid ->
            {
                // GridActivity returns the chosen layout under request code 111, which restarts
                // the editor with that layout.
                startActivityForResult(
                    Intent(this, GridActivity::class.java),
                    111
                )
            }

            R.id.sticker_more ->
            {
                val intent = Intent(this, MoreActivity::class.java)
                PhotoState.selectedIndex = 0
                PhotoState.filePath = "Sticker Effect"
                PhotoState.stickerIndex = 4
                startActivityForResult(intent, 4)
                gc.logFirebaseEvent("pf_editor_more_sticker")

            }
        }
    }

    /**
     * Any touch on ivFrame ends sticker editing. Returning false leaves the event unconsumed, so
     * the view's normal touch handling still runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        if (this.activeSticker != null) {
            this.activeSticker!!.setInEdit(false)
        }


        return false
    }

    /**
     * Creates a sticker overlay sized from ivFrame, passing height before width, and adds it to
     * stickerViewLayout. It is appended to stickerViews and becomes the active sticker.
     */
    private fun addSticker(bitmap: Bitmap) {
        val newSticker = StickerView(this)
        newSticker.setBitmap(
            bitmap,
            findViewById<ImageView>(R.id.ivFrame).height,
            findViewById<ImageView>(R.id.ivFrame).width
        )
        newSticker.setOperationListener(object : StickerView.StickerOperationListener {
            // A deleted sticker is removed from both the z-order list and the layout, so the two
            // stay in step.
            override fun onDelete() {
                stickerViews.remove(newSticker)
                findViewById<RelativeLayout>(R.id.stickerViewLayout).removeView(newSticker)


            }

            // Moves edit mode from the current sticker to the tapped one and raises the tapped
            // one. Nothing happens while activeSticker is null.
            override fun onEdit(sticker: StickerView) {

                if (activeSticker != null) {
                    activeSticker!!.setInEdit(false)
                    activeSticker = sticker
                    activeSticker!!.setInEdit(true)

                    activeSticker!!.bringToFront()

                }

            }

            // Moves the sticker to the end of stickerViews. For example, with [A, B, C], raising B
            // gives [A, C, B]. A sticker missing from the list gives index -1, removeAt throws,
            // and the exception is logged.
            override fun onBringToFront(sticker: StickerView) {
                try {
                    val position = stickerViews.indexOf(sticker)
                    if (position != stickerViews.size - 1) {
                        stickerViews.add(stickerViews.removeAt(position))
                    }
                } catch (e: Exception) {
                    Log.e("Error IndexOfOutB", e.message)
                }
            }
        })

        // FILL_PARENT has the same meaning as MATCH_PARENT, so every sticker view covers the whole
        // sticker layout.
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.FILL_PARENT,
            RelativeLayout.LayoutParams.FILL_PARENT
        );
        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
        findViewById<RelativeLayout>(R.id.stickerViewLayout).addView(newSticker, lp)
        stickerViews.add(newSticker)
        setActiveStickerInstance(newSticker)
    }


    /**
     * Ensures that at most one sticker is in edit mode: the previous one is turned off before the
     * new one is turned on.
     */
    private fun setActiveStickerInstance(newSticker: StickerView) {
        if (activeSticker != null) {
            activeSticker!!.setInEdit(false)
        }
        activeSticker = newSticker
        activeSticker!!.setInEdit(true)
    }

    /**
     * Copies the cropped image to a temp file and loads it into selectedSortrView in the
     * background. A null uri is ignored.
     */
    private fun processPickedUri(imageUri: Uri?) {
        if (imageUri != null) {
            try {

                val photoFile: File? = FileUtil().copyUriToTempFile(this, imageUri)
                Log.e("file", "" + photoFile)
                // copyUriToTempFile gives null when the copy fails; the slot then stays as it was.
                if (photoFile == null) {
                    Toast.makeText(this, "Photo failed, please try again...", Toast.LENGTH_SHORT).show()
                    return
                }

                // The target slot was stored by the ivOne..ivNine click that opened the picker.
                LoadPhotoTask(selectedSortrView!!).execute(photoFile)

            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }



    /**
     * Reloads the background list. The background thread encodes bg0 and queries the database by
     * photo type. The main thread puts bg0 first, stores the list in bgItems, refreshes the
     * adapter and reapplies the selected background.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class LoadBackgroundsTask : AsyncTask<Int, Void, ArrayList<ThumbnailData>>() {

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes writes from the
         * background step visible to the post step.
         */
        private var back0: ByteArray? = null

        override fun doInBackground(vararg photoTypeIds: Int?): ArrayList<ThumbnailData> {
            val back0Bitmap = resources.getDrawable(R.drawable.bg0) as BitmapDrawable
            val bitmap = back0Bitmap.bitmap
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
            back0 = stream.toByteArray()

            // The argument is the photo type id passed to execute.
            return photoRepository.getDownloadsByOrientation(photoTypeIds.get(0)!!, "null")
        }

        override fun onPostExecute(backs: ArrayList<ThumbnailData>) {

            backs.add(0, ThumbnailData(0, 0, back0, "aaa", "null"))

            // Storing the list in the companion field lets setupRecyclerViews rebuild the adapter
            // after a restart.
            bgItems = backs

            this@PhotoCollageActivity.bgAdapter.updateStickers(backs)

            // Reapplies whichever index is selected. The new list starts with bg0 at index 0, so
            // index 0 still means the built-in background.
            val selectedItem = bgAdapter.getItem(StickerAdapter.state.getSelectedPosition())
            val image = BitmapFactory.decodeByteArray(selectedItem.data, 0, selectedItem.data!!.size)
            findViewById<SquareFrameLayout>(R.id.squareFrameLayout).background =
                BitmapDrawable(resources, image)

        }


    }


    /**
     * Does for borders what LoadBackgroundsTask does for backgrounds, except that position 0
     * clears the frame instead of drawing frame0.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class LoadBordersTask : AsyncTask<Int, Void, ArrayList<ThumbnailData>>() {

        private var border0: ByteArray? = null

        override fun doInBackground(vararg photoTypeIds: Int?): ArrayList<ThumbnailData> {
            val border0Bitmap = resources.getDrawable(R.drawable.frame0) as BitmapDrawable
            val bitmap = border0Bitmap.bitmap
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
            border0 = stream.toByteArray()

            return photoRepository.getDownloadsByOrientation(photoTypeIds.get(0)!!, "null")
        }

        override fun onPostExecute(borders: ArrayList<ThumbnailData>) {
            borders.add(0, ThumbnailData(0, 0, border0, "aa", "null"))
            borderItems = borders


            this@PhotoCollageActivity.borderAdapter.updateStickers(borders)

            if (StickerListAdapter.state.getSelectedPosition() == 0) {

                findViewById<ImageView>(R.id.ivFrame).setImageResource(android.R.color.transparent)

            } else {
                val selectedItem = borderAdapter.getItem(StickerListAdapter.state.getSelectedPosition())
                val image = BitmapFactory.decodeByteArray(selectedItem.data, 0, selectedItem.data!!.size)
                findViewById<ImageView>(R.id.ivFrame).setImageBitmap(image)
            }


        }

    }


    /**
     * Builds the editor: inflates the layout, loads the picked photos into the slots, sets margins
     * and lists, wires listeners, then sets up ads. Layouts differ in slot count, so every slot
     * lookup is null-checked.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        System.gc()

        setContentView(R.layout.activity_photo_collage)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)


        // The ViewStub is replaced by the layout resource in PhotoState.layoutId. The slot views
        // exist only after inflate() returns.
        findViewById<ViewStub>(R.id.changeLayout).setLayoutResource(PhotoState.layoutId)
        findViewById<ViewStub>(R.id.changeLayout).inflate()

        if (ImageGalleryActivity.images.size >= 1) {
            // The first picked image is recorded as the output file.
            PhotoState.outputFile = File(ImageGalleryActivity.images.get(0).pathFile)
        }

        // Slot N gets the Nth pick when there is one. For example, 4 picks in a 9-slot layout fill
        // slots 1 to 4 and leave 5 to 9 empty but clickable, and 5 picks in a 3-slot layout use
        // only the first 3.
        if (findViewById<PhotoSortrView>(R.id.photoSortrViewOne) != null) {
            if (ImageGalleryActivity.images.size >= 1) {
                LoadPhotoTask(findViewById(R.id.photoSortrViewOne)).execute(
                    File(
                        ImageGalleryActivity.images.get(0).pathFile
                    )
                )
            }
            findViewById<ImageView>(R.id.ivOne).setOnClickListener(this)
        }

        if (findViewById<PhotoSortrView>(R.id.photoSortrViewTwo) != null) {
            if (ImageGalleryActivity.images.size >= 2) {
                LoadPhotoTask(findViewById(R.id.photoSortrViewTwo)).execute(
                    File(
                        ImageGalleryActivity.images.get(1).pathFile
                    )
                )

            }
            findViewById<ImageView>(R.id.ivTwo).setOnClickListener(this)
        }

        if (findViewById<PhotoSortrView>(R.id.photoSortrViewThree) != null) {
            if (ImageGalleryActivity.images.size >= 3) {
                LoadPhotoTask(findViewById(R.id.photoSortrViewThree)).execute(
                    File(
                        ImageGalleryActivity.images.get(2).pathFile
                    )
                )

            }
            findViewById<ImageView>(R.id.ivThree).setOnClickListener(this)
        }

        if (findViewById<PhotoSortrView>(R.id.photoSortrViewFour) != null) {
            if (ImageGalleryActivity.images.size >= 4) {
                LoadPhotoTask(findViewById(R.id.photoSortrViewFour)).execute(
                    File(
                        ImageGalleryActivity.images.get(3).pathFile
                    )
                )

            }
            findViewById<ImageView>(R.id.ivFour).setOnClickListener(this)
        }

        if (findViewById<PhotoSortrView>(R.id.photoSortrViewFive) != null) {
            if (ImageGalleryActivity.images.size >= 5) {
                LoadPhotoTask(findViewById(R.id.photoSortrViewFive)).execute(
                    File(
                        ImageGalleryActivity.images.get(4).pathFile
                    )
                )

            }
            findViewById<ImageView>(R.id.ivFive).setOnClickListener(this)
        }

        if (findViewById<PhotoSortrView>(R.id.photoSortrViewSix) != null) {
            if (ImageGalleryActivity.images.size >= 6) {
                LoadPhotoTask(findViewById(R.id.photoSortrViewSix)).execute(
                    File(
                        ImageGalleryActivity.images.get(5).pathFile
                    )
                )

            }
            findViewById<ImageView>(R.id.ivSix).setOnClickListener(this)
        }

        if (findViewById<PhotoSortrView>(R.id.photoSortrViewSeven) != null) {
            if (ImageGalleryActivity.images.size >= 7) {
                LoadPhotoTask(findViewById(R.id.photoSortrViewSeven)).execute(
                    File(
                        ImageGalleryActivity.images.get(6).pathFile
                    )
                )

            }
            findViewById<ImageView>(R.id.ivSeven).setOnClickListener(this)
        }

        if (findViewById<PhotoSortrView>(R.id.photoSortrViewEight) != null) {
            if (ImageGalleryActivity.images.size >= 8) {
                LoadPhotoTask(findViewById(R.id.photoSortrViewEight)).execute(
                    File(
                        ImageGalleryActivity.images.get(7).pathFile
                    )
                )

            }
            findViewById<ImageView>(R.id.ivEight).setOnClickListener(this)
        }

        if (findViewById<PhotoSortrView>(R.id.photoSortrViewNine) != null) {
            if (ImageGalleryActivity.images.size >= 9) {
                LoadPhotoTask(findViewById(R.id.photoSortrViewNine)).execute(
                    File(
                        ImageGalleryActivity.images.get(8).pathFile
                    )
                )

            }
            findViewById<ImageView>(R.id.ivNine).setOnClickListener(this)
        }



        // A starting gap of 6 gives each slot a margin of 3 on every side, the same minimum the
        // seek bar below enforces.
        applyPhotoMargins(6)




        // This must come before the click listeners, because onClick reads the lateinit adapters
        // it assigns.
        setupRecyclerViews()
        // pendingButtonId carries the id last recorded by styleTabButton, kept in the companion
        // object across the restart after request 111.
        handleToolbarAction(pendingButtonId)
        findViewById<Button>(R.id.btn_photo_grid).setOnClickListener(this)
        findViewById<Button>(R.id.btn_shape).setOnClickListener(this)
        findViewById<Button>(R.id.btn_bg).setOnClickListener(this)
        findViewById<Button>(R.id.btn_border).setOnClickListener(this)
        findViewById<Button>(R.id.btn_sticker).setOnClickListener(this)

        findViewById<Button>(R.id.sticker_more).setOnClickListener(this)
        findViewById<Button>(R.id.bg_more).setOnClickListener(this)
        findViewById<Button>(R.id.border_more).setOnClickListener(this)

        findViewById<ImageView>(R.id.ivFrame).setOnTouchListener(this)

        findViewById<SeekBar>(R.id.shapeBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress below 6 is pushed back to 6. Setting progress inside the callback fires
                // it again with 6, which then applies margins of 3. For example, progress 20 gives
                // margins of 10, so neighbouring slots sit 20 apart.
                if (progress >= 6) {
                    applyPhotoMargins(progress)

                }else
                {
                    seekBar.progress=6
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })


        // Ad listeners are attached last, once the views and lists they may act on exist.
        loadAds()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return true
    }

    /**
     * Home opens the back dialog. Save ends sticker editing, hides the slot views and applies the
     * same ad check as onClick. Either an ad close later runs saveCollage through lastClickedId,
     * or the save runs at once.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {


                onBackPressed()
            }

            R.id.action_save -> {

                // Storing action_save here lets the ad close listeners route to saveCollage
                // through handleToolbarAction.
                lastClickedId =  item.itemId

                if (this.activeSticker != null) {
                    activeSticker!!.setInEdit(false)
                }

                // The clickable ImageViews over each slot are hidden so they don't
                // appear in the captured bitmap, and saveCollage shows them again. If an ad is
                // shown, they stay hidden until it closes and the save runs.
                setPhotoVisibility(View.GONE)
                val gc = this.applicationContext as GlobalClass
                val mInterstitialAd = gc.admobInterstitial
                val fbAd = gc.fbInterstitial


                if (gc.adProvider  == 1 && gc.shouldShowInterstitial() && mInterstitialAd != null) {

                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show()
                        return true
                    } else {
                        gc.loadAdMobInterstitial()
                    }

                } else if (gc.adProvider  == 2 && gc.shouldShowInterstitial() && fbAd != null) {

                    if (fbAd.isAdLoaded() && !fbAd.isAdInvalidated()) {
                        fbAd.show()
                        return true
                    } else {
                        gc.loadFbInterstitial()
                    }

                }
                // Reached when no ad was shown, either because none was due or none was loaded. In
                // the second case a new ad has just been requested.
                saveCollage()





            }

        }

        // The superclass result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called by StickerThumbAdapter. Each selection adds a new sticker overlay rather than
     * replacing one.
     */
    override fun onStickerSelected2(sticker: Bitmap) {
        Log.e("Sticker", "Ok")
        addSticker(sticker)
    }


    override fun onStickerSelected(sticker: Bitmap) {

        Log.e("Bg", "Ok")
        // A background drawable is stretched to the view's bounds, so the chosen image fills the
        // square frame.
        findViewById<SquareFrameLayout>(R.id.squareFrameLayout).background =
            BitmapDrawable(resources, sticker)
    }

    override fun onStickerClicked(sticker: Bitmap) {

        Log.e("Border", "Ok" + StickerListAdapter.state.getSelectedPosition())

        // Position 0 is the no-frame entry, so the frame is cleared instead of showing its
        // thumbnail.
        if (StickerListAdapter.state.getSelectedPosition() == 0) {

            findViewById<ImageView>(R.id.ivFrame).setImageResource(android.R.color.transparent)

        } else {
            findViewById<ImageView>(R.id.ivFrame).setImageBitmap(sticker)
        }
    }

    /**
     * A granted permission resumes the pick that asked for it. A denial shows a dialog that either
     * opens the app's settings page or is simply dismissed.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == ImagePicker.getStoragePermissionCode()) {
            // The storage request needs both of its first two results granted, while the camera
            // request below checks only the first.
            if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                permissionHelper.pickFromGallery()

            } else {
                val dialog: AlertDialog
                val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
                dialogBuilder.setCancelable(true)
                val inflater: LayoutInflater = this.layoutInflater
                val dialogView: View = inflater.inflate(R.layout.dialog_permission_conform, null)
                val text_title: TextView = dialogView.findViewById(R.id.title_permission)
                text_title.setText("Access gallery")
                val text_conform: TextView = dialogView.findViewById(R.id.txt_permission_config)
                text_conform.setText(resources.getString(R.string.app_name) + " requires storage access to open and save your photos.")

                dialogBuilder.setView(dialogView)
                dialog = dialogBuilder.create()
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.show()
                dialogView.findViewById<TextView>(R.id.btn_permission_give).setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View?) {

                        // The settings intent is built by PhotoState from this package's name, and
                        // the dialog closes once it has started.
                        this@PhotoCollageActivity.startActivity(PhotoState.openAppSettings(this@PhotoCollageActivity.getPackageName()))
                        dialog.dismiss()
                    }
                })
                dialogView.findViewById<TextView>(R.id.btn_permission_ok).setOnClickListener(PermissionOkListener(dialog))

            }
        }

        if (requestCode == ImagePicker.getCameraPermissionCode()) {
            if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                permissionHelper.openCamera()

            } else {
                val dialog: AlertDialog
                val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
                dialogBuilder.setCancelable(true)
                val inflater: LayoutInflater = this.layoutInflater
                val dialogView: View = inflater.inflate(R.layout.dialog_permission_conform, null)
                val text_title: TextView = dialogView.findViewById(R.id.title_permission)
                text_title.setText("Camera Permission")
                val text_conform: TextView = dialogView.findViewById(R.id.txt_permission_config)
                text_conform.setText(resources.getString(R.string.app_name) + " requires camera access to open camera and save your photos.")

                dialogBuilder.setView(dialogView)
                dialog = dialogBuilder.create()
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.show()
                dialogView.findViewById<TextView>(R.id.btn_permission_give).setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View?) {
                        this@PhotoCollageActivity.startActivity(PhotoState.openAppSettings(this@PhotoCollageActivity.getPackageName()))
                        dialog.dismiss()
                    }
                })
                dialogView.findViewById<TextView>(R.id.btn_permission_ok).setOnClickListener(CameraPermissionOkListener(dialog))

            }
        }

    }

    /**
     * Dismisses the storage denial dialog without any other action, so no picker opens.
     */
    internal inner class PermissionOkListener(private val dialog: AlertDialog) : View.OnClickListener {

        override fun onClick(v: View) {

            dialog.dismiss()


        }
    }

    /**
     * Dismisses the camera denial dialog without any other action, so the camera stays closed.
     */
    internal inner class CameraPermissionOkListener(private val dialog: AlertDialog) : View.OnClickListener {

        override fun onClick(v: View) {

            dialog.dismiss()


        }
    }

    /**
     * Shows or hides the clickable image view over every slot the current layout has. Slots
     * missing from the layout are skipped.
     */
    private fun setPhotoVisibility(visibility: Int) {
        if (findViewById<ImageView>(R.id.ivOne) != null) {
            findViewById<ImageView>(R.id.ivOne).visibility = visibility
        }

        if (findViewById<ImageView>(R.id.ivTwo) != null) {
            findViewById<ImageView>(R.id.ivTwo).visibility = visibility
        }
        if (findViewById<ImageView>(R.id.ivThree) != null) {
            findViewById<ImageView>(R.id.ivThree).visibility = visibility
        }
        if (findViewById<ImageView>(R.id.ivFour) != null) {
            findViewById<ImageView>(R.id.ivFour).visibility = visibility
        }
        if (findViewById<ImageView>(R.id.ivFive) != null) {
            findViewById<ImageView>(R.id.ivFive).visibility = visibility
        }
        if (findViewById<ImageView>(R.id.ivSix) != null) {
            findViewById<ImageView>(R.id.ivSix).visibility = visibility
        }
        if (findViewById<ImageView>(R.id.ivSeven) != null) {
            findViewById<ImageView>(R.id.ivSeven).visibility = visibility
        }
        if (findViewById<ImageView>(R.id.ivEight) != null) {
            findViewById<ImageView>(R.id.ivEight).visibility = visibility
        }
        if (findViewById<ImageView>(R.id.ivNine) != null) {
            findViewById<ImageView>(R.id.ivNine).visibility = visibility
        }
    }

    /**
     * Gives every slot the margin gap / 2 on each side, so neighbouring slots sit about gap apart.
     * Integer division rounds odd values down: 7 gives 3 per side, 6 between slots. The layout
     * params cast assumes each slot sits in a RelativeLayout.
     */
    private fun applyPhotoMargins(gap: Int) {

        if (findViewById<PhotoSortrView>(R.id.photoSortrViewOne) != null) {

            val params = findViewById<PhotoSortrView>(R.id.photoSortrViewOne).getLayoutParams() as RelativeLayout.LayoutParams

            params.setMargins(gap / 2, gap / 2, gap / 2, gap / 2)

            findViewById<PhotoSortrView>(R.id.photoSortrViewOne).setLayoutParams(params)

        }

        if (findViewById<PhotoSortrView>(R.id.photoSortrViewTwo) != null) {
            val params = findViewById<PhotoSortrView>(R.id.photoSortrViewTwo).getLayoutParams() as RelativeLayout.LayoutParams

            params.setMargins(gap / 2, gap / 2, gap / 2, gap / 2)

            findViewById<PhotoSortrView>(R.id.photoSortrViewTwo).setLayoutParams(params)

        }

        if (findViewById<PhotoSortrView>(R.id.photoSortrViewThree) != null) {
            val params = findViewById<PhotoSortrView>(R.id.photoSortrViewThree).getLayoutParams() as RelativeLayout.LayoutParams

            params.setMargins(gap / 2, gap / 2, gap / 2, gap / 2)

            findViewById<PhotoSortrView>(R.id.photoSortrViewThree).setLayoutParams(params)

        }

        if (findViewById<PhotoSortrView>(R.id.photoSortrViewFour) != null) {
            val params = findViewById<PhotoSortrView>(R.id.photoSortrViewFour).getLayoutParams() as RelativeLayout.LayoutParams

            params.setMargins(gap / 2, gap / 2, gap / 2, gap / 2)

            findViewById<PhotoSortrView>(R.id.photoSortrViewFour).setLayoutParams(params)

        }

        if (findViewById<PhotoSortrView>(R.id.photoSortrViewFive) != null) {
            val params = findViewById<PhotoSortrView>(R.id.photoSortrViewFive).getLayoutParams() as RelativeLayout.LayoutParams
            params.setMargins(gap / 2, gap / 2, gap / 2, gap / 2)

            findViewById<PhotoSortrView>(R.id.photoSortrViewFive).setLayoutParams(params)

        }

        if (findViewById<PhotoSortrView>(R.id.photoSortrViewSix) != null) {
            val params = findViewById<PhotoSortrView>(R.id.photoSortrViewSix).getLayoutParams() as RelativeLayout.LayoutParams

            params.setMargins(gap / 2, gap / 2, gap / 2, gap / 2)

            findViewById<PhotoSortrView>(R.id.photoSortrViewSix).setLayoutParams(params)

        }

        if (findViewById<PhotoSortrView>(R.id.photoSortrViewSeven) != null) {
            val params = findViewById<PhotoSortrView>(R.id.photoSortrViewSeven).getLayoutParams() as RelativeLayout.LayoutParams

            params.setMargins(gap / 2, gap / 2, gap / 2, gap / 2)

            findViewById<PhotoSortrView>(R.id.photoSortrViewSeven).setLayoutParams(params)

        }

        if (findViewById<PhotoSortrView>(R.id.photoSortrViewEight) != null) {
            val params = findViewById<PhotoSortrView>(R.id.photoSortrViewEight).getLayoutParams() as RelativeLayout.LayoutParams

            params.setMargins(gap / 2, gap / 2, gap / 2, gap / 2)

            findViewById<PhotoSortrView>(R.id.photoSortrViewEight).setLayoutParams(params)

        }

        if (findViewById<PhotoSortrView>(R.id.photoSortrViewNine) != null) {
            val params = findViewById<PhotoSortrView>(R.id.photoSortrViewNine).getLayoutParams() as RelativeLayout.LayoutParams

            params.setMargins(gap / 2, gap / 2, gap / 2, gap / 2)

            findViewById<PhotoSortrView>(R.id.photoSortrViewNine).setLayoutParams(params)

        }



    }


    /**
     * Decodes a photo file off the main thread and shows it in one slot. Only a weak reference to
     * the slot is kept, so the task does not keep the view alive after the activity goes.
     */
    @SuppressLint("StaticFieldLeak")
    inner class LoadPhotoTask(imageView: PhotoSortrView) : AsyncTask<File, Void, Bitmap?>() {

        private val viewRef: WeakReference<PhotoSortrView> = WeakReference(imageView)

        override fun doInBackground(vararg files: File): Bitmap? {

            val compressor = id.zelory.compressor.Compressor(applicationContext)
            // The decoded bitmap is limited to 512 by 716 pixels, which keeps slot bitmaps small
            // whatever the source size.
            compressor.setMaxWidth(512)
            compressor.setMaxHeight(716)
            return compressor.compressToBitmap(files[0])
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            // A cancelled task leaves the slot untouched.
            if (isCancelled()) {
                return
            }

            val view: PhotoSortrView = viewRef.get()!!
            // The slot is reset and redrawn before the new image is set, so the new photo does not
            // start from the previous photo's state.
            view.reset()
            view.invalidate()
            view.setImage(this@PhotoCollageActivity, bitmap!!)

        }
    }

    /**
     * These fields belong to the class rather than an instance, so they outlive the
     * finish-and-restart after a grid change and are shared by every instance of the editor.
     */
    companion object
    {
        internal var bgItems: ArrayList<ThumbnailData> = ArrayList()
        internal var borderItems: ArrayList<ThumbnailData> = ArrayList()
        internal var stickerItems: ArrayList<ThumbnailData> = ArrayList()
        var pendingButtonId: Int = 0

    }

    /**
     * Marks a tab as selected (green text, selected icon, not clickable) or unselected (white,
     * clickable). Making the selected tab unclickable stops a repeat tap from reloading its list.
     * Each tab switch calls this with false exactly once, so pendingButtonId ends up holding the
     * highlighted tab's id.
     */
    private fun Button.styleTabButton(textColor: Int, iconResId: Int, clickable: Boolean) {
        this.setTextColor(textColor)
        this.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0)
        this.setClickable(clickable)
        if (!clickable)
            pendingButtonId = this.getId()
    }





}
