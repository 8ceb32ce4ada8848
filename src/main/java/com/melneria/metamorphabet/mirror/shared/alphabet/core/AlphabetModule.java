/*
 * Hosts one screen of the alphabet app as a sprite, with a background shape and a centred content
 * container that subclasses draw into. setOrientation must run before drawBg, because it copies
 * the frame size that the background fill uses. Subclasses override the empty lifecycle hooks and
 * use the shared helpers: palette lookups, one-shot event flags held by an EventTracker, and named
 * progress counters created on first use. Menu icon changes go out through an Invoker callback
 * that the owner registers.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.core;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.shared.misc.EventTracker;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class AlphabetModule extends Sprite {

	protected double _frameW, _frameH;
	protected Shape _bg;
	protected Sprite _contentShell;
	protected Palette _palette;
	private int _activeBgColor;

	private Invoker _onIconUpdate;
	
	public boolean moduleCompleteFlag;
	protected TypedHash<ProgCounter> tempCounterHash;
	protected EventTracker eventTracker;
	
	public AlphabetModule() {
		// The setup runs here only when this exact class is built, so a subclass must call
		// initializeAlphabetModule itself.
		if (getClass() == AlphabetModule.class) {
			initializeAlphabetModule();
		}
	}

	protected void initializeAlphabetModule() {
		super.initializeSprite();
		_bg = new Shape();
		_contentShell = new Sprite();
		// _bg is added before _contentShell, so the content sits above the background in child
		// order.
		addChild(_bg);
		addChild(_contentShell);
		moduleCompleteFlag = false;
		tempCounterHash = new TypedHash<ProgCounter>();
		eventTracker = new EventTracker();
	}
	
	public int getBgColor() {
		return _activeBgColor ;
	}
	/**
	 * Fills from (0,0) to the stored frame size, so the rectangle has zero area until
	 * setOrientation has run. The colour is also kept for getBgColor and getPortalBgColor.
	 */
	protected void drawBg(final int colr) {
		_activeBgColor = colr;
		final Graphics g = _bg.graphics;
		g.clear();
		g.beginFill(colr);
		g.drawRect(0, 0, _frameW, _frameH);
	}
	 
	public void setPalette(final Palette pal) {
		_palette = pal;
	}
	
	
	/**
	 * Registers this module as FrameBounds' stage, then takes its size. Centring the content shell
	 * makes the shell's origin the middle of the frame.
	 */
	public void setOrientation() {
		FrameBounds.stageRef = this;
		_frameW = FrameBounds.width;
		_frameH = FrameBounds.height;
		
		_contentShell.setX(_frameW/2);
		_contentShell.setY(_frameH/2);
	}

	public void initMain() {
	}

	public void initBehaviors() {
	}

	public void metaStep() {
	}

	public boolean stepModuleComplete() {
		return false;
	}

	/**
	 * The position is measured from the top-right corner: with a width of 1024 it is (1024-38, 40)
	 * = (986, 40).
	 */
	public CGPoint getLinkPortalPosition() {
		return Point2d.getTempPoint(FrameBounds.width - AlphabetSettings.PORTAL_OFFSET_X, AlphabetSettings.PORTAL_OFFSET_Y);
	}
	
	
	/**
	 * All palette helpers dereference _palette, so setPalette must be called before any of them.
	 */
	protected Palette getPalette(final String palName) {
		return _palette.getPalette(palName);
	}
	protected Palette getMasterPalette() {
		return _palette;
	}
	
	protected int getColor(final String colrName) {
		return _palette.getColor(colrName);
	}
	
	protected void addColor(final String name, final int colr) {
		_palette.addColor(name, colr);
	}
	


	public void setFade(final double frac, final int destColr) {
		Globals.setObjectTint(_contentShell, destColr, frac);
	}

	public void setContentZoom(final double zoomScl) {
		_contentShell.setScaleX(zoomScl);
		_contentShell.setScaleY(zoomScl);
	}

	/**
	 * The offsets are relative to the frame centre, so (0,0) restores the position that
	 * setOrientation set. Zoom scaling is left untouched.
	 */
	public void setSlideOffset(final double xVal, final double yVal) {
		_contentShell.setX(FrameBounds.width / 2 + xVal);
		_contentShell.setY(FrameBounds.height / 2 + yVal);
	}

	
	
	
	//event tracker accessors:
	
	
	protected void clearEvents() {
		eventTracker.clearEvents();
	}
	protected void markEvent(final String flagName) {
		eventTracker.markEvent(flagName);
	}
	protected boolean checkEvent(final String flagName) {
		return eventTracker.checkEvent(flagName);
	}
	
	protected boolean passFlag(final String flagName) {
		return eventTracker.passFlag(flagName);
	}
	protected void raiseFlag(final String flagName) {
		eventTracker.raiseFlag(flagName);
	}
	protected void dropFlag(final String flagName) {
		eventTracker.dropFlag(flagName);
	}
	protected boolean checkFlag(final String flagName) {
		return eventTracker.checkFlag(flagName);
	}
	
	
	//counters:
	
	protected double stepCounter(final String progName, final double maxVal) {
		return stepCounter(progName, maxVal, 1.0);
	}
	/**
	 * The counter is created on first use with the given max. If a later call passes a different
	 * max, the current progress value is read first and applied again after the change, so the
	 * counter keeps its place. Example: a counter with max 10 at progress 0.5 that is called with
	 * max 20 stays at 0.5 and then steps.
	 */
	protected double stepCounter(final String progName, final double maxVal, final double stepSize) {
		if ( !tempCounterHash.containsKey(progName)) {
			tempCounterHash.addObject(progName, new ProgCounter(maxVal));
		}
		final ProgCounter tempCounter = tempCounterHash.getObject(progName);
		if (tempCounter.maxVal != maxVal) {
			final double prog = tempCounter.getProg();
			tempCounter.maxVal = maxVal;
			tempCounter.setProg(prog);
		}
		tempCounter.step(stepSize);
		return tempCounter.getProg();
	}
	protected boolean stepCounterToComplete(final String progName, final int maxVal) {
		return stepCounterToComplete(progName, maxVal, 1.0);
	}
	protected boolean stepCounterToComplete(final String progName, final int maxVal, final double stepSize) {
		// Exact equality with 1.0 is required, so this depends on the counter reaching exactly 1.0
		// when it completes.
		if (stepCounter(progName, maxVal, stepSize) == 1.0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Once counterComplete reports true, this returns false without stepping. True comes back only
	 * from the call whose step completes the counter, until the counter is reset.
	 */
	protected boolean tripCounter(final String nm, final int maxCount) {
		if (counterComplete(nm)) {
			return false;
		} else {
			return stepCounterToComplete(nm, maxCount);
		}
	}

	
	/**
	 * Unknown names read as 0 and are not created; only stepCounter and setCounterProg add
	 * counters.
	 */
	protected double getCounterVal(final String progName) {
		if ( !tempCounterHash.containsKey(progName)) {
			return 0;
		}
		final ProgCounter tempCounter = tempCounterHash.getObject(progName);
		return tempCounter.currVal;
	}
	protected double getCounterProg(final String progName) {
		if ( !tempCounterHash.containsKey(progName)) {
			return 0;
		}
		final ProgCounter tempCounter = tempCounterHash.getObject(progName);
		return tempCounter.getProg();
	}
	protected boolean counterComplete(final String progName) {
		if ( !tempCounterHash.containsKey(progName)) {
			return false;
		}
		final ProgCounter tempCounter = tempCounterHash.getObject(progName);
		return tempCounter.getIsComplete();
	}
	
	
	protected void resetCounter(final String progName) {
		resetCounter(progName, -1);
	}
	/**
	 * -1 is a sentinel meaning keep the current max. Any other value resets with that as the new
	 * max. Unknown names are ignored.
	 */
	protected void resetCounter(final String progName, final double time) {
		if (tempCounterHash.containsKey(progName)) {
			final ProgCounter tempCounter = tempCounterHash.getObject(progName);
			if (time == -1) {
				tempCounter.reset();
			} else {
				tempCounter.resetWithMaxVal(time);
			}
		}
	}
	
	
	protected void setCounterProg(final String progName, final double prog) {
		if ( !tempCounterHash.containsKey(progName)) {
			// A counter created here has max 1, so a later stepCounter call with a different max
			// rescales it as described above.
			tempCounterHash.addObject(progName, new ProgCounter(1));
		}
		final ProgCounter tempCounter = tempCounterHash.getObject(progName);
		tempCounter.setProg(prog);
	}
	protected void setCounterComplete(final String progName) {
		setCounterProg(progName, 1.0);
	}
	
	
	
	//Portal bg color getter
	
	public int getPortalBgColor() {
		return _activeBgColor;
	}
	
	
	
	
	public void setMenuIconUpdateCallbackListener(final Invoker onIconUpdate) {
		_onIconUpdate = onIconUpdate;
	}
	
	/**
	 * Requires setMenuIconUpdateCallbackListener to have been called, because _onIconUpdate is
	 * used without a null check. The colour is added as an argument and the invoker then fires and
	 * is cleared.
	 */
	protected void showMenuIcon(final int colr) {
		_onIconUpdate.addInt(colr);
		_onIconUpdate.invokeAndClear();
	}
	
	protected void hideMenuIcon() {
		// -1 is passed instead of a colour, and the receiver treats it as the hide signal.
		_onIconUpdate.addInt(-1);
		_onIconUpdate.invokeAndClear();
	}
	
	
	
	public boolean isIdle() {
		return false;
	}
	

}
