/*
 * Drives the letter H module: a press on the letter in the "letter" phase starts a 90-step morph
 * of the letter shapes, pose and face color into a hand, then a 60-step intro fades the hand in
 * and tints the letter away, after which the "hand" phase holds. Presses on fingertips wake the
 * matching animal heads and show their labels. The first active head triggers a close-in pose
 * blend, and five active heads with all labels complete trigger a zoom. The module counts as
 * complete 210 steps after all five labels have shown.
 */
package com.melneria.metamorphabet.mirror.Letters.H;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.mirror.Letters.H.hand.Hand;
import com.melneria.metamorphabet.mirror.Letters.H.heads.AnimalHead;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.Label;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterPose;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

//actions: base touch
//hand touch
public class $_H extends LetterModule {
	
	public static final boolean DO_HOLE = false;
	
	private static final double ZOOM_LENGTH = 240;
	
	private static boolean SKIP_TO_HAND = false;
	
	private final double CLOSE_IN_LENGTH = 120;
	
	private boolean _isClosedIn;
	private boolean _isClosingIn;
	private boolean _isZoomedIn;
	private boolean _isZoomingIn;
	
	/**
	 * Recounted on each fingertip press, except while zooming in.
	 */
	private int headActiveCount;
	
	private DepthContainer _handContent;
	private Hand hand;
	private CustomArray<AnimalHead> _heads;
	private CustomArray<String> _headLabels;
	Label _holeLabel;
	
	boolean _labelsShown;
	boolean _labelsComplete;
	
	@Override
	public void ifTesting() { SKIP_TO_HAND = true; }
	
	public $_H() {
		// Runs init only for this exact class; a subclass must call initialize$_H itself.
		if (getClass() == $_H.class) {
			initialize$_H();
		}
	}
	protected void initialize$_H() {
		// Clears the static test flag, which ifTesting may have set on an earlier instance.
		SKIP_TO_HAND = false;
		_isZoomedIn = false;
		_isZoomingIn = false;
		super.initializeLetterModule();
	}
	
	@Override
	public void initBehaviors() {
		super.initBehaviors();
		buildHand();
		_headLabels = new CustomArray<String>(new String[]{"hare", "horse", "hen", "hog", "hound"});
		initPhases();
		activateLetterTouch();
	}
	
	@Override
	protected void initPhases() {
		super.initPhases();
		addStaticPhase("letter");
		addPhase("handTransform", 90, new Invoker(this, "initHandTransform", false, 0), new Invoker(this, "stepHandTransform", false, 1), new Invoker(this, "endHandTransform", false, 0));
		addPhase("handIntro", 60, new Invoker(this, "initHandIntro", false, 0), new Invoker(this, "stepHandIntro", false, 1));
		addStaticPhase("hand");
	}
	
	@Override
	public boolean stepModuleComplete() {
		boolean ret = false;
		if (animalLabelsShown()) {
			// The counter only advances while all five labels are shown, so completion comes 210
			// of those steps later.
			stepCounter("moduleComplete", 180 + 30);
			ret = counterComplete("moduleComplete");
		}
		return ret;
	}
	
	private boolean animalLabelsShown() {
		boolean ret = false;
		if (headActiveCount >= 5) {
			// Once all labels have shown, the result is cached and the labels are not queried
			// again.
			if (_labelsShown) {
				ret = true;
			} else {
				_labelsShown = labelShown("horse")
							&& labelShown("hare")
							&& labelShown("hound")
							&& labelShown("hog")
							&& labelShown("hen");
				ret = _labelsShown;
			}
		}
		return ret;
	}
	
	private boolean animalLabelsComplete() {
		boolean ret = true;
		// Caches a true result so later calls skip the five label queries.
		if (!_labelsComplete) {
			ret = labelComplete("horse")
				&& labelComplete("hare")
				&& labelComplete("hound")
				&& labelComplete("hog")
				&& labelComplete("hen");
			_labelsComplete = ret;
		}
		return ret;
	}
	
	//PHASES -----------------------------------------------------------
	
	
	
	private void initHandTransform() {
		initMomentumBlend(0.95);
		Globals.fireSound("hand.transform");
	}
	private void stepHandTransform(double prog) {
		// Progress is split into thirds, each mapped to 0..1: prog 0.5 gives subProg 0.5 in the
		// linear transformA-to-transformB blend, while the outer thirds are eased with an s-curve.
		if (prog < 0.3333) {
			double subProg = prog * 3;
			setLetterFormBlend(Curves.scurve(subProg), getLetterShape("default"), getLetterShape("transformA"), false, true, false);
		} else if (prog < 0.6667) {
			double subProg = (prog * 3) - 1;
			setLetterFormBlend(subProg, getLetterShape("transformA"), getLetterShape("transformB"), false, true, false);
		} else {
			double subProg = (prog * 3) - 2;
			setLetterFormBlend(Curves.scurve(subProg), getLetterShape("transformB"), getLetterShape("transformC"), false, false, true);
		}
		setPoseBlend(Curves.scurve(prog), getPose("default"), getPose("hand"));
		// Face color moves linearly from the letter color to the hand base color over the whole
		// phase.
		_letter.setFaceColor(ColorTools.blend(getColor("letter.face"), getColor("hand.base"), prog));
	}
	private void endHandTransform() {
	}
	
	private void initHandIntro() {
		_handContent.setVisible(true);
		_handContent.alpha = 0;
		activateLabelOnce("hand", 45);
		// Hands touch control over from the letter to the hand.
		_letterTouchHandler.deactivate(true);
		hand.setTouchActive(true);
	}
	private void stepHandIntro(double prog) {
		hand.setIntro(prog);
		// With frac = 2*prog capped at 1, the hand reaches full alpha at prog 0.25, the letter is
		// tinted to the background from 0.25 to 0.5, and from prog 0.5 on it is hidden.
		fadeInHand(Math.min(1, prog * 2));
	}
	
	
	
	
	
	
	//INTERACTION -------------------------------------------
	
	@Override
	public void onLetterPress(TouchTracker touch) {
		// Only a press during the "letter" phase advances; later presses do nothing.
		if (isPhase("letter")) {
			advancePhase();
		}
	}
	
	@Override
	public void onLetterRelease(TouchTracker touch) {
	}
	
	private void onFingerTipPress(int indx) {
		// The finger index selects both label and head; both lists are in the order hare, horse,
		// hen, hog, hound.
		activateLabelOnce(_headLabels.get(indx), 60);
		// On classic phone size the hand label is removed once an animal label appears.
		if (Globals.isClassicPhoneSize) {
			deactivateLabel("hand");
		}
		AnimalHead head = _heads.get(indx);
		// A head is activated and its sound fired only on its first press; repeat presses just
		// reactivate the label.
		if (!head.isActive()) {
			_heads.get(indx).setActive(true);
			Globals.fireSound("finger.transform");
		}
		
		if (!_isZoomingIn) {
			int headCount;
			headActiveCount = 0;
			headCount = _heads.getLength(); 
			for (int i = 0; i < headCount; i++) {
				AnimalHead candidate;
				candidate = _heads.get(i); 
				if (candidate.isActive()) {
					headActiveCount++;
				}
			}
		}
	}
	
	private boolean allHeadsAnimated() {
		int headCount = _heads.getLength();
		boolean isAllAnimated = true;
		for (int i = 0; i < headCount; i++) {
			AnimalHead head = _heads.get(i);
			if (!head.hasAnimated) {
				isAllAnimated = false;
				break;
			}
		}
		return isAllAnimated;
	}
	
	private void onAnimalAnimate(AnimalHead head, boolean fromTouch) {
		// The head's position in _heads picks its label, which also names the sound fired; the
		// fireSound result is kept by the head.
		String lbl = _headLabels.get(_heads.indexOf(head));
		head.setAnimationSounds(Globals.fireSound(lbl));
    }
	
	
	
	
	//STEP -------------------------------------------------
	
	@Override
	public void step() {
		// Phases advance before the base module step runs.
		stepPhase();
		super.step();
		if (atOrBeyondPhase("handIntro")) {
			hand.step();
			hand.updateRender();
			int headCount = _heads.getLength();
			for (int i = 0; i < headCount; i++) {
				AnimalHead head = _heads.get(i);
				head.update();
			}
			
			// Close-in starts once, when the first head becomes active, and runs CLOSE_IN_LENGTH
			// steps from the hand pose to the handCloser pose.
			if (headActiveCount == 1 && !_isClosingIn && !_isClosedIn) {
				_isClosingIn = true;
			}
			
			if (_isClosingIn) {
				double closeInProg = stepCounter("doCloseIn", CLOSE_IN_LENGTH);
				setPoseBlend(Curves.scurve(closeInProg), getPose("hand"), getPose("handCloser"));
				if (counterComplete("doCloseIn")) {
					_isClosedIn = true;
					_isClosingIn = false;
				}
			}
			
			// Zoom needs all five heads active and all five labels complete, and runs ZOOM_LENGTH
			// steps from handCloser to zoom.
			if (headActiveCount == 5 && !_isZoomingIn && !_isZoomedIn && animalLabelsComplete()) {
				_isZoomingIn = true;
			}
			if (_isZoomingIn) {
				double zoomProg = stepCounter("doZoom", ZOOM_LENGTH);
				setPoseBlend(Curves.scurve(zoomProg), getPose("handCloser"), getPose("zoom"));
				if (counterComplete("doZoom")) {
					// The wrist is dropped from the hand drawing only after the zoom ends.
					hand.drawWrist(false);
					_isZoomedIn = true;
					_isZoomingIn = false;
				}
			}
		} else {
			// Before handIntro only the letter is stepped; the hand and heads are idle.
			stepLetter();
		}
	}
	
	@Override
	public void stepLabels() {
		super.stepLabels();
	}
	
	private void updateLabelPositionToPose(String lbl, LetterPose poseData) {
		CGPoint poseAdj = getContentClipAdjustmentForPose(poseData);
		_labelManager.updateLabelPositionToPose(lbl, poseAdj, poseData.zoom);
	}
	
	
	
	
	
	
	//BUILD ------------------------------------------------
	
	private void buildHand() {
		Palette handPalette = getPalette("hand");
		handPalette.addColor("base", getColor("letter.face"));
		handPalette.addColor("hole.inner", getColor("bg"));
		
		// The hand is built at 1.15 scale and its container is scaled by the inverse, so its net
		// size on screen is unchanged.
		double handScl = 1.15;
		hand = new Hand(getBezierGroup("H_hand"), getBezierGroup("H_hand_hole"), handScl, handPalette, new Invoker(this, "onFingerTipPress", false, 1), new Invoker(this, "onAnimalAnimate", false, 2));
		
		_handContent = new DepthContainer();
		double inverseScale = 1 / handScl;
		_handContent.setScaleX(inverseScale);
		_handContent.setScaleY(inverseScale);
		
		_defaultContent.addFgClip(_handContent);
		_handContent.addFgClip(hand);
		
		_handContent.setX(-23);
		_handContent.setY(-112);
		
		Palette animalPalette = getPalette("animal");
		animalPalette.addColor("base", getColor("letter.face"));
		
		// Heads are added after the hand, so they draw above it in the same container.
		_heads = util_H.makeAnimalHeads(animalPalette, hand);
		
		int headCount = _heads.getLength();
		for (int i = 0; i < headCount; i++) {
			AnimalHead head = _heads.get(i);
			addAnimal(head);
		}
		
		hand.drawWrist(true);
		// Stays hidden until initHandIntro shows it at alpha 0.
		_handContent.setVisible(false);
	}
	
	private void addAnimal(AnimalHead head) {
		_handContent.addFgClip(head);
	}
	
	/**
	 * Below 0.5 only the hand alpha rises, reaching 1 at frac 0.5; above that the letter is tinted
	 * toward the background and hidden at exactly 1.
	 */
	private void fadeInHand(double frac) {
		if (frac < 0.5) {
			_handContent.alpha = frac * 2;
		} else {
			_handContent.alpha = 1;
			Globals.setObjectTint(_letter, _bgColor, (frac - 0.5) * 2);
			if (frac == 1.0) { _letter.setVisible(false); }
		}
	}
	
	
	
	
	
}
