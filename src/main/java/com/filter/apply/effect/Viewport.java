package com.filter.apply.effect;

import android.graphics.Rect;
import android.graphics.RectF;

import com.filter.apply.graphics.BitmapUtils;
import com.filter.apply.graphics.ScaleMode;
import com.filter.apply.render.GlCanvas;
import com.filter.apply.render.Texture;

/**
 * A texture and the part of it (displayBounds, in texture pixels) shown in a frame.
 */
public final class Viewport {
    public Texture texture;
    public Rect bounds = new Rect();
    public RectF displayBounds = new RectF();
    public int scaleMode = ScaleMode.DEFAULT;

    public void updateDisplayBounds(RectF frame) {
        if (scaleMode == ScaleMode.STATIC_IMAGE || frame.isEmpty() || bounds.isEmpty()) {
            displayBounds.set(bounds);
            return;
        }
        displayBounds.set(BitmapUtils.computeCropRect(bounds.width(), bounds.height(), frame.width(), frame.height()));
    }

    public boolean isTextureReady() {
        return texture != null;
    }

    /** Uploads the texture on the canvas's GL thread; true when it can be drawn. */
    public boolean loadTexture(GlCanvas canvas) {
        return texture != null && canvas.upload(texture);
    }
}
