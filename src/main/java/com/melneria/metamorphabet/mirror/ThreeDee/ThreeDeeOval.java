/*
 * A disc with a second radius. squash derives the disc's squish and rote from the offset between
 * the projected normal point and the projected anchor, measured per average depth.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.Vector3D;

public class ThreeDeeOval extends ThreeDeeDisc {

  public double radius2;

  public ThreeDeeOval() {

  }
  public ThreeDeeOval(ThreeDeePoint aPt, double r, double r2) {
    this(aPt, r, r2, null);
  }
  public ThreeDeeOval(ThreeDeePoint aPt, double r, double r2, Vector3D orientVec) {
    // Initialisation runs only for an exact ThreeDeeOval; subclasses must call
    // initializeThreeDeeOval themselves.
    if (getClass() == ThreeDeeOval.class) {
      initializeThreeDeeOval(aPt, r, r2, orientVec);
    }
  }
  protected void initializeThreeDeeOval(ThreeDeePoint aPt, double r, double r2) {
    initializeThreeDeeOval(aPt, r, r2, null);
  }
  protected void initializeThreeDeeOval(ThreeDeePoint aPt, double r, double r2, Vector3D orientVec) {
    super.initializeThreeDeeDisc(aPt, r, orientVec);
    radius2 = r2;
  }


  @Override
  public void squash() {
    double ex = (normal.vx - anchorPoint.vx) / ((anchorPoint.depth + normal.depth) / 2),
           ey = (normal.vy - anchorPoint.vy) / ((anchorPoint.depth + normal.depth) / 2);
    double fac = Math.sqrt(ex * ex + ey * ey);
    // squish grows from 1 with the normal's screen offset and the radius ratio. Example: r=10,
    // radius2=20 and fac=0.5 give 1 + 1*0.5 = 1.5; fac 0 leaves it at 1.
    squish = 1 + (radius2 - r) / r * fac;
    rote = Math.atan2(ey, ex);
  }


}
