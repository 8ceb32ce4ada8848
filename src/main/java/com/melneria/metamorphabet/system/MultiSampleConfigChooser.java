/*
 * Chooses the EGL config for the GL surface in up to two tries, each through firstConfig, which
 * keeps only the first match EGL reports. The first try asks for 8-bit RGB with one 4-sample
 * buffer. The second asks for 5/6/5 RGB with no multisampling. If neither matches, it throws.
 * Neither spec names depth, stencil or alpha sizes.
 */
package com.melneria.metamorphabet.system;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2 config with 4x multisampling, falling back to a plain one when the device
 * has none. No depth or stencil buffer is asked for, as the renderer uses neither.
 */
public class MultiSampleConfigChooser implements GLSurfaceView.EGLConfigChooser {

    /**
     * Renderable-type bit asking for OpenGL ES 2 support, passed with EGL_RENDERABLE_TYPE in both
     * specs.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    @Override
    public EGLConfig chooseConfig (EGL10 egl, EGLDisplay display) {
        // The spec is a flat list of key, value pairs ended by EGL_NONE; a device without 4x
        // multisampling yields no match here.
        EGLConfig config = firstConfig(egl, display, new int[] {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLE_BUFFERS, 1,
                EGL10.EGL_SAMPLES, 4,
                EGL10.EGL_NONE
        });
        if (config == null) {
            // EGL treats colour sizes as minimums, so this fallback can still match an 8-bit
            // config, just without a sample buffer.
            config = firstConfig(egl, display, new int[] {
                    EGL10.EGL_RED_SIZE, 5,
                    EGL10.EGL_GREEN_SIZE, 6,
                    EGL10.EGL_BLUE_SIZE, 5,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            });
        }
        if (config == null) {
            throw new IllegalArgumentException("No OpenGL ES 2 config found");
        }
        return config;
    }

    /**
     * Asks for at most one config; a failed call and zero matches both give null, so the caller
     * only tests for null.
     */
    private EGLConfig firstConfig (EGL10 egl, EGLDisplay display, int[] spec) {
        int[] numConfig = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        if (!egl.eglChooseConfig(display, spec, configs, 1, numConfig) || numConfig[0] <= 0) {
            return null;
        }
        return configs[0];
    }
}
