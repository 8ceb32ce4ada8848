/*
 * Simulates a car's motion for rendering from touch drags and a scrolling bumpy ground. Each step
 * updates steering, then the chassis model, then suspension: two ground models feed four wheel
 * models, whose shock heights set body height and two tilt angles, each eased by a velocity with
 * 0.85 damping. Steering follows the horizontal touch offset while dragging and otherwise drifts
 * toward a slow sine-wave default. The get*Transform methods copy the given transform into one of
 * four held transforms and insert rotations from this state, so each call overwrites the object
 * returned by the previous call of that method.
 */
package com.melneria.metamorphabet.mirror.Letters.C.car;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.util.touch.CoordTranslator;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class CarModel {
/* public errythang
============================================================================================================ */
    public double wheelRadius;    // radius of the wheels
    public double wheelSpacing;    // spacing between front and back wheels
    /**
     * Added to half the wheel spacing as the lever arm in the turnAngleZ formula.
     */
    public double wheelShift;
    public double carThickness;
    public double wheelThickness;
    public double turnAngleZ;    // left and right angle of the front wheels
    /**
     * Per-step change added to steerZ; decays by 0.8 each step.
     */
    public double turnRate;

    /**
     * Heading accumulated from turnRate and applied as a rotation of -steerZ about Z.
     */
    public double steerZ;
    public double bounceOffset;

/* private errythang
============================================================================================================ */
    private double speed;
    private ThreeDeeTransform _chassisTrans;
    private ThreeDeeTransform _wheelTrans;
    private ThreeDeeTransform _frontWheelTrans;
    private ThreeDeeTransform _totalTransform;

    /**
     * steerZ magnitude at which outward turnRate is fully cancelled while dragging.
     */
    private double maxTurn;

    private CarChassisModel _chassisModel;
    /**
     * Tilt from shock differences: angleX from left versus right, angleY from wheels 0 and 2
     * versus 1 and 3.
     */
    private double angleX;
    private double angleY;

    private double angleXVel;
    private double angleYVel;

    private double zCenter;
    private double zCenterVel;

    /**
     * Phase of the idle steering sine wave, advanced 0.01 per step.
     */
    private double defaultSteerZOsc;
    private double defaultSteerZ;
    private double defaultSteerZVel;

    private CustomArray<CarWheelModel> wheelModels;

    private double wheelieTipVel;

    /**
     * steerZ captured at touch-down; drag steering is measured relative to it.
     */
    private double initTouchSteerZ;

    private Invoker _onTouchCallback;

    private GroundModelLinear groundModelLeft;
    private GroundModelLinear groundModelRight;

    public CarModel() {
    }

    public CarModel(DisplayObject touchForm, Invoker touchCallback, CoordTranslator touchTranslator) {
        if (getClass() == CarModel.class) {
            initializeCarModel(touchForm, touchCallback, touchTranslator);
        }
    }

    protected void initializeCarModel(DisplayObject touchForm, Invoker touchCallback, CoordTranslator touchTranslator) {
        angleX = 0;
        angleY = 0;

        angleXVel = 0;
        angleYVel = 0;

        zCenter = 0;
        zCenterVel = 0;

        bounceOffset = 50;

        wheelieTipVel = 0;

        maxTurn = 0.6613879270715354;

        turnRate = 0;
        turnAngleZ = 0;

        defaultSteerZOsc = 0;
        defaultSteerZ = 0;
        defaultSteerZVel = 0;
        steerZ = 0;

        wheelRadius = 72;
        wheelSpacing = 260;
        wheelShift = -10;
        carThickness = 350;
        wheelThickness = 60;

        speed = 8;

        // The chassis gets half the wheel spacing (130) and the wheel radius; its touch events
        // come back through onTouchEvent with two arguments.
        _chassisModel = new CarChassisModel(wheelSpacing / 2, wheelRadius, touchForm, touchTranslator, new Invoker(this, "onTouchEvent", false, 2));

        // Both ground models are 280 long, the int of 260 + 20.
        groundModelLeft = new GroundModelLinear((int) wheelSpacing + 20, 0);
        groundModelRight = new GroundModelLinear((int) wheelSpacing + 20, 0.25);

        _onTouchCallback = touchCallback;

        wheelModels = new CustomArray<CarWheelModel>();
        // Wheels 0 and 1 take the left ground model, 2 and 3 the right; 0 and 2 share axle 0 of
        // the chassis, 1 and 3 axle 1.
        for (int n = 0; n < 4; n++) {
            wheelModels.set(n, new CarWheelModel(wheelRadius));
        }

        _totalTransform = new ThreeDeeTransform();
        _chassisTrans = new ThreeDeeTransform();
        _wheelTrans = new ThreeDeeTransform();
        _frontWheelTrans = new ThreeDeeTransform();
    }

    /**
     * Forwards the touch and its flag to the caller's callback.
     */
    public void onTouchEvent(TouchTracker touch, boolean touchDown) {
        _onTouchCallback.addObj(touch);
        _onTouchCallback.addBool(touchDown);
        _onTouchCallback.invokeAndClear();
        if (touchDown) {
            // Recording steerZ here makes a new drag continue from the current heading instead of
            // snapping.
            initTouchSteerZ = steerZ;
        }
    }

    /**
     * stepBumps reads wheel positions and centre velocity after the chassis has stepped, so this
     * order matters.
     */
    public void step(double wobbleFrac) {
        stepSteering();
        stepChassisModel();
        stepBumps(wobbleFrac);
    }

    private void stepBumps(double wobbleFrac) {
        groundModelLeft.step(speed, wobbleFrac);
        groundModelRight.step(speed, wobbleFrac);
        // Wheels 0 and 2 read their ground model at offset wheelSpacing and wheels 1 and 3 at
        // offset 0, each with speed as the range.
        FloatArray wheelValues = new FloatArray(groundModelLeft.getHighestValueInRange(wheelSpacing, speed),
                groundModelLeft.getHighestValueInRange(0, speed),
                groundModelRight.getHighestValueInRange(wheelSpacing, speed),
                groundModelRight.getHighestValueInRange(0, speed));
        // Bottom of each wheel: the chassis axle height minus the wheel radius.
        FloatArray wheelieZs = new FloatArray(_chassisModel.getWheelPos(0).y - wheelRadius,
                _chassisModel.getWheelPos(1).y - wheelRadius,
                _chassisModel.getWheelPos(0).y - wheelRadius,
                _chassisModel.getWheelPos(1).y - wheelRadius);

        FloatArray shockValues = new FloatArray();

        double shockZ;
        double zCenterTarget = 0;
        double targetAngleX;
        double targetAngleY;
        for (int n = 0; n < 4; n++) {
            CarWheelModel wheelModel = wheelModels.get(n);
            // Only ground above the wheel bottom pushes the wheel: ground 20 and bottom 5 give 15,
            // ground 3 gives 0. Rolling speed includes the chassis centre's x velocity.
            wheelModel.step(speed + _chassisModel.getCenterVel().x, Globals.max(0, wheelValues.get(n) - wheelieZs.get(n)));
            shockZ = wheelModel.getShockZ();
            zCenterTarget += shockZ / 4;
            shockValues.set(n, shockZ);
        }
        // zCenter eases toward the mean shock. Target 10, zCenter 0, velocity 0, wobbleFrac 1:
        // velocity 0.5, zCenter 0.5, then velocity 0.425. At wobbleFrac 0 the velocity is zeroed.
        zCenterVel += ((zCenterTarget - zCenter) / 20) * wobbleFrac;
        zCenter += zCenterVel;
        zCenterVel *= 0.85 * wobbleFrac;

        // Left shocks minus right over the car width: a left sum of 20 and right sum of 0 gives
        // about -0.057 rad.
        targetAngleX = -Math.atan2(shockValues.get(0) + shockValues.get(1) - shockValues.get(2) - shockValues.get(3), carThickness);
        angleXVel += (Globals.getAngleDiff(targetAngleX, angleX) / 20);
        angleX += angleXVel;
        angleXVel *= 0.85;

        // Wheels 0 and 2 minus 1 and 3 over twice the wheel spacing (520). Unlike zCenter, neither
        // angle is scaled by wobbleFrac.
        targetAngleY = -Math.atan2(shockValues.get(0) + shockValues.get(2) - shockValues.get(1) - shockValues.get(3), wheelSpacing * 2);
        angleYVel += (Globals.getAngleDiff(targetAngleY, angleY) / 20);
        angleY += angleYVel;
        angleYVel *= 0.85;
    }

    private void stepChassisModel() {
        _chassisModel.step();
    }

    private void stepSteering() {

        defaultSteerZOsc += 0.01;
        // Idle steering swings within ±π/16; defaultSteerZVel is this step's change and feeds
        // getTotalTurnRate.
        double newDefaultSteer = Math.sin(defaultSteerZOsc) * Math.PI / 16;
        defaultSteerZVel = newDefaultSteer - defaultSteerZ;
        defaultSteerZ = newDefaultSteer;

        double newSteerZ;
        double turnDiff;
        if (_chassisModel.isBeingDragged()) {
            // Touch x of 0 gives atan2(500, 0) - π/2 = 0, keeping initTouchSteerZ; x = 500 gives
            // -π/4. turnRate gains a tenth of the remaining gap.
            newSteerZ = Math.atan2(500, _chassisModel.getRelativeTouchCoords().x) - Math.PI / 2 + initTouchSteerZ;
            turnDiff = Globals.getAngleDiff(newSteerZ, steerZ);
            turnRate += turnDiff / 10;
            // damp the turn rate as the steering approaches its limit
            if (steerZ > 0) {
                // At steerZ = maxTurn / 2 a quarter of an outward turnRate is removed; at maxTurn
                // all of it. Turning back toward centre is left undamped.
                if (turnRate > 0) turnRate -= turnRate * Math.pow(steerZ / maxTurn, 2);
            } else if (steerZ < 0) {
                if (turnRate < 0) turnRate -= turnRate * Math.pow(Math.abs(steerZ) / maxTurn, 2);
            }
        } else {
            // Without a drag, steerZ is eased toward the idle default at a tenth of the drag rate.
            turnDiff = Globals.getAngleDiff(steerZ, defaultSteerZ);
            turnRate -= turnDiff / (10 * 10);
        }
        turnRate *= 0.8;
        steerZ += turnRate;
        // Front wheel angle from the turn rate: turnRate 0.01, lever 130 - 10 = 120 and speed 8
        // give atan2(1.2, 8), about 0.149 rad.
        turnAngleZ = Math.atan2(Math.sin(turnRate) * (wheelSpacing / 2 + wheelShift), speed);
    }

    public double getBounceZ() {
        // bounceOffset lowers the resting height by 50.
        return zCenter - bounceOffset;
    }

    public CarWheelModel getWheelModel(int n) {
        return wheelModels.get(n);

    }

    public void setTouchActive(boolean boo) {
        _chassisModel.setTouchActive(boo);
    }

    /**
     * Rotations go in roll, pitch, heading, chassis tilt order into the one held transform.
     */
    public ThreeDeeTransform getTotalTransform(ThreeDeeTransform rawTrans) {
        _totalTransform.matchTransform(rawTrans);
        _totalTransform.insertRotation(Globals.roteX(angleX));
        _totalTransform.insertRotation(Globals.roteY(angleY));
        _totalTransform.insertRotation(Globals.roteZ(-steerZ));
        _totalTransform.insertRotation(Globals.roteY(_chassisModel.getTilt()));
        return _totalTransform;
    }

    /**
     * Like the total transform but without the suspension roll and pitch.
     */
    public ThreeDeeTransform getChassisTransform(ThreeDeeTransform trans) {
        _chassisTrans.matchTransform(trans);
        _chassisTrans.insertRotation(Globals.roteZ(-steerZ));
        _chassisTrans.insertRotation(Globals.roteY(_chassisModel.getTilt()));
        return _chassisTrans;
    }

    public ThreeDeeTransform getWheelTransform(ThreeDeeTransform trans) {
        _wheelTrans.matchTransform(trans);
        _wheelTrans.insertRotation(Globals.roteZ(-steerZ));
        return _wheelTrans;
    }

    /**
     * Front wheels add their own steering angle on top of the heading.
     */
    public ThreeDeeTransform getFrontWheelTransform(ThreeDeeTransform trans) {
        _frontWheelTrans.matchTransform(trans);
        _frontWheelTrans.insertRotation(Globals.roteZ(-steerZ));
        _frontWheelTrans.insertRotation(Globals.roteZ(-turnAngleZ));
        return _frontWheelTrans;
    }

    public Point3d getWheelPos(int n) {
        CGPoint pt2d = _chassisModel.getWheelPos(n % 2);
        // n % 2 picks the axle; y is 30 - 175 = -145 for wheels 0 and 1 and +145 for 2 and 3.
        return Point3d.getTempPoint(pt2d.x,
                (n >= 2 ? -1 : 1) * (wheelThickness / 2 + (-carThickness / 2)),
                pt2d.y);
    }

    public Point3d getFrameCoords() {
        CGPoint centerCoords = _chassisModel.getCenterPos();
        // The chassis model's 2D x and y become x and z here.
        return Point3d.getTempPoint(centerCoords.x, 0, centerCoords.y);
    }

    public boolean isBeingDragged() {
        return _chassisModel.isBeingDragged();
    }

    public boolean isAtRest() {
        return _chassisModel.isAtRest();
    }

    public double getTotalTurnRate() {
        // Includes the idle sway so callers see the whole heading change this step.
        return turnRate + defaultSteerZVel;
    }

    public CGPoint getCenterVel() {
        return _chassisModel.getCenterVel();
    }
}
