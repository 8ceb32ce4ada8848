/*
 * Adds touch handling, tumble angles and a hook for tipping on top of the village object.
 * initTouch wires a hit test and touch callbacks to the form. step advances tipping and then
 * decides whether touch is allowed. configTempTransformToTumble stacks floor, forward-tip, tumble
 * and subclass tip rotations into a shared temp transform for subclasses to render with.
 */
package com.melneria.metamorphabet.mirror.Letters.V.village;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteXYPlane;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class VillageInteractiveObject extends VillageObject {

	private boolean allowTouch;

	protected boolean _isTipping;

	protected double xTumble;
	protected double yTumble;
	protected CoordTranslator3DRoteXYPlane _touchTranslator;
	protected TouchHandler _touchHandler;

	public VillageInteractiveObject() { }

	public VillageInteractiveObject(ThreeDeePoint aPt,int shadowColr,int fadeColr, String evtLbl) {
		if (getClass() == VillageInteractiveObject.class) {
			initializeVillageInteractiveObject(aPt,shadowColr, fadeColr,evtLbl);
		}
	}

	protected void initializeVillageInteractiveObject(ThreeDeePoint aPt,int shadowColr, int fadeColr, String evtLbl) {
		super.initializeVillageObject(aPt, shadowColr, fadeColr,evtLbl);
		// Each object gets fixed tumble angles of randomRange(1) × PI/5 about x and y.
		xTumble = Globals.randomRange(1) * Math.PI / 5;
		yTumble = Globals.randomRange(1) * Math.PI / 5;

		_isTipping = false;
	}

	@Override
	protected void setAppear(double prog) {
		ThreeDeeUtil.scaleClipFromPoint(getForm(), anchorPoint, Curves.easeOut(prog));
	}
	@Override
	protected double getAppearLength() {
		return 10;
	}

	public void initTouch() {
		_touchTranslator = new CoordTranslator3DRoteXYPlane(anchorPoint);
		// The hit test and the touch callbacks are looked up by method name, so renaming
		// customHitTestPoint, onTouch or onRelease breaks the wiring. initTouch must run before
		// setTouchActive or customRender, which use the handler and translator it creates.
		TouchInterface th = new TouchInterface(new Invoker(this,"customHitTestPoint",false,3),TouchDepthHandler.displayDepth,getForm());
		_touchHandler = new TouchHandler(getForm(), th, new Invoker(this,"onTouch",false,1),new Invoker(this,"onRelease",false,1));
		_touchHandler.setTranslator(_touchTranslator);
	}
	@Override
   public void setTouchActive(boolean boo) {
		_touchHandler.setActive(boo);
	}

	private boolean customHitTestPoint(double tx,double ty,boolean shapeFlag) {
		return allowTouch ? getForm().hitTestPoint(tx, ty, shapeFlag) : false;
	}
	protected void onTouch(TouchTracker touch) { }
	protected void onRelease(TouchTracker touch) { }

	@Override
   public void step() {
		super.step();
		stepTip();
		// Touch is allowed only after appearing, while grounded and unswallowed. It is computed
		// after stepTip each step, so a hit test sees the previous step's state.
		allowTouch = (hasAppeared && !_airborne && !swallowedFlag);
	}
	protected void stepTip() {	}

	protected void addTipToTempTransform() { }

	@Override
   public void customRender(ThreeDeeTransform trans) {
		// The translator takes the current transform before rendering, so touch coordinates map
		// onto the plane as drawn.
		_touchTranslator.updateTransform(trans);
		super.customRender(trans);
	}

	protected ThreeDeeTransform configTempTransformToTumble(ThreeDeeTransform trans,double forwardTip) {
		//add local transforms (rotations) to temp tranform
		Globals.tempThreeDeeTransform.matchTransform(trans);
		// The floor rotation comes first, then the optional forward tip. Tumble and tip rotations
		// apply only while tumbling or tipping, scaled so that xTumble PI/5 at _tumbleProg 1 adds
		// PI/25. The returned transform is the shared global, and the next call overwrites it.
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(_floorRote));
		if (forwardTip != 0) {
			Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(forwardTip));
		}
		if (_isTumbling || _isTipping) {
			Globals.tempThreeDeeTransform.insertRotation(Globals.roteX(xTumble * _tumbleProg / 5));
			Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(yTumble * _tumbleProg / 5));
			addTipToTempTransform();
		}

		return Globals.tempThreeDeeTransform;
	}


}
