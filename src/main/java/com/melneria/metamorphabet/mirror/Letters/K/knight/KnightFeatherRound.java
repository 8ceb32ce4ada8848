/*
 * Models a feather as an inverse-kinematics chain with a row of circles placed along the chain's
 * render bezier, and bends the chain away from touches. The constructor builds the chain, the
 * spine points and one circle per point. step advances the chain physics. stepTouch tries bends to
 * find one that clears the touch, then puts the angles back and turns the found bend into angular
 * velocity. prepareRender resamples the bezier to place and draw the circles. _drawBez is made
 * once from _spine and refreshed by updateRenderBezier, and affectedFrac is written by
 * getOverlapDir and read by stepTouch.
 */
package com.melneria.metamorphabet.mirror.Letters.K.knight;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.physics.inKin.InKinChain;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class KnightFeatherRound extends ThreeDeePart {

	InKinChain _spine;
	CustomArray<ThreeDeeCircle> _spheres;
	CustomArray<ThreeDeePoint> _spinePoints;
	FloatArray _widths;

	BezierPath _drawBez;

	/**
	 * Bezier fraction nearest the latest touch, rewritten on every getOverlapDir call; stepTouch
	 * uses it to pick how many nodes curl and how much velocity they get.
	 */
	double affectedFrac;

	int numSegs;

	int _lightColor;
	int _darkColor;

	/**
	 * Full touch radius, reached once touchAge is 10 or more.
	 */
	static double touchThresh = 50;

	public KnightFeatherRound() {
	}

	public KnightFeatherRound(ThreeDeePoint aPt, BezierPath featherThickness, double posFrac, double segLength) {
		super();
		if (getClass() == KnightFeatherRound.class) {
			initializeKnightFeatherRound(aPt, featherThickness, posFrac, segLength);
		}
	}
	protected void initializeKnightFeatherRound(ThreeDeePoint aPt, BezierPath featherThickness, double posFrac, double segLength) {
		super.initializeThreeDeePart(aPt);

		// posFrac blends the root shape into the tip shape: posFrac 0 gives 20 segments and three
		// PI/8 fan angles, posFrac 1 gives 10 segments and angles PI/12, PI/32, PI/96, and 0.5
		// gives 15 segments.
		numSegs = Globals.round(20 * (1 - posFrac) + 10 * posFrac);
		double fanAngleA = Math.PI / 8 * (1 - posFrac) + Math.PI / 12 * posFrac;
		double fanAngleB = Math.PI / 8 * (1 - posFrac) + Math.PI / 32 * posFrac;
		double fanAngleC = Math.PI / 8 * (1 - posFrac) + Math.PI / 96 * posFrac;

		_spine = new InKinChain(0, 0);
		_spine.addNode(segLength, 0);
		_spine.addNode(segLength, fanAngleA);
		_spine.addNode(segLength, fanAngleB);
		_spine.addNode(segLength, fanAngleC);
		_drawBez = _spine.createRenderBezier();
		_spine.lockNode(0);
		_spine.setNodeAngle(0, Math.PI / 2);

		_spine.springFactor = .01;
		_spine.motionDrag = 1;
		_spine.gravMag = -.005;

		_spinePoints = new CustomArray<ThreeDeePoint>();
		_spheres = new CustomArray<ThreeDeeCircle>();
		_widths = new FloatArray();

		int n;
		// Widths are filled before any circle is made because each circle needs its radius. Width
		// is .001 plus |thickness| scaled from 1 to 1.3 by posFrac, so thickness 10 at posFrac 1
		// gives 13.001.
		for (n = 0; n <= numSegs; n++) {
			ThreeDeePoint spinePoint = new ThreeDeePoint(anchorPoint);
			_spinePoints.push(spinePoint);
			double frac = n / (double)numSegs;
			double w = .001 + Math.abs(featherThickness.getYForXFrac(frac)) * (1 * (1 - posFrac) + 1.3 * posFrac);
			_widths.set(n, w);
		}
		for (n = 0; n <= numSegs; n++) {
			ThreeDeeCircle shape = new ThreeDeeCircle(_spinePoints.get(n), _widths.get(n));
			_spheres.push(shape);
			addFgClip(shape);
		}
	}

	public void stepTouch(CGPoint spatialCoords, double touchAge) {
		// Radius grows with touch age, so age 5 gives 25 and age 10 or more gives 50.
		double touchRad = Math.min(1, touchAge / 10) * touchThresh;
		int overlapDir = getOverlapDir(spatialCoords, touchRad);
		// Number of nodes, counted from node 1, that bend with the touch, capped at the last node.
		// If numNodes is 5, affectedFrac .5 gives ceil(1.5)+1 = 3. affectedFrac 0 gives 1, which
		// the test below rejects, so a touch at the root never curls.
		int curlIndex = Math.min(_spine.numNodes - 1, Globals.ceil(affectedFrac * (_spine.numNodes - 2)) + 1);
		if (overlapDir != 0 && curlIndex > 1) {
			// Saved so the trial bends can be undone after the search.
			FloatArray oAngles = new FloatArray();
			int n;
			for (n = 1; n <= curlIndex; n++) {
				oAngles.set(n - 1, _spine.getNodeAngle(n));
			}
			double maxAngleRange = Math.PI / 16;
			int numChecks = 8;
			// Starts at half of maxAngleRange in the overlap direction. Each pass halves the step
			// and keeps its direction while the touch still overlaps, or reverses it once the
			// touch is clear, which narrows in on the smallest clearing bend over 8 passes.
			double frac = .5 * overlapDir;
			// bend the curl in halving steps until it just clears the touch
			for (int check = 0; check < numChecks; check++) {
				for (n = 1; n <= curlIndex; n++) {
					_spine.setNodeAngle(n, _spine.getNodeAngle(n) + maxAngleRange * frac);
				}
				// The bezier must be rebuilt before each overlap test, or the test would measure
				// the unbent shape.
				_spine.updateRenderBezier(.1, .9);
				int currOverlapDir = getOverlapDir(spatialCoords, touchRad);
				frac = Math.abs(frac / 2) * (currOverlapDir == 0 ? -1 * overlapDir : overlapDir);
			}
			// Weight given to the trial bend over the existing velocity, so affectedFrac .5 blends
			// in 25 percent; touches near the root barely move the feather.
			double velFactor = affectedFrac * affectedFrac;
			for (n = 1; n <= curlIndex; n++) {
				// The difference between bent and saved angle becomes velocity, and the angle is
				// restored, so the feather moves under later step calls instead of snapping.
				double angleVel = Globals.getAngleDiff(_spine.getNodeAngle(n), oAngles.get(n - 1));
				_spine.setNodeAngle(n, oAngles.get(n - 1));
				_spine.setNodeAngleVel(n, _spine.getNodeAngleVel(n) * (1 - velFactor) + angleVel * velFactor);
			}
		}
	}
	/**
	 * Returns 0 when the nearest bezier point is at least touchRad away. Otherwise it returns +1
	 * or -1 by the sign of the sine of the angle between the curve tangent and the direction to
	 * the touch, which tells which side of the curve the touch is on.
	 */
	private int getOverlapDir(CGPoint spatialCoords, double touchRad) {
		affectedFrac = getClosestFracToCoords(spatialCoords);
		CGPoint ptAtFrac = _drawBez.getPointAtFrac(affectedFrac);
		double dist = Globals.pyt(ptAtFrac.x - spatialCoords.x, ptAtFrac.y - spatialCoords.y);
		int result;
		if (dist < touchRad) {
			double ang = _drawBez.getAngleAtFrac(affectedFrac);
			double angDiff = Globals.getAngleDiff(ang, Math.atan2(spatialCoords.y - ptAtFrac.y, spatialCoords.x - ptAtFrac.x));
			result = Math.sin(angDiff) > 0 ? 1 : -1;
		} else {
			result = 0;
		}
		return result;
	}
	/**
	 * motionVec is applied at a tenth of its size before stepping; the sum of all node angles is
	 * returned.
	 */
	public double step(CGPoint rootPos, CGPoint motionVec) {

		_spine.addGlobalVel(motionVec, .1);
		_spine.step();
		double totalAngle = 0;
		for (int n = 0; n < _spine.numNodes; n++) {
			totalAngle += _spine.getNodeAngle(n);
		}
		return totalAngle;
	}

	private void addTotalVel(double push) {
		for (int n = 0; n < _spine.numNodes; n++) {
			_spine.addNodeAngleVel(n, push);
		}
	}

	/**
	 * Compares the touch's y with the spine points' z, because prepareRender places them in the
	 * x–z plane, so results reflect the last render. The first point with the smallest distance
	 * wins. Its index fraction is turned into a bezier fraction through arc length, matching how
	 * prepareRender placed the points.
	 */
	private double getClosestFracToCoords(CGPoint localCoords) {
		double smallestFrac = 0;
		double closestDist = Double.POSITIVE_INFINITY;
		for (int n = 0; n <= numSegs; n++) {
			ThreeDeePoint spinePoint = _spinePoints.get(n);
			double dist = Globals.pyt(spinePoint.x - localCoords.x, spinePoint.z - localCoords.y);
			if (dist < closestDist) {
				closestDist = dist;
				smallestFrac = n / (double)numSegs;
			}
		}
		return _drawBez.getFracAtDist(_drawBez.totalDist * smallestFrac);
	}

	public void prepareRender(ThreeDeeTransform trans) {
		_spine.updateRenderBezier(.1, .9);
		// Needed before the normalized sampling below, which reads the freshly updated bezier.
		_drawBez.initNormalize();
		for (int n = 0; n <= numSegs; n++) {
			ThreeDeePoint spinePoint = _spinePoints.get(n);
			double frac = n / (double)numSegs;
			PointAnglePair rawPtAng = _drawBez.getNormalizedPointAndAngleAtFrac(frac);
			CGPoint rawPt = rawPtAng.pt;
			double rawAng = rawPtAng.ang;
			// Each point is shifted across the tangent by half of h, which is 3/8 of the width;
			// width 8 gives h 6 and a shift of 3.
			double h = _widths.get(n) * 3 / 4;
			double offsetX = h * Math.sin(rawAng);
			double offsetZ = -h * Math.cos(rawAng);
			spinePoint.x = rawPt.x - offsetX / 2;
			spinePoint.z = rawPt.y - offsetZ / 2;

			spinePoint.customLocate(trans);
			_spheres.get(n).customLocate(trans);
			_spheres.get(n).customRender(trans);
		}
	}
	public void renderAft() {

	}
	public void renderFore() {

	}

	/**
	 * Only the light colour reaches the circles.
	 */
	public void setColors(int lightColr, int darkColr) {
		_lightColor = lightColr;
		_darkColor = darkColr;
		int length = _spheres.getLength();
		for (int i = 0; i < length; i++) {
			ThreeDeeCircle sphere = _spheres.get(i);
			sphere.setColor(lightColr);
		}
	}

}
