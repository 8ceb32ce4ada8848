/*
 * A letter module that plays a fixed run of phases: the touchable letter, a blend into a paper
 * pose, a spinning paper wheel that unfolds and later collapses, a pinwheel that spreads, curls
 * and pops off its blades, and a parade that pans up into view. initBehaviors builds every handler
 * once. initPhases binds each phase's init, step and end callbacks through Invoker by method name
 * and argument count, so those methods must keep their names and signatures. Each frame step()
 * drives the touch sphere and the current phase, and named counters and flags carry each phase's
 * progress between frames.
 */
package com.melneria.metamorphabet.mirror.Letters.P;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelHandler;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupSequence;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_P extends LetterModule {

    /**
     * Extra downward offset of the parade shell when the pan starts; setParadePan blends it to 0
     * as the pan completes.
     */
    private final double PARADE_SHELL_DIST_OFFSTAGE_Y = 768;
    private PaperHandler _paperHandler;
    private PinWheelHandler _pinWheel;
    private ParadeHandler _paradeHandler;
    private DepthContainer _paradeShell;
    /**
     * Final scale of the parade shell, set in initBehaviors: 1.0 by default, 0.9 on phones, 0.85
     * on classic phone sizes.
     */
    private double PARADE_SHELL_SCALE;

    public $_P () {
        // Runs the initializer only for this exact class; a subclass instance skips it here and
        // must call initialize$_P itself.
        if (getClass() == $_P.class) {
            initialize$_P();
        }
    }
    @Override
    public void ifTesting() {
        TEST_MODE = true;
    }

    protected void initialize$_P() {
        super.initializeLetterModule();
    }
    @Override
    public void initBehaviors() {
        super.initBehaviors();

        PARADE_SHELL_SCALE = 1.0;
        if (Globals.isPhoneOrPod) {
            PARADE_SHELL_SCALE = Globals.isClassicPhoneSize ? 0.85 : 0.9;
        }

        initTouchViewSphere();
        activateLetterTouch();
        initPhases();
        _letter.disableTouches(true);

        BezierGroup paperLetterShape = DataManager.getBezierGroup("P_paperLetter");
        // Moves the shape so its left bound sits at x = -1, e.g. xMin 40 gives an offset of -41;
        // the handler's anchor x is then set to +41 to counter the shift.
        double offsetXLetter = -paperLetterShape.getBounds().xMin - 1;
        paperLetterShape.shiftPoints(offsetXLetter, 0);
        _paperHandler = new PaperHandler(_contentAnchorPoint, paperLetterShape, getPalette("paper"));
        _paperHandler.setAX(-offsetXLetter);
        // Stays hidden until initPaper shows it.
        _paperHandler.setViz(false);
        _defaultContent.addFgClip(_paperHandler);

        double poleR = 8.5;

        // Touching the hub calls onPinwheelHubTouch by name with no arguments.
        _pinWheel = new PinWheelHandler(_contentAnchorPoint, getLetterShape("default"), getPalette("paper"), getPalette("pinwheel"), poleR, new Invoker(this, "onPinwheelHubTouch", false, 0));

        BezierGroupSequence paradeBezierGroup = new BezierGroupSequence(new CustomArray<BezierGroup>(new BezierGroup [] {getWeightedBezierGroup("P_paradeWalkA"), getWeightedBezierGroup("P_paradeWalkB"), getWeightedBezierGroup("P_paradeWalkC")}));

        final double zMulti = 3;

        ObjPosSet paradeObjPos = getObjPosSet("P_parade");
        // Object positions are scaled by zMulti, then sorted by ascending y before ParadeHandler
        // receives them.
        paradeObjPos.scale(zMulti);
        paradeObjPos.getObjects().sortOn("y", "NUMERIC");

        // The width is divided by the final shell scale so the parade still spans the frame once
        // the shell shrinks, e.g. 1024 / 0.9 ≈ 1137.8.
        _paradeHandler = new ParadeHandler(paradeBezierGroup, getPalette("parade"), paradeObjPos, _bgColor, getColor("trees"), FrameBounds.width / PARADE_SHELL_SCALE);
        _paradeShell = addContentLayer();
        _paradeShell.setY(FrameBounds.height / 2.0);
        // The parade stays hidden with both view shifts at 0 until initParadeIntro attaches and
        // shows it.
        _paradeHandler.setViz(false);
        _paradeHandler.setViewShiftX(0);
        _paradeHandler.setViewShiftY(0);


        // The parade and pinwheel label objects are taken from the label manager and placed in
        // their own content layer, added after the parade shell.
        DepthContainer labelLayer = addContentLayer();
        labelLayer.addFgClip(_labelManager.removeLabelObject("parade"));
        labelLayer.addFgClip(_labelManager.removeLabelObject("pinwheel"));
        LabelHandler paradeLabel = _labelManager.getLabelHandler("parade");
        paradeLabel.setTouchReserve(true);
    }

    @Override
    protected void initPhases () {
        super.initPhases();
        // Only paperIntro is timed, with a length of 20. Its step Invoker declares one argument
        // because stepPaperIntro receives the phase progress.
        addStaticPhase("letter", null, null, null);
        addPhase("paperIntro", 20, new Invoker(this, "initPaperIntro", false, 0), new Invoker(this, "stepPaperIntro", false, 1), new Invoker(this, "endPaperIntro", false, 0));
        addStaticPhase("paper", new Invoker(this, "initPaper", false, 0), new Invoker(this, "stepPaper", false, 0), new Invoker(this, "endPaper", false, 0));
        addStaticPhase("pinwheel", new Invoker(this, "initPinwheel", false, 0), new Invoker(this, "stepPinwheel", false, 0), new Invoker(this, "endPinwheel", false, 0));
        addStaticPhase("paradeIntro", new Invoker(this, "initParadeIntro", false, 0), new Invoker(this, "stepParadeIntro", false, 0));
        addStaticPhase("parade", null, new Invoker(this, "stepParade", false, 0));
    }

    private void initPaperIntro() {
        // No intro sound plays when a bookmark jump passes through this phase.
        if (!_bookmarking) {
            Globals.fireSound("paper.intro");
        }
    }
    private void stepPaperIntro(double prog) {
        // Touch-view throttling falls from 1 to 0 over the intro, and initPaper then pins it at 0.
        throttleTouchViewSphere(1 - prog);
        final double factor = Curves.scurve(prog);
        setPoseBlend(factor, getPose("default"), getPose("paperInit"));
        stepLetter();
    }
    private void endPaperIntro() {

    }

    private void initPaper() {
        throttleTouchViewSphere(0);
        // Paper touches stay off until stepPaper sees the unfold reach exactly 1.
        _letter.setVisible(false);
        _paperHandler.setViz(true);
        _paperHandler.setTouchActive(false);
        activateLabelOnce("paper", 120);
    }
    private void stepPaper() {

        if (!counterComplete("paperUnfold")) {
            // The unfold eases over 45 counter steps, while the view shift below runs over 90
            // steps in parallel.
            double unfoldProg = Curves.scurve(stepCounter("paperUnfold", 45));
            _paperHandler.setUnfoldProg(unfoldProg);
            if (unfoldProg == 1) {
                _paperHandler.setTouchActive(true);
            }
        }
        if (!counterComplete("paperViewShift")) {
            double viewShiftProg = Curves.scurve(stepCounter("paperViewShift", 90));
            setPoseBlend(viewShiftProg, getPose("blendToPaper"), getPose("paper"));
        }
        if (counterComplete("paperUnfold")) {
            boolean isDragging = _paperHandler.isDragging();
            // A collapse can start only after at least one drag and while no page is being
            // dragged. pageTimeOut (240 steps) must finish first, then pageTimeOutPause (60), and
            // the spin must be below 0.05. Any drag resets only the pause, so the 60 idle steps
            // restart after each drag.
            if (!isDragging && checkFlag("paperHasBeenDragged")) {
                if (stepCounterToComplete("pageTimeOut", 240) && stepCounterToComplete("pageTimeOutPause", 60) && Math.abs(_paperHandler.getSpinVel()) < 0.05) {
                    if (passFlag("initCollapse")) {
                        _paperHandler.initCompress();
                        _paperHandler.setTouchActive(false);
                    }
                    // The collapse runs over 120 steps. On its last step the phase advances and
                    // the method returns, so no final step or render of the paper happens.
                    double prog = stepCounter("pageCollapse", 120);
                    if (prog == 1) {
                        advancePhase(true, true);
                        return;
                    } else {
                        _paperHandler.setCompress(prog);
                    }
                }
            } else {
                if (isDragging) {
                    raiseFlag("paperHasBeenDragged");
                }
                setCounterProg("pageTimeOutPause", 0);
            }
        }
        // Motion-sound volume falls as the page collapses, e.g. at collapse progress 0.5 volMod is
        // 0.5.
        _paperHandler.step(_finalViewTransform, 1 - getCounterProg("pageCollapse"));
        _paperHandler.customLocate(_finalViewTransform);
        _paperHandler.customRender(_finalViewTransform);
    }
    private void endPaper() {
        _paperHandler.setViz(false);
        // The paper handler is detached here because nothing else in this module uses it after
        // this phase.
        _defaultContent.removeChild(_paperHandler);
    }

    private void initPinwheel() {
        activateLabelOnce("pinwheel", 180);
        _letter.setVisible(false);
        // The pinwheel is added here and removed in stepParadeIntro once the crossfade ends.
        _defaultContent.addFgClip(_pinWheel);
        _pinWheel.setTouchActive(true);

        Globals.fireSound("pinwheel.intro");

    }
    private void stepPinwheel() {

        // These locals stay nonzero only during the spread-and-curl stage, so the phone zoom below
        // applies only then.
        double spreadProg = 0, curlProg = 0;
        if (!counterComplete("pinwheelCurl")) {
            _pinWheel.setCurlProg(0);
            spreadProg = stepCounter("pinwheelSpread", 90);
            _pinWheel.setSpread(Curves.scurve(spreadProg));
            // curlPause advances alongside the spread, so the 90-step curl starts after 60 steps,
            // before the spread's 90 steps are done.
            if (stepCounterToComplete("curlPause", 60)) {
                curlProg = stepCounter("pinwheelCurl", 90);
                _pinWheel.setCurlProg(Curves.scurve(curlProg));
            }
        } else if (!counterComplete("popOffUnfurl")) {
            if (checkFlag("poppingOff")) {
                _pinWheel.setUncurlProg(Curves.easeOut(Curves.scurve(stepCounter("popOffUnfurl", 1 * 60))));
            } else if (!_pinWheel.isBeingDragged() && checkFlag("pinwheelDragged")) {
                stepCounterToComplete("autoPopOff", 900);
                if (counterComplete("autoPopOff")) {
                    onPinwheelHubTouch();
                }
            } else if (_pinWheel.isBeingDragged()) {
                raiseFlag("pinwheelDragged");
            }
        } else if (!counterComplete("exitPause")) {
            // Over the 45-step exit pause, the fade starts after counter value 39 and reaches 1 at
            // 44, e.g. 41.5 gives 0.5.
            double fadeProg = Globals.zeroToOne((getCounterVal("exitPause") - 39) / 5);
            if (fadeProg > 0) {
                _pinWheel.setFadeOut(fadeProg);
            }
            if (stepCounterToComplete("exitPause", 45)) {
                advancePhase(true, true);
                return;
            }
        }


        // The pose follows the spread counter through every stage, so it stays at the pinwheel
        // pose once the spread ends.
        final double poseShiftProg = Curves.scurve(getCounterProg("pinwheelSpread"));
        setPoseBlend(poseShiftProg, getPose("paper"), getPose("pinwheel"));
        if (Globals.isPhoneOrPod && (curlProg != 0 || spreadProg != 0)) {
            // On phones the zoom scales down toward 0.85 of the blended pose, and updateLetterPose
            // applies the change.
            _poseData.zoom *= Globals.blendFloats(1, 0.85, Curves.scurve(curlProg + spreadProg));
            updateLetterPose();
        }

        _pinWheel.step();
        // The horizontal offset moves from -OFFSET_X to 0 as the pose shift completes.
        _pinWheel.setAX(-PinWheelHandler.OFFSET_X * (1 - poseShiftProg));
        _pinWheel.customLocate(_finalViewTransform);
        _pinWheel.customRender(_finalViewTransform);
    }
    /**
     * Called by the hub-touch Invoker and by the auto pop-off in stepPinwheel. Raising poppingOff
     * switches stepPinwheel to the unfurl branch.
     */
    public void onPinwheelHubTouch() {
        raiseFlag("poppingOff");
        _pinWheel.popOffBlades();
        _pinWheel.setTouchActive(false);
        Globals.fireSound("pinwheel.outro");
    }
    private void endPinwheel() {

    }

    private void initParadeIntro() {
        _paradeShell.addChild(_paradeHandler);
        _paradeHandler.setTouchActive(true);
        _paradeHandler.setViewShiftX(1);
        // Stepping once at 0 before showing the parade gives the handler valid state for the first
        // visible frame.
        _paradeHandler.step(0);
        _paradeHandler.setViz(true);

        setParadePan(0);

        //set coordinates of flag
        PointAnglePair poleCoordsAng = _pinWheel.getPoleTipCoords();
        CGPoint poleScreenCoords = _defaultContent.localToGlobal(poleCoordsAng.pt);
        _paradeHandler.setFlagInitCoords(poleScreenCoords, poleCoordsAng.ang);
    }
    private void stepParadeIntro() {
        // A 10-step crossfade: the shell fades in over the first half and the pinwheel fades out
        // over the second, after which the pinwheel is detached.
        if (!counterComplete("blendOverlap")) {
            final double prog = stepCounter("blendOverlap", 10);
            _paradeShell.alpha = Globals.sliceFloat(0, 0.5, prog);
            _pinWheel.alpha = 1 - Globals.sliceFloat(0.5, 1, prog);
            if (counterComplete("blendOverlap")) {
                _defaultContent.removeChild(_pinWheel);
            }
        }
        // The pan takes 480 steps. At its end the parade label is shown and the phase advances,
        // and stepParade keeps running in the parade phase.
        stepCounter("paradeViewShiftY", 480);
        final double yPanProg = getCounterProg("paradeViewShiftY");
        setParadePan(yPanProg);
        if (yPanProg == 1) {
            activateLabel("parade");
            advancePhase();
        }
        stepParade();
    }
    private void setParadePan(double yPanProg) {
        _paradeHandler.setViewShiftY(Curves.easeOut(Curves.scurve(yPanProg)));
        _paradeHandler.setFlagIntro(yPanProg);
        // Y position and scale share one eased curve: the shell moves from 768 below center up to
        // center while shrinking from 1 to PARADE_SHELL_SCALE.
        _paradeShell.setY(FrameBounds.height / 2.0 + Globals.blendFloats(PARADE_SHELL_DIST_OFFSTAGE_Y, 0, Curves.easeOut(Curves.scurve(yPanProg))));
        final double shellScale = Globals.blendFloats(1, PARADE_SHELL_SCALE, Curves.easeOut(Curves.scurve(yPanProg)));
        _paradeShell.setScaleX(shellScale);
        _paradeShell.setScaleY(shellScale);
    }
    private void stepParade() {
        _paradeHandler.step(getCounterProg("paradeViewShiftY"));
        _paradeHandler.updateRender();
    }

    @Override
    public void initBookmarks () {
        super.initBookmarks();
        addBookmark("pinwheel");
        addBookmark("paradeIntro");
        // Jumping straight to parade puts the flag and both view shifts in their end state, which
        // the skipped intro would otherwise produce.
        addBookmark("parade", new Invoker(this, "skipToParade", false, 0));
    }
    private void skipToParade() {
        _paradeHandler.setFlagIntro(1);
        _paradeHandler.setViewShiftX(1);
        _paradeHandler.setViewShiftY(1);
    }

    @Override
    public void onLetterPress(TouchTracker touch) {
        super.onLetterPress(touch);
        // A press in the letter phase starts the paper intro.
        if (isPhase("letter")) {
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
    public boolean stepModuleComplete() {
        // The moduleEnd counter advances only after the parade label is shown, because &&
        // short-circuits. Completion therefore comes 240 steps later.
        return (labelShown("parade") && stepCounterToComplete("moduleEnd", 240));
    }

    @Override
    public void step () {
        stepTouchViewSphere();
        stepPhase();
        // The letter is stepped here only in the letter phase; stepPaperIntro steps it itself.
        if (isPhase("letter")) {
            stepLetter();
        }
    }

}
