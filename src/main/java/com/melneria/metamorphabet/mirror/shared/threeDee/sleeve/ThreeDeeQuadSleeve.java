/*
 * Builds a sleeve whose cross-section at each of numSegs + 1 spine positions is a four-point ring,
 * and shapes those rings. Points 0 and 1 sit at +y and 2 and 3 at -y, while 0 and 3 sit at +z and
 * 1 and 2 at -z, so each ring goes round a rectangle. Width and depth setters write both current
 * and initial coordinates. setPosAndApplyLocalTransformToSeg moves a ring's spine point and maps
 * the ring's initial coordinates through a transform, optionally recording that transform for
 * getSegmentTransform.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee.sleeve;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class ThreeDeeQuadSleeve extends ThreeDeeSleeve {
    boolean _logSegTransforms;
    /**
     * Holds one transform per ring, numSegs + 1 entries, and is created only when the sleeve is
     * built with logSegTransforms true.
     */
    protected CustomArray<ThreeDeeTransform> segTransforms;

    public ThreeDeeQuadSleeve() {
    }

    public ThreeDeeQuadSleeve(ThreeDeePoint aPt, int nSegs, double length) {
        this(aPt, nSegs, length, false, false);
    }

    public ThreeDeeQuadSleeve(ThreeDeePoint aPt, int nSegs, double length, boolean doTriangles) {
        this(aPt, nSegs, length, doTriangles, false);
    }

    public ThreeDeeQuadSleeve(ThreeDeePoint aPt, int nSegs, double length, boolean doTriangles, boolean logSegTransforms) {
        // Subclasses skip this and must call the matching initialize method themselves.
        if (getClass() == ThreeDeeQuadSleeve.class) {
            initializeThreeDeeQuadSleeve(aPt, nSegs, length, doTriangles, logSegTransforms);
        }
    }

    protected void initializeThreeDeeQuadSleeve(ThreeDeePoint aPt, int nSegs, double length) {
        initializeThreeDeeQuadSleeve(aPt, nSegs, length, false, false);
    }

    protected void initializeThreeDeeQuadSleeve(ThreeDeePoint aPt, int nSegs, double length, boolean doTriangles) {
        initializeThreeDeeQuadSleeve(aPt, nSegs, length, doTriangles, false);
    }

    protected void initializeThreeDeeQuadSleeve(ThreeDeePoint aPt, int nSegs, double length, boolean doTriangles, boolean logSegTransforms) {
        // The lattice has 4 sides per ring and nSegs segments.
        super.initializeThreeDeeSleeve(aPt, new ThreeDeeSleeveLattice(4, nSegs, length), doTriangles);
        if (logSegTransforms) {
            this._logSegTransforms = true;
            this.segTransforms = new CustomArray();
            for (int n = 0; n <= this.numSegs; n++) {
                this.segTransforms.set(n, new ThreeDeeTransform());
            }
        }
    }

    public ThreeDeeTransform getSegmentTransform(int indx) {
        return this.segTransforms.get(indx);
    }

    /**
     * Samples the path at frac = n / numSegs for each ring and sets y to +val or -val without
     * halving, unlike setSegmentWidth, which halves its thickness. With numSegs 4, ring 2 uses
     * frac 0.5.
     */
    public void setWidthFromBezierPathY(BezierPath path) {
        for (int n = 0; n <= this.numSegs; n++) {
            double frac = ((double) n) / ((double) this.numSegs);
            double val = path.getYForXFrac(frac);
            CustomArray<ThreeDeePoint> matrix = getSegmentPoints(n);
            int i = 0;
            int count = matrix.getLength();
            for (int idx = 0; idx < count; idx++) {
                ThreeDeePoint pt = matrix.get(idx);
                pt.y = ((double) (i < 2 ? 1 : -1)) * val;
                // Writing iy too keeps the value when setPosAndApplyLocalTransformToSeg later maps
                // from the initial coordinates.
                pt.iy = pt.y;
                i++;
            }
        }
    }

    /**
     * Uses the same sampling as setWidthFromBezierPathY but on z: points 0 and 3 get +val, and
     * points 1 and 2 get -val.
     */
    public void setDepthFromBezierPathY(BezierPath path) {
        for (int n = 0; n <= this.numSegs; n++) {
            double frac = ((double) n) / ((double) this.numSegs);
            double val = path.getYForXFrac(frac);
            CustomArray<ThreeDeePoint> matrix = getSegmentPoints(n);
            int i = 0;
            int count = matrix.getLength();
            for (int idx = 0; idx < count; idx++) {
                ThreeDeePoint pt = matrix.get(idx);
                pt.z = ((double) (!(i == 0 || i == 3) ? -1 : 1)) * val;
                pt.iz = pt.z;
                i++;
            }
        }
    }

    public void setThickness(double yThk, double zThk) {
        for (int n = 0; n <= this.numSegs; n++) {
            setSegmentThickness(n, yThk, zThk);
        }
    }

    public void setSegmentWidth(int indx, double yThk) {
        CustomArray<ThreeDeePoint> matrix = getSegmentPoints(indx);
        for (int p = 0; p < this.numSides; p++) {
            ThreeDeePoint pt = matrix.get(p);
            pt.y = (((double) (p < 2 ? 1 : -1)) * yThk) / 2.0d;
            pt.iy = pt.y;
        }
    }

    public void setSegmentDepth(int indx, double zThk) {
        CustomArray<ThreeDeePoint> matrix = getSegmentPoints(indx);
        for (int p = 0; p < this.numSides; p++) {
            ThreeDeePoint pt = matrix.get(p);
            pt.z = (((double) (!(p == 0 || p == 3) ? -1 : 1)) * zThk) / 2.0d;
            pt.iz = pt.z;
        }
    }

    /**
     * Example: yThk 10 and zThk 4 put the ring points at (y, z) = (5, 2), (5, -2), (-5, -2), (-5,
     * 2). Unlike the other setters, this one calls fuseInitCoords instead of copying to iy and iz
     * directly.
     */
    public void setSegmentThickness(int indx, double yThk, double zThk) {
        CustomArray<ThreeDeePoint> matrix = getSegmentPoints(indx);
        for (int p = 0; p < this.numSides; p++) {
            ThreeDeePoint pt = matrix.get(p);
            pt.y = (((double) (p < 2 ? 1 : -1)) * yThk) / 2.0d;
            pt.z = (((double) (!(p == 0 || p == 3) ? -1 : 1)) * zThk) / 2.0d;
            pt.fuseInitCoords();
        }
    }

    public void setSegmentX(int indx, double xVal) {
        getSpinePoint(indx).x = xVal;
    }

    public void setPosAndApplyLocalTransformToSeg(int n, Point3d pos, ThreeDeeTransform segTrans) {
        ThreeDeePoint spinePt = getSpinePoint(n);
        spinePt.x = pos.x;
        spinePt.y = pos.y;
        spinePt.z = pos.z;
        CustomArray<ThreeDeePoint> subMatrix = getSegmentPoints(n);
        // The transform is recorded only when logging is on; the stored transform for ring n is
        // matched to segTrans.
        if (this._logSegTransforms) {
            this.segTransforms.get(n).matchTransform(segTrans);
        }
        // Reading ix, iy and iz rather than x, y and z means repeated calls do not compound,
        // because each call maps the same initial ring through the new transform.
        for (int p = 0; p < 4; p++) {
            ThreeDeePoint pt = subMatrix.get(p);
            Vector3D newCoords = segTrans.getValues(pt.ix, pt.iy, pt.iz);
            pt.x = newCoords.x;
            pt.y = newCoords.y;
            pt.z = newCoords.z;
        }
    }
}
