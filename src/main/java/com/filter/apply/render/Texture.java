package com.filter.apply.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.filter.apply.graphics.BitmapUtils;

/**
 * A bitmap and its GL texture, uploaded on first use on the GL thread. A photo's bitmap belongs to
 * its ImageRequest, which hands it to every later load, so it is recycled only when asked.
 */
public class Texture {
    private final Bitmap bitmap;
    private int id;
    public boolean recycleOnRelease;

    public Texture(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final int getTextureId() {
        return id;
    }

    public final int getWidth() {
        return bitmap.getWidth();
    }

    public final int getHeight() {
        return bitmap.getHeight();
    }

    /** Uploads again when the GL context that held the texture is gone. */
    final boolean upload() {
        // glIsTexture fails once the context that made the id is gone, and the bitmap is uploaded
        // again.
        if (id != 0 && GLES20.glIsTexture(id)) {
            return true;
        }
        // A missing or recycled bitmap gives no texture, and drawTexture then draws nothing.
        if (!BitmapUtils.isValid(bitmap)) {
            return false;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        id = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return true;
    }

    public void release() {
        if (id != 0) {
            GLES20.glDeleteTextures(1, new int[]{id}, 0);
            id = 0;
        }
        // Recycled only when flagged, because the same bitmap may be handed to later loads.
        if (recycleOnRelease && bitmap != null) {
            bitmap.recycle();
        }
    }
}
