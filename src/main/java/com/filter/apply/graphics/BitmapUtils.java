/*
 * Geometry and allocation helpers for fitting a bitmap to a frame with a different aspect ratio.
 * computeCropRect gives the centred region of the bitmap to keep so that it fills the frame.
 * computeCropRectF gives the centred region of the frame that the whole bitmap occupies when
 * fitted inside it. Aspect ratios within 0.01 of each other count as equal.
 */
package com.filter.apply.graphics;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

public final class BitmapUtils {

    public static Rect computeCropRect(int bitmapWidth, int bitmapHeight,
                                        float frameWidth, float frameHeight) {
        Rect rect = new Rect();
        float frameScale = frameWidth / frameHeight;
        float scale = (bitmapWidth * 1.0f) / bitmapHeight;
        if (Math.abs(frameScale - scale) < 0.01) {
            // carry on...
            rect.left = 0;
            rect.top = 0;
            rect.right = bitmapWidth;
            rect.bottom = bitmapHeight;
        } else if (scale > frameScale) {
            // cut left & right
            float ratio = frameHeight / bitmapHeight;
            // Cut per side in bitmap pixels: a 200x100 bitmap in a 100x100 frame gives ratio 1 and
            // cutX 50, keeping columns 50 to 150.
            int cutX = (int)((bitmapWidth * ratio - frameWidth) / ratio / 2.0f);
            rect.left = cutX;
            rect.top = 0;
            rect.right = bitmapWidth - cutX;
            rect.bottom = bitmapHeight;
        } else {
            // cut top & bottom
            float ratio = frameWidth / bitmapWidth;
            // A 100x200 bitmap in a 100x100 frame gives ratio 1 and cutY 50, keeping rows 50 to
            // 150.
            int cutY = (int)((bitmapHeight * ratio - frameHeight) / ratio / 2.0f);
            rect.left = 0;
            rect.top = cutY;
            rect.right = bitmapWidth;
            rect.bottom = bitmapHeight - cutY;
        }
        return rect;
    }

    /**
     * Reuses rect when one is given, otherwise allocates a new one; coordinates are in frame
     * pixels.
     */
    public static RectF computeCropRectF(RectF rect, int bitmapWidth, int bitmapHeight,
                                         int frameWidth, int frameHeight) {
        final RectF rectRet = null != rect ? rect : new RectF();
        float frameScale = (float) frameWidth / frameHeight;
        float scale = (bitmapWidth * 1.0f) / bitmapHeight;
        if (Math.abs(frameScale - scale) < 0.01) {
            // carry on...
            rectRet.left = 0;
            rectRet.top = 0;
            rectRet.right = frameWidth;
            rectRet.bottom = frameHeight;
        } else if (scale > frameScale) {
            // cut top & bottom
            rectRet.left = 0;
            // Wider bitmap: full frame width and a height of frameWidth/scale, centred; a 200x100
            // bitmap in a 100x100 frame gives top 25 and bottom 75.
            rectRet.top = frameHeight / 2 - (int) (frameWidth / scale) / 2;
            rectRet.right = frameWidth;
            rectRet.bottom = frameHeight / 2 + (int) (frameWidth / scale) / 2;
        } else {
            // cut left & right
            rectRet.left = frameWidth / 2 - (int) (frameHeight * scale) / 2;
            rectRet.top = 0;
            rectRet.right = frameWidth / 2 + (int) (frameHeight * scale) / 2;
            rectRet.bottom = frameHeight;
        }
        return rectRet;
    }

    /**
     * Returns null instead of throwing when memory runs out; other errors still propagate.
     */
    public static Bitmap createBitmapSafe(int w, int h, Bitmap.Config config) {
        Bitmap ret = null;
        try {
            ret = Bitmap.createBitmap(w, h, config);
        } catch (OutOfMemoryError e) {
            ret = null;
        }

        return ret;
    }

    /** A bitmap that can be drawn: present, not recycled and not empty. */
    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }
}
