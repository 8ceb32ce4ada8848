/*
 * Keeps a point fixed relative to a Bezier outline as the outline changes shape. At setup the
 * outline fraction nearest a given position is found, and the position's offset from that outline
 * point is stored in the outline's local frame at that spot. Each later query looks up the same
 * fraction on the current outline, rotates the stored offset by the new local angle and adds it
 * on. An initializer must run before either getter, because it creates the two reused result
 * pairs.
 */
package com.melneria.metamorphabet.mirror.shared.creature.fuzz;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.PointDistroHandler;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

/**
 * With an unchanged outline a query gives back the original pos with angle 0, because the offset
 * is rotated by minus the stored angle and then by the same angle again.
 */
public class AttachmentDataPerimeter {
	
	/**
	 * Result object handed back by every query; each call overwrites it, so callers must copy
	 * anything they need to keep.
	 */
	PointAnglePair _finalReturnCoords;
	/**
	 * Scratch pair that both getters fill before getFinalCoords reads it.
	 */
	PointAnglePair tempReturnPtAnglePair;
	
	/**
	 * Fraction along the outline, and the outline angle at that fraction when set up.
	 */
	double _perimeterFrac, _perimeterRotation;
	/**
	 * Offset from the outline point to pos, in the outline's local frame.
	 */
	CGPoint _perimeterOffset;

  public static boolean doTrace = false;
  public AttachmentDataPerimeter() {  //  note: you should probably use the other constructor ya dingus
  }
  public AttachmentDataPerimeter(BezierPath guideShape, CGPoint pos) {
    this(guideShape, pos, 0, 1);
  }
  public AttachmentDataPerimeter(BezierPath guideShape, CGPoint pos, double initFrac) {
    this(guideShape, pos, initFrac, 1);
  }
  public AttachmentDataPerimeter(BezierPath guideShape, CGPoint pos, double initFrac, double fracRange) {
    this(guideShape, pos, initFrac, fracRange, false);
  }
  public AttachmentDataPerimeter(BezierPath guideShape, CGPoint pos, double initFrac, double fracRange, boolean snapToSurface) {
    // Runs the setup only for this exact class, so a subclass must call the initializer itself.
    if (getClass() == AttachmentDataPerimeter.class) {
      initializeAttachmentDataPerimeter(guideShape, pos, initFrac, fracRange, snapToSurface);
    }
  }
  protected void initializeAttachmentDataPerimeter(BezierPath guideShape, CGPoint pos) {
    initializeAttachmentDataPerimeter(guideShape, pos, 0, 1);
  }
  protected void initializeAttachmentDataPerimeter(BezierPath guideShape, CGPoint pos, double initFrac) {
    initializeAttachmentDataPerimeter(guideShape, pos, initFrac, 1);
  }
  protected void initializeAttachmentDataPerimeter(BezierPath guideShape, CGPoint pos, double initFrac, double fracRange) {
    initializeAttachmentDataPerimeter(guideShape, pos, initFrac, fracRange, false);
  }
  protected void initializeAttachmentDataPerimeter(BezierPath guideShape, CGPoint pos, double initFrac, double fracRange, boolean snapToSurface) {
    // Searches initFrac..initFrac+fracRange of the outline for the fraction nearest pos.
    _perimeterFrac = BezierUtil.getClosestFracToCoords(guideShape, pos, 200, 16, false, initFrac, fracRange);
    PointAnglePair perimPtAng = guideShape.getPointAndAngleAtFrac(_perimeterFrac);
    // With snapToSurface the offset comes from Point2d.getTempPoint() instead of from pos, so pos
    // only picks the fraction.
    CGPoint point = (snapToSurface) ? Point2d.getTempPoint() : Point2d.subtract(pos, perimPtAng.pt);
    _perimeterRotation = perimPtAng.ang;
    // Rotating by minus the local angle stores the offset so that it can be turned back to match
    // the outline's later angle.
    _perimeterOffset = Point2d.match(_perimeterOffset, Point2d.rotate(point, -_perimeterRotation));
    _finalReturnCoords = new PointAnglePair(Point2d.getTempPoint(0, 0), 0);
    tempReturnPtAnglePair = new PointAnglePair(Point2d.getTempPoint(0, 0), 0);
  }
  /**
   * Swaps the fraction for the one the point distribution maps it to; done once, just after setup.
   */
  public void invertFracByPointDistro(PointDistroHandler pointDistro) {
    _perimeterFrac = pointDistro.getInvertedFrac(_perimeterFrac);
  }
  public PointAnglePair getCurrPointAndAngleFromBezierShape(BezierPath guideShape) {
    guideShape.configPointAndAngleAtFrac(_perimeterFrac, tempReturnPtAnglePair);
    return getFinalCoords(tempReturnPtAnglePair);
  }
  /**
   * Same lookup as the Bezier version but read from a sampled outline, so both sources give
   * matching results for the same fraction.
   */
  public PointAnglePair getCurrPointAndAngleFromPointSet(PointSet guideOutlinePoints) {
    PointSet.configPointAndAngleAtFrac(tempReturnPtAnglePair, guideOutlinePoints, _perimeterFrac, true);
    return getFinalCoords(tempReturnPtAnglePair);
  }
  private PointAnglePair getFinalCoords(PointAnglePair outlinePointAng) {
    CGPoint rotePoint = Point2d.rotate(_perimeterOffset, outlinePointAng.ang);
    _finalReturnCoords.pt = Point2d.match(_finalReturnCoords.pt, Point2d.getTempPoint(outlinePointAng.pt.x + rotePoint.x, outlinePointAng.pt.y + rotePoint.y));
    // The returned angle is the change since setup, not the outline's absolute angle.
    _finalReturnCoords.ang = outlinePointAng.ang - _perimeterRotation;
    return _finalReturnCoords;
  }
}
