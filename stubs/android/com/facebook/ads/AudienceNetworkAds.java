package com.facebook.ads;

import android.content.Context;

/*
 * A plain stand-in for Facebook Audience Network (com.facebook.ads), whose real ad code is a dex
 * it loads at run time, which can't run here: initialisation does nothing.
 * No ads are served: every load reports an error to its listener, nothing is ever loaded, and show
 * does nothing.
 */
public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }

    /** The stand-in starts no ads process, so this is never one. */
    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
