/*
 * Simulates and draws one garden flower that grows up from the floor, unfolds its petals, sways on
 * a spring when dragged, and can be plucked loose to tumble and shrink away while its petals leave
 * as ghosts. initializeGardenFlower builds the two position models, the counters, the touch
 * handler and the stem, and config must then run to create the FlowerForm that step and
 * updateRender use. Each frame step advances the motion and petal state, and updateRender turns
 * the chosen model's position into rotations and scale for the form and stem. Petal release is
 * deferred: launchPetal and a pluck only flag petals, and the next step turns them into ghosts.
 */
package com.melneria.metamorphabet.mirror.Letters.G.flowers;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.G.GardenCollisionObject;
import com.melneria.metamorphabet.mirror.Letters.G.GardenLooseObject;
import com.melneria.metamorphabet.mirror.Letters.G.GardenObject;
import com.melneria.metamorphabet.mirror.Letters.G.ghosts.GhostManager;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.TouchVector;

/**
 * _currentModel decides which model drives position, facing and tilt: the collision model until a
 * pluck, then the loose model.
 */
public class GardenFlower extends DepthContainer {



    private int _numPetals;
    private GardenCollisionObject _collisionModel;
    private GardenLooseObject _looseModel;
    private BezierPath _petalShape;

    private double _scl;

    private FlowerForm _flowerForm;
    FlowerStem _stem;
    private PointSet _pointBlockerSet;

    /**
     * _rootPoint is placed relative to _aPt and gets its coordinates from the current model on
     * every updateRender.
     */
    private ThreeDeePoint _aPt;
    private ThreeDeePoint _rootPoint;

    private String _pluckSoundKey;

    /**
     * _currTrans is the scene transform last passed to updateRender, _flowerTrans holds only the
     * flower's own rotations, and _finalTrans is the scene transform with those rotations
     * inserted.
     */
    private ThreeDeeTransform _currTrans;
    private ThreeDeeTransform _finalTrans;
    private ThreeDeeTransform _flowerTrans;

    private GhostManager _ghostManager;
    private TouchHandler _touchHandler;
    private CGPoint _screenVel;


    private ProgCounter _growCounter;
    private ProgCounter _unfoldCounter;
    private ProgCounter _tumbleCounter;

    GardenObject _currentModel;
    boolean _isActive;
    private boolean _isUnfolding;
    private boolean _isPlucked;
    /**
     * While plucked, step sets this every frame, so any petal still attached is sent off as a
     * ghost on the following step.
     */
    private boolean _allPetalsPending;

    private double _tumbleTilt;

    /**
     * -1 means no single petal is waiting to launch.
     */
    private int _pendingPetalPluckIndex;

    public int palIndex;

    /**
     * Rustle volume ramps from 0 at a speed of 0.5 to full at 10.5, e.g. speed 5.5 gives (5.5 -
     * 0.5) / 10 = 0.5.
     */
    private final double PLUCK_DIST = 75;
    private final double DRAG_SOUND_THRESH = 0.5;
    private final double DRAG_SOUND_RANGE = 10;
    /**
     * Requested touch state; step only enables the handler when the form is also visible.
     */
    private boolean _touchActive;

    public GardenFlower() { }
    public GardenFlower(ThreeDeePoint aPt, String pluckSoundKey, double radius, double xVal, double yVal, double zVal, double tilt, double facing,
                CoordTranslator3DRoteZPlane touchTrans, DisplayObject touchSpace, GhostManager ghostManager, Shape stemLayer, int stemColr) {
      // Runs only for an exact GardenFlower, so subclasses are left to call initializeGardenFlower
      // themselves.
      if (getClass() == GardenFlower.class) {
        initializeGardenFlower(aPt, pluckSoundKey, radius, xVal, yVal, zVal, tilt, facing, touchTrans, touchSpace, ghostManager, stemLayer, stemColr);
      }
    }
    protected void initializeGardenFlower(ThreeDeePoint aPt, String pluckSoundKey, double radius, double xVal, double yVal, double zVal, double tilt, double facing,
                CoordTranslator3DRoteZPlane touchTrans, DisplayObject touchSpace, GhostManager ghostManager, Shape stemLayer, int stemColr) {
      super. initializeDepthContainer();

        _aPt = aPt;
        _rootPoint = new ThreeDeePoint(aPt, xVal, yVal, zVal);

        _collisionModel = new GardenCollisionObject(radius, xVal, yVal, zVal, facing, tilt);
        _looseModel = new GardenLooseObject(radius, yVal);

        _ghostManager = ghostManager;
        _pluckSoundKey = pluckSoundKey;

        // The handler calls onTouch and onRelease by name through Invoker, so those private
        // methods must keep these names.
        _touchHandler = new TouchHandler(touchSpace, null, new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
        _touchHandler.setTranslator(touchTrans);
        _growCounter = new ProgCounter(90);
        _unfoldCounter = new ProgCounter(60);
        _tumbleCounter = new ProgCounter(45);

        _finalTrans = new ThreeDeeTransform();
        _flowerTrans = new ThreeDeeTransform();
        _currTrans = new ThreeDeeTransform();
        _tumbleTilt = 0;
        _pendingPetalPluckIndex = -1;
        _screenVel = Point2d.match(_screenVel, Point2d.getTempPoint());

        // Shared with the FlowerForm created in config and handed out by getPointBlockerSet.
        _pointBlockerSet = PointSet.make(8);


        // The stem's base is shifted 50 units: xVal 120 gives 70, xVal -80 gives -30, and xVal 0
        // gives 50.
        double stemX = (xVal > 0) ? xVal - 50 : xVal + 50;
        _stem = new FlowerStem(aPt, stemX, yVal, stemLayer, stemColr);
        reset();
    }

    /**
     * _scl is set to -1 so that setFormScale(0), which only acts on a change, really hides the new
     * form until growth scales it up.
     */
    public void config(int numPetals, int lightColr, int darkColr, int centerColr, int fadeColr, BezierPath initPetalSpinePath, BezierPath endPetalSpinePath, BezierPath petalShape) {
        _numPetals = numPetals;
        _petalShape = petalShape;

        _flowerForm = new FlowerForm(_rootPoint, _numPetals, lightColr, darkColr, centerColr, fadeColr, initPetalSpinePath, endPetalSpinePath, petalShape, _pointBlockerSet);
        _flowerForm.activatePetals();
        addChild(_flowerForm);

        _touchHandler.setInterface(TouchInterface.fromDispObj(_flowerForm));
        _scl = -1;
        setFormScale(0);
    }

    public void setTouchActive(boolean boo) {
      _touchActive = boo;
    }

    private void onTouch(TouchTracker touch) {
        // Stores the gap between the grab point and the model so the drag keeps that gap instead
        // of snapping the model to the finger.
        CGPoint offset = Point2d.subtract(_currentModel.getPosition(), touch.getCoords());
        touch.setOffset(offset.x, offset.y);
        _currentModel.initDrag(touch);
    }

    private void onRelease(TouchTracker touch) {

        _currentModel.endDrag(touch);

    }
    public GardenCollisionObject getCollisionObject() {
        return _collisionModel;
    }

    public void step() {
        // Keeps the handler on only while touch is requested and the form is visible, and only
        // calls setActive when that differs from its current state.
        if ((_touchActive && _flowerForm.getVisible()) != _touchHandler.isActive()) {
          _touchHandler.setActive(_touchActive && _flowerForm.getVisible());
        }
        if (_allPetalsPending) {
            _allPetalsPending = false;
            for (int n = 0; n < _numPetals; n ++) {
                if (petalStillAttached(n)) {
                    addGhostForPetalIndex(n);
                }
            }
        }
        // A launch requested by launchPetal is served once, then cleared even if that petal was
        // already gone.
        if (_pendingPetalPluckIndex != -1) {
            if (petalStillAttached(_pendingPetalPluckIndex)) {
                addGhostForPetalIndex(_pendingPetalPluckIndex);
            }
            _pendingPetalPluckIndex = -1;
        }
        if (_isPlucked) {
            // A held loose flower eases toward the touch at factor 0.1; released, it drifts and
            // its tilt grows by up to π/32 per step as the tumble s-curve rises.
            if (_touchHandler.isEngaged()) {
                _looseModel.stepDrag(_touchHandler.getCoords(), 0.1);
            } else {
                _tumbleCounter.step();
                _looseModel.stepLoose();
                _tumbleTilt += Math.PI * 0.03125 * Curves.scurve(_tumbleCounter.getProg());
            }
            _allPetalsPending = true;
            _collisionModel.step();
        } else {
            if (_touchHandler.isEngaged()) {
                _collisionModel.forcePos(_touchHandler.getCoords(), 0.5);
                _collisionModel.updateDragSpringAccel();
                // pulling far enough from the base once fully grown plucks the flower
                if (_growCounter.getIsComplete() && Point2d.getMag(_collisionModel.getOffsetFromBase()) > PLUCK_DIST && Math.sin(Point2d.getAngle(_collisionModel.getOffsetFromBase())) > -0.25) {
                    // The loose model starts from the collision model's position, velocity, facing
                    // and tilt so the motion carries on through the handover. The sine test skips
                    // pulls in one direction, e.g. an offset of (0, -80) has sine -1 and does not
                    // pluck.
                    _isPlucked = true;
                    _looseModel.initPosAndDriftVel(_collisionModel.getPosition(), _collisionModel.getVel(), _currentModel.getFacing(), _currentModel.getTilt());
                    _currentModel = _looseModel;
                    Globals.fireSound(_pluckSoundKey);
                }
            } 
            // Growth only advances after initGrow.
            if (_isActive) {
                _growCounter.step();
                _collisionModel.setRiseFromFloor(Curves.easeOut(_growCounter.getProg()));
            }
            _collisionModel.step();
            double motionMag = _collisionModel.getVelMag();
            if (motionMag > DRAG_SOUND_THRESH) {
                Globals.rollingSound("flower.rustle", Globals.zeroToOne((motionMag - DRAG_SOUND_THRESH) / DRAG_SOUND_RANGE));
            }

        }
        // Unfolding starts once growth passes a quarter and stops stepping when its counter
        // completes.
        _isUnfolding = (_isActive && _growCounter.getProg() > 0.25);
        if (_isUnfolding && ! _unfoldCounter.getIsComplete()) {
            _unfoldCounter.step();
            _flowerForm.setUnfold(_unfoldCounter.getProg());
        }

        // The flower's local z axis, taken through its rotations, gives its heading in the x-z
        // plane; velocity is rotated by minus that heading so the form gets motion relative to
        // itself.
        Point3d orientPt = _flowerTrans.getValuesAsPoint(0,0,1);
        double orientDir = Math.atan2(orientPt.z, orientPt.x);
        CGPoint relVel = Point2d.rotate(_collisionModel.getVel(), - orientDir);
        _flowerForm.step(relVel);
    }

    /**
     * Only marks the first attached petal; step removes it, so two calls in one frame pick the
     * same petal.
     */
    public void launchPetal() {
        for (int n = 0; n < _numPetals; n ++) {
            if (petalStillAttached(n)) {
                _pendingPetalPluckIndex = n;
                break;
            }
        }
    }
    private boolean petalStillAttached(int petalIndex) {
        return _flowerForm.petalAttached(petalIndex);
    }
    private void addGhostForPetalIndex(int petalIndex) {
        _flowerForm.removePetal(petalIndex);
        ThreeDeeTransform launchTrans = new ThreeDeeTransform();
        // The launch transform chains petal, flower rotations and scene, and the base position is
        // made relative to the anchor point.
        launchTrans.pushTransform(_flowerForm.getPetalTransformWithFlap(petalIndex));
        launchTrans.pushTransform(_flowerTrans);
        launchTrans.pushTransform(_currTrans);
        Point3d petalBasePos = Point3d.subtract(_flowerForm.getPetalBasePos(petalIndex), _aPt.pPoint());
        _ghostManager.addGhost(petalBasePos, launchTrans, _flowerForm.getSpinePath().cloneThis(), _petalShape, _screenVel, _flowerForm.getLightColor(), _flowerForm.getDarkColor());
    }

    public boolean hasPetals() {
        for (int n = 0; n < _numPetals; n ++) {
            if (petalStillAttached(n)) {
                return true;
            }
        }
        return false;
    }

    public void updateRender(ThreeDeeTransform trans) {

        _currTrans = trans;
        Point3d pos = _currentModel.getPosition3d();
        _rootPoint.x = pos.x;
        _rootPoint.y = pos.y;
        _rootPoint.z = pos.z;
        // The old screen position must be read before customLocate moves the point, so the
        // difference gives this frame's screen velocity.
        CGPoint lastScreenPos = _rootPoint.vPoint();
        _rootPoint.customLocate(trans);

        double minGrowProg = 0.5;
        // Size stays 0 until growth reaches 0.5, then remaps to 0..1, e.g. growth 0.75 gives
        // (0.25) * 2 = 0.5 before the two ease-outs; the tumble shrinks it back to 0 by taking the
        // smaller value.
        double sizeProg = Globals.min(1 - Curves.easeIn(_tumbleCounter.getProg()), Curves.easeOut(Curves.easeOut(Globals.zeroToOne((_growCounter.getProg() - minGrowProg) * 1 / (1 - minGrowProg)))));
        setFormScale(sizeProg);

        if (_flowerForm.getVisible()) {
            _screenVel = Point2d.match(_screenVel, Point2d.subtract(_rootPoint.vPoint(), lastScreenPos));

            double growProg = Curves.scurve(_growCounter.getProg());
            // Blends from an upright default of tilt π/2 and facing π toward the model's own
            // values as growth proceeds.
            double baseTilt = Globals.blendAngles(Math.PI * 0.5, _currentModel.getTilt(), growProg);
            double baseFacing = Globals.blendAngles(Math.PI, _currentModel.getFacing(), growProg);


            double tilt = baseTilt + _tumbleTilt;


            CGPoint dragOffset = _collisionModel.getOffsetFromBase();

            // Drag offset bends the head away from the pull, e.g. an x offset of 100 gives
            // atan2(-100, 100) = -π/4.
            double modelOffsetXFactor = Math.atan2(- dragOffset.x, 100);
            double modelOffsetYFactor = Math.atan2(- dragOffset.y, 100);



            // Rebuilt each frame: facing, tilt, then the two drag bends.
            _flowerTrans.reset();
            _flowerTrans.pushRotation(Globals.roteX(baseFacing));
            _flowerTrans.pushRotation(Globals.roteY(Math.PI * 0.5 + tilt));
            _flowerTrans.pushRotation(Globals.roteY(modelOffsetXFactor));
            _flowerTrans.pushRotation(Globals.roteX(modelOffsetYFactor));

            _finalTrans.matchTransform(_currTrans);
            _finalTrans.insertTransform(_flowerTrans);

            _flowerForm.customLocate(_finalTrans);
            _flowerForm.customRender(_flowerTrans);



            // The stem is drawn attached only until the flower is plucked, at the collision
            // model's base position and the current form scale.
            _stem.render(trans, _finalTrans, ! isPlucked(), _collisionModel.getPosition3d(), _scl);
        }


    }


    public boolean isActive() {
        return _isActive;
    }
    public void initGrow() {
        _isActive = true;
    }

    public void remindGrowth() { }

    /**
     * Plucked alone is not enough; the tumble must also have finished.
     */
    public boolean isComplete() {
        return _isPlucked && _tumbleCounter.getIsComplete();
    }

    public boolean usingTouch(TouchVector touch) {
        return _touchHandler.hasTouchVector(touch);
    }

    public boolean isPlucked() {
        return _isPlucked;
    }

    /**
     * Returns the flower to an ungrown, unplucked state on the collision model and detaches the
     * form from this container.
     */
    public void reset() {
        _isActive = false;
        _isPlucked = false;
        _isUnfolding = false;
        _collisionModel.reset();
        _currentModel = _collisionModel;
        _unfoldCounter.reset();
        _tumbleCounter.reset();
        _growCounter.reset();
        _allPetalsPending = false;
        _pendingPetalPluckIndex = -1;
        _tumbleTilt = 0;
        removeChild(_flowerForm);
    }

    /**
     * Applies only on a change; scales about the root's screen point, and a scale of 0 hides the
     * form.
     */
    private void setFormScale(double scl) {
        if (_scl != scl) {
            _scl = scl;
            _flowerForm.setVisible(scl > 0);
            ShortCuts.scaleDisplayObjectFromPoint(_flowerForm, _rootPoint.vPoint(), scl);
        }
    }
    public boolean isFullyGrown() {
        return _growCounter.getIsComplete();
    }

    public PointSet getPointBlockerSet() {
        return _pointBlockerSet;
    }

}
