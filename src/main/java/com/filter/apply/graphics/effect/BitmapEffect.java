/*
 * Contract mapping a bitmap and a ratio to a resulting bitmap.
 */
package com.filter.apply.graphics.effect;

import android.graphics.Bitmap;

/**
 * 位图效果
 */
interface BitmapEffect {

    Bitmap apply(Bitmap bitmap, float ratio);
}
