// Stand-in for the crop library's com.oginotihiro.cropview.CropUtil (not served here): the file,
// Exif and stream helpers that the crop view's callers use.
package com.oginotihiro.cropview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CropUtil {

    /** Largest side, in pixels, of a bitmap decoded for the crop view. */
    private static final int MAX_SIDE = 2048;

    private CropUtil() {
    }

    /** The file behind a file:// or MediaStore content:// Uri, or null when there is none. */
    public static File getFromMediaUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        return new File(path);
                    }
                }
            } catch (RuntimeException e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /** The power-of-two sample size that brings the image's larger side to at most MAX_SIDE. */
    public static int calculateBitmapSampleSize(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeSilently(in);
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize <<= 1;
        }
        return sampleSize;
    }

    /** The rotation, in degrees, that the file's Exif orientation asks for; 0 without one. */
    public static int getExifRotation(File file) {
        if (file == null) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** Writes the bitmap as a JPEG to the Uri; false when there is no bitmap or it cannot be written. */
    public static boolean saveOutput(Context context, Uri uri, Bitmap bitmap) {
        if (uri == null || bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = "file".equals(uri.getScheme())
                    ? new FileOutputStream(uri.getPath())
                    : context.getContentResolver().openOutputStream(uri);
            return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            closeSilently(out);
        }
    }
}
