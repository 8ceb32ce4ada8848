/*
 * Draws a cylinder whose two end discs and connecting side band are rendered as flat 2D shapes.
 * After the parent cylinder is set up, an extra depth container is added as a child, and the join
 * shape is moved to child index 3. On each render, both discs are located and rendered first. Only
 * the disc facing the viewer is shown, and the join's filled outline is then traced around the
 * near halves of both projected ellipses. Subclasses must call initializeHollowCylinder
 * themselves, because the constructors run it only for this exact class.
 */
package com.melneria.metamorphabet.mirror.Letters.K.knight;

import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class HollowCylinder extends ThreeDeeCylinder {

  public DepthContainer innerContainer;

  public HollowCylinder() {}

  public HollowCylinder(ThreeDeePoint aPt, double r, double lngth) {
    this(aPt, r, lngth, null);
  }

  public HollowCylinder(ThreeDeePoint aPt, double r, double lngth, Vector3D orientVec) {
    // The exact-class check stops a subclass from being initialized twice, so a subclass
    // constructor must call its own initializer.
    if (this.getClass() == HollowCylinder.class) {
      initializeHollowCylinder(aPt, r, lngth, orientVec);
    }
  }

  protected void initializeHollowCylinder(ThreeDeePoint aPt, double r, double lngth) {
    initializeHollowCylinder(aPt, r, lngth, null);
  }

  protected void initializeHollowCylinder(ThreeDeePoint aPt, double r, double lngth, Vector3D orientVec) {
    super.initializeThreeDeeCylinder(aPt, r, lngth, orientVec);
    innerContainer = new DepthContainer();
    addChild(innerContainer);
    // move the 'join' (fill between the discs) to child index 3
    setChildIndex(join, 3);
  }

  public void customRender(ThreeDeeTransform renderArg) {
    disc1.customLocate(renderArg);
    disc1.customRender(renderArg);
    disc2.customLocate(renderArg);
    disc2.customRender(renderArg);

    // The side checks have opposite signs, so at most one cap is visible, depending on which end
    // faces the viewer.
    disc1.setVisible(disc1.getSideCheck() == 1);
    disc2.setVisible(disc2.getSideCheck() == -1);

    double rote = disc2.rote;
    // The on-screen radius is the disc radius scaled by its projected depth. The offsets below
    // point along the disc's rote turned by a quarter turn, which gives the two silhouette edge
    // points of each ellipse.
    double rDist1 = disc1.r * disc1.getDepth();
    double rDist2 = disc2.r * disc2.getDepth();
    double rAng1 = disc1.rote + Math.PI / 2;
    double rAng2 = disc2.rote + Math.PI / 2;
    double rdx1 = Math.cos(rAng1) * rDist1;
    double rdx2 = Math.cos(rAng2) * rDist2;
    double rdy1 = Math.sin(rAng1) * rDist1;
    double rdy2 = Math.sin(rAng2) * rDist2;

    Graphics g = join.graphics;
    g.clear();
    g.beginFill(joinColor);
    g.moveTo(disc1.anchorPoint.vx + rdx1, disc1.anchorPoint.vy + rdy1);
    g.lineTo(disc2.anchorPoint.vx + rdx2, disc2.anchorPoint.vy + rdy2);

    int numArcPts = 12;
    // Twelve interior points sweep half of disc2's ellipse. For n=0, frac=1/13 and
    // ang=-PI/2+PI/13, and the endpoints are left to the straight lineTo calls. Both arcs use
    // disc2's rote.
    for (int n = 0; n < numArcPts; n++) {
      double frac = (double)(n + 1) / (numArcPts + 1);
      double ang = -Math.PI / 2 + Math.PI * frac;
      double px = Math.cos(ang) * rDist2 * disc2.squish;
      double py = Math.sin(ang) * rDist2;
      g.lineTo(disc2.anchorPoint.vx + Math.cos(rote) * px + Math.sin(rote) * py, disc2.anchorPoint.vy + Math.sin(rote) * px - Math.cos(rote) * py);
    }

    g.lineTo(disc2.anchorPoint.vx - rdx2, disc2.anchorPoint.vy - rdy2);
    g.lineTo(disc1.anchorPoint.vx - rdx1, disc1.anchorPoint.vy - rdy1);

    for (int n = 0; n < numArcPts; n++) {
      double frac = (double)(n + 1) / (numArcPts + 1);
      double ang = Math.PI / 2 + Math.PI * frac;
      // Negating px mirrors the sweep, so this arc traces the opposite half of disc1's ellipse and
      // closes the outline back at the starting edge point.
      double px = -Math.cos(ang) * rDist1 * disc1.squish;
      double py = Math.sin(ang) * rDist1;
      g.lineTo(disc1.anchorPoint.vx + Math.cos(rote) * px + Math.sin(rote) * py, disc1.anchorPoint.vy + Math.sin(rote) * px - Math.cos(rote) * py);
    }

    g.lineTo(disc1.anchorPoint.vx + rdx1, disc1.anchorPoint.vy + rdy1);

    g.endFill();

  }

}
