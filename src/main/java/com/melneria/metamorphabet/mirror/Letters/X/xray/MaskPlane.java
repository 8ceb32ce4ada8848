/*
 * Fills a closed outline traced through a list of points with a background colour. renderBg starts
 * a fill on the given Graphics, then passes the points stored at construction to
 * ThreeDeeDrawUtil.renderCircuit, which traces the outline.
 */
package com.melneria.metamorphabet.mirror.Letters.X.xray;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;

public class MaskPlane {
	
	private CustomArray _sourcePoints;
	private CustomArray _blobs;
	private PointArray _cornerPoints;
	
	CustomArray _renderTriangles;
	
	public MaskPlane() {
		
	}
	public MaskPlane(CustomArray pts) {
		// Initialization runs only for the exact class, so a subclass must call
		// initializeMaskPlane itself.
		if (getClass() == MaskPlane.class) {
			initializeMaskPlane(pts);
		}
	}
	
	protected void initializeMaskPlane(CustomArray pts) {
		_renderTriangles = new CustomArray();
		_sourcePoints = pts;
		_cornerPoints = Globals.makePointArrayWithLength(4);
		_blobs = new CustomArray();
	}
	
	public void renderBg(Graphics g, int bgColr) {
		g.beginFill(bgColr);
	
    ThreeDeeDrawUtil.renderCircuit(g, _sourcePoints);
	}
}
