/*
 * Keeps a scaled copy of a bitmap and renders it through a DefaultBitmapEffect for a given
 * progress, storing the latest output.
 */
package com.filter.apply.graphics.effect;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EffectPipeline {

    static final int CORE_COUNT = Runtime.getRuntime().availableProcessors();
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(CORE_COUNT);

    private final Bitmap source;
    private final BitmapEffect effect;
    private Bitmap result;

    public EffectPipeline(Bitmap bitmap, float factor) {
        try {
            Matrix matrix = new Matrix();
            matrix.setScale(factor, factor);
            // Scales both axes by factor with filtering; for example, 0.5 turns 800x600 into
            // 400x300.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            // keep the unscaled bitmap
        }
        this.source = bitmap;
        this.effect = new DefaultBitmapEffect();
    }

    public final Bitmap apply(int progress) {
        // The int progress is widened to the float ratio the effect takes.
        result = effect.apply(source, progress);
        return result;
    }

}
