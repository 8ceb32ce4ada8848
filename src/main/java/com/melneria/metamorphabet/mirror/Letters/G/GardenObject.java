/*
 * Holds the state shared by garden bodies: a 2D position and velocity whose y is depth, a fixed
 * height _yVal, and a base and current facing and tilt. The 3D accessors map a 2D point (x, y) to
 * (x, _yVal, y). Here step does nothing and the radius is 0.
 */
package com.melneria.metamorphabet.mirror.Letters.G;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class GardenObject {

	public boolean isDragging;

	protected CGPoint _pos;
	protected CGPoint _vel;
	
	protected double _yVal;

	private double _baseFacing;
	private double _baseTilt;
	protected double _facing;
	protected double _tilt;


	public GardenObject() {
		if (getClass() == GardenObject.class) {
			initializeGardenObject();
		}
	}
	protected void initializeGardenObject() {
		isDragging = false;
		_yVal = 0;
	}

	protected void setOrientation (double facing, double tilt) {
		// The base facing and tilt are kept beside the current values; the getters here read only
		// the current ones.
		_baseFacing = facing;
		_baseTilt = tilt;
		_facing = facing;
		_tilt = tilt;
	}

//---------------------------------
	

	public CGPoint getPosition () {
		return _pos;
	}
	public Point3d getPosition3d () {
		return Point3d.getTempPoint (_pos.x, _yVal, _pos.y);
	}
	public CGPoint getVel () {
		return _vel;
	}
	public Point3d getVel3d () {
		// Velocity has no height component, since motion stays in the depth plane.
		return Point3d.getTempPoint (_vel.x, 0, _vel.y);
	}

	public void step () {
		
	}
	public void initDrag (TouchTracker touch) {
		isDragging = true;
	}
	public void endDrag (TouchTracker touch) {
		isDragging = false;
	}

	public double getRad () {
		return 0;
	}

	public double getTilt () {
		return _tilt;
	}
	public double getFacing () {
		return _facing;
	}
	public double getVelMag () {
		return Point2d.getMag (_vel);
	}

}
