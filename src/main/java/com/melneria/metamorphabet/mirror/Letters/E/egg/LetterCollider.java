/*
 * Moves a circular probe with sixteen spokes toward a target point and pushes it back out of a
 * Bezier outline wherever its spokes cross that outline. moveToPos samples the skin into a closed
 * polygon and advances pos in small sub-steps. Each sub-step that lands near the polygon's
 * bounding box runs stepCollision. stepCollision rebuilds the spoke tips from pos, spokeLength and
 * rote through updateSpokes, measures how far each spoke overshoots a crossed edge, and shifts pos
 * away from the deepest spoke, repeating up to nine times. initializeLetterCollider must run
 * first, since it creates pos, the spoke points and the shared bounds object.
 */
package com.melneria.metamorphabet.mirror.Letters.E.egg;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Maths;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;

public class LetterCollider extends Object {
	
	/**
	 * Count of sampled skin points, and so of closed polygon edges. moveToPos sets it and
	 * stepCollision reads it, so both must work on the same skinPts.
	 */
	private int numSegsToCheck;
	public CGPoint pos;
	protected double spokeLength;
	protected int numSpokes;
	protected PointArray spokePoints;
	/**
	 * Margin around the bounding boxes within which pos triggers collision tests. It equals
	 * spokeLength here, and subclasses may change it.
	 */
	protected double hitRange;
	/**
	 * Reused for every edge in stepCollision, so it is cleared before each use.
	 */
	private Bounds boundsCheck;
	protected double rote;
	
	public LetterCollider() {}
	public LetterCollider(double r) 		{
		// Runs the initializer only for this exact class, so a subclass constructor can call its
		// own initializer, which calls this one once.
		if (getClass() == LetterCollider.class) {
			this.initializeLetterCollider(r);
		}
	}
	protected void initializeLetterCollider(double r)		{
		this.pos = Point2d.match(this.pos, Point2d.getTempPoint());
		this.numSpokes = 16;
		this.spokeLength = r;
		this.hitRange = this.spokeLength;
		this.spokePoints = new PointArray();
		for (int n = 0; n < this.numSpokes; n++) {
			this.spokePoints.push(Point2d.getTempPoint());
		}
		this.boundsCheck = new Bounds();
	}
	public void setRote(double roteVal) 		{
		this.rote = roteVal;
	}
	public void setInitPos(double ix, double iy) 		{
		pos.x = ix;
		pos.y = iy;
	}
	public void moveToPos(double ix, double iy, BezierPath skin) 		{
		CustomArray<BezierPathPoint> srcPts = skin.getSourcePoints();
		//get segment array
		this.numSegsToCheck = srcPts.getLength() * 3;
		Bounds macroBoundsCheck = new Bounds();
		macroBoundsCheck.clear();
		PointArray skinPts = new PointArray();
		for (int n = 0; n < this.numSegsToCheck; n++) {
			CGPoint pt = skin.getPointAtFrac((double)n / this.numSegsToCheck);
			skinPts.push(pt);
			macroBoundsCheck.integratePoint(pt);
		}
		CGPoint vel = Point2d.getTempPoint(ix - pos.x, iy - pos.y);
		// Takes twice as many sub-steps as the spoke lengths in the travel distance, so each move
		// is about half a spoke. For example, a distance of 30 with spokeLength 10 gives 6
		// sub-steps of 5 units each.
		int numCheckSteps = Globals.ceil(Point2d.getMag(vel) / this.spokeLength) * 2;
		for (int n = 0; n < numCheckSteps; n++) {
			this.pos.x += vel.x / numCheckSteps;
			this.pos.y += vel.y / numCheckSteps;
			// A cheap rejection: only positions within hitRange of the whole outline's box pay for
			// the per-edge tests.
			if (macroBoundsCheck.coordsAreWithinWithMargin(this.pos.x, this.pos.y, this.hitRange)) {
				this.stepCollision(skinPts, 0);
			}
		}
		
	}

	protected void updateSpokes() 		{
		for (int n = 0; n < this.numSpokes; n++) {
			// Spoke n sits at angle 2πn/16 plus rote, so rote turns the whole fan.
			double ang = Math.PI * 2 * (double)n / this.numSpokes + this.rote;
			this.spokePoints.get(n).x = this.pos.x + this.spokeLength * Math.cos(ang);
			this.spokePoints.get(n).y = this.pos.y + this.spokeLength * Math.sin(ang);
		}
	}
	public void stepCollision(PointArray skinPts, int gen) 		{
		boolean isHit = false;
		FloatArray spokeIntersectionDepths = new FloatArray();
		// Depths start at zero, so the max below keeps each spoke's largest overshoot across all
		// edges.
		for (int n = 0; n < this.numSpokes; n++) {
			spokeIntersectionDepths.set(n, 0.0);
		}
		this.updateSpokes();
		for (int n = 0; n < this.numSegsToCheck; n++) {
			CGPoint ptA = skinPts.get(n);
			// The modulo joins the last sample back to the first, which closes the polygon.
			CGPoint ptB = skinPts.get((n + 1) % this.numSegsToCheck);
			this.boundsCheck.clear();
			this.boundsCheck.integratePoint(ptA);
			this.boundsCheck.integratePoint(ptB);
			if (this.boundsCheck.coordsAreWithinWithMargin(this.pos.x, this.pos.y, this.hitRange)) {
				for (int i = 0; i < this.numSpokes; i++) {
					CGPoint spokePt = this.spokePoints.get(i);
					CGPoint intVal = Maths.getIntersectionBetweenSegments(this.pos, spokePt, ptA, ptB, true);
					if (intVal != null) {
						// Depth is the distance from the crossing point to the spoke tip, which is
						// how far the tip reaches past the edge.
						double intDepth = Globals.pyt(intVal.x - spokePt.x, intVal.y - spokePt.y);
						spokeIntersectionDepths.set(i, Globals.max(spokeIntersectionDepths.get(i), intDepth));
						isHit = true;
					}
				}
			}
		}
		if (isHit) {
			double greatestDepth = Double.NEGATIVE_INFINITY;
			int greatestDepthIndex = -1;
			for (int i = 0; i < this.numSpokes; i++) {
				// With a strict comparison, ties keep the lowest spoke index.
				if (spokeIntersectionDepths.get(i) > greatestDepth) {
					greatestDepthIndex = i;
					greatestDepth = spokeIntersectionDepths.get(i);
				}
			}
			//additional adjustment to push outside of border
			greatestDepth += 1.0;
			CGPoint spoke = this.spokePoints.get(greatestDepthIndex);
			double ang = Math.atan2(spoke.y - this.pos.y, spoke.x - this.pos.x);
			// Moves pos against the deepest spoke's direction. A spoke along +x with depth 3 (4
			// after the extra 1.0) moves pos 4 units toward -x.
			this.pos.x -= Math.cos(ang) * greatestDepth;
			this.pos.y -= Math.sin(ang) * greatestDepth;
			// Stops the recursion after generation 8, which gives at most nine pushes per call
			// from moveToPos.
			if (gen != 8) {
				this.stepCollision(skinPts, gen + 1);
			}
		}
	}
	
}
