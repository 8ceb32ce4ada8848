/*
 * Simulates a rolling, bouncing ball in 2D with y pointing up: the floor test treats smaller y as
 * lower, so gravity must be passed in as a negative number. Each frame, `step` applies gravity and
 * air drag, pushes the ball out of any overlapping collision circles, pulls it softly back inside
 * horizontal bounds, then resolves floor contact into bounce, spin and sounds. Between steps,
 * `dragToPos` steers the velocity toward a touch target and `setPos`/`setVel` overwrite state.
 * `getRollAngle`, `getAltitude` and `getSquash` turn the shared position and spin into values for
 * drawing.
 */
package com.melneria.metamorphabet.mirror.Letters.O;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.Letters.O.ostrich.OstrichCollisionPoint;
import com.melneria.metamorphabet.mirror.util.Bounds;

public class OrangeRollModel {

	private final double ORANGE_BOUNCE_SFACTOR = 0.05;
	private final double ORANGE_COLLIDE_SFACTOR = 0.1;
	private final double ORANGE_ROLL_SFACTOR = 0.03;
	private static final double velDrag = 0.985;
	private static final double bounceK = 0.9;
	private static final double bounceDrag = 0.85;
	private static final double nudgeDampen = 0.5;
	private double _r1,_floorY;
	private double _rollAngle,_rollAngleVel;
	CGPoint _pos,_vel;
	public boolean didBounce,didBounceOnce;
	private boolean _isDragging;
	private double _dragOffsetY;
	private static final double dragLimitY = 50;
	private static final double dragDistLimitY = 50;
	public OrangeRollModel() {}
	public OrangeRollModel(double r1,double floorY) {
		// Only an exact `OrangeRollModel` initializes here, so a subclass must call
		// `initializeOrangeRollModel` itself; otherwise `_pos` and `_vel` stay null.
		if (getClass() == OrangeRollModel.class) {
			initializeOrangeRollModel(r1,floorY);
		}
	}
	protected void initializeOrangeRollModel(double r1,double floorY) {
		_r1 = r1;
		_floorY = floorY;
		_rollAngleVel = 0;
		_rollAngle = 0;
		_pos = Point2d.match(_pos,Point2d.getTempPoint());
		_vel = Point2d.match(_vel,Point2d.getTempPoint());
		_dragOffsetY = 0;
	}
	public void step(CustomArray<OstrichCollisionPoint> hitPosVelArr,double firmness,Bounds bnds,double grav,double rollSoundVolFactor,double bounceVolFactor) {
		double r = getCurrZRadius();
		// The centre must sit one radius above `_floorY`, so contact is tested against this raised
		// line.
		double finalFloor = _floorY + r;

		_vel.y += grav;
		_vel = Point2d.match(_vel,Point2d.scale(_vel,velDrag));
		_pos = Point2d.match(_pos,Point2d.add(_pos,_vel));
		int hitCount = hitPosVelArr.getLength();
		double hitRad;
		double d,penDist,impactVel,penAng;
		CGPoint hitPos,hitVel,relImpactVel,impactVelTotal;
		OstrichCollisionPoint collideData;
		for (int i = 0;i < hitCount;i++) {
			collideData = hitPosVelArr.get(i);
			hitPos = collideData.pos;
			hitVel = collideData.vel;
			hitRad = collideData.rad;
			// A null `pos` means that collider currently has nothing to hit and is ignored.
			if (hitPos != null) {
				d = Point2d.distanceBetween(hitPos,_pos);
				// Overlap of two circles: the ball's `_r1` plus the collider's radius exceeds the
				// distance between their centres.
				if (d < _r1 + hitRad) {
					penDist = _r1 + hitRad - d;
					impactVelTotal = Point2d.subtract(_vel,hitVel);// incorrect - we should not have to subtract x/y components
					penAng = Globals.getAngleBetweenPoints(_pos,hitPos);
					// Rotating by `-penAng` puts the contact direction on the x axis, so x is the
					// closing speed along the contact line.
					relImpactVel = Point2d.rotate(impactVelTotal,-penAng);
					impactVel = -relImpactVel.x;
					// Moving by `penDist` along `penAng` removes the overlap at once instead of
					// over several frames.
					_pos.x += Math.cos(penAng) * penDist;
					_pos.y += Math.sin(penAng) * penDist;
					// The horizontal share of the push gets an extra 0.25, so hits mostly lift the
					// ball rather than shove it sideways.
					_vel.x += Math.cos(penAng) * impactVel * nudgeDampen * 0.25;
					_vel.y += Math.sin(penAng) * impactVel * nudgeDampen;
					Globals.fireSoundWithVol("orange.ostrich.collision",Point2d.getMag(_vel) * ORANGE_COLLIDE_SFACTOR);
				}
			}
		}
		if (bnds != null) {
			// Soft wall: the pull grows with the overshoot, e.g. `xMax` 500 and x 600 take 0.1 off
			// `vel.x` each step.
			if (_pos.x > bnds.xMax) {
				_vel.x += (bnds.xMax - _pos.x) * 0.001;
			} else if (_pos.x < bnds.xMin) {
				_vel.x += (bnds.xMin - _pos.x) * 0.001;
			}
		}
		double penFactor;
		double penThresh = 0.015;
		double totalFactor;
		boolean newBounce = _pos.y < finalFloor;
		if (newBounce) {
			didBounceOnce = true;
			// With negative gravity, this means the ball is falling faster than one step of
			// gravity, and the random sideways kick grows with 5% of that excess.
			if (_vel.y < grav) {
				_vel.x += Globals.randomRange(Math.abs(_vel.y - grav) * 0.05);
			}
			penDist = finalFloor - _pos.y;
			// `firmness` 0 gives stiffness 0.9 and `firmness` 1 gives 1. E.g. 10 units of sinking
			// at `firmness` 0 adds 9 to `vel.y`, and the result is then cut to 85%.
			double k = Globals.blendFloats(bounceK,1,firmness);
			_vel.y += penDist * k;
			_vel.y *= bounceDrag;
			// While touching the floor the spin matches rolling without slipping; in the air it
			// decays by 5% per step.
			_rollAngleVel = _vel.x / r;
			penFactor = penDist / _r1;
			// Roll sound needs real contact, e.g. with `_r1` 50 the ball must sink more than 0.75.
			if (penFactor > penThresh) {
				totalFactor = rollSoundVolFactor * penFactor * 10;
				Globals.rollingSoundWithThreshold("orange.roll",Math.abs(_vel.x) * ORANGE_ROLL_SFACTOR * totalFactor,penThresh);
			}
		} else {
			_rollAngleVel *= 0.95;
		}
		_rollAngle += _rollAngleVel;
		// `didBounce` holds last step's contact, so the bounce sound fires only on the first step
		// of each contact.
		if (newBounce && !didBounce) {
			Globals.fireSoundWithVol("orange.bounce",Math.abs(_vel.y) * ORANGE_BOUNCE_SFACTOR * bounceVolFactor);
		}
		didBounce = newBounce;
	}
	public double getRollAngle() {
		return -_rollAngle;
	}
	private double getCurrZRadius() {
		return _r1;
	}
	public void setPos(CGPoint pos) {
		_pos = Point2d.match(_pos,pos);
	}
	public CGPoint getPos() {
		return _pos;
	}
	public double getAltitude() {
		// Gap between the bottom of the ball and the floor; it is negative while the ball sinks
		// in.
		return _pos.y - getCurrZRadius() - _floorY;
	}
	public void dragToPos(CGPoint rawPos,double blend,double drag) {
		// With no offset, `pos` is `rawPos` itself, so the clamp below writes into the caller's
		// point.
		CGPoint pos = (_dragOffsetY == 0) ? rawPos : Point2d.getTempPoint(rawPos.x,rawPos.y + _dragOffsetY);
		double yLimit = _floorY + _r1;
		if (pos.y < yLimit) {
			// Below the floor, the target's depth is blended toward `dragDistLimitY` and then held
			// there. E.g. a depth of 25 gives `dragFrac` 0.5 and a depth of 37.5, and any depth of
			// 50 or more gives 50.
			double dragDist = yLimit - pos.y;
			double dragFrac = Globals.zeroToOne(dragDist / dragLimitY);
			double dragMag = (1 - dragFrac) * dragDist + dragFrac * dragDistLimitY;
			pos.y = yLimit - dragMag;
		}
		// The velocity is blended toward the offset to the target by `blend` and then scaled by
		// `drag`, so the ball eases toward the finger instead of jumping to it.
		_vel = Point2d.match(_vel,Point2d.scale(Point2d.blend(_vel,Point2d.subtract(pos,_pos),blend),drag));
	}
	public boolean isDragging() {
		return _isDragging;
	}
	public double getCollisionRadius() {
		return _r1;
	}
	public void setDragging(boolean boo) {
		_isDragging = boo;
	}
	public CGPoint getVel() {
		return _vel;
	}
	public void setVel(CGPoint vel) {
		_vel = Point2d.match(_vel,vel);
	}
	public void setVelDrag() {
		
	}
	public void setDragOffsetY(double val) {
		_dragOffsetY = val;
	}
	public double getSquash() {
		double alt = getAltitude();
		double sq;
		if (alt < 0) {
			// Half the sinking depth becomes the squash, e.g. `_r1` 50 and altitude -10 give 0.9.
			sq = (_r1 + alt / 2) / _r1;
		} else {
			sq = 1;
		}
		return sq;
	}
}
