// Stand-in for the crop library's com.oginotihiro.cropview.RotateBitmap (not served here): a bitmap
// with the rotation, in degrees, it is to be shown with.
package com.oginotihiro.cropview;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotateBitmap {

    private final Bitmap bitmap;
    private final int rotation;

    public RotateBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation % 360;
    }

    /** The bitmap turned by its rotation; null for no bitmap. */
    Bitmap rotated() {
        if (bitmap == null || rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
