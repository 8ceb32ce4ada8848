/*
 * Draws one simple ostrich leg: thigh, knee and ankle circles joined by filled bridges, plus two
 * toes at a shared foot point. The owner calls arrange with 2D joint positions, which map x to the
 * 3D x axis and y to z, and then calls customRender each frame. customRender locates the joints,
 * turns projection circles along each segment to act as bridge control points, renders the toes
 * splayed apart, and bridges thigh to knee and knee to ankle. side decides which toe sits before
 * the bridge layer and which way the toes splay.
 */
package com.melneria.metamorphabet.mirror.Letters.O.ostrich.renderParts;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBridgeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class OstrichLeg3dSimple extends OstrichLimb3d {

    ThreeDeeCircle thighOval;
    ThreeDeeCircle kneeCircle;
    ThreeDeeCircle ankleCircle;
    ThreeDeePoint footPoint;
    OstrichToe3d bigToe;
    private OstrichToe3d smallToe;
    Sprite drawLayer;
    /**
     * _side multiplies the toe angles in customRender, so opposite signs mirror the foot; the
     * layering code compares it against 1.
     */
    private int _side;
    /**
     * _thighDir and _kneeDir are recomputed in arrange and turn the projection circles in
     * customRender. _thighExt is 0, so the thigh sits on the hip point.
     */
    private double _thighDir, _kneeDir, _thighExt;
    private ThreeDeeCircle kneeToAnkleProjectionCircle, ankleToKneeProjectionCircle;
    int _fillColor;
    ThreeDeeCircle thighProjectionCircle, kneeToThighProjectionCircle;

    public final static boolean SHOW_PROJECTIONS = false;

    public OstrichLeg3dSimple() {}
    public OstrichLeg3dSimple(ThreeDeePoint aPt, int side) {
        // Setup runs only for this exact class, so a subclass must call
        // initializeOstrichLeg3dSimple itself.
        if (getClass() == OstrichLeg3dSimple.class) {
            initializeOstrichLeg3dSimple(aPt, side);
        }
    }
    protected void initializeOstrichLeg3dSimple(ThreeDeePoint aPt, int side) {
        super.initializeOstrichLimb3d(aPt);
        _side = side;
        drawLayer = new Sprite();
        thighOval = new ThreeDeeCircle(anchorPoint, 30);
        _thighExt = 0;
        kneeCircle = new ThreeDeeCircle(anchorPoint, 18);
        drawLayer.addChild(kneeCircle);
        ankleCircle = new ThreeDeeCircle(anchorPoint, 12);
        drawLayer.addChild(ankleCircle);
        footPoint = new ThreeDeePoint(anchorPoint);
        // Both toes hang from footPoint, so arrange moves them by setting its x and z.
        bigToe = new OstrichToe3d(footPoint, 1);
        smallToe = new OstrichToe3d(footPoint, 0.9);
        // With side 1, the small toe is added before drawLayer and the big toe after it; any other
        // side reverses this. The toe added first is the one given 0xcccccc below.
        if (side == 1) {
            addBgClip(smallToe);
        } else {
            addBgClip(bigToe);
        }
        addBgClip(drawLayer);
        if (side == 1) {
            addBgClip(bigToe);
        } else {
            addBgClip(smallToe);
        }
        if (side == 1) {
            Globals.setObjectColor(smallToe, 0xcccccc);
        } else {
            Globals.setObjectColor(bigToe, 0xcccccc);
        }

        // This part takes its depth from the thigh.
        depthPoint = thighOval.anchorPoint;

        thighProjectionCircle = new ThreeDeeCircle(thighOval.anchorPoint, 40);
        kneeToThighProjectionCircle = new ThreeDeeCircle(kneeCircle.anchorPoint, 16);
        kneeToAnkleProjectionCircle = new ThreeDeeCircle(kneeCircle.anchorPoint, 11);
        ankleToKneeProjectionCircle = new ThreeDeeCircle(ankleCircle.anchorPoint, 10);

        kneeToAnkleProjectionCircle = new ThreeDeeCircle(kneeCircle.anchorPoint, 10);
        ankleToKneeProjectionCircle = new ThreeDeeCircle(ankleCircle.anchorPoint, 4);

        // These offsets are in each circle's own frame. customRender turns them about Y by the
        // segment direction, so the thigh pair lies along the thigh and the knee-to-ankle pair
        // along the shin, giving the control points for the bridges.
        thighProjectionCircle.setAX(74);
        kneeToThighProjectionCircle.setAX(-35);
        kneeToThighProjectionCircle.setAZ(15);

        kneeToAnkleProjectionCircle.setAX(60);
        ankleToKneeProjectionCircle.setAX(-60);
    }
    public CustomArray<ThreeDeeCircle> getShadowSources() {
        // Both toes' shadow sources come first, then the ankle circle.
        CustomArray<ThreeDeeCircle> rtnArr =  new CustomArray<ThreeDeeCircle>().concat(bigToe.getShadowSources(), smallToe.getShadowSources());
        rtnArr.push(ankleCircle);
        return rtnArr;
    }

    public void setStepProg(double val) {
        bigToe.setStepProg(val);
        smallToe.setStepProg(val);
    }
    public void arrange(CGPoint hipPos, CGPoint kneePos, CGPoint anklePos, CGPoint footPos) {
        // Joint positions are 2D: x goes to the 3D x axis and y goes to z.
        _thighDir = Globals.getAngleBetweenPoints(kneePos, hipPos);
        // With _thighExt at 0 the thigh lands exactly on hipPos; a nonzero value would move it
        // along _thighDir.
        thighOval.setAX(hipPos.x + Math.cos(_thighDir) * _thighExt);
        thighOval.setAZ(hipPos.y + Math.sin(_thighDir) * _thighExt);
        _kneeDir = Globals.getAngleBetweenPoints(anklePos, kneePos);
        kneeCircle.setAX(kneePos.x);
        kneeCircle.setAZ(kneePos.y);
        ankleCircle.setAX(anklePos.x);
        ankleCircle.setAZ(anklePos.y);
        footPoint.x = footPos.x;
        footPoint.z = footPos.y;
    }
    public void customRender(ThreeDeeTransform trans) {

        // Joints and the foot point are located first, because the projection circles and toes are
        // anchored to them.
        thighOval.customLocate(trans);
        thighOval.customRender(trans);
        kneeCircle.customLocate(trans);
        kneeCircle.customRender(trans);
        ankleCircle.customLocate(trans);
        ankleCircle.customRender(trans);
        footPoint.customLocate(trans);

        // projection circles act as bridge controls, rotated along each limb segment
        Globals.tempThreeDeeTransform.matchTransform(trans);
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(_thighDir));
        thighProjectionCircle.customLocate(Globals.tempThreeDeeTransform);
        thighProjectionCircle.customRender(Globals.tempThreeDeeTransform);
        kneeToThighProjectionCircle.customLocate(Globals.tempThreeDeeTransform);
        kneeToThighProjectionCircle.customRender(Globals.tempThreeDeeTransform);

        Globals.tempThreeDeeTransform.matchTransform(trans);
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(_kneeDir));
        kneeToAnkleProjectionCircle.customLocate(Globals.tempThreeDeeTransform);
        kneeToAnkleProjectionCircle.customRender(Globals.tempThreeDeeTransform);
        ankleToKneeProjectionCircle.customLocate(Globals.tempThreeDeeTransform);
        ankleToKneeProjectionCircle.customRender(Globals.tempThreeDeeTransform);

        // With side 1, baseFootAngle is PI/12, the big toe turns -PI/8 + PI/12 = -PI/24 about Z
        // and the small toe turns PI/8 + PI/12 = 5PI/24. Side -1 gives PI/24 and -5PI/24, which
        // mirrors the foot.
        double baseFootAngle = Math.PI / 12 * _side;

        bigToe.customLocate(trans);
        Globals.tempThreeDeeTransform.matchTransform(trans);
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(-_side * Math.PI / 8 + baseFootAngle));
        bigToe.customRender(Globals.tempThreeDeeTransform, ankleCircle);
        smallToe.customLocate(trans);
        Globals.tempThreeDeeTransform.matchTransform(trans);
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(_side * Math.PI / 8 + baseFootAngle));
        smallToe.customRender(Globals.tempThreeDeeTransform, ankleCircle);

        Graphics g = drawLayer.graphics;
        // The bridges are redrawn from scratch each frame, using the circles located above.
        g.clear();
        g.beginFill(_fillColor);
        ThreeDeeBridgeUtil.bridgeCircleToCircleWithControls(g, thighOval, thighProjectionCircle, kneeToThighProjectionCircle, kneeCircle);
        g.beginFill(_fillColor);
        ThreeDeeBridgeUtil.bridgeCircleToCircleWithControls(g, kneeCircle, kneeToAnkleProjectionCircle, ankleToKneeProjectionCircle, ankleCircle);
    }

    public void setColors(int fillColr, int bigToeColr, int smallToeColr) {
        // _fillColor is read by the bridge fills in customRender; the joints and toes are colored
        // right away.
        _fillColor = fillColr;
        thighOval.setColor(fillColr);
        kneeCircle.setColor(fillColr);
        ankleCircle.setColor(fillColr);
        bigToe.setColor(bigToeColr);
        smallToe.setColor(smallToeColr);
    }
}
