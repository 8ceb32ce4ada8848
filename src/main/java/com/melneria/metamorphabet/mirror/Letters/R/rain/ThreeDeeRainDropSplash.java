/*
 * Shows a ring of small balls bursting out from a drop's landing point. setTiltAngle places the
 * balls on a circle of radius 100 tilted by the surface angle and fixes those positions as their
 * initial coordinates. setProg then scales each ball's offset by progress, shrinks the radius with
 * an ease-out, and adds a vertical bounce for each ball under constant gravity. customRender
 * locates and draws every ball with the given transform.
 */
package com.melneria.metamorphabet.mirror.Letters.R.rain;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;

public class ThreeDeeRainDropSplash extends ThreeDeePart {
	CustomArray<ThreeDeeCircle> balls;
	int numBalls;
	final double scl = 2;
	FloatArray bounceZs, bounceVels;
	final double RAIN_GRAV = -0.5;
	private double _initR;
	private double _angOffset;
	private double _tiltAngle;
	public ThreeDeeRainDropSplash(){}
	public ThreeDeeRainDropSplash(ThreeDeePoint aPt, double initR) {
		if (getClass() == ThreeDeeRainDropSplash.class) {
			initializeThreeDeeRainDropSplash(aPt, initR);
		}
	}
	protected void initializeThreeDeeRainDropSplash(ThreeDeePoint aPt, double initR) {
		super.initializeThreeDeePart(aPt);
		
		balls = new CustomArray<ThreeDeeCircle>();
		numBalls = 7;
		// The desktop check comes last and overrides: 5 balls on desktop, otherwise 3 on low
		// iPadEquivalent values, otherwise 7.
		if (Globals.iPadEquivalent <= 3) numBalls = 3;
		if (Globals.isDesktop) numBalls = 5;
		// With BASE_R 4 this is 4 × 2 × 0.8 = 6.4.
		_initR = initR * scl * 0.8;
		bounceZs = new FloatArray();
		bounceVels = new FloatArray();
		for (int n = 0; n < numBalls; n++) {
			Graphics.setDefaultCircleResolution(0.25);
			ThreeDeeCircle ball = new ThreeDeeCircle(anchorPoint, _initR);
			Graphics.setDefaultCircleResolution(1);
			balls.push(ball);
			addPart(ball);
			bounceZs.set(n, _initR);
			// Each ball gets a random launch speed between 3 and 4.5.
			bounceVels.set(n, (1.5 + Math.random() * 0.75) * 2);
		}
		_angOffset = Math.random() * Math.PI;
		
	}
	public void setProg(double prog) {
		double newR = _initR * (1 - Curves.easeOut(prog));
		
		for (int n = 0; n < numBalls; n++) {
			// Bounce state moves forward on every call, not as a function of prog, so each extra
			// setProg call (setToSplash makes one) advances the bounce again.
			bounceVels.set(n, bounceVels.get(n) + RAIN_GRAV);
			bounceZs.set(n, bounceZs.get(n) + bounceVels.get(n));
			ThreeDeeCircle ball = balls.get(n);
			ball.r = newR;

			// ix, iy, iz are the ring positions fixed in setTiltAngle; scaling them by prog
			// carries the balls from the centre out to the full ring.
			ball.setAX(ball.anchorPoint.ix * prog);
			ball.setAY(ball.anchorPoint.iy * prog);
			ball.setAZ(ball.anchorPoint.iz * prog + bounceZs.get(n));
		}
	}
	public void customRender(ThreeDeeTransform trans) {
		int ballCount = balls.getLength();
		for (int n = 0; n < ballCount; n++) {
			ThreeDeeCircle ball = balls.get(n);
			ball.customLocate(trans);
			ball.customRender(trans);
		}
	}
	public void setTiltAngle(double tiltAng) {
		_tiltAngle = tiltAng;
		int ballCount = balls.getLength();
		int i = 0;
		double splashDist = 100;
		for (int n = 0; n < ballCount; n++) {
			ThreeDeeCircle ball = balls.get(n);
			// Balls are spaced evenly from a random start angle, for example 72° apart when there
			// are 5; the tilt splits each cosine component between x and z.
			double ang = (double)i / numBalls * Math.PI * 2 + _angOffset;
			i++;
			ball.setCoords(Math.cos(ang) * splashDist * Math.cos(_tiltAngle), Math.sin(ang) * splashDist, Math.cos(ang) * splashDist * Math.sin(_tiltAngle));
			ball.fuseInitCoords();
		}
	}

}
