/*
 * Supplies the real media files and the MediaStore data that the tests run against. ffmpeg writes
 * each clip and ffprobe measures it. The measured length goes into the shadow
 * MediaMetadataRetriever and into the video rows. The nested provider is registered under
 * MediaStore's authority and answers the app's queries from an in-memory SQLite database, which
 * the add helpers fill directly. await and pickFirstVideo drive the main looper so that background
 * loads finish before assertions read views. Each command helper goes through run, which throws on
 * a nonzero exit.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.talletor.slideshowmaker.mnpphototovideo.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Test helpers: real clips made and measured by Debian's ffmpeg/ffprobe, and a MediaStore provider
 * that runs the app's selections through SQLite as a device's media provider does.
 */
public final class MediaFixture {

    /** The media provider: one table per media type, a path in one row at most; "file" deletes from both. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Created in onCreate; addVideo and addSong write to it directly, bypassing insert.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each registered provider starts empty.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT, duration INTEGER,"
                    + " bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER)");
            // The UNIQUE constraint on _data makes a second audio row with the same path fail.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, title TEXT, _display_name TEXT, artist TEXT,"
                    + " album TEXT, duration INTEGER, year INTEGER, date_added INTEGER, album_id INTEGER, artist_id INTEGER, track INTEGER,"
                    + " is_music INTEGER DEFAULT 1, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, mime_type TEXT, _size INTEGER)");
            return true;
        }

        String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(table(uri));
            // The app's selection, arguments and sort order go straight into SQLite, so a column
            // missing from the schema fails here just as it would in real SQL.
            return builder.query(db, projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert(table(uri), null, values);
            // SQLiteDatabase.insert returns -1 when the insert fails, for example on a duplicate
            // audio path, and then no URI is returned.
            return id < 0 ? null : ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // file has no table of its own, so its deletes run the same selection on both tables
            // and return the summed count.
            if (!table(uri).equals("file")) return db.delete(table(uri), selection, args);
            return db.delete("video", selection, args) + db.delete("audio", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // No rows change, and 0 reports that.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    public static MediaProvider registerMediaProvider() {
        // Registered under the MediaStore authority so that the app's content resolver queries
        // reach this provider.
        return Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY).get();
    }

    /** Adds a video row in the given bucket, as the media scanner would. */
    public static void addVideo(MediaProvider provider, File file, String bucket) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("title", file.getName());
        // ffprobe measures the duration, so the row holds the clip's real length in milliseconds.
        values.put("duration", durationMs(file));
        // The same folder name always yields the same id, so rows in one bucket group together.
        values.put("bucket_id", bucket.hashCode());
        values.put("bucket_display_name", bucket);
        // The capture time is taken from the file's modification time.
        values.put("datetaken", file.lastModified());
        provider.db.insert("video", null, values);
    }

    public static void addSong(MediaProvider provider, File file, String title, String artist, String album) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        // A duplicate path makes this insert fail quietly, because it returns -1 rather than
        // throwing.
        provider.db.insert("audio", null, values);
    }

    /** Runs a command and returns its standard output; throws when it fails. */
    public static String run(String... command) throws Exception {
        // Standard error is kept separate and is not read; -v error limits ffmpeg and ffprobe to
        // error messages there.
        Process process = new ProcessBuilder(command).redirectErrorStream(false).start();
        StringBuilder out = new StringBuilder();
        // Output is drained before waitFor, so a full pipe cannot stall the child process while it
        // is awaited.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) out.append(line).append('\n');
        }
        if (process.waitFor() != 0) throw new IllegalStateException("failed: " + Arrays.toString(command));
        // Trimmed so that a single printed value, such as ffprobe's duration, parses directly.
        return out.toString().trim();
    }

    /** A short H.264 clip with a tone in the given audio codec; its length is registered for the host. */
    public static File makeVideo(File file, String audioCodec, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // testsrc makes 64x48 video at 10 fps and sine makes a tone, both the given number of
        // seconds long; -shortest ends the file with the shorter stream.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=64x48:rate=10",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", "libx264", "-c:a", audioCodec, "-shortest",
                file.getPath());
        // Registering lets the app's MediaMetadataRetriever, shadowed by Robolectric, report the
        // real length.
        register(file);
        return file;
    }

    public static File makeMp3(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // ffmpeg picks the output format from the file's extension.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=" + seconds, file.getPath());
        register(file);
        return file;
    }

    static void register(File file) throws Exception {
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs(file)));
    }

    /**
     * ffprobe prints the duration in seconds, for example 2.005, and 1000 × 2.005 rounds to 2005
     * ms.
     */
    public static long durationMs(File file) throws Exception {
        return Math.round(1000 * Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries",
                "format=duration", "-of", "csv=p=0", file.getPath())));
    }

    /**
     * Prints the codec name of the first audio stream, a:0.
     */
    public static String codec(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries", "stream=codec_name",
                "-of", "csv=p=0", file.getPath());
    }

    /** Runs the main looper until the condition holds (background work included), for up to a minute. */
    public static <T> T await(Callable<T> condition) throws Exception {
        // 3000 rounds with a 20 ms sleep each come to about a minute, plus the time spent on
        // looper work.
        for (int i = 0; i < 3000; i++) {
            // Idling runs posted main-thread work, such as results that background tasks deliver,
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Both null and Boolean.FALSE mean "not yet", so a condition can return either an
            // object to wait for or a boolean.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Taps the first folder, then its first video, in one of the two video pickers. */
    public static Intent pickFirstVideo(Activity picker) throws Exception {
        ListView folders = picker.findViewById(R.id.folder_listview);
        // The lists load in the background, so each adapter is awaited before its row is tapped.
        await(() -> folders.getAdapter());
        folders.performItemClick(null, 0, 0);
        ListView videos = picker.findViewById(R.id.video_listview);
        await(() -> videos.getAdapter());
        videos.performItemClick(null, 0, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
