/*
 * Static 2D geometry helpers for the letter F's leg. One builds a three-point bezier spine from
 * near the heel up to the hip, using the x and z of 3D points as 2D x and y; the others move a
 * point in place to limit or set its distance from another.
 */
package com.melneria.metamorphabet.mirror.Letters.F;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;

public class util_F {

/**
 * The first point lies two thirds of the way from ankle to heel (ankle x 0, heel x 30 gives 20),
 * the second halfway between ankle and knee, the third at the hip with currHipAngle. Handles are
 * two thirds of each neighbouring span, stabilizeFactor 1 leaves them unchanged, and the knee
 * angle is pi/2 plus two thirds of its difference from pi/2.
 */
public static BezierPath getJumpSpine3DBezierPath(double currHipAngle, ThreeDeePoint hipPoint, CGPoint adjKneePos, ThreeDeePoint anklePoint, ThreeDeePoint heelPoint) {
	CGPoint ankleHeelCoords = Point2d.getTempPoint((anklePoint.x + heelPoint.x * 2)/3, (anklePoint.z+ heelPoint.z * 2)/3);
	CGPoint ankleKneeCoords = Point2d.getTempPoint((anklePoint.x + adjKneePos.x)/2, (anklePoint.z + adjKneePos.y)/2);
	double stabilizeFactor = 1;
	BezierPathPoint ankleHeelPoint = new BezierPathPoint(ankleHeelCoords.x, ankleHeelCoords.y);
	CGPoint ankleHeelBtw = Point2d.getTempPoint(anklePoint.x - heelPoint.x, anklePoint.z - heelPoint.z);
	ankleHeelPoint.setHandleLength(1, Point2d.getMag(ankleHeelBtw) * 2/3);
	ankleHeelPoint.setBezierAngle(Point2d.getAngle(ankleHeelBtw));
	BezierPathPoint ankleKneePoint = new BezierPathPoint(ankleKneeCoords.x, ankleKneeCoords.y);

	CGPoint kneeAnkleBtwA = Point2d.getTempPoint(ankleKneePoint.x - anklePoint.x, ankleKneePoint.y - anklePoint.z);
	CGPoint kneeAnkleBtwB = Point2d.getTempPoint( adjKneePos.x - ankleKneePoint.x, adjKneePos.y - ankleKneePoint.y);

	ankleKneePoint.setHandleLength(0, Point2d.getMag(kneeAnkleBtwA) * 2/3);
	ankleKneePoint.setHandleLength(1, Point2d.getMag(kneeAnkleBtwB) * 2/3 * stabilizeFactor );
	ankleKneePoint.setBezierAngle(Math.PI/2 + Globals.getAngleDiff(Point2d.getAngle(kneeAnkleBtwB), Math.PI/2) * 2/3);
	BezierPathPoint hipPathPoint = new BezierPathPoint(hipPoint.x, hipPoint.z);
	hipPathPoint.setHandleLength(0, Point2d.getMag(Point2d.getTempPoint(hipPathPoint.x - adjKneePos.x, hipPathPoint.y - adjKneePos.y)) * 2/3 * stabilizeFactor);
	hipPathPoint.setBezierAngle(currHipAngle);
	BezierPath path = new BezierPath(new CustomArray<BezierPathPoint>(new BezierPathPoint[] { ankleHeelPoint, ankleKneePoint, hipPathPoint }), false);
	// initNormalize is called before the path is returned.
	path.initNormalize();
	return path;
	}

/**
 * posB changes only when it lies farther than lngth from posA, and the same object is returned; at
 * distance 4 with lngth 5 it is returned untouched.
 */
public static CGPoint limitDist(CGPoint posA, CGPoint posB, double lngth) {
	CGPoint relCoords = Point2d.subtract(posB, posA);
	if(Point2d.getMag(relCoords) > lngth) {
		relCoords = Point2d.setMag(relCoords, lngth);
		posB.x = posA.x + relCoords.x;
		posB.y = posA.y + relCoords.y;
		}
	return posB;
	}

/**
 * Moves position B to lie at a fixed distance and angle from position A
 * @param	posA
 * @param	posB
 * @return		posB (changed in place)
 */
public static CGPoint enforceDist(CGPoint posA, CGPoint posB, double lngth, double ang) {
	// Unlike limitDist, posB is always overwritten, even when it already lies lngth away from
	// posA.
	CGPoint relCoords = Point2d.subtract(posB, posA);
	relCoords = Point2d.setMag(Point2d.setAngle(relCoords, ang), lngth);
	posB.x = posA.x + relCoords.x;
	posB.y = posA.y + relCoords.y;
	return posB;
	}
}
