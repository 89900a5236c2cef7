/*
 * Builds a home screen of four sections, each filled from PhotoDatabase and shown as a two-column
 * grid with nested scrolling turned off. The repository is created in onCreateView, so the loaders
 * called from onViewCreated can rely on it. A tap on an effect or a frame category passes the
 * choice through static PhotoState fields, set just before DownloadActivity or MoreActivity
 * starts. The "more" links pass their view id to the host activity, but only if it implements
 * OnPositionChangedListener.
 */
package photoframe.photoeditor.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import photoframe.photoeditor.R
import photoframe.photoeditor.activity.DownloadActivity
import photoframe.photoeditor.activity.MoreActivity
import photoframe.photoeditor.adapter.CatalogEffectAdapter
import photoframe.photoeditor.adapter.PhotoCategoryAdapter
import photoframe.photoeditor.callback.OnPositionChangedListener
import photoframe.photoeditor.database.PhotoDatabase
import photoframe.photoeditor.gallery.PhotoState
import photoframe.photoeditor.model.DownloadableItem
import photoframe.photoeditor.model.PhotoType

class HomeFragment : Fragment(), CatalogEffectAdapter.OnEffectClickListener, View.OnClickListener, PhotoCategoryAdapter.OnCategoryClickListener {

    private var rootView: View? = null
    /**
     * Created in onCreateView; every loader and onCategoryClick dereference it with !!, so none of
     * them may run before that.
     */
    private var repository: PhotoDatabase? = null

    private var photoFrameAdapter: PhotoCategoryAdapter? = null

    /**
     * Stays null when the host does not implement the interface, so the "more" links then only
     * clear PhotoState.outputFile.
     */
    private var moreClickListener: OnPositionChangedListener? = null

    /**
     * Each load method replaces its list outright rather than appending, so a recreated view never
     * shows stale entries added on top.
     */
    private var frameEffects: ArrayList<PhotoType>  = arrayListOf()
    private var normalEffects: ArrayList<PhotoType>  = arrayListOf()
    private var stickerEffects: ArrayList<PhotoType>  = arrayListOf()

    private var photoFrames: ArrayList<Any> = arrayListOf()

    private fun loadFrameEffects() {
        // An empty result hides the whole frame_effect_ly section rather than leaving an empty
        // grid.
        frameEffects = repository!!.getRandomPhotos(5)
        if (frameEffects.isNotEmpty()) {
            // Only this section is shuffled after the query.
            Collections.shuffle(frameEffects)
            requireView().findViewById<RecyclerView>(R.id.rv_frame_effect).isNestedScrollingEnabled = false
            requireView().findViewById<RecyclerView>(R.id.rv_frame_effect).layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rv_frame_effect).adapter = CatalogEffectAdapter(context!!, frameEffects as ArrayList<PhotoType>, this)
        } else {
            requireView().findViewById<View>(R.id.frame_effect_ly).visibility = View.GONE
        }
    }

    private fun loadNormalEffects() {
        // Same pattern as loadFrameEffects with argument 2 and no shuffle; an empty result hides
        // normal_effect_ly.
        normalEffects = repository!!.getRandomPhotos(2)
        if (normalEffects.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rv_normal_effect).isNestedScrollingEnabled = false
            requireView().findViewById<RecyclerView>(R.id.rv_normal_effect).layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rv_normal_effect).adapter = CatalogEffectAdapter(context!!, normalEffects as ArrayList<PhotoType>, this)
        } else {
            requireView().findViewById<View>(R.id.normal_effect_ly).visibility = View.GONE
        }
    }

    private fun loadPhotoFrames() {
        // Unlike the other sections there is no empty check, so this section stays visible even
        // with no items.
        photoFrames = repository!!.getRandomCategoryItems(1, 2)
        photoFrameAdapter = PhotoCategoryAdapter(context!!, photoFrames, this)
        requireView().findViewById<RecyclerView>(R.id.rv_photo_frame).layoutManager =
            GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_photo_frame).adapter = photoFrameAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_photo_frame).isNestedScrollingEnabled = false
    }

    private fun loadStickerEffects() {
        // An empty result hides sticker_effect_ly.
        stickerEffects = repository!!.getRandomPhotos(4)
        if (stickerEffects.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rv_sticker_effect).isNestedScrollingEnabled = false
            requireView().findViewById<RecyclerView>(R.id.rv_sticker_effect).layoutManager =
                GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rv_sticker_effect).adapter = CatalogEffectAdapter(context!!, stickerEffects as ArrayList<PhotoType>, this)
        } else {
            requireView().findViewById<View>(R.id.sticker_effect_ly).visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            moreClickListener = context as OnPositionChangedListener
        } catch (castException: ClassCastException) {
            /** The activity does not implement the listener. */
        }
    }

    override fun onEffectClicked(photoType: PhotoType) {
        Log.e("### ###", "" + photoType.downloadState)
        // PhotoState is global, so outputFile is cleared and photoType and stickerIndex are set
        // before the activity starts; the log line only prints the download state.
        PhotoState.outputFile = null
        val intent = Intent(context, DownloadActivity::class.java)
        PhotoState.photoType = photoType
        PhotoState.stickerIndex = photoType.typeId
        startActivity(intent)
    }

    override fun onClick(v: View) {
        PhotoState.outputFile = null
        if (moreClickListener != null) {
            // The host receives the id of the tapped view, one of the four "more" TextViews wired
            // in onViewCreated, so it can tell the links apart.
            moreClickListener!!.onPositionChanged(v.id)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_main2, container, false)
        repository = PhotoDatabase(context!!)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each loader looks up its own RecyclerView through requireView, so they must run once the
        // view exists, as they do here.
        loadFrameEffects()
        loadNormalEffects()
        loadStickerEffects()
        loadPhotoFrames()
        requireView().findViewById<TextView>(R.id.tv_normal_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_frame_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_sticker_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_photo_frame_more).setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCategoryClick(photoCategory: DownloadableItem) {
        // Items whose photoType equals 8 open directly in DownloadActivity; every other type opens
        // MoreActivity with request code 11.
        if (photoCategory.photoType == 8) {
            // The thumbnail path is the package_thumb_img setting, then "420x300/", then the image
            // name, joined with no separator: base "B/" and image "a.png" give "B/420x300/a.png".
            // downloaded goes through parseInt, which throws NumberFormatException unless it is an
            // integer string.
            PhotoState.photoType = PhotoType(photoCategory.itemId, 0, photoCategory.name, repository!!.getSetting("package_thumb_img") + "420x300/" + photoCategory.image, photoCategory.file, 0, Integer.parseInt(photoCategory.downloaded),photoCategory.photoType)
            val intent = Intent(context, DownloadActivity::class.java)
            startActivity(intent)
        } else {
            val intent = Intent(context, MoreActivity::class.java)
            // MoreActivity gets the category name, type and item id through PhotoState rather than
            // intent extras.
            PhotoState.filePath = photoCategory.name
            PhotoState.stickerIndex = photoCategory.photoType
            PhotoState.selectedIndex = photoCategory.itemId
            startActivityForResult(intent, 11)
        }
    }
}
