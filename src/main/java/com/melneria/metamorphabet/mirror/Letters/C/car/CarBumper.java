/*
 * Builds a 3D bumper by sweeping a 2D Bezier profile around four anchor points into a chain of
 * 12-point cross sections, joining each neighbouring pair with a one-sided ribbed strip and
 * optionally closing the first and last sections with flat caps. Strips and caps are split between
 * foreLayer and aftLayer so other car parts can be layered between them. Each customRender locates
 * the anchors first, then every section point built relative to them, and only then redraws the
 * strips and caps from those positions.
 */
package com.melneria.metamorphabet.mirror.Letters.C.car;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class CarBumper extends ThreeDeePart {
	public DepthContainer foreLayer, aftLayer;
	private CustomArray<CustomArray<ThreeDeePoint>> pointSets;
	private CustomArray<RibbedSide> bridges;
	private CustomArray<ThreeDeeLooseShape> endCaps;
	private CustomArray<ThreeDeePoint> bridgeAnchors;
	public CarBumper() {}
	public CarBumper(ThreeDeePoint aPt, BezierPath bumperShape, double carWidth, int colr, int capColr, double offsetX, boolean isFront, boolean endCapA, boolean endCapB) {
		// subclasses run their own initializer
		if (getClass() == CarBumper.class) {
			initializeCarBumper(aPt, bumperShape, carWidth, colr, capColr, offsetX, isFront, endCapA, endCapB);
		}
	}
	/**
	 * Front bumpers get 8 cross sections (7 strips) that wrap both corners; rear bumpers get 5
	 * sections (4 strips) and turn only the corner at the negative-y end.
	 */
	protected void initializeCarBumper(ThreeDeePoint aPt, BezierPath bumperShape, double carWidth, int colr, int capColr, double offsetX, boolean isFront, boolean endCapA, boolean endCapB) {
		super.initializeThreeDeePart(aPt);
		foreLayer = new DepthContainer();
		aftLayer = new DepthContainer();
		// -1 for the front reverses both the corner sweep direction and the side each one-sided
		// strip faces.
		int flipDir = (isFront) ? -1 : 1;
		pointSets = new CustomArray<CustomArray<ThreeDeePoint>>();
		bridges = new CustomArray<RibbedSide>();
		// Anchors 1 and 2 sit at the car's two sides on the x = 0 line; anchors 0 and 3 are the
		// same sides pushed offsetX along x, so the straight runs extend past the corners.
		bridgeAnchors = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{
			new ThreeDeePoint(anchorPoint, offsetX, -carWidth / 2, 0),
			new ThreeDeePoint(anchorPoint, 0, -carWidth / 2, 0),
			new ThreeDeePoint(anchorPoint, 0, carWidth / 2, 0),
			new ThreeDeePoint(anchorPoint, offsetX, carWidth / 2, 0)
		});
		pointSets.push(getPointSet(bridgeAnchors.get(0), -Math.PI / 2, bumperShape));
		pointSets.push(getPointSet(bridgeAnchors.get(1), -Math.PI / 2, bumperShape));
		// Rear (flipDir 1) sweeps -π/2, -3π/4, -π around anchor 1; front (flipDir -1) sweeps -π/2,
		// -π/4, 0 instead, and continues to π/2 around anchor 2 below.
		pointSets.push(getPointSet(bridgeAnchors.get(1), -Math.PI / 2 - Math.PI / 4 * flipDir, bumperShape));
		pointSets.push(getPointSet(bridgeAnchors.get(1), -Math.PI / 2 - Math.PI / 2 * flipDir, bumperShape));
		pointSets.push(getPointSet(bridgeAnchors.get(2), -Math.PI / 2 - Math.PI / 2 * flipDir, bumperShape));
		if (isFront) {
			pointSets.push(getPointSet(bridgeAnchors.get(2), Math.PI / 4, bumperShape));
			pointSets.push(getPointSet(bridgeAnchors.get(2), Math.PI / 2, bumperShape));
			pointSets.push(getPointSet(bridgeAnchors.get(3), Math.PI / 2, bumperShape));
		}
		for (int n = 0; n < pointSets.getLength() - 1; n++) {
			RibbedSide newBridge = new RibbedSide(pointSets.get(n), pointSets.get(n + 1));
			bridges.push(newBridge);
			// Front strips 0 to 3 and rear strips 0 and 1 go to foreLayer; the rest are inserted
			// at index 0 of aftLayer.
			if (n < ((isFront) ? 4 : 2)) {
				foreLayer.addFgClip(newBridge);
			} else {
				aftLayer.addFgClip(newBridge, 0);
			}
			newBridge.setColor(colr);
			newBridge.setOneSided(true);
			newBridge.setSideFlip(flipDir);
		}
		endCaps = new CustomArray<ThreeDeeLooseShape>();
		if (endCapA) {
			endCaps.push(new ThreeDeeLooseShape(pointSets.get(0)));
		}
		if (endCapB) {
			// For a rear bumper this is section 4 at anchor 2; for a front bumper it is section 7
			// at anchor 3.
			endCaps.push(new ThreeDeeLooseShape(pointSets.get(pointSets.getLength() - 1)));
		}
		int endCapCount = endCaps.getLength();
		for (int c = 0; c < endCapCount; c++) {
			ThreeDeeLooseShape endCap = endCaps.get(c);
			endCap.oneSided = true;
			endCap.setColor(capColr);
			foreLayer.addFgClip(endCap);
		}
	}
	/**
	 * Samples the profile at fractions 0, 1/12 … 11/12 (never 1). Profile x becomes distance from
	 * the anchor in the x-y plane at angle ang, profile y becomes z; e.g. ang = -π/2 maps (px, py)
	 * to (0, -px, py).
	 */
	private CustomArray<ThreeDeePoint> getPointSet(ThreeDeePoint aPt, double ang, BezierPath bumperShape) {
		CustomArray<ThreeDeePoint> ptSet = new CustomArray<ThreeDeePoint>();
		int numPts = 12;
		for (int p = 0; p < numPts; p++) {
			double frac = p / (double)numPts;
			CGPoint pt = bumperShape.getPointAtFrac(frac);
			ThreeDeePoint pt3d = new ThreeDeePoint(aPt, pt.x * Math.cos(ang), pt.x * Math.sin(ang), pt.y);
			ptSet.push(pt3d);
		}
		return ptSet;
	}
	public void customRender(ThreeDeeTransform trans) {
		int anchorCount = bridgeAnchors.getLength();
		for (int a = 0; a < anchorCount; a++) {
			ThreeDeePoint anchor = bridgeAnchors.get(a);
			anchor.customLocate(trans);
		}
		int setCount = pointSets.getLength();
		for (int s = 0; s < setCount; s++) {
			CustomArray<ThreeDeePoint> pointSet = pointSets.get(s);
			int ptCount = pointSet.getLength();
			for (int p = 0; p < ptCount; p++) {
				ThreeDeePoint pt = pointSet.get(p);
				pt.customLocate(trans);
			}
		}
		int bridgeCount = bridges.getLength();
		for (int b = 0; b < bridgeCount; b++) {
			RibbedSide bridge = bridges.get(b);
			// Strips are refreshed and depth-sorted only after all their points were located
			// above.
			bridge.updateRender(false);
			bridge.evalDepth();
		}
		int capCount = endCaps.getLength();
		for (int c = 0; c < capCount; c++) {
			ThreeDeeLooseShape endCap = endCaps.get(c);
			endCap.drawShape();
		}
	}
}
