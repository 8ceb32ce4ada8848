/*
 * Places a four-sided quad sleeve along a curve supplied by the caller. updateSpine spreads
 * fractions evenly between the min and max fractions, asks the Invoker for a position and a local
 * transform at each, then places the spine point with the outer transform and the segment's four
 * points with the local transform followed by the outer one. fillFracArrayForSpineUpdate yields
 * the same fractions, and updateRenderWithBlending overrides side vertex colors so each side
 * grades into the next segment's color.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee.sleeve;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeeBezierSleeve extends ThreeDeeQuadSleeve {

    /**
     * Fraction range the spine covers, 0 to 1 by default; only the minimum has a setter.
     */
    private double _minDistFrac, _maxDistFrac;

    /**
     * Scratch transform reused for every segment: reset, then filled in by the invoked callback.
     */
    private ThreeDeeTransform segLocalTrans;

    public ThreeDeeBezierSleeve() {}

    public ThreeDeeBezierSleeve(ThreeDeePoint aPt, int nSegs, double length) {
        this(aPt, nSegs, length, false, false);
    }
    public ThreeDeeBezierSleeve(ThreeDeePoint aPt, int nSegs, double length, boolean doTriangles) {
        this(aPt, nSegs, length, doTriangles, false);
    }
    public ThreeDeeBezierSleeve(ThreeDeePoint aPt, int nSegs, double length, boolean doTriangles, boolean logSegTransforms) {
    if (getClass() == ThreeDeeBezierSleeve.class) {
        initializeThreeDeeBezierSleeve(aPt, nSegs, length, doTriangles, logSegTransforms);
    }
    }
    protected void initializeThreeDeeBezierSleeve(ThreeDeePoint aPt, int nSegs, double length) {initializeThreeDeeBezierSleeve(aPt, nSegs, length, false, false);}
    protected void initializeThreeDeeBezierSleeve(ThreeDeePoint aPt, int nSegs, double length, boolean doTriangles) {initializeThreeDeeBezierSleeve(aPt, nSegs, length, doTriangles, false);}
    protected void initializeThreeDeeBezierSleeve(ThreeDeePoint aPt, int nSegs, double length, boolean doTriangles, boolean logSegTransforms) {
        super.initializeThreeDeeQuadSleeve(aPt, nSegs, length, doTriangles, logSegTransforms);
        _minDistFrac = 0; _maxDistFrac = 1;
        segLocalTrans = new ThreeDeeTransform();
    }

    //populating time
    public void fillFracArrayForSpineUpdate(FloatArray arr) {
        // Writes numSegs + 1 entries; e.g. numSegs 4, min .2, max 1 gives .2, .4, .6, .8, 1.
        for (int n = 0; n <= numSegs; n ++) {
            arr.set(n, _minDistFrac + n / (double) numSegs * (_maxDistFrac - _minDistFrac));
        }
    }

    public void updateSpine(Invoker getPosAndConfigTransform, ThreeDeeTransform trans) {
        //copy raw transform, push trans

        for (int n = 0; n <= numSegs; n ++) {
            double frac = _minDistFrac + n / (double) numSegs * (_maxDistFrac - _minDistFrac);
            ThreeDeeTransform segTotalTrans = segTransforms.get(n);

            //ask how far down bezier, get back position along it
            segLocalTrans.reset();

            // Arguments go in this order: segment index, fraction, length, scratch transform; the
            // callback returns the Point3d and may configure the transform.
            getPosAndConfigTransform.addInt(n);
            getPosAndConfigTransform.addFloat(frac);
            getPosAndConfigTransform.addFloat(_length);
            getPosAndConfigTransform.addObj(segLocalTrans);
            Point3d pos = (Point3d) getPosAndConfigTransform.invokeAndReturn();

            //use localTransform to constrain position, orientation
            segTotalTrans.matchTransform(segLocalTrans);
            segTotalTrans.pushTransform(trans);

            ThreeDeePoint spinePt = getSpinePoint(n);
            spinePt.x = pos.x; spinePt.y = pos.y; spinePt.z = pos.z;
            spinePt.customLocate(trans);

            CustomArray<ThreeDeePoint> subMatrix = getSegmentPoints(n);
            // Each segment holds four points.
            for (int p = 0; p < 4; p ++) {
                ThreeDeePoint pt = subMatrix.get(p);
                pt.customLocate(segTotalTrans);
            }
        }
    }

    public void updateRender() {
        int renderCount = sidesForRender.getLength();
        for (int i = 0; i < renderCount; i++) {ThreeDeeLooseShape side = sidesForRender.get(i);
            side.drawShape();
        }
    }
    public void updateRenderWithBlending() {
        updateRender();
        // For each of the four sides and every segment but the last, a visible side keeps its own
        // color on vertices 1 and 2 and takes the next segment's color on 0 and 3.
        for (int n = 0; n < 4; n ++) {
            for (int p = 0; p < numSegs - 1; p ++) {
                 ThreeDeeLooseShape sideA = getSide(p, n);
                 if (sideA.getVisible()) {
                    ThreeDeeLooseShape sideB = getSide(p + 1, n);
                    int srcColr = sideA.getColor(0);
                    int blendColr = sideB.getColor(0);
                    Graphics g = sideA.graphics;
                    g.overrideVertexColor(0, blendColr);
                    g.overrideVertexColor(1, srcColr);
                    g.overrideVertexColor(2, srcColr);
                    g.overrideVertexColor(3, blendColr);
                }
            }
        }
    }

    public void setMinDistFrac(double frac) {
        _minDistFrac = frac;
    }

}
