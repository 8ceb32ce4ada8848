/*
 * Draws a shadow as a grid of triangles laid over a hill surface. Initialization builds NUM_BANDS
 * + 1 rows of NUM_PTS_X points spread across width w, then splits every grid cell into two
 * one-sided triangles that draw into the element's graphics. setThickness spaces the rows in y.
 * updateRender stretches and shifts x, asks the $_W handler for the surface z at each point, adds
 * the z offset, projects the point and then redraws all triangles. Opacity is half the intro
 * progress.
 */
package com.melneria.metamorphabet.mirror.Letters.W.wagon;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.W.$_W;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class W_letterShadow extends ThreeDeeElement {
  CustomArray<ThreeDeeLooseShape> shadowWedges;
  private CustomArray<CustomArray<ThreeDeePoint>> _pointBands;
  /**
   * 12 points across give 11 cells per band.
   */
  final int NUM_PTS_X = 12;
  final int NUM_BANDS = 5;
  private int _color;
  private $_W _hillShadowHandler;
  private double _zOffset;

  public W_letterShadow() {
  }
  public W_letterShadow (ThreeDeePoint floorPt, double w, int colr, $_W hillShadowHandler) {
    if (this.getClass() == W_letterShadow.class) {
      this.initializeW_letterShadow(floorPt, w, colr, hillShadowHandler);
    }
  }
  protected void initializeW_letterShadow (ThreeDeePoint floorPt, double w, int colr, $_W hillShadowHandler) {
    super.initializeThreeDeeElement(floorPt);
    _pointBands = new CustomArray<CustomArray<ThreeDeePoint>> ();
    int p;
    // The loop runs to NUM_BANDS inclusive, giving 6 point rows that bound 5 bands.
    for (p = 0; p <= NUM_BANDS; p++) {
      CustomArray<ThreeDeePoint> bandPts = new CustomArray<ThreeDeePoint> ();
      for (int n = 0; n < NUM_PTS_X; n++) {
        double prog = n / (NUM_PTS_X - 1.0);
        // Points spread evenly across the width, e.g. w=110 gives x from -55 to 55 in steps of 10.
        double xVal = -w / 2.0 + w * prog;
        ThreeDeePoint pt = new ThreeDeePoint(anchorPoint, xVal);
        bandPts.push(pt);
      }
      _pointBands.set(p, bandPts);
    }
    shadowWedges = new CustomArray<ThreeDeeLooseShape> ();
    for (p = 0; p < NUM_BANDS; p++) {
      CustomArray<ThreeDeePoint> ptsTop = _pointBands.get(p), ptsBtm = _pointBands.get(p + 1);
      for (int n = 0; n < NUM_PTS_X - 1; n++) {
        // Each cell is split along the diagonal from bottom point n to top point n+1; both
        // triangles list their corners in the same turning direction in the x-y plane, so with
        // oneSided set they face the same way.
        ThreeDeeLooseShape sideA = new ThreeDeeLooseShape(new CustomArray(new ThreeDeePoint[]{ptsBtm.get(n), ptsTop.get(n + 1), ptsTop.get(n)})),
                           sideB = new ThreeDeeLooseShape(new CustomArray(new ThreeDeePoint[]{ptsBtm.get(n), ptsBtm.get(n + 1), ptsTop.get(n + 1)}));
        shadowWedges.push(sideA);
        shadowWedges.push(sideB);
      }
    }
    int wedgeCount = shadowWedges.getLength();
    for (int i = 0; i < wedgeCount; i++) {
      ThreeDeeLooseShape wedge = shadowWedges.get(i);
      wedge.setColor(colr);
      wedge.oneSided = true;
      wedge.setDrawTarget(graphics);
    }
    _color = colr;
    _hillShadowHandler = hillShadowHandler;
    _zOffset = 0;
    // Opacity starts at 0.5, the fully faded-in value.
    this.setFadeIn(1);
  }
  public void setThickness (double d) {
    for (int p = 0; p <= NUM_BANDS; p++) {
      CustomArray<ThreeDeePoint> bandPts = _pointBands.get(p);
      // Rows are centred on y=0, e.g. d=10 with 5 bands puts row 0 at 5 and row 5 at -5, 2 apart.
      double stripD = d / 2.0 - p * d / NUM_BANDS;
      for (int n = 0; n < NUM_PTS_X; n++) {
        ThreeDeePoint pt = bandPts.get(n);
        pt.y = stripD;
      }
    }
  }
  public void updateRender (ThreeDeeTransform trans, double xSq, double offsetX) {
    
    int bandCount = _pointBands.getLength();
    for (int i = 0; i < bandCount; i++) {
      CustomArray<ThreeDeePoint> ptBand = _pointBands.get(i);
      int ptCount = ptBand.getLength();
      
      for (int j = 0; j < ptCount; j++) {
        ThreeDeePoint pt = ptBand.get(j);
        // x is rebuilt from ix on every call, so stretching does not build up, e.g. ix=55,
        // xSq=0.5, offsetX=20 gives 47.5.
        pt.x = pt.ix * xSq + offsetX;
        
        // offsetX is taken back out for the lookup, so the hill z is sampled at the anchor x plus
        // the stretched position without the shift.
        double zVal = _hillShadowHandler.hillShadowZFunc(pt.x + anchorPoint.x - offsetX, pt.y);
        pt.z = _zOffset + zVal;
        pt.customLocate(trans);
      }
    }
    // All wedges share one graphics target, so it is cleared once and every wedge is redrawn after
    // all points are located.
    graphics.clear();
    
    int wedgeCount = shadowWedges.getLength();
    for (int i = 0; i < wedgeCount; i++) {
      shadowWedges.get(i).drawShape(false);
    }
    
  }
  public void setFadeIn (double introProg) {
    // Opacity goes from 0 at progress 0 to 0.5 at progress 1.
    alpha = 0.5 * introProg;
  }
  public void setZOffset (double zOffset) {
    _zOffset = zOffset;
  }
}
