/*
 * A cone built from a disc base and a tip point set along the disc's normal at distance l from the
 * shared anchor. Each render locates and renders the disc, then locates the tip and redraws the
 * bridge shape as a filled triangle from the tip to two tangent points on the disc outline.
 * Orientation changes go through the disc, and the tip is then repositioned from the disc's
 * updated normal.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;

public class ThreeDeeCone extends ThreeDeePart {
  
  public ThreeDeeDisc disc;
  
  public ThreeDeePoint tipPt;
  public double l;
  public double r;
  protected int tipColor;
  protected Shape bridge;
  
  public ThreeDeeCone() {}
  public ThreeDeeCone(ThreeDeePoint aPt, double rad, double lngth) {
    this(aPt, rad, lngth, null);
  }
  public ThreeDeeCone(ThreeDeePoint aPt, double rad, double lngth, Vector3D orientVec) {
    if (getClass() == ThreeDeeCone.class) {
      initializeThreeDeeCone(aPt, rad, lngth, orientVec);
    }
  }
  protected void initializeThreeDeeCone(
          ThreeDeePoint aPt, double rad, double lngth) {
    initializeThreeDeeCone(aPt, rad, lngth, null);
  }
  protected void initializeThreeDeeCone(
          ThreeDeePoint aPt, double rad, double lngth, Vector3D orientVec) {
    super.initializeThreeDeePart(aPt);

    l = lngth;
    r = rad;
    bridge = new Shape();
    // The tip is set only after the disc exists, since its offset is the disc's normal times the
    // length.
    disc = new ThreeDeeDisc(anchorPoint, r, orientVec);
    tipPt = new ThreeDeePoint(anchorPoint);
    tipPt.setCoords(disc.normal.x * lngth, disc.normal.y * lngth, disc.normal.z * lngth);
    
    addChild(bridge);
    addChild(disc);
  }
  public void setLength(double val) {
    l = val;
    tipPt.setCoords(disc.normal.x * l, disc.normal.y * l, disc.normal.z * l);
  }
  public void setRadius(double val) {
    // Only the disc radius changes; the cone's own r field keeps its construction value.
    disc.r = val;
  }
  public void setColors(int discColr, int tipColr) {
    tipColor = tipColr;
    disc.setColors(discColr, tipColr);
  }
  public void setOrientData() {
    setOrientData(null);
  }
  public void setOrientData(Vector3D orientVec) {
    disc.setOrientData(orientVec);
    tipPt.setCoords(disc.normal.x * l, disc.normal.y * l, disc.normal.z * l);
  }
  public double getRote() {
    return disc.rote;
  }
  public double getSquish() {
    return disc.squish;
  }
  public void customRender(ThreeDeeTransform renderArg) {
    // Disc and tip must be located before drawTip, which reads the tip's projected coordinates and
    // the disc's current state.
    disc.customLocate(renderArg);
    disc.customRender(renderArg);
    
    tipPt.customLocate(renderArg);
    drawTip();
  }
  
  public int getSideCheck() {
    return disc.getSideCheck();
  }
  public void drawTip() {
    Graphics g = bridge.graphics;
    g.clear();
    // Sides 1 and -1 give the tangent points on either side of the disc.
    CGPoint tanData1 = ThreeDeeMaths.getTangentPointToDiscThreeDee(tipPt, disc, 1);
    CGPoint tanData2 = ThreeDeeMaths.getTangentPointToDiscThreeDee(tipPt, disc, -1);
    g.beginFill(tipColor);
    g.moveTo(tipPt.vx, tipPt.vy);
    g.lineTo(tanData1.x, tanData1.y);
    g.lineTo(tanData2.x, tanData2.y);
    g.lineTo(tipPt.vx, tipPt.vy);
    g.endFill();
  }
}
