/*
 * Simulates a two-segment leg for the F's foot in a 2D plane (heel, ankle, knee and hip, with y
 * pointing up the leg) and mirrors it into 3D points each frame. step runs once per frame: it
 * first detects a finished touch, then either advances the leap state machine (launch, then flying
 * or airborne, then falling, then rebound) or handles touch compression and the spring back to
 * upright, and finally copies each 2D position into a ThreeDeePoint as (x, 0, y). initTouchHandler
 * must run before any touch method or step, and setGrowth sets the segment length, heel and anchor
 * heights and the adjusted knee that step reads. updateRender projects the points, and
 * traceRenderThreeDee draws a bezier spine through them.
 */
package com.melneria.metamorphabet.mirror.Letters.F.foot;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.F.util_F;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.creature.LimbUtil;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleGravityArc;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Maths;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class JumpSpineManager {
	
	//this class handles the foot spine and its physics for the F

	private static final String LAUNCH = "launching", FLYING = "flying", AIRBORNE = "airborne", FALLING = "falling", REBOUND = "rebound";
	/**
	 * FLIGHT_TAKEOFF_LENGTH is the frame count of the take-off counter, and FLIGHT_TAKEOFF_GRAV is
	 * subtracted from the launch velocity's y on every flying frame.
	 */
	private static double FLIGHT_TAKEOFF_LENGTH = 90, FLIGHT_TAKEOFF_GRAV = 0.35;

	//positions share some coordinates; 2D spine points have 'Pos' in their name
	private CGPoint _heelPos, _anklePos, _kneePos, _adjKneePos, _hipPos;
	/**
	 * Even when this is false, step still copies the 2D positions into the 3D points and smooths
	 * the hip angle.
	 */
	public boolean isActive;//false to disable stepping
	private double _segLength;//standard distance between positions
	/**
	 * The segment length is blended between the min and max values by growth; _heelZ is the heel's
	 * offset along y from the ankle at full growth, and _baseZ is the anchor's z at full growth.
	 */
	private double _minSegLength, _maxSegLength, _heelZ, _baseZ;
	private ThreeDeePoint _aPt, heelPoint, anklePoint, kneePoint, hipPoint;//points for tracking
	private ThreeDeePoint footPlacementPoint;//ThreeDeePoint for setting footingArray
	private ThreeDeePoint trackPoint; private double _footZ;//tracking point based on foot length

	/**
	 * Index 0 is the ankle-to-knee angle and index 1 is the knee-to-hip angle, in radians; both
	 * start at PI/2, so the leg points straight up along +y.
	 */
	private FloatArray _angleVels, _angles;//at joints
	/**
	 * Passed to LimbUtil.getKneeCoords2D to pick which way the knee bends; it is set to -1 here
	 * and again in beginTouch.
	 */
	private int _kneeDir;
	/**
	 * footTipFactor is returned in the angle slot of getFootCoordsAndFacing; kneeCompressFactor
	 * scales how far getAdjustedKneePos pulls the knee toward the ankle–hip midpoint.
	 */
	private double footTipFactor, kneeCompressFactor;

	//touch and drag
	private TouchHandler _touchHandler; private Invoker _onTouchCallback, _onFootLandCallback;
	public boolean doBraking, hasLept;//braking at end of flight
	/**
	 * compressDist is the ankle-to-hip distance at full compression. _trackOffsetZ is added to
	 * trackPoint's z. flightBobOsc counts bob cycles and grows by 0.01 per flying frame, so one
	 * bob lasts 100 frames.
	 */
	private double compressDist, _trackOffsetZ, flightBobOsc;
	private CGPoint dragVel;	
	private ProgCounter _touchCompressCounter, flightTakeOffCounter;
	private CGPoint _touchCoords, _touchRelCoords;
	boolean _touchIsPersisting;
	/**
	 * It restarts on the first touch, and step releases only after its 21 frames have passed and
	 * the handler is no longer engaged.
	 */
	ProgCounter _touchMinCounter;//requires some time before a release counts

	//leaping
	public boolean isLeaping, landingFlag, doFeatherSoundOnRebound;//landingFlag is set true on landing
	/**
	 * Holds one of the five phase constants, or null when not leaping; it is compared with
	 * Globals.stringsAreEqual, which the null state relies on.
	 */
	private String leapPhase;
	/**
	 * launchPos is the hip position at the moment the leg reached full extension; arc positions
	 * from stepArc are offsets from it.
	 */
	private CGPoint _launchVel, driftVel, launchPos;
	CGPoint flightPos, flightVel;
	private SimpleGravityArc _airborneArc;
	private double launchTime, launchAng;
	/**
	 * initFallingFootTipFactor is captured when flight turns into falling, so the foot tip eases
	 * from that value down to 0.
	 */
	double initFallingFootTipFactor, flightOrientAngle;
	/**
	 * Hip position captured at touch start; stepCompress blends from it toward the ideal
	 * compressed hip.
	 */
	private CGPoint _initCompressHipPos;

	/**
	 * Recomputed every compressing frame, and read once in releaseTouch to choose between a leap
	 * and a spring back.
	 */
	private boolean readyForLeap;
	private double currHipAngle;//for bezier path

	public JumpSpineManager() {}
	public JumpSpineManager(ThreeDeePoint aPt, Invoker onFootLandCallback, Invoker onTouchCallback) {
		// For a subclass the call is skipped, so the subclass must call the protected initializer
		// itself.
		if (this.getClass() == JumpSpineManager.class) { initializeJumpSpineManager(aPt, onFootLandCallback, onTouchCallback); }
	}
	protected void initializeJumpSpineManager(ThreeDeePoint aPt, Invoker onFootLandCallback, Invoker onTouchCallback) {
		_trackOffsetZ = 0; flightBobOsc = 0; footTipFactor = 0;

		compressDist = 64; kneeCompressFactor = 0;
		_minSegLength = 61;
		_maxSegLength = 65;
		// The leg starts at full-grown length until setGrowth is called.
		_segLength = _maxSegLength;

		_heelZ = -50;
		_baseZ = 80;
		_footZ = -35;

		_onFootLandCallback = onFootLandCallback; 
		_onTouchCallback = onTouchCallback;

		_aPt = new ThreeDeePoint(aPt);
		_heelPos = Point2d.match(_heelPos, Point2d.getTempPoint());
		_anklePos = Point2d.match(_anklePos, Point2d.getTempPoint());
		_kneePos = Point2d.match(_kneePos, Point2d.getTempPoint());
		_hipPos = Point2d.match(_hipPos, Point2d.getTempPoint());
		dragVel = Point2d.match(dragVel, Point2d.getTempPoint( 0, 0 ));

		heelPoint = new ThreeDeePoint(_aPt);
		anklePoint = new ThreeDeePoint(_aPt);
		kneePoint = new ThreeDeePoint(_aPt);
		hipPoint = new ThreeDeePoint(_aPt);

		trackPoint = new ThreeDeePoint(_aPt);
		footPlacementPoint = new ThreeDeePoint(anklePoint);

		_angleVels = new FloatArray(0, 0);
		// With both angles at PI/2, forward kinematics puts the knee at one segment and the hip at
		// two segments straight up from the ankle.
		_angles = new FloatArray( Math.PI / 2, Math.PI / 2);
		_kneeDir = -1;

		// The compress counter needs 20 frames of holding to complete, and readyForLeap depends on
		// it completing.
		_touchCompressCounter = new ProgCounter(20);
		_touchMinCounter = new ProgCounter(21);

		_launchVel = Point2d.match(_launchVel, Point2d.getTempPoint());
		_airborneArc = new SimpleGravityArc();
		flightTakeOffCounter = new ProgCounter(FLIGHT_TAKEOFF_LENGTH);
		
		currHipAngle = Math.PI / 2;

		doFeatherSoundOnRebound = false;
	}
	public void initTouchHandler(DisplayObject touchSpace, CustomArray displayObjectSet, DisplayObject depthForm) {
		// The handler calls beginTouch and endTouch by name through Invokers, so those methods
		// must stay public with one TouchTracker argument.
		_touchHandler = new TouchHandler(touchSpace, TouchInterface.fromDisplayObjectSet(displayObjectSet, depthForm), new Invoker(this, "beginTouch", false, 1), new Invoker(this, "endTouch", false, 1) );
		_touchHandler.setReserve(false);
		_touchHandler.setPickup(true);
	}
	public void setTouchesActive(boolean boo) {
		_touchHandler.setActive(boo);
		if (!boo) { _touchIsPersisting = false; }//don't release touch on a hidden limb
	}
	public void beginTouch(TouchTracker touchVec) {
		// Converting the current joint spin into a linear hip velocity lets the compression spring
		// carry on the leg's existing motion without a jump.
		_initCompressHipPos = Point2d.match(_initCompressHipPos, Point2d.copy(_hipPos));
		convertToDragVel();
		_kneeDir = -1;
		_touchCoords = Point2d.match(_touchCoords, _touchHandler.getCoords() );
		_touchRelCoords = Point2d.match(_touchRelCoords, _touchHandler.getRelativeCoords() );
		_onTouchCallback.addObj(touchVec);
		_onTouchCallback.invokeAndClear();
		_touchIsPersisting = true;		
		// Only a first touch restarts the minimum counter, so an added finger does not delay the
		// release.
		if (_touchHandler.numTouches() <= 1) {
			_touchMinCounter.reset();
		}
	}
	/**
	 * Release is detected by polling in step rather than here.
	 */
	public void endTouch(TouchTracker touchVec) {
	}
	/**
	 * A leap starts in LAUNCH with _launchVel zeroed and the compress counter reset. Otherwise,
	 * the drag velocity is turned back into joint angular velocities, so stepAngleMotion springs
	 * the leg upright from its current motion.
	 */
	private void releaseTouch() {
		if (readyForLeap) {
			readyForLeap = false;
			isLeaping = true;
			_launchVel = Point2d.match(_launchVel, Point2d.scale(_launchVel, 0));
			leapPhase = LAUNCH;
			Globals.fireSound("foot.jump");
			hasLept = true;
			_touchCompressCounter.reset();
		} else {
			convertToAngleVels();//for the 2D spine, measured against the ground
		}
	}

	public void setGrowth(double growth) {
		// Example: growth 0.5 gives 65*0.5 + 61*0.5 = 63, heel y = -25, knee y = 63 and hip y =
		// 126.
		_segLength = _maxSegLength * growth + _minSegLength * (1 - growth);
		_heelPos.y = _heelZ * growth;
		_kneePos.y = _segLength;
		_hipPos.y = _segLength * 2;
		_adjKneePos = Point2d.match(_adjKneePos, getAdjustedKneePos());

		_aPt.z = _baseZ * growth;

		// Gives -35 at full growth and -20 at zero growth.
		footPlacementPoint.z = _footZ * growth - 20 * (1 - growth);

		trackPoint.z = _heelPos.y;
	}
	public ThreeDeePoint getAnchorPoint() { return _aPt; }


	//leg touch and move-----

	private void stepAngleMotion(double strength) {
		//spin back to facing forward when not being touched
		_angleVels.set(0, _angleVels.get(0) + -Globals.getAngleDiff( _angles.get(0), Math.PI / 2 ) / 20 * strength);
		_angleVels.set(1, _angleVels.get(1) + -Globals.getAngleDiff( _angles.get(1), Math.PI / 2 ) / 20 * strength);		
		_angleVels.set(0, _angleVels.get(0) * 0.9);
		_angleVels.set(1, _angleVels.get(1) * 0.9);
		_angles.set(0, _angles.get(0) + _angleVels.get(0) );
		_angles.set(1, _angles.get(1) + _angleVels.get(1) );

		// Forward kinematics: the knee is one segment from the ankle at angle 0, and the hip is
		// one segment from the knee at angle 1.
		_kneePos.x = _anklePos.x + _segLength * Math.cos(_angles.get(0));
		_kneePos.y = _anklePos.y + _segLength * Math.sin(_angles.get(0));
		_adjKneePos = Point2d.match(_adjKneePos, getAdjustedKneePos());

		_hipPos.x = _kneePos.x + _segLength * Math.cos(_angles.get(1));//rel to knee
		_hipPos.y = _kneePos.y + _segLength * Math.sin(_angles.get(1));		
	}

	private double getKneeDir() {
		return _kneeDir;
	}

	public void setKneeCompressFactor(double val) {
		kneeCompressFactor = val;
	}
	public double getCompressFactor() {
		// Returns 0 when the ankle–hip distance equals compressDist and 1 at full extension. For
		// example, with a segment of 65 the ideal is 130, and a distance of 97 gives
		// (97-64)/(130-64) = 0.5; shorter or longer distances fall outside 0..1.
		double idealDist = _segLength * 2;
		return (Point2d.distanceBetween(_anklePos, _hipPos) - compressDist) / (idealDist - compressDist);
	}
	private void convertToAngleVels() {
		// The previous hip is rebuilt by subtracting dragVel, and its knee is solved with the same
		// IK. Each joint's angular velocity is then the angle difference between the current and
		// the rebuilt previous segment directions.
		CGPoint lastHipPos = Point2d.subtract(_hipPos, dragVel);
		CGPoint lastKneePos = LimbUtil.getKneeCoords2D(_anklePos, lastHipPos, _segLength, getKneeDir());//get right kneepos from drag pos		
		_angles.set(0, Math.atan2(_kneePos.y - _anklePos.y, _kneePos.x - _anklePos.x));
		_angles.set(1, Math.atan2(_hipPos.y - _kneePos.y, _hipPos.x - _kneePos.x));
		_angleVels.set(0, Globals.getAngleDiff( Math.atan2(_kneePos.y - _anklePos.y, _kneePos.x - _anklePos.x), Math.atan2(lastKneePos.y - _anklePos.y, lastKneePos.x - _anklePos.x)));//knee-foot
		_angleVels.set(1, Globals.getAngleDiff( Math.atan2(_hipPos.y - _kneePos.y, _hipPos.x - _kneePos.x), Math.atan2(lastHipPos.y - lastKneePos.y, lastHipPos.x - lastKneePos.x)));			
	}
	private void convertToDragVel() {
		// This is the inverse of convertToAngleVels: the hip offset from the ankle is computed for
		// last frame's angles (current minus velocity) and for the current angles, and their
		// difference becomes dragVel.
		double ang0a = _angles.get(0) - _angleVels.get(0), ang0b = _angles.get(0);//knee-foot
		double ang1a = _angles.get(1) - _angleVels.get(1), ang1b = _angles.get(1);
		CGPoint ptA = Point2d.getTempPoint( Math.cos(ang0a) * _segLength + Math.cos(ang1a) * _segLength,
											Math.sin(ang0a) * _segLength + Math.sin(ang1a) * _segLength );
		CGPoint ptB = Point2d.getTempPoint( Math.cos(ang0b) * _segLength + Math.cos(ang1b) * _segLength,
											Math.sin(ang0b) * _segLength + Math.sin(ang1b) * _segLength );
		dragVel.x = ptB.x - ptA.x;
		dragVel.y = ptB.y - ptA.y;
	}
	/**
	 * frac is the compress counter's ramp progress; the ramp scales both the pull strength and the
	 * returned amount.
	 */
	private double stepCompress(double frac) {

	//update touch coordinates while engaged
	if (_touchHandler.isEngaged()) {
		_touchCoords = Point2d.match(_touchCoords, _touchHandler.getCoords() );
		_touchRelCoords = Point2d.match(_touchRelCoords, _touchHandler.getRelativeCoords());
	}	

	// The vertical distance is measured from the ankle's view point, while the horizontal aim uses
	// the handler's relative coordinates.
	CGPoint touchRelCoords = Point2d.subtract(_touchCoords, anklePoint.vPoint());
	CGPoint touchMovedCoords = _touchRelCoords;

	double minTouchY = -300, touchRangeY = 300; 
	// A y of -300 or less gives 0 and a y of 0 or more gives 1; for example, y = -150 gives 0.5.
	double compressFrac = Maths.zeroToOne( ( touchRelCoords.y - minTouchY) / touchRangeY );
	// y is capped at -100 before atan2, and the result is then clamped to between -0.875PI and
	// -0.25PI. The hip therefore always sits on the +y side of the ankle at distance compressDist;
	// for example, -PI/2 puts the hip at (ankle.x, ankle.y + 64).
	double xAngle = ShortCuts.constrainAngle( Math.atan2( Globals.min( - 100, touchRelCoords.y ), -touchMovedCoords.x - 40) );
	double minAngle = -Math.PI * 0.875, maxAngle = -Math.PI * 0.25;
	double idealAngle = Globals.max( minAngle, Globals.min(maxAngle, xAngle) );

	CGPoint idealHipPos = Point2d.getTempPoint( _anklePos.x - Math.cos(idealAngle) * compressDist, _anklePos.y - Math.sin(idealAngle) * compressDist);
	CGPoint destHipPos = Point2d.blend(_initCompressHipPos, idealHipPos, compressFrac);

	double nudgeMax = 0.03;
	//damped drag of the hip toward its destination
	CGPoint nudge = Point2d.scale( Point2d.subtract(destHipPos, _hipPos), Curves.easeOut( frac ) * nudgeMax );
	dragVel = Point2d.match(dragVel, Point2d.add( nudge , dragVel ));
	dragVel = Point2d.match(dragVel, Point2d.scale( dragVel, 0.8 ));
	_hipPos = Point2d.match(_hipPos, Point2d.add( _hipPos , dragVel ));

	// Scaling by the ramp means readyForLeap needs both a completed counter and compressFrac above
	// 0.5.
	return compressFrac * frac;
	}


	private void stepLeap(boolean doFlight) {
		if ( Globals.stringsAreEqual(leapPhase, LAUNCH) ) {
			stepLaunch(doFlight);
		} else if ( Globals.stringsAreEqual(leapPhase, FLYING) ) {
			if (!doFlight) {
				switchFlightToFalling();
				stepLeap(false);//move this frame rather than waiting another
			} else {
				stepFlying();
			}
		} else if ( Globals.stringsAreEqual(leapPhase, FALLING) ) {
			stepFalling();
		} else if ( Globals.stringsAreEqual(leapPhase, AIRBORNE) ) {
			stepAirborne();
		} else if ( Globals.stringsAreEqual(leapPhase, REBOUND) ) {
			stepRebound();
		}

	}
	/**
	 * Example: if the hip points along PI/2 from the ankle, (PI/2 + 3PI/2)/4 = PI/2, giving a push
	 * of 3 along +y per frame that accumulates in _launchVel.
	 */
	private CGPoint getCurrLaunchVel() {
		CGPoint ankleRelCoords = Point2d.subtract(_hipPos, _anklePos);
		double currLaunchAng  = ( Point2d.getAngle(ankleRelCoords) + 3 * Math.PI / 2 ) / 4;
		CGPoint currLaunchAccel = Point2d.getTempPoint( Math.cos(currLaunchAng) * 3, Math.sin(currLaunchAng) * 3 );
		return Point2d.add(_launchVel, currLaunchAccel);
	}
	private void stepLaunch(boolean doFlight) {
		
		_launchVel = Point2d.match(_launchVel, getCurrLaunchVel() );

		_hipPos = Point2d.match(_hipPos, Point2d.add(_hipPos, _launchVel) );
		// The hip moves first, then the ankle and heel are limited to the leg and heel lengths
		// behind it, so the leg straightens as the hip speeds away.
		_anklePos = Point2d.match(_anklePos, util_F.limitDist(_hipPos, _anklePos, _segLength * 2) );				
		_heelPos = Point2d.match(_heelPos, util_F.limitDist(_anklePos, _heelPos, Math.abs(_heelZ) ) );				

		CGPoint ankleRelCoords = Point2d.subtract(_anklePos, _hipPos);
		// The phase ends once the ankle trails the hip within 1 unit of full extension; the hip
		// position and leg angle at that moment seed the next phase.
		if (Point2d.getMag(ankleRelCoords) > _segLength * 2 - 1) {
			launchPos = Point2d.match(launchPos, Point2d.copy(_hipPos));
			launchAng = Point2d.getAngle(ankleRelCoords);
			
			if (doFlight) {
				switchLaunchToFlight();
			} else {
				switchLaunchToAirborne();
			}
		}
	}	
		private void switchLaunchToFlight() {
			leapPhase = FLYING;
			
			flightPos = Point2d.match(flightPos, Point2d.copy(launchPos));
			flightTakeOffCounter.reset();
			// Horizontal cruise velocity; flight blends from the launch velocity to this as
			// take-off progresses.
			driftVel = Point2d.match(driftVel, Point2d.getTempPoint( 2, 0 ));			
			doBraking = false;
		}
		private void stepFlying() {
	 		
	 		// step advances this counter only while flying with doFlight true, so take-off takes
	 		// 90 frames, and the counter runs back down otherwise.
	 		double flyFrac = flightTakeOffCounter.getProg(), curveFrac = Curves.scurve( flyFrac );
	 		
	 		_launchVel.y += -FLIGHT_TAKEOFF_GRAV;
	 		flightVel = Point2d.match(flightVel, Point2d.blend( _launchVel, driftVel, Curves.easeOut(flyFrac) ) );
	 		
	 		flightBobOsc += 0.01;
	 		
	 		//bob forward and back
	 		double bobOffset = ( 5 * Math.cos( flightBobOsc * Math.PI * 2 - Math.PI / 2 ) ) * 1;
	 		
	 		flightPos = Point2d.match(flightPos, Point2d.add(flightPos, flightVel));
	 		_hipPos.x = flightPos.x;
	 		_hipPos.y = flightPos.y + bobOffset;
	 			 		
	 		// The factor oscillates between 0.8 and 1.0 and is eased in over the first tenth of
	 		// take-off, when flyFrac*10 reaches 1.
	 		footTipFactor = (0.9 + Math.cos(flightBobOsc * Math.PI * 2) * 0.1) * Curves.easeOut( Globals.zeroToOne(flyFrac * 10) );

	 		double ext = _segLength * 2;
	 		// The leg orientation turns from the launch angle to a fixed angle along an s-curve
	 		// over take-off.
	 		flightOrientAngle = (1 - curveFrac) * launchAng + (-1.8653206380689396) * (curveFrac);
	 		enforceAnkleAndHeel(ext, flightOrientAngle);
	 		
			if (flightTakeOffCounter.getIsComplete()) {
				// After take-off completes, the track offset follows the heel minus the bob, and
				// braking decays the horizontal drift by 5% per frame.
				_trackOffsetZ = _heelPos.y - bobOffset - 50;				
				if (doBraking) { driftVel.x *= 0.95; }				
			}
	 	}	
	 		private void enforceAnkleAndHeel(double ext, double ang) {
				_anklePos = Point2d.match(_anklePos, util_F.enforceDist(_hipPos, _anklePos, ext, ang));
				_heelPos = Point2d.match(_heelPos, util_F.enforceDist(_anklePos, _heelPos, Math.abs(_heelZ), -Math.PI / 2));			
	 		}
		private void switchLaunchToAirborne() {
			leapPhase = AIRBORNE;
			// The arc starts at a zero offset from launchPos with the current launch velocity and
			// -0.75 as its last argument; launchTime counts frames along it.
			_airborneArc.reset(Point2d.getTempPoint( 0, 0 ), 0, _launchVel, -0.75);
			launchTime = 0;	
		}
	private void switchFlightToFalling() {
			leapPhase = FALLING;
			// The arc starts at the hip's current height above launchPos with the flight velocity.
			// Moving launchPos.x to the hip's x keeps the fall continuous from where flight left
			// off.
			_airborneArc.reset(Point2d.getTempPoint( 0, _hipPos.y - launchPos.y ), 0, flightVel, -0.75);//transition
			if (_airborneArc.totalTime <= 0 || Double.isNaN(_airborneArc.totalTime)) { 
			}
			_launchVel = Point2d.match(_launchVel, Point2d.getTempPoint( 0, 0 ));
			launchTime = 0;
			launchPos.x = _hipPos.x;//keep what you got
			launchAng = flightOrientAngle;
			initFallingFootTipFactor = footTipFactor;
			_trackOffsetZ = 0;
	}
	private void stepArc() {
		launchTime += 1;
		// Clamping to totalTime lets the phase-end checks test for exact equality.
		if (launchTime > _airborneArc.totalTime) { launchTime = _airborneArc.totalTime; }
		CGPoint arcPos = _airborneArc.getPosAtTime( launchTime );
		_hipPos.x = launchPos.x + arcPos.x;
		_hipPos.y = launchPos.y + arcPos.y;
	}

		private void stepAirborne() {

			stepArc();
			double airborneFrac = launchTime / _airborneArc.totalTime;

			double ext = _segLength * 2;
			
			// The foot tip rises from 0 to 1 over the first 15% of the arc, then eases back to 0.
			double footBendMid = 0.15;
			if (airborneFrac < footBendMid) {
				footTipFactor = Curves.easeOut( airborneFrac / footBendMid );
			} else {
				footTipFactor = 1 - Curves.scurve( (airborneFrac - footBendMid) / (1 - footBendMid) );
			}

			//turn this back toward the front
			double currAng = launchAng * (1 - airborneFrac) + (-( launchAng + Math.PI / 2 ) - Math.PI / 2) * airborneFrac;
			enforceAnkleAndHeel(ext, currAng);

			if (launchTime == _airborneArc.totalTime) {
				switchToRebound();
			}			
		}
		private void stepFalling() {
			stepArc();

			double airborneFrac = launchTime / _airborneArc.totalTime;			
			// Both the foot tip and the leg angle ease toward rest, with the ankle straight below
			// the hip (-PI/2) by the end of the arc.
			footTipFactor = initFallingFootTipFactor * (1 - Curves.scurve(airborneFrac));

			double currAng = launchAng * (1 - airborneFrac) + (-Math.PI / 2) * airborneFrac;
			enforceAnkleAndHeel(_segLength * 2, currAng);

			if (launchTime == _airborneArc.totalTime) {
				switchToRebound();
			}
		}
		/**
		 * The arc's final velocity becomes the hip velocity, the ankle snaps to ground y 0 and the
		 * heel to _heelZ, and then the landing sound and callback fire.
		 */
		private void switchToRebound() { 
			leapPhase = REBOUND;
			dragVel = Point2d.match(dragVel, _airborneArc.getVelAtTime( _airborneArc.totalTime ) );
			_heelPos.y = _heelZ;
			_anklePos.y = 0;
			Globals.fireSound("foot.land");
			_onFootLandCallback.invokeAndClear();
		}

		private void stepRebound() {
			// The spring targets a point two segments above the ankle at the heel's x, with 0.025
			// stiffness and 0.9 damping. The phase ends only while the hip moves up and is above
			// 1.5 segments.
			CGPoint reboundPoint = Point2d.getTempPoint( _heelPos.x, _anklePos.y + _segLength * 2 );
			CGPoint reboundAccel = Point2d.scale( Point2d.subtract( reboundPoint, _hipPos ), 0.025 );
			dragVel = Point2d.match( dragVel, Point2d.add(dragVel, reboundAccel) );
			_hipPos = Point2d.match(_hipPos, Point2d.add(_hipPos, dragVel) );
			dragVel = Point2d.match(dragVel, Point2d.scale(dragVel, 0.9) );	
			if (doFeatherSoundOnRebound) {
				Globals.rollingSound("feathers.ruffle", 1.0);
			}
			if (dragVel.y > 0 && _hipPos.y > _anklePos.y + _segLength * 1.5) {
				endRebound();
			}
		}
		/**
		 * Joint angular velocities are taken from the rebound motion before dragVel is zeroed, so
		 * the resting spring continues the motion. landingFlag is only set here and never cleared
		 * in this class.
		 */
		private void endRebound() {
			isLeaping = false;
			leapPhase = null;
			convertToAngleVels();
			dragVel = Point2d.match(dragVel, Point2d.scale(dragVel, 0) );
			landingFlag = true;
		}

	//-----

	public void step(boolean doFlight) {

		//---- touches

		_touchMinCounter.step();			
		// Touch release is checked before the leap or compress step, so a leap starts on the same
		// frame the release is seen.
		if ( _touchIsPersisting) {
			if ( _touchMinCounter.getIsComplete() && !_touchHandler.isEngaged() ) {//touch was off long enough
				_touchIsPersisting = false;
				releaseTouch();
			}
		}

		//----
		if (isActive) {
			//main selector
			flightTakeOffCounter.step( doFlight && Globals.stringsAreEqual(leapPhase, FLYING) ? 1 : -1 );
			if (isLeaping) {
				stepLeap(doFlight);
				doInkinKnee();
			} else {		

				// The ramp climbs while a touch persists and drains when it does not.
				_touchCompressCounter.step(_touchIsPersisting ? 1 : -1);

				if (_touchIsPersisting) {
					double compressFrac = stepCompress(_touchCompressCounter.getProg());
					doInkinKnee();				
					readyForLeap = _touchCompressCounter.getIsComplete() && compressFrac > 0.5;
					Globals.rollingSound("foot.bend", compressFrac);

				} else {
					stepAngleMotion(0.5);
				}
			}
		}
		
		// The hip angle is measured from the adjusted knee, not the raw knee, so it follows the
		// rendered bend.
		double actualHipAngle = Math.atan2( _hipPos.y - _adjKneePos.y, _hipPos.x - _adjKneePos.x );
		if ( Double.isNaN(actualHipAngle) || actualHipAngle < -999 || actualHipAngle > 999) {
		}
		
		// 2D y becomes 3D z, and every spine point sits at y 0.
		heelPoint.setCoords(_heelPos.x, 0, _heelPos.y); 
		anklePoint.setCoords(_anklePos.x, 0, _anklePos.y);
		kneePoint.setCoords(_kneePos.x, 0, _kneePos.y);
		hipPoint.setCoords(_hipPos.x, 0, _hipPos.y);
		// The tracking z uses the full-growth _heelZ plus the offset, not the growth-scaled heel.
		trackPoint.setCoords( _heelPos.x, 0, _heelZ + _trackOffsetZ);
		
		//smooth out hip angle
		currHipAngle += Globals.getAngleDiff(actualHipAngle, currHipAngle) / 3;	
	}
		private void doInkinKnee() {
			// The knee is solved by IK from the ankle and hip instead of from joint angles, which
			// keeps both segments at _segLength.
			_kneePos = Point2d.match(_kneePos, LimbUtil.getKneeCoords2D( _anklePos, _hipPos, _segLength, getKneeDir() ) );
			_adjKneePos = Point2d.match(_adjKneePos, getAdjustedKneePos());			
		}
	
	public void updateRender(ThreeDeeTransform trans) {
		_aPt.customLocate(trans);
		heelPoint.customLocate(trans);
		anklePoint.customLocate(trans);
		kneePoint.customLocate(trans);
		hipPoint.customLocate(trans);
		footPlacementPoint.customLocate(trans);
		trackPoint.customLocate(trans);
	}
	
	public PointAnglePair getHipSpinePosAndAngle() {
		// The angle returned is the smoothed one, not the raw knee-to-hip direction.
		return new PointAnglePair( Point2d.getTempPoint(_hipPos.x, _hipPos.y), currHipAngle );
	}
	public PointAnglePair getFootCoordsAndFacing() { 
		CGPoint footCoords = Point2d.copy(_anklePos);
		return new PointAnglePair(footCoords, footTipFactor);
	}
	public ThreeDeePoint getLetterAnchorPoint() { return hipPoint; }
	public Point3d getTrackCoords() { return trackPoint.pPoint(); }
	public ThreeDeePoint getFootAnchor() { return footPlacementPoint; }

	public double getFlightTakeOffProgress() { return flightTakeOffCounter.getProg(); }

	public boolean isFalling() { return Globals.stringsAreEqual(leapPhase, FALLING);	 }
	public boolean isFlying() {	return Globals.stringsAreEqual(leapPhase, FLYING); }
	public boolean isFullyFlying() { return Globals.stringsAreEqual(leapPhase, FLYING) && flightTakeOffCounter.getIsComplete(); }
	public boolean isDragging() { return _touchHandler.isEngaged(); }

	/**
	 * Scales the knee's distance from the ankle–hip midpoint. For example, with kneeCompressFactor
	 * 1 and a compress factor of 0, adjFactor is 0.5 and the knee moves halfway in; at full
	 * extension it is unchanged.
	 */
	private CGPoint getAdjustedKneePos() {
		CGPoint ankleHipMid = Point2d.blend(_hipPos, _anklePos, 0.5);

		double kneeAng = Math.atan2(_kneePos.y - ankleHipMid.y, _kneePos.x - ankleHipMid.x);
		double kneeMag = Globals.pyt(_kneePos.y - ankleHipMid.y, _kneePos.x - ankleHipMid.x);

		double adjFactor = 1 - kneeCompressFactor * ( 1 - getCompressFactor() ) * 0.5;
		double kneeAdjMag = kneeMag * adjFactor;
		return Point2d.getTempPoint( ankleHipMid.x + Math.cos(kneeAng) * kneeAdjMag,
													 ankleHipMid.y + Math.sin(kneeAng) * kneeAdjMag ); 
	}

	public void traceRenderThreeDee(Shape traceClip, ThreeDeeTransform trans) {
		Graphics g = traceClip.graphics;
		g.clear();
		BezierPath bezPath = get3DBezierPath();
		// The 100 samples at n/99 include both ends of the path and are drawn as a 12-wide grey
		// line.
		g.lineStyle(12, 0x99 << 16 | 0x99 << 8 | 0x99);
		for (int n = 0; n < 100; n++) {
			CGPoint pt = bezPath.getPointAtFrac( n / 99.0 );
			ThreeDeePoint pt3d = new ThreeDeePoint( _aPt , pt.x, 0, pt.y );
			pt3d.customLocate(trans);
			if (n == 0) {
				g.moveTo( pt3d.vx, pt3d.vy );
			} else {
				g.lineTo( pt3d.vx, pt3d.vy );
			}
		}
		g.lineStyle();//turn off
		// A thin translucent white polyline through the four joints is drawn over the curve.
		g.lineStyle(1, 0xFFFFFF, 0.3);
		g.moveTo( heelPoint.vx, heelPoint.vy );
		g.lineTo( anklePoint.vx, anklePoint.vy );
		g.lineTo( kneePoint.vx, kneePoint.vy );
		g.lineTo( hipPoint.vx, hipPoint.vy );
	}
	public BezierPath get3DBezierPath() {
		// The path is built from the smoothed hip angle, the adjusted knee and the 3D hip, ankle
		// and heel points.
		return util_F.getJumpSpine3DBezierPath( currHipAngle, hipPoint, _adjKneePos, anklePoint, heelPoint );
	}	

	public TouchHandler getTouchHandler() { return _touchHandler; }
}
