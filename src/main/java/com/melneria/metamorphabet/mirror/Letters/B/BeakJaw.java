/*
 * Builds one hinged half of a beak as two filled outlines and draws it swung open about the Y
 * axis. The constructor samples a guide curve into three chains of 3D points. The fore chain
 * follows the curve, the aft chain mirrors it in y, and the top chain lies in the x-z plane on the
 * side chosen by dir. The top chain is joined with fore and with aft to make two shapes.
 * customRender places every point using the caller's transform plus the open angle, pulls any
 * projected point left of leftLimit back onto it, and draws both shapes.
 */
package com.melneria.metamorphabet.mirror.Letters.B;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class BeakJaw {

    public ThreeDeeLooseShape forePart;
    public ThreeDeeLooseShape aftPart;

    private CustomArray<ThreeDeePoint> forePts;
    private CustomArray<ThreeDeePoint> aftPts;
    private CustomArray<ThreeDeePoint> topPts;
    private ThreeDeeTransform finalTrans;
    private double openAngle;
    private double maxOpenAngle;
    /**
     * Defaults to 0 until setLeftLimit is called.
     */
    private double leftLimit;

    /**
     * Each chain holds NUMPTS + 1 points: an anchor at x = -100 plus NUMPTS curve samples.
     */
    private static final int NUMPTS = 8;
    
    public BeakJaw() {
    }

    public BeakJaw(ThreeDeePoint aPt, BezierPath bezierGuide, int dir, int outerColr, int innerColr) {
        if (this.getClass() == BeakJaw.class) {
            this.initializeBeakJaw(aPt, bezierGuide, dir, outerColr, innerColr);
        }
    }

    protected void initializeBeakJaw(ThreeDeePoint aPt, BezierPath bezierGuide, int dir, int outerColr, int innerColr) {

        topPts = new CustomArray<ThreeDeePoint>();
        forePts = new CustomArray<ThreeDeePoint>();
        aftPts = new CustomArray<ThreeDeePoint>();

        // Pre-filled with nulls so the loop can write topPts by index from the end back toward the
        // start.
        topPts.fillWithNull(NUMPTS);


        CGPoint pt0 = bezierGuide.getPointAtFrac(0);
        forePts.set(0, new ThreeDeePoint(aPt, -100, pt0.y, 0));
        topPts.set(NUMPTS, new ThreeDeePoint(aPt, -100, 0, pt0.y * -dir));//...as if it's the last item
        aftPts.set(0, new ThreeDeePoint(aPt, -100, -pt0.y, 0));


        for (int n = 1; n <= NUMPTS; n++) {
            // For n = 1 to 8 the samples fall at fractions 0, 1/7, through 1.
            CGPoint cvPt = bezierGuide.getPointAtFrac((n - 1) / (NUMPTS - 1.0));
            forePts.set(n, new ThreeDeePoint(aPt, cvPt.x, cvPt.y, 0));
            // The top chain is stored reversed (n = 1 goes to index 7, n = 8 to index 0), so top
            // then fore runs from curve end to anchor and back out.
            topPts.set(NUMPTS - n, new ThreeDeePoint(aPt, cvPt.x, 0, cvPt.y * -dir));
            aftPts.set(n, new ThreeDeePoint(aPt, cvPt.x, -cvPt.y, 0));
        }
        // Both shapes hold the same top point objects, so locating a top point once moves it in
        // both outlines.
        CustomArray allPtsFore = new CustomArray<ThreeDeePoint>().concat(topPts, forePts);
        CustomArray allPtsAft = new CustomArray<ThreeDeePoint>().concat(topPts, aftPts);

        forePart = new ThreeDeeLooseShape(allPtsFore);
        aftPart = new ThreeDeeLooseShape(allPtsAft);

        // The color order is swapped by dir, so the two jaws, mirrored by dir, get opposite color
        // order on each part.
        if (dir == 1) {
            forePart.setColors(outerColr, innerColr);
            aftPart.setColors(innerColr, outerColr);
        } else {
            forePart.setColors(innerColr, outerColr);
            aftPart.setColors(outerColr, innerColr);
        }
        finalTrans = new ThreeDeeTransform();
        openAngle = 0;

        maxOpenAngle = Math.PI / 3;
    }

    public void setOpen(double frac) {
        // Example: frac .5 gives pi/6, half of the pi/3 maximum.
        openAngle = maxOpenAngle * frac;
    }

    public void customRender(ThreeDeeTransform trans) {
        finalTrans.matchTransform(trans);
        finalTrans.insertRotation(Globals.roteY(openAngle));
        // Each point is located before it is limited, and its predecessor was already limited in
        // the previous pass, so limitPoint always compares against a clamped point.
        for (int n = 0; n <= NUMPTS; n++) {
            forePts.get(n).customLocate(finalTrans);
            topPts.get(n).customLocate(finalTrans);
            aftPts.get(n).customLocate(finalTrans);
            if (n > 0) {
                limitPoint(forePts.get(n), forePts.get(n - 1), leftLimit);
                limitPoint(topPts.get(n), topPts.get(n - 1), leftLimit);
                limitPoint(aftPts.get(n), aftPts.get(n - 1), leftLimit);
            } else {
                // First points have no predecessor, so their x is clamped directly.
                forePts.get(0).vx = Globals.max(forePts.get(0).vx, leftLimit);
                topPts.get(0).vx = Globals.max(topPts.get(0).vx, leftLimit);
                aftPts.get(0).vx = Globals.max(aftPts.get(0).vx, leftLimit);
            }

        }
        forePart.drawShape();
        aftPart.drawShape();
    }

    private void limitPoint(ThreeDeePoint pt, ThreeDeePoint lastPt, double leftLimitX) {
        // The previous point is already at or right of the limit, so diffX is nonzero here.
        // Example: last (-190, 10), pt (-210, 30), limit -200 gives frac .5 and moves pt to (-200,
        // 20).
        if (pt.vx < leftLimitX) {
            double diffX = pt.vx - lastPt.vx;
            double diffY = pt.vy - lastPt.vy;
            double frac = (leftLimitX - lastPt.vx) / (diffX);//no div0s here
            pt.vx = lastPt.vx + diffX * frac;
            pt.vy = lastPt.vy + diffY * frac;
        }
    }

    public void setLeftLimit(double val) {
        leftLimit = val;
    }
}
