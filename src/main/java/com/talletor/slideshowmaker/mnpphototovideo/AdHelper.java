package com.talletor.slideshowmaker.mnpphototovideo;

import android.app.Activity;
import android.content.Context;

/**
 * The screens' calls into the ad service: it loads and shows no ads, every ad call does nothing.
 * It also holds the screen size that the screens store here and read back for their layouts.
 */
public final class AdHelper {
    /**
     * Zero until a screen stores the size.
     */
    public static int screenWidth;
    public static int screenHeight;
    /** Which home button opened the current screen (0 a tool or the creator, 1 "my creation"). */
    public static int sourceType;
    /** 0: no interstitials; none is shown. */
    public static int adMode = 0;

    private AdHelper() {
    }

    public static void initialize(Context context) {
    }

    public static void preload(Context context) {
    }

    public static void initAds() {
    }

    public static void init() {
    }

    public static void showAd() {
    }

    public static void showAd(Activity activity) {
    }

    public static void showInterstitial() {
    }

    public static void requestAd() {
    }

    public static void onScreenOpened() {
    }
}
