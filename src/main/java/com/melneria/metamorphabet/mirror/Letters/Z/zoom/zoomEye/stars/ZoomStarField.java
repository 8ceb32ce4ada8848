/*
 * Renders a star field as six layers of five random stars each, all drawing into this part's
 * single graphics. Each step ages every layer by one, and its alpha follows an S-curve of age over
 * fadeRange. Ages are staggered so the layers fade at different times. updateRender clears the
 * graphics once and then lets each layer draw, scaled by the anchor's current depth.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye.stars;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;

public class ZoomStarField extends ThreeDeePart {

  CustomArray<ZoomStarFieldLayer> panes;

  private double _paneW;
  private double _paneH;
  final int starsPerPane = 5;
  private int _starColor;
  private int _bgColr;
  private final int NUM_LAYERS = 6;
  final double fadeRange = 200.0;

  public ZoomStarField() {
    super();
  }

  public ZoomStarField(ThreeDeePoint aPt, double fullDist, double paneW, double paneH, int starColr, int bgColr, double initSync) {
    super();
    if (getClass() == ZoomStarField.class) {
      initializeZoomStarField(aPt, fullDist, paneW, paneH, starColr, bgColr, initSync);
    }
  }

  protected void initializeZoomStarField(ThreeDeePoint aPt, double fullDist, double paneW, double paneH, int starColr, int bgColr, double initSync) {
    super.initializeThreeDeePart(aPt);
    // Panes are enlarged by 1/fullDepth in local units so they cover paneW × paneH once scaled by
    // that depth. For example, perspex 500 and fullDist 1000 give 0.5, so an 800-wide pane becomes
    // 1600 units.
    double fullDepth = aPt.perspex / fullDist;
    _paneW = paneW;
    _paneH = paneH;
    _starColor = starColr;
    _bgColr = bgColr;
    panes = new CustomArray<>();
    // With six layers and fadeRange 200, starting ages are initSync plus 0, 66.7, 133.3, 200,
    // 266.7 and 333.3.
    for (int n = 0; n < NUM_LAYERS; n++) {
      ZoomStarFieldLayer newPane = new ZoomStarFieldLayer(_paneW / fullDepth,
                                                          _paneH / fullDepth,
                                                          starsPerPane,
                                                          _starColor,
                                                          _bgColr,
                                                          graphics);
      panes.push(newPane);
      // stagger the layers' ages so their fades are out of phase
      newPane.age = n / (double)NUM_LAYERS * fadeRange * 2 + initSync;
    }
  }

  public void step() {
    int paneCount = panes.getLength();
    for (int n = 0; n < paneCount; n++) {
      ZoomStarFieldLayer pane = panes.get(n);
      pane.step(1);
      // The alpha input grows without bound as age rises. A layer at age 100, for example, passes
      // 0.5 to scurve.
      pane.setAlpha(Curves.scurve(pane.age / fadeRange));
    }
  }

  public void updateRender(CGPoint discCenter, double discRad, DisplayObject formRef, boolean doPruning) {
    double scl = anchorPoint.depth;
    // Clearing happens here rather than in the layers because every layer draws into this same
    // graphics object.
    graphics.clear();
    int paneCount = panes.getLength();
    for (int n = 0; n < paneCount; n++) {
      ZoomStarFieldLayer pane = panes.get(n);
      // The unscaled pane size is passed as the view size for pruning and for offsetting hit
      // tests.
      pane.updateRender(scl, discCenter, discRad, formRef, _paneW, _paneH, doPruning);
    }
  }

}
