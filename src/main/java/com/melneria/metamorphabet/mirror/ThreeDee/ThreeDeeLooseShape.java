/*
 * Holds a free set of 3D points with no fixed topology, inheriting the planar point-form
 * behaviour. The points can be located one by one or through a shared transform batch, or shifted
 * in raw coordinates. After arrange, an optional virtual anchor follows the centroid of the
 * points' projected coordinates. Static helpers build the point set from a count, from a 2D
 * outline mapped onto two axes, or as a circle.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.ThreeDeeTransformBatch;
import com.melneria.metamorphabet.custom.Vector3D;

public class ThreeDeeLooseShape extends ThreeDeePlanarPointForm {

    /**
     * When true, customLocatePoints uses _batchTransform instead of per-point customLocate.
     */
    private boolean _doBatchTransform;
    private ThreeDeeTransformBatch _batchTransform;
    protected boolean _maintainVirtualAnchor;

    public ThreeDeeLooseShape() { }

    public ThreeDeeLooseShape(CustomArray ptSet) { this(ptSet, null); }
    public ThreeDeeLooseShape(CustomArray ptSet, Vector3D orientVec) {
        if (getClass() == ThreeDeeLooseShape.class) { initializeThreeDeeLooseShape(ptSet, orientVec); }
    }

    protected void initializeThreeDeeLooseShape(CustomArray ptSet) { initializeThreeDeeLooseShape(ptSet, null); }
    /**
     * The superclass is initialized with a null anchor, and this shape's points come only from
     * ptSet.
     */
    protected void initializeThreeDeeLooseShape(CustomArray ptSet, Vector3D orientVec) {
        super.initializeThreeDeePlanarPointForm(null, orientVec);
        setPoints(ptSet);
    }

    public void locatePoints() {
        int ll = points.getLength();
        for (int n = 0; n < ll; n++) {
            points.get(n).locate();
        }
    }
    /**
     * Only the raw x/y/z fields change here; nothing is relocated.
     */
    public void offsetPoints(double xVal, double yVal, double zVal) {
        int ll = points.getLength();
        for (int n = 0; n < ll; n++) {
            ThreeDeePoint pt = points.get(n);
            pt.x += xVal;
            pt.y += yVal;
            pt.z += zVal;
        }
    }

    public void initBatchTransform() {
        _doBatchTransform = true;
        // The batch is sized to the point count at call time, so set the points before calling
        // this.
        _batchTransform = new ThreeDeeTransformBatch(points.getLength());
    }
    public void customLocatePoints(ThreeDeeTransform trans) {
        if (_doBatchTransform) {
            _batchTransform.batchTransform(points, trans);
        } else {
            int ll = points.getLength();
            for (int n = 0; n < ll; n++) {
                ThreeDeePoint pt = points.get(n);
                pt.customLocate(trans);
            }
        }
    }

    @Override
    public void arrange(ThreeDeeTransform transformArg) {
        // The centroid is computed after super.arrange, so it uses the freshly arranged projected
        // px/py/pz values.
        super.arrange(transformArg);
        if (_maintainVirtualAnchor) {
            // The anchor is reset before summing because += accumulates. For example, two points
            // with px 0 and 4 give an anchor x of 2. With no points, the loop is skipped and the
            // anchor stays at the origin.
            anchorPoint.setCoords(0, 0, 0);
            int ll = points.getLength();
            for (int n = 0; n < ll; n++) {
                ThreeDeePoint pt = points.get(n);
                anchorPoint.x += pt.px / ll;
                anchorPoint.y += pt.py / ll;
                anchorPoint.z += pt.pz / ll;
            }
            anchorPoint.locate();
        }
    }
    public void maintainVirtualAnchor(boolean boo) {
        _maintainVirtualAnchor = boo;
        // The anchor is created once and copies perspex from the first point, so at least one
        // point must be set before enabling this.
        if (boo && anchorPoint == null) {
            anchorPoint = new ThreeDeePoint(null);
            anchorPoint.perspex = points.get(0).perspex;
        }
    }

    @Override
    public ThreeDeePoint getNormal() {
        // NOTE -- I imagine you'll need to override this with an implementation that suits the shape you're dealing with
        return new ThreeDeePoint(null);
    }

    // static generators
    public static ThreeDeeLooseShape makeWithNumPoints(ThreeDeePoint anchorPoint, int numPts) {
        CustomArray<ThreeDeePoint> arr = new CustomArray<ThreeDeePoint>();
        for (int n = 0; n < numPts; n++) {
            // Each point shares the given anchorPoint; only the number of points is set here.
            arr.push(new ThreeDeePoint(anchorPoint));
        }
        return new ThreeDeeLooseShape(arr);
    }

    public static ThreeDeeLooseShape makeFromPoints(ThreeDeePoint anchorPoint, PointArray ptArr, Vector3D axisX, Vector3D axisY) {
        CustomArray<ThreeDeePoint> arr = new CustomArray<ThreeDeePoint>();
        int numPts = ptArr.length;
        for (int n = 0; n < numPts; n++) {
            ThreeDeePoint pt3d = new ThreeDeePoint(anchorPoint);
            CGPoint pt = ptArr.get(n);
            // Each 2D x and y value is written as a coordinate along axisX and axisY, placing the
            // outline in that plane.
            pt3d.setCoord(axisX, pt.x);
            pt3d.setCoord(axisY, pt.y);
            arr.push(pt3d);
        }
        return new ThreeDeeLooseShape(arr);
    }
    /**
     * This rewrites the existing points in place by index, so the shape needs at least
     * ptArr.length points.
     */
    public static void updateFromPoints(ThreeDeeLooseShape shape, PointArray ptArr, Vector3D axisX, Vector3D axisY) {
        int numPts = ptArr.length;
        for (int n = 0; n < numPts; n++) {
            ThreeDeePoint pt3d = shape.points.get(n);
            CGPoint pt = ptArr.get(n);
            pt3d.setCoord(axisX, pt.x);
            pt3d.setCoord(axisY, pt.y);
        }
    }
    public static ThreeDeeLooseShape makeCircleShape(ThreeDeePoint anchorPoint, double rad, int numPts, Vector3D axisX, Vector3D axisY) {
        CustomArray<ThreeDeePoint> arr = new CustomArray<ThreeDeePoint>();
        for (int n = 0; n < numPts; n++) {
            ThreeDeePoint pt3d = new ThreeDeePoint(anchorPoint);
            // The double cast avoids integer division. With numPts 4, the angles are 0, π/2, π and
            // 3π/2, which gives (rad,0), (0,rad), (-rad,0) and (0,-rad) on the two axes.
            double ang = ((double)n / numPts) * Math.PI * 2;
            pt3d.setCoord(axisX, Math.cos(ang) * rad);
            pt3d.setCoord(axisY, Math.sin(ang) * rad);
            arr.push(pt3d);
        }
        return new ThreeDeeLooseShape(arr);
    }

}
