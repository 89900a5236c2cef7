/*
 * Shows the photo entries downloaded to PhotoDatabase in a two-column grid, or a no-data layout
 * with a try-now button when there are none. The list is rebuilt in onViewCreated, in onResume,
 * and in onComplete, which MainActivity can call through the reload listener registered in
 * onCreateView. Picking an item stores it in the shared PhotoState and opens DownloadActivity.
 */
package photoframe.photoeditor.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdSize
import photoframe.photoeditor.R
import photoframe.photoeditor.ViewIds
import photoframe.photoeditor.activity.DownloadActivity
import photoframe.photoeditor.activity.MainActivity
import photoframe.photoeditor.adapter.EffectAdapter
import photoframe.photoeditor.custom.GlobalClass
import photoframe.photoeditor.database.PhotoDatabase
import photoframe.photoeditor.gallery.PhotoState
import photoframe.photoeditor.model.PhotoType

class PackageListFragment : Fragment(), EffectAdapter.OnEffectClickListener,
    OnCompleteListener {

    private var packages = ArrayList<Any>()
    private var repository: PhotoDatabase? = null
    private var adapter: EffectAdapter? = null
    /**
     * Each call replaces the list with a fresh query result and installs a new layout manager and
     * adapter. It needs both the view and the repository, so it only works after onCreateView has
     * run.
     */
    private fun updatePackageList() {
        packages.clear()
        packages = repository!!.downloadedPhotos

        val rvPackageList = view!!.findViewById<RecyclerView>(ViewIds.rv_package_list)
        rvPackageList.layoutManager = GridLayoutManager(context, 2)
        // An empty result hides the grid and shows the no-data layout instead.
        if (packages.isEmpty()) {
            view!!.findViewById<LinearLayout>(ViewIds.ly_no_data).visibility = View.VISIBLE
            view!!.findViewById<RecyclerView>(ViewIds.rv_package_list).visibility = View.GONE

        } else {
            view!!.findViewById<LinearLayout>(ViewIds.ly_no_data).visibility = View.GONE
            view!!.findViewById<RecyclerView>(ViewIds.rv_package_list).visibility = View.VISIBLE
            adapter = EffectAdapter(context!!, packages, this)
            view!!.findViewById<RecyclerView>(ViewIds.rv_package_list).adapter = adapter
        }
    }

    /**
     * Rebuilds on every resume, so entries saved while another screen was in front appear when the
     * user comes back.
     */
    override fun onResume() {
        updatePackageList()
        super.onResume()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_package, container, false)
        repository = PhotoDatabase(context!!)
        val gc = context!!.applicationContext as GlobalClass

        // bannerAdProvider 1 shows an AdMob smart banner and 2 a Facebook banner. Any other value shows
        // no banner.
        if (gc.bannerAdProvider == 1) {
            gc.showAdMobBanner(AdSize.SMART_BANNER, view.findViewById(R.id.banner_ad_container))
        } else if (gc.bannerAdProvider == 2) {
            gc.showFbBanner(view.findViewById(R.id.banner_ad_container))
        }
        (activity as MainActivity).setReloadDataListener(this)

        return  view
    }

    override fun onComplete() {
        updatePackageList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        updatePackageList()
        val rvPackageList = view.findViewById<RecyclerView>(ViewIds.rv_package_list)
        rvPackageList.isNestedScrollingEnabled = false
        // The try-now button switches MainActivity to page index 1.
        view.findViewById<Button>(ViewIds.btn_try_now)
                .setOnClickListener { (activity as MainActivity).setCurrentPage(1) }
    }

    /**
     * The chosen item travels to DownloadActivity through the shared PhotoState object rather than
     * intent extras. The old outputFile is cleared, and stickerIndex is set to the item's typeId.
     */
    override fun onItemSelected(photoType: PhotoType) {
        PhotoState.outputFile = null
        val intent = Intent(context, DownloadActivity::class.java)
        PhotoState.photoType = photoType
        PhotoState.stickerIndex = photoType.typeId
        startActivity(intent)
    }
}
