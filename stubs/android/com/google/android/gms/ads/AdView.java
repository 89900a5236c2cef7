package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/*
 * A plain stand-in for Google Mobile Ads (play-services-ads, old API), which can't be had here: a
 * banner view that stays empty.
 * No ads are served: every load reports a failure to its listener, nothing is ever loaded, and
 * show does nothing.
 */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The listener is read when the failure is reported, so one set after this call hears it. */
    public void loadAd(AdRequest adRequest) {
        // No check that size and unit ID are set; the real AdView throws IllegalStateException
        // without them.
        NoAd.failLater(() -> adListener);
    }
}
