// Stand-in for the crop library's RotateBitmap, com.oginotihiro.cropview.c_2 (not served here):
// a bitmap with the rotation, in degrees, it is to be shown with.
package com.oginotihiro.cropview;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class c_2 {

    private final Bitmap bitmap;
    private final int rotation;

    public c_2(Bitmap bitmap, int rotation) {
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
