/*
 * Process-wide holder for Android Resources, plus helpers that read an asset as text or decode it
 * as a bitmap. The single instance lives in Holder, and its public resources field must be
 * assigned before any getter or helper runs, because each of them reaches Resources through a
 * check that throws until then. Both helpers swallow IO errors by printing the stack trace, and
 * they close any stream they opened.
 */
package com.filter.apply.graphics;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class AppResources {

    public Resources resources;

    private AppResources() {
        // nothing
    }

    public final Resources getResources() {
        if (resources == null) {
            throw new RuntimeException("ApplicationResource never inited.");
        }
        return resources;
    }

    public final float getDensity() {
        if (resources == null) {
            throw new RuntimeException("ApplicationResource never inited.");
        }
        return resources.getDisplayMetrics().density;
    }

    public static String readAssetText(String fileName) {
        final AssetManager assets = Holder.getInstance().getResources().getAssets();
        final StringBuffer buffer = new StringBuffer();
        InputStream inputStream = null;
        try {
            inputStream = assets.open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped, so lines are joined with no separator; an asset holding
                // "a" and "b" on two lines yields "ab".
                buffer.append(line);
            }
        } catch (IOException e) {
            // On a read error, whatever text was read before the failure is returned.
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer.toString();
    }

    public static Bitmap loadAssetBitmap(String fileName) {
        final AssetManager assets = Holder.getInstance().getResources().getAssets();
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = assets.open(fileName);
            // The result is null if the asset cannot be opened or decoded.
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }


    public static final class Holder {

        /**
         * Created eagerly when Holder loads; the private constructor keeps other classes from
         * making another.
         */
        private static AppResources instance = new AppResources();

        public static AppResources getInstance() {
            return instance;
        }

    }

}
