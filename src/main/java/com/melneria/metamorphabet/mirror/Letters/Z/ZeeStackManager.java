/*
 * Shows a queue of nested zee units one pair at a time: the current outer letter, with the next
 * queued unit nested inside it. Units are added with addNestedZeeUnit and then begin activates
 * index 0. Each step inserts the inner unit once unzipping starts, runs an outro counter once the
 * outer is fully unzipped, and drives the outer's blow-away from it. When the counter completes,
 * the next index is activated. Touches from every unit arrive at onFormTouchCallback, which
 * forwards them to the external invokers and can set a pending flag that both speeds the outro and
 * reports the next outer.
 */
package com.melneria.metamorphabet.mirror.Letters.Z;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Z.zees.ZeeUnit;
import com.melneria.metamorphabet.mirror.Letters.Z.zees.ZeeUnitLetter;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class ZeeStackManager extends Sprite {
	
	//holder for a stack of nested zees, managing transitions between zees
	
	private boolean _nextFormActivationPending;

	/**
	 * Holds every unit ever added. removeQueuedItem takes units out of the queue but never out of
	 * this array.
	 */
	private CustomArray<ZeeUnit> _allUnits;
	
	/**
	 * The entry at currIndex is the outer zee and must be a ZeeUnitLetter. The entry at currIndex
	 * + 1 is the inner zee.
	 */
	CustomArray<ZeeUnit> _nestedUnitQueue;
	private ZeeUnitLetter _outerZee;
	private ZeeUnit _innerZee;
	/**
	 * Kept equal to the queue length: it is set on add and decremented on remove.
	 */
	private int _totalItems;
	public int currIndex;

	private double _thickness;
	/**
	 * Length of the outro counter. Each step advances it by 1 without a boost, and by up to 3 once
	 * the boost completes.
	 */
	final double TRANSITION_LENGTH = 90;

	private ThreeDeePoint _aPt;
	private boolean _innerZeeIsNested;

	private ProgCounter _outroCounter;
	private boolean _doingOutro;
	/**
	 * Short counter that ramps up the outro speed only while a tap has queued the next activation.
	 */
	private ProgCounter _blowAwayBoost;

	private Invoker _onFormTouch;
	private Invoker _onExternalFormTouchCallback;
	private Invoker _onTapPushCallback;
	
	public ZeeStackManager () { super(); }
	public ZeeStackManager(ThreeDeePoint aPt, double thickness, Invoker externalFormTouchInvoker, Invoker tapPushInvoker) {
		if (getClass() == ZeeStackManager.class) {
			initializeZeeStackManager(aPt, thickness, externalFormTouchInvoker, tapPushInvoker);
		}
	}
	protected void initializeZeeStackManager(ThreeDeePoint aPt, double thickness, Invoker externalFormTouchInvoker, Invoker tapPushInvoker) {
		super.initializeSprite();

		_nestedUnitQueue = new CustomArray<ZeeUnit>();
		_allUnits = new CustomArray<ZeeUnit>();
		
		_aPt = aPt;
		_thickness = thickness;
		
		_outroCounter = new ProgCounter(TRANSITION_LENGTH);
		
		_onExternalFormTouchCallback = externalFormTouchInvoker;
		_onTapPushCallback = tapPushInvoker;
		
		_blowAwayBoost = new ProgCounter(12);
		
		// resolved by name: onFormTouchCallback, two arguments
		_onFormTouch = new Invoker(this, "onFormTouchCallback", false, 2);
	}
	
	public void begin() {
		setActiveZee(0);
	}
	
	/**
	 * When the index advances by one, the old inner unit becomes the new outer. So the previous
	 * outer is first detached: its zipper touch is disabled, it is removed from display, and the
	 * inner is pulled out of it with its shadow tint reset.
	 */
	private void setActiveZee(int indx) {
		//configure the new activated zee
		//from the queue

		currIndex = indx;
		if (indx > 0) {
			_outerZee.setZipperTouchActive(false);

			removeChild(_outerZee);
			_outerZee.removeNestedZee(_innerZee);
			_innerZee.setShadowTint(0);
		}
		_outerZee = (ZeeUnitLetter)_nestedUnitQueue.get(indx);

		addChild(_outerZee);
		_outerZee.setActiveMode();
		_outroCounter.reset();
		_doingOutro = false;
		_innerZeeIsNested = false;
		
		// The next queued unit becomes the inner zee and is reset to its static state until
		// unzipping begins.
		_innerZee = _nestedUnitQueue.get(indx + 1); 
		_innerZee.initStaticState();
		// A tap on the fully unzipped previous outer set this flag. The external callback is now
		// fired with the newly active outer.
		if (_nextFormActivationPending) {
			_nextFormActivationPending = false;
			_onExternalFormTouchCallback.addObj(_outerZee);
			_onExternalFormTouchCallback.invokeAndClear();
		}
		_blowAwayBoost.reset();

	}
	public void addNestedZeeUnit(ZeeUnit unit) {
		_nestedUnitQueue.push(unit);
		_allUnits.push(unit);
		
		// Every unit shares the same touch invoker, so all touches route through
		// onFormTouchCallback.
		unit.setTouchCallback(_onFormTouch);
		_totalItems = _nestedUnitQueue.getLength();
	}
		
	
	/**
	 * Returns true when the touch is handled. A touch on the current outer is forwarded to the
	 * external callback. Any other touch counts only when the outer is fully unzipped: it is
	 * forwarded with its point to the tap-push callback and sets the pending flag. Otherwise it
	 * returns false.
	 */
	private boolean onFormTouchCallback(ZeeUnitLetter nestedUnit, CGPoint touchPt) {
		if (nestedUnit == _outerZee) {
			_onExternalFormTouchCallback.addObj(_outerZee);
			_onExternalFormTouchCallback.invokeAndClear();
			return true;
		}
		else if (_outerZee.isFullyUnzipped()) {
			_onTapPushCallback.addObj(touchPt);
			_onTapPushCallback.invokeAndClear();
			_nextFormActivationPending = true;
			return true; }
		return false;
	}

	
	public void step() {
		// The inner zee is inserted exactly once per cycle, on the first step with any unzip
		// progress.
		if (_outerZee.getUnzipProg() > 0 && !_innerZeeIsNested) {
			_innerZeeIsNested = true;
			_outerZee.insertNestedZee(_innerZee);
		}
		
		// The outro starts only once per cycle; _doingOutro is cleared again in setActiveZee.
		if (!_doingOutro && _outerZee.isFullyUnzipped()) {
			_doingOutro = true;
			_outroCounter.reset();
		}

		if (_doingOutro) {
			if (_nextFormActivationPending) {
				_blowAwayBoost.step();
			}
			// The easeOut of the boost adds up to 2 to the step size. With no pending tap, the
			// counter takes 90 steps; with the boost finished, it takes 30.
			_outroCounter.step(1 + Curves.easeOut(_blowAwayBoost.getProg()) * 2);
			double prog = _outroCounter.getProg();
			_outerZee.setBlowAway(prog);
			
			if (_outroCounter.getIsComplete()) {
				setActiveZee(currIndex + 1);
			}
		}

		_outerZee.step();
		// The inner zee is stepped only after it has been nested into the outer.
		if (_innerZeeIsNested) { _innerZee.step(); }
		
	}
	public void updateRender(ThreeDeeTransform trans) {
		
		_outerZee.updateRender(trans);
		
		if (_innerZeeIsNested) {
			// Clamped unzip progress weighs 0.7 and outro progress 0.3. For example, unzip 1 with
			// outro 0.5 gives 0.85, so the tint is 0.15, reaching 0 when the outro ends.
			double totalProg = Globals.zeroToOne(_outerZee.getUnzipProg()) * .7 + _outroCounter.getProg() * .3;
			_innerZee.setShadowTint(1 - totalProg);
			_innerZee.updateRender(trans);
		}
		
	}
	
	
	public double getCycleProg() {
		// Rises with unzipping, then falls back to 0 as the outro completes, eased by an S-curve.
		// For example, unzip 1 with outro 0.5 gives scurve(0.5).
		return Curves.scurve(_outerZee.getUnzipProg() * (1 - _outroCounter.getProg()));
	}
	
	public int getCurrIndex() { return currIndex; }
	public ZeeUnitLetter getCurrUnit() { return _outerZee; }
	
	public void removeQueuedItem(int i) {
		_nestedUnitQueue.splice(i, 1); _totalItems--; }
	
	public int numQueuedItems() { return _totalItems; }
	
	public CGPoint getZipperDragTug() { return _outerZee.getZipperDragTug(); }
	public boolean getZipperBeingTugged() { return _outerZee.getBeingTugged(); }
	
	public CGPoint zipperDragTug() {  return _outerZee.getZipperDragTug(); } 
	
	/**
	 * Clears and drops the shared touch invoker handed to the units.
	 */
	public void clearReferences() {
		Invoker.clearInvoker(_onFormTouch);
		_onFormTouch = null;
	}
	
}
