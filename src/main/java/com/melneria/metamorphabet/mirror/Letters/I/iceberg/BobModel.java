/*
 * Simulates one bobbing coordinate between a top and a bottom bound. step moves it by its
 * velocity, then adds gravity and buoyancy scaled by the submerged fraction, and applies a drag
 * blended between the air and water values. setPos lets a caller drag the coordinate while keeping
 * an implied velocity.
 */
package com.melneria.metamorphabet.mirror.Letters.I.iceberg;

import com.melneria.metamorphabet.mirror.util.Maths;

public class BobModel {

	private double _y;
	private double _vel;
	private double _topY;
	private double _btmY;
	private double _grav;
	private double _bouyancy;
	private double _airDrag;
	private double _waterDrag;

	public BobModel() {}
	public BobModel(double initY, double initVel, double topY, double btmY, double grav, double bouyancy, double airDrag, double waterDrag) {
		// Initializes only when the exact class is BobModel; a subclass is left to call
		// initializeBobModel itself.
		if (this.getClass() == BobModel.class) {
			this.initializeBobModel(initY, initVel, topY, btmY, grav, bouyancy, airDrag, waterDrag);
		}
	}
	protected void initializeBobModel(double initY, double initVel, double topY, double btmY, double grav, double bouyancy, double airDrag, double waterDrag) {
		_y = initY;
		_vel = initVel;
		_topY = topY;
		_btmY = btmY;
		_grav = grav;
		_bouyancy = bouyancy;
		_airDrag = airDrag;
		_waterDrag = waterDrag;
	}

	public void updateBounds(double topVal, double btmVal) {
		_topY = topVal;
		_btmY = btmVal;
	}
	public void step() {
		_y += _vel;
		// The submerged fraction grows as _y drops below -_btmY; e.g. topY 100, btmY -100 and y 60
		// give -(60-100)/200 = 0.2.
		double waterFrac = Maths.zeroToOne(-(_y + _btmY)/(_topY-_btmY));
		double airFrac = 1.0 - waterFrac;
		_vel += _grav;
		_vel += _bouyancy*waterFrac;
		double currDrag = _airDrag * airFrac + _waterDrag * waterFrac;
		_vel *= currDrag;
	}

	public double getPos() {
		return _y;
	}
	public void setPos(double val) {
		this.setPos(val, true);
	}
	public void setPos(double val, boolean updateVel) {
		if (updateVel) {
			// Velocity becomes the jump just made, so stepping after a drag carries that motion
			// on.
			_vel = val - _y;
		}
		_y = val;
	}

}
