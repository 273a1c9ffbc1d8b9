package com.talletor.slideshowmaker.mnpphototovideo.cutternmergerr_mnp.Model;

import android.app.Activity;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * One device song as SongLibrary lists, sorts and filters it; the texts are never null.
 */
public class Song {
    public String title;
    public String artist;
    public String album;
    public String path;
    public int year;
    public long duration;

    /** Reads every row of a cursor over SongLibrary's song projection. */
    public static List<Song> fromCursor(Cursor cursor, Activity activity) {
        List<Song> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Song song = new Song();
            // The empty fallback keeps the four texts non-null, so sorting and filtering need no
            // null checks.
            song.title = SongLibrary.valueOrFallback(cursor.getString(cursor.getColumnIndex("title")), "");
            song.artist = SongLibrary.valueOrFallback(cursor.getString(cursor.getColumnIndex("artist")), "");
            song.album = SongLibrary.valueOrFallback(cursor.getString(cursor.getColumnIndex("album")), "");
            song.path = SongLibrary.valueOrFallback(cursor.getString(cursor.getColumnIndex("_data")), "");
            // Year and duration are read as numbers and get no fallback.
            song.year = cursor.getInt(cursor.getColumnIndex("year"));
            song.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            list.add(song);
        }
        return list;
    }
}
