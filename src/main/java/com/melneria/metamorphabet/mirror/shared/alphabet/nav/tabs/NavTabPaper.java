/*
 * Paper-style tab that draws a flat icon, plus an inner form and its shadow inside a PaperHole
 * halo. Construction builds the shapes through buildForms and then moves the icon to the bottom of
 * the child list. Each render first runs the base blending, which places the icon at its
 * active-state position and steps the halo. It then moves the inner form and its shadow through
 * the expand and explode states, using the icon's rotation. The shape builders here return empty
 * shapes for subclasses to replace.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class NavTabPaper extends NavTab {
	
	protected Shape _iconShape;
	protected Shape _innerForm;
	protected Shape _innerFormShadow;
	protected Shape _iconShadow;
	
	PaperHole _haloShape;

	protected int _bgColor;
	
	public NavTabPaper() {
		if (getClass() == NavTabPaper.class) {
			initializeNavTabPaper();
		}
	}
	
	protected void initializeNavTabPaper() {
		initializeNavTab();
		// Child index 0 puts the icon beneath the halo and its inner layer.
		setChildIndex(_iconShape, 0);
	}
	
	
	protected void buildForms() {
		
		_iconShape = buildIcon(0xffffff);
		
		_innerForm = buildInnerForm(0xffffff);
		_innerFormShadow = buildInnerFormShadow(0x000000);
		
		_haloShape = new PaperHole();
		
		addChild(_iconShape);
		addChild(_haloShape);
		
		// The shadow is added first so that it draws beneath the inner form.
		_haloShape.innerLayer.addChild(_innerFormShadow);
		_haloShape.innerLayer.addChild(_innerForm);
		
	}
	
	
	protected boolean touchHitsForm(TouchTracker touchObj) {
		CGPoint coords = touchObj.getGlobalCoords();
		// Tests the touch's global coordinates against the inner form.
		return (_innerForm.hitTestPoint(coords.x, coords.y, true));
	}
	
	
	public void reset() {
		// Inner forms are reset before the base reset hides the halo.
		resetInnerForms();
		super.reset();
	}
	
	protected boolean needsRedraw(double activeFrac, double expandFrac, double explodeFrac) {
		// super runs first so its stored fractions update every frame; any expansion forces a
		// render, and with it the halo step in redrawHalo, on every frame.
		return (super.needsRedraw(activeFrac, expandFrac, explodeFrac) || expandFrac > 0);
	}
	
	protected Shape buildIcon(int colr) {
		return new Shape();
	}
	

	protected void updateIcon(Point3d pos, double alphaVal, double roteVal) {
		Globals.setObjectColor(_iconShape, getIconColor());
		double activeFrac = easeActiveProg(_activeCounter.getProg());
		
		// The icon uses only the active fraction, so it stays at its active position while the
		// inner form travels through expand and explode.
		updateShape(_iconShape, deriveCurrPos(activeFrac, 0.0, 0.0), alphaVal, roteVal);
	}
	
	public void onIconColorManualUpdate() {
		Globals.setObjectColor(_iconShape, getIconColor());
	}
	
	protected Shape buildInnerForm(int colr) {
		return new Shape();
	}
	
	
	protected Shape buildInnerFormShadow(int colr) {
		return new Shape();
	}
	
	
	protected void resetInnerForms() {
		
	}
	
	
	protected void updateInnerForms() {
		double explodeFrac = easeExplodeProg(_explodeCounter.getProg());
		double expandProg = easeExpandProg(_expandCounter.getProg());
		double explodeProg = easeExplodeProg(getExplodeProg());
		
		// The inner form is always fully active and follows the current expand and explode
		// progress.
		Point3d innerPos =  deriveCurrPos(1.0, expandProg, explodeFrac);
		
		// The icon's rotation goes back to radians because updateShape converts it to degrees,
		// which needs updateIcon to have run first.
		updateShape(_innerForm, innerPos, 1.0, (_iconShape.getRotation() / 180) * Math.PI);
		ShortCuts.matchClips(_innerFormShadow, _innerForm);
		// floatProg runs from 0.3 to 1 as expandProg goes from 0 to 1. At 0 the shadow shifts
		// (1.5, 3) with alpha 0.34; at 1 it shifts (5, 10) with alpha 0.2. The alpha drops to 0
		// once explodeProg reaches 0.5.
		double floatProg = 0.7 * expandProg + 0.3;
		CGPoint floatOffset = getShadowFloatOffset(floatProg);
		_innerFormShadow.setX(_innerFormShadow.getX() + floatOffset.x);
		_innerFormShadow.setY(_innerFormShadow.getY() + floatOffset.y);
		_innerFormShadow.alpha = (0.2 + (1.0 - floatProg) * 0.2) * (1.0 - Math.min(explodeProg * 2, 1.0));
	}
	
	
	protected CGPoint getShadowFloatOffset(double floatProg) {
		return Point2d.getTempPoint(5.0 * floatProg, 10.0 * floatProg);
	}
	
	
	public void render(double activeFrac, double expandFrac, double explodeFrac) {
		// Inner forms update after the base render so they read the icon's new rotation.
		super.render(activeFrac, expandFrac, explodeFrac);
		updateInnerForms();
		
	}
	
	protected int getBgColor() {
		return _bgColor;
	}
	
	protected Point3d getHaloOffset(double easedActiveFrac, double easedExpandFrac, double easedExplodeFrac) {
		//fractions are recomputed from the counters; explode uses easeOut only, without the s-curve
		double activeFrac = easeActiveProg(_activeCounter.getProg());
		double expandFrac = easeExpandProg(_expandCounter.getProg());
		double explodeFrac = Curves.easeOut(_explodeCounter.getProg());
		return _haloOffsetTween.getPosAtProg(activeFrac, expandFrac, explodeFrac);
	}
	
	
	protected void setHaloVisible(boolean boo) {
		_haloShape.setVisible(boo);
	}
	
	
	public void resetHalo() {
		// Reads _currPos, so setOrientation must run before setHaloOffsets or expand. The halo
		// restarts at the tab position plus its init offset.
		Point3d _haloPos = _haloOffsetTween.getPosAtProg(0.0,0.0,0.0);
		double posX = _currPos.x + _haloPos.x;
		double posY = _currPos.y + _haloPos.y;
		_haloShape.reset(posX, posY);
	}
	
	
	protected void redrawHalo(double posX, double posY, double rad, int colr, boolean doMasking) {
		// isGrowing tells the halo whether to grow; _bgColor is not assigned in these classes, so
		// it stays 0 unless a subclass sets it.
		_haloShape.step(posX, posY, isGrowing(), rad);
		_haloShape.updateRender(colr, getBgColor(), doMasking);
	}


}
