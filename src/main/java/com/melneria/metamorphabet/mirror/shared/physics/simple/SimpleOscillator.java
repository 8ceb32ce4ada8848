/*
 * Single-axis damped spring that moves a position toward a target one step at a time. Callers
 * configure it through a constructor or the initialize method, call step() once per tick, and read
 * getPos(). Each step applies the spring pull, then drag, then moves the position. Position
 * setters can also set the velocity to the jump, so a hand-placed value keeps moving.
 */
package com.melneria.metamorphabet.mirror.shared.physics.simple;

public class SimpleOscillator {
    protected double _pos;
    protected double _vel;
    protected double _springK;
    protected double _drag;
    protected double _target;

    public SimpleOscillator() {

    }

    public SimpleOscillator(double initPos, double initVel, double springK, double drag) {
        this(initPos, initVel, springK, drag, 0);
    }

    public SimpleOscillator(double initPos, double initVel, double springK, double drag, double target) {
        // Only a plain SimpleOscillator initializes here; a subclass skips this and must call
        // initializeSimpleOscillator itself, or every field stays 0.
        if (getClass() == SimpleOscillator.class) {
            this.initializeSimpleOscillator(initPos, initVel, springK, drag, target);
        }
    }

    protected void initializeSimpleOscillator(double initPos, double initVel, double springK, double drag) {
        this.initializeSimpleOscillator(initPos, initVel, springK, drag, 0);
    }

    protected void initializeSimpleOscillator(double initPos, double initVel, double springK, double drag, double target) {
        _pos = initPos;
        _vel = initVel;
        _springK = springK;
        _drag = drag;
        _target = target;
    }

    public void setTarget(double val) {
        _target = val;
    }

    public void setDrag(double val) {
        _drag = val;
    }

    /**
     * Example: pos 10, target 0, springK 0.1, drag 0.9, vel 0 gives vel -1, then -0.9 after drag,
     * and pos 9.1. Drag below 1 makes the swing die out.
     */
    public void step() {
        _vel += -(_pos - _target) * _springK;
        _vel *= _drag;
        _pos += _vel;
    }

    public void setPos(double val) {
        setPos(val, true);
    }

    /**
     * With updateVel, the jump becomes the velocity: pos 3 set to 5 leaves vel 2, so the next step
     * keeps moving about 2 per tick.
     */
    public void setPos(double val, boolean updateVel) {
        if (updateVel) {
            _vel = val - _pos;
        }
        _pos = val;
    }

    public double getPos() {
        return _pos;
    }

    public double getVel() {
        return _vel;
    }

    public void clearVel() {
        _vel = 0;
    }

    public void addVel(double val) {
        _vel += val;
    }

    public void setVel(double val) {
        _vel = val;
    }

    public void setSpringK(double val) {
        _springK = val;
    }

    public double getTarget() {
        return _target;
    }
}
