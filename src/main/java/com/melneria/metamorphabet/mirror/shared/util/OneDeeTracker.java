/*
 * Chases a target along one axis, accelerating toward it and braking so it arrives without
 * overshooting, and starts chasing only once the target leaves a threshold band. When not
 * tracking, or when doTrack is false, the velocity decays instead until it snaps to zero.
 */
package com.melneria.metamorphabet.mirror.shared.util;

import com.melneria.metamorphabet.custom.Globals;

public class OneDeeTracker {

    private double _thresh;
    private double _pos;
    private double _vel;
    private double _accel;
    private double _velMax;
    private boolean _tracking;

    public OneDeeTracker() {};

    public OneDeeTracker(double thresh) {
        if (getClass() == OneDeeTracker.class) {
            initializeOneDeeTracker(thresh);
        }
    }

    protected void initializeOneDeeTracker(double thresh) {
        _thresh = thresh;
        _pos = 0.0;
        _vel = 0.0;
        _accel = 0.5;
        _velMax = Double.POSITIVE_INFINITY;
        _tracking = false;
    }

    public void step (double trackPos, boolean doTrack) {
        double rawDist = trackPos - _pos;
        double dist = Math.abs(rawDist);
        boolean inRange = dist <= _thresh;
        if (!inRange && doTrack) {
            _tracking = true;
        }
        if (_tracking) {
            int destDir = (rawDist > 0) ? 1 : -1;
            if (doTrack) {
                // Already heading toward the target: slowDownTime is the number of steps needed to
                // stop at the current acceleration, and ceilingSpeed is the speed that covers the
                // remaining distance in that time. With accel 0.5, speed 2 and distance 10,
                // stopping takes 4 steps against 5 to arrive, so speed rises to 2.5, which equals
                // the ceiling of 10 / 4.
                if (_vel * rawDist > 0.0) {
                    double slowDownTime = Math.abs(_vel/_accel);
                    double timeToDestAtCurrVel = Math.abs(rawDist/_vel);
                    if (dist < Math.abs(_accel)) {
                        _tracking = false;
                    } else {
                        double ceilingSpeed = Math.abs(rawDist/slowDownTime) * destDir;
                        if (slowDownTime >= timeToDestAtCurrVel) {
                            _vel = ceilingSpeed;
                        } else {
                            _vel += _accel * destDir;
                            if (destDir > 0) {
                                _vel = Globals.min(ceilingSpeed, _vel);
                            } else {
                                _vel = Globals.max(ceilingSpeed, _vel);
                            }
                        }
                    }
                    if (_vel * destDir > _velMax) {
                        _vel = _velMax * destDir;
                    } else if (_vel * destDir < 0.0) {
                        _tracking = false;
                    }
                } else {
                    if (dist < Math.abs(_accel)) {
                        _tracking = false;
                    } else {
                        _vel += _accel * destDir;
                    }
                }
            } else {
                stepDrift();
            }
        } else {
            stepDrift();
        }
        _pos += _vel;
    }

    private void stepDrift() {
        // Each drift step keeps 93% of the speed; once the speed is below 0.05 it is set to zero
        // and tracking is cleared.
        _vel *= 0.93;
        if (Math.abs(_vel) < 0.05) {
            _vel = 0.0;
            _tracking = false;
        }
    }

    public double getPos() { return _pos; }
    public double getVel() { return _vel; }

}
