/*
 * Finds where a line through a given point at a given angle crosses the closed loop of a point
 * set, and gives each crossing as a progress value from 0 to 1 around the loop.
 */
package com.melneria.metamorphabet.mirror.util.point2d;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.mirror.util.Maths;

public class PointSetUtil {
    public PointSetUtil() {
        if (getClass() == PointSetUtil.class) {
            initializePointSetUtil();
        }
    }
    protected void initializePointSetUtil() {	}

    public static FloatArray getIntersectionProgValsWithLoop(PointSet ptSet, double px, double py, double ang) {
        //goes around the loop and returns progress coords
        FloatArray progArr = new FloatArray();
        int ll = ptSet.numPoints();
        CGPoint pt;
        // Starting from the last point makes the first segment the closing edge, from the final
        // point back to point 0.
        CGPoint lastPt = ptSet.getPoint(ll - 1);
        double segAng;
        CGPoint intPt;
        double dInt;
        double dTotal;
        double intProg;
        double progStep;
        double prog;
        for (int n = 0; n < ll; n++) {
            pt = ptSet.getPoint(n);
            segAng = Math.atan2(pt.y - lastPt.y, pt.x -lastPt.x);
            intPt = Maths.getIntersection( px, py, lastPt.x, lastPt.y, ang, segAng);
            // Only crossings inside the segment count; several can be found, and they are pushed
            // in loop order.
            if (Maths.isPointWithinSegmentBounds(intPt, lastPt, pt)) {
                dInt = Globals.pyt( intPt.x - lastPt.x, intPt.y - lastPt.y );
                dTotal = Globals.pyt( pt.x - lastPt.x, pt.y - lastPt.y );
                intProg = dInt / dTotal;
                progStep = 1.0 / ((double)ll);
                // The segment ending at point n spans progress (n-1)/ll to n/ll. With ll 4, n 0
                // and intProg 0.5, prog is 0 - 0.25 + 0.125 = -0.125, which wraps to 0.875.
                prog = ((double)n) / ((double)ll) - progStep + progStep * intProg;
                if (prog < 0) { prog += 1; }
                if (prog > 1) { prog -= 1; }
                progArr.push(prog);
            }
            lastPt = pt;
        }
        return(progArr);
    }
}
