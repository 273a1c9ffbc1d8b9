package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.e;

import com.c.a.b.a.d;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AudienceNetworkAds;

/**
 * Sets up crash reporting, ads and the image loader once per process, and holds the shared prefs
 * used by the static check flags.
 */
public class MyApplication extends Application {
    /**
     * Null until onCreate runs; the static check helpers fail if called before that.
     */
    static SharedPreferences preferences;
    static SharedPreferences.Editor editor;

    public static c_2 displayOptions;

    static {
        // Built in a static initializer so displayOptions exists before onCreate hands it to the
        // loader config.
        c_2.a_2 builder = new c_2.a_2();
        builder.g = true;
        builder.l = 100;
        builder.h = true;
        builder.i = false;
        builder.m = false;
        builder.j = d.d;
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, halving decoded thumbnail
        // memory.
        Bitmap.Config config = Bitmap.Config.RGB_565;
        if (config == null) {
            throw new IllegalArgumentException("bitmapConfig can't be null");
        }
        builder.k.inPreferredConfig = config;
        builder.r = new Handler();
        displayOptions = builder.a();
    }

    /**
     * commit writes synchronously and blocks the caller until the flag is stored.
     */
    public static void markCheck() {
        editor.putBoolean("check", true).commit();
    }

    public static boolean isCheck() {
        return preferences.getBoolean("check", false);
    }

    public static void markChecked() {
        editor.putBoolean("checked", true).commit();
    }

    public static boolean isChecked() {
        return preferences.getBoolean("checked", false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        a.a.a.a.c_2.a(this, new Crashlytics());
        e.k();
        AudienceNetworkAds.initialize(this);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        d_2 imageLoader = d_2.a();
        e_2.a_2 configBuilder = new e_2.a_2(this);
        configBuilder.e = displayOptions;
        // Only warns; the thread pool size set below still applies.
        if (configBuilder.b != null || configBuilder.c != null) {
            com.c.a.c.c_2.c("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        configBuilder.d = 4;
        imageLoader.a(configBuilder.a());
        // Prefs are opened last, so any use of the check helpers during the steps above would hit
        // null.
        preferences = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        editor = preferences.edit();
    }
}
