/*
 * Moves a point in per-step increments. stepFree adds a spring pull toward the origin scaled by
 * the rebound factor and gravity on y, blends the velocity toward a background velocity by the
 * decay factor, then advances the position. setPos drives the point directly and records each move
 * as the velocity, so free stepping continues the dragged motion.
 */
package com.melneria.metamorphabet.mirror.util;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;

public class PositionVelocityReboundTracker { 
	
	private double _grav;
	private CGPoint _pos;
	private CGPoint _vel;
	private CGPoint _bgVel;
	private double _decay;
	private double _rebound;
	
	public PositionVelocityReboundTracker () {

		this(0, 1, 0);
	}
	public PositionVelocityReboundTracker (double grav) {
		this(grav, 1, 0);
	}
	public PositionVelocityReboundTracker (double grav, double decayFactor) { 
		this(grav, decayFactor, 0);
	}
	/**
	 * Only a direct instance initialises here; a subclass must call
	 * initializePositionVelocityReboundTracker itself, or the vectors stay unset.
	 */
	public PositionVelocityReboundTracker (double grav, double decayFactor, double reboundFactor) {
		if (this.getClass() == PositionVelocityReboundTracker.class) {
			initializePositionVelocityReboundTracker(grav, decayFactor, reboundFactor);
		}
	}
	protected void initializePositionVelocityReboundTracker () { 
		initializePositionVelocityReboundTracker(0, 1, 0);		
	}
	protected void initializePositionVelocityReboundTracker (double grav) { 
		initializePositionVelocityReboundTracker(grav, 1, 0);		
	}
	protected void initializePositionVelocityReboundTracker (double grav, double decayFactor) {
		initializePositionVelocityReboundTracker(grav, decayFactor, 0);		
	}
	protected void initializePositionVelocityReboundTracker (double grav, double decayFactor, double reboundFactor) {
		_grav = grav; 
		_decay = decayFactor;
		_rebound = reboundFactor;
		_pos = Point2d.match(_pos, Point2d.getTempPoint());
		_vel = Point2d.match(_vel, Point2d.getTempPoint());
		_bgVel = Point2d.match(_bgVel, Point2d.getTempPoint());
	}
	public void setPos (double ix, double iy) { 
		_vel.x = ix - _pos.x;
		_vel.y = iy - _pos.y;
		_pos.x = ix;
		_pos.y = iy;
	}
	/**
	 * Moves the point without changing velocity, unlike setPos.
	 */
	public void overridePos (double ix, double iy) {
		_pos.x = ix;
		_pos.y = iy;
	}
	/**
	 * Returns the tracker's own point, so changing it moves the tracker.
	 */
	public CGPoint getPos () { 
		return _pos;
	}
	public void setVel (double ix, double iy) {
		_vel.x = ix;
		_vel.y = iy;
	}
	public void setBgVel (double ix, double iy) { 
		_bgVel.x = ix;
		_bgVel.y = iy;
	}
	public void stepFree () {
		_vel.x += -_pos.x * _rebound;
		_vel.y += -_pos.y * _rebound;
		_vel.y += _grav;
		// A decay of 1 keeps the velocity, and 0 replaces it with the background velocity. With
		// pos (10,0), rebound 0.1, decay 0.5 and zero gravity and background: vel.x becomes -1,
		// then -0.5, and pos.x becomes 9.5.
		_vel.x = _bgVel.x * (1 - _decay) + _vel.x * _decay;
		_vel.y = _bgVel.y * (1 - _decay) + _vel.y * _decay;
		_pos.x += _vel.x;
		_pos.y += _vel.y;
	}
	public void reset () {
		_pos.x = 0;
		_pos.y = 0;
		_vel.x = 0;
		_vel.y = 0;
		_bgVel.x = 0;
		_bgVel.y = 0;
	}
}
