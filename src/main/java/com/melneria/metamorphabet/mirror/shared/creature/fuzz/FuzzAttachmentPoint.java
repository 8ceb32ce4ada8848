/*
 * Places a fuzz strand's root on the screen, either at a fixed 2D spot or attached to a letter
 * outline in 3D. The 3D path runs init3dPerimeterAttach once, which builds the outline attachment
 * and a 3D point from the anchor, and then runs arrange3dPerimeterAttach or its point-set version
 * each frame. Those calls turn the outline point into 3D coordinates and project them through the
 * given transform. Screen position, rotation and scale are then read by the getters.
 */
package com.melneria.metamorphabet.mirror.shared.creature.fuzz;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.PointDistroHandler;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class FuzzAttachmentPoint {

	/**
	 * Reused object whose fields are written in place; callers holding it see later updates.
	 */
	CGPoint _screenPos;
	double _rotationOffset, _renderScale;
	ThreeDeePoint _arrangePoint;
	AttachmentDataPerimeter _perimeterAttachmentData;
	
  
  public FuzzAttachmentPoint() {
    if (getClass() == FuzzAttachmentPoint.class) {
      initializeFuzzAttachmentPoint();
    }
  }
  protected void initializeFuzzAttachmentPoint() {
    _screenPos = Point2d.match(_screenPos, Point2d.getTempPoint());
    _rotationOffset = 0;
    _renderScale = 1;
  }
  public CGPoint getScreenPos() {
    return _screenPos;
  }
  public double getRotationOffset() {
    return _rotationOffset;
  }
  public double getScale() {
    return _renderScale;
  }
  public void init2dSimple(CGPoint pos) {
    // Copies the coordinates, so later changes to pos do not move the point.
    _screenPos.x = pos.x;
    _screenPos.y = pos.y;
    _renderScale = 1;
    _rotationOffset = 0;
  }
  public void arrange2d() {
    
  }
  public void init3dPerimeterAttach(CGPoint pos, ThreeDeePoint anchorPt, BezierPath guideShape, PointDistroHandler pointDistro, double yOffset) {
    init3dPerimeterAttach(pos, anchorPt, guideShape, pointDistro, yOffset, false);
  }
  /**
   * Must run before either arrange3d method or setY, which use the objects made here.
   */
  public void init3dPerimeterAttach(CGPoint pos, ThreeDeePoint anchorPt, BezierPath guideShape, PointDistroHandler pointDistro, double yOffset, boolean snapToSurface) {
    _perimeterAttachmentData = new AttachmentDataPerimeter(guideShape, pos, 0, 1, snapToSurface);
    if (pointDistro != null) {
      _perimeterAttachmentData.invertFracByPointDistro(pointDistro);
    }
    _arrangePoint = new ThreeDeePoint(anchorPt, 0, yOffset);
  }
  public void arrange3dPerimeterAttach(BezierPath guideShape, ThreeDeeTransform trans) {
    PointAnglePair perimPtAng = _perimeterAttachmentData.getCurrPointAndAngleFromBezierShape(guideShape);
    arrange3dFromPerimData(trans, perimPtAng.pt, perimPtAng.ang);
  }
  public void arrange3dPerimeterAttachFromPointSet(PointSet guideOutlinePoints, ThreeDeeTransform trans) {
    PointAnglePair perimPtAng = _perimeterAttachmentData.getCurrPointAndAngleFromPointSet(guideOutlinePoints);
    arrange3dFromPerimData(trans, perimPtAng.pt, perimPtAng.ang);
  }
  private void arrange3dFromPerimData(ThreeDeeTransform trans, CGPoint perimCoords, double perimAng) {
    _arrangePoint.x = perimCoords.x;
    // Outline y maps to minus z, so the 2D outline lies flat in the 3D x–z plane at the anchor's y
    // offset.
    _arrangePoint.z = - perimCoords.y;
    _rotationOffset = perimAng;
    _arrangePoint.customLocate(trans);
    // Projected depth is used as the render scale.
    _renderScale = _arrangePoint.depth;
    _screenPos.x = _arrangePoint.vx;
    _screenPos.y = _arrangePoint.vy;
  }
  public void setY(double val) {
    _arrangePoint.y = val;
  }
}
