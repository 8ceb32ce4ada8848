/*
 * Draws a finger by copying the model's spine-local skin points, wrapping them around the model's
 * current render spine Bezier and filling the result. Building it registers the shape as the
 * model's hit form, which creates the model's touch handler. The outline is filled in one slice
 * or, when the finger is bent far, in several slices.
 */
package com.melneria.metamorphabet.mirror.Letters.H.hand;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;

public class FingerRender extends Shape {
	
	private FingerModel _model;
		
	private PointArray _drawPoints;
			
	private int _color;
	
	private boolean optimized;
	
	public FingerRender() {}
	public FingerRender(FingerModel fingerModel, int colr) {						
		if (getClass() == FingerRender.class) {
			initializeFingerRender(fingerModel, colr);			
		}
	}
	protected void initializeFingerRender(FingerModel fingerModel, int colr) {
		super.initializeShape();
			
		optimized = false;		
		
		_model = fingerModel;
		_model.setHitForm(this);
				
		_color = colr;
		
		// One reusable point per skin point, so render can overwrite coordinates in place instead
		// of allocating each frame.
		_drawPoints = new PointArray();
		int ll = _model.getNumSkinPoints();
		for (int n = 0; n < ll; n ++) {
			_drawPoints.set(n, Point2d.getTempPoint());
		}
	}
	
	private int getNumSegs() {
		// More than PI/8 of bend at any joint switches from one filled slice to 11.
		return (_model.getMaxBend() > Math.PI / 8) ? 11 : 1;
	}
	
	public void render() {
		BezierPath bezSpine = _model.getBezierSpine();
		bezSpine.setNormalizationDensity(5);
			
		bezSpine.initNormalize();
		
		PointArray skinPoints = _model.getBezierSkinPoints();
		
		int ll = _model.getNumSkinPoints();		
		for (int n = 0; n < ll; n ++) {
			_drawPoints.get(n).x = skinPoints.get(n).x;
			_drawPoints.get(n).y = skinPoints.get(n).y;
		}		
		
		// Bends the copied points in place along the spine; the model's own skin points stay
		// unbent for the next frame.
		BezierUtil.wrapShapePointArrayAroundBezierSegment(_drawPoints, bezSpine);
		
		Graphics g = graphics;
		g.clear();
		drawPointSetInSegments(g, _color, _drawPoints, ll, getNumSegs());
		g.endFill();
		
	}
	
	/**
	 * Treats the outline as a loop where point i faces point N-1-i, and fills each slice from a
	 * stretch of the first half plus the matching stretch of the second half. Example with 150
	 * points and 11 slices, p = 0: the first half runs 0 to round(1/22 × 149) = 7, the second half
	 * 142 to 149.
	 */
	private void drawPointSetInSegments(Graphics g, int colr, PointArray ptArr, int currNumPts, int numSections) {
		for (int p = 0; p < numSections; p ++) {
			g.beginFill(colr);
			int iA = Globals.round(p / (double)(numSections * 2) * (currNumPts - 1));
			int iB = Globals.round((p + 1) / (double)(numSections * 2) * (currNumPts - 1));
			g.moveTo(ptArr.get(iA).x, ptArr.get(iA).y);
			CGPoint pt;
			for (int n = iA + 1; n <= iB; n ++) {
				pt = ptArr.get(n);
				g.lineTo(pt.x, pt.y);
			}
			iB = Globals.round((1 - p / (double)(numSections * 2)) * (currNumPts - 1));
			iA = Globals.round((1 - (p + 1) / (double)(numSections * 2)) * (currNumPts - 1));
			g.lineTo(ptArr.get(iA).x, ptArr.get(iA).y);
			for (int n = iA + 1; n <= iB; n ++) {
				pt = ptArr.get(n);
				g.lineTo(pt.x, pt.y);
			}
			
		}		
	}
	
}
