/*
 * Models a disc as a fixed set of unit rim points computed once at construction, then projects
 * them to screen using the anchor point and a normal point built on it. customLocate positions the
 * anchor with a transform and must run before updateForRender, which locates only the normal and
 * reads the anchor's screen, projected and depth values. updateForRender fills either the whole
 * rim in edgeRenderPoints or just topPoint and btmPoint, and hasCurvePoints records which.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee.sleeve;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ThreeDeeVirtualDiscFixedArc {

  public ThreeDeePoint anchorPoint;
  public PointSet edgeRenderPoints;
  PointArray edgeModelPoints;
  ThreeDeePoint normal;
  private double r;
  /**
   * Set by updateForRender: squish scales rim x, and rote is the on-screen angle from anchor to
   * normal.
   */
  public double squish;
  public double rote;
  private int numEdgePoints;
  /**
   * True when the last updateForRender filled edgeRenderPoints; otherwise only topPoint and
   * btmPoint are current.
   */
  public boolean hasCurvePoints;
  public CGPoint topPoint;
  public CGPoint btmPoint;


  public ThreeDeeVirtualDiscFixedArc() {
    // for inheritance only
  }

  public ThreeDeeVirtualDiscFixedArc(ThreeDeePoint aPt, double rad, int numPts) {
    this(aPt, rad, numPts, 0);
  }

  public ThreeDeeVirtualDiscFixedArc(ThreeDeePoint aPt, double rad, int numPts, double initAng) {
    // The default arc runs from initAng to 2π.
    this(aPt, rad, numPts, initAng, 2 * Math.PI);
  }

  public ThreeDeeVirtualDiscFixedArc (ThreeDeePoint aPt, double rad, int numPts, double initAng, double endAng) {
    // Subclasses skip this and must call one of the initialize overloads themselves.
    if (getClass() == ThreeDeeVirtualDiscFixedArc.class) {
      initializeThreeDeeVirtualDiscFixedArc(aPt, rad, numPts, initAng, endAng);
    }
  }

  protected void initializeThreeDeeVirtualDiscFixedArc (ThreeDeePoint aPt, double rad, int numPts) {
    initializeThreeDeeVirtualDiscFixedArc(aPt, rad, numPts, 0, 2 * Math.PI);
  }

  protected void initializeThreeDeeVirtualDiscFixedArc (ThreeDeePoint aPt, double rad, int numPts, double initAng) {
    initializeThreeDeeVirtualDiscFixedArc(aPt, rad, numPts, initAng, 2 * Math.PI);
  }

  protected void initializeThreeDeeVirtualDiscFixedArc (ThreeDeePoint aPt, double rad, int numPts, double initAng, double endAng) {
    anchorPoint = new ThreeDeePoint(aPt);
    normal = new ThreeDeePoint(anchorPoint, 1);
    numEdgePoints = numPts;
    edgeRenderPoints = PointSet.make(numEdgePoints);
    edgeModelPoints = new PointArray();
    r = rad;
    double angDiff = endAng - initAng;
    for (int n = 0; n < numEdgePoints; n++) {
			double frac = (double)n / (numEdgePoints - 1);
			double ang = initAng + angDiff * frac;
			// Sine goes to x and cosine to y, so angle 0 gives (0,1); 5 points over 0 to 2π give
			// (0,1), (1,0), (0,-1), (-1,0), (0,1).
			CGPoint modelPt = Point2d.getTempPoint(Math.sin(ang), Math.cos(ang));
      edgeModelPoints.push(modelPt);
    }
  }

  public double getRadius () {
    return r;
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

  public void customLocate(ThreeDeeTransform trans) {

    anchorPoint.customLocate(trans);

  }

  public PointSet getEdgePoints () {
    return edgeRenderPoints;
  }

  public void updateForRender (ThreeDeeTransform trans, boolean needCurvePoints) {
 		normal.customLocate(trans);
		// The screen offset from anchor to normal sets the rotation of the drawn ellipse.
		double dx = normal.vx - anchorPoint.vx;
		double dy = normal.vy - anchorPoint.vy;
		double d1 = Math.sqrt( (normal.px * normal.px) + (normal.py * normal.py) + (normal.pz * normal.pz) );
		double d2 = Math.sqrt( (anchorPoint.px * anchorPoint.px) + (anchorPoint.py * anchorPoint.py) + (anchorPoint.pz * anchorPoint.pz) );
		// Difference of the normal's and anchor's distances from the origin in projected space,
		// used to flatten the rim across x.
		squish = d1 - d2;
		rote = Math.atan2(dy, dx);
    double cosRote = Math.cos(rote);
    double sinRote = Math.sin(rote);

    double vizRad = anchorPoint.depth * r; // scale into visualizable values

    hasCurvePoints = needCurvePoints;
    if (needCurvePoints) {
      for (int n = 0;n < numEdgePoints; n++) {
        CGPoint modelPt = edgeModelPoints.get(n);
        double ptX = modelPt.x * squish;
        double ptY = modelPt.y;
        // scale and rotate here...
        double rotePtX  = (ptX * cosRote) - (ptY * sinRote);
        double rotePtY  = (ptY * cosRote) + (ptX * sinRote);
        edgeRenderPoints.setPointVals(n, anchorPoint.vx + rotePtX * vizRad, anchorPoint.vy + rotePtY * vizRad);
      }
    } else {
      // Equals rotating model point (0,-1) by rote and scaling by vizRad; squish drops out because
      // x is 0, and btmPoint does the same for (0,1).
      topPoint = Point2d.match(topPoint, Point2d.getTempPoint(anchorPoint.vx + sinRote * vizRad, anchorPoint.vy - cosRote * vizRad));
      btmPoint = Point2d.match(btmPoint,
        Point2d.getTempPoint(anchorPoint.vx - sinRote * vizRad, anchorPoint.vy + cosRote * vizRad));
    }
  }
}
