// Stand-in for Facebook Audience Network's com.facebook.ads.AdIconView: a plain FrameLayout, so that
// layouts holding it inflate.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
