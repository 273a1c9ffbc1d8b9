package com.filter.apply.selection;

import com.filter.apply.Movie;
import com.filter.apply.effect.Effect;
import com.filter.apply.image.ImageRequest;

import java.util.List;

/**
 * 选择策略
 */
public interface SelectorStrategy {

    /**
     * Returns the requests to use for the effect within the movie.
     */
    List<ImageRequest> select(Movie movie, Effect effect);
}
