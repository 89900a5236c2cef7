/*
 * Lets the user choose photos from device folders and then opens PhotoCollageActivity with a
 * random layout for the number chosen. AlbumLoadTask scans MediaStore once from onCreate and
 * builds one albums entry per folder. Tapping an album swaps the album grid for the photo grid,
 * and FolderLoadTask fills folderImages from that folder. Taps in the photo grid add to the
 * companion list images, which the selection strip shows, up to maxImages. Done checks minImages,
 * then either shows an interstitial whose close callback opens the collage, or opens it at once.
 * Which grid is visible decides what Back and the sort menu act on.
 */
package photoframe.photoeditor.photocollege

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import photoframe.photoeditor.R
import photoframe.photoeditor.adapter.PhotoAlbumAdapter
import photoframe.photoeditor.adapter.PhotoPickAdapter
import photoframe.photoeditor.adapter.SelectedPhotoAdapter
import photoframe.photoeditor.custom.GlobalClass
import photoframe.photoeditor.custom.GridSpacingItemDecoration
import photoframe.photoeditor.gallery.PhotoState
import photoframe.photoeditor.model.ImageModel
import java.io.File
import java.util.Collections
import java.util.Random

/**
 * Each getter calls findViewById on every read, so it works only after setContentView, and the !!
 * throws if the layout lacks the id.
 */
private val Activity.toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
private val Activity.rv_album_list get() = findViewById<RecyclerView>(R.id.rv_album_list)!!
private val Activity.rv_image_list get() = findViewById<RecyclerView>(R.id.rv_image_list)!!
private val Activity.rv_select_images get() = findViewById<RecyclerView>(R.id.rv_select_images)!!
private val Activity.banner_ad_container get() = findViewById<RelativeLayout>(R.id.banner_ad_container)!!
private val Activity.btnDone get() = findViewById<View>(R.id.btnDone)!!
private val Activity.txtTotalImage get() = findViewById<TextView>(R.id.txtTotalImage)!!
private val Activity.loadProgressBar get() = findViewById<ProgressBar>(R.id.loadProgressBar)!!

/**
 * Listens to all three adapters: album taps and photo taps arrive through the two onItemClick
 * overloads, and removals from the selection strip arrive through onDelete.
 */
class ImageGalleryActivity : AppCompatActivity(),
    PhotoAlbumAdapter.AlbumItemClickListener,
    PhotoPickAdapter.PickItemClickListener,
    SelectedPhotoAdapter.SelectedItemListener {

    /**
     * Built in onCreate but attached to rv_album_list only when AlbumLoadTask finishes.
     */
    private var albumAdapter: PhotoAlbumAdapter? = null
    /**
     * Attached to rv_image_list when FolderLoadTask finishes.
     */
    private var imageAdapter: PhotoPickAdapter? = null
    /**
     * Suffixes are matched case-sensitively with endsWith, so each spelling is listed; a name such
     * as photo.Jpg matches none of them.
     */
    private val imageFormats = ArrayList<String>()
    /**
     * Folder paths that already have an entry in albums; AlbumLoadTask checks this list so each
     * folder yields only one entry.
     */
    private val albumPaths = ArrayList<String>()
    /**
     * One entry per folder, built from the first accepted image MediaStore returned for it;
     * ImageSortTask reorders it in place.
     */
    private val albums = ArrayList<ImageModel>()
    /**
     * Photos of the open folder: FolderLoadTask fills it, AlbumSortTask reorders it and
     * onBackPressed empties it.
     */
    private val folderImages = ArrayList<ImageModel>()
    /**
     * Held so that the choice listener can dismiss the dialog it belongs to.
     */
    private var sortDialog: AlertDialog? = null
    /**
     * This is the selection limit. It is also the highest count randomLayoutNumber has a layout list
     * for.
     */
    private var maxImages = 9
    /**
     * While fewer photos than this are selected, Done only shows a toast.
     */
    private var minImages = 1
    /**
     * Last option chosen in the sort dialog, or -1 before any choice, and passed back as the
     * preselected item. albumSortOption is used while the album grid shows, imageSortOption while
     * a folder is open.
     */
    private var albumSortOption = -1
    private var imageSortOption = -1
    private var selectedAdapter: SelectedPhotoAdapter? = null
    /**
     * The running or last FolderLoadTask, kept so that onBackPressed can cancel it.
     */
    private var folderTask: AsyncTask<*, *, *>? = null

    /**
     * Layout numbers usable for N selected images. randomLayoutNumber picks from layoutsForN.
     */
    private lateinit var layoutsFor1: MutableList<Int>
    private lateinit var layoutsFor2: MutableList<Int>
    private lateinit var layoutsFor3: MutableList<Int>
    private lateinit var layoutsFor4: MutableList<Int>
    private lateinit var layoutsFor5: MutableList<Int>
    private lateinit var layoutsFor6: MutableList<Int>
    private lateinit var layoutsFor7: MutableList<Int>
    private lateinit var layoutsFor8: MutableList<Int>
    private lateinit var layoutsFor9: MutableList<Int>


    /**
     * The adapters are created before AlbumLoadTask starts, so the task can attach one when it is
     * done. initLayoutLists fills the lists that randomLayoutNumber needs before the Done listener
     * is set.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_gallery)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        // Filled before AlbumLoadTask starts below, since isImageFile reads this list on the
        // worker thread.
        imageFormats.add(".PNG")
        imageFormats.add(".JPEG")
        imageFormats.add(".jpg")
        imageFormats.add(".png")
        imageFormats.add(".jpeg")
        imageFormats.add(".JPG")
        imageFormats.add(".GIF")
        imageFormats.add(".gif")

        // Both grids have three columns and take the same place on screen; openAlbum and
        // onBackPressed swap which one is visible.
        rv_album_list.layoutManager =
            GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        albumAdapter = PhotoAlbumAdapter(this, albums, this)

        rv_image_list.layoutManager =
            GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        imageAdapter = PhotoPickAdapter(this, folderImages, this)
        // The scan runs off the main thread, and the progress bar stays visible until
        // onPostExecute.
        AlbumLoadTask().execute()

        val paddingPixel = resources.getDimensionPixelSize(R.dimen._4sdp)
        rv_select_images.addItemDecoration(GridSpacingItemDecoration(paddingPixel, 1))
        rv_select_images.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // The strip shows images, which lives in the companion object, so a selection still held
        // from an earlier visit appears here.
        selectedAdapter = SelectedPhotoAdapter(this, images, this)
        rv_select_images.adapter = selectedAdapter
        initLayoutLists()
        // For the same reason, the label can start above zero.
        updateImageCount()


        // The cast throws ClassCastException unless the application object is a GlobalClass.
        val applicationContext = applicationContext as GlobalClass

        // bannerAdProvider 1 shows an AdMob banner and 2 a Facebook banner. Any other value shows no
        // banner.
        if (applicationContext.bannerAdProvider == 1) {
            val adSize: AdSize = AdSize.SMART_BANNER
            val bottomAdContainer: RelativeLayout = banner_ad_container
            applicationContext.showAdMobBanner(adSize, bottomAdContainer)
        } else if (applicationContext.bannerAdProvider == 2) {
            val bottomAdContainer: RelativeLayout = banner_ad_container
            applicationContext.showFbBanner(bottomAdContainer)
        }


        //init interstitial
        if (applicationContext.adProvider == 1 && applicationContext.admobInterstitial != null) {
            // Setting adListener replaces any earlier listener on the interstitial that
            // GlobalClass holds, so the callbacks now reach this activity. onAdClosed requests the
            // next ad and then opens the collage; the other callbacks only log.
            applicationContext.admobInterstitial!!.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    Log.e(
                        "AdMobInterstitial",
                        "onAdClosed Count " + applicationContext.admobInterstitialRequests
                    )
                    applicationContext.loadAdMobInterstitial()
                    applicationContext.logFirebaseEvent("pf_AdmobInterstitialAd_onAdClosed")
                    openCollage()
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    Log.e(
                        "AdMobInterstitial",
                        "Impression Count " + applicationContext.admobInterstitialRequests

                    )
                    applicationContext.logFirebaseEvent("pf_AdmobInterstitialAd_onAdImpression")
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Log.e(
                        "AdMobInterstitial",
                        "Loaded Count " + applicationContext.admobInterstitialRequests

                    )
                    applicationContext.logFirebaseEvent("pf_AdmobInterstitialAd_onAdLoaded")
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    Log.e(
                        "AdMobInterstitial",
                        "Opened Count " + applicationContext.admobInterstitialRequests

                    )
                    applicationContext.logFirebaseEvent("pf_AdmobInterstitialAd_onAdOpened")
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    Log.e(
                        "AdMobInterstitial",
                        "Failed Count " + applicationContext.admobInterstitialRequests

                    )
                    applicationContext.logFirebaseEvent("pf_AdmobInterstitialAd_onAdFailedToLoad")
                }
            }
        } else if (applicationContext.adProvider == 2 && applicationContext.fbInterstitial != null) {
            // onInterstitialDismissed does what onAdClosed does for AdMob: it requests the next
            // ad, then opens the collage.
            applicationContext.fbInterstitial!!.setAdListener(object : InterstitialAdListener {
                override fun onInterstitialDisplayed(ad: Ad) {
                    // Interstitial ad displayed callback
                    Log.e("I_Gallery FInterstitial", "onInterstitialDisplayed")
                    applicationContext.logFirebaseEvent("pf_FbInterstitial_onInterstitialDisplayed")
                }

                override fun onInterstitialDismissed(ad: Ad) {
                    // Interstitial dismissed callback
                    Log.e("I_Gallery FInterstitial", "onInterstitialDismissed")
                    applicationContext.logFirebaseEvent("pf_FbInterstitial_onInterstitialDismissed")
                    applicationContext.loadFbInterstitial()
                    openCollage()
                }

                override fun onError(ad: Ad?, adError: AdError?) {
                    // Ad error callback
                    Log.e(
                        "I_Gallery FInterstitial",
                        "Interstitial ad failed to load: " + adError!!.errorMessage
                    )
                    applicationContext.logFirebaseEvent("pf_FbInterstitial_onError")
                }

                override fun onAdLoaded(ad: Ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.e("I_Gallery FInterstitial", "onAdLoaded")
                    applicationContext.logFirebaseEvent("pf_FbInterstitial_onAdLoaded")
                }

                override fun onAdClicked(ad: Ad) {
                    // Ad clicked callback
                    Log.e("I_Gallery FInterstitial", "onAdClicked")
                    applicationContext.logFirebaseEvent("pf_FbInterstitial_onAdClicked")
                }

                override fun onLoggingImpression(ad: Ad) {
                    // Ad impression logged callback
                    Log.e("I_Gallery FInterstitial", "onLoggingImpression")
                    applicationContext.logFirebaseEvent("pf_FbInterstitial_onLoggingImpression")
                }
            })
        }


        // With enough photos selected, a ready interstitial from the chosen provider is shown, and
        // the collage waits for its close callback. Otherwise a new ad is requested and the
        // collage opens now. A provider value other than 1 or 2, a false shouldShowInterstitial or
        // a null interstitial all open the collage directly.
        btnDone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Example: with minImages 1 and nothing selected, only the toast appears.
                if (images.size >= minImages) {
                    if (applicationContext.adProvider == 1 && applicationContext.shouldShowInterstitial() && applicationContext.admobInterstitial != null) {
                        if (applicationContext.admobInterstitial!!.isLoaded) {
                            // openCollage is not called here; the listener's onAdClosed calls it
                            // after the ad closes.
                            applicationContext.admobInterstitial!!.show()
                        } else {
                            applicationContext.loadAdMobInterstitial()
                            openCollage()
                        }
                    } else if (applicationContext.adProvider == 2 && applicationContext.shouldShowInterstitial() && applicationContext.fbInterstitial != null) {
                        // A loaded but invalidated ad is not shown: a new one is requested and the
                        // collage opens at once
                        if (applicationContext.fbInterstitial!!.isAdLoaded && !applicationContext.fbInterstitial!!.isAdInvalidated) {
                            applicationContext.fbInterstitial!!.show()
                        } else {
                            applicationContext.loadFbInterstitial()
                            openCollage()
                        }
                    } else {
                        openCollage()
                    }
                } else {
                    Toast.makeText(
                        this@ImageGalleryActivity,
                        "Please select at lease $minImages images",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * randomLayoutNumber reads the lists that onCreate fills through initLayoutLists. images is
     * left as it is, and finish removes this screen, so Back from the collage does not return
     * here.
     */
    private fun openCollage() {
        val imageCount = images.size
        // A count of 0 or above 9 yields layout 1.
        val layoutNumber = randomLayoutNumber(imageCount)
        // The chosen number goes through GridActivity.Companion.getLayoutId before being stored in PhotoState.
        PhotoState.layoutId = (GridActivity.Companion).getLayoutId(layoutNumber)
        val intent = Intent(this@ImageGalleryActivity, PhotoCollageActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Each list holds the layout numbers for one image count. The nine lists share no number and
     * together cover 1 through 70. Adding a number to a list makes that layout eligible for that
     * count.
     */
    private fun initLayoutLists() {
        layoutsFor1 = ArrayList()
        layoutsFor1.add(1)
        layoutsFor2 = ArrayList()
        layoutsFor2.add(2)
        layoutsFor2.add(3)
        layoutsFor3 = ArrayList()
        layoutsFor3.add(9)
        layoutsFor3.add(10)
        layoutsFor3.add(11)
        layoutsFor3.add(12)
        layoutsFor3.add(18)
        layoutsFor3.add(19)
        layoutsFor4 = ArrayList()
        layoutsFor4.add(4)
        layoutsFor4.add(5)
        layoutsFor4.add(6)
        layoutsFor4.add(7)
        layoutsFor4.add(8)
        layoutsFor4.add(14)
        layoutsFor4.add(15)
        layoutsFor4.add(16)
        layoutsFor4.add(17)
        layoutsFor4.add(22)
        layoutsFor4.add(23)
        layoutsFor4.add(24)
        layoutsFor4.add(25)
        layoutsFor4.add(28)
        layoutsFor4.add(29)
        layoutsFor4.add(30)
        layoutsFor4.add(31)
        layoutsFor4.add(46)
        layoutsFor4.add(47)
        layoutsFor5 = ArrayList()
        layoutsFor5.add(13)
        layoutsFor5.add(26)
        layoutsFor5.add(27)
        layoutsFor5.add(32)
        layoutsFor5.add(33)
        layoutsFor5.add(34)
        layoutsFor5.add(35)
        layoutsFor5.add(36)
        layoutsFor5.add(37)
        layoutsFor5.add(38)
        layoutsFor5.add(39)
        layoutsFor5.add(42)
        layoutsFor5.add(43)
        layoutsFor5.add(44)
        layoutsFor5.add(45)
        layoutsFor5.add(48)
        layoutsFor5.add(49)
        layoutsFor5.add(50)
        layoutsFor5.add(51)
        layoutsFor5.add(52)
        layoutsFor5.add(53)
        layoutsFor6 = ArrayList()
        layoutsFor6.add(20)
        layoutsFor6.add(21)
        layoutsFor6.add(40)
        layoutsFor6.add(41)
        layoutsFor6.add(54)
        layoutsFor6.add(55)
        layoutsFor6.add(56)
        layoutsFor6.add(57)
        layoutsFor7 = ArrayList()
        layoutsFor7.add(58)
        layoutsFor7.add(59)
        layoutsFor7.add(60)
        layoutsFor7.add(61)
        layoutsFor7.add(62)
        layoutsFor7.add(63)
        layoutsFor7.add(64)
        layoutsFor7.add(65)
        layoutsFor7.add(66)
        layoutsFor7.add(67)
        layoutsFor8 = ArrayList()
        layoutsFor8.add(68)
        layoutsFor8.add(69)
        layoutsFor9 = ArrayList()
        layoutsFor9.add(70)
    }

    /**
     * Formats R.string.text_images with the size of images; addSelectedImage and
     * removeSelectedImage call it after each change.
     */
    @SuppressLint("SetTextI18n")
    private fun updateImageCount() {
        txtTotalImage.text =
            String.format(resources.getString(R.string.text_images), images.size)
    }

    /**
     * The first back leaves a folder for the album grid. folderImages is cleared there because
     * FolderLoadTask only appends, and a load still running is cancelled so it appends nothing. A
     * back from the album grid clears the selection and leaves.
     */
    override fun onBackPressed() {
        if (rv_image_list.visibility == View.VISIBLE) {
            folderTask?.cancel(false)
            loadProgressBar.visibility = View.INVISIBLE
            folderImages.clear()
            rv_image_list.visibility = View.GONE
            rv_album_list.visibility = View.VISIBLE
            supportActionBar!!.title = "Select Photo"
        } else {
            images.clear()
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.image_sort_menu, menu)
        return true
    }

    /**
     * The visible grid decides which list the sort dialog acts on and which remembered option it
     * preselects. Both branches still return what the base class returns.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_sort -> if (rv_album_list.visibility == View.VISIBLE) showSortDialog(
                "Album",
                albumSortOption
            ) else showSortDialog("Photo", imageSortOption)
            // The toolbar's up arrow behaves like Back, so inside a folder it returns to the
            // albums.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * After addItem, scrolls the strip to position images.size - 1 so that its last entry is in
     * view.
     */
    private fun addSelectedImage(imageModel: ImageModel) {
        selectedAdapter!!.addItem(imageModel)
        rv_select_images.scrollToPosition(images.size - 1)
        updateImageCount()
    }

    private fun removeSelectedImage(imageModel: ImageModel) {
        selectedAdapter!!.removeItem(imageModel)
        updateImageCount()
    }

    /**
     * Picks uniformly, with a fresh Random, from the list for the count. Example: with 4 images,
     * nextInt(19) gives an index from 0 to 18, and index 5 selects layout 14. Any count outside 1
     * to 9 gets 1.
     */
    private fun randomLayoutNumber(imageCount: Int): Int {
        val random = Random()
        return when (imageCount) {
            1 -> layoutsFor1[random.nextInt(layoutsFor1.size)]
            2 -> layoutsFor2[random.nextInt(layoutsFor2.size)]
            3 -> layoutsFor3[random.nextInt(layoutsFor3.size)]
            4 -> layoutsFor4[random.nextInt(layoutsFor4.size)]
            5 -> layoutsFor5[random.nextInt(layoutsFor5.size)]
            6 -> layoutsFor6[random.nextInt(layoutsFor6.size)]
            7 -> layoutsFor7[random.nextInt(layoutsFor7.size)]
            8 -> layoutsFor8[random.nextInt(layoutsFor8.size)]
            9 -> layoutsFor9[random.nextInt(layoutsFor9.size)]
            else -> 1
        }
    }

    /**
     * The grids are swapped before loading finishes, so the photo grid is shown while
     * FolderLoadTask runs. The title is the folder's last path segment.
     */
    private fun openAlbum(pathFolder: String) {
        supportActionBar!!.title = File(pathFolder).name
        rv_album_list.visibility = View.GONE
        rv_image_list.visibility = View.VISIBLE
        folderTask = FolderLoadTask().execute(pathFolder)
    }

    /**
     * A tap in the album grid opens the folder held in the entry's pathFolder.
     */
    override fun onItemClick(imageModel: ImageModel) {
        openAlbum(imageModel.pathFolder)
    }

    /**
     * A tap in the photo grid; imageModels and position are not used. Example: with maxImages 9
     * and 9 selected, the next tap only shows the limit toast. This method does not check whether
     * the photo is already selected.
     */
    override fun onItemClick(imageModel: ImageModel, imageModels: java.util.ArrayList<ImageModel>?, position: Int) {
        if (images.size < maxImages) addSelectedImage(imageModel) else Toast.makeText(
            this,
            "Limit $maxImages images",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * checkedOption preselects the remembered option, and -1 selects none.
     */
    private fun showSortDialog(name: String, checkedOption: Int) {
        // The items come from R.array.array_sort_value. The chosen index goes to a sort task,
        // where 0, 1 and 2 pick the three orderings and any other value leaves the list as it is.
        val items = resources.getStringArray(R.array.array_sort_value)
        val builder =
            AlertDialog.Builder(this)
        builder.setTitle("Sort $name by")
        Log.e("TAG", "showDialogSort")
        // sortDialog is assigned before show, so it is set when this listener runs; dismissing
        // first makes one tap both choose and close.
        builder.setSingleChoiceItems(items, checkedOption) { dialogInterface, option ->
            sortDialog!!.dismiss()
            Log.e("Pos", option.toString())
            // While the album grid is visible, ImageSortTask reorders albums; otherwise
            // AlbumSortTask reorders folderImages.
            if (rv_album_list.visibility == View.VISIBLE) {
                albumSortOption = option
                ImageSortTask().execute(option)
            } else {
                imageSortOption = option
                AlbumSortTask().execute(option)
            }
        }
        sortDialog = builder.create()
        sortDialog!!.show()
    }

    override fun onDelete(imageModel: ImageModel) {
        removeSelectedImage(imageModel)
    }

    /**
     * Counts the regular files in the folder whose names end with one of imageFormats; a null,
     * missing or unlistable folder gives 0. Unlike isImageFile, it keeps hidden and empty files,
     * so it can count more files than FolderLoadTask shows.
     */
    private fun countImages(galleryFolder: File?): Long {
        if (galleryFolder == null) {
            return 0
        }
        if (!galleryFolder.exists()) {
            return 0
        }
        val files = galleryFolder.listFiles()
        var result: Long = 0
        if (files != null && files.isNotEmpty()) {
            for (file in files) {
                if (file.isFile) {
                    val name = file.name
                    if (imageFormats.any { name.endsWith(it) }) {
                        result++
                    }
                }
            }
        }
        return result
    }

    /**
     * Rejects null, non-files, names starting with a dot and empty files, then requires a
     * case-sensitive suffix from imageFormats. Example: .cover.jpg fails as hidden, photo.JPG
     * passes and photo.Jpg fails.
     */
    private fun isImageFile(file: File?): Boolean {
        if (file == null) {
            return false
        }
        if (!file.isFile) {
            return false
        }
        val name = file.name
        if (name.startsWith(".") || file.length() == 0L) {
            return false
        }
        for (format in imageFormats) {
            if (name.endsWith(format)) {
                return true
            }
        }
        return false
    }

    /**
     * A linear search that returns false on an empty list.
     */
    private fun containsPath(path: String, paths: ArrayList<String>): Boolean {
        return paths.isNotEmpty() && paths.contains(path)
    }

    /**
     * Reads every image path MediaStore knows and keeps, for each parent folder, the first file
     * that exists and passes isImageFile. albums and albumPaths are written on the worker thread
     * and reach the grid only when onPostExecute attaches the adapter. The returned string is not
     * used.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class AlbumLoadTask : AsyncTask<Void, Void, String>() {
        override fun doInBackground(vararg voids: Void): String {
            // No selection or sort order is given, so which image comes first for a folder follows
            // MediaStore's own order.
            val cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME),
                null, null, null
            )
            if (cursor != null) {
                // DATA is the file path column; getColumnIndexOrThrow throws if it is missing.
                val pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                while (cursor.moveToNext()) {
                    val path = cursor.getString(pathColumn)
                    val file = File(path)
                    if (file.exists()) {
                        val isImage = isImageFile(file)
                        val containedPath = containsPath(file.parent!!, albumPaths)
                        if (!containedPath && isImage) {
                            albumPaths.add(file.parent!!)
                            // The entry gets the folder's name, this image's path and the folder
                            // path.
                            albums.add(ImageModel(file.parentFile.name, path, file.parent!!))
                        }
                    }
                }
                cursor.close()
            }
            return ""
        }

        override fun onPreExecute() {
            loadProgressBar.visibility = View.VISIBLE
        }

        /**
         * Attaching the adapter here is what first shows the albums.
         */
        override fun onPostExecute(result: String) {
            loadProgressBar.visibility = View.INVISIBLE
            rv_album_list.adapter = albumAdapter
        }
    }

    /**
     * Reorders folderImages in place: 0 by name, 1 by file size with the largest first, 2 by file
     * modified time with the newest first. Any other option keeps the order.
     */
    @SuppressLint("StaticFieldLeak")
    inner class AlbumSortTask : AsyncTask<Int, Void, Void>() {
        override fun doInBackground(vararg options: Int?): Void? {
            when (options[0]) {
                0 -> Collections.sort(
                    folderImages,
                    AlbumNameComparator
                )
                1 -> Collections.sort(
                    folderImages,
                    AlbumSizeComparator
                )
                2 -> Collections.sort(
                    folderImages,
                    AlbumModifiedComparator
                )
            }
            return null
        }

        override fun onPreExecute() {
            loadProgressBar.visibility = View.VISIBLE
        }

        override fun onPostExecute(aVoid: Void?) {
            loadProgressBar.visibility = View.INVISIBLE
            imageAdapter?.notifyDataSetChanged()
        }

    }

    /**
     * Lists one folder's direct children, keeps those that pass isImageFile, and sorts them newest
     * first with FolderModifiedComparator. Both path arguments of each entry are the photo's
     * absolute path. A path that is not a directory gives an empty list.
     */
    @SuppressLint("StaticFieldLeak")
    inner class FolderLoadTask : AsyncTask<String?, Void?, ArrayList<ImageModel>>() {
        override fun doInBackground(vararg folderPaths: String?): ArrayList<ImageModel> {
            // The photos are gathered here and handed to folderImages, which the grid's adapter
            // reads, on the main thread in onPostExecute.
            val found = ArrayList<ImageModel>()
            val folder = File(folderPaths[0])
            if (folder.isDirectory) {
                // A folder that cannot be listed gives no photos.
                for (child in folder.listFiles() ?: emptyArray()) {
                    if (child.exists()) {
                        val isImage = isImageFile(child)
                        // Subfolders are skipped, not searched.
                        if (!child.isDirectory && isImage) {
                            found.add(
                                ImageModel(
                                    child.name,
                                    child.absolutePath,
                                    child.absolutePath
                                )
                            )
                        }
                    }
                }
                Collections.sort(
                    found,
                    FolderModifiedComparator
                )
            }
            return found
        }

        override fun onPreExecute() {
            loadProgressBar.visibility = View.VISIBLE
        }

        /**
         * folderImages is changed only here, on the main thread, before the adapter is attached.
         */
        override fun onPostExecute(found: ArrayList<ImageModel>) {
            loadProgressBar.visibility = View.INVISIBLE
            folderImages.addAll(found)
            rv_image_list.adapter = imageAdapter
        }

    }

    /**
     * Reorders albums in place: 0 by name, 1 by how many image files each folder holds with the
     * most first, 2 by folder modified time with the newest first. A null or any other option
     * keeps the order.
     */
    @SuppressLint("StaticFieldLeak")
    inner class ImageSortTask : AsyncTask<Int?, Void?, Void>() {
        override fun doInBackground(vararg options: Int?): Void? {
            if (options[0] != null) {
                when (options[0]) {
                    0 -> Collections.sort(
                        albums,
                        ImageNameComparator
                    )
                    1 -> Collections.sort(
                        albums,
                        Comparator { o1: ImageModel, o2: ImageModel ->
                            val file1 = File(o1.pathFolder)
                            val file2 = File(o2.pathFolder)
                            val count1 = countImages(file1)
                            val count2 = countImages(file2)
                            if (count1 > count2) {
                                return@Comparator -1
                            } else if (count1 < count2) {
                                return@Comparator 1
                            }
                            0
                        }
                    )
                    2 -> Collections.sort(
                        albums,
                        ImageModifiedComparator
                    )
                }
            }
            return null
        }

        override fun onPreExecute() {
            loadProgressBar.visibility = View.VISIBLE
        }

        override fun onPostExecute(aVoid: Void?) {
            loadProgressBar.visibility = View.INVISIBLE
            albumAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * images is static, so it outlives any one activity instance; within this class, only
     * onBackPressed clears it.
     */
    companion object {
        val images = ArrayList<ImageModel>()
    }
}
