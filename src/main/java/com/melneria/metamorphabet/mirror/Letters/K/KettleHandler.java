/*
 * Wraps one Kettle and passes palette, touch, intro, outro and per-frame calls straight through to
 * it. The kettle is created only in initializeKettleHandler, so a handler built with the
 * no-argument constructor holds null until that runs. Each frame, stepAndRender advances, places
 * and then draws the kettle with the same transform.
 */
package com.melneria.metamorphabet.mirror.Letters.K;

import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.K.kettle.Kettle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class KettleHandler {
	Kettle _kettle;
	public KettleHandler() { } //throwaway
	public KettleHandler(ThreeDeePoint aPt, double scl, int bgColr) { //constructor
		//calling override
		if (getClass() == KettleHandler.class) {
			initializeKettleHandler(aPt, scl, bgColr);
		}
	}
	//initialization override
	protected void initializeKettleHandler(ThreeDeePoint aPt, double scl, int bgColr) {
		_kettle = new Kettle(aPt, scl, bgColr);
	}
	public Kettle getKettle() { return _kettle; }
	public void setPalette(Palette palette) {
		_kettle.setPalette(palette);
	}
	public boolean isReadyToTransform() {
		// Ready only when nothing is touching the kettle and its lid has come to rest.
		return !_kettle.isBeingTouched() && _kettle.lidIsSettled();
	}
	public void stepAndRender(ThreeDeeTransform trans) {
		_kettle.step(trans);
		_kettle.customLocate(trans);
		_kettle.customRender(trans);
	}
	public void setIntro(double frac) {
		_kettle.setIntro(frac);
	}
	public void setTouchActive(boolean boo) {
		_kettle.setTouchActive(boo);
	}
	
	public void beginOutro() {
		_kettle.lockDownLid();
	}
	public void setOutro(double frac) {
		_kettle.setOutro(frac);
	}
}
