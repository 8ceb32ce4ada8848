/*
 * Builds and drives a two-legged 3D figure: a "bridge" section spanning two legs, each frame posed
 * and drawn under a shared anchor. Construction makes both legs on marchAnchor and adds their
 * shadows to the background. It moves the bridge's side shapes into the aft clip and its front
 * shape into the fore clip, so depth sorting layers them around the legs. updateForm reshapes legs
 * and bridge from a bezier group that must hold "bridge", "leftLeg" and "rightLeg" paths.
 * updateAndRender then poses the legs, renders the bridge under its own rotated transform and the
 * legs under the tumble-rotated one, and re-sorts depths.
 */
package com.melneria.metamorphabet.mirror.Letters.M.march;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSection;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModuleUtil;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.PointDistroHandler;

public class LetterMarcher extends DepthContainer {

	ThreeDeePoint marchAnchor;


	CustomArray<LetterMarcherLeg> _legs;

	DisplayLetterSection bridge;
	ThreeDeePoint bridgeAnchor;

	DepthContainer aftClip;
	DepthContainer foreClip;

	ThreeDeeTransform _bridgeTransform;

	double _thickness;

	protected double hipLength;

	public double legLength;


	public LetterMarcher () {
	}

	public LetterMarcher (ThreeDeePoint aPt, BezierGroup initBezierGroup, int faceColr, int sideColr, int heelColr, int shadowColr) {
		// Initialization runs here only for this exact class; a subclass instance skips it and
		// must call initializeLetterMarcher itself.
		if (getClass() == LetterMarcher.class) {
			this.initializeLetterMarcher(aPt, initBezierGroup, faceColr, sideColr, heelColr, shadowColr);
		}
	}

	protected void initializeLetterMarcher (ThreeDeePoint aPt, BezierGroup initBezierGroup, int faceColr, int sideColr, int heelColr, int shadowColr) {

		super.initializeDepthContainer();

		marchAnchor = new ThreeDeePoint(aPt);

		aftClip = new DepthContainer();
		foreClip = new DepthContainer();

		this.addBgClip(aftClip);
		this.addFgClip(foreClip);

		_legs = new CustomArray<LetterMarcherLeg>();
		// Leg 0 is added as an ordinary part and leg 1 as a foreground clip, so the second leg
		// draws in front; both shadows go to the background.
		for (int n = 0; n < 2; n++) {

			LetterMarcherLeg leg = this.getLeg(faceColr, sideColr, heelColr);
			_legs.push(leg);

			if (n == 1) {
				this.addFgClip(leg);
			} else {
				this.addPart(leg);
			}

			ThreeDeeLooseShape shadow = leg.getShadow();
			this.addBgClip(shadow);

			shadow.setColor(shadowColr);

		}

		bridgeAnchor = new ThreeDeePoint(marchAnchor);
		_bridgeTransform = new ThreeDeeTransform();
		
		BezierPath bridgePath = initBezierGroup.getPath("bridge").cloneThis();
		PointDistroHandler bridgePointDistro = new PointDistroHandler(8, 9, true);
		bridgePointDistro.setDistro(1, 1);
		bridgePointDistro.setDistro(2, 1);
		bridgePointDistro.setDistro(5, 1);
		bridgePointDistro.setDistro(6, 1);
		bridgePath.replacePointDistroHandler(bridgePointDistro);
		bridgePath.pointDensity = 1;

		DepthContainer bridgeContainer = new DepthContainer();

		bridge = LetterModuleUtil.makeStandaloneLetterDisplaySection(bridgeContainer, bridgeAnchor, bridgePath, faceColr, sideColr, 1.0);
		CustomArray<ThreeDeeLooseShape> sides = bridge.getSides();
		int sideCount = sides.getLength();
		// Each bridge side leaves its temporary container and goes behind everything in aftClip,
		// while the front shape goes to foreClip, splitting one section across two depth layers.
		for (int sideIndex = 0; sideIndex < sideCount; sideIndex++) {
			ThreeDeeLooseShape side = sides.get(sideIndex);
			bridgeContainer.removeChild(side);
			aftClip.addBgClip(side);
		}

		bridgeContainer.removeChild(bridge.getFrontShape());
		foreClip.addBgClip(bridge.getFrontShape());

		// Runs last because it writes into the legs and the bridge created above.
		updateForm(initBezierGroup);

	}

	protected LetterMarcherLeg getLeg (int faceColr, int sideColr, int heelColr) {
		LetterMarcherLeg leg = new LetterMarcherLeg(marchAnchor, faceColr, sideColr, heelColr);
		return leg;
	}

	public void setThickness (double thickness)
	{
		// _thickness starts at 0, so a first call with 0 changes nothing.
		if (_thickness != thickness) {
			_thickness = thickness;

			bridge.setThickness(thickness);

			int legCount = _legs.getLength();
			for (int legIndex = 0; legIndex < legCount; legIndex++) {
				LetterMarcherLeg leg = _legs.get(legIndex);

				leg.setThickness(thickness);
			}
		}
	}

	public void updateForm (BezierGroup bezGroup)
	{

		this.updateLegFormsAndBridge(bezGroup);

	}

	protected void updateLegFormsAndBridge (BezierGroup group)
	{

		BezierPath bridgePath = group.getPath("bridge");

		// Leg paths are cloned because shiftPoints below moves points in place and would otherwise
		// alter the group's paths.
		BezierPath leftLegPath = group.getPath("leftLeg").cloneThis();
		BezierPath rightLegPath = group.getPath("rightLeg").cloneThis();

		Bounds pathBounds = leftLegPath.getBounds();
		CGPoint pathCenter = pathBounds.getCenterPoint();

		double h = pathBounds.getHeight();

		// Leg and hip each take half the left leg path's height; a height of 200 gives legLength
		// 100 and hipLength 100.
		legLength = h * .5 / 1;
		hipLength = h - legLength;

		for (int n = 0; n < 2; n++) {
			LetterMarcherLeg leg = _legs.get(n);
			BezierPath skinPath = n == 0 ? leftLegPath : rightLegPath;
			// Both offsets come from the left path's center, with the sign flipped for the right
			// leg; with center x of -40 the left leg sits at x -40 and the right at 40, each path
			// shifted by the opposite amount so it is centered on its leg.
			double legOffsetX = pathCenter.x * (n == 0 ? 1 : -1);
			skinPath.shiftPoints(0, hipLength);
			skinPath.shiftPoints(-legOffsetX, 0);
			leg.updateForm(hipLength, legLength, skinPath);
			leg.setAX(legOffsetX);
			leg.setAZ(0);
		}

		// Raises the bridge to hip height above the march anchor.
		bridgeAnchor.z = -hipLength;

		bridge.arrangePoints(bridgePath);

	}


	public void updateAndRender(ThreeDeeTransform rawTrans, FloatArray legAngles, double leanAngle, PointAnglePair offset) {

		// The 2D tumble offset maps onto the anchor's y and negated z.
		marchAnchor.y = offset.pt.x;
		marchAnchor.z = -offset.pt.y;

		for (int n = 0; n < 2; n++) {

			LetterMarcherLeg leg = _legs.get(n);
			leg.setLegAngle(legAngles.get(n), leanAngle);

		}

		marchAnchor.customLocate(rawTrans);


		// Cloned so rawTrans stays untouched; trans adds the tumble tilt around X.
		ThreeDeeTransform trans = rawTrans.cloneThis();
		trans.insertRotation(Globals.roteX(-offset.ang));


		_bridgeTransform.matchTransform(trans);
		// With a lean angle of PI/2 this extra rotation is zero, so the bridge only tilts as the
		// lean moves away from PI/2.
		_bridgeTransform.insertRotation(Globals.roteX(-leanAngle + Math.PI / 2));

		bridgeAnchor.customLocate(_bridgeTransform);

		bridge.customRender(_bridgeTransform);



		int legCount = _legs.getLength();
		for (int legIndex = 0; legIndex < legCount; legIndex++) {
			LetterMarcherLeg leg = _legs.get(legIndex);
			leg.customLocate(trans);
			// The anchor's z is passed so each leg can place its shadow at that depth.
			leg.customRender(trans, marchAnchor.z);
		}

		this.updateDepths();

	}

	public ThreeDeeTransform getBridgeTransform ()
	{
		return _bridgeTransform;
	}
}
