/*
 * Single-axis spring toward a target, with the target starting at 0. Each step adds the pull
 * springK times the gap to the velocity, scales it by drag, and moves the position. setPos moves
 * the position without touching the velocity, so placing it by hand adds no motion.
 */
package com.melneria.metamorphabet.mirror.shared.physics.simple;

public class SimpleSpringTracker {
    protected double _pos;
    protected double _vel;
    protected double _springK;
    protected double _drag;
    protected double _target;

    public SimpleSpringTracker() {

    }

    public SimpleSpringTracker(double initPos, double initVel, double springK, double drag) {
        // Subclasses skip this call and must run initializeSimpleSpringTracker themselves.
        if (getClass() == SimpleSpringTracker.class) {
            this.initializeSimpleSpringTracker(initPos, initVel, springK, drag);
        }
    }

    protected void initializeSimpleSpringTracker(double initPos, double initVel, double springK, double drag) {
        _pos = initPos;
        _vel = initVel;
        _target = 0;
        _springK = springK;
        _drag = drag;
    }

    public void setTarget(double pos) {
        _target = pos;
    }

    /**
     * Example: pos 0, target 10, springK 0.2, drag 0.5, vel 0 gives vel (0+2)*0.5 = 1 and pos 1.
     */
    public void step() {
        _vel = (_vel + (_target - _pos) * _springK) * _drag;
        _pos += _vel;
    }

    public double getPos() {
        return _pos;
    }

    public double getVel() {
        return _vel;
    }

    public void setVel(double val) {
        _vel = val;
    }

    public void setPos(double pos) {
        _pos = pos;
    }
}
