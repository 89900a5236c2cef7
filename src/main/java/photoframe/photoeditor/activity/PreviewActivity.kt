/*
 * Shows a saved image file whose path arrives in the "file" extra, with buttons to set it as
 * wallpaper, share it or delete it. Each click logs an analytics event through GlobalClass and
 * then hands photoPath to FileUtil or to the delete dialog. A banner ad is placed in its container
 * according to the provider setting.
 */
package photoframe.photoeditor.activity

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.AdSize
import java.io.File
import photoframe.photoeditor.R
import photoframe.photoeditor.ViewIds
import photoframe.photoeditor.custom.GlobalClass
import photoframe.photoeditor.file.FileUtil

class PreviewActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Set once in onCreate; every click handler reads it with !!.
     */
    private var photoPath: String? = null

    override fun onClick(v: View) {
        val globalClass = applicationContext as GlobalClass
        when (v.id) {
            R.id.setWallClick -> {
                globalClass.logFirebaseEvent("pf_setWallClick")
                val fileUtil = FileUtil()
                fileUtil.setAsWallpaper(this, Uri.parse(photoPath!!))
            }
            R.id.shareClick -> {
                globalClass.logFirebaseEvent("pf_shareClick")
                val fileUtil = FileUtil()
                fileUtil.shareImage(this, photoPath!!)
            }
            R.id.deleteClick -> {
                globalClass.logFirebaseEvent("pf_deleteClick")
                showDeleteDialog(this, photoPath!!)
            }
        }
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        System.gc()
        setContentView(R.layout.activity_preview)
        setSupportActionBar(findViewById<View>(ViewIds.toolbar) as Toolbar?)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setTitle(getString(R.string.app_name))
        // getStringExtra returns null when the extra is absent, which makes the !! on the next
        // line throw.
        photoPath = intent.getStringExtra("file")
        com.bumptech.glide.Glide.with(this).load(File(photoPath!!)).into(findViewById<ImageView>(ViewIds.preview_image))
        findViewById<Button>(ViewIds.shareClick).setOnClickListener(this)
        findViewById<Button>(ViewIds.deleteClick).setOnClickListener(this)
        findViewById<Button>(ViewIds.setWallClick).setOnClickListener(this)
        val globalClass = applicationContext as GlobalClass
        globalClass.logFirebaseEvent("pf_PreviewActivity")
        // Provider 1 shows an AdMob smart banner, 2 a Facebook banner; any other value leaves the
        // container empty.
        if (globalClass.bannerAdProvider == 1) {
            globalClass.showAdMobBanner(AdSize.SMART_BANNER, findViewById<View>(ViewIds.banner_ad_container) as RelativeLayout)
        } else if (globalClass.bannerAdProvider == 2) {
            globalClass.showFbBanner(findViewById<View>(ViewIds.banner_ad_container) as RelativeLayout)
        }
    }

    /**
     * The up button finishes the screen, but the event is still passed to super, whose return
     * value is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only a successful delete triggers the media rescan, leaving the screen and the toast. If
     * File.delete returns false, the dialog just closes and the screen stays.
     */
    private fun showDeleteDialog(context: Context, path: String) {
        val builder = AlertDialog.Builder(context, R.style.DialogStyle)
        builder.setTitle("Delete")
        builder.setMessage("Are you sure want to delete photo?")
        builder.setPositiveButton("YES", DialogInterface.OnClickListener { dialog, _ ->
            val file = File(path)
            if (file.delete()) {
                val fileUtil = FileUtil()
                fileUtil.scanFileForMedia(context, path)
                // Invokes the inherited back handling, which by default finishes this activity.
                super@PreviewActivity.onBackPressed()
                Toast.makeText(context, "Image deleted successfully.", Toast.LENGTH_SHORT).show()
            }
            dialog.dismiss()
        })
        builder.setNegativeButton("NO", DismissListener)
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * One stateless instance serves as the NO button listener for every delete dialog.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
