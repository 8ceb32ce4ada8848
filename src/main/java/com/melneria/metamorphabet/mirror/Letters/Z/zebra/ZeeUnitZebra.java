/*
 * Animates a Z letter as a zebra head whose shape, tilt, twist and mouth all respond to touch and
 * to ear motion. The initializer loads eight Bezier forms and chains them: five tilt forms make a
 * sequence, the sequence is blended with the intro form, and the blend feeds the model that
 * `ZebraRender` and `ZebraDecorations` draw from. The touch handler calls `onPress` and
 * `onRelease` by name; they start and end a drag on a two-node inverse-kinematics chain.
 * `stepActive` advances the chain, the twist oscillator, and the awake, mouth, eye and ear
 * counters, then rebuilds the base form. It leaves `_openProg` and `_maxHeadTwist` for
 * `renderActive` to read.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zebra;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Z.zebra.model.MouthOpenFormHandler;
import com.melneria.metamorphabet.mirror.Letters.Z.zebra.model.ZeeModelZebra;
import com.melneria.metamorphabet.mirror.Letters.Z.zebra.render.ZebraDecorations;
import com.melneria.metamorphabet.mirror.Letters.Z.zebra.render.ZebraRender;
import com.melneria.metamorphabet.mirror.Letters.Z.zees.ZeeUnitLetter;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.inKin.InKinChain;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleAngleOscillator;
import com.melneria.metamorphabet.mirror.shared.util.CounterWithVariation;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupBlended;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupSequence;
import com.melneria.metamorphabet.mirror.util.counters.BounceCounter;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class ZeeUnitZebra extends ZeeUnitLetter {
	
	public static final int SEGS_PER_STRIPE = 3;

	/**
	 * Full twist range in radians. `stepActive` spreads it evenly from -MAX_TWIST/2 to
	 * +MAX_TWIST/2.
	 */
	private static final double MAX_TWIST = 1.3962634015954636;
	
	private static final boolean RENDER_INKIN_CHAIN = false;
	
	/**
	 * Point index on `topInner` at segment 1. It bounds the inner mouth edge and the corner
	 * webbing, which are drawn only while the mouth is open.
	 */
	private int _maxMouthIndex;
	private ZeeModelZebra _model;
	
	//--rendering
	private ZebraRender _render;
	/**
	 * Owns the ears, eye, teeth and the other decorative parts; its ear velocity feeds back into
	 * the neck chain and the head twist.
	 */
	private ZebraDecorations _decoration;
	private DepthContainer _decorationLayerBack;
	private DepthContainer _decorationLayerMid;
	private DepthContainer _decorationLayerFore;
	
	//--form tilting
	private MouthOpenFormHandler mouthOpenFormHandler;
	/**
	 * Five forms ordered from down to up. A prog of 0.5 lands on the middle entry, `bezGroupBase`,
	 * which is the untilted pose.
	 */
	private BezierGroupSequence _tiltGroup;
	/**
	 * Blends the intro form with the tilt sequence by `_inflateProg`. Every form change reaches
	 * the model through `updateBaseForm` on this group.
	 */
	private BezierGroupBlended _finalFormGroup;
	
	private PointGroup _finalPointGroup;
	
	/**
	 * Reused each render: a copy of the frame transform with the neck's Y rotation inserted.
	 */
	private ThreeDeeTransform _tiltTrans;
	
	//--neck/head
	private SimpleAngleOscillator _headTwistOscillator;
	private double initTwistPos;
	private CGPoint flapOriginHead;
	private CGPoint flapOriginNeck;
	/**
	 * Stepped toward a mouth target; each change of sign in its prog plays a teeth clack.
	 */
	private BounceCounter _mouthOpenCounter;
	//using inkin for neck
	private InKinChain _inkinChain;
	private ThreeDeePoint _inkinAnchor;
	private Shape _inkinTraceLayer;
	private double _initDragDistX;
	/**
	 * Decided at press. It picks which chain node is dragged and whether horizontal drag adds head
	 * twist.
	 */
	private boolean _draggingNose;
	private double _neckTouchIndex; //spine index below which a touch counts as dragging the nose/mouth rather than the rest of the head
	
	private TouchHandler _touchHandler;
		
	/**
	 * Points on `topOuter` at or before this index get the full head twist; points after
	 * `_endTwistIndex` get none.
	 */
	private int _initTwistIndex;
	private int _endTwistIndex;
	
	private boolean _isAwake; //wake should stick, sleep shouldn't unless reset
	/**
	 * Runs the 25-step wake-up animation once `_isAwake` is set.
	 */
	private ProgCounter _awakeCounter;
	
	private double _maxHeadTwist;
	
	/**
	 * Last `awakeProg` applied. A change in `awakeProg` triggers a form rebuild and a new teeth
	 * reveal.
	 */
	private double _teethRevealProg;
	
	private boolean _isInflating;
	private double _inflateProg;
	
	/**
	 * Scales tilt, twist, neck rotation and mouth motion. A value of 1 is full motion; blinking is
	 * allowed only at exactly 1.
	 */
	private double _zoomThrottle;
	
	/**
	 * Mouth prog last applied. 0.5 is neutral, and above 0.505 the mouth counts as open.
	 */
	private double _openProg;
	
	private CounterWithVariation _earTwitchDelay;
	/**
	 * Minimum absolute ear velocity that counts as a tug.
	 */
	private double _earTugThresh;
	private boolean _earTuggingEnough;
	/**
	 * Set again only after the ear stops being tugged, so one long tug counts once.
	 */
	private boolean _earReleasedSinceLastTug;
	private int _earTuggingEnoughCount;
	
	private boolean _eyeActive;
	ProgCounter _eyeActiveCounter;
	
	private boolean _mouthHasBeenTouched;
	private boolean _mouthHasChattered;
	
	//============================================================================
	public ZeeUnitZebra() {}
	
	/**
	 * Only an exact `ZeeUnitZebra` initializes here; a subclass must call `initializeZeeUnitZebra`
	 * itself.
	 */
	public ZeeUnitZebra(ThreeDeePoint aPt, double thickness, PointSet staticPtSet, Palette pal, Invoker onZebraEyeTouch) {
		if (getClass() == ZeeUnitZebra.class) {
			initializeZeeUnitZebra(aPt, thickness, staticPtSet, pal, onZebraEyeTouch);
		}
	}
	
	/**
	 * Order matters here. The paths are prepared before any form uses them, the render needs the
	 * model, and the decorations need the render's half caps. `_finalFormGroup` is reset to 0
	 * before the model's first update, so the zebra starts in its intro form.
	 */
	protected void initializeZeeUnitZebra(ThreeDeePoint aPt, double thickness, PointSet staticPtSet, Palette pal, Invoker onZebraEyeTouch) {
		super.initializeZeeUnitLetter(aPt, thickness, staticPtSet, pal.getColor("face.black"), pal.getColor("side.black"), pal.getColor("shadow"));
		
		//--prepping paths
		BezierGroup bezGroupIntro = prepPath(DataManager.getWeightedBezierGroup("Z_zebraIntro"));
		BezierGroup bezGroupSleep = prepPath(DataManager.getWeightedBezierGroup("Z_zebraSleep"));
		BezierGroup bezGroupBase = prepPath(DataManager.getWeightedBezierGroup("Z_zebraBase"));
		BezierGroup bezGroupOpen = prepPath(DataManager.getWeightedBezierGroup("Z_zebraOpen"));
		BezierGroup bezGroupUpA = prepPath(DataManager.getWeightedBezierGroup("Z_zebraUpA"));
		BezierGroup bezGroupUpB = prepPath(DataManager.getWeightedBezierGroup("Z_zebraUpB"));
		BezierGroup bezGroupDownA = prepPath(DataManager.getWeightedBezierGroup("Z_zebraDownA"));
		BezierGroup bezGroupDownB = prepPath(DataManager.getWeightedBezierGroup("Z_zebraDownB"));
		
		mouthOpenFormHandler = new MouthOpenFormHandler(bezGroupBase, bezGroupSleep, bezGroupOpen);
		
		_tiltGroup = new BezierGroupSequence(new CustomArray<BezierGroup> (new BezierGroup[] {bezGroupDownB, bezGroupDownA, bezGroupBase, bezGroupUpA, bezGroupUpB }));
		_finalFormGroup = new BezierGroupBlended(bezGroupIntro, _tiltGroup);
		_tiltGroup.setProg(0.5);
		_finalFormGroup.setProg(0.0);
		
		_model = new ZeeModelZebra(bezGroupBase);
		
		// Point index at segment 5 of `btmOuter`, passed to the render as its bottom knockout
		// point.
		int btmKnockoutIndex = bezGroupBase.getPath("btmOuter").getPointIndexForSegIndex(5);
		_render = new ZebraRender(aPt, _model, thickness, pal, 0, btmKnockoutIndex);
		
		_decoration = new ZebraDecorations(aPt, _model, _render, thickness, onZebraEyeTouch, pal, this, _render.getHalf(0).cap, _render.getHalf(1).cap);
		
		BezierPath outerPath = bezGroupBase.getPath("topOuter");
		_initTwistIndex = outerPath.getPointIndexForSegIndex(4);
		_endTwistIndex = outerPath.getPointIndexForSegIndex(5);
		
		BezierPath innerPath = bezGroupBase.getPath("topInner");
		_maxMouthIndex = innerPath.getPointIndexForSegIndex(1);
		_finalPointGroup = PointGroup.makeFromWeightedBezierGroup(_finalFormGroup);
		_finalFormGroup.setProg(0.0);
		_model.updateBaseForm(_finalFormGroup);
		
		// Starts at 0.5 with target 0.5. `stepActive` clamps it to 0..1 and maps 0.5 to zero twist
		// when the throttle is 0.
		_headTwistOscillator = new SimpleAngleOscillator(0.5, 0, 0.05, 0.95);
		_headTwistOscillator.setTarget(0.5);
		
		_mouthOpenCounter = new BounceCounter(0.1, 0.8);
		
		flapOriginHead = Point2d.match(flapOriginHead, Point2d.getTempPoint(100, 300));
		flapOriginNeck = Point2d.match(flapOriginNeck, Point2d.getTempPoint(0, 0));
		
		// The Invokers find `onPress` and `onRelease` by name, so renaming those private methods
		// breaks touch input.
		_touchHandler = new TouchHandler(this, TouchInterface.fromDisplayObjectSet(_render.getTouchForms(), _render.getTouchDepthForm()), new Invoker(this, "onPress", false, 1), new Invoker(this, "onRelease", false, 1), "ZeeUnitZebra");
		_touchHandler.setTranslator(_touchTranslator);
		
		_tiltTrans = new ThreeDeeTransform();
		
		//------INKIN chain for neck
		_inkinAnchor = aPt;
		// Base at (0,0) with two nodes of length 350 and 140, both starting at PI/2.
		// `getPositionNodesIncludingBase` therefore yields three points, indices 0 to 2.
		_inkinChain = new InKinChain(0, 0);
		//---head
		_inkinChain.addNode(350, Math.PI/2);
		//---neck
		_inkinChain.addNode(140, Math.PI/2);
		
		_inkinChain.springFactor = 0.02;
		_inkinChain.gravMag = 0;
		_inkinChain.initMomentumDrag(0.03, 0.95, 1, 2);
		_inkinChain.bendVelLimit = Math.PI/8;
			
		// Midpoint between the point indices of inner segments 1 and 2; for indices 12 and 24 it
		// is 18. Spine hits below it drag the nose.
		_neckTouchIndex = Globals.blendFloats(innerPath.getPointIndexForSegIndex(1), innerPath.getPointIndexForSegIndex(2), 0.5);
		
		_awakeCounter = new ProgCounter(25);
		
		_teethRevealProg = 0;
		_decoration.setTeethReveal(0);
		_zoomThrottle = 1;

		// Draws the intro form, matching `_inflateProg` of 0.
		_render.updateForm(0);
	
		//---activity counters
		_earTwitchDelay = new CounterWithVariation(120, 300);
		_earTugThresh = 0.05;
		_earTuggingEnough = false;
		_earReleasedSinceLastTug = true;
		_earTuggingEnoughCount = 0;
		
		_eyeActive = false;
		_eyeActiveCounter = new ProgCounter(30);
	}
	
    @Override
    protected boolean customHitTest (double ix, double iy, boolean shapeFlag) {
    	CustomArray<Shape> touchForms = _render.getTouchForms();
		for (int n = 0, len = touchForms.getLength(); n < len; n++) {
			DisplayObject form = (DisplayObject) touchForms.get(n);
			if (form.hitTestPoint(ix, iy, shapeFlag)) return true;
		}
		return false;
	}
	
	@Override
	protected void renderStatic(ThreeDeeTransform trans) {
		_render.customLocate(trans);
		_render.updateRender(trans);
	}
	
	@Override
	public void setShadowTint(double prog) {
		prog = Curves.easeOut(prog);
		Globals.setObjectTint(_render.frontLayer, _shadowColor, prog / 2);
		Globals.setObjectTint(_render.outerSideLayer, _shadowColor, prog / 2);
	}
	
	@Override
	public void addNestedMidLayers(DepthContainer shell) {
		shell.addChild(_render.outerSideLayer);
	}
	
	@Override
	public void addNestedForeLayers(DepthContainer shell) {
		shell.addChild(_render.frontLayer);
	}
	
	/**
	 * Reads the nearest spine index to the touch. For example, with `_neckTouchIndex` 18, a hit at
	 * index 10 drags node 1 (the nose) and records the starting drag offset used for twist; a hit
	 * at 25 drags node 0.
	 */
	private void onPress(TouchTracker touch) {
		CGPoint touchCoords = touch.getCoords();
	   	initTwistPos = _headTwistOscillator.getPos();
	   	int spineHitIndex = _model.getNearestSpineIndexToPoint(touchCoords);
		_draggingNose = spineHitIndex < _neckTouchIndex;
		_initDragDistX = getDragDistX(touchCoords);
	   	_inkinChain.initDrag(touchCoords, _draggingNose ? 1 : 0);
	}
	
	/**
	 * Rotates the touch offset from node 1 into the frame of the segment between nodes 1 and 2,
	 * and returns its x component. The result measures drag along that segment's direction, not
	 * screen x.
	 */
	private double getDragDistX(CGPoint touchCoords) {
		CustomArray<Vector2d> nodePosArr = _inkinChain.getPositionNodesIncludingBase();
		double endSegAngle = Globals.getAngleBetweenPoints(nodePosArr.get(2).toPoint(), nodePosArr.get(1).toPoint());
		return Point2d.rotate(Point2d.subtract(touchCoords, nodePosArr.get(1).toPoint()), -endSegAngle).x;
	}
	
	private void onRelease(TouchTracker touch) {
		_inkinChain.endDrag();
	}
	
	//----------------------------------------------------------------
	private BezierGroup prepPath(BezierGroup group) {
		// The guide path is removed so it is never treated as part of the form.
		if (group.getPath("guide") != null) {
			group.removePath(group.getPath("guide")); 
		}
		group.roundDistroToScale(3);
		
		// The single `inner` path is split into `btmInner` and a cloned `topInner`. The
		// constructor reads `topInner` and the model reads the bottom inner nodes.
		BezierPath innerPath = group.getPath("inner");
		if (innerPath != null) {
			innerPath.label = "btmInner";
			BezierPath topPath = innerPath.cloneThis();
			topPath.label = "topInner";
			group.addPath(topPath);
		}
		return group;
	}
	
	
	/**
	 * Takes effect on the next `stepActive`, which applies `_inflateProg` and clears the flag.
	 */
	public void setInflate(double formProg) {
		_inflateProg = formProg;
		_isInflating = true;
	}
	
	@Override
	public void setActiveMode() {
		if (isActiveMode()) return;
		super.setActiveMode();
		
		addBgClip(_render.bgLayer);
		
		_decorationLayerBack = insertDecorationLayer(_decoration.aftParts);
		addBgClip(_render.outerSideLayer);
		_decorationLayerMid = insertDecorationLayer(_decoration.midParts);
		addBgClip(_render.frontLayer);
		
		_decorationLayerFore = insertDecorationLayer(_decoration.foreParts); 
		CustomArray<DisplayObject> forePieces = _decoration.forePieces;
		for (int n = 0, len = forePieces.getLength(); n < len; n++) {
			DisplayObject piece = forePieces.get(n);
			_decorationLayerFore.addFgClip(piece);
		}
	}
	public void setTouchActive (boolean boo) { _touchHandler.setActive(boo, true); _decoration.setTouchActive(boo); }
	public void setEyeTouchActive (boolean boo) {_decoration.setEyeTouchActive(boo);}
	
	/**
	 * Adds a new container to this unit first, then fills it, so it sits above everything added
	 * before it.
	 */
	private DepthContainer insertDecorationLayer(CustomArray<? extends DisplayObject> partArray) {
		DepthContainer layer = new DepthContainer();
		addBgClip(layer);
		for (int n = 0, len = partArray.getLength(); n < len; n++) {
			DisplayObject part = (DisplayObject) partArray.get(n);
			layer.addBgClip(part);
		}
		return layer;
	}
	
	@Override
	protected void stepActive() {
		// While a touch is held, the chain follows it. In nose drag, each 1 unit of extra drag
		// along the segment adds -0.000025 twist velocity; dragging 200 units further adds -0.005.
		if (_touchHandler.isEngaged()) {
			CGPoint touchCoords = _touchHandler.getCoords();
			_inkinChain.updateDragCoords(touchCoords);
			if (_draggingNose) {
				double dragDistX = getDragDistX(_touchHandler.getCoords());
				_headTwistOscillator.addVel(-(dragDistX - _initDragDistX) * 0.000025);
			}
		}	
		_inkinChain.step();
		
		_headTwistOscillator.step();
		// Keeps the twist oscillator inside 0..1.
		_headTwistOscillator.runWalls(0, 1, 0);
		double mouthProg = 0;
		double awakeProg = 0;
		if (_isAwake) {
			if (!_awakeCounter.getIsComplete()) {
				_awakeCounter.step();
				// During the wake animation the mouth prog tops out at 0.5, so `mouthIsOpen` stays
				// false until the animation completes.
				awakeProg = Curves.easeOut(Curves.scurve(_awakeCounter.getProg()));
				mouthProg = awakeProg / 2;
			} else {
				boolean activateMouthFromTouch = _decoration.mouthIsBeingTouched();
				if (activateMouthFromTouch) _mouthHasBeenTouched = true;
				awakeProg = 1;
				double lastMouthCounterProg = _mouthOpenCounter.getProg();
				// A mouth touch drives the counter to 1; otherwise the absolute ear velocity,
				// passed through `Globals.zeroToOne`, sets the target.
				_mouthOpenCounter.stepToTarget(activateMouthFromTouch ? 1 : Globals.zeroToOne(Math.abs(_decoration.getEarTransmitVel())));
				double mouthCounterProg = _mouthOpenCounter.getProg();
				// A negative product means the counter crossed zero between steps; only crossings
				// that are not touch-driven clack. A clack after any earlier mouth touch marks
				// chattering.
				if ((lastMouthCounterProg * mouthCounterProg < 0) && !activateMouthFromTouch) {
					Globals.fireSoundWithVolAndThreshold("zebra.teeth.clack", Math.abs(_mouthOpenCounter.getVel()) * 5, 0.01);
					if (_mouthHasBeenTouched) _mouthHasChattered = true;
				}
				// At throttle 0 the mouth stays at 0.5. Otherwise it moves away from 0.5 by half
				// the curved counter value times the throttle.
				mouthProg = 0.5 + Curves.scurve(mouthCounterProg) / 2 * _zoomThrottle;
			}
			
		}
		if (_eyeActive && !_eyeActiveCounter.getIsComplete()) {
			_eyeActiveCounter.step();
			_decoration.setEyeOpen(Curves.easeOut(_eyeActiveCounter.getProg()));
		}
		// Blinking waits for the eye-open animation and full throttle.
		_decoration.allowBlink = _eyeActiveCounter.getIsComplete() && _zoomThrottle == 1;
		
		boolean wasTuggingEnough = _earTuggingEnough;
		_earTuggingEnough = Math.abs(_decoration.getEarTransmitVel()) > _earTugThresh;
		if (!_earReleasedSinceLastTug && !_decoration.earBeingTugged()) _earReleasedSinceLastTug = true;
		// Counts a tug only on the step velocity first crosses the threshold, and only if the ear
		// was let go since the last counted tug.
		if (_earReleasedSinceLastTug && (!wasTuggingEnough && _earTuggingEnough)) {
			_earTuggingEnoughCount ++;
			_earReleasedSinceLastTug = false;
		}
			
		// While asleep, `awakeProg` stays 0, matching the initial `_teethRevealProg`. The teeth
		// are updated only while waking and once on reaching 1, or when `setInflate` was called.
		if (_isInflating || awakeProg != _teethRevealProg) {
			_isInflating = false;
			_tiltGroup.setProg(0.5);
			if (awakeProg != _teethRevealProg) {
				_teethRevealProg = awakeProg;
				setOpenProg(mouthProg);
				_finalFormGroup.setProg(_inflateProg);
				_model.updateBaseForm(_finalFormGroup);
				_decoration.setTeethReveal(awakeProg);
			} else {
				_finalFormGroup.setProg(_inflateProg);
				_model.updateBaseForm(_finalFormGroup);
			}
			_decoration.setIntro(_inflateProg);
			_render.setOuterCurveProg(_inflateProg);
		}
		
		//--update tilt group prog based on inkin angle
		double tiltAng = - Globals.getAngleDiff(_inkinChain.getCurrRelativeAngle(1), Math.PI/2);
		double headTiltFactor = tiltAng / (Math.PI / 6) * _zoomThrottle + 0.5;
		_tiltGroup.setProg(headTiltFactor);
		// The mouth shape is applied to the tilt group before the blend reaches the model, so the
		// model sees tilt and mouth together.
		setOpenProg(mouthProg);
		_finalFormGroup.setProg(_inflateProg);
		_model.updateBaseForm(_finalFormGroup);
	
		//headTwist stuff
		_maxHeadTwist = Globals.blendFloats(-MAX_TWIST / 2, MAX_TWIST / 2, Globals.blendFloats(0.5, Curves.scurve(_headTwistOscillator.getPos()), _zoomThrottle));
		
		_render.setTwist(_initTwistIndex, _endTwistIndex, _maxHeadTwist);
		
		//render and updating
		_model.step();
	
		double earTransmitVel = 0;
		// Random ear twitches run only while untouched. A twitch feeds negative velocity into the
		// neck this same step.
		if (!_touchHandler.isEngaged()) {
			_earTwitchDelay.step();	
			if (_earTwitchDelay.getIsComplete()) {
				_earTwitchDelay.reset();
				double twitchStrength = Globals.randomRange(0.8);
				int i = Math.random() < 0.5 ? -1 : 1;
				_decoration.twitchEar(twitchStrength, i);
				earTransmitVel += -twitchStrength;
			}
		}
		//--controlling inkinChain node
		_decoration.step();
		earTransmitVel += _decoration.getEarTransmitVel();
		// Ear motion turns neck node 0 and pushes the head twist in the direction reported by the
		// decorations.
		_inkinChain.addNodeAngleVel(0, -earTransmitVel * 0.0015);
		_headTwistOscillator.addVel(0.002 * earTransmitVel * _decoration.earTwistDir());
		
		double tiltVel = _inkinChain.getTotalAngleMotion();
		// The movement sound's channel follows the sign of the chain's total angle motion.
		Globals.rollingSoundWithThresholdAndChannel("zebra.move", Math.abs(tiltVel) * 10, 0.005, tiltVel > 0 ? 1 : 0);
	}
	
	private void setOpenProg(double openProg) {
		_openProg = openProg;
		// Reshapes the tilt group directly; callers must refresh `_finalFormGroup` and the model
		// afterwards for it to show.
		mouthOpenFormHandler.applyToGroup(_tiltGroup, openProg);
	}
	
	private double getHeadTwist() {
		return _maxHeadTwist;
	}
	
	public double getTwistAtIndex (int i) {
		// Full twist up to `_initTwistIndex`, none beyond `_endTwistIndex`, and a curved falloff
		// between. With 10 and 20, index 15 gets `scurve(0.5)` times the maximum.
		return i <= _initTwistIndex ? _maxHeadTwist : (i > _endTwistIndex ? 0 : Curves.scurve(1 - (i - _initTwistIndex) / (double) (_endTwistIndex - _initTwistIndex)) * _maxHeadTwist);
	}
	
	public double getTwistXAtIndex (int i) {
		// Twisted points pivot on the head center x. Points past the end of the twist region
		// report 0.
		return i <= _initTwistIndex ? getHeadTwistCenterX() : (i > _endTwistIndex ? 0 : _model.getBtmNodesInner().getPoint(i).x);
	}
	
	private double getHeadTwistCenterX() {
		return _model.getBtmNodesInner().getPoint(_initTwistIndex).x;
	}
	
	@Override
	protected void renderActive(ThreeDeeTransform trans) {
		super.renderActive(trans);
		//-----neck rotation
		double neckAng = _inkinChain.getCurrRelativeAngle(0) - Math.PI/2;
		_tiltTrans.matchTransform(trans);
		_tiltTrans.insertRotation(Globals.roteY(_zoomThrottle * neckAng));
		
	
		//--render fx
		_render.customLocate(_tiltTrans);
		
		// Drawing uses state set by `stepActive`: the inflate prog, the twist and the open mouth
		// prog.
		_render.updateForm(_inflateProg);
		_render.updateRender(_tiltTrans);
		_decoration.customRenderWithHeadTwist(_tiltTrans, getHeadTwist(), getHeadTwistCenterX(), mouthIsOpen());
	
		if (mouthIsOpen()) {
			_render.drawInnerMouthEdge(_maxMouthIndex);
			_render.drawMouthCornerWebbing(_maxMouthIndex, _decoration.getTopTeeth(), _decoration.getBottomTeeth());
		}
	}
	
	private void renderInkinChain(ThreeDeeTransform trans) {
		Globals.tempThreeDeePoint.setAnchor(_inkinAnchor);
		Globals.tempThreeDeePoint.x = _inkinChain.baseCoords.x;
		Globals.tempThreeDeePoint.z = _inkinChain.baseCoords.y;
		Globals.tempThreeDeePoint.customLocate(trans);
		
		Graphics g = _inkinTraceLayer.graphics;
		g.clear();
		g.lineStyle(3, 0xFF0000);
		g.moveTo(Globals.tempThreeDeePoint.vx, Globals.tempThreeDeePoint.vy);
				
		Vector2d nodeA = _inkinChain.getPositionNodesIncludingBase().get(1);
		Globals.tempThreeDeePoint.x = nodeA.x;
		Globals.tempThreeDeePoint.z = nodeA.y;
		Globals.tempThreeDeePoint.customLocate(trans);
		g.lineTo(Globals.tempThreeDeePoint.vx, Globals.tempThreeDeePoint.vy);
		
		Vector2d nodeB = _inkinChain.getPositionNodesIncludingBase().get(2);
		Globals.tempThreeDeePoint.x = nodeB.x;
		Globals.tempThreeDeePoint.z = nodeB.y;
		Globals.tempThreeDeePoint.customLocate(trans);
		g.lineTo(Globals.tempThreeDeePoint.vx, Globals.tempThreeDeePoint.vy);

	}
	
	private boolean mouthIsOpen() {
		// The threshold sits just above the neutral value 0.5, so small mouth movement does not
		// count as open.
		return _openProg > 0.505;
	}
	
	//-----START PASSTHRUS
	
	public void drawStripeToGraphics(int i, Graphics g, Graphics featherG, boolean featherTop, boolean featherRight, DisplayObject dispSpace) { _render.drawStripeToGraphics(i, g, featherG, featherTop, featherRight, dispSpace); }
	
	public PointSet getTopStripePoints(int i, int numCurvePts, CurveHandler distroHandler) { return _render.getTopStripePoints(i, numCurvePts, distroHandler); }
	
	public ZebraDecorations getDecorations () { return _decoration; }
	
	/**
	 * Reports completion of the wake counter, not `_isAwake`, so it stays false during the wake-up
	 * animation.
	 */
	public boolean isAwake() { return _awakeCounter.getIsComplete(); }
	/**
	 * Skips the animation by jumping the counter to complete; `stepActive` then sees full
	 * wakefulness immediately.
	 */
	public void setAwake() { 
		if (_isAwake) return; 
		_isAwake = true; 
		_awakeCounter.setProg(1); 
		_render.setMouthColorsToActive();		
	}
	/**
	 * Clears wakefulness so a later `wakeUp` or `setAwake` can run again.
	 */
	public void resetAwake() { _awakeCounter.reset(); _isAwake = false; }
	
	/**
	 * Starts the wake animation, which `stepActive` then steps. A jolt nudges neck node 1.
	 */
	public void wakeUp(boolean doJolt) {
		if (_isAwake) return;
		_isAwake = true;
		_render.setMouthColorsToActive();
		Globals.fireSound("zebra.awaken");
		if (doJolt) {
			_inkinChain.addNodeAngleVel(1, Math.PI / 64);
		}
	}
	
	public void throttleMotion(double val) {
		_zoomThrottle = val;
	}
	
	public void pruneOutOffscreenSides(DisplayObject dispObj) { _render.pruneOutOffscreenSides(dispObj); }
	
	/**
	 * Needs `setActiveMode` first, since `_decorationLayerFore` is created there. Every child
	 * except the fore layer is tinted, then every fore child except the eye, so only the eye keeps
	 * its color.
	 */
	public void fadeAllButEye (int bgColr, double prog) {
		for (int n = 0, len = getNumChildren(); n < len; n++) {
			if (getChildAt(n) != _decorationLayerFore) {
				Globals.setObjectTint(getChildAt(n), bgColr, prog);
			}
		}
		for (int n = 0, len = _decorationLayerFore.getNumChildren(); n < len; n++) {
			if (_decorationLayerFore.getChildAt(n) != _decoration.getEye()) {
				Globals.setObjectTint(_decorationLayerFore.getChildAt(n), bgColr, prog);
			}
		}
	}
	
	/**
	 * Number of distinct ear tugs counted by `stepActive`.
	 */
	public int earIsTuggedEnoughCount() {
		return _earTuggingEnoughCount;
	}
	
	/**
	 * Touch on the eye is enabled at once; the eye-open animation is stepped by `stepActive`.
	 */
	public void activateEye() {
		_decoration.setEyeTouchActive(true);
		_eyeActive = true;
	}
	
	/**
	 * True once the mouth has clacked from ear motion after being touched at least once.
	 */
	public boolean mouthHasChatteredSinceTouch() { return _mouthHasChattered; }
	
	public void setMouthTouchActive() { _decoration.setMouthTouchActive(); }
}
