/*
 * Builds a telescope out of 3D discs and a cylinder laid along the x axis, hangs it from a branch
 * tip and lets touch drags spin it about z and tilt it about y. stepForm updates the spin and tilt
 * velocities, plays the spin sounds and rebuilds _localTrans. renderForm then places every part
 * through that transform and restacks the front and back groups according to which way the end
 * discs face. It also fills the body and gleam shapes. Clouds show only through the two lens
 * holes, which serve as their mask, and stay fixed at the branch tip position recorded when the
 * form is built.
 */
package com.melneria.metamorphabet.mirror.Letters.T.danglers;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.T.TreeDangler;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.shared.simpleClouds.SimpleClouds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class TelescopeDangler extends TreeDangler {
	
	Sprite contentShell;
	private ThreeDeeCylinder rimCylinder;
	private ThreeDeeDisc hole, holeBg, eyeHole, eyeHoleBg, bodyBase, rimBase;
	private Shape bodyShape;
	Shape rimGleamShape;
	private CustomArray<ThreeDeePoint> bodyGleamPoints, rimGleamPoints;
	private ThreeDeeTransform _localTrans;
	
	SimpleClouds clouds;
	private Sprite cloudMask, cloudContainer;
	Sprite backContent, frontContent;
	
	ThreeDeeDisc pupil;
	double rote;
	private double _spinVel, _tiltVel;
	private double tilt;
	private int tiltSide;
	
	private CGPoint _initCloudPos;
	
	private int _bodyColor, _bodyGleamColor, _rimGleamColor, _lastSideCheckBack, _lastSideCheckFront;
	private boolean cloudsDrawn;

	private CustomArray<DisplayObject> _depthPartsFront, _depthPartsBack;

	/**
	 * Lengths are in local units along x: the body runs from -125 to 125, and the rim from 125 to
	 * 145.
	 */
	final double RIM_LENGTH = 20;
	final double BODY_BASE_RAD = 30;
	final double BODY_RIMBASE_RAD = 42;
	final double BODY_RIM_RAD = 50;//ish
	final double BODY_LENS_RAD = 40;//ish
	final double BODY_LENGTH = 250;

	private final static double TILT_RAD = 250;
	private final static double SPIN_RAD = 150;
	private final static double PUPIL_OFFSET = 5;
	private final static double EYE_HOLE_RAD = 20;
	private final static double PUPIL_RAD = 14;

	/**
	 * restRote is the rotation the telescope settles at once growth is complete, as blended in
	 * setFormScale.
	 */
	private double restRote;

	public TelescopeDangler() {
		if (getClass() == TelescopeDangler.class) {
			initializeTelescopeDangler();
		}
	}

	protected void initializeTelescopeDangler() {
		super.initializeTreeDangler();
	}

	protected void buildForm() {
		// Every part is anchored to this one point, so the whole telescope moves and projects as a
		// unit.
		ThreeDeePoint aPt = new ThreeDeePoint(null, 0, 2000.0, 0);
		aPt.perspex = aPt.y;
		aPt.locate();
		contentShell = new Sprite();
		rimCylinder = new ThreeDeeCylinder(aPt, BODY_RIM_RAD, RIM_LENGTH);//display length
		// The rim's center is at 125 + 10 = 135, halfway between the body end at 125 and the rim
		// end at 145.
		rimCylinder.setAX(BODY_LENGTH * 0.5 + RIM_LENGTH * 0.5);
		hole = new ThreeDeeDisc(aPt, BODY_LENS_RAD, Globals.axisX(-1));
		hole.setAX(rimCylinder.length / 2 + 10 + BODY_LENGTH / 2);
		hole.oneSided = true;
		// holeBg uses hole's anchor point, and eyeHoleBg uses eyeHole's, so each background disc
		// stays fixed to its hole.
		holeBg = new ThreeDeeDisc(hole.anchorPoint, BODY_LENS_RAD, Globals.axisX(-1));
		holeBg.oneSided = true;
		eyeHole = new ThreeDeeDisc(aPt, BODY_LENS_RAD);
		eyeHole.setAX(-BODY_LENGTH * 0.5);
		eyeHole.oneSided = true;
		eyeHoleBg = new ThreeDeeDisc(eyeHole.anchorPoint, BODY_LENS_RAD);
		eyeHoleBg.oneSided = true;
		bodyBase = new ThreeDeeDisc(aPt, BODY_BASE_RAD);
		rimBase = new ThreeDeeDisc(aPt, BODY_RIMBASE_RAD);
		pupil = new ThreeDeeDisc(aPt, PUPIL_RAD, Globals.axisX(-1));
		pupil.oneSided = true;
		bodyBase.setAX(-BODY_LENGTH * 0.5);
		rimBase.setAX(BODY_LENGTH * 0.5);
		// The pupil sits at 125 + 20 + 5 = 150, just beyond the rim's outer end.
		pupil.setAX(BODY_LENGTH * 0.5 + RIM_LENGTH + PUPIL_OFFSET);
		container.addFgClip(contentShell);
		bodyShape = new Shape();
		rimGleamShape = new Shape();
		_localTrans = new ThreeDeeTransform();
		bodyGleamPoints = new CustomArray<ThreeDeePoint>();
		int n;
		// Each gleam needs four corners for a quad, and setFormScale sets their coordinates.
		for (n = 0; n < 4; n ++) bodyGleamPoints.push(new ThreeDeePoint(aPt));
		rimGleamPoints = new CustomArray<ThreeDeePoint>();
		for (n = 0; n < 4; n++) rimGleamPoints.push(new ThreeDeePoint(aPt));

		Palette bodyPal = _palette.getPalette("body");
		Palette rimPal = _palette.getPalette("rim");
		Palette lensPal = _palette.getPalette("lens");
		rimCylinder.setColors(rimPal.getColor("back"), rimPal.getColor("front"), rimPal.getColor("edge"));
		holeBg.setColor(_palette.getColor("sky"));
		eyeHoleBg.setColor(_palette.getColor("sky"));
		bodyBase.setColors(bodyPal.getColor("back"), bodyPal.getColor("edge"));
		rimBase.setColor(bodyPal.getColor("edge"));
		pupil.setColor(lensPal.getColor("pupil"));
		_bodyColor = bodyPal.getColor("edge");
		_bodyGleamColor = bodyPal.getColor("gleam");
		_rimGleamColor = rimPal.getColor("gleam");
		_spinVel = 0;
		_tiltVel = 0;
		// The telescope starts at -π/2, and setFormScale eases rote from there to restRote as it
		// grows.
		rote = -Math.PI * 0.5;
		tilt = 0;
		restRote = -Math.PI * 0.25;

		// renderForm restacks the parts in these lists, in this order, whenever an end disc
		// changes the side it faces.
		_depthPartsFront = new CustomArray<DisplayObject>(new DisplayObject[]{rimCylinder, rimBase, bodyShape});
		_depthPartsBack = new CustomArray<DisplayObject>(new DisplayObject[]{bodyBase});
		_lastSideCheckFront = 0;
		_lastSideCheckBack = 0;

		clouds = new SimpleClouds(aPt, _palette.getColor("cloud"), _palette.getColor("cloudShade"));
		// The tip position is captured once here. renderForm offsets the clouds by this position
		// minus _pos, so they stay still on screen while the telescope swings.
		_initCloudPos = Point2d.match(_initCloudPos, this._attachBranch.getTipNode().toPoint());
		clouds.addCloud(-80, 0, 0);
		clouds.addCloud(100, 0, -50);
		clouds.addCloud(-50, 0, -100);

		cloudMask = new Sprite();
		backContent = new Sprite();
		frontContent = new Sprite();
		cloudContainer = new Sprite();

		backContent.addChild(bodyBase);
		frontContent.addChild(bodyShape);
		frontContent.addChild(rimBase);
		frontContent.addChild(rimCylinder);
		frontContent.addChild(rimGleamShape);
		contentShell.addChild(backContent);
		contentShell.addChild(frontContent);
		contentShell.addChild(cloudContainer);

		// Only the two lens discs go into cloudMask, and it becomes the texture mask for the
		// clouds, so the clouds appear only inside the lenses.
		cloudMask.addChild(eyeHole);
		cloudMask.addChild(hole);
		cloudContainer.addChild(holeBg);
		cloudContainer.addChild(eyeHoleBg);
		cloudContainer.addChild(clouds);
		cloudContainer.addChild(cloudMask);
		cloudContainer.addChild(pupil);

		MaskBridge.setTextureMask(clouds, cloudMask);
	}
	protected void setFormVisible(boolean boo) {
		contentShell.setVisible(boo);
	}
	protected void setFormTint(int branchColor, double prog) {
		Globals.setObjectTint(contentShell, branchColor, prog);
	}
	protected void setFormScale(double growScl) {
		// Each radius blends from its starting size to full size. At scl 0 the rim, body base and
		// rim base are 16 and every hole and the pupil is 0, and at scl 1 each part reaches its
		// constant.
		double scl = Curves.easeOut(growScl);
		double rimR = Globals.blendFloats(16, BODY_RIM_RAD, scl);
		rimCylinder.setRadius(rimR);
		hole.r = Globals.blendFloats(0, BODY_LENS_RAD, scl);
		eyeHole.r = Globals.blendFloats(0, EYE_HOLE_RAD, scl);
		holeBg.r = Globals.blendFloats(0, BODY_LENS_RAD, scl);
		eyeHoleBg.r = Globals.blendFloats(0, EYE_HOLE_RAD, scl);
		bodyBase.r = Globals.blendFloats(16, BODY_BASE_RAD, scl);
		rimBase.r = Globals.blendFloats(16, BODY_RIMBASE_RAD, scl);
		pupil.r = Globals.blendFloats(0, PUPIL_RAD, scl);
		// The gleams are thin strips between angles 0.6875π and 0.75π around the x axis. The body
		// gleam runs from the body base to the rim base, and the rim gleam runs along the rim's 20
		// units.
		double angA = Math.PI * 0.6875;
		double angB = Math.PI * 0.75;
		bodyGleamPoints.get(0).setCoords(-BODY_LENGTH * 0.5, Math.cos(angA) * bodyBase.r, Math.sin(angA) * bodyBase.r);
		bodyGleamPoints.get(1).setCoords(-BODY_LENGTH * 0.5, Math.cos(angB) * bodyBase.r, Math.sin(angB) * bodyBase.r);
		bodyGleamPoints.get(2).setCoords(BODY_LENGTH * 0.5, Math.cos(angB) * rimBase.r, Math.sin(angB) * rimBase.r);
		bodyGleamPoints.get(3).setCoords(BODY_LENGTH * 0.5, Math.cos(angA) * rimBase.r, Math.sin(angA) * rimBase.r);
		rimGleamPoints.get(0).setCoords(BODY_LENGTH * 0.5, Math.cos(angA) * rimR, Math.sin(angA) * rimR);
		rimGleamPoints.get(1).setCoords(BODY_LENGTH * 0.5, Math.cos(angB) * rimR, Math.sin(angB) * rimR);
		rimGleamPoints.get(2).setCoords(BODY_LENGTH * 0.5 + RIM_LENGTH, Math.cos(angB) * rimR, Math.sin(angB) * rimR);
		rimGleamPoints.get(3).setCoords(BODY_LENGTH * 0.5 + RIM_LENGTH, Math.cos(angA) * rimR, Math.sin(angA) * rimR);

		// Rotation uses an S-curve of the raw grow scale while the radii use easeOut, so the turn
		// to restRote is timed differently from the size growth.
		rote = Globals.blendFloats(-Math.PI * 0.5, restRote, Curves.scurve(growScl));
	}

	protected void onTipTouch(TouchTracker touch) {
		super.onTipTouch(touch);
		// tiltSide sets which way a vertical drag tilts the telescope. When sin(rote) is beyond
		// ±0.5 its sign decides. Otherwise the touch's side of _pos decides: at rote 0, a touch
		// right of _pos gives dx·1 > 0, so tiltSide is -1.
		if (Math.sin(rote) < -0.5) tiltSide = -1;
		else if (Math.sin(rote) > 0.5) tiltSide = 1;
		else tiltSide = Point2d.subtract(touch.getCoords(), _pos).x * Math.cos(rote) > 0 ? -1 : 1;
	}

	protected void stepForm() {
		if (_touchHandler.isEngaged()) {
			// While a drag is engaged, each velocity moves halfway toward the drag velocity
			// divided by its radius, so a drag speed of 30 targets a spin of 0.2 radians per step.
			// cos(tilt) weakens tilt input as the tilt nears ±π/2.
			_spinVel = Globals.blendFloats(_spinVel, _touchHandler.getCurrTracker().getVel().x / SPIN_RAD, 0.5);
			_tiltVel = Globals.blendFloats(_tiltVel, Math.cos(tilt) * tiltSide * _touchHandler.getCurrTracker().getVel().y / TILT_RAD, 0.5);
		} else {
			_spinVel *= 0.96;
			// When released, the tilt springs back toward zero with stiffness 0.1, and both
			// velocities lose 4% per step.
			_tiltVel +=  - tilt * 0.1;
			_tiltVel *= 0.96;
		}
		rote += _spinVel;
		tilt += _tiltVel;
		// Sound volume is |velocity| / 0.25 clamped to 0..1, so a spin of 0.1 gives 0.4. Both
		// motions use one sound name but separate channels: 1 and 0 for spin direction, 3 and 2
		// for tilt.
		double roteSndFactor = Globals.zeroToOne(Math.abs(_spinVel) / 0.25);
		Globals.rollingSoundWithThresholdAndChannel("telescope.spin", roteSndFactor, 0.1, _spinVel > 0 ? 1 : 0);
		double tiltSndFactor = Globals.zeroToOne(Math.abs(_tiltVel) / 0.25);
		Globals.rollingSoundWithThresholdAndChannel("telescope.spin", tiltSndFactor, 0.1, _tiltVel > 0 ? 3 : 2);


		// The transform is rebuilt from scratch every step, inserting the z rotation and then the
		// y tilt, so rote and tilt are its only inputs.
		_localTrans.reset();
		_localTrans.insertRotation(Globals.roteZ(rote));
		_localTrans.insertRotation(Globals.roteY(tilt));
	}


	protected void renderForm() {
		contentShell.setX(_pos.x);
		contentShell.setY(_pos.y);
		clouds.setX(_initCloudPos.x - _pos.x);
		clouds.setY(_initCloudPos.y - _pos.y);
		// Every part is located and rendered through the same transform each frame, so they stay
		// aligned.
		rimCylinder.customLocate(_localTrans);
		rimCylinder.customRender(_localTrans);
		hole.customLocate(_localTrans);
		hole.customRender(_localTrans);
		eyeHole.customLocate(_localTrans);
		eyeHole.customRender(_localTrans);
		holeBg.customLocate(_localTrans);
		holeBg.customRender(_localTrans);
		eyeHoleBg.customLocate(_localTrans);
		eyeHoleBg.customRender(_localTrans);
		bodyBase.customLocate(_localTrans);
		bodyBase.customRender(_localTrans);
		rimBase.customLocate(_localTrans);
		rimBase.customRender(_localTrans);
		pupil.customLocate(_localTrans);
		pupil.customRender(_localTrans);

		 
		// Parts are restacked only when the side check changes, and starting from 0 makes the
		// first nonzero value restack them. For side 1 each part goes to its list index. Otherwise
		// each goes to index 0 in turn, which reverses them: the front becomes bodyShape, rimBase,
		// rimCylinder.
		int scBack = bodyBase.getSideCheck();
		if (scBack != _lastSideCheckBack) {
			_lastSideCheckBack = scBack;
			int ll = _depthPartsBack.getLength(), n;
			for (n = 0; n < ll; n++) backContent.setChildIndex(_depthPartsBack.get(n), scBack == 1 ? n : 0);
		}
		int scFront = rimBase.getSideCheck();
		if (scFront != _lastSideCheckFront) {
			_lastSideCheckFront = scFront;
			int ll = _depthPartsFront.getLength(), n;
			for (n = 0; n < ll; n++) frontContent.setChildIndex(_depthPartsFront.get(n), scFront == 1 ? n : 0);
		}

		// When both end discs face the same way, the group on that side goes to the bottom. When
		// they disagree, the groups keep their current order.
		if (scFront == 1 && scBack == 1) contentShell.setChildIndex(frontContent, 0);
		else if (scFront == -1 && scBack == -1) contentShell.setChildIndex(backContent, 0);
		
		// A hidden lens disc is taken out of the mask and added back once it is visible again. The
		// parent checks stop it from being removed or added twice.
		if (!eyeHole.getVisible() && eyeHole.getParent() == cloudMask) cloudMask.removeChild(eyeHole);
		else if (eyeHole.getVisible() && eyeHole.getParent() == null) cloudMask.addChild(eyeHole);
		if (!hole.getVisible() && hole.getParent() == cloudMask) cloudMask.removeChild(hole);
		else if (hole.getVisible() && hole.getParent() == null) cloudMask.addChild(hole);

		// The body is the quad between the tangent points on the left and right of the body base
		// and rim base discs.
		PointPair leftTanPts = ThreeDeeMaths.getApproxTangentDiscToDiscThreeDee(bodyBase, rimBase, -1);
		PointPair rightTanPts = ThreeDeeMaths.getApproxTangentDiscToDiscThreeDee(bodyBase, rimBase, 1);
		Graphics g = bodyShape.graphics;
		g.clear();
		g.beginFill(_bodyColor);
		g.moveTo(leftTanPts.pointA.x, leftTanPts.pointA.y);
		g.lineTo(leftTanPts.pointB.x, leftTanPts.pointB.y);
		g.lineTo(rightTanPts.pointB.x, rightTanPts.pointB.y);
		g.lineTo(rightTanPts.pointA.x, rightTanPts.pointA.y);
		int l = bodyGleamPoints.getLength();
		ThreeDeePoint pt;
		for (int n = 0; n < l; n++) {
			pt = bodyGleamPoints.get(n);
			pt.customLocate(_localTrans);
		}
		// A gleam is filled only when its projected corners wind in direction 1, so it shows only
		// on the side that is drawn.
		if (ThreeDeeUtil.getVizWindingDir(bodyGleamPoints) == 1) {
			g.beginFill(_bodyGleamColor);
			ThreeDeeDrawUtil.renderCircuit(g, bodyGleamPoints);
		}
		g = rimGleamShape.graphics;
		l = rimGleamPoints.getLength();
		for (int n = 0; n < l; n++) {
			pt = rimGleamPoints.get(n);
			pt.customLocate(_localTrans);
		}
		g.clear();
		if (ThreeDeeUtil.getVizWindingDir(rimGleamPoints) == 1) {
			g.beginFill(_rimGleamColor);
			ThreeDeeDrawUtil.renderCircuit(g, rimGleamPoints);
		}

		// The clouds are located and drawn once with the null transform. On later frames
		// renderForm only moves them with setX and setY.
		if (!cloudsDrawn) {
			clouds.locate();
			clouds.initialDraw(ThreeDeeTransform.nullTransform);

			cloudsDrawn = true;
		}
	}


}
