package com.filter.apply.effect.layer;

import android.graphics.RectF;

import com.filter.apply.render.GlCanvas;

/**
 * A dark backdrop behind the text.
 */
public final class FrameLayer extends Layer {
    @Override
    public void draw(GlCanvas c, RectF frame, float progress) {
        if (progress < endFraction) {
            c.fillRect(frame.left, frame.top, frame.width(), frame.height(), 0xcc000000);
        }
    }
}
