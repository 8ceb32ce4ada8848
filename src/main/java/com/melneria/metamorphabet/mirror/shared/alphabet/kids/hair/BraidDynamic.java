/*
 * Models one swinging braid as six circles strung along a Bezier path from a root point on the
 * head, with a small dome at the root. Setup places the root, samples the path for each circle's
 * position and size, and records their initial coordinates, putting the tracker at the tip. Each
 * frame, the tracker's on-screen motion drives a damped oscillator against that motion plus
 * gravity. Its reach is capped, and each circle is offset by a share that grows toward the tip.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDome;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator3d;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class BraidDynamic extends ThreeDeePart {

	private static final int NUM_BRAIDS = 6;
	private static final double MIN_BRAID_SIZE = 3;
	private static final double MAX_BRAID_SIZE = 5.5;

	CustomArray<ThreeDeeCircle> balls;
	ThreeDeeDome base;

	ThreeDeePoint swayTracker;
	Point3d lastAnchorPos;
	private double maxSwayDist;

	SimpleOscillator3d swayPoint;

	public BraidDynamic() { }

	public BraidDynamic(ThreeDeePoint aPt, BezierPath bezierPath, double headR, int side, double scl) {
		super();
		if (getClass() == BraidDynamic.class) {
			initializeBraidDynamic(aPt, bezierPath, headR, side, scl);
		}
	}

	protected void initializeBraidDynamic(ThreeDeePoint aPt, BezierPath bezierPath, double headR, int side, double scl) {
		super.initializeThreeDeePart(aPt);
		// Sway reach cap; with scl 1 the oscillator may move at most 20 units from rest.
		maxSwayDist = 20 * scl;
		swayTracker = new ThreeDeePoint(anchorPoint);
		swayPoint = new SimpleOscillator3d(Point3d.getTempPoint(), Point3d.getTempPoint(), 0.1, 0.95);
		balls = new CustomArray<ThreeDeeCircle>();
		// NEGATIVE_INFINITY marks that no previous position has been recorded yet
		lastAnchorPos = Point3d.match(lastAnchorPos, Point3d.getTempPoint(Double.NEGATIVE_INFINITY));

		double baseAng = 15 * Math.PI / 180;
		double baseAngZ = -11.25 * Math.PI / 180;
		// Direction from head center to the root: 15 degrees up and -11.25 degrees around, with y
		// mirrored by side; fudge 0.95 sets the root just inside the head radius.
		Vector3D rootPt = new Vector3D(Math.cos(baseAng) * Math.sin(baseAngZ), Math.cos(baseAng) * Math.cos(baseAngZ) * side, Math.sin(baseAng));
		double fudge = 0.95;
		setAX(rootPt.x * headR * fudge);
		setAY(rootPt.y * headR * fudge);
		setAZ(rootPt.z * headR * fudge);

		// Circle resolution is a global default, lowered for the braid circles and restored to 1
		// after the loop so later circles aren't affected.
		Graphics.setDefaultCircleResolution(0.25);

		for (int n = 0; n < NUM_BRAIDS; n++) {
			double rawFrac = n / (double)(NUM_BRAIDS - 1);
			double frac = (Curves.easeOut(rawFrac) + rawFrac) / 2;

			// Size shrinks from 5.5 at frac 0 to 3 at frac 1; frac 0.5 gives 1.5 + 2.75 = 4.25,
			// then scaled by scl.
			double r = MIN_BRAID_SIZE * frac + MAX_BRAID_SIZE * (1 - frac);
			CGPoint pos = bezierPath.getNormalizedPointAtFrac(frac);
			ThreeDeeCircle braidBall = new ThreeDeeCircle(anchorPoint, r * scl);
			braidBall.setAX(pos.x);
			// Path x and y map to the circle's x and -z, while its y is an outward offset that
			// follows side.
			braidBall.setAZ(-pos.y);
			braidBall.setAY((MAX_BRAID_SIZE + MIN_BRAID_SIZE * Curves.easeOut(rawFrac)) * side * scl);

			// Stores these coordinates as the initial ones that customRender offsets from each
			// frame.
			braidBall.anchorPoint.fuseInitCoords();

			addFgClip(braidBall);

			balls.push(braidBall);
			// the sway tracker follows the tip of the braid
			if (n == NUM_BRAIDS - 1) {
				swayTracker.x = braidBall.getAX();
				swayTracker.y = braidBall.getAY();
				swayTracker.z = braidBall.getAZ();
			}
		}
		Graphics.setDefaultCircleResolution(1);
		base = new ThreeDeeDome(anchorPoint, 7.15 * scl, rootPt);
		addFgClip(base);
	}


	public void customRender(ThreeDeeTransform trans) {
		swayTracker.customLocate(trans);
		Point3d currAnchorPos = swayTracker.pPoint();
		Point3d diff;
		// The first frame yields zero motion, so the braid doesn't jump from the sentinel
		// position.
		if (lastAnchorPos.x == Double.NEGATIVE_INFINITY) { diff = Point3d.getTempPoint(); }
		else { diff = Point3d.subtract(currAnchorPos, lastAnchorPos); }
		lastAnchorPos = Point3d.match(lastAnchorPos, currAnchorPos);

		// Velocity moves halfway toward the negative of the tracker's motion, so the braid lags
		// behind head movement.
		swayPoint.addVel(Point3d.scale(Point3d.subtract(Point3d.scale(diff, -1), swayPoint.getVel()), 0.5));
		// then add a bit of gravity
		swayPoint.addVel(Point3d.getTempPoint(0, 0, -0.75));
		swayPoint.step();

		// Capping keeps the braid within maxSwayDist of rest however fast the head moves.
		if (Point3d.getMag(swayPoint.getPos()) > maxSwayDist) {
			swayPoint.setPos(Point3d.setMag(swayPoint.getPos(), maxSwayDist));
		}

		base.customLocate(trans);
		base.customRender(trans);

		ThreeDeeTransform revTrans = trans.getReverseTransform();
		// The sway lives in transformed space, so the reverse transform brings it back to the
		// braid's local frame before the circles are offset.
		Point3d swayPointToLocal = revTrans.getValuesFromPoint(swayPoint.getPos());

		// sway increases toward the tip of the braid
		for (int n = 0; n < NUM_BRAIDS; n++) {
			ThreeDeeCircle ball = balls.get(n);
			// Share n/5: the first circle gets none, the tip all of it.
			Point3d swayCurr = Point3d.scale(swayPointToLocal, n / (double)(NUM_BRAIDS - 1));
			ball.setAX(ball.anchorPoint.ix + swayCurr.x);
			ball.setAY(ball.anchorPoint.iy + swayCurr.y);
			ball.setAZ(ball.anchorPoint.iz + swayCurr.z);
			ball.customLocate(trans);
			ball.customRender(trans);
		}
	}


	@Override
	public double getDepth() {
		// Forces the whole braid to one end of depth ordering, switching ends with the root dome's
		// side check.
		return (base.base.getSideCheck() == 1) ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
	}

}
