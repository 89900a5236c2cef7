/*
 * Caches the views of one native ad list row so an adapter can bind ad content without searching
 * the view tree again. The constructor resolves each view by id once from the row passed in, and
 * the getters hand back those same instances. Nothing here fills in ad data.
 */
package photoframe.photoeditor;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;

import kotlin.jvm.internal.Intrinsics;

public final class NativeAdViewHolder extends RecyclerView.ViewHolder {

    private LinearLayout adChoicesContainer;
    private final MediaView nativeAdIcon;
    private TextView adTitle;
    private MediaView nativeAdMedia;
    private TextView sponsoredLabel;
    private TextView callToAction;
    private TextView callToAction2;
    private NativeAdLayout nativeAdLayout;

    public NativeAdViewHolder(View view) {
        super(view);
        Intrinsics.checkParameterIsNotNull(view, "view");

        // Each lookup is cast to its expected widget type, so the row layout must contain these
        // ids with matching view classes. A missing id leaves the field null, since findViewById
        // returns null, and a mismatched type throws ClassCastException here.
        nativeAdLayout = (NativeAdLayout) view.findViewById(R.id.native_ad_layout);
        adChoicesContainer = (LinearLayout)view.findViewById(R.id.ad_choices_container) ;
        nativeAdIcon = (MediaView)view.findViewById(R.id.native_ad_icon);
        adTitle = (TextView)view.findViewById(R.id.native_ad_title);
        nativeAdMedia = (MediaView) view.findViewById(R.id.native_ad_media);

        sponsoredLabel = (TextView)view.findViewById(R.id.native_ad_sponsored_label);

        callToAction = (TextView)view.findViewById(R.id.native_ad_call_to_action);
        callToAction2 = (TextView)view.findViewById(R.id.native_ad_call_to_action2);
    }

    public final LinearLayout getAdChoicesContainer() {
        return this.adChoicesContainer;
    }

    public final TextView getCallToAction() {
        return this.callToAction;
    }

    public final TextView getCallToAction2() {
        return this.callToAction2;
    }

    public final com.facebook.ads.MediaView getNativeAdIcon() {
        return this.nativeAdIcon;
    }

    public final com.facebook.ads.MediaView getNativeAdMedia() {
        return this.nativeAdMedia;
    }

    public final NativeAdLayout getNativeAdLayout() {
        return this.nativeAdLayout;
    }

    public final TextView getSponsoredLabel() {
        return this.sponsoredLabel;
    }

    public final TextView getAdTitle() {
        return this.adTitle;
    }
}
