/*
 * Builds a two-legged robot from the "R_robot" bezier data and drives its parts from a 2D run
 * model. initializeRobotHandler scales the paths, creates the run model, touch translator,
 * skeleton, head and legs, and places them in the depth layers. It then collects the head's and
 * the legs' rain collision point sets into one group. step advances the model. updateRender then
 * locates the skeleton, renders the legs and head from its joint angles, and refreshes the
 * collision sets from the model positions. The collision group stays the same object, so callers
 * of getCollisionPointGroup see each refresh.
 */
package com.melneria.metamorphabet.mirror.Letters.R;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.R.robot.RobotHead;
import com.melneria.metamorphabet.mirror.Letters.R.robot.RobotLeg;
import com.melneria.metamorphabet.mirror.Letters.R.robot.RobotModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;

public class RobotHandler extends ThreeDeePart {

    CustomArray<RobotLeg> legs;
    private RobotHead head;
    private PointGroup _collisionPointGroup;
    RobotModel runModel;
    RobotSkeleton skeleton3d;
    Shape traceClip;
    private CoordTranslator3DRoteZPlane touchTranslator;

    public static final double DOT_R = 2.4;

    private double windVal;

    public RobotHandler() {}

    public RobotHandler(ThreeDeePoint aPt, Palette pal, double thickness) {
        // subclasses run their own initializer
        if (getClass() == RobotHandler.class) {
            initializeRobotHandler(aPt, pal, thickness);
        }
    }

    /**
     * Must run before step or updateRender; the constructor calls it only for this exact class.
     */
    protected void initializeRobotHandler(ThreeDeePoint aPt, Palette pal, double thickness) {

        super.initializeThreeDeePart(aPt);

        BezierGroup headFormGroup = DataManager.getWeightedBezierGroup("R_robot");
        // Scales the paths before the run model and head take them, so all later geometry is in
        // robot scale.
        headFormGroup.scalePoints(RobotModel.ROBOT_SCL);
        runModel = new RobotModel(headFormGroup.getPath("collision"));
        touchTranslator = new CoordTranslator3DRoteZPlane(anchorPoint, false);
        touchTranslator.setSeedZ(0.0);
        runModel.initTouch(this, touchTranslator);
        skeleton3d = new RobotSkeleton(anchorPoint, runModel);

        double scl = RobotModel.ROBOT_SCL;
        double headThickness = thickness;
        double legThick = thickness;
        double jointR = 75 * scl;
        double legWidth = 120 * scl;
        // Joints and feet are thicker than the leg by fixed amounts that scale with the robot.
        double jointThick = thickness + 40 * scl;
        double footThick = thickness + 60 * scl;
        head = new RobotHead(skeleton3d.headPoint, pal, headThickness, headFormGroup.getPath("top"), headFormGroup.getPath("bottom"), headFormGroup.getPath("dots"), headFormGroup.getPath("collision"));
        double heelLength = runModel.getHeelExt();
        legs = new CustomArray<RobotLeg>(new RobotLeg[] {
            new RobotLeg(skeleton3d.getLegPoints(0), pal, jointR, jointThick, footThick, legWidth, legThick, heelLength, false, true),
            new RobotLeg(skeleton3d.getLegPoints(1), pal, jointR, jointThick, footThick, legWidth, legThick, heelLength, true, false) });

        DepthContainer foreLegContainer = new DepthContainer();

        // Leg 0 is added to this part and leg 1 to a container that is added as a foreground clip,
        // so one leg is drawn in front.
        legs.get(0).addToParent(this, this);
        legs.get(1).addToParent(foreLegContainer, this);
        traceClip = new Shape();
        addFgClip(traceClip);
        addBgClip(head);
        addFgClip(foreLegContainer);

        _collisionPointGroup = new PointGroup();
        // The head's sets come first, then leg 0's, then leg 1's.
        head.addRainCollisionSetsToGroup(_collisionPointGroup);
        int legCount = legs.getLength();
        for (int n = 0; n < legCount; n ++) {
            RobotLeg leg = legs.get(n);
            leg.addCollisionSetsToGroup(_collisionPointGroup);
        }

        windVal = 0;
    }

    public void activateTouch() {
        runModel.setTouchActive(true);

    }

    public void step() {
        runModel.step();
    }

    public double getGroundVel() {
        return runModel.getGroundVel();
    }

    public void updateRender(ThreeDeeTransform trans) {
        // The transform is copied into the shared temp before the translator takes it, so later
        // changes to trans do not reach the translator.
        Globals.tempThreeDeeTransform.matchTransform(trans);
        touchTranslator.updateTransform(Globals.tempThreeDeeTransform);
        locate();

        // The skeleton updates before the legs render, because the legs read the joint angles it
        // computes.
        skeleton3d.update(trans);
        int i = 0;
        int legCount = legs.getLength();
        for (int n = 0; n < legCount; n ++) {
            RobotLeg leg = legs.get(n);
            leg.updateRender(trans, skeleton3d.getJointRotes(i));
            i ++;
        }

        // Wind builds up over calls, 0.01 per call scaled by the eased run strength.
        windVal += 0.01 * Curves.easeOut(runModel.getRunStrength());
        head.setWindup(windVal);
        head.customRender(trans, skeleton3d.getHeadRote());
        // The collision sets are moved after rendering, from the model's current positions, ready
        // for the next rain step.
        head.updateRainCollisionPointSet(runModel.getHeadPos(), runModel.getHeadRote());

        i = 0;
        legCount = legs.getLength();
        for (int n = 0; n < legCount; n ++) {
            RobotLeg leg = legs.get(n);
            // i equals n and selects the matching leg in the model.
            leg.updateRainCollisionPointSet(runModel.getHipPos(i), runModel.getKneePos(i), runModel.getAnklePos(i), runModel.getFootRote(i));
            i ++;
        }
    }

    private void drawDot(ThreeDeePoint pt) {
        traceClip.graphics.beginFill(0);
        traceClip.graphics.drawCircle(pt.vx, pt.vy, 5.0);
    }

    public PointGroup getCollisionPointGroup() {
        return _collisionPointGroup;
    }

    public void setPhaseIn(double prog) {
        head.setFadeIn(prog);
        int legCount = legs.getLength();
        for (int n = 0; n < legCount; n ++) {
            RobotLeg leg = legs.get(n);
            leg.setFadeIn(prog);
        }
    }

    public void onPaletteUpdate() {
        head.onPaletteUpdate();
        int legCount = legs.getLength();
        for (int n = 0; n < legCount; n ++) {
            RobotLeg leg = legs.get(n);
            leg.onPaletteUpdate();
        }
    }

    public boolean isBeingDragged() { return runModel.isBeingDragged(); }
    public boolean isRunningOnGround() { return runModel.isRunningOnGround(); }
    public boolean isRunning() { return runModel.isRunning(); }

    public void allowRun() { runModel.allowRun(); }

}
