package com.google.android.gms.ads;

/*
 * A plain stand-in for Google Mobile Ads (play-services-ads, old API), which can't be had here:
 * the ad event listener, every callback empty.
 * No ads are served: every load reports a failure to its listener, nothing is ever loaded, and
 * show does nothing.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
