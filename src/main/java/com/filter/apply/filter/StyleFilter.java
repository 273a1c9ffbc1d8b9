/*
 * Each editor look is a fragment shader run by PassThroughFilter, whose apply compiles the shader
 * on first use and calls onDraw while the program is in use. Every shader starts with the same
 * uniforms, so one onDraw can feed all of them: a colour matrix, an RGB offset, the size of one
 * source pixel and the time in seconds. The colour looks differ only in matrix and offset. Emboss,
 * water colour and snow get an identity matrix and a zero offset, which their shaders do not read.
 */
package com.filter.apply.filter;

import android.opengl.GLES20;

import com.filter.apply.gl.PassThroughFilter;

/**
 * The editor's looks as one GLSL pass each: the colour looks share a colour matrix shader, emboss,
 * water colour and snow have their own.
 */
public final class StyleFilter extends PassThroughFilter {
    /**
     * Every shader declares all uniforms that onDraw sets. A uniform a shader never reads may get
     * location -1, and GL ignores glUniform calls at -1.
     */
    private static final String HEAD = "precision mediump float;\n"
            + "varying vec2 uv;\n"
            + "uniform sampler2D tex;\n"
            + "uniform vec2 texel;\n"
            + "uniform float time;\n"
            + "uniform mat3 matrix;\n"
            + "uniform vec3 offset;\n";
    /**
     * Each channel becomes clamp(matrix * rgb + offset) and alpha is kept. For example, WARM turns
     * a red of 0.5 into 1.15 * 0.5 + 0.03 = 0.605.
     */
    private static final String COLOR = HEAD + "void main() {\n"
            + "  vec4 c = texture2D(tex, uv);\n"
            + "  gl_FragColor = vec4(clamp(matrix * c.rgb + offset, 0.0, 1.0), c.a);\n"
            + "}";
    /**
     * Takes the luma of the difference between the diagonal neighbours one texel away on each
     * side, doubled and centred on 0.5. Flat areas come out mid-grey, and alpha is forced to 1.
     */
    private static final String EMBOSS = HEAD + "void main() {\n"
            + "  vec3 d = texture2D(tex, uv - texel).rgb - texture2D(tex, uv + texel).rgb;\n"
            + "  gl_FragColor = vec4(vec3(dot(d, vec3(0.299, 0.587, 0.114)) * 2.0 + 0.5), 1.0);\n"
            + "}";
    /** A 3x3 blur, flattened to six tones per channel. */
    private static final String WATER_COLOR = HEAD + "void main() {\n"
            + "  vec3 s = vec3(0.0);\n"
            + "  for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++)\n"
            + "    s += texture2D(tex, uv + vec2(float(x), float(y)) * texel * 2.0).rgb;\n"
            + "  gl_FragColor = vec4(floor(s / 9.0 * 6.0 + 0.5) / 6.0, 1.0);\n"
            + "}";
    /** Flakes in a grid of cells that falls with the time; about one cell in three has one. */
    private static final String SNOW = HEAD + "float hash(vec2 p) { return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453); }\n"
            + "void main() {\n"
            + "  vec4 c = texture2D(tex, uv);\n"
            + "  vec2 p = uv * vec2(18.0, 30.0) + vec2(0.0, time * 3.0);\n"
            + "  vec2 cell = floor(p);\n"
            + "  vec2 f = fract(p) - 0.5 - (vec2(hash(cell), hash(cell + 7.0)) - 0.5) * 0.5;\n"
            + "  float flake = step(0.66, hash(cell + 3.0)) * smoothstep(0.2, 0.08, length(f));\n"
            + "  gl_FragColor = vec4(mix(c.rgb, vec3(1.0), flake), c.a);\n"
            + "}";

    /**
     * Column-major, as glUniformMatrix3fv expects when transpose is false.
     */
    private final float[] matrix;
    /**
     * RGB added after the matrix product, before clamping.
     */
    private final float[] offset;

    /**
     * rows holds nine values, row by row, so rows[0..2] give the red output.
     */
    private StyleFilter(String fragment, float[] rows, float[] offset) {
        super(fragment);
        // GLES takes matrices by columns
        matrix = new float[]{rows[0], rows[3], rows[6], rows[1], rows[4], rows[7], rows[2], rows[5], rows[8]};
        this.offset = offset;
    }

    /**
     * Builds a look that uses the COLOR shader with a row-major matrix and an RGB offset.
     */
    private static StyleFilter color(float[] rows, float r, float g, float b) {
        return new StyleFilter(COLOR, rows, new float[]{r, g, b});
    }

    /** Mixes the colour with its grey: 0 is grey, 1 keeps the colour. */
    private static float[] saturation(float s) {
        // Each output channel is s times its own value plus (1 - s) times the grey. With s = 0,
        // every row is (0.299, 0.587, 0.114), so r = g = b = grey. With s = 1 the result is the
        // identity. With s = 0.4, the red row is (0.5794, 0.3522, 0.0684).
        float r = 0.299f * (1 - s), g = 0.587f * (1 - s), b = 0.114f * (1 - s);
        return new float[]{r + s, g, b, r, g + s, b, r, g, b + s};
    }

    /**
     * The filter for one of the editor's looks, by name: NONE, BLACK_WHITE, SNOW, COOL,
     * WATER_COLOR, WARM, WINTER, VINTAGE, ELEGANT, EMBOSS.
     */
    public static FrameFilter of(String kind) {
        // Any name not listed here, NONE included, falls to a plain copy. A null kind throws
        // NullPointerException, because a String switch hashes its argument.
        switch (kind) {
            case "BLACK_WHITE":
                return color(saturation(0f), 0f, 0f, 0f);
            case "COOL":
                return color(new float[]{0.9f, 0, 0, 0, 1f, 0, 0, 0, 1.15f}, 0f, 0.01f, 0.04f);
            case "WARM":
                return color(new float[]{1.15f, 0, 0, 0, 1.05f, 0, 0, 0, 0.85f}, 0.03f, 0.01f, 0f);
            case "WINTER":
                return color(saturation(0.4f), -0.02f, 0.03f, 0.12f);
            case "VINTAGE":
                return color(new float[]{0.393f, 0.769f, 0.189f, 0.349f, 0.686f, 0.168f, 0.272f, 0.534f, 0.131f}, 0f, 0f, 0f);
            case "ELEGANT":
                return color(saturation(0.6f), 0.04f, 0.02f, 0.05f);
            case "EMBOSS":
                // These shaders ignore matrix and offset, so they get the identity and zeros only
                // to fill the constructor.
                return new StyleFilter(EMBOSS, saturation(1f), new float[3]);
            case "WATER_COLOR":
                return new StyleFilter(WATER_COLOR, saturation(1f), new float[3]);
            case "SNOW":
                return new StyleFilter(SNOW, saturation(1f), new float[3]);
            default:
                return new PassThroughFilter();
        }
    }

    @Override
    protected void onDraw(int elapsedMs, int width, int height) {
        // Uniform locations are looked up by name on every frame, because the program id changes
        // after a release.
        GLES20.glUniformMatrix3fv(GLES20.glGetUniformLocation(program, "matrix"), 1, false, matrix, 0);
        GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "offset"), offset[0], offset[1], offset[2]);
        // texel is one pixel of the source in uv units, since apply passes the source size. A
        // 1280-pixel-wide source gives 1/1280.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "texel"), 1f / width, 1f / height);
        // Seconds since the movie started. SNOW adds time * 3 to a grid 30 cells tall, so its
        // flakes move a tenth of the frame height each second.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "time"), elapsedMs / 1000f);
    }
}
