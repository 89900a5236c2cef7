package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/*
 * A plain stand-in for Facebook Audience Network (com.facebook.ads), whose real ad code is a dex
 * it loads at run time, which can't run here: the shared helper that reports the failed load on
 * the main thread, later, as the real SDK does.
 * No ads are served: every load reports an error to its listener, nothing is ever loaded, and show
 * does nothing.
 */
final class NoAd {

    private NoAd() {
    }

    /** Reads the listener when the error is reported, so one set after loadAd still hears it. */
    static void failLater(final Ad ad, final Listened listened) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = listened.listener();
                if (listener != null) {
                    listener.onError(ad, AdError.NO_FILL);
                }
            }
        });
    }

    interface Listened {
        AdListener listener();
    }
}
