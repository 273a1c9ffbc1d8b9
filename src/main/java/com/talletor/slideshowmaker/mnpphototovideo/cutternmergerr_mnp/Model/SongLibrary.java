/*
 * Keeps a process-wide, in-memory catalogue of the device's audio tracks, read from the MediaStore
 * and shared through static lists. loadSongs is the entry point. When storage access is held, it
 * clears the lists and queries external audio by title. It converts the rows with Song.fromCursor,
 * copies tracks under one folder segment into two filtered lists, then re-sorts the main list by a
 * stored preference. Without access it may request both storage permissions. getSongs hands out
 * the live list, so callers see each reload.
 */
package com.talletor.slideshowmaker.mnpphototovideo.cutternmergerr_mnp.Model;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members; every collection is created once in the static block and then
 * refilled in place.
 */
public final class SongLibrary {
    private static final List<Song> songs;
    /**
     * Both filtered lists are rebuilt from songs on each load and receive the same matching
     * tracks.
     */
    private static final List<Song> smoothPlayerSongs;
    private static final List<Song> smoothPlayerSongsAlt;
    private static final List<Song> folderSongs;
    private static final List<Object> sortableItems;
    private static final List<Object> mixedItems;
    /**
     * The three count maps are keyed by MediaStore id; the getters below answer 0 for any id not
     * present.
     */
    private static final Map<Long, Integer> albumCountByArtist;
    private static final Map<Long, Integer> trackCountByArtist;
    private static final Map<Long, Integer> trackCountByAlbum;
    /**
     * The two song projections differ only in the second column, audio_id versus _id; loadSongs
     * queries with SONG_PROJECTION.
     */
    private static final String[] SONG_PROJECTION_WITH_AUDIO_ID = new String[]{"title", "audio_id", "artist", "album", "duration", "_data", "year", "date_added", "album_id", "artist_id", "track"};
    private static final String[] SONG_PROJECTION = new String[]{"title", "_id", "artist", "album", "duration", "_data", "year", "date_added", "album_id", "artist_id", "track"};
    private static final String[] ALBUM_PROJECTION = new String[]{"_id", "album", "artist_id", "artist", "maxyear", "album_art", "numsongs"};
    private static final String[] ARTIST_PROJECTION = new String[]{"_id", "artist", "number_of_albums", "number_of_tracks"};
    private static final String[] PLAYLIST_PROJECTION = new String[]{"_id", "name"};
    private static final String[] GENRE_PROJECTION = new String[]{"_id", "name"};
    private static final ArrayList<LibraryListener> listeners = new ArrayList<>();

    /**
     * contains uses equals, so adding an already registered listener leaves a single entry.
     */
    public static void addListener(LibraryListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public static void removeListener(LibraryListener l) {
        listeners.remove(l);
    }

    // The listener interface declares no callbacks, so nothing is invoked here.
    private static void notifyListeners() {
        for (LibraryListener l : listeners) {
        }
    }

    public static void loadSongs(Activity activity) {
        boolean granted = false;
        // Below API 23 permissions are granted at install, so no runtime check runs; otherwise
        // both must be granted, e.g. read granted but write denied leaves granted false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            granted = true;
        }
        if (granted) {
            // Clearing first means a null or empty query leaves the lists empty rather than
            // holding the previous load.
            sortableItems.clear();
            songs.clear();
            folderSongs.clear();
            smoothPlayerSongs.clear();
            smoothPlayerSongsAlt.clear();
            List<Song> storedSongs;
            // The provider returns rows in title order; a null cursor is treated as an empty
            // library.
            Cursor userSongCursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_PROJECTION, null, null, "title ASC");
            if (userSongCursor == null) {
                storedSongs = new ArrayList<>();
            } else {
                activity.getResources();
                storedSongs = Song.fromCursor(userSongCursor, activity);
                userSongCursor.close();
            }
            songs.clear();
            songs.addAll(storedSongs);
            // The filters read songs, so they must run after songs is refilled; running before the
            // preference sort, they keep the query's title order.
            List<Song> smoothSongs = filterSmoothPlayerSongsAlt();
            smoothPlayerSongs.clear();
            smoothPlayerSongs.addAll(smoothSongs);
            List<Song> smoothSongsAlt = filterSmoothPlayerSongs();
            smoothPlayerSongsAlt.clear();
            smoothPlayerSongsAlt.addAll(smoothSongsAlt);
            notifyListeners();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // The default is sort_a_z, and an unrecognised value skips every branch, leaving the
            // query's title-ascending order.
            String sortOrder = prefs.getString("songsorting", "sort_a_z");
            if (sortOrder.contentEquals("sort_a_z")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public final int compare(Song lhs, Song rhs) {
                        // String.compareTo is case-sensitive, so "Zebra" sorts before "apple".
                        return lhs.title.compareTo(rhs.title);
                    }
                });
            } else if (sortOrder.contentEquals("sort_z_a")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public final int compare(Song lhs, Song rhs) {
                        return rhs.title.compareTo(lhs.title);
                    }
                });
            } else if (sortOrder.contentEquals("sort_album")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public final int compare(Song lhs, Song rhs) {
                        // Collections.sort is stable, so tracks on the same album keep their title
                        // order.
                        return lhs.album.compareTo(rhs.album);
                    }
                });
            } else if (sortOrder.contentEquals("sort_artist")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public final int compare(Song lhs, Song rhs) {
                        return lhs.artist.compareTo(rhs.artist);
                    }
                });
            } else if (sortOrder.contentEquals("sort_year")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public final int compare(Song lhs, Song rhs) {
                        // Arguments are swapped to sort newest first, e.g. 2019 before 2005; equal
                        // years keep title order.
                        return Integer.valueOf(rhs.year).compareTo(Integer.valueOf(lhs.year));
                    }
                });
            } else if (sortOrder.contentEquals("sort_duration")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public final int compare(Song lhs, Song rhs) {
                        // Also reversed, giving longest first: a track with duration 300000
                        // precedes one with 180000.
                        return Long.valueOf(rhs.duration).compareTo(Long.valueOf(lhs.duration));
                    }
                });
            }
            // The raw sort uses natural ordering, so every element must be Comparable; an empty
            // list sorts without effect.
            Collections.sort((List) sortableItems);
            notifyListeners();
            // Both the logging and non-logging paths end the method here, so the permission
            // request below runs only when access was missing.
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("prefAllowLogging", false)) {
                for (Object o : sortableItems) {
                }
                return;
            }
            return;
        }
        // The permission request below is made only when neither permission asks for a rationale.
        if (activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) || activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            granted = true;
        }
        if (!granted) {
            // Request code 101 is the one Mp3Cutter_mnp.onRequestPermissionsResult answers.
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        }
    }

    /**
     * Maps null or "<unknown>" to the fallback, e.g. ("<unknown>", "Unknown artist") returns
     * "Unknown artist"; other values pass through unchanged.
     */
    protected static String valueOrFallback(String value, String fallback) {
        return (value == null || value.equals("<unknown>")) ? fallback : value;
    }

    /**
     * Returns the shared list itself, so a caller's changes alter the catalogue every other caller
     * sees.
     */
    public static List<Song> getSongs() {
        return songs;
    }

    protected static int getTrackCountByAlbum(long albumId) {
        // Checking containsKey first avoids unboxing a null Integer on a missing key.
        if (trackCountByAlbum.containsKey(albumId)) {
            return trackCountByAlbum.get(albumId);
        }
        return 0;
    }

    protected static int getAlbumCountByArtist(long artistId) {
        if (albumCountByArtist.containsKey(artistId)) {
            return albumCountByArtist.get(artistId);
        }
        return 0;
    }

    protected static int getTrackCountByArtist(long artistId) {
        if (trackCountByArtist.containsKey(artistId)) {
            return trackCountByArtist.get(artistId);
        }
        return 0;
    }

    private static List<Song> filterSmoothPlayerSongs() {
        List<Song> listSelectedSongs = new ArrayList();
        for (int i = 0; i < songs.size(); i++) {
            // A case-sensitive substring test anywhere in the path:
            // "/sdcard/SmoothMusicPlayer/a.mp3" matches, "/sdcard/smoothmusicplayer/a.mp3" does
            // not.
            if (songs.get(i).path.contains("SmoothMusicPlayer/")) {
                listSelectedSongs.add(songs.get(i));
            }
        }
        return listSelectedSongs;
    }

    private static List<Song> filterSmoothPlayerSongsAlt() {
        List<Song> listSelectedSongs = new ArrayList();
        for (int i = 0; i < songs.size(); i++) {
            // Uses the same test as the other filter, so both calls return equal lists.
            if (songs.get(i).path.contains("SmoothMusicPlayer/")) {
                listSelectedSongs.add(songs.get(i));
            }
        }
        return listSelectedSongs;
    }

    static {
        // Runs once when the class loads, before any static method can touch the collections.
        sortableItems = new ArrayList();
        mixedItems = new ArrayList();
        songs = new ArrayList();
        smoothPlayerSongs = new ArrayList();
        smoothPlayerSongsAlt = new ArrayList();
        folderSongs = new ArrayList();
        albumCountByArtist = new HashMap();
        trackCountByArtist = new HashMap();
        trackCountByAlbum = new HashMap();
    }

    /**
     * Declares no methods, so listeners are only held and compared by equality.
     */
    public interface LibraryListener {
    }
}
