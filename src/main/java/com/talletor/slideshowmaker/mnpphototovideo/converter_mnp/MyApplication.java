/*
 * Runs once per process, before any activity, and sets up process-wide services: Crashlytics crash
 * reporting, vector drawables from resources, the Audience Network ads SDK, a VM StrictMode
 * policy, and the shared Universal Image Loader. It then opens a private preferences file. The
 * static helpers read and write two boolean flags in that file through static fields that are
 * assigned only at the end of onCreate. Calling them earlier dereferences null.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AudienceNetworkAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.fabric.sdk.android.Fabric;


public class MyApplication extends Application {
    /**
     * Shared by the static helpers. Holds null until onCreate assigns it.
     */
    static SharedPreferences preferences;
    static SharedPreferences.Editor editor;

    public static DisplayImageOptions displayOptions;

    static {
        // Built in a static initializer so displayOptions exists before onCreate hands it to the
        // loader config.
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, halving decoded thumbnail
        // memory.
        displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).delayBeforeLoading(100)
                .cacheInMemory(true).cacheOnDisk(false).considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
                .handler(new Handler()).build();
    }

    /**
     * commit writes synchronously and blocks the caller until the disk write finishes. Nothing
     * shown here ever sets the flag back to false.
     */
    public static void markCheck() {
        editor.putBoolean("check", true).commit();
    }

    /**
     * Reads false until markCheck has run at least once in this install.
     */
    public static boolean isCheck() {
        return preferences.getBoolean("check", false);
    }

    /**
     * Writes a separate key from markCheck, so the two flags are independent.
     */
    public static void markChecked() {
        editor.putBoolean("checked", true).commit();
    }

    public static boolean isChecked() {
        return preferences.getBoolean("checked", false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        AudienceNetworkAds.initialize(this);
        // A VmPolicy built with no detect calls replaces any earlier VM policy and leaves no VM
        // checks enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // This init must happen before any displayImage call, such as those made by the video
        // cursor adapters. The pool lets four images load at once.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(displayOptions).threadPoolSize(4).build());
        // The preferences file is opened last, so the flag helpers only work once every earlier
        // setup step has returned.
        preferences = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        editor = preferences.edit();
    }
}
