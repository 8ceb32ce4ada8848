/*
 * Wraps one BezierPath so it can be queried by arc length. Setup sets the path's normalization
 * density, normalizes the path in place and caches its total length. Position and angle lookups
 * wrap the distance into the path's length when the path loops, then read the normalized path. The
 * turn-rate and x-extent helpers build on those lookups or on the path's source points.
 */
package com.melneria.metamorphabet.mirror.shared.bezier;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.mirror.util.FloatPair;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class CompoundPathElement {

	public double totalDist;
	public boolean isLooping;
	
	private BezierPath _path;
	
	public CompoundPathElement () {
		
	}
	public CompoundPathElement (BezierPath path) {
		this(path, 20);
	}
	public CompoundPathElement (BezierPath path, int normDensity) {
		if (this.getClass() == CompoundPathElement.class){
			initializeCompoundPathElement(path, normDensity);
		}
	}
	protected void initializeCompoundPathElement (BezierPath path) {
		initializeCompoundPathElement(path, 20);
	}
	/**
	 * The path is modified rather than copied, so the caller's path ends up normalized at this
	 * density.
	 */
	protected void initializeCompoundPathElement (BezierPath path, int normDensity) {
		_path = path;
		isLooping = _path.doLoop;
		_path.setNormalizationDensity(normDensity);
		_path.initNormalize();
		totalDist = _path.totalDist;
	}
	public double getTurnRateAtDist (double dist) {
		return getTurnRateAtDist(dist, .0001);
	}
	public double getTurnRateAtDist (double dist, double span) {
		// Central difference: the angle change from half a span before dist to half a span after,
		// divided by the span. With the default span of 0.0001, a heading change of 0.00005
		// radians gives a rate of 0.5.
		return Globals.getAngleDiff(getAngAtDist(dist - span/2), getAngAtDist(span/2 + dist)) / span;
	}

	
	public double getTotalDist () {
		return totalDist;
	}
	
	public CGPoint getPosAtDist (double dist) {
		// Repeated subtraction or addition wraps any distance into range: with length 10, 23
		// becomes 3 and -4 becomes 6, while exactly 10 is kept.
		if (isLooping) {
			while (dist > totalDist) dist -= totalDist;
			while (dist < 0) dist += totalDist;
		}
		return _path.getNormalizedPointAtDistance(dist);
	}
	public double getAngAtDist (double dist) {
		if (isLooping) {
			while (dist > totalDist) dist -= totalDist;
			while (dist < 0) dist += totalDist;
		}
		return _path.getNormalizedAngleAtDistance(dist);	
	}
	public PointAnglePair getPosAndAngAtDist (double dist) {
		if (isLooping) {
			while (dist > totalDist) dist -= totalDist;
			while (dist < 0) dist += totalDist;
		}
		
		return _path.getNormalizedPointAndAngleAtDistance(dist);
	}
	
	
	public double getTotalDistX (){
		// End x minus start x of the raw path, so the result is negative when the path runs
		// leftward.
		return _path.getPointAtFrac(1).x - _path.getPointAtFrac(0).x;
	}
	public double getDistX (double dist) {
		// Wraps at most one length each way, unlike the position getters: with length 10, 23
		// becomes 13.
		if (isLooping) {
			if (dist > totalDist) dist -= totalDist;
			if (dist < 0) dist += totalDist;
		}
		return _path.getNormalizedPointAtDistance(dist).x;
	}
	/**
	 * Taken as the x at the path's start rather than found by a search.
	 */
	public double getMinX () {
		return getPosAtDist(0).x;
	}
	
	/**
	 * Samples 100 evenly spaced distances from 0 to the full length, both ends included.
	 */
	public FloatPair getActualMinMaxX () {
		double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
		
		for (int n=0;n<100;n++){
			maxX = Math.max(maxX, getPosAtDist(n/99.0 * totalDist).x);
			minX = Math.min(minX, getPosAtDist(n/99.0 * totalDist).x);
		}
		return new FloatPair(minX, maxX);
	}
	/**
	 * Cheaper bound taken from the path's source points alone, without sampling the curve.
	 */
	public FloatPair getRoughMinMax () {
		double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
		BezierPathPoint pt;
		CustomArray<BezierPathPoint> sourcePoints = _path.getSourcePoints();
		int count = sourcePoints.getLength();
		
		for (int i = 0; i < count; i++) {
			pt = sourcePoints.get(i);
			maxX = Math.max(maxX, pt.x);
			minX = Math.min(minX, pt.x);
		}
		return new FloatPair(minX, maxX);
	}
	
	public BezierPath getPath () {
		return _path;
	}
	
}
