/*
 * Loads one texture and draws whatever VertexBin has queued with it as a single GL_TRIANGLE_STRIP,
 * using either a one-texture program or a program that also samples a mask texture. The
 * constructor passes the reciprocals of the texture's size to PolygonProcessor. Each stamp call
 * binds textures and samplers, points the program's position, textureCoords and color attributes
 * at VertexBin's buffers, draws, disables the attributes and clears VertexBin's counts. Queued
 * geometry is therefore drawn once, and the next frame refills from empty.
 */
package com.melneria.metamorphabet.render;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

public class TextureHandler{

	/**
	 * Filled by TextureLoader during construction; entries 0 and 1 are used as width and height.
	 */
	private final int[] _textureSize = new int[2];
	private final int _textureData;
	
	public TextureHandler (Context contextRef, int bitmapID) {
		_textureData = TextureLoader.loadTexture(contextRef, bitmapID, _textureSize);
		Log.i("SIZE", _textureSize[0] + ":" + _textureSize[1]);
		// Reciprocals turn pixel sizes into 0..1 texture units; for example, a width of 1024 gives
		// 1/1024.
		float textWidthFactor = 1f / _textureSize[0];
		float textHeightFactor = 1f / _textureSize[1];
		PolygonProcessor.initWithTextWidthFactor(textWidthFactor, textHeightFactor);
		
	}
	
	/**
	 * Returns the field itself, so callers share it and can change the stored size.
	 */
	public int[] getSize () {
		return _textureSize;
	}
	
	public void stampWithProgram (int program) { //use this for single textures
		// Skips all GL work when nothing has been queued since the last reset.
		if (VertexBin.vertexCount != 0) {
			VertexBin.zeroPositions();
			GLES20.glUseProgram(program);
			
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _textureData);
			
			setupVertexArrays(program);
			
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "textureSampler"), 0);
			
			// The index and attribute buffers are client-side, so GL reads them during this call;
			// the counts are reset only after it returns.
			GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, VertexBin.indexCount, GLES20.GL_UNSIGNED_SHORT, VertexBin.getIndexBuffer());
			
			disableVertexArrays(program);
			
			VertexBin.resetCounts();
		}
		
		
	}
	
	public void stampWithMaskProgram (int program, int maskTextureID) { //use this for 2 textures (one mask one real)
		if (VertexBin.vertexCount != 0) {
			VertexBin.zeroPositions();
			GLES20.glUseProgram(program);
			
			setupVertexArrays(program);
			
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _textureData);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "baseTextureSampler"), 0);
			
			// The mask goes on texture unit 1 so it does not replace the base texture on unit 0;
			// each sampler uniform is set to its unit number after glUseProgram, because glUniform
			// applies to the current program.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureID);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "maskTextureSampler"), 1);
			
			GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, VertexBin.indexCount, GLES20.GL_UNSIGNED_SHORT, VertexBin.getIndexBuffer());
			
			disableVertexArrays(program);
			
			VertexBin.resetCounts();
		}
		
		
	}
	
	private void setupVertexArrays (int program) {
		int posIndx = GLES20.glGetAttribLocation(program, "position");
		int colorIndx = GLES20.glGetAttribLocation(program, "color");
		int texIndx = GLES20.glGetAttribLocation(program, "textureCoords");
		
		GLES20.glVertexAttribPointer(posIndx, VertexBin.COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, VertexBin.vertexStride, VertexBin.getVertexCoordsBuffer());
		GLES20.glEnableVertexAttribArray(posIndx);
		
		GLES20.glVertexAttribPointer(texIndx, VertexBin.COORDS_PER_VERTEX, GLES20.GL_FLOAT, true, VertexBin.textureStride, VertexBin.getTextureCoordsBuffer());
		GLES20.glEnableVertexAttribArray(texIndx);
		
		GLES20.glVertexAttribPointer(colorIndx, 4, GLES20.GL_FLOAT, false, VertexBin.colorStride, VertexBin.getColorValsBuffer()); //length of 4 because of r, g, b, a
		GLES20.glEnableVertexAttribArray(colorIndx);
	}
	private void disableVertexArrays (int program) {
		int posIndx = GLES20.glGetAttribLocation(program, "position");
		int colorIndx = GLES20.glGetAttribLocation(program, "color");
		int texIndx = GLES20.glGetAttribLocation(program, "textureCoords");
		
		GLES20.glDisableVertexAttribArray(posIndx);
		GLES20.glDisableVertexAttribArray(colorIndx);
		GLES20.glDisableVertexAttribArray(texIndx);
	}
	
}
