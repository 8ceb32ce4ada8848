/*
 * Lays out evenly spaced discs along a Bezier path, writing the path's 2D x and y into two 3D axes
 * of each disc's anchor. Construction normalizes the path and works out how many dots fit between
 * the margins. It then creates that many discs, all facing along dotAxis, and positions them
 * through updateFromNormalizedBezierPath. That method can be called again later to move the same
 * dots onto a reshaped path.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class ThreeDeeDottedPathFromBezier extends ThreeDeeDots {

	private Vector3D _axisA;  private Vector3D _axisB;
	private double _initFrac;  private double _endFrac;
	private int _numDots;
	
	public ThreeDeeDottedPathFromBezier() {}
	public ThreeDeeDottedPathFromBezier(ThreeDeePoint aPt, BezierPath bezPath, Vector3D dotAxis, Vector3D axisA, Vector3D axisB, int dotColr, double dotSize, double dotSpacing, double initMargin, double endMargin) {	
		if (getClass() == ThreeDeeDottedPathFromBezier.class) {
			initializeThreeDeeDottedPathFromBezier(aPt, bezPath, dotAxis, axisA, axisB, dotColr, dotSize, dotSpacing, initMargin, endMargin);
		}
	}
	protected void initializeThreeDeeDottedPathFromBezier(ThreeDeePoint aPt, BezierPath bezPath, Vector3D dotAxis, Vector3D axisA, Vector3D axisB, int dotColr, double dotSize, double dotSpacing, double initMargin, double endMargin) {	
		super.initializeThreeDeeDots(aPt);
		bezPath.initNormalize();
		double totalDist = bezPath.totalDist;
		// For example, with a length of 100, margins of 10 and 10, and a spacing of 8, this gives
		// 80 / 8 = 10 dots.
		_numDots = Globals.ceil((totalDist - (initMargin + endMargin)) / dotSpacing);
		
		// The margins become path fractions, so in the example above the dots span 0.1 to 0.9.
		_initFrac = initMargin / totalDist;
		_endFrac = 1 - (endMargin / totalDist);
		
		_axisA = axisA;  _axisB = axisB;
		// Circle resolution is lowered only while these discs are created and is reset to 1.0
		// afterwards.
		Graphics.setDefaultCircleResolution(0.333);
		for (int n = 0; n < _numDots; n++) {
			Vector3D facingVec = new Vector3D();  Globals.setVector3dAxis(facingVec, dotAxis, 1);
			ThreeDeeDisc dot = new ThreeDeeDisc(anchorPoint, dotSize, facingVec); 
			addChild(dot);
			dots.push(dot);
			dot.setColor(dotColr);
		}
		Graphics.setDefaultCircleResolution(1.0);
		updateFromNormalizedBezierPath(bezPath);
	}
	/**
	 * The path must already be normalized, and the dot count and margin fractions stay as fixed at
	 * construction.
	 */
	public void updateFromNormalizedBezierPath(BezierPath bezPath) {
		for (int n = 0; n < _numDots; n++) {
			ThreeDeeDisc dot = dots.get(n);
			// With 10 dots, dot n sits at 0.1 + n / 9 * 0.8, so the first is at 0.1 and the last
			// at 0.9. Math.max keeps a single dot at initFrac instead of dividing by zero.
			double frac = _initFrac + (n / Math.max(1.0, _numDots - 1.0)) * (_endFrac - _initFrac);  
			CGPoint pt = bezPath.getNormalizedPointAtFrac(frac);
			dot.anchorPoint.setCoord(_axisA, pt.x);
			dot.anchorPoint.setCoord(_axisB, pt.y);
		}		
	}
	
}
