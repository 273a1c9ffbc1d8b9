package com.filter.apply;

import com.filter.apply.effect.Effect;
import com.filter.apply.effect.ExpandingWipeSegment;
import com.filter.apply.effect.FadeSegment;
import com.filter.apply.effect.ImageSegment;
import com.filter.apply.effect.PhotoSegment;
import com.filter.apply.effect.PushSegment;
import com.filter.apply.effect.SlideSegment;
import com.filter.apply.effect.SlidingWipeSegment;
import com.filter.apply.effect.ZoomSegment;
import com.filter.apply.image.ImageRequest;
import com.filter.apply.image.LoadScheduler;
import com.filter.apply.render.GlCanvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Builds a slideshow from the photo source: one page per photo, joined in the given style by a
 * transition segment or by a wipe page that opens over the page before it.
 */
public final class MovieFactory {
    /** Photos loaded before playback starts. */
    public static final int PRELOAD_PHOTOS = 3;
    public static final int TRANSITION_MS = 1000;
    private static final Random RANDOM = new Random();

    public enum MovieType {
        RANDOM, WINDOW, SCALE_TRANS, GRADIENT, PUSH, SLIDE_SHOW, WINDOW_0, WINDOW_1, ANIM_A, ANIM_1,
        ANIM_IN, HORIZONTAL_TRANS, VERTICAL_TRANS, SCALE, RAMDOM_FIRST
    }

    private MovieFactory() {
    }

    /**
     * RANDOM uses one style, picked at random, for the whole movie; RAMDOM_FIRST (Mix) picks a
     * style for each join.
     */
    public static SlideMovie create(LoadScheduler photoSource, int msPerPhoto, MovieType type) {
        MovieType style = type == MovieType.RANDOM ? randomStyle() : type;
        List<Effect<GlCanvas>> segments = new ArrayList<Effect<GlCanvas>>();
        List<ImageRequest> photos = photoSource.requests;
        for (int i = 0; i < photos.size(); i++) {
            MovieType join = type == MovieType.RAMDOM_FIRST ? randomStyle() : style;
            Effect<GlCanvas> transition = i == 0 ? null : transition(join, i);
            if (transition != null) {
                segments.add(transition);
            }
            Effect<GlCanvas> page = page(join, i, msPerPhoto);
            page.setInputs(Collections.singletonList(photos.get(i)));
            segments.add(page);
        }
        return new SlideMovie(photoSource, segments, type);
    }

    private static MovieType randomStyle() {
        // the styles lie between RANDOM and RAMDOM_FIRST
        return MovieType.values()[1 + RANDOM.nextInt(MovieType.values().length - 2)];
    }

    private static Effect<GlCanvas> transition(MovieType type, int i) {
        switch (type) {
            case PUSH:
                return new PushSegment(11 + (i - 1) % 4, TRANSITION_MS);
            case HORIZONTAL_TRANS:
                return new PushSegment(i % 2 == 1 ? 13 : 14, TRANSITION_MS);
            case VERTICAL_TRANS:
                return new PushSegment(i % 2 == 1 ? 11 : 12, TRANSITION_MS);
            case SLIDE_SHOW:
                return new SlideSegment(7 + (i - 1) % 4, TRANSITION_MS);
            case SCALE_TRANS:
                return new ZoomSegment(ZoomSegment.MODE_PUSH, TRANSITION_MS);
            case ANIM_A:
                return new ZoomSegment(ZoomSegment.MODE_NONE, TRANSITION_MS);
            case GRADIENT:
            case ANIM_1:
            case ANIM_IN:
                return new FadeSegment(TRANSITION_MS);
            default:
                return null;
        }
    }

    /** Coordinates of the wipes' seams are in -1..1, y up. */
    private static Effect<GlCanvas> page(MovieType type, int i, int ms) {
        boolean odd = i % 2 == 1;
        switch (type) {
            case SCALE:
                return new PhotoSegment(ms, odd ? 1.2f : 1f, odd ? 1f : 1.2f);
            case ANIM_1:
                return new PhotoSegment(ms, 1f, 1.25f);
            case ANIM_IN:
                return new PhotoSegment(ms, 1.25f, 1f);
            case WINDOW:
                if (i == 0) break;
                return odd ? new ExpandingWipeSegment(0, 1, 0, -1, 0, 0, ms)
                        : new ExpandingWipeSegment(-1, 0, 1, 0, 0, 0, ms);
            case WINDOW_0:
                if (i == 0) break;
                return odd ? new ExpandingWipeSegment(-1, -1, 1, 1, 0, 0, ms)
                        : new ExpandingWipeSegment(-1, 1, 1, -1, 0, 0, ms);
            case WINDOW_1:
                if (i == 0) break;
                return odd ? new SlidingWipeSegment(-1, -0.5f, 1, -0.5f, 1f, ms)
                        : new SlidingWipeSegment(-0.5f, -1, -0.5f, 1, 1f, ms);
            default:
                break;
        }
        return new ImageSegment(ms);
    }
}
