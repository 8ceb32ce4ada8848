/*
 * Renders one tentacle strand. It projects the nodes of an inverse-kinematic chain model through
 * the view transform, fits a bezier through them and samples 40 evenly spaced points with their
 * angles. It then pushes each point sideways by a travelling cosine wave and strokes the result
 * into the aft, fore or masked shape. The head supplies its end disc and a visibility flag that
 * choose which shapes are used. customRender refreshes depth from the strand root; depth scales
 * both the wave amplitude and the line width, so getDepth is only current after a render.
 */
package com.melneria.metamorphabet.mirror.Letters.J.jellyfish.head;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.physics.inKin.SimpleInkinChain3d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointAngleBatch;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class JellyfishTailStrand {

private ThreeDeePoint _anchorPoint;
private SimpleInkinChain3d _model;

private ThreeDeePoint lokePt;
private ThreeDeePoint depthRefPoint;
public double depth;

private int numStrandPoints;
private Shape aftShape;
private Shape foreShape;
private Shape maskedShape;

private BezierPath tailPath;
private PointArray drawPoints;
private BezierPointAngleBatch bezierPointBatch;
private PointSet workPointSet;


private int _tailColor;
private int _innerColor;
private int _bgColor;

public JellyfishTailStrand() {}

public JellyfishTailStrand(ThreeDeePoint aPt, SimpleInkinChain3d model, int tailColr, int innerColr, int bgColr, Shape tailContainerAft, Shape tailContainerFore, Shape tailContainerMasked) {
  // Initialises only for this exact class; a subclass must call initializeJellyfishTailStrand
  // itself.
  if (getClass() == JellyfishTailStrand.class) { initializeJellyfishTailStrand(aPt, model, tailColr, innerColr, bgColr, tailContainerAft, tailContainerFore, tailContainerMasked); }
}
protected void initializeJellyfishTailStrand(ThreeDeePoint aPt, SimpleInkinChain3d model, int tailColr, int innerColr, int bgColr, Shape tailContainerAft, Shape tailContainerFore, Shape tailContainerMasked) {

  numStrandPoints = 40;

  _anchorPoint = aPt;
  _model = model;

  _tailColor = tailColr;
  _innerColor = innerColr;
  _bgColor = bgColr;
  aftShape = tailContainerAft;
  foreShape = tailContainerFore;
  maskedShape = tailContainerMasked;

  lokePt = new ThreeDeePoint(_anchorPoint);
  // depthRefPoint is located right after lokePt is placed at the strand root, and its depth
  // becomes the strand's depth.
  depthRefPoint = new ThreeDeePoint(lokePt);
  // The extra bezier point allows for the root point that customRender puts before the model
  // nodes, matching the numNodes + 1 slots in workPointSet.
  tailPath = BezierUtil.initBezierFromPointArray(_model.numNodes);
  tailPath.pushPoint(new BezierPathPoint());
  drawPoints = Globals.makePointArrayWithLength(numStrandPoints);
  bezierPointBatch = new BezierPointAngleBatch(numStrandPoints, true);
  workPointSet = PointSet.make(_model.numNodes + 1);
}

public Point3d getBasePointPos() {
  Point3d baseCoords = _model.getNode(0);
  return baseCoords;
}

public void customRender(ThreeDeeTransform localTrans, ThreeDeeTransform viewTrans, double innerTintVal, double tintVal, ThreeDeeDisc bottomDisc, boolean bottomVisible, boolean isEmerging, double waveFlow) {

  int baseColr = ColorTools.blend(_tailColor, _bgColor, tintVal);

  // Point 0 is node 0 moved 50 along the local transform's x axis; points 1 to numNodes are the
  // raw model nodes.
  Vector3D rootOffset = localTrans.getValues(50, 0, 0);
  Point3d pt = _model.getNode(0);
  lokePt.setCoords(pt.x + rootOffset.x, pt.y + rootOffset.y, pt.z + rootOffset.z);
  lokePt.customLocate(viewTrans);
  depthRefPoint.locate();
  // Depth is read here, while lokePt still sits at the root and before the loop reuses it for the
  // other nodes.
  depth = depthRefPoint.depth;

  workPointSet.setPoint(0, lokePt.vPoint());
  int numPts = _model.numNodes;
  for (int i = 0; i < numPts; i++) {
    pt = _model.getNode(i);
    lokePt.setCoords(pt.x, pt.y, pt.z);
    lokePt.customLocate(viewTrans);
    workPointSet.setPoint(i + 1, lokePt.vPoint());
  }
  BezierUtil.updateBezierFromPointArray(tailPath, workPointSet.getPoints(), 0.5, 1);
  tailPath.setNormalizationDensity(2);
  tailPath.initNormalize();
  bezierPointBatch.processNormalizedPointsAndAngles(tailPath);

  // offset each strand point sideways by a travelling wave
  for (int q = 0; q < numStrandPoints; q++) {
    PointAnglePair ptAng = bezierPointBatch.getPointAngle(q);
    double ang = ptAng.ang;
    // frac*6 puts six wave cycles along the strand, and waveFlow*2 shifts the phase, so raising
    // waveFlow by 0.5 moves the wave one full cycle. The offset is 2*depth and is rotated to lie
    // perpendicular to the tangent; at q=0 and waveFlow=0 the cosine is 1, so the offset is the
    // full 2*depth.
    double frac = q / (double)(numStrandPoints - 1);
    CGPoint offPt = Point2d.rotate(Point2d.getTempPoint(Math.cos((frac * 6 - waveFlow * 2) * Math.PI * 2) * 2 * depth), Math.PI / 2 + ang);
    drawPoints.set(q, Point2d.add(ptAng.pt, offPt));
  }

  // The width scales with depth: a depth of 1 gives a 7-wide line.
  double lw = 7 * depth;
  double maskCutoffFrac;
  if (bottomVisible) {
    if (isEmerging) {
      // The cutoff is the share of the path length up to bezier index 1, which covers the segment
      // from the offset root to node 0.
      maskCutoffFrac = tailPath.getDistAtIndex(1) / tailPath.totalDist;
      drawBlendedTailSection(maskedShape.graphics, lw, _innerColor, baseColr, drawPoints, 0, maskCutoffFrac);
      drawTailSection(maskedShape.graphics, lw, baseColr, drawPoints, maskCutoffFrac, 1);
    } else {
      maskCutoffFrac = tailPath.getDistAtIndex(1) / tailPath.totalDist;
      Globals.trace(maskCutoffFrac, bottomDisc.squish);
      // A squish magnitude above 0.3 draws the rest of the strand in front. Otherwise it stays in
      // the masked shape, and a full copy is also drawn in the aft shape.
      if (Math.abs(bottomDisc.squish) > 0.3) {
        drawBlendedTailSection(maskedShape.graphics, lw, _innerColor, baseColr, drawPoints, 0, maskCutoffFrac);
        drawTailSection(foreShape.graphics, lw, baseColr, drawPoints, maskCutoffFrac, 1);
      } else {
        drawBlendedTailSection(maskedShape.graphics, lw, _innerColor, baseColr, drawPoints, 0, maskCutoffFrac);
        drawTailSection(maskedShape.graphics, lw, baseColr, drawPoints, maskCutoffFrac, 1);
        drawTailSection(aftShape.graphics, lw, baseColr, drawPoints, 0, 1);
      }
    }
  } else {
    // With the bottom hidden, drawing starts at a fraction of 0.1, which is index 4 of 40.
    drawTailSection(aftShape.graphics, lw, baseColr, drawPoints, .1, 1);
  }


}
private void drawBlendedTailSection(Graphics g, double lw, int colrA, int colrB, PointArray ptArr, double initFrac, double endFrac) {
  int ll = ptArr.length;
  // Fractions map to indices: with 40 points, fractions 0 to 0.25 give nA=0 and nB=10, and the
  // loop draws to indices 1 through 9. An endFrac of 1 gives nB=40, which stops at the last index,
  // 39.
  int nA = Globals.floor(ll * initFrac);
  int nB = Globals.ceil(ll * endFrac);
  CGPoint pt = ptArr.get(nA);
  g.moveTo(pt.x, pt.y);
  for (int n = nA + 1; n < nB; n++) { //start with last point from previous batch
    // Each segment gets its own style, so the colour ramps from near colrA toward colrB; it stops
    // at (nB-nA-1)/(nB-nA) and never quite reaches colrB.
    g.lineStyle(lw, ColorTools.blend(colrA, colrB, (n - nA) / (double)(nB - nA)), 1);
    pt = ptArr.get(n);
    g.lineTo(pt.x, pt.y);
  }
}
private void drawTailSection(Graphics g, double lw, int colr, PointArray ptArr, double initFrac, double endFrac) {
  g.lineStyle(lw, colr, 1);
  int ll = ptArr.length;
  int nA = Globals.floor(ll * initFrac);
  int nB = Globals.ceil(ll * endFrac);
  CGPoint pt = ptArr.get(nA);
  g.moveTo(pt.x, pt.y);
  for (int n = nA + 1; n < nB; n++) { //start with last point from previous batch
    pt = ptArr.get(n);
    g.lineTo(pt.x, pt.y);
  }
}

public double getDepth() {
  return depth;
}

}
