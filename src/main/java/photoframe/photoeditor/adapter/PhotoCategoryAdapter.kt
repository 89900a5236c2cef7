/*
 * Shows a mixed list of downloadable categories and native ads from two ad networks in a
 * RecyclerView. getItemViewType chooses a view type by checking each element's runtime class: a
 * Google UnifiedNativeAd gives 1, a Facebook NativeAd gives 2, and anything else gives 0.
 * onCreateViewHolder inflates the layout for that code, and onBindViewHolder casts the element to
 * match. Category rows load a thumbnail whose URL is built from a setting read from PhotoDatabase,
 * and they report taps through OnCategoryClickListener. setItems swaps in a whole new list and
 * redraws every row.
 */
package photoframe.photoeditor.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.squareup.picasso.Picasso
import java.util.ArrayList
import photoframe.photoeditor.NativeAdViewHolder
import photoframe.photoeditor.AdMobNativeAdViewHolder
import photoframe.photoeditor.R
import photoframe.photoeditor.ViewIds
import photoframe.photoeditor.database.PhotoDatabase
import photoframe.photoeditor.model.DownloadableItem

/**
 * items holds ads and DownloadableItem objects in display order; the list is not copied, so edits
 * made by the caller appear only after a notify call.
 */
class PhotoCategoryAdapter(private val context: Context, private var items: ArrayList<Any>,
                     private val listener: OnCategoryClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * View type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; the
     * three values must stay distinct.
     */
    private var categoryViewType = 0
    private val adViewType = 1
    private val fbAdViewType = 2
    /**
     * Each category bind reads a thumbnail base path from this helper by setting key, so the
     * lookup is repeated for every row bound.
     */
    private val configHelper = PhotoDatabase(context)

    fun setItems(mRecyclerViewItems: ArrayList<Any>) {
        this.items = mRecyclerViewItems
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holders: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        if (viewType == categoryViewType) {
            val holder = holders as CategoryViewHolder
            // Every element that is not one of the two ad classes reaches this cast, so it must be
            // a DownloadableItem or the bind throws ClassCastException.
            val item = items[position] as DownloadableItem

            // Items with photo type 8 take their thumbnails from the package thumbnail base path
            var picturePath = ""
            if (item.photoType == 8) {
                picturePath = configHelper.getSetting("package_thumb_img")
            }
            else {
                picturePath = configHelper.getSetting("photo_category_thumnail_img")
            }


            // photo_frame_item is also used by PhotoFrameAdapter, which shows this icon; category
            // rows hide it on every bind.
            holder.downloadIcon.visibility = View.GONE
            holder.nameText.text = item.name

            Log.e("pc.image", item.image)

            holder.thumbnail.let {
                // The URL is plain concatenation: base path "thumbs/" and image "a.jpg" give
                // "thumbs/420x300/a.jpg", so the stored base path must end with a separator.
                val imgCreator = Picasso.get().load(picturePath + "420x300/" + item.image)
                imgCreator.placeholder(R.drawable.noimg_frame).into(it)
            }

            // A new listener is set on every bind and replaces the one from the holder's previous
            // item, so a recycled row reports the item it shows now.
            holder.itemLayout.setOnClickListener {
                listener.onCategoryClick(item)
            }


        } else if (viewType == adViewType) {
            val ad = items[position] as UnifiedNativeAd
            val adHolder = holders as AdMobNativeAdViewHolder
            val adView = adHolder.adView

            (adView.headlineView as TextView).text = ad.headline
            (adView.callToActionView as TextView).text = ad.callToAction

            // If an application's icon is null, the app icon view should be hidden
            val icon = ad.icon
            if (icon == null) {
                // INVISIBLE rather than GONE keeps the icon's space reserved in the layout.
                adView.iconView.visibility = View.INVISIBLE
            } else {
                (adView.iconView as ImageView).setImageDrawable(icon.drawable)
                adView.iconView.visibility = View.VISIBLE
            }

            // Assign native ad object to the native view.
            adView.setNativeAd(ad)


        } else if (viewType == fbAdViewType) {
            val ad = items[position] as NativeAd
            val holderfb = holders as NativeAdViewHolder;

            // The holder may be recycled from another Facebook ad, so its old AdOptionsView is
            // cleared before one for this ad is added at index 0.
            holderfb.adChoicesContainer.removeAllViews();
            holderfb.callToAction2.visibility = View.VISIBLE;
            // Only callToAction2 serves as the call-to-action button; callToAction stays hidden.
            holderfb.callToAction.visibility = View.GONE;

            holderfb.adTitle.text = ad.getAdvertiserName();
            holderfb.sponsoredLabel.text = ad.getSponsoredTranslation();
            holderfb.callToAction2.text = ad.getAdCallToAction();

            holderfb.callToAction2.setVisibility(if (ad.hasCallToAction()) View.VISIBLE else View.INVISIBLE);

            val adChoicesView = AdOptionsView(context, ad, holderfb.nativeAdLayout);

            holderfb.adChoicesContainer.removeAllViews();
            holderfb.adChoicesContainer.addView(adChoicesView, 0);

            // Register the icon, media and CTA button to listen for clicks.
            val clickableViews = ArrayList<View>();
            clickableViews.add(holderfb.nativeAdIcon);
            clickableViews.add(holderfb.nativeAdMedia);
            clickableViews.add(holderfb.callToAction2);

            // Links the ad to this row: itemView is the container, the media and icon views are
            // filled by the SDK, and taps on the three listed views count as ad clicks.
            ad.registerViewForInteraction(
                holderfb.itemView,
                holderfb.nativeAdMedia,
                holderfb.nativeAdIcon,
                clickableViews as List<View>
            );
        }
    }


    override fun getItemCount(): Int {
        return items.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if(viewType == categoryViewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.photo_frame_item, parent, false)
            return CategoryViewHolder(view)
        } else if (viewType == adViewType) {

            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.ad_admob_native_item2, parent, false)

            return AdMobNativeAdViewHolder(view)

        } else if (viewType == fbAdViewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.ad_fb_native_item, parent, false)

            return NativeAdViewHolder(view)
        }
        // Reached only for a view type outside the three codes, which getItemViewType never
        // returns.
        throw NullPointerException()
    }

    /**
     * The ad classes are checked first; every other element, whatever its class, is treated as a
     * category.
     */
    override fun getItemViewType(position: Int): Int {
        val o = items[position]

        if (o is UnifiedNativeAd ) {
            return adViewType
        } else if (o is com.facebook.ads.NativeAd) {
            return  fbAdViewType
        } else {
            return categoryViewType
        }
    }

    /**
     * Looks up the row's views once per inflated layout, so binds do not repeat findViewById.
     */
    class CategoryViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(ViewIds.appImage)
        val nameText: TextView = view.findViewById(ViewIds.appName)
        val itemLayout: RelativeLayout = view.findViewById(ViewIds.photoFrameItemLayout)
        val downloadIcon: ImageView = view.findViewById(ViewIds.img_download)
    }
    /**
     * Implemented by the host to receive the DownloadableItem of a tapped category row.
     */
    interface OnCategoryClickListener {
        fun onCategoryClick(item: DownloadableItem)
    }
}
