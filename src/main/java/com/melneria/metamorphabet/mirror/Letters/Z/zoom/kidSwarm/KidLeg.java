/*
 * Builds a kid leg as its own depth container. setSwoopProg blends knee and ankle angles from
 * swoop progress and adds a side-mirrored splay plus a wave wiggle. updatePosture places the knee
 * from the leg's anchor and the ankle from the knee. updateRender locates both joint circles and
 * redraws one bridged shape from the pelvis circle through the knee to the ankle. The ankle circle
 * and the shape go into the caller's container, the shape under a depth alias set by setDepthVal,
 * and setTintProg tints both together.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.kidSwarm;

import com.melneria.metamorphabet.custom.DepthAlias;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBridgeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class KidLeg extends DepthContainer {
	
	/**
	 * Segment length before stretching; updatePosture can lengthen it by up to half again.
	 */
	private static final double segLength = 26;
	
	public ThreeDeeCircle ankle;
	private ThreeDeeCircle knee;
	private ThreeDeeCircle pelvis;
	private int _side;
	private int _bodyColor;
	private Shape legShape;
	private DepthAlias legDepthAlias;
	private double _kneeRadMin;
	private double _kneeRadMax;
	double baseAnkleSwivel;
	double baseKneeSwivel;

	public KidLeg() { }
	public KidLeg(ThreeDeePoint aPt, ThreeDeeCircle pelvisRef, int side, DepthContainer container, int bodyColr) {
		if (getClass() == KidLeg.class) {
			initializeKidLeg(aPt, pelvisRef, side, container, bodyColr);
		}
	}
	protected void initializeKidLeg(ThreeDeePoint aPt, ThreeDeeCircle pelvisRef, int side, DepthContainer container, int bodyColr) {
		super.initializeDepthContainer();
		pelvis = pelvisRef;
		_side = side;
		_bodyColor = bodyColr;

		// Rest splay about the z axis, mirrored by side: side 1 turns the knee by -π/8 and the
		// ankle by -π/14, and side -1 turns them by the positive angles.
		baseKneeSwivel = -side*Math.PI/8;
		baseAnkleSwivel = -side*Math.PI/14;
		
		// The default circle resolution drops to 0.5 only around creating each joint circle and is
		// then set to 1, so later circles are unaffected.
		if (Globals.iPadEquivalent <= 4) { Graphics.setDefaultCircleResolution(0.5); }
			ankle = new ThreeDeeCircle(aPt, SwoopKidMetrics.ankleR);
		if (Globals.iPadEquivalent <= 4) { Graphics.setDefaultCircleResolution(1); }
		ankle.setColor(_bodyColor);
		
		_kneeRadMin = SwoopKidMetrics.kneeR;
		// Knee radius bounds; updatePosture sets the knee to the 1.4× maximum on every call.
		_kneeRadMax = _kneeRadMin*1.4;
		if (Globals.iPadEquivalent <= 4) { Graphics.setDefaultCircleResolution(0.5); }
			knee = new ThreeDeeCircle(aPt, _kneeRadMin);
		if (Globals.iPadEquivalent <= 4) { Graphics.setDefaultCircleResolution(1); }

		legShape = new Shape();
		if (Globals.iPadEquivalent <= 4) { legShape.graphics.setCircleResolution(0.5); }
		if (Globals.iPadEquivalent <= 4) { legShape.graphics.numCurvePoints = 3; }
		container.addPart(ankle);
		// The shape's depth comes from this alias rather than from a 3D point, so its layering
		// follows setDepthVal.
		legDepthAlias = new DepthAlias(0);
		container.addPart(legShape, legDepthAlias);
	}
	
	public void updateRender(ThreeDeeTransform trans) {
		knee.customLocate(trans);
		knee.customRender(trans);
		ankle.customLocate(trans);
		ankle.customRender(trans);		
		legShape.graphics.clear();		
		drawToGraphics(	legShape.graphics,
						legShape.graphics,
						_bodyColor);
	}
	public void drawToGraphics(Graphics gA, Graphics gB, int colr) {
		ThreeDeeBridgeUtil.bridgeCircleToCircleWithControlAndRatiosAndSegmentBreak(gA,
                gA,
                gB,
                colr,
                pelvis,
                knee,
                ankle,
				0.5, 0.5);
	}
	public void setSwoopProg(double rawProg, double waveOsc, double waveStrength) {
		// The knee wiggle swings ±π/32 and the ankle wiggle ±π/16, both times waveStrength, with
		// the ankle trailing by π/3. Each is multiplied by side before being added to the base
		// splay, so the two legs mirror.
		double oscFactorA = waveStrength == 0 ? 0 : Math.cos(Math.PI*waveOsc*2);
		double oscFactorB = waveStrength == 0 ? 0 : Math.cos(Math.PI*waveOsc*2 - Math.PI/3);
		double wiggleAngA = waveStrength == 0 ? 0 : - oscFactorA*Math.PI/32*waveStrength;
		double ankleWiggleAng = waveStrength == 0 ? 0 : - oscFactorB*Math.PI/16*waveStrength;
		// From rawProg 0 to rawProg 1 the knee angle goes π to 5π/4 and the ankle π to 6π/10.
		updatePosture(	Globals.blendFloats(Math.PI, 5*Math.PI/4, rawProg),
						Globals.blendFloats(Math.PI, 6*Math.PI/10, rawProg),
						_side*wiggleAngA + baseKneeSwivel,
						_side*ankleWiggleAng + baseAnkleSwivel);
	}
	public void updatePosture(double kneeAng, double ankleAng, double swivelAngA, double swivelAngB) {		
		// The bend factor is an absolute sine, between 0 and 1, so each placement vector runs from
		// 26 up to 39 (26 + 26·1/2) depending on the difference between the knee and ankle angles.
		double bendFactor = Math.abs(Math.sin(Globals.getAngleDiff(kneeAng, ankleAng)));
		double lngth = segLength + segLength*bendFactor/2;
		knee.setRadius(_kneeRadMax);
		// Knee and ankle are first laid out in the x–z plane with y 0, each at lngth from the
		// origin in its own direction, before the splay rotations.
		knee.setAX(Math.cos(kneeAng)*lngth);
		knee.setAY(0);
		knee.setAZ(Math.sin(kneeAng)*lngth);
		ankle.setAX(Math.cos(ankleAng)*lngth);
		ankle.setAY(0);
		ankle.setAZ(Math.sin(ankleAng)*lngth);
		// Rotation about z is skipped for a zero angle. The rotation turns part of the x offset
		// into y, which gives the splay its sideways component.
		if (swivelAngA != 0) { ThreeDeePoint.rotatePointCoords(knee.anchorPoint, Globals.roteZ(swivelAngA)); }
		if (swivelAngB != 0) { ThreeDeePoint.rotatePointCoords(ankle.anchorPoint, Globals.roteZ(swivelAngB)); }
		// The ankle vector is rotated on its own and only then offset by the knee, so it hangs
		// from the knee rather than from the anchor.
		ankle.setAX(ankle.getAX() + knee.getAX());
		ankle.setAY(ankle.getAY() + knee.getAY());
		ankle.setAZ(ankle.getAZ() + knee.getAZ());
    }
	public void setTintProg(double tintProg, int tintColr) {
		Globals.setObjectTint(legShape, tintColr, tintProg);
		Globals.setObjectTint(ankle, tintColr, tintProg);
	}
	public void setDepthVal(double depthVal) {
		legDepthAlias.depth = depthVal;
	}	
}
