/*
 * Coasting 2D motion with no spring. Each step scales the velocity by a drag factor and then adds
 * it to the position, so a pushed point glides and slows down. The position and velocity can be
 * reset at any time, and only the position is read back.
 */
package com.melneria.metamorphabet.mirror.shared.physics.simple;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;

public class SimpleSlowdown {
    private double _velDrag;
    private CGPoint currPos;
    private CGPoint currVel;

    public SimpleSlowdown() {

    }

    public SimpleSlowdown(CGPoint initPos, CGPoint initVel, double velDrag) {
        if (getClass() == SimpleSlowdown.class) {
            this.initializeSimpleSlowdown(initPos, initVel, velDrag);
        }
    }

    protected void initializeSimpleSlowdown(CGPoint initPos, CGPoint initVel, double velDrag) {
        currPos = Point2d.match(currPos, initPos);
        currVel = Point2d.match(currVel, initVel);
        _velDrag = velDrag;
    }

    /**
     * Drag comes before the move. Example: vel (10,0), velDrag 0.5 moves the point by 5, then 2.5,
     * 1.25 and so on, about 10 in all.
     */
    public void step() {
        currVel = Point2d.match(currVel, Point2d.scale(currVel, _velDrag));
        currPos = Point2d.match(currPos, Point2d.add(currVel, currPos));
    }

    /**
     * Unlike the oscillators, this leaves the velocity unchanged.
     */
    public void setPos(CGPoint val) {
        currPos = Point2d.match(currPos, val);
    }

    public void setVel(CGPoint val) {
        currVel = Point2d.match(currVel, val);
    }

    public CGPoint getPos() {
        return currPos;
    }
}
