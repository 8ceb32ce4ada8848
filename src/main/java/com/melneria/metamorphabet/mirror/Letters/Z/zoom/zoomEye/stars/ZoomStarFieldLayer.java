/*
 * Holds one layer of stars: random points in a pane centred on the origin, a colour per star, an
 * age counter and an alpha. updateRender draws each surviving star as a small diamond into a
 * shared Graphics. When pruning, it permanently removes stars whose scaled position leaves the
 * view. When a finite disc radius is also given, it keeps only stars inside both the disc square
 * and the form's shape.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye.stars;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;

public class ZoomStarFieldLayer {

  PointArray _starPoints;
  public double age;
  private double _alphaVal;
  private IntArray _starColors;
  private Graphics _drawG;

  public ZoomStarFieldLayer() {

  }

  public ZoomStarFieldLayer(double paneW, double paneH, int numPts, int starColor, int bgColr, Graphics drawG) {
    if (getClass() == ZoomStarFieldLayer.class) {
      initializeZoomStarFieldLayer(paneW, paneH, numPts, starColor, bgColr, drawG);
    }
  }

  protected void initializeZoomStarFieldLayer(double paneW, double paneH, int numPts, int starColor, int bgColr, Graphics drawG) {
    age = 0;
    _drawG = drawG;
    _starPoints = new PointArray();
    _starColors = new IntArray();
    for (int n = 0; n < numPts; n++) {
      _starPoints.set(n, Point2d.getTempPoint(Math.random() * paneW - paneW / 2, Math.random() * paneH - paneH / 2));
      // Each star's colour lies between 50% and 100% of the way from the background colour to the
      // star colour.
      _starColors.set(n, ColorTools.blend(bgColr, starColor, Math.random() * 0.5 + 0.5));
    }
  }

  public void step(double ageRate) {
    age += 1 * ageRate;
  }

  public void updateRender(double starScl, CGPoint discCenterSrc, double discRadSrc, DisplayObject formRef, double viewW, double viewH, boolean doPruning) {
    boolean doDiscBoundsCheck;
    // An infinite disc radius disables the disc and form tests even when pruning is on.
    if (doPruning && discRadSrc != Double.POSITIVE_INFINITY) {
      doDiscBoundsCheck = true;
    } else {
      doDiscBoundsCheck = false;
    }
    // The disc is converted into unscaled star coordinates so it can be compared with raw points.
    // With starScl 2, for example, radius 100 becomes 50.
    CGPoint discCenter = Point2d.scale(discCenterSrc, 1 / starScl);
    double discRad = 1 * discRadSrc / starScl;
    // sr is the diamond's half-width in screen units, applied after points are scaled, so star
    // size does not grow with depth.
    final double sr = 2.0;
    int i = 0;
    int ll = _starPoints.length;
    double fx = viewW / 2;
    double fy = viewH / 2;
    double ds = 1.0;

    // iterate backwards so stars pruned off-view can be spliced out safely
    for (int n = ll - 1; n >= 0; n--) {
      CGPoint srcPt = _starPoints.get(n);
      // A star outside the view is spliced from both parallel arrays so they stay aligned. With
      // view width 800 and starScl 3, for example, a star at x 150 maps to 450, beyond 400, and is
      // removed.
      if (doPruning && !(Math.abs(srcPt.x * starScl) < viewW / 2 && Math.abs(srcPt.y * starScl) < viewH / 2)) {
        _starPoints.splice(n, 1);
        _starColors.splice(n, 1);
      } else {
        // This cheap square test runs first, so the costlier hitTestPoint is only called for stars
        // near the disc.
        if (!doDiscBoundsCheck || Math.abs(srcPt.x - discCenter.x) < discRad && Math.abs(srcPt.y - discCenter.y) < discRad) {
          CGPoint pt = Point2d.scale(srcPt, starScl);
          boolean hitTestResult = false;
          if (doDiscBoundsCheck) {
            // Points are centred on the origin, so adding half the view size shifts them into the
            // form's top-left-based coordinates.
            hitTestResult = formRef.hitTestPoint((pt.x + fx) * ds, (pt.y + fy) * ds, true);
          }
          if (!doDiscBoundsCheck || hitTestResult) {
            // Each star uses its own colour with the layer's current alpha, set by setAlpha from
            // the owning field.
            _drawG.beginFill(_starColors.get(n), _alphaVal);
            _drawG.moveTo(pt.x, pt.y - sr);
            _drawG.lineTo(pt.x + sr, pt.y);
            _drawG.lineTo(pt.x, pt.y + sr);
            _drawG.lineTo(pt.x - sr, pt.y);
          }
        }
        i++;
      }

    }
  }

  public void setAlpha(double alph) {
    _alphaVal = alph;
  }

}
