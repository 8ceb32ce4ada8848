/*
 * Draws one juggling ball in 3D and lets the user grab it by touch. Setup links a ball model to
 * this part and hangs a ball form from an inner point. Touch begin and release go to the model,
 * and updateDragCoords turns the live touch into model-space drag coordinates. Each frame,
 * stepRotate builds up the spin or follows the holding hand. customRender places the form from the
 * model position, puts hand and spin transforms onto the form, grows it while it is dragged and
 * picks its draw depth.
 */
package com.melneria.metamorphabet.mirror.Letters.J.juggle;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.J.juggle.ballForms.JuggleBallForm;
import com.melneria.metamorphabet.mirror.Letters.J.juggle.model.JuggleBall;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class JuggleBallThreeDee extends ThreeDeePart {

	private JuggleBall _model;
	private JuggleBallForm _ballForm;
	private ThreeDeePoint _touchAnchor;
	/**
	 * Inner point the form hangs from; customRender sets its y and z from the model position times
	 * _scl.
	 */
	private ThreeDeePoint _lokePoint;
	/**
	 * Copy of the last render transform, so touch setup can locate points with it between frames.
	 */
	private ThreeDeeTransform _currTrans;
	private double _depthVal;
	/**
	 * Held state from the previous stepRotate call, used to catch the frames where holding starts
	 * or ends.
	 */
	private boolean _isHeld;

	private TouchHandler touchHandler;
	/**
	 * True while a grab from a controlling hand is easing the ball upward; cleared when
	 * _pickupCounter completes.
	 */
	private boolean _pickingUpFromHand;
	private ProgCounter _pickupCounter;
	
	private double _currRoteDir;
	private double _currRoteVel;
	/**
	 * _currRoteTrans builds up the free spin, while _currHandTrans mirrors the holding hand's
	 * transform.
	 */
	private ThreeDeeTransform _currRoteTrans;
	private ThreeDeeTransform _currHandTrans;
	
	private ProgCounter _pickupScaleCounter;
	
	/**
	 * Ratio between model and render units: model positions are multiplied by it, touch
	 * coordinates divided.
	 */
	private double _scl;

	public JuggleBallThreeDee() {
		}
	public JuggleBallThreeDee(ThreeDeePoint aPoint, CoordTranslator3DRoteZPlane touchTranslator, JuggleBall ballModel, JuggleBallForm ballForm, double scl) {
		// Setup runs here only for this exact class; a subclass instance skips it and must call
		// initializeJuggleBallThreeDee itself.
		if (getClass() == JuggleBallThreeDee.class) {
			initializeJuggleBallThreeDee(aPoint, touchTranslator, ballModel, ballForm, scl);
			}
		}
	protected void initializeJuggleBallThreeDee(ThreeDeePoint aPoint, CoordTranslator3DRoteZPlane touchTranslator, JuggleBall ballModel, JuggleBallForm ballForm, double scl) {
		_currRoteDir = 0.0;
		_currRoteVel = 0.0;
		_isHeld = false;
		super.initializeThreeDeePart(aPoint);
		_touchAnchor = anchorPoint;
		
		_model = ballModel;
		_ballForm = ballForm;
		_scl = scl;
		// The form hangs from _lokePoint rather than the anchor, so it moves with the model
		// position.
		_lokePoint = new ThreeDeePoint(anchorPoint);
		_ballForm.setParentPoint(_lokePoint);
		addFgClip(_ballForm);
		_currTrans = new ThreeDeeTransform();
		
		touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(this), new Invoker(this, "onTouch", false, 1), new Invoker(this, "onTouchRelease", false, 1));
		touchHandler.setTranslator(touchTranslator);
		touchHandler.activate();
		
		ballModel.setRenderObj(this);
		// Depth sorting follows the form's anchor; customRender reads depthPoint.depth.
		depthPoint = _ballForm.anchorPoint;
		
		_pickupCounter = new ProgCounter(10.0);
		_pickupScaleCounter = new ProgCounter(30.0);
		_currRoteTrans = new ThreeDeeTransform();
		_currHandTrans = new ThreeDeeTransform();
		}
	private void onTouch(TouchTracker touch) {
		// Read before _model.onTouchBegin is called, so it reflects the state at the moment of the
		// grab.
		_pickingUpFromHand = _model.isBeingControlled();
		if (_pickingUpFromHand) {
			_pickupCounter.reset();
			setTouchOffset();
		} else {
			setTouchOffset();
		}
		_model.onTouchBegin();
		}
	/**
	 * While lifting from a hand, y offset eases from 0 up to 35 over the pickup counter; on
	 * completion that 35 moves into the tracker's own offset and the temporary offset drops to 0,
	 * so the total stays the same. Otherwise the tracker offset is decayed with factor 0.8 on each
	 * call.
	 */
	public CGPoint updateDragCoords() {
		CGPoint pickupOffset = Point2d.getTempPoint();
		TouchTracker currTracker = touchHandler.getCurrTracker();
		if (_pickingUpFromHand) {
			_pickupCounter.step();
			pickupOffset.y = 35.0 * Curves.easeOut(_pickupCounter.getProg());
			if (_pickupCounter.getIsComplete()) {
				_pickingUpFromHand = false;
				currTracker.addToOffset(0.0, pickupOffset.y);
				pickupOffset.y = 0.0;
				}
		} else {
			currTracker.decayOffset(.8);
			}
		// Example: _scl 2, touch (100, 40) and offset y 35 give (50, 37.5).
		CGPoint dragCoords = Point2d.scale(Point2d.add(touchHandler.getCoords(), pickupOffset), 1.0 / _scl);
		return dragCoords;
		}
	/**
	 * Keeps the ball from snapping to the finger by storing the ball-to-touch gap, worked out in
	 * model units and scaled back by _scl. Example: ball (10, 5), touch (40, 20), _scl 2 gives
	 * touch (20, 10) in model units and offset (-20, -10).
	 */
	private void setTouchOffset() {
		CGPoint touchCoords = Point2d.scale(touchHandler.getCoords(), 1.0 / _scl);
		CGPoint modelPos = _model.getPos();
		ThreeDeePoint coordPt = new ThreeDeePoint(_touchAnchor, 0.0, touchCoords.x, touchCoords.y);
		ThreeDeePoint ballPt = new ThreeDeePoint(_touchAnchor, 0.0, modelPos.x, modelPos.y);
		coordPt.customLocate(_currTrans);
		ballPt.customLocate(_currTrans);
		touchHandler.getCurrTracker().setOffset((modelPos.x - touchCoords.x) * _scl, (modelPos.y - touchCoords.y) * _scl);
		}
	private void onTouchRelease(TouchTracker touch) {
		_model.onTouchRelease();
		}
	public void initNewSpin() {
		// Random spin axis angle in [0, 2π) and per-step spin in [-0.05, 0.05) radians.
		_currRoteDir = Math.random() * Math.PI * 2;
		_currRoteVel = (Math.random() - .5) * .1;
		}
	public void stepRotate(JuggleArmThreeDee holdingHand) {
		// A ball counts as held while a hand controls it or a touch drags it.
		boolean isHeld = _model.isBeingControlled() || _model.isDragging();
		if (isHeld) {
			// While dragged, the hand transform is left as it is, so the orientation stays frozen.
			if (!_model.isDragging()) {
				_currHandTrans.matchTransform(holdingHand.handTransform);
				if (!_isHeld) {
					// On the first held frame, the reverse of the hand transform goes onto the
					// spin, to counter the hand's pose at that moment.
					_currRoteTrans.pushTransform(_currHandTrans.getReverseTransform());
					}
				}
			_isHeld = true;
		} else {
			if (_isHeld) {
				_isHeld = false;
				// On release, the hand transform is folded into the spin and cleared, and a new
				// random spin starts.
				_currRoteTrans.pushTransform(_currHandTrans);
				_currHandTrans.reset();
				initNewSpin();
				}
			setOrientation(_currRoteDir, _currRoteVel);
			}
		}
	public void customRender(ThreeDeeTransform trans) {
		_currTrans.matchTransform(trans);
		CGPoint pos = _model.getPos();
		// Model x maps to 3D y and model y to 3D z.
		_lokePoint.y = pos.x * _scl;
		_lokePoint.z = pos.y * _scl;
		if (_model.isFree() && _model.doingFinalToss) { //for the beginning of the lift to happen to the right
			// As the scale counter rises during the final toss, x moves from 0 toward -100.
			_lokePoint.x = _pickupScaleCounter.getProg() * -100.0;
			}
		_lokePoint.customLocate(trans);
		_ballForm.customLocate(trans);
		// Hand and spin transforms go only into a clone, so the caller's trans stays unchanged.
		ThreeDeeTransform formTrans = trans.cloneThis();
		formTrans.insertTransform(_currHandTrans);
		formTrans.insertTransform(_currRoteTrans);
		_ballForm.customRender(formTrans);
		// The scale counter rises by 2 per frame while dragged and by 0.5 in the final toss, and
		// falls by 1 otherwise.
		if (_model.isDragging()) {
			_pickupScaleCounter.step(2.0);
		} else if (_model.isFree() && _model.doingFinalToss) {
			_pickupScaleCounter.step(.5);
		} else {
			_pickupScaleCounter.step(-1.0);
			}
		double formScale = Curves.scurve(_pickupScaleCounter.getProg()) * .5 + 1;
		_ballForm.setScaleX(formScale);
		_ballForm.setScaleY(formScale);
		// Offsetting by vx*(1-scale) keeps the anchor's screen spot fixed: vx 20 at scale 1.5
		// gives x -10, and 20*1.5-10 = 20.
		_ballForm.setX(_ballForm.anchorPoint.vx * (1 - formScale));
		_ballForm.setY(_ballForm.anchorPoint.vy * (1 - formScale));
		double bigDepth = depthPoint.depth + 1000 + formScale;
		// Only a ball that is juggling, and not in the late final toss, uses its real depth; every
		// other ball gets bigDepth.
		if (_model.isFree() && _model.doingFinalToss && _model.getLaunchTime() > 3) { //animating-out 
			_depthVal = bigDepth;
		} else if (_model.isJuggling) {
			_depthVal = depthPoint.depth;
		} else {
			_depthVal = bigDepth;
			}
		}
	@Override
	public double getDepth() {
		return _depthVal;
		}
	@Override
	public boolean hitTestPoint(double x, double y) {
		return hitTestPoint(x, y, false);
		}
	@Override
	public boolean hitTestPoint(double x, double y, boolean shapeFlag) {
		return _ballForm.hitTestPoint(x, y, shapeFlag);
		}
	/**
	 * Wraps a y rotation by rote between z rotations by -roteDir and roteDir, turning about an
	 * axis swung by roteDir.
	 */
	public void setOrientation(double roteDir, double rote) {
		_currRoteTrans.pushRotation(Globals.roteZ(-roteDir));
		_currRoteTrans.pushRotation(Globals.roteY(rote));
		_currRoteTrans.pushRotation(Globals.roteZ(roteDir));
		}
	public DisplayObject getForm() {
		return _ballForm;
		}
	}
