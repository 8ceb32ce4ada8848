/*
 * A zee unit that shows a letter as a StaticZee and starts in static mode. Initialization builds a
 * touch offset point and a translator from it, the static form, and a reserved touch handler. That
 * handler hit-tests through customHitTest and reports to onFormTouch. Once initStaticState
 * activates the handler, a hit calls the callback from setTouchCallback with this unit and the
 * touch coordinates, and a true result deactivates the handler. step and updateRender branch on
 * the mode flag, which only setActiveMode clears; the active branches are empty here.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zees;

import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class ZeeUnitLetter extends ZeeUnit {

// ===========================================================================================
//	vars
// ===========================================================================================

	protected StaticZee _staticForm;
	protected int _shadowColor;
	protected CoordTranslator3DRoteZPlane _touchTranslator;
	protected ThreeDeePoint _touchOffsetPoint;



	protected TouchHandler _firstTouchHandler;
	protected Invoker _firstTouchCallback;
	/**
	 * True from initialization until setActiveMode. It chooses the hit-test, step and render
	 * paths.
	 */
	private boolean _staticMode;





// ===========================================================================================
//	control
// ===========================================================================================

	public ZeeUnitLetter() {

    }

    protected void initializeZeeUnitLetter(ThreeDeePoint aPt, double thickness, PointSet ptSet, int faceColr, int sideColr, int shadowColr) {

		super.initializeZeeUnit();

		_touchOffsetPoint = new ThreeDeePoint(aPt);
		// y is set to minus half the thickness, so a thickness of 20 gives -10.
		_touchOffsetPoint.y = -thickness / 2;
		_touchTranslator = new CoordTranslator3DRoteZPlane(_touchOffsetPoint);


		// StaticZee takes the side colour before the front colour, so sideColr and faceColr appear
		// in reverse of this method's parameter order.
		_staticForm = new StaticZee(aPt, ptSet, thickness, sideColr, faceColr);
		_staticMode = true;

		_shadowColor = shadowColr;



		// The handler names customHitTest and onFormTouch as strings, and 3 and 1 match their
		// parameter counts. Renaming either method or changing its parameters means updating these
		// strings and counts too.
		_firstTouchHandler = new TouchHandler(this, new TouchInterface( new Invoker( this, "customHitTest", false, 3), TouchDepthHandler.displayDepth, this), new Invoker( this, "onFormTouch", false, 1), null, "ZeeUnitFirstTouch");
		_firstTouchHandler.setReserve(true);
    }

	public ZeeUnitLetter(ThreeDeePoint aPt, double thickness, PointSet ptSet, int faceColr, int sideColr, int shadowColr) {
        if (getClass() == ZeeUnitLetter.class) {
            initializeZeeUnitLetter( aPt, thickness, ptSet, faceColr, sideColr, shadowColr);
        }
    }

	protected boolean customHitTest(double ix, double iy, boolean shapeFlag) {
		//	this has to work in both inactive mode (ie. use foreLayer & backLayer)
		//	and active mode (uses main layer)
		return (_staticMode) ? (_staticForm.foreLayer.hitTestPoint(ix, iy, shapeFlag) || _staticForm.backLayer.hitTestPoint(ix, iy, shapeFlag)) : hitTestPoint(ix, iy, shapeFlag);
	}

	protected boolean isActiveMode() {
		return !_staticMode;
	}

	@Override
	public void initStaticState() {
		_firstTouchHandler.setActive(true);
	}








	public void setActiveMode() {
		_staticMode = false;
	}

	protected void onFormTouch(TouchTracker touch) {

		// setTouchCallback must have been called before a touch arrives, or this field is null.
		// The callback must return a Boolean, because the cast and the unboxing fail on anything
		// else or on null.
		_firstTouchCallback.addObj(this);
		_firstTouchCallback.addObj( touch.getCoords());
		boolean rslt = (Boolean)_firstTouchCallback.invokeAndReturn();
		if (rslt) {
			// After a true result the handler stops, so later touches do not call the callback
			// again. A false result leaves it active.
			_firstTouchHandler.deactivate();
		}

	}

	@Override
	public void setTouchCallback(Invoker cb) {
		_firstTouchCallback = cb;
	}


	@Override
	public void step() {
		if (_staticMode) {
			stepStatic();
		} else {
			stepActive();
		}
	}

	protected void stepActive() {

	}

	protected void stepStatic() {

	}



	@Override
	public void updateRender(ThreeDeeTransform trans) {

		// The offset point and translator follow the current transform in both modes before any
		// rendering.
		_touchOffsetPoint.customLocate(trans);
		_touchTranslator.updateTransform(trans);

		if (_staticMode) {
			renderStatic(trans);
		} else {
			renderActive(trans);
		}

	}

	public void setStaticFormVisible(boolean boo) {
		_staticForm.setVisible(boo);
	}

	protected void renderStatic(ThreeDeeTransform trans) {
		_staticForm.updateRender(trans);
	}
	protected void renderActive(ThreeDeeTransform trans) {

	}


	@Override
	public void setShadowTint(double prog) {
		prog = Curves.easeOut(prog);
		// The eased value is halved, so an eased 0.8 tints both layers at 0.4.
		Globals.setObjectTint(_staticForm.foreLayer, _shadowColor, prog / 2);
		Globals.setObjectTint(_staticForm.backLayer, _shadowColor, prog / 2);
	}

	/**
	 * These progress and state queries return fixed values in this class, because the active-mode
	 * behaviour is empty here.
	 */
	public boolean isFullyUnzipped() {
		return false;
	}

	public void setZipperTouchActive(boolean boo) {

	}

	public void insertNestedZee(ZeeUnit zee) {
		// For a nested ZeeUnitLetter this adds its backLayer and then its foreLayer into this
		// container. For ZeeUnit or ZeeUnitEmpty both calls do nothing.
		zee.addNestedMidLayers(this);
		zee.addNestedForeLayers(this);
	}
	public void removeNestedZee(ZeeUnit zee) {
		// This only notifies the nested zee. ZeeUnitLetter's removedFromNestedParent is empty, so
		// the layers added by insertNestedZee stay where they are.
		zee.removedFromNestedParent();
	}

	@Override
	public void addNestedMidLayers(DepthContainer shell) {
		shell.addChild(_staticForm.backLayer);
	}
	@Override
	public void addNestedForeLayers(DepthContainer shell) {
		shell.addChild(_staticForm.foreLayer);
	}

	@Override
	public void removedFromNestedParent() {

	}


	public void setBlowAway(double prog) {

	}

	public double getUnzipProg() {
		return 0;
	}

	public double getUncoverProg() {
		return 0;
	}

	public boolean getBeingTugged() {
		return false;
	}

}
