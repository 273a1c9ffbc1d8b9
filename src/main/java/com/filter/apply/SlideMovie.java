package com.filter.apply;

import com.filter.apply.effect.Effect;
import com.filter.apply.image.LoadScheduler;
import com.filter.apply.render.GlCanvas;

import java.util.List;

/**
 * A slideshow: a movie of segments drawn on a GlCanvas, with the photos and the transition
 * style it was built from.
 */
public class SlideMovie extends Movie<GlCanvas> {
    public final LoadScheduler photoSource;
    public final MovieFactory.MovieType movieType;

    public SlideMovie(LoadScheduler photoSource, List<Effect<GlCanvas>> segments, MovieFactory.MovieType movieType) {
        super(photoSource, segments, MovieFactory.PRELOAD_PHOTOS);
        this.photoSource = photoSource;
        this.movieType = movieType;
    }
}
