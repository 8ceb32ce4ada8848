/*
 * Draws one sock as a striped 3D tube laid along a Bezier path, plus an end disc filled on a
 * separate clip. Each frame, updateRender blends two per-ring data arrays by a slide progress,
 * where each point holds a fraction of the sock's length, a radius and a sideways offset, and
 * places each ring at that distance along the path. The stripe bands are then split between two
 * clips by their position in the band order, and the disc edge is filled with the inner color.
 */
package com.melneria.metamorphabet.mirror.Letters.S.sock;

import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.Letters.S.ThreeDeeStripedTube;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeVirtualDiscFixedArc;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointAngleBatch;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class SockRender extends ThreeDeePart {
  
  ThreeDeeStripedTube form;
  ThreeDeeVirtualDiscFixedArc endDisc;
  BezierPointAngleBatch pointAngleBatch;
  private Point3dArray _sockDataA;
  private Point3dArray _sockDataB;
  private int _numSegs;
  private int _innerColor;

  public SockRender () { }
  public SockRender (ThreeDeePoint aPt, int numSegs, int numDiscPts, Point3dArray sockDataA, Point3dArray sockDataB, int numStripes, int initStripeIndx, IntArray stripeColors, int innerColr, boolean sideFlip) {
    super();
    // Initialization runs here only for an exact SockRender, so a subclass must call
    // initializeSockRender itself.
    if (this.getClass() == SockRender.class) { initializeSockRender(aPt, numSegs, numDiscPts, sockDataA, sockDataB, numStripes, initStripeIndx, stripeColors, innerColr, sideFlip); }
  }
  protected void initializeSockRender(ThreeDeePoint aPt, int numSegs, int numDiscPts, Point3dArray sockDataA, Point3dArray sockDataB, int numStripes, int initStripeIndx, IntArray stripeColors, int innerColr, boolean sideFlip) {
    super.initializeThreeDeePart(aPt);
    _numSegs = numSegs;
    
    _sockDataA = sockDataA;
    _sockDataB = sockDataB;
    
    _innerColor = innerColr;
    
    // numSegs + 1 rings, matching the loop in updateRender that reads sock data indices 0 to
    // numSegs, so both data arrays need at least that many points.
    form = new ThreeDeeStripedTube(anchorPoint, numSegs + 1, numDiscPts);
    endDisc = new ThreeDeeVirtualDiscFixedArc(anchorPoint, 1, numDiscPts);
    
    form.setColor(0xFFFFFF);
    form.addStripes(numStripes, initStripeIndx, stripeColors);
    
    form.initSegmentBreaksByColor();
    
    pointAngleBatch = new BezierPointAngleBatch(numSegs + 1, true);
    
  }
  
  public DisplayObject getForm() {
    return form;
  }
  
  public void step() {
    
  }

  public void updateRender(Shape drawClipA, Shape drawClipB, Shape behindClip, BezierPath renderPath, double lngth, double initDist, double endDist, boolean flipDir, double slideProg, ThreeDeeTransform trans) {

    // The sock's base distance along the path moves from initDist to endDist as slideProg goes
    // from 0 to 1.
    double midDist = Globals.blendFloats(initDist, endDist, slideProg);
    
    int n = 0;
    for (n = 0; n <= _numSegs; n++) {
      Point3d ptData = Point3d.blend(_sockDataA.get(n), _sockDataB.get(n), slideProg);
      double dFrac = ptData.x;
      // With flipDir the sock runs the other way along the path: a fraction of 0.2 becomes 0.8.
      if (flipDir) { dFrac = 1 - dFrac; }
      double r = ptData.y;
      double yOff = ptData.z;
      double dist = midDist + lngth * dFrac;
      PointAnglePair ptAng = renderPath.getNormalizedPointAndAngleAtDistance(dist);
      form.setSegRad(n, r);
      // The offset is applied along the path's normal (-sin, cos) in the x–z plane, and the ring
      // faces along the tangent.
      form.setSegPos(n, ptAng.pt.x - yOff * Math.sin(ptAng.ang), 0, ptAng.pt.y + yOff * Math.cos(ptAng.ang));
      form.setSegOrient(n, new Vector3D(Math.cos(ptAng.ang), 0, Math.sin(ptAng.ang)));
      // The first ring also places the end disc, so the disc closes that end of the tube.
      if (n == 0) {
        endDisc.setRad(r);
        endDisc.setPos(ptAng.pt.x - yOff * Math.sin(ptAng.ang), 0, ptAng.pt.y + yOff * Math.cos(ptAng.ang));
        endDisc.setOrientation(new Vector3D(Math.cos(ptAng.ang), 0, Math.sin(ptAng.ang)));
      }
    }
    form.customLocate(trans);
    
    // draw bands
    form.prepareRangeRender(trans);
    int numStripes = form.getNumGroupedSegments();
    for (n = 0; n < numStripes; n++) {
      int i = (flipDir) ? (numStripes - n - 1) :  n;
      // Bands in the first half of the drawing order go to drawClipB and the rest to drawClipA:
      // with 5 bands, n = 0, 1, 2 go to B and n = 3, 4 to A.
      Graphics g = (n < numStripes / 2.0 ? drawClipB.graphics : drawClipA.graphics);
      form.renderSegmentFromIndexToGraphics(g, i);
    }
    form.customRender(trans, -1);
    
    endDisc.customLocate(trans);
    endDisc.updateForRender(trans, true);
    behindClip.graphics.beginFill(_innerColor);
    // The disc outline is filled with the inner color on the behind clip, beneath the tube bands.
    DrawUtil.drawPointCircuit(behindClip.graphics, endDisc.getEdgePoints().getPoints());
    
  }

}
