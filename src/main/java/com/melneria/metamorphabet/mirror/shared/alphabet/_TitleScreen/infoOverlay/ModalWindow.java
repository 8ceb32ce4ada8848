/*
 * Base for dialogs run by ModalWindowManager. It holds a fixed logical size, a maximum scale and a
 * list of buttons whose touch state is switched together. The manager drives setScale during the
 * appear animation and polls closeFlag on each step.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Sprite;

public class ModalWindow extends Sprite {

	public boolean closeFlag;
	protected double _w, _h, _maxScl;
	protected CustomArray<InfoButtonParent> _buttons;

	public ModalWindow() {

	}

	public ModalWindow(double w, double h, double maxScl) {
		// The initializer runs only for an exact ModalWindow; subclasses call
		// initializeModalWindow from their own initializer, so it runs once.
		if (getClass() == ModalWindow.class) {
			initializeModalWindow(w, h, maxScl);
		}
	}

	protected void initializeModalWindow(double w, double h, double maxScl) {
		super.initializeSprite();
		_buttons = new CustomArray<InfoButtonParent>();
		_w = w;
		_h = h;
		_maxScl = maxScl;
	}

	public double getWidth() {
		return _w;
	}

	public double getHeight() {
		return _h;
	}

	public void step() {

	}

	public void setScale(double val) {
		// As val rises from 0 to 1, the scale moves from 0.75 toward the full _maxScl and alpha
		// equals val.
		double scl = Globals.blendFloats(0.75, 1, val) * _maxScl;
		setScaleX(scl);
		setScaleY(scl);
		alpha = val;
	}

	public void setPos(double xVal, double yVal) {
		setX(xVal);
		setY(yVal);
	}

	public boolean onTouch(CGPoint coords) {
		return hitTestPoint(coords.x, coords.y, false);
	}

	public void setTouchActive(boolean b) {
		int count = _buttons.getLength();
		for (int i = 0; i < count; i++) {
			InfoButtonParent btn = _buttons.get(i);
			btn.setTouchActive(b);
		}
	}
}
