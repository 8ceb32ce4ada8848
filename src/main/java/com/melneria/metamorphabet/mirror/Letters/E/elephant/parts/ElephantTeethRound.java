/*
 * Builds nine tooth shapes placed along a U-shaped route: a straight prong, a half circle of
 * radius 40, then another prong. Each render places them along a short stretch of a supplied
 * Bezier path and projects them in 3D. Construction puts roughly the first half of the teeth in
 * the container's background and the rest in foreLayer's foreground. It colours each tooth by its
 * height on the U and stores its 2D route position. updateRender reads each stored x as a distance
 * along the path and stored y as 3D height, then scales each tooth by staggered grow progress and
 * depth.
 */
package com.melneria.metamorphabet.mirror.Letters.E.elephant.parts;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class ElephantTeethRound extends ElephantPart {

  private CustomArray<DisplayObject> teethClips;
  private PointArray teethCoords;
  private int _segIndex;
  private int numTeeth;
  private double arcRad;
  private double prongLength;
  private double toothScale;
  private double teethInset;
  private boolean _doFlip;
  private ThreeDeePoint tempLokePt;
  private ThreeDeePoint tempNormalPt;

  public ElephantTeethRound() {}
  public ElephantTeethRound(ThreeDeePoint aPt, DepthContainer container, DepthContainer foreLayer,
  boolean isTop, int segIndex, boolean doFlip, int farTint, double inset) {
    if (getClass() == ElephantTeethRound.class) {
      initializeElephantTeethRound(aPt,container, foreLayer, isTop,segIndex,doFlip,farTint, inset);
    }
  }
  protected void initializeElephantTeethRound(ThreeDeePoint aPt, DepthContainer container, DepthContainer foreLayer,
  boolean isTop, int segIndex, boolean doFlip, int farTint, double inset) {
    // The grow counter used for the tooth scale in updateRender comes from this parent
    // initializer.
    super.initializeElephantPart(aPt);
    _doFlip = doFlip;
    _segIndex = segIndex;
    teethInset = inset;
    toothScale = 0.95;
    numTeeth = 9;
    arcRad = 40;
    prongLength = 60;
    // teeth
    teethClips = new CustomArray<DisplayObject>();
    teethCoords = new PointArray();
    double arcLength = Math.PI * arcRad;
    // With radius 40 and prongs of 60, the route is 40π + 120 ≈ 245.7 units long.
    double totalTeethRouteLength = arcLength + 2 * prongLength;
    BezierPath toothBezier = DataManager.getWeightedBezierGroup ("E_elephantTooth").getFirstPath();
    toothBezier.scalePoints(0.85);
    int n;
    for (n = 0; n < numTeeth; n ++) {
      Shape toothObj = new Shape();
      // numTeeth / 2.0 is 4.5, so a bottom row sends teeth 0–4 to the background and a top row
      // sends teeth 0–5.
      if (n < numTeeth / 2.0 + (isTop ? 1 : 0)) {
        container.addBgClip(toothObj);
      }
      else { foreLayer.addFgClip(toothObj, 0); }
      teethClips.set(n, toothObj);
      toothObj.setVisible(false);
      // frac runs from 0.975 for n = 0 down to 0.025 for n = 8, spreading the teeth over the
      // middle 95% of the route in reverse order. For example, n = 4 gives dist ≈ 122.8, the arc
      // midpoint, so relX = 100 and relY = 0. For n = 0, dist ≈ 239.5 lands on the far prong, so
      // relX ≈ 6.1 and relY = 40.
      double frac = (1 - n / (numTeeth - 1.0)) * 0.95 + 0.025;
      double dist = totalTeethRouteLength * frac;
      double relX, relY;
      if (dist < prongLength) { relX = dist; relY = -arcRad; }
      else if (dist > prongLength && dist < totalTeethRouteLength - prongLength) {
        double ang = Math.PI * (dist - prongLength) / arcLength;
        relX = prongLength + Math.sin(ang) * arcRad;
        relY = -Math.cos(ang) * arcRad;
      }
      else { relX = totalTeethRouteLength - dist; relY = arcRad; }
      // The blend fraction runs from 0 on the prong at relY = -40 to 1 on the prong at relY = 40.
      int colr = ColorTools.blend(0xffffff, farTint, (arcRad + relY) / (arcRad * 2));
      toothObj.graphics.beginFill(colr);
      toothBezier.drawWithPointDistro(toothObj.graphics);
      teethCoords.push(Point2d.getTempPoint(relX,relY));
    }
    tempLokePt = new ThreeDeePoint(anchorPoint);
    tempNormalPt = new ThreeDeePoint (tempLokePt,0,0,1);
  }
  public void updateRender (BezierPath bezPath, ThreeDeeTransform trans) {
    BezierPath path = getBezierPath(bezPath);
    double totalDist = path.getTotalDistance();
    // 100 is the largest relX any tooth can have, reached at the arc's midpoint. Subtracting relX
    // from it puts that tooth at exactly teethInset along the path.
    double totalToothDist = arcRad + prongLength;
    int n;
    for (n = 0; n < numTeeth; n ++) {
      CGPoint coords = teethCoords.get(n);
      // Unflipped teeth are measured from the path start. Flipped teeth are mirrored to measure
      // back from the path end, with the inset pushing them toward that end.
      PointAnglePair curveData = path.getNormalizedPointAndAngleAtDistance ((_doFlip ?
      totalDist - totalToothDist + coords.x - teethInset : totalToothDist - coords.x + teethInset));
      CGPoint curveCoords = curveData.pt;
      double curveAng = curveData.ang;

      // The curve's x stays x and its y becomes negated z, while the tooth's route y becomes the
      // 3D height.
      tempLokePt.x = curveCoords.x; tempLokePt.y = coords.y; tempLokePt.z = -curveCoords.y;
      tempLokePt.customLocate(trans);
      DisplayObject toothClip = teethClips.get(n);
      toothClip.setVisible (true);
      toothClip.setX(tempLokePt.vx);
      toothClip.setY(tempLokePt.vy);
      // Each tooth's grow value is growProg × 2 − 1 + n/9, clamped to 0..1 and then multiplied by
      // depth before easing. At growProg 0.5, tooth 0 gets 0 and tooth 8 gets about 0.89, so later
      // teeth appear first.
      double scl = Curves.easeOut(Globals.min(1, Globals.max(0, growCounter.getProg() * 2 - 1 + ((double) n/numTeeth))) * tempLokePt.depth);
      toothClip.setScaleX(toothScale * scl);
      toothClip.setScaleY(toothScale * scl);
      // The curve angle is converted to degrees and turned 180° so each tooth faces the opposite
      // way.
      toothClip.setRotation(curveAng / Math.PI * 180 + 180);
    }
  }
  /**
   * Copies source points _segIndex and _segIndex + 1 into a one-segment path and extends it by 40
   * units so teeth can run past the segment. Flipped paths extend before ptA, opposite the
   * direction sampled at 5%. Otherwise the extension goes after ptB, along the direction sampled
   * at 95%. The result is normalized at density 20 so distance lookups are even.
   */
  private BezierPath getBezierPath(BezierPath currPath) {
    CustomArray<BezierPathPoint> srcPts = currPath.getSourcePoints();
    BezierPathPoint ptA = srcPts.get(_segIndex + 0).cloneThis();
    BezierPathPoint ptB = srcPts.get(_segIndex + 1).cloneThis();
    BezierPath tempPath = new BezierPath (new CustomArray<BezierPathPoint> (new BezierPathPoint[]{ptA, ptB}));
    BezierPath myPath;
    double ang;
    double extendDist = 40;
    if (_doFlip) {
      ang = tempPath.getAngleAtFrac(0.05) + Math.PI;
      BezierPathPoint pt0 = new BezierPathPoint(ptA.x + Math.cos(ang) * extendDist, ptA.y + Math.sin(ang) * extendDist);
      myPath = new BezierPath (new CustomArray<BezierPathPoint>(new BezierPathPoint[]{pt0, ptA, ptB}));
    }
    else {
      ang = tempPath.getAngleAtFrac(0.95);
      BezierPathPoint pt0 = new BezierPathPoint(ptB.x + Math.cos(ang) * extendDist, ptB.y + Math.sin(ang) * extendDist);
      myPath = new BezierPath (new CustomArray<BezierPathPoint> (new BezierPathPoint[]{ptA, ptB, pt0}));
    }

    myPath.setNormalizationDensity(20);
    myPath.initNormalize();
    return myPath;
  }


}
