/*
 * Turns the run model's 2D poses into 3D points and joint angles for the robot's head and two
 * legs. update maps each model point (x, y) to (x, 0, -y), locates it with the given transform,
 * and computes each leg's angles from hip, knee and ankle. RobotHandler reads these points and
 * angles to render the head and legs. update must run each frame before anything reads
 * getJointRotes or the point arrays.
 */
package com.melneria.metamorphabet.mirror.Letters.R;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.R.robot.RobotModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class RobotSkeleton {

    public ThreeDeePoint anchorPoint;
    public ThreeDeePoint headPoint;
    public CustomArray<ThreeDeePoint> hipPoints;
    public CustomArray<ThreeDeePoint> kneePoints;
    public CustomArray<ThreeDeePoint> anklePoints;
    private CustomArray<FloatArray> jointRotes;

    private RobotModel _model;

    public RobotSkeleton() {}

    public RobotSkeleton(ThreeDeePoint aPt, RobotModel model) {
        // subclasses run their own initializer
        if (getClass() == RobotSkeleton.class) {
            initializeRobotSkeleton(aPt, model);
        }
    }

    /**
     * Every point, angle array and leg entry is made for exactly two legs, which matches the fixed
     * loop in update.
     */
    protected void initializeRobotSkeleton(ThreeDeePoint aPt, RobotModel model) {
        anchorPoint = new ThreeDeePoint(aPt);
        _model = model;
        headPoint = new ThreeDeePoint(anchorPoint);
        hipPoints = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] { new ThreeDeePoint(anchorPoint), new ThreeDeePoint(anchorPoint) });
        kneePoints = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] { new ThreeDeePoint(anchorPoint), new ThreeDeePoint(anchorPoint) });
        anklePoints = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] { new ThreeDeePoint(anchorPoint), new ThreeDeePoint(anchorPoint) });
        jointRotes = new CustomArray<FloatArray>();
        jointRotes.push(new FloatArray(0.0, 0.0, 0.0));
        jointRotes.push(new FloatArray(0.0, 0.0, 0.0));

    }

    public void update(ThreeDeeTransform trans) {
        CGPoint headPos = _model.getHeadPos();
        // Model y becomes negative z, so up in the model is up in the 3D scene.
        headPoint.setCoords(headPos.x, 0, -headPos.y);

        // The anchor is located before the points built from it.
        anchorPoint.customLocate(trans);
        headPoint.customLocate(trans);
        for (int n = 0; n < 2; n ++) {
            CGPoint hipPos = _model.getHipPos(n);
            hipPoints.get(n).setCoords(hipPos.x, 0, -hipPos.y);
            hipPoints.get(n).customLocate(trans);
            CGPoint kneePos = _model.getKneePos(n);
            kneePoints.get(n).setCoords(kneePos.x, 0, -kneePos.y);
            kneePoints.get(n).customLocate(trans);
            CGPoint anklePos = _model.getAnklePos(n);
            anklePoints.get(n).setCoords(anklePos.x, 0, -anklePos.y);
            anklePoints.get(n).customLocate(trans);

            // Example: hip (0, 0) and knee (0, -10) give atan2(-10, 0) = -π/2, so angA is π/2.
            double angA = -Math.atan2(kneePos.y - hipPos.y, kneePos.x - hipPos.x);
            double angB = -Math.atan2(anklePos.y - kneePos.y, anklePos.x - kneePos.x);
            FloatArray jointRoteVals = jointRotes.get(n);
            jointRoteVals.set(0, angA);
            // The knee angle is halfway between the shin and thigh angles. The foot angle is
            // negated to match the y-to-z flip.
            jointRoteVals.set(1, Globals.blendAngles(angB, angA, 0.5));
            jointRoteVals.set(2, -_model.getFootRote(n));
        }

    }

    public CustomArray<ThreeDeePoint> getLegPoints(int i) {
        // A new array is returned on each call, holding the same point objects in hip, knee, ankle
        // order.
        return new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] { hipPoints.get(i), kneePoints.get(i), anklePoints.get(i) });
    }

    public FloatArray getJointRotes(int i) {
        return jointRotes.get(i);
    }

    public double getHeadRote() {
        // Negated to match the flipped 3D frame.
        return -_model.getHeadRote();
    }

}
