/*
 * Builds a wagon wheel as a 3D part from a hub cylinder, a rim and six spokes drawn as lines to
 * the centre, with an optional flat shadow. The rim is made of fore and aft rings of inner and
 * outer points, joined by quad side faces and a front annulus. Construction creates every point at
 * unit scale, setScale rewrites their coordinates for a given size, and customRender projects them
 * on each call with the wheel's spin inserted as a Y rotation. The faces hold the same point
 * objects as the rings, so resizing or locating a point moves every face that uses it.
 * configShadow should run before setScale, because setScale only sizes shadow points that already
 * exist.
 */
package com.melneria.metamorphabet.mirror.Letters.W.wagon;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.LineScaleMode;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class WagonWheel extends ThreeDeePart {


  static final public double outerR = 120;
  static final public double innerR = 96;
  static final public double hubR = 27;
  static final public double rimThickness = 30;

  static final public double SPOKE_THICKNESS = 16;

  /**
   * Set to 36 in initializeWagonWheel, or 24 when Globals.iPadEquivalent is 2 or less; it must be
   * fixed before any ring or face is built, since every ring size and modulo wrap uses it.
   */
  int NUM_RIM_POINTS;
  final int NUM_SPOKE_POINTS = 6;

  ThreeDeeCylinder hub;

  private CustomArray<ThreeDeeLooseShape> innerSides;
  private CustomArray<ThreeDeeLooseShape> outerSides;
  private CustomArray<ThreeDeePoint> outerRimPointsFore;
  private CustomArray<ThreeDeePoint> outerRimPointsAft;
  private CustomArray<ThreeDeePoint> innerRimPointsFore;
  private CustomArray<ThreeDeePoint> innerRimPointsAft;
  private CustomArray<ThreeDeePoint> _spokePoints;

  /**
   * Every wheel point that customRender locates with the spun transform: the four rim rings
   * followed by the spoke ends.
   */
  private CustomArray<ThreeDeePoint> _allPoints;
  private CustomArray<DisplayObject> _allSides;

  private CustomArray<ThreeDeePoint> outerRimPointsShadow;
  private CustomArray<ThreeDeePoint> innerRimPointsShadow;
  /**
   * One four-point outline per spoke, lying flat in the shadow plane.
   */
  private CustomArray<CustomArray<ThreeDeePoint>> spokePointSetsShadow;
  private CustomArray<ThreeDeePoint> _allShadowPoints;

  private ThreeDeeDisc hubShadow;

  Shape spokeLayer;
  private ThreeDeeLooseShape _shadowSide;

  private double _spokeL;
  private double _scl;

  private boolean _hasShadow;
  private ThreeDeePoint _shadowAnchor;
  private int _shadowColor;

  private int _spokeColor;

  public WagonWheel(){

    }

  public WagonWheel(ThreeDeePoint aPt, int foreColr, int sideColr){
    // Only an exact WagonWheel initializes here; a subclass must call initializeWagonWheel itself,
    // and the no-argument constructor leaves every field unset.
    if (getClass() == WagonWheel.class) {
      initializeWagonWheel(aPt, foreColr, sideColr);
    }

  }

  protected void initializeWagonWheel(ThreeDeePoint aPt, int foreColr, int sideColr){

    super.initializeThreeDeePart(aPt);
    NUM_RIM_POINTS = 36;
    if (Globals.iPadEquivalent <= 2) {NUM_RIM_POINTS = 24; }
    hub = new ThreeDeeCylinder( anchorPoint,hubR, rimThickness, Globals.axisY(1));
    hub.setColors(foreColr, sideColr, sideColr);
    _spokeColor = sideColr;
    this.addFgClip(hub);

    spokeLayer = new Shape();
//we need to have all of the rim points in useful locations as well as the spoke points for easy updating
    _allPoints = new CustomArray();
    _allShadowPoints = new CustomArray();
    // Four separate rings are needed even though they start identical, because setScale gives each
    // its own radius and y: inner or outer, and fore at minus half the rim thickness or aft at
    // plus half.
    innerRimPointsFore = getRimPoints(anchorPoint);
    innerRimPointsAft = getRimPoints(anchorPoint);
    outerRimPointsFore = getRimPoints(anchorPoint);
    outerRimPointsAft = getRimPoints(anchorPoint);

    ShortCuts.addItemsToArray(_allPoints, innerRimPointsFore);
    ShortCuts.addItemsToArray(_allPoints, innerRimPointsAft);
    ShortCuts.addItemsToArray(_allPoints, outerRimPointsFore);
    ShortCuts.addItemsToArray(_allPoints, outerRimPointsAft);

    _allSides = new CustomArray();
    // The outer and inner bands each get NUM_RIM_POINTS quads joining fore to aft; only the fore
    // face gets a flat annulus, in foreColr.
    outerSides = makeSides(outerRimPointsFore, outerRimPointsAft, sideColr);
    innerSides = makeSides(innerRimPointsFore,innerRimPointsAft , sideColr);
    ThreeDeeLooseShape frontSide = makeRing(outerRimPointsFore, innerRimPointsFore, foreColr);
    ShortCuts.addItemsToArray(_allSides, outerSides);
    ShortCuts.addItemsToArray(_allSides, innerSides);
    _allSides.push(frontSide);

    int sideCount = _allSides.getLength();
    for (int sideIndex = 0; sideIndex < sideCount; sideIndex ++){
      DisplayObject side = _allSides.get(sideIndex);
      addFgClip(side);
    }

    _spokePoints = new CustomArray();
    // spokes reach to the middle of the rim
    _spokeL = (outerR + innerR) / 2;
    // Spoke ends start as unit directions at 0, 60, 120, 180, 240 and 300 degrees in the XZ plane;
    // setScale pushes them out to _spokeL, which is (120 + 96) / 2 = 108 at full size.
    for (int n = 0; n < NUM_SPOKE_POINTS; n ++){
      double ang = (double)n/NUM_SPOKE_POINTS * Math.PI * 2;
      ThreeDeePoint pt3d = new ThreeDeePoint(anchorPoint, Math.cos(ang), 0, Math.sin(ang));
      _spokePoints.push(pt3d);
      _allPoints.push(pt3d);

    }

  }
//------------------------------construction and configuration methods------------------------------------
  private ThreeDeeLooseShape makeRing(CustomArray outerPts, CustomArray innerPts, int colr){
    // Builds one outline that runs backwards around the inner ring and then forwards around the
    // outer ring, each loop closed by repeating its first point; with 3 rim points it yields i0,
    // i2, i1, i0, o0, o1, o2, o0, since each inner point is spliced in at the front while outer
    // points are appended.
    CustomArray ptArr = new CustomArray();
    for (int n = 0; n <= NUM_RIM_POINTS; n ++){
      ptArr.push(outerPts.get(n % NUM_RIM_POINTS));
      ptArr.splice(0,0, innerPts.get(n % NUM_RIM_POINTS));
    }

    ThreeDeeLooseShape shape = new ThreeDeeLooseShape(ptArr);
    shape.setColor(colr);
    return shape;
  }

  /**
   * Places the shadow anchor at wheelX from shadowApt, at height shadowY and depth 0, and builds
   * spoke, hub and rim shadow geometry in the X-Z plane.
   */
  public void configShadow(ThreeDeePoint shadowApt, double wheelX, double shadowY, int shadowColr, Sprite shadowContainer){
    _shadowAnchor = new ThreeDeePoint(shadowApt, wheelX);
    _shadowAnchor.y = shadowY;
    _shadowAnchor.z = 0;
    _hasShadow = true;
    _shadowColor = shadowColr;


    //spokes
    spokePointSetsShadow = new CustomArray();

    // A 16-wide bar from the centre out to the spoke length; rotating it by 60 degrees before each
    // conversion places the six copies at 60 through 360 degrees.
    PointSet spokeOutline = new PointSet(new PointArray(Point2d.getTempPoint(0,-8), Point2d.getTempPoint(0,8), Point2d.getTempPoint(_spokeL, 8), Point2d.getTempPoint(_spokeL, -8))) ;
    for (int n = 0; n < NUM_SPOKE_POINTS; n ++){
      spokeOutline.rotate(Math.PI*2/NUM_SPOKE_POINTS);
      CustomArray<ThreeDeePoint> spokeShadowPts = ThreeDeeUtil.convertOutlintPointsTo3d(spokeOutline.getPoints(), _shadowAnchor, Globals.axisX(1), Globals.axisZ(1));
      int shadowPtCount = spokeShadowPts.getLength();
      for (int shadowPtIndex = 0; shadowPtIndex < shadowPtCount; shadowPtIndex++){
        ThreeDeePoint pt = spokeShadowPts.get(shadowPtIndex);
        _allShadowPoints.push(pt);
      }
      spokePointSetsShadow.push(spokeShadowPts);

      hubShadow = new ThreeDeeDisc(_shadowAnchor, hubR, Globals.axisY(1));
      hubShadow.setColor(shadowColr);
      shadowContainer.addChild(hubShadow);

    }

//rims
    outerRimPointsShadow = getRimPoints(_shadowAnchor);
    // Shadow rims get no fore or aft copy, and setScale keeps their y at 0, so the shadow ring is
    // flat.
    innerRimPointsShadow = getRimPoints(_shadowAnchor);
    ShortCuts.addItemsToArray(_allShadowPoints, outerRimPointsShadow);
    ShortCuts.addItemsToArray(_allShadowPoints, innerRimPointsShadow);
    _shadowSide = makeRing(outerRimPointsShadow, innerRimPointsShadow, shadowColr);

  }


  /**
   * Resizes the whole wheel by prog, where 1 is full size; positions are rebuilt from each point's
   * ix and iz rather than its current x and z, so repeated calls do not compound. _scl also feeds
   * the spoke line width in customRender.
   */
  public void setScale(double prog){
    _scl = prog;

    sizeRimPoints(innerRimPointsFore, innerR *prog, -rimThickness*.5 *prog);
    sizeRimPoints(innerRimPointsAft, innerR*prog, rimThickness*.5*prog);
    sizeRimPoints(outerRimPointsFore, outerR*prog, -rimThickness*.5*prog);
    sizeRimPoints(outerRimPointsAft, outerR*prog, rimThickness*.5*prog);

    int spokePointCount = _spokePoints.getLength();
    for (int spokePointIndex = 0; spokePointIndex < spokePointCount; spokePointIndex ++){
      ThreeDeePoint pt3d = _spokePoints.get(spokePointIndex);
      pt3d.x = pt3d.ix * _spokeL * prog;
      pt3d.z = pt3d.iz * _spokeL * prog;

    }
    hub.setRadius(hubR*prog);
    hub.setLength(rimThickness *prog);

    if (_hasShadow){
      //spokes
      int shadowSpokeCount = spokePointSetsShadow.getLength();
      for (int shadowSpokeIndex = 0; shadowSpokeIndex < shadowSpokeCount; shadowSpokeIndex ++){
        CustomArray<ThreeDeePoint> shadowSpokePts = spokePointSetsShadow.get(shadowSpokeIndex);
        int shadowSpokePtCount = shadowSpokePts.getLength();
        for (int shadowSpokePtIndex = 0; shadowSpokePtIndex < shadowSpokePtCount; shadowSpokePtIndex ++){
          ThreeDeePoint pt3d = shadowSpokePts.get(shadowSpokePtIndex);
          // Shadow spoke points scale ix and iz by prog alone, so those stored values already
          // carry the full-size lengths, unlike the unit rim and spoke directions.
          pt3d.x = pt3d.ix * prog;
          pt3d.z = pt3d.iz * prog;
        }
      }
      sizeRimPoints(innerRimPointsShadow, innerR*prog, 0);
      sizeRimPoints(outerRimPointsShadow, outerR*prog, 0);

      hubShadow.r = hubR * prog;

    }


  }

  /**
   * Returns NUM_RIM_POINTS new points spaced evenly on a unit circle in the XZ plane, built on
   * aPt; with 24 points they are 15 degrees apart.
   */
  private CustomArray<ThreeDeePoint> getRimPoints(ThreeDeePoint aPt){
    CustomArray<ThreeDeePoint> rtnArr = new CustomArray();
    for (int n = 0; n < NUM_RIM_POINTS; n ++){
      double ang = (double)n/NUM_RIM_POINTS * Math.PI * 2;
      ThreeDeePoint pt3d = new ThreeDeePoint(aPt, Math.cos(ang), 0, Math.sin(ang));
      rtnArr.push(pt3d);
    }
    return rtnArr;
  }

  /**
   * Sets each point's x and z to its ix and iz times r and its y to yVal, placing the ring at
   * radius r in the plane y = yVal.
   */
  private void sizeRimPoints(CustomArray<ThreeDeePoint> pts, double r, double yVal){
    int ptCount = pts.getLength();
    for (int ptIndex = 0; ptIndex < ptCount; ptIndex ++){
      ThreeDeePoint pt3d = pts.get(ptIndex);
      pt3d.x = pt3d.ix * r;
      pt3d.z = pt3d.iz * r;
      pt3d.y = yVal;
    }

  }

  /**
   * Quad n joins ptsA[n], ptsA[n+1], ptsB[n+1], ptsB[n]; the modulo makes the last quad wrap back
   * to point 0, closing the band.
   */
  private CustomArray<ThreeDeeLooseShape> makeSides(CustomArray ptsA, CustomArray ptsB, int colr){
    CustomArray<ThreeDeeLooseShape> rtnArr = new CustomArray();
    for (int n = 0; n < NUM_RIM_POINTS; n ++){
      CustomArray sidePts = new CustomArray(ptsA.get(n), ptsA.get((n+1)%NUM_RIM_POINTS), ptsB.get((n+1)%NUM_RIM_POINTS), ptsB.get(n));
      ThreeDeeLooseShape side = new ThreeDeeLooseShape(sidePts);
      side.setColor(colr);
      rtnArr.push(side);
    }
    return rtnArr;
  }
//----------------------------------render method ------------------------------
  public void customRender(ThreeDeeTransform trans, double rote, Graphics shadowG){

    // Globals.tempThreeDeeTransform is shared scratch state: it is copied from trans and then
    // given the wheel's spin, and the hub, wheel points and shadow points below are all located
    // with it.
    Globals.tempThreeDeeTransform.matchTransform(trans);
    //insert rotation
    Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(-rote));
    hub.customLocate(Globals.tempThreeDeeTransform);
    hub.customRender(Globals.tempThreeDeeTransform);

    // All points must be located before any side renders, since the sides draw from the located
    // screen positions of these shared points.
    int pointCount = _allPoints.getLength();
    for (int pointIndex = 0; pointIndex < pointCount; pointIndex ++){
      ThreeDeePoint pt = _allPoints.get(pointIndex);
      pt.customLocate(Globals.tempThreeDeeTransform);
    }

    int sideCount = _allSides.getLength();

    for (int sideIndex = 0; sideIndex < sideCount; sideIndex ++){
      ThreeDeeLooseShape side = (ThreeDeeLooseShape) _allSides.get(sideIndex);
      side.render();
    }


    // Spokes are redrawn from scratch on each call as lines from each spoke end to the anchor's
    // screen position.
    graphics.clear();
    for (int n = 0; n < NUM_SPOKE_POINTS; n ++){
      // Width follows the anchor's depth and the current scale; LineScaleMode.NONE keeps later
      // display scaling from altering it.
      graphics.lineStyle(SPOKE_THICKNESS*anchorPoint.depth*_scl, _spokeColor, 1, false, LineScaleMode.NONE, false);
      graphics.moveTo(_spokePoints.get(n).vx, _spokePoints.get(n).vy);
      graphics.lineTo(anchorPoint.vx, anchorPoint.vy);
    }

  if (_hasShadow){
    // The shadow anchor is located with the unspun transform, while the shadow points built on it
    // are located with the spun one.
    _shadowAnchor.customLocate(trans);

    int shadowPointCount = _allShadowPoints.getLength();
    for (int shadowPointIndex = 0; shadowPointIndex < shadowPointCount; shadowPointIndex ++){
      ThreeDeePoint pt = _allShadowPoints.get(shadowPointIndex);
      pt.customLocate(Globals.tempThreeDeeTransform);
    }

    shadowG.beginFill(_shadowColor);
    // The shadow ring is drawn into the caller's shadowG rather than this part's own graphics,
    // filled with _shadowColor.
    _shadowSide.setDrawTarget(shadowG);
    _shadowSide.drawShape(false);

    shadowG.beginFill(_shadowColor);
    // Each spoke outline gets its own fill before renderCircuit traces its four points.
    for (int n = 0; n < NUM_SPOKE_POINTS; n ++){
      shadowG.beginFill(_shadowColor);
      ThreeDeeDrawUtil.renderCircuit(shadowG, spokePointSetsShadow.get(n));
    }
    hubShadow.customLocate(Globals.tempThreeDeeTransform);
    hubShadow.customRender(Globals.tempThreeDeeTransform);
  }

  }

}
