/*
 * Maps pixel coordinates through a current offset (dx, dy) and scale into clip space. Each
 * primitive is drawn with one shared shader that either samples a texture or uses a premultiplied
 * flat colour, multiplied by the current alpha. Every draw sets its own program, blending and
 * uniforms, so drawing can follow a FrameFilter pass that left other GL state. setViewport must
 * come before drawing. save and restore stack the offset, scale and alpha.
 */
package com.filter.apply.render;

import android.graphics.RectF;
import android.opengl.GLES20;

import com.filter.apply.gl.FrameBuffer;
import com.filter.apply.gl.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;

/**
 * A 2-D canvas on OpenGL ES 2.0, in pixels with y down: textured and filled rects, lines, a
 * translate/scale/alpha state with save and restore. Call it on the GL thread.
 */
public class GlCanvas {
    private static final String VERTEX = "attribute vec2 position;\n"
            + "attribute vec2 coord;\n"
            + "varying vec2 uv;\n"
            + "void main() { gl_Position = vec4(position, 0.0, 1.0); uv = coord; }";
    /**
     * Flat colours are premultiplied by their alpha, to match the blend function GL_ONE,
     * GL_ONE_MINUS_SRC_ALPHA that use sets.
     */
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 uv;\n"
            + "uniform sampler2D tex;\n"
            + "uniform vec4 color;\n"
            + "uniform float useTexture;\n"
            + "uniform float alpha;\n"
            + "void main() {\n"
            + "  vec4 c = useTexture > 0.5 ? texture2D(tex, uv) : vec4(color.rgb * color.a, color.a);\n"
            + "  gl_FragColor = c * alpha;\n"
            + "}";

    /**
     * A canvas point x lands at dx + x * scale viewport pixels.
     */
    private float dx, dy, scale = 1f, alpha = 1f;
    private final ArrayDeque<float[]> saved = new ArrayDeque<float[]>();
    private int width, height;
    private int program;
    /**
     * Room for four vertices of x, y, u, v. This is the largest draw here.
     */
    private final FloatBuffer vertices = ByteBuffer.allocateDirect(16 * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    /**
     * clipX and clipY divide by these, so they must be set to the viewport size before any draw.
     */
    public void setViewport(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void save() {
        saved.push(new float[]{dx, dy, scale, alpha});
    }

    public void restore() {
        // ArrayDeque.pop throws NoSuchElementException when the stack is empty, so each restore
        // needs an earlier save.
        float[] state = saved.pop();
        dx = state[0];
        dy = state[1];
        scale = state[2];
        alpha = state[3];
    }

    public void translate(float x, float y) {
        // The offset is in current units. At scale 2, translate(10, 0) moves dx by 20 pixels.
        dx += x * scale;
        dy += y * scale;
    }

    /** Scales by s about (px, py). */
    public void scale(float s, float px, float py) {
        // Keeps (px, py) fixed. From dx = 0 and scale = 1, scale(2, 100, 0) gives dx = -100 and
        // scale 2, and x = 100 still maps to -100 + 200 = 100.
        dx += scale * px * (1 - s);
        dy += scale * py * (1 - s);
        scale *= s;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** Makes the texture usable on this GL context; false when its bitmap is gone. */
    public boolean upload(Texture texture) {
        return texture.upload();
    }

    /** Draws src (texture pixels) into dst (canvas pixels). */
    public void drawTexture(Texture texture, RectF src, RectF dst) {
        if (!upload(texture)) {
            return;
        }
        // Turns texture pixels into 0..1. In a 512-wide texture, src.left = 128 gives u = 0.25.
        float l = src.left / texture.getWidth(), t = src.top / texture.getHeight();
        float r = src.right / texture.getWidth(), b = src.bottom / texture.getHeight();
        // The uv pairs follow quad's vertex order: top-left, top-right, bottom-left, bottom-right.
        quad(dst.left, dst.top, dst.right, dst.bottom, new float[]{l, t, r, t, l, b, r, b}, texture.getTextureId(), 0);
    }

    public void fillRect(float x, float y, float w, float h, int color) {
        // Texture 0 makes the shader use the colour, so the eight zero texture coordinates are
        // never read.
        quad(x, y, x + w, y + h, new float[8], 0, color);
    }

    public void drawLine(float x1, float y1, float x2, float y2, LinePaint paint) {
        use(0, paint.color);
        GLES20.glLineWidth(paint.lineWidth);
        // Line ends go through the same offset and scale as rects. The uv slots are zero because
        // no texture is bound.
        put(new float[]{clipX(x1), clipY(y1), 0, 0, clipX(x2), clipY(y2), 0, 0});
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2);
    }

    /** Hands the GL state to a GlFilter (which leaves blending off) until endRawDraw. */
    public void beginRawDraw() {
    }

    public void endRawDraw() {
        // Restores the blending that use sets, since a filter pass turns it off.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /** Forgets the program, as after its GL context is gone. */
    public void clear() {
        // Only the id is set to 0, since its context is gone. use builds a fresh program on the
        // next draw.
        program = 0;
        saved.clear();
        dx = dy = 0;
        scale = alpha = 1f;
    }

    /** Draws a frame buffer's texture over the whole of the bound frame buffer. */
    public void bindFrame(FrameBuffer frame, int width, int height) {
        // Ignores dx, dy and scale but still applies alpha. v runs from 0 at the bottom, where a
        // rendered frame buffer stores its first row.
        GLES20.glViewport(0, 0, width, height);
        use(frame.texture, 0);
        put(new float[]{-1, 1, 0, 1, 1, 1, 1, 1, -1, -1, 0, 0, 1, -1, 1, 0});
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void quad(float left, float top, float right, float bottom, float[] uv, int texture, int color) {
        use(texture, color);
        float l = clipX(left), t = clipY(top), r = clipX(right), b = clipY(bottom);
        // A strip in the order top-left, top-right, bottom-left, bottom-right covers the rect with
        // two triangles.
        put(new float[]{l, t, uv[0], uv[1], r, t, uv[2], uv[3], l, b, uv[4], uv[5], r, b, uv[6], uv[7]});
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private float clipX(float x) {
        // With width 200, dx = 0 and scale 1, x = 50 gives 100 / 200 - 1 = -0.5.
        return (dx + x * scale) * 2f / width - 1f;
    }

    private float clipY(float y) {
        // Flipped so y grows downwards: y = 0 maps to clip +1, the top edge.
        return 1f - (dy + y * scale) * 2f / height;
    }

    private void use(int texture, int color) {
        // After the context is lost, the old id no longer names a program, so the program is built
        // again.
        if (program == 0 || !GLES20.glIsProgram(program)) {
            program = GlUtil.createProgram(VERTEX, FRAGMENT);
        }
        GLES20.glUseProgram(program);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "alpha"), alpha);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "useTexture"), texture != 0 ? 1f : 0f);
        // Reads ARGB. >>> 24 keeps alpha 0xff at 255 instead of a negative number. 0x80FF0000
        // gives red 1 at alpha about 0.502.
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "color"), ((color >> 16) & 0xff) / 255f,
                ((color >> 8) & 0xff) / 255f, (color & 0xff) / 255f, (color >>> 24) / 255f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex"), 0);
    }

    private void put(float[] data) {
        // Resets the position to 0 so each draw writes its vertices from the start.
        vertices.clear();
        vertices.put(data);
        GlUtil.bindVertices(program, vertices);
    }
}
