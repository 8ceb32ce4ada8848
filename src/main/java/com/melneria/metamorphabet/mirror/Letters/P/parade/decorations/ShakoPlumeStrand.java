/*
 * Draws one plume strand as a filled ribbon that widens toward a round tip, shaped by a chain
 * created from a guide Bezier path. Each updateRender pins the chain base to the anchor's view
 * coordinates and sets the first bend to its rest angle plus the tilt. It then steps the chain,
 * copies it into a render path, shifts the last two points by the motion offset and redraws the
 * ribbon and tip circle.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.physics.inKin.InKinChain;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class ShakoPlumeStrand extends ThreeDeeElement {

  private BezierPath renderBezier;
  private InKinChain inkinChain;

  private PointArray _upPoints;
  private PointArray _downPoints;
  private FloatArray _widthArray;

  private double _baseBendAng;

  private double _baseR;
  private double _tipR;

  private int NUM_POINTS;

  public ShakoPlumeStrand() {}
  public ShakoPlumeStrand(ThreeDeePoint aPt, double scl, BezierPath path) {
    if (getClass() == ShakoPlumeStrand.class) {
      initializeShakoPlumeStrand(aPt, scl, path);
    }
  }
  protected void initializeShakoPlumeStrand(ThreeDeePoint aPt, double scl, BezierPath path) {
    super.initializeThreeDeeElement(aPt);

    // Uses 7 sample points instead of 10 when Globals.iPadEquivalent <= 2 on a phone or pod.
    NUM_POINTS = Globals.iPadEquivalent <= 2 && Globals.isPhoneOrPod ? 7 : 10;

    // Widths grow from 3 × scl at the base to 10 × scl at the tip, and the tip circle uses the
    // same 10 × scl radius.
    _baseR = 3 * scl;
    _tipR = 10 * scl;

    inkinChain = InKinChain.initFromBezierPath(path);

    // The rest angle is stored so each frame sets the tilt on top of it instead of adding to the
    // previous frame's value.
    _baseBendAng = inkinChain.getBendAngle(0);

    renderBezier = inkinChain.createRenderBezier();
    renderBezier.setNormalizationDensity(3);
    inkinChain.gravMag = 0;
    // No gravity, and a random spring factor between 0.0095 and 0.0195, so strands sway out of
    // step with each other.
    inkinChain.springFactor = 0.0095 + 0.01 * Math.random();

    _upPoints = Globals.makePointArrayWithLength(NUM_POINTS);
    _downPoints = Globals.makePointArrayWithLength(NUM_POINTS);
    _widthArray = new FloatArray();
    // Widths are computed once. With 10 points, n = 0 gives 3 × scl and n = 9 gives 10 × scl,
    // linear in between.
    for (int n = 0; n < NUM_POINTS; n++) {
      _widthArray.set(n, getThickness(n / (double)(NUM_POINTS - 1)));
    }
  }

  /**
   * Empty: the chain is stepped inside updateRender instead.
   */
  public void step() {
  }

  public void updateRender(double tiltAng, double offX, double offY) {

    inkinChain.setBaseCoords(anchorPoint.vx, anchorPoint.vy);
    inkinChain.setBendAngle(0, _baseBendAng + tiltAng);
    inkinChain.step();

    // Rebuilding is held off while the points are edited and done once after the offsets.
    renderBezier.suspendRebuild();
    inkinChain.updateRenderBezier(0.1,0.9);

    int numRenderPts = renderBezier.numPoints;
    // The last point takes the full offset and the one before it 95%, so only the end of the
    // strand bends.
    renderBezier.getPoint(numRenderPts-1).x += offX;
    renderBezier.getPoint(numRenderPts-1).y += offY;
    renderBezier.getPoint(numRenderPts-2).x += offX * 0.95;
    renderBezier.getPoint(numRenderPts-2).y += offY * 0.95;

    renderBezier.rebuild();
    renderBezier.initNormalize();

    graphics.clear();
    graphics.beginFill(0xffffff);

    DrawUtil.drawThickBezArrWithPointArraysAndPrecachedWidths(graphics, 1, renderBezier, NUM_POINTS, _upPoints, _downPoints, _widthArray, 1, true);


    CGPoint tipPt = renderBezier.getPoint(renderBezier.numPoints-1).toPoint();
    graphics.beginFill(0xffffff);
    // The circle at the last render point covers the ribbon's end.
    graphics.drawCircle(tipPt.x, tipPt.y, _tipR);
  }

  private double getThickness(double prog) {
    return Globals.blendFloats(_baseR, _tipR, prog);
  }


}
