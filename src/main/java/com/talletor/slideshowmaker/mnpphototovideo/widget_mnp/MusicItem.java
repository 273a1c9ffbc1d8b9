package com.talletor.slideshowmaker.mnpphototovideo.widget_mnp;

import android.net.Uri;

/** One entry of the music menu: its icon, its label and the track. */
public class MusicItem {
    public final int icon;
    public final String name;
    /**
     * This is the track itself; the menu only shows the icon and name.
     */
    public final Uri uri;

    public MusicItem(int icon, String name, Uri uri) {
        this.icon = icon;
        this.name = name;
        this.uri = uri;
    }
}
