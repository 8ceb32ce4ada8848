package com.melneria.metamorphabet.mirror.Letters.Z.zoom.kidSwarm;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBridgeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.kids.KidHead;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

/**
 * One flying kid, lying along local x with the head forward and the legs trailing. The anchor sits
 * at the model position. Head, torso and arms follow the model's fore state, pelvis and legs its
 * trailing aft state. The model is stepped elsewhere; this only renders it.
 */
public class SwooperRender extends ThreeDeePart {

	private static final double WAVE_RATE = 0.04;

	public boolean inFront;

	private SwooperModel _model;
	private int _bgColor;
	private int _bodyColor;

	private KidHead _head;
	private double _hairR;
	private ThreeDeeCircle _torso;
	private ThreeDeeCircle _belly;
	private ThreeDeeCircle _pelvis;
	private Shape _bodyShape;
	private CustomArray<KidArm> _arms;
	private CustomArray<KidLeg> _legs;

	private ThreeDeeTransform _foreTrans;
	private ThreeDeeTransform _aftTrans;
	private double _waveOsc;

	private Shape _shadowShape;
	private Bounds _vizBounds;
	private Bounds _shadowBounds;

	public SwooperRender() { }
	public SwooperRender(ThreeDeePoint aPt, SwooperModel model, int hairType, Palette pal, int bgColr, Sprite shadowMask) {
		if (getClass() == SwooperRender.class) {
			initializeSwooperRender(aPt, model, hairType, pal, bgColr, shadowMask);
		}
	}
	protected void initializeSwooperRender(ThreeDeePoint aPt, SwooperModel model, int hairType, Palette pal, int bgColr, Sprite shadowMask) {
		super.initializeThreeDeePart(aPt);
		_model = model;
		_bgColor = bgColr;
		_bodyColor = pal.getColor("body");
		int skinColor = pal.getColor("skin");

		// SwoopKidMetrics is configured by KidSwarmHandler before any render is built.
		_hairR = SwoopKidMetrics.headR * 1.05;
		_head = new KidHead(anchorPoint, SwoopKidMetrics.headR, _hairR, 0);
		_head.setAX(SwoopKidMetrics.headX);
		_head.setAZ(SwoopKidMetrics.headZ);
		_head.setHairType(hairType);
		_head.setColors(skinColor, pal.getColor("hair"));

		_torso = new ThreeDeeCircle(anchorPoint, SwoopKidMetrics.torsoR);
		_torso.setAX(SwoopKidMetrics.torsoX);
		_torso.setColor(_bodyColor);
		// The belly is only the control circle of the body bridge and is never shown itself.
		_belly = new ThreeDeeCircle(anchorPoint, SwoopKidMetrics.bellyR);
		_belly.setAX(SwoopKidMetrics.bellyX);
		_belly.setAZ(SwoopKidMetrics.bellyZ);
		_pelvis = new ThreeDeeCircle(anchorPoint, SwoopKidMetrics.pelvisR);
		_pelvis.setAX(SwoopKidMetrics.pelvisX);
		_pelvis.setColor(_bodyColor);
		_bodyShape = new Shape();

		addPart(_head);
		addPart(_torso);
		addPart(_pelvis);
		addPart(_bodyShape, _belly);

		_arms = new CustomArray<KidArm>();
		_legs = new CustomArray<KidLeg>();
		for (int n = 0; n < 2; n++) {
			int side = Globals.binDir(n);
			KidArm arm = new KidArm(_torso.anchorPoint, _torso, side, this, _bodyColor, skinColor);
			// Shoulders sit half a torso radius to each side, so each arm sorts on its own side of
			// the torso.
			arm.setAY(side * SwoopKidMetrics.torsoR / 2);
			_arms.push(arm);
			_legs.push(new KidLeg(_pelvis.anchorPoint, _pelvis, side, this, _bodyColor));
		}

		_foreTrans = new ThreeDeeTransform();
		_aftTrans = new ThreeDeeTransform();
		_waveOsc = Math.random();

		_shadowShape = new Shape();
		shadowMask.addChild(_shadowShape);
		_vizBounds = new Bounds();
		_shadowBounds = new Bounds();
		inFront = false;
	}
	public void stepAndUpdateRender(ThreeDeeTransform trans) {
		SwooperState foreState = _model.getForeState();
		SwooperState aftState = _model.getAftState();
		foreState.configTransform(trans, _foreTrans);
		aftState.configTransform(trans, _aftTrans);

		Point3d pos = _model.getPos();
		anchorPoint.setCoords(pos.x, pos.y, pos.z);
		anchorPoint.customLocate(trans);
		_waveOsc += WAVE_RATE;

		_torso.customLocate(_foreTrans);
		_torso.customRender(_foreTrans);
		_belly.customLocate(_foreTrans);
		_pelvis.customLocate(_aftTrans);
		_pelvis.customRender(_aftTrans);
		_head.customLocate(_foreTrans);
		_head.customRender(_foreTrans);

		_bodyShape.graphics.clear();
		_bodyShape.graphics.beginFill(_bodyColor);
		ThreeDeeBridgeUtil.bridgeCircleToCircleWithControls(_bodyShape.graphics, _torso, _belly, _belly, _pelvis);

		for (int n = 0; n < 2; n++) {
			KidArm arm = _arms.get(n);
			arm.setSwoopProg(foreState.swoopProg, _waveOsc, foreState.waveStrength);
			arm.customLocate(_foreTrans);
			arm.customRender(_foreTrans);
			KidLeg leg = _legs.get(n);
			leg.setSwoopProg(aftState.swoopProg, _waveOsc, aftState.waveStrength);
			leg.updateRender(_aftTrans);
			leg.setDepthVal((_pelvis.anchorPoint.depth + leg.ankle.anchorPoint.depth) / 2);
		}

		Globals.setObjectTint(this, _bgColor, _model.getTintVal());
		// drawShadow runs only on some frames, so last frame's shadow is cleared here.
		_shadowShape.graphics.clear();
		updateDepths();
	}
	public boolean isBeingDragged() {
		return _model.isBeingDragged();
	}
	/**
	 * Screen bounds of the last render.
	 */
	public Bounds getVizBounds() {
		_vizBounds.clear();
		ThreeDeePoint hp = _head.anchorPoint;
		_vizBounds.integrateCoordsWithRadius(hp.vx, hp.vy, _hairR * hp.depth);
		integrateCircle(_torso);
		integrateCircle(_pelvis);
		for (int n = 0; n < 2; n++) {
			integrateCircle(_arms.get(n).elbow);
			integrateCircle(_arms.get(n).wrist);
			integrateCircle(_legs.get(n).ankle);
		}
		return _vizBounds;
	}
	private void integrateCircle(ThreeDeeCircle circ) {
		ThreeDeePoint p = circ.anchorPoint;
		_vizBounds.integrateCoordsWithRadius(p.vx, p.vy, circ.r * p.depth);
	}
	/**
	 * The shadow falls straight along the depth axis: world x and z are kept, so screen coords scale
	 * about the origin by the plane depth over the kid's depth.
	 */
	public Bounds getShadowVizBounds(double shadowPlaneDepth) {
		_shadowBounds.matchBounds(getVizBounds());
		return _shadowBounds.scale(shadowPlaneDepth / anchorPoint.depth);
	}
	/**
	 * Draws the silhouette at screen size and scales the shape to the plane, as getShadowVizBounds
	 * does.
	 */
	public void drawShadow(double shadowPlaneDepth) {
		double scl = shadowPlaneDepth / anchorPoint.depth;
		_shadowShape.setScaleX(scl);
		_shadowShape.setScaleY(scl);
		Graphics g = _shadowShape.graphics;
		g.beginFill(0);
		ThreeDeePoint hp = _head.anchorPoint;
		g.drawCircle(hp.vx, hp.vy, _hairR * hp.depth);
		_torso.customRenderToClip(_foreTrans, g, 0);
		_pelvis.customRenderToClip(_aftTrans, g, 0);
		g.beginFill(0);
		ThreeDeeBridgeUtil.bridgeCircleToCircleWithControls(g, _torso, _belly, _belly, _pelvis);
		for (int n = 0; n < 2; n++) {
			KidArm arm = _arms.get(n);
			arm.drawToGraphics(g, g, 0);
			arm.wrist.customRenderToClip(_foreTrans, g, 0);
			KidLeg leg = _legs.get(n);
			leg.drawToGraphics(g, g, 0);
			leg.ankle.customRenderToClip(_aftTrans, g, 0);
		}
	}
}
