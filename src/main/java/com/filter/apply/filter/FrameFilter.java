package com.filter.apply.filter;

import com.filter.apply.Movie;
import com.filter.apply.gl.FrameBuffer;

/**
 * A post-processing pass from one frame buffer to another. Renderers release it with every GL
 * context, so it builds its GL objects again on the next apply.
 */
public interface FrameFilter {
    /**
     * elapsedMs is the time into the movie in milliseconds; src and dst must both have been sized
     * with setSize on the current context.
     */
    void apply(Movie movie, int elapsedMs, FrameBuffer src, FrameBuffer dst);

    /**
     * Runs with the GL context going away, so the filter forgets its objects and builds them again
     * on the next apply.
     */
    void release();
}
