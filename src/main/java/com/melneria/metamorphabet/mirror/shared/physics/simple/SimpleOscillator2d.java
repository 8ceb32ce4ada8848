/*
 * Two-dimensional damped spring that always pulls a point toward the origin, because there is no
 * target field. step() runs three updates in order: the spring adds -springK times the position to
 * the velocity, the position moves by that velocity, and then drag scales the velocity. Because
 * drag comes after the move, it only affects the next step. setPos, like the one-axis version,
 * turns the jump into the velocity.
 */
package com.melneria.metamorphabet.mirror.shared.physics.simple;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;

public class SimpleOscillator2d {
    private CGPoint _pos;
    private CGPoint _vel;
    private double _springK;
    private double _drag;

    public SimpleOscillator2d() {

    }

    public SimpleOscillator2d(CGPoint initPos, CGPoint initVel, double springK, double drag) {
        // Subclasses skip this call and must run initializeSimpleOscillator2d themselves.
        if (getClass() == SimpleOscillator2d.class) {
            this.initializeSimpleOscillator2d(initPos, initVel, springK, drag);
        }
    }

    protected void initializeSimpleOscillator2d(CGPoint initPos, CGPoint initVel, double springK, double drag) {
        _pos = Point2d.match(_pos, initPos);
        _vel = Point2d.match(_vel, initVel);
        _springK = springK;
        _drag = drag;
    }

    /**
     * Example: pos (10,0), vel (0,0), springK 0.1, drag 0.9 gives vel (-1,0), pos (9,0), then vel
     * (-0.9,0).
     */
    public void step() {
        _vel = Point2d.match(_vel, Point2d.add(_vel, Point2d.scale(_pos, -_springK)));
        _pos = Point2d.match(_pos, Point2d.add(_pos, _vel));
        _vel = Point2d.match(_vel, Point2d.scale(_vel, _drag));
    }

    public void setPos(CGPoint val) {
        _vel = Point2d.match(_vel, Point2d.subtract(val, _pos));
        _pos = Point2d.match(_pos, val);
    }

    /**
     * Returns the stored reference, so clearPos and clearVel, which write x and y in place, change
     * what the caller holds.
     */
    public CGPoint getPos() {
        return _pos;
    }

    public CGPoint getVel() {
        return _vel;
    }

    public void clearVel() {
        _vel.x = 0;
        _vel.y = 0;
    }

    public void clearPos() {
        _pos.x = 0;
        _pos.y = 0;
    }

    public void addVel(CGPoint val) {
        _vel = Point2d.match(_vel, Point2d.add(_vel, val));
    }

    public void setVel(CGPoint val) {
        _vel = Point2d.match(_vel, val);
    }
}
