package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/*
 * A plain stand-in for Facebook Audience Network (com.facebook.ads), whose real ad code is a dex
 * it loads at run time, which can't run here: the ad choices view, a plain empty LinearLayout.
 * No ads are served: every load reports an error to its listener, nothing is ever loaded, and show
 * does nothing.
 */
public class AdOptionsView extends LinearLayout {

    public AdOptionsView(Context context, NativeAd ad, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
