/*
 * Runs the interactive Y letter as a sequence of phases registered in initPhases after the
 * inherited ones: letter, mouths, yesterday and yoyo. initBehaviors builds the mouth, yesterday,
 * yo-yo and pebble helpers once. Each phase's init hook attaches helpers to content layers, its
 * step hook drives them every frame, and its end hook, where one exists, detaches them.
 * _mouthsActive links phases: it is set when mouths start and cleared when yesterday ends, and
 * while set the mouth handler reshapes the skeleton and depth sorting is forced. poseVel, measured
 * during the yesterday zoom, carries that motion into the yo-yo intro.
 */
package com.melneria.metamorphabet.mirror.Letters.Y;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthAlias;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Y.yesterday.YesterdayPebbles;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSection;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterPose;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator;
import com.melneria.metamorphabet.mirror.shared.threeDee.TouchRotationObjects.TouchViewSphereZX;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_Y extends LetterModule {

	/**
	 * Touch view sphere throttle reached at the end of the yesterday intro; the yo-yo intro then
	 * scales it from this value down to zero.
	 */
	private final double MIRROR_TOUCH_VIEW_THROTTLE = 0.3;
	public static final double MIRROR_LETTER_SCALE = 0.925;
	public static final double SMALL_LETTER_SCALE = 0.85;
	private static final double YOYO_SHADOW_Z = -500;
	private LetterPose _initYoyoPose;
	/**
	 * Set by initMouths and cleared by endYesterdays; gates modifyLetterSkeleton and forced depth
	 * sorting.
	 */
	private boolean _mouthsActive;
	private Y_Handler _yHandler;
	private YoYoHandler _yoYoHandler;
	private YesterdayHandler _yesterdayHandler;
	private YesterdayPebbles _pebbles;
	private Point3d initYoyoCoords;
	private DepthAlias _stringDepthAlias;
	/**
	 * Created in initYesterdays and stepped only while the zoom runs; its position becomes the
	 * yesterday handler's outro push.
	 */
	SimpleOscillator _yPush;
	/**
	 * Change in pose during one zoom frame, taken as the pose after the blend minus the pose
	 * before it. stepYoYo adds it to _initYoyoPose every intro frame so the zoom's motion
	 * continues.
	 */
	private LetterPose poseVel;
	private LetterPose lastPose;

	@Override
	public void ifTesting() {
		TEST_MODE = true;
	}

	public $_Y() {
		super();
		// Only an instance whose exact class is $_Y runs this initializer here; subclass instances
		// skip it.
		if (getClass() == $_Y.class) {
			initialize$_Y();
		}
	}

	protected void initialize$_Y() {
		super.initializeLetterModule();
	}
	
	@Override
	public int getPortalBgColor () {
		return getColor("yesterday.end.bg");
	}

	@Override
	public void initBehaviors() {
		super.initBehaviors();
		initTouchViewSphere();
		if (Globals.isPhoneOrPod) {
			LetterPose defPose = getPose("default");
			// Edits the stored default pose in place, so every later use of "default" sees the 45
			// added to offY.
			defPose.offY += 45;
		}
		initPhases();
		// The mouth handler pulls shapes through invokers: a named shape, the default shape as
		// control, and the live _letterBezierGroup as the current shape.
		_yHandler = new Y_Handler(_contentAnchorPoint, _letter, new Invoker(this, "getLetterShape", false, 1), new Invoker(this, "getControlShape", false, 0), new Invoker(this, "getCurrShape", false, 0), getPalette("mouth"));
		_yesterdayHandler = new YesterdayHandler(_contentAnchorPoint, getLetterShape("default"), getLetterShape("youngMid_small"), getLetterShape("young_small"), getPose("default").thickness, getPose("yesterday").thickness, getPose("yesterday").zRote, _palette.getPalette("yesterday.begin"), _palette.getPalette("yesterday.end"), _bgColor);
		BezierPath yFoot = getLetterShape("default").getPath("lower");
		// Attachment points for the yo-yo string: 0.075 of the way from footLeft to waistLeft, and
		// 0.95 from waistRight to footRight, both measured on the default lower path.
		double attachFracTop = yFoot.getRawFracBetween("footLeft", "waistLeft", 0.075);
		double attachFracBottom = yFoot.getRawFracBetween("waistRight", "footRight", 0.95);
		// Cloned so that scaling by SMALL_LETTER_SCALE leaves the stored shape untouched; stepYoYo
		// applies the same scale to the drawn letter, so guide and letter match.
		BezierGroup guideGroup = getLetterShape("young_small").cloneThis();
		guideGroup.scalePoints(SMALL_LETTER_SCALE);
		_yoYoHandler = new YoYoHandler(_contentAnchorPoint, guideGroup.getPath("lower"), getPose("yoyo").thickness, attachFracTop, attachFracBottom, getPalette("yoyo"), new Invoker(_letter, "hitTestPoint", false, 3));
		_pebbles = new YesterdayPebbles(_contentAnchorPoint, 1.5);
		_pebbles.setColors(getColor("pebble"), getColor("shadow"));
		// moves the "yesterday" label into its own content layer
		addContentLayer().addBgClip(getLabelManager().removeLabelObject("yesterday"));
	}

	private BezierGroup getCurrShape() {
		return _letterBezierGroup;
	}

	private BezierGroup getControlShape() {
		return getLetterShape("default");
	}

	@Override
	protected void initPhases() {
		super.initPhases();
		addStaticPhase("letter", new Invoker(this, "initLetterPhase", false, 0), new Invoker(this, "stepLetterPhase", false, 0), null);
		addStaticPhase("mouths", new Invoker(this, "initMouths", false, 0), new Invoker(this, "stepMouths", false, 0), new Invoker(this, "endMouths", false, 0));
		addStaticPhase("yesterday", new Invoker(this, "initYesterdays", false, 0), new Invoker(this, "stepYesterdays", false, 0), new Invoker(this, "endYesterdays", false, 0));
		addStaticPhase("yoyo", new Invoker(this, "initYoYo", false, 0), new Invoker(this, "stepYoYo", false, 0), null);
	}

	//===== letter ====

	public void initLetterPhase() {
		activateLetterTouch();
	}
	public void stepLetterPhase() {
		stepLetter();
	}
	
	//===== general routines ====

	@Override
	protected void modifyLetterSkeleton() {
		if (_mouthsActive) {
			_yHandler.modifyLetterSkeleton(_letter, _poseData.thickness);
			_letter.forceUpdate();
		}
	}

	@Override
	protected void renderLetter(ThreeDeeTransform viewTrans) {
		super.renderLetter(viewTrans);
		if (_mouthsActive) {
			_letter.forceDepthSorting();
		}
	}

	/**
	 * letter returns true at once. mouths never returns true; it calls advancePhase itself once no
	 * handle is touched, the advance counter is done, there are at least two clicks, and both
	 * labels have been shown and are no longer showing. yesterday returns true once its zoom
	 * counter completes.
	 */
	@Override
	protected boolean checkPhaseAdvance(String currPhase, int phaseAge) {
		if (Globals.stringsAreEqual(currPhase, "letter")) {
			return true;
		} else if (Globals.stringsAreEqual(currPhase, "mouths")) {
			if (!_yHandler.anyHandlerIsTouched()) {
				if (counterComplete("advanceToYesterday") && _yHandler.getNumClicks() >= 2) {
					if (labelShown("yawn") && labelShown("yodel")) {
						if (!labelShowing("yawn") && !labelShowing("yodel")) {
							advancePhase();
						}
					}
				}
			}
		}
		if (Globals.stringsAreEqual(currPhase, "yesterday") && counterComplete("yesterdayZoom")) {
			return true;
		} else {
			return false;
		}
	}

	//===== mouths ====

	public void initMouths() {
		_mouthsActive = true;
		_letter.disableTouches(true);
		CustomArray<DisplayLetterSection> sections = _letter.getSections();
		int numSections = sections.getLength();
		// Turns off one-sided rendering on every side of every section. Nothing in this class
		// turns it back on.
		for (int sectionIndex = 0 ; sectionIndex < numSections ; sectionIndex++) {
			DisplayLetterSection section = sections.get(sectionIndex);
			CustomArray<ThreeDeeLooseShape> sides = section.getSides();
			int numSides = sides.getLength();
			for (int sideIndex = 0 ; sideIndex < numSides ; sideIndex++) {
				ThreeDeeLooseShape side = sides.get(sideIndex);
				side.oneSided = false;
			}
		}
		_yHandler.setTouchActive(true);
		// The letter drag handler is off while the mouth handles take the touches.
		_letterTouchHandler.setActive(false, true);
		initMomentumBlend(0.9);
	}

	public void stepMouths() {
		// The default form is set first, then stepYawnAndYodel replaces it with the handler's form
		// before stepLetter draws it.
		setLetterForm(getLetterShape("default"));
		stepYawnAndYodel();
		stepLetter();
		// Each label fires only when its progress reaches exactly 1. The flags stay raised, so
		// once both have been reached the 180-step advance counter keeps running.
		if (_yHandler.getYawnProg() == 1) {
			activateLabelOnce("yawn", 30.0);
			raiseFlag("yawn");
		}
		if (_yHandler.getYodelProg() == 1.0) {
			activateLabelOnce("yodel", 30.0);
			raiseFlag("yodel");
		}
		if (checkFlag("yawn") && checkFlag("yodel")) {
			stepCounterToComplete("advanceToYesterday", 180);
		}
	}

	private void stepYawnAndYodel() {
		_yHandler.step();
		setLetterForm(_yHandler.currLetterForm());
		_yHandler.updateRender(_finalViewTransform);
	}

	private void endMouths() {
		deactivateLabel("yodel");
		deactivateLabel("yawn");
	}

	//===== yesterday ====
	
	private void initYesterdays() {
		_defaultContent.addBgClip(_yesterdayHandler);
		_defaultContent.addFgClip(_pebbles);
		_yesterdayHandler.setTouchActive(true);
		poseVel = new LetterPose();
		lastPose = new LetterPose();
		_yPush = new SimpleOscillator(0, 3, 0.05, 0.8);
		setLetterForm(getLetterShape("default"));
		Globals.fireSound("yesterday.intro");
	}
	private void stepYesterdays() {
		_yesterdayHandler.step();
		if (!counterComplete("yesterdayIntro")) {
			// 90-step intro. The s-curve blends the default pose into the yesterday pose and eases
			// the view throttle from 1 to 0.3. Oscillation and gravity drop linearly to a third.
			// The pebble tint toward the background fades out, and clicks are discarded.
			double introProg = stepCounter("yesterdayIntro", 90.0);
			setPoseBlend(Curves.scurve(introProg), getPose("default"), getPose("yesterday"));
			throttleTouchViewSphere(Globals.blendFloats(1.0, MIRROR_TOUCH_VIEW_THROTTLE, Curves.scurve(introProg)));
			((TouchViewSphereZX)_touchViewSphere).setOscillation(0.01, Globals.blendFloats(1.0, 0.33, introProg) * 0.0025);
			((TouchViewSphereZX)_touchViewSphere).setGravityThrottleModifier(Globals.blendFloats(1.0, 0.33, introProg));
			_yesterdayHandler.setIntroProg(introProg);
			_yesterdayHandler.hasBeenClicked = false;
			Globals.setObjectTint(_pebbles, _bgColor, 1 - introProg);
		} else if (_yesterdayHandler.transformComplete() && !counterComplete("yesterdayZoom")) {
			activateLabel("yesterday", 60);
			if (labelShown("yesterday")) {
				stepCounterToComplete("yesterdayPause", 120);
			}
			if (_yesterdayHandler.hasBeenClicked) {
				if (!counterComplete("yesterdayPause")) {
					_yesterdayHandler.hasBeenClicked = false;
				} else {
					_yHandler.setTouchActive(false);
					_yHandler.forceMouthsClosed();
					deactivateLabel("yesterday");
					hideMenuIcon();
					double stepProg = stepCounter("yesterdayZoom", 60);
					double zoomProg = Curves.scurve(stepProg);
					_yesterdayHandler.setPaletteProg(zoomProg);
					lastPose.copyFrom(_poseData);
					setPoseBlend(Curves.easeIn(stepProg), getPose("yesterday"), getPose("yesterdayZoom"));
					poseVel.copyFrom(_poseData);
					poseVel.subtract(lastPose);
					// At zoomProg 0.5, the background, letter faces, sides and rim sit halfway to
					// the handler's background colour; at 1 the letter merges into it.
					int bgColr = ColorTools.blend(_bgColor, _yesterdayHandler.getBgColor(), zoomProg);
					drawBg(bgColr);
					_letter.setFaceColor(ColorTools.blend(getColor("letter.face"), bgColr, zoomProg));
					_letter.setSideColor(ColorTools.blend(getColor("letter.side"), bgColr, zoomProg));
					_yesterdayHandler.setRimColor(ColorTools.blend(_yesterdayHandler.getRimColor(), bgColr, zoomProg));
					_yPush.step();
					_yesterdayHandler.setOutroPushY(_yPush.getPos());
					_yesterdayHandler.setOutroProg(zoomProg);
					Globals.setObjectTint(_pebbles, bgColr, stepProg);
				}
			}
		} else {
			// Clicks are also cleared before the transform finishes and after the zoom completes,
			// so none is carried over.
			_yesterdayHandler.hasBeenClicked = false;
		}
		// These run every frame in all branches: the handler is positioned and rendered, the
		// mouths are stepped onto the default form, and the pebbles are drawn.
		_yesterdayHandler.customLocate(_finalViewTransform);
		_yesterdayHandler.updateRender(_finalViewTransform);
		setLetterForm(getLetterShape("default"));
		stepYawnAndYodel();
		stepLetter();
		_pebbles.customLocate(_finalViewTransform);
		_pebbles.customRender(_finalViewTransform);
	}
	private void endYesterdays() {
		_defaultContent.removePart(_yesterdayHandler);
		_defaultContent.removePart(_pebbles);
		_yHandler.removeFromLetter(_letter);
		_mouthsActive = false;
		_yesterdayHandler.setTouchActive(false);
	}
	
	//===== yoyo ===
	
	private void initYoYo() {
		showMenuIcon(getColor("linkYoyo"));
		// A bookmark jump skips the yesterday phase, so the form and background are set here and
		// poseVel becomes a zeroed pose. Without this it would be null in stepYoYo.
		if (_bookmarking) {
			setLetterForm(getLetterShape("young_small"));
			drawBg(getColor("yesterday.bg"));
			poseVel = getPose("default").copy();
			poseVel.scale(0.0);
		}
		_yoYoHandler.setTouchActive(true);
		_letterTouchHandler.setActive(true);
		_letterTouchHandler.setSticky(true);
		_letterTouchHandler.setReserve(true);
		_defaultContent.addFgClip(_yoYoHandler);
		_letter.addBgClip(_yoYoHandler.stringLayerAft);
		// A fixed depth alias places the middle string layer among the letter's depth-sorted
		// parts.
		_stringDepthAlias = new DepthAlias(999.0);
		_letter.addPart(_yoYoHandler.stringLayerMid, _stringDepthAlias);
		// Sides of the lower section between point indices 1 and 2 leave the sorted parts and
		// become foreground pieces.
		CustomArray<ThreeDeeLooseShape> topSides = _letter.getSection("lower").getSideShapesBetweenPointsByIndex(1,2);
		int numTopSides = topSides.getLength();
		for (int topSideIndex = 0 ; topSideIndex < numTopSides ; topSideIndex++) {
			ThreeDeeLooseShape side = topSides.get(topSideIndex);
			_letter.removePart(side);
			_letter.addFgPiece(side);
		}
		Point3d iCoords = _yesterdayHandler.getLetterCoords();
		// Screen-space position of the letter at the start, taken through the final view
		// transform; the intro shrinks this offset toward zero.
		initYoyoCoords = Point3d.match(initYoyoCoords, _finalViewTransform.getValuesAsPoint(iCoords.x, iCoords.y, iCoords.z));
		_letter.setFaceColor(getColor("yesterday.end.letter.face"));
		_letter.setSideColor(getColor("yesterday.end.letter.side"));
		_letter.updateDepths();
		// Copied because poseVel is added to it every frame.
		_initYoyoPose = getPose("yesterdayZoom").copy();
	}
	private void stepYoYo() {
		if (!counterComplete("yoyoIntro")) {
			// 60-step intro. When blendProg is 0.5, the throttle is 0.15 and the letter and yo-yo
			// are shifted by half the starting offset, mapped back into letter space by the
			// reverse transform.
			double yoyoIntro = stepCounter("yoyoIntro", 60.0);
			double blendProg = Curves.scurve(yoyoIntro);
			_yoYoHandler.setIntroProg(blendProg);
			throttleTouchViewSphere(MIRROR_TOUCH_VIEW_THROTTLE * (1 - blendProg));
			_initYoyoPose.add(poseVel);
			setPoseBlend(blendProg, _initYoyoPose, getPose("yoyo"));
			updateLetterPose();
			Point3d coords = _finalViewTransform.getReverseTransform().getValuesFromPoint(Point3d.scale(initYoyoCoords, 1 - blendProg));
			_letter.shiftX(coords.x);
			_letter.shiftY(coords.y);
			_letter.shiftZ(coords.z);
			_yoYoHandler.setCoords(coords.x, coords.y, coords.z);
			if (counterComplete("yoyoIntro")) {
				activateLabel("yo-yo", 120.0);
			}
		} 
		// Clamped curl progress picks the blend. Below 0.5 it blends curl-down into young, so 0.25
		// gives easeIn(0.5). From 0.5 up it blends young into curl-up, so 0.75 gives easeOut(0.5).
		// Both halves meet at young_small when the value is 0.5.
		double curlProg = Globals.zeroToOne(_yoYoHandler.getCurlProg());
		if (curlProg < 0.5) {
			setLetterFormBlend(Curves.easeIn(2 * curlProg), getLetterShape("youngCurlDown_small"), getLetterShape("young_small"));
		} else {
			setLetterFormBlend(Curves.easeOut((curlProg - 0.5) * 2), getLetterShape("young_small"), getLetterShape("youngCurlUp_small"));
		}
		_letterBezierGroup.scalePoints(SMALL_LETTER_SCALE);
		stepLetter();
		// Runs after stepLetter so the handler receives this frame's lower path and thickness.
		_yoYoHandler.onFormUpdate(_letter.getSection("lower").getPath(), _poseData.thickness);
		_yoYoHandler.step(_letterTouchHandler.isEngaged());
		_yoYoHandler.customLocate(_finalViewTransform);
		_yoYoHandler.customRender(_finalViewTransform);
	}
	
	//===== bookmarks =====
	
	@Override
	public void initBookmarks() {
		super.initBookmarks();
		addBookmark("yesterday");
		// The yo-yo bookmark runs skipToYoyo, which sets the end background before initYoYo.
		addBookmark("yoyo", null, new Invoker(this, "skipToYoyo", false, 0));
	}
	
	private void skipToYoyo() {
		drawBg(getColor("yesterday.end.bg"));
	}

	@Override
	public void onLetterPress(TouchTracker touch) {
		super.onLetterPress(touch);
		// A press in the letter phase moves on to mouths. Since checkPhaseAdvance also returns
		// true there, either path can advance.
		if (isPhase("letter") || isPhase("youth")) {
			advancePhase();
		}
	}

	@Override
	public void onLetterRelease(TouchTracker touch) {
		super.onLetterRelease(touch);
	}

	@Override
	protected LabelCondition getLabelCondition(String lblName, boolean lblShown) {
		return null;
	}

	@Override
	protected int getModuleCompleteTimeOut() {
		return 450;
	}

	@Override
	public void step() {
		stepTouchViewSphere();
		stepPhase();
	}
}
