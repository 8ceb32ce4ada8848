/*
 * Builds one flat strand of hair as a 3D element and redraws it each frame as a filled 2D shape.
 * The initializer places six points on an arc of the head circle and nine points along a Bezier
 * path that starts at the arc's first point. customRender projects both point sets, then finds the
 * arc point that lies farthest from the anchor on screen. It uses that point to split the fill
 * between a front container and a back container. The containers' infinite depths keep one part
 * above, and the other below, the rest of the scene.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class LongSectionStatic extends ThreeDeeElement {
  public DepthContainer foreClip;
  public DepthContainer aftClip;
  ThreeDeePointSet perimPoints;
  ThreeDeePointSet strandPoints;
  public LongSectionStatic() {}
  public LongSectionStatic(ThreeDeePoint aPt, BezierPath bezierPath, double headR, int side) {
    // subclasses run their own initializer chain
    if (getClass() == LongSectionStatic.class) {
      // The guard leaves setup to a subclass, which must call initializeLongSectionStatic itself
      // before the element is rendered.
      initializeLongSectionStatic(aPt, bezierPath, headR, side);
    }
  }
  protected void initializeLongSectionStatic(ThreeDeePoint aPt, BezierPath bezierPath, double headR, int side) {
    super.initializeThreeDeeElement(aPt);
    // The arc starts at 60 degrees and spans perimArcRange radians, split evenly over the
    // perimeter points.
    final double perimArcRange = 1.2566370614359172;
    final double perimArcInit = Math.PI / 3;
    perimPoints = ThreeDeePointSet.make(anchorPoint, NUM_PERIM_POINTS, true);
    strandPoints = ThreeDeePointSet.make(anchorPoint, NUM_STRAND_POINTS, true);
    foreClip = new DepthContainer();
    aftClip = new DepthContainer();
    foreClip.setDepth(Double.POSITIVE_INFINITY);
    aftClip.setDepth(Double.NEGATIVE_INFINITY);
    int n;
    double ang;
    for (n = 0; n < NUM_PERIM_POINTS; n++) {
      // The fraction n/5 runs 0, 0.2, …, 1, so n=0 sits at exactly PI/3 and n=5 at PI/3 +
      // perimArcRange.
      ang = perimArcInit + ((double)n / (double)(NUM_PERIM_POINTS - 1)) * perimArcRange;
      // Multiplying y by side mirrors the arc onto one side of the head; every perimeter point
      // sits at z = 1.
      perimPoints.setPoint(n, Math.cos(ang) * headR, Math.sin(ang) * headR * side, 1.0);
    }
    // The strand's root is the arc's first point, the same spot as perimPoints index 0.
    CGPoint basePt = Point2d.getTempPoint(Math.cos(perimArcInit) * headR, Math.sin(perimArcInit) * headR * side);
    double rawFrac;
    CGPoint pt;
    for (n = 0; n < NUM_STRAND_POINTS; n++) {
      rawFrac = (double)n / (double)(NUM_STRAND_POINTS - 1);
      pt = bezierPath.getNormalizedPointAtFrac(rawFrac);
      // The path's x pushes outward along x from the root, and its y becomes negative z, so the
      // curve hangs in the x–z plane at the root's fixed y.
      strandPoints.setPoint(n, basePt.x + pt.x, basePt.y, -pt.y);
    }
    strandPoints.fuseInitCoords();
    // The middle arc point serves for depth sorting, which is index 3 when the set holds six
    // points.
    depthPoint = perimPoints.get(Globals.round(perimPoints.getLength() / 2.0));
  }
  public void customRender(ThreeDeeTransform trans) {
    int n;
    ThreeDeePoint pt3d;
    // Every point must be located before any screen coordinate below is read.
    for (n = 0; n < NUM_PERIM_POINTS; n++) {
      pt3d = perimPoints.get(n);
      pt3d.customLocate(trans);
    }
    for (n = 0; n < NUM_STRAND_POINTS; n++) {
      pt3d = strandPoints.get(n);
      pt3d.customLocate(trans);
    }
    int outerMostIndex = 0;
    ThreeDeePoint outerMostPt;
    double outerMostDist = 0.0;
    outerMostPt = perimPoints.get(outerMostIndex);
    // Distance is measured in projected screen coordinates, so the outermost point changes as the
    // head turns.
    outerMostDist = Globals.pyt(outerMostPt.vx - anchorPoint.vx, outerMostPt.vy - anchorPoint.vy);
    double dist;
    for (n = 1; n < NUM_PERIM_POINTS; n++) {
      pt3d = perimPoints.get(n);
      dist = Globals.pyt(pt3d.vx - anchorPoint.vx, pt3d.vy - anchorPoint.vy);
      if (dist > outerMostDist) {
        outerMostDist = dist;
        outerMostIndex = n;
      }
    }
    foreClip.graphics.clear();
    aftClip.graphics.clear();
    // An interior outermost point marks the silhouette. Arc points from 0 up to it go in front,
    // and the rest go behind.
    if (outerMostIndex != 0 && outerMostIndex != NUM_PERIM_POINTS - 1) {
      drawStrand(foreClip.graphics, 0, outerMostIndex);
      drawStrand(aftClip.graphics, outerMostIndex, NUM_PERIM_POINTS - 1);
    } else {
      ThreeDeePoint firstPt = perimPoints.get(0);
      ThreeDeePoint lastPt = perimPoints.get(NUM_PERIM_POINTS - 1);
      // If an end point is outermost, the whole strand goes in front only when the arc ends lie
      // above the anchor on screen on average.
      boolean isFore = (firstPt.py + lastPt.py) / 2.0 < anchorPoint.py;
      drawStrand(isFore ? foreClip.graphics : aftClip.graphics, 0, NUM_PERIM_POINTS - 1);
    }
  }
  /**
   * Traces a closed outline. It goes out along the strand offset toward arc point iA, back along
   * it offset toward iB, then along the arc from iB-1 down to iA. The offsets fade toward the tip,
   * so the band narrows from the arc's width to the strand line.
   */
  private void drawStrand(Graphics g, int iA, int iB) {
    g.beginFill(0xffffff);
    ThreeDeePoint perimPtA = perimPoints.get(iA);
    ThreeDeePoint perimPtB = perimPoints.get(iB);
    ThreeDeePoint strandBasePt = strandPoints.get(0);
    CGPoint offsetA = Point2d.getTempPoint(perimPtA.vx - strandBasePt.vx, perimPtA.vy - strandBasePt.vy);
    CGPoint offsetB = Point2d.getTempPoint(perimPtB.vx - strandBasePt.vx, perimPtB.vy - strandBasePt.vy);
    // Adding offsetA to the root puts the pen exactly on arc point iA.
    g.moveTo(strandBasePt.vx + offsetA.x, strandBasePt.vy + offsetA.y);
    int n;
    double frac;
    ThreeDeePoint pt3d;
    for (n = 1; n < NUM_STRAND_POINTS; n++) {
      // The eased argument falls from 1 at the root to 0 at the tip, which controls how fast the
      // band tapers.
      frac = Curves.easeOut(Curves.easeOut(1.0 - (double)n / (double)(NUM_STRAND_POINTS - 1)));
      pt3d = strandPoints.get(n);
      g.lineTo(pt3d.vx + offsetA.x * frac, pt3d.vy + offsetA.y * frac);
    }
    for (n = NUM_STRAND_POINTS - 1; n >= 0; n--) {
      frac = Curves.easeOut(Curves.easeOut(1.0 - (double)n / (double)(NUM_STRAND_POINTS - 1)));
      pt3d = strandPoints.get(n);
      g.lineTo(pt3d.vx + offsetB.x * frac, pt3d.vy + offsetB.y * frac);
    }
    for (n = iB - 1; n >= iA; n--) {
      pt3d = perimPoints.get(n);
      g.lineTo(pt3d.vx, pt3d.vy);
    }
  }

  private static final int NUM_PERIM_POINTS = 6;
  private static final int NUM_STRAND_POINTS = 9;
}
