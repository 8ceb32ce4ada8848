/*
 * Makes the arm respond to touch. Each touch adds a TugTracker that pulls nearby curve points
 * toward the touch, thins and bulges the sleeve around it, and raises a decaying jiggleStrength
 * that drives a travelling wobble along the spine. beginTouchResponse stores the transform that
 * tugs use and enables touch handling. stepJiggle advances the tugs, the strength and the sounds
 * once per frame. The inherited updatePositionAndSpine then calls the overridden
 * updateArmThickness and getPosAndConfigTransform. That override computes every point directly
 * from the blended curve and the current tugs rather than from the precomputed batch.
 */
package com.melneria.metamorphabet.mirror.Letters.J.jiggle;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchResponse;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class ArmHandlerJiggle extends ArmHandler {
  private ThreeDeeTransform _currTrans;
  private double jiggleStrength;
  private double jiggleModifedAmt;
  private double jiggleOsc;
  private boolean isTouchJiggling;
  private CustomArray<TugTracker> tugTrackers;
  private TouchHandler touchHandler;
  private ProgCounter jiggleTouchCounter;
  private static final double stretchDistortFactor = 10.0;
  private static final double tugThresh = 0.5;
  private static final double jiggleTouchAmt = 0.3;
  private static final double testThresh = 0.001;
  private boolean _aggressiveDampen;
  private int snapCount;
  private int touchCount;
  private final double STRETCH_SOUND_FACTOR = 0.05;
  private final double SNAP_SOUND_FACTOR = 0.001;

	public ArmHandlerJiggle() {}
  public ArmHandlerJiggle (ThreeDeePoint aPt, double scl, BezierPath initBez, BezierPath endBez, Vector2d initThick, Vector2d endThick, double armOffset) {
    // subclasses run their own initializer
    if (getClass() == ArmHandlerJiggle.class) {
      initializeArmHandlerJiggle(aPt, scl, initBez, endBez, initThick, endThick, armOffset);
    }
  }
  /**
   * The counters are zeroed before the base initializer, and the sleeve's sides and caps are
   * rearranged only after it has built them.
   */
  protected void initializeArmHandlerJiggle(ThreeDeePoint aPt, double scl, BezierPath initBez, BezierPath endBez, Vector2d initThick, Vector2d endThick, double armOffset) {
    jiggleStrength = 0;
    jiggleOsc = 0;
    snapCount = 0;
    touchCount = 0;
    super.initializeArmHandler(aPt, scl, initBez, endBez, initThick, endThick, armOffset);
    tugTrackers = new CustomArray<TugTracker>();
    jiggleTouchCounter = new ProgCounter(8);
    // move sides 1 and 3 of every segment into the background clip
    for (int n = 0; n < armSleeve.numSegs; n++) {
      for (int j = 0; j < 2; j++) {
        for (int p = 0; p < 2; p++) {
          ThreeDeeLooseShape chS = armSleeve.getSide(n, j == 0 ? 1 : 3, p );
            armSleeve.removePart(chS);
            armSleeve.addBgClip(chS, 0);
        }
      }
    }
    for (int n = 0; n < armSleeve.numSegs; n++) {
      for (int j = 0; j < 2; j++) {
        armSleeve.removeSide(n, 0, j );
      }
    }
    armSleeve.removePart(armSleeve.endCap);
    armSleeve.addBgClip(armSleeve.endCap);
    armSleeve.removePart(armSleeve.baseCap);
    armSleeve.addBgClip(armSleeve.baseCap);
    _currTrans = new ThreeDeeTransform();
    // onTouch and onTouchRelease are reached by name through invokers, which is how the private
    // release handler gets called.
    touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(armSleeve), new Invoker(this, "onTouch", false, 1 ), new Invoker(this, "onTouchRelease", false, 1 ));
    touchHandler.setReserve(false);
    touchHandler.setPickup(true);
    _aggressiveDampen = false;
  }
  /**
   * Flags both the tugs that already exist and any created later, and makes stepJiggle decay
   * strength by 0.9 per step instead of 0.98.
   */
  public void setToAggressiveDampeningMode() {
    _aggressiveDampen = true;
    int tugCount = tugTrackers.getLength();
    for (int i = 0; i < tugCount; i++) {
      TugTracker tugTrack = tugTrackers.get(i);
      tugTrack.setAgressiveDampening();
    }
  }
  public TouchResponse getTouchResponse() {
    return touchHandler.getTouchResponse() ;
  }
  @Override
  protected int getNumSegs() {
    return 150;
  }
  /**
   * A copy of the transform is kept so tugs created and updated later all work in the space that
   * was active when touch began.
   */
  public void beginTouchResponse(ThreeDeeTransform trans) {
    _currTrans.matchTransform(trans);
    armSleeve.customLocate(trans);
    touchHandler.activate();
  }
  public void endTouchResponse() {
    touchHandler.deactivate();
  }
  /**
   * Each touch adds 0.3 to the strength before stepJiggle's clamp to 1, and the new tug is updated
   * once so it starts from the stored transform.
   */
  public void onTouch(TouchTracker touch) {
    jiggleStrength += jiggleTouchAmt;
    TugTracker newTug = new TugTracker(touch, armSleeve.anchorPoint, bezierBlender, stretchDistortFactor);
    if (_aggressiveDampen) {
      newTug.setAgressiveDampening();
    }
    newTug.update(_currTrans);
    tugTrackers.push(newTug);
    
    isTouchJiggling = true;
    touchCount++;
  }
  /**
   * Matches tugs to the released touch by identity; a snap distance of 250 gives 0.25 before the
   * square root that sets the snap volume, and an offset above 3000 counts as a snap.
   */
  private void onTouchRelease(TouchTracker touch) {
    int tugCount = tugTrackers.getLength();
    for (int i = 0; i < tugCount; i++) {
      TugTracker jig = tugTrackers.get(i);
      if (jig.touchTracker == touch) {
        jig.releaseTouch();
        double snapDist = jig.getSnapDist();
        Globals.fireSoundWithVol("jiggle.snap", Math.sqrt(Globals.zeroToOne(SNAP_SOUND_FACTOR * snapDist)));
        if (jig.offsetDist > 3000) {
          snapCount++;
        }
      }
    }
  }
  /**
   * Per step the wobble phase moves by 0.015, and each tug adds its velocity magnitude divided by
   * 500, so a speed of 100 adds 0.2.
   */
  public void stepJiggle() {
    jiggleOsc += 0.015;
    double maxJiggleSoundFactor = 0;
    int numJiggles = tugTrackers.getLength();
    // iterate backwards so completed tugs can be removed in place
    for (int n = numJiggles - 1; n >= 0; n--) {
      TugTracker jig = tugTrackers.get(n);
      jig.update(_currTrans);
      double addJiggle = jig.getVelMag() / 500;
      jiggleStrength += addJiggle;
      if (jig.isComplete()) {
        tugTrackers.splice(n, 1);
      }
      maxJiggleSoundFactor = Globals.max(maxJiggleSoundFactor, jig.getVelMag() * STRETCH_SOUND_FACTOR);
    }
    if (maxJiggleSoundFactor > 0) {
      Globals.rollingSound("jiggle.vibrate", Globals.zeroToOne(maxJiggleSoundFactor));
    }
    if (isTouchJiggling) {
      jiggleTouchCounter.step();
      jiggleStrength += 0.05;
      if (jiggleTouchCounter.getIsComplete()) {
        jiggleTouchCounter.reset();
        isTouchJiggling = false;
      }
    }
    // After clamping to 1, strength with no further input decays to about 0.82 after ten
    // normal-mode steps, because 0.98 to the tenth power is roughly 0.817.
    jiggleStrength = jiggleStrength > 1 ? 1 : jiggleStrength;
    jiggleStrength *= (_aggressiveDampen ? 0.9 : 0.98);
    jiggleModifedAmt = Curves.easeIn(jiggleStrength);
  }
  /**
   * Samples two points 0.001 apart to get a tangent angle; scaling by 0.999 keeps the second
   * sample at or below 1, so a rawFrac of 1 samples 0.999 and 1.0. Only tugs whose frac lies
   * within 0.5 times distFactor of rawFrac pull the points toward the tug point. The pull weight
   * is divided by stretchDistortFactor.
   */
  private PointAnglePair getPointAndAngleAtFrac(double rawFrac) {
    double fracA = rawFrac * 0.999;
    double fracB = fracA + 0.001;
    CGPoint ptA = bezierBlender.getNormalizedPointAtFrac(fracA);
    CGPoint ptB = bezierBlender.getNormalizedPointAtFrac(fracB);
    // pull nearby curve points toward each active tug
    int tugCount = tugTrackers.getLength();
    for (int i = 0; i < tugCount; i++) {
      TugTracker tug = tugTrackers.get(i);
      double tugFrac = tug.frac;
      double tugDiff = Math.abs(tugFrac - rawFrac);
      double tugRange = tugThresh * tug.distFactor;
      if (tugDiff < tugRange) {
        double tugStrengthA = (1 - Curves.easeOut( Curves.scurve( Math.abs(tugFrac - fracA) / tugRange ) )) * tug.distFactor;
        double tugStrengthB = (1 - Curves.easeOut( Curves.scurve( Math.abs(tugFrac - fracB) / tugRange ) )) * tug.distFactor;
        CGPoint tugPt = tug.modelSpacePoint;
        ptA = Point2d.blend(ptA, tugPt, tugStrengthA / stretchDistortFactor);
        ptB = Point2d.blend(ptB, tugPt, tugStrengthB / stretchDistortFactor);
      }
    }
    return new PointAnglePair(ptA, Math.atan2(ptB.y - ptA.y, ptB.x - ptA.x));
  }
  @Override
  protected Point3d getPosAndConfigTransform(int indx, double frac, double totalDist, ThreeDeeTransform trans) {
    double oscVal = (jiggleOsc + frac) * 38;
    double oscCos = Math.cos(oscVal);
    double oscSin = Math.sin(oscVal);
    PointAnglePair ptAng;
      ptAng = getPointAndAngleAtFrac(frac);
    double curveAng = ptAng.ang - Math.PI * oscSin / 16 * jiggleModifedAmt;
    trans.insertRotation( Globals.roteY(curveAng) );
    double offset = oscCos * 6 * jiggleModifedAmt;
    CGPoint pt = ptAng.pt;
    double px = -pt.x + Math.sin(curveAng) * offset;
    double py = pt.y + Math.cos(curveAng) * offset;
    Point3d coords = Point3d.getTempPoint(-px, 0, py);
    return coords;
  }
  @Override
  protected void updateArmThickness() {
    // Builds one thickness factor per spine point, 0 to numSegs, starting at 1 and reallocated on
    // every call. For each tug, thinning uses the minimum across tugs so overlaps do not compound,
    // and reaches 0.4 at a stretchFactor of 1. The held-touch bulge then multiplies by up to 1.2
    // within 0.2 of the tug's frac. Ranges are computed in unclamped indices and then clipped to
    // the spine, so the falloff shape stays centred even near the ends.
    int ll = armSleeve.numSegs;
    FloatArray thicknessFracs = new FloatArray();
    for (int n = 0; n <= ll; n++) {
      thicknessFracs.set(n, 1 );
    }
    int n;
    int tugCount = tugTrackers.getLength();
    for (int i = 0 ; i < tugCount; i++) {
      TugTracker tug = tugTrackers.get(i);
      double frac = tug.frac;
      // thin the arm around the tug point
      double tugRange = tugThresh * tug.stretchFactor * 1.5;
      int nA = Globals.floor((frac - tugRange) * ll);
      int nB = Globals.ceil((frac + tugRange) * ll);
      int iA = Globals.max(0, nA);
      int iB = Globals.min(ll, nB);
      double maxThin = 0.4 * tug.stretchFactor + 1 * (1 - tug.stretchFactor);
      for (n = iA; n <= iB; n++) {
        double frac2 = (n - nA) / (double)(nB - nA);
        double thinFrac = Curves.scurve( frac2 * 2 );
        thicknessFracs.set(n, Globals.min(thicknessFracs.get(n), thinFrac * maxThin + 1 * (1 - thinFrac) ) );
      }
      // bulge the arm around the tug point while it is held
      if (tug.touchTimeFrac() > 0) {
        double bulgeRange = 0.2;
        double jigFrac = tug.touchTimeFrac();
        double maxBulgeFrac = 1.2 * jigFrac + 1 * (1 - jigFrac);
        double bulgeMag = maxBulgeFrac;
        nA = Globals.floor((frac - bulgeRange) * ll);
        nB = Globals.ceil((frac + bulgeRange) * ll);
        iA = Globals.max(0, nA);
        iB = Globals.min(ll, nB);
        for (n = iA; n <= iB; n++) {
          double frac3 = (n - nA) / (double)(nB - nA);
          double bulgeFrac = Curves.scurve(frac3 * 2);
          thicknessFracs.set(n, thicknessFracs.get(n) * (bulgeFrac * bulgeMag + 1 * (1 - bulgeFrac)) );
        }
      }
    }
    for (n = 0; n <= ll; n++) {
      double thickFrac = thicknessFracs.get(n);
      double thkX = thicknessBlended.x * thickFrac;
      double thkY = thicknessBlended.y * thickFrac;
      armSleeve.setSegmentThickness(n, thkX, thkY);
    }
  }
  @Override
  public void updateRender() {
    super.updateRender();
  }
  public int numSnapCounts() {
    return snapCount;
  }
  /**
   * Returns the largest current tug velocity, or 0 when there are no tugs.
   */
  public double getCurrSnapVel() {
    double maxVel = 0;
    int tugCount = tugTrackers.getLength();
    for (int i = 0; i < tugCount; i++) {
      TugTracker jig = tugTrackers.get(i);
      maxVel = Globals.max( jig.getVelMag() , maxVel );
    }
    return maxVel;
  }
  /**
   * Still only when no tug remains and strength has decayed below 0.25.
   */
  public boolean isStill() {
    return (jiggleStrength < 0.25) && (tugTrackers.getLength() == 0);
  }
  public int numTimesTouched() {
    return touchCount;
  }
  public boolean isTouching() {
    return (tugTrackers.getLength() != 0);
  }
}
