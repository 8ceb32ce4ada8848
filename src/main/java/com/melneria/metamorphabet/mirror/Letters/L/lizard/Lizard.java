/*
 * Builds and animates a 3D lizard made of a quad-sleeve body shaped by LizardModel, front and back
 * LizardLegSet instances, two disc eyes, and a LizardDepthSamplerChain that splits the body into
 * depth-sorted sections. Construction collects every point into _allPoints so render can transform
 * them all in one batch. Each frame, step advances the model, either pulled toward a touch or
 * loose, and rewrites the body's skin coordinates. updatePointsOnWalk then bends points along the
 * loop and places the legs, and render transforms everything and draws sections, eyes and legs.
 * updateFormOnEmerge and blendFormForWalkIntro store blend progress values that updateLegSpacing
 * combines.
 */
package com.melneria.metamorphabet.mirror.Letters.L.lizard;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.ThreeDeeTransformBatch;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.Letters.L.loop.LoopHandler;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeQuadSleeve;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class Lizard {

    private ThreeDeePoint _aPt;
    
    private LoopHandler _loopHandler;
        
    private LizardModel _model;
    private ThreeDeeQuadSleeve _form;
    private int _numSegs;
    private CustomArray<LizardConnectorPointPair> _connectorPointPairs;
    
    
    private LizardLegSet _frontLegs;
    private LizardLegSet _backLegs;
    private double _frontLegOffset;
    private double _backLegOffset;
    private double _hipOffsetFront;
    private double _hipOffsetBack;
    
    private CustomArray<DepthContainer> _sections;
    private LizardDepthSamplerChain _depthSampleChain;
    
    private static final double EYE_RAD = 16;
    private CustomArray<ThreeDeeDisc> _eyes;
    
    private ThreeDeePoint _spineCenterOffsetPoint;
    
    private ThreeDeeTransformBatch _batchTransformer;
    
    private int _fadeColor;
    
    private double _emergeBlendProg;
    private double _walkIntroBlend;
    
    private CustomArray<ThreeDeePoint> _allPoints;
    private CustomArray<ThreeDeePoint> _headPoints;
    
    public double _walkDist;
    
    private int _headSampleIndex;
    private int _centerSampleIndex;
    
    private final int FRONT_LEG_SAMPLER_INDEX = 2;
    private final int BACK_LEG_SAMPLER_INDEX = 3;
    private final int HEAD_CUTOFF_SEG_INDEX = 5;
    
    private boolean _isBeingDragged;
    private TouchTracker _currTouch;
    private boolean _allowTouch;
    private ThreeDeeTransform _dragTransform;
    private double _dragOffsetScale;
    
    private boolean _isVisible;
    
    private double _footTipFactor;
    
    public Lizard() { // an initializeLizard call is required

    }
    
	public Lizard(ThreeDeePoint aPt, DisplayObject touchSpace, int numSpinePts, LoopHandler loopHandler, Palette palette, int fadeColor, int initIndex, double initOffset, double rungDist, double rungRad) {
        // The exact-class check means a subclass instance is not initialized here, so the subclass
        // has to call initializeLizard itself; until that call every field is null or zero.
        if (getClass() == Lizard.class) {
            initializeLizard(aPt, touchSpace, numSpinePts, loopHandler, palette, fadeColor, initIndex, initOffset, rungDist, rungRad);
        }
    }
    protected void initializeLizard(ThreeDeePoint aPt, DisplayObject touchSpace, int numSpinePts, LoopHandler loopHandler, Palette palette, int fadeColor, int initIndex, double initOffset, double rungDist, double rungRad) {
        _aPt = aPt;
        _loopHandler = loopHandler;
        _fadeColor = fadeColor;
        
        _hipOffsetFront = 0;
        _hipOffsetBack = 0;
        // This negative foot offset is added to initOffset for the model and is also passed
        // unchanged to both leg sets.
        double footOffsetDist = -40;
        
        _model = new LizardModel(initIndex, numSpinePts, footOffsetDist + initOffset, rungDist);
        _numSegs = _model.getNumSegs();
        // The body and eyes hang off this point instead of aPt, so render can shift the whole body
        // by the drag offset by moving only this point.
        _spineCenterOffsetPoint = new ThreeDeePoint(aPt);
        
        _form = new ThreeDeeQuadSleeve(_spineCenterOffsetPoint, _model.getNumSegs(), 0, true, false);
        _form.setThickness(100, 0);
        int lightColr = palette.getColor("light");
        int midColr = palette.getColor("mid");
        int darkColr = palette.getColor("dark");
        // Sides 0 and 2 use the mid color and sides 1 and 3 the light color, and each call sets
        // the same color for both of its two color arguments.
        _form.setSideColor(0, midColr, midColr);
        _form.setSideColor(2, midColr, midColr);
        _form.setSideColor(1, lightColr, lightColr);
        _form.setSideColor(3, lightColr, lightColr);
        _form.setOneSided(true);
        
        _connectorPointPairs = new CustomArray<LizardConnectorPointPair>();
        // Front legs sit half a rung ahead and back legs a third behind. For rungDist 90 that
        // gives +45 and -30, and zeroFeetOffsets reuses these two values negated.
        _frontLegOffset = rungDist / 2;
        _backLegOffset = -rungDist / 3;
        // Each leg set receives three connector pairs that are also registered in
        // _connectorPointPairs, so updateFormOnEmerge and render update them together with the
        // body.
        _frontLegs = new LizardLegSet(aPt, loopHandler, midColr, darkColr, palette.getColor("frontLegBehind"), -1, _frontLegOffset, addConnectorPointPair("legForeJoinA"), addConnectorPointPair("legForeJoinB"), addConnectorPointPair("legForeJoinC"), 0, rungRad, footOffsetDist);
        _backLegs = new LizardLegSet(aPt, loopHandler, midColr, darkColr, palette.getColor("rearLegBehind"), 1, _backLegOffset, addConnectorPointPair("legAftJoinA"), addConnectorPointPair("legAftJoinB"), addConnectorPointPair("legAftJoinC"), 0, rungRad, footOffsetDist);
        
    
        // _allPoints must hold every point that render's batch transform touches; the transformer
        // is sized from its length further down.
        _allPoints = new CustomArray<ThreeDeePoint>();
        ShortCuts.addItemsToArray(_allPoints, _frontLegs.getAllPoints());
        ShortCuts.addItemsToArray(_allPoints, _backLegs.getAllPoints());
        _allPoints.push(_form.anchorPoint);
        
        _headPoints = new CustomArray<ThreeDeePoint>();
        
        // The loop is inclusive, so there are _numSegs + 1 rings. Rings 0 through
        // HEAD_CUTOFF_SEG_INDEX (5) also go into _headPoints so they can be placed along the loop
        // as one group.
        for (int n = 0; n <= _numSegs; n++) {
            _allPoints.push(_form.getSpinePoint(n));
            ShortCuts.addItemsToArray(_allPoints, _form.getSegmentPoints(n));
            if (n <= HEAD_CUTOFF_SEG_INDEX) {
                ShortCuts.addItemsToArray(_headPoints, _form.getSegmentPoints(n));
            }
        }
        
        // The samplers are indexed by position in this list, not by segment number:
        // _headSampleIndex becomes 2 (position of 5) and _centerSampleIndex becomes 3 (position of
        // 6). The array passed to the chain is therefore (2, 2, 3).
        IntArray segBreaks = new IntArray(0,3,HEAD_CUTOFF_SEG_INDEX,6,7,8,12);
        _headSampleIndex = segBreaks.indexOf(HEAD_CUTOFF_SEG_INDEX);
        _centerSampleIndex = segBreaks.indexOf(6);
        _depthSampleChain = new LizardDepthSamplerChain(_spineCenterOffsetPoint, loopHandler, _model, _form, segBreaks, new IntArray(_headSampleIndex, FRONT_LEG_SAMPLER_INDEX, BACK_LEG_SAMPLER_INDEX));
        // Samplers 0 and 1, which start at segment breaks 0 and 3, get the largest zBoost values
        // of .05 and .025; the other samplers keep their own defaults.
        _depthSampleChain.getSampler(0).zBoost = .05;
        _depthSampleChain.getSampler(1).zBoost = .025;
        
        _sections = _depthSampleChain.getAllSections();
        ShortCuts.addItemsToArray(_allPoints, _depthSampleChain.getAllPoints());
        
        int i = 0;
        _eyes = new CustomArray<ThreeDeeDisc>();
        int eyeColr = palette.getColor("eye");
        // Exactly two eyes are made. Each is added to both point lists and to the foreground clip
        // of container 0, so it is drawn with that container's section.
        while (i < 2) {
            ThreeDeeDisc eye = new ThreeDeeDisc(_spineCenterOffsetPoint, EYE_RAD);
            _eyes.push(eye);
            eye.oneSided = true;
            eye.setColor(eyeColr);
            _headPoints.push(eye.anchorPoint);
            _allPoints.push(eye.anchorPoint);
            _depthSampleChain.getContainer(0).addFgClip(eye);
            i++;
        }
        
        // The batch transformer is sized from the points collected so far, so every point has to
        // be pushed into _allPoints before this line.
        _batchTransformer = new ThreeDeeTransformBatch(_allPoints.getLength());
    
        _isVisible = true;
        // _walkIntroBlend starts at 1 while _emergeBlendProg defaults to 0. Before any emerge
        // update, the leg spacing therefore uses the walk values rather than the emerge values.
        _walkIntroBlend = 1;
    
        _dragTransform = new ThreeDeeTransform();
        _dragOffsetScale = 1;
        
    }
    
    /**
     * Runs a shape-accurate hit test against each depth container in turn and returns true at the
     * first one containing the point; it returns false only after every container misses.
     */
    public boolean getHitTest(double tx, double ty, boolean shapeFlag) {
        boolean hit = true;
        CustomArray<DepthContainer> containers = _depthSampleChain.getAllContainers();
        int containerCount = containers.getLength();
        for (int containerIndex = 0; containerIndex < containerCount; containerIndex++) {
            DisplayObject form = (DisplayObject)containers.get(containerIndex);
            if (form.hitTestPoint(tx, ty, true)) {
                return hit;
            }
        }
        hit = false;
        return hit;
    }
    
    /**
     * For each eye, the x axis of the model's eye transform has its y component negated and scaled
     * by Globals.binDir for that eye's index. It is then renormalized so the disc receives a unit
     * facing vector.
     */
    private void updateEyeOrientations() {
        ThreeDeeTransform eyeOrientTrans = _model.getEyeTransform();
        for (int n = 0; n < 2; n++) {
            ThreeDeeDisc eye = _eyes.get(n);
            Vector3D orientVec = eyeOrientTrans.getValues(1,0,0);
            orientVec.y *= -Globals.binDir(n);
            orientVec.normalize();
            eye.setOrientData(orientVec);
        }
    }
    
    /**
     * Writes initial coordinates (ix, iy, iz) from the model. The loop's own transforms are
     * applied later in updatePointsOnWalk and render, so model.updateSkin must run first to
     * refresh the skin data read here.
     */
    private void updatePoints() {
        _model.updateSkin();

        Point3d eyeCoords = _model.getEyeCoords();
        double eyeOffset = _model.getYOffset(0);
        int i = 0;
        int eyeCount = _eyes.getLength();
        for (int eyeIndex = 0; eyeIndex < eyeCount; eyeIndex++) {
            ThreeDeeDisc eye = _eyes.get(eyeIndex);
            // The eye's model y is scaled by binDir for its index and shifted by the head's y
            // offset, segment 0. fuseInitCoords then stores the result as the eye's initial
            // coordinates.
            eye.anchorPoint.setCoords(eyeCoords.x, eyeCoords.y * Globals.binDir(i) + eyeOffset, eyeCoords.z);
            eye.anchorPoint.fuseInitCoords();
            i++;
        }
        Point3d centerCoords = _model.getCenterCoords();
        // The model's 2D spine and skin positions map to 3D x and z, while the model widths drive
        // 3D y. Points 0 and 3 use skin pointB with the bottom width, and points 1 and 2 use
        // pointA with the top width, each ring mirrored across yOff. For example, wTop 20, yOff 5
        // and center y 0 give pt1.iy 25 and pt2.iy -15.
        for (int n = 0; n <= _numSegs; n++) {
            CGPoint spineCoords = _model.getSpinePos(n);
            PointPair modelSkinPoints = _model.getSkinPoints(n);
            CustomArray<ThreeDeePoint> joinPts = _form.getSegmentPoints(n);
            
            double wTop = _model.getTopWidth(n);
            double wBtm = _model.getBottomWidth(n);
            double yOff = _model.getYOffset(n);
            
            ThreeDeePoint pt0 = joinPts.get(0);
            ThreeDeePoint pt1 = joinPts.get(1);
            ThreeDeePoint pt2 = joinPts.get(2);
            ThreeDeePoint pt3 = joinPts.get(3);
            pt0.ix = modelSkinPoints.pointB.x + spineCoords.x + centerCoords.x;
            pt0.iy = wBtm + yOff + centerCoords.y;
            pt0.iz = modelSkinPoints.pointB.y + spineCoords.y + centerCoords.z;
            pt1.ix = modelSkinPoints.pointA.x + spineCoords.x + centerCoords.x;
            pt1.iy = wTop + yOff + centerCoords.y;
            pt1.iz = modelSkinPoints.pointA.y + spineCoords.y + centerCoords.z;
            pt2.ix = modelSkinPoints.pointA.x + spineCoords.x + centerCoords.x;
            pt2.iy = -wTop + yOff + centerCoords.y;
            pt2.iz = modelSkinPoints.pointA.y + spineCoords.y + centerCoords.z;
            pt3.ix = modelSkinPoints.pointB.x + spineCoords.x + centerCoords.x;
            pt3.iy = -wBtm + yOff + centerCoords.y;
            pt3.iz = modelSkinPoints.pointB.y + spineCoords.y + centerCoords.z;
            
        }
    }
    
    /**
     * Adds the depth-chain sections first, then the back legs, then the front legs;
     * removeFromContainer follows the same order.
     */
    public void addToContainer(DepthContainer container) {
        _depthSampleChain.addToContainer(container);
        _backLegs.addToContainer(container);
        _frontLegs.addToContainer(container);
    }
    public void removeFromContainer(DepthContainer container) {
        _depthSampleChain.removeFromContainer(container);
        _backLegs.removeFromContainer(container);
        _frontLegs.removeFromContainer(container);
    }
    
    public void setVisible(boolean visible) {
        _isVisible = visible;
        _depthSampleChain.setVisible(visible);
        _frontLegs.setVisible(visible);
        _backLegs.setVisible(visible);
    }
    public boolean isVisible() {
        return _isVisible;
    }
    
    private LizardConnectorPointPair addConnectorPointPair(String regLbl) {
        LizardConnectorPointPair connectorPointPair = new LizardConnectorPointPair(regLbl);
        _connectorPointPairs.push(connectorPointPair);
        return connectorPointPair;
    }
    
    /**
     * Reshapes the model from the bezier group first, because the eye orientation and the
     * connector pairs both read the updated model. Eye radius grows with progress, so at 0.5 it is
     * 8, and both hips receive the same offset before leg spacing is recomputed.
     */
    public void updateFormOnEmerge(BezierGroup bezGroup, TypedHash regPointHash, Vector2d eyeRegPt, double hipOffset , double emergeBlendProg) {
        _emergeBlendProg = emergeBlendProg;
        _model.updateForm(bezGroup, eyeRegPt);
        updateEyeOrientations();
        int pairCount = _connectorPointPairs.getLength();
        for (int pairIndex = 0; pairIndex < pairCount; pairIndex++) {
            LizardConnectorPointPair pair = _connectorPointPairs.get(pairIndex);
            pair.updateOnFormShift(_model, _form, regPointHash);
        }

        int eyeCount = _eyes.getLength();
        for (int eyeIndex = 0; eyeIndex < eyeCount; eyeIndex++) {
            ThreeDeeDisc eye = _eyes.get(eyeIndex);
            eye.r = EYE_RAD * emergeBlendProg;
        }
        
        _hipOffsetFront = hipOffset;
        _hipOffsetBack = hipOffset;
        updateLegSpacing();
    }
    
    /**
     * Each walk-intro step moves leg spacing, step height and sway intro by the same progress
     * value.
     */
    public void blendFormForWalkIntro(double prog) {
        _walkIntroBlend = prog;
        updateLegSpacing();
        _model.setStepHeightFactor(prog);
        _model.setSwayIntroProg(prog);
    }
    
    private void updateLegSpacing() {
        // Segment length scales with emerge progress up to 100. The front and back leg offsets go
        // from emerge-scaled 75 and 200 toward a shared 175 as _walkIntroBlend rises. The front
        // legs take the bottom width of segment 5 and the back legs that of segment 7.
        double segLength = Globals.blendFloats(0, 100, _emergeBlendProg);
        double frontLegOffset = Globals.blendFloats(75*_emergeBlendProg, 175, _walkIntroBlend);
        double backLegOffset = Globals.blendFloats(200*_emergeBlendProg, 175, _walkIntroBlend);
        _frontLegs.updateHipAndFootY(_model.getBottomWidth(5), frontLegOffset, segLength, _emergeBlendProg);
        _backLegs.updateHipAndFootY(_model.getBottomWidth(7), backLegOffset, segLength, _emergeBlendProg);
    }

    private void onFormTouch(TouchTracker touch) {
        touch.setOffsetPoint(Point2d.subtract(getCenterPoint().vPoint(), touch.getCoords()));
    }

    /**
     * While dragged, the target is the touch minus the center point in screen space. Screen x maps
     * to model x and screen y to negative z, with y fixed at 0. This branch relies on onTouch
     * having set _currTouch.
     */
    public void step() {
        if (_isBeingDragged) {
            CGPoint dragTarget = Point2d.subtract(_currTouch.getCoords(), getCenterPoint().vPoint());
            _model.stepDragCenterTowardsPoint(Point3d.getTempPoint(dragTarget.x, 0, -dragTarget.y));
        } else {
            _model.stepLoose();
        }
        _model.step();
        updatePoints();
        // _walkDist is cached after model.step, so getCurrWalkDist returns the distance from the
        // latest step.
        _walkDist = _model.getWalkDist();
    }
    /**
     * Segments from 6 onward are placed along the loop point by point, each at its own x. The head
     * points are placed together at the x of the head spine base, segment 5, which keeps the head
     * rigid.
     */
    public void updatePointsOnWalk() {
        Point3d centerCoords = Point3d.add(_model.getCenterCoords(), _model.getDragOffsetScaled(_dragOffsetScale));
        for (int n = 6; n <= _numSegs; n++) {
            CustomArray<ThreeDeePoint> joinPts = _form.getSegmentPoints(n);
            int pointCount = joinPts.getLength();
            for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
                ThreeDeePoint pt = joinPts.get(pointIndex);
    
                _loopHandler.configPointForXDist(pt);
            }
        }
        // Foot tipping grows with walk intro and shrinks as _footTipFactor rises. For example, a
        // blend of 1 and a factor of 0.25 give 0.75.
        double tipFactor = _walkIntroBlend * (1 - _footTipFactor);
        // The legs get the model center plus the drag offset scaled by _dragOffsetScale, the same
        // offset render applies to the body anchor, so legs and body move together.
        _backLegs.update(_model.getBackWalkModel(), _model.getBackFeetOffsetsZ(), centerCoords, _hipOffsetBack, _model.getYOffset(7), tipFactor);
        _frontLegs.update(_model.getFrontWalkModel(), _model.getFrontFeetOffsetsZ(), centerCoords, _hipOffsetFront, _model.getYOffset(5), tipFactor);
        _depthSampleChain.updateCoords();
        CGPoint headSpineBase = _model.getSpinePos(HEAD_CUTOFF_SEG_INDEX);
        _loopHandler.configPointsForXDist(headSpineBase.x, _headPoints);
    }
    public void render(ThreeDeeTransform localTrans) {
                // Setting and locating the drag offset point must come before the batch transform,
                // or the body and eyes would be transformed with the previous frame's offset.
                Point3d offset = _model.getDragOffsetScaled(_dragOffsetScale);
                _spineCenterOffsetPoint.setCoords(offset.x, offset.y, offset.z);
                _spineCenterOffsetPoint.locate();
        _batchTransformer.batchTransform(_allPoints, localTrans);
        int pairCount = _connectorPointPairs.getLength();
        for (int pairIndex = 0; pairIndex < pairCount; pairIndex++) {
            LizardConnectorPointPair pair = _connectorPointPairs.get(pairIndex);
            // Connector pairs update after the batch transform, so they work from this frame's
            // transformed points.
            pair.updateOnWalk();
        }
        _depthSampleChain.clearContainers();
        _depthSampleChain.renderAllSides();
        CGPoint headSpineBase = _model.getSpinePos(HEAD_CUTOFF_SEG_INDEX);
        // The eyes use the loop transform at the head spine base combined with localTrans,
        // matching how updatePointsOnWalk placed the head points.
        _loopHandler.configTransformForX(headSpineBase.x, Globals.tempThreeDeeTransform);
                Globals.tempThreeDeeTransform.pushTransform(localTrans);
        int i = 0;
        int eyeCount = _eyes.getLength();
        for (int eyeIndex = 0; eyeIndex < eyeCount; eyeIndex++) {
            ThreeDeeDisc eye = _eyes.get(eyeIndex);
            eye.customRender(Globals.tempThreeDeeTransform);
            i++;
        }
        

        // Depths are refreshed after all sides are drawn. The front legs use the depths of
        // handlers 1 through 3 and the back legs those of handlers 1 through 4; each list is
        // sorted so its first and last entries give the leg set's nearest and farthest bounds.
        _depthSampleChain.updateDepths();
        double dpthB = _depthSampleChain.getHandler(2).getDepthAlias().depth;
    double dpthC = _depthSampleChain.getHandler(3).getDepthAlias().depth;
        FloatArray fDepths = new FloatArray(_depthSampleChain.getHandler(1).getDepthAlias().depth, dpthB, dpthC);
        FloatArray bDepths = new FloatArray(_depthSampleChain.getHandler(1).getDepthAlias().depth, _depthSampleChain.getHandler(2).getDepthAlias().depth, _depthSampleChain.getHandler(3).getDepthAlias().depth, _depthSampleChain.getHandler(4).getDepthAlias().depth);
        fDepths.sortAscending();
        bDepths.sortAscending();
        // The gradient is full only once the lizard has fully emerged and before the walk intro
        // starts. For example, emerge 1 and walk intro 0.25 give 0.75, and it is 0 once the walk
        // intro reaches 1.
        double gradientBlendProg = _emergeBlendProg * (1 - _walkIntroBlend);
        _frontLegs.render(fDepths.get(0), fDepths.get(fDepths.length - 1), _depthSampleChain.getSampler(FRONT_LEG_SAMPLER_INDEX).getYFacing(), 1, gradientBlendProg, false);
        _backLegs.render(bDepths.get(0), bDepths.get(bDepths.length - 1), _depthSampleChain.getSampler(BACK_LEG_SAMPLER_INDEX).getYFacing(), 0, gradientBlendProg, true);
    }
    public double getCurrWalkDist() {
        return _walkDist;
    }
    public void setTintProg(double prog) {
        _depthSampleChain.setTintProg(prog, _fadeColor);
        _backLegs.setTintProg(prog, _fadeColor);
        _frontLegs.setTintProg(prog, _fadeColor);
    }
    public void collectStepIndicesAndProgs(IntArray indxArr, FloatArray progArr) {
        _model.addStepProgs(indxArr, progArr);
    }
    public double getCenterDepth() {
        return _depthSampleChain.getSampler(_centerSampleIndex).getDepth();
    }
    public void zeroFeetOffsets(double offsetAmt) {
        // Cancels the leg offsets before adding offsetAmt. With rungDist 90 and offsetAmt 10, back
        // feet get 30 + 10 = 40 and front feet -45 + 10 = -35.
        _model.setFeetOffsets(-_backLegOffset + offsetAmt, -_frontLegOffset + offsetAmt);
    }
    public void setLogDepressFactor(double val) {
        _model.setLogDepressFactor(val);
    }
    public ThreeDeePoint getCenterPoint() {
        return _depthSampleChain.getSampler(_centerSampleIndex).getControlPoint();
    }
    public boolean isOnNearSide() {
        // The center sampler's z direction decides the side: only a value of exactly 1 counts as
        // the near side.
        return _depthSampleChain.getSampler(_centerSampleIndex).getZDir() == 1;
    }
    public void setWalkSpeed(double val) {
        _model.stepSpeed(val);
    }
    public void forceWalkModelConfig() {
        _model.forceWalkModelConfig();
    }
    
    public void onTouch(TouchTracker touch) {
        _currTouch = touch;
        // Stores the offset from the touch to the lizard's center on the tracker and starts
        // dragging; step reads this tracker every frame until release.
        _currTouch.setOffsetPoint(Point2d.subtract(getCenterPoint().vPoint(), _currTouch.getCoords()));
        _isBeingDragged = true;
    }
    public void onRelease(TouchTracker touch) {
        // Only the tracker that started the drag can end it, so releasing a different touch leaves
        // the current drag running.
        if (_currTouch == touch) {
            _isBeingDragged = false;
            _currTouch = null;
        }
    }
    public void setTouchActive(boolean active) {
        _allowTouch = active;
    }
    public boolean getTouchActive() {
        return _allowTouch;
    }
    /**
     * Maps the model's drag offset through the inverse of currTrans and returns its x, the drag
     * component along that transform's own x axis. _dragTransform is reused so no new transform is
     * created per call.
     */
    public double getForwardDrag(ThreeDeeTransform currTrans) {
        Point3d offsetCoords = _model.getDragOffset();
        _dragTransform.matchTransform(currTrans);
        _dragTransform.reverse();
        Point3d transCoords = _dragTransform.getValuesFromPoint(offsetCoords);
        return transCoords.x;
    }
    public void pushWalk(double fDrag) {
        _model.addWalkVel(fDrag);
    }
    public double getStepProgress() {
        return _model.getStepProgress();
    }
    public boolean isBeingDragged() {
        return _isBeingDragged;
    }
    public void setDragOffsetScale(double offsetScl) {
        _dragOffsetScale = offsetScl;
    }
    public LizardModel getModel() {
        return _model;
    }
    
    public void setFootTipFactor(double prog) {
        _footTipFactor = prog;
    }
    
    public void setSoundProg(double val) {
        _model.setSoundFactor(val);
    }
    
}
