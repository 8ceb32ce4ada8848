/*
 * Flies one bird along a two-point Bezier path from its position to a landing point, then holds it
 * there until a take-off countdown, a touch or a forced flight sets needsNewTarget for the manager
 * to answer with setNewTarget. Before release a countdown keeps the bird in place. The first
 * flight is an intro flight with a sideways launch handle, faster travel and plain easing; later
 * flights launch upward and add an s-curve. Rotation and tip values move from landing to take-off
 * on each new target, and getProg gives a 0 to 1 progress through a flight.
 */
package com.melneria.metamorphabet.mirror.Letters.A.birds;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class BirdModel {

	private double pathDist;
	private LandingPoint _targetPoint;
	public CGPoint _pos;
	private int releaseCountDown;

	private double targetPointYOffset;

	private BezierPathPoint basePathPoint;
	private BezierPathPoint endPathPoint;

	public BezierPath currFlightPath;

	public boolean needsNewTarget;

	private ProgCounter takeOffCounter;

	private boolean isIntroFlight;
	public boolean isLanded;

	public double landingRote; //taken in radians
	public double takeOffRote;
	public double landingTip; //tilt of landing spot
	public double takeOffTip;

	public int birdIndex;

	public BirdModel() {}
	public BirdModel(double initX, double initY, int releaseCountDownVal, int indx) {

		if (getClass() == BirdModel.class) {
			initializeBirdModel(initX, initY, releaseCountDownVal, indx);
		}
	
	}
	protected void initializeBirdModel(double initX, double initY, int releaseCountDownVal, int indx) {
		birdIndex = indx;

		releaseCountDown = releaseCountDownVal;

		// These two points make up currFlightPath; setNewTarget and step move them in place and
		// then rebuild the path.
		basePathPoint = new BezierPathPoint(initX, initY);
		endPathPoint = new BezierPathPoint(initX, initY);
		currFlightPath = new BezierPath(new CustomArray<BezierPathPoint>(new BezierPathPoint[]{basePathPoint, endPathPoint}));
		pathDist = 0;
		_pos = Point2d.match(_pos, Point2d.getTempPoint(initX, initY));

		// The bird sits 18 units above its target's y both on the final approach and while landed.
		targetPointYOffset = 18;

		needsNewTarget = true;

		takeOffCounter = new ProgCounter(100);

		isIntroFlight = true;

		takeOffRote = 0;
		landingRote = 0;
		takeOffTip = 0;
		landingTip = 0;

	}

	public LandingPoint getTargetPoint() { return _targetPoint; }

	public CGPoint getPos() { return _pos; }

	public void setNewTarget(LandingPoint pt) {

		if (isLanded) {
			Globals.fireSound("bird.launch");
			isIntroFlight = false;
		}

		_targetPoint = pt;

		// The intro launch handle points horizontally, angle 0 for x > 0 and π otherwise; later
		// flights launch at π/2, and every path arrives along -π/2.
		if (isIntroFlight) {
			basePathPoint.setHandleLength(1, 200);
			basePathPoint.setStraightHandleAngles( (_pos.x > 0 ? 0 : Math.PI) );
		} else {
			basePathPoint.setHandleLength(1, 200);
			basePathPoint.setStraightHandleAngles( Math.PI/2 );
		}
		endPathPoint.setHandleLength(0, 200);
		endPathPoint.setStraightHandleAngles(-Math.PI/2);

		basePathPoint.x = _pos.x;
		basePathPoint.y = _pos.y;
		endPathPoint.x = _targetPoint.x;
		endPathPoint.y = _targetPoint.y;
		
		currFlightPath.rebuild();

		// The old landing rotation becomes the take-off rotation; the new one is
		// scurve(random)·π/2 − π/4, so an s-curve value of 0.5 gives 0 and 1 gives π/4.
		takeOffRote = landingRote;
		landingRote = Curves.scurve((Math.random())) * Math.PI/2 - Math.PI/4;
		takeOffTip = landingTip;
		landingTip = 0;

		needsNewTarget = false;
		isLanded = false;

		pathDist = 0;
	}

	public void forceFlight() { if (isLanded) { needsNewTarget = true; } } 

	public boolean isReleased() { return (releaseCountDown == 0); }
	public void stepRelease() {
		if (releaseCountDown > 0) {
			releaseCountDown--;
			if (releaseCountDown == 0) { Globals.fireSound("bird.launch"); }
		}
	}

	public void step(boolean doAutoTakeOff) {
		// While landed the bird is pinned to its target, and the take-off counter advances only
		// when auto take-off is on.
		if (isLanded) {
			_pos.x = _targetPoint.x;
			_pos.y = _targetPoint.y - targetPointYOffset;
			landingTip = _targetPoint.tilt;

			takeOffCounter.step(!doAutoTakeOff ? 0 : 1);
			if (takeOffCounter.getIsComplete()) {
				needsNewTarget = true;
			}

		} else {

			Globals.rollingSoundWithChannel("bird.flap.continuous", 1, birdIndex);

			// The end point follows the target every frame and the path is renormalized, so a
			// moving landing point is tracked in flight.
			endPathPoint.x = _targetPoint.x;
			endPathPoint.y = _targetPoint.y - targetPointYOffset;
			landingTip = _targetPoint.tilt;

			currFlightPath.rebuild();
			currFlightPath.initNormalize();
			// Travel is 10 units per step on the intro flight and 7 afterward; reaching the end
			// clamps, lands, and sets a wait of 180 to 1380 steps.
			pathDist += (isIntroFlight ? 10 : 7);
			if (pathDist > currFlightPath.totalDist) {
				pathDist = currFlightPath.totalDist;
				isLanded = true;
				takeOffCounter.resetWithMaxVal(180 + Math.random() * 1200);
			}
			double frac = (isIntroFlight ? Curves.easeOut(pathDist/currFlightPath.totalDist) : Curves.scurve(Curves.easeOut(pathDist/currFlightPath.totalDist)));
			CGPoint pathPos = currFlightPath.getPointAtFrac(frac);
			_pos.x = pathPos.x;
			_pos.y = pathPos.y;

		}
	}


	/**
	 * With a path of 1000, progress ramps over the first and last 200 units: a later flight at 100
	 * gives 0.25, any flight at 900 gives 0.75, and an intro flight stays at 0.5 for its first
	 * half.
	 */
	public double getProg() {

		double prog = .5;

		double totalDist = currFlightPath.totalDist;

		double totalProgDist = Globals.min(400, totalDist/2);
		if (pathDist < totalDist/2) {
			if (!isIntroFlight) {
				prog = .5 * Globals.min(1, (pathDist)/(totalProgDist/2));
			}
		} else {
			prog = 1 - .5 * Globals.min(1, (totalDist - pathDist)/(totalProgDist/2));
		}
		
		return prog;
	}

	public void onTouch() {
		if (isLanded) {
			needsNewTarget = true;
		}
	}

	public boolean isBasicallyLanded() {
		return (currFlightPath.totalDist - pathDist < 1);
	}

	/**
	 * Marks the bird as landed at the end of its current path; the next step moves _pos onto the
	 * target point.
	 */
	public void initLanded() {
		isLanded = true;
		isIntroFlight = false;
		releaseCountDown = 0;

		currFlightPath.initNormalize();
		pathDist = currFlightPath.totalDist;
	}
}
