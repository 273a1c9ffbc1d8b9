package com.filter.apply;

import com.filter.apply.effect.Effect;
import com.filter.apply.image.LoadScheduler;
import com.filter.apply.render.Canvas2;

import java.util.List;

/**
 * A slideshow: a pipeline of segments drawn on a Canvas2, with the photos and the transition
 * style it was built from.
 */
public class SlideMovie extends FilterPipeline<Canvas2> {
    public final LoadScheduler photoSource;
    public final MovieFactory.MovieType movieType;

    public SlideMovie(LoadScheduler photoSource, List<Effect<Canvas2>> segments, MovieFactory.MovieType movieType) {
        super(photoSource, segments, MovieFactory.PRELOAD_PHOTOS);
        this.photoSource = photoSource;
        this.movieType = movieType;
    }
}
