/*
 * Holds two points addressed as index 0 and 1. Each value is assigned through Point2d.match, which
 * gets the current field and the new point, and its result replaces the field.
 */
package com.melneria.metamorphabet.mirror.util.point2d;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;

public class PointPair {
    public PointPair() { }
    public PointPair(CGPoint ptA, CGPoint ptB) {
        if (getClass() == PointPair.class) {
            initializePointPair(ptA, ptB);
        }
    }
    protected void initializePointPair(CGPoint ptA, CGPoint ptB) {
        // On construction both fields are still null when passed here.
        pointA = Point2d.match( pointA, ptA);
        pointB = Point2d.match( pointB, ptB);
    }

    public CGPoint pointA;
    public CGPoint pointB;

    public CGPoint getPoint(int i) {
        return (i == 0) ? pointA : pointB;
    }
    public void setPoint(int i, CGPoint pt) {
        if (i == 0) {
            pointA = Point2d.match(pointA, pt);
        }
        else {
            pointB = Point2d.match(pointB, pt);
        }
    }
    /**
     * Builds a pair from two points taken from Point2d.getTempPoint.
     */
    public static PointPair make() {
        return new PointPair(Point2d.getTempPoint(), Point2d.getTempPoint());
    }
}
