/*
 * Draws the matrix's current render nodes as filled circles, projected through the anchor point's
 * depth and screen position with x mirrored. Each circle goes either to this part's own graphics
 * or to an outer layer. When shadows are on, it also draws one floor ellipse per column into a
 * shadow layer. updateRender clears and redraws everything on each call, so the matrix should be
 * stepped and the anchor located first. hitsRenderNode uses the same projection to test touches.
 */
package com.melneria.metamorphabet.mirror.Letters.D.dayDream;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.misc.CircleNode;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Maths;

public class DayDreamRender2d extends ThreeDeePart {

  private DayDreamMatrix _matrix;
  private Shape shadowLayer;
  private Shape _outerNodeLayer;
  private double _xThresh; //where to not render; rather, pass on to outer layer
  private int _cloudColor, _shadowColor, _floorShadowColor;
  /**
   * Largest shadow radius per column, indexed by node.col, with one slot per matrix column.
   */
  private FloatArray _shadowRads;
  private DepthContainer _outerLayer;
  private boolean _doShadows;

  public DayDreamRender2d() {}
  public DayDreamRender2d(ThreeDeePoint aPt, DayDreamMatrix matrix, DepthContainer outerLayer, DepthContainer shadowShell, double xThresh, int cloudColr, int shadowColr, int floorShadowColor, boolean doShadows) {
    if (getClass() == DayDreamRender2d.class) {
      initializeDayDreamRender2d(aPt, matrix, outerLayer, shadowShell, xThresh, cloudColr, shadowColr, floorShadowColor, doShadows);
    }
  }
  protected void initializeDayDreamRender2d(ThreeDeePoint aPt, DayDreamMatrix matrix, DepthContainer outerLayer, DepthContainer shadowShell, double xThresh, int cloudColr, int shadowColr, int floorShadowColor, boolean doShadows) {
    super.initializeThreeDeePart(aPt);
    _matrix = matrix;
    _outerLayer = outerLayer;
    _xThresh = xThresh;
    _cloudColor = cloudColr;
    _shadowColor = shadowColr;
    _floorShadowColor = floorShadowColor;
    _doShadows = doShadows;

    if (_doShadows) {
      shadowLayer = new Shape();
      // shadowLayer and _shadowRads are created only when shadows are on, so every use of them is
      // guarded by _doShadows.
      shadowShell.addBgClip(shadowLayer);
    }
    _outerNodeLayer = new Shape();
    outerLayer.addBgClip(_outerNodeLayer);
    int numCols = _matrix.numCols;
    if (_doShadows) {
      _shadowRads = new FloatArray();
      for (int p = 0; p < numCols; p++) {
        _shadowRads.set(p, 0.0);
      }
    }
  }

  public void updateRender(boolean pushFormsToOutside) {
    CustomArray<CircleNode> allCircleNodes = _matrix.getRenderNodes();
    int numNodes = _matrix.getNumRenderNodes();
    CircleNode node;
    int p, numCols = 0, finalColr;
    // The per-column shadow maxima restart from zero each frame.
    if (_doShadows) {
      numCols = _matrix.numCols;
      for (p = 0; p < numCols; p++) {
        _shadowRads.set(p, 0.0);
      }
    }

    Graphics innerGraphics = this.graphics;
    Graphics outerGraphics = _outerNodeLayer.graphics;
    innerGraphics.clear();
    outerGraphics.clear();
    double dpth = anchorPoint.depth;
    double avx = anchorPoint.vx;
    double avy = anchorPoint.vy;
    double vx, vy, rad, tintVal, shadowRad;
    Graphics g;

    for (p = 0; p < numNodes; p++) {
      node = allCircleNodes.get(p);

      // x is negated, so larger matrix x lands further left on screen; positions and radius all
      // scale by depth.
      vx = -node.x * dpth + avx;
      vy = node.y * dpth + avy;
      rad = node.r * dpth;

      tintVal = node.localTintVal;
      // The tint is divided by 7 before blending, so a tint of 1 passes about 0.14 as the blend
      // amount.
      finalColr = ColorTools.blend(_cloudColor, _shadowColor, tintVal / 7);

      // A node goes to the outer layer when pushFormsToOutside is set or its x is past _xThresh.
      g = (!pushFormsToOutside && !(node.x > _xThresh)) ? innerGraphics : outerGraphics;
      g.beginFill(finalColr);
      // Circle resolution grows with radius, from 0.25 at radius 0 to 1.0 at radius 50.
      g.setCircleResolution(0.25 + rad / 50 * 0.75);
      g.drawCircle(vx, vy, rad);

       if (_doShadows) {

      // With a matrix height of 800 and y of 450, the eased input is 1 - (800 - 450 - 100) / 500 =
      // 0.5.
      shadowRad = node.r * Curves.easeOut(Maths.zeroToOne(1-(_matrix.matrixHeight-node.y-100.0)/500.0)); //ease the edges, then still modulate on the basis of empty space overhead
      if (shadowRad > 0) {
        _shadowRads.set(node.col, Globals.max(_shadowRads.get(node.col), shadowRad));
      } }
    }

    if (_doShadows) {
    shadowLayer.graphics.clear();
    for (p = 0; p < numCols; p++) {
      if (_shadowRads.get(p) > 0.0) {
        // The row-0 cell's x stands in for the whole column's position.
        node = _matrix.getCell(0, p);
        vx = -node.x * dpth + avx;//shadows are at the very bottom
        vy = avy + _matrix.matrixHeight * dpth;
        // The ellipse is twice the column's largest shadow radius wide at this depth, and 30% of
        // that tall.
        double w = _shadowRads.get(p) * dpth * 2;
        double h = w * 0.3;
        shadowLayer.graphics.beginFill(_floorShadowColor);
        shadowLayer.graphics.setCircleResolution(0.25 + w / 2 / 50 * 0.75);
       shadowLayer.graphics.drawEllipse(vx - w/2, vy - h/2, w, h);
      }
    } }
  }

  public boolean hitsRenderNode(double tx, double ty) {
    CustomArray<CircleNode> allRenderNodes = _matrix.getRenderNodes();
    int renderNodeCount = _matrix.getNumRenderNodes();
    double dpth = anchorPoint.depth;
    double avx = anchorPoint.vx;
    double avy = anchorPoint.vy;
    for (int p = 0; p < renderNodeCount; p++) {
      CircleNode node = allRenderNodes.get(p);
      double vx = -node.x * dpth + avx;
      double vy = node.y * dpth + avy;
      double rad = node.r * dpth;
      // Returns true at the first node whose Globals.pyt of the offsets is below its projected
      // radius; with no render nodes, the result is false.
      if (Globals.pyt(tx - vx, ty - vy) < rad) {
        return true;
      }
    }
    return false;
  }
}
