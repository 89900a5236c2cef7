package com.google.android.gms.ads.reward;

/*
 * A plain stand-in for Google Mobile Ads (play-services-ads, old API), which can't be had here:
 * the reward of a watched video; none is ever given.
 * No ads are served: every load reports a failure to its listener, nothing is ever loaded, and
 * show does nothing.
 */
public interface RewardItem {
}
