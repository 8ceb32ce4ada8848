/*
 * Draws a flat outline split by a plane of constant z, showing the part on one side in the shape's
 * own colors and the part on the other in a pair of anti colors. setSurfaceZ classifies every
 * source point against the plane and finds where the outline's edges cross it. It then builds the
 * two point lists by sorting kept points and crossings by angle about the mean projected position
 * of the outline. drawShape draws the outer list, swaps in the anti list and colors, draws that on
 * top without clearing, and restores the colors. setSurfaceZ must therefore run before each draw
 * for the lists to match the current plane.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee.sleeve;

import com.melneria.metamorphabet.custom.BoolArray;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Sorter;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Maths;

public class ThreeDeeLooseShapeBisected extends ThreeDeeLooseShape {
    private boolean HIDE_BISECTED_PART;
    private ThreeDeePoint _aPt;
    private IntArray _antiColors;
    private CustomArray<ThreeDeePoint> _sourcePoints;
    /**
     * This sign multiplies (pz - surfaceZ) in every test: 1 treats larger pz as above, -1 reverses
     * that.
     */
    private double _vizFlip;
    private CustomArray<ThreeDeePoint> antiPoints;
    private boolean innerVisible;
    /**
     * These two crossing points are reused on every split. getBisectingPoints returns this same
     * array, so later calls overwrite earlier results.
     */
    private CustomArray<ThreeDeePoint> intPts;
    private boolean outerVisible;
    /**
     * Holds true for each source point above the plane, in the same order as _sourcePoints, and is
     * filled by updatePointStatuses.
     */
    private BoolArray pointStatus;

    public ThreeDeeLooseShapeBisected() {
    }

    public ThreeDeeLooseShapeBisected(ThreeDeePoint aPt, CustomArray<ThreeDeePoint> ptSet) {
        this(aPt, ptSet, null);
    }

    public ThreeDeeLooseShapeBisected(ThreeDeePoint aPt, CustomArray<ThreeDeePoint> ptSet, Vector3D orientVec) {
        if (getClass() == ThreeDeeLooseShapeBisected.class) {
            initializeThreeDeeLooseShapeBisected(aPt, ptSet, orientVec);
        }
    }

    protected void initializeThreeDeeLooseShapeBisected(ThreeDeePoint aPt, CustomArray<ThreeDeePoint> ptSet) {
        initializeThreeDeeLooseShapeBisected(aPt, ptSet, null);
    }

    protected void initializeThreeDeeLooseShapeBisected(ThreeDeePoint aPt, CustomArray<ThreeDeePoint> ptSet, Vector3D orientVec) {
        this.HIDE_BISECTED_PART = false;
        this.doTrace = false;
        this._aPt = aPt;
        this._sourcePoints = ptSet;
        this.intPts = new CustomArray<>(new ThreeDeePoint[]{new ThreeDeePoint(aPt), new ThreeDeePoint(aPt)});
        this._vizFlip = 1.0d;
        this.pointStatus = new BoolArray();
        // Both anti colors start at 0 until setAntiColor or setAntiColors is called.
        this._antiColors = new IntArray(0, 0);
        super.initializeThreeDeeLooseShape(ptSet, orientVec);
    }

    public void setKnockoutDir(int dir) {
        this._vizFlip = (double) dir;
    }

    public void setAntiColor(int colr) {
        this._antiColors.set(0, colr);
        this._antiColors.set(1, colr);
    }

    public void setAntiColors(int colrA) {
        setAntiColors(colrA, -1);
    }

    public void setAntiColors(int colrA, int colrB) {
        this._antiColors.set(0, colrA);
        this._antiColors.set(1, colrB);
    }

    public void setSurfaceZ(double surfaceZ) {
        // Both flags are reset first, so the early return below leaves both parts hidden.
        this.outerVisible = false;
        this.innerVisible = false;
        // For a one-sided shape, the winding of the first three projected source points is
        // multiplied by sideFlip. A product of 1 returns without splitting.
        if (this.oneSided) {
            if (Maths.getWindingDir(new PointArray(this._sourcePoints.get(0).vPoint(), this._sourcePoints.get(1).vPoint(), this._sourcePoints.get(2).vPoint())) * this.sideFlip == 1) {
                return;
            }
        }
        int bisectStatus = getBisectStatus(surfaceZ);
        // With no point above, only the anti part shows and it reuses the whole outline. The drawn
        // points are not set here because drawShape replaces them with antiPoints.
        if (bisectStatus == 1) {
            this.innerVisible = true;
            if (!this.HIDE_BISECTED_PART) {
                this.antiPoints = this._sourcePoints;
            }
        } else if (bisectStatus == -1) {
            this.outerVisible = true;
            this.antiPoints = null;
            setPoints(this._sourcePoints);
        } else {
            int n;
            double sortAng;
            this.outerVisible = true;
            this.innerVisible = true;
            Sorter<ThreeDeePoint> sorter = new Sorter();
            Sorter<ThreeDeePoint> antiSorter = null;
            if (!this.HIDE_BISECTED_PART) {
                antiSorter = new Sorter();
            }
            CGPoint cPt = getCenterVizPoint();
            // Statuses must be filled before crossings are located, since
            // defineIntersectionLocations reads pointStatus.
            updatePointStatuses(surfaceZ);
            defineIntersectionLocations(surfaceZ);
            // Both crossing points go into both halves, so each half is closed along the cut.
            for (n = 0; n < 2; n++) {
                ThreeDeePoint pt = this.intPts.get(n);
                sortAng = Math.atan2(pt.vy - cPt.y, pt.vx - cPt.x);
                sorter.addObject(pt, sortAng);
                if (!this.HIDE_BISECTED_PART) {
                    antiSorter.addObject(pt, sortAng);
                }
            }
            int ll = this._sourcePoints.getLength();
            for (n = 0; n < ll; n++) {
                if (this.pointStatus.get(n)) {
                    ThreeDeePoint pt = this._sourcePoints.get(n);
                    sortAng = Math.atan2(pt.vy - cPt.y, pt.vx - cPt.x);
                    sorter.addObject(pt, sortAng);
                } else if (!this.HIDE_BISECTED_PART) {
                    ThreeDeePoint pt = this._sourcePoints.get(n);
                    sortAng = Math.atan2(pt.vy - cPt.y, pt.vx - cPt.x);
                    antiSorter.addObject(pt, sortAng);
                }
            }
            sorter.sort();
            CustomArray<ThreeDeePoint> pts = sorter.getAllObjects();
            // Sorting by ascending angle fixes one winding, and sideFlip -1 reverses it for both
            // halves.
            if (this.sideFlip == -1) {
                pts.reverse();
            }
            setPoints(pts);
            if (!this.HIDE_BISECTED_PART) {
                antiSorter.sort();
                this.antiPoints = antiSorter.getAllObjects();
                if (this.sideFlip == -1) {
                    this.antiPoints.reverse();
                }
            }
        }
    }

    /**
     * Averages vx and vy of the source points into the temporary point from Point2d, adding each
     * coordinate divided by the point count.
     */
    private CGPoint getCenterVizPoint() {
        int ll = this._sourcePoints.getLength();
        CGPoint cPt = Point2d.getTempPoint();
        int count = this._sourcePoints.getLength();
        for (int idx = 0; idx < count; idx++) {
            ThreeDeePoint pt = this._sourcePoints.get(idx);
            cPt.x += pt.vx / ((double) ll);
            cPt.y += pt.vy / ((double) ll);
        }
        return cPt;
    }

    private void updatePointStatuses(double surfaceZ) {
        int i = 0;
        int count = this._sourcePoints.getLength();
        for (int idx = 0; idx < count; idx++) {
            ThreeDeePoint pt = this._sourcePoints.get(idx);
            // A point exactly on the plane counts as not above.
            boolean isAbove = (pt.pz - surfaceZ) * this._vizFlip > 0.0d;
            this.pointStatus.set(i, isAbove);
            i++;
        }
    }

    /**
     * Walks every edge, including the closing edge from the last point back to the first. For each
     * edge whose ends differ in status, it writes the crossing into the next slot of intPts,
     * stored relative to _aPt and then located.
     */
    private void defineIntersectionLocations(double surfaceZ) {
        int numBreaks = 0;
        int ll = this._sourcePoints.getLength();
        for (int n = 0; n < ll; n++) {
            int p = (n + 1) % ll;
            ThreeDeePoint ptA = this._sourcePoints.get(n);
            ThreeDeePoint ptB = this._sourcePoints.get(p);
            boolean statusA = this.pointStatus.get(n);
            boolean statusB = this.pointStatus.get(p);
            // Differing statuses imply differing pz, so the division below never has a zero
            // denominator.
            if (statusA != statusB) {
                ThreeDeePoint breakPt = this.intPts.get(numBreaks);
                // Example: ptA.pz = 0, ptB.pz = 10 and surfaceZ = 4 give intFrac 0.4, a crossing
                // 40% of the way from A to B.
                double intFrac = (surfaceZ - ptA.pz) / (ptB.pz - ptA.pz);
                Point3d pCoords = Point3d.blend(ptA.pPoint(), ptB.pPoint(), intFrac);
                breakPt.x = pCoords.x - this._aPt.px;
                breakPt.y = pCoords.y - this._aPt.py;
                breakPt.z = pCoords.z - this._aPt.pz;
                breakPt.locate();
                numBreaks++;
            }
        }
    }

    @Override
    public void drawShape() {
        drawShape(true);
    }

    @Override
    public void drawShape(boolean clearFirst) {
        // The shape's own colors are copied first because drawing the anti part overwrites them
        // through setColors.
        IntArray colrsCopy = new IntArray(this.colrArr[0], this.colrArr[1]);
        if (this.outerVisible) {
            super.drawShape(clearFirst);
        } else {
            this.graphics.clear();
        }
        if (this.innerVisible) {
            // The shape's points remain set to antiPoints after this draw.
            setPoints(this.antiPoints);
            setColors(this._antiColors.get(0), this._antiColors.get(1));
            super.drawShape(false);
            setColors(colrsCopy.get(0), colrsCopy.get(1));
        }
    }

    // 1: no point above the surface, -1: all points above, 0: the shape is bisected.
    public int getBisectStatus(double surfaceZ) {
        // allInside stays true only if no point is above, and allOutside only if every point is.
        // With an empty outline both stay true and 1 is returned.
        boolean allInside = true;
        boolean allOutside = true;
        int count = this._sourcePoints.getLength();
        for (int idx = 0; idx < count; idx++) {
            boolean isAbove = (this._sourcePoints.get(idx).pz - surfaceZ) * this._vizFlip > 0.0d;
            if (isAbove) {
                allInside = false;
            } else {
                allOutside = false;
            }
        }
        if (allInside) {
            return 1;
        }
        if (allOutside) {
            return -1;
        }
        return 0;
    }

    /**
     * Recomputes statuses and crossings for surfaceZ without changing visibility or the drawn
     * points.
     */
    public CustomArray<ThreeDeePoint> getBisectingPoints(double surfaceZ) {
        updatePointStatuses(surfaceZ);
        defineIntersectionLocations(surfaceZ);
        return this.intPts;
    }
}
