package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils;

import android.os.Environment;

/** App-wide flags and folders shared by the screens; one field for each value. */
public final class AppFlags {
    /** The app's folder on external storage; the export and the videos list use "MovieMaker". */
    public static String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MovieMaker";
    /** Ends with '/', file names are appended to it. */
    public static String videoDir = baseDir + "/Videos/";
    /**
     * Ends with '/' like videoDir. Both are fixed when the class loads, so a later change to
     * baseDir leaves them on the old folder.
     */
    public static String workDir = baseDir + "/Temp/";

    /** Picker and arrange screens: 0 new slideshow (opens the editor), 1 arrange and 2 add photos (hand the list back). */
    public static int pickerMode = 0;
    /** 1 while My Videos only previews a video (no delete, no "my creation" link). */
    public static int videoOpenMode = 0;
    /** 1 after Back from My Videos; the picker then shows its album list again. */
    public static int backNavigated = 0;
    /** 1 when the editor's photo list has changed and the movie must be rebuilt. */
    public static int photosChanged = 0;

    private AppFlags() {
    }
}
