/*
 * Shows one ModalWindow at a time on a shared modal layer over a full-frame tint, animating it in
 * and out with a progress counter stepped each frame. configWithModalLayer and
 * setActivationToggleCallback must run before activate, and activate does nothing until
 * setActive(true). A window closes when it sets closeFlag, when a touch lands outside it, or
 * through deactivateCurrentWindow; it then shrinks and is removed when the counter reaches 0. A
 * window activated while another is showing waits as the single pending window.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.StepManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class ModalWindowManager {

	private static boolean _active;
	private static boolean _windowActive;
	private static boolean _windowOnscreen;
	private static boolean _wasPending;
	private static Sprite _modalLayer;
	private static Shape _tintLayer;
	private static TouchHandler _modalTouchHandler;
	private static ProgCounter _appearCounter;
	private static Invoker _onActivate;
	private static ModalWindow _currWindow;
	private static ModalWindow _pendingWindow;
	private static int _pendingBgColor;

	public ModalWindowManager() {
		if (getClass() == ModalWindowManager.class) {
			initializeModalWindowManager();
		}
	}

	protected void initializeModalWindowManager() {
	}

	public static void configWithModalLayer(Sprite modalLayer) {
		_modalLayer = modalLayer;
		_tintLayer = new Shape();
		_modalLayer.addChild(_tintLayer);
		// The tint layer is the touch area, so touches on the darkened backdrop reach onTouch.
		_modalTouchHandler = new TouchHandler(_modalLayer,
				TouchInterface.fromDispObj(_tintLayer), new Invoker(
						ModalWindowManager.class, "onTouch", true, 1));
		_modalTouchHandler.setReserve(true);

		_appearCounter = new ProgCounter(10);

	}

	public static void activate(ModalWindow modalObject, int bgColr) {
		if (_active) {
			// Only one window can wait, so a newer request overwrites an earlier pending window
			// and its colour.
			if (_windowActive || _windowOnscreen) { // queue up a pending window
				_pendingWindow = modalObject;
				_pendingBgColor = bgColr;
			} else {
				Globals.fireSound("dialog.open");
				_windowActive = true;
				_windowOnscreen = true;
				_currWindow = modalObject;
				// The window starts almost at zero so the first steps grow it in; the toggle
				// callback then hears true and the tint is redrawn over the whole frame in bgColr.
				_currWindow.setScale(1e-5);
				_modalLayer.addChild(modalObject);
				_currWindow.setPos(FrameBounds.width / 2,
						FrameBounds.height / 2);
				_onActivate.addBool(true);
				_onActivate.invokeAndClear();
				_tintLayer.graphics.clear();
				_tintLayer.graphics.beginFill(bgColr, 1);
				_tintLayer.graphics.drawRect(0, 0, FrameBounds.width,
						FrameBounds.height);
				_modalTouchHandler.setActive(true);
				StepManager.addStepTarget(new Invoker(
						ModalWindowManager.class, "step", true, 0));
			}
		}
	}

	private static void step() {
		if (_windowActive) {
			if (_currWindow.closeFlag) {
				_currWindow.closeFlag = false;
				deactivateCurrentWindow();
			} else {
				_currWindow.step();
			}
		}
		// The counter moves toward full while the window is active and back toward 0 after it
		// closes. Once the counter is full and the window is active, this block is skipped.
		if (!_appearCounter.getIsComplete() || !_windowActive) {
			_appearCounter.step(_windowActive ? 1 : -1);
			double appearProg = Curves.easeOut(_appearCounter.getProg());
			_currWindow.setScale(appearProg);
			// transitioning keeps the tint fully opaque while a pending window waits and while
			// that window grows in, so the backdrop stays solid between two dialogs.
			boolean transitioning = (_pendingWindow != null)
					|| _wasPending && _windowActive;
			_tintLayer.alpha = (!transitioning ? appearProg : 1);
			if (_appearCounter.getIsComplete()) {
				_currWindow.setTouchActive(true);
			}
		}
		// removeCurrWindow clears _windowOnscreen before activate runs, so the pending window
		// takes the show branch instead of queuing itself again.
		if (_appearCounter.currVal == 0) {
			removeCurrWindow();
			if (_pendingWindow != null) {
				_wasPending = true;
				activate(_pendingWindow, _pendingBgColor);
				_pendingWindow = null;
				_pendingBgColor = 0xffffffff;
			} else {
				_wasPending = false;
			}
		}
	}

	/**
	 * This only starts the close; the window stays on the layer until step has shrunk it to 0.
	 */
	public static void deactivateCurrentWindow() {
		Globals.fireSound("dialog.close");
		_windowActive = false;
		_currWindow.setTouchActive(false);
	}

	private static void removeCurrWindow() {
		_modalLayer.removeChild(_currWindow);
		_currWindow = null;
		_onActivate.addBool(false);
		_onActivate.invokeAndClear();
		_modalTouchHandler.setActive(false);
		StepManager.removeStepTarget(new Invoker(ModalWindowManager.class,
				"step", true, 0));
		_windowOnscreen = false;
	}

	public static void setActivationToggleCallback(Invoker onModalWindowActivate) {
		_onActivate = onModalWindowActivate;
	}

	public static Sprite getModalLayer() {
		return _modalLayer;
	}

	public static void queueSimpleDialog(String s, Invoker linkCallback,
			Palette dialogPalette, int bgColr) {
		final double dialogScl = Globals.isPhoneOrPod ? 1.3 : 1.1;
		activate(new SimpleConfirmDialog(s, dialogPalette, linkCallback,
				dialogScl), bgColr);
	}

	public static void queueYesNoDialog(String s, Invoker onYes,
			Invoker onNo, Palette dialogPalette, int bgColr) {
		final double dialogScl = Globals.isPhoneOrPod ? 1.3 : 1.1;
		activate(new SimpleYesNoDialog(s, dialogPalette, onYes,
				onNo, dialogScl), bgColr);
	}

	/**
	 * An outside touch closes the window without running any of the window's own button callbacks.
	 */
	private static void onTouch(TouchTracker touch) {
		boolean hitsWindow = _currWindow.onTouch(touch.getGlobalCoords());
		if (!hitsWindow) {
			deactivateCurrentWindow();
		}
	}

	public static boolean windowIsOpen() {
		return _windowActive;
	}

	/**
	 * Turning the manager off while a window is active removes that window at once, runs the
	 * counter down to 0 and drops any pending window. A window that is already fading out is left
	 * to step.
	 */
	public static void setActive(boolean b) {
		_active = b;
		if (!_active && _windowActive) {
			deactivateCurrentWindow();
			removeCurrWindow();
			while (_appearCounter.currVal > 0) {
				_appearCounter.step(-1);
			}
			_pendingWindow = null;
		}
	}

}
