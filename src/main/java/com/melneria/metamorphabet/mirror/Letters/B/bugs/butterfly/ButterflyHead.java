/*
 * Builds and draws a 3D butterfly head: a background disc, two goggle lenses and two antennae,
 * each antenna a tip circle joined to a shared base point by a curved stroke. Initialization
 * creates every part and stores the rest positions of the tips and curve control points. setColors
 * supplies the head, goggle and tip colours. stepMotion moves the antennae away from their rest
 * positions by an oscillation offset. customRender then combines the incoming transform with a
 * fixed head rotation and a tilt, places every part and redraws the antenna strokes into this
 * part's graphics.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs.butterfly;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.C.caterpillar.CaterpillarGoggleLens;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ButterflyHead extends ThreeDeePart {
  /**
   * Head disc, registered as a background clip, while the lenses and antenna tips are added as
   * foreground clips.
   */
  ThreeDeeCircle _base;
  /**
   * _headTrans holds a fixed quarter turn about Y set once in initialization; _finalTrans is
   * rebuilt on every render from the caller's transform.
   */
  private ThreeDeeTransform _headTrans, _finalTrans;
  private CustomArray<CaterpillarGoggleLens> _lenses;
  private CustomArray<ThreeDeeCircle> _antennaTips;
  private CustomArray<ThreeDeePoint> _antennaCurvePoints;
  private int _baseColor;
  /**
   * One Z rotation per lens, at the same index as its lens in _lenses.
   */
  private CustomArray<ThreeDeeTransform> _eyeTransforms;

  private static final double HEAD_RAD = 34;
  private static final double EYE_RAD = 11;
  private static final double ANTENNA_RAD = 5;
    private static final double EYE_EXT = 4;
    private static final double ANTENNA_WEIGHT = 4;
    
    private ThreeDeePoint antennaBase;
  private int goggleBaseColor;
  private double _antennaWeight;
  /**
   * Scratch transform rebuilt for each lens, so adding an eye rotation never alters _finalTrans,
   * which the antennae still use.
   */
  private ThreeDeeTransform workTransform;
  
  public ButterflyHead() {  }
  public ButterflyHead(ThreeDeePoint aPt, double scl) {
    super();
    // Runs only for an exact ButterflyHead, so a subclass constructor does not initialize through
    // this path and must call initializeButterflyHead itself.
    if (getClass() == ButterflyHead.class) {
      initializeButterflyHead(aPt, scl);
    }
  }
  protected void initializeButterflyHead(ThreeDeePoint aPt, double scl) {
    super.initializeThreeDeePart(aPt);
    _base = new ThreeDeeCircle(anchorPoint, HEAD_RAD * scl);
    addBgClip(_base);
    graphics.numCurvePoints = 9;
    _antennaWeight = ANTENNA_WEIGHT * scl;
    _headTrans = new ThreeDeeTransform();
    _headTrans.pushRotation(Globals.roteY(-Math.PI / 2));
    _finalTrans = new ThreeDeeTransform();
    _lenses = new CustomArray<>();
    _antennaTips = new CustomArray<>();
    _antennaCurvePoints = new CustomArray<>();
    // Shared start point of both antenna curves, a quarter of the head radius along Z.
    antennaBase = new ThreeDeePoint(anchorPoint, 0, 0, HEAD_RAD/4 * scl);
    double antennaExtScl = 1.5;
    _eyeTransforms = new CustomArray<>();
    // Two passes build the two sides, with Globals.binDir(n) used as the side multiplier.
    for (int n = 0; n < 2; n++) {
      double modScl = 1.2;
      CaterpillarGoggleLens lens = new CaterpillarGoggleLens(anchorPoint, EYE_RAD * scl * modScl, EYE_EXT * scl * modScl);
      // eyes are angled outward to either side of the head
      double ang = 0.41887902047863906 * Globals.binDir(n);
      // With scl 1, the lens has radius 11 * 1.2 = 13.2 and extent 4.8, and sits 34 along X before
      // its eye rotation is applied.
      lens.setAX(HEAD_RAD * scl);
      _eyeTransforms.push(new ThreeDeeTransform(Globals.roteZ(ang)));
      _lenses.push(lens);
      addFgClip(lens);

      ThreeDeeCircle antennaTip = new ThreeDeeCircle(anchorPoint, ANTENNA_RAD * scl);
      addFgClip(antennaTip);
      _antennaTips.push(antennaTip);
      // With scl 1 and antennaExtScl 1.5, the tip rests at (35.7, ±35.7, 89.25).
      antennaTip.setAX(HEAD_RAD * .7 * scl * antennaExtScl);
      antennaTip.setAY(HEAD_RAD * .7 * scl * Globals.binDir(n) * antennaExtScl);
      antennaTip.setAZ(HEAD_RAD * 1.75 * scl * antennaExtScl);
      // Stores the rest coordinates that stepMotion reads back as ix, iy and iz.
      antennaTip.anchorPoint.fuseInitCoords();
      ThreeDeePoint antennaCurveAnchor = new ThreeDeePoint(anchorPoint);
      _antennaCurvePoints.push(antennaCurveAnchor);
      // antennaExtScl is applied a second time to y and z, so with scl 1 the control point rests
      // at (-25.5, ±26.775, 66.9375).
      antennaCurveAnchor.x = -HEAD_RAD * .5 * scl * antennaExtScl;
      antennaCurveAnchor.y = antennaTip.getAY() * .5 * antennaExtScl;
      antennaCurveAnchor.z = antennaTip.getAZ() * .5 * antennaExtScl;
      antennaCurveAnchor.fuseInitCoords();
    }
    workTransform = new ThreeDeeTransform();
  }
  public void setColors(int headColr, int goggleBaseColr, int rimColr, int lensColr) {
    _baseColor = headColr;
    _base.setColor(headColr);
    goggleBaseColor = goggleBaseColr;
    // Each lens gets the goggle base, rim and lens colours, while the antenna tips reuse the head
    // colour.
    int lensCount = _lenses.getLength();
    for (int lensIndex = 0; lensIndex < lensCount; lensIndex++) {
      CaterpillarGoggleLens lens = _lenses.get(lensIndex);
      lens.setColors(goggleBaseColor, rimColr, lensColr);
    }
    int tipCount = _antennaTips.getLength();
    for (int tipIndex = 0; tipIndex < tipCount; tipIndex++) {
      ThreeDeeCircle tip = _antennaTips.get(tipIndex);
      tip.setColor(_baseColor);
    }
  }
  public void stepMotion(CGPoint motionOsc) {
    for (int n = 0; n < 2; n++) {
      ThreeDeeCircle tip = _antennaTips.get(n);
      ThreeDeePoint tipCurvePt = _antennaCurvePoints.get(n);
      // Offsets are measured from the rest coordinates, so repeated calls do not build up. The
      // control point moves half as far as the tip, which bends the curve; for motionOsc (40, 20)
      // the tip shifts -2 in x and +1 in z, and the control point shifts -1 and +0.5.
      tip.setCoords(tip.anchorPoint.ix - motionOsc.x/20, tip.anchorPoint.iy, tip.anchorPoint.iz + motionOsc.y/20);
      tipCurvePt.setCoords(tipCurvePt.ix - motionOsc.x/40, tipCurvePt.iy, tipCurvePt.iz + motionOsc.y/40);
    }
  }
public void customRender(ThreeDeeTransform trans, double tiltY) {
// The order is the caller's transform, then the head rotation, then the tilt; a tiltY of π/2 adds
// no extra rotation.
_finalTrans.matchTransform(trans);
    _finalTrans.insertTransform(_headTrans);
    _finalTrans.insertRotation(Globals.roteY(-(tiltY - Math.PI / 2)));
  _base.customLocate(_finalTrans);
  _base.customRender(_finalTrans);
  antennaBase.customLocate(_finalTrans);
    // Clearing first stops strokes from earlier frames from piling up.
    graphics.clear();
    // Stroke width scales with the anchor point's depth.
    graphics.lineStyle(_antennaWeight * anchorPoint.depth, _baseColor);
    
    for (int n = 0; n < 2; n++) {
      CaterpillarGoggleLens lens = _lenses.get(n);
      ThreeDeeTransform eyeTrans = _eyeTransforms.get(n);
workTransform.matchTransform(_finalTrans);
  workTransform.insertTransform(eyeTrans);      
      lens.customLocate(workTransform);
      lens.customRender(workTransform);
      
      ThreeDeeCircle tip = _antennaTips.get(n);
      ThreeDeePoint curvePt = _antennaCurvePoints.get(n);
      // Tips and curve points use _finalTrans without any eye rotation.
      tip.customLocate(_finalTrans);
      tip.customRender(_finalTrans);
      curvePt.customLocate(_finalTrans);
// Each antenna is one curve from antennaBase, bent by curvePt, ending at the tip's projected
// centre.
graphics.moveTo(antennaBase.vx, antennaBase.vy);
        graphics.curveTo(curvePt.vx, curvePt.vy, tip.anchorPoint.vx, tip.anchorPoint.vy);
    }
  }
}
