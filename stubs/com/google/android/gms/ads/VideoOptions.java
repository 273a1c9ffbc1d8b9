// Stand-in for Google Mobile Ads' com.google.android.gms.ads.VideoOptions (not served here).
package com.google.android.gms.ads;

public class VideoOptions {

    VideoOptions() {
    }

    public static class Builder {

        /**
         * Ignored here, unlike the library, which keeps the flag.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
