package com.facebook.ads;

/*
 * A plain stand-in for Facebook Audience Network (com.facebook.ads), whose real ad code is a dex
 * it loads at run time, which can't run here: a load error.
 * No ads are served: every load reports an error to its listener, nothing is ever loaded, and show
 * does nothing.
 */
public class AdError {

    /** The error every load of the stand-ins reports. */
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    /**
     * Keeps the code but offers no getErrorCode, which the library's AdError has.
     */
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
