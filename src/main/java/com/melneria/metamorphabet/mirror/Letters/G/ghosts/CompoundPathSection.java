/*
 * Wraps one CompoundPath placed at a start position, and turns it into screen-space rail points
 * for drawing. Positions and angles are forwarded to the path, offset by the start. Rail queries
 * divide the section into 20 divisions. They build a cache of projected center and side points
 * lazily and in order, and the facing and tilt change by at most a set amount per step. The center
 * points bob sideways with an s-curve, whose strength grows with the section's oscillation offset.
 */
package com.melneria.metamorphabet.mirror.Letters.G.ghosts;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.bezier.CompoundPath;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.IntFloatPair;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;

public class CompoundPathSection {

	private Point3d _initPos;
	private Point3d _endPos;
	private CompoundPath _path;
	private double _totalLength;
	private double _initOscDist;
	private double _currFacing;
	private double _currTilt;
	private ThreeDeeTransform _trans;
	private ThreeDeeTransform _twistTrans;
	private ThreeDeePoint _workPoint;
	private ThreeDeePoint _railPoint;
	/**
	 * Parallel caches, with one entry per visited division boundary: projected bobbed centre
	 * points, and projected points of a unit sideways offset.
	 */
	private PointArray _centerRailCache;
	private PointArray _normalRailCache;
	/**
	 * The highest cached index; -1 means empty, and it grows only one division at a time.
	 */
	private int currMaxCacheIndx;
	final int NUM_CACHED_DIVISIONS = 20;
	boolean firstStep;
	final double OSC_FADE_IN_START = 100;
	final double OSC_FADE_IN_DIST = 200;
	/**
	 * The largest change in facing or tilt allowed between cache steps, which smooths sharp turns
	 * in the rails.
	 */
	private final double MAX_ANG_DIFF = Math.PI / 16;
	PointPair _rtnPtPair;

	public CompoundPathSection() { }
	public CompoundPathSection(Point3d initPos, CompoundPath compoundPath, ThreeDeePoint aPt, ThreeDeeTransform trans, double initOscDist) { if (getClass() == CompoundPathSection.class) { initializeCompoundPathSection(initPos, compoundPath, aPt, trans, initOscDist); }	}

	protected void initializeCompoundPathSection(Point3d initPos, CompoundPath compoundPath, ThreeDeePoint aPt, ThreeDeeTransform trans, double initOscDist)	{

		_initPos = Point3d.match(_initPos, initPos);
		_path = compoundPath;
		_totalLength = _path.getTotalDistance();
		_trans = trans;
		_twistTrans = new ThreeDeeTransform();

		_endPos = Point3d.match(_endPos, Point3d.add(_initPos, _path.getPosAtFrac(1)));

		_initOscDist = initOscDist;
		currMaxCacheIndx = -1;
		_centerRailCache = new PointArray();
		_normalRailCache = new PointArray();
		_workPoint = new ThreeDeePoint(aPt);
		_railPoint = new ThreeDeePoint(_workPoint);
		_rtnPtPair = PointPair.make();
		firstStep = true;
	}

	public Point3d getEndPos() {
		return _endPos;
	}

	public Point3d getPosAndConfigTransformAtDist(double d, ThreeDeeTransform trans) {
		return Point3d.add(_path.getPosAndConfigTransformAtDist(d, trans), _initPos);
	}

	public double getEndAngleXY() { return _path.getXYAngAtDist(_path.getTotalDistance()); }
	public double getEndAngleZ() { return _path.getZAngAtDist(_path.getTotalDistance()); }
	public double getTotalDistance() { return _path.getTotalDistance(); }

	public double getAngZAtDist(double dist) {
		return _path.getZAngAtDist(dist);
	}

	/**
	 * E.g. total 200 and d 55: prog 0.275 gives division 5 with frac 0.5, and the cache is filled
	 * through index 6 so both ends exist.
	 */
	private IntFloatPair getCacheIndexAndFrac(double d) {
		double prog = d / _totalLength;
		int indxA = Globals.floor(prog * (double)NUM_CACHED_DIVISIONS);
		int indxB = indxA + 1;
		double frac = (prog - ((double)indxA / (double)NUM_CACHED_DIVISIONS)) / (1 / (double)NUM_CACHED_DIVISIONS);
		while (currMaxCacheIndx < indxB) {
			stepCache();
		}
		return new IntFloatPair(indxA, frac);
	}

	/**
	 * Must run in index order, because each step's smoothed facing and tilt build on the previous
	 * step's values.
	 */
	private void stepCache()	{
		currMaxCacheIndx++;
		double d = ((double)currMaxCacheIndx / (double)NUM_CACHED_DIVISIONS) * _totalLength;
		Point3d pos = getPosAtDist(d);
		double facing = getAngXYAtDist(d);
		double tilt = getAngZAtDist(d);
		// The first step takes the raw angles as its starting point.
		if (firstStep) {
			firstStep = false;
			_currFacing = facing;
			_currTilt = tilt;
		} else {
			// E.g. a raw facing PI/4 ahead of _currFacing only moves it PI/16 this step.
			double facingDiff = Globals.max(-MAX_ANG_DIFF, Globals.min(MAX_ANG_DIFF, Globals.getAngleDiff(facing, _currFacing)));
			double tiltDiff = Globals.max(-MAX_ANG_DIFF, Globals.min(MAX_ANG_DIFF, Globals.getAngleDiff(tilt, _currTilt)));
			_currFacing += facingDiff;
			_currTilt += tiltDiff;
		}

		// The phase comes from the oscillation offset plus distance. The strength is
		// (initOscDist−100)/200 through Globals.zeroToOne, e.g. 0.5 at offset 200.
		double oscVal = (_initOscDist + d) / 30;

		double rangeFactor = Globals.zeroToOne((_initOscDist - OSC_FADE_IN_START) / OSC_FADE_IN_DIST);
		_twistTrans.reset();
		_twistTrans.pushRotation(Globals.roteY(_currTilt));
		_twistTrans.pushRotation(Globals.roteZ(_currFacing));
		// A y offset of up to 2, turned by the smoothed tilt and facing, so the bob follows the
		// path's direction.
		Point3d bobOffset = _twistTrans.getValuesAsPoint(0, Curves.scurve(oscVal) * 2 * rangeFactor, 0);
		_workPoint.setCoords(pos.x + bobOffset.x, pos.y + bobOffset.y, pos.z + bobOffset.z);
		_workPoint.customLocate(_trans);
		_centerRailCache.push(_workPoint.vPoint());

		// A unit vector at right angles to the smoothed facing in xy, set on _railPoint, which was
		// built from _workPoint.
		_railPoint.x = 1 * Math.sin(_currFacing);
		_railPoint.y = -1 * Math.cos(_currFacing);
		_railPoint.customLocate(_trans);
		_normalRailCache.push(_railPoint.vPoint());
	}

	/**
	 * Blends the two cached entries around d linearly, returning the centre as pointA and the side
	 * point as pointB.
	 */
	public PointPair getRailPairAtDist(double d) {
		IntFloatPair cacheIndexAndFrac = getCacheIndexAndFrac(d);
		double frac = cacheIndexAndFrac.f;
		double aFrac = 1 - frac;
		CGPoint cPtA = _centerRailCache.get(cacheIndexAndFrac.i);
		CGPoint cPtB = _centerRailCache.get(cacheIndexAndFrac.i + 1);
		CGPoint nPtA = _normalRailCache.get(cacheIndexAndFrac.i);
		CGPoint nPtB = _normalRailCache.get(cacheIndexAndFrac.i + 1);

		return new PointPair(Point2d.getTempPoint(cPtA.x * aFrac + cPtB.x * frac, cPtA.y * aFrac + cPtB.y * frac), Point2d.getTempPoint(nPtA.x * aFrac + nPtB.x * frac, nPtA.y * aFrac + nPtB.y * frac));
	}

	public Point3d getPosAtDist(double d) {
		return Point3d.add(_initPos, _path.getPosAtDist(d));
	}

	public double getAngXYAtDist(double dist) {
		return _path.getXYAngAtDist(dist);
	}

}
