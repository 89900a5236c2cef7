/*
 * Lists the downloaded packages that photoRepository.downloadedPhotos returns in a vertical
 * RecyclerView through PackageAdapter, and passes itself to that adapter as the click listener.
 * When a package is selected, onItemSelected calls deleteDownloads and then updateDownloaded(id,
 * 0). If both return true, it reloads the list and hands it back to the adapter. Both the back key
 * and the toolbar home button start MainActivity before this screen closes.
 */
package photoframe.photoeditor.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import photoframe.photoeditor.R
import photoframe.photoeditor.ViewIds
import photoframe.photoeditor.adapter.PackageAdapter
import photoframe.photoeditor.custom.GlobalClass
import photoframe.photoeditor.database.PhotoDatabase
import photoframe.photoeditor.model.PhotoType

class ManagePackageActivity : AppCompatActivity(), PackageAdapter.OnPackageClickListener {

    private val photoRepository = PhotoDatabase(this)
    /**
     * The reference is replaced on each reload, not changed in place, so the adapter only sees new
     * data through setItems.
     */
    private var packageList = arrayListOf<Any>()
    private var packageAdapter : PackageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_package)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setTitle("Manage Package")

        packageList = photoRepository.downloadedPhotos
        findViewById<RecyclerView>(ViewIds.rv_package).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        packageAdapter = PackageAdapter(this, packageList, this)
        findViewById<RecyclerView>(ViewIds.rv_package).adapter = packageAdapter
        findViewById<RecyclerView>(ViewIds.rv_package).isNestedScrollingEnabled = false

        (applicationContext as GlobalClass).logFirebaseEvent("pf_ManagePackageActivity")
    }

    /**
     * startActivity and finish run before super.onBackPressed, so leaving this screen always opens
     * a new MainActivity rather than only returning to the previous screen.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
        super.onBackPressed()
    }

    override fun onItemSelected(photoType: PhotoType) {
        // Each step is gated on the previous Boolean, so if deleteDownloads returns false the flag
        // is not reset to 0 and the shown list stays as it was.
        if (photoRepository.deleteDownloads(photoType.photoTypeId)) {
            if (photoRepository.updateDownloaded(photoType.photoTypeId, 0)) {
                packageList = photoRepository.downloadedPhotos
                packageAdapter!!.setItems(packageList)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button goes through onBackPressed, so it also opens MainActivity.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
