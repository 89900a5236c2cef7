package com.google.android.gms.ads;

/*
 * A plain stand-in for Google Mobile Ads (play-services-ads, old API), which can't be had here:
 * banner sizes.
 * No ads are served: every load reports a failure to its listener, nothing is ever loaded, and
 * show does nothing.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
