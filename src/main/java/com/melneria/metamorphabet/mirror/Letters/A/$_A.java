/*
 * Drives the letter A through a chain of phases: plain letter, antlers growing, a blend into an
 * arch, then a walking arch that birds later land on. Each frame, step advances the phase, shows
 * or hides the letter sections and the walker, blends the shrug shape, poses the antlers on
 * whichever body is showing, and steps the birds once they are active. Presses on the letter set
 * _isShrugging and raise shrugCount. checkPhaseAdvance weighs that count, plus antler touches, to
 * leave the static antlers and arch phases. The three cloned BezierGroups are scratch buffers:
 * arch blending writes two of them, and the shrug blend mixes those two into finalFormFromShrug,
 * which becomes either the letter form or the walker's leg skin.
 */
package com.melneria.metamorphabet.mirror.Letters.A;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.Letters.A.birds.BirdManager;
import com.melneria.metamorphabet.mirror.Letters.A.birds.BirdRenderer;
import com.melneria.metamorphabet.mirror.Letters.A.birds.LandingPoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_A extends LetterModule
{
    /**
     * Static, so once ifTesting sets it, every later instance also creates and redraws the debug
     * shape that marks the bird landing points.
     */
    private static boolean TRACE_LANDING_POINTS;
	
	/**
	 * True from the frame a press starts until release; shrugCount grows only when a press starts
	 * while this is false, so a held press counts once.
	 */
	private boolean _isShrugging;
	private int shrugCount;
	
	private Ambler ambler;
    private AntlersHandler antlerHandler;
    private BirdManager birdManager;
	private BirdRenderer birdRenderer;
	
	private BezierGroup finalFormFromShrug;
	private BezierGroup shrugBlendedGroup;
	private BezierGroup formBlendedGroup;
	
	/**
	 * Its progress, eased by getAntlerShrugProg, is the weight that stepShrug gives the shrug
	 * shape over the arch-blended form.
	 */
	private ProgCounter shrugCounter;
	
	/**
	 * Initialization runs only when the instance is exactly $_A; a subclass's constructor does not
	 * trigger it here.
	 */
	public $_A() {
		if (this.getClass() == $_A.class) {
			this.initialize$_A();
		}
	}
	protected void initialize$_A() {
		super.initializeLetterModule();
	}
	
	//DEBUG
	private Shape traceShape;
    
    public void ifTesting()
    {
        TEST_MODE = true;
        TRACE_LANDING_POINTS = true;
    }

	public void initBehaviors()
	{
		super.initBehaviors();

        // The leg path is cloned so that turning weighting off does not change the shared "arch"
        // shape.
        BezierPath legPath = getLetterShape("arch").getPath("legs").cloneThis();
        legPath.setDoWeighting(false);
		ambler = new Ambler(_contentAnchorPoint, _poseData.thickness, _poseData.thickness / 2, getBezierPath("A_archSpine", "stand"), legPath, getColor("letter.face"), getColor("letter.side"), getColor("heel"));

        antlerHandler = new AntlersHandler(_contentAnchorPoint, getColor("antlers"));

		// These clones are output buffers: blendGroups writes into them each frame, leaving the
		// source letter shapes unchanged.
		shrugBlendedGroup = getLetterShape("shrug").cloneThis();
		formBlendedGroup = _letterBezierGroup.cloneThis();
		finalFormFromShrug = _letterBezierGroup.cloneThis();

		_letter.knockoutSide("bridge", 0);
		_letter.knockoutSide("bridge", 0);
		_letter.knockoutSide("bridge", 2);

        birdManager = new BirdManager(6, 900.0, antlerHandler.getLandingPoints(), TEST_MODE ? 1 : 30);
		birdRenderer = new BirdRenderer(birdManager, new Invoker(this, "onBirdTouch", false, 1), getPalette("bird"));
		birdRenderer.setVisible(false);

		shrugCounter = new ProgCounter(TEST_MODE ? 1.0 : 30.0);

		_defaultContent.addBgClip(birdRenderer, 0);
		_defaultContent.addBgClip(ambler.getAftLayer());
		_letter.getFrontLayerByLabel("legs").addChildAt(antlerHandler.getAntler(0), 0);
		_letter.getFrontLayerByLabel("legs").addChildAt(antlerHandler.getAntler(1), 0);
		_defaultContent.addFgClip(ambler.getForeLayer());

		// Phases are added after antlerHandler and ambler exist, because the phase callbacks call
		// into both.
		initPhases();

		//DEBUG
        if (TRACE_LANDING_POINTS)
        {
            traceShape = new Shape();
            _defaultContent.addFgClip(traceShape);
        }
		shrugCount = 0;
		_isShrugging = false;

		activateLetterTouch();
		initTouchViewSphere();
        _touchViewSphere.setThrottle(0.5);
	}
	protected void initPhases()
	{
		super.initPhases();

        // Phase order matters, because atOrBeyondPhase compares against this sequence. The
        // animated phases run 120, 60 and 60 ticks, each followed by a static phase that only
        // checkPhaseAdvance can end.
        addStaticPhase("letter", null, null, null);
 		addPhase("antlerGrow", 120, new Invoker(this, "initAntlerGrow", false, 0), new Invoker(this, "stepAntlerGrow", false, 1), null, true);
        addStaticPhase("antlers", null, null, null);
		addPhase("archBlend", 60, new Invoker(this, "initArchBlend", false, 0), new Invoker(this, "stepArchBlend", false, 1), null, true);
        addStaticPhase("arch", null, null, null);
		addPhase("ambleBlend", 60, new Invoker(this, "initAmbleBlend", false, 0), null, null, true);
        addStaticPhase("amble", null, null, null);
	}


	protected int getModuleCompleteTimeOut()
	{
        return 920;
	}

	/**
	 * Static phases stay put unless their threshold is met. In "antlers", 2 shrugs plus 1 antler
	 * touch make 3 and it advances, clearing both counts. "arch" needs only 2, with its label
	 * shown, and clears only shrugCount. Every other phase returns false.
	 */
	protected boolean checkPhaseAdvance (String phaseName, int phaseAge)
    {
		boolean canAdvance = true;
		if (Globals.stringsAreEqual(phaseName, "arch") && (shrugCount + antlerHandler.getTouchCount() >= 2) && !_letterTouchHandler.isEngaged() && labelShown("arch"))
		{
			shrugCount = 0;
		} else if (Globals.stringsAreEqual(phaseName, "antlers") && (shrugCount + antlerHandler.getTouchCount() >= 3) && !_letterTouchHandler.isEngaged()) {
			shrugCount = 0;
            antlerHandler.resetTouchCount();
		} else {
			canAdvance = false;
		}
		return canAdvance;
	}

	//phase functions
	private void initAmbleBlend ()
    {
		// The walk cycle restarts at the start of ambleBlend, so the legs begin from the model's
		// reset state.
		ambler.reset();
	}

	//ACTION TRIGGERS ________________________________
	private boolean isAmbling()
    {
		return atOrBeyondPhase("ambleBlend");
	}
	private boolean isArch()
    {
		return atOrBeyondPhase("arch");
	}
	private boolean isAntlers()
    {
		return atOrBeyondPhase("antlerGrow");
	}
	private boolean isBirds ()
    {
		// Birds appear only after the "amble" phase has run 500 ticks, not as soon as it starts.
		return (atOrBeyondPhase("amble") && (phaseHandler.getCurrPhaseAge() >= 500));
	}
	private boolean doAutoBirdTakeOff()
    {
		return true;
	}

	protected void onBirdTouch (int indx)
    {
		birdManager.onBirdTouch(indx);
	}


	//SHRUG stuff
	public void onLetterPress (TouchTracker myVec)
    {
		super.onLetterFacePress(myVec);

		// Age 0 is the first frame of a touch, so everything below runs once per press, not on
		// every held frame.
		if (myVec.getAge() == 0)
        {
			if (!_isShrugging)
            {
				_isShrugging = true;
				Globals.fireSound("shrug");
				shrugCount ++;
				if (isAntlers()) {
					birdManager.forceFlight(0);
				}
			}
			// Pressing the plain letter starts antlerGrow. The counter is cleared so this press
			// does not count toward the antlers threshold.
			if (isPhase("letter"))
            {
				advancePhase();
				shrugCount = 0;
			} else if (isPhase("posePop") && isPhaseComplete("posePop")) {
				advancePhase();
				shrugCount = 0;
			}
		}
	}
	public void onLetterRelease (TouchTracker myVec)
    {
		super.onLetterFaceRelease(myVec);

		_isShrugging = false;
	}

	//ANTLERS ____________________________________________________________
	public void stepAntlerGrow (double prog)
    {
		// Growth reaches 1 at half the phase and then holds: progress 0.25 gives 0.5, and 0.6
		// gives 1.
		antlerHandler.setGrowth(Math.min(1, prog * 2 ));
	}

	//ARCH ____________________________________________________________
	private void initArchBlend ()
    {
		Globals.fireSound("arch.transform");
	}
	private void stepArchBlend (double prog)
    {
        // Both blends share the S-curved fraction, but the body form eases it out again, so it
        // reaches the arch sooner than the shrug shape does.
        double frac = Curves.scurve(prog);
		BezierGroup.blendGroups(getLetterShape("shrug"), getLetterShape("archShrug"), shrugBlendedGroup, frac);
		BezierGroup.blendGroups(getLetterShape("default"), getLetterShape("arch"), formBlendedGroup, Curves.easeOut(frac));
	}


	
	private void initAntlerGrow ()
    {
		antlerHandler.setTouchActive(true);
		Globals.fireSound("antlers.grow");
	}
	
	
	//LABELS ________________________________
	protected LabelCondition getLabelCondition (String lblName, boolean lblShow)
    {
		// While bookmarking, no label conditions are given. Otherwise each label's first value is
		// 1 only in its phase; the antlers label also needs the view shift past 0.75.
		if (_bookmarking) {
			return null;
		} else if (Globals.stringsAreEqual(lblName, "antlers")) {
			return new LabelCondition((getCounterProg("antlerViewShift") > 0.75) && isPhase("antlers") ? 1 : 0, 0);
		} else if (Globals.stringsAreEqual(lblName, "arch")) {
			return new LabelCondition(isPhase("arch") ? 1 : 0, 45);
		} else if (Globals.stringsAreEqual(lblName, "amble")) {
			return new LabelCondition(atOrBeyondPhase("amble") ? 1 : 0, 240);
		}
		return null;
	}
	
	//BIRD STUFF ________________________________
	private void stepBirds ()
    {
		birdManager.step(doAutoBirdTakeOff());
		birdRenderer.updateRender(_letter.anchorPoint.depth);
		birdRenderer.stepTouches();
		// Birds 0 to 3 weigh on antler 0 and birds 4 to 7 on antler 1, with opposite sign
		// arguments. A fast-moving antler then forces flight with -1 or 1 by side.
		antlerHandler.setWeight(0, birdManager.getWeight(0, 3, antlerHandler.getRootPoint(0), 1));
		antlerHandler.setWeight(1, birdManager.getWeight(4, 7, antlerHandler.getRootPoint(1), -1));
		for (int n = 0; n < 2; n++)
        {
			if (antlerHandler.goingFast(n))
            {
				birdManager.forceFlight((n == 0) ? -1 : 1);
			}
		}
	}
	
	//SHRUG SHAPE BLEND _________________________
    private void stepShrug ()
    {
        // The counter is stepped by 2 while pressed and by -1 otherwise, so the shrug eases back
        // out after release.
        shrugCounter.step(_isShrugging ? ( isAmbling() ? 2 : 2 ) : -1);

        double shrugFrac = shrugCounter.getProg();
        // The result is written into finalFormFromShrug, which step later uses as either the
        // letter form or the walker's skin, so this must run before them.
        BezierGroup.blendGroups(formBlendedGroup, shrugBlendedGroup, finalFormFromShrug, getAntlerShrugProg(shrugFrac), true);
    }
    private double getAntlerViewShiftProg (double frac)
    {
        return Curves.scurve(Curves.easeOut(frac));
    }
    private double getAntlerShrugProg (double frac)
    {
        return Curves.scurve(Curves.easeOut(frac));
    }
	
	
	public void step()
	{
		stepTouchViewSphere();
        stepPhase();
		// While ambling, the walker replaces the letter's legs; once arched, the bridge section
		// stays hidden.
		ambler.makeVisible(isAmbling());
		_letter.setSectionVisible("legs", !isAmbling());
		_letter.setSectionVisible("bridge", !isArch());
		if (isBirds())
        {
			if (!checkFlag("isBirds"))
            {

            }
			// Nothing here lowers the flag, so birds keep stepping every frame after they first
			// appear.
			raiseFlag("isBirds");
			birdRenderer.setVisible(true);
			birdRenderer.setTouchActive(true);
		}
		stepShrug();
		if (isAmbling())
        {
            // While ambling, the pose blends from antlers to amble over ambleBlend, and the walker
            // takes the shrug-blended legs as its skin before stepping.
            setPoseBlend(Curves.scurve(getPhaseProgress("ambleBlend")), getPose("antlers"), getPose("amble"));
			ambler.replaceSkinBezier(finalFormFromShrug.getPath("legs"));
			double strideThrottle = 1.0;
			ambler.stepAndRender(_finalViewTransform, getPhaseProgress("ambleBlend"), strideThrottle);
		} else {
			setLetterForm(finalFormFromShrug);
			stepLetter();
		}
		if (isAntlers())
        {
			// The antler view shift only starts once no press is held, but after it has begun it
			// continues during later shrugs; it stops once ambling starts, when the pose blend
			// above takes over.
			if ((!_isShrugging || (getCounterProg("antlerViewShift") > 0)) && !isAmbling())
            {
                setPoseBlend(getAntlerViewShiftProg(stepCounter("antlerViewShift", 120)), getPose("default"), getPose("antlers"));
            }

			if (isAmbling()) {
				antlerHandler.stepWithAmbler(_finalViewTransform, ambler);
			} else {
				antlerHandler.stepWithLetter(_finalViewTransform, _letter);
			}
		}
		if (checkFlag("isBirds"))
        {
			stepBirds();
		}

		//DEBUG
        if (TRACE_LANDING_POINTS)
        {
            // Debug only: it redraws a 5-pixel white dot at each landing point every frame.
            Graphics g = traceShape.graphics;
            g.clear();
            g.beginFill(0xFFFFFF);
            CustomArray<LandingPoint> landingPoints = birdManager._landingPoints;
            int count = landingPoints.getLength();
            for (int n = 0; n < count; n ++)
            {
                LandingPoint pt = landingPoints.get(n);
                g.drawCircle(pt.x, pt.y, 5);
            }
        }

	}
}
