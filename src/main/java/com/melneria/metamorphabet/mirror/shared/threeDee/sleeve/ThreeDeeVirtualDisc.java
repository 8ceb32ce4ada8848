/*
 * Extends the disc with a fixed number of 2D screen points tracing its rim between two angles,
 * reusing one PointArray filled with temporary points at construction and overwritten on each
 * generateEdgePoints call.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee.sleeve;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeeVirtualDisc extends ThreeDeeDisc {

	private int numEdgePoints;
	public PointArray edgeRenderPoints;

	public ThreeDeeVirtualDisc() {
		// for inheritance only
	}

	public ThreeDeeVirtualDisc (ThreeDeePoint aPt, double rad, int numPts) {
		// Subclasses skip this and call initializeThreeDeeVirtualDisc themselves.
		if (getClass() == ThreeDeeVirtualDisc.class) {
			initializeThreeDeeVirtualDisc(aPt, rad, numPts);
		}
	}
	protected void initializeThreeDeeVirtualDisc (ThreeDeePoint aPt, double rad, int numPts) {
		super.initializeThreeDeeDisc(aPt, rad);
		numEdgePoints = numPts;
		edgeRenderPoints = new PointArray();
		for (int n = 0; n < numEdgePoints; n++) {
			edgeRenderPoints.push(Point2d.getTempPoint());
		}
	}

	public void setOrientation (Vector3D orientVec) {
		normal.setPos(orientVec);
	}

	public void setPos (double posX, double posY, double posZ) {
		anchorPoint.setCoords(posX, posY, posZ);
	}

	public void setRad (double rad) {
		r = rad;
	}

	public void generateEdgePoints (double initAng, double endAng) {
		double angDiff = endAng - initAng;
		for (int n = 0; n < numEdgePoints; n++) {
			// Both end angles are included, so 5 points over 0 to 2π land at 0, π/2, π, 3π/2 and
			// 2π, the first and last coinciding.
			double frac = (double)n / (numEdgePoints - 1);
			double ang = initAng + angDiff * frac;
			CGPoint modelPt = Point2d.getTempPoint(Math.cos(ang), Math.sin(ang));
      // The unit point is squashed in x by squish, turned by rote, then sized by the anchor's
      // depth times r before being offset to the anchor's screen position.
      CGPoint rotePt = Point2d.scale( Point2d.rotate( Point2d.scaleX(modelPt, squish), rote), anchorPoint.depth * r);
      edgeRenderPoints.set(n, Point2d.getTempPoint(anchorPoint.vx + rotePt.x, anchorPoint.vy + rotePt.y));
		}
	}

}
