/*
 * Runs the letter S module as a chain of phases: letter, blendToSock, socks, snake, shadow.
 * Pressing the letter in the "letter" phase saves the touch coordinates and advances the phase;
 * the letter then morphs into its pre-sock shape and is replaced by the sock handler. When both
 * socks complete, the snake handler takes over from the sock node chain, and a touch still held on
 * a sock is handed to the snake on the next step. In the shadow phase, a second snake that first
 * follows the regular one splits off after a pause or a drag, rises in depth and fades into its
 * own colours.
 */
package com.melneria.metamorphabet.mirror.Letters.S;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.Letters.S.snake.MultiSnakeHandler;
import com.melneria.metamorphabet.mirror.Letters.S.snake.SnakeRender;
import com.melneria.metamorphabet.mirror.Letters.S.snake.model.SnakeModel;
import com.melneria.metamorphabet.mirror.Letters.S.sock.SockHandler;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.Label;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchManager;
import com.melneria.metamorphabet.mirror.util.touch.TouchResponse;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.TouchVector;

public class $_S extends LetterModule {

	private TouchVector _pendingTouchTransfer;
	private TouchResponse _pendingTouchTarget;

	private MultiSnakeHandler snakeHandler;
	private SockHandler sockHandler;
	private SnakeModel regularSnake;
	private SnakeModel shadowSnake;

	private CGPoint _centerPoint;

	/**
	 * Phase timings below are counted in step calls.
	 */
	private static final double END_SOCK_LENGTH = 5.0 * 128;
	private static final double INIT_SOCK_LENGTH = 3.0 * 150;
	private static final int PAUSE_BEFORE_SHADOW = 10 * 60;
	private static final int SHADOW_SPLIT_PAUSE = 400;
	private static final double SHADOW_RISE_LENGTH = 30;
	private static final double SHADOW_FADE_LENGTH = 90;
	private static final double DIST_FOR_SNAKE = 6000;
	public static final int NUM_SEGS = 200;

	/**
	 * Cleared at the start of each step and moved back to the top of the foreground at the end of
	 * it.
	 */
	public static Shape traceLayer;

	static final int NUM_DISC_POINTS = 16;
	private static final int NUM_STRIPES = 50;

	/**
	 * Coordinates of the press that started the module; non-null only until the next step applies
	 * them to the sock handler.
	 */
	private CGPoint _savedLetterTouchCoords;

	@Override
	public void ifTesting() {
		TEST_MODE = true;
	}

	public $_S() {
		if (getClass() == $_S.class) {
			initialize$_S();
		}
	}

	protected void initialize$_S() {
		super.initializeLetterModule();
	}

	//$_S.initBehaviors
	@Override
	public void initBehaviors() {
		super.initBehaviors();
		initTouchViewSphere();
		activateLetterTouch();
		initPhases();
		// The centre uses the pose offset with X negated.
		_centerPoint = Point2d.match(_centerPoint, Point2d.getTempPoint(-_poseData.offX, _poseData.offY));
		traceLayer = new Shape();
		_defaultContent.addFgClip(traceLayer);
		var stripePalette = getPalette("socks.stripes");
		var stripeColors = stripePalette.getAllColorsWithin(true);
		sockHandler = new SockHandler(_contentAnchorPoint, INIT_SOCK_LENGTH, END_SOCK_LENGTH, Globals.floor(100), NUM_DISC_POINTS, getPose("default").thickness, getColor("letter.face"), getColor("letter.side"), Globals.floor(25), stripeColors, getColor("socks.inner"));
		snakeHandler = new MultiSnakeHandler(_contentAnchorPoint, 1280, NUM_SEGS, NUM_DISC_POINTS, NUM_STRIPES);
		var snakeStripeColors = new IntArray();
			// Reverses the sock stripe colours for the snake; for example, [c0, c1, c2] becomes
			// [c2, c1, c0].
			int ll = stripeColors.length;for (int n = 0; n < stripeColors.length; n++) {
			snakeStripeColors.set(n, stripeColors.get((((ll - 1 - n)))));
		}

		regularSnake = snakeHandler.addSnake("regular", true);
		snakeHandler.getRenderFormForSnake("regular").setPalette(snakeStripeColors, getPalette("socks.mouth"), getPalette("socks.eye"), getColor("shadow"));
		shadowSnake = snakeHandler.addSnake("shadow", false);
		// Fade-in 1 and blend 0 make every shadow colour equal the plain shadow colour at the
		// start.
		updateShadowColors(1.0, 0.0);
		// A negative depth offset places the shadow snake behind the regular one until stepShadow
		// raises it.
		shadowSnake.setDepthOffset(-1.1);
		shadowSnake.initShadowing(regularSnake);
		shadowSnake.setShadowOffset(Point2d.getTempPoint(35, -75));
		_savedLetterTouchCoords = null;
		// These labels stay updated because stepSnake checks the snake's bounds against the
		// "shadow" label.
		_labelManager.keepUpdatedForBoundsCheck("snake");
		_labelManager.keepUpdatedForBoundsCheck("shadow");
	}

	//$_S.initPhases
	@Override
	protected void initPhases() {
		super.initPhases();
		addStaticPhase("letter", null, null, null);
		// Phase hooks are named by string, so renaming any of these private methods means updating
		// the matching string.
		addPhase("blendToSock", 10, null, new Invoker(this, "blendToSocks", false, 1), null, true);
		addStaticPhase("socks", new Invoker(this, "initSocks", false, 0), new Invoker(this, "stepSocks", false, 0), new Invoker(this, "endSocks", false, 0));
		addStaticPhase("snake", new Invoker(this, "initSnake", false, 0), new Invoker(this, "stepSnake", false, 0), new Invoker(this, "endSnake", false, 0));
		addStaticPhase("shadow", new Invoker(this, "initShadow", false, 0), new Invoker(this, "stepShadow", false, 0), new Invoker(this, "endShadow", false, 0));
	}

	//$_S.blendToSocks
	private void blendToSocks(double prog) {
		// Morphs the letter from its "default" shape to its "preSock" shape, eased with an
		// S-curve.
		setLetterFormBlend(Curves.scurve(prog), getLetterShape("default"), getLetterShape("preSock"));
	}

	//$_S.initSocks
	private void initSocks() {
		_letter.setVisible(false);
		_defaultContent.addFgClip(sockHandler);
		sockHandler.setTouchActive(true, _finalViewTransform);
		activateLabel("sock", 90);
	}

	//$_S.stepSocks
	private void stepSocks() {
		sockHandler.step();
		sockHandler.updateRender(_finalViewTransform);
		// The view sphere is throttled down as the socks near completion; a progress of 0.25
		// throttles it to 0.75.
		throttleTouchViewSphere(1.0 - sockHandler.getMaxCompleteProg());
	}

	//$_S.vibrate
	private void vibrate() {
		_letter.setVisible(true);
		_letter.alpha = 0.5;
		sockHandler.alpha = 0.5;
	}

	//$_S.endSocks
	private void endSocks() {
		_defaultContent.removePart(sockHandler);
		// A touch still held on a sock is stored here and handed to the snake at the start of the
		// next step.
		var currTouch = sockHandler.getCurrTouch();
		if (currTouch != null) {
			_pendingTouchTransfer = currTouch;
			_pendingTouchTarget = snakeHandler.getTouchResponse();
		}

		sockHandler.setTouchActive(false, null);
	}

	//$_S.initSnake
	private void initSnake() {
		_letter.setVisible(false);
		_defaultContent.addFgClip(snakeHandler);
		snakeHandler.setTouchActive(true);
		snakeHandler.activate(_finalViewTransform);
		// The regular snake starts from the sock's node chain at the module centre.
		snakeHandler.activateSnake("regular", sockHandler.getNodeChain(), _centerPoint);
	}

	//$_S.stepSnake
	private void stepSnake() {
		// The model blend runs at twice the counter's rate and is capped at 1, so it finishes
		// halfway through the counter; introVal 0.3 gives 0.6.
		double introVal = stepCounter("snakeBlend", 2.0 * 60);
		double modelProg = Globals.min(1.0, 2 * introVal);
		snakeHandler.setModelBlendProg(modelProg);
		snakeHandler.step();
		snakeHandler.updateRender(_finalViewTransform);
		// stepShadow also calls this method, so the label and advance logic is limited to the
		// snake phase.
		if(isPhase("snake")){

		var snakeRender = snakeHandler.getRenderFormForSnake("regular");

			if (snakeHandler.isTransformed() && stepCounterToComplete("snakeLabel", 2 * 60)){
				activateLabel("snake");
			}
			// Advances only when the snake label is showing, the pause has elapsed and the snake
			// no longer overlaps the shadow label's screen area.
			if (labelShown("snake") && stepCounterToComplete("snakeAdvance", PAUSE_BEFORE_SHADOW) && snakeRender.boundsAreClear(getLabelScreenBounds("shadow"))){
				advancePhase();
			}
		}
	}

	//$_S.endSnake
	private void endSnake() {
	}

	//$_S.initShadow
	private void initShadow() {
		// The shadow snake starts from the regular snake's current chain.
		snakeHandler.activateSnake("shadow", regularSnake.getNodeChain(), _centerPoint);
		// The shadow label is taken out of the label manager and drawn as part of the scene
		// content.
		Label shadowLabel = _labelManager.removeLabelObject("shadow");
		_defaultContent.addFgClip(shadowLabel);
		activateLabel("shadow", 90);
	}

	//$_S.stepShadow
	private void stepShadow() {
		// The split happens once the timer trips or as soon as the user drags the shadow; forcing
		// the counter to 1 makes later checks treat the split as finished.
		if (tripCounter("shadowSplit", SHADOW_SPLIT_PAUSE) || shadowSnake.isDragging()) {
			setCounterProg("shadowSplit", 1.0);
			shadowSnake.isShadowing = false;
			shadowSnake.setFollowMode(2);
		}

		double shadowRiseVal = 0;
		if (counterComplete("shadowSplit")) {
			shadowRiseVal = stepCounter("shadowRise", SHADOW_RISE_LENGTH, snakeHandler.getMaxVelFactor());
			// The depth offset goes from −2 to 0 as the rise completes; rise 0.5 gives −1.
			shadowSnake.setDepthOffset(-2 * (1 - shadowRiseVal));
		}

		// Colours update only until both the fade-in and the rise are finished, then stay fixed.
		if (!counterComplete("shadowFadeIn") || !counterComplete("shadowRise")) {
			double shadowFadeIn = stepCounter("shadowFadeIn", SHADOW_FADE_LENGTH);
			updateShadowColors(shadowFadeIn, shadowRiseVal);
		}

		stepSnake();
	}

	//$_S.updateShadowColors
	private void updateShadowColors(double shadowFadeIn, double fadeToColors) {
		// shadowColr goes from background to shadow as the snake fades in. Each palette colour
		// then goes from shadowColr toward its own value by fadeToColors: 0 makes them all equal
		// shadowColr, 1 gives the palette colours. The edits are made on the palette's copy().
		var shadowColr = ColorTools.blend(_bgColor, getColor("shadow"), shadowFadeIn);
		var shadowPal = getPalette("shadowB").copy();
		CustomArray<String> paths = shadowPal.getAllPathsWithin(); int pathCount = paths.getLength();for (int n = 0; n < pathCount; n++) { String path = paths.get(n);

			int fadeColor = ColorTools.blend(shadowColr, shadowPal.getColor(path), fadeToColors);
			shadowPal.replaceColor(path, fadeColor);
		}

		// The shadow fill moves from shadowColr toward the background as the snake rises.
		var fadeColor = ColorTools.blend(shadowColr, _bgColor, fadeToColors);
		var shadowRender = snakeHandler.getRenderFormForSnake("shadow");
		shadowRender.setPalette(shadowPal.getPalette("stripes").getAllColorsWithin(), shadowPal.getPalette("mouth"), shadowPal.getPalette("eye"), fadeColor);
		shadowRender.setTransform(1.0, true);
	}

	//$_S.endShadow
	private void endShadow() {
	}

	//$_S.initBookmarks
	@Override
	public void initBookmarks() {
		super.initBookmarks();
		addBookmark("snake");
		addBookmark("shadow");
	}

	//$_S.onLetterPress
	@Override
	public void onLetterPress(TouchTracker touch) {
		super.onLetterPress(touch);
		if (isPhase("letter")) {
			_savedLetterTouchCoords = Point2d.match(_savedLetterTouchCoords, touch.getCoords());
			advancePhase();
		}
	}

	//$_S.onLetterRelease
	@Override
	public void onLetterRelease(TouchTracker touch) {
		super.onLetterRelease(touch);
	}

	//$_S.getLabelCondition
	@Override
	protected LabelCondition getLabelCondition(String lblName, boolean lblShown) {
		return null;
	}

	//$_S.stepModuleComplete
	@Override
	public boolean stepModuleComplete() {
		// Completion requires the shadow phase plus a further 6×60-step pause.
		return isPhase("shadow") && stepCounterToComplete("pauseForComplete", 6 * 60);
	}

	//$_S.step
	@Override
	public void step() {
		// Touch hand-off from endSocks happens here, before any phase work in this step.
		if (_pendingTouchTransfer != null) {
			TouchManager.transferTouch(_pendingTouchTransfer, _pendingTouchTarget);
			_pendingTouchTransfer = null;
			_pendingTouchTarget = null;
		}

		traceLayer.graphics.clear();
		if (isPhase("socks") && sockHandler.bothSocksComplete()) {
			advancePhase();
		}

		// The touch view sphere steps only in phases before "socks".
		if (!atOrBeyondPhase("socks")) {
			stepTouchViewSphere();
		}

		stepPhase();
		if (!isPhase("letter") && !isPhase("blendToSock")) {
			updatePedestal();
		} else {
			stepLetter();
		}
		// Re-adding the trace layer keeps it above anything added to the content during this step.
		_defaultContent.removeChild(traceLayer);
		_defaultContent.addFgClip(traceLayer);
		// Runs on the first step after the press, after stepPhase. It updates the sock spine and
		// touch transform before activating a sock at the saved coordinates, then clears them so
		// this happens once.
		if (_savedLetterTouchCoords != null) {
			sockHandler.forceUpdateBezierSpineAndTouchTransform(_finalViewTransform);
			sockHandler.forceActivateSockWithScreenCoords(_savedLetterTouchCoords);
			_savedLetterTouchCoords = null;
		}

	}
}
