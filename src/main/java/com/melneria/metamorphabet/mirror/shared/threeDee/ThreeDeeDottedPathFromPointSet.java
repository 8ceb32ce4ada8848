/*
 * Places one disc at each point of a PointSet, copying each point's x and y into two chosen 3D
 * axes of the disc's anchor. The dot count is fixed at construction from numPoints.
 * updateFromPointSet can later read another point set to move the same discs.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ThreeDeeDottedPathFromPointSet extends ThreeDeeDots {

	private Vector3D _axisA;  private Vector3D _axisB;
	private int _numDots;
	
	public ThreeDeeDottedPathFromPointSet() {}
	public ThreeDeeDottedPathFromPointSet(ThreeDeePoint aPt, PointSet ptSet, Vector3D dotAxis, Vector3D axisA, Vector3D axisB, int dotColr, double dotSize) {	
		if (getClass() == ThreeDeeDottedPathFromPointSet.class) {
			initializeThreeDeeDottedPathFromPointSet(aPt, ptSet, dotAxis, axisA, axisB, dotColr, dotSize);
		}
	}
	protected void initializeThreeDeeDottedPathFromPointSet(ThreeDeePoint aPt, PointSet ptSet, Vector3D dotAxis, Vector3D axisA, Vector3D axisB, int dotColr, double dotSize) {	
		super.initializeThreeDeeDots(aPt);
		// The number of dots is fixed here and is not changed by later updates.
		_numDots = ptSet.numPoints();		
		_axisA = axisA;  _axisB = axisB;
		Graphics.setDefaultCircleResolution(0.333);
		for (int n = 0; n < _numDots; n++) {
			// Each disc gets its own facing vector, set to 1 along dotAxis.
			Vector3D facingVec = new Vector3D();  Globals.setVector3dAxis(facingVec, dotAxis, 1);
			ThreeDeeDisc dot = new ThreeDeeDisc(anchorPoint, dotSize, facingVec); 
			addChild(dot);
			dots.push(dot);
			dot.setColor(dotColr);
		}
		Graphics.setDefaultCircleResolution(1.0);
		updateFromPointSet(ptSet);
	}
	/**
	 * Only points 0 to _numDots - 1 are read, so a new set needs at least that many points; any
	 * extra points are ignored.
	 */
	public void updateFromPointSet(PointSet ptSet) {
		for (int n = 0; n < _numDots; n++) {
			ThreeDeeDisc dot = dots.get(n);
			CGPoint pt = ptSet.getPoint(n);
			dot.anchorPoint.setCoord(_axisA, pt.x);
			dot.anchorPoint.setCoord(_axisB, pt.y);
		}		
	}
	
	
}
