/*
 * Drives an umbrella form that is attached to a moving root point. Each frame, step places the
 * anchor and updates the spin and the open amount. customRender then applies a Y rotation to a
 * mask and to the form, and a Z spin to the form only. Touches call back with true or false. While
 * the umbrella is touched, or for a hold period after a touch, a soft counter runs toward closed;
 * otherwise it runs toward open, capped by openProg. The mask rectangle is dropped for good once
 * extendProg reaches 1.
 */
package com.melneria.metamorphabet.mirror.Letters.U;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.HitTestGroup;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.U.umbrella.UmbrellaForm;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeShape;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.counters.SoftCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class UmbrellaHandler extends ThreeDeePart {

	/**
	 * Divides the rotated sideways touch velocity into a spin target; for example, x = 40 gives a
	 * target of 0.1 per step.
	 */
	private static final double UMBRELLA_SPIN_RAD = 400;
	double UMBRELLA_SCALE;
	
	UmbrellaForm _form;
	private ProgCounter _touchHoldCounter;
	private double _flightSpinRate;
	double _spinRate;
	private double lastPumpVal;
	private double _angle;
	private double _spin;
	private TouchHandler _touchHandler;
	ThreeDeePoint _attachAnchor;
	ThreeDeeShape emergeMask;
	private boolean _touchHeld;
	private Invoker _onTouchCallback;
	private SoftCounter _pumpCounter;
	public double openVel;
	
	public UmbrellaHandler() { }
	public UmbrellaHandler(ThreeDeePoint aPt, Palette pal, DisplayObject letterForm, Invoker onTouchCallback) {
		if (getClass() == UmbrellaHandler.class) {
			initializeUmbrellaHandler(aPt, pal, letterForm, onTouchCallback);
		}
	}
	protected void initializeUmbrellaHandler(ThreeDeePoint aPt, Palette pal, DisplayObject letterForm, Invoker onTouchCallback) {
		super.initializeThreeDeePart(aPt);
		UMBRELLA_SCALE = Globals.isPhoneOrPod ? 0.7 : 0.825;
		_onTouchCallback = onTouchCallback;
		_spin = 0;
		_spinRate = 0;
		_flightSpinRate = 0;
		_attachAnchor = new ThreeDeePoint(anchorPoint);
		_form = new UmbrellaForm(_attachAnchor, pal, UMBRELLA_SCALE);
		addChild(_form);
		// The hit test covers both the letter form and the umbrella, so touching either one can
		// engage the handler.
		TouchInterface touchInt = new TouchInterface(new Invoker(new HitTestGroup(new CustomArray<DisplayObject>(new DisplayObject[] {letterForm, _form})), "hitTestPoint", false, 3), TouchDepthHandler.maxDepth);
		_touchHandler = new TouchHandler(_form, touchInt, new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
		_touchHandler.setReserve(false);
		_touchHandler.setPickup(true);
		_touchHandler.setSticky(true);
		
		_pumpCounter = new SoftCounter(1, 0.01, 0.99);
	
		lastPumpVal = 0;
		openVel = 0;
		
		double maskW = 500, maskH = 1000;
		// The mask is a 500-wide rectangle centered on the anchor, lying in the y = 0 plane and
		// reaching from z 0 to z 1000.
		CustomArray<ThreeDeePoint> cornerPts = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {new ThreeDeePoint(anchorPoint, -maskW/2, 0, 0), new ThreeDeePoint(anchorPoint, maskW/2, 0, 0), new ThreeDeePoint(anchorPoint, maskW/2, 0, maskH), new ThreeDeePoint(anchorPoint, -maskW/2, 0, maskH)});
		emergeMask = new ThreeDeeShape(_attachAnchor, cornerPts);
		addChild(emergeMask);
		MaskBridge.setTextureMask(this, emergeMask);
		
		_touchHeld = false;
		// A touch keeps the pump closing for this many steps even after release;
		// updateAfterFirstRelease raises the count to 30.
		_touchHoldCounter = new ProgCounter(10);
		
	}
	
	private void onTouch(TouchTracker touch) {
		// The callback receives true on touch and false on release, then is cleared for the next
		// call.
		_onTouchCallback.addBool(true);
		_onTouchCallback.invokeAndClear();
		_touchHeld = true;
		_touchHoldCounter.reset();
	}
	private void onRelease(TouchTracker touch) {
		_onTouchCallback.addBool(false);
		_onTouchCallback.invokeAndClear();
	}
	public boolean touchIsEngaged(TouchTracker touch) {
		// Touch vectors are compared by reference, so only the exact tracker object held by the
		// handler matches.
		return _touchHandler.isEngaged() && (_touchHandler.getCurrTracker().getTouchVector() == touch.getTouchVector());
	}
	
	
	public void customRender(ThreeDeeTransform trans) {
		_attachAnchor.customLocate(trans);
		Globals.tempThreeDeeTransform.matchTransform(trans);
		// The Y rotation is applied to both the mask and the form, but the Z spin is added after
		// the mask renders, so the mask never spins.
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(_angle));
		if (emergeMask.getParent() == this) {
			emergeMask.customLocate(Globals.tempThreeDeeTransform);
			emergeMask.customRender(Globals.tempThreeDeeTransform);
		}
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(_spin));
		_form.customLocate(Globals.tempThreeDeeTransform);
		_form.customRender(Globals.tempThreeDeeTransform);
	}
	
	
	public void step(PointAnglePair rootPosAng, double extendProg, double openProg, double upwardProg) {
		_attachAnchor.x = rootPosAng.pt.x;
		// The root's 2D y becomes the anchor's z.
		_attachAnchor.z = rootPosAng.pt.y;
		_angle = rootPosAng.ang;
		
		// The canopy opens only when untouched and when no hold is pending or the hold counter has
		// finished.
		if (!_touchHandler.isEngaged() && (!_touchHeld || _touchHoldCounter.getIsComplete())) {
			_pumpCounter.step(0.35);
		} else {
			if (_touchHeld) {
				_touchHoldCounter.step();
				if (_touchHoldCounter.getIsComplete()) {
					_touchHeld = false;
				}
			}
			_pumpCounter.step(-0.3);
		}
		
		if (_touchHandler.isEngaged()) {
			TouchTracker currTouch = _touchHandler.getCurrTracker();
			CGPoint touchVel = currTouch.getVel();
			CGPoint roteVel = Point2d.rotate(touchVel, _angle);
			_spinRate = Globals.blendAngles(_spinRate, roteVel.x/UMBRELLA_SPIN_RAD, 0.1);
		} else {
			// With no touch, the spin eases toward the flight rate, using a weight that
			// blendFloats takes between 0.05 and 1 from upwardProg.
			_spinRate = Globals.blendAngles(_spinRate, _flightSpinRate, Globals.blendFloats(0.05, 1, upwardProg));
		}
		if (extendProg == 1 && emergeMask.getParent() == this) {
			removeChild(emergeMask);
			MaskBridge.clearMask(this);
		}

		// This cap stops the canopy from opening past openProg; zeroing vel keeps the counter from
		// pushing against the cap.
		if (_pumpCounter.currVal > openProg) {
			_pumpCounter.currVal = openProg;
			_pumpCounter.vel = 0;
		}
		double pumpVal = Curves.scurve(_pumpCounter.getProg());
		// openVel is the change in the eased value per step: positive means opening and negative
		// means closing.
		openVel = pumpVal - lastPumpVal;
		lastPumpVal = pumpVal;
		if (openVel > 0 && extendProg == 1) {
			Globals.rollingSound("umbrella.open", 1);
		}
		if (openVel < 0) {
			Globals.rollingSound("umbrella.close", 1);
		}
		// opening or closing the canopy pushes the spin further in its current direction
		_spinRate += (_spinRate > 0 ? 1 : -1) * 0.1 * Math.abs(openVel);
		// When _spinRate is exactly zero, the push above goes negative; _spin keeps accumulating
		// and is passed to roteZ during rendering.
		_spin += _spinRate;
		_form.setExtendProg(Curves.easeOut(extendProg));
		_form.setOpenProg(pumpVal);
	}
	public void setTouchActive(boolean boo) {
		_touchHandler.setActive(boo);
	}
	public void setFlightSpinVel(double val) {
		// Only the sign of val counts: any positive value gives 0.02, and zero or negative gives
		// -0.02.
		_flightSpinRate = (val > 0 ? 1 : -1) * 0.02;
	}
	
	public double getSpinVel() {
		return _spinRate;
	}
	public CGPoint getTopPointCoords() {
		return _form.getTopPoint().vPoint();
	}
	public boolean isBeingTouched() {
		return _touchHandler.isEngaged();
	}
	public double getPumpProg() {
		// Inverted, so the value rises as the canopy closes.
		return 1 - lastPumpVal;
	}
	public void updateAfterFirstRelease() {
		_touchHoldCounter.maxVal = 30;
	}
	
	
}
