/*
 * Builds a sleeve lattice by sweeping a 2D blended bezier cross-section along one axis, then hands
 * the lattice to the base sleeve initializer. Each ring takes its axis position from
 * xDistroHandler and the shape's blend progress from bezDistroHandler. Its points sample the
 * cross-section at evenly spaced fractions.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee.sleeve;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathSequence;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;

public class ThreeDeeBlendedBezierSleeve extends ThreeDeeSleeve {

    public ThreeDeeBlendedBezierSleeve() {}

    public ThreeDeeBlendedBezierSleeve(ThreeDeePoint aPt, Vector3D axis, BezierPathSequence blendedForm, int numSides, int numSegs, double length, CurveHandler bezDistroHandler, CurveHandler xDistroHandler, boolean doTriangles) {
    if (getClass() == ThreeDeeBlendedBezierSleeve.class) {
        initializeThreeDeeBlendedBezierSleeve(aPt, axis, blendedForm, numSides, numSegs, length, bezDistroHandler, xDistroHandler, doTriangles);
    }
    }
    protected void initializeThreeDeeBlendedBezierSleeve(ThreeDeePoint aPt, Vector3D axis, BezierPathSequence blendedForm, int numSides, int numSegs, double length, CurveHandler bezDistroHandler, CurveHandler xDistroHandler, boolean doTriangles) {

        ThreeDeeSleeveLattice lattice = new ThreeDeeSleeveLattice(numSides, numSegs, length);
        int ii = lattice.numSegs;
        int jj = lattice.numSides;

        //outer loop for sample lines of bezier
        //inner loop for sample positions on lines
            //populate the points in the lattice
        for (int i = 0; i <= ii; i ++) {
            // Example: with ii 4, ring 1 gets frac .25; there are ii + 1 rings, from 0 to 1.
            double frac = (double) i / ii;
            double xDist = xDistroHandler.getVal(frac) * length;
            double prog = bezDistroHandler.getVal(frac);
            // Progress is set before sampling so the whole ring uses the shape at that progress.
            blendedForm.setProg(prog, true);
            ThreeDeePoint spinePt = lattice.getSpinePoint(i);
            // Axes are compared by identity with the constants; any other axis leaves the spine
            // point at its lattice value.
            if (axis == Vector3D.X_AXIS) {
                spinePt.x = xDist;
            } else if (axis == Vector3D.Y_AXIS) {
                spinePt.y = xDist;
            } else if (axis == Vector3D.Z_AXIS) {
                spinePt.z = xDist;
            }
            for (int j = 0; j < jj; j ++) {
                // The fraction never reaches 1: jj 4 samples 0, .25, .5 and .75; the 2D x and y
                // map onto the other two axes in order.
                CGPoint bezPt = blendedForm.getPointAtFrac((double) j / jj);
                ThreeDeePoint pt = lattice.getPoint(i, j);
                if (axis == Vector3D.X_AXIS) {
                    pt.y = bezPt.x;
                    pt.z = bezPt.y;
                } else if (axis == Vector3D.Y_AXIS) {
                    pt.x = bezPt.x;
                    pt.z = bezPt.y;
                } else if (axis == Vector3D.Z_AXIS) {
                    pt.x = bezPt.x;
                    pt.y = bezPt.y;
                }
            }
        }
        // The base sleeve is initialized only after every lattice point has been filled.
        super.initializeThreeDeeSleeve(aPt, lattice, doTriangles);

    }

}
