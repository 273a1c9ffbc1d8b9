package com.filter.apply.graphics.effect;

import android.graphics.Bitmap;

/**
 * The identity effect: hands the scaled source back unchanged.
 */
final class DefaultBitmapEffect implements BitmapEffect {
    @Override
    public Bitmap apply(Bitmap bitmap, float ratio) {
        // Returns the same instance, not a copy; ratio is not used.
        return bitmap;
    }
}
