/*
 * Holds GLSL ES source for three shader pairs and links a pair into a GL program. The simple pair
 * draws positions as given in one uniform colour, and the default pair multiplies a texture sample
 * by a per-vertex colour. The mask pair also multiplies by the alpha of a second texture, sampled
 * at the fragment's screen position. initShaders compiles both stages through
 * RenderUtils.loadShader and returns the handle of the linked program.
 */
package com.melneria.metamorphabet.render;

import android.opengl.GLES20;

public class ShaderUtil {

    /**
     * Positions pass through unchanged, so callers must supply clip-space coordinates in the range
     * -1 to 1.
     */
    static public final String simpleVertexShaderCode =
            "attribute vec4 vPosition;" +
                    "void main() {" +
                    "  gl_Position = vPosition;" +
                    "}";

    static public final String simpleFragmentShaderCode =
            "precision mediump float;" +
                    "uniform vec4 vColor;" +
                    "void main() {" +
                    "  gl_FragColor = vColor;" +
                    "}";

    /**
     * The source strings are joined without line breaks, so every statement must end with its own
     * semicolon.
     */
    static public final String defaultVertexShaderCode =
            "attribute vec4 position;" +
                    "attribute vec4 color;" +
                    "attribute vec2 textureCoords;" +
                    "varying vec4 colorVarying;" +
                    "varying vec2 textureCoordsVarying;" +
                    "void main() {" +
                    "  gl_Position = position; " +
                    "  colorVarying = color; " +
                    "  textureCoordsVarying = textureCoords;" +
                    "}";

    /**
     * Each fragment is the texel scaled channel by channel by the interpolated vertex colour, so
     * an opaque white vertex colour shows the texture unchanged.
     */
    static public final String defaultFragmentShaderCode =
            "uniform sampler2D textureSampler;" +
                    "varying lowp vec4 colorVarying;" +
                    "varying lowp vec2 textureCoordsVarying;" +
                    "void main() {" +
                    "  lowp vec4 texel = texture2D(textureSampler, textureCoordsVarying);" +
                    "  gl_FragColor = texel*colorVarying;" +
                    "}";

    /**
     * positionVarying maps clip space -1..1 to texture space 0..1 by halving and adding 0.5, so
     * x=-1 gives 0 and x=1 gives 1, and the mask texture covers the whole viewport.
     */
    static public final String maskVertexShaderCode =
            "attribute vec4 position;" +
                    "attribute vec4 color;" +
                    "attribute vec2 textureCoords;" +
                    "varying vec4 colorVarying;" +
                    "varying vec2 textureCoordsVarying;" +
                    "varying vec2 positionVarying;" +
                    "void main(){" +
                    "    gl_Position = position;" +
                    "    colorVarying = color;" +
                    "    textureCoordsVarying = textureCoords;" +
                    "    positionVarying.xy = position.xy/2.0+0.5;" +
                    "}";

    /**
     * The mask's alpha scales the whole result, so where the mask alpha is 0 the fragment comes
     * out as (0,0,0,0), black and fully transparent.
     */
    static public final String maskFragmentShaderCode =
            "uniform sampler2D baseTextureSampler;" +
                    "uniform sampler2D maskTextureSampler;" +
                    "varying lowp vec4 colorVarying;" +
                    "varying mediump vec2 textureCoordsVarying;" +
                    "varying mediump vec2 positionVarying;" +
                    "void main()" +
                    "{" +
                    "    lowp vec4 texel = texture2D(baseTextureSampler, textureCoordsVarying);" +
                    "    lowp vec4 maskTexel = texture2D(maskTextureSampler, positionVarying);" +
                    "    gl_FragColor = texel*colorVarying*maskTexel.a;" +
                    "}";


    /**
     * Both shaders are compiled before the program exists, then attached and linked; the return
     * value is the handle from glCreateProgram.
     */
    public static int initShaders(String vertCode, String fragCode) {

        int vertexShader = RenderUtils.loadShader(GLES20.GL_VERTEX_SHADER, vertCode);
        int fragmentShader = RenderUtils.loadShader(GLES20.GL_FRAGMENT_SHADER, fragCode);

        // create empty OpenGL ES Program
        int mProgram = GLES20.glCreateProgram();

        // add the vertex shader to program
        GLES20.glAttachShader(mProgram, vertexShader);

        // add the fragment shader to program
        GLES20.glAttachShader(mProgram, fragmentShader);

        // creates OpenGL ES program executables
        GLES20.glLinkProgram(mProgram);
        return mProgram;
    }
}
