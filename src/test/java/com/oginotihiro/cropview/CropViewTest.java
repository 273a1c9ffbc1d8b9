/*
 * Writes a striped PNG and loads it into a 1:1 CropView the way the editor does, through CropUtil.
 * It checks that the output is the centred square of the image, also after a quarter turn, and
 * that saveOutput writes that square. NATIVE graphics mode keeps real pixels, so colours can be
 * read back.
 */
package com.oginotihiro.cropview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void outputIsTheCentredSquareOfTheTurnedImage() throws Exception {
        // 60x40: red left border, green middle 40 columns, blue right border.
        Bitmap source = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // The source is 60x40 with 10-column borders on each side, which leaves columns 10 to 49
        // green: exactly the centred 40x40 square.
        source.eraseColor(Color.GREEN);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 10; x++) {
                source.setPixel(x, y, Color.RED);
                source.setPixel(59 - x, y, Color.BLUE);
            }
        }
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // As the photo editor sets the crop view up.
        CropView view = new CropView(context, null);
        view.source = Uri.fromFile(file);
        view.aspectX = 1;
        view.aspectY = 1;
        File found = CropUtil.getFromMediaUri(context, view.source);
        // The 40-pixel asserts below hold only if this sample size is 1 for a 60x40 image.
        view.sampleSize = CropUtil.calculateBitmapSampleSize(context, view.source);
        InputStream in = context.getContentResolver().openInputStream(view.source);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = view.sampleSize;
        view.setImageRotateBitmap(new RotateBitmap(BitmapFactory.decodeStream(in, null, options), CropUtil.getExifRotation(found)));
        CropUtil.closeSilently(in);

        Bitmap square = view.getOutput();
        assertEquals(40, square.getWidth());
        assertEquals(40, square.getHeight());
        // Square corners (0,0) and (39,39) map to source columns 10 and 49, the edges of the green
        // band, so any border bleed fails.
        assertEquals(Color.GREEN, square.getPixel(0, 0));
        assertEquals(Color.GREEN, square.getPixel(39, 39));

        // Turned a quarter, the image is 40x60 and the square is its middle rows.
        view.setImageRotateBitmap(new RotateBitmap(source, 90));
        Bitmap turned = view.getOutput();
        assertEquals(40, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertEquals(Color.GREEN, turned.getPixel(20, 0));

        Uri saved = Uri.fromFile(new File(context.getCacheDir(), "cropped"));
        // saveOutput must report true, and the file must decode back at the square's width of 40.
        assertTrue(CropUtil.saveOutput(context, saved, square));
        assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }
}
