/*
 * Runs the letter E module through five phases that it registers in order: the plain letter, an
 * egg pushed out of the letter's flap, the letter eating that egg, an elephant that roars and
 * walks, and a globe it walks on. Each frame, step() throttles the touch view sphere, advances the
 * form manager that blends the letter between named shapes, and then calls stepPhase, which drives
 * the init, step and end invokers registered in initPhases. stepFormManager chains form shifts as
 * each one completes. Named flags such as "swallowing", "swallowComplete", "isWalking" and
 * "advanceToEarth" carry state between touch callbacks and the per-frame steps. Shared fields such
 * as _currGlobeSpinVel, _elephantEarthAnchor and _viewTracker tie the walking, the globe render
 * and the camera together.
 */
package com.melneria.metamorphabet.mirror.Letters.E;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.DiscreteInstance;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.shared.util.DualBufferViewTracker;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupBlended;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_E extends LetterModule {
	private static final String LETTER_PHASE = "letter";
	private static final String EGG_PHASE = "egg";
	private static final String EAT_PHASE = "eat";
	private static final String ELEPHANT_PHASE = "elephant";
	private static final String EARTH_PHASE = "earth";
	/**
	 * Set to true in initBehaviors before _globeTotalRad is read, which selects a globe radius of
	 * 400 instead of 475.
	 */
	public static boolean DO_SMALL_EARTH;
	public static final double EGG_BOUNCE_SOUND_FACTOR = 0.1;
	public static final double EGG_ROLL_SOUND_FACTOR = 0.1;
	/**
	 * Multiplied by the globe's z velocity on a bounce before that value is sliced into the 0.001
	 * to 1.0 volume range.
	 */
	private final double EARTH_BOUNCE_SOUND_FACTOR = 0.1;
	
	public static final double EGG_RAD = 30;
	
	/**
	 * Signed speed passed to the elephant's walk each frame and clamped to plus or minus
	 * MAX_GLOBE_SPIN_VEL; it starts at 3 * 0.667, about 2.0.
	 */
	private double _currGlobeSpinVel;
	private double _globeTotalRad;
	/**
	 * Radius of the path the feet follow, 0.9473 of the full globe; with the small earth this is
	 * 400 * 0.9473 = 378.92.
	 */
	private double _globeWalkRad;
	private static final double MAX_GLOBE_SPIN_VEL = 25;
	/**
	 * Cruise speed starts at this fraction of ELEPHANT_WALK_SPEED and reaches the full speed as
	 * earthZoomOut progresses, so it goes from about 2.0 to 3.
	 */
	private static final double WALK_START_FRAC = 0.667;
	
	/**
	 * The tracker constants below are the walking-state endpoints; setViewTrackerShift blends
	 * toward them from tighter starting values.
	 */
	private static final double VIEW_TRACKER_DRAG = 0.95;
	private static final double VIEW_TRACK_BUFFER_INNER = 100;
	private static final double VIEW_TRACK_BUFFER_OUTER = 500;
	
	/**
	 * Added into every shiftZ call while walking and subtracted once from the letter centre in
	 * beginWalk.
	 */
	private static final double LETTER_CENTER_Z = 100;
	
	private LetterShapeManager _formManager;
	private BezierGroupBlended _breathingPath;
	private double _breathOsc;
	
	/**
	 * Passed to every beginShift; it becomes 1.0 when the second swallow completes and is reset to
	 * 0 on entering the elephant phase.
	 */
	private double _trunkBulgeVal;
	
	/**
	 * Returned by the elephant handler's step; a positive value makes stepElephantHandlerWalk play
	 * step sounds even without a new footstep.
	 */
	private double _elephantBounceStrength;
	
	private EggHandler _eggHandler;
	private ThreeDeePoint _elephantEarthAnchor;
	private ElephantHandler _elephantHandler;
	private EarthHandler _earthHandler;
	
	private DepthContainer _eggContainer;
	private boolean isRoaring;
	private DualBufferViewTracker _viewTracker;
	
	private final double BASE_VIEW_THROTTLE = 0.35;
	private final double INIT_VIEW_THROTTLE = 0.15;
	
	/**
	 * Increments on every roar-begin request, even when the roar form cannot start yet, so the
	 * loud or soft choice and the earth advance both depend on taps and not only on completed
	 * roars.
	 */
	private int _roarCount;
	
	private DiscreteInstance _roarSound;
	/**
	 * Times roars when sound is silent; the roar ends at progress 0.75, which is 45 of its 60
	 * frames.
	 */
	private ProgCounter _roarLengthAlias;
	private final static int ELEPHANT_GROW_LENGTH = 60;
	private static final double ELEPHANT_WALK_SPEED = 3;
	
	
	
	/**
	 * Indices 0 and 1 of the "main" path; those two corner points are pulled in by the flap
	 * thickness while the emitter shows.
	 */
	IntArray _flapCornerIndices;
	Shape traceLayer;
	
	
	public $_E()	{
		// initialize runs here only when the object is exactly $_E; when a subclass is
		// constructed, this constructor skips it.
		if (getClass() == $_E.class)	{
			initialize();
		}
	}
	
	protected void initialize()	{
		super.initializeLetterModule();
	}
	
	@Override
	public void initBehaviors()	{
		super.initBehaviors();
		DO_SMALL_EARTH = true;
		
		_breathOsc = 0;
		_trunkBulgeVal = 0;
		
		_flapCornerIndices = new IntArray(0, 1);
		
		DepthContainer teethContainerFore = new DepthContainer();
		
		
		
		_eggContainer = new DepthContainer();
		// The emitter is placed on the same flap corner points that updateLetterForm later
		// offsets, so the flap and the emitter stay aligned.
		_eggHandler = new EggHandler(_letter.anchorPoint, _eggContainer, util_E.getEmitterCornerPoints(_letter, _flapCornerIndices), getPalette("eggA"), getColor("letter.side"), getColor("letter.face"));
		_letter.fgLayer.addBgClip(_eggHandler.getEmitter());
		_letter.fgLayer.addBgClip(_eggContainer);
		
		// The teeth container is added after the egg layers and is also handed to the elephant
		// handler below.
		_letter.fgLayer.addBgClip(teethContainerFore);
		
		BezierGroup defaultPath = getLetterShape("default");
		BezierGroup fatPath = getLetterShape("hump");
		_formManager = new LetterShapeManager(defaultPath, fatPath);
		
		// stepFormManager moves this blend between the smile and breathe shapes every frame, so
		// the "smile" form breathes while it is held.
		_breathingPath = new BezierGroupBlended(getLetterShape("smile"), getLetterShape("breathe"));
		
		_formManager.addForm("roar", getLetterShape("roar"), 0.35, 0.02, 0.3);
		_formManager.addForm("default", getLetterShape("default"), 0);
		_formManager.addForm("emit", getLetterShape("emit"), 0);
		_formManager.addForm("smile", _breathingPath, 0, 0, 0);
		_formManager.addForm("open", getLetterShape("open"), 1.0, 0.01, 0.05);
		_formManager.addForm("bite", getLetterShape("bite"), 0.3);
		_formManager.addForm("swallow", getLetterShape("swallow"), 0.35);
		// The swallow shape is registered under a second name so the chain bite, swallow, gulp,
		// swallow2 can tell the second pass apart when it completes.
		_formManager.addForm("swallow2", getLetterShape("swallow"), 0.35);
		_formManager.addForm("swallowNoTeeth", getLetterShape("swallow"), 0);
		_formManager.addForm("gulp", getLetterShape("gulp"), 0.35);
		_formManager.addForm("expel", getLetterShape("expel"), 0);
		
		_formManager.setInitPhase("default");
		
		_globeTotalRad = DO_SMALL_EARTH ? 400 : 475;
		_globeWalkRad = _globeTotalRad * 0.9473;
		// Globe centre sits 180 below the walk radius; for the small earth that is (-260, 558.92).
		CGPoint globeCenter = Point2d.getTempPoint(-260, _globeWalkRad + 180);
		
		DepthContainer bgLayerElephantBody = new DepthContainer();
		DepthContainer foreLayerElephantBody = new DepthContainer();
		
		// The ratio is always 0.9473, so the tilt is about 1.245 radians whatever the globe size.
		double footXTilt = Math.asin(_globeWalkRad / _globeTotalRad);
		
		_elephantEarthAnchor = new ThreeDeePoint(_contentAnchorPoint);
		// The roar invoker takes one argument: doRoar(true) starts a roar, and any other call
		// checks for the earth advance or the start of the walk.
		_elephantHandler = new ElephantHandler(  _elephantEarthAnchor, globeCenter, _globeWalkRad, footXTilt, _palette, _letter, bgLayerElephantBody, foreLayerElephantBody, _letter.fgLayer, teethContainerFore, new Invoker(this, "doRoar", false, 1) );
		_earthHandler = new EarthHandler(_elephantEarthAnchor, globeCenter, _globeTotalRad, getPalette("globe"));
		
		// The globe container sits between the back and front elephant body layers, so the body
		// draws on both sides of the globe.
		_defaultContent.addBgClip(bgLayerElephantBody);
		_defaultContent.addBgClip(_earthHandler.getFormContainer());
		_defaultContent.addBgClip(foreLayerElephantBody);
		
		initPhases();
		
		traceLayer = new Shape();
		_defaultContent.addFgClip(traceLayer);
		
		
		activateLetterTouch();
		_letterTouchHandler.setPickup(false);
		
		// The walk starts at the reduced cruise speed that stepWalk later eases back toward.
		_currGlobeSpinVel = ELEPHANT_WALK_SPEED * WALK_START_FRAC;
		_roarCount = 0;
		
		_viewTracker = new DualBufferViewTracker(VIEW_TRACK_BUFFER_INNER, VIEW_TRACK_BUFFER_OUTER, 90, 0.001, VIEW_TRACKER_DRAG, 30);
		// A shift of 0 gives the tracker its tight early settings until the earth view pause ends.
		setViewTrackerShift(0);
		
		DepthContainer foreLayer = addContentLayer();
		// The elephant label is moved to a new content layer added on top of the existing ones.
		foreLayer.addFgClip(_labelManager.removeLabelObject(ELEPHANT_PHASE));
		
		initTouchViewSphere();
		throttleTouchViewSphere(INIT_VIEW_THROTTLE);
		
		// Sized to the grow length, so a silent roar lasts 0.75 of 60 frames.
		_roarLengthAlias = new ProgCounter(ELEPHANT_GROW_LENGTH);
	}
	
	@Override
	protected void initPhases()	{
		super.initPhases();
		
		addStaticPhase(LETTER_PHASE);
		
		// The phases advance in this order through advancePhase; only the earth phase has no end
		// invoker.
		addStaticPhase(EGG_PHASE, new Invoker(this, "initEgg",  false, 0), new Invoker(this, "stepEgg",  false, 0)
						, new Invoker(this, "endEgg",  false, 0));
		addStaticPhase(EAT_PHASE, new Invoker(this, "initEat",  false, 0), new Invoker(this, "stepEat",  false, 0)
						, new Invoker(this, "endEat",  false, 0));
		addStaticPhase(ELEPHANT_PHASE, new Invoker(this, "initElephant",  false, 0), new Invoker(this, "stepElephant",  false, 0)
						, new Invoker(this, "endElephant",  false, 0));
		addStaticPhase(EARTH_PHASE, new Invoker(this, "initEarth",  false, 0), new Invoker(this, "stepEarth",  false, 0));
	}
	
	@Override
	protected int getModuleCompleteTimeOut()	{
		return 360;
	}
	
	//----------------------------------------------------
	//egg
	
	private void initEgg()	{
		// The 15-frame emit shift matches the 15-frame "eggExpel" counter in stepEgg, so the flap
		// is open while the egg comes out.
		_formManager.beginShift("emit", 15, CurveHandler.sCurveHandler, _trunkBulgeVal);
		_eggHandler.initEggEmit();
		Globals.fireSound("egg.hatch.open");
	}
	
	private void stepEgg()	{
		// The egg is expelled over 15 frames and then drifts for 30; only after the drift does the
		// phase advance to eating.
		if (!counterComplete("eggExpel"))	{
			_eggHandler.stepEggEmit(stepCounter("eggExpel", 15));
			if (counterComplete("eggExpel"))	{
				_eggHandler.endEggEmit();
			}
		} else {
			_eggHandler.stepEggDrift(stepCounter("eggDrift", 30));
			if (counterComplete("eggDrift"))	{
				advancePhase();
			}
		}
		
		// The form, camera, letter and egg updates run every frame, whichever sub-stage is active.
		updateLetterForm();
		
		
		stepPanToEgg();
		stepLetter();
		renderEgg();
	}
	
	private void stepPanToEgg()	{
		// The camera waits 30 frames, then blends from the default to the egg pose over 120 frames
		// along an s-curve.
		stepCounter("waitForPan", 30);
		if (counterComplete("waitForPan"))	{
			double poseBlendFrac = Curves.scurve(stepCounter("eggPan", 120));
			setPoseBlend(poseBlendFrac, getPose("default"), getPose("egg"));
		}
	}
	
	private void endEgg()	{
	}
	
	//----------------------------------------------------
	//eat
	
	
	private void initEat()	{
		_eggHandler.setEggTouchActive(true);
	}
	
	private void stepEat()	{
		boolean swallowing = checkFlag("swallowing");
		
		if (!swallowing )	{
			_eggHandler.stepEggPassive(_formManager.getLetterGroup(), _formManager.progCounter.getProg());
			String lastPhase = _formManager.getLastCompletedPhaseName();
			// A swallow begins only when the egg is in the eat zone and the last form the manager
			// completed was "open".
			if (_eggHandler.eggInEatZone() && Globals.stringsAreEqual(lastPhase, "open"))	{
				raiseFlag("swallowing");
				initSwallow();
			}
			checkForOpenState();
		} else if (swallowing )	{
			stepSwallow();
		}
		
		// Once the eat label is up, the egg label is removed so the two never show together.
		if (labelShowing(EAT_PHASE) && labelShowing(EGG_PHASE))	{
			deactivateLabel(EGG_PHASE);
		}
		
		
		
		updateLetterForm();
		stepPanToEgg();
		stepLetter();
		stepElephantHandlerBasic();
		renderEgg();
	}
	
	private void checkForOpenState()	{
		// The mouth opens only from a settled smile, once the egg has been picked up or the letter
		// is touched, and teeth grow as it opens.
		if (_formManager.formComplete("smile") && (_eggHandler.pickupComplete() || _letterTouchHandler.isEngaged()) )	{
			_formManager.beginShift("open", 30, CurveHandler.sCurveHandler, _trunkBulgeVal);
			Globals.fireSound("eat.open");
			_elephantHandler.growTeeth(40);
		}
		// The mouth closes again only when nothing holds it open: no letter touch, no egg drag and
		// no egg in the capture zone.
		if (_formManager.formComplete("open") && !_letterTouchHandler.isEngaged() && !_eggHandler.eggIsDragging() && !_eggHandler.eggInCaptureZone() )	{
			_formManager.beginShift("smile", 50, CurveHandler.sCurveHandler, _trunkBulgeVal);
			Globals.fireSound("eat.close");
			deactivateLabel(EAT_PHASE);
		}
	}
	
	
	private void endEat()	{
	}
	
	private void initSwallow()	{
		_formManager.beginShift("bite", 12, CurveHandler.easeInHandler, _trunkBulgeVal);
		Globals.fireSound("eat.chomp.swallow");
	}
	
	private void stepSwallow()	{
		String completedFormPhase =  _formManager.getCompletedPhaseName();
		// The egg keeps following the mouth shape unless the user is dragging it.
		if (!_eggHandler.eggIsDragging())	{
			_eggHandler.stepEggPassive(_formManager.getLetterGroup(), _formManager.progCounter.getProg());
		}
		// When the bite completes, the egg is hidden and loses touch, and the eat label is shown
		// once for 90.
		if (Globals.stringsAreEqual(completedFormPhase, "bite") )	{
			_eggHandler.hideEgg();
			_eggHandler.setEggTouchActive(false);
			activateLabelOnce(EAT_PHASE, 90);
		} else if (!Globals.stringsAreEqual(completedFormPhase, "swallow") && Globals.stringsAreEqual(completedFormPhase, "swallow2"))	{
			raiseFlag("swallowComplete");
		}
	}
	
	//----------------------------------------------------
	//elephant
	
	private void initElephant()	{
		// Egg layers come off the letter, so nothing from the egg stages draws in the elephant
		// phase.
		_letter.fgLayer.removeChild(_eggHandler.getEmitter());
		_letter.fgLayer.removeChild(_eggContainer);
		
		_trunkBulgeVal = 0;
		_elephantHandler.setHeadGrowth(60);
		_formManager.beginShift("smile", 30, CurveHandler.sCurveHandler, _trunkBulgeVal);
		
		// Touch moves from the letter itself to the elephant's roar and trunk targets.
		_letter.disableTouches();
		_elephantHandler.setRoarTouchActive(true);
		_elephantHandler.setTrunkTouchActive(true);
		
		_elephantHandler.addBodyToStage();
		
		Globals.fireSound("elephant.intro");
	}
	
	private void stepElephant()	{
		// Pans back from the egg pose to the default pose over 120 frames, reversing stepPanToEgg.
		if (!counterComplete("elephantPan"))	{
			double poseBlendFrac = Curves.scurve(stepCounter("elephantPan", 120));
			setPoseBlend(poseBlendFrac, getPose("egg"), getPose("default"));
		}
		// Its 60-frame progress scales the letter in getLetterLocalTransform and raises the view
		// throttle in step.
		stepCounterToComplete("elephantGrow", ELEPHANT_GROW_LENGTH);
		
		
		// Once walking: "shiftToWalk" runs 90 frames and gates the label and the earth advance,
		// the camera blends to the walking pose over 180, "startupWalk" ramps speed over 60, and
		// the body fades in over 90 after a 30-frame pause.
		if (isPhase(ELEPHANT_PHASE) && checkFlag("isWalking"))	{
			stepCounter("shiftToWalk", 90);
			setPoseBlend( Curves.scurve( stepCounter("elephantViewShift", 180) ) , getPose("default"), getPose("walking"));
			
			stepCounter("startupWalk", 60);
			if ( stepCounterToComplete("bodyFadeInPause", 30) )	{
				_elephantHandler.setBodyGrowth(stepCounter("bodyFadeIn", 90));
			}
		}
		
		updateLetterForm();
		
		// stepEarth reuses this method, so the globe parts here run only in the earth phase.
		if (atOrBeyondPhase(EARTH_PHASE))	{
			boolean didBounce = _earthHandler.step();
			if (didBounce)	{
				double bounceVel = _earthHandler.getCurrZVel();
				Globals.fireSoundWithVolAndThreshold("earth.bounce", Globals.sliceFloat(0.001, 1.0, EARTH_BOUNCE_SOUND_FACTOR * bounceVel), 0.01);
			}
		}
		
		if (checkFlag("isWalking"))	{
			stepWalk();
		}
		stepLetter();
		stepElephantHandlerBasic();
		stepElephantHandlerWalk();
		if (atOrBeyondPhase(EARTH_PHASE))	{
			// The rotation angle is arc length over radius; walking 378.92 on the small earth
			// gives -1 radian.
			_earthHandler.updateRender(_finalViewTransform, -_elephantHandler.getTotalWalkDist() / _globeWalkRad, _elephantHandler.getTotalWalkDist(), _elephantHandler.getDragDistX());
		}
		if (isRoaring)		{
			Globals.rollingSound("elephant.roar.rolling", 1.0);
		}
	}
	
	private void stepWalk()	{
		double currTrackPos = _viewTracker.getPos();
		
		boolean systemDragging = false;
		if (_earthHandler.isBeingDragged() || _elephantHandler.isBeingDragged())	{
			systemDragging = true;
		}
		if (systemDragging)	{
			// Elephant drag counts three times as much as globe drag; a net drag of 10 changes the
			// speed by -0.1, and the speed is then damped by 0.96.
			double dragDist = _earthHandler.getGlobeDragDistX() + _elephantHandler.getDragDistX() * 3;
			_currGlobeSpinVel += -dragDist * 0.01;
			
			_currGlobeSpinVel *= 0.96;
		}
		
		// Zero speed counts as forward, so the cruise target is never zero.
		int dir = (_currGlobeSpinVel >= 0) ? 1 : -1;
		// Cruise speed rises linearly from 0.667 of walk speed to full speed with the earth zoom
		// progress.
		double cruiseSpeed = ELEPHANT_WALK_SPEED * Globals.blendFloats(WALK_START_FRAC, 1.0, getCounterProg("earthZoomOut"));
		
		// The speed eases slowly toward the cruise speed in its current direction, so a drag's
		// effect fades over many frames.
		_currGlobeSpinVel = Globals.blendFloats(_currGlobeSpinVel, dir * cruiseSpeed, 0.003);
		_currGlobeSpinVel = Globals.max(-MAX_GLOBE_SPIN_VEL, Globals.min(MAX_GLOBE_SPIN_VEL, _currGlobeSpinVel));
		
		// The letter stays at the tracked camera position rather than its walked distance, and
		// this offset is phased in along the zoom s-curve, so before the earth zoom it is 0.
		double xShift = (currTrackPos - _elephantHandler.getTotalWalkDist()) * Curves.scurve(getCounterProg("earthZoomOut"));
		double zDragShift = _elephantHandler.getDragOffsetZ();
		double elephantBodyShiftX = _elephantHandler.getDragOffsetX();
		// The LETTER_CENTER_Z term here offsets the -LETTER_CENTER_Z that beginWalk applied to the
		// centre.
		_letter.shiftZ(_elephantHandler.getLetterShiftZ() + zDragShift + LETTER_CENTER_Z);
		_letter.shiftX(xShift + elephantBodyShiftX);
		
		if (atOrBeyondPhase(EARTH_PHASE))	{
			// The camera holds for 240 frames; a drag touch skips the hold through
			// onDragTouchCallback.
			stepCounter("viewPause", 240);
			if (counterComplete("viewPause"))	{
				// After the hold, the tracker loosens over 30 frames and the walk bounce eases in
				// over 180.
				setViewTrackerShift( stepCounter("viewTrackerBlend", 30) );
				_elephantHandler.fadeInWalkBounce(  Curves.easeIn( stepCounter("elephantBounceFadeIn", 180) ));
			} else {
				_viewTracker.setRecentering(true);
			}
		}
		
		// The second argument is false while anything is dragged, so the tracker does not chase
		// the walk during a drag.
		_viewTracker.step(_elephantHandler.getTotalWalkDist(), !systemDragging);
		
		_elephantEarthAnchor.x = xShift;
	}
	
	private void stepElephantHandlerWalk()	{
		// Scaling by the "startupWalk" s-curve makes the walk start from zero speed rather than
		// jump to the current speed.
		boolean newStep = _elephantHandler.stepWalk(_currGlobeSpinVel * Curves.scurve(getCounterProg("startupWalk")));
		if (newStep || _elephantBounceStrength > 0)	{
			double zoomFactor = getCounterProg("earthZoomOut");
			double volume = newStep ? 1 : _elephantBounceStrength;
			
			// Step sounds crossfade with zoom; at zoom 0.25 a new step plays near at 0.75 and far
			// at 0.25.
			if (zoomFactor < 1)	{
				Globals.fireSoundWithVol("elephant.step.near", (1.0 - zoomFactor) * volume);
			}
			if (zoomFactor > 0)	{
				Globals.fireSoundWithVol("elephant.step.far", (zoomFactor) * volume);
			}
		}
		// The anchor is located with the final view before the elephant renders against it.
		_elephantEarthAnchor.customLocate(_finalViewTransform);
		_elephantHandler.updateRender(_finalViewTransform);
	}
	private void endElephant()	{
	}
	
	private void beginWalk()	{
		_letter.adjustCenterZ(-LETTER_CENTER_Z);
	}
	
	@Override
	protected LabelCondition getLabelCondition(String lblName, boolean lblShown)	{
		if (Globals.stringsAreEqual(lblName, EAT_PHASE))	{
			// The eat label gets no condition here; stepSwallow shows it through
			// activateLabelOnce.
			return null;
		}
		if (Globals.stringsAreEqual(lblName, EGG_PHASE))	{
			if (isPhase(EGG_PHASE))	{
				// While the egg is being picked up, the label appears after 1 instead of 180.
				return LabelCondition.yesWithDelay(_eggHandler.isPickingUp() ? 1 : 180);
			}
			return null;
		}
		if (Globals.stringsAreEqual(lblName, ELEPHANT_PHASE))	{
			return (isPhase(ELEPHANT_PHASE) && counterComplete("shiftToWalk")) ? LabelCondition.yesWithDelay(30) : null;
		}
		if (Globals.stringsAreEqual(lblName, EARTH_PHASE))	{
			return isPhase(EARTH_PHASE) ? LabelCondition.yesWithDelay(60) : null;
		}
		return null;
	}
	
	
	//----------------------------------------------------
	
	@Override
	public void onLetterPress(TouchTracker touch)	{
		// The first tap in the letter phase starts the egg phase.
		if (isPhase(LETTER_PHASE))	{
			advancePhase();
		}
		checkForElephantTransform();
	}
	
	private void checkForElephantTransform()	{
		// This is also called when "smile" completes in stepFormManager, so the transform happens
		// whether the touch or the settled smile comes last.
		if (_letterTouchHandler.isEngaged() && isPhase(EAT_PHASE) && checkFlag("swallowComplete") &&
				Globals.stringsAreEqual( _formManager.getCompletedPhaseName(), "smile"))	{
			advancePhase();
			deactivateLabel(EAT_PHASE);
		}
	}
	
	@Override
	public void onLetterRelease(TouchTracker touch)	{
		checkForWalkBegin();
	}
	private void checkForWalkBegin()	{
		// Walking starts on a release only after the pan and growth finish and "roarCount" is
		// complete, which its one-step length makes true after the first roar.
		if (!checkFlag("isWalking") && counterComplete("elephantPan") && counterComplete("elephantGrow") && counterComplete("roarCount"))	{
			raiseFlag("isWalking");
			beginWalk();
		}
	}
	
	public boolean onDragTouchCallback(boolean touchDown)	{
		if (touchDown && isPhase(EARTH_PHASE))	{
			// Setting the progress to 1 ends the earth view hold at once.
			setCounterProg("viewPause", 1);
		}
		return false;
	}
	
	private void doRoar(boolean beginRoar)	{
		if (beginRoar)	{
			setRoarActive(beginRoar);
		} else if ((labelShowing(ELEPHANT_PHASE) && _roarCount > 3 || labelComplete(ELEPHANT_PHASE)) && counterComplete("shiftToWalk"))	{
			raiseFlag("advanceToEarth");
		} else {
			checkForWalkBegin();
		}
		Globals.trace(_roarCount);
	}
	
	private void setRoarActive(boolean beginRoar)	{
		// Repeat requests for the state already active do nothing.
		if (beginRoar != isRoaring)	{
			if (beginRoar)	{
				// A roar starts only from a settled smile; otherwise only _roarCount changes.
				if (_formManager.formComplete("smile"))	{
					_formManager.beginShift("roar", 16, CurveHandler.sCurveHandler, _trunkBulgeVal);
					_elephantHandler.setRoarActivate(true);
					stepCounter("roarCount", 1);
					if (!AlphabetSettings.IS_SILENT)
					{
						// Counts 0, 1, 3, 6, and so on pick the loud roar; counts 2, 4 and 5 pick
						// the soft one.
						if (_roarCount < 2 || _roarCount % 3 == 0)	{
							_roarSound = Globals.fireSound("elephant.roar.loud").get(0);
						} else {
							_roarSound = Globals.fireSound("elephant.roar.soft").get(0);
						}
					}
					else
					{
						//have a timer set for how long the roar will go
						_roarLengthAlias.reset();
					}
					isRoaring = true;
				}
				_roarCount ++;
			} else {
				// If the roar form has not settled, isRoaring stays true and step retries the stop
				// on the next frame.
				if (_formManager.formComplete("roar"))	{
					_formManager.beginShift("smile", 32, CurveHandler.sCurveHandler, _trunkBulgeVal);
					_elephantHandler.setRoarActivate(false);
					isRoaring = false;
				}
				
			}
		}
	}
	
	private void stepFormManager()	{
		// The phase grows by 0.025 every frame and is fed through an s-curve to drive the
		// breathing blend.
		_breathOsc += 0.025;
		_breathingPath.setProg(Curves.scurve(_breathOsc));
		_formManager.step();
		// Each completed form starts the next one, so one bite runs the whole chain back to a
		// bulging smile.
		String completedPhase = _formManager.getCompletedPhaseName();
		if (completedPhase != null)	{
			if (Globals.stringsAreEqual(completedPhase, "emit"))	{
				_formManager.beginShift("smile", 45, CurveHandler.sCurveHandler, _trunkBulgeVal);
			}
			
			if (Globals.stringsAreEqual(completedPhase, "bite"))	{
				_formManager.beginShift("swallow", 30, CurveHandler.easeInHandler, _trunkBulgeVal, 0.25);
			}
			if (Globals.stringsAreEqual(completedPhase, "swallow"))	{
				_formManager.beginShift("gulp", 20, CurveHandler.easeInHandler, _trunkBulgeVal, 0.9);
			}
			if (Globals.stringsAreEqual(completedPhase, "gulp"))	{
				_formManager.beginShift("swallow2", 30, CurveHandler.easeInHandler, _trunkBulgeVal, 0.9);
			}
			if (Globals.stringsAreEqual(completedPhase, "swallow2"))	{
				// The bulge is set before the return to smile, so that shift and the later ones
				// carry it.
				_trunkBulgeVal = 1.0;
				_formManager.beginShift("smile", 30, CurveHandler.sCurveHandler, _trunkBulgeVal, 0.7);
			}
			if (Globals.stringsAreEqual(completedPhase, "smile"))	{
				checkForElephantTransform();
			}
		}
	}
	
	private void initEarth()	{
		// Globe and elephant drags report to the same callback, so either one skips the view hold.
		_earthHandler.activateDragTouch(  new Invoker(this, "onDragTouchCallback",  false, 1));
		_earthHandler.makeVisible();
		_elephantHandler.setTrunkTouchActive(false);
		_elephantHandler.activateDragTouch(  new Invoker(this, "onDragTouchCallback",  false, 1));
	}
	
	private void stepEarth()	{
		if (!counterComplete("earthZoomOut"))	{
			// The zoom runs 45 frames; the fade uses three times the zoom progress, so its input
			// reaches 1 at frame 15.
			setPoseBlend(Curves.scurve( stepCounter("earthZoomOut", 45) ), getPose("walking"), getPose("earth"));
			_earthHandler.setFadeIn(_bgColor, Curves.scurve( Globals.zeroToOne( getCounterProg("earthZoomOut") * 3 ) ));
		}
		// The earth phase runs the full elephant step after its own zoom work.
		stepElephant();
		
		if (_earthHandler.isRollingOnGround())	{
			double rollVal = Math.abs(_currGlobeSpinVel);
			// Rolling sound plays only above a speed of 3.5, and it scales with the zoom progress
			// and the eased share of the range from 3.5 to 25.
			if (rollVal > 3.5)	{
				double rollFactor = Globals.sliceFloat(3.5, MAX_GLOBE_SPIN_VEL, rollVal);
				Globals.rollingSound("earth.roll", getCounterProg("earthZoomOut") * Curves.easeOut(rollFactor) );
			}
		}
	}
	
	@Override
	public void step()	{
		if (isPhase(ELEPHANT_PHASE))	{
			// During growth the throttle rises from 0.15 to 0.35.
			throttleTouchViewSphere(  Globals.blendFloats(INIT_VIEW_THROTTLE, BASE_VIEW_THROTTLE, getCounterProg("elephantGrow") ) );
		} else if (isPhase(EARTH_PHASE))	{
			// In the earth phase the throttle goes from 0 at zoom start to 0.35 at full zoom; at
			// zoom 0.5 it is 0.175.
			throttleTouchViewSphere( Globals.blendFloats(BASE_VIEW_THROTTLE, 0, 1 - getCounterProg("earthZoomOut") ));
		}
		
		if (atOrBeyondPhase(LETTER_PHASE))	{
			stepTouchViewSphere();
		}
		
		if (isPhase(LETTER_PHASE))	{
			stepLetter();
		}
		

		// The flag is consumed only in the elephant phase, so a roar release during walking moves
		// on just once.
		if ( checkFlag("advanceToEarth") && isPhase(ELEPHANT_PHASE))	{
			dropFlag("advanceToEarth");
			deactivateLabel(ELEPHANT_PHASE);
			advancePhase();
		}
		
		stepFormManager();
		if (isRoaring)	{
			if (AlphabetSettings.IS_SILENT)
			{
				_roarLengthAlias.step();
			}
			// A roar stops when 0.75 of the silent timer has passed, or when the sound has less
			// than 0.75 time left.
			if ( (AlphabetSettings.IS_SILENT && _roarLengthAlias.getProg() >= 0.75) || (_roarSound != null && _roarSound.getTimeLeft() < 0.75) )	{
				setRoarActive(false);
			}
		}
		
		// Phase steps run after the forms update, so they read this frame's completed form name.
		stepPhase();
	}
	
	private void stepElephantHandlerBasic()	{
		ThreeDeeTransform totalTrans = getLetterTotalTransform();
		boolean stepParts = true;
		// The elephant is told the mouth is open while it is open or shifting to open.
		boolean openForm = Globals.stringsAreEqual(_formManager.currPhaseName, "open") || Globals.stringsAreEqual(_formManager.destPhaseName, "open");
		
		_elephantBounceStrength = _elephantHandler.step(_earthHandler.getCurrDragZ(), stepParts, openForm, _letter.getSection("main").getPath(), _poseData.thickness, totalTrans);
	}
	
	private void renderEgg()	{
		_eggHandler.updateRenderEgg(_finalViewTransform);
		_eggHandler.updateRenderEmitter(_finalViewTransform);
	}
	
	private void updateLetterForm()	{
		// The group is cloned so the flap offsets below do not alter the manager's stored shape.
		BezierGroup currLetterShape = _formManager.getLetterGroup().cloneThis();
		BezierPath mouthShape = currLetterShape.getPath("main");
		if (_eggHandler.emitterIsVisible())	{
			double thk = _eggHandler.getFlapThickness();
			mouthShape.getPoint(_flapCornerIndices.get(0)).x -= thk;
			mouthShape.getPoint(_flapCornerIndices.get(1)).x -= thk;
		}
		
		setLetterForm(currLetterShape);
		_letter.updateDepths();
	}
	
	private void setViewTrackerShift(double walkShift)	{
		// At shift 0 the ranges are 10, the accel factor 0.1 and the drag factor 0.5; at 1 they
		// reach 500, 100, 0.001 and 0.95.
		_viewTracker.setOuterRange( Globals.blendFloats(10, VIEW_TRACK_BUFFER_OUTER, walkShift) );
		_viewTracker.setInnerRange( Globals.blendFloats(10, VIEW_TRACK_BUFFER_INNER, walkShift) );
		_viewTracker.setAccelFactor( Globals.blendFloats(0.1, 0.001, walkShift) );
		_viewTracker.setDragFactor( Globals.blendFloats(0.5, VIEW_TRACKER_DRAG, walkShift) );
	}
	
	@Override
	public ThreeDeeTransform getLetterLocalTransform()	{
		// The elephant's changes are applied first, then the touch view sphere transform scaled by
		// "elephantGrow" progress.
		_letterLocalTransform.reset();
		_elephantHandler.modifyLocalLetterTransform(_letterLocalTransform);
		Globals.tempThreeDeeTransform.matchTransform( _touchViewSphere.getTransform() );
		Globals.tempThreeDeeTransform.scale(getCounterProg("elephantGrow"));
		_letterLocalTransform.pushTransform(Globals.tempThreeDeeTransform);
		return _letterLocalTransform;
	}
	
	
	
	//----------------------------------------------------
	//bookmarks
	
	@Override
	public void initBookmarks()	{
		super.initBookmarks();
		addBookmark(ELEPHANT_PHASE, new Invoker(this, "jumpToElephant",  false, 0));
		addBookmark(EARTH_PHASE, new Invoker(this, "jumpToEarth",  false, 0));
	}
	
	private void jumpToElephant()	{
		_letter.setVisible(true);
		// The jump shows the letter with full teeth; jumpToEarth reuses it.
		_elephantHandler.setTeethGrowth(1);
	}
	
	private void jumpToEarth()	{
		jumpToElephant();
	}
	
}
