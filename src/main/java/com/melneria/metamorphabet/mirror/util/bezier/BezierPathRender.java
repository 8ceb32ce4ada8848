/*
 * A Shape that redraws a BezierPath as a filled outline each time updateRender is called, using
 * the fill colour last given to setColor (white until then).
 */
package com.melneria.metamorphabet.mirror.util.bezier;

import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;

public class BezierPathRender extends Shape {
  private BezierPath _path;
  private int _fillColor;
  public double depth;
  public int pointsPerSegment;

  public BezierPathRender() { }
  public BezierPathRender(BezierPath path) {
    this(path, 5);
  }
  public BezierPathRender(BezierPath path, int ptsPerSeg) {
    // Initialization runs only for this exact class, so a subclass must call
    // initializeBezierPathRender itself.
    if (getClass() == BezierPathRender.class) {
      initializeBezierPathRender(path, ptsPerSeg);
    }
  }

  protected void initializeBezierPathRender(BezierPath path) {
    initializeBezierPathRender(path, 5);
  }

  protected void initializeBezierPathRender(BezierPath path, int ptsPerSeg) {
    super.initializeShape();
    depth = 0;
    _path = path;
    _fillColor = 0xFFFFFF;
    pointsPerSegment = ptsPerSeg;
  }

  public void setColor(int colr) {
    _fillColor = colr;
  }

  public void updateRender() {
    Graphics g = graphics;
    g.clear();
    g.beginFill(_fillColor);
    // A weighted path draws its own distribution point count; otherwise the count is
    // pointsPerSegment times the path's point count, e.g. 5 × 4 = 20 samples.
    _path.simpleDraw(g, _path.isWeighted() ? _path.totalDistroPoints() : pointsPerSegment * _path.numPoints);
  }
}
