/*
 * Builds and poses a curled lizard foot from a flat 2D outline. Each outline point becomes a 3D
 * point whose offset from the foot position comes from wrapping the outline around a cylinder of
 * radius _curlR. setScale computes these offsets; update adds them to the current foot
 * coordinates, can tip the foot about the Y axis, and passes every point to the loop handler. The
 * points form four render sets, three toes and a palm, that render fills in one colour, and three
 * join points give the foot's facing.
 */
package com.melneria.metamorphabet.mirror.Letters.L.lizard;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.Letters.L.loop.LoopHandler;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class LizardFoot extends LizardLimb {

  private CustomArray<ThreeDeePoint> _feetPoints, _allPoints, _joinPts;
  private CustomArray<CustomArray<ThreeDeePoint>> _pointRenderSets;
  private LoopHandler _loopHandler;
  private double _footOffsetDist, _footOffsetRad, _footScale;
  private ThreeDeePoint jointPoint;
  private PointSet _footOutlinePts;
  private Point3dArray _curlCoords;
  private Point3d jointCurlCoords;
  private double _curlR;
  private CustomArray _depthPoints;

  static final double LINE_WEIGHT = 5.0;

  public LizardFoot () {}

  public LizardFoot (ThreeDeePoint aPt, LoopHandler lh, PointSet footPts, int yDir, double footOffsetDist, double footOffsetRad) {
    // Only this exact class runs setup here; subclasses call initializeLizardFoot themselves.
    if (getClass() == LizardFoot.class) {
      initializeLizardFoot(aPt, lh, footPts, yDir, footOffsetDist, footOffsetRad);
    }
  }

  protected void initializeLizardFoot (ThreeDeePoint aPt, LoopHandler lh, PointSet footPts, int yDir, double footOffsetDist, double footOffsetRad) {

    super.initializeLizardLimb(yDir);

    _loopHandler = lh;
    _footOffsetDist = footOffsetDist;
    // The curl radius is the passed offset radius plus 2.5, so a footOffsetRad of 0 gives a radius
    // of 2.5.
    _footOffsetRad = 2.5 + footOffsetRad;

    _footOutlinePts = footPts;

    _feetPoints = new CustomArray<ThreeDeePoint>();

    ThreeDeePoint footPt;
    var ll = _footOutlinePts.numPoints();
    // One 3D point per outline point, in outline order; _curlCoords later holds a matching offset
    // at each index.
    for (var n = 0; n < ll; n++) {
      footPt = new ThreeDeePoint(aPt);
      _feetPoints.push(footPt);
    }

    // The joint is 25 units along x in the flat outline, the same spot that setScale curls into
    // jointCurlCoords.
    jointPoint = new ThreeDeePoint(aPt, 25.0, 0.0, 0.0);
    jointPoint.fuseInitCoords();

    _allPoints = new CustomArray<ThreeDeePoint>();
    ShortCuts.addItemsToArray(_allPoints, _feetPoints);
    _allPoints.push(jointPoint);
    // The first and last outline points plus the joint form the triangle whose winding getFacing
    // reads.
    _joinPts = new CustomArray<ThreeDeePoint>(
      new ThreeDeePoint[] {
        _feetPoints.get(0),
        _feetPoints.get(_feetPoints.getLength() - 1),
        jointPoint
      }
    );

    initDepthSamplers(aPt, lh);
    _depthPoints = new CustomArray();
    addDepthHandlerPts(_depthPoints);
    ShortCuts.addItemsToArray(_allPoints, _depthPoints);

    _curlCoords = new Point3dArray();

    _pointRenderSets = new CustomArray<CustomArray<ThreeDeePoint>>();

    // Three toe sets cover outline segment ranges 1–3, 3–5 and 5–7, with both ends included, so
    // neighbouring toes share their boundary point.
    _pointRenderSets.push( addRenderPointsBetweenDistroIndices( 1, 3 ) );
    _pointRenderSets.push( addRenderPointsBetweenDistroIndices( 3, 5 ) );
    _pointRenderSets.push( addRenderPointsBetweenDistroIndices( 5, 7 ) );

    // The palm set visits the point at segment 5, the points from segment 7 to 8 and from 0 to 1,
    // and then the point at segment 3.
    var palmSet = new CustomArray<ThreeDeePoint>();
    palmSet.push( _feetPoints.get( _footOutlinePts.getPointIndexForSegIndex(5) ) );
    addRenderPointsBetweenDistroIndices(7, 8, palmSet);
    addRenderPointsBetweenDistroIndices(0, 1, palmSet);
    palmSet.push( _feetPoints.get( _footOutlinePts.getPointIndexForSegIndex(3) ) );
    _pointRenderSets.push( palmSet );

    _curlR = _footOffsetRad;

    // setScale fills _curlCoords and jointCurlCoords, which update reads, so it must run before
    // the first update.
    setScale(1);

  }

  private CustomArray<ThreeDeePoint> addRenderPointsBetweenDistroIndices (int ia, int ib) {
    return addRenderPointsBetweenDistroIndices(ia, ib, null);
  }

  private CustomArray<ThreeDeePoint> addRenderPointsBetweenDistroIndices (int ia, int ib, CustomArray<ThreeDeePoint> destArr) {
    if (destArr == null) { destArr = new CustomArray<ThreeDeePoint>(); }
    var indxA = _footOutlinePts.getPointIndexForSegIndex(ia);
    var indxB = _footOutlinePts.getPointIndexForSegIndex(ib);

    for (var n = indxA; n <= indxB; n++) {
      destArr.push( _feetPoints.get(n) );
    }

    return destArr;
  }

  public void update (Point3d footCoords, double tipProg) {
    var i = 0;
    ThreeDeePoint pt;
    Point3d curlCoords;

    var feetCount = _feetPoints.getLength();
    for (var k = 0; k < feetCount; k++) {
      pt = _feetPoints.get(k);

      // Offsets come from the last setScale call. Index k matches because there is one foot point
      // and one curl offset per outline point.
      curlCoords = _curlCoords.get(i);

      pt.ix = footCoords.x + curlCoords.x;
      pt.iy = footCoords.y + curlCoords.y;
      pt.iz = footCoords.z + curlCoords.z;

      i++;
    }

    jointPoint.ix = footCoords.x + jointCurlCoords.x;
    jointPoint.iy = footCoords.y + jointCurlCoords.y;
    jointPoint.iz = footCoords.z + jointCurlCoords.z;

    // The limb's two depth samplers track the toe tip and the foot position in the x–z plane,
    // before any tipping below.
    _depthSamplerA.setCoords( getTipPoint().ix, getTipPoint().iz, false );
    _depthSamplerB.setCoords( footCoords.x, footCoords.z, false );

    // Tipping rotates every point, joint and depth points included, about a Y axis through
    // footCoords by -tipProg·π/16. A tipProg of 1 turns it by -π/16 (-11.25°); 0 or less leaves it
    // untouched.
    if (tipProg > 0) {

      int pointCount;
      Globals.tempThreeDeeTransform.reset();
      Globals.tempThreeDeeTransform.pushRotation( Globals.roteY( Math.PI * -tipProg / 16 ) );
      pointCount = _allPoints.getLength();
      for (var j = 0; j < pointCount; j++) {
        pt = _allPoints.get(j);
        Vector3D roteVals = Globals.tempThreeDeeTransform.getValues(
          pt.ix - footCoords.x,
          pt.iy - footCoords.y,
          pt.iz - footCoords.z
        );

        pt.ix = roteVals.x + footCoords.x;
        pt.iy = roteVals.y + footCoords.y;
        pt.iz = roteVals.z + footCoords.z;
      }
    }

    // The loop handler receives every point with the x distance footCoords.x - _footOffsetDist,
    // which is the x where the curl angle is 0.
    _loopHandler.configPointsForXDist(footCoords.x - _footOffsetDist, _allPoints);
  }

  private void curlPoint (ThreeDeePoint pt, Point3d footCoords, double ix, double iy) {

    var curlAng = (_footOffsetDist + ix) / _curlR;

    pt.ix = footCoords.x - _footOffsetDist + _curlR * Math.sin(curlAng);
    pt.iy = footCoords.y + iy;
    pt.iz = footCoords.z - _curlR + _curlR * Math.cos(-curlAng);

  }

  public void render (Graphics g, int colr) {

    CustomArray<ThreeDeePoint> renderSet;

    var setCount = _pointRenderSets.getLength();
    for (var k = 0; k < setCount; k++) { renderSet = _pointRenderSets.get(k);
      g.beginFill(colr);
      // Line width scales with the joint's depth and the foot scale: depth 0.8 at scale 1 gives 5
      // × 0.8 = 4.
      g.lineStyle( LINE_WEIGHT * jointPoint.depth * _footScale, colr);
      ThreeDeeDrawUtil.renderCircuit(g, renderSet);
    }

  }

  public CustomArray<ThreeDeePoint> getJoinPoints () { return _joinPts; }

  public int getFacing () {
    // The winding of the join triangle is multiplied by _yDir, so a foot with _yDir -1 reports the
    // opposite sign for the same winding.
    return ThreeDeeUtil.getVizWindingDir(_joinPts) * _yDir;
  }

  public CustomArray<ThreeDeePoint> getAllPoints () { return _allPoints; }

  /**
   * The fourth outline point serves as the tip, so the outline needs at least four points.
   */
  public ThreeDeePoint getTipPoint () { return _feetPoints.get(3); }

  public void setScale (double footScl) {
    _footScale = footScl;

    var i = 0;
    int pointCount;
    CGPoint srcPt;

    PointArray srcPtArr = _footOutlinePts.getPoints();
    pointCount = srcPtArr.getLength();
    for (var k = 0; k < pointCount; k++) { srcPt = srcPtArr.get(k);
      _curlCoords.set(i, getCurlCoords(srcPt));
      i++;
    }

    jointCurlCoords = Point3d.match(jointCurlCoords, getCurlCoords(Point2d.getTempPoint(25.0, 0.0)));

  }

  private Point3d getCurlCoords (CGPoint srcPt) {
    // Only scales below 1 shrink the outline; a scale of 1 or more uses it unscaled.
    if (_footScale < 1) {
      srcPt = Point2d.scale(srcPt, _footScale);
    }
    // Treats x as arc length on a circle of radius _curlR that starts at x = -_footOffsetDist,
    // where the angle is 0 and the offset is (-_footOffsetDist, y, 0). With _footOffsetDist 0 and
    // radius 5, x = 5π/2 gives angle π/2 and offset (5, y·_yDir, -5).
    var curlAng = (srcPt.x + _footOffsetDist) / _curlR;
    return Point3d.getTempPoint(
      -_footOffsetDist + _curlR * Math.sin(curlAng),
      srcPt.y * _yDir,
      -_curlR + _curlR * Math.cos(-curlAng)
    );
  }
}
