/*
 * Builds a 3D car headlight from a bezier outline, a surface profile and a palette. The outline is
 * sampled, mirrored and joined into one loop of front points, flattened onto a plane and moved 35
 * along z; each front point gets a back partner whose x comes from the surface profile. A ribbed
 * side joins the two loops, a loose shape caps the front, and a disc sits in front as the lamp.
 * setFlashStrength recolours the lamp between the dim and bright palette colours, and customRender
 * locates the shared points before redrawing every piece.
 */
package com.melneria.metamorphabet.mirror.Letters.C.car;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class CarHeadlight extends ThreeDeePart {

    private RibbedSide ribs;
    private ThreeDeeLooseShape frontShape;
    private ThreeDeeDisc lampDisc;

    private CustomArray<ThreeDeePoint> allPoints;

    private int _dimLightColor;
    private int _brightLightColor;

    public CarHeadlight() {
    }

    public CarHeadlight(ThreeDeePoint aPt, BezierPath outlineShape, BezierPath surfacePath, Palette pal) {
        // Only an exact CarHeadlight initialises here; a subclass skips this and must call
        // initializeCarHeadlight itself.
        if (getClass() == CarHeadlight.class) {
            initializeCarHeadlight(aPt, outlineShape, surfacePath, pal);
        }
    }

    protected void initializeCarHeadlight(ThreeDeePoint aPt, BezierPath outlineShape, BezierPath surfacePath, Palette pal) {
        super.initializeThreeDeePart(aPt);

        double lampThrustX = 0;

        double lampOffsetZ = 35;

        CustomArray<ThreeDeePoint> frontPtsA = ThreeDeeUtil.getShapePointsFromBezierPath(anchorPoint, outlineShape, 5, Vector3D.Y_AXIS, Vector3D.Z_AXIS, false, true);
        // The outline is mirrored in place to sample the other half, then mirrored back on the
        // next lines so the caller's path ends unchanged.
        outlineShape.scalePointsX(-1);
        CustomArray<ThreeDeePoint> frontPtsB = ThreeDeeUtil.getShapePointsFromBezierPath(anchorPoint, outlineShape, 5, Vector3D.Y_AXIS, Vector3D.Z_AXIS, false, true);
        // Reversing the mirrored half lets the concatenation continue around the outline rather
        // than jumping back to its start.
        frontPtsB.reverse();
        outlineShape.scalePointsX(-1);

        CustomArray<ThreeDeePoint> frontPts = new CustomArray<ThreeDeePoint>().concat(frontPtsA, frontPtsB);
        CustomArray<ThreeDeePoint> backPts = new CustomArray<ThreeDeePoint>();
        int frontCount = frontPts.getLength();
        // Each front point is mutated in place, so frontPts and backPts stay index-aligned:
        // backPts[i] keeps y and z of frontPts[i] and takes x from the surface path at that z,
        // negated.
        for (int i = 0; i < frontCount; i++) {
            ThreeDeePoint pt = frontPts.get(i);
            pt.z += lampOffsetZ;
            pt.x = lampThrustX;
            ThreeDeePoint backPt = new ThreeDeePoint(anchorPoint, -surfacePath.getYForX(pt.z), pt.y, pt.z);
            backPts.push(backPt);
        }
        ribs = new RibbedSide(frontPts, backPts);
        ribs.setOneSided(true);
        ribs.setColor(pal.getColor("side"));
        addBgClip(ribs);

        // customRender locates these points before the ribs and front shape draw from them.
        allPoints = new CustomArray<ThreeDeePoint>().concat(frontPts, backPts);

        frontShape = new ThreeDeeLooseShape(frontPts);
        frontShape.setColor(pal.getColor("front"));
        addFgClip(frontShape);

        _dimLightColor = pal.getColor("light.dim");
        _brightLightColor = pal.getColor("light.bright");

        lampDisc = new ThreeDeeDisc(anchorPoint, 30, Globals.axisX(1));
        lampDisc.setColor(_dimLightColor);
        addFgClip(lampDisc);
        lampDisc.setAX(lampThrustX);
        // With lampOffsetZ at 35 the disc centre lands at z = 80, 45 beyond the shifted outline's
        // reference.
        lampDisc.setAZ(45 + lampOffsetZ);
    }

    public void setFlashStrength(double val) {
        int colr;
        // Exact 0 and 1 skip blending; any other value blends, e.g. 0.5 gives the midpoint of dim
        // and bright.
        if (val == 0) colr = _dimLightColor;
        else if (val == 1) colr = _brightLightColor;
        else colr = ColorTools.blend(_dimLightColor, _brightLightColor, val);
        // setColor is called only when the colour actually changes.
        if (colr != lampDisc.getColor(0)) lampDisc.setColor(colr);
    }

    public void customRender(ThreeDeeTransform trans) {
        int ptCount = allPoints.getLength();
        for (int i = 0; i < ptCount; i++) {
            ThreeDeePoint pt = allPoints.get(i);
            pt.customLocate(trans);
        }
        // Must run after the point loop, since the ribs and front shape draw from the freshly
        // located points.
        ribs.updateRender(false);
        frontShape.drawShape();
        lampDisc.customLocate(trans);
        lampDisc.customRender(trans);
    }
}
