package com.filter.apply.effect;

import com.filter.apply.render.GlCanvas;

/**
 * A page that transitions can draw: its background colour and its content at a scale.
 */
public abstract class ViewEffect extends Effect<GlCanvas> {

    public int getBackgroundColor() {
        return 0xff000000;
    }

    /**
     * Draws the page scaled about the frame's centre: the coming page (active) as it starts, the
     * leaving one as it ended.
     */
    public void drawContent(GlCanvas c, float scale) {
        c.save();
        c.scale(scale, bounds.centerX(), bounds.centerY());
        draw(c, active ? 0f : 1f);
        c.restore();
    }

    protected void prepareTexture() {
        prepared = true;
    }
}
