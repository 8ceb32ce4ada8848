/*
 * Builds a 3D path from two 2D paths: a side profile (trackZ) whose x is forward progress and
 * whose y is height, and a plan view (trackXY) giving the horizontal route. A query distance is
 * walked along the profile, and the profile's x is scaled by xyAdjFrac into a distance along the
 * plan. The plan's point is scaled back down by the same factor to give x and y, while the
 * profile's y gives z. Orientation is the profile's slope angle as a rotation about Y, followed by
 * the plan's heading as a rotation about Z.
 */
package com.melneria.metamorphabet.mirror.shared.bezier;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.util.FloatPair;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class CompoundPath {

	public CompoundPathElement trackZ;
	public CompoundPathElement trackXY;
	/**
	 * Plan length per unit of profile x extent, so the profile's full x range spans the whole
	 * plan. For example, a plan 200 long over a profile from x 0 to 50 gives 4, and profile x 25
	 * reaches plan distance 100.
	 */
	public double xyAdjFrac;
	/**
	 * Only stores doLoop; each element's looping comes from its own path's doLoop flag.
	 */
	public boolean isLooping;
	
	
	public CompoundPath() {
	}
	
	public CompoundPath (BezierPath pathXY, BezierPath pathZ) {
		this(pathXY, pathZ, false, 20);
	}
	public CompoundPath (BezierPath pathXY, BezierPath pathZ, boolean doLoop) {
		this(pathXY, pathZ, doLoop, 20);
	}
	public CompoundPath (BezierPath pathXY, BezierPath pathZ, boolean doLoop, int normDensity) {
		// Setup runs only for this exact class; a subclass must call initializeCompoundPath
		// itself.
		if (this.getClass() == CompoundPath.class){
			initializeCompoundPath(pathXY, pathZ, doLoop, normDensity);
		}
	}
	
	protected void initializeCompoundPath (BezierPath pathXY, BezierPath pathZ) {
		initializeCompoundPath(pathXY, pathZ, false, 20);
	}
	protected void initializeCompoundPath (BezierPath pathXY, BezierPath pathZ, boolean doLoop) {
		initializeCompoundPath(pathXY, pathZ, doLoop, 20);
	}
	protected void initializeCompoundPath (BezierPath pathXY, BezierPath pathZ, boolean doLoop, int normDensity) {
		isLooping = doLoop;
		trackZ = new CompoundPathElement(pathZ, normDensity);
		trackXY = new CompoundPathElement(pathXY, normDensity);
		
		FloatPair minMaxZ = trackZ.getRoughMinMax();
		// Here the x extent comes from the profile's source points. A profile with zero x extent
		// makes the factor infinite or NaN.
		xyAdjFrac = pathXY.getTotalDistance() / (minMaxZ.b - minMaxZ.a);
	}
	
	/**
	 * Rebuilds both elements with the default density of 20 rather than the density given at
	 * setup, and measures the profile's x extent from 100 samples; isLooping is left as it was.
	 */
	public void refresh (BezierPath pathXY, BezierPath pathZ){
		trackZ = new CompoundPathElement(pathZ);
		trackXY = new CompoundPathElement(pathXY);
		
		FloatPair minMaxZ = trackZ.getActualMinMaxX();
		xyAdjFrac = pathXY.getTotalDistance() / (minMaxZ.b - minMaxZ.a);		
	}

	/**
	 * Uses the same profile-to-plan mapping as getPosAtDist, and divides the plan's turn rate by
	 * xyAdjFrac before returning it.
	 */
	public double getXYTurnRateAtDist (double dist) {
		CGPoint xzPos = trackZ.getPosAtDist(dist);
		double xDist = xzPos.x * xyAdjFrac;
		return trackXY.getTurnRateAtDist(xDist) * 1/xyAdjFrac;
	}
	
	public Point3d getPosAtDist (double dist) {
		CGPoint xzPos = trackZ.getPosAtDist(dist);
		double xDist = xzPos.x * xyAdjFrac;
		CGPoint xyPos = trackXY.getPosAtDist(xDist);
		xyPos.x *= 1/xyAdjFrac;
		xyPos.y *= 1/xyAdjFrac;
		return Point3d.getTempPoint(xyPos.x, xyPos.y, xzPos.y);
	}

	/**
	 * Plan heading at the mapped distance, left unscaled because a uniform scale of positions
	 * doesn't change angles.
	 */
	public double getXYAngAtDist (double dist) {
		CGPoint xzPos = trackZ.getPosAtDist(dist);
		double xDist = xzPos.x * xyAdjFrac;
		return trackXY.getAngAtDist(xDist);
	}
	public double getZAngAtDist (double dist) {
		return trackZ.getAngAtDist(dist);
	}

	public void getPosAndTransformAtDist (double dist){
		
	}
	
	public void getPosAndAnglesAtDist (double dist) {
		
	}
	

	/**
	 * Length of the profile path, which sets the range of query distances; the plan's length plays
	 * no part.
	 */
	public double getTotalDistance () {
		return trackZ.totalDist;
	}
	
	
	/**
	 * Returns a new transform; configTransformAtDist pushes the same two rotations, Y then Z, onto
	 * an existing one.
	 */
	public ThreeDeeTransform getTransformAtDist (double dist) {
		PointAnglePair posData = trackZ.getPosAndAngAtDist(dist);
		CGPoint xzPos = posData.pt;
		double angXZ = posData.ang;
		double xDist = xzPos.x * xyAdjFrac;
		double angZ = trackXY.getAngAtDist(xDist);
		
		return new ThreeDeeTransform(Globals.roteY(angXZ), Globals.roteZ(angZ));
	}	
	
	public void configTransformAtDist (ThreeDeeTransform transform, double dist) {
		PointAnglePair posData = trackZ.getPosAndAngAtDist(dist);
		CGPoint xzPos = posData.pt;
		double angXZ = posData.ang;
		double xDist = xzPos.x * xyAdjFrac;
		double angZ = trackXY.getAngAtDist(xDist);
		transform.pushRotation(Globals.roteY(angXZ));
		transform.pushRotation(Globals.roteZ(angZ));
	}	
	
	/**
	 * Combines getPosAtDist and configTransformAtDist with one lookup per track, and pushes the
	 * rotations before scaling the position.
	 */
	public Point3d getPosAndConfigTransformAtDist (double dist, ThreeDeeTransform transform) {
		PointAnglePair posData = trackZ.getPosAndAngAtDist(dist);
		CGPoint xzPos = posData.pt;
		double angXZ = posData.ang;
		double xDist = xzPos.x * xyAdjFrac;
		PointAnglePair posAndAng = trackXY.getPosAndAngAtDist(xDist);
		double angZ = posAndAng.ang;
		CGPoint xyPos = posAndAng.pt;
		transform.pushRotation(Globals.roteY(angXZ));
		transform.pushRotation(Globals.roteZ(angZ));
		xyPos.x *= 1/xyAdjFrac;
		xyPos.y *= 1/xyAdjFrac;
		return Point3d.getTempPoint(xyPos.x, xyPos.y, xzPos.y);
	}	

	
	
	
	
	public Point3d getPosFromPosXZ(CGPoint oPos){
		//what happens given the 'side view' pos for a point? 
		double xDist = oPos.x;
		// The given point is already in profile space, so its x maps straight to a plan distance
		// without a walk along trackZ.
		CGPoint xyPos = trackXY.getPosAtDist(xyAdjFrac * xDist);
		xyPos.x *= 1/xyAdjFrac;
		xyPos.y *= 1/xyAdjFrac;
		return Point3d.getTempPoint(xyPos.x, xyPos.y, oPos.y);
	}
	
	
	
	
	public double getTotalDistX (){
		return trackZ.getTotalDistX();
	}
	public double getDistX (double dist) {
		return trackZ.getDistX(dist);
	}
	/**
	 * The profile's x at its start point.
	 */
	public double getMinX () {
		return trackZ.getMinX();
	}
	/**
	 * With a profile 120 long, frac 0.5 queries distance 60.
	 */
	public Point3d getPosAtFrac (double frac) {
		return getPosAtDist(getTotalDistance() * frac);
	}
	
}
