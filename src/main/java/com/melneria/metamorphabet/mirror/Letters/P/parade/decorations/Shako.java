/*
 * Builds and poses a 3D hat on a parade member. It is made of two coaxial discs joined by a filled
 * quad, a tilted cylinder for a badge, a brim made of triangles and a plume of strands.
 * configForms creates every part under a chain of two anchor points and adds them to the member's
 * foreground. Each frame, updateRender moves the local anchor to an attach point and rebuilds a
 * rotation from the attach angle. It then locates everything through that transform: anchors
 * first, then discs and bridge, badge, brim points, brim triangles and plume. step only advances
 * the plume.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeDecoration;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeMember;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator2d;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;

public class Shako extends ParadeDecoration {

  /**
   * Points per brim edge, giving 2 × 24 = 48 brim triangles.
   */
  static final int NUM_BRIM_POINTS = 25;


  ThreeDeeDisc baseFormTop;
  ThreeDeeDisc baseFormBottom;
  Shape bridge;
  CustomArray<ThreeDeePoint> brimPointsTip;
  CustomArray<ThreeDeePoint> brimPointsBase;
  CustomArray<ThreeDeeLooseShape> brimShapes;
  ThreeDeeCylinder medallion;
  private ShakoPlume plume;

  private int _bridgeColor;

  ThreeDeePoint _localAnchor;
  ThreeDeePoint _baseAnchor;
  ThreeDeeTransform _localTrans;

  private SimpleOscillator2d _motionTracker;


  public Shako() {
    if (getClass() == Shako.class) {
      initializeShako();
    }
  }

  protected void initializeShako() {
    super.initializeParadeDecoration();
  }



  public void configForms(ParadeMember parentObj, double scl, Palette pal) {
    _bridgeColor = pal.getColor("side");

    _localAnchor = new ThreeDeePoint(null);
    _localAnchor.perspex = 1000;
    // The root anchor has no parent, and its y (depth) equals its perspective distance of 1000.
    _localAnchor.y = _localAnchor.perspex;
    _localAnchor.locate();
    // Every hat part hangs off this anchor, which is offset (5, 0, -30) × scl from the root.
    _baseAnchor = new ThreeDeePoint(_localAnchor, 5 * scl, 0, -30 * scl);
    baseFormTop = new ThreeDeeDisc(_baseAnchor, 120 * scl, Globals.axisZ(1));
    baseFormBottom = new ThreeDeeDisc(_baseAnchor, 100 * scl, Globals.axisZ(1));
    baseFormBottom.setColor(pal.getColor("side"));
    baseFormTop.setColor(pal.getColor("top"));
    // Lifts the top disc 170 × scl along its axis, so the 100 and 120 radius discs form a flared
    // body.
    baseFormTop.setAZ(170 * scl);

    bridge = new Shape();

    // Slope of the body's side in the x-z plane: at scl 1, atan2(170, 20) ≈ 1.45 rad. The axis
    // vector below is perpendicular to that side, so the badge lies flat against it.
    double medallionAng = Math.atan2(baseFormTop.getAZ(), baseFormTop.r - baseFormBottom.r);
    medallion = new ThreeDeeCylinder(_baseAnchor, 40 * scl, 8 * scl, new Vector3D(-Math.sin(medallionAng), 0, Math.cos(medallionAng)));
    double zFrac = 2/3.0;
    // Places the badge two thirds of the way up the side: at scl 1, x blends 100 to 120 at 2/3 and
    // z = 170 × 2/3 ≈ 113.3.
    medallion.setAX(Globals.blendFloats(baseFormBottom.r, baseFormTop.r, zFrac));
    medallion.setAZ(baseFormTop.getAZ() * zFrac);
    medallion.setColors(pal.getColor("badge.front"), pal.getColor("badge.front"), pal.getColor("badge.side"));

    brimPointsBase = new CustomArray<ThreeDeePoint>();
    brimPointsTip = new CustomArray<ThreeDeePoint>();
    brimShapes = new CustomArray<ThreeDeeLooseShape>();
    double arcRad = Math.PI;
    double r = baseFormBottom.r * 0.8;
    for (int n = 0; n < NUM_BRIM_POINTS; n++) {
      double prog = n / (double)(NUM_BRIM_POINTS - 1);
      double ang = -arcRad/2 + arcRad * prog;
      // The tent value 1 - |2(prog - 0.5)| is 0 at both ends and 1 at n = 12. The tips therefore
      // reach out up to 1.6 × the base radius and drop up to 20 × scl at the front, tapering to
      // nothing at the sides.
      double extFactor = Curves.easeOut(1 - Math.abs((prog-0.5) * 2));
      double brimFactor = 1 + extFactor * 0.6;
      ThreeDeePoint basePt = new ThreeDeePoint(_baseAnchor, Math.cos(ang)*  r, Math.sin(ang)*  r);
      ThreeDeePoint tipPt = new ThreeDeePoint(_baseAnchor, Math.cos(ang)*  r * brimFactor, Math.sin(ang)*  r * brimFactor, -20 * scl * extFactor);
      brimPointsBase.push(basePt);
      brimPointsTip.push(tipPt);
    }
    // Each gap between neighbouring points gets two triangles that together fill the quad between
    // the base edge and the tip edge.
    for (int n = 0; n < NUM_BRIM_POINTS - 1; n++) {
      brimShapes.push(new ThreeDeeLooseShape(new CustomArray(new ThreeDeePoint[] {brimPointsBase.get(n), brimPointsBase.get(n+1), brimPointsTip.get(n)})));
      brimShapes.push(new ThreeDeeLooseShape(new CustomArray(new ThreeDeePoint[] {brimPointsTip.get(n), brimPointsTip.get(n+1), brimPointsBase.get(n+1)})));
    }
    int brimColr = pal.getColor("brim");

    int brimShapesLength = brimShapes.getLength();
    for (int shapeIdx=0; shapeIdx < brimShapesLength; shapeIdx++) {
      ThreeDeeLooseShape shape = brimShapes.get(shapeIdx);
      parentObj.addFgClip(shape);
      shape.setColor(brimColr);
    }

    // The plume shares the badge's anchor and is raised by the badge radius less 5 × scl.
    plume = new ShakoPlume(medallion.anchorPoint, scl, pal.getColor("plume.a"), pal.getColor("plume.b"));
    plume.setAZ(medallion.getRadius() - 5 * scl);



    parentObj.addFgClip(bridge);
    parentObj.addFgClip(baseFormTop);
    parentObj.addFgClip(baseFormBottom);
    parentObj.addFgClip(plume);
    parentObj.addFgClip(medallion);

    _localTrans = new ThreeDeeTransform();

    // The oscillator's position is passed to the plume every frame to offset the strand tips.
    _motionTracker = parentObj.configMotionOscillator(0.25, 0.85);
  }

  public void step(double paradeVol) {
    plume.step();
  }

  public void updateRender() {
    PointAnglePair attachPt = _parent.getAttachPointAtFrac(0, 0.950);
    _localAnchor.x = attachPt.pt.x;
    // Screen y maps to negative z because y is the depth axis in this 3D space.
    _localAnchor.z = -attachPt.pt.y;
    // The transform is rebuilt from scratch each frame: two fixed rotations, then a y-rotation
    // that follows the attach angle.
    _localTrans.reset();
    _localTrans.pushRotation(Globals.roteZ(-Math.PI/3));
    _localTrans.pushRotation(Globals.roteX(Math.PI/6));
    _localTrans.pushRotation(Globals.roteY(-attachPt.ang + Math.PI/8));

    // Parents must be located before their children, so the root anchor goes first, then the base
    // anchor and the discs.
    _localAnchor.locate();
    _baseAnchor.customLocate(_localTrans);
    baseFormBottom.customLocate(_localTrans);
    baseFormBottom.customRender(_localTrans);
    baseFormTop.customLocate(_localTrans);
    baseFormTop.customRender(_localTrans);

    // The sides -1 and 1 give the tangent lines on either side of the two disc outlines. Their
    // four end points are the corners of the bridge quad.
    PointPair intPtsA = ThreeDeeMaths.getApproxTangentDiscToDiscThreeDee(baseFormBottom, baseFormTop, -1);
    PointPair intPtsB = ThreeDeeMaths.getApproxTangentDiscToDiscThreeDee(baseFormBottom, baseFormTop, 1);

    bridge.graphics.clear();
    bridge.graphics.beginFill(_bridgeColor);
    bridge.graphics.moveTo(intPtsA.pointA.x, intPtsA.pointA.y);
    bridge.graphics.lineTo(intPtsA.pointB.x, intPtsA.pointB.y);
    bridge.graphics.lineTo(intPtsB.pointB.x, intPtsB.pointB.y);
    bridge.graphics.lineTo(intPtsB.pointA.x, intPtsB.pointA.y);

    medallion.customLocate(_localTrans);
    medallion.customRender(_localTrans);

    // Every brim point must be located before drawShape, because the triangles draw from these
    // shared points.
    int brimBaseLength = brimPointsBase.getLength();
    for (int baseIdx=0; baseIdx < brimBaseLength; baseIdx++) {
      ThreeDeePoint brimBasePoint = brimPointsBase.get(baseIdx);
      brimBasePoint.customLocate(_localTrans);
    }
    int brimTipLength = brimPointsTip.getLength();
    for (int tipIdx=0; tipIdx < brimTipLength; tipIdx++) {
      ThreeDeePoint brimTipPoint = brimPointsTip.get(tipIdx);
      brimTipPoint.customLocate(_localTrans);
    }

    int brimShapesLength = brimShapes.getLength();
    for (int shapeIdx=0; shapeIdx < brimShapesLength; shapeIdx++) {
      ThreeDeeLooseShape shape = brimShapes.get(shapeIdx);
      shape.drawShape();
    }

    plume.customLocate(_localTrans);
    plume.updateRender(attachPt.ang, _motionTracker.getPos());
  }

}
