/*
 * Draws a steering wheel as a stroked ring of 25 points in the Y-Z plane plus a stroke from the
 * ring's top point down to the anchor. setSteeringAngle eases a roll angle about X, and
 * customRender applies that angle, locates the points and redraws the strokes into graphics, with
 * both stroke widths scaled by the anchor's depth.
 */
package com.melneria.metamorphabet.mirror.Letters.C.car;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class CarSteeringWheel extends ThreeDeeElement {
    private static final int NUM_POINTS = 25;
    private static final double RAD = 60.0;
    private static final double RIM_THICKNESS = 11.0;
    private static final double STEM_THICKNESS = 8.5;

    private int fillColor;
    private ThreeDeePoint steerPoint;
    ThreeDeePointSet arcPoints;

    private double _steeringAng;

    public CarSteeringWheel () {}
    public CarSteeringWheel (ThreeDeePoint aPoint, int fillColr) {
        if (getClass() == CarSteeringWheel.class) {
            initializeCarSteeringWheel(aPoint, fillColr);
        }
    }
    protected void initializeCarSteeringWheel(ThreeDeePoint aPoint, int fillColr) {
        super.initializeThreeDeeElement(aPoint);

        fillColor = fillColr;

        // Full circle of radius 60 around the anchor in the plane spanned by the Y and Z axes;
        // steerPoint marks its top at z = RAD.
        arcPoints = ThreeDeePointSet.makeWithPointArc(anchorPoint, RAD, 0, Math.PI*2.0, NUM_POINTS, Globals.axisY(1), Globals.axisZ(1), true, true, true);
        steerPoint = new ThreeDeePoint(anchorPoint, 0, 0, RAD);

        _steeringAng = Math.PI/2.0;
    }
    public void setSteeringAngle (double turnRate) {
        // Eases 10% per call toward 30 times the turn rate. For example, from 0 with turnRate 0.01
        // the angle becomes 0.03 after one call.
        _steeringAng = Globals.blendFloats(_steeringAng, 30.0 * turnRate, 0.1);
    }
    public void customRender (ThreeDeeTransform trans) {
        // Uses the shared temporary transform, which holds a valid value only within this call.
        Globals.tempThreeDeeTransform.matchTransform(trans);
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteX(_steeringAng));

        // Clears and redraws every frame, so the ring and stem strokes always reflect the current
        // angle and depth.
        graphics.clear();
        graphics.lineStyle(RIM_THICKNESS * anchorPoint.depth, fillColor);
        steerPoint.customLocate(Globals.tempThreeDeeTransform);
        arcPoints.customLocate(Globals.tempThreeDeeTransform);
        arcPoints.renderPath(graphics, true);
        graphics.lineStyle(STEM_THICKNESS * anchorPoint.depth, fillColor);
        graphics.moveTo(steerPoint.vx, steerPoint.vy);
        graphics.lineTo(anchorPoint.vx, anchorPoint.vy);
    }
}
