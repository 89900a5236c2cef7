/*
 * Shows a swipeable preview of the photos in the shared PhotoState.imageModels list, opening on
 * PhotoState.colorIndex, with share, delete and set-as-wallpaper actions that act on the pager's
 * current page. onCreate must run first: it builds the SlidingImagesAdapter over that shared list
 * and routes the three buttons to onClick. Deleting removes the file, rescans media, removes the
 * entry from the shared list in place and gives the list back to the adapter, leaving the screen
 * once no photos remain.
 */
package photoframe.photoeditor.activity

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdSize
import java.io.File
import java.util.ArrayList
import photoframe.photoeditor.R
import photoframe.photoeditor.adapter.SlidingImagesAdapter
import photoframe.photoeditor.custom.GlobalClass
import photoframe.photoeditor.model.ImageModel
import photoframe.photoeditor.file.FileUtil
import photoframe.photoeditor.gallery.PhotoState

/**
 * Each of these properties looks its view up again on every access and throws if the id is absent,
 * so they only work after setContentView.
 */
private val Activity.toolbar get() = findViewById<View>(R.id.toolbar)!!
private val Activity.pager get() = findViewById<ViewPager>(R.id.pager)!!
private val Activity.shareClick get() = findViewById<View>(R.id.shareClick)!!
private val Activity.deleteClick get() = findViewById<View>(R.id.deleteClick)!!
private val Activity.setWallClick get() = findViewById<View>(R.id.setWallClick)!!
private val Activity.banner_ad_container get() = findViewById<ViewGroup>(R.id.banner_ad_container)!!

class AlbumPreViewActivity : AppCompatActivity(), View.OnClickListener {
    private var pagerAdapter: SlidingImagesAdapter? = null
    private val deletedImages = ArrayList<ImageModel>()

    override fun onClick(v: View) {
        val gc = applicationContext as GlobalClass
        when (v.id) {
            R.id.shareClick -> {
                gc.logFirebaseEvent("pf_shareClick")
                // Every action indexes the shared list by the pager's current item, so the list
                // and the adapter must stay in step or the wrong photo would be shared, deleted or
                // set.
                FileUtil().shareImage(this@AlbumPreViewActivity, PhotoState.imageModels!![pager.currentItem].pathFile!!)
            }
            R.id.deleteClick -> {
                gc.logFirebaseEvent("pf_deleteClick")
                showDeleteDialog(this@AlbumPreViewActivity, PhotoState.imageModels!![pager.currentItem].pathFile!!)
            }
            R.id.setWallClick -> {
                gc.logFirebaseEvent("pf_setWallClick")
                // Here the path string is parsed into a Uri rather than passed as a plain string.
                FileUtil().setAsWallpaper(this@AlbumPreViewActivity, Uri.parse(PhotoState.imageModels!![pager.currentItem].pathFile))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album_pre_view)
        // The toolbar view is cast to Toolbar, so a layout whose toolbar view is some other type
        // would throw ClassCastException here.
        setSupportActionBar(toolbar as Toolbar?)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
        pagerAdapter = SlidingImagesAdapter(this@AlbumPreViewActivity, PhotoState.imageModels!!)
        pager.adapter = pagerAdapter
        // ViewPager clamps an out-of-range index, so a stale colorIndex lands on the first or last
        // page.
        pager.setCurrentItem(PhotoState.colorIndex, true)
        shareClick.setOnClickListener(this)
        deleteClick.setOnClickListener(this)
        setWallClick.setOnClickListener(this)
        val gc = applicationContext as GlobalClass
        // bannerAdProvider 1 shows an AdMob banner, 2 a Facebook banner, and any other value shows
        // none.
        if (gc.bannerAdProvider == 1) {
            gc.showAdMobBanner(AdSize.SMART_BANNER, banner_ad_container)
        } else if (gc.bannerAdProvider == 2) {
            gc.showFbBanner(banner_ad_container)
        }
        gc.logFirebaseEvent("pf_AlbumPreViewActivity")
    }

    // Intentionally does nothing with the given list.
    fun updateList(mImageModels: ArrayList<ImageModel>, index: Int) {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen, and the item is still passed on to the superclass, whose
        // result is returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showDeleteDialog(context: Context, pathFile: String) {
        val builder = AlertDialog.Builder(context, R.style.DialogStyle)
        builder.setTitle("Delete")
        builder.setMessage("Are you sure want to delete photo?")
        builder.setPositiveButton("YES") { dialog, which ->
            if (File(pathFile).delete()) {
                FileUtil().scanFileForMedia(context, pathFile)
                // With three photos and page 1 showing, the entry at index 1 is removed, leaving
                // two, before the adapter is told.
                PhotoState.imageModels!!.removeAt(pager.currentItem)
                getPagerAdapter()!!.setImages(PhotoState.imageModels!!)
                getPagerAdapter()!!.finishUpdate(pager)
                pager.destroyDrawingCache()
                // Deleting the last photo goes back rather than leaving an empty pager; the toast
                // is still shown after that.
                if (PhotoState.imageModels!!.isEmpty()) {
                    super.onBackPressed()
                }
                Toast.makeText(context, "Image deleted successfully.", Toast.LENGTH_SHORT).show()
            }
            dialog.dismiss()
        }
        builder.setNegativeButton("NO") { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }

    /**
     * Returns null until onCreate has assigned the adapter.
     */
    fun getPagerAdapter(): SlidingImagesAdapter? {
        return pagerAdapter
    }
}
