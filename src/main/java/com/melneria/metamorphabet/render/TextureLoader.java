package com.melneria.metamorphabet.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureLoader {

	/**
	 * Uploads a drawable as a texture at its pixel size (no density scaling), writes width and
	 * height into sizeOut and returns the texture name. The upload is premultiplied, matching the
	 * renderer's blend function.
	 */
	public static int loadTexture (Context context, int resourceId, int[] sizeOut) {
		int[] textureIds = new int[1];
		GLES20.glGenTextures(1, textureIds, 0);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

		sizeOut[0] = bitmap.getWidth();
		sizeOut[1] = bitmap.getHeight();
		bitmap.recycle();

		return textureIds[0];
	}

}
