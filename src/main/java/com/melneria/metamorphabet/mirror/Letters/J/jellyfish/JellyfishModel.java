/*
 * Simulates one jellyfish: where it is, which way it faces, its pulsing head outline and five tail
 * chains. It only swims while active; step then steers the facing toward a guide point, moves it
 * along that facing in time with a pulse oscillator, reshapes the head and drags the tails. On
 * every step, active or not, a decaying drift in position and spin is added. setDriftVel and
 * setDriftSpin first shift the start position and facing back by the total that drift will add, so
 * the jellyfish settles where it was placed.
 */
package com.melneria.metamorphabet.mirror.Letters.J.jellyfish;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.shared.physics.inKin.SimpleInkinChain3d;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathBlended;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class JellyfishModel {

	private double motionOsc;
	private double motionOscRate;
	private double motionOscRateDrag;

	private Point3d driftVel;
	private double _driftAngleY, _driftAngleZ, _driftRoteMag;
	/**
	 * Per-step decay factors: drift velocity keeps 95% and drift spin keeps 97% each step.
	 */
	private static final double DRIFT_VEL_DRAG = 0.95;
	private static final double DRIFT_SPIN_DRAG = 0.97;
	
	private ThreeDeeTransform _facingTransform;

	public double controlPointRad;
	private static final double controlPointRadMin = 20;
	private static final double controlPointRadMax = 60;
	private double controlPointOffsetX;
	
	private BezierPath _finalBezier, _foldedBezier;
	private BezierPathBlended _bezierBlender;

	private static final int numTailChains = 5;
	private double tailNodeLengthMax;

	private ProgCounter unfoldCounter;
	private ProgCounter initExpandCounter;
	private ProgCounter tailGrowCounter;
	private ProgCounter glowCounter;

	private boolean isBeingTouched;
	private boolean _active;

	public CustomArray<SimpleInkinChain3d> tailChains;

	private double _headOscFactor;
	private double _initRoteVel;

	private TouchTracker _myTouch;

	private Point3d pos;
	private Point3d vel;
	private double spinVal;
	private static final double minVel = 1;
	private static final double maxVel = 3.5;
	private double _dragProg;

	public JellyfishModel() {
	}

	public JellyfishModel(double ix, double iy, double iz, double facingZ, double facingY, BezierGroup headShapeGroup) {
		// As with the handler, subclasses must call initializeJellyfishModel themselves.
		if (this.getClass() == JellyfishModel.class) {
			initializeJellyfishModel(ix, iy, iz, facingZ, facingY, headShapeGroup);
		}
	}
	protected void initializeJellyfishModel(double ix, double iy, double iz, double facingZ, double facingY, BezierGroup headShapeGroup) {
		
		spinVal = 0;
		pos = Point3d.match(pos, Point3d.getTempPoint(ix, iy, iz));
		vel = Point3d.match(vel, Point3d.getTempPoint(0, 0, 0));
		driftVel = Point3d.match(driftVel, Point3d.getTempPoint());
		_facingTransform = new ThreeDeeTransform();
		// The facing is a z rotation followed by an x rotation; local +x is the swim direction and
		// the tail ring lies in local y-z.
		_facingTransform.pushRotation(Globals.roteZ(facingZ));
		_facingTransform.pushRotation(Globals.roteX(facingY));
		

		// The head outline blends the "init" path (folded) toward a pulse blend between "a2" and
		// "b".
		_foldedBezier = headShapeGroup.getPath("init");
		_bezierBlender = new BezierPathBlended(headShapeGroup.getPath("a2"), headShapeGroup.getPath("b"));
		_finalBezier = BezierPath.getEmptyPathBasedOn(_foldedBezier);

		controlPointOffsetX = 0;
		controlPointRad = 2;

		unfoldCounter = new ProgCounter(85);
		initExpandCounter = new ProgCounter(40);
		tailGrowCounter = new ProgCounter(80);
		glowCounter = new ProgCounter(60);
		// This must come after the counters are created, because updateHeadShape reads
		// initExpandCounter.
		updateHeadShape(0);

		motionOscRate = 0.005;
		motionOscRateDrag = 0.02;
		// motionOsc starts at 1, so with a positive increment the first active step passes 1,
		// fires the pulse sound and wraps.
		motionOsc = 1;

		tailNodeLengthMax = 50;

		tailChains = new CustomArray<SimpleInkinChain3d>();
		// Each chain gets four added nodes of length 1; the lengths stay short until the tail-grow
		// counter raises them in step.
		for (int n = 0; n < numTailChains; n++) {
			SimpleInkinChain3d tailChain = new SimpleInkinChain3d(0, 0, 0);
			tailChain.addNode(1, _facingTransform);
			tailChain.addNode(1, _facingTransform);
			tailChain.addNode(1, _facingTransform);
			tailChain.addNode(1, _facingTransform);
			tailChains.push(tailChain);
		}

		_headOscFactor = 0;

	}
	public void setActive(boolean boo) {
		_active = boo;

		if (_active) {
			Globals.fireSound("jellyfish.transform");
			for (int n = 0; n < numTailChains; n++) {
				Point3d controlPt = getControlPoint(n);
				SimpleInkinChain3d tailChain = tailChains.get(n);
				// When activated, each chain's first node snaps to its ring point so the tails
				// start at the head rather than trailing from the origin.
				tailChain.setNodeCoods(0, controlPt.x, controlPt.y, controlPt.z);
				tailChain.initControl(controlPt);
				tailChain.step(getControlPoint(n));
			}
		}
	}
	public boolean isActive() {
		return _active;
	}
	public Point3d getTailCenterPoint() {
		Point3d controlPt3d = Point3d.add(_facingTransform.getValuesAsPoint(controlPointOffsetX, 0, 0), pos);
		return controlPt3d;
	}
	private Point3d getControlPoint(int n) {
		double ang = getAngle(n);
		// Ring points are spread evenly and rotated by spinVal; for example, n = 2 gives angle
		// 0.8π + spinVal at radius controlPointRad, offset controlPointOffsetX along the facing.
		Point3d controlPt3d = Point3d.add(_facingTransform.getValuesAsPoint(controlPointOffsetX, Math.cos(ang) * controlPointRad, Math.sin(ang) * controlPointRad), pos);
		return controlPt3d;
	}
	public double getAngle(int n) {
		double frac = (double)n / (double)numTailChains;
		return (frac * Math.PI * 2.0) + spinVal;
	}

	public void step(Point3d guideCoords, double addOsc, double rawDragProg) {
		_dragProg = rawDragProg;

		if (_active) {

			// These fractions are read before the counters step below, so this step uses the
			// previous step's progress.
			double unfoldFrac = Curves.scurve(unfoldCounter.getProg());
			double dragProg = Curves.scurve(Curves.easeIn(unfoldCounter.getProg()) * rawDragProg);

			// Distance to the guide is clamped to 0..1 over 10..210 units; at a distance of 110
			// the factor is 0.5, and full drag blends the speed factor from 1 to 1.25.
			double dragDistFactor = Globals.zeroToOne((Point3d.distBetween(pos, guideCoords) - 10.0) / 200.0);
			double dragSpeedFactor = Globals.blendFloats(1.0, 2.5 * dragDistFactor, dragProg);


			unfoldCounter.step();
			initExpandCounter.step();
			if (initExpandCounter.getProg() > 0.5) { tailGrowCounter.step(); }

			Point3d diff = Point3d.subtract(guideCoords, pos);
			ThreeDeeTransform newFacingTrans = new ThreeDeeTransform();
			// Builds a yaw (z) from atan2(y, x) and a pitch (y) from the elevation of the target
			// direction, giving a facing that points at the guide.
			newFacingTrans.pushRotation(Globals.roteY(Math.atan2(diff.z, Globals.pyt(diff.x, diff.y))));
			newFacingTrans.pushRotation(Globals.roteZ(Math.atan2(diff.y, diff.x)));
			
			// The turn rate stays zero until unfoldFrac passes 0.5, then eases in, reaching 0.01
			// per step undragged or 0.05 at full drag.
			double blendFrac = Globals.blendFloats(0.01, 0.05, dragProg) * Curves.easeIn(Globals.max(0, (unfoldFrac - 0.5) * 2));
			_facingTransform.blend(newFacingTrans, blendFrac);
			
			motionOsc += (motionOscRate + addOsc) * dragSpeedFactor;
			if (motionOsc > 1) {
				Globals.fireSound("jellyfish.pulse");
			}
			// Adding 1 before the modulo also wraps values just below zero into [0, 1).
			motionOsc = (motionOsc + 1) % 1;
			double oscFactor = Curves.scurve(motionOsc * 2);
			// The head pulse uses the same phase shifted by 0.85 on a period of 2, so the head
			// shape lags the swim thrust.
			_headOscFactor = Curves.easeIn(Curves.scurve(((motionOsc*2) - 0.15 + 1) % 2));
			spinVal += 0.03 * oscFactor;
			
			double finalMinVel = Globals.blendFloats(minVel, maxVel, dragProg * 0.5);
			
			// Speed blends from finalMinVel to maxVel by oscFactor; for example, oscFactor 0.5
			// with no drag gives (1.75 + 0.5) = 2.25, then scaled by unfoldFrac and the speed
			// factor.
			double velMag = ((maxVel * oscFactor) + ((1 - oscFactor) * finalMinVel)) * unfoldFrac * dragSpeedFactor;
			Vector3D velVec = _facingTransform.getValues(velMag, 0, 0);
			vel.x = velVec.x;
			vel.y = velVec.y;
			vel.z = velVec.z;
			pos = Point3d.match(pos, Point3d.add(pos, vel));
			updateHeadShape(_headOscFactor);

			double tailGrowFrac = Curves.scurve(tailGrowCounter.getProg());
			// The node length grows from 1 to 50; at a grow fraction of 0.5 it is 25.5.
			double currTailLength = 1.0 + (tailNodeLengthMax - 1.0) * tailGrowFrac;
			controlPointOffsetX = _finalBezier.getPointAtFrac(1).x * tailGrowFrac;
			// The ring radius swings between 20 and 60 with the head pulse and scales with tail
			// growth; for example, a head factor of 0.5 at full growth gives 40.
			controlPointRad = (controlPointRadMin * (1 - _headOscFactor) + controlPointRadMax * _headOscFactor) * tailGrowFrac;
			for (int n = 0; n < numTailChains; n++) {
				SimpleInkinChain3d tailChain = tailChains.get(n);
				
				// Node 0 is skipped; its position is the anchor driven through step.
				for (int p = 1; p < tailChain.numNodes; p++) {
					tailChain.setLength(p, currTailLength);
				}
				tailChain.step(getControlPoint(n));
			}
			
		} else {
			_initRoteVel *= 0.995;
		}
		
		glowCounter.booStep(isBeingTouched);
		
		//drift
		driftVel = Point3d.match(driftVel, Point3d.scale(driftVel, DRIFT_VEL_DRAG));
		pos = Point3d.match(pos, Point3d.add(pos, driftVel));
		
		_driftRoteMag *= DRIFT_SPIN_DRAG;
		ThreeDeeTransform pushTrans = new ThreeDeeTransform();
		// Undoing the axis angles, spinning about x, then redoing them rotates the facing by
		// _driftRoteMag around the axis those two angles define.
		pushTrans.pushRotation(Globals.roteZ(-_driftAngleZ));
		pushTrans.pushRotation(Globals.roteY(-_driftAngleY));
		
		pushTrans.pushRotation(Globals.roteX(_driftRoteMag));
		
		pushTrans.pushRotation(Globals.roteY(_driftAngleY));
		pushTrans.pushRotation(Globals.roteZ(_driftAngleZ));
		_facingTransform.pushTransform(pushTrans);
	}
	private BezierPath updateHeadShape(double prog) {
		_bezierBlender.setProg(prog);
		double foldFrac = Curves.scurve(initExpandCounter.getProg());
		BezierPath.blendPaths(_foldedBezier, _bezierBlender, _finalBezier, foldFrac);
		// The blended outline is moved 200 along x and scaled by 0.35, which places the head
		// relative to pos and sets where the tail offset is read.
		_finalBezier.shiftPoints(200, 0);
		_finalBezier.scalePoints(0.35);
		_finalBezier.initNormalize();
		return _finalBezier;
	}

	public BezierPath getHeadBezier() {
		return _finalBezier;
	}
	public double getOscVal() {
		return motionOsc;
	}
	public ThreeDeeTransform getFacingTransform() {
		return _facingTransform;
	}
	public Point3d getPos() {
		return pos;
	}
	public boolean isEmerging() {
		return !unfoldCounter.getIsComplete();
	}
	public double getEmergeFrac() {
		// Zero for the first half of unfolding, then linear; unfold progress 0.75 gives 0.5, which
		// is the handler's drag threshold.
		return Globals.max(0, (unfoldCounter.getProg() - 0.5) * 2);
	}
	public void setDriftSpin(double driftAngleY, double driftAngleZ, double driftVel) {
		_driftAngleY = driftAngleY;
		_driftAngleZ = driftAngleZ;
		_driftRoteMag = driftVel;

		// Applies in advance the opposite of the total spin the drift will add, so the facing
		// returns to its starting value once the drift dies out.
		ThreeDeeTransform backup = new ThreeDeeTransform();
		backup.pushRotation(Globals.roteZ(-_driftAngleZ));
		backup.pushRotation(Globals.roteY(-_driftAngleY));
		double spinRote = compensateForDriftSpin(driftVel);
		backup.pushRotation(Globals.roteX(spinRote));
		backup.pushRotation(Globals.roteY(_driftAngleY));
		backup.pushRotation(Globals.roteZ(_driftAngleZ));
		_facingTransform.pushTransform(backup);
	}
	private double compensateForDriftSpin(double driftVelMag) {
		double spinOffset = 0;
		// Matches step, which decays before applying, so this sums mag·0.97^k for k = 1..500,
		// about 32.3 × mag; a magnitude of 0.1 gives about -3.23 radians.
		for (int n = 0; n < 500; n++) {
			driftVelMag *= DRIFT_SPIN_DRAG;
			spinOffset -= driftVelMag;
		}
		return spinOffset;
	}
	public void setDriftVel(double velX, double velY, double velZ) {

		driftVel.x = velX;
		driftVel.y = velY;
		driftVel.z = velZ;
		// The start position moves back by the total drift distance, so the drift carries the
		// jellyfish onto the given coordinates.
		pos = Point3d.match(pos, Point3d.add(compensateForDriftVel(driftVel), pos));
	}
	private Point3d compensateForDriftVel(Point3d driftVel) {
		Point3d offPt = Point3d.getTempPoint();
		Point3d addVel = Point3d.copy(driftVel);
		// The sum of 0.95^k over 500 steps is about 19, so an initial z velocity of 2 shifts the
		// start z by about -38.
		for (int n = 0; n < 500; n++) {
			addVel = Point3d.scale(addVel, DRIFT_VEL_DRAG);
			offPt = Point3d.add(offPt, addVel);
		}
		return Point3d.scale(offPt, -1);
	}

	public void setTouch(TouchTracker touchVec) {
		_myTouch = touchVec;
		isBeingTouched = true;
	}
	public void releaseTouch(TouchTracker touchVec) {
		// Only the tracker that set the touch clears it, so releasing a different finger leaves
		// the glow on.
		if (touchVec == _myTouch) {
			_myTouch = null;
			isBeingTouched = false;
		}
	}
	public double getGlowProg() {
		return glowCounter.getProg();
	}
	public double getGlowFactor() {
		return _headOscFactor * initExpandCounter.getProg();
	}
	public double getDragProg() {
		return _dragProg;
	}
}
