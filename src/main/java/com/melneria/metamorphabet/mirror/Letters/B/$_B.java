/*
 * Runs the interactive B letter as a chain of phases: a press on the lower letter grows a beard
 * from the touched spot, and further beard play grows a beak. Opening the beak releases bugs,
 * touching a bug turns it into a butterfly, and when the butterfly finishes the scene fades back
 * to the bugs. initBehaviors builds the parts and touch handlers and registers the phases, then
 * step runs the current phase and the letter each frame. Touch callbacks toggle _beakTouchedOpen,
 * which runBeakAndBugs reads every frame. _isFirstRun gates the one-time label and pose sequence.
 */
package com.melneria.metamorphabet.mirror.Letters.B;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.HitTestGroup;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.ButterflyUtil;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.StreamingBug;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSection;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_B extends LetterModule {

    final boolean DO_FADE_VS_TINT = true;
    /**
     * Tint strength reached at full progress of the butterfly transitions; at prog 0.4 the bugs
     * and letter are tinted 0.2 toward _bgColor.
     */
    final double MAX_BG_FADE = .5;

    private Beard _beard;
    private CGPoint _beardActivationCoords;
    private TouchHandler lowerTouchHandler;
    private TouchHandler upperTouchHandler;
    private BeakHandler _beakHandler;
    private boolean _beakTouchedOpen;
    private BugGenerator _bugGenerator;
    private ProgCounter _beardFormBlendCounter;
    private ThreeDeeTransform _bugTransform;
    private DepthContainer _bugRenderContainer;
    private ButterflyHandler _butterflyHandler;
    private DepthContainer _butterflyContainer;
    private int _fadeColor;

    private TouchHandler _beakTouchHandler;
    private int _beakTouchCount;

    private boolean _isFirstRun;

    public $_B () {
        super();
        // The class check means only an exact $_B instance initializes here; a subclass instance
        // skips this call.
        if (getClass() == $_B.class) { initialize$_B(); }
    }
    protected void initialize$_B () {
        super.initializeLetterModule();
        // Sets static butterfly settings read by the butterfly code: phones get the larger 7.5
        // scale, and devices with iPadEquivalent of 3 or less use simple wings with two small
        // layers instead of four.
        ButterflyUtil.LARGE_BUTTERFLY_SCALE = Globals.isPhoneOrPod ? 7.5 : 6.5;
        ButterflyUtil.PATH_LAYER_NAMES_LARGE = new CustomArray<String>(new String[]{"butterfly", "butterflyInnerA", "butterflyInnerB", "butterflyInnerC", "butterflyInnerD"});
        ButterflyUtil.DO_SIMPLE_WINGS = Globals.iPadEquivalent <= 3;
        if (ButterflyUtil.DO_SIMPLE_WINGS) {
            ButterflyUtil.PATH_LAYER_NAMES_SMALL = new CustomArray<String>(new String[]{"butterfly", "butterflyInnerB"});
        } else {
            ButterflyUtil.PATH_LAYER_NAMES_SMALL = new CustomArray<String>(new String[]{"butterfly", "butterflyInnerA", "butterflyInnerB", "butterflyInnerC"});
        }
    }

    @Override
    public void initBehaviors () {
        super.initBehaviors();
        DisplayLetterSection upperLeft = _letter.getSection("upperLeft");
        DisplayLetterSection upperRight = _letter.getSection("upperRight");

        upperRight.knockoutSide(2);
        upperRight.knockoutSide(7);

        _letter.knockoutSide("lowerRight", 1);
        _letter.knockoutSide("lowerRight", 6);
        _letter.knockoutSide("lowerRight", 7);

        _letter.knockoutSide("lowerLeft", 3);

        _beard = new Beard(getBezierGroup("B_beard"), getColor("beard.light"), getColor("beard.dark"));
        // Positions the beard from the letter's projected center point before anything renders.
        updateBeardPos();

        _bugRenderContainer = new DepthContainer();
        _defaultContent.addFgClip(_bugRenderContainer);
        Point3d initBugPos = Point3d.getTempPoint(30, -_letter.getThickness()/2 - 50, 320);
        _bugTransform = new ThreeDeeTransform();
        // The bug generator calls onButterflyActivateCallback with the touched bug and its touch
        // when a bug is picked.
        _bugGenerator = new BugGenerator(_letter.getCenterAdjustPoint(), getPalette("bugs"), _bgColor, _bugRenderContainer, initBugPos, new Invoker(this, "onButterflyActivateCallback", false, 2), _labelManager.getLabelHandler("bugs"));

        _butterflyContainer = addContentLayer();
        // The container is hidden on both sides of the forced first render, so that render never
        // shows; it only becomes visible in onButterflyActivateCallback or initBugsToButterfly.
        _butterflyContainer.setVisible(false); 
        _butterflyHandler = new ButterflyHandler(getPalette("bugs"), _bgColor, _butterflyContainer, _labelManager.getLabelHandler("butterfly"));
        _butterflyHandler.forceInitRender();
        _butterflyContainer.setVisible(false);

        _beardFormBlendCounter = new ProgCounter(10);

        // The beak's base color is a 50/50 blend of the letter face and side colors, and its
        // outline follows front points of both upper sections.
        _beakHandler = new BeakHandler(_letter.getCenterAdjustPoint(), getPalette("beak"), ColorTools.blend(getColor("letter.face"), getColor("letter.side"), .5), Point3d.getTempPoint(30, -_letter.getThickness()/2 + 120, 318.5), _bugRenderContainer, -_poseData.thickness/2, upperLeft.getFrontPointsBetweenSourceIndices(3, 4, true), upperRight.getFrontPointsBetweenSourceIndices(3, 5));
        // Moving the upper-left front layer into the bug container lets it share depth ordering
        // with the beak shadows and the bugs.
        _letter.fgLayer.removePart(upperLeft.getFrontLayer());
        _bugRenderContainer.addFgClip(upperLeft.getFrontLayer());
        _bugRenderContainer.addFgClip(_beakHandler.shadowLeft);
        _bugRenderContainer.addBgClip(_beakHandler.shadowRight, 0);
        _letter.fgLayer.addFgClip(_beard);

        HitTestGroup upperGroup = new HitTestGroup();
        upperGroup.addObject(upperLeft);
        upperGroup.addObject(upperRight);

        // The beak can be hit through either upper section or the beak itself, but the handler
        // only becomes active in onBeakGrowComplete.
        _beakTouchHandler = new TouchHandler(this, TouchInterface.fromDisplayObjectSet(new CustomArray<>(upperRight, upperLeft, _beakHandler.getBeak()), _beakHandler.getBeak()), new Invoker(this, "onBeakTouch", false, 1));

        _beakTouchHandler.setReserve(false);
        _beakTouchedOpen = false;

        // Lower presses work from the start; the upper handler is active too, but it only gets
        // pickup after 90 beard frames in stepBeard.
        lowerTouchHandler = new TouchHandler(this, _letter.getMultiSectionTouchInterface(new CustomArray<String>(new String[]{"lowerLeft", "lowerRight"}), "lowerLeft"), new Invoker(this, "onLetterLowerPress", false, 1));
        lowerTouchHandler.setReserve(false);
        lowerTouchHandler.setPickup(true);
        lowerTouchHandler.activate();
        upperTouchHandler = new TouchHandler(this, _letter.getMultiSectionTouchInterface(new CustomArray<String>(new String[]{"upperLeft", "upperRight"}), "upperLeft"), new Invoker(this, "onLetterUpperPress", false, 1));
        upperTouchHandler.setReserve(false);
        upperTouchHandler.activate();

        initPhases();

        // Gives the activation point a starting value before any lower press overwrites it.
        _beardActivationCoords = Point2d.match(_beardActivationCoords, Point2d.getTempPoint());
        
        _beakTouchCount = 0;
        
        _defaultContent.addFgClip(_butterflyContainer);
        
        addContentLayer().addBgClip(_labelManager.removeLabelObject("butterfly"));
        
        _isFirstRun = true;
        _fadeColor = getColor("fade");
    }
    
    /**
     * Each touch toggles the beak, so the count and the sound only rise on every second touch,
     * when it opens.
     */
    private void onBeakTouch (TouchTracker touch) {
        _beakTouchedOpen = !_beakTouchedOpen;
        if (_beakTouchedOpen) {
            Globals.fireSound("beak.open");
            _beakTouchCount ++;
        }
    }

    /**
     * In the beard phase, an upper press more than 20 frames in advances to beakGrow; in the
     * letter phase it acts as a lower press.
     */
    protected void onLetterUpperPress (TouchTracker touch) {
        if (isPhase("beard") && getPhaseAge() > 20) {
            phaseHandler.advance();
        } else if (isPhase("letter")) { //do lower press stuff
            onLetterLowerPress(touch);
        }
    }
    protected void onLetterLowerPress (TouchTracker touch) {
        if (isPhase("letter")) {
            // The touch goes from module space to global to beard space, so the growth starts
            // under the finger.
            _beardActivationCoords = Point2d.match(_beardActivationCoords, _beard.globalToLocal(localToGlobal(touch.getCoords())));
            phaseHandler.advance();
        }
    }

    @Override
    protected void initPhases () {
        // Phases run in the order added; the number on a timed phase is its length, and its step
        // callback receives the progress value.
        super.initPhases();
        addStaticPhase("letter");
        addPhase("beardGrow", 10, new Invoker(this, "initBeardGrow", false, 0), new Invoker(this, "stepBeardGrow", false, 1), null, true);
        addStaticPhase("beard", null, new Invoker(this, "stepBeard", false, 0), null);
        addPhase("beakGrow", 30, new Invoker(this, "initBeakGrow", false, 0), new Invoker(this, "stepBeakGrow", false, 1), new Invoker(this, "onBeakGrowComplete", false, 0), true);
        addStaticPhase("beakAndBug", new Invoker(this, "initBeaksAndBugs", false, 0), new Invoker(this, "stepBeaksAndBugs", false, 0), null);
        addPhase("bugToButterfly", 30, new Invoker(this, "initBugsToButterfly", false, 0), new Invoker(this, "stepBugsToButterfly", false, 1), new Invoker(this, "endBugsToButterfly", false, 0));
        addStaticPhase("butterfly", new Invoker(this, "initButterfly", false, 0), new Invoker(this, "stepButterfly", false, 0), null);
        addPhase("butterflyToBugs", 90, new Invoker(this, "initButterflyToBugs", false, 0), new Invoker(this, "stepButterflyToBugs", false, 1), new Invoker(this, "endButterflyToBugs", false, 0), false);
    }

    @Override
    protected int getModuleCompleteTimeOut () { return 60; }
    @Override
    public boolean stepModuleComplete () {
        boolean baseOkay = false;
        // Completion needs the butterfly label to have been shown and the butterfly to be
        // offscreen, and then 60 more counted frames.
        if (labelShown("butterfly") && !_butterflyHandler.isOnscreen()) { baseOkay = stepCounterToComplete("moduleCompleteTimeOut", getModuleCompleteTimeOut()); }
        return baseOkay;
    }

    @Override
    protected LabelCondition getLabelCondition (String lblName, boolean lblShow) {
        // The beard and beak labels get a condition only during their grow phases; any other label
        // gets null.
        if (Globals.stringsAreEqual(lblName, "beard") && isPhase("beardGrow")) { return new LabelCondition(1, 60); }
        else if (Globals.stringsAreEqual(lblName, "beak") && isPhase("beakGrow")) { return new LabelCondition(1, 60); }
        return null;
    }
    @Override
    protected boolean checkPhaseAdvance (String phaseName, int phaseAge) {
        if (Globals.stringsAreEqual(phaseName, "beard")) {
            // The beard phase also advances by itself once the beard has taken more than 1000
            // interactions.
            return _beard.getInteractionCount() > 1000;
        }
        return false;
    }

    private void initBeardGrow () {
        _beard.setTouchActive(true);
        _beard.beginGrow(_beardActivationCoords);
        Globals.fireSound("beard.grow");
    }
    private void stepBeardGrow (double frac) {
        // frac moves the letter toward the closed bottom shape while the beak dilation stays at 0.
        blendLetterForm(frac, 0);
        stepBeard();
    }

    private void stepBeard () {
        _beard.step();
        _beard.render();
        // once the beard phase has run a while, let the upper sections pick up touches
        if (!counterComplete("stepBeardAge") && atOrBeyondPhase("beard") && stepCounterToComplete("stepBeardAge", 90)) { upperTouchHandler.setPickup(true); }
    }

    private void initBeakGrow () {  Globals.fireSound("beak.emerge"); }
    private void stepBeakGrow (double frac) {
        // The beard shape is held fully blended while the beak dilation and emergence follow frac.
        blendLetterForm(1, frac);
        _beakHandler.setEmergeAndRender(_finalViewTransform, Curves.easeOut(frac));
        stepBeard();
    }
    /**
     * The beak only takes touches once it has fully emerged.
     */
    private void onBeakGrowComplete () { _beakTouchHandler.setActive(true); }

    private void initBeaksAndBugs () {

    }

    /**
     * On the first run the beak must have opened and its label must have had 60 frames. Then the
     * beard label goes, and after 30 more frames a 90-frame s-curved pose blend runs from default
     * to bugs. At its end, the bugGenActivateTouch flag guards turning on bug touches and the bugs
     * label.
     */
    private void stepBeaksAndBugs () {
        if (_isFirstRun) {
            if (_beakTouchedOpen) { raiseFlag("beakHasOpened"); }

            if (labelShown("beak")) {
                stepCounter("beakLabelBreather", 60);
                if (checkFlag("beakHasOpened") && counterComplete("beakLabelBreather")) {
                    deactivateLabel("beard");
                    final int POSE_UPDATE_BREATHER = 30;
                    if (stepCounterToComplete("poseUpdateBreather", POSE_UPDATE_BREATHER) && !counterComplete("bugsPoseTransition")) {
                        deactivateLabel("beak");
                        setPoseBlend(Curves.scurve(stepCounter("bugsPoseTransition", 90)), getPose("default"), getPose("bugs"));
                        if (counterComplete("bugsPoseTransition") && passFlag("bugGenActivateTouch")) {
                            _bugGenerator.setTouchActive(true);
                            activateLabel("bugs", 30);
                        }
                    }
                }
            }
        }
        runBeakAndBugs();
    }

    private void runBeakAndBugs () {
        // Called every frame from several phases: the beak eases toward the toggled state and is
        // rendered fully emerged.
        _beakHandler.stepOpen(_beakTouchedOpen);
        _beakHandler.setEmergeAndRender(_finalViewTransform, 1);
        _bugTransform.matchTransform(_finalViewTransform);
        // Bugs use the view transform plus a small Z rotation of PI/64.
        _bugTransform.insertRotation(Globals.roteZ(Math.PI / 64));
        // Bugs are released while the beak is toggled open or still opening.
        _bugGenerator.step(_beakTouchedOpen || _beakHandler.isOpening(), 1, _bugTransform);
        if (_beakHandler.isOpening() && !_bugGenerator.phasedOut()) {
            Globals.rollingSound("bug.swarm", 1);
        }
        stepBeard();
    }

    private void updateBeardPos () {
        // The beard is scaled by the center point's projected depth and placed at its projected
        // coordinates, so it stays on the letter.
        ThreeDeePoint regPt = _letter.getCenterAdjustPoint();
        double depth = regPt.depth;
        _beard.setScaleX(depth);
        _beard.setScaleY(depth);
        _beard.setX(regPt.vx);
        _beard.setY(regPt.vy);
    }

    @Override
    public void step () {
        stepPhase();
        stepLetter();
    }

    private void blendLetterForm (double beardFrac, double beakFrac) {
        // Both target shapes blend from the default letter: beakDilate by an eased s-curve of
        // beakFrac, bottomClose by an s-curve of beardFrac. With beardFrac 1 and beakFrac 0 the
        // bottom is fully closed and undilated.
        CustomArray<BezierGroup> blendGroups = new CustomArray<BezierGroup>(new BezierGroup[]{getLetterShape("beakDilate"), getLetterShape("bottomClose")});
        FloatArray blendRatios = new FloatArray(Curves.easeOut(Curves.scurve(beakFrac)), Curves.scurve(beardFrac));
        BezierGroup.blendMultipleGroupsFromControl(_letterBezierGroup, _defaultLetterGroup, blendGroups, blendRatios, false);
        // Tells the letter its shape changed so it rebuilds.
        letterFormUpdateFlag = true;
    }

    /**
     * Hands the touched bug and touch to the butterfly handler and steps it at once, so it draws
     * this frame. The beak is reset to closed, the phase advances to bugToButterfly, and the other
     * bugs stop taking touches and phase out.
     */
    private void onButterflyActivateCallback (StreamingBug butterfly, TouchTracker touch) {
        _butterflyContainer.setVisible(true);
        _butterflyHandler.initButterfly(butterfly, touch, _bugTransform, _isFirstRun);
        _butterflyHandler.step();
        _beakTouchedOpen = false;
        advancePhase();
        _bugGenerator.setTouchActive(false);
        _bugGenerator.phaseOutAllBugs();
    }

    private void initBugsToButterfly () {
        _butterflyContainer.setVisible(true);
    }
    private void stepBugsToButterfly (double prog) {
        // The tint rises from 0 to MAX_BG_FADE as prog runs, while the bug phase keeps stepping so
        // the bugs finish phasing out.
        Globals.setObjectTint(_bugRenderContainer, _bgColor, (prog * MAX_BG_FADE));
        Globals.setObjectTint(_letter, _bgColor, (prog * MAX_BG_FADE));
        
        stepBeaksAndBugs();
        _butterflyHandler.setZoom(prog);
        _butterflyHandler.step();
    }
    private void endBugsToButterfly () {
        
    }

    
    private void initButterfly () {
        activateLabel("butterfly", 60);
        deactivateLabel("bugs");
    }
    private void stepButterfly () {
        // The label is placed once, 60 frames in: 200 above the butterfly when its y exceeds 300,
        // else 200 below. x is clamped to [160, width - 160], so x = 50 gives 160.
        if (!counterComplete("butterflyLabelAppear") && stepCounterToComplete("butterflyLabelAppear", 60)) {
            CGPoint butterflyCoords = _butterflyHandler.getButterflyCoords();
            double offsetY;
            if (butterflyCoords.y > 300) {
                offsetY = -200;
            } else {
                offsetY = 200;
            }
            _labelManager.setLabelScreenPosition("butterfly", Globals.max(160, Globals.min(butterflyCoords.x, FrameBounds.width - 160)), butterflyCoords.y + offsetY);
            activateLabel("butterfly");
        }
        _butterflyHandler.step();
        runBeakAndBugs();
        // When the butterfly is done, the bugs resume and _isFirstRun goes false, so later passes
        // through stepBeaksAndBugs skip the label and pose sequence.
        if (_butterflyHandler.isComplete()) {
            _butterflyHandler.reset();
            _bugGenerator.resume();
            deactivateLabel("butterfly");
            _isFirstRun = false;
            advancePhase(true);
        }
    }
    private void initButterflyToBugs () {
        _bugRenderContainer.setVisible(true);
        _letter.setVisible(true);
    }
    private void stepButterflyToBugs (double prog) {
        // Mirrors stepBugsToButterfly, taking the tint from MAX_BG_FADE back to 0.
        Globals.setObjectTint(_bugRenderContainer, _bgColor, ((1 - prog) * MAX_BG_FADE));
        Globals.setObjectTint(_letter, _bgColor, ((1 - prog) * MAX_BG_FADE));
        stepBeaksAndBugs();
        // At full progress the phase jumps straight back to beakAndBug.
        if (prog == 1) {
            gotoPhase("beakAndBug", false);
        }
    }
    /**
     * The butterfly is hidden and bugs take touches again for the next cycle.
     */
    private void endButterflyToBugs () {
        _butterflyContainer.setVisible(false);
        _bugGenerator.setTouchActive(true);
    }
}
