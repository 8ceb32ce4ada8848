/*
 * A sleeve whose sides are ThreeDeeLooseShapeBisected shapes, each given a surface height before
 * it is drawn. customRender locates the spine and ring points itself, pushes _surfaceZ to every
 * shape in the render list, then draws them. getAllBisectingPoints collects point pairs from the
 * shapes that report bisect status 0 for that height and returns one point per pair, sorted by its
 * angle about their screen center.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee.sleeve;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Sorter;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeeSleeveBisected extends ThreeDeeSleeve {
	
	/**
	 * Set by setSurfaceZ and read by customRender and getAllBisectingPoints; defaults to 0.
	 */
	private double _surfaceZ;
	public ThreeDeeSleeveBisected() { }
	public ThreeDeeSleeveBisected(ThreeDeePoint aPt, ThreeDeeSleeveLattice lattice) {
		this(aPt, lattice, false);
	}
	public ThreeDeeSleeveBisected(ThreeDeePoint aPt, ThreeDeeSleeveLattice lattice, boolean doTriangles) {
		// Uses the same exact-class guard as the parent, so only one initializer runs.
		if (getClass() == ThreeDeeSleeveBisected.class) {
			initializeThreeDeeSleeveBisected(aPt, lattice, doTriangles);
		}
	}
	protected void initializeThreeDeeSleeveBisected(ThreeDeePoint aPt, ThreeDeeSleeveLattice lattice) {
		initializeThreeDeeSleeveBisected(aPt, lattice, false);
	}
	protected void initializeThreeDeeSleeveBisected(ThreeDeePoint aPt, ThreeDeeSleeveLattice lattice, boolean doTriangles) {
		super.initializeThreeDeeSleeve(aPt, lattice, doTriangles);
	}
	/**
	 * Every side and cap is built here, so the casts to ThreeDeeLooseShapeBisected below hold for
	 * every entry of sideShapes and sidesForRender.
	 */
	@Override
	protected ThreeDeeLooseShape makeSideShape(CustomArray pts) {
		ThreeDeeLooseShapeBisected rtnShape = new ThreeDeeLooseShapeBisected(anchorPoint, pts);
		rtnShape.oneSided = true;
		return rtnShape;
	}
	public void setSurfaceZ(double surfaceZ) {
		_surfaceZ = surfaceZ;
	}
	@Override
	public void customRender(ThreeDeeTransform trans) {
		ThreeDeePoint spinePt, pt;
		CustomArray<ThreeDeePoint> subMatrx;
		// Ring indices run from 0 to numSegs inclusive, one more ring than there are segments;
		// each spine point and its numSides ring points are located with trans.
		for (int n = 0; n <= numSegs; n++) {
			spinePt = getSpinePoint(n);
			spinePt.customLocate(trans);
			subMatrx = getSegmentPoints(n);
			for (int p = 0; p < numSides; p++) {
				pt = subMatrx.get(p);
				pt.customLocate(trans);
			}
		}
		
		ThreeDeeLooseShapeBisected side;
		int length = sidesForRender.getLength();
		// The height is set on all shapes before any of them is drawn.
		for (int n = 0; n < length; n++) {
			side = (ThreeDeeLooseShapeBisected)sidesForRender.get(n);
			side.setSurfaceZ(_surfaceZ);
		}
		
		length = sidesForRender.getLength();
		for (int n = 0; n < length; n++) {
			side = (ThreeDeeLooseShapeBisected)sidesForRender.get(n);
			side.drawShape();
		}
	}
	
	public void setAntiColor(int colr) {
		ThreeDeeLooseShapeBisected shape;
		int length = sideShapes.getLength();
		for (int n = 0; n < length; n++) {
			shape = (ThreeDeeLooseShapeBisected)sideShapes.get(n);
			shape.setAntiColors(colr, colr);
		}
	}
	public void setAntiSideColor(int sideIndx, int colrA, int colrB) {
		ThreeDeeLooseShapeBisected side;
		if (_isTriangles) {
			for (int n = 0; n < numSegs; n++) {
				side = (ThreeDeeLooseShapeBisected)sideShapes.get((numSides * n + sideIndx) * 2);
				side.setAntiColors(colrA, colrB);
				side = (ThreeDeeLooseShapeBisected)sideShapes.get((numSides * n + sideIndx) * 2 + 1);
				side.setAntiColors(colrA, colrB);
			}
		} else {
			for (int n = 0; n < numSegs; n++) {
				side = (ThreeDeeLooseShapeBisected)sideShapes.get(numSides * n + sideIndx);
				side.setAntiColors(colrA, colrB);
			}
		}
	}
	
	public CustomArray getAllBisectingPoints() {
		CustomArray<CustomArray<ThreeDeePoint>> allPtPairs = new CustomArray<CustomArray<ThreeDeePoint>>();
		CGPoint centerPt = Point2d.getTempPoint();
		ThreeDeeLooseShapeBisected side;
		CustomArray<ThreeDeePoint> pts;
		int length = sideShapes.getLength();
		
		for (int n = 0; n < length; n++) {
			side = (ThreeDeeLooseShapeBisected)sideShapes.get(n);
			// Only shapes with status 0 for the current height supply a pair of points, and the
			// screen coordinates px and py of both points are summed.
			if (side.getBisectStatus(_surfaceZ) == 0) {
				pts = side.getBisectingPoints(_surfaceZ);
				allPtPairs.push(pts);
				for (int k = 0; k < 2; k++) {
					centerPt.x += pts.get(k).px;
					centerPt.y += pts.get(k).py;
				}
			}
		}
		int numPairs = allPtPairs.getLength();
		// Mean of all collected points, two per pair; for example, three pairs divide the sums by
		// 6.
		centerPt.x /= numPairs * 2;
		centerPt.y /= numPairs * 2;
		
		Sorter<ThreeDeePoint> pointSorter = new Sorter<ThreeDeePoint>();
		for (int p = 0; p < numPairs; p++) {
			pts = allPtPairs.get(p);
			double angA = Math.atan2(pts.get(0).py - centerPt.y, pts.get(0).px - centerPt.x);
			double angB = Math.atan2(pts.get(1).py - centerPt.y, pts.get(1).px - centerPt.x);
			// Keeps one point per pair, chosen by the sign of the angle difference, and keys it by
			// its own angle about the center.
			if (Globals.getAngleDiff(angB, angA) > 0) {
				pointSorter.addObject(pts.get(0), angA);
			} else {
				pointSorter.addObject(pts.get(1), angB);
			}
		}
		pointSorter.sort();
		return pointSorter.getAllObjects();
	}
	/**
	 * Delegates to the lattice; the shapes pick up the scaled points on their next draw.
	 */
	public void scaleAllPoints(double scl) {
		lattice.scaleAllPoints(scl);
	}
}
