// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAdOptions (not served here).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/**
 * Holds nothing and drops the video options passed to setVideoOptions, which the SDK's options
 * keep.
 */
public class NativeAdOptions {

    NativeAdOptions() {
    }

    public static class Builder {

        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
