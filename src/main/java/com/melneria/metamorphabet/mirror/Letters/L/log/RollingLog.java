/*
 * Builds and draws a rolling log as a 3D prism: each point set of a blended outline group becomes
 * a cap at the front end, the outer set also gives a back cap, and quads join the first front cap
 * to the back cap as sides. Caps and marking slivers hang off one anchor through fore and back end
 * points, so a single batch transform per frame places them. A swappable LogMotionHandler moves
 * the anchor in stepHandler, then customRender places the shadow, applies tilt and roll and
 * redraws every shape. The initializer and a handler setup must both run before stepHandler or
 * customRender, which use _motionHandler directly.
 */
package com.melneria.metamorphabet.mirror.Letters.L.log;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.ThreeDeeTransformBatch;
import com.melneria.metamorphabet.mirror.Letters.L.lazy.FlexibleForm;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.touch.CoordTranslator;

public class RollingLog extends DepthContainer {

  private static final boolean DO_SHADOW = true;
  /**
   * Centre of the log; x and z come from the motion handler, y from iy or setYOffset.
   */
  private ThreeDeePoint _anchorPoint;
  /**
   * End centres at -length/2 and +length/2 along y from the anchor; front caps hang off
   * _forePoint, the back cap off _backPoint.
   */
  private ThreeDeePoint _forePoint;
  private ThreeDeePoint _backPoint;
  private CGPoint _vel;
  private double _length;
  private double _rad;
  /**
   * Height of the handler position above the floor position, set in stepHandler; customRender uses
   * it to drop and shrink the shadow.
   */
  private double _alt;
  private ThreeDeeLooseShape _shadowShape;
  private CustomArray<ThreeDeePoint> _shadowPoints;
  private ThreeDeePoint _shadowAnchor;
  private ThreeDeeLooseShape _backShape;
  /**
   * One cap per point set, in set order, so updateFormAfterBlend can pair shape s with set s.
   */
  private CustomArray<ThreeDeeLooseShape> _frontShapes;
  /**
   * Draw list for customRender, filled as front caps, back cap, sides, then shadow.
   */
  private CustomArray<ThreeDeeLooseShape> _allShapes;
  private CustomArray<ThreeDeeLooseShape> _sideShapes;
  /**
   * Point count of set 0, giving one side quad per edge of that outline.
   */
  public int numSides;
  /**
   * Holds cap and sliver points only; shadow points are located one by one in customRender.
   */
  private CustomArray allPoints; // for transform batching
  private Shape frontClip;
  private Shape sideClip;
  private Shape _sliverLayer;
  private CustomArray<RollingLogSliver> _slivers;
  private boolean _doMarks;
  private int _sliverColor;
  private PointGroup _sourcePointGroup;
  private LogMotionHandler _motionHandler;
  private ThreeDeeTransformBatch _transBatch;
  /**
   * The "formA" set, kept unrotated, used as the outline for the min-y, max-x and radius queries.
   */
  private PointSet _collisionPointSet;

  public RollingLog() {
  }

  public RollingLog(ThreeDeePoint aPt, PointGroup pointGroupBlended, double rad, double lngth, int frontColrA, int frontColrB, int bridgeColr, int sliverColr, int shadowColr, double iy, boolean doMarks) {
    // subclasses call the initializer themselves
    if (getClass() == RollingLog.class) {
      initializeRollingLog(aPt, pointGroupBlended, rad, lngth, frontColrA, frontColrB, bridgeColr, sliverColr, shadowColr, iy, doMarks);
    }
  }

  /**
   * allPoints must exist before makeShape and addMarkings push into it.
   */
  protected void initializeRollingLog(ThreeDeePoint aPt, PointGroup pointGroupBlended, double rad, double lngth, int frontColrA, int frontColrB, int bridgeColr, int sliverColr, int shadowColr, double iy, boolean doMarks) {
    super.initializeDepthContainer();
    _doMarks = doMarks;
    _rad = rad;
    _length = lngth;
    _sliverColor = sliverColr;
    _anchorPoint = new ThreeDeePoint(aPt, 0, iy, 0);
    _forePoint = new ThreeDeePoint(_anchorPoint, 0, -lngth / 2);
    _backPoint = new ThreeDeePoint(_anchorPoint, 0, lngth / 2);
    _sourcePointGroup = pointGroupBlended;
    int setCount = pointGroupBlended.numSets();
    allPoints = new CustomArray();
    _allShapes = new CustomArray();
    _frontShapes = new CustomArray();
    frontClip = new Shape();
    addFgClip(frontClip);
    for (int n = 0; n < setCount; n++) {
      PointSet ptSet = pointGroupBlended.getSets().get(n);
      // Even sets take frontColrA and odd sets frontColrB, so nested outlines alternate colour.
      ThreeDeeLooseShape shape = makeShape(_forePoint, n % 2 == 0 ? frontColrA : frontColrB, ptSet.numPoints());
      shape.setDrawTarget(frontClip.graphics);
      _allShapes.push(shape);
      _frontShapes.push(shape);
    }
    PointSet outerSet = pointGroupBlended.getSets().get(0);
    // The back cap only needs the outer outline, which updateFormAfterBlend fills from "formA".
    _backShape = makeShape(_backPoint, bridgeColr, outerSet.numPoints());
    _allShapes.push(_backShape);
    CustomArray<ThreeDeePoint> frontShapePoints = _allShapes.get(0).points;
    CustomArray<ThreeDeePoint> backShapePoints = _backShape.points;
    numSides = pointGroupBlended.getSets().get(0).numPoints();
    _sideShapes = new CustomArray();
    sideClip = new Shape();
    addBgClip(sideClip);
    // Each side joins edge n to n+1 of front cap 0 with the same edge of the back cap; with 8
    // sides, n = 7 gives p = 0 and closes the loop.
    for (int n = 0; n < numSides; n++) {
      int p = (n + 1) % numSides;
      CustomArray<ThreeDeePoint> sidePts = new CustomArray(
              new ThreeDeePoint[]{
                frontShapePoints.get(p),
                frontShapePoints.get(n),
                backShapePoints.get(n),
                backShapePoints.get(p)
              }
      );
      // Sides reuse cap points instead of adding new ones, so the batch transform moves them with
      // the caps.
      ThreeDeeLooseShape side = new ThreeDeeLooseShape(sidePts);
      side.setColor(bridgeColr);
      _allShapes.push(side);
      _sideShapes.push(side);
      side.setDrawTarget(sideClip.graphics);
    }
    _vel = Point2d.match(_vel, Point2d.getTempPoint());
    addBgClip(_backShape);
    if (DO_SHADOW) {
      addShadow(shadowColr);
    }
    if (_doMarks) {
      addMarkings();
      _sliverLayer = new Shape();
      addBgClip(_sliverLayer);
    }
    // Sized only after caps and slivers are all in allPoints, so the batch covers every pushed
    // point.
    _transBatch = new ThreeDeeTransformBatch(allPoints.getLength());
    _collisionPointSet = _sourcePointGroup.getSet("formA");
  }

  /**
   * Repeats the "L_logMarkings" layout around the log in three bands of 2π/3 each, turning layout
   * y into roll angle and x into position along the length.
   */
  private void addMarkings() {
    ObjPosSet objMap = DataManager.getObjPosSet("L_logMarkings");
    Bounds bnds = new Bounds();
    bnds.clear();
    CustomArray<ObjPosData> objs = objMap.getObjects();
    int length = objs.getLength();
    for (int i = 0; i < length; i++) {
      ObjPosData obj = objs.get(i);
      // Only each object's vertical extent at its x goes into the bounds, so totalW spans object x
      // positions and totalH spans tops to bottoms.
      double h = obj.getActualHeight();
      bnds.integrateCoords(obj.x, obj.y - h / 2);
      bnds.integrateCoords(obj.x, obj.y + h / 2);
    }
    // Moves the bounds' corner to the origin so y/totalH and x/totalW fall in 0 to 1.
    objMap.shiftPositions(-bnds.getX(), -bnds.getY());
    double totalH = bnds.getHeight();
    double totalW = bnds.getWidth();
    _slivers = new CustomArray();
    int numBatches = 3;
    double angRange = Math.PI * 2 / numBatches;
    BezierPath sliverPath = DataManager.getWeightedBezierPath("L_logSliver");
    PointSet sliverPtSet = PointSet.makeFromWeightedBezierPath(sliverPath);
    Bounds sliverBnds = sliverPtSet.determineBounds();
    // Scales the sliver outline to 2 by 2 units, so the sliver's half-size factors w/2 and h/2
    // give full size w and h.
    sliverPtSet.scaleX(2 / sliverBnds.getWidth());
    sliverPtSet.scaleY(2 / sliverBnds.getHeight());
    PointArray sliverPoints = sliverPtSet.getPoints();
    for (int n = 0; n < numBatches; n++) {
      double initAng = angRange * n;
      CustomArray<ObjPosData> objList = objMap.getObjects();
      int objCount = objList.getLength();
      for (int i = 0; i < objCount; i++) {
        ObjPosData obj = objList.get(i);
        // Example: in band n = 1, an object at y = totalH/2 gets 0.5 · 2π/3 + 2π/3 = π.
        double rollAng = obj.y / totalH * angRange + initAng;
        // Maps 0 to totalW onto -0.5 to 0.5 of the log length.
        double lengthX = obj.x / totalW - .5;
        RollingLogSliver sliver = new RollingLogSliver(_anchorPoint, sliverPoints, rollAng, lengthX, obj.getActualWidth() / totalW, obj.getActualHeight() / totalH * angRange, totalW);
        sliver.setLengthAndRad(_length, _rad);
        _slivers.push(sliver);
        ShortCuts.addItemsToArray(allPoints, sliver.getPoints());
      }
    }
  }

  /**
   * Makes a flat quad whose corners sit at ±xThrottle across and ±1 along the shadow anchor;
   * customRender rescales them each frame.
   */
  private void addShadow(int shadowColr) {
    double xThrottle = .667;
    _shadowAnchor = new ThreeDeePoint(_anchorPoint);
    _shadowPoints = new CustomArray(
            new ThreeDeePoint[]{
              new ThreeDeePoint(_shadowAnchor, xThrottle, -1, 0),
              new ThreeDeePoint(_shadowAnchor, -xThrottle, -1, 0),
              new ThreeDeePoint(_shadowAnchor, -xThrottle, 1, 0),
              new ThreeDeePoint(_shadowAnchor, xThrottle, 1, 0)
            }
    );
    _shadowShape = new ThreeDeeLooseShape(_shadowPoints);
    _shadowShape.setColor(shadowColr);
    _allShapes.push(_shadowShape);
    addBgClip(_shadowShape, 0);
  }

  /**
   * Advances the handler one step and maps its 2D position onto the anchor: x to x and y to z.
   */
  public void stepHandler() {
    _motionHandler.step();
    CGPoint pos = _motionHandler.getPos();
    _anchorPoint.x = pos.x;
    _anchorPoint.z = pos.y;
    CGPoint floorPos = _motionHandler.getFloorPos();
    _shadowAnchor.y = floorPos.y;
    // Altitude is the handler's y above the floor's y.
    _alt = pos.y - floorPos.y;
  }

  /**
   * Refills the back cap from "formA" and front cap s from set s, after the point group has
   * changed.
   */
  public void updateFormAfterBlend() {
    updateShape(_backShape, _sourcePointGroup.getSet("formA"));
    int i = 0;
    int shapeCount = _frontShapes.getLength();
    for (int s = 0; s < shapeCount; s++) {
      ThreeDeeLooseShape shape = _frontShapes.get(s);
      updateShape(shape, _sourcePointGroup.getSets().get(i));
      i++;
    }
  }

  private ThreeDeeLooseShape makeShape(ThreeDeePoint aPt, int colr, int numPts) {
    CustomArray<ThreeDeePoint> pts = ThreeDeeUtil.makePointArray(aPt, numPts);
    ShortCuts.addItemsToArray(allPoints, pts);
    ThreeDeeLooseShape shape = new ThreeDeeLooseShape(pts);
    shape.setColor(colr);
    return shape;
  }

  /**
   * Copies outline x to x and outline y to z, so each cap lies across the log's y axis; the set
   * must have at least as many points as the shape.
   */
  private void updateShape(ThreeDeeLooseShape shape, PointSet ptSet) {
    int i = 0;
    CustomArray<ThreeDeePoint> points = shape.points;
    int pointCount = points.getLength();
    for (int j = 0; j < pointCount; j++) {
      ThreeDeePoint pt3d = points.get(j);
      CGPoint pt = ptSet.getPoint(i);
      pt3d.x = pt.x;
      pt3d.z = pt.y;
      i++;
    }
  }

  /**
   * Order matters: shadow is placed with the plain local transform, then tilt and roll are
   * inserted into the same shared temp transform before the log points are moved.
   */
  public void customRender(ThreeDeeTransform trans, ThreeDeeTransform localTrans) {
    _anchorPoint.customLocate(trans);
    if (DO_SHADOW) {
      Globals.tempThreeDeeTransform.matchTransform(localTrans);
      // The shadow anchor is pushed down in z by the altitude.
      _shadowAnchor.z = -_alt;
      _shadowAnchor.customLocate(Globals.tempThreeDeeTransform);
      // Example: at alt = rad the argument is 0, so altFactor is 1 minus zeroToOne(0); higher
      // altitudes feed a larger argument.
      double altFactor = 1 - (Globals.zeroToOne((_alt - _rad) / 200));
      int shadowCount = _shadowPoints.getLength();
      for (int i = 0; i < shadowCount; i++) {
        ThreeDeePoint pt = _shadowPoints.get(i);
        // Uses each corner's stored offsets, so the quad spans ±length/2 along and ±0.667·rad
        // across before altFactor scales it.
        pt.y = pt.iy * altFactor * _length / 2;
        pt.x = pt.ix * altFactor * _rad;
        pt.customLocate(Globals.tempThreeDeeTransform);
      }
    }
    // Inserted after the shadow is placed, so only the log turns with tilt and roll.
    Globals.tempThreeDeeTransform.insertRotation(Globals.roteX(_motionHandler.getTilt()));
    Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(_motionHandler.getRoll()));
    _forePoint.customLocate(Globals.tempThreeDeeTransform);
    _backPoint.customLocate(Globals.tempThreeDeeTransform);
    _transBatch.batchTransform(allPoints, Globals.tempThreeDeeTransform);
    // Clears each draw target before the draw loop repaints every shape into it.
    frontClip.graphics.clear();
    sideClip.graphics.clear();
    _backShape.graphics.clear();
    if (_shadowShape != null) {
      _shadowShape.graphics.clear();
    }
    int shapeCount = _allShapes.getLength();
    for (int i = 0; i < shapeCount; i++) {
      _allShapes.get(i).drawShape(false);
    }

    if (_doMarks) {
      _sliverLayer.graphics.clear();
      int sliverCount = _slivers.getLength();
      for (int s = 0; s < sliverCount; s++) {
        RollingLogSliver sliver = _slivers.get(s);
        sliver.render(_sliverLayer.graphics, _sliverColor);
      }
    }
  }

  public CGPoint vPoint() {
    return _anchorPoint.vPoint();
  }
  /**
   * Values recorded in _handlerType so hasHandler can report the current mode.
   */
  public static final int NULL_HANDLER = -1;
  public static final int LAUNCH_HANDLER = 0;
  public static final int DRAG_HANDLER = 1;
  public static final int TOSS_HANDLER = 2;
  private int _handlerType;

  public void initLaunchHandler(DepthContainer initContentShell, DepthContainer endContentShell, int delay) {
    _handlerType = LAUNCH_HANDLER;
    _motionHandler = new LogMotionHandlerLaunch(0, this, _length, initContentShell, endContentShell, delay);
  }

  public void switchToDragHandler(double xLimit, CoordTranslator touchTrans, FlexibleForm dragBarrierSrc, CGPoint lazyLockCoords) {
    _handlerType = DRAG_HANDLER;
    // The new drag handler starts from the old handler's position, velocity and roll, read after
    // its cleanup.
    _motionHandler.cleanup();
    _motionHandler = new LogMotionHandlerDrag(touchTrans, _motionHandler.getPos(), _motionHandler.getVel(), _motionHandler.getRoll(), xLimit, this, dragBarrierSrc, _collisionPointSet, lazyLockCoords);
  }

  public void switchToLazyMode() {
  }

  public void initBounceHandler(CGPoint initPos, double initRoll, int xDir) {
    _handlerType = TOSS_HANDLER;
    _motionHandler = new LogMotionHandlerToss(initPos, initRoll, _rad, this, xDir);
  }

  /**
   * Makes a still handler at pos and roll and sets its y right away.
   */
  public void setNullHandler(CGPoint pos, double roll) {
    _handlerType = NULL_HANDLER;
    _motionHandler = new LogMotionHandlerNull(this, pos, roll);
    ((LogMotionHandlerNull)_motionHandler).updateY();
  }

  public boolean hasHandler(int type) {
    return _handlerType == type;
  }

  public LogMotionHandler getMotionHandler() {
    return _motionHandler;
  }

  /**
   * Rotates the collision outline in place by the roll, reads its lowest y, then rotates back so
   * the stored outline stays unrotated; getMaxX and getRadAtAngle follow the same pattern.
   */
  public double getMinY() {
    double roll = _motionHandler.getRoll();
    _collisionPointSet.rotate(roll);
    double minY = PointSet.getMinYPoint(_collisionPointSet).y;
    _collisionPointSet.rotate(-roll);
    return minY;
  }

  public double getMaxX() {
    double roll = _motionHandler.getRoll();
    _collisionPointSet.rotate(roll);
    
    double maxX = PointSet.getMaxXPoint(_collisionPointSet).x;
    _collisionPointSet.rotate(-roll);
    return maxX;
  }

  /**
   * Rotates by -ang, takes the largest x as the outline's reach for that angle, then undoes the
   * rotation.
   */
  public double getRadAtAngle(double ang){
    _collisionPointSet.rotate( -ang );
    double radVal = PointSet.getMaxXPoint(_collisionPointSet).x;
    _collisionPointSet.rotate( ang );
    return radVal;
  }
  
  /**
   * Keeps end points, slivers and caps in step with new dimensions; caps are refilled from the
   * point group last.
   */
  public void updateLengthAndRad(double lngth, double r) {
    _length = lngth;
    _rad = r;
    _forePoint.y = -lngth / 2;
    _backPoint.y = lngth / 2;
    if (_doMarks) {
      int sliverCount = _slivers.getLength();
      for (int s = 0; s < sliverCount; s++) {
        RollingLogSliver sliver = _slivers.get(s);
        sliver.setLengthAndRad(_length, _rad);
      }
    }
    updateFormAfterBlend();
  }

  public PointSet getOuterPointSet() {
    return _sourcePointGroup.getSet("formA");
  }

  /**
   * Makes ptSet match the collision outline.
   */
  public void configCollisionOutline(PointSet ptSet) {
    ptSet.match(_collisionPointSet);
  }

  public ThreeDeePoint getAnchor() {
    return _anchorPoint;
  }

  public void setMarkingsAlpha(double val) {
    if (_doMarks) {
      _sliverLayer.alpha = val;
    }
  }

  public void setShadowAlpha(double val) {
    _shadowShape.alpha = val;
  }

  /**
   * Moves the log and its shadow to the same y.
   */
  public void setYOffset(double val) {
    _anchorPoint.y = val;
    _shadowAnchor.y = val;
  }
}
