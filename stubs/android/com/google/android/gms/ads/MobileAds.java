package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/*
 * A plain stand-in for Google Mobile Ads (play-services-ads, old API), which can't be had here:
 * initialisation does nothing; the rewarded video object never loads an ad.
 * No ads are served: every load reports a failure to its listener, nothing is ever loaded, and
 * show does nothing.
 */
public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new object each call, unlike the real shared instance.
        return new RewardedVideoAd(context);
    }
}
