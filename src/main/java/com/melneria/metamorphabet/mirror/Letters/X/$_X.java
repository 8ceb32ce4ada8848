/*
 * Runs the letter X as a chain of phases: a still letter, an x-ray lens, a bones phase, a 120-step
 * xylophone intro, and a playable xylophone. initBehaviors builds one XModel from the "X_bones"
 * bezier group and gives it to both the xylophone handler and the bones view, so both draw the
 * same bars and mallets. Each phase is registered with init, step and end callbacks that are
 * called by name. The per-frame step drives the current phase and animates the letter only before
 * the xylophone intro. The module reports completion once the base check passes, at least seven
 * hits have landed, and a 60-step quiet pause has run with no new hit.
 */
package com.melneria.metamorphabet.mirror.Letters.X;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.X.model.XModel;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterPose;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_X extends LetterModule {
    

    private XModel _xModel;
    
    private XRayHandler _xRayHandler;
    
    private XRayBones _bones;
    
    private XylophoneHandler _xylophoneHandler;
    private LetterPose xyloPose;
    
    
    CGPoint zoomPoint;
    
    //TEST_MODE
    public void ifTesting () {
        TEST_MODE = true;
    }
    
    
    public $_X () {
        // Initialization runs here only for an exact $_X instance; a subclass constructor gets
        // nothing from this call.
        if (getClass() == $_X.class) {
            initialize$_X();
        }
    }

    protected void initialize$_X () {
        super.initializeLetterModule();
    }

    
    public int getPortalBgColor () { return getColor("xylophone.bg"); }
    
    
    public void initBehaviors() {
        
        super.initBehaviors();
        
        activateLetterTouch();
        
        
        
        initPhases();
        
        // On phone-sized screens the default pose is moved down by 20, and the xylophone uses its
        // own low pose instead of the regular one.
        if (Globals.isPhoneOrPod) {
            LetterPose defPose = getPose("default");
            defPose.offY += 20;
        }
        xyloPose = Globals.isPhoneOrPod ? getPose("xylophoneLow") : getPose("xylophone");
        
        BezierGroup bezGroup = DataManager.getWeightedBezierGroup("X_bones");
        // The points are scaled by 1.5 before the model is built from them, so every bar and
        // mallet takes the larger geometry.
        bezGroup.scalePoints(1.5);
        
        
        // This single model is shared by the x-ray handler's bones, the bones phase and the
        // xylophone, which keeps their parts in the same places.
        _xModel = new XModel (bezGroup, _palette);
        
        _xRayHandler = new XRayHandler (_defaultContent, _contentAnchorPoint, _letter, _poseData.thickness, getPalette("xray"), getColor("xylophone.bg"), getColor("letter.side"));
        
        _xylophoneHandler = new XylophoneHandler (_contentAnchorPoint, _xModel);
        
        _bones = new XRayBones (_contentAnchorPoint, _xModel, _palette);
        _xRayHandler.insertBones(_bones);
        
    }

    protected void initPhases () {
        super.initPhases();

        // The letter phase has no callbacks; onLetterPress is what moves the module out of it.
        addStaticPhase ("letter",null,null,null);

        addStaticPhase ("xRay", new Invoker (this,"initXRay",false,0), new Invoker (this,"stepXRay",false,0), new Invoker (this,"endXRay",false,0));
            
        addStaticPhase ("bones", new Invoker (this,"initBones",false,0), new Invoker (this,"stepBones",false,0), new Invoker (this,"endBones",false,0));
        
        // This is the only timed phase, lasting 120 steps, and its step callback takes one
        // argument, the phase progress.
        addPhase ("introXylophone", 120, new Invoker (this,"initIntroXylophone",false,0), new Invoker (this,"stepIntroXylophone",false,1), new Invoker (this,"endIntroXylophone",false,0), true);
        
        addStaticPhase ("xylophone", new Invoker (this,"initXylophone",false,0), new Invoker (this,"stepXylophone",false,0), new Invoker (this,"endXylophone",false,0));
    }
    
    
    
    /**
     * Letter touches and the letter touch handler are turned off so that only the lens and the
     * bones respond. The handler starts as a background clip and is moved to the foreground
     * halfway through the intro.
     */
    private void initXRay () {
        _bones.initBonesState();
        _letter.disableTouches(true);
        _defaultContent.addBgClip(_xRayHandler);
        _letterTouchHandler.deactivate(true);
        _bones.setTouchActive(true);
        _xRayHandler.setTouchActive(true);
        Globals.fireSound("xray.intro");
    }
    private void stepXRay () {
        if (_xRayHandler.lensIsOpen()) {
            activateLabelOnce("x-ray", 30);
        }
        // The intro takes 90 steps, eased out. Mask centering is held at 1 while the intro runs
        // and drops to 0 once introProg reaches 1.
        if (!counterComplete("xRayIntro")) {
            double introProg = Curves.easeOut(stepCounter("xRayIntro",90));
            _xRayHandler.setIntroProg(introProg);
            _xRayHandler.setMaskCentering(introProg < 1 ? 1 : 0);
            // The depthFlip flag makes the clip move from background to foreground happen only
            // once.
            if (introProg > 0.5 && !checkFlag("depthFlip")) {
                raiseFlag("depthFlip");
                _defaultContent.removePart(_xRayHandler);
                _defaultContent.addFgClip(_xRayHandler);
            }
        } else {
            if (checkFlag("xRayZoom")) {
                if (!counterComplete("xRayZoom")) {
                    // One eased value drives the pose blend from default to bones, the mask zoom
                    // and the mask centering, so all three finish together.
                    double zoomProg = Curves.scurve(Curves.easeIn(stepCounter("xRayZoom",120)));
                    setPoseBlend(zoomProg, getPose("default"), getPose("bones"));
                    _xRayHandler.setMaskZoomProg(zoomProg);
                    _xRayHandler.setMaskCentering(zoomProg);
                    // The counter is checked again after stepping, so the phase advances on the
                    // same step the zoom reaches its end.
                    if (counterComplete("xRayZoom")) {
                        showMenuIcon(getColor("linkBones"));
                        advancePhase();
                    }
                }
            } else {
                boolean allCovered = _xRayHandler.checkAllPointsCovered();
                // with the lens open, stop waiting for full coverage after a time that shrinks with each touch
                boolean timedOpen = (_xRayHandler.lensIsOpen() && getPhaseAge() > 20*60 - 15*60*_xRayHandler.numTouches/10.0);
                // Worked threshold: it is 1200 with no touches and falls by 90 per touch, so 4
                // touches give 840 and 14 or more give a value below zero. The zoom starts only
                // when the lens is not being dragged and is centered, and at that point bone
                // tapping is enabled and lens touches are turned off.
                if (!_xRayHandler.isBeingDragged() && _xRayHandler.maskIsCentered() && (allCovered || timedOpen)) {
                    raiseFlag("xRayZoom");
                    hideMenuIcon();
                    Globals.fireSound("xray.zoom");
                    _bones.allowColorChange(true);
                    _xRayHandler.setTouchActive(false);
                }
            }
        }
        // Stepping and rendering run on every step whatever branch was taken. The handler is drawn
        // before the bones.
        _xRayHandler.step(_finalViewTransform);
        _bones.step();
        _xRayHandler.customLocate(_finalViewTransform);
        _xRayHandler.updateRender(_finalViewTransform);
        _bones.customLocate(_finalViewTransform);
        _bones.customRender(_finalViewTransform);
    }
    private void endXRay () {
        _xRayHandler.cleanUp();
        _defaultContent.removeChild(_xRayHandler);
    }
    
    
    
    
    /**
     * The x-ray label is removed, and both letter faces take the xylophone background color.
     */
    private void initBones () {
        _labelManager.killLabel("x-ray");
        setCurrPose(getPose("bones"));
        _letter.setVisible(true);
        int bgColr = getColor("xray.bg");
        drawBg(bgColr);
        _defaultContent.addFgClip(_bones);
        _letter.setFaceColor(getColor("xylophone.bg"));
        _letter.setSideColor(getColor("xylophone.bg"));
        _bones.allowColorChange(true);
    }
    private void stepBones () {
        _bones.step();
        _bones.customLocate(_finalViewTransform);
        _bones.customRender(_finalViewTransform);
        // The phase ends as soon as every bone, drum sticks included, has finished its outro.
        if (_bones.allSegsRolledOver()) {
            advancePhase(false,true);
        }
    }
    private void endBones () {
        _defaultContent.removePart(_bones);
    }

    
    
    private void initIntroXylophone() {
        // zoomPoint is reused through match and set to the anchor's view point offset by (0,
        // -300).
        zoomPoint = Point2d.match(zoomPoint, Point2d.add(_contentAnchorPoint.vPoint(), Point2d.getTempPoint(0, -300)));
        _xylophoneHandler.initXyloState();
        _defaultContent.addFgClip(_xylophoneHandler);
        hideMenuIcon();
        
    }
    private void stepIntroXylophone (double prog) {
        setPoseBlend(Curves.scurve(prog), getPose("bones"), xyloPose);
        // The scale starts at 1 when prog is 0 and reaches 6 when the eased value reaches 1.
        ShortCuts.scaleDisplayObjectFromPoint(_letter, zoomPoint, 1 + Curves.easeIn(prog) * 5);
        ThreeDeeTransform tiltedTransform = _finalViewTransform.cloneThis();
        // The rotation goes on a clone so _finalViewTransform stays unchanged. The tilt about X
        // starts at a quarter turn and eases to 0.
        tiltedTransform.insertRotation(Globals.roteX(Math.PI / 2 * (1 - Curves.scurve(prog))));
        _xylophoneHandler.setIntroProg(Curves.scurve(prog));
        _xylophoneHandler.step ();
        _xylophoneHandler.customLocate(tiltedTransform);
        _xylophoneHandler.updateRender(tiltedTransform);
    }
    private void endIntroXylophone () {
        showMenuIcon(getColor("linkXylo"));
    }
    private void initXylophone () {
        int bgColr = getColor("xylophone.bg");
        drawBg(bgColr);
        setCurrPose(xyloPose);
        _letter.setVisible(false);
        // When jumping straight here by bookmark the intro never ran, so its progress is set to 1
        // directly.
        if (_bookmarking) {
            _xylophoneHandler.setIntroProg(1);
        }
        _xylophoneHandler.customLocate(_finalViewTransform);
        _xylophoneHandler.updateRender(_finalViewTransform);
        _xylophoneHandler.setTouchActive(true);
    }
    private void stepXylophone () {
        boolean isHit = _xylophoneHandler.step ();
        // Each hit restarts the quiet pause that stepModuleComplete waits for.
        if (isHit) {resetCounter("quietPause");}
        _xylophoneHandler.customLocate(_finalViewTransform);
        _xylophoneHandler.updateRender(_finalViewTransform);
    }
    private void endXylophone () {
        
    }
    
    
    
    
    public void initBookmarks () {
        super.initBookmarks();
        addBookmark("bones");
        addBookmark("xylophone");
    }
    
    public void onLetterPress (TouchTracker touch) {
        super.onLetterPress(touch);
        if (isPhase("letter")) {
            advancePhase();
        }
    }
    public void onLetterRelease (TouchTracker touch) {
        super.onLetterRelease(touch);
    }
    
    
    protected LabelCondition getLabelCondition (String lblName, boolean lblShown) {
        // A label is offered only while the current phase has the same name as the label and it
        // has not been shown yet.
        return (Globals.stringsAreEqual (phaseHandler.currPhaseName(), lblName) && !lblShown) ? new LabelCondition (1, 0.0) : null;
    }
    
    
    public boolean stepModuleComplete() {
        boolean isComplete = super.stepModuleComplete();
        // The quiet counter is stepped on every call, even when the other conditions are false.
        boolean quietPause = stepCounterToComplete("quietPause",60);
        return isComplete && _xylophoneHandler.getHitCount() >= 7 && quietPause;
    }
    
    
    public void step () {
        stepPhase();
        // The letter is stepped only before the xylophone intro; after that the intro scales it
        // and initXylophone hides it.
        if (!atOrBeyondPhase("introXylophone")) {stepLetter();}
    }


            
    
}
