/*
 * Pages through local image files in a ViewPager and loads each file with Glide. instantiateItem
 * inflates a page, adds it to the pager and returns the page view itself as the page's key.
 * isViewFromObject compares that key with the view, and destroyItem removes it. Because
 * getItemPosition always reports POSITION_NONE, setImages makes the pager rebuild every page from
 * the new list.
 */
package photoframe.photoeditor.adapter

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import java.io.File
import java.util.ArrayList
import photoframe.photoeditor.R
import photoframe.photoeditor.model.ImageModel

class SlidingImagesAdapter(
    private val context: Context,
    private var images: ArrayList<ImageModel>) : PagerAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)

    }

    override fun getCount(): Int {
        return images.size
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        val imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false)!!

        val imageView = imageLayout.findViewById(R.id.images) as ImageView
        // pathFile is read as a file path on the device, not as a URL.
        Glide.with(context).load(File(images[position].pathFile)).into(imageView)
        view.addView(imageLayout, 0)

        // The page view doubles as the key object, which is what isViewFromObject and destroyItem
        // expect.
        return imageLayout
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * The adapter saves no state, so pages are rebuilt from the current images list after
     * restoration.
     */
    override fun saveState(): Parcelable? {
        return null
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

    /**
     * The list is replaced, not copied, so later edits by the caller show up only after another
     * notify.
     */
    fun setImages(galleryList: ArrayList<ImageModel>) {
        images = galleryList
        notifyDataSetChanged()


    }

    /**
     * Reporting every page as gone forces the pager to destroy and recreate all pages on each
     * notifyDataSetChanged, so replaced images are never left stale.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }



}
