/*
 * Draws a cone as a ThreeDeePart: a circle base at the anchor point and a tip placed along an
 * orientation vector. The part has two children, the bridge shape and the base circle.
 * customRender positions and renders the base and positions the tip. It then fills the bridge with
 * a triangle from the tip to two tangent points on the base.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeeSphereCone extends ThreeDeePart {


  public ThreeDeeCircle base;

  public double l;
  public double r;
  public ThreeDeePoint tipPt;
  protected Shape bridge;
  
  private Vector3D _orientVec;

  public ThreeDeeSphereCone() {}

  public ThreeDeeSphereCone(ThreeDeePoint aPt, double rad, double lngth, Vector3D orientVec) {
    if (getClass() == ThreeDeeSphereCone.class) {
      initializeThreeDeeSphereCone(aPt, rad, lngth, orientVec);
    }
  }

  protected void initializeThreeDeeSphereCone(ThreeDeePoint aPt, double rad, double lngth, Vector3D orientVec) {
    super.initializeThreeDeePart(aPt);
    l = lngth;
    r = rad;
    bridge = new Shape();
    base = new ThreeDeeCircle(anchorPoint, r);

    tipPt = new ThreeDeePoint(anchorPoint);
    // The tip sits at orientVec scaled by the length, relative to the anchor, so a vector that is
    // not unit length also scales the distance.
    tipPt.setCoords(orientVec.x * lngth, orientVec.y * lngth, orientVec.z * lngth);
    // Stored by reference, so setLength rebuilds the tip along the same vector.
    _orientVec = orientVec;

    addChild(bridge);
    addChild(base);
  }

  public void setLength(double val) {
    l = val;
    tipPt.setCoords(_orientVec.x * l, _orientVec.y * l, _orientVec.z * l);
  }
  public void setRadius(double val) {
    base.r = val;
  }
  public void customRender(ThreeDeeTransform renderArg) {
    // The base and tip must be located with this transform before drawTip reads their screen
    // positions.
    base.customLocate(renderArg);
    base.customRender(renderArg);

    tipPt.customLocate(renderArg);
    drawTip();
  }

  public void drawTip() {
    Graphics g = bridge.graphics;
    g.clear();
    // The sides 1 and -1 select the two tangent points that form the triangle's far corners.
    CGPoint tanData1 = ThreeDeeMaths.getTangentPointToCircleThreeDee(tipPt, base, 1);
    CGPoint tanData2 = ThreeDeeMaths.getTangentPointToCircleThreeDee(tipPt, base, -1);
    g.beginFill(16777215);
    g.moveTo(tipPt.vx, tipPt.vy);
    g.lineTo(tanData1.x, tanData1.y);
    g.lineTo(tanData2.x, tanData2.y);
    g.lineTo(tipPt.vx, tipPt.vy);
    g.endFill();
  }
}
