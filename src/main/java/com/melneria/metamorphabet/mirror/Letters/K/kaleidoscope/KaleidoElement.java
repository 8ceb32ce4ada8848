/*
 * Simulates one round piece inside a circular stage centred on the origin. Each step adds gravity,
 * pulls the velocity toward rigid rotation about the origin, moves, pulses the radius between two
 * values and bounces off the rim, turning sliding along the rim into spin. Position, velocity and
 * spin are public and are also changed by the layer's collision code.
 */
package com.melneria.metamorphabet.mirror.Letters.K.kaleidoscope;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.mirror.util.Curves;

public class KaleidoElement {
	public CGPoint pos;
	public CGPoint vel;
	public double rote;
	public double r;
	double _radA;
	double _radB;
	public double roteVel;
	double _stageR;
	public int color;
	/**
	 * Fraction of the speed and of the overshoot that is kept on each rim bounce.
	 */
	static double _bounceDampen = 0.7;
	
	public KaleidoElement() { } //throwaway
	public KaleidoElement(double radA, double radB, double stageR) { //constructor
		//calling override
		if (getClass() == KaleidoElement.class) {
			initializeKaleidoElement(radA, radB, stageR);
		}
	}
	//initialization override
	protected void initializeKaleidoElement(double radA, double radB, double stageR) {
		color = 0xffffff;
		
		pos = Point2d.match(pos, Point2d.getTempPoint());
		vel = Point2d.match(vel, Point2d.getTempPoint());
		rote = 0;
		roteVel = 0;
		_radA = radA;
		_radB = radB;
		r = _radA;
		_stageR = stageR;
	}
	
	public void step(double spinVel, CGPoint grav, double viscosity, double radOscillation) {
		vel.x += grav.x;
		vel.y += grav.y;
		
		// The velocity this point would have if it turned rigidly with the stage: distance from
		// the origin times spinVel, directed a quarter turn from the radius.
		CGPoint spinAntiVel = Point2d.makeWithLengthAndAng(Globals.pyt(pos.x, pos.y) * spinVel, Math.atan2(pos.y, pos.x) + 0.5 * Math.PI);
		vel.x = Globals.blendFloats(vel.x, spinAntiVel.x, 1 - viscosity);
		vel.y = Globals.blendFloats(vel.y, spinAntiVel.y, 1 - viscosity);
		
		pos.x += vel.x;
		pos.y += vel.y;
		
		// The radius follows the s-curve of twice radOscillation, blending between _radA and
		// _radB.
		r = _radA + (_radB - _radA) * Curves.scurve(radOscillation * 2);
		
		// The centre must stay r inside the rim, so the whole disc fits within _stageR.
		double limitR = _stageR - r;
		if (Globals.pyt(pos.x, pos.y) > limitR) {
			// Rotates into a frame where the outward normal is +x, then reverses and damps the
			// radial speed and mirrors the overshoot back inside (limitR 90 and pos.x 94 become 90
			// - 4*0.7 = 87.2). It sets the spin from the tangential speed as if the disc rolled,
			// then rotates back.
			double ang = Math.atan2(pos.y, pos.x);
			vel = Point2d.match(vel, Point2d.rotate(vel, -ang));
			pos = Point2d.match(pos, Point2d.rotate(pos, -ang));
			vel.x *= -_bounceDampen;
			pos.x = limitR - (pos.x - limitR) * _bounceDampen;
			roteVel = -vel.y / r;
			vel = Point2d.match(vel, Point2d.rotate(vel, ang));
			pos = Point2d.match(pos, Point2d.rotate(pos, ang));
		}
		// Spin loses 2% per step, so it fades between bounces and collisions.
		roteVel *= 0.98;
		rote += roteVel;
		rote = ShortCuts.constrainAngle(rote);
	}
	public void setPos(double px, double py) {
		pos.x = px;
		pos.y = py;
	}
	public void setRote(double val) {
		rote = val;
	}
	public void setRoteVel(double val) {
		roteVel = val;
	}
	public void setVel(double velX, double velY) {
		vel.x = velX;
		vel.y = velY;
	}
	public void mergeRoteVel(double val) {
		roteVel = Globals.blendFloats(roteVel, val, 0.5);
	}
}
