package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/*
 * A plain stand-in for Facebook Audience Network (com.facebook.ads), whose real ad code is a dex
 * it loads at run time, which can't run here: the media or icon view of a native ad, a plain empty
 * view.
 * No ads are served: every load reports an error to its listener, nothing is ever loaded, and show
 * does nothing.
 */
public class MediaView extends RelativeLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
