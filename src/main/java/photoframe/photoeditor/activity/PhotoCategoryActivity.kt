/*
 * Shows a two-column grid of photo categories from PhotoDatabase and mixes in a native ad. A
 * tapped category goes to either DownloadActivity or MoreActivity: its fields are first written
 * into the shared PhotoState object, then that screen is started. The items list is shared by the
 * adapter and both ad callbacks. onCreate fills it, an ad callback later inserts an ad object into
 * it and passes it back through setItems, so it holds mixed types. When PhotoState.outputFile is
 * set, child screens are started with request code 11, and their RESULT_OK is passed on to this
 * screen's own caller.
 */
package photoframe.photoeditor.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import java.util.Random
import photoframe.photoeditor.R
import photoframe.photoeditor.ViewIds
import photoframe.photoeditor.adapter.PhotoCategoryAdapter
import photoframe.photoeditor.custom.GlobalClass
import photoframe.photoeditor.database.PhotoDatabase
import photoframe.photoeditor.gallery.PhotoState
import photoframe.photoeditor.model.DownloadableItem
import photoframe.photoeditor.model.PhotoType

class PhotoCategoryActivity : AppCompatActivity(), PhotoCategoryAdapter.OnCategoryClickListener {

    private var categoryAdapter: PhotoCategoryAdapter? = null
    private val database: PhotoDatabase = PhotoDatabase(this)
    /**
     * Typed as Any because it holds category rows and, once loaded, a Facebook NativeAd or an
     * AdMob UnifiedNativeAd.
     */
    private var items = ArrayList<Any>()
    /**
     * Kept as a field so the load callback can read isLoading; it is assigned before loadAd is
     * called.
     */
    private var adLoader: AdLoader? = null

    /**
     * Requests a Facebook native ad with the placement id from GlobalClass; every callback except
     * onAdLoaded only logs.
     */
    private fun loadNativeAd() {
        val globalClass = applicationContext as GlobalClass
        val nativeAd = NativeAd(applicationContext, globalClass.fbNativeId)
        nativeAd.setAdListener(object : NativeAdListener {
            override fun onError(ad: Ad, adError: AdError) {
                Log.e("Native Error ", adError.errorMessage)
            }

            override fun onAdLoaded(ad: Ad) {
                Log.e("Native ", "Loaded")
                // Ignores callbacks for any ad other than the one requested here.
                if (nativeAd != ad) return
                // Insert the loaded ad at a random position in the list
                if (items.size >= 1) {
                    // nextInt(size) returns 0 to size-1, so with 4 categories the ad lands at
                    // index 0 to 3 and never after the last row; the size check above avoids
                    // nextInt(0), which throws.
                    val index = Random().nextInt(items.size)
                    items.add(index, nativeAd)
                    categoryAdapter!!.setItems(items)
                }
            }

            override fun onAdClicked(ad: Ad) {
                Log.e("Native ", "AdClicked")
            }

            override fun onLoggingImpression(ad: Ad) {
                Log.e("Native ", "Impression")
            }

            override fun onMediaDownloaded(ad: Ad) {
            }
        })
        nativeAd.loadAd()
    }

    /**
     * Logs a screen event, then builds an AdMob loader for unified native ads whose failures only
     * reach the log through AdFailedListener.
     */
    private fun loadAdmobAds() {
        val globalClass = applicationContext as GlobalClass
        globalClass.logFirebaseEvent("pf_PhotoCategoryActivity")
        val builder = AdLoader.Builder(this, globalClass.admobNativeId)
        builder.forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener { nativeAd ->
            Log.e("PhotoCategoryActivity", "insertAdsInMenuItems")
            // Insert the loaded ad at a random position once loading has finished
            if (!adLoader!!.isLoading && items.size >= 1) {
                // As in loadNativeAd, 6 items give an index from 0 to 5; an ad delivered while the
                // loader still reports loading is not inserted.
                val index = Random().nextInt(items.size)
                items.add(index, nativeAd)
                categoryAdapter!!.setItems(items)
            }
        })
        builder.withAdListener(AdFailedListener())
        adLoader = builder.build()
        adLoader!!.loadAd(AdRequest.Builder().build())
    }

    class AdFailedListener : AdListener() {
        override fun onAdFailedToLoad(errorCode: Int) {
            Log.e("PhotoCategoryActivity", "Admob Failed to load native ad $errorCode")
        }
    }

    /**
     * Request code 11 is the one onCategoryClick uses; an OK result from that child is passed up
     * and this screen closes, while any other result leaves it open.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_photo_files)
        setSupportActionBar(findViewById<View>(ViewIds.toolbar) as Toolbar?)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        findViewById<RecyclerView>(ViewIds.rv_photo_files).setLayoutManager(GridLayoutManager(this, 2, RecyclerView.VERTICAL, false))
        items = database.getRandomCategoryItems(1)
        // The adapter is built over the same list object that the ad callbacks later change.
        categoryAdapter = PhotoCategoryAdapter(this, items, this)
        findViewById<RecyclerView>(ViewIds.rv_photo_files).adapter = categoryAdapter
        val globalClass = applicationContext as GlobalClass
        // Provider 1 loads an AdMob native ad, 2 a Facebook one; any other value shows no ad.
        if (globalClass.nativeAdProvider == 1) {
            loadAdmobAds()
        } else if (globalClass.nativeAdProvider == 2) {
            loadNativeAd()
        }
    }

    /**
     * Only the toolbar's up button is handled here; it closes the screen and consumes the event.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item)
        }
        finish()
        return true
    }

    /**
     * Without PhotoState.outputFile, child screens open with no result. With it, this screen acts
     * as a picker whose outcome goes back to its caller through request code 11 and
     * onActivityResult.
     */
    @SuppressLint("ShowToast")
    override fun onCategoryClick(photoCategory: DownloadableItem) {
        val photoType: PhotoType
        Log.e("PhotoCategory", "" + photoCategory.itemId)
        if (PhotoState.outputFile == null) {
            // photoType 8 items go to DownloadActivity through PhotoState.photoType. All others go
            // to MoreActivity through the name, photoType and itemId fields.
            if (photoCategory.photoType == 8) {
                // The thumbnail URL is the package_thumb_img setting, then the 420x300/ segment,
                // then the item's image name. parseInt throws NumberFormatException if downloaded
                // is not a decimal integer.
                photoType = PhotoType(
                    photoCategory.itemId,
                    0,
                    photoCategory.name,
                    database.getSetting("package_thumb_img") + "420x300/" + photoCategory.image,
                    photoCategory.file,
                    0,
                    Integer.parseInt(photoCategory.downloaded),
                    photoCategory.photoType
                )
                PhotoState.photoType = photoType
                startActivity(Intent(this, DownloadActivity::class.java))
                return
            }
            val intent = Intent(this, MoreActivity::class.java)
            PhotoState.filePath = photoCategory.name
            PhotoState.stickerIndex = photoCategory.photoType
            PhotoState.selectedIndex = photoCategory.itemId
            startActivity(intent)
        } else if (photoCategory.photoType == 8) {
            photoType = PhotoType(
                photoCategory.itemId,
                0,
                photoCategory.name,
                database.getSetting("package_thumb_img") + "420x300/" + photoCategory.image,
                photoCategory.file,
                0,
                Integer.parseInt(photoCategory.downloaded),
                photoCategory.photoType
            )
            PhotoState.photoType = photoType
            // An item already marked downloaded (1) needs no download screen, so RESULT_OK is
            // returned at once; any other value opens DownloadActivity and waits for its result.
            if (Integer.parseInt(photoCategory.downloaded) == 1) {
                setResult(Activity.RESULT_OK)
                finish()
                return
            }
            startActivityForResult(Intent(this, DownloadActivity::class.java), 11)
        } else {
            // Same PhotoState fields as the branch without an output file, but started for a
            // result so that an OK from MoreActivity also finishes this screen.
            val intent = Intent(this, MoreActivity::class.java)
            PhotoState.filePath = photoCategory.name
            PhotoState.stickerIndex = photoCategory.photoType
            PhotoState.selectedIndex = photoCategory.itemId
            startActivityForResult(intent, 11)
        }
    }
}
