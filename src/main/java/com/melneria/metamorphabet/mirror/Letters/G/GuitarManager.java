/*
 * Drives the guitar that a letter turns into. It first blends three letter forms in sequence and
 * grows the guitar parts, then simulates the guitar rocking on its curved arc edge against
 * collision objects. initializeGuitarManager builds the GuitarPartsHandler, which owns the front
 * and back layers and the strings. setTransform drives the morph. beginRoll records the starting
 * contact point and turns on the physics in step. Each frame, step rebuilds the current form at
 * the current rotation, resolves contacts and updates the roll offsets. updateRender then passes
 * the rotation into the handler's 3D transform. xOffset and zOffset tie the rolling motion to the
 * coordinate space used for collisions.
 */
package com.melneria.metamorphabet.mirror.Letters.G;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.shared.bezier.BezierShapeUtil;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointBatch;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupSequence;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class GuitarManager {

	/**
	 * Sample count for _outlinePts, the polygon used to test whether a collision target's center
	 * lies inside the guitar.
	 */
	private final int NUM_OUTLINE_POINTS = 50;

	private double formShiftY;
	public boolean hasChangedForm;
	private double xOffset;
	private double zOffset;

	private GuitarPartsHandler guitarHandler;

	/**
	 * roteAmt is the current rotation in radians. tipVel is its change per step. bounceDrag scales
	 * the rebound at the floor limits, and physicsTip is a phase added inside the sine
	 * acceleration.
	 */
	private double roteAmt;
	private double physicsTip;
	private double tipVel;
	private double bounceDrag;
	private double floorBounceAngleLeft;
	private double floorBounceAngleRight;

	private BezierPath _arcPath;
	private BezierPointBatch _outlinePts;
	private BezierGroupSequence baseForm;
	private BezierGroup currForm;
	private Shape traceClip;

	private double lastRenderedRote;
	private boolean transformComplete;

	private boolean _isRolling;


	public boolean hasBounced;
	private boolean _wasBouncing;

	public double strumVal;
	private double initDist;
	private double initX;

	private Shape holeFillForm;

	private PointSet _penetrationPoints;


	public GuitarManager() {
	}

	public GuitarManager(ThreeDeePoint aPt, Palette pal,  BezierGroup formA, BezierGroup formB, BezierGroup formC, BezierGroup guitarShapes, double thickness, Shape traceClp) {

		if (getClass() == GuitarManager.class) this.initializeGuitarManager(aPt, pal, formA, formB, formC, guitarShapes, thickness, traceClp);
	}
	protected void initializeGuitarManager(ThreeDeePoint aPt, Palette pal,  BezierGroup formA, BezierGroup formB, BezierGroup formC, BezierGroup guitarShapes, double thickness, Shape traceClp) {

		traceClip = traceClp;

		formShiftY = 200;
		physicsTip = 0.0F;
		roteAmt = 0.0F;
		xOffset = 0.0F;
		tipVel = 0.0F;
		bounceDrag = 0.5F;
		// These are rotation limits in radians, compared directly against roteAmt in step.
		floorBounceAngleLeft = -1.6650441064025905;
		floorBounceAngleRight = 1.6022122533307945;
		lastRenderedRote = 0.0F;
		strumVal = 0.0F;

		_outlinePts = new BezierPointBatch(NUM_OUTLINE_POINTS, false);
		CustomArray<BezierGroup> letterForms = new CustomArray<BezierGroup>(new BezierGroup[] {formA, formB, formC});
		// baseForm blends formA to formB to formC by a single progress value; currForm is a
		// working copy that each step overwrites from it.
		baseForm = new BezierGroupSequence(letterForms);
		currForm = BezierGroup.getEmptyGroupBasedOn(formA);
		// Each step shifts the form down by formShiftY, so zOffset starts at the matching negative
		// value until rolling recomputes it.
		zOffset = -formShiftY;

		// The paths are cloned so that scaling the headstock by 0.7 does not alter the shared
		// guitarShapes group.
		BezierPath headPath = guitarShapes.getPath("headStock").cloneThis();
		headPath.scalePoints(0.7);
		BezierPath bridgePath = guitarShapes.getPath("bridge").cloneThis();

        guitarHandler = new GuitarPartsHandler(aPt, pal.getPalette("guitar"), thickness, headPath, bridgePath, pal.getColor("letter.face"), pal.getColor("letter.side"));
        guitarHandler.makeVisible(false);
        guitarHandler.setAZ(-100);

        holeFillForm = new Shape();
        getBackLayer().addFgClip(holeFillForm);

        // A six-point path that reBuildArcPath refills every step from the form's "arc" path, with
        // the outer end handles taken from "thumb".
        _arcPath = BezierPath.makeWithNumPoints(6, true);

        hasBounced = false;

        _penetrationPoints = new PointSet();

        // The back layer stays hidden until setTransform reaches its second half.
        getBackLayer().setVisible(false);

	}


	public DepthContainer getFrontLayer() { return guitarHandler.getFrontLayer(); }
	public DepthContainer getBackLayer() { return guitarHandler.getBackLayer(); }


	public void initTransform() {
		guitarHandler.getFrontLayer().setVisible(true);
	}


	public void setTransform(double prog) {


		// The first half of prog morphs the letter and the second half grows the guitar parts; for
		// example, prog 0.75 gives fracA 1 and fracB 0.5.
		double fracA = Globals.min(1, 2 * prog);
		double fracB = Globals.max(0.0F, (prog - 0.5F) * 2);




		setGuitarFormProgress(fracA);

		guitarHandler.setGrowth(Curves.scurve(fracB));
		hasChangedForm = true;

		// Strings are stepped only once prog is exactly 1.
		transformComplete = prog == 1.0F;
			guitarHandler.getBackLayer().setVisible(fracB > 0.0F);

	}

	private void updateOutlinePoints() {

		_outlinePts.processPoints(_arcPath);

	}

	public void beginRoll() {
		BezierPath arcPath = currForm.getPath("arc");
		// initDist and initX are the perimeter distance and x of the lowest arc point at the start
		// of the roll; step measures travel against them.
		initDist = BezierShapeUtil.getLowestPerimeterDist(arcPath, new CustomArray<String>(new String[] {"rollBoundsA", "rollBoundsB"}), 100);
		initX = arcPath.getNormalizedPointAtDistance(initDist).x;
		_isRolling = true;
	}
	public boolean isRolling() {
		return _isRolling;
	}

	private void setGuitarFormProgress(double prog) {

		// Each half is eased on its own, so the blend slows at formB as well as at both ends; for
		// example, 0.25 becomes scurve(0.5)/2. Values of 1 or more pass through unchanged.
		if (prog < 0.5F) {
			prog = Curves.scurve(prog * 2) / 2;
		} else if (prog < 1) {
			prog = 0.5F + Curves.scurve((prog - 0.5F) * 2) / 2.0F;
		}

		baseForm.setProg(prog);
	}

	public void step(CustomArray<GardenCollisionObject> collisionTargets) {

		if (transformComplete) strumVal = guitarHandler.stepStrings();

		// The form is rebuilt from the blend, shifted down and rotated to the previous rotation.
		// lastRote keeps that angle so only the change is applied once the new rotation is known.
		currForm.matchState(baseForm);
		currForm.shiftPoints(0, formShiftY);
		currForm.rotatePoints(roteAmt);
		double lastRote = roteAmt;


		reBuildArcPath(currForm);

		updateOutlinePoints();

		// The trace clip moves opposite to the roll offsets to stay aligned with the letter.
		traceClip.setX(- getOffsetX());
		traceClip.setY(- getOffsetZ());

		boolean justBounced = false;

		// The physics below runs only after beginRoll.
		if (_isRolling) {
		roteAmt += tipVel;

				double collisionAccel = 0.0F;

				// bounce back off the floor limits on either side
				if (roteAmt < floorBounceAngleLeft) {
					// Only velocity heading past the limit counts. With drag 0.5 and tipVel -0.02
					// this adds 0.03, leaving the velocity at +0.01 before damping. The max term
					// is always 0 here, so roteAmt is clamped exactly to the limit; the right side
					// mirrors this.
					collisionAccel = -Globals.min(0, tipVel) * (1 + bounceDrag);
					roteAmt = floorBounceAngleLeft + Globals.max(0.0F, (roteAmt - floorBounceAngleLeft) * bounceDrag);
					justBounced = true;
				} else if (roteAmt > floorBounceAngleRight) {
					collisionAccel = -Globals.max(0, tipVel) * (1 + bounceDrag);
					roteAmt = floorBounceAngleRight + Globals.min(0.0F, (roteAmt - floorBounceAngleRight) * bounceDrag);
					justBounced = true;
				}

				int numCollisions = 0;
				GardenCollisionObject collisionTarget;
				CGPoint collisionPos;
				double collisionRad;
				double cachedFrac;
				double nearestFrac;
				PointAnglePair nearestPtAng;

				boolean totallyInside;
				boolean targetIsWithinRange;
				int side;
				double springAccel;
				double strumAccel;
				double penFactor;
				double dampen;

				int ll = collisionTargets.getLength();
				for (int n = 0; n < ll; n++) {
					collisionTarget = collisionTargets.get(n);
					collisionPos = translateCollisionPos(collisionTarget.getPosition());
					collisionRad = collisionTarget.getRad();
					cachedFrac = collisionTarget.nearestFrac;
					// A positive fraction cached from the previous contact skips the search.
					// Leaving contact resets it to negative infinity, and it is cached only for
					// fully grown targets.
					if (cachedFrac > 0.0F) {
						nearestFrac = cachedFrac;
					} else  {
						nearestFrac = BezierUtil.getClosestFracToCoords(_arcPath, collisionPos, 6, 6);
					}

					nearestPtAng = _arcPath.getPointAndAngleAtFrac(nearestFrac);

					totallyInside = Globals.pnpolyArray(_outlinePts.getPoints(), collisionPos.x, collisionPos.y);
					targetIsWithinRange = Point2d.distanceBetween(nearestPtAng.pt, collisionPos) < collisionRad;

					// A target is in contact when its center lies inside the sampled outline or
					// within its radius of the nearest arc point.
					if (totallyInside || targetIsWithinRange) {

						if (collisionTarget.isFullyGrown()) collisionTarget.nearestFrac = nearestFrac;

						double ang = nearestPtAng.ang;
						// safePt is the nearest arc point pushed out by the target's radius,
						// perpendicular to the tangent; targets that are not being dragged are
						// moved there.
						CGPoint safePt = Point2d.add(nearestPtAng.pt, Point2d.makeWithLengthAndAng(collisionRad, ang - (Math.PI * 0.5F)));

                if (!collisionTarget.isDragging) {
                    collisionTarget.forcePos(unTranslateCollisionPos(safePt), 1.0);
                    collisionTarget.updateSpringAccel();
                }

                            if (totallyInside) {
                                penFactor = 1;
                            } else {
                                // Penetration is linear: a center 3 units from the arc with radius
                                // 12 gives 0.75.
                                penFactor = 1 - (Point2d.distanceBetween(nearestPtAng.pt, collisionPos) / collisionRad);
                            }

                            dampen = penFactor * 0.25F;

                            // The side is taken from the sign of the target's base x. The constant
                            // push of -0.005 * side * penFactor turns the guitar toward negative
                            // rotation for targets on the positive side.
                            if (collisionTarget.getBasePosition().x > 0) {
                                side = 1;
                            } else {
                                side = -1;
                            }
                            if (!collisionTarget.isDragging)  {
                                // The target's spring acceleration is rotated into the guitar's
                                // frame. Its x part becomes torque by dividing by safePt's
                                // distance from the origin, then it is scaled by a quarter of the
                                // penetration.
                                springAccel = (Point2d.rotate(collisionTarget.getSpringAccel(), roteAmt).x / Point2d.getMag(safePt)) * dampen;
                                collisionAccel += springAccel;
                            }
                            collisionAccel += -0.005 * side * penFactor;
                            numCollisions++;

					} else {
						collisionTarget.nearestFrac = Double.NEGATIVE_INFINITY;
					}
				}

			strumAccel = guitarHandler.getTotalStrumVal() / 1000.0F;
			// A sine term on the rotation and the strum total divided by 1000 are added on top of
			// the contact forces.
			collisionAccel = collisionAccel + Math.sin(roteAmt + physicsTip) * 0.002 + strumAccel;

		tipVel += collisionAccel;
		// Damping is stronger while touching any target (0.95) than when free (0.995).
		tipVel *= numCollisions > 0 ? 0.95 : 0.995;

			// currForm already carries lastRote, so only the difference is added.
			currForm.rotatePoints(roteAmt - lastRote);

		reBuildArcPath(currForm);
		// Travel is the perimeter distance from the starting contact point. Above 500 it wraps by
		// the total length, so crossing the path's start reads as a small negative. Subtracting
		// travel and the contact point's x shift keeps the contact spot fixed, and zOffset lifts
		// the lowest point to zero.
		double lowestDist = BezierShapeUtil.getLowestPerimeterDist(_arcPath, new CustomArray<String>(new String[] {"rollBoundsA", "rollBoundsB"}), 100);
		CGPoint lowestPoint = _arcPath.getNormalizedPointAtDistance(lowestDist);
		double perimeterDistTravelled = lowestDist - initDist;
		if (perimeterDistTravelled > 500) perimeterDistTravelled -= _arcPath.getTotalDistance();
		double offX = lowestPoint.x - initX;
		xOffset = -(perimeterDistTravelled) - offX;
		zOffset = -lowestPoint.y;

			// Re-render is flagged only when rotation has moved more than 0.001 since the last
			// flag.
			if (Math.abs(roteAmt - lastRenderedRote) > 0.001) {
				lastRenderedRote = roteAmt;
				hasChangedForm = true;
			}

            // push overlapping collision objects apart
            GardenCollisionObject objA;
            GardenCollisionObject objB;
            CGPoint posA;
            double radA;
            CGPoint posB;
            double radB;
            double dx;
            double dy;
			CGPoint diff;
			double penFrac;

			ll = collisionTargets.getLength();
			// Each pair is tested once, with cheap axis checks before the exact distance. For
			// radii 10 and 10 at distance 15, penFrac is 0.25 and each body is pushed apart with
			// magnitude 2.5, except while it is dragged.
			for (int n = 0; n < ll; n++) {
				objA = collisionTargets.get(n);
				posA = objA.getPosition();
				radA = objA.getRad();
				for (int p = n + 1; p < ll; p++) {
					objB = collisionTargets.get(p);
					posB = objB.getPosition();
					radB = objB.getRad();
					dx = posA.x - posB.x;
					if (Math.abs(dx) < radA + radB) {
						dy = posA.y - posB.y;
						if (Math.abs(dy) < radA + radB && Globals.pyt(dx, dy) < radA + radB) {
							diff = Point2d.subtract(posB, posA);
							penFrac = 1 - (Globals.pyt(dx, dy) / (radA + radB));
							if (!objA.isDragging) objA.pushAccel(Point2d.setMag(diff, -penFrac * 10));
							if (!objB.isDragging) objB.pushAccel(Point2d.setMag(diff, penFrac * 10));
						}
					}

				}
			}
		}

			// hasBounced latches true. The sound plays only on the first step of a bounce; tipVel
			// 0.02 gives a volume input of 0.6 to Globals.zeroToOne.
			hasBounced = justBounced || hasBounced;
			if (justBounced && !_wasBouncing) {
				Globals.fireSoundWithVol("guitar.bounce", Globals.zeroToOne(Math.abs(tipVel) * 30));
			}
			_wasBouncing = justBounced;


	}

	private void reBuildArcPath(BezierGroup currForm) {
		BezierPath baseArc = currForm.getPath("arc");
		BezierPath thumbPath = currForm.getPath("thumb");

		// All six points are copied first, because copying the state would otherwise overwrite the
		// thumb handles set next.
		for (int n = 0; n < 6; n++) _arcPath.getPoint(n).matchState(baseArc.getPoint(n));
		_arcPath.getPoint(5).getHandle(1).match(thumbPath.getPoint(2).getHandle(1));
		_arcPath.getPoint(0).getHandle(0).match(thumbPath.getPoint(3).getHandle(0));
		_arcPath.rebuild();
	}
	/**
	 * Flips y and removes the roll offsets; unTranslateCollisionPos applies the exact inverse in
	 * reverse order, so a round trip returns the input.
	 */
	private CGPoint translateCollisionPos(CGPoint position) {
		CGPoint collisionPos = Point2d.copy(position);
		collisionPos.y *= -1;
		collisionPos.x += -xOffset;
		collisionPos.y += -zOffset;
		return collisionPos;
	}
	private CGPoint unTranslateCollisionPos(CGPoint position) {
		CGPoint collisionPos = Point2d.copy(position);
			collisionPos.x += xOffset;
			collisionPos.y += zOffset;
			collisionPos.y *= -1;
		return collisionPos;
	}


	public void updateRender(DisplayLetter letter, ThreeDeeTransform trans, boolean letterWasUpdated) {

		if (letterWasUpdated) {
			// A clone leaves the caller's transform untouched while the guitar gets an extra Y
			// rotation of -roteAmt.
			ThreeDeeTransform guitarRenderTrans = trans.cloneThis();
			guitarRenderTrans.insertRotation(Globals.roteY(-roteAmt));

			guitarHandler.customLocate(guitarRenderTrans);
			guitarHandler.customRender(guitarRenderTrans);

			Graphics g = holeFillForm.graphics;
			g.clear();
			g.beginFill(0);
			// The polygon starts at the last back point so the lineTo loop closes it; the section
			// must yield at least one point.
			CustomArray<ThreeDeePoint> pts = letter.getSection("arc").getBackPointsBetweenSourceIndices(6, 8);
			int ll = pts.getLength();
			ThreeDeePoint lastPt = pts.get(ll - 1);
			g.moveTo(lastPt.vx, lastPt.vy);
			for (int n = 0; n < ll; n++) {
				ThreeDeePoint pt = pts.get(n);
				g.lineTo(pt.vx, pt.vy);
			}

			guitarHandler.setPenetrationPoints(_penetrationPoints, roteAmt);
		}

		guitarHandler.renderStrings(letterWasUpdated);

	}
	public void checkStringHits(CGPoint localTouchCoords, CGPoint touchVel) {
		guitarHandler.checkStringHits(localTouchCoords, touchVel);
	}
	public void checkFirstHit(CGPoint localTouchCoords, CGPoint touchVel) {
		guitarHandler.checkFirstHit(localTouchCoords, touchVel);

	}
	/**
	 * Each strum value is handed out once, then reset to zero.
	 */
	public double getAndClearStrumVal() {
		double rtnVal = strumVal;
		strumVal = 0.0F;
		return rtnVal;

	}
	public BezierGroup getCurrForm() {
		return currForm;
	}
	public double getOffsetX() {
		return xOffset;
	}
	public double getOffsetZ() {
		return zOffset;
	}
	public PointSet getPentrationBlockerPoints() {
		return _penetrationPoints;
	}
	public double getCurrRote() {
		return roteAmt;
	}
}
