package com.filter.apply.effect;

import com.filter.apply.render.GlCanvas;

/**
 * Cross-fade: the next page fades in over the previous one.
 */
public final class FadeSegment extends TransitionSegment<ViewEffect, ViewEffect> {

    public FadeSegment(int duration) {
        setDuration(duration);
    }

    @Override
    public void prepare() {
        next.prepareTexture();
    }

    @Override
    public void draw(GlCanvas c, float task) {
        c.fillRect(0, 0, bounds.width(), bounds.height(), previous.getBackgroundColor());
        previous.drawContent(c, 1f);
        c.save();
        c.setAlpha(task);
        next.drawContent(c, 1f);
        c.restore();
    }
}
