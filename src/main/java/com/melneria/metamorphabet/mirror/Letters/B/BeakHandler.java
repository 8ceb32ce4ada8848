/*
 * Poses and draws a beak and its two ground shadows. The constructor loads the beak curve, builds
 * a Beak and two empty shadow shapes, and keeps the caller's guide points. After that, stepOpen
 * and setEmergeAndRender are called each frame. stepOpen advances two progress counters that
 * decide how open the beak is. setEmergeAndRender combines that openness with an emergence
 * fraction to place the beak and rebuild the shadows. Each shadow is made from part of its guide
 * points, then side points shaped like the beak curve, then a tip point that both shadows share.
 */
package com.melneria.metamorphabet.mirror.Letters.B;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class BeakHandler {

    /**
     * Grows by .01 on every rendered frame and adds a small oscillation term to the open fraction.
     */
    private double beakOsc;
    /**
     * Carries the opening impulse; while its progress is above zero the open counter keeps
     * advancing even after opening stops.
     */
    private ProgCounter beakOpenMomentumCounter;
    /**
     * Openness over 30 steps; it sets the jaw opening, the shadow tip depth and the rolling sound
     * level.
     */
    private ProgCounter beakOpenCounter;
    public ThreeDeeLooseShape shadowLeft;
    public ThreeDeeLooseShape shadowRight;

    private Beak _beak;
    private BezierPath beakBezier;
    private CustomArray<ThreeDeePoint> _shadowGuidePtsLeft;
    private CustomArray<ThreeDeePoint> _shadowGuidePtsRight;
    private CustomArray<ThreeDeePoint> shadowPtsLeft;
    private CustomArray<ThreeDeePoint> shadowPtsRight;
    private ThreeDeePoint shadowTipPoint;
    private ThreeDeeTransform beakTrans;
    private ThreeDeePoint beakPt;

    public BeakHandler() {
    }

    public BeakHandler(ThreeDeePoint aPt, Palette beakPalette, int shadowColor, Point3d beakPos, DepthContainer bugRenderContainer, double shadowY, CustomArray<ThreeDeePoint> shadowGuidePtsLeft, CustomArray<ThreeDeePoint> shadowGuidePtsRight) {
        // Initialization runs only when the instance is exactly BeakHandler; a subclass gets no
        // fields set here and must call initializeBeakHandler itself.
        if (this.getClass() == BeakHandler.class) {
            this.initializeBeakHandler(aPt, beakPalette, shadowColor, beakPos, bugRenderContainer, shadowY, shadowGuidePtsLeft, shadowGuidePtsRight);
        }
    }

    protected void initializeBeakHandler(ThreeDeePoint aPt, Palette beakPalette, int shadowColor, Point3d beakPos, DepthContainer bugRenderContainer, double shadowY, CustomArray<ThreeDeePoint> shadowGuidePtsLeft, CustomArray<ThreeDeePoint> shadowGuidePtsRight) {
        beakBezier = DataManager.getBezierGroup("B_beak").getPaths().get(0);
        beakBezier.scalePoints(.8);
        beakPt = new ThreeDeePoint(aPt, beakPos.x, beakPos.y, beakPos.z);
        _beak = new Beak(beakPt, bugRenderContainer, beakBezier, beakPalette);
        _beak.setLeftLimit(-200);
        beakTrans = new ThreeDeeTransform();
        beakOpenMomentumCounter = new ProgCounter(18);
        beakOpenCounter = new ProgCounter(30);
        beakOsc = 0;

        // Kept by reference, so later changes the caller makes to these guide points appear in the
        // next shadow rebuild.
        _shadowGuidePtsLeft = shadowGuidePtsLeft;
        _shadowGuidePtsRight = shadowGuidePtsRight;

        // Its y stays at shadowY; updateShadowPoints rewrites only x and z each frame.
        shadowTipPoint = new ThreeDeePoint(aPt, 0, shadowY, 0);
        // Six reusable side points per shadow, refilled in place each frame instead of
        // reallocated.
        shadowPtsLeft = ThreeDeeUtil.makePointArray(aPt, 6);
        shadowPtsRight = ThreeDeeUtil.makePointArray(aPt, 6);

        shadowLeft = new ThreeDeeLooseShape(new CustomArray());
        shadowRight = new ThreeDeeLooseShape(new CustomArray());
        shadowLeft.setColor(shadowColor);
        shadowRight.setColor(shadowColor);
    }

    public void setClosed() {
        // Resetting both counters shuts the beak with no leftover momentum to reopen it.
        beakOpenCounter.reset();
        beakOpenMomentumCounter.reset();
    }

    public Beak getBeak() {
        return _beak;
    }

    public void stepOpen(boolean opening) {
        // Opening steps momentum by an unbounded amount; otherwise it decays by 1 per call, or
        // drops at once when the open counter is already complete.
        beakOpenMomentumCounter.step((opening) ? Double.POSITIVE_INFINITY : ((beakOpenCounter.getIsComplete()) ? Double.NEGATIVE_INFINITY : -1));
        // Open advances by 1 per call and closes by .5, so closing takes twice as many calls: 30
        // to open fully, 60 to close.
        beakOpenCounter.step((beakOpenMomentumCounter.getProg() > 0) ? 1 : -.5);
        Globals.rollingSound("beak.open.rolling", Curves.easeOut(beakOpenCounter.getProg()));
    }

    public void setEmergeAndRender(ThreeDeeTransform trans, double frac) {
        // At zero emergence the beak parts are hidden and both shadows wiped instead of building
        // zero-size geometry.
        if (frac == 0) {
            _beak.setPartsVisible(false);
            shadowLeft.graphics.clear();
            shadowRight.graphics.clear();
        } else {
            beakPt.customLocate(trans);
            beakTrans.matchTransform(trans);
            // The beak renders with the body transform plus an inserted -60 degree rotation about
            // Z, while beakPt is located with the plain transform.
            beakTrans.insertRotation(Globals.roteZ(-Math.PI / 3));

            _beak.setPartsVisible(true);

            beakOsc += .01;
            // Example: full open progress with the oscillation term at 0 gives .5; the oscillation
            // can add at most .05 when its s-curve reaches 1.
            double openFrac = .5 * Curves.scurve(beakOpenCounter.getProg()) + Curves.scurve(beakOsc) * .05;
            // Example: fully emerged and closed gives -15, half open (.5) gives -12.5; at frac .5
            // another 185 is added, holding the beak off while it emerges.
            _beak.setAY(-10 * openFrac + -15 * (1 - openFrac) + 370 * (1 - frac));
            _beak.setAZ(-1.5 * openFrac + -33 * (1 - frac));
            _beak.setOpen(openFrac);

            _beak.customLocate(trans);
            _beak.customRender(beakTrans);

            updateShadowPoints(trans, frac);
            // A shadow is filled only when it has at least three points.
            if (shadowLeft.numPoints() > 2) { shadowLeft.drawShape(); }
            if (shadowRight.numPoints() > 2) { shadowRight.drawShape(); }
        }
    }



    private void updateShadowPoints(ThreeDeeTransform trans, double shadowFrac) {
        CustomArray<ThreeDeePoint> finalShadowPtsLeft = new CustomArray<ThreeDeePoint>();
        CustomArray<ThreeDeePoint> finalShadowPtsRight = new CustomArray<ThreeDeePoint>();
        int ll = _shadowGuidePtsLeft.getLength();
        // Left takes the back part of its guide array, reversed: with 10 points, frac 1 gives
        // start index 5 (points 9 to 5) and frac 0 gives 10 (none).
        int initIndx = Globals.round(ll / 2.0 + (1 - shadowFrac) * ll / 2.0);
        for (int n = ll - 1; n >= initIndx; n--) { finalShadowPtsLeft.push(_shadowGuidePtsLeft.get(n)); }
        ll = _shadowGuidePtsRight.getLength();
        // Right takes a growing prefix: with 10 points, frac .5 takes indices 0 to 4.
        for (int n = 0; n < ll * shadowFrac; n++) { finalShadowPtsRight.push(_shadowGuidePtsRight.get(n)); }

        shadowTipPoint.x = -10 * (1 - shadowFrac);
        // Example: frac 1 with the beak fully open puts the tip at z = 280 - 70 - 10 = 200.
        shadowTipPoint.z = 280 - 70 * shadowFrac - 10 * beakOpenCounter.getProg();
        shadowTipPoint.customLocate(trans);

        // The first two control points of the beak curve give the reference width and length used
        // to scale the side points.
        BezierPathPoint initBezPt = beakBezier.getPoints().get(0);
        BezierPathPoint endBezPt = beakBezier.getPoints().get(1);
        // Side points start from the last guide point taken; they are skipped when emergence is
        // too low for any guide point.
        if (finalShadowPtsLeft.getLength() > 0) { setShadowSidePts(trans, initBezPt, endBezPt, finalShadowPtsLeft.get(finalShadowPtsLeft.getLength() - 1), shadowPtsLeft, finalShadowPtsLeft); }
        if (finalShadowPtsRight.getLength() > 0) { setShadowSidePts(trans, initBezPt, endBezPt, finalShadowPtsRight.get(finalShadowPtsRight.getLength() - 1), shadowPtsRight, finalShadowPtsRight); }

        // The same tip object closes both outlines, so the two shadows meet at one point.
        finalShadowPtsLeft.push(shadowTipPoint);
        finalShadowPtsRight.push(shadowTipPoint);


        shadowLeft.setPoints(finalShadowPtsLeft);
        shadowRight.setPoints(finalShadowPtsRight);
    }

    /**
     * Fills sidePtArr with points shaped like the beak curve, running from lastTopPt to the tip,
     * and appends them to destArr in order. Both scale factors are recomputed on each call from
     * the current tip position.
     */
    public void setShadowSidePts(ThreeDeeTransform trans, BezierPathPoint initBezPt, BezierPathPoint endBezPt, ThreeDeePoint lastTopPt, CustomArray<ThreeDeePoint> sidePtArr, CustomArray<ThreeDeePoint> destArr) {
        double sclX = (lastTopPt.z - shadowTipPoint.z) / endBezPt.x; //direct map x to z, standardizing scale to reference
        double sclY = (lastTopPt.x - shadowTipPoint.x) / initBezPt.y; //initBezPt.y taken as the width of the top reference
        int ll = sidePtArr.getLength();
        for (int n = 0; n < ll; n++) {
            double frac = (double)(n + 1) / (ll + 1); //interior points only, both ends excluded
            CGPoint bezPt = beakBezier.getPointAtFrac(frac);
            ThreeDeePoint pt = sidePtArr.get(n);
            // x follows the curve's y and z follows the curve's x; y is a straight blend, so with
            // 6 points the first lies 1/7 of the way from lastTopPt to the tip.
            pt.x = shadowTipPoint.x + bezPt.y * sclY;
            double initY = lastTopPt.y;
            pt.y = initY * (1 - frac) + shadowTipPoint.y * frac;
            pt.z = lastTopPt.z - bezPt.x * sclX;
            destArr.push(pt);
            pt.customLocate(trans);
        }
    }

    public boolean isOpening() {
        // Reads the counter's raw current value, so the beak counts as opening for as long as
        // momentum remains.
        return beakOpenMomentumCounter.currVal > 0;
    }
}
