/*
 * Builds one filled antler branch from a Bezier path. rebuildPath resets a working copy from the
 * untouched source path, mirrors it when needed and moves its base onto the parent point.
 * generateBezierPoints then scales the copy, samples it into left and right outline arrays, and
 * sets the tip cap and the ideal landing point. simpleRender and renderHitLayer draw from those
 * results, so they must follow generateBezierPoints. updateLandingPoint turns the ideal landing
 * point into the rotated, translated landing point used elsewhere.
 */
package com.melneria.metamorphabet.mirror.Letters.A;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.Letters.A.birds.LandingPoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class AntlerSegment extends Shape {

	private BezierPath bezPath;
	private BezierPath sourcePath;

	private PointArray leftPoints;
	private PointArray rightPoints;
	public CGPoint tip;

	private BezierPathPoint basePt;
	public double baseR;
	private double endR;
	private double tipR;

	public int genIndex;
	public BezierPathPoint parentPoint;
	private double thickScale;
	private double growScale;
	private LandingPoint idealLandingPoint;
	public LandingPoint landingPoint;
	private double landingPointFrac;


	private double placementScale;
	private boolean testFlag;
	
	public AntlerSegment () {}
	public AntlerSegment (BezierPathPoint parentPt, BezierPath bezDat, int genIndx, double baseRad, double endRad) {
		// Only an exact AntlerSegment initializes here; a subclass must call
		// initializeAntlerSegment itself.
		if (getClass() == AntlerSegment.class) {
			initializeAntlerSegment( parentPt, bezDat, genIndx, baseRad, endRad);
		}
	}
	protected void initializeAntlerSegment(BezierPathPoint parentPt, BezierPath bezDat, int genIndx, double baseRad, double endRad) {
		super.initializeShape();


		sourcePath = bezDat;
		// Transforms act on this clone in place, so sourcePath stays the reference shape that
		// rebuildPath restores each time.
		bezPath = sourcePath.cloneThis();
		parentPoint = parentPt;
			genIndex = genIndx;


			tip = Point2d.match(tip, Point2d.getTempPoint());

			baseR = baseRad;
			endR = endRad;
			basePt = bezPath.getPointByLabel("base");

			leftPoints = Globals.makePointArrayWithLength(NUM_PTS);
			rightPoints = Globals.makePointArrayWithLength(NUM_PTS);
	}
	public void initLandingPoint (double landingPtFrac) {
		idealLandingPoint = new LandingPoint();
		landingPoint = new LandingPoint();
		landingPointFrac = landingPtFrac;
	}
	public void rebuildPath (boolean doFlip) {
		
		// Restoring from sourcePath first keeps flips and shifts from piling up across repeated
		// calls.
		bezPath.suspendRebuild();
		bezPath.matchState(sourcePath);

		// Mirroring about x = 0 works because Antlers shifts each path so its "base" point sits at
		// the origin.
		bezPath.scalePointsX(doFlip ? -1 : 1);
		bezPath.shiftPoints(parentPoint.x, parentPoint.y);
	}
	public void generateBezierPoints (double scl, double placementScl, double thickScl, CGPoint offset) {
		bezPath.suspendRebuild();

			// Scales about offset rather than the origin; segments scaled about the same offset
			// keep their joints together.
			bezPath.shiftPoints(-offset.x, -offset.y);
			bezPath.scalePoints(placementScl);
			bezPath.shiftPoints(offset.x, offset.y);
			bezPath.rebuild();

			bezPath.initNormalize();

			thickScale = thickScl;
			growScale = scl;
			placementScale = placementScl;
			// Only the root generation skips its first tenth of the path. With scl = 1, samples
			// run from frac 0.1 to 1.
			double initFrac = genIndex == 0 ? 0.1 * scl : 0;
			double endFrac = 1;

			for (int n = 0; n<NUM_PTS; n++) {
				// rawFrac goes from 0 to scl, so a partly grown branch ends short of its tip.
				double rawFrac = (n / (double)(NUM_PTS-1)) * scl;
				double frac = initFrac + (endFrac - initFrac) * rawFrac;

				PointAnglePair ptAng = bezPath.getNormalizedPointAndAngleAtFrac(frac);
				double ang = ptAng.ang;
				double r = getThicknessAtFrac(rawFrac);
				// (sin, -cos) is perpendicular to the direction (cos, sin), so adding and
				// subtracting it gives the two edges.
				CGPoint normal = Point2d.getTempPoint(Math.sin(ang) * r, -r*Math.cos(ang));

				leftPoints.set(n, Point2d.add(ptAng.pt, normal));
				rightPoints.set(n, Point2d.subtract(ptAng.pt, normal));
			}
			tip  = Point2d.match(tip, bezPath.getNormalizedPointAtFrac(scl));
			// Uses the same taper as getThicknessAtFrac at rawFrac = scl, so the round cap matches
			// the width of the last sample.
			tipR = (endR + (baseR - endR) * (1-scl)) * thickScale;
			if (landingPoint != null) {
				PointAnglePair landingPosAng = bezPath.getNormalizedPointAndAngleAtFrac(this.landingPointFrac);
				idealLandingPoint.x = landingPosAng.pt.x;
				// Lifted by the local half-width so the landing point sits on the outline instead
				// of the centre line.
				idealLandingPoint.y = landingPosAng.pt.y - getThicknessAtFrac(landingPointFrac);
				idealLandingPoint.tilt = landingPosAng.ang;
			}
	}

	public CGPoint getRootPointLeft () {
		return leftPoints.get(0);
	}
	public CGPoint getRootPointRight () {
		return rightPoints.get(0);
	}
	private double getThicknessAtFrac (double frac) {
		// Tapers linearly from baseR at frac 0 to endR at frac 1. For radii 10 and 2 at frac 0.5,
		// this gives 6 × thickScale.
		return (endR + (baseR - endR) * (1-frac)) * thickScale;
	}
	public CGPoint getPointAtDist (double dist, int side) {
		// A negative dist counts back from the path end. With -25 and totalDist 200, d is 175.
		double d = dist < 0 ? dist + bezPath.totalDist : dist;
		// Capped at growScale so the point never lies past the currently grown tip.
		double frac = Globals.min(growScale, bezPath.getFracAtDist(d));
		PointAnglePair ptAngAtDist = bezPath.getNormalizedPointAndAngleAtFrac(frac);

		double r = (endR + (baseR - endR) * (1-frac)) * thickScale;
		// side is +1 or -1 and picks the edge perpendicular to the path at that point.
		double ang = ptAngAtDist.ang + side * Math.PI/2;

		return Point2d.getTempPoint(ptAngAtDist.pt.x + Math.cos(ang) * r, ptAngAtDist.pt.y + Math.sin(ang) * r);
	}
	public double getAngAtDist (double dist) {
		double d = dist < 0 ? dist + bezPath.totalDist : dist;
		double frac = bezPath.getFracAtDist(d);
		return bezPath.getAngleAtFrac(frac);
	}

	public void simpleRender (int colr) {
		Graphics g = graphics;
		g.clear();
			g.beginFill(colr);

			g.moveTo(leftPoints.get(0).x, leftPoints.get(0).y);
			int n;
			for (n = 1; n < NUM_PTS; n++) {
				g.lineTo(leftPoints.get(n).x, leftPoints.get(n).y);
			}
			for (n = NUM_PTS -1; n >= 0; n--) {
				g.lineTo(rightPoints.get(n).x, rightPoints.get(n).y);
			}
			g.endFill();
			g.beginFill(colr);
			g.drawCircle(tip.x, tip.y, tipR);
	}
	public void renderHitLayer (Shape hitShape) {
		// Hit area is a rectangle from tip to base, extending baseR × 4 on both sides of that
		// line.
		double ang = Globals.getAngleBetweenPoints(tip, basePt.toPoint());
		double w = baseR * 4;
			hitShape.graphics.beginFill(0);
			hitShape.graphics.moveTo(tip.x + Math.sin(ang) * w, tip.y - Math.cos(ang) * w);
			hitShape.graphics.lineTo(tip.x - Math.sin(ang) * w, tip.y + Math.cos(ang) * w);
			hitShape.graphics.lineTo(basePt.x - Math.sin(ang) * w, basePt.y + Math.cos(ang) * w);
			hitShape.graphics.lineTo(basePt.x + Math.sin(ang) * w, basePt.y - Math.cos(ang) * w);
	}
	public BezierPathPoint getTipPoint () {
		return bezPath.getPointByLabel("tip");
	}
	public void updateLandingPoint (double vx, double vy, double rote) {
		// Rotates the ideal point by -rote about the origin, then translates it by (vx, vy).
		landingPoint.x = idealLandingPoint.x * Math.cos(rote) +  vx + idealLandingPoint.y * Math.sin(rote);
		landingPoint.y = idealLandingPoint.y * Math.cos(rote) +  vy - idealLandingPoint.x * Math.sin(rote);
		landingPoint.tilt = - rote + idealLandingPoint.tilt;


		// keep the landing surface facing upward
		if (Math.cos(landingPoint.tilt) < 0) {
			landingPoint.tilt += Math.PI;
		}
	}

	/**
	 * Number of samples along each edge of the outline.
	 */
	private static final int NUM_PTS = 16;
}
