/*
 * Runs the Z letter as four phases in order: letter, zipper, zebra and zoom, each with init, step
 * and end callbacks looked up by name through Invoker. A ZeeStackManager holds a queue of zee
 * units: three zipper zees, the zebra and an empty unit. Its ready callback either grows the next
 * zipper or, when the zebra arrives, moves the zipper phase on to zebra. In the zebra phase the
 * zebra inflates and is woken by ear tugs, and a touch on its eye blends the pose into the eye. In
 * the zoom phase, spinning the eye drives a raw zoom value up to 1, after which the star layer,
 * the kid swarm and the end letters take over. step() moves the touch view sphere only during
 * zipper and zebra, and bookmarks jump ahead by trimming the queue and forcing later states.
 */
package com.melneria.metamorphabet.mirror.Letters.Z;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Z.zebra.ZeeUnitZebra;
import com.melneria.metamorphabet.mirror.Letters.Z.zees.ZeeUnit;
import com.melneria.metamorphabet.mirror.Letters.Z.zees.ZeeUnitEmpty;
import com.melneria.metamorphabet.mirror.Letters.Z.zipper.ZeeUnitWithZipper;
import com.melneria.metamorphabet.mirror.Letters.Z.zipper.spots.ZeeUnitWithZipperAndSpots;
import com.melneria.metamorphabet.mirror.Letters.Z.zoom.ZoomEyeHandler;
import com.melneria.metamorphabet.mirror.Letters.Z.zoom.kidSwarm.KidSwarmModel;
import com.melneria.metamorphabet.mirror.Letters.Z.zoom.kidSwarm.StarLayerDance;
import com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye.SpaceTheEnd;
import com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye.ZoomPaneStars;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterPose;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;
import com.melneria.metamorphabet.mirror.util.curveHandlers.NestedCurveHandler;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_Z extends LetterModule {

	private static final double STAR_TRANSFORM_THRESH = .25;

	private KidSwarmHandler _kidSwarmHandler;
	/**
	 * Queue of zee units shown one after another; the order of addNestedZeeUnit calls in
	 * initBehaviors is the order the user meets them.
	 */
	private ZeeStackManager _nestedZipperHandler;
	private ZeeUnitZebra _zebraZee;
	
	private ZoomEyeHandler _zoomHandler;
	
	/**
	 * Eased zoom progress values at which stepZoom fires a swoosh sound.
	 */
	private FloatArray _zoomSoundThreshes;
	
	private KidSwarmModel _starModel;
	int _starBgColor;
	private StarLayerDance _starDance;
	
	private SpaceTheEnd _theEnd;
	
	/**
	 * Called by the stack manager with the unit that has just become current; handled by
	 * onNextZeeReady.
	 */
	private Invoker nextZeeReadyInvoker;

	final double ZOOM_OFFSET_X = 0;
	private final int NUM_STRIPE_CURVE_POINTS = 16;
	
	/**
	 * Per-frame speed the zoom blends toward once under way, and the unit for the zooming sound
	 * level (speed 0.005 gives level 1).
	 */
	private final double ZOOM_PROG_VEL_DEFAULT = .005;
	/**
	 * Eased zoom progress over which the eye is straightened from 0 to 1 in stepZoomProg.
	 */
	private final double EYE_MOTION_LOCKDOWN_PROG = .025;
	private final double ZOOM_ACCEL_THRESH = .005;

	private BezierGroup bezGroupBase;
	private BezierGroup bezGroupEnd;
	private BezierGroup bezGroupFinal;

	private PointSet staticPtSet;

	/**
	 * Unbounded running zoom value; the zoom completes when it reaches 1, and getZoomProgFromRaw
	 * turns it into the eased progress used for drawing.
	 */
	private double rawZoomProg;
	private double rawZoomProgVel;

	/**
	 * Initialises only for this exact class, so a subclass has to call initialize$_Z itself.
	 */
	public $_Z () {
		if (getClass() == $_Z.class) {
			initialize$_Z();
		}
	}

	public void ifTesting () {
		TEST_MODE = true;
	}
	
	final private double STAR_DANCE_INTRO_PROG = .025;

	protected void initialize$_Z () {
		super.initializeLetterModule();
	}

	public int getPortalBgColor () {
		return getColor("eye.hole.inner");
	}
	
	private final double ZEBRA_VIEW_THROTTLE = .25;

	/**
	 * The stack manager and the three bezier groups must exist before addZeeUnit runs, because
	 * every zipper zee is built from them.
	 */
	public void initBehaviors () {
		super.initBehaviors();

		initTouchViewSphere();
		activateLetterTouch();

		initPhases();

		LetterPose defaultPose = getPose("default");
		double defThickness = defaultPose.thickness;

		nextZeeReadyInvoker = new Invoker(this, "onNextZeeReady", false, 1);
		_nestedZipperHandler = new ZeeStackManager(_contentAnchorPoint, defThickness, nextZeeReadyInvoker, new Invoker(this, "onFormTap", false, 1));

		// One point set from the default letter outline, shared by every zee unit and the zebra.
		staticPtSet = PointSet.makeFromWeightedBezierPath(getLetterShape("default").getFirstPath(), true);

		int bezCountScale = 3;

		bezGroupBase = DataManager.getWeightedBezierGroup("Z_zipperBase");
		bezGroupEnd = DataManager.getWeightedBezierGroup("Z_zipperEnd");
		bezGroupFinal = DataManager.getWeightedBezierGroup("Z_zipperDrift");

		// All three groups are rounded to the same scale of 3 so the zipper shapes stay
		// compatible.
		bezGroupBase.roundDistroToScale(bezCountScale);
		bezGroupEnd.roundDistroToScale(bezCountScale);
		bezGroupFinal.roundDistroToScale(bezCountScale);

		// Three zipper zees with different palettes; only the third has spots.
		addZeeUnit("letter", "zipperYellow", false);
		addZeeUnit("zeeBlue", "zipperGreen", false);
		addZeeUnit("zeePurple", "zipperOrange", true);

		_zebraZee = new ZeeUnitZebra(_contentAnchorPoint, defThickness, staticPtSet, getPalette("zebra"), new Invoker(this, "onZebraEyeTouch", false, 1));
		_nestedZipperHandler.addNestedZeeUnit(_zebraZee);

		_nestedZipperHandler.addNestedZeeUnit(new ZeeUnitEmpty());

		// The zebra starts fully deflated; stepZebra inflates it to 1 over the zebraBlend counter.
		setZebraInflate(0);

		Palette zoomPalette = DataManager.getPaletteForKey("Zoom");
		int starColr = zoomPalette.getColor("starLayer.star");
		_starBgColor = zoomPalette.getColor("starLayer.bg");

		Palette kidsPal = zoomPalette.getPalette("flyingKids");

		// fewer flying kids on weaker devices
		int numKids = 9;
		// Checked top to bottom, so a phone with iPadEquivalent 2 (or lower) gets 7 from the
		// second branch, and the later ==2 branch only covers non-phones. A value outside 1 to 4
		// that misses every branch keeps 9; for example, 0 on a tablet gives 9.
		if (Globals.iPadEquivalent == 1) {
			numKids = 6;
		} else if (Globals.iPadEquivalent <= 2 && Globals.isPhoneOrPod) {
			numKids = 7;
		} else if (Globals.iPadEquivalent == 2) {
			numKids = 8;
		} else if (Globals.iPadEquivalent == 3) {
			numKids = 8;
		} else if (Globals.iPadEquivalent == 4) {
			numKids = 9;
		}

		_starModel = new KidSwarmModel(numKids);
		_zoomHandler = new ZoomEyeHandler(FrameBounds.width, FrameBounds.height, DataManager.getPaletteForKey("Zoom"));

		// Three swoosh points: early, about a quarter of the way in, and near the end.
		_zoomSoundThreshes = new FloatArray(.05, .28, .89);

		// The end must be built before the kid swarm handler, which takes both the end and its
		// shadow mask.
		_theEnd = new SpaceTheEnd(_zoomHandler.getStarAnchor(), zoomPalette.getPalette("end.letters"), _starBgColor);
		
		_kidSwarmHandler = new KidSwarmHandler(_zoomHandler.getStarAnchor(), _starModel, kidsPal, zoomPalette.getColor("starLayer.bg"), _theEnd.getShadowMask(), _theEnd);

		_starDance = new StarLayerDance(_zoomHandler.getStarAnchor(), _starModel, starColr);

		_zoomHandler.addSpaceObject(_kidSwarmHandler);
		// The "zoom" label object is taken out of the label manager and placed in the swarm's
		// middle layer.
		_kidSwarmHandler.addMiddleLayerObject(_labelManager.removeLabelObject("zoom"));
		_zoomHandler.addSpaceObject(_starDance);

		// Both stay hidden until stepZoomProg turns them on from the zoom progress.
		_kidSwarmHandler.setVisible(false);
		_starDance.setVisible(false);

		// Starting at progress 1 makes stepViewThrottle begin at ZEBRA_VIEW_THROTTLE, which
		// matches the throttle set on the next line.
		_viewThrottleCounter = new ProgCounter(30);
		_viewThrottleCounter.setProg(1);
		throttleTouchViewSphere(ZEBRA_VIEW_THROTTLE);
	}

	private ProgCounter _viewThrottleCounter;

	/**
	 * Builds a zipper zee (with spots if asked) from the shared bezier groups and point set, and
	 * appends it to the stack queue.
	 */
	private void addZeeUnit (String zeePalName, String zipperPalName, boolean hasSpots) {
		double defThickness = getPose("default").thickness;

		ZeeUnitWithZipper workingZee;

		if (!hasSpots) {
			workingZee = new ZeeUnitWithZipper(_contentAnchorPoint, bezGroupBase, bezGroupEnd, bezGroupFinal, defThickness, staticPtSet, getPalette(zeePalName), getPalette(zipperPalName), _bgColor);
		} else {
			workingZee = new ZeeUnitWithZipperAndSpots(_contentAnchorPoint, bezGroupBase, bezGroupEnd, bezGroupFinal, defThickness, staticPtSet, getPalette(zeePalName), getPalette(zipperPalName), _bgColor);
		}
		_nestedZipperHandler.addNestedZeeUnit(workingZee);
	}

	/**
	 * Nudges the view sphere by 0.02 toward the tap. A tap straight right of centre gives angle 0,
	 * so pushZ 0.02 and pushX 0; a tap straight below centre gives pi/2, so pushX 0.02.
	 */
	private void onFormTap (CGPoint touchPos) {
		CGPoint globalCoords = localToGlobal(touchPos);

		double touchPow = .02;

		// nudge the view sphere away from the screen centre, in the direction of the tap
		double touchAng = Math.atan2(globalCoords.y - FrameBounds.height/2.0, globalCoords.x - FrameBounds.width/2.0);

		_touchViewSphere.pushZ(Math.cos(touchAng) * touchPow);
		_touchViewSphere.pushX(Math.sin(touchAng) * touchPow);
	}

	/**
	 * Phases run in the order they are added here; "letter" has no callbacks and "zoom" has no end
	 * callback.
	 */
	protected void initPhases () {
		super.initPhases();

		addStaticPhase("letter", null, null, null);
		addStaticPhase("zipper", new Invoker(this, "initZipper", false, 0), new Invoker(this, "stepZipper", false, 0), new Invoker(this, "endZipper", false, 0));
		addStaticPhase("zebra", new Invoker(this, "initZebra", false, 0), new Invoker(this, "stepZebra", false, 0), new Invoker(this, "endZebra", false, 0));
		addStaticPhase("zoom", new Invoker(this, "initZoom", false, 0), new Invoker(this, "stepZoom", false, 0));
	}

	/**
	 * The zebra's arrival ends the zipper phase only while that phase is current; any other unit
	 * starts growing its zipper at once.
	 */
	private void onNextZeeReady (ZeeUnit unit) {
		if (unit == _zebraZee) {
			if (isPhase("zipper")) {
				advancePhase(true);
			}
		} else {
			ZeeUnitWithZipper derivedUnit = (ZeeUnitWithZipper) unit;
			derivedUnit.autoGrowZipper();
		}
	}

	private void initZipper () {
		// when skipping ahead, drop the zipper zees so the zebra comes up next
		if (_bookmarking && (Globals.stringsAreEqual(_bookmarkName, "zebraSkip") || Globals.stringsAreEqual(_bookmarkName, "zoom") || Globals.stringsAreEqual(_bookmarkName, "stars"))) {
			while (_nestedZipperHandler.numQueuedItems() > 2) {
				_nestedZipperHandler.removeQueuedItem(0);
			}
		}

		// Letter touch is switched off because the zee stack takes the touches from here on.
		deactivateLetterTouch();

		activateLabelOnce("zipper", Globals.isClassicPhoneSize ? 60 : 90);

		// The stack is drawn as a foreground clip until endZebra removes it.
		_defaultContent.addFgClip(_nestedZipperHandler);

		_letter.setVisible(false);
		_nestedZipperHandler.begin();

		// When bookmarking, only the "zipper" bookmark grows the first zipper; a normal run always
		// grows it.
		if (_bookmarking) {
			if (Globals.stringsAreEqual(_bookmarkName, "zipper")) {
				((ZeeUnitWithZipper) _nestedZipperHandler.getCurrUnit()).autoGrowZipper();
			}
		} else {
			((ZeeUnitWithZipper) _nestedZipperHandler.getCurrUnit()).autoGrowZipper();
		}
	}

	private void stepZipper  () {
		_nestedZipperHandler.step();

		// Blends the pose from default to zipper over 60 frames.
		double introProg = stepCounter("zipperIntro", 60);
		setPoseBlend(Curves.scurve(introProg), getPose("default"), getPose("zipper"));

		CGPoint zipperExtraTug = _nestedZipperHandler.getZipperDragTug();
		// The zipper drag tug tilts the view; a tug of (1000, 400) pushes Z and X by 0.02 each.
		_touchViewSphere.pushZ(zipperExtraTug.x/50000);
		_touchViewSphere.pushX(zipperExtraTug.y/20000);

		// On classic-size phones the label goes near the end of any cycle; elsewhere only from the
		// third unit onward.
		if (Globals.isPhoneOrPod && Globals.isClassicPhoneSize && _nestedZipperHandler.getCycleProg() > .95) {
			deactivateLabel("zipper");
		}
		if (_nestedZipperHandler.currIndex >= 2 && _nestedZipperHandler.getCycleProg() > .95) {
			deactivateLabel("zipper");
		}
		_nestedZipperHandler.updateRender(_finalViewTransform);

		stepViewThrottle();
	}

	/**
	 * While a zipper is tugged the counter runs backwards with step(-5), which lowers the s-curve
	 * and lifts the throttle toward 1. Once released it climbs back, and the throttle returns to
	 * ZEBRA_VIEW_THROTTLE.
	 */
	private void stepViewThrottle () {
		if (_nestedZipperHandler.getZipperBeingTugged()) {
			_viewThrottleCounter.step(-5);
		} else {
			_viewThrottleCounter.step();
		}

		throttleTouchViewSphere(Globals.blendFloats(1, ZEBRA_VIEW_THROTTLE, Curves.scurve(_viewThrottleCounter.getProg())));
	}

	private void endZipper () {
		deactivateLabel("zipper");
	}

	private void setZebraInflate (double formProg) {
		_zebraZee.setInflate(formProg);
	}

	/**
	 * A touch counts only while the zebra is awake. It raises zoomingIn, which stepZebra picks up,
	 * and turns off eye touch so the zoom starts only once.
	 */
	private void onZebraEyeTouch (TouchTracker touch) {
		if (_zebraZee.isAwake()) {
			raiseFlag("zoomingIn");

			_zebraZee.setEyeTouchActive(false);

			hideMenuIcon();
		}
	}

	/**
	 * Bookmarks to "zoom" or "stars" step the zebra once right away, so the inflate blend has
	 * begun before initZoom forces the final state.
	 */
	private void initZebra () {
		raiseFlag("inflateZebra");

		if (_bookmarking && (Globals.stringsAreEqual(_bookmarkName, "zoom") || Globals.stringsAreEqual(_bookmarkName, "stars"))) {
			stepZebra();
		}

		Globals.fireSound("zebra.transform");
	}

	private void stepZebra  () {
		_nestedZipperHandler.step();

		// The blend runs only until zebraBlend completes; after that the zebra pose is set again
		// each frame. The pose blend applies the s-curve on top of an already s-curved value.
		if (checkFlag("inflateZebra") && !counterComplete("zebraBlend")) {
			double formProg = stepCounter("zebraBlend", 60);
			formProg = Curves.scurve(formProg);
			
			setZebraInflate(formProg);

			setPoseBlend(Curves.scurve(formProg), getPose("zipper"), getPose("zebra"));

			// On the frame the blend finishes, the label and touch turn on, and finalPoseSet asks
			// for one pruning pass after the next render.
			if (counterComplete("zebraBlend")) {
				activateLabel("zebra", 30);

				_zebraZee.setTouchActive(true);

				raiseFlag("finalPoseSet");
			}
			
		} else if (counterComplete("zebraBlend")) {
			setCurrPose(getPose("zebra"));
		}

		// tugging an ear wakes the zebra; chattering or a second tug activates the eye
		if (_zebraZee.earIsTuggedEnoughCount() >= 1) {
			_zebraZee.wakeUp(true);

			_zebraZee.setMouthTouchActive();

			if (_zebraZee.mouthHasChatteredSinceTouch() || _zebraZee.earIsTuggedEnoughCount() >= 2) {
				_zebraZee.activateEye();
			}
		}

		// The zoom-in lasts 60 frames. The view throttle and eye opening both reach 0 by the
		// halfway point, while the pose keeps moving toward the eye until the end.
		if (checkFlag("zoomingIn")) {
			double zoomProg = stepCounter("zoomIn", 60);
			double zoomCurve = Curves.easeOut(Curves.scurve(zoomProg));

			throttleTouchViewSphere(Curves.scurve(1 - Globals.sliceFloat(0, .5, zoomProg)) * ZEBRA_VIEW_THROTTLE);

			setZoomFromZebraToEye(zoomCurve);

			_zebraZee.getDecorations().setEyeOpen(1 - Curves.scurve(Globals.zeroToOne(zoomProg * 2)));
		}

		_nestedZipperHandler.updateRender(_finalViewTransform);

		if (checkFlag("finalPoseSet")) {
			dropFlag("finalPoseSet");
			_zebraZee.pruneOutOffscreenSides(_defaultContent);
		}

		// When zoomIn completes, the module moves on to the zoom phase.
		if (counterComplete("zoomIn")) {
			advancePhase(true, true);
		}
	}

	/**
	 * Blends from the zebra pose toward a pose centred on the eye; at prog 1 both the view
	 * throttle and the zebra's motion reach 0.
	 */
	private void setZoomFromZebraToEye (double prog) {
		PointAnglePair eyePos = _zebraZee.getDecorations().getEyePos();

		LetterPose destPos = getZoomPose(eyePos.pt);

		setPoseBlend(prog, getPose("zebra"), destPos);

		_touchViewSphere.setThrottle(ZEBRA_VIEW_THROTTLE * (1 - prog));
		_zebraZee.throttleMotion(1 - prog);
	}

	/**
	 * Builds an eye-centred zoom pose. With the eye at (10, -4) and zoom 3, xShift is -10, zShift
	 * 4, offX -30 and offY -12.
	 */
	private LetterPose getZoomPose (CGPoint eyePos) {
		LetterPose pose = getPose("zoom").copy();

		// centre the pose on the zebra's eye
		pose.xShift = -eyePos.x;
		pose.zShift = -eyePos.y;
		pose.offX = (-eyePos.x * pose.zoom) + ZOOM_OFFSET_X;
		pose.offY = eyePos.y * pose.zoom;

		return pose;
	}

	/**
	 * Works on the given set in place: it scales by the pose zoom, then shifts by the clip
	 * adjustment, and returns the same set.
	 */
	private PointSet unscaleFromZoomToEye (PointSet ptSet, LetterPose zoomPose) {
		CGPoint adjCoords = getContentClipAdjustmentForPose(zoomPose);

		ptSet.scale(zoomPose.zoom);
		ptSet.shift(adjCoords.x, adjCoords.y);

		return ptSet;
	}

	/**
	 * Scales pt in place before adding the clip adjustment.
	 */
	private CGPoint translateEyePosFromZoomToEye (CGPoint pt, LetterPose zoomPose) {
		CGPoint adjCoords = getContentClipAdjustmentForPose(zoomPose);

		pt.x *= zoomPose.zoom;
		pt.y *= zoomPose.zoom;

		return Point2d.add(pt, adjCoords);
	}

	/**
	 * Resetting zoomIn and dropping zoomingIn means a later pass through the zebra phase starts
	 * its zoom from 0.
	 */
	private void endZebra () {
		_defaultContent.removeChild(_nestedZipperHandler);

		dropFlag("zoomingIn");
		resetCounter("zoomIn");

		_zebraZee.setTouchActive(false);
		_zebraZee.setEyeTouchActive(false);

		killLabel("zebra");
	}

	private ZoomPaneStars _starLayer;

	private void initZoom () {
		deactivateLabel("zebra");

		drawBg(_zoomHandler.getBgColor());

		PointAnglePair eyePos = _zebraZee.getDecorations().getEyePos();

		// when jumping straight here, bring the zebra to its fully zoomed state first
		if (_bookmarking && (Globals.stringsAreEqual(_bookmarkName, "zoom") || Globals.stringsAreEqual(_bookmarkName, "stars"))) {
			// Forces inflate, wake, full zoom blend and repeated renders so the eye position read
			// below is the fully zoomed one.
			setZebraInflate(1);

			_zebraZee.setAwake();

			_nestedZipperHandler.step();
			_nestedZipperHandler.updateRender(_finalViewTransform);

			setZoomFromZebraToEye(1);

			_nestedZipperHandler.updateRender(_finalViewTransform);

			eyePos = _zebraZee.getDecorations().getEyePos();

			_nestedZipperHandler.updateRender(_finalViewTransform);

			// Marks the inflate blend as done so it is not replayed.
			setCounterProg("zebraBlend", 1);
		}

		LetterPose zoomPose = getZoomPose(eyePos.pt);

		// The content is reset to scale 1 at the origin; from here on the zoom handler draws the
		// zoomed view.
		double contentScale = 1;

		_defaultContent.setScaleX(contentScale);
		_defaultContent.setScaleY(contentScale);
		_defaultContent.setX(0);
		_defaultContent.setY(0);

		double eyeRad = _zebraZee.getDecorations().getEyeVizRad();

		_defaultContent.addFgClip(_zoomHandler);

		// Stripes 6 and 8 get a doubled s-curve point spacing; stripes 5, 7 and 9 use the default
		// spacing.
		NestedCurveHandler doubleScurveHandler = new NestedCurveHandler(new CustomArray<CurveHandler>(CurveHandler.sCurveHandler, CurveHandler.sCurveHandler));
		
		// Top stripes 5 to 9, each converted into eye space, plus the eye radius scaled by the
		// zoom pose and the zebra's colours, set up the eye scene.
		_zoomHandler.setStripePointsAndEyeRad(new CustomArray<PointSet>(getStripePoints(5, zoomPose, null), getStripePoints(6, zoomPose, doubleScurveHandler), getStripePoints(7, zoomPose, null), getStripePoints(8, zoomPose, doubleScurveHandler), getStripePoints(9, zoomPose, null)), 2, eyeRad * zoomPose.zoom, Point2d.getTempPoint(), eyePos.ang, getColor("zebra.face.white"), getColor("zebra.face.black"), getPalette("zebra.eye.lid"), getColor("zebra.face.black"), zoomPose.zoom, _bgColor);

		_zoomHandler.reset();

		// Touch is switched on at the first stepZoom, not here.
		raiseFlag("zoomTouchActivationPending");

		resetCounter("featherIntro");
		resetCounter("featherOutro");

		resetCounter("timeout");

		// Draws the zero-progress state before the raw zoom and its velocity are cleared.
		stepZoomProg(0);

		Globals.fireSound("zoom.intro.eye");

		rawZoomProg = 0;
		rawZoomProgVel = 0;

		_touchViewSphere.deactivate();
	}

	/**
	 * Samples NUM_STRIPE_CURVE_POINTS points of one top stripe and moves them into eye space.
	 */
	private PointSet getStripePoints (int i, LetterPose zoomPose, CurveHandler distroHandler) {
		return unscaleFromZoomToEye(_zebraZee.getTopStripePoints(i, NUM_STRIPE_CURVE_POINTS, distroHandler), zoomPose);
	}

	private void stepZoom  () {
		double lastZoomProg = getZoomProgFromRaw(rawZoomProg);

		if (checkFlag("zoomTouchActivationPending")) {
			dropFlag("zoomTouchActivationPending");
			_zoomHandler.setTouchActive(true);
		}

		// spinning the eye drives the zoom, unless the eye is shut
		double absSpinVel;
		if (_zoomHandler.eyeIsFullyClosed()) {
			absSpinVel = 0;
		} else {
			absSpinVel = _zoomHandler.getCurrAbsSpinVel();
		}
		// Each frame the velocity moves 10% toward spin/100 and then decays by 7%. Starting at 0
		// with a spin of 2, it becomes 0.002 and then 0.00186.
		rawZoomProgVel = Globals.blendFloats(rawZoomProgVel, absSpinVel / 100, .1);
		rawZoomProgVel *= .93;
		rawZoomProg += rawZoomProgVel;
		double zoomProg = getZoomProgFromRaw(rawZoomProg);

		double zoomVelForSound = rawZoomProgVel;

		// once under way, the zoom gradually takes over at its default speed
		if (zoomProg > ZOOM_ACCEL_THRESH) {
			stepCounter("zoomCount", 180);
			double velToUse = Globals.blendFloats(rawZoomProgVel, ZOOM_PROG_VEL_DEFAULT, Curves.easeIn(getCounterProg("zoomCount")));

			rawZoomProg += velToUse;
			zoomVelForSound = velToUse;

			zoomProg = getZoomProgFromRaw(rawZoomProg);
		}

		// swoosh whenever the zoom crosses one of the sound thresholds
		int soundThreshCount = _zoomSoundThreshes.getLength();

		for (int threshIndex = 0; threshIndex < soundThreshCount; threshIndex ++) {
			double swooshVal = _zoomSoundThreshes.get(threshIndex);

			// The product is 0 or less when the last and current progress sit on opposite sides of
			// a threshold or touch it. With last 0.27, now 0.29 and threshold 0.28, the product is
			// -0.0001, so the sound fires.
			if ((lastZoomProg - swooshVal) * (zoomProg - swooshVal) <= 0) {
				Globals.fireSound("zoom.intro.space");
			}
		}

		if (_zoomHandler.eyeIsFullyOpen() && zoomProg > .02) {
		}

		if (checkFlag("zoomComplete")) {
			stepZoomComplete();
		} else {
			stepZoomProg(zoomProg);
		}

		// Runs once: the zoom handler is removed, its star layer moves into the content as a solo
		// layer, and the kid swarm takes over touch.
		if (!checkFlag("zoomComplete") && rawZoomProg >= 1) {
			raiseFlag("zoomComplete");
			_zoomHandler.setTouchActive(false);

			_kidSwarmHandler.setTouchActive(true);

			activateLabel("zoom", 90);

			_defaultContent.removeChild(_zoomHandler);

			_starLayer = _zoomHandler.getStarLayer();
			_zoomHandler.removeChild(_starLayer);

			_starLayer.setSoloMode();

			_defaultContent.addFgClip(_starLayer);

			drawBg(_starBgColor);
		}

		// The end appears once the zoom is done, the zoom label has finished, 120 frames have
		// passed and no kid is being dragged.
		if (!checkFlag("theEndHasAppeared") && checkFlag("zoomComplete") && labelComplete("zoom") && stepCounterToComplete("pauseForEnd", 120) && !_kidSwarmHandler.anyKidIsDragged()) {
			raiseFlag("theEndHasAppeared");
			_theEnd.setVisible(true);
			_theEnd.setTouchActive(true);
			_theEnd.setFinalStacking();
			
			Globals.fireSound("theEnd.intro");
		}

		if (checkFlag("theEndHasAppeared")) {
			_theEnd.locate();
			_theEnd.stepAndRender();
		}

		if (checkFlag("zoomComplete")) {
			Globals.rollingSound("zoom.space.bg", 1);

			// periodically pulse the menu icon once the end is shown
			if (checkFlag("theEndHasAppeared") && stepCounterToComplete("endPause", checkFlag("firstGlowComplete") ? 600 : 300)) {
				if (!_theEnd.anyLettersPresent() && stepCounterToComplete("initialPulsePause", 60)) {
					stepCounter("linkPulse", 90);
				}

				double linkProg = getCounterProg("linkPulse");

				showMenuIcon(ColorTools.blend(getColor("linkStars"), getColor("linkStarsBright"), Curves.scurve(2 * linkProg)));

				if (counterComplete("linkPulse")) {
					resetCounter("endPause");
					resetCounter("linkPulse");

					raiseFlag("firstGlowComplete");
				}
			}
		}
		else {
			// The zooming sound follows the current speed relative to the default speed.
			Globals.rollingSoundWithThreshold("zoom.zooming", zoomVelForSound / ZOOM_PROG_VEL_DEFAULT, .001);
		}
	}

	/**
	 * Eased progress used for drawing and for the swoosh thresholds; completion checks the raw
	 * value instead.
	 */
	private double getZoomProgFromRaw (double rawVal) {
		return Curves.easeIn(Curves.scurve(Globals.zeroToOne(rawVal)));
	}

	/**
	 * Maps one eased progress onto the whole scene. The star dance fades in over the first tenth
	 * of progress after 0.025, then fades out from 0.75 of that range. As it fades out, the kid
	 * swarm appears with its star-background tint easing away. Between 0.5 and 0.6 the zoom
	 * handler's step factor falls from 1 to 0.
	 */
	private void stepZoomProg (double zoomProg) {
		_zoomHandler.setStraighten(Curves.scurve(Globals.sliceFloat(0, EYE_MOTION_LOCKDOWN_PROG, zoomProg)));

		_zoomHandler.setZoom(zoomProg);
		
		_zoomHandler.step(1 - Globals.sliceFloat(.5, .6, zoomProg));
		_zoomHandler.render();

		final double STAR_DANCE_BLEND_OUT_PROG = .75;

		double localProg = Globals.sliceFloat(STAR_DANCE_INTRO_PROG, 1, zoomProg);
		double starDanceIntroProg = Globals.sliceFloat(0, .1, localProg);
		double starDanceBlendOutProg = Globals.sliceFloat(STAR_DANCE_BLEND_OUT_PROG, 1, localProg);

		_starDance.alpha = starDanceIntroProg * (1 - starDanceBlendOutProg);

		_starDance.setVisible(starDanceIntroProg > 0 && starDanceBlendOutProg < 1);

		Globals.setObjectTint(_kidSwarmHandler, _starBgColor, 1 - Curves.easeOut(starDanceBlendOutProg));

		_kidSwarmHandler.setVisible(starDanceBlendOutProg > 0);

		if (_starDance.getVisible()) {
			_starDance.setZoomProg(Globals.zeroToOne(zoomProg / .25));

			_starDance.step();
			_starDance.locate();
			_starDance.render();
		}

		if (_kidSwarmHandler.getVisible()) {
			stepKidSwarm();
		}
	}

	private void stepKidSwarm () {
		_kidSwarmHandler.step();
		_kidSwarmHandler.locate();
		_kidSwarmHandler.updateRender(ThreeDeeTransform.nullTransform, _theEnd.getIsMasking());
	}

	/**
	 * && binds tighter than ||, so stars animate for iPadEquivalent 4 or more always, and for 3
	 * only while no end letters are present.
	 */
	private void stepZoomComplete () {
		// only animate the stars on devices that can afford it
		boolean stepStars = Globals.iPadEquivalent >= 4 || Globals.iPadEquivalent == 3 && !_theEnd.anyLettersPresent();

		if (stepStars) {
			_starLayer.stepAndRenderStars(false);
		}

		stepKidSwarm();
	}

	public void initBookmarks () {
		super.initBookmarks();

		addBookmark("zipper");
		addBookmark("zebraSkip", new Invoker(this, "skipToZebra", false, 0));
		addBookmark("zoom");
		addBookmark("stars", new Invoker(this, "initSkipToStars", false, 0));
	}

	/**
	 * Advances phase by phase until zebra is current.
	 */
	private void skipToZebra () {
		while (!isPhase("zebra")) {
			advancePhase(true);
		}
	}

	/**
	 * Sweeps the zoom from exactly 0 to exactly 1 (n/99) in 100 steps, so the scene reaches its
	 * fully zoomed state at once.
	 */
	private void initSkipToStars () {
		cycleThroughPhases("zoom");

		setCounterProg("zoomIntoEye", .9999);

		_zoomHandler.setEyeOpen(1);

		for (int n = 0; n < 100; n++) {
			rawZoomProg = n/99.;
			stepZoomProg(rawZoomProg);
			_zoomHandler.step(0);
		}

		drawBg(_starBgColor);
	}

	/**
	 * A press only moves from the letter phase to the zipper phase.
	 */
	public void onLetterPress (TouchTracker touch) {
		super.onLetterPress(touch);

		if (isPhase("letter")) {
			advancePhase();
		}
	}

	public void onLetterRelease (TouchTracker touch) {
		super.onLetterRelease(touch);
	}

	/**
	 * The module never times out and never reports itself complete.
	 */
	protected int getModuleCompleteTimeOut () {
		return Integer.MAX_VALUE;
	}

	public boolean stepModuleComplete () {
		return false;
	}

	/**
	 * The view sphere moves only during the zipper and zebra phases, before the current phase
	 * steps.
	 */
	public void step () {
		if (isPhase("zipper") || isPhase("zebra")) {
			stepTouchViewSphere();
		}
		stepPhase();
	}
}
