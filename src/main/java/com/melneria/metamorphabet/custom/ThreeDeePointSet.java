/*
 * Holds an ordered list of 3D points that all share one point given at construction, builds them
 * at the origin or spaced along a circular arc in the plane of two axes, and moves them as a
 * group. Placement runs through customLocate, either point by point or through a
 * ThreeDeeTransformBatch once configBatchTransform has run, while transformPointCoords,
 * rotatePointCoords and the setX family rewrite x, y and z directly. The vx and vy of each point
 * then feed moveTo, lineTo and the ThreeDeeDrawUtil path renderers that draw onto a Graphics.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeTransformArgument;

public class ThreeDeePointSet extends CustomArray<ThreeDeePoint> {
  /**
   * Created by configBatchTransform; read only when _doBatchTransform is set.
   */
  private ThreeDeeTransformBatch _batchTransfomer;
  private boolean _doBatchTransform;
  /**
   * Passed as the first constructor argument of every point this set creates; null when the set
   * comes from makeFromArray or the no-argument constructor.
   */
  private ThreeDeePoint _aPt;

  public ThreeDeePointSet() {
    this(null);
  }

  public ThreeDeePointSet(ThreeDeePoint aPt) {
    _aPt = aPt;
  }

  /**
   * Pushes numPts points at (0, 0, 0); batch setup runs after the loop so configBatchTransform
   * sees the final size().
   */
  public static ThreeDeePointSet make(ThreeDeePoint aPt, int numPts, boolean configBatchTransform) {
    ThreeDeePointSet ptSet = new ThreeDeePointSet(aPt);
    for (int n = 0; n < numPts; n++) {
      ptSet.addPoint(0, 0, 0);
    }
    if (configBatchTransform) {
      ptSet.configBatchTransform();
    }
    return ptSet;
  }

  /**
   * Returns the set itself, so changes made through the result change this set.
   */
  public CustomArray<ThreeDeePoint> getContents() {
    return this;
  }

  public static ThreeDeePointSet makeFromArray(CustomArray<ThreeDeePoint> srcArr, boolean configBatchTransform) {
    // Uses the no-argument constructor, so _aPt is null and any later addPoint or addPointArc
    // builds points with a null first argument.
    ThreeDeePointSet ptSet = new ThreeDeePointSet();
    ptSet.addPointsFromArray(srcArr);
    if (configBatchTransform) {
      ptSet.configBatchTransform();
    }
    return ptSet;
  }

  public void addPointsFromArray(CustomArray<ThreeDeePoint> srcArr) {
    int ll = srcArr.getLength();
    for (int n = 0; n < ll; n++) {
      ThreeDeePoint pt = srcArr.get(n);
      push(pt);
    }
  }

  public void locate() {
    for (ThreeDeePoint pt : this) {
      pt.locate();
    }
  }

  /**
   * Both branches end in customLocate(trans) on each point, since
   * ThreeDeeTransformBatch.batchTransform loops the same way; the flag only chooses which object
   * runs the loop.
   */
  public void customLocate(ThreeDeeTransform trans) {
    if (_doBatchTransform) {
      _batchTransfomer.batchTransform(this, trans);
    } else {
      int ll = getLength();
      for (int n = 0; n < ll; n++) {
        ThreeDeePoint pt = get(n);
        pt.customLocate(trans);
      }
    }
  }

  public static ThreeDeePointSet makeWithPointArc(ThreeDeePoint aPt, double r, double initAng, double endAng, int numPts, Vector3D xAxis, Vector3D yAxis, boolean configBatchTransform) {
    return makeWithPointArc(aPt, r, initAng, endAng, numPts, xAxis, yAxis, configBatchTransform, true, false);
  }
  public static ThreeDeePointSet makeWithPointArc(ThreeDeePoint aPt, double r, double initAng, double endAng, int numPts, Vector3D xAxis, Vector3D yAxis, boolean configBatchTransform, boolean inclusiveFront) {
    return makeWithPointArc(aPt, r, initAng, endAng, numPts, xAxis, yAxis, configBatchTransform, inclusiveFront, false);
  }
  public static ThreeDeePointSet makeWithPointArc(ThreeDeePoint aPt, double r, double initAng, double endAng, int numPts, Vector3D xAxis, Vector3D yAxis, boolean configBatchTransform, boolean inclusiveFront, boolean inclusiveEnd) {
    ThreeDeePointSet newSet = new ThreeDeePointSet(aPt);
    newSet.addPointArc(r, initAng, endAng, numPts, xAxis, yAxis, inclusiveFront, inclusiveEnd);
    if (configBatchTransform) {
      newSet.configBatchTransform();
    }
    return newSet;
  }

  public void configBatchTransform() {
    _doBatchTransform = true;
    // Call after the points are added; the batch is built with the current size(), and points
    // added later are still reached because batchTransform reads getLength() on each call.
    _batchTransfomer = new ThreeDeeTransformBatch(size());
  }

  public void addPointArc(double r, double initAng, double endAng, int numPts, Vector3D xAxis, Vector3D yAxis) {
    addPointArc(r, initAng, endAng, numPts, xAxis, yAxis, true, false);
  }
  public void addPointArc(double r, double initAng, double endAng, int numPts, Vector3D xAxis, Vector3D yAxis, boolean inclusiveFront) {
    addPointArc(r, initAng, endAng, numPts, xAxis, yAxis, inclusiveFront, false);
  }
  /**
   * Angles are in radians: each point sits at r times (cos ang, sin ang) along xAxis and yAxis.
   * The flags choose which ends of the range get a point; for numPts 4 from 0 to π the fractions
   * are n/3 with both ends (0, 1/3, 2/3, 1), n/4 with the front only (0 to 0.75), (n+1)/4 with the
   * end only (0.25 to 1), or (n+1)/5 with neither (0.2 to 0.8).
   */
  public void addPointArc(double r, double initAng, double endAng, int numPts, Vector3D xAxis, Vector3D yAxis, boolean inclusiveFront, boolean inclusiveEnd) {
    for (int n = 0; n < numPts; n++) {
      double frac;
      if (inclusiveFront) {
        if (inclusiveEnd) {
          frac = (double)n / (numPts - 1);
        } else {
          frac = (double)n / (numPts + (0));
        }
      } else {
        if (inclusiveEnd) {
          frac = (double)(n + 1) / (numPts + (0));
        } else {
          frac = (double)(n + 1) / (numPts + (+1));
        }
      }
      double ang = Globals.blendFloats(initAng, endAng, frac);
      double ix = Math.cos(ang) * r;
      double iy = Math.sin(ang) * r;
      // Only the two arc coordinates are set; the third keeps whatever the ThreeDeePoint
      // constructor gives it.
      ThreeDeePoint pt = new ThreeDeePoint(_aPt);
      pt.setCoord(xAxis, ix);
      pt.setCoord(yAxis, iy);
      push(pt);
    }
  }

  public void setPointArc(double r, double initAng, double endAng, Vector3D xAxis, Vector3D yAxis) {
    setPointArc(r, initAng, endAng, xAxis, yAxis, true, false);
  }
  public void setPointArc(double r, double initAng, double endAng, Vector3D xAxis, Vector3D yAxis, boolean inclusiveFront) {
    setPointArc(r, initAng, endAng, xAxis, yAxis, inclusiveFront, false);
  }
  /**
   * Same spacing as addPointArc, but the count is the current size() and existing points are moved
   * in place instead of new ones being pushed.
   */
  public void setPointArc(double r, double initAng, double endAng, Vector3D xAxis, Vector3D yAxis, boolean inclusiveFront, boolean inclusiveEnd) {
    int numPts = size();
    for (int n = 0; n < numPts; n++) {
      double frac;
      if (inclusiveFront) {
        if (inclusiveEnd) {
          frac = (double)n / (numPts - 1);
        } else {
          frac = (double)n / (numPts + (0));
        }
      } else {
        if (inclusiveEnd) {
          frac = (double)(n + 1) / (numPts + (0));
        } else {
          frac = (double)(n + 1) / (numPts + (+1));
        }
      }
      double ang = Globals.blendFloats(initAng, endAng, frac);
      double ix = Math.cos(ang) * r;
      double iy = Math.sin(ang) * r;
      ThreeDeePoint pt = get(n);
      pt.setCoord(xAxis, ix);
      pt.setCoord(yAxis, iy);
    }
  }


  public void addPoint(double ix, double iy, double iz)  {
    push(new ThreeDeePoint(_aPt, ix, iy, iz));
  }
  public void setPoint(int i, double ix, double iy, double iz) {
    get(i).setCoords(ix, iy, iz);
  }

  /**
   * Sets one component on every point and leaves the others alone; setY and setZ do the same for
   * their components.
   */
  public void setX(double ix) {
    int ll = getLength();
    for (int n = 0; n < ll; n++) {
      get(n).x = ix;
    }
  }
  public void setY(double iy) {
    int ll = getLength();
    for (int n = 0; n < ll; n++) {
      get(n).y = iy;
    }
  }
  public void setZ(double iz) {
    int ll = getLength();
    for (int n = 0; n < ll; n++) {
      get(n).z = iz;
    }
  }

  /**
   * These are the vx and vy values that moveTo and lineTo pass to the Graphics.
   */
  public double getVx(int i) {
    return get(i).vx;
  }
  public double getVy(int i) {
    return get(i).vy;
  }


  /**
   * getValuesAsPoint sets w to 0, so the rotation and scale of trans reach x, y and z but any
   * translation in its matrix does not.
   */
  public void transformPointCoords(ThreeDeeTransform trans) {
    int ll = getLength();
    for (int n = 0; n < ll; n++) {
      ThreeDeePoint pt = get(n);
      Point3d coords = trans.getValuesAsPoint(pt.x, pt.y, pt.z);
      pt.x = coords.x;
      pt.y = coords.y;
      pt.z = coords.z;
    }
  }

  /**
   * Reuses the shared Globals.tempThreeDeeTransform, resetting it to identity first so an earlier
   * use cannot leak in; its contents are overwritten for any other user. insertRotation hands rote
   * to Globals.checkinTransformArg once the rotation is built.
   */
  public void rotatePointCoords(ThreeDeeTransformArgument rote) {
    Globals.tempThreeDeeTransform.reset();
    Globals.tempThreeDeeTransform.insertRotation(rote);
    int ll = getLength();
    for (int n = 0; n < ll; n++) {
      ThreeDeePoint pt = get(n);
      Point3d coords = Globals.tempThreeDeeTransform.getValuesAsPoint(pt.x, pt.y, pt.z);
      pt.x = coords.x;
      pt.y = coords.y;
      pt.z = coords.z;
    }

  }

  public void fuseInitCoords() {
    int ll = getLength();
    for (int n = 0; n < ll; n++) {
      ThreeDeePoint pt = get(n);
      pt.fuseInitCoords();
    }

  }

  /**
   * moveTo and lineTo let a caller build a path point by point, by index, from the vx and vy of
   * chosen points.
   */
  public void moveTo(int i, Graphics g) {
    ThreeDeePoint pt = get(i);
    g.moveTo(pt.vx, pt.vy);
  }
  public void lineTo(int i, Graphics g) {
    ThreeDeePoint pt = get(i);
    g.lineTo(pt.vx, pt.vy);
  }
  /**
   * moveToFirst goes unchanged to ThreeDeeDrawUtil, which walks this set.
   */
  public void renderPath(Graphics g, boolean moveToFirst)  {
    ThreeDeeDrawUtil.renderPath(g, this, moveToFirst);
  }
  public void renderPathReversed(Graphics g, boolean moveToFirst) {
    ThreeDeeDrawUtil.renderPathReversed(g, this, moveToFirst);
  }

}
