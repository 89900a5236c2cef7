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

    /** Reads the listener when the failure is reported, so one set after loadAd still hears it. */
    static void failLater(final Listened listened) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = listened.listener();
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    interface Listened {
        AdListener listener();
    }
}
