// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.MediaView (not served here):
// a plain view, so that layouts holding it inflate.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
