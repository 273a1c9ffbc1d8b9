package com.filter.apply.effect.layer;

import android.graphics.RectF;

import com.filter.apply.render.GlCanvas;

/**
 * One part of an EffectGroup, shown while the progress is below endFraction.
 */
public abstract class Layer {
    public float endFraction = 1f;

    public abstract void draw(GlCanvas c, RectF frame, float progress);

    public void release() {
    }
}
