package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/*
 * A plain stand-in for Facebook Audience Network (com.facebook.ads), whose real ad code is a dex
 * it loads at run time, which can't run here: a banner view that stays empty.
 * No ads are served: every load reports an error to its listener, nothing is ever loaded, and show
 * does nothing.
 */
public class AdView extends RelativeLayout implements Ad {

    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        // The placement id and size are ignored here, unlike the library's banner.
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        NoAd.failLater(this, () -> adListener);
    }

    @Override
    public void destroy() {
    }
}
