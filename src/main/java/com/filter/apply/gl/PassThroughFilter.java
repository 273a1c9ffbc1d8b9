/*
 * Draws the source frame buffer's texture through a fragment shader onto a full-screen quad in the
 * destination frame buffer. The program and vertex buffer are built inside apply, on whichever GL
 * context is current. release sets the program id to 0, so the next apply builds them again.
 * Subclasses pass their fragment source to the protected constructor and set their uniforms in
 * onDraw.
 */
package com.filter.apply.gl;

import android.opengl.GLES20;

import com.filter.apply.Movie;
import com.filter.apply.filter.FrameFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Copies the source frame unchanged; subclasses give another fragment shader (sampler "tex",
 * varying "uv") and set their uniforms in onDraw.
 */
public class PassThroughFilter implements FrameFilter {
    private static final String VERTEX = "attribute vec2 position;\n"
            + "attribute vec2 coord;\n"
            + "varying vec2 uv;\n"
            + "void main() { gl_Position = vec4(position, 0.0, 1.0); uv = coord; }";
    private static final String COPY = "precision mediump float;\n"
            + "varying vec2 uv;\n"
            + "uniform sampler2D tex;\n"
            + "void main() { gl_FragColor = texture2D(tex, uv); }";
    /**
     * Four vertices of x, y, u, v, drawn as a triangle strip. Clip (-1, -1) gets uv (0, 0), so the
     * source's row 0 lands at the bottom of the destination.
     */
    private static final float[] QUAD = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};

    private final String fragment;
    protected int program;
    private FloatBuffer quad;

    public PassThroughFilter() {
        this(COPY);
    }

    protected PassThroughFilter(String fragment) {
        this.fragment = fragment;
    }

    @Override
    public void apply(Movie movie, int elapsedMs, FrameBuffer src, FrameBuffer dst) {
        // The caller's framebuffer binding is restored at the end. The viewport is left at the
        // destination's size.
        int[] previous = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, dst.fbo);
        // The viewport follows the destination. A source of another size is stretched to fit.
        GLES20.glViewport(0, 0, dst.getWidth(), dst.getHeight());
        // 0 means this is the first apply or the first since release. The quad is rebuilt together
        // with the program.
        if (program == 0) {
            program = GlUtil.createProgram(VERTEX, fragment);
            quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            quad.put(QUAD);
        }
        GLES20.glUseProgram(program);
        // With blending off, the output replaces the destination's pixels instead of mixing with
        // them.
        GLES20.glDisable(GLES20.GL_BLEND);
        // Runs after glUseProgram, because glUniform acts on the program in use. It gets the
        // source's size for texel uniforms.
        onDraw(elapsedMs, src.getWidth(), src.getHeight());
        GlUtil.bindVertices(program, quad);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, src.texture);
        // The sampler reads texture unit 0, where the source texture was just bound.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
    }

    /** Sets the subclass's uniforms; program is in use. */
    protected void onDraw(int elapsedMs, int width, int height) {
    }

    @Override
    public void release() {
        program = 0;
    }
}
