/*
 * Edits a plain green photo and checks the pixels of the saved image. open() writes a 60x40 green
 * PNG, grants storage and starts the editor on that file's URI. Each test catches the saved bytes
 * through an output stream registered for a media URI, then decodes them. The sticker test counts
 * red and dark pixels, which the green photo lacks. The crop test checks that a save first asks
 * for storage when it is denied, then yields a 40 by 40 square.
 */
package com.talletor.slideshowmaker.mnpphototovideo.imgedit_mnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;

import com.talletor.slideshowmaker.mnpphototovideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditActivityTest {

    private ImageEditActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // Pure green has no red and a channel sum of 255, so the photo counts toward neither pixel
        // tally below.
        photo.eraseColor(Color.GREEN);
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, ImageEditActivity.class).putExtra("ImageUri", Uri.fromFile(file));
        ActivityController<ImageEditActivity> controller = Robolectric.buildActivity(ImageEditActivity.class, intent);
        return controller.setup().get();
    }

    @Test
    public void textAndEmojiStickersAreInTheSavedImage() throws Exception {
        ImageEditActivity activity = open();
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Bytes the editor writes to this URI land in the buffer, so the saved image can be
        // decoded.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), saved);

        GridView emojis = (GridView) activity.findViewById(R.id.emoji_recycler);
        // Tapping the first cell places the first emoji on the photo.
        emojis.performItemClick(null, 0, 0);
        activity.TextClicked(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.customName)).setText("Hi");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.saveTextViewClicked(null);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(result.getStringExtra("Uri"));
        Bitmap image = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        int emoji = 0, text = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int c = image.getPixel(x, y);
                // Strong red with little green marks an emoji pixel, since the green photo has red
                // 0.
                if (Color.red(c) > 200 && Color.green(c) < 80) emoji++;
                // A channel sum under 90 marks a near-black text pixel.
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 90) text++;
            }
        }
        // More than 100 red pixels and more than 20 dark pixels show that both stickers reached
        // the saved image.
        assertTrue("emoji pixels " + emoji, emoji > 100);
        assertTrue("text pixels " + text, text > 20);
    }

    @Test
    public void cropHandsBackTheSquareOfThePhoto() throws Exception {
        ImageEditActivity activity = open();
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), saved);

        activity.CropClicked(null);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.saveTextViewClicked(null); // asks for storage first
        // The denied save requests storage permission instead of saving.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.saveTextViewClicked(null);
        // Saving finishes in background work, so up to 100 rounds of 20 ms, about 2 s, idle the
        // looper until the activity is finishing.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap image = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        // Cropping the 60x40 photo to a square keeps its shorter side, giving 40 by 40.
        assertEquals(40, image.getWidth());
        assertEquals(40, image.getHeight());
    }
}
