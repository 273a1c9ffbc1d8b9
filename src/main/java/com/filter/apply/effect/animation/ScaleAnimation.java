package com.filter.apply.effect.animation;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Zooms a photo from startScale to endScale by shrinking its crop (displayBounds) about its
 * centre; scale 1 shows the crop that fits the frame, 2 shows half its width and height.
 */
public final class ScaleAnimation extends PhotoAnimation {
    private final RectF displayBounds;
    private final RectF base;
    private final float startScale;
    private final float endScale;

    public ScaleAnimation(Rect textureBounds, RectF displayBounds, RectF frame, float startScale, float endScale) {
        this.displayBounds = displayBounds;
        this.base = new RectF(displayBounds);
        this.startScale = startScale;
        this.endScale = endScale;
    }

    @Override
    public void apply(float progress) {
        float scale = startScale + (endScale - startScale) * progress;
        float halfWidth = base.width() / scale / 2f;
        float halfHeight = base.height() / scale / 2f;
        displayBounds.set(base.centerX() - halfWidth, base.centerY() - halfHeight,
                base.centerX() + halfWidth, base.centerY() + halfHeight);
    }
}
