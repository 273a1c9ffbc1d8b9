/*
 * Allocates an RGBA texture of a given size and attaches it as the colour target of a new
 * framebuffer object, so a pass can draw into it and a later pass can sample it. setSize replaces
 * both objects each time it is called, and release deletes them. The ids are GL names that belong
 * to the context current at setSize.
 */
package com.filter.apply.gl;

import android.opengl.GLES20;

/**
 * An off-screen frame buffer with an RGBA colour texture.
 */
public final class FrameBuffer {
    /**
     * 0 while nothing is allocated, and release tests it. The texture is created and deleted
     * together with it.
     */
    public int fbo;
    public int texture;
    private int width;
    private int height;

    public void setSize(int width, int height) {
        // Deletes the old pair first, so a resize does not leave the previous texture and
        // framebuffer behind.
        release();
        this.width = width;
        this.height = height;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Null data allocates storage of width by height pixels with undefined contents, to be
        // filled by rendering.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Samples taken past the edge repeat the border pixels instead of wrapping to the opposite
        // side.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glGenFramebuffers(1, ids, 0);
        fbo = ids[0];
        int[] previous = new int[1];
        // The caller's framebuffer binding is saved and restored below, so setSize does not change
        // the render target.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
        if (fbo != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{fbo}, 0);
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            // Both ids return to 0, so a second release does nothing.
            fbo = texture = 0;
        }
    }
}
