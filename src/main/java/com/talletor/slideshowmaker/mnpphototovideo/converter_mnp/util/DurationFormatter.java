package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.util;

/**
 * Formats a video's MediaStore duration for a list row.
 */
public final class DurationFormatter {

    /**
     * Uses the player's format, e.g. 65000 ms gives "01:05".
     */
    public static String formatDuration(int millis) {
        return PlayerTimeFormatter.formatTime(millis);
    }
}
