/*
 * Builds and draws one half of a striped, extruded letter body from the node positions of a
 * ZeeNodeStrip. The constructor groups the strip's segments into stripes of three and creates near
 * and far copies of the inner and outer edges plus curve points. It then wires these points into
 * face shapes, outer side shapes and an end cap. Each frame the caller runs updateForm to place
 * the 3D points from the strip (optionally twisting them), then locateAllPoints to apply the view
 * transform, then render or the per-stripe drawing methods, which read each point's vx and vy.
 * Feathering methods scatter small dots of random radius along stripe edges, and the pruning and
 * knock-out methods drop sides from the draw lists.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zebra.render;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Z.zees.ZeeNodeStrip;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePartAlias;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ZebraRenderHalf extends ThreeDeePartAlias {

private static final double ZEBRA_STRIPE_TWIST = 0.0;
private boolean _teethVisible;
/**
 * Set to 3 in initializeZebraRenderHalf and used in every stripe index calculation, so stripe n
 * spans nodes 3n to 3n + 3.
 */
private int SEGS_PER_STRIPE;//3
public static final double FEATHER_RAD_BASE = 1.15;
public static final double FEATHER_RAD_VARIATION = 0.3;
/**
 * Spacing per feather dot along an edge or path: a 5-unit edge gets ceil(5 / 1.25) = 4 dots.
 */
private static final double FEATHER_DENSITY = 1.25;

private int _dir;
private ZeeNodeStrip _zipperStrip;
private IntArray straightCorners;
public ThreeDeeLooseShape cap;
/**
 * Per-node edge points; updateForm puts the near sets at y = -thickness/2 and the far sets at
 * +thickness/2.
 */
public ThreeDeePointSet outerPointsNear, innerPointsNear;
public ThreeDeePointSet outerPointsFar, innerPointsFar;
/**
 * One point per stripe boundary on the outer edge at mid-thickness, serving as the curve control
 * point of the outer side shapes.
 */
private ThreeDeePointSet outerPointsCurved;
private ThreeDeePointSet curvePointsNear;

private double _thickness, _outerCurveProg;
private int numPts, numSegs, numStripes;
/**
 * A start index of -1 turns off twisting in updateForm until setTwist is called.
 */
private int _initTwistIndex, _endTwistIndex;
private double _maxTwist;

private int _mouthColor, _teethColor;

/**
 * Both lists are filled by inserting at index 0, so index 0 holds the last stripe; _outerSides is
 * reversed back when _dir is -1.
 */
private CustomArray<ThreeDeeLooseShape> _nearSides, _outerSides;

public ZebraRenderHalf () {
  }
public ZebraRenderHalf (ThreeDeePoint aPt, ZeeNodeStrip zipperStrip, double thickness, int side, Palette pal) {
  // Only this exact class initializes here, so a subclass constructor must call
  // initializeZebraRenderHalf itself to set up points and shapes.
  if (getClass() == ZebraRenderHalf.class) {
    initializeZebraRenderHalf(aPt, zipperStrip, thickness, side, pal);
    }
  }
protected void initializeZebraRenderHalf (ThreeDeePoint aPt, ZeeNodeStrip zipperStrip, double thickness, int side, Palette pal) {
  super.initializeThreeDeePartAlias(aPt);
  SEGS_PER_STRIPE = 3;
  _outerCurveProg = 1;
  _dir = side;
  _zipperStrip = zipperStrip;
  _thickness = thickness;
  numPts = _zipperStrip.getNumPts();
  numSegs = numPts - 1;
  // Example: 10 nodes give 9 segments and ceil(9 / 3) = 3 stripes, with boundaries at nodes 0, 3,
  // 6 and 9.
  numStripes = Globals.ceil((double)numSegs / SEGS_PER_STRIPE);
  outerPointsNear = ThreeDeePointSet.make(anchorPoint, numPts, true);
  outerPointsFar = ThreeDeePointSet.make(anchorPoint, numPts, true);
  outerPointsCurved = ThreeDeePointSet.make(anchorPoint, numStripes + 1, true);
  innerPointsNear = ThreeDeePointSet.make(anchorPoint, numPts, true);
  innerPointsFar = ThreeDeePointSet.make(anchorPoint, numPts, true);
  // Curve control points are anchored to the inner edge at each stripe boundary
  curvePointsNear = new ThreeDeePointSet(null);
  int n;
  for (n = 0; n <= numStripes; n ++) {
    // Boundary n is node 3n, so this reads nodes up to 3 * numStripes.
    ThreeDeePoint curveAnchor = innerPointsNear.get(SEGS_PER_STRIPE * n);
    curvePointsNear.set(n, new ThreeDeePoint(curveAnchor));
    }
  _nearSides = new CustomArray();
  _outerSides = new CustomArray();
  int foreColrA = pal.getColor("face.white");
  int foreColrB = pal.getColor("face.black");
  int sideColrA = pal.getColor("side.white");
  int sideColrB = pal.getColor("side.black");
  int innerColrA = pal.getColor("inner.black");
  int innerColrB = pal.getColor("inner.black");
  for (n = 0; n < numStripes; n ++) {
    ThreeDeeLooseShape nearSide = getStripe(n, innerPointsNear, outerPointsNear, curvePointsNear);
    ThreeDeeLooseShape outerSide = getStripe(n, outerPointsFar, outerPointsNear, outerPointsCurved);
    _nearSides.splice(0, 0, new ThreeDeeLooseShape[] {nearSide});
    _outerSides.splice(0, 0, new ThreeDeeLooseShape[] {outerSide});
    outerSide.sideFlip = side;
    boolean flip = false;
    // Only odd stripes from 3 upward flip: stripes 0, 1, 2, 4 and 6 take the black face colour,
    // and stripes 3, 5 and 7 take the white one.
    if ((n % 2 == 1) && (n != 1)) {
      flip = true;
      }
    nearSide.setColor( (flip) ? foreColrA : foreColrB);
    // Both inner colours come from the same palette key, so only the second colour differs between
    // flipped and unflipped outer sides.
    outerSide.setColors( (flip) ? innerColrA : innerColrB, (flip) ? sideColrA : sideColrB);
    }
  // End face at node 0, joining the inner and outer edges across the thickness.
  cap = new ThreeDeeLooseShape( new CustomArray(new ThreeDeePoint[] {innerPointsNear.get(0), innerPointsFar.get(0), outerPointsFar.get(0), outerPointsNear.get(0)}) );
  _mouthColor = pal.getColor("mouth");
  _teethColor = pal.getColor("teeth.side");
  cap.setColors(_mouthColor, _mouthColor);
  cap.sideFlip = _dir;
  // Boundaries listed here keep the outer side's curve point on the boundary node itself; see
  // updateForm.
  straightCorners = new IntArray(0, 1, 7, numStripes - 9, numStripes);
  // Undoes the reversed insertion order for this side only, so when _dir is -1, index 0 of
  // _outerSides is stripe 0.
  if (_dir == -1) {
    _outerSides.reverse();
    }
  _initTwistIndex = -1;
  _endTwistIndex = -1;
  _maxTwist = 0.0;
  }
public void restoreDefaultCurvePoints () {
  // Resets the curve sampling count to 35 on the graphics of every face shape; outer sides are
  // left unchanged.
  int length = _nearSides.getLength();
  for (int index = 0; index < length; index ++) {
    ThreeDeeLooseShape shape = _nearSides.get(index);
    shape.drawGraphics.numCurvePoints = 35;
    }
  }
// Outline: up edge forward, curve point, down edge backward, closing curve point
private ThreeDeeLooseShape getStripe (int n, ThreeDeePointSet upArr, ThreeDeePointSet downArr, ThreeDeePointSet curvePoints) {
  // With three segments per stripe the shape has ten points: 0-3 along upArr, 4 the curve point at
  // boundary n + 1, 5-8 back along downArr, and 9 the curve point at boundary n. The drawing and
  // feathering methods index into this layout.
  CustomArray<ThreeDeePoint> rtnArr = new CustomArray();
  int p;
  for (p = 0; p <= SEGS_PER_STRIPE; p ++) {
    rtnArr.push(upArr.get(SEGS_PER_STRIPE * n + p));
    }
  rtnArr.push(curvePoints.get(n + 1));
  for (p = 0; p <= SEGS_PER_STRIPE; p ++) {
    rtnArr.push(downArr.get(SEGS_PER_STRIPE * n + SEGS_PER_STRIPE - p));
    }
  rtnArr.push(curvePoints.get(n));
  return new ThreeDeeLooseShape(rtnArr);
  }
public CustomArray<ThreeDeeLooseShape> getFaceSides () {
  return _nearSides;
  }
public CustomArray<ThreeDeeLooseShape> getOuterSides () {
  return _outerSides;
  }
public void updateForm (FloatArray midAngles) {
  // Every point position is rewritten from the strip before the twist below, so twists from
  // earlier calls never accumulate.
  PointArray outerPoints = _zipperStrip.getOuterNodePositions().getPoints();
  PointArray innerPoints = _zipperStrip.getInnerNodePositions().getPoints();
  int n;
  for (n = 0; n < numPts; n ++) {
    CGPoint outerPt = outerPoints.get(n);
    CGPoint innerPt = innerPoints.get(n);
    // The 2D x stays x, the thickness goes on y, and the 2D y becomes negated z.
    outerPointsNear.setPoint(n, outerPt.x, -_thickness / 2, -outerPt.y);
    outerPointsFar.setPoint(n, outerPt.x, _thickness / 2, -outerPt.y);
    innerPointsNear.setPoint(n, innerPt.x, -_thickness / 2, -innerPt.y);
    innerPointsFar.setPoint(n, innerPt.x, _thickness / 2, -innerPt.y);
    }
  double twistAngle = ZEBRA_STRIPE_TWIST * _dir;
  for (n = 0; n <= numStripes; n ++) {
    int i = n * SEGS_PER_STRIPE;
    CGPoint outerPt = outerPoints.get(i);
    CGPoint innerPt = innerPoints.get(i);
    // Corners not listed as straight take their curve point two nodes further along
    i += (straightCorners.indexOf(n) == Globals.NOT_FOUND) ? 2 : 0;
    CGPoint outerCurvePoint = outerPoints.get(i);
    outerPointsCurved.get(n).setCoords(outerCurvePoint.x, 0, -outerCurvePoint.y);
    CGPoint btw = Point2d.subtract(outerPt, innerPt);
    double totalAng;
    // The end boundaries aim the curve point straight from the inner to the outer edge. Inner
    // boundaries use the supplied midAngles turned a quarter turn against _dir, plus twistAngle,
    // which grows by ZEBRA_STRIPE_TWIST * _dir per boundary.
    if ((n == 0) || (n == numStripes)) {
      totalAng = Point2d.getAngle(btw);
      }
    else {
      totalAng = midAngles.get(n) - _dir * Math.PI / 2 + twistAngle;
      twistAngle += _dir * ZEBRA_STRIPE_TWIST;
      }
    double d = Point2d.getMag(btw);
    // The curve point is set half the edge-to-edge distance from its inner-edge anchor: inner
    // (0,0) and outer (4,0) at boundary 0 give angle 0, d = 4 and offset (2, 0, 0).
    CGPoint curveCoords = Point2d.makeWithLengthAndAng(d / 2, totalAng);
    curvePointsNear.get(n).setCoords(curveCoords.x, 0, -curveCoords.y);
    }
  // Runs only after setTwist has given a start index other than -1.
  if (_initTwistIndex != -1) {
    double headIndexTwistX = innerPointsNear.get(_initTwistIndex).x;
    for (n = numPts - 1; n >= 0; n --) {
      int i;
      // i is the stripe boundary at node n, or -1 when n lies inside a stripe, so curve points
      // twist together with their boundary node.
      if (n % SEGS_PER_STRIPE == 0) {
        i = Globals.floor((double)n / SEGS_PER_STRIPE);
        }
      else {
        i = -1;
        }
      // Nodes before the start index all turn by the full _maxTwist about x = headIndexTwistX,
      // while the curve points turn about x = 0.
      if (n < _initTwistIndex) {
        twistPoint(outerPointsNear.get(n), headIndexTwistX, _maxTwist);
        twistPoint(outerPointsFar.get(n), headIndexTwistX, _maxTwist);
        twistPoint(innerPointsNear.get(n), headIndexTwistX, _maxTwist);
        twistPoint(innerPointsFar.get(n), headIndexTwistX, _maxTwist);
        if (i != -1) {
          twistPoint(outerPointsCurved.get(i), headIndexTwistX, _maxTwist);
          twistPoint(curvePointsNear.get(i), 0, _maxTwist);
          }
        }
      else {
        // Nodes past the end index keep their untwisted positions.
        if ((n < _initTwistIndex) || (n > _endTwistIndex)) continue;
        // Twist eases out from full at the start index to none at the end index
        double twist = _maxTwist * Curves.scurve(1 - (double)(n - _initTwistIndex) / (_endTwistIndex - _initTwistIndex));
        // Example: with start 10 and end 20, node 15 turns by _maxTwist * scurve(0.5). Each node
        // turns about its own inner-near x, which is read before that point moves.
        double midX = innerPointsNear.get(n).x;
        twistPoint(outerPointsNear.get(n), midX, twist);
        twistPoint(outerPointsFar.get(n), midX, twist);
        twistPoint(innerPointsNear.get(n), midX, twist);
        twistPoint(innerPointsFar.get(n), midX, twist);
        if (i != -1) {
          twistPoint(outerPointsCurved.get(i), midX, twist);
          twistPoint(curvePointsNear.get(i), 0, twist);
          }
        }
      }
    }
  }
public void locateAllPoints (ThreeDeeTransform trans) {
  // Runs the transform over all six point sets, including both curve point sets, because the
  // stripe outlines and the cap are all built from points in these sets.
  outerPointsNear.customLocate(trans);
  outerPointsFar.customLocate(trans);
  innerPointsNear.customLocate(trans);
  innerPointsFar.customLocate(trans);
  outerPointsCurved.customLocate(trans);
  curvePointsNear.customLocate(trans);
  }
private void twistPoint (ThreeDeePoint pt, double midX, double rote) {
  // Rotates about the line x = midX, y = 0 and leaves z untouched, so the rotation happens across
  // the thickness.
  CGPoint currCoords = Point2d.rotate(Point2d.getTempPoint(pt.x - midX, pt.y), rote);
  pt.x = currCoords.x + midX;
  pt.y = currCoords.y;
  }
public void render () {
  int n, ll;
  ll = _outerSides.getLength();
  // p counts up from 0, so sides are painted in list order. Outer sides go first, so near faces
  // and then the cap paint over them.
  for (n = ll - 1; n >= 0; n --) {
    int p = ll - 1 - n;
    drawCurvedSide(_outerSides.get(p), _outerSides.get(p).drawGraphics);
    }
  ll = _nearSides.getLength();
  for (n = ll - 1; n >= 0; n --) {
    int p = ll - 1 - n;
    drawCurvedSide(_nearSides.get(p), _nearSides.get(p).drawGraphics);
    }
  cap.drawShape(false);
  }
public void drawSideFeathering (ThreeDeeLooseShape side, Graphics g, DisplayObject dispSpace) {
  // Feathers the closing curve of the stripe outline, from point 8 through control point 9 back to
  // point 0, in the side's second colour.
  int colr = side.getColor(1);
  CustomArray<ThreeDeePoint> pts = side.points;
  featherAlongPath(dispSpace, g, colr, pts.get(SEGS_PER_STRIPE * 2 + 2).vx, pts.get(SEGS_PER_STRIPE * 2 + 2).vy,
                   pts.get(SEGS_PER_STRIPE * 2 + 3).vx, pts.get(SEGS_PER_STRIPE * 2 + 3).vy, pts.get(0).vx, pts.get(0).vy);
  }
public void drawTopFeathering (ThreeDeeLooseShape side, Graphics g, DisplayObject dispSpace) {
  int colr = side.getColor(1);
  CustomArray<ThreeDeePoint> pts = side.points;
  // Covers points 6 to 8, the last two segments of the down edge; the segment from point 5 is left
  // out.
  featherAlongEdge(dispSpace, g, colr, pts, SEGS_PER_STRIPE + 3, SEGS_PER_STRIPE * 2 + 2);
  }
private void drawCurvedSide (ThreeDeeLooseShape side, Graphics g) {
  int colr = side.getColor(1);
  CustomArray<ThreeDeePoint> pts = side.points;
  // Traces the ten-point outline: straight lines along the up edge, a curve through point 4 to
  // point 5, lines on to point 8, and a curve through point 9 back to the start.
  g.beginFill(colr);
  g.moveTo(pts.get(0).vx, pts.get(0).vy);
  int i;
  for (i = 1; i <= SEGS_PER_STRIPE; i ++) {
    g.lineTo(pts.get(i).vx, pts.get(i).vy);
    }
  g.curveTo(pts.get(SEGS_PER_STRIPE + 1).vx, pts.get(SEGS_PER_STRIPE + 1).vy,
                  pts.get(SEGS_PER_STRIPE + 2).vx, pts.get(SEGS_PER_STRIPE + 2).vy);
  for (i = 0; i < SEGS_PER_STRIPE; i ++) {
    g.lineTo(pts.get(SEGS_PER_STRIPE + i + 3).vx, pts.get(SEGS_PER_STRIPE + i + 3).vy);
    }
  g.curveTo(pts.get(SEGS_PER_STRIPE * 2 + 3).vx, pts.get(SEGS_PER_STRIPE * 2 + 3).vy,
                  pts.get(0).vx, pts.get(0).vy);
  }
private void featherAlongEdge (DisplayObject dispSpace, Graphics g, int colr, CustomArray<ThreeDeePoint> pts, int iA, int iB) {
  double margin = 2.9;
  // Each segment gets ceil(length / 1.25) dots spread from end to end inclusive: a 5-unit segment
  // puts 4 dots at fractions 0, 1/3, 2/3 and 1.
  for (int n = iA; n < iB; n ++) {
    CGPoint ptA = pts.get(n).vPoint();
    CGPoint ptB = pts.get(n + 1).vPoint();
    int numDots = Globals.ceil(Globals.pyt(ptA.x - ptB.x, ptA.y - ptB.y) / FEATHER_DENSITY);
    for (int p = 0; p < numDots; p ++) {
      CGPoint pt = Point2d.blend(ptA, ptB, (double)p / (numDots - 1));
      // Dots whose global position falls outside the frame plus a 2.9 margin are skipped; each
      // drawn dot has radius 1.15 plus randomRange(0.3).
      if (FrameBounds.coordsAreOnscreenWithMargin(dispSpace.localToGlobal(pt), margin)) {
        g.beginFill(colr);
        g.setCircleResolution(0.25);
        g.drawCircle(pt.x, pt.y, FEATHER_RAD_BASE + Globals.randomRange(FEATHER_RAD_VARIATION));
        }
      }
    }
  }
private void featherAlongPath (DisplayObject dispSpace, Graphics g, int colr, double x0, double y0, double x1, double y1, double x2, double y2) {
  // Quadratic-style path through (x0,y0) and (x2,y2) with (x1,y1) as the control point
  BezierPath featherBez = new BezierPath( new CustomArray<BezierPathPoint>( new BezierPathPoint[] {new BezierPathPoint(x0, y0), new BezierPathPoint(x2, y2)} ) );
  featherBez.getPoint(0).setBezierLength(Globals.pyt(y1 - y0, x1 - x0) * 2 / 3);
  featherBez.getPoint(0).setBezierAngle(Math.atan2(y1 - y0, x1 - x0));
  featherBez.getPoint(1).setBezierLength(Globals.pyt(y2 - y1, x2 - x1) * 2 / 3);
  featherBez.getPoint(1).setBezierAngle(Math.atan2(y2 - y1, x2 - x1));
  featherBez.rebuild();
  featherBez.initNormalize();
  // The dot count comes from the path's total length, and dots are then placed by normalized
  // fraction from 0 to 1.
  int numDots = Globals.ceil(featherBez.totalDist / FEATHER_DENSITY);
  double margin = 2.9;
  for (int n = 0; n < numDots; n ++) {
    CGPoint pt = featherBez.getNormalizedPointAtFrac((double)n / (numDots - 1));
    if (FrameBounds.coordsAreOnscreenWithMargin(dispSpace.localToGlobal(pt), margin)) {
      g.beginFill(colr);
      g.setCircleResolution(0.25);
      g.drawCircle(pt.x, pt.y, FEATHER_RAD_BASE + Globals.randomRange(FEATHER_RAD_VARIATION));
      }
    }
  }
public void setTeethVisible (boolean boo) {
  _teethVisible = boo;
  }
public void setOuterCurveProg (double curveProg) {
  _outerCurveProg = curveProg;
  }
public void drawStripeToGraphics (int i, Graphics g, Graphics featherG, boolean featherTop, boolean featherRight, DisplayObject dispSpace) {
  // Faces are stored last stripe first, so stripe i sits at length - i - 1; with 5 faces, stripe 0
  // is at index 4.
  int indx = _nearSides.getLength() - i - 1;
  drawCurvedSide(_nearSides.get(indx), g);
  }
public PointSet getStripeVizPoints (int i, int numCurvePts, CurveHandler distroHandler) {
  PointSet rtnArr = new PointSet();
  // Works in projected view coordinates, building a curve from the inner-near boundary node, bent
  // toward the face curve point, to the outer-near boundary node.
  CGPoint ptA = innerPointsNear.get(SEGS_PER_STRIPE * i).vPoint();
  CGPoint ptB = curvePointsNear.get(i).vPoint();
  CGPoint ptC = outerPointsNear.get(SEGS_PER_STRIPE * i).vPoint();
  BezierPathPoint bezPtA = new BezierPathPoint(ptA.x, ptA.y, Point2d.distanceBetween(ptA, ptB) * 2/3, Globals.getAngleBetweenPoints(ptA, ptB));
  BezierPathPoint bezPtB = new BezierPathPoint(ptC.x, ptC.y, Point2d.distanceBetween(ptB, ptC) * 2/3, Globals.getAngleBetweenPoints(ptB, ptC));
  BezierPath bezCurve = new BezierPath( new CustomArray<BezierPathPoint>( new BezierPathPoint[] {bezPtA, bezPtB}) );
  bezCurve.initNormalize();
  for (int n = 0; n < numCurvePts; n ++) {
    // Example: 5 points give raw progress 0, 0.25, 0.5, 0.75 and 1; when distroHandler is given,
    // it remaps each value before sampling.
    double rawProg = (double)n / (numCurvePts - 1);
    double prog;
    if (distroHandler == null) {
      prog = rawProg;
      }
    else {
      prog = distroHandler.getVal(rawProg);
      }
    rtnArr.addPoint(bezCurve.getNormalizedPointAtFrac(prog));
    }
  return rtnArr;
  }
public void setTwist (int initIndx, int endIndx, double maxTwist) {
  // These values are only stored and take effect at the next updateForm. Nodes below initIndx get
  // the full maxTwist, which eases off between initIndx and endIndx.
  _initTwistIndex = initIndx;
  _endTwistIndex = endIndx;
  _maxTwist = maxTwist;
  }
public void drawInnerMouthEdge (Graphics g, int maxIndx) {
  // Adds one closed quad path per inner segment, across the far and near inner edges, without
  // setting a fill, so the caller sets the style. Because node n + 1 is read, maxIndx may be at
  // most numPts - 1.
  for (int n = 0; n < maxIndx; n ++) {
    g.moveTo(innerPointsFar.get(n).vx, innerPointsFar.get(n).vy);
    g.lineTo(innerPointsFar.get(n + 1).vx, innerPointsFar.get(n + 1).vy);
    g.lineTo(innerPointsNear.get(n + 1).vx, innerPointsNear.get(n + 1).vy);
    g.lineTo(innerPointsNear.get(n).vx, innerPointsNear.get(n).vy);
    }
  }
public void knockOutOuterSidesAfterIndex (int i) {
  int ll = _outerSides.getLength();
  // Removes entries from i to the end in the list's current order, which depends on _dir; an i
  // equal to the length removes nothing.
  int spliceCount = ll - i;
  _outerSides.splice(i, spliceCount);
  }
public void pruneOutOffscreenSides (DisplayObject dispSpace) {
  pruneOffscreenSides(_nearSides, dispSpace);
  pruneOffscreenSides(_outerSides, dispSpace);
  }
private void pruneOffscreenSides (CustomArray<ThreeDeeLooseShape> sideArr, DisplayObject dispSpace) {
  int ll = sideArr.getLength();
  // Walks backward so that splicing out a side does not shift sides not yet checked. A side stays
  // if any one of its points lies within 75 of the frame.
  for (int n = ll - 1; n >= 0; n --) {
    ThreeDeeLooseShape side = sideArr.get(n);
    int numSidePts = side.numPoints();
    boolean isOnscreen = false;
    for (int p = 0; p < numSidePts; p ++) {
      ThreeDeePoint pt3d = side.points.get(p);
      if (FrameBounds.coordsAreOnscreenWithMargin(FrameBounds.localToFrameSpace(dispSpace, pt3d.vPoint()), 75)) isOnscreen = true;
      }
    if (!isOnscreen) sideArr.splice(n, 1);
    }
  }
public void setMouthColorsToActive () {
  // Switches the cap's second colour from the mouth colour to the teeth colour; the constructor
  // starts both as the mouth colour.
  cap.setColors(_mouthColor, _teethColor);
  }
}
