/*
 * Holds one projected wing triangle for a frame: three screen points, a facing flag that picks the
 * draw layer, and a fill colour, all replaced by update.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs.butterfly;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;

public class ButterflyRenderTriangle {
  public CGPoint ptA;
  public CGPoint ptB;
  public CGPoint ptC;
  public int sideFacing;
  public int colr;
  
  public ButterflyRenderTriangle() {
    if (getClass() == ButterflyRenderTriangle.class) {
      initializeButterflyRenderTriangle();
    }
  }
  protected void initializeButterflyRenderTriangle() {  }
  public void update(CGPoint newPtA, CGPoint newPtB, CGPoint newPtC, int sideFace, int newColr) {
    // The current point is passed to Point2d.match along with the new one, and the result is
    // stored back in the field.
    ptA = Point2d.match(ptA, newPtA);
    ptB = Point2d.match(ptB, newPtB);
    ptC = Point2d.match(ptC, newPtC);
    sideFacing = sideFace;
    colr = newColr;
  }
}
