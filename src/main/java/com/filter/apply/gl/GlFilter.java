/*
 * Draws one textured quad with a shader program. init builds direct float buffers for the four
 * corners and compiles the program through onInit. draw then maps a target rectangle into clip
 * space and a source rectangle into texture space, uploads both, and draws a four-vertex triangle
 * strip. setRenderRect must be called before draw, because its rectangle is the full output area
 * that target rectangles are measured against. Subclasses hook onInit to look up extra uniform
 * locations and onDrawStart to set them once the program is bound; blending uses
 * premultiplied-alpha factors and is switched off after every draw.
 */
package com.filter.apply.gl;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlFilter {
    /**
     * Full-screen quad in clip space, ordered bottom-left, bottom-right, top-left, top-right, as a
     * triangle strip needs.
     */
    static final float[] CUBE_VERTICES = new float[]{
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * v is 1 at the two bottom vertices and 0 at the two top ones; draw rebuilds this same layout
     * from its clip rectangle.
     */
    static final float[] TEXTURE_COORDS = new float[]{
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private String vertexShaderSource;

    private String fragmentShaderSource;

    protected int program;

    protected int textureLocation;

    protected int positionLocation;

    protected int texCoordLocation;

    private FloatBuffer vertexBuffer;

    private FloatBuffer textureBuffer;

    protected boolean initialized;

    /**
     * Full output area in pixels, set by setRenderRect; draw divides by its width and height, so
     * it must be non-empty before any draw.
     */
    protected RectF renderRect = new RectF();

    private RectF tempRect = new RectF();

    private Matrix matrix = new Matrix();

    /**
     * Scratch for the eight floats of one quad, filled first with positions and then with texture
     * coordinates on each draw.
     */
    private float[] coordArray = new float[8];

    /**
     * When true, draw turns GL_BLEND off for its quad; enableBlend resets it, and subclasses can
     * set it directly.
     */
    protected boolean blendDisabled = false;

    public GlFilter(String vertexShaderSource, String fragmentShaderSource) {
        this.vertexShaderSource = vertexShaderSource;
        this.fragmentShaderSource = fragmentShaderSource;
    }

    /**
     * Runs once, and later calls return at once; it needs a current GL context because onInit
     * compiles shaders.
     */
    public final void init() {
        if (initialized) {
            return;
        }
        // Direct, native-order buffers are needed because GL reads them outside the Java heap;
        // each float takes 4 bytes.
        vertexBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) vertexBuffer.put(CUBE_VERTICES)).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) textureBuffer.put(TEXTURE_COORDS)).position(0);

        onInit();

        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA suits colors whose RGB is already multiplied by
        // alpha; draw only toggles GL_BLEND and relies on this factor.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        initialized = true;
    }

    public void onInit() {
        // Names looked up here must match the shader source; a name that is not found yields -1.
        program = GlUtil.createProgram(vertexShaderSource, fragmentShaderSource);
        GlUtil.clearGlError();
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        textureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
    }

    protected void onDrawStart(float currentTime) {
        //just to override
    }

    /**
     * texRect is the whole texture in pixels and clipRect the part of it to show; renderRect is
     * where to draw, in the same top-down pixel space as setRenderRect. Nothing happens before
     * init.
     */
    public final void draw(int textureId, Rect texRect, RectF clipRect, RectF renderRect) {
        if (!initialized) {
            return;
        }
        GlUtil.clearGlError();
        //compile program, if the context is lost, recompile.
        if (!GLES20.glIsProgram(program)) {
            // onInit is overridable, so a recompile also refetches any uniform locations a
            // subclass looks up.
            onInit();
        }
        GLES20.glUseProgram(program);
        // Uniforms set in onDrawStart apply to the current program, so this call must come after
        // glUseProgram.
        onDrawStart(0);

        // Example: with this.renderRect (0,0,100,100) and renderRect (50,0,100,50), xr = yr = 0.5,
        // tx = 1, ty = 0; scaling (-1,-1,1,1) about (-1,-1) gives (-1,-1,0,0), shifting gives
        // (0,-1,1,0), and the y flip gives the top-right quarter.
        tempRect.set(-1, -1, 1, 1);
        float xr = renderRect.width() / this.renderRect.width();
        float yr = renderRect.height() / this.renderRect.height();
        float tx = (renderRect.left - this.renderRect.left) / this.renderRect.width() * 2;
        float ty = (renderRect.top - this.renderRect.top) / this.renderRect.height() * 2;
        matrix.reset();
        // Pivot (-1,-1) keeps the left and top edges anchored before shifting; the offsets are
        // doubled because clip space spans 2 units.
        matrix.setScale(xr, yr, -1, -1);
        matrix.postTranslate(tx, ty);
        matrix.mapRect(tempRect);
        // Negating y turns downward pixel space into upward clip space; afterwards top holds the
        // larger y.
        tempRect.set(tempRect.left, -tempRect.top, tempRect.right, -tempRect.bottom);

        coordArray[0] = tempRect.left;
        coordArray[1] = tempRect.bottom;
        coordArray[2] = tempRect.right;
        coordArray[3] = tempRect.bottom;
        coordArray[4] = tempRect.left;
        coordArray[5] = tempRect.top;
        coordArray[6] = tempRect.right;
        coordArray[7] = tempRect.top;
        // Writes from position 0, which holds because the buffer is rewound before each
        // glVertexAttribPointer.
        vertexBuffer.put(coordArray);

        // Example: texRect (0,0,200,100) and clipRect (100,0,200,100) give xr 0.5, yr 1, tx 0.5,
        // ty 0, so u spans 0.5 to 1, the right half.
        tempRect.set(0, 0, 1, 1);
        xr = clipRect.width() / texRect.width();
        yr = clipRect.height() / texRect.height();
        tx = (clipRect.left - texRect.left) / texRect.width();
        ty = (clipRect.top - texRect.top) / texRect.height();
        matrix.reset();
        matrix.setScale(xr, yr, 0, 0);
        matrix.postTranslate(tx, ty);
        matrix.mapRect(tempRect);
        // Together these two sets swap top and bottom, so top holds the larger v; with clipRect
        // equal to texRect the array becomes 0,1,1,1,0,0,1,0, exactly TEXTURE_COORDS.
        tempRect.set(tempRect.left, -tempRect.top, tempRect.right, -tempRect.bottom);
        tempRect.set(tempRect.left, -tempRect.bottom, tempRect.right, -tempRect.top);
        coordArray[0] = tempRect.left;
        coordArray[1] = tempRect.top;
        coordArray[2] = tempRect.right;
        coordArray[3] = tempRect.top;
        coordArray[4] = tempRect.left;
        coordArray[5] = tempRect.bottom;
        coordArray[6] = tempRect.right;
        coordArray[7] = tempRect.bottom;

        textureBuffer.put(coordArray);

        if (this.blendDisabled) {
            GLES20.glDisable(GLES20.GL_BLEND);
        } else {
            GLES20.glEnable(GLES20.GL_BLEND);
        }
        ((Buffer) vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        ((Buffer) textureBuffer).position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // A textureId of -1 skips binding, so the shader samples whatever is already bound.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(textureLocation, 0);
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Attribute arrays, the texture binding and blending are reset so this draw's state does
        // not carry into the next GL call.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public final void setRenderRect(int x1, int y1, int x2, int y2) {
        renderRect.set(x1, y1, x2, y2);
    }

    public final void enableBlend() {
        blendDisabled = false;
    }
}
