/*
 * Blends a BezierGroup toward a target, then lets it coast with decaying momentum. Each
 * applyBlendAndTrackMomentum call below a full blend records the blended target. The call with a
 * fraction of exactly 1 instead stores the difference between the target and that last record as a
 * velocity and clears the accumulated offset. Each later stepApplyMomentum shrinks the velocity by
 * the drag, adds it to the offset, and returns source plus offset.
 */
package com.melneria.metamorphabet.mirror.shared.bezier;

import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;

public class BezierGroupMomentumBlender {
	
		private BezierGroup momentumPts;
		private BezierGroup lastTrackPts;
		private double momentumDrag;
		private BezierGroup srcMomentumPts;
		
		private BezierGroup momentumProgressPoints;
	
	public BezierGroupMomentumBlender() {
	}
	public BezierGroupMomentumBlender(BezierGroup srcGroup, double momentumDragVal) {
		// Only an exact instance initializes here; a subclass must call
		// initializeBezierGroupMomentumBlender itself.
		if (getClass() == BezierGroupMomentumBlender.class) {
			initializeBezierGroupMomentumBlender(srcGroup, momentumDragVal);
		}
	}
	protected void initializeBezierGroupMomentumBlender(BezierGroup srcGroup, double momentumDragVal) {
		momentumPts = BezierGroup.getEmptyGroupBasedOn(srcGroup);
		lastTrackPts = BezierGroup.getEmptyGroupBasedOn(srcGroup);
		srcMomentumPts = BezierGroup.getEmptyGroupBasedOn(srcGroup);
		
		momentumProgressPoints = BezierGroup.getEmptyGroupBasedOn(srcGroup);
		
		momentumDrag = momentumDragVal;
	}
	
	public BezierGroup stepApplyMomentum(BezierGroup srcPts) {
		//does NOT overwrite the source pointset
			momentumPts.scalePoints(momentumDrag);
			BezierGroup.addGroups(momentumProgressPoints, momentumPts, momentumProgressPoints);
			BezierGroup.addGroups(srcPts, momentumProgressPoints, srcMomentumPts);
		// The same internal group is returned on every step.
		return srcMomentumPts;
	}
	
	
	public void applyBlendAndTrackMomentum(BezierGroup srcGroup, BezierGroup destGroup, BezierGroup targetGroup, double blendFrac, boolean simpleBlend) {
		BezierGroup.blendGroups(srcGroup, destGroup, targetGroup, blendFrac, simpleBlend);
		
		if (blendFrac == 1) {
			BezierGroup.subtractGroups(targetGroup, lastTrackPts, momentumPts);
			
			momentumProgressPoints.scalePoints(0.0);
		} else {
			lastTrackPts.matchState(targetGroup);
		}
	}
	
	
	public void setMomentumDrag(double dragVal) {
		momentumDrag = dragVal;
	}
	public double getMomentumDrag() {
		return momentumDrag;
	}
}
