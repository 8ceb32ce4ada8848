/*
 * Animated torn-paper hole built from 12 spokes around a centre point. step pushes spoke targets
 * outward or inward in random-sized jumps as the radius r passes them, eases each spoke halfway to
 * its target, and runs a damped spring for the paper flap on each edge between neighbouring
 * spokes. updateRender then fills the spoke polygon as the hole interior, optionally also as a
 * mask for innerLayer. It also draws each flap as a shaded triangle on topLayer with a translucent
 * shadow triangle beneath it. reset must run first, since it fills the per-spoke arrays that step,
 * isMoving and updateRender index.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs;

public class PaperHole extends com.melneria.metamorphabet.custom.Sprite {

  /**
   * Layer masked by innerLayerMask while masking is on.
   */
  public com.melneria.metamorphabet.custom.Sprite innerLayer;
  /**
   * Children are added in this order, so shadowLayer and topLayer draw over the hole interior.
   */
  com.melneria.metamorphabet.custom.Shape bgLayer, innerLayerMask, shadowLayer, topLayer;

  /**
   * Per-flap state indexed 0 to 11; flap n spans spokes n and n+1, wrapping to spoke 0.
   */
  com.melneria.metamorphabet.custom.FloatArray flapAngles, flapAngleVels, flapLengths,
  restAngles, stiffness;

  /**
   * Current spoke tips, their displacement over the last step, and where each tip is heading.
   */
  com.melneria.metamorphabet.custom.PointArray spokePts, spokePtVels, spokeTargetPts;

  static final int numSpokes = 12;
  static final double stepSize = 24;
  /**
   * Jitter scale for step sizes, a quarter of stepSize (6).
   */
  static double stepSizeVariation = stepSize/4;
  /**
   * Half the π/6 spacing between spokes, π/12, used to jitter spoke angles.
   */
  static double stepAngleVariation = ((2*Math.PI)/numSpokes)/2;

  /**
   * Light comes from π/4; shadow tips shift along this direction by 1.5 times the flap's height.
   */
  static final double lightAngle = Math.PI/4;
  static final double shadowStretch = 1.5;

  static final private double MAX_FLAP_LENGTH = 30;
  /**
   * Rest angles are drawn around -π/5, with randomness scaled by π/4.
   */
  static final private double restAngleDefault = -Math.PI/5;
  static final private double restAngleRange = Math.PI/4;

  double currStepSize, currStepVariation, currShadowLength;

  public PaperHole() {
    // Initializes only for this exact class; a subclass calls initializePaperHole itself.
    if (getClass() == PaperHole.class) {
      initializePaperHole();
    }
  }

  protected void initializePaperHole() {
    super.initializeSprite();

    bgLayer = new com.melneria.metamorphabet.custom.Shape();
    innerLayer = new com.melneria.metamorphabet.custom.Sprite();
    innerLayerMask = new com.melneria.metamorphabet.custom.Shape();
    shadowLayer = new com.melneria.metamorphabet.custom.Shape();
    topLayer = new com.melneria.metamorphabet.custom.Shape();
    addChild(bgLayer);
    addChild(innerLayer);
    addChild(innerLayerMask);
    addChild(shadowLayer);
    addChild(topLayer);
    // The mask is attached at creation and is re-attached or cleared on every updateRender.
    com.melneria.metamorphabet.custom.MaskBridge.setTextureMask(innerLayer, innerLayerMask);

    flapAngles = new com.melneria.metamorphabet.custom.FloatArray();
    flapAngleVels = new com.melneria.metamorphabet.custom.FloatArray();
    flapLengths = new com.melneria.metamorphabet.custom.FloatArray();
    restAngles = new com.melneria.metamorphabet.custom.FloatArray();
    stiffness = new com.melneria.metamorphabet.custom.FloatArray();

    spokePts = new com.melneria.metamorphabet.custom.PointArray();
    spokeTargetPts = new com.melneria.metamorphabet.custom.PointArray();
    spokePtVels = new com.melneria.metamorphabet.custom.PointArray();
  }

  /**
   * Collapses every spoke and target onto (posX, posY) and zeroes all motion and flap lengths. It
   * also picks a fresh rest angle and stiffness per flap, where stiffness is the per-step velocity
   * keep factor, .95 plus a random amount scaled by .04.
   */
  public void reset(double posX, double posY) {
    for (int n = 0; n < numSpokes; n++) {
      spokePts.set(n, com.melneria.metamorphabet.custom.Point2d.getTempPoint(posX, posY));
      spokeTargetPts.set(n, com.melneria.metamorphabet.custom.Point2d.getTempPoint(posX, posY));
      flapAngles.set(n, 0);
      spokePtVels.set(n, com.melneria.metamorphabet.custom.Point2d.getTempPoint(0, 0));
      flapAngleVels.set(n, 0);
      flapLengths.set(n, 0);
      restAngles.set(n, restAngleDefault + com.melneria.metamorphabet.custom.Globals.randomRange(restAngleRange));
      stiffness.set(n, .95 + com.melneria.metamorphabet.custom.Globals.randomRange(.04));
    }
    currStepSize = currStepVariation = currShadowLength = 0;
    bgLayer.graphics.clear();
    innerLayer.graphics.clear();
    innerLayerMask.graphics.clear();
    shadowLayer.graphics.clear();
    topLayer.graphics.clear();
  }

  public boolean isMoving() {
    boolean moving = false;
    for (int n = 0; n < numSpokes; n++) {
      // Reports movement if any flap is faster than .01 or sits more than .01 from its rest angle;
      // the loop stops at the first such flap.
      if (Math.abs(flapAngleVels.get(n)) > .01 || Math.abs(com.melneria.metamorphabet.custom.Globals.getAngleDiff(flapAngles.get(n), restAngles.get(n))) > .01) {
        moving = true;
        break;
      }
    }
    return moving;
  }

  public void step(double posX, double posY, boolean gettingBigger, double r) {
    // With r = 100 a growing step is 24 + 10 = 34 and a shrinking one 34/3 ≈ 11.3; the jitter
    // scale becomes 6 + 10 = 16.
    currStepSize = stepSize + (r/10);
    if (!gettingBigger) currStepSize /= 3;
    currStepVariation = stepSizeVariation + (r/10);
    currShadowLength = r/5;

    int growDir = gettingBigger ? 1 : -1;
    for (int n = 0; n < numSpokes; n++) {
      double spokeTargetRad = com.melneria.metamorphabet.custom.Globals.pyt(spokeTargetPts.get(n).x - posX, spokeTargetPts.get(n).y - posY);
      // A target jumps only once r has overtaken it in the current direction, so the edge advances
      // in discrete tears rather than tracking r smoothly.
      if (gettingBigger && r > spokeTargetRad || !gettingBigger && r < spokeTargetRad) {
        double newSpokeR = spokeTargetRad + ((currStepSize) + com.melneria.metamorphabet.custom.Globals.randomRange(currStepVariation))*growDir;
        // Clamped so a shrinking spoke cannot cross through the centre.
        if (newSpokeR < 0) newSpokeR = 0;
        // Spoke n sits at n/12 of a turn plus angular jitter, so spoke 3 lands near π/2.
        double newSpokeAng = (double)n/(double)numSpokes*Math.PI*2 + com.melneria.metamorphabet.custom.Globals.randomRange(stepAngleVariation);
        spokeTargetPts.set(n, com.melneria.metamorphabet.custom.Point2d.getTempPoint(Math.cos(newSpokeAng)*newSpokeR + posX, Math.sin(newSpokeAng)*newSpokeR + posY));
      }
    }
    for (int n = 0; n < numSpokes; n++) {
      // Each tip moves halfway to its target per step and keeps that move as its velocity: at
      // distance 40 from its target it moves 20, then 10, then 5.
      com.melneria.metamorphabet.custom.CGPoint spokePt = com.melneria.metamorphabet.custom.Point2d.blend(spokePts.get(n), spokeTargetPts.get(n), .5);
      spokePtVels.set(n, com.melneria.metamorphabet.custom.Point2d.subtract(spokePt, spokePts.get(n)));
      spokePts.set(n, spokePt);
    }

    for (int n = 0; n < numSpokes; n++) {
      // The edge midpoint relative to the centre gives the outward direction for edge n.
      com.melneria.metamorphabet.custom.CGPoint midPt = com.melneria.metamorphabet.custom.Point2d.subtract(com.melneria.metamorphabet.custom.Point2d.blend(spokePts.get(n), spokePts.get( (n + 1)%numSpokes ), .5), com.melneria.metamorphabet.custom.Point2d.getTempPoint(posX, posY));
      com.melneria.metamorphabet.custom.CGPoint averagePointVel = com.melneria.metamorphabet.custom.Point2d.blend(spokePtVels.get(n), spokePtVels.get( (n + 1)%numSpokes), .5);
      // Flap length is a third of the edge length, capped at 30: an edge of 60 gives 19.8 and an
      // edge of 120 gives 30.
      double flapLength = Math.min(MAX_FLAP_LENGTH, .33*com.melneria.metamorphabet.custom.Point2d.distanceBetween(spokePts.get(n), spokePts.get( (n + 1)%numSpokes)));
      double flapAngle = flapAngles.get(n);
      double flapAngleVel = flapAngleVels.get(n);

      // Rotating the averaged edge velocity by minus the midpoint angle leaves its outward
      // component in x, so only radial motion pushes the flap.
      double avgVel = com.melneria.metamorphabet.custom.Point2d.rotate(averagePointVel, -com.melneria.metamorphabet.custom.Point2d.getAngle(midPt)).x;
      // The push weakens for longer flaps and for flaps near ±π/2, where cos is small.
      double flapAccel = (Math.abs(Math.cos(flapAngle))/(1+flapLength))*avgVel*.005;
      flapAngleVel += flapAccel;

      // A spring pulls toward the flap's rest angle with strength .01, then the flap's stiffness
      // damps the velocity.
      flapAngleVel += -com.melneria.metamorphabet.custom.Globals.getAngleDiff(flapAngle, restAngles.get(n))*.01;

      flapAngleVel *= stiffness.get(n);

      flapAngle += flapAngleVel;
      flapAngles.set(n, flapAngle);
      flapAngleVels.set(n, flapAngleVel);

      flapLengths.set(n, flapLength);
    }

  }

  public void updateRender(int innerColr, int bgColr, boolean doMasking) {
    com.melneria.metamorphabet.custom.Graphics g = innerLayerMask.graphics;
    com.melneria.metamorphabet.custom.Graphics gInner = innerLayer.graphics;
    g.clear();
    gInner.clear();
    // Masking is re-applied or removed on every call, so doMasking can change between frames.
    if (doMasking) com.melneria.metamorphabet.custom.MaskBridge.setTextureMask(innerLayer, innerLayerMask);
    else com.melneria.metamorphabet.custom.MaskBridge.clearMask(innerLayer);
    if (doMasking) {
      g.beginFill(0xFF00);
      com.melneria.metamorphabet.custom.VertexData.setDrawToCenter(g);
    }
    gInner.beginFill(innerColr);
    com.melneria.metamorphabet.custom.VertexData.setDrawToCenter(gInner);

    // Traces the spoke tips in order into the inner fill and, when masking, into the mask as well.
    for (int n = 0; n < numSpokes; n++) {
      com.melneria.metamorphabet.custom.CGPoint pt = spokePts.get(n);
      if (n == 0) {
        if (doMasking) g.moveTo(pt.x, pt.y);
        gInner.moveTo(pt.x, pt.y);
      }
      else {
        if (doMasking) g.lineTo(pt.x, pt.y);
        gInner.lineTo(pt.x, pt.y);
      }
    }

    com.melneria.metamorphabet.custom.Graphics gShadow = shadowLayer.graphics;
    gShadow.clear();
    com.melneria.metamorphabet.custom.Graphics gTop = topLayer.graphics;
    gTop.clear();

    for (int n = 0; n < numSpokes; n++) {

      com.melneria.metamorphabet.custom.CGPoint ptA = spokePts.get(n);
      com.melneria.metamorphabet.custom.CGPoint ptC = spokePts.get( (n + 1)%numSpokes);
      double btwAng = Math.atan2(ptC.y - ptA.y, ptC.x - ptA.x);
      // Flap tip B is the edge midpoint pushed along the edge normal by sin(angle)*length; an
      // angle of 0 leaves it on the edge.
      com.melneria.metamorphabet.custom.CGPoint flapOffset = com.melneria.metamorphabet.custom.Point2d.rotate(com.melneria.metamorphabet.custom.Point2d.getTempPoint(Math.sin(flapAngles.get(n))*flapLengths.get(n), 0), Math.PI/2 + btwAng);
      com.melneria.metamorphabet.custom.CGPoint ptB = com.melneria.metamorphabet.custom.Point2d.add(flapOffset, com.melneria.metamorphabet.custom.Point2d.blend(ptA, ptC, .5));

      // cos(angle)*length is the flap's height off the page; stretched by 1.5 and laid along the
      // light angle, it carries the shadow tip beyond B.
      double flapHeight = flapLengths.get(n)*Math.cos(flapAngles.get(n))*shadowStretch;
      com.melneria.metamorphabet.custom.CGPoint flapShadowOffset = com.melneria.metamorphabet.custom.Point2d.add(flapOffset, com.melneria.metamorphabet.custom.Point2d.getTempPoint(Math.cos(lightAngle)*flapHeight, Math.sin(lightAngle)*flapHeight));
      com.melneria.metamorphabet.custom.CGPoint ptBShadow = com.melneria.metamorphabet.custom.Point2d.add(flapShadowOffset, com.melneria.metamorphabet.custom.Point2d.blend(ptA, ptC, .5));

      int colrDir;
      // A positive flap angle shows the bgColr side, otherwise the innerColr side.
      if (flapAngles.get(n) > 0) colrDir = 1;//light
      else colrDir = -1;//shade
      int baseColor = colrDir == -1 ? innerColr : bgColr;

      double lightingAnglOffset = com.melneria.metamorphabet.custom.Globals.getAngleDiff(Math.PI/2 + btwAng, lightAngle);
      // tintFactor is the cosine between the edge normal and the light. A flap facing the light
      // gets 1, so a light-side flap blends 20% toward white, while a shade-side flap (tint times
      // -1, below 0) blends 20% toward black.
      double tintFactor = Math.cos(lightingAnglOffset);

      int fullColr = com.melneria.metamorphabet.custom.ColorTools.blend(baseColor, tintFactor*colrDir < 0 ? 0 : 0xFFFFFF, Math.abs(tintFactor)*.2);

      gTop.beginFill(fullColr);
      gTop.moveTo(ptA.x, ptA.y);
      gTop.lineTo(ptB.x, ptB.y);
      gTop.lineTo(ptC.x, ptC.y);

      // Strokes the base edge A–C in the fill colour at width 1 without scaling; lineStyle()
      // afterwards switches the stroke off for later fills.
      gTop.lineStyle(1, fullColr, 1, false,  com.melneria.metamorphabet.custom.LineScaleMode.NONE, false);
      gTop.moveTo(ptA.x, ptA.y);
      gTop.lineTo(ptC.x, ptC.y);
      gTop.lineStyle();


      // The shadow triangle shares the base edge but uses the light-shifted tip, in black at 20%
      // alpha.
      gShadow.beginFill(0, .2);

      gShadow.moveTo(ptA.x, ptA.y);
      gShadow.lineTo(ptBShadow.x, ptBShadow.y);
      gShadow.lineTo(ptC.x, ptC.y);

    }

  }

}
