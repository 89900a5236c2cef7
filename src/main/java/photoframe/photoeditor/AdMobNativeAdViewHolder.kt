/*
 * Wraps one native-ad row. The constructor finds the ad view in the row layout and registers the
 * media, headline, call-to-action and icon views with it, so code that fills the ad reaches them
 * all through adView.
 */
package photoframe.photoeditor

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAdView

/**
 * View holder for a unified native ad row.
 */
class AdMobNativeAdViewHolder constructor(view: View) :
    RecyclerView.ViewHolder(view) {

    /**
     * Returns the [UnifiedNativeAdView] object.
     *
     * @return the unified native ad view
     */
    val adView: UnifiedNativeAdView

    init {
        // The cast throws ClassCastException if the layout's ad_view is not a UnifiedNativeAdView.
        adView = view.findViewById<View>(R.id.ad_view) as UnifiedNativeAdView

        // Child views are looked up inside adView rather than the whole row; the MediaView cast
        // throws if ad_media has another type.
        adView.mediaView = adView.findViewById<View>(R.id.ad_media) as MediaView

        // Register the view used for each individual asset.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        // Registering each asset view lets the ad SDK find the asset views and handle clicks on
        // them.
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_icon)
    }
}
