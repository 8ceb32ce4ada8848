/*
 * Builds a beard from a group of curves, one fuzz strand per curve, held in a depth-sorted
 * container. Each strand gets its radius from the label of the first point, and its color from a
 * blend of two colors based on its starting height. Its depth alias also comes from that height.
 * After construction, step feeds free touches into the fuzz physics, drives a rustle sound and
 * counts steps that had motion. render draws the strands, and beginGrow starts the growth set up
 * at the end of construction.
 */
package com.melneria.metamorphabet.mirror.Letters.B;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthAlias;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzAttachmentPoint;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzGroup;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzModel;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzRenderBezier;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.touch.TouchManager;

public class Beard extends DepthContainer {

    private CustomArray<DepthAlias> _depthAlii;

    FuzzGroup fuzzHandler;
    /**
     * Counts calls to step with any motion, not separate touches.
     */
    public int totalIntCount;

    /**
     * Minimum level passed with the rustle sound on every step.
     */
    private final double TOTAL_MOTION_SOUND_THRESH = .01;

    public Beard() {
    }
    public Beard(BezierGroup bezierArr, int hiColr, int lowColr) {
        // Initialization runs only for exactly Beard; a subclass must call initializeBeard itself.
        if (this.getClass() == Beard.class) {
            this.initializeBeard(bezierArr, hiColr, lowColr);
        }
    }

    protected void initializeBeard(BezierGroup bezierArr, int hiColr, int lowColr) {
        super.initializeDepthContainer();
        fuzzHandler = new FuzzGroup();

        _depthAlii = new CustomArray<DepthAlias>();

        CustomArray<BezierPath> paths = bezierArr.getPaths();
        int ll = paths.getLength();
        if (Globals.iPadEquivalent <= 2) { }
        // On devices with iPadEquivalent of 2 or less, the default circle resolution is halved
        // while strands are built and set back to 1 after the loop.
        if (Globals.iPadEquivalent <= 2) { Graphics.setDefaultCircleResolution(.5); }
        for (int n = 0; n < ll; n ++) {
            BezierPath path = paths.get(n);

            double defaultR = 15;
            String lbl = path.getPoints().get(0).label;
            // a non-numeric or empty label falls back to the default radius
            double overrideR = Double.NaN;
            if (lbl.length() > 0) {
                try { overrideR = Double.parseDouble(lbl); } catch (NumberFormatException e) { overrideR = Double.NaN; }
            }
            // Example: label "22" gives radius 22, while "" or "abc" gives 15.
            double radius = (lbl.length() > 0 && !Double.isNaN(overrideR)) ? overrideR : defaultR;

            CGPoint pathInitPt = path.getPointAtFrac(0);
            // The blend factor rises with start y: y = 0 gives .25 and y = 400 gives .75.
            int colr = ColorTools.blend(hiColr, lowColr, .25 + pathInitPt.y / 800);
            FuzzModel model = new FuzzModel(path);
            FuzzAttachmentPoint attachmentPoint = new FuzzAttachmentPoint();
            FuzzRenderBezier fuzzRender = new FuzzRenderBezier(radius, colr, 12, false, true);
            model.setDefaultPhysics();
            attachmentPoint.init2dSimple(pathInitPt);

            fuzzHandler.addFuzz(model, fuzzRender, attachmentPoint);
            // Depth is the negated start y, so once updateDepths runs the strands are ordered by
            // starting height.
            DepthAlias depthAlias = new DepthAlias(-pathInitPt.y);
            _depthAlii.push(depthAlias);
            this.addPart(fuzzRender, depthAlias);
        }
        if (Globals.iPadEquivalent <= 2) { Graphics.setDefaultCircleResolution(1); }

        totalIntCount = 0;
        // Auto-growth is set up only after all strands are added; beginGrow starts it later from a
        // given point.
        fuzzHandler.configAutoGrow(200, 10);
        this.updateDepths();
    }
    public void setTouchActive(boolean boo) {
        fuzzHandler.setTouchActive(boo);
    }
    public void beginGrow(CGPoint locusCoords) {
        fuzzHandler.beginAutoGrow(locusCoords);
    }
    public void step() {
        double totalMotion = fuzzHandler.step(TouchManager.getFreeTouches(), this, true);

        // The sound level is twice the motion clamped to 0 to 1, so a motion of .25 plays at .5
        // and .5 or more plays at full level.
        Globals.rollingSoundWithThreshold("beard.rustle", Globals.zeroToOne(totalMotion * 2), TOTAL_MOTION_SOUND_THRESH);
        if (totalMotion > 0) {
            totalIntCount ++;
        }
    }
    public int getInteractionCount() {
        return totalIntCount;
    }
    public void render() {
        fuzzHandler.render();
    }
}
