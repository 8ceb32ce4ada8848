/*
 * Wraps a butterfly model and its rendered form so the butterfly can be launched, dragged and
 * drawn. A TouchHandler on the display space reports hits near the form to the model, unless the
 * touch lands on a visible label. configLaunch must run before touches are accepted, because the
 * handler is only switched on there. Each frame, step advances the model and the form's motion,
 * and updateRender then passes the model's current values to the form.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs.butterfly;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelHandler;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchManager;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class LargeButterfly {
	
	public SoloButterflyModel model;
	public SoloButterflyForm form;
	private DisplayObject displaySpace;
	
	private TouchHandler _touchHandler;
	
	private LabelHandler _butterflyLabelHandler;
	
	public LargeButterfly() {}
	public LargeButterfly(SoloButterflyModel modelRef, SoloButterflyForm formRef, DisplayObject dispSpace, LabelHandler butterflyLabelHandler) {
		// The class check lets a subclass run its own initializer without this one running first.
		if (getClass() == LargeButterfly.class) { initializeLargeButterfly(modelRef, formRef, dispSpace, butterflyLabelHandler); }
	}

	protected void initializeLargeButterfly(SoloButterflyModel modelRef, SoloButterflyForm formRef, DisplayObject dispSpace, LabelHandler butterflyLabelHandler) {
		model = modelRef;
		form = formRef;
		displaySpace = dispSpace;

		_butterflyLabelHandler = butterflyLabelHandler;

		// Each Invoker is given its method by name, so renaming touchHitTest, onTouch or endTouch
		// stops the callbacks from being found.
		_touchHandler = new TouchHandler (
			displaySpace,
			new TouchInterface(
				new Invoker(this, "touchHitTest", false, 3),
				TouchDepthHandler.displayDepth,
				form
			),
			new Invoker(this, "onTouch", false, 1),
			new Invoker (this, "endTouch", false, 1)			
		);		
	}
	private boolean touchHitTest (double tx, double ty, boolean shapeFlag) {
		// A touch counts as a hit when it is less than 200 units from the form's anchor in frame
		// space; shapeFlag is ignored.
		return Point2d.distanceBetween(form.getScreenCoords(), Point2d.getTempPoint(tx, ty)) < 200;
	}

	public double getZoomProg() {
		return model.getDragZoom();
	}
	public CGPoint getScreenCoords() {
		return form.getScreenCoords();
	}

	public void onTouch(TouchTracker touch) {
		//	if the butterfly label is visible, and the touch is on the label, then let it be
		if (_butterflyLabelHandler.isVisible()) {
			CGPoint globalCoords = touch.getGlobalCoords();
			if (_butterflyLabelHandler.label.customHitTest(globalCoords.x, globalCoords.y, false)) { return; }
		}
		model.onTouch(touch);
	}
	public void endTouch(TouchTracker touch) {
		Globals.trace("ON RELEASE");
		model.onRelease(touch);
	}
	
	public SoloButterflyForm getRender() {
		return form;
	}

	public void configLaunch(Palette pal, CGPoint initScreenPos, double initScreenScl, double flapOsc, ThreeDeeTransform facingTrans, double hoverPause) {		
		model.initLaunch(initScreenPos, initScreenScl, flapOsc, facingTrans, hoverPause);
		form.setPalette(pal);
		// The touch handler stays inactive until a launch is configured, and reset turns it off
		// again.
		_touchHandler.setActive(true);
	}
	
	public void setInitialTouch (TouchTracker touch) {
		// Hands a touch that is already in progress over to this handler, so a drag that started
		// elsewhere carries on moving the butterfly.
		TouchManager.transferTouch(touch.getTouchVector(), _touchHandler.getTouchResponse());
	}

	public void step() {
		// The model steps first, so the form animates from this frame's oscillation.
		model.step();
		form.stepMotion(model.getMotionOscillation());
	}	
	public void updateRender() {
		form.render(model.getFlatCoords(), model.getFlatScale(), model.getDragZoom(), model.getDimFactor(), model.getFlapSpine(), model.getFacingTransform(), model.getTotalTiltY());
	}	

	public void setZoom (double prog) {
		model.setZoomProg(prog);
	}
	public boolean isDragging() {
		return _touchHandler.isEngaged();
	}

	public void reset() {
		_touchHandler.setActive(false);
	}

	public void forceInitWingsRender() {
		form.forceInitWingsRender(model.getFlapSpine());
	}
	
		
}
