/*
 * Accumulates vertex positions, texture coordinates, premultiplied colors and 16-bit indices in
 * static buffers and hands them to the renderer as NIO buffers. configFrameSize and
 * configTextureSize set the scales, and initBuffers must run before any add call. Shape methods
 * append vertices, each of which also appends its own index, and quads are wrapped in repeated
 * indices so that many quads join into one triangle strip. A draw reads each buffer once through
 * the get...Buffer methods, which also empty them, and resetCounts then sets the counts back to
 * zero.
 */
package com.melneria.metamorphabet.render;

import android.util.Log;

import com.melneria.metamorphabet.custom.CGPoint;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class VertexBin {
	
	private static int halfFrameWidth;
	private static int halfFrameHeight;
	
	/**
	 * Byte strides: a color is four 4-byte floats (16 bytes), and a position or texture coordinate
	 * is two floats (8 bytes).
	 */
	public static final int colorStride = 16;
	public static final int COORDS_PER_VERTEX = 2;
	public static final int vertexStride = COORDS_PER_VERTEX * 4;
	public static final int textureStride = COORDS_PER_VERTEX * 4;
	
	private static SimpleFloatBuffer vertexCoordsBuffer;
	private static SimpleFloatBuffer textureCoordsBuffer;
	private static SimpleFloatBuffer colorValBuffer;
	public static SimpleShortBuffer indexBuffer;
	
	/**
	 * vertexCount is both the number of vertices queued and the index the next vertex will
	 * receive.
	 */
	public static short vertexCount;
	public static short indexCount;
	
	private static float textureScale;
	private static float textureSize;
	private static int textureOffsetID;
	
	public static void configFrameSize (int frameWidth, int frameHeight) {
		halfFrameWidth = frameWidth / 2;
		halfFrameHeight = frameHeight / 2;
	}
	public static void configTextureSize (float textureScaleIn, int textureSizeIn) {
		textureSize = (textureSizeIn);
		textureScale = textureScaleIn;
	}
	
	/**
	 * Capacities: 200000 floats hold 100000 two-float positions, 400000 floats hold 100000
	 * four-float colors, and the index buffer holds 100000 indices.
	 */
	public static void initBuffers () {
		vertexCoordsBuffer = new SimpleFloatBuffer(200000);
		textureCoordsBuffer = new SimpleFloatBuffer(200000 * 2);
		colorValBuffer = new SimpleFloatBuffer(200000 * 2);
		indexBuffer = new SimpleShortBuffer(100000);
		
	}

	public static void traceLength (String traceMsg) {
		Log.i(".", " ");
		Log.i(" +" + traceMsg, " ");
		Log.i("numVertices", ":" + vertexCount);
		Log.i("numIndices", ":" + indexCount);
		Log.i(" /" + traceMsg, " ");
		Log.i(".", " ");
	}
	
	public static void traceContents () {
		Log.i(".", " ");
		Log.i("numVertices", ":" + vertexCount);
		Log.i("numIndices", ":" + indexCount);
		int vertIndex;
		for (int n = 0; n < indexCount; n++) {
			vertIndex = indexBuffer.get(n);
			Log.i("index" + n, ":" + vertIndex);
			Log.i(" ", vertexCoordsBuffer.get(vertIndex * 2) + ", " + vertexCoordsBuffer.get(vertIndex * 2 + 1));
			Log.i(" ", textureCoordsBuffer.get(vertIndex * 2) + ", " + textureCoordsBuffer.get(vertIndex * 2 + 1));
			Log.i(" ", colorValBuffer.get(vertIndex * 4) + ", " + colorValBuffer.get(vertIndex * 4 + 1) + ", " + colorValBuffer.get(vertIndex * 4 + 2) + ", " + colorValBuffer.get(vertIndex * 4 + 3));
			Log.i(" ", " ");
		}
		Log.i(".", " ");
	}
	
	public static void resetCounts () {
		indexCount = 0;
		vertexCount = 0;
		zeroPositions();
	}
	
	public static void zeroPositions () {
	}
	
	static void addVertex (double vx, double vy, double uvx, double uvy, int color, double alph) {
		// Converts pixels to clip space with y flipped: with a frame width of 800 the half width
		// is 400, so x=0 maps to -1, 400 to 0 and 800 to 1; y=0 maps to +1 at the top.
		vertexCoordsBuffer.add((float)vx / halfFrameWidth - 1, 1 - (float)vy / halfFrameHeight);
		textureCoordsBuffer.add((float)uvx * textureScale, (float)uvy * textureScale);
		
		float a = (float)alph;
		
		// Takes the RGB bytes of a packed int, ignoring bits above 24, and multiplies each by
		// alpha (premultiplied); 0xFF8000 with alph 0.5 gives 0.5, about 0.251, 0 and 0.5.
		float red = ((float)((color >> 16) & 0xFF)) / 255;
		float green = ((float)((color >> 8) & 0xFF)) / 255;
		float blue = ((float)((color >> 0) & 0xFF)) / 255;
		colorValBuffer.add(red * a, green * a, blue * a, a);
		
		// Each vertex gets an index equal to its own position, so vertices and indices stay in
		// step apart from the repeated strip indices.
		addIndex(vertexCount);
		vertexCount++;
	}
	
	public static void addDefaultFillVertex (double vx, double vy, int color, double alph) {
		vertexCoordsBuffer.add((float)vx / halfFrameWidth - 1, 1 - (float)vy / halfFrameHeight);
		// Texture coordinates come from the position itself: u = (vx+offset)/(4*textureSize) and v
		// = 0.5 + (1-(vy+offset)/(2*textureSize))/2. A shifted position running from 0 to
		// 2*textureSize therefore covers u from 0 to 0.5 and v from 1 down to 0.5; with
		// textureSize 512 and a shifted x of 512, u is 0.25.
		textureCoordsBuffer.add(((float)vx + textureOffsetID) / (textureSize * 2) / 2, ((1 - ((float)vy + textureOffsetID) / (textureSize * 2)) / 2) + .5f);
		
		float a = (float)alph;
		
		float red = ((float)((color >> 16) & 0xFF)) / 255;
		float green = ((float)((color >> 8) & 0xFF)) / 255;
		float blue = ((float)((color >> 0) & 0xFF)) / 255;
		colorValBuffer.add(red * a, green * a, blue * a, a);
		
		addIndex(vertexCount);
		vertexCount++;
	}
	
	/**
	 * If the index buffer throws any exception, the index is not counted and the counts are
	 * logged; vertex data already added for that vertex is kept.
	 */
	public static void addIndex (int vertIndx) {
		try{// the index buffer may run out of space
			indexBuffer.add((short)vertIndx);
			indexCount++;
		} catch (Exception bufferError) {
			traceLength("BREAK");
		}
	}
	
	/**
	 * Repeating the first index of the next shape, and in endTriangleStrip the last index of the
	 * shape, creates zero-area triangles that bridge separate shapes within one strip; two quads
	 * queued from empty give the indices 0 0 1 2 3 3 4 4 5 6 7 7.
	 */
	public static void beginTriangleStrip () {
		addIndex(vertexCount);
	}
	
	public static void endTriangleStrip () {
		// Reads the last stored index, so at least one index must have been added since the last
		// reset.
		addIndex(indexBuffer.get(indexCount - 1));
	}
	
	/**
	 * Corners are emitted in the order 0, 1, 3, 2, so the strip's two triangles are (0,1,3) and
	 * (1,3,2), which tile the quad when its corners are listed around its edge.
	 */
	public static void addQuadVertices (CGPoint[] ptArr, CGPoint[] texArr, int color, double alph) {
		
		beginTriangleStrip();
		
		addVertex(ptArr[0].x, ptArr[0].y, texArr[0].x, texArr[0].y, color, alph);
		addVertex(ptArr[1].x, ptArr[1].y, texArr[1].x, texArr[1].y, color, alph);
		
		addVertex(ptArr[3].x, ptArr[3].y, texArr[3].x, texArr[3].y, color, alph);
		addVertex(ptArr[2].x, ptArr[2].y, texArr[2].x, texArr[2].y, color, alph);
		
		endTriangleStrip();
	}
	
	/**
	 * Same as addQuadVertices, but positions come as a flat x,y array, so corner k is at pxArr[2k]
	 * and pxArr[2k+1].
	 */
	public static void addQuadVertexCoords (float[] pxArr, CGPoint[] texArr, int color, double alph) {
		
		beginTriangleStrip();
		
		addVertex(pxArr[0], pxArr[1], texArr[0].x, texArr[0].y, color, alph);
		addVertex(pxArr[2], pxArr[3], texArr[1].x, texArr[1].y, color, alph);
		
		addVertex(pxArr[6], pxArr[7], texArr[3].x, texArr[3].y, color, alph);
		addVertex(pxArr[4], pxArr[5], texArr[2].x, texArr[2].y, color, alph);
		
		endTriangleStrip();
		
	}
	
	/**
	 * Corner colors follow emission order, so color[2] goes to corner 3 and color[3] to corner 2.
	 */
	public static void addGradientQuadVertices (CGPoint[] ptArr, CGPoint[] texArr, int[] color, double alph) {
		
		beginTriangleStrip();
		
		addVertex(ptArr[0].x, ptArr[0].y, texArr[0].x, texArr[0].y, color[0], alph);
		addVertex(ptArr[1].x, ptArr[1].y, texArr[1].x, texArr[1].y, color[1], alph);
		
		addVertex(ptArr[3].x, ptArr[3].y, texArr[3].x, texArr[3].y, color[2], alph);
		addVertex(ptArr[2].x, ptArr[2].y, texArr[2].x, texArr[2].y, color[3], alph);
		
		endTriangleStrip();
		
	}
	
	/**
	 * The solid and texture triangle helpers add no bridging indices; the caller decides how their
	 * one, two or three vertices join the current strip.
	 */
	public static void addSingleSolidTriangleToStrip (CGPoint[] ptArr, int color, int pt1, int pt2, int pt3, double alph) {
		addDefaultFillVertex(ptArr[pt1].x, ptArr[pt1].y, color, alph);
		addDefaultFillVertex(ptArr[pt2].x, ptArr[pt2].y, color, alph);
		addDefaultFillVertex(ptArr[pt3].x, ptArr[pt3].y, color, alph);
	}
	
	public static void addSingleSolidTriangleToStripCoords (float[] quadArr, int color, int pt1, int pt2, int pt3, double alph) {
		addDefaultFillVertex(quadArr[pt1 * 2], quadArr[pt1 * 2 + 1], color, alph);
		addDefaultFillVertex(quadArr[pt2 * 2], quadArr[pt2 * 2 + 1], color, alph);
		addDefaultFillVertex(quadArr[pt3 * 2], quadArr[pt3 * 2 + 1], color, alph);
	}
	
	public static void addSolidTriangleBaseToStrip (CGPoint[] ptArr, int color, int pt1, int pt2, double alph) {
		addDefaultFillVertex(ptArr[pt1].x, ptArr[pt1].y, color, alph);
		addDefaultFillVertex(ptArr[pt2].x, ptArr[pt2].y, color, alph);
	}
	
	public static void addSolidTriangleBaseToStripCoords (float[] quadArr, int color, int pt1, int pt2, double alph) {
		addDefaultFillVertex(quadArr[pt1 * 2], quadArr[pt1 * 2 + 1], color, alph);
		addDefaultFillVertex(quadArr[pt2 * 2], quadArr[pt2 * 2 + 1], color, alph);
	}
	
	public static void addSolidTriangleVertexToStrip (CGPoint[] ptArr, int color, int pt1, double alph) {
		addDefaultFillVertex(ptArr[pt1].x, ptArr[pt1].y, color, alph);
	}
	
	public static void addSolidTriangleVertexToStripCoords (float[] quadArr, int color, int pt1, double alph) {
		addDefaultFillVertex(quadArr[pt1 * 2], quadArr[pt1 * 2 + 1], color, alph);
	}
	
	public static void addSingleTextureTriangleToStrip (CGPoint[] ptArr, CGPoint[] texArr, int color, int pt1, int pt2, int pt3, double alph) {
		addVertex(ptArr[pt1].x, ptArr[pt1].y, texArr[pt1].x, texArr[pt1].y, color, alph);
		addVertex(ptArr[pt2].x, ptArr[pt2].y, texArr[pt2].x, texArr[pt2].y, color, alph);
		addVertex(ptArr[pt3].x, ptArr[pt3].y, texArr[pt3].x, texArr[pt3].y, color, alph);
	}
	
	public static void addTextureTriangleBaseToStrip (CGPoint[] ptArr, CGPoint[] texArr, int color, int pt1, int pt2, double alph) {
		addVertex(ptArr[pt1].x, ptArr[pt1].y, texArr[pt1].x, texArr[pt1].y, color, alph);
		addVertex(ptArr[pt2].x, ptArr[pt2].y, texArr[pt2].x, texArr[pt2].y, color, alph);
	}
	
	public static void addTextureTriangleVertexToStrip (CGPoint[] ptArr, CGPoint[] texArr, int color, int pt1, double alph) {
		addVertex(ptArr[pt1].x, ptArr[pt1].y, texArr[pt1].x, texArr[pt1].y, color, alph);
	}
	
	/**
	 * Each getter empties its collector, so call each once per draw, after all vertices for that
	 * draw are added.
	 */
	public static FloatBuffer getVertexCoordsBuffer () {
		return vertexCoordsBuffer.getBuffer();
	}
	
	public static FloatBuffer getTextureCoordsBuffer () {
		return textureCoordsBuffer.getBuffer();
	}
	
	public static FloatBuffer getColorValsBuffer () {
		return colorValBuffer.getBuffer();
	}
	
	public static ShortBuffer getIndexBuffer () {
		return indexBuffer.getBuffer();
	}

}
