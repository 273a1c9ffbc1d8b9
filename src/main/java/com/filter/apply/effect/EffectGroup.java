package com.filter.apply.effect;

import com.filter.apply.effect.layer.Layer;
import com.filter.apply.render.GlCanvas;

/**
 * An effect drawn as a stack of layers that createLayers builds.
 */
public abstract class EffectGroup extends FrameEffect {
    protected final Layer[] layers;

    public EffectGroup() {
        layers = createLayers();
    }

    protected abstract Layer[] createLayers();

    @Override
    public void draw(GlCanvas c, float task) {
        for (Layer layer : layers) {
            layer.draw(c, frame, task);
        }
    }

    @Override
    protected void loadPhoto() {
        prepared = true;
        if (callback != null) callback.onComplete();
    }

    @Override
    public void release() {
        for (Layer layer : layers) {
            layer.release();
        }
    }
}
