/*
 * Animates a 3D neck whose shape comes from an inverse-kinematics spine chain that touch can drag.
 * Each step, the chain's node positions are rebuilt into a Bezier path, and each of the 25
 * segments of a quad sleeve is placed along that path. The segments are turned by the path angle
 * plus twist and bend values from damped oscillators. updateRender draws the sleeve's sides into
 * one shared layer and places a bowtie at the path midpoint. Touching the bowtie starts a nod that
 * swaps the chain's rest angles and then invokes a callback. initializeNeckHandler must run before
 * step and updateRender, and setNeckGrow and setBowtieGrow drive the grow-in animation.
 */
package com.melneria.metamorphabet.mirror.Letters.N;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.DiscreteInstance;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.shared.physics.inKin.InKinChain;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeSystem;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeQuadSleeve;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointAngleBatch;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class NeckHandler
{
    static private final boolean TRACE_TOUCH = false;
    
    private boolean _soundFiredSinceTouch;
    private NoseHandler _noseHandler;
    private DisplayObject _noseRef;
    private Invoker _onNodCallback;
    private DiscreteInstance _screamSound;
    
    /**
     * _nodding follows the bowtie touch; _nodInProgress stays true after release until the nod
     * counter completes in step.
     */
    private boolean _nodding , _nodInProgress;
    private ProgCounter _nodCounter;
    /**
     * Target bend angles used while a nod is in progress; step reads them with the same indexes as
     * _initNeckBendAngles.
     */
    FloatArray _nodBendAngles;
    
    /**
     * Alignment offset plus the chain's last node position, subtracted from every segment position
     * in step and from the bowtie position in updateRender.
     */
    CGPoint totalOffset;
    
    /**
     * True while a touch counts as bending the letter rather than the neck; it routes the drag
     * offset into letterBendOscillator.
     */
    private boolean _doingLetterBend;
    
    private TouchHandler _touchHandler;
    private CoordTranslator3DRoteZPlane _touchTranslator;
    Shape traceLayer;
    
    InKinChain _spine;
    BezierPath _bezierPath;
    /**
     * One sample fraction per segment boundary (26 values), set by setNeckGrow so a partly grown
     * neck samples only the tip end of the path.
     */
    private FloatArray _bezierFracs;
    private FloatArray _initNeckBendAngles;
    private BezierPointAngleBatch _bezierPointBatch;
    /**
     * Polygon tested in onTouch to decide whether a touch starts a letter bend.
     */
    CustomArray _frontCheckPoints;
    
    private Shape _drawLayer;
    
    ThreeDeeQuadSleeve _neck;
    BezierPath neckWidthPathBtm , neckWidthPathTop , neckThicknessPath;
    SimpleOscillator twistOscillatorX , twistOscillatorZ , letterBendOscillator;
    
    DepthContainer _container;
    
    
    
    
    // bowtie stuff //
    
    final double BOWTIE_FRAC = 0.5;
    
    /**
     * Bowtie band colours that setBowtieFade blends toward on the neck segments under the bowtie.
     */
    int bowtieBandColorFront , bowtieBandColorSide;
    private double bowtieZ , bowtieThick;
    
    private int baseFrontColr , baseSideColr;
    
    BowTie bowtie;
    
    private double _growProg;
    
    /**
     * Clamp, in radians (45 degrees), applied by getBendAtFrac and getTwistAtFrac.
     */
    static private final double bendRange = 0.25 * Math.PI;
    static private final double twistRange = 0.25 * Math.PI;
    
    /**
     * Scales spine angular velocity into a 0..1 sound level, so a velocity of 0.01 gives 0.3.
     */
    private final double MOTION_SOUND_FACTOR = 30.0;
    
    private final boolean IS_SCREAM_SOUND = false;
    private boolean _isScreamSound;
    
    ThreeDeePoint offsetPoint;
    /**
     * Segment count of the sleeve; the sample batch and _bezierFracs hold one more entry than
     * this.
     */
    private final int NUM_NECK_SEGS = 25;
    
    /**
     * Transform of the last segment turned a further -90 degrees about Y, refreshed each step for
     * attaching things at the neck tip.
     */
    ThreeDeeTransform _tipTransform;
    
    

    public NeckHandler() {
    }

    /**
     * Initialises only when the runtime class is exactly NeckHandler, so a subclass has to call
     * initializeNeckHandler itself once its own state is ready.
     */
    public NeckHandler (ThreeDeePoint aPt , double thickness , int faceColr , int sideColr , Palette bowtiePal , CGPoint alignmenOffset, DisplayLetter letterRef , NoseHandler noseHandler , DisplayObject noseRef , CustomArray frontCheckPoints , Invoker onNodCallback) {
        if (getClass() == NeckHandler.class) {
            initializeNeckHandler(aPt , thickness , faceColr , sideColr , bowtiePal , alignmenOffset , letterRef , noseHandler , noseRef , frontCheckPoints , onNodCallback);
        }
    }
    
    protected void initializeNeckHandler(ThreeDeePoint aPt , double thickness , int faceColr , int sideColr , Palette bowtiePal, CGPoint alignmenOffset, DisplayLetter letterRef , NoseHandler noseHandler , DisplayObject noseRef, CustomArray frontCheckPoints , Invoker onNodCallback) {
        
        _frontCheckPoints = frontCheckPoints;
        _noseHandler = noseHandler;
        _onNodCallback = onNodCallback;
        
        _nodCounter = new ProgCounter(20.0);
        
        BezierPath spineGuide = DataManager.getBezierPath("N_neck" , "spine");
        // Flips the guide vertically before scaling it by 1.2, so the chain is built upright in
        // this coordinate system.
        spineGuide.scalePointsY(-1.0);
        spineGuide.scalePoints(1.2);   // makes the neck a little longer
        _spine = InKinChain.initFromBezierPath(spineGuide);
        _spine.initMomentumDrag(0.2, 0.95, 0);
        _spine.motionDrag = 0.99;
        _spine.gravMag = 0.0;
        // Copy of the rest bend angles, restored every step whenever no nod is in progress.
        _initNeckBendAngles = _spine.getBendAngles().copy();
        // The first angle is kept, the second gains 7.5 degrees and the third is set to -15
        // degrees, all converted to radians.
        _nodBendAngles = new FloatArray(_initNeckBendAngles.get(0) , _initNeckBendAngles.get(1) + (7.5 * (Math.PI / 180.0)) , -15 * (Math.PI / 180.0));
        
        CustomArray<Vector2d> posNodes = _spine.updatePositionNodes();
        // Offset of the chain's last node plus the alignment offset; subtracting it in step places
        // that node at the sleeve's anchor.
        totalOffset = Point2d.match(totalOffset , Point2d.add(alignmenOffset , posNodes.get(_spine.numNodes - 1).toPoint()));
        
        // Pins the base node so dragging bends the chain about a fixed base.
        _spine.lockNode(0);
        // One point more than the node count, because step fills the path from
        // getPositionNodesIncludingBase.
        _bezierPath = NodeSystem.getEmptyBezierPathForNumNodes(_spine.numNodes + 1);
       
        // Fractions start at zero and are set for real only by setNeckGrow.
        _bezierPointBatch = new BezierPointAngleBatch(NUM_NECK_SEGS + 1 , true);
        _bezierFracs = new FloatArray();
        for (int n = 0; n <= NUM_NECK_SEGS; n++) {
            _bezierFracs.push(0);
        }
        
        _neck = new ThreeDeeQuadSleeve(aPt , NUM_NECK_SEGS , 100.0 , false);
        
        _neck.setSideColor(0 , faceColr , faceColr);
        _neck.setSideColor(1 , sideColr , sideColr);
        _neck.setSideColor(2 , faceColr , faceColr);
        _neck.setSideColor(3 , sideColr , sideColr);
        // These keep the two base colours for setBowtieFade: baseSideColr holds the colour of
        // sides 0 and 2, and baseFrontColr the colour of sides 1 and 3.
        baseSideColr = faceColr;
        baseFrontColr = sideColr;
        
        double scl = 1.035;
        neckWidthPathBtm = DataManager.getBezierPath("N_neck" , "widthBottom");
        neckWidthPathBtm.scalePointsY(scl);
        neckWidthPathTop = DataManager.getBezierPath("N_neck" , "widthTop");
        neckWidthPathTop.scalePointsY(-scl);
        
        neckThicknessPath = DataManager.getBezierPath("N_neck" , "thickness");
        // Scales the thickness profile so its end value is half the requested thickness; for
        // thickness 40 and an end y of 10 the factor is 2, and setNeckWidths then places corners
        // at y = ±20, giving a full thickness of 40.
        double thickScl = ( thickness / 2 ) / neckThicknessPath.getPointAtFrac(1.0).y;
        neckThicknessPath.scalePointsY(thickScl);
        
        
        // Starts with the full-grown width profile; setNeckGrow later resamples it.
        setNeckWidths(1);
        
        _container = new DepthContainer();
        
        _drawLayer = new Shape();
        _container.addBgClip(_drawLayer);
        // For every segment, side 2 is drawn two-sided, side 0 is removed, and the remaining sides
        // paint into the shared _drawLayer, which updateRender clears and redraws.
        for (int n = 0; n < _neck.numSegs; n++ ) {
            _neck.getSide(n , 2).oneSided = false;
            _neck.removeSide(n , 0);
            for (int p = 0; p < 4; p++) {
                _neck.getSide(n , p).setDrawTarget(_drawLayer.graphics);
            }
        }
        
        initBowtie(bowtiePal);
       
        _noseRef = noseRef;
        
        // The touch area covers the neck layer, the letter and the nose, and the handlers are
        // named as strings, so renaming onTouch or onTouchRelease needs these strings changed too.
        _touchHandler = new TouchHandler(_neck , TouchInterface.fromDisplayObjectSet(new CustomArray<>(new DisplayObject[]{_drawLayer , letterRef , noseRef}) , _neck) , new Invoker(this , "onTouch" , false , 1) , new Invoker(this , "onTouchRelease" , false , 1));
        _touchHandler.setReserve(false);
        _touchTranslator = new CoordTranslator3DRoteZPlane(aPt);
        // The y offset is negated to match the flipped spine, where path y becomes sleeve z minus
        // totalOffset.y.
        _touchTranslator.setCoordOffset(totalOffset.x , -totalOffset.y);
        
        _touchHandler.setTranslator(_touchTranslator);
        
        _tipTransform = new ThreeDeeTransform();
        
        twistOscillatorX = new SimpleOscillator(0 , 0 , 0.03 , 0.93);
        twistOscillatorZ = new SimpleOscillator(0 , 0 , 0.03 , 0.93);
        letterBendOscillator = new SimpleOscillator(0 , 0 , 0.03 , 0.93);
        
        if (!AlphabetSettings.IS_SILENT) {
        }
        // With this false, the scream branch in step never plays.
        _isScreamSound = false;
    }
    
    private void initBowtie(Palette bowtiePal) {
        bowtieBandColorFront = bowtiePal.getColor("band.front");
        bowtieBandColorSide = bowtiePal.getColor("band.side");
        bowtie = new BowTie(_neck.anchorPoint , bowtiePal , new Invoker(this , "onBowtieTouch" , false , 1));
        // Bowtie depth and thickness sampled from the width and thickness profiles at the bowtie
        // fraction; bowtieZ pushes the bowtie out from the spine in updateRender.
        bowtieZ = neckWidthPathBtm.getYForXFrac(BOWTIE_FRAC);
        bowtieThick = neckThicknessPath.getYForXFrac(BOWTIE_FRAC);
        _container.addFgClip(bowtie);
    }
    /**
     * Pressing starts a nod; releasing clears only _nodding, so a started nod runs until step
     * finds the counter complete.
     */
    private void onBowtieTouch(boolean boo) {
        _nodding = boo;
        if (boo) { _nodInProgress = true; }
    }
    /**
     * prog 0 gives the base colours and 1 the band colours; with 25 segments the bowtie segment is
     * floor(12.5) = 12, so segments 11, 12 and 13 are recoloured, with sides 1 and 3 overridden by
     * the front blend.
     */
    private void setBowtieFade(double prog) {
        int sideColr = ColorTools.blend(baseSideColr , bowtieBandColorSide , prog);
        int frontColr = ColorTools.blend(baseFrontColr , bowtieBandColorFront , prog);
        int bowTieSeg = Globals.floor(BOWTIE_FRAC * _neck.numSegs);
        _neck.setSegColor(bowTieSeg - 1 , sideColr , sideColr);
        _neck.setSegColor(bowTieSeg , sideColr , sideColr);
        _neck.setSegColor(bowTieSeg + 1 , sideColr , sideColr);
        _neck.getSide(bowTieSeg - 1 , 1).setColor(frontColr);
        _neck.getSide(bowTieSeg , 1).setColor(frontColr);
        _neck.getSide(bowTieSeg + 1 , 1).setColor(frontColr);
        _neck.getSide(bowTieSeg - 1 , 3).setColor(frontColr);
        _neck.getSide(bowTieSeg , 3).setColor(frontColr);
        _neck.getSide(bowTieSeg + 1 , 3).setColor(frontColr);
    }
    
    
    /**
     * Maps segment n to frac = n/numSegs * progFactor + (1 - progFactor); with progFactor 0.4, n =
     * 0 gives 0.6 and n = 25 gives 1.0, so a partly grown neck uses only the tip end of the width
     * profiles. Corners 0 and 3 take the top width and 1 and 2 the bottom width as z, y is
     * ±thickness and x is 0, and fuseInitCoords stores these as each point's rest coordinates.
     */
    private void setNeckWidths(double progFactor) {
        for (int n = 0; n <= _neck.numSegs; n++) {
            double frac = n / (double)_neck.numSegs * progFactor + (1.0 - progFactor);
            double val = neckWidthPathTop.getYForXFrac(frac);
            double valBtm = -neckWidthPathBtm.getYForXFrac(frac);
            double w = neckThicknessPath.getYForXFrac(frac);
            CustomArray<ThreeDeePoint> matrix = _neck.getSegmentPoints(n);
            ThreeDeePoint pt0 = matrix.get(0);
            ThreeDeePoint pt1 = matrix.get(1);
            ThreeDeePoint pt2 = matrix.get(2);
            ThreeDeePoint pt3 = matrix.get(3);
            pt0.z = val;
            pt1.z = valBtm;
            pt2.z = valBtm;
            pt3.z = val;
            pt0.y = w;
            pt1.y = w;
            pt2.y = -w;
            pt3.y = -w;
            pt0.x = 0;
            pt1.x = 0;
            pt2.x = 0;
            pt3.x = 0;
            for (int i = 0; i < 4; i++) {
                matrix.get(i).fuseInitCoords();
            }
        }
    }
    
    
    
    
    
    
    
    

    /**
     * Switches neck and bowtie touch together.
     */
    public void setTouchActive(boolean boo) {
        _touchHandler.setActive(boo);
        bowtie.setTouchActive(boo);
    }
    
    
    /**
     * Resets the once-per-touch scream flag and starts dragging chain node 1. The touch bends the
     * letter if the nose is inflating, the touch hits the nose, or it falls inside the front check
     * polygon.
     */
    private void onTouch(TouchTracker touch) {
        _soundFiredSinceTouch = false;
        int indx = 1;
        _spine.initDrag(_touchHandler.getCoords() , indx , true);
        CGPoint coords = touch.getTouchVector().getLocalCoords(_neck);
        CGPoint globalCoords = touch.getTouchVector().getGlobalCoords();
        _doingLetterBend = _noseHandler.isInflating() || _noseRef.hitTestPoint(globalCoords.x , globalCoords.y , true) || ThreeDeeUtil.pnpolyVizPoints(_frontCheckPoints, coords);
    }
    /**
     * The letter bend ends only when no touches remain.
     */
    private void onTouchRelease(TouchTracker touch) {
        _spine.endDrag();
        if (_touchHandler.numTouches() == 0) {
            _doingLetterBend = false;
        }
    }
    
    
    
    public DisplayObject getForm() { return _container; }
    public ThreeDeePoint getNeckTipPoint() { return _neck.getSpinePoint(_neck.numSegs); } 
    public ThreeDeeTransform getTipTransform() { return _tipTransform; }
    /**
     * Path angle at the tip minus 90 degrees.
     */
    public double getNeckTipAngle() { return _bezierPath.getAngleAtFrac(1) - Math.PI * 0.5; }
    
    /**
     * Runs the nod, then the drag and oscillator targets, then the physics, then segment placement
     * from the rebuilt path, and last the sounds. Each stage reads state the previous one set.
     */
    public void step(ThreeDeeTransform trans , boolean doGrav) {
        // The counter advances while nodding or finishing a nod; once its eased progress reaches
        // 1, the nod ends and the callback is invoked.
        _nodCounter.booStep(_nodding || _nodInProgress);
        if (Curves.scurve(_nodCounter.getProg()) >= 1.0) {
            _nodInProgress = false;
            _onNodCallback.invokeAndClear();
        }
        
        // Rewritten every step, so the chain eases back to its rest angles as soon as
        // _nodInProgress clears.
        int numAngles = _initNeckBendAngles.length;
        for (int n = 0; n < numAngles; n++) {
            _spine.setBendAngle(n , _nodInProgress ? _nodBendAngles.get(n) : _initNeckBendAngles.get(n));  // nod the neck down while a nod is in progress, otherwise return to its initial position
        }
        
        _touchTranslator.updateTransform(trans);
        
        CGPoint twistOffset = Point2d.getTempPoint();
        // Angular velocity of node 1, reused for gravity on the letter bend and for the sound
        // levels.
        double totalAngleMotion = _spine.getNodeAngleVel(1);
        
        if (_touchHandler.isEngaged()) {
            CGPoint touchCoords = _touchHandler.getCoords();
            Vector2d spinePos = _spine.updatePositionNodes().get(_spine.dragNodeIndex);
            // How far the touch leads the dragged node plus its drag offset, taken before the drag
            // update.
            CGPoint dragDiff = Point2d.subtract(touchCoords , Point2d.add(spinePos.toPoint() , _spine.dragOffset));
            
            _spine.updateDragCoords(touchCoords);
            // Turned into the tip's frame, then divided by 1000, clamped to ±1 and scaled by π/4,
            // so an x offset of 500 targets π/8 of twist.
            twistOffset = Point2d.rotate(dragDiff , -getNeckTipAngle());
            twistOscillatorX.setTarget(Globals.min(1 , Globals.max(-1 , twistOffset.x / 1000))*((Math.PI)/4));
            twistOscillatorZ.setTarget(Globals.min(1 , Globals.max(-1 , twistOffset.y / 1000))*((Math.PI)/4));
        }
        else {
            twistOscillatorX.setTarget(0);
            twistOscillatorZ.setTarget(0);
        }
        if (_doingLetterBend) {
            // The letter bend target is the tip-frame y offset divided by 500 and clamped to ±1.
            letterBendOscillator.setTarget(Globals.min(1, Globals.max(-1, twistOffset.y / 500)));
        }
        else {
            letterBendOscillator.setTarget(0);
            if (doGrav) {
                // Without a letter bend, gravity pushes the letter bend negative, and more so when
                // node 1 turns with positive velocity.
                letterBendOscillator.addVel(-0.001 - totalAngleMotion / 4);
            }
        }
        
        
        _spine.step();
        twistOscillatorX.step();
        twistOscillatorZ.step();
        letterBendOscillator.step();
        // Hard stop at -0.6 with velocity zeroed, so the letter cannot fall past this bend.
        if (letterBendOscillator.getPos() < -0.6) {
            letterBendOscillator.setPos(-0.6);
            letterBendOscillator.setVel(0);
        }
        
        
        // Rebuilds the curve from the moved nodes and normalises it so the fractions in
        // _bezierFracs sample it by normalised progress.
        NodeSystem.updateBezierPathFromNodeArray(_bezierPath , _spine.getPositionNodesIncludingBase());
        _bezierPath.initNormalize();
        _bezierPointBatch.processNormalizedPointsAndAnglesWithAscendingProgs(_bezierPath, _bezierFracs);
        
        ThreeDeeTransform neckTempTrans = new ThreeDeeTransform();
        PointAnglePair bezPtAng = new PointAnglePair(Point2d.getTempPoint(0,0) , 0);
        double twistAngle, bendAngle;
        int numSegs = _neck.numSegs;
        // For each segment, the rotation is the path angle plus the base adjustment about Y, then
        // the twist about X, then the bend about Z. Path x maps to x and path y maps to z, both
        // offset by totalOffset.
        for (int n = 0; n <= numSegs; n++) {
            double frac = _bezierFracs.get(n);
            bezPtAng = _bezierPointBatch.getPointAngle(n);
            twistAngle = getTwistAtFrac(frac);
            bendAngle = getBendAtFrac(frac);
            neckTempTrans.reset();
            neckTempTrans.insertRotation(Globals.roteY(bezPtAng.ang + getTipAdjustForFrac(frac)));
            neckTempTrans.insertRotation(Globals.roteX(twistAngle));
            neckTempTrans.insertRotation(Globals.roteZ(bendAngle));
            
            _neck.setPosAndApplyLocalTransformToSeg(n , Point3d.getTempPoint(bezPtAng.pt.x - totalOffset.x , 0 , bezPtAng.pt.y - totalOffset.y) , neckTempTrans);
            
            if (n == numSegs) {
                _tipTransform.matchTransform(neckTempTrans);
                _tipTransform.insertRotation(Globals.roteY(-Math.PI * 0.5));
            }
        }
        
        
        
        // Both loops take the same 0..1 level with thresholds 0.01 and 0.25, panned by the sign of
        // the velocity.
        Globals.rollingSoundWithThresholdAndChannel("neck.creak" , Globals.zeroToOne(Math.abs(totalAngleMotion) * MOTION_SOUND_FACTOR) , 0.01 , totalAngleMotion > 0 ? 1 : -1);
        Globals.rollingSoundWithThresholdAndChannel("neck.kids" , Globals.zeroToOne(Math.abs(totalAngleMotion) * MOTION_SOUND_FACTOR) , 0.25 , totalAngleMotion > 0 ? 1 : -1);
        // Plays the scream at most once per touch, and only when it isn't already playing and node
        // 1 turns faster than 0.036.
        if (_isScreamSound && !screamSoundPlaying() && Math.abs(_spine.getNodeAngleVel(1)) > 0.036 && !_soundFiredSinceTouch) {
            playScreamSound();
            _soundFiredSinceTouch = true;
        }
        
        
    }
    
    private void playScreamSound() {
        _screamSound = Globals.fireSound("neck.kids.scream").get(0);
    }
    private boolean screamSoundPlaying() {
        return _screamSound != null && !_screamSound.isComplete();
    }
    
    // extra rotation toward the base of the neck, fading out at the tip
    private double getTipAdjustForFrac(double frac) { return 0.25 * Math.PI * 0.25 * (1.0 - frac); }
    /**
     * The oscillator value scaled by easeIn(frac), so the base barely turns and the tip gets the
     * full amount, clamped to ±45 degrees.
     */
    private double getTwistAtFrac(double frac) { return Globals.min(twistRange , Globals.max(-twistRange , twistOscillatorX.getPos() * Curves.easeIn(frac))); } 
    private double getBendAtFrac(double frac) { return Globals.min(bendRange , Globals.max(-bendRange , twistOscillatorZ.getPos() * Curves.easeIn(frac))); } 
    
    /**
     * Nothing is drawn until setNeckGrow has set a positive progress.
     */
    public void updateRender(ThreeDeeTransform trans) {
        _neck.customLocate(trans);
        if (_growProg > 0.0) {
            _neck.customLocateLattice(trans);
            _drawLayer.graphics.clear();
            // Sides are drawn in the order 3, 1, 2 into the cleared layer, so later sides paint
            // over earlier ones.
            renderSide(3);
            renderSide(1);
            renderSide(2);
            
            
            
            // The bowtie sits at the path midpoint, pushed out by bowtieZ along the adjusted
            // angle, with its x split between x and y by the twist angle.
            PointAnglePair bezPtAng = _bezierPath.getNormalizedPointAndAngleAtFrac(0.5);
            double adjTieAng = bezPtAng.ang + getTipAdjustForFrac(0.5);
            double twistAng = getTwistAtFrac(0.5);
            double bendAng = getBendAtFrac(0.5);
            
            double xVal = bezPtAng.pt.x - totalOffset.x + Math.sin(adjTieAng)*bowtieZ;
            bowtie.setAX(Math.cos(twistAng) * xVal);
            bowtie.setAY(-xVal * Math.sin(twistAng));
            bowtie.setAZ(bezPtAng.pt.y - totalOffset.y - Math.cos(adjTieAng)*bowtieZ);
            
            ThreeDeeTransform neckTempTrans = new ThreeDeeTransform();
            neckTempTrans.matchTransform(trans);
            
            
            // The bowtie's yaw comes from the line between corner 1 of segments 9 and 15 (12 ± 3),
            // each added to its spine point.
            int bowtieIndx = Globals.floor(BOWTIE_FRAC * _neck.numSegs);
            Point3d tiePtA = Point3d.add(_neck.getSegmentPoints(bowtieIndx - 3).get(1).toPoint3d() , _neck.getSpinePoint(bowtieIndx - 3).toPoint3d());
            Point3d tiePtB = Point3d.add(_neck.getSegmentPoints(bowtieIndx + 3).get(1).toPoint3d() , _neck.getSpinePoint(bowtieIndx + 3).toPoint3d());
            double tieAng = Math.atan2(tiePtB.z - tiePtA.z , tiePtB.x - tiePtA.x);
            neckTempTrans.insertRotation(Globals.roteY(tieAng));
            neckTempTrans.insertRotation(Globals.roteX(twistAng));
            neckTempTrans.insertRotation(Globals.roteZ(bendAng));
            
            
            // The bowtie is located, stepped with the neck-aligned transform, then rendered.
            bowtie.customLocate(trans);
            
            bowtie.step(neckTempTrans);
            
            bowtie.customRender(neckTempTrans);
            
            // A strip 0.5 high at the tip, between corners 1 and 2 of the last segment, is filled
            // with baseSideColr.
            double seamDist = 0.5;
            ThreeDeePoint ptA = (_neck.getSegmentPoints(NUM_NECK_SEGS).get(1));
            ThreeDeePoint ptB = (_neck.getSegmentPoints(NUM_NECK_SEGS).get(2));
            _drawLayer.graphics.beginFill(baseSideColr);
            _drawLayer.graphics.moveTo(ptA.vx , ptA.vy);
            _drawLayer.graphics.lineTo(ptB.vx , ptB.vy);
            _drawLayer.graphics.lineTo(ptB.vx , ptB.vy - seamDist);
            _drawLayer.graphics.lineTo(ptA.vx , ptA.vy - seamDist);
            
        }
        
        
        
    }
    /**
     * Draws side i of every segment, base to tip.
     */
    private void renderSide(int i) {
        for (int n = 0; n < NUM_NECK_SEGS; n++) {
            _neck.getSide(n , i).drawShape(false);
        }
    }
    
    
    /**
     * Sets the sample fraction for n to 1 - g + n/25 * g. With g = 0.4 the fractions run from 0.6
     * to 1.0, so the neck follows only the tip end of the path, and at 0 it is hidden.
     */
    public void setNeckGrow(double prog) {
        _neck.setVisible(prog > 0);
        _growProg = prog;
        if (prog > 0) {
            setNeckWidths(prog);
        }
        for (int n = 0; n <= NUM_NECK_SEGS; n++) {
            _bezierFracs.set(n , 1.0 - _growProg + (n / (double)NUM_NECK_SEGS) * _growProg);
        }
    }
    
    /**
     * The band fade is applied only above zero, and every call forces a small flap.
     */
    public void setBowtieGrow(double prog) {
        bowtie.setGrowth(prog);
        if (prog > 0) {
            setBowtieFade(prog);
        }
        bowtie.forceFlap(0.01);
    }
    
    
    /**
     * Returns the letter bend position times 2 plus 0.5, scaled by one minus the eased nod
     * progress. At rest this is 0.5, and a full nod gives 0.
     */
    public double getLetterBend() {
        double nodFrac = Curves.scurve(_nodCounter.getProg());
        return (letterBendOscillator.getPos() * 2 + 0.5)*(1-nodFrac);  // nodding forces the letter to be straight up and down (0 rotation)
    }
    
    
    /**
     * Sets the angular velocity of chain node 2 directly, so the neck swings from that node.
     */
    public void onJolt(double pushX) {
        _spine.setNodeAngleVel(2 , pushX);
    }
}
