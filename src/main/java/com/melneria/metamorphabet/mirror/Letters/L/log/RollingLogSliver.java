/*
 * Builds one marking sliver as a patch on a unit cylinder around the log anchor: outline points
 * become angles around the log and positions along it, and setLengthAndRad scales that to the
 * log's radius and length. RollingLog pushes these points into its batch transform and calls
 * render each frame.
 */
package com.melneria.metamorphabet.mirror.Letters.L.log;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;

public class RollingLogSliver {

  private CustomArray<ThreeDeePoint> _points;

  public RollingLogSliver() {
  }

  public RollingLogSliver(ThreeDeePoint aPt, PointArray outlinePts, double rollAng, double lengthX, double w, double h, double wMax) {
    // subclasses call the initializer themselves
    if (getClass() == RollingLogSliver.class) {
      initializeRollingLogSliver(aPt, outlinePts, rollAng, lengthX, w, h, wMax);
    }
  }

  protected void initializeRollingLogSliver(ThreeDeePoint aPt, PointArray outlinePts, double rollAng, double lengthX, double w, double h, double wMax) {
    // Keeps sliver points just inside the log ends at ±0.5 of the length.
    double limitVal = .495;
    _points = new CustomArray();
    int pointCount = outlinePts.getLength();
    for (int i = 0; i < pointCount; i++) {
      CGPoint pt = outlinePts.get(i);
      // Example: with rollAng π, h 0.4 and pt.y 1, the point sits at angle π + 0.2.
      double ang = rollAng + pt.y * h / 2;
      double xVal = lengthX + pt.x * w / 2;
      if (xVal < -limitVal) {
        xVal = -limitVal;
      }
      if (xVal > limitVal) {
        xVal = limitVal;
      }
      // Point lies on a unit circle in x and z at angle ang, with xVal along the y axis.
      _points.push(
              new ThreeDeePoint(aPt,
              Math.cos(ang),
              xVal,
              Math.sin(ang)));
    }
  }

  public CustomArray<ThreeDeePoint> getPoints() {
    return _points;
  }

  public void render(Graphics g, int colr) {
    // Tests points 0, 3 and 6, so the outline needs at least seven points; the sliver is filled
    // only when the winding direction is 1.
    if (ThreeDeeUtil.getVizWindingDirForTrio(_points.get(0), _points.get(3), _points.get(6)) == 1) {
      g.beginFill(colr);
      ThreeDeeDrawUtil.renderCircuit(g, _points);
    }
  }

  public void setLengthAndRad(double l, double r) {
    int count = _points.getLength();
    for (int i = 0; i < count; i++) {
      ThreeDeePoint pt = _points.get(i);
      // Stored unit offsets are scaled by radius across and length along, so repeated calls never
      // compound.
      pt.x = pt.ix * r;
      pt.y = pt.iy * l;
      pt.z = pt.iz * r;
    }
  }
}
