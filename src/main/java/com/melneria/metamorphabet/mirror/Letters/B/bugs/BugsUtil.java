/*
 * Builds the full set of streaming bugs and supplies shared helpers for wings and colours.
 * generateAllBugs walks a fixed list of form classes three times. Each form is built at the same
 * 3D point, paired with a fresh StreamingBugModel and wrapped in a StreamingBug. The wing helpers
 * load a named bezier path from DataManager, move and scale it, and attach a BugWingSet to a
 * container. getPalette draws named sub-palettes at random, re-drawing so that linked parts never
 * share one.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.forms.BugForm;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.forms.BugFormBee;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.forms.BugFormButterfly;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.forms.BugFormDragon;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.forms.BugFormGnat;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.forms.BugFormMosquito;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.forms.BugFormSimple;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.forms.BugFormWasp;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.forms.BugWingSet;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class BugsUtil {

    /**
     * Only a direct BugsUtil instance runs initializeBugsUtil here; a subclass instance skips it,
     * so any subclass needing that setup must call it itself.
     */
    public BugsUtil() {
        if (getClass() == BugsUtil.class) {
            initializeBugsUtil();
        }
    }

    protected void initializeBugsUtil() {}

    /**
     * Returns 51 bugs, because the 17-entry class list is walked 3 times in order. For example,
     * gnats appear 6 times per cycle and 18 times overall, and the dragon closes each cycle.
     */
    public static CustomArray<StreamingBug> generateAllBugs(ThreeDeePoint aPt, int bgColr, int dimColr) {
        BugForm newBugForm;
        CustomArray<StreamingBug> rtnArr = new CustomArray<StreamingBug>();
        CustomArray<Object> bugClasses = new CustomArray<Object>(BugFormBee.class, BugFormGnat.class, BugFormSimple.class, BugFormButterfly.class, BugFormGnat.class, BugFormWasp.class, BugFormMosquito.class, BugFormGnat.class, BugFormBee.class, BugFormGnat.class, BugFormSimple.class, BugFormButterfly.class, BugFormGnat.class, BugFormWasp.class, BugFormMosquito.class, BugFormGnat.class, BugFormDragon.class);
        int numCycles = 3;
        StreamingBugModel newBugModel;
        newBugForm = null;
        for (int n = 0; n < numCycles; n++) {
            int bugCount = bugClasses.getLength();
            for (int i = 0; i < bugCount; i++) {
                Object bugClass = bugClasses.get(i);
                newBugModel = new StreamingBugModel();

                if (bugClass == BugFormBee.class) {
                     newBugForm = new BugFormBee(aPt, bgColr);
                }
                 else if (bugClass == BugFormButterfly.class) {
                     newBugForm = new BugFormButterfly(aPt, bgColr);
                }
                 else if (bugClass == BugFormDragon.class) {
                     newBugForm = new BugFormDragon(aPt, bgColr);
                }
                 else if (bugClass == BugFormGnat.class) {
                     newBugForm = new BugFormGnat(aPt, bgColr);
                }
                 else if (bugClass == BugFormMosquito.class) {
                     newBugForm = new BugFormMosquito(aPt, bgColr);
                }
                 else if (bugClass == BugFormSimple.class) {
                     newBugForm = new BugFormSimple(aPt, bgColr);
                }
                 else if (bugClass == BugFormWasp.class) {
                     newBugForm = new BugFormWasp(aPt, bgColr);
                }
                newBugForm.setModel(newBugModel);
                newBugForm.init(dimColr);
                // Butterfly models get ButterflyUtil.TIP_Y (π/4), which StreamingBugModel inserts
                // as an extra Y rotation in every facing transform it builds.
                if (newBugForm.isButterfly()) {
                    newBugModel.setTipY(ButterflyUtil.TIP_Y);
                }
                rtnArr.push(new StreamingBug(newBugModel, newBugForm));
            }
        }
        return rtnArr;
    }

    /**
     * StreamingBugModel multiplies its step count by this rate, so after 10 steps the flap
     * oscillation value is 1.5.
     */
    public static final double FLAP_OSC_RATE = 0.15;
    public static final double WING_BEZIER_SCALE = 0.067;
    /**
     * Works on the cloneThis result of the named B_bugWings path. A given pathOffset is moved to
     * the origin; otherwise the point labelled base is. Points are then scaled by 0.067, so one
     * 150 units from the origin ends 10.05 away.
     */
    public static BezierPath prepWingPath(String pathName, Vector2d pathOffset) {
        BezierPath path = DataManager.getWeightedBezierPath("B_bugWings", pathName).cloneThis();
        if (pathOffset != null) {

            path.shiftPoints(- pathOffset.x, - pathOffset.y);
        }
         else {
            BezierPathPoint firstPt = path.getPointByLabel("base");
            path.shiftPoints(- firstPt.x, - firstPt.y);
        }
        path.scalePoints(WING_BEZIER_SCALE);
        return path;
    }
    public static BugWingSet getWingSet(ThreeDeePoint aPt, String pathName, double scl, double xOff, int bgOffset, Vector2d pathOffset, double alph, DepthContainer hostClip, double distroMod) {
        BezierPath path = prepWingPath(pathName, pathOffset);

        BugWingSet wingSet = new BugWingSet(aPt, path, scl, xOff, distroMod);
        wingSet.setAlpha(alph);
        wingSet.addToParent(hostClip, bgOffset);
        return wingSet;
    }

    /**
     * Head is drawn first, body must differ from head, and tail and wings must each differ from
     * body. Tail and wings may still match head or each other. Body takes the dark shade, the
     * other parts the light one.
     */
    public static Palette getPalette(boolean isButterfly, CustomArray palNames, Palette srcPal, int gogglesColr) {

        Palette headPal = getRandomPalette(null, palNames, srcPal);
        Palette bodyPal = getRandomPalette(headPal, palNames, srcPal);
        Palette tailPal = getRandomPalette(bodyPal, palNames, srcPal);
        Palette wingsPal = getRandomPalette(bodyPal, palNames, srcPal);

        Palette pal = new Palette();
        pal.addColor("body", bodyPal.getColor("dark"));
        pal.addColor("head", headPal.getColor("light"));
        pal.addColor("tail", tailPal.getColor("light"));
        pal.addColor("wings", wingsPal.getColor("light"));
        // Butterfly wing colours are chained: A differs from wings, B from A, and C from B.
        // Goggles take base and rim from a sub-palette other than the head's, and the lens is the
        // fixed gogglesColr.
        if (isButterfly) {
            Palette wingsPalA = getRandomPalette(wingsPal, palNames, srcPal);
            Palette wingsPalB = getRandomPalette(wingsPalA, palNames, srcPal);
            Palette wingsPalC = getRandomPalette(wingsPalB, palNames, srcPal);

            pal.addColor("wingsA", wingsPalA.getColor("light"));
            pal.addColor("wingsB", wingsPalB.getColor("light"));
            pal.addColor("wingsC", wingsPalC.getColor("light"));

            Palette gogglesPalette = getRandomPalette(headPal, palNames, srcPal);
            pal.addColor("goggles.base", gogglesPalette.getColor("dark"));
            pal.addColor("goggles.rim", gogglesPalette.getColor("light"));
            pal.addColor("goggles.lens", gogglesColr);
        }
        return pal;
    }
    /**
     * Looks up a random name from palNames in srcPal and re-draws while the result is the same
     * object as donRepeat. A null donRepeat accepts the first draw.
     */
    private static Palette getRandomPalette(Palette donRepeat, CustomArray palNames, Palette srcPal) {
        Palette retPal = srcPal.getPalette(ShortCuts.getRandomFromArray(palNames));
        while (retPal == donRepeat) {
            retPal = srcPal.getPalette(ShortCuts.getRandomFromArray(palNames));
        }
        return retPal;
    }

}
