/*
 * A garden body that moves in a 2D plane whose y is depth. A spring pulls it toward a base point,
 * and the base point rises from a floor point to an end point as setRiseFromFloor advances growth.
 * Its radius scales with growth, and its position is held at y ≥ 0.
 */
package com.melneria.metamorphabet.mirror.Letters.G;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.Curves;

public class GardenCollisionObject extends GardenObject {

	private CGPoint _basePos;
	private CGPoint _endPos;
	private CGPoint _floorPos;

	private double _growProg;

	private double _r;
	public double nearestFrac;

	public GardenCollisionObject () {
	}

	public GardenCollisionObject (double r, double xVal, double yVal, double zVal, double facing, double tilt) {
		super();
		if (getClass() == GardenCollisionObject.class) {
			initializeGardenCollisionObject (r, xVal, yVal, zVal, facing, tilt);
		}
	}

	protected void initializeGardenCollisionObject (double r, double xVal, double yVal, double zVal, double facing, double tilt) {
		super.initializeGardenObject();
		setOrientation (facing, tilt);
		// Starts at negative infinity, so any finite value compares greater.
		nearestFrac = Double.NEGATIVE_INFINITY;
		_yVal = yVal;
		_r = r;
		// The floor point is pushed outward along x by zVal and lowered by r. x=10, z=5, r=3 gives
		// (15, -3); x=0 counts as negative, giving (-5, -3).
		_floorPos = Point2d.match (_floorPos, Point2d.getTempPoint (xVal + (xVal > 0 ? 1 : - 1) * zVal, -r));
		_endPos = Point2d.match (_endPos, Point2d.getTempPoint (xVal, zVal));
		reset();
	}

	@Override
	public void step () {
		// Spring acceleration is added and then damped by .8 each step. With base (0,10), position
		// (0,0) and zero velocity, velocity becomes (0, .16).
		_vel = Point2d.match (_vel, Point2d.scale (Point2d.add (_vel, getSpringAccel()), .8));
		_pos = Point2d.match (_pos, Point2d.add (_pos, _vel));
		// The floor clamp drops downward motion instead of bouncing.
		if (_pos.y < 0) {
			_pos.y = 0;
			_vel.y = 0;
		}
	}
	public CGPoint getSpringAccel () {
		return getSpringAccel(1);
	}
	public CGPoint getSpringAccel (double multiplier) {
		return Point2d.scale (Point2d.subtract (_basePos, _pos), .02 * multiplier);
	}

	public CGPoint getBasePosition () {
		return _basePos;
	}
	public CGPoint getFloorPosition () {
		return _floorPos;
	}
	@Override
	public double getRad() {
		return _r * _growProg;
	}

	public void forcePos (CGPoint newPos, double penFactor) {
		// Velocity moves toward the displacement to newPos by half of penFactor; a penFactor of 2
		// makes velocity equal that displacement.
		_vel = Point2d.match (_vel, Point2d.blend (_vel, Point2d.subtract (newPos, _pos), .5 * penFactor));
	}
	public void updateSpringAccel () {
		_vel = Point2d.match (_vel, Point2d.scale (Point2d.add (_vel, getSpringAccel()), .8));
	}
	public void updateDragSpringAccel () {
		// The spring is ten times stiffer while dragging, .2 instead of .02.
		_vel = Point2d.match (_vel, Point2d.scale (Point2d.add (_vel, getSpringAccel(10)), .8));
	}

	public void setRiseFromFloor (double prog) {
		// Growth is stored before easing, so getRad scales linearly while the base position
		// follows the eased value.
		_growProg = prog;
		prog = Curves.easeOut(prog);
		_basePos = Point2d.match (_basePos, Point2d.blend (_floorPos, _endPos, prog));
	}
	public boolean isFullyGrown () {
		// Only an exact progress of 1 counts as fully grown.
		return _growProg == 1;
	}
	public CGPoint getOffsetFromBase () {
		return Point2d.subtract (_pos, _basePos);
	}

	public void reset () {
		_basePos = Point2d.match (_basePos, Point2d.copy (_floorPos));
		_pos = Point2d.match (_pos, Point2d.copy (_basePos));
		_vel = Point2d.match (_vel, Point2d.getTempPoint (0, 0));
		_growProg = 0;
		isDragging = false;
		// Growth is set back to 0, which puts the base back on the floor point.
		setRiseFromFloor(0);
	}
	public void pushAccel (CGPoint pushAccel) {
		_vel = Point2d.match (_vel, Point2d.add (_vel, pushAccel));
	}
}
