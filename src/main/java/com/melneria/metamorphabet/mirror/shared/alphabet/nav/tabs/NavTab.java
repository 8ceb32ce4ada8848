/*
 * Base navigation tab: a sprite that moves through four states (init, active, expanded, exploded),
 * driven by per-frame counters and by touch input. Touches arrive through the touch handler in
 * onTouch, which either fires the first-click callback or queues an explode request. step then
 * advances the counters, fires the second-click callback once expansion has finished, and drops an
 * expansion that is never confirmed once the give-up counter runs out. stepAndRender eases each
 * counter's progress and, when a fraction changed, render blends alpha, rotation, position and
 * halo offset across the four states. Each class in the chain initializes only when it is the
 * concrete class, and subclasses fill the drawing hooks.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.shared.alphabet.nav.NavElementTween;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class NavTab extends Sprite {

	/**
	 * Per-state values indexed 0 init, 1 active, 2 expand, 3 explode; render and getRoteVal blend
	 * through them in that order.
	 */
	FloatArray _alphas;
	FloatArray _rotations;
	/**
	 * Holds the last eased active, expand and explode fractions seen by needsRedraw; starting at
	 * -1 makes the first non-negative fractions count as a change.
	 */
	FloatArray _state;
	
	protected ProgCounter _activeCounter;
	protected ProgCounter _expandCounter;
	protected ProgCounter _explodeCounter;
	/**
	 * Measures how long an expansion may wait for a second touch before step cancels it.
	 */
	protected ProgCounter _giveupCounter;
	
	protected NavElementTween _positionTween;
	protected NavElementTween _haloOffsetTween;
	protected Point3d _currPos;
	
	/**
	 * Holds the explode progress at which a touch landed on the form during the explode, or -1
	 * when none has.
	 */
	public double postExplodeTouchAtFrac;
	
	TouchHandler _touchHandler;
	String _destKey;
	Invoker _onFirstClickCallBack;
	Invoker _onSecondClickCallBack;
	
	boolean _isActive;
	boolean _isExpanding;
	boolean _isExploding;
	/**
	 * Set by a touch or a long drag while expanding; step turns it into the second-click callback
	 * only after the expand counter completes.
	 */
	boolean _explodePending;
	
	protected boolean _forceUpdateFlag;
	
	private double _expandRate;
	private double _giveUpRate;
	
	protected int _haloColor;
	protected int _iconColor;
	
	private CGPoint _initTouchCoords;
	
	
	public NavTab() {
		// Subclasses run their own initialize method instead, so fields they set first, such as a
		// bezier group, already exist when buildForms runs.
		if (getClass() == NavTab.class) {
			initializeNavTab();
		}
	}


	protected void initializeNavTab() {
		initializeSprite();
		_positionTween = new NavElementTween();
		_haloOffsetTween = new NavElementTween();
		// buildForms runs before the counters below exist, so an override must not use them.
		buildForms();
		_activeCounter = new ProgCounter(10);
		_expandCounter = new ProgCounter(10);
		_explodeCounter = new ProgCounter(10);
		 _giveupCounter = new ProgCounter(300);
		postExplodeTouchAtFrac = -1;
		
		_alphas = new FloatArray(1, 1, 1, 1);
		_rotations = new FloatArray(0, 0, 0, 0);
		
		_state = new FloatArray(-1, -1, -1);
		// The handler reaches onTouch by name through the Invoker, so that method must keep its
		// name.
		_touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(this), new Invoker(this, "onTouch", false, 1), null);
		_touchHandler.setPickup(false);
		_touchHandler.setSticky(true);
		_touchHandler.setReserve(true);
		
		_expandRate = 1.;
		_giveUpRate = 1.;
		
	}
	
	protected void buildForms() {
		
	}
	
	public void setCallbackKey(String key) {
		_destKey = key;
	}
	
	
	public void makeVisible(boolean boo) {
		
		setVisible(boo);
	}
	
	public void setActiveProgress(double prog) {
		_activeCounter.setProg(prog);
	}
	
	public void setCallbacks(Invoker onFirstClickCallBack, Invoker onSecondClickCallBack) {
		_onFirstClickCallBack = onFirstClickCallBack;
		_onSecondClickCallBack = onSecondClickCallBack;
	}
	
	
	public void makePersistent(boolean boo) {
		// Both callbacks must already be set through setCallbacks, or this throws a
		// NullPointerException.
		_onFirstClickCallBack.preserve = boo;
		_onSecondClickCallBack.preserve = boo;
	}
	
	
	public void arrange(double tabX, double tabY) {
		//nothing at this level
	}
	
	
	public void initTimers(double activeCounterLength,double expandCounterLength, double explodeCounterLength) {
		_activeCounter.maxVal = activeCounterLength;
		_expandCounter.maxVal = expandCounterLength;
		_explodeCounter.maxVal = explodeCounterLength;
	}
	
	public void setOrientation(Point3d initOffset, Point3d activeOffset, Point3d expandOffset, Point3d explodeOffset) {
		_positionTween.setOffsets(initOffset, activeOffset, expandOffset, explodeOffset);
		// Snaps the current position to a copy of the init offset, so the tab starts at rest and
		// the caller's point object is not stored.
		_currPos = Point3d.match(_currPos, Point3d.copy(initOffset));
	}
	
	
	public void setHaloOffsets(Point3d initOffset, Point3d activeOffset, Point3d expandOffset, Point3d explodeOffset) {
		_haloOffsetTween.setOffsets(initOffset, activeOffset, expandOffset, explodeOffset);
		resetHalo();
	}
	public void resetHalo() {
		//placeholder in this class
	}
	public void setHaloColor(int colr) {
		_haloColor = colr;
	}

	
	/**
	 * Returns every flag and counter to rest without moving _currPos or changing the touch
	 * handler's active state.
	 */
	public void reset() {
		_isExpanding = false;
		_isExploding = false;
		_isActive = false;
		_explodePending = false;
		postExplodeTouchAtFrac = -1;
		_activeCounter.reset();
		_expandCounter.reset();
		_explodeCounter.reset();
		_giveupCounter.reset();
		setHaloVisible(false);
	}	
	
	
	public void setActive(boolean boo) {
		_isActive = boo;
		_touchHandler.setActive(boo);
	}
	public void setTouchActive(boolean boo) {
		_touchHandler.setActive(boo);
	}

	
	
	/**
	 * Unlike expand, this keeps the previous rates and does not reset the halo; turning it on
	 * restarts the give-up wait.
	 */
	public void setExpand(boolean boo) {
		_isExpanding = boo;
		if (_isExpanding) {
			_giveupCounter.reset();
		}
	}
	
	

	public void onTouch(TouchTracker touchObj) {
		
		// Stored so that step can measure how far an engaged touch has dragged.
		_initTouchCoords = Point2d.match(_initTouchCoords, touchObj.getCoords());
		if (_isActive) {
		
			// An active tab that is not expanding fires the first-click callback with itself. One
			// that is expanding but not exploding queues an explode. The last branch runs only
			// while the tab is both expanding and exploding. A tab that is exploding but no longer
			// expanding takes the first branch.
			if (!_isExpanding) {
				_onFirstClickCallBack.addObj(this);
				_onFirstClickCallBack.invokeAndClear();
			} else if ((_isExpanding || expandComplete()) && !_isExploding) {
				_explodePending = true;
			} else if (_isExploding) {
				if (touchHitsForm(touchObj)) {
					postExplodeTouchAtFrac = _explodeCounter.getProg();
				}
			}
		}
	}
	
	
	protected boolean touchHitsForm(TouchTracker touchObj) {
		//placeholder in this class
		return false;
	}
	
	/**
	 * Only sets the flag; step then drives the explode counter forward, and only reset clears it.
	 */
	public void explode() {
		_isExploding = true;
	}
	
	
	public void expand() {
		expand(1,1);
	}
	public void expand(double expandRate) {
		expand(expandRate,1);
	}
	/**
	 * The rates scale how fast step advances the expand and give-up counters.
	 */
	public void expand(double expandRate, double giveupRate) {
		_isExpanding = true;
		_expandRate = expandRate;
		_giveUpRate = giveupRate;
		resetHalo();
	}
	
	
	/**
	 * Applies an s-curve and then ease-out; subclasses may override each of these three.
	 */
	public double easeActiveProg(double prog) {
		return Curves.easeOut(Curves.scurve(prog));
	}
	public double easeExpandProg(double prog) {
		return Curves.easeOut(Curves.scurve(prog));
	}
	public double easeExplodeProg(double prog) {
		return Curves.easeOut(Curves.scurve(prog));
	}
	
	
	public void stepAndRender() {
		step();
		double activeFrac = easeActiveProg(_activeCounter.getProg());
		double expandFrac = easeExpandProg(_expandCounter.getProg());
		double explodeFrac = easeExplodeProg(_explodeCounter.getProg());
		// When the force flag is set, short-circuiting skips needsRedraw, so _state keeps the
		// older fractions and the next frame may redraw again.
		if (_forceUpdateFlag || needsRedraw(activeFrac, expandFrac, explodeFrac)) {
			render(activeFrac, expandFrac, explodeFrac);
			_forceUpdateFlag = false;
		}
	}
	
	protected void step() {
		//touch behavior
		if (_touchHandler.isEngaged() && _isExpanding && !_isExploding) {
			CGPoint touchCoords = _touchHandler.getCoords();
			// A drag of more than 80 units from where the touch started counts as a second touch.
			if (Point2d.getMag(Point2d.subtract(_initTouchCoords, touchCoords)) > 80) {
				_explodePending = true;
			}
		}
		// The request stays queued until the expand counter completes, so a quick second touch is
		// delivered only when the expand animation ends.
		if (_explodePending && _expandCounter.getIsComplete()) {
			_explodePending = false;
			_onSecondClickCallBack.addObj(this);
			_onSecondClickCallBack.invokeAndClear();
			
		}
		
		//timers and expand/explode state
		if (_isExpanding && !_isExploding) {
			_giveupCounter.step(_giveUpRate);
			if (_giveupCounter.getIsComplete()) {
				_isExpanding = false;
				_giveupCounter.reset();
			}
		} else {
			_giveupCounter.reset();
		}
		_activeCounter.booStep(_isActive);
		// When not expanding, the counter steps at the negative reverse rate, rewinding the
		// expansion.
		_expandCounter.step(_isExpanding ? _expandRate : getExpandReverseRate());
		_explodeCounter.booStep(_isExploding);
	}
	
	protected double getExpandReverseRate() {
		return -0.667;
	}
	
	
	protected boolean isGrowing() {
		// True while active and either expanding or with the expand counter at or below zero; the
		// paper halo uses it to decide whether to grow.
		return ((_isActive) && (_isExpanding || !(_expandCounter.currVal > 0)));
	}
	
	
	
	public void render(double activeFrac, double expandFrac, double explodeFrac) {
		// Each stage blends from the previous result toward the next state's value, so the expand
		// and explode fractions take over from the earlier stages as they rise.
		double alphaVal = Globals.blendFloats(_alphas.get(0), _alphas.get(1), activeFrac);
		alphaVal = Globals.blendFloats(alphaVal, _alphas.get(2), expandFrac);
		alphaVal = Globals.blendFloats(alphaVal, _alphas.get(3), explodeFrac);
		
		double roteVal = getRoteVal(activeFrac, expandFrac, explodeFrac);

		
		_currPos = Point3d.match(_currPos, deriveCurrPos(activeFrac, expandFrac, explodeFrac)); //order matters here

		
		Point3d haloOffset = getHaloOffset(activeFrac, expandFrac, explodeFrac);
		
		// Both calls below read the position updated above.
		renderHalo(_currPos, haloOffset, true);
		
		updateIcon(_currPos, alphaVal, roteVal); 
	}
	
	protected double getRoteVal(double activeFrac, double expandFrac, double explodeFrac) {
		double roteVal = Globals.blendFloats(_rotations.get(0), _rotations.get(1), activeFrac);
		roteVal = Globals.blendFloats(roteVal, _rotations.get(2), expandFrac);
		roteVal = Globals.blendFloats(roteVal, _rotations.get(3), explodeFrac);
		return roteVal;
		
	}
	
	protected Point3d getHaloOffset(double activeFrac, double expandFrac, double explodeFrac) {
		return _haloOffsetTween.getPosAtProg(activeFrac, expandFrac, explodeFrac);
	}
	
	protected Point3d deriveCurrPos(double activeFrac, double expandFrac, double explodeFrac) {
		return _positionTween.getPosAtProg(activeFrac, expandFrac, explodeFrac);
	}
	
	protected boolean needsRedraw(double activeFrac, double expandFrac, double explodeFrac) {
		// Compares exactly with the previous frame; the new fractions are stored even when nothing
		// changed.
		boolean redrawFlag = (_state.get(0) != activeFrac || _state.get(1) != expandFrac || _state.get(2) != explodeFrac);
		_state.set(0, activeFrac);
		_state.set(1, expandFrac);
		_state.set(2, explodeFrac);
		return redrawFlag;
	}
	
	
	protected void renderHalo(Point3d pos, Point3d tabOffset, boolean doMasking) {
		// A halo z of 0 hides the halo; otherwise z times 50 is the radius, e.g. 0.5 gives 25.
		if (tabOffset.z == 0) {
			setHaloVisible(false);
		} else {
			setHaloVisible(true);
			redrawHalo(pos.x + tabOffset.x, pos.y + tabOffset.y, tabOffset.z * 50, getHaloColor(), doMasking);
		}
	}
	
	protected void updateShape(Shape shape, Point3d pos, double alphaVal, double roteVal) {
		// z serves as both the uniform scale and the visibility test, and rotation goes from
		// radians to degrees, so pi/2 becomes 90.
		shape.setVisible(pos.z > 0);
		shape.alpha = alphaVal;
		shape.setRotation((roteVal / Math.PI) * 180);
		shape.setX(pos.x);
		shape.setY(pos.y);
		shape.setScaleX(pos.z);
		shape.setScaleY(pos.z);
	}
	
	
	protected Shape makeFormFromBezierGroup(BezierGroup bezGroup, int colr) {
		Shape shape = new Shape();
		bezGroup.drawWithPointDistro(shape.graphics, colr);
		return shape;
	}
	
	public void setIconColor(int colr) {
		_iconColor = colr;
	}
	public int getIconColor() {
		return _iconColor;
	}
	
	protected void updateIcon(Point3d pos, double alphaVal, double roteVal) {
		//placeholder in this class
	}
	
	protected int getHaloColor() {
		return _haloColor;
	}
	
	protected void setHaloVisible(boolean boo) {
		//placeholder in this class
	}
	protected void redrawHalo(double posX, double posY, double rad, int colr, boolean doMasking) {
		//placeholder in this class
	}
	
	public boolean isActive() {
		return _isActive;
	}
	public boolean isExpanding() {
		return _isExpanding;
	}
	public boolean isExploding() {
		return _isExploding;
	}
	public boolean expandComplete() {
		return _expandCounter.getIsComplete();
	}
	public boolean explodeComplete() {
		return _explodeCounter.getIsComplete(); 
	}
	public double getActiveProg() {
		return _activeCounter.getProg(); 
	}
	public double getExpandProg() {
		return _expandCounter.getProg(); 
	}
	public double getExplodeProg() {
		return _explodeCounter.getProg(); 
	}
	public void overrideExplodeLength(double val) {
		_explodeCounter.maxVal = val; 
	}
	public double getScaleFromExpand() {
		// Gives the current z relative to the fully active and expanded z: with the corner tab's
		// expanded z of 1.5, a current z of 0.9 gives 0.6. An expanded z of 0 yields infinity or
		// NaN.
		return _currPos.z / _positionTween.getPosAtProg(1, 1, 0).z;
	}
	public CGPoint getInitExplodePos() {
		// Uses the position at full active and expand with no explode, where the explosion starts.
		Point3d pos3d = _positionTween.getPosAtProg(1,1,0);
		return Point2d.getTempPoint(pos3d.x, pos3d.y); 
	}
	public CGPoint getCurrPos() {
		return Point2d.getTempPoint(_currPos.x, _currPos.y);
	}
	public String getDestKey() {
		return _destKey; 
	}
	
	
	/**
	 * The indices match the four states blended in render.
	 */
	public void setAlphas(double initAlpha, double activeAlpha, double expandAlpha, double explodeAlpha) {
		_alphas.set(0, initAlpha);
		_alphas.set(1, activeAlpha);
		_alphas.set(2, expandAlpha);
		_alphas.set(3, explodeAlpha);
	}
	public void setRotations(double initRote, double activeRote, double expandRote, double explodeRote) {
		_rotations.set(0, initRote);
		_rotations.set(1, activeRote);
		_rotations.set(2, expandRote);
		_rotations.set(3, explodeRote);
	}

}
