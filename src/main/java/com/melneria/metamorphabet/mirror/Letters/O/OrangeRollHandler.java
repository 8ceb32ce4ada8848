/*
 * Connects an Orange part, a floor shadow disc and an OrangeRollModel to a touch handler on the
 * content clip. A touch starts a drag in the model; each step, while physics is on, pulls the
 * model toward the touch's drag-plane position and advances it, then copies the model's position,
 * squash and roll angle onto the orange and shadow. The model's 2D y becomes the orange's 3D z.
 * Subclasses supply collision points, gravity and bounds through overridable getters, whose
 * defaults are an empty array, -0.5 and null.
 */
package com.melneria.metamorphabet.mirror.Letters.O;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

/* 
	glue between roll model, touch handler and an orange part
*/

public class OrangeRollHandler {

	double _r;
	protected TouchHandler _touchHandler;
	protected OrangeRollModel _rollModel;
	protected double _shadowScale;
	protected double _gravScale;
	protected double _squashLimit;
	protected double _ovalFrac;
	protected ThreeDeePoint _dragAnchor;

	protected Orange _orange;
	protected ThreeDeeDisc _orangeShadow;

	private boolean _runPhysics;

	DisplayObject _dragSpace;

	public OrangeRollHandler() {//do not call directly for subclass creation
		super();
	}
	public OrangeRollHandler(ThreeDeePoint aPt, Orange orange, double yOffset, DepthContainer contentClip, CGPoint initPt, double baseRad, double floorZ, int shadowColr) {
		super();
		if (getClass() == OrangeRollHandler.class) {
			initializeOrangeRollHandler(aPt, orange, yOffset, contentClip, initPt, baseRad, floorZ, shadowColr);
		}
	}
	protected void initializeOrangeRollHandler(ThreeDeePoint aPt, Orange orange, double yOffset, DepthContainer contentClip, CGPoint initPt, double baseRad, double floorZ, int shadowColr) {
		_dragAnchor = new ThreeDeePoint(aPt, 0, yOffset);
		_dragSpace = contentClip;

		_r = baseRad;
		_shadowScale = 1;
		_gravScale = 1;
		_squashLimit = 0;
		_ovalFrac = 1;

		_orange = orange;
		_orange.setAX(initPt.x);
		_orange.setAZ(initPt.y);
		_orange.setRadius(_r);
		_orange.setSpin(0);
		_orange.setSquash(1, 1, 0);

		// Starts at two thirds of the base radius on the floor plane; customRender resizes it each
		// frame.
		_orangeShadow = new ThreeDeeDisc(aPt, _r * 2/3, Globals.axisZ(1));
		_orangeShadow.setAZ(floorZ);
		_orangeShadow.setColor(shadowColr);

		_rollModel = new OrangeRollModel(_r, floorZ);
		_rollModel.setPos(Point2d.getTempPoint(initPt.x, initPt.y));

		// The hit test and callbacks are passed by name as strings, so renaming those methods or
		// changing their parameters breaks the touch wiring.
		_touchHandler = new TouchHandler(contentClip, new TouchInterface(new Invoker(this, "hitTestOrange", false, 3), TouchDepthHandler.maxDepth), new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
		_touchHandler.setReserve(true); _touchHandler.setPickup(false);

		contentClip.addBgClip(_orangeShadow);
		contentClip.addPart(_orange);
	}

	protected boolean hitTestOrange(double tx, double ty) {
		return hitTestOrange(tx, ty, false);
	}
	/**
	 * Tests against the orange's oval only.
	 */
	protected boolean hitTestOrange(double tx, double ty, boolean shapeFlag) {
		return _orange.baseForm.hitTestPoint(tx, ty, shapeFlag);
	}

	public void setViz(boolean boo) {
		_orange.setVisible(boo);
		_orangeShadow.setVisible(boo);
	}

	public Point3d getPos() {
		return _orange.anchorPoint.pPoint();
	}
	public CGPoint getVel() {
		return _rollModel.getVel();
	}

	public void setPhysicsActive(boolean boo) {
		_runPhysics = boo;
	}

	public boolean isRunningPhysics() {
		return _runPhysics;
	}

	public void setTouchActive(boolean boo) {
		_touchHandler.setActive(boo);
	}

	protected void onTouch(TouchTracker touch) {

		// Stores the gap between the orange's projected centre and the finger, so an off-centre
		// grab does not jump the orange.
		touch.setOffset(_orange.anchorPoint.vx - touch.getCoords().x, _orange.anchorPoint.vy - touch.getCoords().y);
		_rollModel.setDragging(true);

	}
	protected CGPoint getDragCoords(ThreeDeeTransform trans) {
		CGPoint dragCoords = ThreeDeeUtil.getModelSpaceCoordsForZRotatedPlane(_dragAnchor, trans, _touchHandler.getCoords(), _rollModel.getPos().x);
		return dragCoords;
	}
	protected void onRelease(TouchTracker touch) {

		_rollModel.setDragging(false);

	}

	public void step(ThreeDeeTransform trans, double rollSoundVolFactor, double bounceVolFactor) {

		if (_runPhysics) {
			if (_touchHandler.isEngaged()) {
				// Shrinks the grab offset by 0.95 each step, moving the orange toward sitting
				// under the finger.
				_touchHandler.getCurrTracker().decayOffset(0.95);
				CGPoint dragCoords = getDragCoords(trans);
				_rollModel.dragToPos(dragCoords, 0.25, 0.7);
			}
			Bounds bnds = getBounds();
			_rollModel.step(getCollisionPoints(), _squashLimit, bnds, getGrav() * _gravScale, rollSoundVolFactor, bounceVolFactor);
		}

		// Runs even with physics off, so the part always mirrors the model.
		CGPoint pos = _rollModel.getPos();
		_orange.setAX(pos.x); _orange.setAZ(pos.y);
		_orangeShadow.setAX(pos.x);

		double sq = _rollModel.getSquash();
		// The squash limit pulls the model's squash toward 1 and the oval fraction toward 0.
		_orange.setSquash(sq + (1 - sq) * _squashLimit, _ovalFrac * (1 - _squashLimit), _rollModel.getRollAngle());
		// Plays only while held, louder the flatter the orange.
		if (_touchHandler.isEngaged() && sq < 1) {
			Globals.rollingSound("orange.squash", 1 - sq);
		}
	}

	protected CustomArray getCollisionPoints() {
		return new CustomArray<Point2d>();
	}
	protected double getGrav() {
		return -0.5;
	}
	protected Bounds getBounds() {
		return null;
	}

	public void customRender(ThreeDeeTransform trans) {

		// Located here so getDragCoords in the next step uses this frame's projection.
		_dragAnchor.customLocate(trans);
		_orange.customLocate(trans); _orange.customRender(trans);
		// Refreshed before locating so the shadow follows squash and altitude.
		_orangeShadow.r = getShadowRad();
		_orangeShadow.customLocate(trans);
		_orangeShadow.customRender(trans);

	}
	public double getShadowRad() {
		// Two thirds of the orange's horizontal radius, reduced by altitude relative to 75 and by
		// the outro shadow scale.
		return _orange.getHRad() * 2/3 * (1 - Globals.zeroToOne(_rollModel.getAltitude() / 75)) * _shadowScale;
	}

}
