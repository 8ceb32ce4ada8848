/*
 * A free garden body with a fixed radius that is either dragged toward touch coordinates or drifts
 * loose. Loose drift adds a constant push, damps velocity and bounces off y=0.
 */
package com.melneria.metamorphabet.mirror.Letters.G;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;

public class GardenLooseObject extends GardenObject {

	private double _r;

	public GardenLooseObject() {
	}

	public GardenLooseObject (double r, double yVal) {
		super();
		if (getClass() == GardenLooseObject.class) {
			initializeGardenLooseObject(r, yVal);
		}
	}

	protected void initializeGardenLooseObject(double r, double yVal) {
		super.initializeGardenObject();
		_r = r;
		_yVal = yVal;
	}


//-----------------------
	public void initPosAndDriftVel (CGPoint pos, CGPoint vel, double facing, double tilt) {
		setOrientation (facing, tilt);
		_pos = Point2d.match (_pos, Point2d.copy (pos));
		_vel = Point2d.match (_vel, Point2d.copy (vel));
	}

	public void stepDrag (CGPoint coords, double blendVal) {
		// The object moves a blendVal fraction toward the touch, and the move becomes its
		// velocity, so after release stepLoose carries that momentum on.
		CGPoint newPos = Point2d.blend (_pos, coords, blendVal);
		_vel = Point2d.match (_vel, Point2d.subtract (newPos, _pos));
		_pos = Point2d.match (_pos, Point2d.copy (newPos));
	}
	public void stepLoose () {
		// A constant push of (.5, -.5) is added, then damped by .9. From rest, velocity becomes
		// (.45, -.45) after one step.
		_vel = Point2d.match (_vel, Point2d.add (_vel, Point2d.getTempPoint (.5, - .5)));
		_vel = Point2d.match (_vel, Point2d.scale (_vel, .9));
		_pos = Point2d.match (_pos, Point2d.add (_vel, _pos));
		if (_pos.y < 0) {
			_pos.y = 0;
			// The bounce reverses downward motion with no loss of speed.
			_vel.y = Math.abs(_vel.y);
		}
	}



//----------------------------

	@Override
	public Point3d getPosition3d () {
		return Point3d.getTempPoint (_pos.x, _yVal, _pos.y);
	}

	@Override
	public double getRad () {
		return _r;
	}


}
