/*
 * Drives a pair of elephant legs from one shared walk model and bends each foot's flat walk
 * position onto the surface of a circular globe. Call step first: it sets each leg's stiffness,
 * stores a vertical offset, and advances the walk model at a speed scaled by a counter.
 * updateRender then reads each foot's model position, wraps it onto the arc, offsets it by floor
 * height, walk offset and hip X, and hands it to its leg with a bobbing hip height. The two legs
 * run half a cycle apart.
 */
package com.melneria.metamorphabet.mirror.Letters.E.elephant.parts;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.Letters.E.$_E;
import com.melneria.metamorphabet.mirror.shared.creature.walk.walkModel2D.WalkModel2D;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class ElephantLegSet {

  private CustomArray<ElephantLeg> legs;
  private ProgCounter _legSpeedCounter;
  private WalkModel2D legsModel;
  private double _segLength;
  private double _footLength;
  private double _hipX;
  private double _hipZ;
  private int _bgColor;
  private double _floorZ;

  private double _zOffset;

  public ElephantLegSet() {}
  public ElephantLegSet(double scl, int side,
  double floorZ, double hipX, int foreColr, int aftColr, int bgColr, BezierPath bezierLegPath,
  double footXTilt, double initOsc) {
    // Initialization runs only for this exact class, so a subclass must call
    // initializeElephantLegSet itself or every field stays unset.
    if (getClass() == ElephantLegSet.class) {
      initializeElephantLegSet(scl,side,floorZ,hipX,foreColr,aftColr,bgColr,bezierLegPath,footXTilt,initOsc);
    }
  }
  protected void initializeElephantLegSet(double scl, int side,
  double floorZ, double hipX, int foreColr, int aftColr, int bgColr, BezierPath bezierLegPath,
  double footXTilt, double initOsc) {
    _bgColor = bgColr;
    _floorZ = floorZ;
    _hipZ = -50 * scl;
    _segLength = ($_E.DO_SMALL_EARTH ? 145 : 140) * scl;
    _footLength = 60 * scl;
    _hipX = hipX * scl;
    legsModel = new WalkModel2D (scl,initOsc,120,40,0.8,1);
    // Index 0 is the aft leg and index 1 the fore leg; the fore leg's phase is shifted by 0.5 so
    // the two alternate, matching the 0.5 bob offset used for n == 1 in updateRender.
    legs = new CustomArray<ElephantLeg> (new ElephantLeg[]{
    new ElephantLeg(side, _segLength,_footLength, aftColr, bezierLegPath,footXTilt,initOsc),
    new ElephantLeg(side, _segLength,_footLength, foreColr, bezierLegPath,footXTilt,initOsc+0.5)});
    _zOffset = 0;
    _legSpeedCounter = new ProgCounter (30);

  }

  public void updateRender (CGPoint anchorCoords, double tintFrac,
  CGPoint globeCenter, double globeRad, double walkOffsetX) {
    int n, len = 2;
    for (n = 0; n < len; n ++) {
      ElephantLeg leg = legs.get(n);
      CGPoint rawFootPos = legsModel.getFootCoords(n);
      PointAnglePair footPosAng = mapFootPosToArc (rawFootPos, leg.footRad, globeCenter, globeRad);
      // The air progress is doubled and eased, and the result times 0.2π is added to the surface
      // angle to tilt the foot.
      double airProg = Curves.scurve(legsModel.getAirProg(n) * 2);
      CGPoint footPos = footPosAng.pt;
      double footAng = footPosAng.ang + airProg * Math.PI * 0.2;

      footPos.y += _floorZ;
      footPos.x += walkOffsetX;
      // Only a negative offset is applied; a positive zOffset leaves the foot height unchanged.
      if (_zOffset < 0) { footPos.y += _zOffset; }
      // hipX is added back here because mapFootPosToArc subtracted it from the projected point.
      footPos.x += _hipX;
      leg.setX (anchorCoords.x);
      leg.setY (anchorCoords.y);
      double hipBob = legsModel.getBobOsc(n == 1 ? 0.5 : 0) * 10;
      leg.updateRender(footPos, _hipX,_hipZ + hipBob, footAng);
      Globals.setObjectTint(leg, _bgColor, tintFrac);
    }
  }

  /**
   * Treats the foot's horizontal distance from the globe centre, hip X included, as an arc length.
   * For example, globeRad 500 and footRad 300 give r = 400, so 40 units of travel become 0.1 rad
   * past π/2. The point is projected at length floorZ plus the foot height above the centre, then
   * shifted back by hipX and lifted by centre minus floorZ.
   */
  private PointAnglePair mapFootPosToArc (CGPoint rawFootPos, double footRad,
  CGPoint globeCenter, double globeRad) {

    double relFootY = rawFootPos.y - globeCenter.y;
    double footProgX = (rawFootPos.x + _hipX) - globeCenter.x;
    double arcX = globeCenter.x;
    double arcY = (globeCenter.y - _floorZ);
    double r = Math.sqrt(globeRad * globeRad - footRad * footRad);
    double surfaceAng = footProgX / r + Math.PI * 0.5;
    CGPoint projectedPoint = Point2d.makeWithLengthAndAng((_floorZ + relFootY),surfaceAng);
    return new PointAnglePair(Point2d.getTempPoint(projectedPoint.x - _hipX + arcX, projectedPoint.y + arcY), surfaceAng);
  }

  public ElephantLeg getLeg(int i) { return legs.get(i); }

  public boolean step(double spd, double liftFactor, double zOffset) {
    int n, len = 2;
    for (n = 0; n < len; n ++) {
      ElephantLeg leg = legs.get(n);
      leg.setStiffFactor(liftFactor);
    }
    _zOffset = zOffset;
    // A non-positive lift factor snaps the speed counter to full progress; otherwise it is stepped
    // by -1 each call.
    if (liftFactor <= 0) { _legSpeedCounter.setProg(1); }
    else { _legSpeedCounter.step(-1); }
    return legsModel.step(_legSpeedCounter.getProg() * spd);
  }

  public double getBobVal(double offset) { return legsModel.getBobOsc(offset); }
  public double getSwayVal() { return legsModel.getYSwayOsc(); }




}
