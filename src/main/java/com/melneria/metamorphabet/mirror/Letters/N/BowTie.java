/*
 * Builds and animates a 3D bow tie from a knot outline and two mirrored wing outlines, all loaded
 * from weighted Bezier data and scaled by half around the anchor point. Each step eases a touch
 * counter toward whether the touch handler is engaged, which becomes a swell boost, and turns the
 * anchor's sideways screen motion into flap velocity. Each render reprojects the knot and wing
 * points, tilts the two wings about X by the flap angle in opposite directions, and redraws them.
 * The whole sprite is then scaled about the anchor by growth plus swell. Touch and release both
 * kick the flap and pass true or false to the press callback.
 */
package com.melneria.metamorphabet.mirror.Letters.N;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleAngleOscillator;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.BounceCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class BowTie extends ThreeDeePart {

	private static final double KNOT_THICKNESS = 16;
	private static final double WING_THICKNESS = 10;
	private static final int NUM_WING_POINTS_PER_SEG = 6;

	Shape knot;
	SimpleAngleOscillator flapOscillator;
	CGPoint flapPositionTracker;
	ThreeDeePoint flapTrackNormal;
	BounceCounter touchCounter;

	private double HIT_RAD;
	private Invoker _onPressCallback;
	private CustomArray<ThreeDeePoint> wingAnchors;
	CustomArray<Shape> wings;
	private CustomArray<CustomArray<ThreeDeePoint>> wingPointArrays;
	CustomArray<ThreeDeePoint> knotPoints;
 	private IntArray circleIndices;
	int _knotColor;
	int _wingColor;

	private TouchHandler touchHandler;
	private double _growProg;
	private double _swellBoost;

	public BowTie() { }
	/**
	 * Initializes only when the runtime class is exactly BowTie, so a subclass can run its own
	 * initializer without this one running too.
	 */
	public BowTie(ThreeDeePoint aPt, Palette pal, Invoker onPressCallback ) { if (getClass() == BowTie.class) { initializeBowTie(aPt, pal, onPressCallback); } }
	/**
	 * @param aPt: anchor point for this item
	 * @param pal: the palette to use for this item
	 */
	protected void initializeBowTie(ThreeDeePoint aPt, Palette pal, Invoker onPressCallback ) {
		super.initializeThreeDeePart(aPt );
		// Hit radius in local units, measured from the anchor's projected position; it is larger
		// on phone-sized devices.
		HIT_RAD = Globals.isPhoneOrPod ? 100 : 75;
		_onPressCallback = onPressCallback;
		flapOscillator = new SimpleAngleOscillator(0, 0, .075, .92);
		flapPositionTracker = null;
		// A point one unit along z from the anchor; step uses the screen angle from its projection
		// to the anchor's to orient the measured sideways motion.
		flapTrackNormal = new ThreeDeePoint(anchorPoint, 0, 0, 1);
		_knotColor = pal.getColor("knot");
		_wingColor = pal.getColor("wing");

		double scl = .5;

		BezierPath knotOutline = DataManager.getWeightedBezierPath("N_bowtie", "knot");
		BezierPath wingOutline = DataManager.getWeightedBezierPath("N_bowtie", "wing");
		// For each source point n of the wing path, stores the index given by
		// getDistroIndexForSourceIndex; customRender draws a filled circle at each of those points
		// of the wing arrays.
		circleIndices = new IntArray();
		for (int n = 0; n < wingOutline.numPoints; n++) {
			circleIndices.set(n, wingOutline.getDistroIndexForSourceIndex(n));
		}

		knotOutline.scalePoints(scl);
		wingOutline.scalePoints(scl);

		// Shifts the wing so its minimum x lands on 0 and reuses that minimum as each wing
		// anchor's offset; for example, xMin 20 moves the points by -20 and puts the anchors at
		// +20 and -20.
		double wingX = wingOutline.getBounds().xMin;
		wingOutline.shiftPoints(-wingX, 0);

		knotPoints = ThreeDeeUtil.getShapePointsFromWeightedBezierPath(anchorPoint, knotOutline, Globals.axisY(1), Globals.axisX(-1));
		int knotPointCount = knotPoints.getLength();
		for (int k = 0; k < knotPointCount; k++) {
			ThreeDeePoint pt = knotPoints.get(k);
			// Every knot point gets z = -8, half of KNOT_THICKNESS.
			pt.z = -KNOT_THICKNESS / 2;
		}

		knot = new Shape();
		wingPointArrays = new CustomArray<CustomArray<ThreeDeePoint>>();
		wings = new CustomArray<Shape>();
		wingAnchors = new CustomArray<ThreeDeePoint>();
		for (int n = 0; n < 2; n++) {
			// n = 0 uses +wingX with axisY(1), and n = 1 uses -wingX with axisY(-1), so the second
			// wing mirrors the first.
			wingAnchors.set(n, new ThreeDeePoint(anchorPoint, 0, (n == 0 ? 1 : -1) * wingX));
			wingPointArrays.set(n, ThreeDeeUtil.getShapePointsFromWeightedBezierPath(wingAnchors.get(n), wingOutline, Globals.axisY(n == 0 ? 1 : -1), Globals.axisX(-1)));
			CustomArray<ThreeDeePoint> pointArray = wingPointArrays.get(n);
			int pointCount = pointArray.getLength();
			for (int k = 0; k < pointCount; k++) {
				ThreeDeePoint pt = pointArray.get(k);
				pt.z = -WING_THICKNESS / 2;
			}
			wings.set(n, new Shape());
		}
		addPart(wings.get(0), wingAnchors.get(0));
		addPart(knot, anchorPoint);
		addPart(wings.get(1), wingAnchors.get(1));

		touchCounter = new BounceCounter(.1, .9);
		touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(this), new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
		_growProg = 0;
		_swellBoost = 0;

	}

	@Override
	public boolean hitTestPoint(double tx, double ty) {
		return hitTestPoint(tx, ty, false);
	}
	@Override
	public boolean hitTestPoint(double tx, double ty, boolean shapeFlag) {
		// Passes only when both offsets from the anchor are below HIT_RAD and the distance is too;
		// with HIT_RAD 100, an offset of (60, 80) has distance exactly 100 and misses.
		CGPoint localCoords = globalToLocal(Point2d.getTempPoint(tx, ty));
		return (localCoords.x - anchorPoint.vx < HIT_RAD && localCoords.y - anchorPoint.vy < HIT_RAD && Globals.pyt(localCoords.x - anchorPoint.vx, localCoords.y - anchorPoint.vy) < HIT_RAD);
	}

	private void onRelease(TouchTracker touch) {
		forceFlap(.05);
		// Appends the pressed state as the callback's argument and then invokes it; invokeAndClear
		// lets the same invoker take a fresh argument on the next touch.
		_onPressCallback.addBool(false);
		_onPressCallback.invokeAndClear();
	}
	private void onTouch(TouchTracker touch) {
		forceFlap(.05);
		_onPressCallback.addBool(true);
		_onPressCallback.invokeAndClear();
		Globals.fireSound("neck.tie.touch");
	}

	public void forceFlap(double amt) { flapOscillator.addVel(amt); }

	public void step (ThreeDeeTransform trans) {
		// The counter moves toward 1 while the touch is engaged and toward 0 otherwise; on a
		// tablet, a progress of 0.5 gives a swell of 0.125 added to the scale.
		touchCounter.stepToTarget((touchHandler.isEngaged()) ? 1 : 0);
		double prog = touchCounter.getProg();
		_swellBoost = (Globals.isPhoneOrPod ? .375 : .25) * prog;
		if (flapPositionTracker != null) {
			// push the flap by the anchor's sideways screen movement since the last step
			double diffX;
			flapTrackNormal.customLocate(trans);
			// Rotating the screen displacement by minus that angle leaves the sideways part in .x;
			// each 100 units of it adds 1 to the flap velocity.
			diffX = Point2d.rotate(Point2d.subtract(anchorPoint.vPoint(), flapPositionTracker), -Globals.getAngleBetweenPoints(flapTrackNormal.vPoint(), anchorPoint.vPoint())).x;
			flapOscillator.addVel(diffX / 100);
		}
		// The tracker is null on the first step, so no push happens then; after that it holds the
		// anchor's projected point from the previous step.
		flapPositionTracker = Point2d.match(flapPositionTracker, anchorPoint.vPoint());
		flapOscillator.step();
		// Clamps the flap angle at -0.12 and zeroes its velocity there, so the wings tilt back no
		// further than that in this direction.
		if (flapOscillator.getPos() < -.12) { flapOscillator.setPos(-.12); flapOscillator.setVel(0); }
		return;
	}

	public void customRender (ThreeDeeTransform trans) {
		int knotPointCount = knotPoints.getLength();
		for (int k = 0; k < knotPointCount; k++) {
			ThreeDeePoint pt = knotPoints.get(k);
			pt.customLocate(trans);
		}
		knot.graphics.clear();
		knot.graphics.lineStyle(KNOT_THICKNESS * anchorPoint.depth, _knotColor);
		knot.graphics.beginFill(_knotColor);
		ThreeDeeDrawUtil.renderCircuit(knot.graphics, knotPoints);

		for (int n = 0; n < 2; n++) {
			Shape wing = wings.get(n);
			CustomArray<ThreeDeePoint> wingPts = wingPointArrays.get(n);
			wingAnchors.get(n).customLocate(trans);
			// Both wings reuse the shared temp transform, so it is copied from trans again for
			// each wing before the flap rotation is inserted; binDir(n) gives the two wings
			// opposite tilts.
			Globals.tempThreeDeeTransform.matchTransform(trans);
			Globals.tempThreeDeeTransform.insertRotation(Globals.roteX(flapOscillator.getPos() * Globals.binDir(n)));
			int wingPointCount = wingPts.getLength();
			for (int k = 0; k < wingPointCount; k++) {
				ThreeDeePoint pt = wingPts.get(k);
				pt.customLocate(Globals.tempThreeDeeTransform);
			}
			// Stroke width scales with the anchor's depth, and the joint circles use half of it as
			// their radius so they match the stroke.
			double lw = WING_THICKNESS * anchorPoint.depth;
			wing.graphics.clear();
			int ll = circleIndices.length;
			CGPoint circCoords;
			for (int p = 0; p < ll; p++) {
				int i = circleIndices.get(p);
				circCoords = wingPts.get(i).vPoint();
				wing.graphics.beginFill(_wingColor);
				wing.graphics.drawCircle(circCoords.x, circCoords.y, lw / 2);
			}
			wing.graphics.lineStyle(lw, _wingColor);
			wing.graphics.beginFill(_wingColor);
			ThreeDeeDrawUtil.renderCircuit(wing.graphics, wingPts);
		}

		double growth = _growProg + _swellBoost;
		setScaleX(growth);
		setScaleY(growth);
		// Setting x to vx * (1 - g) keeps the anchor's projected point fixed while scaling by g;
		// for vx = 200 and g = 1.25, x = -50 and 200 * 1.25 - 50 = 200.
		setX(anchorPoint.vx * (1 - (_growProg + _swellBoost)));
		setY(anchorPoint.vy * (1 - (_growProg + _swellBoost)));

		updateDepths();
	}

	public void setTouchActive(boolean boo) { touchHandler.setActive(boo); }
	/**
	 * A progress of 0 scales the bow tie to nothing unless the swell boost is above 0.
	 */
	public void setGrowth(double prog) { _growProg = prog; }

}
