/*
 * A long hair lock hanging from the side of the head that sways like a damped spring. The
 * perimeter points lie on a 0.4π arc starting at π/3 on a head-sized circle, with side mirroring
 * y. The strand points follow a normalized Bezier path down from the first perimeter point. Each
 * frame, the projected movement of the strand tip feeds an oscillator along with a constant pull,
 * and the clamped result is mapped back to local space and spread along the strand, from zero at
 * the root to full at the tip. The outermost perimeter point on screen then decides how the filled
 * outline is split between foreClip and aftClip.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator3d;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class LongSectionDynamic extends ThreeDeeElement {
	
	private static final int NUM_STRAND_POINTS = 9;
	private static final int NUM_PERIM_POINTS = 6;
	/**
	 * Oscillator in the same space as swayTracker.pPoint(); its position is converted back through
	 * the reverse transform before use.
	 */
	SimpleOscillator3d swayPoint;
	CustomArray<ThreeDeePoint> perimPoints;
	CustomArray<ThreeDeePoint> strandPoints;
	ThreeDeePoint swayTracker;
	public DepthContainer aftClip;
	public DepthContainer foreClip;
	/**
	 * Upper limit on the oscillator's distance from its origin.
	 */
	static private final double maxSwayDist = 20.;
	/**
	 * An x of NEGATIVE_INFINITY means no frame has been recorded yet.
	 */
	Point3d lastAnchorPos;
	public LongSectionDynamic() { }
	public LongSectionDynamic(ThreeDeePoint aPt, BezierPath bezierPath, double headR, int side) {
		if (getClass() == LongSectionDynamic.class) {	initializeLongSectionDynamic(aPt, bezierPath, headR, side);	}
	}
	
	protected void initializeLongSectionDynamic(ThreeDeePoint aPt, BezierPath bezierPath, double headR, int side) {
		super.initializeThreeDeeElement(aPt);
		
		swayTracker = new ThreeDeePoint(anchorPoint);
		swayPoint = new SimpleOscillator3d(Point3d.getTempPoint(), Point3d.getTempPoint(), .1, .96);
		
		lastAnchorPos = Point3d.match(lastAnchorPos, Point3d.getTempPoint(Double.NEGATIVE_INFINITY));
		final double perimArcRange = Math.PI * .4;
		final double perimArcInit = Math.PI / 3;
		
		perimPoints = new CustomArray<ThreeDeePoint>();
		strandPoints = new CustomArray<ThreeDeePoint>();
		
		foreClip = new DepthContainer();
		aftClip = new DepthContainer();
		// The two containers sit at the two extreme depths, and customRender never changes these
		// depths.
		foreClip.setDepth(Double.POSITIVE_INFINITY);
		aftClip.setDepth(Double.NEGATIVE_INFINITY);
		
		for (int n = 0; n < NUM_PERIM_POINTS; n++) {
			final double loc = (double) n / (NUM_PERIM_POINTS - 1);
			final double ang = perimArcInit + loc * perimArcRange;
			// Perimeter points sit at radius headR; side multiplies y, so side 1 and side -1 give
			// mirrored arcs at z = 1.
			ThreeDeePoint pt3d = new ThreeDeePoint(anchorPoint, Math.cos(ang) * headR, Math.sin(ang) * headR * side, 1.);
			perimPoints.push(pt3d);
		}
		// basePt matches the first perimeter point's x and y, so the strand root starts at the
		// arc's start.
		final CGPoint basePt = Point2d.getTempPoint(Math.cos(perimArcInit) * headR, Math.sin(perimArcInit) * headR * side);
		
		for (int n = 0; n < NUM_STRAND_POINTS; n++) {
			final double frac = (double)n / (NUM_STRAND_POINTS - 1);
			final CGPoint pt = bezierPath.getNormalizedPointAtFrac(frac);
			// The path's y is negated into z. fuseInitCoords stores these coordinates as ix/iy/iz,
			// the rest pose that customRender offsets each frame.
			ThreeDeePoint pt3d = new ThreeDeePoint(anchorPoint, basePt.x + pt.x, basePt.y, -pt.y);
			pt3d.fuseInitCoords();
			strandPoints.push(pt3d);
			if (n == NUM_STRAND_POINTS - 1) {
				// The tip point (n = 8) replaces the tracker made earlier, so sway follows how the
				// tip moves.
				swayTracker = new ThreeDeePoint(anchorPoint, pt3d.x, pt3d.y, pt3d.z);
			}
		}
		
		// round(6 / 2.) is 3, so the depth point is perimeter index 3 of 0 to 5.
		depthPoint = perimPoints.get(Globals.round(perimPoints.getLength() / 2.));
	}
	
	public void customRender(ThreeDeeTransform trans) {
		swayTracker.customLocate(trans);
		final Point3d currAnchorPos = swayTracker.pPoint();
		Point3d diff;
		// On the first frame diff is zero, so no jump comes from the sentinel value.
		if (lastAnchorPos.x == Double.NEGATIVE_INFINITY) {
			diff = Point3d.getTempPoint();
		} else {
			diff = Point3d.subtract(currAnchorPos, lastAnchorPos);
		}
		lastAnchorPos = Point3d.match(lastAnchorPos, currAnchorPos);
		// Adds half of (-diff - velocity): with velocity 0 and the tip moved +4 in x, it adds -2,
		// so the sway opposes motion and pulls the current velocity toward that target.
		swayPoint.addVel(Point3d.scale(Point3d.subtract(Point3d.scale(diff, -1), swayPoint.getVel()), .5));
		// A constant -1 on z is added every frame, on top of the motion response.
		swayPoint.addVel(Point3d.getTempPoint(0, 0, -1));
		swayPoint.step();
		// The magnitude is clamped; for example, a length of 25 is set back to 20.
		if (Point3d.getMag(swayPoint.getPos()) > maxSwayDist) {
			swayPoint.setPos(Point3d.setMag(swayPoint.getPos(), maxSwayDist));
		}
		
		final ThreeDeeTransform revTrans = trans.getReverseTransform();
		// Converting the offset into local coordinates lets it be added straight to each point's
		// rest coordinates.
		final Point3d swayPointToLocal = revTrans.getValuesFromPoint(swayPoint.getPos());
		
		for (int n = 0; n < NUM_PERIM_POINTS; n++) {
			ThreeDeePoint pt3d = perimPoints.get(n);
			pt3d.customLocate(trans);
		}
		for (int n = 0; n < NUM_STRAND_POINTS; n++) {
			final ThreeDeePoint pt3d = strandPoints.get(n);
			// The root, n = 0, gets no offset, n = 4 gets half, and the tip, n = 8, gets all of
			// it.
			final Point3d swayCurr = Point3d.scale(swayPointToLocal, (double)n / (NUM_STRAND_POINTS - 1));
			pt3d.x = pt3d.ix + swayCurr.x;
			pt3d.y = pt3d.iy + swayCurr.y;
			pt3d.z = pt3d.iz + swayCurr.z;
			pt3d.customLocate(trans);
		}
		
		// "Outermost" means the largest 2D screen distance from the anchor, not 3D distance.
		int outermostIndex = 0;
		double outermostDist = Globals.pyt(perimPoints.get(outermostIndex).vx - anchorPoint.vx, perimPoints.get(outermostIndex).vy - anchorPoint.vy);
		for (int n = 1; n < NUM_PERIM_POINTS; n++) {
			ThreeDeePoint pt3d = perimPoints.get(n);
			final double dist = Globals.pyt(pt3d.vx - anchorPoint.vx, pt3d.vy - anchorPoint.vy);
			if (dist > outermostDist) {
				outermostIndex = n;
				outermostDist = dist;
			}
		}
		foreClip.graphics.clear();
		aftClip.graphics.clear();
		// If an end point is outermost, the whole lock goes into one container, chosen by whether
		// the end points' average py is below the anchor's. Otherwise the lock is split at the
		// outermost point into a fore part and an aft part.
		if (outermostIndex == 0 || outermostIndex == NUM_PERIM_POINTS - 1) {
			final double py = perimPoints.get(0).py;
			final double pyPerp = perimPoints.get(NUM_PERIM_POINTS - 1).py;
			final double avg = (py + pyPerp) / 2;
			final boolean isFore = (avg < anchorPoint.py);
			drawStrand(isFore ? foreClip.graphics : aftClip.graphics, 0, NUM_PERIM_POINTS - 1);
		} else {
			drawStrand(foreClip.graphics, 0, outermostIndex);
			drawStrand(aftClip.graphics, outermostIndex, NUM_PERIM_POINTS - 1);
		}
	}
	
	/**
	 * Outlines a filled band: from the root offset toward perimeter point iA, down the strand to
	 * the tip, back up offset toward iB, then along the perimeter from iB - 1 to iA. The offsets
	 * are scaled by a doubly eased fraction whose input is 1 at the root and 0 at the tip.
	 */
	private void drawStrand(Graphics g, int iA, int iB) {
		g.beginFill(0xffffff);
		ThreeDeePoint perimPtA = perimPoints.get(iA);
		ThreeDeePoint perimPtB = perimPoints.get(iB);
		ThreeDeePoint strandBasePt = strandPoints.get(0);
		
		CGPoint offsetA = Point2d.getTempPoint(perimPtA.vx - strandBasePt.vx, perimPtA.vy - strandBasePt.vy);
		CGPoint offsetB = Point2d.getTempPoint(perimPtB.vx - strandBasePt.vx, perimPtB.vy - strandBasePt.vy);
		g.moveTo(strandBasePt.vx + offsetA.x, strandBasePt.vy + offsetA.y);
		
		for (int n = 1; n < NUM_STRAND_POINTS; n++) {
			final double frac = Curves.easeOut(Curves.easeOut(1 - ((double)n / (NUM_STRAND_POINTS - 1))));
			ThreeDeePoint pt3d = strandPoints.get(n);
			g.lineTo(pt3d.vx + offsetA.x * frac, pt3d.vy + offsetA.y * frac);
		}
		
		// This loop starts again at the tip and ends at the root, so the tip point is visited on
		// both sides.
		for (int n = NUM_STRAND_POINTS - 1; n >= 0; n--) {
			final double frac = Curves.easeOut(Curves.easeOut(1 - ((double)n / (NUM_STRAND_POINTS - 1))));
			ThreeDeePoint pt3d = strandPoints.get(n);
			g.lineTo(pt3d.vx + offsetB.x * frac, pt3d.vy + offsetB.y * frac);
		}
		
		// This walk ends at perimeter point iA, the projected position where the outline began.
		for (int n = iB - 1; n >= iA; n--) {
			ThreeDeePoint pt3d = perimPoints.get(n);
			g.lineTo(pt3d.vx, pt3d.vy);
		}
	}
	
}
