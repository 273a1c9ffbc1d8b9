package com.filter.apply.selection;

import com.filter.apply.FilterPipeline;
import com.filter.apply.effect.Effect;
import com.filter.apply.image.ImageRequest;

import java.util.List;

/**
 * 选择策略
 */
public interface SelectorStrategy {

    /**
     * Returns the requests to use for the effect within the pipeline.
     */
    List<ImageRequest> select(FilterPipeline pipeline, Effect effect);
}
