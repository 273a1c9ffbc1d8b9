package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.model;

/**
 * The converter's preview: which video it plays and where it stood when paused.
 */
public class PlaybackState {
    public String videoPath;
    /**
     * Where the preview stood when paused, kept so it can seek back.
     */
    public int position;
}
