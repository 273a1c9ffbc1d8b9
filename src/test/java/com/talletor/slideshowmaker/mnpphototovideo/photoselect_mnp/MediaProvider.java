/*
 * A ContentProvider backed by an in-memory SQLite database, registered by the tests under the
 * "media" authority. It holds images, video and audio tables with the columns the app queries. add
 * seeds rows, query keeps the last cursor so tests can check it was closed, and delete removes
 * rows. insert returns null and update returns 0, so those writes change nothing.
 */
package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** Test host's MediaStore: images, video and audio tables that answer the app's SQL selections. */
public class MediaProvider extends ContentProvider {
    /**
     * Static so tests can seed and inspect it directly; each onCreate replaces it with a fresh
     * database.
     */
    static SQLiteDatabase db;
    /**
     * The cursor most recently returned by query, kept so a test can assert the app closed it.
     */
    static Cursor last;

    @Override
    public boolean onCreate() {
        // create(null) gives a database held only in memory, so nothing persists between tests.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video", "audio"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT,"
                    + " date_added INTEGER, datetaken INTEGER, _display_name TEXT, duration INTEGER, title TEXT,"
                    + " artist TEXT, is_music INTEGER)");
        }
        return true;
    }

    /** content://media/external/images/media → images; the files Uri stands for the videos here. */
    private static String table(Uri uri) {
        // getPathSegments() excludes the authority, so for external/images/media index 1 is
        // "images".
        String kind = uri.getPathSegments().get(1);
        return kind.equals("file") ? "video" : kind;
    }

    /**
     * Fills only the path, bucket and both date columns, with the same value in each date column;
     * _id is assigned automatically and the other columns stay null.
     */
    static void add(String table, String path, String bucket, long date) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("bucket_display_name", bucket);
        values.put("date_added", date);
        values.put("datetaken", date);
        db.insert(table, null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Runs the selection with no GROUP BY or HAVING and stores the cursor in last before
        // returning it.
        return last = db.query(table(uri), projection, selection, args, null, null, sort);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A null Uri is what the editor test relies on to show a failed MediaStore insert.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
