package com.melneria.metamorphabet.render;

import android.opengl.GLES20;

/**
 * Off-screen render target for a texture mask: a framebuffer with an RGBA texture attached. The
 * mask shader reads the texture's alpha at screen-normalised coordinates, so the buffer is kept at
 * the backing size.
 */
public class MaskHandler {

	/**
	 * Display-object ID of the mask held here; -1 while free.
	 */
	public int ID = -1;
	public boolean isNotBlank;
	/**
	 * GL texture name of the mask.
	 */
	public int name;

	private int _frameBuffer;
	private int _width;
	private int _height;

	public MaskHandler (int width, int height) {
		int[] ids = new int[1];
		GLES20.glGenFramebuffers(1, ids, 0);
		_frameBuffer = ids[0];
		GLES20.glGenTextures(1, ids, 0);
		name = ids[0];
		allocateTexture(width, height);
	}

	private void allocateTexture (int width, int height) {
		_width = width;
		_height = height;
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, name);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, _frameBuffer);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
				GLES20.GL_TEXTURE_2D, name, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	/**
	 * Makes this buffer the render target and clears it to transparent.
	 */
	public void initBuffer (int width, int height) {
		if (width != _width || height != _height) {
			allocateTexture(width, height);
		}
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, _frameBuffer);
		GLES20.glViewport(0, 0, _width, _height);
		GLES20.glClearColor(0, 0, 0, 0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * Ends mask rendering and returns drawing to the screen.
	 */
	public void discard () {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glViewport(0, 0, _width, _height);
	}

}
