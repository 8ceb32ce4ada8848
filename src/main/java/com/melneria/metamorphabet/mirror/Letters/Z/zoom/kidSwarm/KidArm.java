/*
 * Builds a two-segment kid arm from a shoulder anchor. setSwoopProg turns a swoop progress and a
 * wave oscillation into swivel, elbow and wrist angles, and updatePosture turns those angles into
 * elbow and wrist offsets. customRender then locates and renders both joint circles and redraws
 * one bridged limb shape from the torso circle through the elbow to the wrist. The wrist circle
 * and the limb shape go into the caller's depth container. initializeKidArm ends by applying the
 * progress-0 posture, so the joints have positions before the first render.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.kidSwarm;

import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBridgeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePartAlias;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class KidArm extends ThreeDeePartAlias {
	
	/**
	 * Length of both the upper and the lower segment; each segment's reach splits into a
	 * horizontal part (cos of its angle) and a vertical part (sin).
	 */
	private static final double segLength = 22;
	
	public ThreeDeeCircle wrist;
	public ThreeDeeCircle elbow;
	private ThreeDeeCircle torso;
	private int _side;
	private int _bodyColor;
	public Shape armShape;

	public KidArm() { }
	public KidArm(ThreeDeePoint aPt, ThreeDeeCircle torsoRef, int side, DepthContainer container, int bodyColr, int skinColr) {
		// The exact-class check lets a subclass call initializeKidArm itself, after its own setup,
		// without the arm being built twice.
		if (getClass() == KidArm.class) {
			initializeKidArm(aPt, torsoRef, side, container, bodyColr, skinColr);
		}
	}	
	protected void initializeKidArm(ThreeDeePoint aPt, ThreeDeeCircle torsoRef, int side, DepthContainer container, int bodyColr, int skinColr) {
		super.initializeThreeDeePartAlias(aPt);
		torso = torsoRef;
		_side = side;
		_bodyColor = bodyColr;
		
		wrist = new ThreeDeeCircle(anchorPoint, SwoopKidMetrics.wristR);
		elbow = new ThreeDeeCircle(anchorPoint, SwoopKidMetrics.elbowR);
		wrist.setColor(skinColr);

		armShape = new Shape();
		// When iPadEquivalent is 4 or less, the limb shape uses a lower circle resolution and
		// curves with only 3 points.
		if (Globals.iPadEquivalent <= 4) { armShape.graphics.setCircleResolution(0.5); }
		if (Globals.iPadEquivalent <= 4) { armShape.graphics.numCurvePoints = 3; }
		
		container.addPart(armShape, anchorPoint);
		// The wrist shares the arm's anchor but gets an extra 0.001 that the limb shape does not.
		container.addPart(wrist, anchorPoint, 0.001);

		setSwoopProg(0, 0, 0);
	}
	public void setSwoopProg(double rawProg, double waveOsc, double waveStrength) {
		double swivelAngA = 0;
		// The wiggle swings ±π/12 scaled by waveStrength, one full cycle per unit of waveOsc. The
		// wrist's wiggle trails the elbow's by π/4, an eighth of a cycle. A zero strength skips
		// the cosine.
		double wiggleAngA = waveStrength == 0 ? 0 : Math.cos(Math.PI*waveOsc*2)*Math.PI/12*waveStrength;
		double wristWiggleAng = waveStrength == 0 ? 0 : Math.cos(Math.PI*waveOsc*2 - Math.PI/4)*Math.PI/12*waveStrength;

		// From rawProg 0 to rawProg 1 the swivel goes 0 to -π/2, the elbow π/4 to π/3 and the wrist π/6
		// to 0, with the wiggle added on top.
		updatePosture(	Globals.blendFloats(0, -Math.PI/2, rawProg) + swivelAngA,
						Globals.blendFloats(Math.PI/4, Math.PI/3, rawProg) + wiggleAngA,
						Globals.blendFloats(Math.PI/6, 0, rawProg) + wristWiggleAng);
	}
	public void updatePosture(double swivelAng, double elbowAng, double wristAng) {
		// At progress 0 with no wiggle (swivel 0, elbow π/4, wrist π/6), elbowExt = 22·cos(π/4) ≈
		// 15.56, so the elbow sits at x 15.56, z 0, y 15.56·side. wristExt = 22·cos(π/6) ≈ 19.05,
		// and the wrist adds 11·side vertically, landing at x 34.61, y 26.56·side. The wrist is
		// built on the elbow's coordinates, so the elbow must be set first; side flips the y
		// sense.
		double elbowExt = Math.cos(elbowAng)*segLength;
		double wristExt = Math.cos(wristAng)*segLength;
		elbow.setAX(Math.cos(swivelAng)*elbowExt);
		elbow.setAZ(Math.sin(swivelAng)*elbowExt);
		elbow.setAY(Math.sin(elbowAng)*segLength*_side);
		wrist.setAX(elbow.getAX() + Math.cos(swivelAng)*wristExt);
		wrist.setAZ(elbow.getAZ() + Math.sin(swivelAng)*wristExt);
		wrist.setAY(elbow.getAY() + Math.sin(wristAng)*segLength*_side);
    }
	public void customRender(ThreeDeeTransform trans) {
		// Both joint circles are located and rendered before the shape is cleared and redrawn, so
		// the bridge uses their positions for this frame.
		wrist.customLocate(trans);
		wrist.customRender(trans);
		elbow.customLocate(trans);
		elbow.customRender(trans);	
		armShape.graphics.clear();
		drawToGraphics(	armShape.graphics,
						armShape.graphics,
						_bodyColor);
	}
	public void drawToGraphics(Graphics gA, Graphics gB, int colr) {
		ThreeDeeBridgeUtil.bridgeCircleToCircleWithControlAndRatiosAndSegmentBreak(gA,
                gA,
                gB,
                colr,
                torso,
                elbow,
                wrist,
				0.5, 0.5);
	}
}
