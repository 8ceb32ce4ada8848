/*
 * Poses and draws a two-segment leg from a shared pelvis circle through its own knee circle to a
 * shared ankle circle, as a depth container holding one leg shape. customRender solves the knee,
 * projects it and redraws the leg. renderShadow and renderMask reuse the knee placed by the last
 * customRender, so they should follow it.
 */
package com.melneria.metamorphabet.mirror.Letters.I.inside;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBridgeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.creature.LimbUtil;

public class BallTosserLeg extends DepthContainer {
	
	private ThreeDeeCircle pelvis;
	public ThreeDeeCircle ankle, knee;
	private double _segLength;
	
	private int _side, _flipDir;
	
	private int _bodyColor;
	
	public Shape legShape;
	
	public BallTosserLeg () {
		
	}
	/**
	 * Setup runs only when the object is exactly this class, so a subclass calls
	 * initializeBallTosserLeg itself.
	 */
	public BallTosserLeg(ThreeDeePoint aPt, ThreeDeeCircle torsoRef, ThreeDeeCircle ankleRef, double kneeR, double segLength, int side, int flipDir) {
		if (getClass() == BallTosserLeg.class) {
			initializeBallTosserLeg(aPt, torsoRef, ankleRef, kneeR, segLength, side, flipDir);
		}
	}
	/**
	 * The depth container is initialized before legShape is added as its child. The pelvis and
	 * ankle are held by reference and stay owned elsewhere.
	 */
	protected void initializeBallTosserLeg(ThreeDeePoint aPt, ThreeDeeCircle torsoRef, ThreeDeeCircle ankleRef, double kneeR, double segLength, int side, int flipDir) {
		super.initializeDepthContainer();
		pelvis = torsoRef;
		_side = side;
		_flipDir = flipDir;
		_segLength = segLength;
		ankle = ankleRef;
		knee = new ThreeDeeCircle(aPt, kneeR);
		legShape = new Shape();
		addChild(legShape);
	}
	
	/**
	 * Uses the same x–z solve as the arm's elbow, but with the flip direction negated, so for
	 * equal flipDir the knee bends opposite to the elbow. The knee takes the ankle's height.
	 */
	private void updateKneePos() {
		CGPoint kneeCoords = LimbUtil.getKneeCoords2D(Point2d.getTempPoint(pelvis.anchorPoint.x, pelvis.anchorPoint.z), Point2d.getTempPoint(ankle.anchorPoint.x, ankle.anchorPoint.z), _segLength, -_flipDir);
		knee.setAX(kneeCoords.x);
		knee.setAY(ankle.getAY());
		knee.setAZ(kneeCoords.y);
	}

	public void customRender(ThreeDeeTransform trans) {
		updateKneePos();
		knee.customLocate(trans);
		knee.customRender(trans);
		// leg
		legShape.graphics.clear();
		// All three graphics targets are legShape, so the whole leg is drawn into one shape.
		ThreeDeeBridgeUtil.bridgeCircleToCircleWithControlAndRatiosAndSegmentBreak(legShape.graphics, legShape.graphics, legShape.graphics, _bodyColor, pelvis, knee, ankle, 0.5, 0.5);
	}

	public void renderShadow(Shape shadowShape, int colr) {
		// Unlike renderMask, this clears the shadow first, then stretches it vertically by 1.35
		// around the pelvis's projected center.
		shadowShape.graphics.clear();
		ShortCuts.scaleDisplayObjectXYFromPoint(shadowShape, pelvis.anchorPoint.vPoint(), 1.0, 1.35);
		shadowShape.graphics.beginFill(colr);
		// The radius is depth × r, so depth 0.5 and r 20 give 10.
		shadowShape.graphics.drawCircle(pelvis.anchorPoint.vx, pelvis.anchorPoint.vy, pelvis.anchorPoint.depth * pelvis.r);
		ThreeDeeBridgeUtil.bridgeCircleToCircleWithControlAndRatiosAndSegmentBreak(shadowShape.graphics, shadowShape.graphics, null, colr, pelvis, knee, ankle, 0.5, 0.5);
	}

	public void renderMask(Shape maskShape, int colr) {
		// Draws onto the mask without clearing it, so anything the caller already drew there
		// stays.
		ThreeDeeBridgeUtil.bridgeCircleToCircleWithControlAndRatiosAndSegmentBreak(maskShape.graphics, maskShape.graphics, null, colr, pelvis, knee, ankle, 0.5, 0.5);
	}

	public void setFormColor(int colr) {
		// Only customRender uses this color; shadow and mask colors come in per call.
		_bodyColor = colr;
	}
}
