/*
 * Lists the images saved in the app's own folder as a three-column grid, newest first, and opens a
 * preview when one is tapped. The imageModels list is handed to PhotoPickAdapter once, in
 * onViewCreated. After that, onResume clears and refills that same list, and loadImages only
 * reattaches the adapter. When a scan finds nothing, an empty-state layout replaces the grid, and
 * its button switches MainActivity to page 1.
 */
package photoframe.photoeditor.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdSize
import java.io.File
import java.util.Collections
import photoframe.photoeditor.R
import photoframe.photoeditor.activity.AlbumPreViewActivity
import photoframe.photoeditor.activity.MainActivity
import photoframe.photoeditor.adapter.PhotoPickAdapter
import photoframe.photoeditor.custom.GlobalClass
import photoframe.photoeditor.file.FileUtil
import photoframe.photoeditor.gallery.PhotoState
import photoframe.photoeditor.model.ImageModel

class AlbumFragment : Fragment(), PhotoPickAdapter.PickItemClickListener {

    private var rootView: View? = null
    /**
     * The adapter holds this list by reference, and it is cleared only in onResume, just before a
     * rescan.
     */
    private val imageModels = ArrayList<ImageModel>()
    private val imageFormats = ArrayList<String>()

    /** Orders images newest first by the last-modified time of their files. */
    private object DateComparator : Comparator<ImageModel> {
        override fun compare(imageModel1: ImageModel, imageModel2: ImageModel): Int {
            val file1 = File(imageModel1.pathFolder)
            val file2 = File(imageModel2.pathFolder)
            // File.lastModified returns 0 for a missing file, so such entries sort last; times
            // 2000 and 1000 give -1, putting the first model ahead.
            return if (file1.lastModified() > file2.lastModified()) {
                -1
            } else {
                if (file1.lastModified() < file2.lastModified()) 1 else 0
            }
        }
    }

    private var adapter: PhotoPickAdapter? = null

    private fun loadImages() {
        val fileUtil = FileUtil()
        // The folder is named after the app_name string; if it cannot be found or made, nothing is
        // loaded and the empty state is shown.
        val folder = fileUtil.getOrCreateFolder(getString(R.string.app_name))
        if (folder != null) {
            val directory = File(folder.path)
            if (directory.isDirectory) {
                Log.e("My Album", "found Directory")
                try {
                    val files = directory.listFiles()
                    // A null result from listFiles throws here and is swallowed by the catch
                    // below, as is any later failure, leaving whatever was added so far.
                    for (file in files!!) {
                        if (file.exists()) {
                            val isImageFile = isImageFile(file)
                            if (!file.isDirectory && isImageFile) {
                                imageModels.add(ImageModel(file.name, file.absolutePath, file.absolutePath))
                            }
                        }
                    }
                    Collections.sort(imageModels, DateComparator)
                    // The adapter was built in onViewCreated, which runs before onResume, so it
                    // exists by this point.
                    rootView!!.findViewById<RecyclerView>(R.id.rv_image_list).setAdapter(adapter)
                } catch (ignored: Exception) {
                }
            }
        } else {
            Log.e("My Album", "Not found Directory")
        }
        // This also runs after a failed scan, so the visible view matches what the list holds.
        if (imageModels.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ly_no_data).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_image_list).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ly_no_data).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_image_list).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing first keeps a rescan from duplicating the previous entries; exceptions from
        // loadImages are ignored here as well.
        imageModels.clear()
        try {
            loadImages()
        } catch (e: Exception) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_my_album, container, false)
        val gc = context!!.applicationContext as GlobalClass
        // A provider value of 1 uses an AdMob smart banner and 2 calls showFbBanner; any other
        // value shows no banner.
        if(gc.bannerAdProvider==1){
            gc.showAdMobBanner(AdSize.SMART_BANNER,rootView!!.findViewById(R.id.banner_ad_container))
        }else if(gc.bannerAdProvider==2){
            gc.showFbBanner(rootView!!.findViewById(R.id.banner_ad_container))
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        imageFormats.add(".PNG")
        imageFormats.add(".JPEG")
        imageFormats.add(".jpg")
        imageFormats.add(".png")
        imageFormats.add(".jpeg")
        imageFormats.add(".JPG")
        view.findViewById<RecyclerView>(R.id.rv_image_list).layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        adapter = PhotoPickAdapter(context!!, imageModels, this)
        requireView().findViewById<Button>(R.id.btn_try_now).setOnClickListener(View.OnClickListener {
            (activity as MainActivity).setCurrentPage(1)
        })
    }

    override fun onItemClick(imageModel: ImageModel, files: ArrayList<ImageModel>?, position: Int) {
        AlbumPreViewActivity().updateList(imageModels, position)
        val intent = Intent(context, AlbumPreViewActivity::class.java)
        // The tapped list and position reach AlbumPreViewActivity through the static PhotoState
        // fields, which are set before startActivity.
        PhotoState.imageModels = files
        PhotoState.colorIndex = position
        startActivity(intent)
    }

    private fun isImageFile(file: File?): Boolean {
        if (file == null) {
            return false
        }
        if (!file.isFile) {
            // Anything that exists but is not a regular file, such as a directory, passes here;
            // loadImages filters out directories itself.
            return true
        }
        val fileName = file.name
        // Hidden files and empty files are rejected before the suffix check.
        if (fileName.startsWith(".") || file.length() == 0L) {
            return false
        }
        // Matching is case-sensitive against the six suffixes from onViewCreated: "a.JPG" and
        // "a.jpg" match, while "a.Jpg" matches none and is skipped.
        for (format in imageFormats) {
            if (fileName.endsWith(format)) {
                return true
            }
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
