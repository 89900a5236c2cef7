/*
 * Feeds one RecyclerView a mixed list of preset frames, AdMob native ads and Facebook native ads.
 * getItemViewType picks a view type from each element's runtime class, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder casts the element back and fills the holder. Preset
 * thumbnails are built from a base URL read once from PhotoDatabase at construction, and taps on a
 * preset go to the OnPresetClickListener. setItems swaps the whole list and redraws every row.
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
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import photoframe.photoeditor.NativeAdViewHolder
import photoframe.photoeditor.AdMobNativeAdViewHolder
import photoframe.photoeditor.R
import photoframe.photoeditor.ViewIds
import photoframe.photoeditor.database.PhotoDatabase
import photoframe.photoeditor.model.PresetsModel

class MixedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private lateinit var items: ArrayList<Any>
    private val context: Context
    private val listener: OnPresetClickListener
    /**
     * The three view type codes are 0, 1 and 2, and getItemViewType and onCreateViewHolder must
     * agree on them.
     */
    private val presetViewType: Int
    private val adViewType: Int
    private val facebookViewType: Int
    private val prefs: PhotoDatabase
    private val thumbBaseUrl: String

    constructor(context: Context, items: ArrayList<Any>, listener: OnPresetClickListener) : super() {
        this.presetViewType = 0
        this.adViewType = 1
        this.facebookViewType = 2
        this.context = context
        this.items = items
        this.listener = listener

        prefs = PhotoDatabase(context)
        // Read once here, so a later change to this setting is not seen by an adapter that already
        // exists.
        thumbBaseUrl = prefs.getSetting("presets-thumb-url")
    }

    public fun setItems(items: ArrayList<Any>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        // Any type code other than these three leaves viewHolder null and ends in the
        // NullPointerException below.
        if (i == this.presetViewType) {
            viewHolder = PresetViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.photo_frame_item, viewGroup, false)!!)
        } else if (i == this.adViewType) {
            return AdMobNativeAdViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.ad_admob_native_item, viewGroup, false)!!)
        } else if (i == this.facebookViewType) {
            return NativeAdViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.ad_fb_native_item, viewGroup, false)!!)
        }

        if (viewHolder == null) {
            throw NullPointerException()
        } else {
            return viewHolder
        }
    }

    override fun onBindViewHolder(vHolder: RecyclerView.ViewHolder, i: Int) {

        val getItemType = getItemViewType(i)
        if (getItemType == this.presetViewType) {
            Log.e("View", "Item Type")
            val resVH: PresetViewHolder = vHolder as PresetViewHolder
            val presetsModel: PresetsModel = items[i] as PresetsModel

            // Presets show only the image: the name and the progress overlay are hidden on every
            // bind.
            resVH.progress.visibility = View.GONE
            resVH.name.visibility = View.GONE

            // The base URL and the model's thumb are joined as plain strings with no separator
            // added, so the stored base must end where thumb begins.
            var img: RequestCreator = Picasso.get().load(thumbBaseUrl + presetsModel.thumb)
            img.placeholder(R.drawable.noimg_frame)
            img.into(resVH.image)

            resVH.frameItem.setOnClickListener { view -> listener.onItemSelected(presetsModel) }
        } else if (getItemType == this.adViewType) {
            Log.e("View", "Ad Type")
            val nativeAd: UnifiedNativeAd = items[i] as UnifiedNativeAd
            val adView: UnifiedNativeAdView = (vHolder as AdMobNativeAdViewHolder).adView

            (adView.getHeadlineView() as TextView).setText(nativeAd.getHeadline())
            (adView.getCallToActionView() as TextView).setText(nativeAd.getCallToAction())
            val icon: com.google.android.gms.ads.formats.NativeAd.Image? = nativeAd.icon
            // With no icon the view is made INVISIBLE rather than GONE, so it still takes up its
            // space and the row keeps its layout.
            if (icon == null) {
                adView.getIconView().visibility = View.INVISIBLE
            } else {

                (adView.getIconView() as ImageView).setImageDrawable(icon.drawable)
                adView.getIconView().visibility = View.VISIBLE
            }
            // Passes the ad to its view only after the headline, call-to-action and icon views are
            // filled.
            adView.setNativeAd(nativeAd)
        } else if (getItemType == this.facebookViewType) {
            var nativeBannerAd: NativeAd = items[i] as NativeAd
            var viewHolder: NativeAdViewHolder = vHolder as NativeAdViewHolder
            // Holders are recycled, so the ad choices container is emptied before a new
            // AdOptionsView is added; otherwise options views from earlier ads would pile up.
            viewHolder.adChoicesContainer.removeAllViews()

            viewHolder.adTitle.setText(nativeBannerAd.getAdvertiserName())
            viewHolder.sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation())
            viewHolder.callToAction.setText(nativeBannerAd.getAdCallToAction())
            viewHolder.callToAction.visibility = if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE

            val adChoicesView = AdOptionsView(context, nativeBannerAd, viewHolder.nativeAdLayout)
            viewHolder.adChoicesContainer.removeAllViews()
            viewHolder.adChoicesContainer.addView(adChoicesView, 0)

            // Only the icon, the media view and the call-to-action button are listed as clickable;
            // the whole itemView is passed as the ad's container.
            var clickableViews: MutableList<View> = ArrayList()
            clickableViews.add(viewHolder.nativeAdIcon)
            clickableViews.add(viewHolder.nativeAdMedia)
            clickableViews.add(viewHolder.callToAction)

            nativeBannerAd.registerViewForInteraction(
                    viewHolder.itemView,
                    viewHolder.nativeAdMedia,
                    viewHolder.nativeAdIcon,
                    clickableViews)
        }
    }

    /**
     * The AdMob and Facebook classes are checked first. Every other element maps to the preset
     * type, including one that is not a PresetsModel, and is then cast to PresetsModel in
     * onBindViewHolder.
     */
    override fun getItemViewType(i: Int): Int {
        return when {
            items[i] is UnifiedNativeAd -> adViewType
            items[i] is NativeAd -> facebookViewType
            else -> presetViewType
        }
    }

    /**
     * The id is just the position, so it moves with the row when items shift.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Looks up the four views once per inflated row, so binding does no findViewById work.
     */
    inner class PresetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        public val image: ImageView
        public val name: TextView
        public val progress: RelativeLayout
        public val frameItem: RelativeLayout

        init {
            this.image = view.findViewById(ViewIds.appImage)
            this.name = view.findViewById(ViewIds.appName)
            this.progress = view.findViewById(ViewIds.rl_progress)
            this.frameItem = view.findViewById(ViewIds.photoFrameItemLayout)
        }
    }

    interface OnPresetClickListener {
        fun onItemSelected(presetsModel: PresetsModel)
    }
}
