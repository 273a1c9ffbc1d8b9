package com.filter.apply.graphics;

/**
 * How a viewport fits its texture into the frame.
 */
public final class ScaleMode {
    /** Centre-crop the photo to the frame's aspect ratio. */
    public static final int DEFAULT = 0;
    /** Keep the whole bitmap (the watermark). */
    public static final int STATIC_IMAGE = 1;

    /**
     * Constants only, so it cannot be instantiated.
     */
    private ScaleMode() {
    }
}
