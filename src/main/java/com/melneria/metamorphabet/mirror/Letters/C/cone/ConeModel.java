/*
 * Tracks how a cone-shaped letter part rolls and tips. Each update re-matches a private copy of
 * the source points to the current shape and takes the point with the greatest y as the lift
 * point. It turns the change in cone angle into a roll rotation and advances a tip bounce whose
 * limit depends on the base-to-tip radius scale. The tip angle then sets the vertical and
 * horizontal offsets. initTip and initSpin set the flags, and spinning takes precedence when both
 * are set.
 */
package com.melneria.metamorphabet.mirror.Letters.C.cone;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleBounce;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;

public class ConeModel {

  double lastConeAngle;
  private SimpleBounce tipBounce;
  private double adjustH; //shape's horizontal adjustment
  private double adjustV; //shape's vertical adjustment

  private CGPoint groundLiftPt;
  private double coneBounceAng;
  public boolean isTipping;
  public boolean isSpinning; //not tipping (and continuing to spin once upright)
  private double coneTipScale;

  PointGroup _matchingLetterPointGroup;

  public ConeModel() {}

  public ConeModel(PointGroup sourcePointGroup) {
    // Subclasses skip this so they can call initializeConeModel themselves.
    if (getClass() == ConeModel.class) {
      initializeConeModel(sourcePointGroup);
    }
  }

  protected void initializeConeModel(PointGroup sourcePointGroup) {
    _matchingLetterPointGroup = sourcePointGroup.copy();
    coneBounceAng = 0;
    lastConeAngle = 0;
    isTipping = false;
    isSpinning = false;
    coneTipScale = 1;
    tipBounce = new SimpleBounce(0.0, 0, .001, .99, .7);
  }

  public void setBaseToTipRadiusScale(double scl) {
    coneTipScale = scl;
  }

  /**
   * Turns the change in cone angle since the last call into a rolling distance: the change times a
   * radius built from lift height and thickness. It shifts the lift point's x by that distance and
   * returns how far the point's angle about the origin moves. It needs groundLiftPt already set by
   * updateAndGetConeRote.
   */
  public double getConeRotation(double coneAngle, double thickness) {
    double angleDiff = Globals.getAngleDiff(coneAngle, lastConeAngle);
    lastConeAngle = coneAngle;
    double coneRad = Globals.pyt(groundLiftPt.y, thickness);
    double newPtX = groundLiftPt.x - angleDiff * coneRad;

    double groundLiftDist = Globals.pyt(groundLiftPt.x, groundLiftPt.y);
    double groundLiftAngPre = Math.atan2(groundLiftPt.y, groundLiftPt.x);
    // The ratio is clamped to [-0.9, 0.9] so acos stays defined and keeps away from 0 and π.
    double groundLiftAngPost = Math.acos( Globals.min(0.9, Globals.max(-0.9, newPtX / groundLiftDist) ) );
    return Globals.getAngleDiff(groundLiftAngPost, groundLiftAngPre);
  }

  public double updateAndGetConeRote(double coneAngle, PointGroup currShapePoints, double thickness) {
    _matchingLetterPointGroup.match(currShapePoints);
    groundLiftPt = Point2d.match(groundLiftPt, PointGroup.getMaxYPoint(_matchingLetterPointGroup));
    double coneRote = getConeRotation(coneAngle, thickness);
    // The limit is zero when the scale is 1; for example y 10, scale 0.5 and thickness 5 give
    // atan2(5, 5) = π/4.
    double newTipLimit = Math.atan2(groundLiftPt.y * (1 - coneTipScale), thickness);
    tipBounce.updateLimit(newTipLimit);
    // Spinning pins the tip at its limit with no bounce, and this check runs before the tipping
    // one.
    if (isSpinning) {
      tipBounce.setPos(newTipLimit);
    } else if (isTipping) {
      boolean didBounce = tipBounce.step();
      if (didBounce) {
        // Volume scales with impact speed, so a speed of 0.015 gives volume 1.
        Globals.fireSoundWithVol("cone.bounce", Math.abs(tipBounce.getVel()) / 0.015);
      }
    }
    double tipAng = tipBounce.getPos();
    adjustV = groundLiftPt.y * Math.cos(tipAng) - Math.sin(tipAng) * thickness / 2;
    adjustH = groundLiftPt.y * Math.sin(tipAng);

    return coneRote;
  }

  /**
   * True once tipping has started and the bounce reports no change on its latest step.
   */
  public boolean tipComplete() {
    return isTipping && !tipBounce.didChange();
  }

  public double getAdjustV() {
    return adjustV;
  }

  public void initTip() {
    isTipping = true;
  }

  public void initSpin() {
    isTipping = false;
    isSpinning = true;
  }

  public double getTipRotation() {
    return tipBounce.getPos();
  }

}
