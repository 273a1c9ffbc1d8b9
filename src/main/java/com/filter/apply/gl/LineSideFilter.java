/*
 * Shows only the part of the texture lying between two straight lines and makes every other pixel
 * fully transparent. The lines are in clip-space coordinates with y up, since the fragment shader
 * tests vPosition, the quad position that GlFilter.draw computed. setParams stores the
 * coefficients, onInit fetches their uniform locations after the base ones, and onDrawStart
 * uploads them on each draw once the program is bound.
 */
package com.filter.apply.gl;

import android.opengl.GLES20;

/*
 * 根据两条线，只显示两线之间的图片，否则透明.
 */
public final class LineSideFilter extends GlFilter {
    /**
     * Passes the position through unchanged and also as vPosition, so the fragment shader can test
     * each pixel's clip-space location.
     */
    private static final String vertexShader = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 vPosition;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    vPosition = position.xy;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";


    /**
     * Example: lines y = x (k1 1, b1 0) and y = x + 1 (k2 1, b2 1) with point (0, 0.5); the
     * perpendicular through it has slope -1 and intercept 0.5, meeting the lines at x 0.25 and
     * -0.25, opposite signs, so the pixel is kept. Pixels on a line, or any pixel when b1 equals
     * b2, become transparent; two horizontal lines compare y with b, and without a slope both
     * lines are x = b.
     */
    private static final String fragmentShader = "" +
            "precision mediump float;" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying mediump vec2 vPosition;\n" +
            "uniform float k1,k2,b1,b2;\n" +
            "uniform int kExistedInt;\n" +
            "bool isBetweenLines(float x,float y){\n" +
            "bool kExisted = kExistedInt == 0?false:true;" +
            "   float cx = x;\n" +
            "   float cy = y;\n" +
            "   float disX1,disX2;\n" +
            "   if(b1==b2){\n" +
            "      return false;\n" +
            "   }" +
            "   if(kExisted){\n" +
            "if(k1==k2 && k1==0.0){\n" +
            "   disX1 = b1 - cy;\n" +
            "   disX2 = b2 - cy;\n" +
            "}\n" +
            "else{\n" +
            "      float ck = -1.0 / k1;\n" +
            "      float cb = cy - ck * cx;\n" +
            "      //求两个交点\n" +
            "      float x1 = (cb - b1)/(k1-ck);\n" +
            "      float y1 = k1 * x1+b1;\n" +
            "      float x2 = (cb - b2)/(k2-ck);\n" +
            "      float y2 = k2*x2 + b2;\n" +
            "      //两个交点是否在中点的同侧\n" +
            "     disX1 = x1 - cx;\n" +
            "     disX2 = x2 - cx;\n" +
            "}\n" +
            "   }else{\n" +
            "     //不存在斜率，即方程为 x = 0,1,2...的样式\n" +
            "     disX1 = b1 - cx;\n" +
            "     disX2 = b2 - cx;\n" +
            "   }\n" +
            " if((disX1>=0.0 && disX2>=0.0)\n" +
            "    || (disX1 <=0.0 && disX2 <=0.0)){\n" +
            "     return false;\n" +
            " } else{\n" +
            "   return true;\n" +
            " }\n" +
            "}\n" +


            "void main()\n" +
            "{\n" +
            "     mediump vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    if(!isBetweenLines(vPosition.x,vPosition.y)){\n" +
            "       color.argb = vec4(0.0,0.0,0.0,0.0);" +
            "    }" +
            "     gl_FragColor = color;\n" +
            "}";


    /**
     * Values are held until the next draw; setParams alone uploads nothing to GL.
     */
    private float k1Value, k2Value, b1Value, b2Value;
    private boolean kExisted;
    private int k1Location, k2Location, b1Location, b2Location;
    private int kExistedLocation;


    public LineSideFilter() {
        super(vertexShader, fragmentShader);
    }

    @Override
    public final void onInit() {
        super.onInit();

        // Must follow super.onInit, which created the program these names are looked up in; it
        // runs again whenever draw recompiles.
        k1Location = GLES20.glGetUniformLocation(program, "k1");
        k2Location = GLES20.glGetUniformLocation(program, "k2");

        b1Location = GLES20.glGetUniformLocation(program, "b1");
        b2Location = GLES20.glGetUniformLocation(program, "b2");

        kExistedLocation = GLES20.glGetUniformLocation(program, "kExistedInt");
    }

    /**
     * The order is slope then intercept for each line; hasSlope = false switches both lines to the
     * vertical form x = b.
     */
    public final void setParams(float k1, float b1, float k2, float b2,
                                boolean hasSlope) {
        this.k1Value = k1;
        this.b1Value = b1;
        this.k2Value = k2;
        this.b2Value = b2;
        this.kExisted = hasSlope;
    }

    @Override
    protected final void onDrawStart(float currentTime) {
        super.onDrawStart(currentTime);
        GLES20.glUniform1f(this.k1Location, this.k1Value);
        GLES20.glUniform1f(this.b1Location, this.b1Value);

        GLES20.glUniform1f(this.k2Location, this.k2Value);
        GLES20.glUniform1f(this.b2Location, this.b2Value);

        // Sent as an int and turned back into a bool inside the shader.
        GLES20.glUniform1i(kExistedLocation, kExisted ? 1 : 0);
    }
}
