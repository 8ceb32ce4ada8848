/*
 * Places evenly spaced discs on the straight segment between two 2D points, mapped into axisA and
 * axisB, with every disc facing along dotAxis. Construction fixes the dot count and margin
 * fractions from the segment's length. updateFromEndPoints reuses those same fractions, so moving
 * the ends stretches or squeezes the spacing rather than adding or removing dots.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeeDottedStrip extends ThreeDeeDots {

	private Vector3D _axisA;  private Vector3D _axisB;
	private double _initFrac;  private double _endFrac;
	private int _numDots;
	
	public ThreeDeeDottedStrip() {}
	public ThreeDeeDottedStrip(ThreeDeePoint aPt, CGPoint coordsA, CGPoint coordsB, Vector3D dotAxis, Vector3D axisA, Vector3D axisB, int dotColr, double dotSize, double dotSpacing, double initMargin, double endMargin) {	
		if (getClass() == ThreeDeeDottedStrip.class) {
			initializeThreeDeeDottedStrip(aPt, coordsA, coordsB, dotAxis, axisA, axisB, dotColr, dotSize, dotSpacing, initMargin, endMargin);
		}
	}
	protected void initializeThreeDeeDottedStrip(ThreeDeePoint aPt, CGPoint coordsA, CGPoint coordsB, Vector3D dotAxis, Vector3D axisA, Vector3D axisB, int dotColr, double dotSize, double dotSpacing, double initMargin, double endMargin) {	
		super.initializeThreeDeeDots(aPt);
		// The length comes only from the two end points; for example, (0,0) to (30,40) gives 50.
		double totalDist = Globals.pyt(coordsA.x - coordsB.x, coordsA.y - coordsB.y);
		// In that example, margins of 5 each and a spacing of 10 give 40 / 10 = 4 dots.
		_numDots = Globals.ceil((totalDist - (initMargin + endMargin)) / dotSpacing);
		
		// With those margins the fractions are 0.1 and 0.9.
		_initFrac = initMargin / totalDist;
		_endFrac = 1 - (endMargin / totalDist);
		
		_axisA = axisA;  _axisB = axisB;
		Graphics.setDefaultCircleResolution(0.333);
		for (int n = 0; n < _numDots; n++) {
			Vector3D facingVec = new Vector3D();  
			Globals.setVector3dAxis(facingVec, dotAxis, 1);  
			ThreeDeeDisc dot = new ThreeDeeDisc(anchorPoint, dotSize, facingVec);
			dot.setColor(dotColr);  addChild(dot);  dots.push(dot);
		}
		Graphics.setDefaultCircleResolution(1.0);
		updateFromEndPoints(coordsA, coordsB);
	}
	public void updateFromEndPoints(CGPoint coordsA, CGPoint coordsB) {
		for (int n = 0; n < _numDots; n++) {
			// With 4 dots the fractions are 0.1, 0.3667, 0.6333 and 0.9. The max with 1.0 keeps a
			// single dot at _initFrac instead of dividing by zero.
			double frac = _initFrac + (n / Math.max(_numDots - 1.0, 1.0)) * (_endFrac - _initFrac);  
			// The dot position is blended between the two end points by frac.
			CGPoint pt = Point2d.blend(coordsA, coordsB, frac);
			ThreeDeeDisc dot = dots.get(n);  
			dot.anchorPoint.setCoord(_axisA, pt.x);  dot.anchorPoint.setCoord(_axisB, pt.y);
		}
	}
	
}
