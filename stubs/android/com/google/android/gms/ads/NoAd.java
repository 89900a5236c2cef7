package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/*
 * A plain stand-in for Google Mobile Ads (play-services-ads, old API), which can't be had here:
 * the shared helper that reports a failed load on the main thread, later, as the real SDK does.
 * No ads are served: every load reports a failure to its listener, nothing is ever loaded, and
 * show does nothing.
 */
final class NoAd {

    private NoAd() {
    }

    /** Runs the failure report on the main thread after the caller has returned. */
    static void later(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }
}
