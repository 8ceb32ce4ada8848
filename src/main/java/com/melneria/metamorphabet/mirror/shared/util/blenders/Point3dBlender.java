/*
 * Holds a start and an end Point3d, each set through Point3d.match, and returns Point3d.blend of
 * the two for a given fraction. Subclasses must call initializePoint3dBlender themselves, because
 * the constructor skips it for them.
 */
package com.melneria.metamorphabet.mirror.shared.util.blenders;

import com.melneria.metamorphabet.custom.Point3d;

public class Point3dBlender {

    private Point3d initPoint;
    private Point3d endPoint;

    public Point3dBlender() {};

    public Point3dBlender(Point3d ptA, Point3d ptB) {
        if (getClass() == Point3dBlender.class) {
            initializePoint3dBlender(ptA, ptB);
        }
    }
    protected void initializePoint3dBlender(Point3d ptA, Point3d ptB) {
        initPoint = Point3d.match(initPoint, ptA);
        endPoint = Point3d.match(endPoint, ptB);
    }

    public Point3d getBlend(double blendFrac) {
        return Point3d.blend(initPoint, endPoint, blendFrac);
    }

}
