/*
 * Shows one decoded photo as a GPU texture fitted to the segment's frame. start asks the
 * ImageRequest for a decoded bitmap. The load callback wraps the bitmap in a Texture inside a new
 * Viewport, fits its display bounds to the frame through prepareTexture, and then fires the ready
 * listener. The listener also fires when loading fails or when there is no photo data. draw paints
 * only after prepared is set and the Viewport's texture loads on the canvas, and release frees the
 * texture and drops the Viewport.
 */
package com.filter.apply.effect;

import android.graphics.Bitmap;
import com.filter.apply.graphics.BitmapUtils;
import com.filter.apply.graphics.ScaleMode;
import com.filter.apply.image.ImageRequest;
import com.filter.apply.render.GlCanvas;
import com.filter.apply.render.Texture;

public class ImageSegment extends FrameEffect {
    protected int scaleMode = ScaleMode.DEFAULT;
    /**
     * Volatile because the load callback assigns it while draw, setBounds and isReady read it. It
     * is null until a valid bitmap arrives, and null again after release.
     */
    protected volatile Viewport state;

    public ImageSegment() {
    }

    public ImageSegment(int duration) {
        this.duration = duration;
    }

    @Override
    public void start() {
        ImageRequest photoData = getPhotoData();
        if (photoData != null) {
            photoData.startLoad(ImageRequest.STATE_DECODED, new ImageRequest.EmptyListener() {
                @Override
                public final void onBitmapLoaded(ImageRequest imageRequest, Bitmap bitmap) {
                    if (BitmapUtils.isValid(bitmap)) {
                        Texture texture = new Texture(bitmap);
                        state    = new Viewport();
                        state.scaleMode  = scaleMode;
                        state.texture = texture;
                        // Source bounds cover the whole bitmap. displayBounds starts as a copy and
                        // is then fitted to the frame by prepareTexture.
                        state.bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        state.displayBounds.set(state.bounds);
                        ImageSegment.this.prepareTexture();
                    }
                    // Fires even for an invalid bitmap, so a listener waiting on this segment is
                    // not left waiting. In that case state stays null and draw paints nothing.
                    if (ImageSegment.this.readyListener != null) {
                        ImageSegment.this.readyListener.onReady();
                    }
                }

                @Override
                public final void onFailed(ImageRequest imageRequest) {
                    if (ImageSegment.this.readyListener != null) {
                        ImageSegment.this.readyListener.onReady();
                    }
                }
            });
        } else {
            // With no photo data there is nothing to wait for, so the ready listener is called now.
            if (this.readyListener != null) {
                this.readyListener.onReady();
            }
        }
    }

    @Override
    protected void prepareTexture() {
        prepared = true;
        if (state != null) {
            // Fits displayBounds to the current frame using the Viewport's scaleMode.
            state.updateDisplayBounds(frame);
        }
    }

    @Override
    public void draw(GlCanvas canvas, float task) {
        if (!prepared) {
            return;
        }
        if (state != null && state.loadTexture(canvas)) {
            canvas.drawTexture(state.texture, state.displayBounds, frame);
        }
    }

    @Override
    public void release() {
        if (state != null && state.texture != null) {
            state.texture.release();
        }
        state = null;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Refits the display bounds whenever the frame moves or resizes, once an image has loaded.
        if (state != null) {
            state.updateDisplayBounds(this.frame);
        }
    }

    @Override
    protected final boolean isReady() {
        return state != null && state.isTextureReady();
    }

    @Override
    public int getType() {
        return 1;
    }
}
