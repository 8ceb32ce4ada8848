/*
 * Coordinates the U letter's movement between a rolling mode and a flying mode, which share one
 * outline handler built from the letter's Bézier shape. Each step drives only the active mode with
 * the umbrella's opening velocity, then decides whether to change mode. A rolling letter takes off
 * when that velocity goes negative. A flying letter that dips below the floor settles into rolling
 * if it is slow enough, and otherwise bounces. Each switch hands the position and angle from one
 * handler to the other, and a damped spring trails the flight position to give the view offset.
 */
package com.melneria.metamorphabet.mirror.Letters.U;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.FloatPair;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.touch.CoordTranslator;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;

public class U_MotionManager 
{
	private UmbrellaHandler _umbrellaHandler;
	private U_LetterOutlineHandler _letterOutlineHandler;
	private RollHandler _rollHandler;
	private FlightHandler _flightHandler;
	private MotionHandler _activeHandler;
	private Invoker _onBounce;
	private CGPoint viewOffsetPos,viewOffsetVel;
	private double _initViewOffsetY;
	private boolean _isRolling;

	public U_MotionManager ()
	{
	}



	public U_MotionManager (BezierPath bezShape,
							DisplayObject letterForm, 
							UmbrellaHandler umbrellaHandler, 
							TouchInterface touchInt, 
							CoordTranslator touchTranslator, 
							Invoker umbrellaTouchCheck,
							Invoker onBounce)
	{
		if (getClass () == U_MotionManager.class) {
			initializeU_MotionManager (bezShape, letterForm, umbrellaHandler, touchInt, touchTranslator, umbrellaTouchCheck, onBounce);
		}
	}

	protected void initializeU_MotionManager (BezierPath bezShape,
												DisplayObject letterForm, 
												UmbrellaHandler umbrellaHandler, 
												TouchInterface touchInt, 
												CoordTranslator touchTranslator, 
												Invoker umbrellaTouchCheck,
												Invoker onBounce)
	{
		_umbrellaHandler = umbrellaHandler;
		_onBounce = onBounce;
		_letterOutlineHandler = new U_LetterOutlineHandler (bezShape);
		_rollHandler = new RollHandler (_letterOutlineHandler, letterForm, touchInt, touchTranslator, umbrellaTouchCheck);
		_flightHandler = new FlightHandler (letterForm, touchInt, touchTranslator, _letterOutlineHandler, umbrellaTouchCheck);
		viewOffsetVel = Point2d.match(viewOffsetVel, Point2d.getTempPoint());
		viewOffsetPos = Point2d.match(viewOffsetPos, Point2d.getTempPoint());
		
	}

	public void initRollMode ()
	{
		_isRolling = true;
		_activeHandler = _rollHandler;
		_rollHandler.setTouchActive(true);
	}

	public void setActiveMode (String modeName)
	{
		// The switch call below sets the final mode: the name "roll" switches to rolling, and any
		// other name switches to flight.
		_isRolling = Globals.stringsAreEqual (modeName, "rolling");
		_activeHandler = _isRolling ? _rollHandler : _flightHandler;
		if (Globals.stringsAreEqual (modeName, "roll")) {
			switchToRoll ();
		}
		else {
			switchToFlight ();
		}
	}

	private void switchToFlight ()
	{
		_isRolling = false;
		_rollHandler.setTouchActive (false);
		// Starting flight from the roll handler's current pose keeps the letter from jumping.
		_flightHandler.resetPosAng (_rollHandler.getPosAng ());
		_flightHandler.setTouchActive (true);
		_activeHandler = _flightHandler;
	}

	private void switchToRoll ()
	{
		_isRolling = true;
		_flightHandler.setTouchActive (false);
		_flightHandler.clearVel ();
		_rollHandler.resetPosAng (_flightHandler.getPosAng ());
		_rollHandler.setTouchActive (true);
		_activeHandler = _rollHandler;
	}

	public void onUmbrellaExtend (double prog)
	{
		// The roll handler's stable tip angle is the flight handler's stable tip angle scaled by
		// the s-curve of the extension progress.
		_rollHandler.setStableTipAngle(_flightHandler.getStableTipAngle() * Curves.scurve(prog));
	}

	public void step (double liftOffProg, double rollSoundFactor)
	{
		// The open velocity read once here drives both the stepping and the takeoff check.
		double openVel = _umbrellaHandler.openVel;
		if (_isRolling) {
			stepRoll (openVel, rollSoundFactor);
		}
		else {
			stepFlight (openVel, liftOffProg);
		}
		// The mode check runs after stepping, so the newly active handler is first stepped on the
		// next call.
		if (_isRolling && openVel < 0) {
			switchToFlight ();
		}
		else if (_isRolling == false && _flightHandler.getLowestPoint().y < 0) {
			// The letter settles into rolling when its vertical speed is below -getGravity();
			// otherwise it bounces.
			if (Math.abs (_flightHandler.getTotalFlightVel().y) < -_flightHandler.getGravity ()) {
				switchToRoll ();
			}
			else {
				// bounce: lift the letter back above the floor and reverse its velocity
				_flightHandler.pushPosY (-_flightHandler.getLowestPoint ().y);
				_flightHandler.flipVel (0.25);
				_onBounce.invokeAndClear();
				// The volume is half the post-flip vertical speed passed through zeroToOne; a
				// speed of 1.2 gives 0.6.
				Globals.fireSoundWithVol("underwear.bounce", Globals.zeroToOne(Math.abs (_flightHandler.getTotalFlightVel ().y) * 0.5));
			}
		}
		
	}
	
	public void initViewOffset()
	{
		// Must run before stepViewOffset. It folds the float offset into the flight y and records
		// that y as the starting intro offset.
		_flightHandler.foldFloatYIntoFlightY ();
		_initViewOffsetY = _flightHandler.getFlightPos().y;
	}
	
	public void stepViewOffset (double prog)
	{
		// The intro offset starts from the recorded y and shrinks as scurve(prog) rises.
		CGPoint viewIntroOffset = Point2d.getTempPoint(0, _initViewOffsetY * (1-Curves.scurve(prog)));
		// Spring step: the velocity gains -0.002 of the gap to the target and then keeps 98% of
		// itself. With position 0 and target 100, one step makes the velocity 0.196 and the
		// position 0.196.
		CGPoint diff = Point2d.subtract(viewOffsetPos, Point2d.subtract(_flightHandler.getFlightPos(), viewIntroOffset));
		viewOffsetVel = Point2d.match(viewOffsetVel, Point2d.add(viewOffsetVel, Point2d.scale(diff, -0.002)));
		viewOffsetVel = Point2d.match(viewOffsetVel, Point2d.scale(viewOffsetVel, 0.98));
		viewOffsetPos = Point2d.match(viewOffsetPos, Point2d.add(viewOffsetPos, viewOffsetVel));
		_flightHandler.setViewOffsetPos (viewOffsetPos);
	}

	private void stepFlight (double umbrellaOpenVel, double liftOffProg)
	{
		// Only a negative open velocity pumps: -0.3 gives 0.3, while any positive value gives 0.
		double pumpFactor = Globals.max (0,-umbrellaOpenVel);
		
		_flightHandler.step (pumpFactor, liftOffProg);
	}

	private void stepRoll (double umbrellaOpenVel, double rollSoundFactor)
	{
		_rollHandler.step (rollSoundFactor);
		// The umbrella push is skipped while the letter is being dragged; an open velocity of 2
		// adds -0.02.
		if (_rollHandler.isDragging () == false) {
			_rollHandler.addVel (-umbrellaOpenVel * 0.01);
		}
		
	}

	public boolean isDragging ()
	{
		return _activeHandler.isDragging ();
	}

	public PointAnglePair getPosAng ()
	{
		return _activeHandler.getPosAng ();
	}

	public double getTwist ()
	{
		return _flightHandler.getTwist();
	}

	public void onLetterFormUpdate (BezierPath path)
	{
		_letterOutlineHandler.onLetterFormUpdate (path);
		_rollHandler.onLetterFormUpdate ();
	}

	public void breakTouches ()
	{
		_activeHandler.breakTouches ();
	}

	public FloatPair getBoundsX ()
	{
		Bounds bnds = _letterOutlineHandler.getBounds ();
		PointAnglePair currPosAng = getPosAng ();
		// The outline bounds are relative to the letter, so the active pose's x is added to both
		// ends.
		return new FloatPair (bnds.xMin + currPosAng.pt.x, bnds.xMax + currPosAng.pt.x);
	}

	public CGPoint getViewOffset ()
	{  
		return viewOffsetPos;
	}
	
	public CGPoint getViewOffsetVel ()
	{  
		return viewOffsetVel;
	}

	public void setGravityBlend (double prog)
	{ 
		_flightHandler.setGravityBlend (prog);
	}

	public boolean isStill ()
	{
		// The letter counts as still when both the roll tip position and the tip velocity are
		// within 0.01 of zero.
		return Math.abs (((RollHandler)_activeHandler).tipPos) < 0.01 && Math.abs (((RollHandler)_activeHandler).tipVel) < 0.01;
	}

	public double getTipVel ()
	{
		return ((RollHandler)_activeHandler).tipVel;
	}

	public void addDriftPush (double val)
	{
		if (_isRolling) {
			// A rolling letter receives twice the push it would get in flight.
			_rollHandler.addDriftPush (2 * val);
		}
		else {
			_flightHandler.addDriftPush (val);
		}
	}
}
