/*
 * Draws a bridge outline between two projected shapes. For each end it finds a control point
 * partway toward the other shape's centre, pushed sideways, and the tangent point on the shape's
 * scaled outline as seen from that control point. The bridge methods join these points with a
 * cubic from A's left tangent to B's, a straight line across B, and a cubic back to A's right
 * tangent. Ovals are unsquished into circle space, solved as circles, and squished back.
 */
package com.melneria.metamorphabet.mirror.shared;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeOval;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;

public class SemiThreeDeeBridgeUtil {

	//this one assumes that we have a clear sense of which *side* is facing which,
	//i.e., that there won't be a radical change in which sides we're approaching
	//from one combo state to the next
	public static void bridgeOvalToCircle(Graphics g, ThreeDeeOval ovalA, ThreeDeeCircle circB, double fracA0, double offsetA0, double fracA1, double offsetA1, double fracB0, double offsetB0, double fracB1, double offsetB1) {
		// The side signs are swapped for B because its direction to A is reversed, so -1 from B
		// selects the same edge as 1 from A.
		PointPair AtoBPtsLeft = getBridgePointsForOval(ovalA, circB.anchorPoint.vPoint(), fracA0, offsetA0, 1);
		PointPair AtoBPtsRight = getBridgePointsForOval(ovalA, circB.anchorPoint.vPoint(), fracA1, offsetA1, -1);
		PointPair BtoAPtsLeft = getBridgePointsForCircle(circB, ovalA.anchorPoint.vPoint(), fracB1, offsetB1, -1);
		PointPair BtoAPtsRight = getBridgePointsForCircle(circB, ovalA.anchorPoint.vPoint(), fracB0, offsetB0, 1);
		// In each pair, pointA is the tangent point and pointB is the sideways offset point, which
		// serves as a cubic control point.
		g.moveTo(AtoBPtsLeft.pointA.x, AtoBPtsLeft.pointA.y);
		g.cubicCurveTo(AtoBPtsLeft.pointB.x, AtoBPtsLeft.pointB.y, BtoAPtsLeft.pointB.x, BtoAPtsLeft.pointB.y, BtoAPtsLeft.pointA.x, BtoAPtsLeft.pointA.y);
		g.lineTo(BtoAPtsRight.pointA.x, BtoAPtsRight.pointA.y);
		g.cubicCurveTo(BtoAPtsRight.pointB.x, BtoAPtsRight.pointB.y, AtoBPtsRight.pointB.x, AtoBPtsRight.pointB.y, AtoBPtsRight.pointA.x, AtoBPtsRight.pointA.y);
	}

	public static void bridgeCircleToCircle(Graphics g, ThreeDeeCircle circA, ThreeDeeCircle circB, double fracA0, double offsetA0, double fracA1, double offsetA1, double fracB0, double offsetB0, double fracB1, double offsetB1) {
		PointPair AtoBPtsLeft = getBridgePointsForCircle(circA, circB.anchorPoint.vPoint(), fracA0, offsetA0, 1);
		PointPair AtoBPtsRight = getBridgePointsForCircle(circA, circB.anchorPoint.vPoint(), fracA1, offsetA1, -1);
		PointPair BtoAPtsLeft = getBridgePointsForCircle(circB, circA.anchorPoint.vPoint(), fracB1, offsetB1, -1);
		PointPair BtoAPtsRight = getBridgePointsForCircle(circB, circA.anchorPoint.vPoint(), fracB0, offsetB0, 1);
		g.moveTo(AtoBPtsLeft.pointA.x, AtoBPtsLeft.pointA.y);
		g.cubicCurveTo(AtoBPtsLeft.pointB.x, AtoBPtsLeft.pointB.y, BtoAPtsLeft.pointB.x, BtoAPtsLeft.pointB.y, BtoAPtsLeft.pointA.x, BtoAPtsLeft.pointA.y);
		g.lineTo(BtoAPtsRight.pointA.x, BtoAPtsRight.pointA.y);
		g.cubicCurveTo(BtoAPtsRight.pointB.x, BtoAPtsRight.pointB.y, AtoBPtsRight.pointB.x, AtoBPtsRight.pointB.y, AtoBPtsRight.pointA.x, AtoBPtsRight.pointA.y);
	}

	public static PointPair getBridgePointsForCircle(ThreeDeeCircle srcCircle, CGPoint destPt, double fracOfDestFromSrc, double perpOffset, int side) {
		CGPoint srcPoint = srcCircle.anchorPoint.vPoint();
		double srcRad = srcCircle.r;
		return getBridgePointsForCircleData(srcPoint, srcRad, srcCircle.getDepth(), destPt, fracOfDestFromSrc, perpOffset, side);
	}

	public static PointPair getBridgePointsForCircleData(CGPoint srcPoint, double srcRad, double srcDepth, CGPoint destPt, double fracOfDestFromSrc, double perpOffset, int side) {
		// Example: source (0, 0), destination (100, 0) and a fraction of 0.5 give (50, 0). A
		// perpOffset of 10 at depth 2 then moves the control point 20 units perpendicular to the
		// line, on the side chosen by side.
		CGPoint scaledDestPt = Point2d.add(srcPoint, Point2d.scale(Point2d.subtract(destPt, srcPoint), fracOfDestFromSrc));
		double angToDest = Globals.getAngleBetweenPoints(scaledDestPt, srcPoint);
		CGPoint offsetPoint = Point2d.add(scaledDestPt, Point2d.makeWithLengthAndAng(perpOffset * srcDepth, angToDest - side * Math.PI/2 ));
		// The radius is scaled by the same depth as the offset, so the tangent is taken on the
		// circle as it is drawn.
		CGPoint tanPt = ThreeDeeMaths.getTangentPointToCircle(offsetPoint, srcPoint, srcRad * srcDepth, side);
		return new PointPair(tanPt, offsetPoint);
	}

	public static PointPair getBridgePointsForOval(ThreeDeeOval srcCircle, CGPoint destPt, double fracOfDestFromSrc, double perpOffset, int side) {
		double sq = srcCircle.squish;
		double rote = srcCircle.rote;
		CGPoint srcPos = srcCircle.anchorPoint.vPoint();
		double srcRad = srcCircle.r;
		// Rotating by -rote and dividing x by squish maps the destination into the oval's circular
		// frame. For example, with rote 0 and squish 0.5, a point 40 to the right becomes 80.
		CGPoint stretchedDestPt = Point2d.add(srcPos, Point2d.rotate(Point2d.scaleX(Point2d.rotate(Point2d.subtract(destPt, srcPos), -rote), 1/sq), rote));
		PointPair rawPair = getBridgePointsForCircleData(srcPos, srcRad, srcCircle.anchorPoint.depth, stretchedDestPt, fracOfDestFromSrc, perpOffset, side);
		// Both results are mapped back by the inverse steps, which multiply x by squish in the
		// rotated frame.
		rawPair.pointA = Point2d.match(rawPair.pointA, Point2d.add(srcPos, Point2d.rotate(Point2d.scaleX(Point2d.rotate(Point2d.subtract(rawPair.pointA, srcPos), -rote), sq), rote)));
		rawPair.pointB = Point2d.match(rawPair.pointB, Point2d.add(srcPos, Point2d.rotate(Point2d.scaleX(Point2d.rotate(Point2d.subtract(rawPair.pointB, srcPos), -rote), sq), rote)));
		return rawPair;
	}

}
