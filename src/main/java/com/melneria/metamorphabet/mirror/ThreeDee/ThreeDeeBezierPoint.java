/*
 * Models a 3D Bezier anchor with two handle tips, which are child points anchored to it. Each tip
 * is placed in the plane spanned by two given axis vectors, at its own length and angle. The tips
 * are recomputed whenever a length or angle changes, and arrangeHandles locates them through a
 * transform. The static helpers build a point from a 2D BezierPathPoint and copy projected screen
 * positions back into 2D points.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;

public class ThreeDeeBezierPoint extends ThreeDeePoint{
    protected FloatArray handleLengths, handleAngles;
    protected CustomArray<ThreeDeePoint> handleTips;
    protected Vector3D _axisX, _axisY;

    /** Creates a new instance of ThreeDeeBezierPoint */
    protected void initializeThreeDeeBezierPoint(ThreeDeePoint aPt, Vector3D axisX, Vector3D axisY, double handleLngthA, double handleAngA, double handleLngthB, double handleAngB) {
        super.initializeThreeDeePoint(aPt);
        //anchor, axisX, axisY
        _axisX = axisX;
        _axisY = axisY;
        handleLengths = new FloatArray(handleLngthA, handleLngthB);
        handleTips = new CustomArray();
        for (int n = 0; n < 2; n ++) {
            ThreeDeePoint handleTip = new ThreeDeePoint(this);
            handleTips.set(n, handleTip);
        }
        this.setHandleAngle(handleAngA, handleAngB);
    }
    
    public ThreeDeeBezierPoint(ThreeDeePoint aPt, Vector3D axisX, Vector3D axisY, double handleLngthA, double handleAngA, double handleLngthB, double handleAngB) {
        if (this.getClass() == com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBezierPoint.class) {
            this.initializeThreeDeeBezierPoint(aPt, axisX, axisY, handleLngthA, handleAngA, handleLngthB, handleAngB);
        }
    }
    public ThreeDeeBezierPoint() {	}

    public void setHandleLength(int indx, double lngth) {
        handleLengths.set(indx, lngth);
        // The stored angles are applied again, so the tip whose length changed moves out to its
        // new distance.
        this.setHandleAngle(handleAngles.get(0), handleAngles.get(1));
    }
    public double getHandleScreenAngle() {
        return this.getHandleScreenAngle(0);
    }
    public double getHandleScreenAngle(int indx) {
        return Math.atan2(handleTips.get(indx).vy - vy, handleTips.get(indx).vx - vx);
    }
    public void setHandleAngle(double angA) {
        this.setHandleAngle(angA, Double.POSITIVE_INFINITY);
    }

    /**
     * Each tip is set along the two axes to the cosine and sine of its angle times its length.
     * With angA 0 and lengths 10 and 5, tip 0 sits at (10,0), and tip 1, at angA + π by default,
     * sits at about (-5,0).
     */
    public void setHandleAngle(double angA, double angB) {
        double d, lngth, ang;
        // Positive infinity marks a missing second angle; the second handle then points straight
        // opposite the first.
        d = (angB == Double.POSITIVE_INFINITY) ? angA + Math.PI : angB;
        handleAngles = new FloatArray(angA, d);
        for (int n = 0; n < 2; n ++) {
            ThreeDeePoint handleTip = handleTips.get(n);
            lngth = handleLengths.get(n);
            ang = handleAngles.get(n);
            handleTip.setCoord(_axisX, Math.cos(ang) * lngth);
            handleTip.setCoord(_axisY, Math.sin(ang) * lngth);

        }
    }
    @Override
    public void setAnchor(ThreeDeePoint pt) {
        super.setAnchor(pt);
        if (handleTips != null) {//in case the start of the superconstructor is trying to set anchor
            handleTips.get(0).setAnchor(this);
            handleTips.get(1).setAnchor(this);
        }
    }
    public void arrangeHandles(ThreeDeeTransform trans) {
        handleTips.get(0).customLocate(trans);
        handleTips.get(1).customLocate(trans);
    }
    public ThreeDeePoint getHandle(int indx) {
        return handleTips.get(indx);
    }

    public static ThreeDeeBezierPoint fromBezierPoint(ThreeDeePoint aPt, BezierPathPoint srcPt, Vector3D axisX, Vector3D axisY) {
        ThreeDeeBezierPoint rtnPt = new ThreeDeeBezierPoint(aPt, axisX, axisY, srcPt.getHandleLength(0), srcPt.getHandleAngle(0), srcPt.getHandleLength(1), srcPt.getHandleAngle(1));
        // The 2D anchor position is mapped onto the same axes that carry the handles.
        rtnPt.setCoord(axisX, srcPt.x);
        rtnPt.setCoord(axisY, srcPt.y);
        return rtnPt;
    }
    /**
     * Returns blank 2D points, one for each entry of the 3D array, so that
     * projectThreeDeePointsOnto2d can fill them index by index.
     */
    public static CustomArray<BezierPathPoint> makeArrayOfProjectedBezierPoints(CustomArray bezPt3dArray) {
        CustomArray<BezierPathPoint> rtnArr = new CustomArray();
        for (int n = 0; n < bezPt3dArray.getLength(); n ++) {
            rtnArr.push(new BezierPathPoint());
        }
        return rtnArr;
    }
    /**
     * The 2D array must hold at least as many entries as the 3D one. Anchors take the screen
     * coordinates vx and vy, and handles are stored as offsets from the anchor's screen position.
     */
    public static void projectThreeDeePointsOnto2d(CustomArray<ThreeDeeBezierPoint> bezPt3dArray, CustomArray<BezierPathPoint> bezPt2dArray) {
        for (int n = 0; n < bezPt3dArray.getLength(); n ++) {
            ThreeDeeBezierPoint srcPt = bezPt3dArray.get(n);
            BezierPathPoint destPt = bezPt2dArray.get(n);
            destPt.x = srcPt.vx;
            destPt.y = srcPt.vy;
            for (int p = 0; p < 2; p ++) {
                CGPoint pt = srcPt.getHandle(p).vPoint();
                destPt.getHandle(p).setCoords(pt.x - srcPt.vx, pt.y - srcPt.vy);
            }
        }
    }
}
