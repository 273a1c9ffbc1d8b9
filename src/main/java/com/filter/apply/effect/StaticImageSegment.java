/*
 * Draws a fixed bitmap with an alpha into its own bounds rather than the frame, building the
 * texture lazily on the first draw. setSource swaps in a new bitmap and drops the Viewport under
 * the instance lock. draw rebuilds the Viewport under the same lock, so a source change takes
 * effect on the next frame.
 */
package com.filter.apply.effect;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import com.filter.apply.graphics.ScaleMode;
import com.filter.apply.render.GlCanvas;
import com.filter.apply.render.Texture;

public final class StaticImageSegment extends ImageSegment implements Cloneable {
    private float alpha;
    private Bitmap bitmap;
    private RectF bounds;

    @Override
    public final Object clone() {
        // Goes through copy instead of Object.clone, so only the bitmap, bounds and alpha carry
        // over.
        return copy();
    }

    public final void setSource(Bitmap bitmap, RectF bounds, float alpha) {
        this.bitmap = bitmap;
        // bounds is copied, so later changes to the caller's RectF do not move the image.
        this.bounds = new RectF(bounds);
        this.alpha =  alpha;
        synchronized (this) {
            state = null;
        }
    }

    @Override
    public final void start() {
        // There is nothing to load, so start only marks the segment prepared.
        prepareTexture();
    }

    @Override
    public final void draw(GlCanvas canvas, float task) {
        synchronized (this) {
            if (state == null && this.bitmap != null && this.bounds != null) {
                Texture texture  = new Texture(this.bitmap);
                // the bitmap is shared with copies, so the texture must not recycle it
                texture.recycleOnRelease = false;
                state = new Viewport();
                state.bounds  = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
                state.displayBounds.set(state.bounds);
                state.scaleMode = ScaleMode.STATIC_IMAGE;
                state.texture  = texture;
                prepareTexture();
            }
        }
        if (!prepared) {
            return;
        }
        // Read once, because setSource may drop state on another thread meanwhile.
        Viewport viewport = state;
        if (viewport != null && viewport.loadTexture(canvas)) {
            canvas.save();
            // save and restore keep the alpha from carrying over into later draws.
            canvas.setAlpha(alpha);
            canvas.drawTexture(viewport.texture, viewport.displayBounds, bounds);
            canvas.restore();
        }
    }

    public final StaticImageSegment copy() {
        StaticImageSegment copy = new StaticImageSegment();
        // The copy starts with no Viewport and creates its own Texture on its first draw.
        copy.setSource(this.bitmap, this.bounds, this.alpha);
        return copy;
    }
}
