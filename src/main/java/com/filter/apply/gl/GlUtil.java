/*
 * Static helpers for building a linked shader program, draining the GL error queue and binding
 * interleaved vertex data. createProgram compiles both stages through compileShader, links them
 * and deletes the shader objects, calling clearGlError between steps so stale errors do not
 * linger.
 */
package com.filter.apply.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public final class GlUtil {

    /**
     * Returns 0 when either shader fails to compile or linking fails, and then deletes what it
     * created.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader, fragmentShader, program;
        int[] ret = new int[1];

        // A 0 handle here means glCreateShader itself returned no shader.
        vertexShader = compileShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        if (vertexShader == 0) {
            return 0;
        }

        fragmentShader = compileShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        program = GLES20.glCreateProgram();

        GLES20.glAttachShader(program, vertexShader);
        clearGlError();

        GLES20.glAttachShader(program, fragmentShader);
        clearGlError();

        GLES20.glLinkProgram(program);
        clearGlError();

        // ret[0] is GL_FALSE, that is 0, when linking failed.
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, ret, 0);

        if (ret[0] <= 0) {
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }

        // Attached shaders are only flagged for deletion and are freed when the linked program is
        // deleted.
        GLES20.glDeleteShader(vertexShader);
        clearGlError();
        GLES20.glDeleteShader(fragmentShader);
        clearGlError();

        return program;
    }

    private static int compileShader(String shaderSource, int shaderType) {
        int shader;
        int[] ret = new int[1];

        shader = GLES20.glCreateShader(shaderType);
        clearGlError();

        GLES20.glShaderSource(shader, shaderSource);
        clearGlError();

        GLES20.glCompileShader(shader);
        clearGlError();

        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, ret, 0);
        clearGlError();

        return shader;
    }

    /**
     * GL keeps error flags until they are read, so this loops until GL_NO_ERROR and a later
     * glGetError reports only newer errors.
     */
    public static void clearGlError() {
        while (GLES20.glGetError() != GLES20.GL_NO_ERROR) ;
    }

    /** Points the program's "position" and "coord" attributes at interleaved x, y, u, v vertices. */
    public static void bindVertices(int program, FloatBuffer vertices) {
        int position = GLES20.glGetAttribLocation(program, "position");
        int coord = GLES20.glGetAttribLocation(program, "coord");
        vertices.position(0);
        // Stride 16 is four floats of 4 bytes; moving to position 2 starts the second attribute
        // two floats into each vertex, and the buffer is left at position 2.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, vertices);
        GLES20.glEnableVertexAttribArray(position);
        vertices.position(2);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, vertices);
        GLES20.glEnableVertexAttribArray(coord);
    }
}
