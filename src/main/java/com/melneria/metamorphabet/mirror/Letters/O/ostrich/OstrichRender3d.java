/*
 * Builds a 3D ostrich from a neck, a head, a letter-shaped body, two simple legs and a tail, and
 * places each of them every frame from positions read off an OstrichModel. step() moves only the
 * tail; customRender() sets the neck and body, tints the head and neck when the head is behind the
 * body, then draws the head, the legs and a ground shadow disc for each collected shadow source.
 * The palette set by setPalette() also feeds the per-frame head tint. The parts are split into
 * background, foreground and depth groups so the caller can layer them around other scene objects.
 */
package com.melneria.metamorphabet.mirror.Letters.O.ostrich;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.O.ostrich.renderParts.OstrichHead3d;
import com.melneria.metamorphabet.mirror.Letters.O.ostrich.renderParts.OstrichLeg3dSimple;
import com.melneria.metamorphabet.mirror.Letters.O.ostrich.renderParts.OstrichNeck3d;
import com.melneria.metamorphabet.mirror.Letters.O.ostrich.renderParts.OstrichTail3d;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.BezierDisplayData;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.SimpleLetter;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class OstrichRender3d extends ThreeDeePart {

    OstrichModel _model;
    private SimpleLetter bodyForm;
    OstrichTail3d tail;
    OstrichNeck3d neck;
    OstrichHead3d headForm;
    Shape shadowClip;
    PointSet shadowDiscPts;
    CustomArray<ThreeDeeCircle> _shadowSources;

    private int _darkColor;
    private int _lightColor;
    private int _shadowColor;
    private int _eyeBase;
    private int _eyeGleam;

    private CustomArray<OstrichLeg3dSimple> _legs;

    /**
     * Vertex count of the polygon standing in for each shadow circle, so vertices sit 2π/16
     * (22.5°) apart.
     */
    private static final int NUM_SHADOW_PTS = 16;

    /**
     * Distance from the body centre back to the tail anchor, 200 scaled by bodyScl; for example,
     * bodyScl 0.5 gives 100.
     */
    private double tailOffset;
    Shape traceLayer;

    public OstrichRender3d() {
    }

    public OstrichRender3d(ThreeDeePoint aPt, OstrichModel model, BezierDisplayData letterFormData, double bodyScl,
            double thickness, CoordTranslator3DRoteZPlane touchTranslator) {
        // Runs setup only for this exact class, so a subclass can call initializeOstrichRender3d
        // itself once its own state is ready.
        if (getClass() == OstrichRender3d.class) {
            initializeOstrichRender3d(aPt, model, letterFormData, bodyScl, thickness, touchTranslator);
        }
    }

    protected void initializeOstrichRender3d(ThreeDeePoint aPt, OstrichModel model, BezierDisplayData letterFormData,
            double bodyScl, double thickness, CoordTranslator3DRoteZPlane touchTranslator) {
        super.initializeThreeDeePart(aPt);
        _model = model;
        CustomArray<Vector2d> neckNodes = _model.getNeckNodes();
        neck = new OstrichNeck3d(anchorPoint, neckNodes.getLength());
        // The head is attached at the neck's end point and radius, so the neck must be built
        // first.
        headForm = new OstrichHead3d(anchorPoint, neck.getEndPoint(), neck.getEndRad());
        bodyForm = new SimpleLetter(anchorPoint, letterFormData.bezierGroup, true);
        bodyForm.scaleFromInit(bodyScl);
        bodyForm.setThickness(thickness * bodyScl);
        _legs = new CustomArray<>();
        for (int n = 0; n < 2; n++) {
            int side = Globals.binDir(n);
            OstrichLeg3dSimple leg = new OstrichLeg3dSimple(anchorPoint, side);
            // Each leg's AY is the model's leg spacing times its Globals.binDir side value, which
            // spreads the two legs apart on that axis.
            leg.setAY(_model.getLegSpacing() * side);
            _legs.push(leg);
        }
        tail = new OstrichTail3d(anchorPoint, touchTranslator);
        tailOffset = 200.0 * bodyScl;
        // The shadow-source list is fixed here from both legs and then the head; customRender
        // draws one disc for each entry.
        CustomArray shadowSrcs = new CustomArray<>()
                .concat(_legs.get(0).getShadowSources(), _legs.get(1).getShadowSources());
        _shadowSources = new CustomArray<>().concat(shadowSrcs, headForm.getShadowSources());
        shadowClip = new Shape();

        shadowDiscPts = PointSet.make(NUM_SHADOW_PTS);

        traceLayer = new Shape();
        // Registered as a foreground clip; renderPoint draws its marker circles into this shape.
        addFgClip(traceLayer);

        headOsc = 0.0;

    }

    public DisplayObject getShadowClip() {
        return shadowClip;
    }

    public void step() {
        CGPoint bodyPos = _model.getBodyCenter();
        double bodyAngle = _model.getBodyAngle();
        double tailOffsetAngle = -Math.PI / 12.0;
        // The tail sits tailOffset behind the body, turned by -π/12 (-15°). With bodyAngle 0 and
        // tailOffset 200, that gives x − 200·cos(-15°) ≈ x − 193.2 and y − 200·sin(-15°) ≈ y +
        // 51.8.
        CGPoint tailPos = Point2d.getTempPoint(
                bodyPos.x - tailOffset * Math.cos(bodyAngle+tailOffsetAngle),
                bodyPos.y - tailOffset * Math.sin(bodyAngle+tailOffsetAngle)
                );
        tail.step(tailPos, bodyAngle + tailOffsetAngle);
    }

    double headOsc;

    public void customRender(ThreeDeeTransform trans, ThreeDeePoint roomAnchor) {
        // Advances 0.01 per rendered frame. A scurve output of 0 gives a head angle of -π/8, and
        // an output of 1 gives +π/8.
        headOsc += 0.01;

        double headAng = -Math.PI / 8.0 + Curves.scurve(headOsc) * Math.PI / 4.0;

        CGPoint headPos = _model.getFinalHeadPos();
        CGPoint bodyPos = _model.getBodyCenter();

        neck.updateRender(trans, _model.getNeckNodes(), headAng);

        double bodyAngle = _model.getBodyAngle();

        // The model's 2D y becomes the 3D z, so the body moves on the ground plane.
        bodyForm.setAX(bodyPos.x);
        bodyForm.setAZ(bodyPos.y);
        bodyForm.customLocate(trans);
        // Yaw goes into the shared temp transform rather than into trans, which the tail and legs
        // still need unrotated; each later use of the temp transform rematches it first.
        Globals.tempThreeDeeTransform.matchTransform(trans);
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(bodyAngle));
        bodyForm.customRender(Globals.tempThreeDeeTransform);

        tail.customLocate(trans);

        tail.customRender(trans);

        headForm.setAX(headPos.x);
        headForm.setAZ(headPos.y);

        // darken head and neck as the head passes behind the body
        double headTint = 0.0;
        double cRad = _model.getCenterRad();
        double threshX = bodyForm.getAX() + cRad;
        // Tint applies only when the head is behind the body (smaller Z) and left of bodyX +
        // centre radius. Example: body AX 0 and cRad 50 give threshX 50; a head at AX -10 gives
        // (50+10)/100 = 0.6.
        if (headForm.getAZ() < bodyForm.getAZ()) {
            if (headForm.getAX() < threshX) {
                headTint = Globals.zeroToOne( (threshX - headForm.getAX()) / (cRad * 2.0) );
            }
        }

        // Recomputed every frame, so it overrides the head and neck colours set in setPalette;
        // _lightColor and _darkColor must already be set.
        setHeadAndNeckShade(headTint);

        headForm.customLocate(trans);
        Globals.tempThreeDeeTransform.matchTransform(trans);
        // Yaw from the model is inserted before the oscillating pitch.
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(_model.getHeadRote()));
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteX(headAng));
        headForm.customRender(Globals.tempThreeDeeTransform);

        renderLegs(trans);

        Graphics s = shadowClip.graphics;
        // The shadow shape is cleared and fully redrawn every frame.
        s.clear();
        // The reverse transform maps each source's room-relative position back into untransformed
        // coordinates, where the ground plane is z = 0.
        var revTrans = trans.getReverseTransform();
        var shadowCount = _shadowSources.getLength();
        for (int c = 0; c < shadowCount; c++) {
            var circ = _shadowSources.get(c);
            drawShadowDisc(s, revTrans, trans, roomAnchor, circ);
        }

    }

    private void renderPoint(CGPoint pos, ThreeDeeTransform trans) {
        renderPoint(pos, trans, 1.0);
    }

    /**
     * Builds a new point at ground height for each call and fills a 5-pixel circle at 75% of the
     * given alpha.
     */
    private void renderPoint(CGPoint pos, ThreeDeeTransform trans, double alpha) {
        ThreeDeePoint tempPt3d = new ThreeDeePoint(anchorPoint, pos.x, 0.0, pos.y);
        tempPt3d.customLocate(trans);
        traceLayer.graphics.beginFill(0xFFFFFF, alpha * 0.75);
        traceLayer.graphics.drawCircle(tempPt3d.vx, tempPt3d.vy, 5.0);
    }

    private void renderNeck(ThreeDeeTransform trans) {

    }

    /**
     * Reads index 0 and 1 of every model array, so the model must supply at least two feet,
     * ankles, knees and hips.
     */
    private void renderLegs(ThreeDeeTransform trans) {
        CustomArray<PointAnglePair> feetPos = _model.getFeetPositions();

        PointArray anklesPos = _model.getAnklePoints();
        PointArray kneesPos = _model.getKneePoints();
        PointArray hipsPos = _model.getHipPoints();
        for (int n = 0; n < 2; n++) {
            PointAnglePair footPos = feetPos.get(n);
            CGPoint kneePos = kneesPos.get(n);
            CGPoint anklePos = anklesPos.get(n);
            CGPoint hipPos = hipsPos.get(n);

            OstrichLeg3dSimple leg = _legs.get(n);
            leg.arrange(hipPos, kneePos, anklePos, footPos.pt);
            // Step progress is doubled before easing; for example, 0.25 gives scurve(0.5).
            leg.setStepProg(Curves.scurve(_model.getStepProg(n) * 2.0));
            leg.customLocate(trans);
            leg.customRender(trans);
        }
    }

    /**
     * Projects a circle 4/3 the source's radius onto the ground through the shared
     * Globals.tempThreeDeePoint; for example, r 30 gives a disc of radius 40. A zero radius draws
     * nothing.
     */
    private void drawShadowDisc(Graphics s, ThreeDeeTransform revTrans, ThreeDeeTransform trans, ThreeDeePoint roomAnchor, ThreeDeeCircle disc) {
        Globals.tempThreeDeePoint.setAnchor(anchorPoint);
        Point3d relCoords = Point3d.subtract(disc.anchorPoint.pPoint(), roomAnchor.pPoint());
        Point3d revCoords = revTrans.getValuesFromPoint(relCoords);

        double r = disc.r * 4.0 / 3.0;
        if (r != 0) {
            for (int n = 0; n < NUM_SHADOW_PTS; n++) {
                double ang = Math.PI * 2.0 * n / (double) NUM_SHADOW_PTS;
                Globals.tempThreeDeePoint.x = revCoords.x + Math.cos(ang) * r;
                Globals.tempThreeDeePoint.y = revCoords.y + Math.sin(ang) * r;
                Globals.tempThreeDeePoint.z = 0;
                Globals.tempThreeDeePoint.customLocate(trans);
                // Each projected vertex is stored in the preallocated shadowDiscPts, which is
                // reused across discs and frames.
                shadowDiscPts.setPoint(n, Globals.tempThreeDeePoint.vPoint());
            }
            s.beginFill(_shadowColor);
            DrawUtil.drawPointCircuit(s, shadowDiscPts.getPoints());
        }
    }

    /**
     * Must run after construction because it writes to the legs, body, tail, neck and head. It
     * also stores the light and dark colours that setHeadAndNeckShade blends between.
     */
    public void setPalette(Palette ostrichPal, int shadowColr) {
        _shadowColor = shadowColr;
        _lightColor = ostrichPal.getColor("light");
        _darkColor = ostrichPal.getColor("dark");
        _eyeBase = ostrichPal.getColor("eye.base");
        _eyeGleam = ostrichPal.getColor("eye.gleam");


        for (int n = 0; n < 2; n++) {
            OstrichLeg3dSimple leg = _legs.get(n);
            // Leg 0 takes the light colour, the "lightAft" colour and the light colour again. Leg
            // 1 takes the dark colour twice and then the "darkAft" colour.
            leg.setColors(n==0? _lightColor : _darkColor, n==0?ostrichPal.getColor("lightAft") : _darkColor, n==0?_lightColor : ostrichPal.getColor("darkAft"));
        }

        bodyForm.setColors(_lightColor, _darkColor);

        tail.setPalette(_darkColor);

        neck.setColors(_lightColor, _lightColor, _darkColor);
        headForm.setPalette(_lightColor, _darkColor, _eyeBase, _eyeGleam);
    }

    private void setHeadAndNeckShade(double tintVal) {
        // The blend factor is the headTint computed in customRender.
        var tintColor = ColorTools.blend(_lightColor, _darkColor, tintVal);
        neck.setColors(_lightColor, tintColor, _darkColor);
        headForm.setPalette(tintColor, _darkColor, _eyeBase, _eyeGleam);
    }

    public CustomArray<OstrichHead3d> getDepthParts() {
        // Each call builds a new array; the head is the only depth-sorted part.
        return new CustomArray<>(new OstrichHead3d[]{headForm});
    }

    public CustomArray<DisplayObject> getBgParts() {
        // Background order puts the shadow, leg 1, the tail, the neck sections and the body behind
        // the foreground leg.
        return new CustomArray<>(new DisplayObject[]{shadowClip, _legs.get(1), tail, neck.getBaseSection(),
                neck.getEndSection(), neck.getSectionJoint(), bodyForm});
    }

    public CustomArray<OstrichLeg3dSimple> getFgParts() {
        // Only leg 0 is drawn in front.
        return new CustomArray<>(new OstrichLeg3dSimple[]{_legs.get(0)});
    }

    public DisplayObject getBody() {
        return bodyForm;
    }

    public DisplayObject getHead() {
        return headForm;
    }

    public void setTailTouchActive(boolean boo) {
        // Forwards the flag to the tail, which holds the touch translator.
        tail.setTouchActive(boo);
    }

}
