/*
 * Runs the V letter module as a chain of named phases: a static letter, a 60-step morph into a
 * vase, a spinning vase, a 60-step outro, then a vacuum and a village that share one depth
 * container. initBehaviors builds the handlers and registers the phases, and must run before any
 * phase callback, since every callback uses those handlers. The base class calls the registered
 * Invoker callbacks by name each frame through stepPhase in step. Phases move on when the letter
 * is pressed, when the vase has spun far enough, and when the vacuum retracts after enough dust is
 * gone.
 */
package com.melneria.metamorphabet.mirror.Letters.V;

import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.shared.threeDee.TouchRotationObjects.TouchViewSphereCumulative;
import com.melneria.metamorphabet.mirror.shared.threeDee.TouchRotationObjects.TouchViewSphereElastic;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_V extends LetterModule{
	
	private static final boolean VASE_MATCH = false;
	final boolean VACUUM_MATCH = false;
	
	private String VILLAGE_POSE_NAME;
	
	private LetterToVaseTransformer _letterToVaseTransformer;
	private VaseHandler _vaseHandler;
	private VacuumHandler _vacuumHandler;
	private VillageHandler _villageHandler;
	
	private DepthContainer _villageVacuumSpace;
	
	boolean flip;
	
	double spinFactor;
	private double initSpinFactor;
	
	

	/**
	 * The initializer runs only when the exact class is $_V, so a subclass can run its own
	 * initializer chain without this one running first.
	 */
	public $_V () {
		if (getClass() == $_V.class) {
			initialize$_V();
		}
	}


	@Override
	public void ifTesting() {
		TEST_MODE = true;
		
	}
	protected void initialize$_V () {
		super.initializeLetterModule();
		
		flip = false;
		
	}
	
	@Override
	protected void initTouchViewSphere () {
		// Elastic sphere whose radius is 1024 scaled by the frame's horizontal overflow factor.
		_touchViewSphere = new TouchViewSphereElastic(_contentAnchorPoint, 1024.0 * FrameBounds.horizontalOverflowFactor, ThreeDeeTransform.nullTransform, _defaultContent, false);	
	}
	@Override
	public void initBehaviors () {
		
		// Phones and pods use a separate village pose.
		VILLAGE_POSE_NAME = (Globals.isPhoneOrPod ? "villageLow" : "village");
		
		
		initTouchViewSphere();
		// initTouchViewSphere must run first so that this cast and the scale calls act on the new
		// elastic sphere.
		TouchViewSphereCumulative touchViewSphere = (TouchViewSphereCumulative)_touchViewSphere;
		touchViewSphere.setScaleZ(0);
		touchViewSphere.setScaleY(0.1);
		touchViewSphere.setScaleX(2.0);
		
		((TouchViewSphereElastic)_touchViewSphere).setElasticFactor(0.25, 1.0, 1.0);
		
		
		super.initBehaviors();
		activateLetterTouch();
		
		initPhases();
		_villageVacuumSpace = new DepthContainer();
		

		
		// The morph runs from the first path of the "default" letter shape to the first path of
		// the "vaseIntro" shape, extruded by the default pose thickness.
		_letterToVaseTransformer = new LetterToVaseTransformer(_contentAnchorPoint, getLetterShape("default").getFirstPath(), getLetterShape("vaseIntro").getFirstPath(), getPose("default").thickness, getColor("letter.side"), getColor("letter.face"), getColor("vase.rim"), getColor("vase.inner"));
		
		

		// The handler calls onVaseTouch when touched, which raises the flag that lets stepVase
		// fade the pattern in.
		_vaseHandler = new VaseHandler(_contentAnchorPoint, 1.5, getPalette("vase"), getColor("floorSpecks"), new Invoker(this, "onVaseTouch", false, 0));
		_vaseHandler.setVacuumColors(getColor("vacuum.body.base"), getColor("vacuum.body.base"), getColor("vacuum.spout.base"), getColor("vacuum.spout.rim"), getColor("vacuum.spout.inner"));
		
		spinFactor = 0;
		
		Shape shadowLayer = new Shape();
		_villageVacuumSpace.addBgClip(shadowLayer);
		int shadowColor = getColor("shadow");
		_vacuumHandler = new VacuumHandler(_contentAnchorPoint, _defaultContent, getPalette("vacuum"), shadowColor, _bgColor, new Invoker(this, "onVacuumRetract", false, 0));
		_villageHandler = new VillageHandler(_contentAnchorPoint, _villageVacuumSpace, _defaultContent, getPalette("village"), shadowColor, _bgColor);
		
		
		// Vase, vacuum and village parts are added to this shared space, and stepVillageHandler
		// re-sorts their depths each frame.
		_defaultContent.addFgClip(_villageVacuumSpace);
	
	}
	@Override
	protected void initPhases () {
		super.initPhases();
		addStaticPhase("letter", null, null, null);
		addPhase("vaseIntroA", 60.0, new Invoker(this, "initVaseIntroA", false, 0), new Invoker(this, "stepVaseIntroA", false, 1), new Invoker(this, "endVaseIntroA", false, 0), true);
		
		addStaticPhase("vase", new Invoker(this, "initVase", false, 0), new Invoker(this, "stepVase", false, 0), new Invoker(this, "endVase", false, 0));
		addPhase("vaseOutro", 60.0, new Invoker(this, "initVaseOutro", false, 0), new Invoker(this, "stepVaseOutro", false, 1), new Invoker(this, "endVaseOutro", false, 0));
		addStaticPhase("vacuum", new Invoker(this, "initVacuum", false, 0), new Invoker(this, "stepVacuum", false, 0), null);
		addStaticPhase("village", new Invoker(this, "initVillage", false, 0), new Invoker(this, "stepVillage", false, 0), null);
		
	
	}
	@Override
	protected boolean checkPhaseAdvance (String phaseName, int phaseAge) {
		// Only the vase phase can advance through this check; every other phase moves on only
		// through explicit advancePhase calls.
		if (Globals.stringsAreEqual(phaseName, "vase")) return checkFlag("vaseComplete");
		return false;
	}
	
	
	//vase phase
	private void initVaseIntroA () {
		// The static letter is hidden while the transformer draws the morph in its place.
		_letter.setVisible(false);
		_defaultContent.addFgClip(_letterToVaseTransformer);
		Globals.fireSound("vase.intro");
		
		
	}
	private void stepVaseIntroA (double prog) {
		setPoseBlend(Curves.scurve(prog),getPose("default"), getPose("vase"));
		// The shape uses an eased-out S-curve while the pose uses a plain one, so the outline
		// settles before the pose blend finishes.
		_letterToVaseTransformer.setProg(Curves.scurve(Curves.easeOut(prog)));
		_letterToVaseTransformer.customLocate(_finalViewTransform);
		_letterToVaseTransformer.customRender(_finalViewTransform);
		
	}
	private void endVaseIntroA () {
		_defaultContent.removePart(_letterToVaseTransformer);
	}
	/**
	 * Each frame steps, locates and renders against the final view transform; the outro passes 1 -
	 * prog as volMod to scale the handler's step.
	 */
	private void stepVaseHandler (double volMod) {
		_vaseHandler.step(volMod);
		_vaseHandler.customLocate(_finalViewTransform);
		_vaseHandler.customRender(_finalViewTransform);
	}
	private void initVaseIntroB () {
		
		_villageVacuumSpace.addPart(_vaseHandler);
		
	}
	private void stepVaseIntroB (double prog) {
		
		_vaseHandler.setFormIntroAndProg(Curves.scurve(prog) / 2.0,0);
		stepVaseHandler(1.0);
	}
	private void endVaseIntroB () {
		
	}
	private void initVase () {
		
		
		_villageVacuumSpace.addPart(_vaseHandler);
		setCurrPose(getPose("vase"));
		_vaseHandler.setTouchActive(true);
		_vaseHandler.setPatternFade(0);
		
	}
	/**
	 * spinFactor builds up the absolute spin velocity only while the vase is not held, so dragging
	 * does not count toward the pose blend.
	 */
	private void stepVase () {
		if (!_vaseHandler.isBeingTouched()) {
			spinFactor += Math.abs(_vaseHandler.getSpinVel());
		}
		double blendOsc = 0;
		if (counterComplete("introSpin")) {
			// Measured from the spin recorded when the intro finished: 3π of further spin gives
			// 0.5 (pose exactly "face"), 6π gives 1 (pose "vaseB").
			blendOsc = (spinFactor - initSpinFactor) / (Math.PI * 6);
			if (blendOsc < 0.5) {
				setPoseBlend(Curves.scurve(blendOsc * 2.0), getPose("vase"), getPose("face"));
			} else {
				setPoseBlend(Curves.scurve((blendOsc - 0.5) * 2.0), getPose("face"), getPose("vaseB"));
			}
			_vaseHandler.setFormIntroAndProg(0.5, Curves.scurve(blendOsc));
		} else {
			// The intro counter advances by spin speed toward 10, so a still vase never finishes
			// its intro; the form grows to 0.5 meanwhile.
			double prog = stepCounter("introSpin", 10, Math.abs(_vaseHandler.getSpinVel()));
			
			_vaseHandler.setFormIntroAndProg(Curves.scurve(prog) / 2.0, 0);
			if (checkFlag("vaseHasBeenTouched")) {
				_vaseHandler.setPatternFade(stepCounter("patternFadeIn", 30.0));
			}
			if (counterComplete("introSpin")) {
				// The spin at this moment is stored so that blendOsc starts from zero.
				initSpinFactor = spinFactor;
				activateLabel("vase");
				
			}
		}
		
		stepVaseHandler(1.0);
		// The phase advances once blendOsc passes 2, that is after 12π of spin beyond the intro.
		if (blendOsc > 2) advancePhase();
	}
	private void endVase () {
		_vaseHandler.setTouchActive(false);
		Globals.fireSound("vase.outro");
	}
	private void onVaseTouch () {
		raiseFlag("vaseHasBeenTouched");
	}
	
	private void initVaseOutro () {
	}
	/**
	 * The first two thirds are stretched to a full subProg, e.g. prog 0.5 gives 0.75; the last
	 * third gives subProg 0 to 1 but blends the pose only halfway, e.g. prog 1 gives 0.5 toward
	 * the village pose.
	 */
	private void stepVaseOutro (double prog) {
		
		if (prog < 0.667) {
			double subProg = prog * 3 / 2.0;
			setPoseBlend(Curves.scurve(subProg), getPose("vaseB"),getPose("vacuumIntro"));
			
			_vaseHandler.setFormIntroAndProg(0.5 + Curves.scurve(subProg) / 2.0, 0);
		} else {
			double subProg = (prog - 2.0 / 3.0) * 3;
			setPoseBlend(Curves.scurve(subProg / 2.0), getPose("vacuumIntro"), getPose(VILLAGE_POSE_NAME));
			
		}
		
		// 1 - 2·prog falls to 0 at prog 0.5, so the pattern has faded by the outro's midpoint.
		_vaseHandler.setPatternFade(Globals.zeroToOne(1.0 - prog * 2.0));
		stepVaseHandler(1.0 - prog);
	}
	private void endVaseOutro () {
		// The vase leaves the shared space so only the vacuum and village parts remain in it.
		_villageVacuumSpace.removeChild(_vaseHandler);
	}
	
	//vacuum and village phases
	
	private void initVacuum () {
		deactivateLabel("vase");
		_letter.setVisible(false);
		_vacuumHandler.setTouchActive(true);
		_vacuumHandler.addContentsToContainer(_villageVacuumSpace);
		_villageHandler.setVacuumHandler(_vacuumHandler);
		_villageHandler.addDustToContainer();
		_villageHandler.activateDust(0);
		Globals.fireSound("vacuum.intro");
	}
	private void stepVacuum () {
		if (!counterComplete("vacFadeIn")) {
			double prog = stepCounter("vacFadeIn", 20.0);
			// (prog + 1) / 2 starts at 0.5, carrying on from the halfway blend where stepVaseOutro
			// stopped; touch rotation is throttled down as the fade-in ends.
			setPoseBlend(Curves.scurve((prog + 1.0) / 2.0), getPose("vacuumIntro"), getPose(VILLAGE_POSE_NAME));
			_vacuumHandler.setFormFadeIn(prog);
			throttleTouchViewSphere(1.0 - prog);
		}
		if (!_vacuumHandler.isRetracted()) {
			// The vacuum label shows once a tenth of the dust is consumed, and only while the
			// vacuum is extended.
			if (_villageHandler.fractionOfDustConsumed(0.1)) activateLabelOnce("vacuum");
		}
		// The vacuum steps toward targets supplied by the village handler.
		_vacuumHandler.step(_villageHandler.getVacuumTargets());
		_vacuumHandler.customLocate(_finalViewTransform);
		_vacuumHandler.customRender(_finalViewTransform);
	
		stepVillageHandler();
		
	}
	private void endVacuum () {
		
	}
	private void onVacuumRetract () {
		// Retraction advances only when the fade-in is done, the phase is still vacuum (retraction
		// also happens during the village), and half the dust is consumed.
		if (counterComplete("vacFadeIn") && isPhase("vacuum") && _villageHandler.fractionOfDustConsumed(0.5)) advancePhase();
	}
	
	private void initVillage () {
		_touchViewSphere.deactivate();
		
		_letter.setVisible(false);
		_villageHandler.setTouchActive(true);
		_villageHandler.activateVillage();
		_villageHandler.addVillageToContainer();
		_villageHandler.regenDust(0);
		Globals.fireSound("village.intro");
	}
	private void stepVillage () {
		if (!counterComplete("villagePoseBlend")) {
			// A 60-step counter drives the village intro; the village label is shown when it
			// completes.
			stepCounter("villagePoseBlend", 60.0);
			_villageHandler.setVillageIntroProg(Curves.scurve(getCounterProg("villagePoseBlend")));
			if (counterComplete("villagePoseBlend")) activateLabel("village", 60.0);
		}
		
		// Reusing stepVacuum keeps the vacuum and village handlers stepping; its fade-in block is
		// skipped because that counter finished in the vacuum phase.
		stepVacuum();
		
	}
	private void stepVillageHandler () {
		_villageHandler.step();
		_villageHandler.customLocate(_finalViewTransform);
		_villageHandler.customRender(_finalViewTransform);
		// Depths are updated after the render so overlap follows the new positions.
		_villageVacuumSpace.updateDepths();
	}
	private void endVillage () {
		
	}
	
	
	
	@Override
	public void initBookmarks () {
		super.initBookmarks();
		addBookmark("vase");
		addBookmark("vacuum");
		addBookmark("village");
	}
	
	

	@Override
	public void onLetterPress(TouchTracker touch) {
		super.onLetterPress(touch);
	
		// A press during the letter phase starts the morph into the vase.
		if (isPhase("letter")) advancePhase();

	}
	@Override
	public void onLetterRelease(TouchTracker touch) {
		super.onLetterRelease(touch);
	
	}
	
	@Override
	protected LabelCondition getLabelCondition (String lblName, boolean lblShown) {
		// Returns null for every label, whatever its name or shown state.
		return null;
	}
	
	@Override
	public boolean stepModuleComplete () {
		if (isPhase("village")) {
			// The flag stays raised once any object is swallowed, so completion only also needs
			// the vacuum retracted.
			if (_villageHandler.anyObjectsSwallowed()) raiseFlag("someObjectsSwallowed");
			if (checkFlag("someObjectsSwallowed") && _vacuumHandler.isRetracted()) {
				// Completion then takes 10 counter steps.
				return stepCounterToComplete("finalCount", 10);
			}
		}
		return false;
	}

	@Override
	public void step () {
		
		stepTouchViewSphere();
		// The pedestal updates in every phase except the letter phase, where stepLetter runs
		// instead.
		if (!isPhase("letter")) updatePedestal();
		stepPhase();
		if (isPhase("letter")) stepLetter();
		
	}

}
