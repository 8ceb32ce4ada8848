/*
 * Builds a zebra ear and swings it on a damped angle oscillator. The back shape is always made;
 * the rim shape, touch pickup and stronger oscillator setting are used only when the inner colour
 * is not -1. While a touch is engaged, step pulls the oscillator toward the touch angle and puts
 * the resulting pull in transmitVel. setRote moves the oscillator's target, and pushVel adds
 * outside velocity. customRender rotates a shared temporary transform by flap, tilt and twist,
 * renders the shapes and draws a dot at the back shape's tip point.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zebra.decorations;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleAngleOscillator;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeBezierShape;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class ZebraEar extends ZebraPart {
	private ThreeDeeBezierShape _rimForm, _backForm;
	private SimpleAngleOscillator flapModel;
	private double _rote, _tiltOutwards, _twist;
	private ThreeDeePoint _tipPoint;
	private int _tipColor;
	private TouchHandler _touchHandler;
	private double initTouchAngle;
	public double transmitVel;
	private final double RIM_WEIGHT = 5.0;
	public ZebraEar() {	}
	public ZebraEar(ThreeDeePoint aPt, double twist, double tilt, int outerColr, int innerColr) {
		// Only an exact ZebraEar initializes here; subclasses must call initializeZebraEar
		// themselves.
		if (getClass() == ZebraEar.class) {
			initializeZebraEar(aPt, twist, tilt, outerColr, innerColr);
		}
	}
	protected void initializeZebraEar(ThreeDeePoint aPt, double twist, double tilt, int outerColr, int innerColr) {
		super.initializeZebraPart(aPt);
		_twist = twist;
		_tiltOutwards = tilt;
		BezierGroup earGroup = DataManager.getWeightedBezierGroup("Z_zebraEar");
		// The group is flipped in Y before its paths are taken, so rim and back both use the
		// mirrored coordinates.
		earGroup.scalePointsY(-1);
		BezierPath rimPath = earGroup.getPath("rim");
		BezierPath backPath = earGroup.getPath("back");
		
		if (Globals.iPadEquivalent >= 3) { rimPath.roundDistroToScale(2); }
		
		double shiftX = -10;
		// An inner colour of -1 marks a back ear: no rim, no pickup, and 0.025 instead of 0.05
		// passed to the oscillator.
		boolean isFrontEar = (innerColr != -1);
		
		
		if (isFrontEar) {
			_rimForm = new ThreeDeeBezierShape(anchorPoint, rimPath, Globals.axisY(1), Globals.axisZ(1));
			_rimForm.setColors(innerColr, outerColr);
			_rimForm.setLineWeight(RIM_WEIGHT);
			_rimForm.setLineColor(outerColr);
			addFgClip(_rimForm);
			_rimForm.setAX(shiftX);
		}
		
		_backForm = new ThreeDeeBezierShape(anchorPoint, backPath, Globals.axisX(1), Globals.axisZ(1));
		_backForm.setAX(shiftX);
		_backForm.setColor(outerColr);
		_backForm.setLineWeight(RIM_WEIGHT);
		_backForm.setLineColor(outerColr);
		// Source point 1 of the back path is mapped to its distributed index; customRender draws
		// the tip dot at that point.
		int tipIndx = backPath.getDistroIndexForSourceIndex(1);
		_tipPoint = _backForm.getPoint(tipIndx);
		_tipColor = outerColr;
		
		
		addBgClip(_backForm);
		
		// The first argument, -PI/3, equals the starting _rote set below.
		flapModel = new SimpleAngleOscillator(-Math.PI/3, 0, (isFrontEar ? 0.05 : 0.025), 0.9);
		
		// onPress is found by name through Invoker, so renaming that private method silently
		// breaks the press callback.
		_touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(this), new Invoker(this, "onPress", false, 1), null, "ZebraEar");
		_touchHandler.setPickup(isFrontEar);
		_rote = -Math.PI / 3;
		transmitVel = 0;
	}
	public void setTouchActive(boolean boo) {
		_touchHandler.setActive(boo, true);
	}
	private void onPress(TouchTracker touch) {
		initTouchAngle = Globals.getAngleDiff(Globals.getAngleBetweenPoints(touch.getCoords(), anchorPoint.vPoint()), 0);
	}
	public void step() {
		if (_touchHandler.isEngaged()) {
			double currTouchAngle = Globals.getAngleBetweenPoints(_touchHandler.getCoords(), anchorPoint.vPoint());
			// The new velocity blends the old one halfway with a tenth of the gap from flap
			// position to touch angle; with velocity 0 and a gap of 1, the tenth is 0.1 and the
			// blend is about 0.05.
			flapModel.setVel(Globals.blendAngles(flapModel.getVel(), Globals.getAngleDiff(currTouchAngle, flapModel.getPos()) * 0.1, 0.5));
			// Angle from _rote to the flap position one velocity step ahead, meaning how far the
			// drag is pulling the ear off its target.
			transmitVel = Globals.getAngleDiff(flapModel.getPos() + flapModel.getVel(), _rote);
		} else {
			
			transmitVel = 0;
		}
		flapModel.step();
	}

	
	public void customRender(ThreeDeeTransform trans) {
		Globals.tempThreeDeeTransform.matchTransform(trans);
		// Rotations go flap about Y (offset a quarter turn), then tilt about X, then twist about
		// Z; changing this order changes the pose.
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(-flapModel.getPos()-Math.PI*0.5));
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteX(_tiltOutwards));
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(_twist));
		if (_rimForm != null) {
			_rimForm.customLocate(Globals.tempThreeDeeTransform); _rimForm.customRender(Globals.tempThreeDeeTransform); }
		_backForm.customLocate(Globals.tempThreeDeeTransform); _backForm.customRender(Globals.tempThreeDeeTransform);
		
		
		// Clearing first keeps a single tip dot, radius RIM_WEIGHT/2 = 2.5, in the ear's colour.
		graphics.clear();
		graphics.beginFill(_tipColor);
		graphics.drawCircle(_tipPoint.vx, _tipPoint.vy, RIM_WEIGHT * 0.5);
	}
	public void setRote(double rote) {
		double roteDiff = Globals.getAngleDiff(rote, _rote);
		_rote = rote;
		flapModel.setTarget(_rote);
		// A change of target also gives an opposite kick of a tenth of the change; moving rote
		// from 0 to 0.2 adds -0.02 velocity, so the ear lags behind.
		flapModel.addVel(-roteDiff * 0.1);
	}
	public boolean isBeingTugged() { return _touchHandler.isEngaged(); }
	public void pushVel(double val) {
		flapModel.addLinearVel(val);
	}
	
	
}
