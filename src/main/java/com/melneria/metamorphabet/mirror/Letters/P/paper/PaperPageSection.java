/*
 * Builds and draws one strip of a paper page as a row of quads hung on a spine. Each spine point
 * is created with one left and one right edge point. Each pair of neighbouring slices forms a
 * four-point loose shape that draws into a shared render chunk. config must run before
 * updateRender: it lays the spine out along x, sets edge depths from the source outlines, and
 * records which fraction of the render path this section covers. updateRender then samples that
 * stretch of the path into the spine, transforms every point in one batch, and redraws the chunks
 * in the current sort order.
 */
package com.melneria.metamorphabet.mirror.Letters.P.paper;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.ThreeDeeTransformBatch;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.FloatPair;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointBatch;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class PaperPageSection {

  /**
   * Holds spine points first, then left points, then right points, and is the list handed to the
   * batch transformer each render.
   */
  private CustomArray<ThreeDeePoint> allPoints;

  private CustomArray<ThreeDeePoint> spinePoints;
  private CustomArray<ThreeDeePoint> threeDeePointsLeft;
  private CustomArray<ThreeDeePoint> threeDeePointsRight;

  /**
   * Created with numSlices + 1 samples, one per spine point, so updateRender can read one path
   * point for each.
   */
  private BezierPointBatch _bezierBatch;

  public CustomArray<Shape> renderChunks;
  public CustomArray<ThreeDeePoint> renderChunkDepthPoints;

  FloatArray fracsForTransform;

  /**
   * The section's start along the render path and the length of its stretch, both as fractions of
   * the path's total distance; set in config.
   */
  private double _minFrac;
  private double _diffFrac;

  private CustomArray<ThreeDeeLooseShape> _shapes;

  /**
   * Starts at 1 and afterwards holds the value last passed to setSortDir; any change reverses the
   * shape draw order.
   */
  int _sortDir;

  private FloatPair segBounds;

  private ThreeDeeTransformBatch _batchTransformer;

  public PaperPageSection() {}

  public PaperPageSection(ThreeDeePoint aPt, int numSlices, int slicesPerChunk) {
    if (getClass() == PaperPageSection.class) {
      initializePaperPageSection(aPt, numSlices, slicesPerChunk);
    }
  }

  protected void initializePaperPageSection(ThreeDeePoint aPt, int numSlices, int slicesPerChunk) {
    threeDeePointsLeft = new CustomArray<ThreeDeePoint>();
    threeDeePointsRight = new CustomArray<ThreeDeePoint>();

    spinePoints = new CustomArray<ThreeDeePoint>();
    // numSlices slices need numSlices + 1 boundaries, and each left and right point is created
    // from the spine point of its boundary.
    for (int n = 0; n < numSlices + 1; n++) {
      ThreeDeePoint spinePt = new ThreeDeePoint(aPt, 0, 0, 0);
      spinePoints.push(spinePt);
      threeDeePointsLeft.push(new ThreeDeePoint(spinePt, 0, 0, 0));
      threeDeePointsRight.push(new ThreeDeePoint(spinePt, 0, 0, 0));
    }

    allPoints = new CustomArray<ThreeDeePoint>();
    for (int n = 0, ll = spinePoints.getLength(); n < ll; n++) {
      ThreeDeePoint pt = spinePoints.get(n);
      allPoints.push(pt);
    }
    for (int n = 0, ll = threeDeePointsLeft.getLength(); n < ll; n++) {
      ThreeDeePoint pt = threeDeePointsLeft.get(n);
      allPoints.push(pt);
    }
    for (int n = 0, ll = threeDeePointsRight.getLength(); n < ll; n++) {
      ThreeDeePoint pt = threeDeePointsRight.get(n);
      allPoints.push(pt);
    }

    int ll = threeDeePointsLeft.getLength();
    int slicesInChunk = 0;
    Shape renderChunk = null;
    renderChunks = new CustomArray<Shape>();
    renderChunkDepthPoints = new CustomArray<ThreeDeePoint>();
    _shapes = new CustomArray<ThreeDeeLooseShape>();
    for (int p = 1; p < ll; p++) {
      // Quad p joins boundaries p-1 and p, going left p-1, left p, right p, right p-1 so the
      // corners run round the outline; its depth point is spine point p.
      ThreeDeeLooseShape shape = new ThreeDeeLooseShape(new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{threeDeePointsLeft.get(p - 1), threeDeePointsLeft.get(p), threeDeePointsRight.get(p), threeDeePointsRight.get(p - 1)}));
      shape.depthPoint = spinePoints.get(p);

      // start a new render chunk every slicesPerChunk slices
      if (slicesInChunk % slicesPerChunk == 0) {
        // With numSlices 6 and slicesPerChunk 3, chunks open at slices 1 and 4, giving two chunks
        // whose depth points are spine points 1 and 4; slicesPerChunk must be positive, as zero
        // makes the modulo throw.
        renderChunk = new Shape();
        renderChunks.push(renderChunk);
        ThreeDeePoint depthPt = spinePoints.get(p);
        renderChunkDepthPoints.push(depthPt);
      }
      // Several shapes draw into the same chunk graphics, which is why updateRender clears every
      // chunk once before any shape draws.
      shape.setDrawTarget(renderChunk.graphics);
      slicesInChunk++;
      _shapes.push(shape);
    }

    segBounds = new FloatPair(0.0, 0.0);

    _batchTransformer = new ThreeDeeTransformBatch(allPoints.getLength());

    _sortDir = 1;

    _bezierBatch = new BezierPointBatch(ll, true);
  }

  /**
   * Expects both point sets to hold the same count of points, at most numSlices + 1, with the
   * first and last left point giving the section's x range.
   */
  public void config(BezierPath renderSpine, PointSet srcPtsLeft, PointSet srcPtsRight) {
    int ll = srcPtsLeft.numPoints();
    double xMin = srcPtsLeft.getPoint(0).x;
    double xMax = srcPtsLeft.getPoint(ll - 1).x;
    for (int n = 0; n < ll; n++) {
      ThreeDeePoint spinePt = spinePoints.get(n);
      ThreeDeePoint leftPt = threeDeePointsLeft.get(n);
      ThreeDeePoint rightPt = threeDeePointsRight.get(n);
      CGPoint srcLeft = srcPtsLeft.getPoint(n);
      CGPoint srcRight = srcPtsRight.getPoint(n);
      // Spine x steps by (xMax - xMin) / ll from xMin, so ll 5, xMin 0 and xMax 10 give 0, 2, 4,
      // 6, 8; updateRender later overwrites x and y from the path.
      spinePt.x = xMin + n / (double)ll * (xMax - xMin);
      // Each edge point's depth is the negated y of its source point.
      leftPt.z = -srcLeft.y;
      rightPt.z = -srcRight.y;
    }
    segBounds.a = xMin;
    segBounds.b = xMax;

    double totalWidth = renderSpine.totalDist;
    // A range of 20 to 50 on a path with total distance 100 gives _minFrac 0.2 and _diffFrac 0.3.
    _minFrac = xMin / totalWidth;
    _diffFrac = (xMax - xMin) / totalWidth;
  }

  public void setSortDir(int dir) {
    // Only a real change flips the list, so passing the same direction twice keeps the order.
    if (dir != _sortDir) {
      _sortDir = dir;
      _shapes.reverse();
    }
  }

  public void updateRender(BezierPath renderBezier, ThreeDeeTransform trans) {
    // Samples the path between this section's start and end fractions; only spine x and y are
    // taken from it, edge points keep their own values.
    _bezierBatch.processNormalizedPointsInRange(renderBezier, _minFrac, _minFrac + _diffFrac);
    for (int n = 0, ll = spinePoints.getLength(); n < ll; n++) {
      CGPoint pos = _bezierBatch.getPoint(n);
      ThreeDeePoint spinePt = spinePoints.get(n);
      spinePt.x = pos.x;
      spinePt.y = pos.y;
    }

    // Spine positions are written before this call so the batch transform uses this frame's path
    // samples.
    _batchTransformer.batchTransform(allPoints, trans);

    // Clearing must come before drawing, as every shape in a chunk adds to the same graphics.
    for (int n = 0, ll = renderChunks.getLength(); n < ll; n++) {
      Shape chunk = renderChunks.get(n);
      chunk.graphics.clear();
    }

    // Draw order follows _shapes, which setSortDir may have reversed.
    for (int n = 0, ll = _shapes.getLength(); n < ll; n++) {
      ThreeDeeLooseShape shape = _shapes.get(n);
      shape.drawShape(false);
    }
  }

  public void setColors(int colrA, int colrB) {
    for (int n = 0, ll = _shapes.getLength(); n < ll; n++) {
      ThreeDeeLooseShape shape = _shapes.get(n);
      shape.setColors(colrA, colrB);
    }
  }

}
