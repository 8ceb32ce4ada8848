/*
 * Helpers for OpenGL ES 2.0 setup: allocate direct NIO buffers in native byte order, sized by
 * element count; turn a pending GL error into an exception; and compile a shader from source.
 */
package com.melneria.metamorphabet.render;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

public class RenderUtils {

    public static FloatBuffer getFloatBuffer(int size) {
        // GL reads the buffer's raw bytes without conversion, so the memory must be direct and in
        // native order; size counts floats, so 10 floats take 40 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(size * 4); //float takes 4 bytes
        bb.order(ByteOrder.nativeOrder());
        // The cast to Buffer before position(0) below binds the call to the Buffer method present
        // on every Java runtime, rather than the override added in Java 9.
        FloatBuffer buffer = bb.asFloatBuffer();
        ((Buffer) buffer).position(0);
        return buffer;
    }

    public static IntBuffer getIntBuffer(int size) {
        ByteBuffer bb = ByteBuffer.allocateDirect(size * 4); //int also takes 4 bytes
        bb.order(ByteOrder.nativeOrder());
        IntBuffer buffer = bb.asIntBuffer();
        ((Buffer) buffer).position(0);
        return buffer;
    }

    public static LongBuffer getLongBuffer(int size) {
        ByteBuffer bb = ByteBuffer.allocateDirect(size * 8); //long takes 8 bytes
        bb.order(ByteOrder.nativeOrder());
        LongBuffer buffer = bb.asLongBuffer();
        ((Buffer) buffer).position(0);
        return buffer;
    }

    public static ShortBuffer getShortBuffer(int size) {
        // size counts shorts, at two bytes each.
        ByteBuffer dlb = ByteBuffer.allocateDirect(size*2);
        dlb.order(ByteOrder.nativeOrder());
        ShortBuffer buffer = dlb.asShortBuffer();
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /**
     * Logs and throws on the first pending GL error, naming glOperation and the numeric code; with
     * no pending error it returns quietly.
     */
    public static void checkGlError(String glOperation) {
        int error;
        while ((error  = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("ViewRenderer", glOperation + ": glError " + error);
            throw new RuntimeException(glOperation + ": glError " + error);
        }
    }

    /**
     * Returns the new shader handle after compiling; ShaderUtil.initShaders attaches it to a
     * program.
     */
    public static int loadShader(int type, String shaderCode){

        int shader = GLES20.glCreateShader(type);

        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        return shader;
    }

}
