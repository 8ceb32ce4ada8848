/*
 * Two-dimensional spring toward a movable target point. step() first builds the new velocity from
 * the old one plus springK times the offset to the target, all scaled by drag, and then moves the
 * position by it. The target starts from Point2d.getTempPoint() and changes through setTarget. The
 * spring constant and drag can be changed between steps.
 */
package com.melneria.metamorphabet.mirror.shared.physics.simple;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;

public class SimpleSpringTracker2d {
    private CGPoint _pos;
    private CGPoint _vel;
    private double _springK;
    private double _drag;
    private CGPoint _target;

    public SimpleSpringTracker2d() {

    }

    public SimpleSpringTracker2d(CGPoint initPos, CGPoint initVel, double springK, double drag) {
        // Subclasses skip this call and must run initializeSimpleSpringTracker2d themselves.
        if (getClass() == SimpleSpringTracker2d.class) {
            this.initializeSimpleSpringTracker2d(initPos, initVel, springK, drag);
        }
    }

    protected void initializeSimpleSpringTracker2d(CGPoint initPos, CGPoint initVel, double springK, double drag) {
        _pos = Point2d.match(_pos, initPos);
        _vel = Point2d.match(_vel, initVel);
        _target = Point2d.match(_target, Point2d.getTempPoint());
        _springK = springK;
        _drag = drag;
    }

    public void setTarget(CGPoint pos) {
        _target = Point2d.match(_target, pos);
    }

    /**
     * Example: pos (0,0), target (10,0), springK 0.2, drag 0.5, vel 0 gives vel (1,0) and pos
     * (1,0).
     */
    public void step() {
        _vel = Point2d.match(_vel, Point2d.scale(Point2d.add(_vel, Point2d.scale(Point2d.subtract(_target, _pos), _springK)), _drag));
        _pos = Point2d.match(_pos, Point2d.add(_pos, _vel));
    }

    public CGPoint getPos() {
        return _pos;
    }

    public CGPoint getVel() {
        return _vel;
    }

    /**
     * The velocity stays as it was, unlike SimpleOscillator2d.setPos.
     */
    public void setPos(CGPoint pos) {
        _pos = Point2d.match(_pos, pos);
    }

    public void setVel(CGPoint vel) {
        _vel = Point2d.match(_vel, vel);
    }

    public void setK(double val) {
        _springK = val;
    }

    public void setDrag(double val) {
        _drag = val;
    }

    public void addVel(CGPoint vel) {
        _vel = Point2d.match(_vel, Point2d.add(_vel, vel));
    }
}
