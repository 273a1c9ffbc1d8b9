// Stand-in for the sticker library's com.xiaopo.flying.sticker.Sticker (not served here): an item
// that a StickerView draws over its children, placed by its matrix.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class Sticker {

    final Matrix matrix = new Matrix();
    boolean placed;

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the sticker at (0, 0)..(getWidth(), getHeight()); the view applies the matrix. */
    public abstract void draw(Canvas canvas);

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }
}
