/*
 * A cylinder rung of the loop that can slide from its base point along a step offset vector. Its
 * end discs are built as LoopRungDisc, each with a side value taken from a running count.
 * configBasePoint and setOrientVectors must be called before resetStepDist or setStepDist, which
 * read the stored point and vector.
 */
package com.melneria.metamorphabet.mirror.Letters.L.loop;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class LoopRung extends ThreeDeeCylinder{
  private Point3d _initPoint;
  private Vector3D _orientVec;
  double _stepDist;
  private Vector3D _stepOffsetVec;
  private int _lightColor;
  private int _darkColor;
  private int _sideCount;
  public LoopRung() {}
  public LoopRung(ThreeDeePoint aPt,double rungRad,double length,int colrLight,int colrDark) {
    // Subclasses skip this and must call initializeLoopRung themselves.
    if (getClass() == LoopRung.class) {
      initializeLoopRung(aPt,rungRad,length,colrLight,colrDark);
    }
  }
  protected void initializeLoopRung(ThreeDeePoint aPt,double rungRad,double length,int colrLight,int colrDark) {
    _lightColor = colrLight;
    _darkColor = colrDark;
    // Colors and count are set before the cylinder initializer runs, as the overridden buildDisc
    // reads them.
    _sideCount = 0;
    super.initializeThreeDeeCylinder(aPt,rungRad,length);
    _stepDist = 0;
  }
  @Override
  public ThreeDeeDisc buildDisc(ThreeDeePoint aPt,double r,Vector3D orientVec) {
    // Each call passes binDir of the current count and then increments it, so successive discs get
    // successive counts.
    LoopRungDisc disc = new LoopRungDisc(aPt,r,orientVec,_lightColor,_darkColor,Globals.binDir(_sideCount));
    _sideCount++;
    return disc;
  }
  public void resetStepDist() {
    _stepDist = 0;
    anchorPoint.x = _initPoint.x;
    anchorPoint.y = _initPoint.y;
    anchorPoint.z = _initPoint.z;
  }
  public void setStepDist(double d) {
    _stepDist = d;
    // Anchor = base + offset vector * d; base (0,0,0), vector (0,1,0) and d 3 give (0,3,0).
    anchorPoint.x = _initPoint.x + _stepOffsetVec.x * d;
    anchorPoint.y = _initPoint.y + _stepOffsetVec.y * d;
    anchorPoint.z = _initPoint.z + _stepOffsetVec.z * d;
  }

  public void configBasePoint(Point3d pt) {
    _initPoint = Point3d.match(_initPoint,pt);
  }
  public Point3d getBaseCoords() { return _initPoint; }
  public Vector3D getOrientation() { return _orientVec; }
  public void setOrientVectors(Vector3D orientVec,Vector3D stepOffsetVec) {
    _orientVec = orientVec;
    setOrientVec(orientVec);
    _stepOffsetVec = stepOffsetVec;
  }
}
