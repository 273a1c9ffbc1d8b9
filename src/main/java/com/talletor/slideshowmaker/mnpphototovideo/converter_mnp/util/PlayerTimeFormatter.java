package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.util;

/**
 * Formats player times and turns a seek bar's whole percent back into a position.
 */
public final class PlayerTimeFormatter {

    /**
     * Renders milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatTime(long millis) {
        // Integer division drops leftover milliseconds. For example, 3725000 ms is 3725 s, which
        // gives "1:02:05".
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        String minSec = String.format("%02d:%02d", (seconds % 3600) / 60, seconds % 60);
        return hours > 0 ? hours + ":" + minSec : minSec;
    }

    /**
     * The inverse of PlayVideoActivity_mnp.calculateProgressPercent: whole percent of the whole
     * seconds, in milliseconds.
     */
    public static int progressToPosition(int progressPercent, int totalDurationMs) {
        // Seconds are truncated before and after scaling. For example, 50 percent of 125500 ms is
        // 125 s, then 62.5 becomes 62, giving 62000.
        return (int) (progressPercent / 100.0 * (totalDurationMs / 1000)) * 1000;
    }
}
