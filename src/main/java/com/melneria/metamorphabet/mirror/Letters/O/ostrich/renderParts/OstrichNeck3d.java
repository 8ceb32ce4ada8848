/*
 * Draws an ostrich neck as two curvable sleeves, a short dark base and a long light upper part,
 * joined by a dome cap. Initialization samples two width profiles into a per-sample radius and
 * sideways offset. updateRender rebuilds a bezier from node positions, samples NUM_NECK_POINTS
 * points and angles, and places each sleeve segment off the curve along its normal. The two
 * sleeves overlap by two samples where they meet. setColors and the getters rely on initialization
 * having run.
 */
package com.melneria.metamorphabet.mirror.Letters.O.ostrich.renderParts;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDome;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeSystem;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeCurvableSleeveSphere;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointAngleBatch;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class OstrichNeck3d {

    ThreeDeeCurvableSleeveSphere neckFormLight, neckFormDark;
    ThreeDeeDome neckCap;
    int NUM_NECK_POINTS;

    private int numLightPoints, numDarkPoints;

    private FloatArray neckOffsets, neckRads;

    BezierPath neckBezier;
    private BezierPointAngleBatch bezierBatch;

    /**
     * Fraction of the samples given to the dark base section.
     */
    final double neckFormThreshProg = 0.15;

    public OstrichNeck3d() {}
    public OstrichNeck3d(ThreeDeePoint aPt, int numNodes) {
        if (getClass() == OstrichNeck3d.class) {
            this.initializeOstrichNeck3d(aPt, numNodes);
        }
    }
    protected void initializeOstrichNeck3d(ThreeDeePoint aPt, int numNodes) {
        NUM_NECK_POINTS = 48;
        // Smaller phones use 24 samples instead of 48, which halves the sleeve segments.
        if (Globals.isPhoneOrPod && Globals.iPadEquivalent <=2) { NUM_NECK_POINTS = 24; }

        neckBezier = NodeSystem.getEmptyBezierPathForNumNodes(numNodes);

        BezierPath neckWidthBackBez = DataManager.getBezierPath("O_ostrichNeck", "back");
        BezierPath neckWidthFrontBez = DataManager.getBezierPath("O_ostrichNeck", "front");

        neckWidthBackBez.zeroX();
        neckWidthFrontBez.zeroX();

        double widthScale = 0.5;
        // Halves the profile widths, which are stored as y values.
        neckWidthBackBez.scalePointsY(widthScale);
        neckWidthFrontBez.scalePointsY(widthScale);

        neckOffsets = new FloatArray();
        neckRads = new FloatArray();
        // frac runs from 0 to 1. The two profile edges give a radius equal to their gap and an
        // offset equal to their negated midpoint. For example, edges at 2 and 8 give radius 6 and
        // offset -5.
        for (int n = 0; n < NUM_NECK_POINTS; n++) {
            double frac = (double)n/(NUM_NECK_POINTS -1);
            double xA = neckWidthBackBez.getYForXFrac(frac);
            double xB = neckWidthFrontBez.getYForXFrac(frac);
            neckRads.set(n, Math.abs(xB - xA));
            neckOffsets.set(n, -(xA + xB)/2);
        }
        // With 48 samples, numDarkPoints is floor(7.2) = 7 and numLightPoints is 42. Dark uses
        // samples 0 through 7 and light uses samples 6 through 47, so the sections overlap at 6
        // and 7. With 24 samples the values are 3 and 22.
        numDarkPoints = Globals.floor(NUM_NECK_POINTS * neckFormThreshProg);
        numLightPoints = NUM_NECK_POINTS - numDarkPoints + 1;
        neckFormDark = new ThreeDeeCurvableSleeveSphere(aPt, numDarkPoints + 1, false);
        for (int n = 0; n < numDarkPoints + 1; n++) {
            neckFormDark.setSegRad(n, neckRads.get(n));
        }

        neckFormLight = new ThreeDeeCurvableSleeveSphere(aPt, numLightPoints, false);
        for (int n = 0; n < numLightPoints; n++) {
            // The light radius index is numDarkPoints - 1 + n, which matches the sample index used
            // for its position in updateRender.
            neckFormLight.setSegRad(n, neckRads.get(NUM_NECK_POINTS - numLightPoints + n));
        }

        // The cap sits on the first light segment with the radius of sample numDarkPoints,
        // covering the seam.
        neckCap = new ThreeDeeDome(neckFormLight.getSegPoint(0), neckRads.get(numDarkPoints));

        bezierBatch = new BezierPointAngleBatch(NUM_NECK_POINTS, true);
    }

    public void updateRender(ThreeDeeTransform trans, CustomArray neckNodes, double headAng) {
        NodeSystem.updateBezierPathFromNodeArray(neckBezier, neckNodes);

        // Samples the rebuilt curve once per frame; both loops below read from this batch.
        bezierBatch.processPointsAndAngles(neckBezier);
        for (int n = 0; n < numDarkPoints + 1; n++) {
            PointAnglePair ptAng = bezierBatch.getPointAngle(n);
            // Each segment is the curve point pushed by its offset at the curve angle plus 90
            // degrees, so it shifts perpendicular to the neck.
            neckFormDark.setSegPos(n, Point2d.add( ptAng.pt, Point2d.makeWithLengthAndAng(neckOffsets.get(n), ptAng.ang + Math.PI/2)));
        }
        double neckBaseAng = 0;
        for (int n = 0; n < numLightPoints; n++) {
            double frac = (double)(numDarkPoints + n - 1)/(NUM_NECK_POINTS -1);
            PointAnglePair ptAng = bezierBatch.getPointAngle(numDarkPoints + n - 1);
            neckFormLight.setSegPos(n, Point2d.add( ptAng.pt, Point2d.makeWithLengthAndAng(neckOffsets.get(numDarkPoints + n - 1), ptAng.ang + Math.PI/2)));

            // (frac - 0.5)*2 is zero or below for the lower half of the neck, so only the upper
            // half tilts, easing in toward the tip.
            double tiltFrac = Curves.easeIn(Globals.zeroToOne((frac - 0.5)*2));
            ThreeDeePoint endSeg = neckFormLight.getSegPoint(numLightPoints -1);
            ThreeDeePoint segAnchor = neckFormLight.getSegPoint(n);
            double dist = Globals.pyt(endSeg.x - segAnchor.x, endSeg.z - segAnchor.z);
            // Lifts y by sin(headAng) times the horizontal distance to the tip segment, scaled by
            // tiltFrac.
            segAnchor.y = Math.sin(headAng)* dist * tiltFrac;

            // Curve angle at the seam, used below to turn the cap.
            if (n == 0) { neckBaseAng = ptAng.ang; }
        }
        neckFormDark.customLocate(trans);
        neckFormDark.customRender(trans);

        neckFormLight.customLocate(trans);
        neckFormLight.customRender(trans);

        neckCap.customLocate(trans);
        // Works on the shared temp transform so trans itself is left unchanged for the caller; the
        // temp copy is only meaningful during this call.
        Globals.tempThreeDeeTransform.matchTransform(trans);
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(neckBaseAng));
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(-Math.PI/8));
        neckCap.customRender(Globals.tempThreeDeeTransform);
    }

    public void setColors(int lightColorRoot, int lightColorEnd, int darkColor) {
        for (int n = 0; n < numLightPoints - 1; n++) {
            // Colors indices 0 through numLightPoints-2. The first tenth keeps the root color, and
            // the rest eases out toward the end color. With 42 light points, n=0 gives frac 0 and
            // n=40 gives frac 1.
            double frac = Globals.zeroToOne((((double)n /(numLightPoints -2)) - 0.1)/0.9);
            neckFormLight.setSegColor(n, ColorTools.blend(lightColorRoot, lightColorEnd, Curves.easeOut(frac)));
        }
        neckFormDark.setColor(darkColor);
        // The cap's two colors match the dark base and the root of the light section.
        neckCap.setColors(darkColor, lightColorRoot);
    }

    public ThreeDeeCurvableSleeveSphere getBaseSection() {
        return neckFormDark;
    }
    public ThreeDeeCurvableSleeveSphere getEndSection() {
        return neckFormLight;
    }
    public ThreeDeeDome getSectionJoint() {
        return neckCap;
    }
    public ThreeDeePoint getEndPoint() {
        // The tip of the neck is the last light segment.
        return neckFormLight.getSegPoint(numLightPoints -1);
    }
    public double getEndRad() { return neckFormLight.getSegRad(numLightPoints -1);}
}
