/*
 * Builds and animates a caterpillar head as a 3D part with a base circle, two goggle lenses joined
 * by a strap line, two antennae, and a scarf hung behind. The constructor creates every piece
 * once. Each frame, stepMotion updates the wiggle state and the scarf physics, and customRender
 * then draws everything. customRender overwrites the shared Globals.tempThreeDeeTransform with the
 * caller's transform plus a fixed head tilt, and reuses it for the base, antenna stalks and tips.
 * The lenses use a per-eye copy of it, and the scarf is drawn last from its own anchor.
 */
package com.melneria.metamorphabet.mirror.Letters.C.caterpillar;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.LineScaleMode;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class CaterpillarHead extends ThreeDeePart {



    private static final double GLINT_RAD = 3.5;
    private static final double EYE_EXT = 4;
    private static final double EYE_RAD = 11;
    /**
     * Unlike the other sizes this is never multiplied by scl, so the lens join offset stays the
     * same at every scale, and the strap width depends only on depth.
     */
    private final double JOIN_RAD = 5;
    private static final double HEAD_RAD = 34;
    private static final double ANTENNA_WEIGHT = 5;
    private static final double ANTENNA_RAD = 6;

    private double _antennaWeight;

    CaterpillarScarf scarf;
    ThreeDeePoint scarfAnchor;

    ThreeDeeCircle _base;
    private int goggleBaseColor;
    private ThreeDeeTransform _headTrans, workTransform;
    private CustomArray<CaterpillarGoggleLens> _lenses;
    private CustomArray<ThreeDeePoint> _lensJoinPoints;
    private Shape _lensJoin;
    private CustomArray<ThreeDeeCircle> _antennaTips;
    private double _wiggleStrength, _wiggleOsc;
    private ThreeDeePoint antennaBase;
    private int antennaColor;
    private CustomArray<ThreeDeePoint> _antennaCurvePoints;
    private CustomArray<com.melneria.metamorphabet.custom.ThreeDeeTransform> _eyeTransforms;

    public CaterpillarHead() {
    }





    /**
     * The class check means a subclass skips initialization here and must call
     * initializeCaterpillarHead itself.
     */
    public CaterpillarHead(ThreeDeePoint aPt, double scl, Palette pal) {
        if (getClass() == CaterpillarHead.class) { initializeCaterpillarHead(aPt, scl, pal); }
    }
    protected void initializeCaterpillarHead(ThreeDeePoint aPt, double scl, Palette pal) {
        super.initializeThreeDeePart(aPt);

        // Places the scarf anchor behind the head centre along negative z at 0.9 of the scaled
        // head radius, for example -30.6 when scl is 1.
        scarfAnchor = new ThreeDeePoint(anchorPoint, 0, 0, -HEAD_RAD * scl * 0.9);
        scarf = new CaterpillarScarf(scarfAnchor, pal.getColor("scarf"));
        addBgClip(scarf);

        ThreeDeeCircle antennaTip, baseCirc;


        int baseColr = pal.getColor("base");


        baseCirc = new ThreeDeeCircle(anchorPoint, HEAD_RAD * scl);
        baseCirc.setColor(baseColr);
        addBgClip(baseCirc);
        _base = baseCirc;

        double antennaExtScl = 0.9;

        _antennaWeight = ANTENNA_WEIGHT * scl;
        antennaColor = baseColr;

        Palette gogglePal = pal.getPalette("goggles");
        goggleBaseColor = gogglePal.getColor("base");
        double lensMag, ang;

        _headTrans = new ThreeDeeTransform();
        // This fixed tilt is stored rather than applied here; customRender inserts it after the
        // caller's transform on every frame.
        _headTrans.pushRotation(Globals.roteY(Math.PI * 0.125));
        _headTrans.pushRotation(Globals.roteZ(-0.0625 * Math.PI));
        _headTrans.pushRotation(Globals.roteX(Math.PI / 9));

        _lenses = new CustomArray<CaterpillarGoggleLens>();
        _lensJoinPoints = new CustomArray<ThreeDeePoint>();

        _antennaTips = new CustomArray<ThreeDeeCircle>();
        _antennaCurvePoints = new CustomArray<ThreeDeePoint>();

        int n;
        antennaBase = new ThreeDeePoint(anchorPoint, 0, 0, 8.5 * scl);

        _eyeTransforms = new CustomArray<ThreeDeeTransform>();
        _lensJoin = new Shape();
        addFgClip(_lensJoin);
        // The two passes differ only in lens magnification (1.1 and then 1.03) and in the
        // Globals.binDir(n) factor. That factor sets the join point offset, the eye rotation and
        // the antenna y position.
        for (n = 0; n < 2; n++) {
          if (n == 0) {
            lensMag = 1.1;
          } else {
            lensMag = 1.03;
          }
          // At scl 1 the first lens gets radius 11 * 1.1 = 12.1 and extension 4 * 1.1 = 4.4.
          CaterpillarGoggleLens lns = new CaterpillarGoggleLens(anchorPoint, EYE_RAD * scl * lensMag, EYE_EXT * scl * lensMag);
          // The join point hangs off the lens anchor, so it moves with the lens once the eye
          // transform locates the lens.
          ThreeDeePoint joinPoint = new ThreeDeePoint(lns.anchorPoint, JOIN_RAD, -JOIN_RAD * 2 * Globals.binDir(n));
          _lensJoinPoints.push(joinPoint);
          lns.setColors(goggleBaseColor, gogglePal.getColor("rim"), gogglePal.getColor("lens"));
          ang = 0.36959913571644626 * Globals.binDir(n);
          // Pushes the lens out along x to the head radius, so the eye rotation swings it around
          // the head surface.
          lns.setAX(HEAD_RAD * scl);
          _eyeTransforms.push(new ThreeDeeTransform(Globals.roteZ(ang)));
          _lenses.push(lns);
          addFgClip(lns);




          antennaTip = new ThreeDeeCircle(anchorPoint, ANTENNA_RAD * scl);
          antennaTip.setColor(antennaColor);
          addFgClip(antennaTip);
          _antennaTips.push(antennaTip);
          // At scl 1 the tip sits at x = 0.7 * 34 * 0.9 = 21.42 and z = 1.75 * 34 * 0.9 = 53.55.
          antennaTip.setAX(0.7 * HEAD_RAD * scl * antennaExtScl);
          antennaTip.setAY(0.7 * HEAD_RAD * scl * Globals.binDir(n) * antennaExtScl);
          antennaTip.setAZ(1.75 * HEAD_RAD * scl * antennaExtScl);
          // Stores the rest position. customRender rebuilds the tip each frame from ix, iy and iz
          // plus offsets, so the offsets never add up across frames.
          antennaTip.anchorPoint.fuseInitCoords();

          ThreeDeePoint antPt = new ThreeDeePoint(anchorPoint);
          _antennaCurvePoints.push(antPt);
          // The curve control point sits behind the head at x = -34 * 0.8 * 0.9 = -24.48 (scl 1).
          // Its y and z are 0.72 of the tip's, for example z = 38.556.
          antPt.x = -HEAD_RAD * 0.8 * scl * antennaExtScl;
          antPt.y = antennaTip.getAY() * 0.8 * antennaExtScl;
          antPt.z = antennaTip.getAZ() * 0.8 * antennaExtScl;
        }

        graphics.numCurvePoints = 13;


        workTransform = new ThreeDeeTransform();

        _wiggleStrength = 0;
        _wiggleOsc = 0;
    }
    /**
     * touchProg replaces the wiggle amplitude outright rather than easing toward it. The phase
     * advances a fixed 0.3 per call, so wiggle speed follows the call rate.
     */
    public void stepMotion(double touchProg, CGPoint centerVel) {
        _wiggleStrength = touchProg;
        _wiggleOsc += 0.3;
        scarf.step(centerVel);
    }
    public void customRender(ThreeDeeTransform trans, CGPoint antennaBounce) {
        // The global temp transform is shared, so it must be rebuilt here before any piece of the
        // head is located with it.
        Globals.tempThreeDeeTransform.matchTransform(trans);
        Globals.tempThreeDeeTransform.insertTransform(_headTrans);

        _base.customLocate(Globals.tempThreeDeeTransform);
        _base.customRender(Globals.tempThreeDeeTransform);

        antennaBase.customLocate(Globals.tempThreeDeeTransform);

        graphics.clear();
        // All antenna stalks share this style, so the stroke width follows head depth, 5 * scl *
        // depth.
        graphics.lineStyle(_antennaWeight * anchorPoint.depth, antennaColor);

        int n;
        CaterpillarGoggleLens lns;
        ThreeDeePoint joinPoint;
        com.melneria.metamorphabet.custom.ThreeDeeTransform eyeTrans;
        ThreeDeeCircle antPt;
        ThreeDeePoint curvePt;
        double wigOscAng, wigDistX, wigDistY;
        for (n = 0; n < 2; n++) {
            lns = _lenses.get(n);
            joinPoint = _lensJoinPoints.get(n);
            eyeTrans = _eyeTransforms.get(n);
            // Resetting from the head transform on each pass keeps the two eye rotations from
            // stacking.
            workTransform.matchTransform(Globals.tempThreeDeeTransform);
            workTransform.insertTransform(eyeTrans);
            lns.customLocate(workTransform);
            lns.customRender(workTransform);
            joinPoint.customLocate(workTransform);

            antPt = _antennaTips.get(n);
            curvePt = _antennaCurvePoints.get(n);
            // The second antenna runs a third of a cycle (2π/3) behind the first, so the two
            // antennae do not wiggle in unison.
            wigOscAng = _wiggleOsc + ((n == 0) ? 0 : 2 * Math.PI / 3);
            // At full strength and phase 0 the offsets are 20 and 0. The "X" offset is added to
            // the tip's y and the "Y" offset to its z, as are the bounce components.
            wigDistX = _wiggleStrength * 20 * Math.cos(wigOscAng);
            wigDistY = _wiggleStrength * 10 * Math.sin(wigOscAng);
            antPt.setCoords(antPt.anchorPoint.ix, antPt.anchorPoint.iy + antennaBounce.x + wigDistX, antPt.anchorPoint.iz + antennaBounce.y + wigDistY);
            antPt.customLocate(Globals.tempThreeDeeTransform);
            antPt.customRender(Globals.tempThreeDeeTransform);
            curvePt.customLocate(Globals.tempThreeDeeTransform);
            // Each stalk is a curve from the shared antenna base to the tip's screen position,
            // using curvePt as the control point.
            graphics.moveTo(antennaBase.vx, antennaBase.vy);
            graphics.curveTo(curvePt.vx, curvePt.vy, antPt.anchorPoint.vx, antPt.anchorPoint.vy);
        }

        _lensJoin.graphics.clear();
        // Strap thickness is the join diameter, 10, scaled by head depth.
        _lensJoin.graphics.lineStyle(JOIN_RAD * 2 * anchorPoint.depth, goggleBaseColor, 1, false, LineScaleMode.NORMAL, false);
        _lensJoin.graphics.moveTo(_lensJoinPoints.get(0).vx, _lensJoinPoints.get(0).vy);
        _lensJoin.graphics.lineTo(_lensJoinPoints.get(1).vx, _lensJoinPoints.get(1).vy);

        // The scarf anchor is located with a plain locate, not with the head transform, so the
        // scarf does not take on the head's tilt.
        scarfAnchor.locate();
        scarf.locate();
        scarf.render();
    }
    public void setEmergeProg(double prog) {
        scarf.setEmergeProg(prog);
    }
    public DisplayObject getBase() { return _base; }
}
