/*
 * Shows PhotoType rows mixed with Google and Facebook native ads, and marks each row's download
 * status with an icon or a progress bar. The row type comes from each element's runtime class, as
 * in PhotoCategoryAdapter, and view creation and binding both switch on that code. Download status
 * depends on two pieces of state. The first is the global PhotoState.downloadingPhotoId, set
 * outside this adapter to say which photo type is downloading. The second is the progress value
 * passed to setDownloadState. The caller therefore sets the id first and then reports progress;
 * when a bound row with that id sees 100, the row records the download in its model and clears
 * both values.
 */
package photoframe.photoeditor.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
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
import photoframe.photoeditor.gallery.PhotoState
import photoframe.photoeditor.model.PhotoType

/**
 * items holds PhotoType objects and ads in display order; the reference is kept, not copied.
 */
class PhotoFrameAdapter(private val context: Context, private var items: ArrayList<Any>,
                        private val listener: OnPhotoTypeClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; the
     * three values must stay distinct.
     */
    private var photoViewType = 0
    /**
     * Download progress for PhotoState.downloadingPhotoId only; 100 means finished, and it is
     * reset to 0 once a row applies it.
     */
    private var downloadState = 0
    private val adViewType = 1
    private val fbAdViewType = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if(viewType == photoViewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.photo_frame_item, parent, false)
            return PhotoFrameViewHolder(view)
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
     * Rebinds every row, but only the row whose id equals PhotoState.downloadingPhotoId reads the
     * new state.
     */
    fun setDownloadState(state: Int) {
        downloadState = state
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holders: RecyclerView.ViewHolder, position: Int) {

        val viewType = getItemViewType(position)

        if (viewType == photoViewType) {
            val holder = holders as PhotoFrameViewHolder
            // Every element that is not one of the two ad classes is cast here, so it must be a
            // PhotoType or the bind throws ClassCastException.
            val photoType = items[position] as PhotoType


            Log.e("PhotoFrameAdapter pt.id", photoType.photoTypeId.toString())
            // Example: with downloadingPhotoId 5, setDownloadState(40) makes the row with id 5
            // show its progress bar; setDownloadState(100) then turns that row's icon into the
            // library icon and clears both values.
            if(PhotoState.downloadingPhotoId == photoType.photoTypeId){
                Log.e("PhotoFrameAdapter f_id", PhotoState.downloadingPhotoId.toString())

                // 100 marks a finished download of the selected photo type
                if (downloadState == 100) {
                    Log.e("PhotoFrameAdapter pro", downloadState.toString())
                    // Writing 1 into the model makes later binds of this item take the finished
                    // branch below once downloadingPhotoId is cleared.
                    photoType.downloadState = 1
                    holder.downloadIcon.visibility = View.VISIBLE
                    holder.downloadIcon.setImageResource(R.drawable.ic_photo_library_white_24dp)
                    holder.progressBar.visibility = View.GONE
                    // These resets make the finish step happen once. If no row with the
                    // downloading id is bound while the value is 100, it stays 100 until such a
                    // row is bound.
                    downloadState = 0
                    PhotoState.downloadingPhotoId = 0
                } else {
                    // Any value other than 100, including 0, only shows the bar; the percentage
                    // itself is never passed to the ProgressBar.
                    holder.progressBar.visibility = View.VISIBLE
                    holder.downloadIcon.visibility = View.GONE
                }
            }
            else if (photoType.downloadState == 1) {
                holder.progressBar.visibility = View.GONE
                holder.downloadIcon.visibility = View.VISIBLE
                holder.downloadIcon.setImageResource(R.drawable.ic_photo_library_white_24dp)
            }
            else if (photoType.downloadState == 0) {
                holder.downloadIcon.visibility = View.VISIBLE
                holder.downloadIcon.setImageResource(R.drawable.ic_file_download_black_24dp)
                holder.progressBar.visibility = View.GONE
            }

            holder.thumbnail.let {
                // Unlike PhotoCategoryAdapter, the image value is loaded as given, with no base
                // path added from settings.
                val imgCreator = Picasso.get().load( photoType.image)
                imgCreator.placeholder(R.drawable.noimg_frame).into(it)
            }

            holder.nameText.text = photoType.name
            // A new listener is set on every bind, so a recycled row reports the PhotoType it
            // shows now.
            holder.itemLayout.setOnClickListener {
                listener.onPhotoTypeClick(photoType)
            }
        }  else if (viewType == adViewType) {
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


        adView.setNativeAd(ad)


    } else if (viewType == fbAdViewType) {
        val ad = items[position] as NativeAd
        val holderfb = holders as NativeAdViewHolder;

        // The holder may come from another Facebook ad, so its old AdOptionsView is cleared before
        // one for this ad is added.
        holderfb.adChoicesContainer.removeAllViews();
        holderfb.callToAction2.visibility = View.VISIBLE;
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

        // Taps on the icon, media and call-to-action views count as clicks on this ad; the SDK
        // fills the media and icon views.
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

    /**
     * Ids equal positions, so an item's id changes whenever items before it are added or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class PhotoFrameViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(ViewIds.appImage)
        val nameText: TextView = view.findViewById(ViewIds.appName)
        val downloadIcon: ImageView = view.findViewById(ViewIds.img_download)
        val itemLayout: RelativeLayout = view.findViewById(ViewIds.photoFrameItemLayout)
        var progressBar: ProgressBar = view.findViewById(ViewIds.progressbar)
    }

    interface OnPhotoTypeClickListener {
        fun onPhotoTypeClick(photoType: PhotoType)
    }



    /**
     * The ad classes are checked first; every other element is treated as a PhotoType.
     */
    override fun getItemViewType(position: Int): Int {
        val o = items[position]

        if (o is UnifiedNativeAd ) {
            return adViewType
        } else if (o is com.facebook.ads.NativeAd) {
            return  fbAdViewType
        } else {
            return photoViewType
        }
    }

    /**
     * Replaces the list reference and rebinds every row, including the download status of each
     * row.
     */
    fun setItems(newItems: ArrayList<Any>) {
        this.items = newItems
        notifyDataSetChanged()
    }

}
