package com.melneria.metamorphabet.mirror.Letters.H.heads;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleAngleOscillator;

/**
 * An angular spring for a piece that turns about a pivot, pulled back toward angle 0. A drag turns
 * the piece so the grabbed point follows the finger.
 */
public class PivotPieceHandler
{
	private SimpleAngleOscillator _pivotModel;
	private double _minAngle;
	private double _maxAngle;
	// The grab point relative to the pivot, in the piece's own (unrotated) frame.
	private CGPoint _grabOffset;
	private CGPoint _dragPos;

	public PivotPieceHandler () {

	}

	public PivotPieceHandler (double springK, double springDrag, double maxAngle) {

		// subclasses run their own initializer
		if (getClass() == PivotPieceHandler.class) {
			initializePivotPieceHandler(springK, springDrag, maxAngle);
		}

	}

	/**
	 * maxAngle is the default symmetric limit (±maxAngle) until setPivotBounds replaces it.
	 */
	protected void initializePivotPieceHandler (double springK, double springDrag, double maxAngle) {
		_pivotModel = new SimpleAngleOscillator(0, 0, springK, springDrag);
		setPivotBounds(-maxAngle, maxAngle);
	}

	public void setPivotBounds (double minAngle, double maxAngle) {
		_minAngle = minAngle;
		_maxAngle = maxAngle;
	}

	public void initDrag (CGPoint dragCoords, CGPoint pivotPos, double ang) {
		_grabOffset = Point2d.match(_grabOffset, Point2d.rotate(Point2d.subtract(dragCoords, pivotPos), -ang));
	}

	/**
	 * The drag position is where the pivot must sit so the grabbed point, turned by ang, lies under
	 * dragCoords.
	 */
	public void updateDragPos (CGPoint dragCoords, double ang) {
		_dragPos = Point2d.match(_dragPos, Point2d.subtract(dragCoords, Point2d.rotate(_grabOffset, ang)));
	}

	public CGPoint getDragPos () {
		return _dragPos;
	}

	public double getPivotDistance (CGPoint dragCoords, CGPoint pivotPos) {
		return Point2d.distanceBetween(dragCoords, pivotPos);
	}

	/**
	 * Turns the piece so the grabbed point swings toward dragCoords. strength is both the pull and
	 * the extra damping, so a strong pull settles without swinging round the finger.
	 */
	public void updatePivot (CGPoint dragCoords, CGPoint pivotPos, double ang, double strength) {
		double targetAng = Point2d.getAngle(Point2d.subtract(dragCoords, pivotPos));
		double grabAng = ang + Point2d.getAngle(_grabOffset);
		double diff = Globals.getAngleDiff(targetAng, grabAng);
		_pivotModel.addVel(diff * strength);
		_pivotModel.setVel(_pivotModel.getVel() * (1 - strength));
	}

	public void step () {
		_pivotModel.step();
		_pivotModel.runWalls(_minAngle, _maxAngle);
	}

	public double getPivotAngle () {
		return _pivotModel.getPos();
	}

	public void addPivotVel (double val) {
		_pivotModel.addVel(val);
	}

}
