/*
 * Holds a fixed number of ThreeDeePoints, all made from the same aPt, together with a
 * ThreeDeeTransformBatch created for that count, so the whole set can be transformed in one call.
 * The static makers fill coordinates either from a Point3dArray or from a Bezier path's
 * distribution points mapped onto two axes. Callers then use setPoint, fuseInitCoords and the
 * batch transform calls on this same list.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.ThreeDeeTransformBatch;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class ThreeDeePointBatch {
    CustomArray<ThreeDeePoint> _points;
    ThreeDeeTransformBatch _batchTransformer;
    public ThreeDeePointBatch() {}
    
    public ThreeDeePointBatch(ThreeDeePoint aPt, int numPts) {
        // Only the exact class initializes here; subclasses call initializeThreeDeePointBatch
        // themselves.
        if (this.getClass() == ThreeDeePointBatch.class) {
            initializeThreeDeePointBatch(aPt, numPts);
        }
    }

    protected void initializeThreeDeePointBatch(ThreeDeePoint aPt, int numPts) {
        _points = new CustomArray<ThreeDeePoint>();
        for (int n = 0; n < numPts; n += 1) {
            _points.push(new ThreeDeePoint(aPt));
        }
        // The transformer is sized to numPts, the same count as _points.
        _batchTransformer = new ThreeDeeTransformBatch(numPts);
    }

    public static ThreeDeePointBatch makeFromPoint3dArray(ThreeDeePoint aPt, Point3dArray pts) {
        ThreeDeePointBatch ptBatch = new ThreeDeePointBatch(aPt, pts.length);
        int ll = pts.length;
        for (int n = 0; n < ll; n += 1) {
            Point3d pt = pts.get(n);
            ptBatch.setPoint(n, pt.x, pt.y, pt.z);
        }
        return ptBatch;
    }

    public static ThreeDeePointBatch makeFromWeightedBezierPath(ThreeDeePoint aPt, BezierPath path, Vector3D xAxis, Vector3D yAxis) {
        int ll = path.totalDistroPoints();
        ThreeDeePointBatch ptBatch = new ThreeDeePointBatch(aPt, ll);
        for (int n = 0; n < ll; n += 1) {
            CGPoint pt = path.getPointAtDistroIndex(n, true);
            // Only the components along xAxis and yAxis are set; the path's x and y become the
            // coordinates along those two axes.
            ptBatch.getPoint(n).setCoord(xAxis, pt.x);
            ptBatch.getPoint(n).setCoord(yAxis, pt.y);
        }
        return ptBatch;
    }

    public void setPoint(int i, double ix, double iy, double iz) {
        _points.get(i).setCoords(ix, iy, iz);
    }

    public void fuseInitCoords() {
        int pointCount = _points.getLength();
        for (int i = 0; i < pointCount; i += 1) {
            ThreeDeePoint point = _points.get(i);
            point.fuseInitCoords();
        }
    }
    public void batchTransform(ThreeDeeTransform trans) {
        _batchTransformer.batchTransform(_points, trans);
    }

    public void batchTransformNull() {
        _batchTransformer.batchTransformNull(_points);
    }

    public ThreeDeePoint getPoint(int n) {
        return _points.get(n);
    }

    public CustomArray<ThreeDeePoint> getPoints() {
        return _points;
    }

    public int numPoints() {
        return _points.getLength();
    }

    public void sortOnDepth() {
        // Reorders _points in place, so after sorting, an index passed to getPoint or setPoint
        // names a different point than before.
        _points.sort("depth");
    }
}
