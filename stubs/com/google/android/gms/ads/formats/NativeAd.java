// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAd (not served here):
// the type of an ad's images.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
