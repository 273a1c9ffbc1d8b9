package com.talletor.slideshowmaker.mnpphototovideo;

/** App helpers. */
public final class AppUtils {
    /**
     * Static helpers only; it cannot be instantiated.
     */
    private AppUtils() {
    }

    /** Called when the photo picker opens; it does nothing. */
    public static void check() {
    }
}
