/*
 * Draws a hole as a flattened ellipse facing a given direction: an inner opening bordered by a
 * rim. customRender projects a point set off the anchor along the facing vector and turns the
 * screen offset into a rotation and a squash factor. It then works in a frame where the ellipse is
 * a circle. Two equal circles, one shifted back by the rim thickness, are intersected there, and
 * their arcs are mapped back to screen space and filled into graphics.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.util.Maths;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ThreeDeeSimpleHole extends ThreeDeeElement{

	private PointSet innerPoints;
	private PointSet outerPointsA;
	private PointSet outerPointsB;
	/**
	 * Point offset from the anchor by the facing vector; its projection gives the hole's on-screen
	 * tilt.
	 */
	private ThreeDeePoint _normal;
	private double _r;
	private double _rimThickness;
	private int _rimColor;
	private int _innerColor;
	public ThreeDeeSimpleHole(){ }
	public ThreeDeeSimpleHole(ThreeDeePoint aPt, int numPts, double ir, double rimThickness, int rimColr, int innerColr, Vector3D facing){
		if (this.getClass() == ThreeDeeSimpleHole.class){
			this.initializeThreeDeeSimpleHole(aPt, numPts, ir, rimThickness, rimColr, innerColr, facing);
		}
	}
	protected void initializeThreeDeeSimpleHole(ThreeDeePoint aPt, int numPts, double ir, double rimThickness, int rimColr, int innerColr, Vector3D facing){
		super.initializeThreeDeeElement(aPt);
		_normal = new ThreeDeePoint(anchorPoint, facing.x, facing.y, facing.z);
		_r = ir;
		_rimThickness = rimThickness;
		_rimColor = rimColr;
		_innerColor = innerColr;
		// The three point sets are made once with numPts entries and refilled as arcs on every
		// render.
		innerPoints = PointSet.make(numPts);
		outerPointsA = PointSet.make(numPts);
		outerPointsB = PointSet.make(numPts);
	}
	public void customRender(ThreeDeeTransform trans){
		_normal.customLocate(trans);
		double dx = _normal.vx - anchorPoint.vx;
		double dy = _normal.vy - anchorPoint.vy;
		double d1 = Math.sqrt(_normal.px * _normal.px + _normal.py * _normal.py + _normal.pz * _normal.pz);
		double d2 = Math.sqrt(anchorPoint.px * anchorPoint.px + anchorPoint.py * anchorPoint.py + anchorPoint.pz * anchorPoint.pz);
		// squish is how much farther from the origin the facing point lies than the anchor; it
		// serves as the ellipse's x scale.
		double squish = d1 - d2;
		double rote = Math.atan2(dy, dx);
		double dpth = anchorPoint.depth;
		// When dpth is nonzero it cancels, so the offset is Globals.pyt(dx, dy) times
		// _rimThickness; a pyt of 5 with a thickness of 0.2 moves posA 1 unit back against rote.
		double rimOffsetDist = Globals.pyt(dx, dy) / dpth * _rimThickness * dpth;
		CGPoint posA = Point2d.subtract(anchorPoint.vPoint(), Point2d.getTempPoint(Math.cos(rote) * rimOffsetDist, Math.sin(rote) * rimOffsetDist));
		CGPoint posB = anchorPoint.vPoint();
		// Rotating by -rote and dividing x by squish maps both centres into the frame where the
		// ellipse is a circle of radius _r * dpth.
		CGPoint transPosA = Point2d.scaleX(Point2d.rotate(posA, -rote), 1 / squish);
		CGPoint transPosB = Point2d.scaleX(Point2d.rotate(posB, -rote), 1 / squish);
		PointPair intPts = Maths.getIntersectionBetweenCircles(transPosA.x, transPosA.y, _r * dpth, transPosB.x, transPosB.y, _r * dpth);
		double angInnerA = Globals.getAngleBetweenPoints(intPts.pointA, transPosA);
		double angInnerB = Globals.getAngleBetweenPoints(intPts.pointB, transPosA);
		double angOuterA = Globals.getAngleBetweenPoints(intPts.pointA, transPosB);
		double angOuterB = Globals.getAngleBetweenPoints(intPts.pointB, transPosB);
		double angDiffInner = Globals.getAngleDiff(angInnerB, angInnerA);
		double angDiffOuter = Globals.getAngleDiff(angOuterB, angOuterA);
		// The rim arc runs the other way round the outer circle and covers the rest of the turn,
		// so an outer span of π/2 gives -3π/2.
		double angDiffOuterB = -(Math.PI * 2 - angDiffOuter);
		// no intersection between the circles: draw the full rim disc
		if (Double.isNaN(angDiffInner)){
			PointSet.setArc(innerPoints, 0, Math.PI * 2, _r * dpth, true, true);
			innerPoints.scaleX(squish);
			innerPoints.rotate(rote);
			innerPoints.shift(posB.x, posB.y);
			graphics.clear();
			graphics.beginFill(_rimColor);
			innerPoints.drawToGraphics(graphics, true);
		} else {
			// Arcs are built about the origin, then scaled, rotated and shifted back, undoing the
			// frame change around posA for the inner circle and around posB for the outer one.
			PointSet.setArc(innerPoints, angInnerA, angInnerA + angDiffInner, _r * dpth, true, true);
			PointSet.setArc(outerPointsA, angOuterA, angOuterA + angDiffOuter, _r * dpth, true, true);
			PointSet.setArc(outerPointsB, angOuterA, angOuterA + angDiffOuterB, _r * dpth, true, true);
			innerPoints.scaleX(squish);
			outerPointsA.scaleX(squish);
			outerPointsB.scaleX(squish);
			innerPoints.rotate(rote);
			outerPointsA.rotate(rote);
			outerPointsB.rotate(rote);
			innerPoints.shift(posA.x, posA.y);
			outerPointsA.shift(posB.x, posB.y);
			outerPointsB.shift(posB.x, posB.y);
			graphics.clear();
			// The opening fill joins the inner arc with one outer arc; the rim fill then joins the
			// same inner arc with the complementary outer arc.
			graphics.beginFill(_innerColor);
			innerPoints.drawToGraphics(graphics, true);
			outerPointsA.drawToGraphics(graphics, false, true);
			graphics.beginFill(_rimColor);
			innerPoints.drawToGraphics(graphics, true);
			outerPointsB.drawToGraphics(graphics, false, false);
		}
	}
}
