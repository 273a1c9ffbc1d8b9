package com.talletor.slideshowmaker.mnpphototovideo;

/** App helpers. */
public final class AppUtils {
    private AppUtils() {
    }

    /** Called when the photo picker opens; what it checks cannot be read from the code, so it does nothing. */
    public static void check() {
    }
}
