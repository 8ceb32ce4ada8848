/*
 * Three-dimensional version of the origin-seeking spring. It uses the same order as the 2D one:
 * the spring pull goes into the velocity, the position moves, and then drag scales the velocity
 * for the next step. Vectors are built with Point3d helpers and stored through Point3d.match.
 */
package com.melneria.metamorphabet.mirror.shared.physics.simple;

import com.melneria.metamorphabet.custom.Point3d;

public class SimpleOscillator3d {
    private Point3d _pos;
    private Point3d _vel;
    private double _springK;
    private double _drag;

    public SimpleOscillator3d() {

    }

    public SimpleOscillator3d(Point3d initPos, Point3d initVel, double springK, double drag) {
        // Subclasses skip this call and must run initializeSimpleOscillator3d themselves.
        if (getClass() == SimpleOscillator3d.class) {
            this.initializeSimpleOscillator3d(initPos, initVel, springK, drag);
        }
    }

    protected void initializeSimpleOscillator3d(Point3d initPos, Point3d initVel, double springK, double drag) {
        _pos = Point3d.match(_pos, initPos);
        _vel = Point3d.match(_vel, initVel);
        _springK = springK;
        _drag = drag;
    }

    /**
     * Example: pos (0,0,4), springK 0.5, drag 0.8, vel 0 gives vel (0,0,-2), pos (0,0,2), then vel
     * (0,0,-1.6).
     */
    public void step() {
        _vel = Point3d.match(_vel, Point3d.add(_vel, Point3d.scale(_pos, -_springK)));
        _pos = Point3d.match(_pos, Point3d.add(_pos, _vel));
        _vel = Point3d.match(_vel, Point3d.scale(_vel, _drag));
    }

    /**
     * The velocity becomes the jump from the old position to val, so placing the point by hand
     * keeps that motion.
     */
    public void setPos(Point3d val) {
        _vel = Point3d.match(_vel, Point3d.subtract(val, _pos));
        _pos = Point3d.match(_pos, val);
    }

    public Point3d getPos() {
        return _pos;
    }

    public Point3d getVel() {
        return _vel;
    }

    public void clearVel() {
        _vel.x = 0;
        _vel.y = 0;
        _vel.z = 0;
    }

    public void addVel(Point3d val) {
        _vel = Point3d.match(_vel, Point3d.add(_vel, val));
    }

    public void setVel(Point3d val) {
        _vel = Point3d.match(_vel, val);
    }
}
