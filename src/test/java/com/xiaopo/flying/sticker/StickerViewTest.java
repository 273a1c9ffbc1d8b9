/*
 * Renders StickerView into a 100x100 bitmap with native graphics and checks individual pixels. A
 * 20x20 red sticker centred in the view covers x and y from 40 to 59. Unlocked, a white border is
 * drawn over its left edge at x=40; locked, the red fill shows there instead, and pixels outside
 * the sticker stay transparent.
 */
package com.xiaopo.flying.sticker;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    private static Bitmap capture(View view) {
        // A new ARGB_8888 bitmap starts transparent, so untouched pixels read as
        // Color.TRANSPARENT.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void drawsAnAddedStickerCentredAndItsBorderOnlyWhileUnlocked() {
        StickerView view = new StickerView(RuntimeEnvironment.getApplication(), null);
        // Exact 100x100 specs put the view centre at (50,50), so a centred 20x20 sticker spans 40
        // to 59 on each axis.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        ShapeDrawable red = new ShapeDrawable();
        red.getPaint().setColor(Color.RED);
        red.setIntrinsicWidth(20);
        red.setIntrinsicHeight(20);
        view.addSticker(new DrawableSticker(red));

        view.setLocked(false);
        // (40,50) lies on the sticker's left edge, where the unlocked border is drawn in white.
        assertEquals(Color.WHITE, capture(view).getPixel(40, 50));

        view.setLocked(true); // as the editor does before it captures the layout
        Bitmap locked = capture(view);
        // (40,50) and (59,59) fall inside the sticker at two opposite edges, while (30,50) lies
        // ten pixels to its left.
        assertEquals(Color.RED, locked.getPixel(40, 50));
        assertEquals(Color.RED, locked.getPixel(59, 59));
        assertEquals(Color.TRANSPARENT, locked.getPixel(30, 50));
    }
}
