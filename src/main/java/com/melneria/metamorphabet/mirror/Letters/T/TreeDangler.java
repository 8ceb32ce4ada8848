/*
 * Models a bulb at a branch tip that a touch grows into a form, which then drags the branch tip
 * around. It moves from idle (bulb hit radius 50) to growing (no hits) to grown (container hit
 * test). setPalette must precede initForm, which reads the colours. configDangle,
 * setActivationCallback and setSoundEventName must precede stepping or growth, since step and
 * beginGrow use their values. Each step advances growth, weights the branch, reports the label and
 * progress through the callback, follows the branch end and applies drag force to the tip node.
 * The protected form hooks are mostly empty here; the base form is a white circle.
 */
package com.melneria.metamorphabet.mirror.Letters.T;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.Letters.T.tree.BranchModel;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class TreeDangler {

	private CustomArray<? extends DisplayObject> _activeSegs;
	protected ProgCounter _growCounter;
	
	/**
	 * At most one flag is true: beginGrow sets _isGrowing, and step swaps it for _isGrown once the
	 * counter completes.
	 */
	protected boolean _isGrown, _isGrowing;
	protected CGPoint _pos;
	protected double _facing;
	protected BranchModel _attachBranch;
	
	protected String _introEventName;
	
	private Invoker _onGrowCallback;
	protected TouchHandler _touchHandler;
	/**
	 * The offset from the tip node to the touch at first contact; dragging subtracts it so the tip
	 * keeps that offset from the finger.
	 */
	private CGPoint initTipRelCoords;
	private TouchHandler _activationTouchHandler;

	protected Palette _palette;
	private int _bulbShineColor;
	protected int _bgColor;
	private int _branchColor;
	
	public static final double BULB_RAD = 16;
	
	protected DepthContainer container;
	Shape bulbShine;
	Shape defaultForm;

	
	public TreeDangler() {
		if (getClass() == TreeDangler.class) {
			initializeTreeDangler();
		}
	}
	
	protected void initializeTreeDangler() {
		_pos = Point2d.match(_pos, Point2d.getTempPoint());
		_isGrown = false;
		_isGrowing = false;
		// Growth takes 50 counter steps.
		_growCounter = new ProgCounter(50);
	}
	
	public void setPalette(Palette pal, int bulbColr, int branchColr, int bgColr) {
		_palette = pal;
		_bgColor = bgColr;
		_bulbShineColor = bulbColr;
		_branchColor = branchColr;
	}
	
	public void initForm(DepthContainer formContainerClip, CustomArray<? extends DisplayObject> activeSegs) {
		container = formContainerClip;
		_activeSegs = activeSegs;
		bulbShine = new Shape();

		BezierPath bulbPath = DataManager.getWeightedBezierPath("T_treeBulbShine");
		bulbShine.graphics.beginFill(_bulbShineColor);
		bulbPath.drawWithPointDistro(bulbShine.graphics, true);
		
		// Two handlers start growth: the reserving, sticky tip handler hit-tests through
		// hitTestOverride, and the non-reserving pickup handler hits on activeSegs. Both need
		// initForm to run first.
		TouchInterface touchInt = new TouchInterface(new Invoker(this, "hitTestOverride", false, 3), TouchDepthHandler.displayDepth, container);
		_touchHandler = new TouchHandler(container, touchInt, new Invoker(this, "onTipTouch", false, 1), new Invoker(this, "onRelease", false, 1));
		_touchHandler.setReserve(true);
		_touchHandler.setSticky(true);
		_activationTouchHandler = new TouchHandler(container, TouchInterface.fromDisplayObjectSet(activeSegs, activeSegs.get(0)), new Invoker(this, "onActivationTouch", false, 1), null);
		_activationTouchHandler.setReserve(false);
		_activationTouchHandler.setSticky(false);
		_activationTouchHandler.setPickup(true);
		buildForm();
		setFormVisible(false);
		
		container.addFgClip(bulbShine);
	}
	
	
	public void setTouchActive(boolean boo) {
		_touchHandler.setActive(boo);
		_activationTouchHandler.setActive(boo);
	}
	
	protected boolean hitTestOverride(double tx, double ty) {
		return hitTestOverride(tx, ty, false);
	}
	protected boolean hitTestOverride(double tx, double ty, boolean shapeFlag) {
		// Idle tests the bulb, growing accepts nothing, and grown tests the whole container.
		return _isGrown ? formHitTest(tx, ty, shapeFlag) : _isGrowing ? false : bulbHitTest(tx, ty, shapeFlag);
	}
	
	protected boolean bulbHitTest(double tx, double ty, boolean shapeFlag) {
		double hitRad = 50;
		CGPoint localPos = container.globalToLocal(Point2d.getTempPoint(tx, ty));
		// The touch is converted to container-local coordinates and compared with _pos, the branch
		// end from the last step, using a radius of 50.
		return Point2d.distanceBetween(localPos, _pos) < hitRad ? true : false;
	}
	
	protected boolean formHitTest(double tx, double ty, boolean shapeFlag) {
		return container.hitTestPoint(tx, ty, shapeFlag);
	}
	
	protected void setFormVisible(boolean boo) {
		
	}
	
	public void postBranchesAdded() {
		container.updateDepths();
	}

	protected void onTipTouch(TouchTracker touch) {
		beginGrow();
		// For a touch at (110,60) with the tip at (100,50), the stored offset is (10,10).
		initTipRelCoords = Point2d.match(initTipRelCoords, Point2d.subtract(touch.getCoords(), _attachBranch.getTipNode().toPoint()));
	}
	protected void onActivationTouch(TouchTracker touch) {
		beginGrow();
	}
	public void beginGrow() {
		// Only the first call acts: it disables the activation handler, fires the intro sound and
		// shows the form, while the tip handler stays active for dragging.
		if ( ! _isGrowing && ! _isGrown) {
			_activationTouchHandler.setActive(false);
			_isGrowing = true;
			Globals.fireSound(_introEventName);
			setFormVisible(true);
		}
	}
	
	protected void onRelease(TouchTracker touch) {
	}
	
	
	public void configDangle(BranchModel attachBranch) {
		_attachBranch = attachBranch;
	}
	

	
	public void step() {
		
		// Completion is checked before stepping, so the step that completes the counter still runs
		// the growing branch; the switch to grown, with tint cleared and scale 1, happens on the
		// next step.
		if (_isGrowing && _growCounter.getIsComplete()) {
			_isGrowing = false;
			_isGrown = true;
			setFormTint(_branchColor, 0);
			Globals.clearObjectTint(container);
		setFormScale(1);
		}
		
		if (_isGrowing) {
			_growCounter.step();
			// While growing, branch weight follows the s-curve of progress, tint fades from 1 to 0
			// and scale follows progress; once grown, the weight stays at 1.
			_attachBranch.addWeight(Curves.scurve(_growCounter.getProg()));
			setFormTint(_branchColor, 1 - _growCounter.getProg());
			setFormScale(_growCounter.getProg());
		} else if (_isGrown) {
			_attachBranch.addWeight(1);
		}
		
		if (_isGrowing || _isGrown) {
			double growProg = _growCounter.getProg();
			// The callback receives the branch label and progress on every step from the start of
			// growth, including after completion.
			_onGrowCallback.addObj(_attachBranch.getLabel());
			_onGrowCallback.addFloat(growProg);
			_onGrowCallback.invokeAndClear();
		}
		
		// Position and facing follow the branch end on every step, even while idle.
		PointAnglePair coords = _attachBranch.getEndCoords();
		_pos.x = coords.pt.x;
		_pos.y = coords.pt.y;
		_facing = coords.ang;
		
		if (_isGrowing || _isGrown) {
			stepForm();
		}
		
		transferDragFromHandler(_touchHandler);
	}
	
	protected void setFormTint(int branchColor, double prog) {
		
	}
	
	
	protected void transferDragFromHandler(TouchHandler th) {
		if (th.isEngaged()) {
			Node tipNode = _attachBranch.getTipNode();
			// Force = 0.2 × (touch − offset − tip). With touch (130,60), offset (10,10) and tip
			// (100,50), that is 0.2 × (20,0) = (4,0).
			tipNode.addForce(Point2d.scale(Point2d.subtract(Point2d.subtract(th.getCoords(), initTipRelCoords), tipNode.toPoint()), 0.2));
		}
	}
	

	public void render() {
		
		double scl = _attachBranch.getBulbGrowth();
		double growScl = _growCounter.getProg();
		
		double bulbScl = 0.32;
		
		CGPoint tipPos = _attachBranch.getTipNode().toPoint();
		bulbShine.setX(tipPos.x);
		bulbShine.setY(tipPos.y);
		// Shine alpha is the branch's bulb growth times 1 − easeIn(3 × growth progress), passed
		// through zeroToOne; the easeIn argument reaches 1 at one third of growth.
		bulbShine.alpha = Globals.zeroToOne((1 - Curves.easeIn(growScl * 3)) * scl);

		bulbShine.setScaleX(bulbScl);
		bulbShine.setScaleY(bulbScl);
		
		if (_isGrowing || _isGrown) {
			renderForm();
		}
		
	}
	
	
	protected void buildForm() {
		defaultForm = new Shape();
		container.addFgClip(defaultForm);
		defaultForm.graphics.clear();
		// The base form is a white circle of radius 20 in the container, scaled by setFormScale
		// and moved to _pos by renderForm.
		defaultForm.graphics.beginFill(0xffffff);
		defaultForm.graphics.drawCircle(0, 0, 20);
	}
	
	protected void setFormScale(double growScl) {
		// Scale eases out from 0 at the start of growth to 1 at completion.
		double scale = Curves.easeOut(growScl);
		defaultForm.setScaleX(scale);
		defaultForm.setScaleY(scale);
	}
	
	protected void stepForm() {
		
	}
	
	protected void renderForm() {
		defaultForm.setX(_pos.x);
		defaultForm.setY(_pos.y);
	}
	


	public void setActivationCallback(Invoker onActivateCallback) {
		// This callback is invoked on every step once growth starts, so it must be set before
		// then.
		_onGrowCallback = onActivateCallback;
	}
	
	public boolean branchIsComplete() {
		return _attachBranch.isFullyGrown();
	}
	
	public boolean isGrown() {
		return _isGrown;
	}
	
	public void setSoundEventName(String tag) {
		// The name becomes tag + ".intro", which beginGrow fires.
		_introEventName = Globals.joinStrings(tag, ".intro");
	}
	
}
