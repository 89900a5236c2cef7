package com.google.android.gms.ads;

/*
 * A plain stand-in for Google Mobile Ads (play-services-ads, old API), which can't be had here: an
 * ad request carries nothing.
 * No ads are served: every load reports a failure to its listener, nothing is ever loaded, and
 * show does nothing.
 */
public final class AdRequest {

    /** The error code the stand-ins report: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
