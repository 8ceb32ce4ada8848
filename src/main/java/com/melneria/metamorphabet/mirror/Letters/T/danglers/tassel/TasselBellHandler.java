/*
 * Builds a 3D bell out of a stack of discs whose radii and depths come from a named weighted
 * Bezier profile, then bends that stack along a two-point Bezier each frame. The constructor
 * samples the profile once, fixing the disc count, the radii, the bell's length and each disc's
 * normalized progress along it. updateRender then aims the curve from the cord's end toward the
 * bell tip, samples it at those stored progress values, and moves and turns each disc before
 * rendering. setScale rescales the form around its last disc.
 */
package com.melneria.metamorphabet.mirror.Letters.T.danglers.tassel;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeCurvableSleeveDisc;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointAngleBatch;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class TasselBellHandler {

  public ThreeDeeCurvableSleeveDisc form;
  private BezierPath formBez;
  private FloatArray formZVals;

  private int numBellDiscs;

  /**
   * Sized to one sample per disc, so it is reused every frame.
   */
  BezierPointAngleBatch bezierProcessor;
  /**
   * Vertical span of the profile after scaling, used as the bell's length by this class and its
   * callers.
   */
  public double totalLength;

  BezierPath dangleBez;
  /**
   * Per-disc progress values in ascending order, the reverse of disc order.
   */
  private FloatArray progVals;

  public TasselBellHandler() {}

  public TasselBellHandler(int colrTop, int colrBtm, String bellName) {
    // Only the exact class initializes here, so a subclass skips this and runs
    // initializeTasselBellHandler itself.
    if (getClass() == TasselBellHandler.class) {
      initializeTasselBellHandler(colrTop, colrBtm, bellName);
    }
  }
  protected void initializeTasselBellHandler(int colrTop, int colrBtm, String bellName) {
    ThreeDeePoint aPt = new ThreeDeePoint(null, 0, 2000, 0);
    aPt.perspex = aPt.y;
    aPt.locate();
    double scl = .2;

    formBez = DataManager.getWeightedBezierPath("T_tasselBell", bellName);
    // Rebuilding is suspended so both scalings are applied before one rebuild.
    formBez.suspendRebuild();
    formBez.scalePointsY(1);
    formBez.scalePoints(scl);
    formBez.rebuild();
    numBellDiscs = formBez.totalDistroPoints();

    if (Globals.iPadEquivalent <= 2) {
      Graphics.setDefaultCircleResolution(.25);
    } else if (Globals.iPadEquivalent <= 4) {
      Graphics.setDefaultCircleResolution(.5);
    }

    form = new ThreeDeeCurvableSleeveDisc(aPt, numBellDiscs);

    Graphics.setDefaultCircleResolution(1);

    form.setColor(colrTop);
    form.getDisc(0).setColors(colrBtm, colrTop);
    formZVals = new FloatArray();

    // Each distribution point gives its disc's radius from x and depth from y. Every disc starts
    // facing negative z.
    for (int n = 0; n < numBellDiscs; n ++) {
      CGPoint pt = formBez.getPointAtDistroIndex(n, true);
      formZVals.set(n, pt.y);
      form.setSegOrient(n, Globals.axisZ(-1));
      form.setSegRad(n, pt.x);
    }
    totalLength = Math.abs(formBez.getLastPoint().y - formBez.getFirstPoint().y);

    bezierProcessor = new BezierPointAngleBatch(numBellDiscs, true);

    progVals = new FloatArray();
    // Progress is measured from the last disc. For depths 10, 6 and 0 with totalLength 10, slots
    // 0, 1 and 2 get 0, 0.6 and 1.
    double zOffset = -formZVals.get(numBellDiscs - 1);
    for (int n = 0; n < numBellDiscs; n ++) {
      progVals.set(numBellDiscs - n - 1, (formZVals.get(n) + zOffset) / totalLength);
    }

    dangleBez = new BezierPath(new CustomArray<BezierPathPoint>(new BezierPathPoint[]{new BezierPathPoint(), new BezierPathPoint()}));
  }

  public void updateRender(CGPoint endBasePos, double endBaseAng, CGPoint endTipPos, double endTipAng, ThreeDeeTransform facingTrans) {
    dangleBez.getFirstPoint().x = endBasePos.x;
    dangleBez.getFirstPoint().y = endBasePos.y;
    // Both handles are half the bell's length, so the curve can bend by about as much as the bell
    // is long.
    dangleBez.getFirstPoint().setBezierLength(totalLength / 2);
    dangleBez.getFirstPoint().setBezierAngle(endBaseAng);
    dangleBez.getLastPoint().x = endTipPos.x;
    dangleBez.getLastPoint().y = endTipPos.y;
    dangleBez.getLastPoint().setBezierLength(totalLength / 2);
    dangleBez.getLastPoint().setBezierAngle(endTipAng);

    dangleBez.rebuild();
    dangleBez.initNormalize();
    bezierProcessor.processNormalizedPointsAndAnglesWithAscendingProgs(dangleBez, progVals);

    for (int n = 0; n < numBellDiscs; n ++) {
      // Reads the samples in reverse to undo the reversed storage, so disc n gets the sample at
      // its own progress. The curve's y becomes negative z.
      PointAnglePair lokePt = bezierProcessor.getPointAngle(numBellDiscs - n - 1);
      form.setSegPos(n, lokePt.pt.x, 0, -lokePt.pt.y);
      form.setSegOrient(n, new Vector3D(Math.cos(lokePt.ang), 0, -Math.sin(lokePt.ang)));
    }
    form.locate();
    form.customRender(facingTrans);
  }

  public void setScale(double scl) {
    // Keeps the last disc's anchor in place while scaling. With vx 40 and scl 0.5, the shift is
    // 20, and 40 × 0.5 + 20 = 40.
    ThreeDeePoint formBasePoint = form.getDisc(form.numDiscs - 1).anchorPoint;
    form.setX(formBasePoint.vx * (1 - scl));
    form.setY(formBasePoint.vy * (1 - scl));
    form.setScaleX(scl);
    form.setScaleY(scl);
  }

}
