/*
 * Moves a position toward a target like a damped spring, so repeated stepToTarget calls overshoot,
 * swing back and settle; both velocity and position start at 0.
 */
package com.melneria.metamorphabet.mirror.util.counters;

public class BounceCounter {
	double _pos; double _vel;
	double _springK; double _drag;
	public BounceCounter() { }
	public BounceCounter(double springK, double drag) { if (getClass() == BounceCounter.class) initializeBounceCounter(springK, drag); }
	protected void initializeBounceCounter(double springK, double drag) {
		_pos = 0;
		_vel = 0;
		_drag = drag;
		_springK = springK;
	}

	public void stepToTarget(double val) {
		// Example with springK 0.1, drag 0.8, moving from 0 toward target 10: velocity becomes 1,
		// is damped to 0.8, and the position becomes 0.8.
		_vel += (val - _pos) * _springK;
		_vel *= _drag;
		_pos += _vel;
	}
	public double getProg() { return _pos; }
	public double getVel() { return _vel; }
	public void setProg(double val) { _pos = val; }
	public void setSpringK(double val) { _springK = val; }
	public void setDrag(double val) { _drag = val; }

}
