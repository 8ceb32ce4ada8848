/*
 * Drives one draggable quilt patch through three states: loose (falling and bouncing under a
 * gravity model), dragging (easing after a touch) and snapping (easing into a quilt cell whose
 * corners are shared by reference). Each step() updates position, angle and scale for the current
 * state, builds a rotated square of local corners, blends it toward the cell's shape and writes
 * the result into the corner array the render patch holds. Touches and releases go to an owner
 * callback that decides the state change; render() then blends flat and quilt transforms by the
 * same corner progress and picks the shadow.
 */
package com.melneria.metamorphabet.mirror.Letters.Q.quilt;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleGravityBounce2d;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class QuiltPatch {

    Vector2d _snapPos;
    /**
     * Gravity-and-bounce model for the loose state; it works in y-up coordinates, so every
     * hand-off to or from _currPos negates y.
     */
    SimpleGravityBounce2d fallModel;

    ProgCounter _snapCounter;
    /**
     * S-curved progress of _snapCounter, kept between steps so step() can find the step on which
     * it first reaches 1.0.
     */
    private double snapProg;

    private Invoker _onTouchCallback;
    private Invoker _onBounceCallback;
    private Invoker _onPatchSnapComplete;
    private double _fadeInProg;

    private RenderPatch _renderPatch;
    public int col;
    public int row;	//the address in the quilt
    /**
     * finalCol/finalRow are the target cell that getCol/getRow report; col/row hold the cell
     * currently occupied, -1 while not placed.
     */
    public int finalCol;
    public int finalRow;

    /**
     * Position plus resting angle; while loose the patch eases its angle back to ang.
     */
    private PointAnglePair _currPos;
    /**
     * Per-step displacement while dragging, handed to the fall model on drop so a release throws
     * the patch.
     */
    private CGPoint _currVel;
    private double _currAngle;
    private double _currScale;

    private double _unitSize;

    private final double QUILT_FALL_SFACTOR = 1.0;

    private static final int LOOSE = 0;
    private static final int DRAGGING = 1;
    private static final int SNAPPING = 2;
    private static final double PICKUP_SCALE = 1.5;
    private static final double DROP_SCALE = 1.4;

    private int _currState;
    private int _lastState;

    private boolean _snapped;
    private boolean _firstSnap;

    private TouchHandler _touchHandler;

    /**
     * Held by reference, so the snap target follows the quilt as it moves; the local sets are
     * offsets from the patch centre.
     */
    private CustomArray<Vector2d> _quiltCornersLinked;
    private CustomArray<Vector2d> _quiltCornersLocal;
    CustomArray<Vector2d> _looseCornersLocal;
    private CustomArray<Vector2d> _blendedCornersLocal;
    CustomArray<Vector2d> _outputCorners;
    private Vector2d _quiltCenterPos;

    private ThreeDeeTransform localTrans;

    private double _snapRate;

    /**
     * Runs up while snapping and down otherwise; its s-curved progress blends loose corners into
     * quilt corners and the flat transform into the quilt transform.
     */
    private ProgCounter _cornerBlendCounter;

    public boolean didRenderShadow;

    public QuiltPatch() {}
    /**
     * Only an exact QuiltPatch initializes here; a subclass instance stays uninitialized until
     * initializeQuiltPatch is called.
     */
    public QuiltPatch(RenderPatch renderPatch, double unitSize, int colVal, int rowVal, PointAnglePair initPos, Invoker onTouchCallback, Invoker onBounceCallback, Invoker onPatchSnapComplete) {	if (getClass() == QuiltPatch.class) {	initializeQuiltPatch(renderPatch, unitSize, colVal, rowVal, initPos, onTouchCallback, onBounceCallback, onPatchSnapComplete);	}	}
    protected void initializeQuiltPatch(RenderPatch renderPatch, double unitSize, int colVal, int rowVal, PointAnglePair initPos, Invoker onTouchCallback, Invoker onBounceCallback, Invoker onPatchSnapComplete) {	_renderPatch = renderPatch;
        finalCol = colVal;
        finalRow = rowVal;
        col = -1;		//to indicate not quiltified
        row = -1;
        _currPos = initPos;
        _currVel = Point2d.match(_currVel, Point2d.getTempPoint());
        _unitSize = unitSize;
        _onTouchCallback = onTouchCallback;
        _onBounceCallback = onBounceCallback;
        _onPatchSnapComplete = onPatchSnapComplete;
        // Four fresh Vector2d objects per set, so no two sets share a corner.
        _looseCornersLocal = getCornerSet();
        _outputCorners = getCornerSet();
        _blendedCornersLocal = getCornerSet();
        _quiltCornersLocal = getCornerSet();

        // The render patch keeps this array and step() rewrites its elements in place, so it must
        // never be replaced by a new array.
        _renderPatch.setCorners(_outputCorners);

        // The callbacks are named by strings, so renaming onTouch or onRelease requires changing
        // them here too.
        _touchHandler = new TouchHandler(_renderPatch, TouchInterface.fromDispObj(_renderPatch), new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
        _touchHandler.setPickup(true);


        // DEFAULT_SNAP_LENGTH is a constant field, already 20.0 here, so the counter length is 1.0
        // * 20 = 20.
        _snapCounter = new ProgCounter(QUILT_FALL_SFACTOR * DEFAULT_SNAP_LENGTH);
        _fadeInProg = 0;
        // Negative because the fall model is y-up; small phones fall twice as fast at -0.5.
        double grav = -1.0 / 4.0;
        if (Globals.isPhoneOrPod && Globals.iPadEquivalent <= 2) {
            grav = -1.0 / 2.0;
        }
        double floorY = Globals.isPhoneOrPod ? -100 : -120;
        fallModel = new SimpleGravityBounce2d(Point2d.getTempPoint(), floorY, grav, 1.0, 1.0 / 2.0, 7.0 / 20.0);
        _snapCounter.setProg(1.0);
        _snapPos = new Vector2d(initPos.pt.x, initPos.pt.y);
        _quiltCenterPos = new Vector2d();

        _currAngle = _currPos.ang;
        _currScale = 1.0;

        // Must follow the setup of fallModel, _currPos and _currVel, since entering LOOSE loads
        // them into the fall model.
        setState(LOOSE);
        localTrans = new ThreeDeeTransform();

        _cornerBlendCounter = new ProgCounter(QUILT_FALL_SFACTOR * DEFAULT_SNAP_LENGTH);

        _snapRate = 1.0; }
    private CustomArray<Vector2d> getCornerSet() {	return new CustomArray<Vector2d>(new Vector2d[]{new Vector2d(), new Vector2d(), new Vector2d(), new Vector2d()});	}
    public void setFadeIn(double prog) {	_fadeInProg = prog;
        _renderPatch.setFadeIn(prog); }
    /**
     * Touch and release share one callback with the patch, the tracker and true for touch or false
     * for release.
     */
    private void onTouch(TouchTracker touch) {	_onTouchCallback.addObj(this);
        _onTouchCallback.addObj(touch);
        _onTouchCallback.addBool(true);
        _onTouchCallback.invokeAndClear(); }
    private void onRelease(TouchTracker touch) {	_onTouchCallback.addObj(this);
        _onTouchCallback.addObj(touch);
        _onTouchCallback.addBool(false);
        _onTouchCallback.invokeAndClear(); }

    public void snapToTouch() {	setState(DRAGGING); }
    /**
     * Every change restarts the snap counter and clears _snapped, so only SNAPPING leaves
     * isSnapped() true.
     */
    private void setState(int newState) {	_lastState = _currState;
        _currState = newState;
        _snapped = false;

        _snapCounter.reset();

        if (_currState == LOOSE) {
            // the fall model works with y pointing up
            fallModel.setVel(Point2d.getTempPoint(_currVel.x, -_currVel.y));
            fallModel.setPos(Point2d.getTempPoint(_currPos.pt.x, -_currPos.pt.y));
        }
        else if (_currState == DRAGGING) {
            _snapCounter.reset();
            CGPoint touchCoords = _touchHandler.getCoords();
            // The offset keeps the grab point where the finger landed, so the patch does not jump
            // to the touch; step() then eases it toward the anchor.
            _touchHandler.getCurrTracker().setOffset((_currPos.pt.x - touchCoords.x), (_currPos.pt.y - touchCoords.y));
            // Pickup sound only when lifting a patch out of the quilt.
            if (_lastState == SNAPPING) {
                Globals.fireSound("quilt.pickup");
            }
        }
        else if (_currState == SNAPPING) {
            _snapped = true;
            // The snap prepared by initFirstSnap is silent; each later snap plays a sound.
            if (_firstSnap) {
                _firstSnap = false;
            }
            else {
                Globals.fireSound("quilt.snap");
            }
        }
    }

    public void drop() {	setState(LOOSE); }
    public void snapToQuilt(CustomArray<Vector2d> quiltCorners) {	setState(SNAPPING);
        // Stored after setState; updateQuiltCoords reads it on every step.
        _quiltCornersLinked = quiltCorners; }

    public void setSnapRate(double val) {	_snapRate = val; }

    public void step() {
        double lastProg = snapProg;
        // Per-step blend factor for this step's easing of scale, angle and position toward their
        // targets.
        double progressiveSnapProg = _snapCounter.stepAndApproachValue(_snapRate, 0, 1, CurveHandler.sCurveHandler);
        snapProg = Curves.scurve(_snapCounter.getProg());
        if (_currState == DRAGGING) {
            // The offset drifts 10% per step toward the negated anchor point, so the grab point
            // slides to the patch's anchor.
            _touchHandler.getCurrTracker().blendOffset(Point2d.scale(_renderPatch.anchorPoint.vPoint(), -1), 0.1);
            CGPoint coords = _touchHandler.getCoords();
            CGPoint lastPt = Point2d.copy(_currPos.pt);
            // Halfway to the touch each step: patch at x 0 and touch at 100 gives 50 then 75, with
            // velocity 50 then 25.
            _currPos.pt = Point2d.match(_currPos.pt, Point2d.blend(_currPos.pt, coords, 0.5));
            _currVel = Point2d.match(_currVel, Point2d.subtract(_currPos.pt, lastPt));
            _currScale = Globals.blendFloats(_currScale, PICKUP_SCALE, progressiveSnapProg);
            _currAngle = Globals.blendFloats(_currAngle, 0, progressiveSnapProg);
        }
        else if (_currState == SNAPPING) {
            // Uses the quilt centre from the previous step's updateQuiltCoords, which runs later
            // in step().
            _currPos.pt = Point2d.match(_currPos.pt, Point2d.blend(_currPos.pt, _quiltCenterPos.toPoint(), progressiveSnapProg));
            _currAngle = Globals.blendFloats(_currAngle, 0, progressiveSnapProg);

            if (lastProg < 1.0 && snapProg == 1.0) {

                _onPatchSnapComplete.addObj(this);
                _onPatchSnapComplete.invokeAndClear();

                // Scale is not eased while snapping; a completed snap holds the pickup scale.
                _currScale = PICKUP_SCALE;
            }
        }
        else if (_currState == LOOSE) {
            // Reset on every loose step, so a loose patch never reports a quilt address.
            col = -1;
            row = -1;
            _currScale = Globals.blendFloats(_currScale, DROP_SCALE, progressiveSnapProg);
            _currAngle = Globals.blendFloats(_currAngle, _currPos.ang, progressiveSnapProg);
            stepGravity();
        }

        // Loose corners and quilt offsets are rebuilt before the blend reads them, and output
        // corners come last.
        updateLocalCorners(_currAngle, _currScale);
        if (_quiltCornersLinked != null) {	updateQuiltCoords();	}


        // The step sign follows state, so leaving SNAPPING unwinds the quilt shape back to the
        // square.
        _cornerBlendCounter.step(_currState == SNAPPING ? 1.0 : -1.0);
        double cornerProg = Curves.scurve(_cornerBlendCounter.getProg());
        blendLocalCorners(_looseCornersLocal, _quiltCornersLocal, _blendedCornersLocal, cornerProg);
        for (int n = 0; n < 4; n++) {
            Vector2d writeVec = _outputCorners.get(n);
            Vector2d localVec = _blendedCornersLocal.get(n);
            // Output corners are absolute: patch position plus blended local offset.
            writeVec.x = _currPos.pt.x + localVec.x;
            writeVec.y = _currPos.pt.y + localVec.y;
        }

    }
    private void stepGravity() {
        boolean didBounce = fallModel.step();
        // Back to screen space by negating y.
        _currPos.pt = Point2d.match(_currPos.pt, Point2d.getTempPoint(fallModel.getPos().x, -fallModel.getPos().y));

        // push patches that drift past the side edges back into the frame
        double xMax = (FrameBounds.width / 2 - 75);
        double xMin = -(FrameBounds.width / 2 - 75);
        if (_currPos.pt.x > xMax) {
            // Beyond 200 past the limit the patch is placed 190 past it and stopped; a 1024-wide
            // frame gives xMax 437, so x 650 moves to 627. Otherwise a 0.1 push per step steers it
            // back.
            if (_currPos.pt.x > xMax + 200.0) {
                fallModel.setPos(Point2d.getTempPoint(xMax + 190.0, -_currPos.pt.y));
                fallModel.setVel(Point2d.getTempPoint(0.0,0.0));
            }

            fallModel.addVel(-0.1, 0);
            // Full horizontal bounce outside the side limits, 0.5 inside.
            fallModel.bounceDecayX = 1.0;
        }
        else if (_currPos.pt.x < xMin) {
            if (_currPos.pt.x < xMin - 200.0) {
                fallModel.setPos(Point2d.getTempPoint(xMin - 190.0, -_currPos.pt.y));
                fallModel.setVel(Point2d.getTempPoint(0.0, 0.0));
            }
            fallModel.addVel(0.1, 0);
            fallModel.bounceDecayX = 1.0;
        }
        else {
            fallModel.bounceDecayX = 0.5;
        }
        if (didBounce) {
            _onBounceCallback.addObj(this);
            _onBounceCallback.invokeAndClear();
            // Volume follows vertical speed after the bounce.
            double bounceVol = Math.abs(fallModel.getVel().y) * 1.0;
            Globals.fireSoundWithVol("quilt.bounce",bounceVol);
        }
    }
    private void progressivelyBlendLocalCorners(CustomArray<Vector2d> cornersA, CustomArray<Vector2d> cornersB, CustomArray<Vector2d> destCorners, double prog) {
        for (int n = 0; n < 4; n++) {
            Vector2d destVec = destCorners.get(n);
            Vector2d vecA = cornersA.get(n);
            Vector2d vecB = cornersB.get(n);
            destVec.x = Globals.blendFloats(vecA.x, vecB.x, prog);
            destVec.y = Globals.blendFloats(vecA.y, vecB.y, prog);
        }
    }
    /**
     * Writes all four corners of destCorners in place; each of the three arrays needs at least
     * four entries.
     */
    private void blendLocalCorners(CustomArray<Vector2d> cornersA, CustomArray<Vector2d> cornersB, CustomArray<Vector2d> destCorners, double prog) {
        for (int n = 0; n < 4; n++) {
            Vector2d destVec = destCorners.get(n);
            Vector2d vecA = cornersA.get(n);
            Vector2d vecB = cornersB.get(n);
            destVec.x = Globals.blendFloats(vecA.x, vecB.x, prog);
            destVec.y = Globals.blendFloats(vecA.y, vecB.y, prog);
        }
    }
    /**
     * Copies values, not references, so the two sets stay independent.
     */
    private void copyLocalCorners(CustomArray<Vector2d> srcCorners, CustomArray<Vector2d> destCorners) {
        for (int n = 0; n < 4; n++) {
            Vector2d srcCorner = srcCorners.get(n);
            Vector2d destCorner = destCorners.get(n);
            destCorner.x = srcCorner.x;
            destCorner.y = srcCorner.y;
        }
    }
    private void updateQuiltCoords() {
        _quiltCenterPos.x = 0;
        _quiltCenterPos.y = 0;
        int n;
        // Centre is the mean of the four linked corners: (0,0),(10,0),(10,10),(0,10) give (5,5)
        // and offsets (-5,-5),(5,-5),(5,5),(-5,5).
        for (n = 0; n < 4; n++) {
            Vector2d vec = _quiltCornersLinked.get(n);
            _quiltCenterPos.x += vec.x / 4.0;
            _quiltCenterPos.y += vec.y / 4.0;
        }

        for (n = 0; n < 4; n++) {
            Vector2d localVec = _quiltCornersLocal.get(n);
            Vector2d srcVec = _quiltCornersLinked.get(n);
            localVec.x = srcVec.x - _quiltCenterPos.x;
            localVec.y = srcVec.y - _quiltCenterPos.y;
        }
    }

    // corners of a rotated, scaled square around the patch center
    private void updateLocalCorners(double ang, double scaleMod) {
        // Half the side length, scaled and split into rotation components.
        double cosAng = Math.cos(ang) * _unitSize / 2 * scaleMod;
        double sinAng = Math.sin(ang) * _unitSize / 2 * scaleMod;
        for (int n = 0; n < 4; n++) {
            Vector2d vec = _looseCornersLocal.get(n);
            // At angle 0, unit size 100 and scale 1 the corners are
            // (-50,-50),(50,-50),(50,50),(-50,50); blendLocalCorners pairs corner n with quilt
            // corner n, so quilt corners must follow this order.
            int yDir = (n < 2 ? 1 : -1);
            int xDir = (n == 0 || n == 3 ? -1 : 1);
            vec.x = xDir * cosAng + yDir * sinAng;
            vec.y = xDir * sinAng - yDir * cosAng;
        }
    }

    public void render(ThreeDeeTransform flatTrans, ThreeDeeTransform quiltTrans, Graphics shadowG) {
        // Same progress as the corner blend, so the transform reaches the quilt transform exactly
        // when the shape does.
        double flowStrength = Curves.scurve(_cornerBlendCounter.getProg());
        localTrans.matchTransform(flatTrans);
        localTrans.blend(quiltTrans, flowStrength);
        _renderPatch.customLocate(localTrans);

        double shadowAlpha = 0;
        // No shadow once fully in the quilt; shown while dragging or snapping, and while loose
        // until the fall model is at rest within 0.1.
        if (flowStrength == 1.0) {	shadowAlpha = 0.0;	}
        else if (_currState == QuiltPatch.SNAPPING || _currState == QuiltPatch.DRAGGING) {	shadowAlpha = 1.0;	}
        else if (_currState == QuiltPatch.LOOSE) {
            if (fallModel.atRest(0.1)) {	shadowAlpha = 0.0;	}
            else {	shadowAlpha = 1.0;	}
        }
        // Lets the owner tell whether this patch drew into shadowG.
        didRenderShadow = shadowAlpha > 0;
        _renderPatch.render(localTrans, quiltTrans, _fadeInProg, flowStrength, shadowAlpha, shadowG);
    }

    public void setTouchActive(boolean boo) {	_touchHandler.setActive(boo);	}

    public RenderPatch getRenderPatch() {	return _renderPatch;	}
    public int getCol() {	return finalCol;	}
    public int getRow() {	return finalRow;	}
    public boolean isSnapped() {	return _snapped;	}
    /**
     * True only when both the position snap and the corner blend have finished.
     */
    public boolean snapComplete() {	return (_snapped && _snapCounter.getIsComplete() && _cornerBlendCounter.getIsComplete());	}
    public PointAnglePair getPos() {	return _currPos;	}
    public void setColAndRow(int colVal, int rowVal) {	col = colVal;	row = rowVal; }
    /**
     * Passed straight to the fall model, so vy is y-up, opposite to _currPos.
     */
    public void setVel(double vx, double vy) {	fallModel.setVel(Point2d.getTempPoint(vx, vy));	}

    private final double DEFAULT_SNAP_LENGTH = 20.0;
    public void initFirstSnap(double snapLength) {
        _snapCounter.setProg(1.0);
        // Ratio of default to given length: a snapLength of 40 gives 20 / 40 = 0.5.
        _snapRate = DEFAULT_SNAP_LENGTH / snapLength;
        _currScale = 1.0;
        _firstSnap = true;
        updateLocalCorners(_currAngle, _currScale);

        // Seeds the blended corners with the unscaled square before the first step.
        copyLocalCorners(_looseCornersLocal, _blendedCornersLocal);

    }

}
