/*
 * The constructor queries MediaStore's external image table, sorted by date added with the newest
 * first. It fills images with one Image per row, holding the path and the bucket name, and adds
 * each distinct bucket to names once. Callers read both lists straight after construction. If the
 * query returns no cursor, both lists stay empty.
 */
package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.objects.Image;

import java.util.ArrayList;

/** Reads the device's images from MediaStore, newest first, when it is built. */
public class AlbumLoader {
    public ArrayList<Image> images = new ArrayList<>();
    /** The album (bucket) names in the order they first appear. */
    public ArrayList<String> names = new ArrayList<>();

    public AlbumLoader(Context context) {
        // Only the first two columns are read below, by index: 0 is the file path and 1 is the
        // bucket name. Their order here must match those indexes.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                Image image = new Image(cursor.getString(0), cursor.getString(1));
                images.add(image);
                // A linear scan keeps the buckets in order of first appearance. A null bucket name
                // is added once, like any other name.
                if (!names.contains(image.album)) {
                    names.add(image.album);
                }
            }
        } finally {
            cursor.close();
        }
    }
}
