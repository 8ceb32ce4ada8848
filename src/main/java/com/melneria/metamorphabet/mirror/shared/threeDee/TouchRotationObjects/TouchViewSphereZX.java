/*
 * Turns touch drags on a sphere into X and Z rotation angles, then each frame adds an optional
 * ambient oscillation and a device-motion tilt to them and rebuilds the inherited current
 * transform from the result. beginTouch snapshots the current angles so that step can add the
 * drag's angular offset to them, and while no touch is engaged a spring pulls both angles back
 * toward zero. The oscillation and device parts are faded in by an S-curve while the startup
 * counter runs, and they are scaled by throttles that setThrottle derives from the inherited
 * throttle. Every rate, spring and decay here is applied per call, so step is meant to be called
 * once per frame.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee.TouchRotationObjects;

import com.melneria.metamorphabet.custom.DeviceMotion;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class TouchViewSphereZX extends TouchViewSphere {


		/**
		 * Lower bound for the X angle, applied only after setXRoteFloor sets the flag; nothing in
		 * this class clears the flag again.
		 */
		private double _xFloor;
		private boolean _enforceXFloor;

    private double _currRoteX;
    private double _currRoteZ;
    private double _currRoteVelX;
    private double _currRoteVelZ;
    /**
     * Angles captured at touch start; during a drag the target angle is this base plus the offset
     * between the initial and current touch positions.
     */
    private double _baseRoteX, _baseRoteZ;
    /**
     * Device-motion angles kept apart from the touch angles; step decays them toward zero every
     * call.
     */
    private double _devRoteX;
    private double _devRoteZ;
    private double _devRoteVelX;
    private double _devRoteVelZ;
    /**
     * During a drag the velocity is set to (1 - SPRING_K_DRAG) of the gap to the target, so at .5
     * each step closes half the gap; when free, SPRING_K_FREE pulls toward zero and VEL_DRAG_FREE
     * damps.
     */
    private double SPRING_K_DRAG;
    private double SPRING_K_FREE;
    private double VEL_DRAG_FREE;

    /**
     * Slowly tracking averages of the device angles; subtracting them leaves only recent changes,
     * so a steady tilt fades out of the view.
     */
    private double _offsetAngleX, _offsetAngleZ;

    private double _ambientThrottle;
    private double _gravityThrottle;
    private double _gravityThrottleMod;

    private double _oscRate;
    private double _oscAngMax;

    double _oscVal;
    ProgCounter _startupCounter;

    public boolean reverseTranformations;

    public TouchViewSphereZX() {
    }

    public TouchViewSphereZX(ThreeDeePoint aPt, double minSphereRad, ThreeDeeTransform initTransform, DisplayObject touchSpace, boolean touchIsGlobalYes) {
    if (getClass() == TouchViewSphereZX.class) {
        initializeTouchViewSphereZX(aPt, minSphereRad, initTransform, touchSpace, touchIsGlobalYes);
    }
    }
    protected void initializeTouchViewSphereZX(ThreeDeePoint aPt, double minSphereRad, ThreeDeeTransform initTransform, DisplayObject touchSpace, boolean touchIsGlobalYes) {
        super.initializeTouchViewSphere(aPt, minSphereRad, initTransform, touchSpace, touchIsGlobalYes);

        _currRoteX = 0;
        _currRoteZ = 0;
        _currRoteVelX = 0;
        _currRoteVelZ = 0;

        SPRING_K_DRAG = .5;
        SPRING_K_FREE = .05;
        VEL_DRAG_FREE = .8;

        _offsetAngleX = 0;
        _offsetAngleZ = 0;

        _ambientThrottle = 1;
        _gravityThrottle = 1;
        _gravityThrottleMod = 1;

        _startupCounter = new ProgCounter(60);

        reverseTranformations = false;

        _devRoteX = 0;
        _devRoteZ = 0;
        _devRoteVelX = 0;
        _devRoteVelZ = 0;

    }

    public void beginTouch(TouchTracker touchTrack) {
        super.beginTouch(touchTrack);
        _baseRoteX = _currRoteX;
        _baseRoteZ = _currRoteZ;
    }

    public void step() {
        double touchRoteX;
        double touchRoteZ;
        if (_touchHandler.isEngaged()) {
        //touch stuff
            Point3d newTouchPos = getTouchPosOnSphere(_touchHandler.getCurrTracker());
            // The X angle is measured in the y-z plane and the Z angle in the x-y plane, each as
            // the angle difference from the initial touch position.
            touchRoteX = Globals.getAngleDiff(Math.atan2(newTouchPos.z, newTouchPos.y), Math.atan2(initSpherePos.z, initSpherePos.y)) + _baseRoteX;
            touchRoteZ = Globals.getAngleDiff(Math.atan2(newTouchPos.y, newTouchPos.x), Math.atan2(initSpherePos.y, initSpherePos.x)) + _baseRoteZ;
            _currRoteVelX = Globals.getAngleDiff(touchRoteX, _currRoteX) * (1 - SPRING_K_DRAG);
            _currRoteVelZ = Globals.getAngleDiff(touchRoteZ, _currRoteZ) * (1 - SPRING_K_DRAG);
        } else {
            // Example: angle 1 and velocity 0 give velocity -0.05, then -0.04 after damping, so
            // the angle becomes 0.96.
            _currRoteVelX += (- _currRoteX) * SPRING_K_FREE;
            _currRoteVelZ += (- _currRoteZ) * SPRING_K_FREE;
            _currRoteVelX *= VEL_DRAG_FREE;
            _currRoteVelZ *= VEL_DRAG_FREE;
        }
        _currRoteX += _currRoteVelX;
        _currRoteZ += _currRoteVelZ;
				// The clamp acts on the angle only, after integration, so any velocity below the
				// floor is kept.
				if (_enforceXFloor && _currRoteX < _xFloor) {
					_currRoteX = _xFloor;
				}

        //ambient motion
        _startupCounter.step();
        double startUpProg;
        if (_startupCounter.getIsComplete()) {
            startUpProg = 1;
        } else {
            startUpProg = Curves.scurve(_startupCounter.getProg());
        }

        double xOscAng = 0;
        double zOscAng = 0;
        // Oscillation stays off until setOscillation gives a positive max angle; sin and cos of
        // the same phase put X and Z a quarter cycle apart.
        if (_oscAngMax > 0) {
            _oscVal += _oscRate;
            xOscAng = Math.sin(_oscVal) * _oscAngMax * _ambientThrottle;
            zOscAng = Math.cos(_oscVal) * _oscAngMax * _ambientThrottle;
        }

        //device motion
        double xAccel = DeviceMotion.getXRotationAccel();
        double zAccel = DeviceMotion.getZRotationAccel();
        // X acceleration is subtracted and Z added; a Z reading with magnitude above .2 is dropped
        // to zero rather than clamped.
        _devRoteVelX -= xAccel * .5;
        if (Math.abs(zAccel) > .2) {
            zAccel = 0;
        }
        _devRoteVelZ += zAccel * .5;

        _devRoteX += _devRoteVelX;
        _devRoteZ += _devRoteVelZ;

        // Angles lose 1% and velocities 10% on each call, so device tilt settles back to zero.
        _devRoteX *= .99;
        _devRoteZ *= .99;
        _devRoteVelX *= .9;
        _devRoteVelZ *= .9;

        // With a factor of .001 the offsets move a tiny part of the way toward the device angles
        // on each call.
        _offsetAngleX = Globals.blendFloats(_offsetAngleX, _devRoteX, .001);
        _offsetAngleZ = Globals.blendFloats(_offsetAngleZ, _devRoteZ, .001);

        xOscAng += (_devRoteX - _offsetAngleX) * _gravityThrottle * _gravityThrottleMod;
        zOscAng += (_devRoteZ - _offsetAngleZ) * _gravityThrottle * _gravityThrottleMod;

        //final
        _currTransform.reset();
        // The push order decides which rotation is applied first; touch angles are scaled by
        // _throttle and the ambient and device parts by startup progress.
        if (reverseTranformations) {
            _currTransform.pushRotation(Globals.roteX(_currRoteX * _throttle + xOscAng * startUpProg));
            _currTransform.pushRotation(Globals.roteZ(_currRoteZ * _throttle + zOscAng * startUpProg));
        } else {
            _currTransform.pushRotation(Globals.roteZ(_currRoteZ * _throttle + zOscAng * startUpProg));
            _currTransform.pushRotation(Globals.roteX(_currRoteX * _throttle + xOscAng * startUpProg));
        }
    }

	public void setXRoteFloor (double xFloor) {
		_enforceXFloor = true;
		_xFloor = xFloor;
	}

    /**
     * Same throttled touch angle used in the transform, without the oscillation or device parts.
     */
    public double getCurrRoteX() {
        return _currRoteX * _throttle;
    }

    public double getCurrRoteZ() {
        return _currRoteZ * _throttle;
    }

    public void setThrottle(double val) {
        super.setThrottle(val);
        // Both throttles are derived the same way from the inherited throttle.
        _ambientThrottle = Globals.sliceFloat(0, .1, _throttle);
        _gravityThrottle = Globals.sliceFloat(0, .1, _throttle);
    }

    public void setGravityThrottleModifier(double val) {
        _gravityThrottleMod = val;
    }

    /**
     * The added velocity matters only when no drag is engaged, because a drag overwrites the
     * velocity each step.
     */
    public void pushX(double vel) {
        _currRoteVelX += vel;
    }

    public void pushZ(double vel) {
        _currRoteVelZ += vel;
    }

    /**
     * Restarts the phase at zero.
     */
    public void setOscillation(double rate, double maxAng) {
        _oscVal = 0;
        _oscRate = rate;
        _oscAngMax = maxAng;
    }

}
