/*
 * Builds and draws the ostrich head: circular forms loaded from the "O_ostrichHead" position set,
 * a stacked-disc eye and a mouth line. Setup shifts every form forward, hides the forms that serve
 * only as bridge control points, and precomputes a mirrored polyline of mouth points from a top
 * and a side Bezier view. Each customRender locates the forms and eye, then fills bridged shapes
 * between the forms, ending at a marker circle at the neck anchor. It then draws the mouth line
 * over them on the overlay. setPalette supplies the colors that those fills and the mouth line
 * read.
 */
package com.melneria.metamorphabet.mirror.Letters.O.ostrich.renderParts;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBridgeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.creature.StackedDiscEye;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;

public class OstrichHead3d extends OstrichLimb3d {

    private ObjPosSet objPosGuide;
    private int _baseColor, _mouthColor;
    private double _scl;
    StackedDiscEye eye;
    ThreeDeeTransform eyeTrans;
    Shape overlay;
    ThreeDeeCircle neckEndMarker;
    /**
     * Forward offset added to every form's x and to the eye's x.
     */
    double shiftX;
    /**
     * Holds 2 * NUM_MOUTH_POINTS points, ordered so that the two mirrored halves meet in the
     * middle, at the samples taken where frac is 1.
     */
    CustomArray<ThreeDeePoint> mouthLinePoints;
    final int NUM_MOUTH_POINTS = 24;

    // * uses
    // getForm("base")
    // getForm("beakBaseToTopTipJoint")
    // getForm("beakTopTipToBaseJoint")
    // getForm("beakTipTop")
    // getForm("btmBase")
    // getForm("beakBaseToBtmTipJoint")
    // getForm("beakBtmTipToBaseJoint")
    // getForm("beakTipBtm")
    // getForm("btmBaseToNeck")
    // getForm("neckToBtmBase")
    // * changes
    // hideForm("btmBaseToNeck")
    // hideForm("beakBaseToBtmTipJoint")
    // hideForm("neckToBtmBase")
    // hideForm("beakBaseToTopTipJoint")
    // hideForm("beakTopTipToBaseJoint")
    // hideForm("beakBtmTipToBaseJoint")


    public OstrichHead3d() {}
    public OstrichHead3d(ThreeDeePoint aPoint, ThreeDeePoint neckAnchor, double neckRad) {
        // Setup runs only for this exact class, so a subclass must call initializeOstrichHead3d
        // itself.
        if (getClass() == OstrichHead3d.class) {
            initializeOstrichHead3d(aPoint, neckAnchor, neckRad);
        }
    }
    protected void initializeOstrichHead3d(ThreeDeePoint aPoint, ThreeDeePoint neckAnchor, double neckRad) {
        super.initializeOstrichLimb3d(aPoint);
        double scl = 1.0;
        _scl = scl;
        shiftX = 3 * scl;
        // The guide is scaled before initForms, so the forms are created at that scale; scl is
        // fixed at 1.0 here.
        objPosGuide = DataManager.getObjPosSet("O_ostrichHead");
        objPosGuide.scale(scl);

        initForms(objPosGuide);

        // now apply a tweak, shifting forms forward
        int formCount = _forms.getLength();
        // Every form is moved after creation, so each guide position ends up shiftX (3) units
        // further along x.
        for (int n = 0; n < formCount; n++) {
            ThreeDeeCircle form = _forms.get(n);
            form.setAX(form.getAX() + shiftX);
        }

        ThreeDeeCircle baseForm = getForm("base");
        hideForm("btmBaseToNeck");
        hideForm("beakBaseToBtmTipJoint");
        hideForm("neckToBtmBase");
        hideForm("beakBaseToTopTipJoint");
        hideForm("beakTopTipToBaseJoint");
        hideForm("beakBtmTipToBaseJoint");
        // Marker circle at the neck's anchor with the neck's radius. It is the final target of the
        // lower bridge into the neck.
        neckEndMarker = new ThreeDeeCircle(neckAnchor, neckRad);
        eyeTrans = new ThreeDeeTransform();
        // The eye hangs from the base form's anchor. It is offset by shiftX to match the shifted
        // forms, and by the base radius in -y.
        eye = new StackedDiscEye(baseForm.anchorPoint, 16, 8, 5, 5);
        eye.setAX(0 * scl + shiftX);
        eye.setAZ(-2 * scl);
        eye.setAY(-baseForm.r);
        addFgClip(eye);
        overlay = new Shape();
        addFgClip(overlay);

        mouthLinePoints = new CustomArray<>();
        BezierGroup bezGroup = DataManager.getBezierGroup("O_ostrichMouth");
        BezierPath topBez = bezGroup.getPath("topView");
        BezierPath sideBez = bezGroup.getPath("sideView");
        // The side view is mirrored in x and read at 1 - frac, while the top view is read at frac;
        // the negated side value becomes each point's z.
        sideBez.scalePointsX(-1.0);
        double topScl = 2.25;
        double xOff = 10.0;
        // Each sample yields a point and its mirror across y. The mirror is pushed to the end and
        // the original is inserted at the front, so after n = 1 the array is [m1, m0, o0, o1], and
        // at the end it runs m23 … m0, o0 … o23.
        for (int n = 0; n < NUM_MOUTH_POINTS; n++) {
            double frac = 1 - (double)n / (NUM_MOUTH_POINTS - 1);
            CGPoint topPt = topBez.getPointAtFrac(frac);
            double sideVal = -sideBez.getYForXFrac(1 - frac);
            // topScl 2.25 scales the top-view outline, and xOff 10 moves it forward along x.
            ThreeDeePoint mouthPt = new ThreeDeePoint(anchorPoint, topPt.x * topScl + xOff, topPt.y * topScl, sideVal);
            ThreeDeePoint oppMouthPt = new ThreeDeePoint(anchorPoint, topPt.x * topScl + xOff, -topPt.y * topScl, sideVal);
            mouthLinePoints.push(oppMouthPt);
            mouthLinePoints.splice(0, 0, new ThreeDeePoint[]{mouthPt});
        }
    }
    public CustomArray<ThreeDeeCircle> getShadowSources() {
        // Returns the two lower forms in an array built on each call.
        return new CustomArray<>(new ThreeDeeCircle[]{getForm("btmBase"), getForm("beakBaseToBtmTipJoint")});
    }
    public void customRender(ThreeDeeTransform trans) {
        // The neck marker is located first because the last bridge ends at it.
        neckEndMarker.customLocate(trans);
        neckEndMarker.render();
        renderForms(trans);
        // The eye is located with the head transform but rendered with a copy of it turned -PI/2
        // about Z.
        eyeTrans.matchTransform(trans);
        eyeTrans.insertRotation(Globals.roteZ(-Math.PI / 2));
        eye.customLocate(trans);
        eye.customRender(eyeTrans);
        updateDepths();
        Graphics g = graphics;
        g.clear();
        // beginFill comes before each bridge, so every bridge drawn on the cleared graphics is
        // filled with _baseColor.
        g.beginFill(_baseColor);
        ThreeDeeBridgeUtil.bridgeCircleToCircleWithControls(g, getForm("base"), getForm("beakBaseToTopTipJoint"), getForm("beakTopTipToBaseJoint"), getForm("beakTipTop"));
        g.beginFill(_baseColor);
        ThreeDeeBridgeUtil.bridgeCircleToCircleWithControls(g, getForm("btmBase"), getForm("beakBaseToBtmTipJoint"), getForm("beakBtmTipToBaseJoint"), getForm("beakTipBtm"));
        g.beginFill(_baseColor);
        ThreeDeeBridgeUtil.bridgeCircleToCircleSimple(g, getForm("base"), getForm("btmBase"));
        g.beginFill(_baseColor);
        ThreeDeeBridgeUtil.bridgeCircleToCircleWithControls(g, getForm("btmBase"), getForm("btmBaseToNeck"), getForm("neckToBtmBase"), neckEndMarker);
        double tipDepth = getForm("beakTipBtm").getDepth();
        int length = mouthLinePoints.getLength();
        for (int n = 0; n < length; n++) {
            ThreeDeePoint pt = mouthLinePoints.get(n);
            // Mouth points are located with the same transform as the forms, so their depths can
            // be compared with tipDepth.
            pt.customLocate(trans);
        }
        overlay.graphics.clear();
        int lw = 1;
        // ll = floor(28.8) = 28 segments and threshIndx = floor(19.2) = 19. Segments 0 to 18 are
        // always drawn. Segments 19 to 27 join points 19 to 28, where the halves meet, and are
        // drawn only when both ends have a depth greater than tipDepth. The highest index read is
        // 28, within the 48 points.
        int ll = Globals.floor(NUM_MOUTH_POINTS * 1.2);
        int threshIndx = Globals.floor(NUM_MOUTH_POINTS / 1.25);
        for (int n = 0; n < ll; n++) {
            ThreeDeePoint ptA = mouthLinePoints.get(n), ptB = mouthLinePoints.get(n + 1);
            if (n < threshIndx || (ptA.depth > tipDepth && ptB.depth > tipDepth)) {
                ThreeDeeDrawUtil.drawLine(overlay.graphics, ptA, ptB, lw, _mouthColor);
            }
        }
    }

    public void setPalette(int baseColr, int mouthColr, int eyeBase, int eyeGleam) {
        // The two colors are stored for the bridge fills and mouth line in customRender; the forms
        // and eye are colored right away.
        _baseColor = baseColr;
        _mouthColor = mouthColr;
        int length = _forms.getLength();
        for (int n = 0; n < length; n++) {
            ThreeDeeCircle form = _forms.get(n);
            form.setColor(_baseColor);
        }
        eye.setColors(eyeBase, eyeGleam);
    }

}
