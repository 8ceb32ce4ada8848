/*
 * Holds the ghost's flight path as a queue of CompoundPathSection pieces that sit end to end along
 * one running distance, and answers position, angle, depth and rail queries at any distance on it.
 * init seeds one section, and updateNav must then be called as the travelled window moves: it
 * drops sections wholly behind minD and appends randomly searched sections until maxD is covered,
 * steering toward the nearest touch, the nav target or an exit corner. Each distance lookup first
 * maps the chain distance to a section index and a distance within that section.
 */
package com.melneria.metamorphabet.mirror.Letters.G.ghosts;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.bezier.CompoundPath;
import com.melneria.metamorphabet.mirror.util.IntFloatPair;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class CompoundPathChain {

	private CustomArray<CompoundPathSection> _paths;
	/**
	 * Holds each section's length at the same index as _paths, so the two arrays must always be
	 * pushed and spliced together.
	 */
	private FloatArray _distCaches;
	private double _endDist;
	/**
	 * _startDist is the chain distance where the first held section begins, and it grows as old
	 * sections are dropped; _endDist is where the last one ends, so the held path covers
	 * [_startDist, _endDist].
	 */
	private double _startDist;
	private ThreeDeePoint _aPt;
	private ThreeDeeTransform _trans;
	public boolean isTrackingTouches;
	private final int NORM_DENSITY = 3;

	public CompoundPathChain() { if (getClass() == CompoundPathChain.class) { initializeCompoundPathChain(); }	}

	protected void initializeCompoundPathChain()	{

		_paths = new CustomArray<CompoundPathSection>();
		_distCaches = new FloatArray();
		_endDist = 0;
		_startDist = 0;

	}

	/**
	 * Clears any previous chain, works on its own located copy of the anchor, and seeds one
	 * section at the temp origin whose xy path runs straight for 100 at angle 0, with initPath as
	 * the z path.
	 */
	public void init(BezierPath initPath, ThreeDeePoint aPt, ThreeDeeTransform trans) {
		_paths.setLength(0);
		_distCaches.length = 0;
		_startDist = 0;
		_endDist = 0;
		_trans = trans;
		_aPt = new ThreeDeePoint(aPt);
		_aPt.locate();
		CompoundPathSection section = makeSection(Point3d.getTempPoint(), initPath, getStraightPath(0, 100), NORM_DENSITY);
		addSection(section);
	}

	/**
	 * Appends the section, its cached length and the new end distance in one step, keeping the
	 * chain's invariants in step.
	 */
	private void addSection(CompoundPathSection section)	{
		_paths.push(section);
		_distCaches.push(section.getTotalDistance());
		_endDist += section.getTotalDistance();
	}

	/**
	 * Each new section gets the chain's current _startDist as its oscillation offset.
	 */
	private CompoundPathSection makeSection(Point3d initPos, BezierPath zPath, BezierPath xyPath, int normDensity) {
		CompoundPath compoundPath = new CompoundPath(xyPath, zPath, false, normDensity);
		return new CompoundPathSection(initPos, compoundPath, _aPt, _trans, _startDist);
	}

	public void updateNav(double minD, double maxD, Point3d navTarget, CustomArray<TouchTracker> touches, CGPoint driftOffset, boolean isLeaving, double touchYOffset)	{
		//remove old paths
		while (_startDist + _distCaches.get(0) < minD) {
			_startDist += _distCaches.get(0);
			_paths.splice(0, 1);
			_distCaches.splice(0, 1);

		}
		//extend
		while (maxD > _endDist) {
			if (isLeaving) {
				CGPoint currPos = getScreenCoordsForPos(getPosAtDist(maxD));
				// When leaving, aim at a point 400 to whichever side the path is already on
				// screen, and well above and behind the anchor.
				double offSide = (currPos.x > 0) ? 400 : -400;
				Point3d cornerPos = Point3d.getTempPoint(_aPt.px + offSide, _aPt.py + 800, _aPt.pz + 300);
				extendPathTowards3dPos(cornerPos, 200, 50);
				isTrackingTouches = false;
			} else {
			 	CGPoint nearestTouchCoords = getNearestTouchInRange(touches, maxD, driftOffset);
			 	if (nearestTouchCoords != null) {
					// The touch's screen x becomes world x and its screen y becomes world z, while
					// the height comes from touchYOffset; the zero radii make the search aim at
					// the touch itself.
					Point3d touchPos = Point3d.getTempPoint(nearestTouchCoords.x + _aPt.px, _aPt.py + touchYOffset, nearestTouchCoords.y + _aPt.pz);
					extendPathTowards3dPos(touchPos, 0, 0);
					isTrackingTouches = true;
				} else {
					extendPathTowards3dPos(navTarget, 300, 50);
					isTrackingTouches = false;
				}
			}
		}
	}

	/**
	 * Returns the touch nearest to the path's projected position at currDist, after mapping each
	 * touch into the anchor's frame.
	 */
	private CGPoint getNearestTouchInRange(CustomArray<TouchTracker> touches, double currDist, CGPoint driftOffset) {
		double minScatterRange = Double.POSITIVE_INFINITY;
		CGPoint currPos = getScreenCoordsForPos(getPosAtDist(currDist));
		double nearestDist = Double.POSITIVE_INFINITY;
		CGPoint nearestCoords = null;
		int touchCount = touches.getLength();
		for (int i=0; i<touchCount; i++) {
			TouchTracker touch = touches.get(i);
			// Removes the drift and the anchor's screen position, flips y and divides by the
			// anchor depth.
			CGPoint coords = Point2d.scale(Point2d.scaleY(Point2d.subtract(Point2d.subtract(touch.getCoords(), driftOffset), _aPt.vPoint()), -1), 1/_aPt.depth);
			double distToTouch = Point2d.distanceBetween(currPos, coords);
			// minScatterRange is infinite, so every touch qualifies and null comes back only when
			// there are no touches.
			if (distToTouch < minScatterRange && distToTouch < nearestDist) {
				nearestDist = distToTouch;
				nearestCoords = coords;
			}
		}
		return nearestCoords;
	}

	public double getTotalLength() {
		return _endDist;
	}

	/**
	 * Tries 10 random candidate sections continuing from the last section's end angles and keeps
	 * the one whose transformed end lies closest to the target. Touch tracking uses shorter
	 * sections and wider turn ranges.
	 */
	private void extendPathTowards3dPos(Point3d targetPt, double targetRadX, double targetRadZ) {
		CompoundPathSection lastPath = _paths.get(_paths.getLength() - 1);
		double lastAngXY = lastPath.getEndAngleXY();
		double lastAngZ = lastPath.getEndAngleZ();
		int numTries = 10;
		Globals.tempThreeDeePoint.setAnchor(_aPt);
		FloatArray bestValues = new FloatArray();
		double bestDist = Double.POSITIVE_INFINITY;
		for (int n=0; n<numTries; n++) {
			double sectionLength;
			if (isTrackingTouches) {
				sectionLength = 100 + Globals.randomRange(50);
			} else {
				sectionLength = 120 + Globals.randomRange(50);
			}
			double zAng = Globals.randomRange(isTrackingTouches ? Math.PI/2 : Math.PI/3);
			double xyAng = Globals.randomRange(isTrackingTouches ? Math.PI/2 : Math.PI/3);
			CompoundPathSection section = makeSection(lastPath.getEndPos(), getCurvedPath(lastAngZ, lastAngZ + zAng, sectionLength), getCurvedPath(lastAngXY, lastAngXY + xyAng, 1), 1);
			Point3d pos = section.getPosAtDist(section.getTotalDistance());
			Point3d endPoint = get3dCoordsForPos(pos);

			// x and z are measured from the edge of a tolerance radius, clamped at 0, while y
			// counts in full; e.g. end x 350, target x 0 and radius 300 give 50.
			Point3d diffToTarget = Point3d.getTempPoint(Globals.max(0, Math.abs(endPoint.x - targetPt.x) - targetRadX), endPoint.y - targetPt.y, Globals.max(0, Math.abs(endPoint.z - targetPt.z) - targetRadZ));
			double distToTarget = Point3d.getMag(diffToTarget);
			if (distToTarget < bestDist) {
				bestDist = distToTarget;
				bestValues.set(0, sectionLength);
				bestValues.set(1, zAng);
				bestValues.set(2, xyAng);
			}
		}
		// Rebuilds the winning candidate at NORM_DENSITY; the trial sections used density 1 and
		// were not added.
		addSection(makeSection(lastPath.getEndPos(), getCurvedPath(lastAngZ, lastAngZ + bestValues.get(1), bestValues.get(0)), getCurvedPath(lastAngXY, bestValues.get(2) + lastAngXY, 1), NORM_DENSITY));
	}

	/**
	 * Locates pos relative to the anchor through _trans using the shared temp point and returns
	 * its pPoint; getScreenCoordsForPos does the same but returns vPoint.
	 */
	private Point3d get3dCoordsForPos(Point3d pos)	{
		Globals.tempThreeDeePoint.setAnchor(_aPt);
		Globals.tempThreeDeePoint.setCoords(pos.x, pos.y, pos.z);
		Globals.tempThreeDeePoint.customLocate(_trans);
		return Globals.tempThreeDeePoint.pPoint();
	}

	private CGPoint getScreenCoordsForPos(Point3d pos)	{
		Globals.tempThreeDeePoint.setAnchor(_aPt);
		Globals.tempThreeDeePoint.setCoords(pos.x, pos.y, pos.z);
		Globals.tempThreeDeePoint.customLocate(_trans);
		return Globals.tempThreeDeePoint.vPoint();
	}

	/**
	 * Builds a two-point curve of about lngth: half a length at baseAng, then half at targetAng.
	 * E.g. base 0, target PI/2 and length 100 give a midpoint at (50,0) and an end at (50,50).
	 */
	private BezierPath getCurvedPath(double baseAng, double targetAng, double lngth) {
		CGPoint midPt = Point2d.getTempPoint((lngth/2)*Math.cos(baseAng), (lngth/2)*Math.sin(baseAng));
		CGPoint endPt = Point2d.getTempPoint(midPt.x + (lngth/2)*Math.cos(targetAng), midPt.y + (lngth/2)*Math.sin(targetAng));
		return new BezierPath(new CustomArray<BezierPathPoint>(new BezierPathPoint[]{
			new BezierPathPoint(0, 0, lngth / 3, Math.PI + baseAng),
			new BezierPathPoint(endPt.x, endPt.y, lngth / 3, Math.PI + targetAng)
		}));
	}

	private BezierPath getStraightPath(double ang, double lngth) {
		return new BezierPath(new CustomArray<BezierPathPoint>(new BezierPathPoint[]{
			new BezierPathPoint(0, 0, lngth / 3, Math.PI + ang),
			new BezierPathPoint(Math.cos(ang) * lngth, Math.sin(ang) * lngth, lngth / 3, Math.PI + ang)
		}));
	}

	/**
	 * Walks the cached lengths from _startDist and stops at the last section, so later distances
	 * overshoot it. E.g. _startDist 50, lengths [100,150] and dist 180: 130 > 100, so the result
	 * is index 1 with 30.
	 */
	private IntFloatPair getPathIndexAndRelDist(double dist) {
		double crawlLength = _startDist;
		int i = 0;
		int ll = _distCaches.length - 1;
		while (i < ll && dist - crawlLength > _distCaches.get(i)) {
			crawlLength += _distCaches.get(i);
			i++;
		}
		return new IntFloatPair(i, dist - crawlLength);
	}

	public Point3d getPosAtDist(double dist)	{
		IntFloatPair indxAndDist = getPathIndexAndRelDist(dist);
		CompoundPathSection currPath = _paths.get(indxAndDist.i);
		double relDist = indxAndDist.f;
		return currPath.getPosAtDist(relDist);
	}

	/**
	 * Divides the anchor's perspex by the transformed y, so positions further away in y come back
	 * smaller.
	 */
	public double getDepthAtDist(double dist) {
		return _aPt.perspex / getTransformedPosAtDist(dist).y;
	}

	public Point3d getTransformedPosAtDist(double dist) {
		IntFloatPair indxAndDist = getPathIndexAndRelDist(dist);
		CompoundPathSection currPath = _paths.get(indxAndDist.i);
		double relDist = indxAndDist.f;
		return get3dCoordsForPos(currPath.getPosAtDist(relDist));
	}

	public PointPair getRailPairAtDist(double dist) {
		IntFloatPair indxAndDist = getPathIndexAndRelDist(dist);
		CompoundPathSection currPath = _paths.get(indxAndDist.i);
		double relDist = indxAndDist.f;
		return currPath.getRailPairAtDist(relDist);
	}

	public Point3d getPosAndConfigTransformAtDist(double dist, ThreeDeeTransform trans) {
		IntFloatPair indxAndDist = getPathIndexAndRelDist(dist);
		CompoundPathSection currPath = _paths.get(indxAndDist.i);
		double relDist = indxAndDist.f;
		return currPath.getPosAndConfigTransformAtDist(relDist, trans);
	}

	public double getAngZAtDist(double dist)	{
		IntFloatPair indxAndDist = getPathIndexAndRelDist(dist);
		CompoundPathSection currPath = _paths.get(indxAndDist.i);
		double relDist = indxAndDist.f;
		return currPath.getAngZAtDist(relDist);
	}

	public double getXYAngAtDist(double dist) {
		IntFloatPair indxAndDist = getPathIndexAndRelDist(dist);
		CompoundPathSection currPath = _paths.get(indxAndDist.i);
		double relDist = indxAndDist.f;
		return currPath.getAngXYAtDist(relDist);
	}

	/**
	 * Writes 2·pointCount points: point n sits w rail-steps to one side, and its mirror goes at
	 * index 2·pointCount−1−n. With 3 points, n=0 fills indices 0 and 5, so the outline runs down
	 * one side and back up the other.
	 */
	public void configMirroredPointsAlongRails(double initDist, PointSet shapePoints, double shapeScale, PointArray outputPoints) {
		int pointCount = shapePoints.numPoints();
		for (int n=0; n<pointCount; n++) {
			CGPoint shapePt = shapePoints.getPoint(n);
			double d = initDist + shapePt.x * shapeScale;
			PointPair railPair = getRailPairAtDist(d);
			CGPoint ptA = railPair.pointA;
			CGPoint ptB = railPair.pointB;
			double w = shapePt.y;
			outputPoints.set(n, Point2d.getTempPoint(ptA.x + (ptB.x - ptA.x) * w, ptA.y + (ptB.y - ptA.y) * w));
			outputPoints.set(pointCount*2 - 1 - n, Point2d.getTempPoint(ptA.x - (ptB.x - ptA.x) * w, ptA.y - (ptB.y - ptA.y) * w));
		}
	}

	/**
	 * Same placement, but each side goes into its own array at the same index n.
	 */
	public void configSeparateMirroredPointsAlongRails(double initDist, PointSet shapePoints, double shapeScale, PointArray outputPointsLeft, PointArray outputPointsRight) {
		int pointCount = shapePoints.numPoints();
		for (int n=0; n<pointCount; n++) {
			CGPoint shapePt = shapePoints.getPoint(n);
			double d = initDist + shapePt.x * shapeScale;
			PointPair railPair = getRailPairAtDist(d);
			CGPoint ptA = railPair.pointA;
			CGPoint ptB = railPair.pointB;
			double w = shapePt.y;
			outputPointsLeft.set(n, Point2d.getTempPoint(ptA.x + (ptB.x - ptA.x) * w, ptA.y + (ptB.y - ptA.y) * w));
			outputPointsRight.set(n, Point2d.getTempPoint(ptA.x - (ptB.x - ptA.x) * w, ptA.y - (ptB.y - ptA.y) * w));
		}
	}

	public ThreeDeeTransform getTransform()	{
		return _trans;
	}

	public ThreeDeePoint getAnchorPoint() {
		return _aPt;
	}

	/**
	 * Samples the transformed path 0.1 either side of dist and returns the climb in z against the
	 * horizontal xy distance.
	 */
	public double getTilt(double dist) {
		Point3d posA = getTransformedPosAtDist(dist - .1);
		Point3d posB = getTransformedPosAtDist(dist + .1);
		return Math.atan2(posB.z - posA.z, Globals.pyt(posB.x - posA.x, posB.y - posA.y));
	}

}
