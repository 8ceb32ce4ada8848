/*
 * Uses the same momentum scheme as the group blender, applied to a single BezierPath. Blends are
 * tracked until a fraction of exactly 1 turns the last change into a velocity. stepApplyMomentum
 * then adds a drag-decayed, accumulating offset to a source path.
 */
package com.melneria.metamorphabet.mirror.shared.bezier;

import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class BezierPathMomentumBlender {
	//convenience class to apply momentum/drift to a bezier path shape without using bones
	
	private BezierPath momentumPts;
	/**
	 * Holds the target as of the last blend below 1; the velocity is measured against it.
	 */
	private BezierPath lastTrackPts;
	private double momentumDrag;
	/**
	 * Output buffer returned by every stepApplyMomentum call, so a caller that keeps a result
	 * across steps must copy it.
	 */
	private BezierPath srcMomentumPts;
	
	/**
	 * Running sum of scaled velocities, added to on each step and zeroed when a new velocity is
	 * captured.
	 */
	private BezierPath momentumProgressPoints;
	
	public BezierPathMomentumBlender() {
	}
	public BezierPathMomentumBlender(BezierPath srcPath, double momentumDragVal) {
		if (getClass() == BezierPathMomentumBlender.class) {
			initializeBezierPathMomentumBlender(srcPath, momentumDragVal);
		}
	}
	protected void initializeBezierPathMomentumBlender(BezierPath srcPath, double momentumDragVal) {
		momentumPts = BezierPath.getEmptyPathBasedOn(srcPath);
		lastTrackPts = BezierPath.getEmptyPathBasedOn(srcPath);
		srcMomentumPts = BezierPath.getEmptyPathBasedOn(srcPath);
		
		momentumProgressPoints = BezierPath.getEmptyPathBasedOn(srcPath);
		momentumDrag = momentumDragVal;
	}
	
	public BezierPath stepApplyMomentum(BezierPath srcPts) {
		//does NOT overwrite the source pointset
		momentumPts.scalePoints(momentumDrag);
		BezierPath.addPaths(momentumProgressPoints, momentumPts, momentumProgressPoints);
		BezierPath.addPaths(srcPts, momentumProgressPoints, srcMomentumPts);
		return srcMomentumPts;
	}
	
	public void applyBlendAndTrackMomentum(BezierPath srcPath, BezierPath destPath, BezierPath targetPath, double blendFrac) {
		// Defaults simpleBlend to false.
		applyBlendAndTrackMomentum(srcPath, destPath, targetPath, blendFrac, false);
	}
	public void applyBlendAndTrackMomentum(BezierPath srcPath, BezierPath destPath, BezierPath targetPath, double blendFrac, boolean simpleBlend) {
		BezierPath.blendPaths(srcPath, destPath, targetPath, blendFrac, simpleBlend);
		// The comparison is exact, so a fraction that only approaches 1 keeps tracking and never
		// captures a velocity.
		if (blendFrac == 1) {
			BezierPath.subtractPaths(targetPath, lastTrackPts, momentumPts);
			
			momentumProgressPoints.scalePoints(0.0);
		} else {
			lastTrackPts.matchState(targetPath);
		}
	}
	
	
	public void setMomentumDrag(double dragVal) {
		momentumDrag = dragVal;
	}
	public double getMomentumDrag() {
		return momentumDrag;
	}
}
