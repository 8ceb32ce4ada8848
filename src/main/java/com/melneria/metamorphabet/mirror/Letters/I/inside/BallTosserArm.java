/*
 * Poses and draws a two-segment arm that runs from a shared torso circle through its own elbow
 * circle to a shared wrist circle. Each customRender solves the elbow's horizontal position from
 * the torso and wrist, projects it, then redraws the upper and lower arm shapes. renderShadow
 * reads the elbow placed by the last customRender, so it should be called after that.
 */
package com.melneria.metamorphabet.mirror.Letters.I.inside;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBridgeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.creature.LimbUtil;
import com.melneria.metamorphabet.mirror.util.DrawUtil;

public class BallTosserArm {
	
	private static final double segLength = 22;

	private ThreeDeeCircle torso;
	public ThreeDeeCircle wrist, elbow;
	private double _segLength;
	
	private int _side, _flipDir;
	
	private int _bodyColor;
	
	public Shape upperArmShape, lowerArmShape; 
	
	public BallTosserArm () {
		
	}
	/**
	 * Setup runs only when the object is exactly this class, so a subclass calls
	 * initializeBallTosserArm itself.
	 */
	public BallTosserArm(ThreeDeePoint aPt, ThreeDeeCircle torsoRef, ThreeDeeCircle wristRef, double elbowR, double segLength, int side, int flipDir) {
		if (getClass() == BallTosserArm.class) {
			initializeBallTosserArm(aPt, torsoRef, wristRef, elbowR, segLength, side, flipDir);
		}
	}
	/**
	 * The torso and wrist are held by reference and moved by their owner. Only the elbow circle is
	 * created here, at aPt with radius elbowR.
	 */
	protected void initializeBallTosserArm(ThreeDeePoint aPt, ThreeDeeCircle torsoRef, ThreeDeeCircle wristRef, double elbowR, double segLength, int side, int flipDir) {
		torso = torsoRef;
		_side = side;
		_flipDir = flipDir;
		_segLength = segLength;
		wrist = wristRef;
		elbow = new ThreeDeeCircle(aPt, elbowR);
		upperArmShape = new Shape();
		lowerArmShape = new Shape();
	}
	
	/**
	 * Solves the bend in the x–z plane. The torso's and wrist's x,z go to LimbUtil with the
	 * segment length and flip direction, and the result's x and y become the elbow's x and z. The
	 * elbow takes the wrist's height, so the arm bends sideways rather than vertically.
	 */
	private void updateElbowPos() {
		CGPoint elbowCoords = LimbUtil.getKneeCoords2D(Point2d.getTempPoint(torso.anchorPoint.x, torso.anchorPoint.z), Point2d.getTempPoint(wrist.anchorPoint.x, wrist.anchorPoint.z), _segLength, _flipDir);
		elbow.setAX(elbowCoords.x);
		elbow.setAY(wrist.getAY());
		elbow.setAZ(elbowCoords.y);
	}

	/**
	 * The elbow must be repositioned and located with the transform before bridging, because the
	 * bridge reads its current position.
	 */
	public void customRender(ThreeDeeTransform trans) {
		updateElbowPos();
		elbow.customLocate(trans);
		elbow.customRender(trans);
		// arms
		upperArmShape.graphics.clear();
		lowerArmShape.graphics.clear();
		// Draws torso to elbow into the upper shape and elbow to wrist into the lower shape. Both
		// trailing graphics arguments are the lower shape, and both ratios are 0.5.
		ThreeDeeBridgeUtil.bridgeCircleToCircleWithControlAndRatiosAndSegmentBreak(upperArmShape.graphics, lowerArmShape.graphics, lowerArmShape.graphics, _bodyColor, torso, elbow, wrist, 0.5, 0.5);
	}
	
	public void renderShadow(Shape shadowShape, int colr) {
		// Stretches the shadow vertically by 1.25 around a point below the torso's projected
		// center. The offset is two thirds of its on-screen radius, so r 12 at depth 1 gives 8.
		ShortCuts.scaleDisplayObjectXYFromPoint(shadowShape, Point2d.add(torso.anchorPoint.vPoint(), Point2d.getTempPoint(0, torso.r * torso.anchorPoint.depth * 0.667)), 1, 1.25);
		ThreeDeeBridgeUtil.bridgeCircleToCircleWithControlAndRatiosAndSegmentBreak(shadowShape.graphics, shadowShape.graphics, null, colr, torso, elbow, wrist, 0.5, 0.5);
		// Caps the wrist with a half disc. The arc starts a quarter turn off the wrist-to-elbow
		// angle and sweeps π, with radius depth × r.
		double wristAng = Globals.getAngleBetweenPoints(wrist.anchorPoint.vPoint(), elbow.anchorPoint.vPoint());
		shadowShape.graphics.beginFill(colr);
		DrawUtil.drawArc(shadowShape.graphics, wristAng - Math.PI/2, Math.PI, 8, wrist.anchorPoint.depth * wrist.r, wrist.anchorPoint.vx, wrist.anchorPoint.vy);
	}

	/**
	 * Only customRender uses this color; shadow colors are passed in on each call.
	 */
	public void setFormColor(int colr) {
		_bodyColor = colr;
	}
}
