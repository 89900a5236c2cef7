package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/*
 * A plain stand-in for Firebase Analytics, which can't be had here: logEvent keeps nothing and
 * sends nothing.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
    }
}
