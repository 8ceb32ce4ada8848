/*
 * Turns a 2D PointGroup into a group shape in which each PointSet becomes one loose shape whose
 * points are placed using two 3D axes. Every constructor and initializer funnels into the
 * four-argument form, with any missing axis passed as null.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ThreeDeePointGroupShape extends ThreeDeeGroupShape {
    public ThreeDeePointGroupShape() {}
    public ThreeDeePointGroupShape(ThreeDeePoint aPt, PointGroup ptGroup) {
        this(aPt, ptGroup, null, null);
    }
    public ThreeDeePointGroupShape(ThreeDeePoint aPt, PointGroup ptGroup, Vector3D axisX) {
        this(aPt, ptGroup, axisX, null);
    }
    public ThreeDeePointGroupShape(ThreeDeePoint aPt, PointGroup ptGroup, Vector3D axisX, Vector3D axisY) {
        if (this.getClass() == ThreeDeePointGroupShape.class) {
            initializeThreeDeePointGroupShape(aPt, ptGroup, axisX, axisY);
        }
    }

    protected void initializeThreeDeePointGroupShape(ThreeDeePoint aPt, PointGroup ptGroup) {
        initializeThreeDeePointGroupShape(aPt, ptGroup, null, null);
    }

    protected void initializeThreeDeePointGroupShape(ThreeDeePoint aPt, PointGroup ptGroup, Vector3D axisX) {
        initializeThreeDeePointGroupShape(aPt, ptGroup, axisX, null);
    }

    protected void initializeThreeDeePointGroupShape(ThreeDeePoint aPt, PointGroup ptGroup, Vector3D axisX, Vector3D axisY) {
        super.initializeThreeDeeGroupShape(aPt);
        // The two- and three-argument forms reach here with null axes, so they get X_AXIS and
        // Z_AXIS.
        if (axisX == null) { axisX = Vector3D.X_AXIS; }
        if (axisY == null) { axisY = Vector3D.Z_AXIS; }
        CustomArray<PointSet> sets = ptGroup.getSets();
        int setCount = sets.getLength();
        // Shapes are added in set order, so getShape(i) returns the shape built from set i.
        for (int i = 0; i < setCount; i += 1) {
            PointSet ptSet = sets.get(i);
            CustomArray<ThreeDeePoint> pts = ThreeDeeUtil.getShapePointsFromPointSet(anchorPoint, ptSet, axisX, axisY);
            addShape(pts);
        }
    }
}
