/*
 * Shows the photos that getPhotosByType returns for PhotoState.stickerIndex and
 * PhotoState.selectedIndex in a two-column grid through PhotoFrameAdapter, titled with
 * PhotoState.filePath. A local "message_progress" receiver passes each broadcast CategoryItem's
 * categoryId to the adapter, and a value of 100 marks PhotoState.downloadingPhotoId as downloaded.
 * Much of the flow turns on PhotoState.outputFile. When it is non-null, the screen acts as a
 * picker that finishes with RESULT_OK; otherwise it opens DownloadActivity. One native ad, from
 * AdMob or Facebook depending on gc.nativeAdProvider, is inserted at a random position in
 * photoList. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package photoframe.photoeditor.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import photoframe.photoeditor.R
import photoframe.photoeditor.ViewIds
import photoframe.photoeditor.adapter.PhotoFrameAdapter
import photoframe.photoeditor.custom.GlobalClass
import photoframe.photoeditor.database.PhotoDatabase
import photoframe.photoeditor.gallery.PhotoState
import photoframe.photoeditor.model.CategoryItem
import photoframe.photoeditor.model.PhotoType
import java.util.Random

class MoreActivity : AppCompatActivity(), PhotoFrameAdapter.OnPhotoTypeClickListener {

    private val photoRepository = PhotoDatabase(this)
    /**
     * Typed as Any so the same list can hold photo entries and inserted native ad objects for the
     * adapter.
     */
    private var photoList = arrayListOf<Any>()
    /**
     * Readable from outside, but only assigned here in onCreate; the receiver and ad callbacks
     * dereference it with !!.
     */
    var adapter: PhotoFrameAdapter? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more)

        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setTitle( PhotoState.filePath)

        findViewById<RecyclerView>(ViewIds.rv_photo_frame).layoutManager =
            GridLayoutManager(
                this, 2, GridLayoutManager.VERTICAL, false
            )
        photoList = photoRepository.getPhotosByType( PhotoState.stickerIndex, PhotoState.selectedIndex)

        adapter = PhotoFrameAdapter(this, photoList, this)
        findViewById<RecyclerView>(ViewIds.rv_photo_frame).adapter = adapter
        // Registered after adapter is set, because the receiver's first action uses adapter!!.
        registerProgressReceiver()

        val gc = applicationContext as GlobalClass
        gc.logFirebaseEvent("pf_MoreActivity")

        // Provider 1 loads AdMob, 2 loads Facebook, and any other value loads no ad.
        if (gc.nativeAdProvider == 1) {
            loadAdMobAd()
        } else if (gc.nativeAdProvider == 2) {
            loadNativeAd()
        }

    }


    private val progressReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            if (intent.action == "message_progress") {
                val item = intent.getParcelableExtra<CategoryItem>("download")

                Log.e("MoreActivity progress", item.categoryId.toString())

                // Every progress broadcast is forwarded to the adapter, not only the final one.
                adapter!!.setDownloadState(item.categoryId)

                // Only categoryId 100 triggers updateDownloaded(downloadingPhotoId, 1), and the
                // rest runs only if that call returns true.
                if (item.categoryId == 100) {
                    if (photoRepository.updateDownloaded( PhotoState.downloadingPhotoId,1)) {
                        // Update successful.

                        if ( PhotoState.outputFile != null) {

                            val photos = photoRepository.getPhotoFilesById( PhotoState.frameIndex)

                            if (photos.size > 0) {
                                PhotoState.photoType = photos[0]
                                PhotoState.downloadingPhotoId = 0
                                setResult(Activity.RESULT_OK)
                            }

                            finish()
                        } else {
                            // Outside picker mode the screen stays open and redraws the whole grid
                            // with the completed state.
                            adapter!!.setDownloadState(100)
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    private fun loadNativeAd() {
        val gc = applicationContext as GlobalClass

        val nativeAd = NativeAd(applicationContext, gc.fbNativeId)
        nativeAd.setAdListener(object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
                Log.e("Native ", "Impression")
            }

            override fun onAdClicked(ad: Ad) {
                Log.e("Native ", "AdClicked")
            }

            override fun onError(ad: Ad, adError: AdError) {
                Log.e("Native Error ", adError.errorMessage)

            }

            override fun onAdLoaded(ad: Ad) {
                Log.e("Native ", "Loaded")

                // Ignores load callbacks for any ad other than the one created here.
                if (nativeAd != ad) {
                    return
                }

                // Needs at least two items, unlike the AdMob path, which needs one. With 5 items
                // nextInt(5) gives 0 to 4, so the ad is inserted before an existing item and never
                // ends up last.
                if (photoList.size > 1) {
                    val number = Random().nextInt(photoList.size)

                    photoList.add(number, nativeAd)
                    adapter!!.setItems(photoList)
                }
            }
        })

        nativeAd.loadAd()
    }

    private fun loadAdMobAd() {
        val gc = applicationContext as GlobalClass
        // Counted before the request is sent, so MoreActivityAdListener logs the number of
        // requests made, not the number loaded.
        gc.admobNativeRequests++

        val builder =
            AdLoader.Builder(this, gc.admobNativeId)

        builder.forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener { unifiedNativeAd ->
            Log.e("MoreActivity", "insertAdsInMenuItems")

            // Inserts at a random index from 0 to size−1. An empty list gets no ad, so nextInt is
            // never called with 0.
            if (photoList.size >= 1) {
                val number = Random().nextInt(photoList.size)

                photoList.add(number, unifiedNativeAd)
                adapter!!.setItems(photoList)
            }
        })

        val adListener = MoreActivityAdListener(gc)
        builder.withAdListener(adListener)


        val adLoader = builder.build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    override fun onPhotoTypeClick(photoType: PhotoType) {
        Log.e("Photo Type", photoType.name)

        // Stored before branching, so DownloadActivity and any caller reading the result see the
        // chosen photo.
        PhotoState.photoType = photoType

        // State 1 means already downloaded. In picker mode it is returned at once; otherwise
        // DownloadActivity opens without waiting for a result.
        if (photoType.downloadState == 1) {
            if (PhotoState.outputFile != null) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                startActivity(Intent(this, DownloadActivity::class.java))
            }
        } else {
            if ( PhotoState.outputFile != null) {
                // Request code 201 routes DownloadActivity's result back to onActivityResult only
                // in picker mode.
                startActivityForResult(Intent(this, DownloadActivity::class.java), 201)
            } else {
                startActivity(Intent(this, DownloadActivity::class.java))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code or result is ignored and the screen stays open.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
            // downloadingPhotoId is reset after finish is requested; the assignment still runs
            // because finish does not return early.
            PhotoState.downloadingPhotoId = 0
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // RESULT_CANCELED is set only in picker mode; otherwise no result is set.
        if ( PhotoState.outputFile != null) setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Unlike the back key, the home button finishes without setting RESULT_CANCELED.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun registerProgressReceiver() {
        val bm = LocalBroadcastManager.getInstance(this)
        val filter = IntentFilter()
        filter.addAction("message_progress")
        bm.registerReceiver(progressReceiver, filter)
    }

    override fun onResume() {
        // Pushes photoList again on each resume, including any ad already inserted.
        adapter!!.setItems(photoList)
        super.onResume()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver)
        super.onDestroy()
    }
}
