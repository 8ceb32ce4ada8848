/*
 * Simulates the U letter flying under its umbrella in 2D. Its position is the sum of two point and
 * velocity pairs: flightPos/flightVel, driven by pump thrust and gravity along the current spin,
 * and floatPos/floatVel, a damped offset moved by touch drag and by a lift-off-scaled spring. step
 * runs once per frame: it reads the touch, updates spin, integrates both pairs and rebuilds
 * localPosAng through updatePosition, which getPosAng returns. resetPosAng, clearVel, flipVel,
 * pushPosY and foldFloatYIntoFlightY edit that state between steps.
 */
package com.melneria.metamorphabet.mirror.Letters.U;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.touch.CoordTranslator;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class FlightHandler extends MotionHandler {

	private U_LetterOutlineHandler _letterOutlineHandler;

	private Invoker _umbrellaTouchCheck;

	private CGPoint floatPos;
	private CGPoint floatVel;
	private CGPoint _viewOffsetPos;
	CGPoint flightVel;
	CGPoint flightPos;
	double spin;
	double spinVel;
	
	public double _gravity;

	private double twistOsc;

	private TouchHandler _touchHandler;
	private CGPoint touchOffsetPoint;

	PointAnglePair localPosAng;
	
	/**
	 * Distance between the simulated body point and the letter point: updatePosition offsets 500
	 * along spin - PI/2, and resetPosAng applies the reverse.
	 */
	final double centerOffsetY = 500;

	/**
	 * Resting tilt that spin is pulled toward, harder while dragged (0.01 of the gap per step)
	 * than when free (0.001).
	 */
	private static final double UMBRELLA_TIP_STABLE = Math.PI / 64;
    private static final double U_TWIST_MAX = Math.PI / 16;
	
	/**
	 * setGravityBlend moves gravity linearly between these two values, e.g. prog 0.5 gives -0.1.
	 */
	public final double U_FLIGHT_GRAV_INIT = -0.25;
	public final double U_FLIGHT_GRAV_END = 0.05;


	public FlightHandler() {	}
	/**
	 * Initialization runs only when the instance is exactly a FlightHandler; a subclass instance
	 * must call initializeFlightHandler itself.
	 */
	public FlightHandler(DisplayObject touchObj, TouchInterface letterUmbrellaTouchInt, CoordTranslator touchTrans, U_LetterOutlineHandler letterOutlineHandler, Invoker umbrellaTouchCheck) {
		if (getClass() == FlightHandler.class) {
			initializeFlightHandler(touchObj, letterUmbrellaTouchInt, touchTrans, letterOutlineHandler, umbrellaTouchCheck);
		}
	}
	protected void initializeFlightHandler(final DisplayObject touchObj, final TouchInterface letterUmbrellaTouchInt, final CoordTranslator touchTrans, U_LetterOutlineHandler letterOutlineHandler, Invoker umbrellaTouchCheck) {
		super.initializeMotionHandler();

		_letterOutlineHandler = letterOutlineHandler;
		_umbrellaTouchCheck = umbrellaTouchCheck;
		floatPos = Point2d.match(floatPos, Point2d.getTempPoint());
		floatVel = Point2d.match(floatVel, Point2d.getTempPoint());
		_viewOffsetPos = Point2d.match(_viewOffsetPos, Point2d.getTempPoint());
		flightVel = Point2d.match(flightVel, Point2d.getTempPoint());
		flightPos = Point2d.match(flightPos, Point2d.getTempPoint());
		spin = 0;
		spinVel = 0;
		twistOsc = 0;

		// The touch handler reaches onTouch and onRelease by method name through Invoker, so
		// renaming those private methods breaks touch.
		_touchHandler = new TouchHandler(touchObj, letterUmbrellaTouchInt, new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
		_touchHandler.setTranslator(touchTrans);
		_touchHandler.setReserve(false);

		_gravity = U_FLIGHT_GRAV_INIT;

	}

	/**
	 * Stores the grab offset from the body's on-screen position (float plus flight minus view
	 * offset), rotated by -spin into the unrotated frame, so step can rotate it by the current
	 * spin and keep the same grab point under the finger as the body turns.
	 */
	private void onTouch(TouchTracker touchObj) {
		touchOffsetPoint = Point2d.match(touchOffsetPoint, Point2d.rotate(Point2d.subtract(touchObj.getCoords(), Point2d.subtract(Point2d.add(floatPos, flightPos), _viewOffsetPos)), -spin));
	}
	public void setViewOffsetPos(CGPoint pos) {
		_viewOffsetPos = Point2d.match(_viewOffsetPos, pos);
	}

	private void onRelease(TouchTracker touchObj) {

	}

	public void step(double pumpAccel, double liftOffProg) {
		if (_touchHandler.isEngaged()) {
			// The check gets the current tracker as an argument and must return a Boolean that
			// says whether the finger is on the umbrella.
			_umbrellaTouchCheck.addObj(_touchHandler.getCurrTracker());
			boolean touchingUmbrella = (Boolean) _umbrellaTouchCheck.invokeAndReturn();
			CGPoint localOffsetPoint = Point2d.rotate(touchOffsetPoint, spin);
			
			CGPoint localTouchPoint = Point2d.subtract(_touchHandler.getCoords(), localOffsetPoint);
			// diff is how far the body must move for the grab point to sit under the finger now.
			CGPoint diff = Point2d.subtract(localTouchPoint, Point2d.subtract(Point2d.add(floatPos, flightPos), _viewOffsetPos));
			double pullAngFromCenter = Point2d.getAngle(localOffsetPoint);

				double pullDistFromCenter = Point2d.getMag(localOffsetPoint);
				// Rotating by the grab angle splits diff into a component along the arm from
				// center to grab point (x) and across it (y); the across part, divided by arm
				// length, drives spin, so the same finger move twists more when grabbed near the
				// center.
				CGPoint diffRote = Point2d.rotate(diff, -pullAngFromCenter);
				CGPoint blendedDrag = Point2d.blend(Point2d.rotate(Point2d.getTempPoint(diffRote.x, 0), pullAngFromCenter), diff, 0.75);
				
				if (touchingUmbrella) {
					// On the umbrella only horizontal velocity takes the drag; elsewhere the full
					// 2D drag is added.
					floatVel.x = floatVel.x + blendedDrag.x * 0.05;
				} else {
					floatVel = Point2d.match(floatVel, Point2d.add(floatVel, Point2d.scale(blendedDrag, 0.05)));
				}
				// spinVel eases toward the drag target, slowly (0.1) on the umbrella and faster
				// (0.5) elsewhere.
				spinVel = Globals.blendFloats(spinVel, diffRote.y / pullDistFromCenter * 0.1, (touchingUmbrella ? 0.1 : 0.5));
				spinVel += Globals.getAngleDiff(UMBRELLA_TIP_STABLE, spin) * 0.01;
		} else {
			spinVel += Globals.getAngleDiff(UMBRELLA_TIP_STABLE, spin) * 0.001;
		}


		// Spin is damped by 0.9 per step before being integrated.
		spinVel *= 0.9;
		spin += spinVel;
		// Thrust length is 10 * pumpAccel + gravity, so with no pumping and gravity -0.25 it is
		// -0.25 along spin - UMBRELLA_TIP_STABLE + PI/2, pushing against the tilted thrust
		// direction.
		CGPoint flightAccel = Point2d.makeWithLengthAndAng(10 * pumpAccel + _gravity, spin - (UMBRELLA_TIP_STABLE) + Math.PI / 2);
		if (_driftPush != 0) {
			_driftPush *= 0.9;
		}
		flightVel = Point2d.match(flightVel, Point2d.add(flightVel, flightAccel));
		// Flight velocity loses 1% per step, a far lighter damping than the 0.9 used for float
		// velocity.
		flightVel = Point2d.match(flightVel, Point2d.scale(flightVel, 0.99));
		flightPos = Point2d.match(flightPos, Point2d.add(flightPos, flightVel));

		// Spring toward (0, 500) scaled by lift-off: with floatPos at the origin and liftOffProg
		// 1, floatVel gains (0, 0.5).
		floatVel = Point2d.match(floatVel, Point2d.add(floatVel, Point2d.scale(Point2d.add(floatPos, Point2d.getTempPoint(0, -centerOffsetY)), -0.001 * liftOffProg)));
		// Float velocity takes 0.75 of thrust in the opposite direction, so the float offset lags
		// behind acceleration.
		floatVel = Point2d.match(floatVel, Point2d.add(floatVel, Point2d.scale(flightAccel, -0.75 * liftOffProg)));
		floatVel = Point2d.match(floatVel, Point2d.scale(floatVel, 0.9));
		floatPos = Point2d.match(floatPos, Point2d.add(floatPos, floatVel));

		updatePosition();


		// The divisor grows from 100 to 400 with lift-off, e.g. a lowest y of 200 gives 2 at the
		// start and 0.5 at full lift; getTwist turns this into at most PI/16 through an S-curve.
		twistOsc = getLowestPoint().y / Globals.blendFloats(100, 400, liftOffProg);

	}

	public CGPoint getFlightPos() {
		return flightPos;
	}
	
	public PointAnglePair getPosAng() {
		return localPosAng;
	}

	public void resetPosAng(PointAnglePair posAng) {
		// The flight point is placed 500 along ang + PI/2 from posAng.pt, opposite the offset
		// updatePosition adds along spin - PI/2, so the two cancel and localPosAng.pt lands on
		// posAng.pt while floatPos is zero.
		flightPos = Point2d.match(flightPos, Point2d.add(posAng.pt, Point2d.makeWithLengthAndAng(centerOffsetY, posAng.ang + Math.PI / 2)));
		floatVel = Point2d.match(floatVel, Point2d.getTempPoint());
		floatPos = Point2d.match(floatPos, Point2d.getTempPoint());
		flightVel = Point2d.match(flightVel, Point2d.getTempPoint());
		spin = posAng.ang;
		updatePosition();
	}

	private void updatePosition() {
		localPosAng = new PointAnglePair(Point2d.add(Point2d.add(floatPos, flightPos), Point2d.makeWithLengthAndAng(centerOffsetY, spin - Math.PI / 2)), spin);
	}

	public void setTouchActive(boolean boo) {
		_touchHandler.setActive(boo, true);
	}

	public double getTwist() {
		return Curves.scurve(twistOsc) * U_TWIST_MAX;
	}

	public CGPoint getLowestPoint() {
		// Rotates the shared outline handler to the current spin as a side effect, before its
		// lowest point is read and added to flight, float and center offset.
		_letterOutlineHandler.updateToRotation(spin);
		return Point2d.add(flightPos, Point2d.add(Point2d.add(floatPos, Point2d.makeWithLengthAndAng(centerOffsetY, spin - Math.PI / 2)), _letterOutlineHandler.getLowestPoint()));
	}

	public boolean isDragging() {
		return _touchHandler.isEngaged();
	}

	public void breakTouches() {
		_touchHandler.endAllTouchInteractions(true);
	}

	public void clearVel() {
		flightVel = Point2d.match(flightVel, Point2d.getTempPoint());
		floatVel = Point2d.match(floatVel, Point2d.getTempPoint());
		// Only the y of flightPos is zeroed; x keeps its value.
		flightPos.y = 0;
	}
	
	public CGPoint getTotalFlightVel() {
		return Point2d.add(flightVel, floatVel);
	}

	public void pushPosY(double val) {
		flightPos.y += val;
	}

	public void flipVel(double drag) {
		// Each y velocity becomes at least its magnitude times drag: vy -4 with drag 0.5 gives
		// max(-4, 2) = 2, a bounce at half speed, while a positive vy is kept as long as drag is
		// at most 1.
		flightVel.y = Globals.max(flightVel.y, Math.abs(flightVel.y) * drag);
		floatVel.y = Globals.max(floatVel.y, Math.abs(floatVel.y) * drag);
	}

	public double getStableTipAngle() {
		return UMBRELLA_TIP_STABLE;
	}
	
	public void setGravityBlend(double prog) {
		_gravity = Globals.blendFloats(U_FLIGHT_GRAV_INIT, U_FLIGHT_GRAV_END, prog);
	}
	public double getGravity() {
		return _gravity;
	}
	
	public void foldFloatYIntoFlightY() {
		// Moves the float y offset into the flight y; their sum, and so the letter's y, does not
		// change.
		flightPos.y += floatPos.y;
		floatPos.y = 0;
	}

}
