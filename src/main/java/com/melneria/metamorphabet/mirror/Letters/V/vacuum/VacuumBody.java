/*
 * Builds the vacuum body as a sleeve of stacked discs whose heights and radii come from the
 * "V_vacuum" bezier path, flipped in Y and scaled by 2. Each render first draws the sleeve and
 * then redraws a neck-blocker shape over the top disc. That shape is a half-ellipse of the disc's
 * outline, closed by four corner points and flanked by two small elliptical lobes. The blocker is
 * filled with _baseColor, which stays 0 until setPalette runs. applyPulse widens the top discs
 * relative to their stored base radii.
 */
package com.melneria.metamorphabet.mirror.Letters.V.vacuum;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeCurvableSleeveDisc;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class VacuumBody extends ThreeDeePart {

  private static final int NUM_NECK_BLOCKER_POINTS = 16;

  private ThreeDeeCurvableSleeveDisc _baseForm;
  private int NUM_DISCS;
  private double _tipHeight;
  private int _baseColor;
  FloatArray _baseRads;

  PointArray neckMaskPoints;
  public Sprite neckShell;
  Shape blocker;

  private ThreeDeePoint _neckBlockerPoint;

  public VacuumBody() {
  }

  public VacuumBody(ThreeDeePoint aPt) {
    if (getClass() == VacuumBody.class) {
      initializeVacuumBody(aPt);
    }
  }
  protected void initializeVacuumBody(ThreeDeePoint aPt) {
    super.initializeThreeDeePart(aPt);


    // The path is flipped in Y before the tip height is read, so _tipHeight and every disc height
    // use the flipped sign.
    BezierPath bez = DataManager.getWeightedBezierPath("V_vacuum");
    bez.scalePointsY(-1);
    bez.scalePoints(2);
    _tipHeight = bez.getPointAtFrac(1).y;
    // Sits 50 units off the anchor in y at the tip's height, matching where the neck meets the
    // body.
    _neckBlockerPoint = new ThreeDeePoint(anchorPoint, 0, -50, _tipHeight);


    // One disc per distributed bezier point, so disc n takes its height and radius from distro
    // point n.
    NUM_DISCS = bez.totalDistroPoints();

    _baseForm = new ThreeDeeCurvableSleeveDisc(anchorPoint, NUM_DISCS, true);
    addFgClip(_baseForm);

    _baseRads = new FloatArray();
    // Each disc sits on the axis at z = pt.y, faces +Z and has radius pt.x. The radius is also
    // kept in _baseRads, so applyPulse sets radii from the unpulsed value instead of adding to the
    // previous pulse.
    for (int n = 0; n < NUM_DISCS; n ++) {
      CGPoint pt = bez.getPointAtDistroIndex(n, true);
      _baseForm.setSegPos(n, (double)0, (double)0, pt.y);
      _baseForm.setSegOrient(n, Globals.axisZ(1));
      _baseForm.setSegRad(n, pt.x);
      _baseRads.push(pt.x);
    }


    // arc points plus four closing corner points
    neckMaskPoints = Globals.makePointArrayWithLength(NUM_NECK_BLOCKER_POINTS + 4);
    neckShell = new Sprite();
    addFgClip(neckShell);

    blocker = new Shape();
    blocker.graphics.setDrawToCenter();

  }

  public void customRender(ThreeDeeTransform trans) {
    _baseForm.customLocate(trans);
    _baseForm.customRender(trans);

    _neckBlockerPoint.locate();


    // The last disc is the top of the body, where the neck attaches.
    ThreeDeeDisc topDisc = _baseForm.getDisc(_baseForm.numDiscs - 1);
    double r = topDisc.r;
    double sq = topDisc.squish;
    double rote = topDisc.rote;
    CGPoint pos = topDisc.anchorPoint.vPoint();


    for (int n = 0; n < NUM_NECK_BLOCKER_POINTS; n++) {
      // Angles run from -π/2 at n=0 to π/2 at n=15, so the 16 points trace half of the top disc's
      // outline. The x radius is squashed by squish, the result is rotated by rote and then offset
      // to the disc's screen position.
      double ang = -Math.PI / 2 + (Math.PI * (double)n/(NUM_NECK_BLOCKER_POINTS - 1));
      neckMaskPoints.set(n, Point2d.add(pos, Point2d.rotate(Point2d.getTempPoint(r * sq * Math.cos(ang), r * Math.sin(ang)), rote)));
    }
    // The two arc ends are pushed 10 units outward in x and extended 130 units in y, closing the
    // arc into a polygon that covers the region beyond the neck opening.
    double edgeExt = 10;
    CGPoint cornerPtA = neckMaskPoints.get(0);
    CGPoint cornerPtB = neckMaskPoints.get(NUM_NECK_BLOCKER_POINTS - 1);
    neckMaskPoints.set(NUM_NECK_BLOCKER_POINTS, Point2d.getTempPoint(cornerPtB.x + edgeExt, cornerPtB.y));
    neckMaskPoints.set(NUM_NECK_BLOCKER_POINTS + 1, Point2d.getTempPoint(cornerPtB.x + edgeExt, cornerPtB.y + 130));
    neckMaskPoints.set(NUM_NECK_BLOCKER_POINTS + 2, Point2d.getTempPoint(cornerPtA.x - edgeExt, cornerPtA.y + 130));
    neckMaskPoints.set(NUM_NECK_BLOCKER_POINTS + 3, Point2d.getTempPoint(cornerPtA.x - edgeExt, cornerPtA.y));

    // Cleared each frame because the top disc moves; all three fills use _baseColor so the blocker
    // blends with the body.
    blocker.graphics.clear();
    blocker.graphics.beginFill(_baseColor);
    DrawUtil.drawPointCircuit(blocker.graphics, neckMaskPoints);
    blocker.graphics.beginFill(_baseColor);
    // Small 8 by 11 elliptical arcs drawn just inside each extended corner, 11 units along y; the
    // angle constants fix each arc's range.
    drawSemiEllipse(blocker.graphics, cornerPtB.x + edgeExt - 1.5, cornerPtB.y + 11, 8, 11, -1.427996660722633, 1.427996660722633);
    blocker.graphics.beginFill(_baseColor);
    drawSemiEllipse(blocker.graphics, cornerPtA.x - edgeExt + 1.5, cornerPtA.y + 11, 8, 11, 1.71359599286716, 4.569589314312426);
  }

  /**
   * Moves to the point at initAng, then draws 12 line segments. Segment n ends at initAng plus
   * (n+1)/12 of the difference from getAngleDiff, so the last point lands at initAng plus that
   * full difference.
   */
  private void drawSemiEllipse(Graphics g, double cx, double cy, double rH, double rV, double initAng, double endAng) {
    int numPts = 12;
    g.moveTo(cx + (rH * Math.cos(initAng)), cy + (rV * Math.sin(initAng)));
    double diff = Globals.getAngleDiff(endAng, initAng);
    for (int n = 0; n < numPts; n++) {
      double ang = initAng + (((double)n + 1)/(double)numPts * diff);
      g.lineTo(cx + (rH * Math.cos(ang)), cy + (rV * Math.sin(ang)));
    }
  }

  public void setPalette(Palette pal) {
    _baseColor = pal.getColor("base");

    _baseForm.setColors(_baseColor, _baseColor, _baseColor);

  }

  public double getTipZ() {
    return _tipHeight;
  }

  public DisplayObject getNeckBlocker() {
    return blocker;
  }

  public ThreeDeePoint getNeckBlockerPoint() {
    return _neckBlockerPoint;
  }

  /**
   * Needs at least 20 discs, because it indexes downward from the top disc. Disc numDiscs-1-n gets
   * its base radius plus (1 - scurve(n/19)) * extraRad, with n=0 at the top and n=19 twenty discs
   * down. Radii are rebuilt from _baseRads, so applyPulse(0) restores the unpulsed shape.
   */
  public void applyPulse(double extraRad) {
    int numSegs = 20;
    for (int n = 0; n < numSegs; n++) {
      _baseForm.setSegRad(_baseForm.numDiscs - 1 - n, (_baseRads.get(_baseForm.numDiscs - 1 - n) + (1 - Curves.scurve((double)n/(numSegs - 1))) * extraRad));
    }
  }

}
