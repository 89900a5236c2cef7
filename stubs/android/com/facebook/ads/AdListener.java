package com.facebook.ads;

/*
 * A plain stand-in for Facebook Audience Network (com.facebook.ads), whose real ad code is a dex
 * it loads at run time, which can't run here: the ad event listener.
 * No ads are served: every load reports an error to its listener, nothing is ever loaded, and show
 * does nothing.
 */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
