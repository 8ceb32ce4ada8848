/*
 * Finds the middle joint (knee or elbow) of a two-segment limb, given its two end points and a
 * segment length. Each variant halves the end-to-end distance to d and uses Pythagoras to get the
 * joint's sideways offset kx, where segLngth² = d² + kx². It then rotates the local point (kx, d)
 * from the limb's own frame into world coordinates. The short overloads fill in defaults:
 * curveEaseFactor -1 (off), bendDir 1 and, for the YZ variant, minCurveFactor -1 (off).
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;

public class ThreeDeeLimbUtil {

    /**
     * The initializer runs only when the exact class is built, so a subclass instance skips it
     * here.
     */
    public ThreeDeeLimbUtil() { if (getClass() == ThreeDeeLimbUtil.class) { initializeThreeDeeLimbUtil(); } }

    protected void initializeThreeDeeLimbUtil() {
    }

    public static Point3d getJointCoords(Point3d hipCoords, Point3d ankleCoords, double segLngth) {
        return getJointCoords(hipCoords, ankleCoords, segLngth, -1, 1);
    }
    public static Point3d getJointCoords(Point3d hipCoords, Point3d ankleCoords, double segLngth, double curveEaseFactor) {
        return getJointCoords(hipCoords, ankleCoords, segLngth, curveEaseFactor, 1);
    }
    /**
     * Bends in the XZ plane, and the joint's y is the mean of the hip and ankle y. Example: hip
     * (0,0,0), ankle (0,0,8), segLngth 5 gives ang 0, d 4, kx -3 and kz 4, so the joint is (-3, 0,
     * 4).
     */
    public static Point3d getJointCoords(Point3d hipCoords, Point3d ankleCoords, double segLngth, double curveEaseFactor, int bendDir) {
        double dx = ankleCoords.x - hipCoords.x;
        double dz = ankleCoords.z - hipCoords.z;
        // This is the angle that rotates the local frame, whose kz axis runs along the
        // hip-to-ankle line, into world XZ.
        double ang = Math.PI / 2 - Math.atan2(dz, dx);
        double d = Math.sqrt((dx * dx) + (dz * dz)) / 2;
        if (curveEaseFactor != -1) {
            // This adds d/(2*curveEaseFactor) to the segment length, so the limb stays bent more
            // as it stretches. For example, d 4 with factor 1 turns 5 into 7. A value of -1 leaves
            // the length unchanged.
            segLngth = segLngth + ((d / (segLngth * 2 * curveEaseFactor)) * segLngth);
        }
        // A bendDir of -1 mirrors the joint to the other side of the hip-ankle line.
        double kx = -Math.sqrt((segLngth * segLngth) - (d * d)) * bendDir;
        double kz = d;
        // When the ends are more than 2*segLngth apart, the square root is NaN, so the joint falls
        // back to the midpoint, with the limb straight.
        if (Double.isNaN(kx)) { kx = 0; }
        return Point3d.getTempPoint(hipCoords.x + (kx * Math.cos(ang)) + (kz * Math.sin(ang)), 
            (hipCoords.y + ankleCoords.y) / 2, 
            hipCoords.z + (kz * Math.cos(ang)) - (kx * Math.sin(ang)));
    }

    public static CGPoint getJointCoords2d(CGPoint hipCoords, CGPoint ankleCoords, double segLngth) {
        return getJointCoords2d(hipCoords, ankleCoords, segLngth, -1, 1);
    }
    public static CGPoint getJointCoords2d(CGPoint hipCoords, CGPoint ankleCoords, double segLngth, double curveEaseFactor) {
        return getJointCoords2d(hipCoords, ankleCoords, segLngth, curveEaseFactor, 1);
    }
    /**
     * Same construction as the 3D version, but in the XY plane.
     */
    public static CGPoint getJointCoords2d(CGPoint hipCoords, CGPoint ankleCoords, double segLngth, double curveEaseFactor, int bendDir) {
        double dx = ankleCoords.x - hipCoords.x;
        double dy = ankleCoords.y - hipCoords.y;
        double ang = Math.PI / 2 - Math.atan2(dy, dx);
        double d = Math.sqrt((dx * dx) + (dy * dy)) / 2;
        if (curveEaseFactor != -1) {
            segLngth = segLngth + ((d / (segLngth * 2 * curveEaseFactor)) * segLngth);
        }
        double kx = -Math.sqrt((segLngth * segLngth) - (d * d)) * bendDir;
        double ky = d;
        if (Double.isNaN(kx)) { kx = 0; }
        return Point2d.getTempPoint(hipCoords.x + (kx * Math.cos(ang)) + (ky * Math.sin(ang)), 
            hipCoords.y + (ky * Math.cos(ang)) - (kx * Math.sin(ang)));
    }
    public static Point3d getJointCoords3d(Point3d hipCoords, Point3d ankleCoords, double segLngth) {
        return getJointCoords3d(hipCoords, ankleCoords, segLngth, -1, 1);
    }
    public static Point3d getJointCoords3d(Point3d hipCoords, Point3d ankleCoords, double segLngth, double curveEaseFactor) {
        return getJointCoords3d(hipCoords, ankleCoords, segLngth, curveEaseFactor, 1);
    }
    /**
     * The direction is split into a heading hAng in the XY plane and a tilt vAng measured from the
     * +z axis. The bend offset kx is rotated by vAng and then swung around z by hAng.
     */
    public static Point3d getJointCoords3d(Point3d hipCoords, Point3d ankleCoords, double segLngth, double curveEaseFactor, int bendDir) {
        // first, figure out relative positioning of both ankle and hip coords
        Point3d diffVec = Point3d.subtract(ankleCoords, hipCoords);
        double dx = diffVec.x;
        double dy = diffVec.y;
        double dz = diffVec.z;
        double hAng = Math.atan2(dy, dx);
        // Globals.pyt(dx, dy) is used here as the horizontal length in XY, set against dz.
        double vAng = Math.PI / 2 - Math.atan2(dz, Globals.pyt(dx, dy));
        double d = Math.sqrt((dx * dx) + (dy * dy) + (dz * dz)) / 2;
        if (curveEaseFactor != -1) {
            segLngth = segLngth + ((d / (segLngth * 2 * curveEaseFactor)) * segLngth);
        }
        double kx = -Math.sqrt((segLngth * segLngth) - (d * d)) * bendDir;
        double kz = d;
        if (Double.isNaN(kx)) { kx = 0; }
        return Point3d.getTempPoint(
            hipCoords.x + ((kx * Math.cos(vAng)) + (kz * Math.sin(vAng))) * Math.cos(hAng), 
            hipCoords.y + ((kx * Math.cos(vAng)) + (kz * Math.sin(vAng))) * Math.sin(hAng), 
            hipCoords.z + (kz * Math.cos(vAng)) - (kx * Math.sin(vAng)));
    }
    public static Point3d getJointCoords3dYZ(Point3d hipCoords, Point3d ankleCoords, double segLngth) {
        return getJointCoords3dYZ(hipCoords, ankleCoords, segLngth, 1, -1);
    }
    public static Point3d getJointCoords3dYZ(Point3d hipCoords, Point3d ankleCoords, double segLngth, int bendDir) {
        return getJointCoords3dYZ(hipCoords, ankleCoords, segLngth, bendDir, -1);
    }
    /**
     * This variant swaps the roles of the axes: x is the tilt axis and the heading is measured in
     * the YZ plane. It takes no curve-ease step.
     */
    public static Point3d getJointCoords3dYZ(Point3d hipCoords, Point3d ankleCoords, double segLngth, int bendDir, double minCurveFactor) {
        // first, figure out relative positioning of both ankle and hip coords
        // means that bending occurs in the YZ plane
        Point3d diffVec = Point3d.subtract(ankleCoords, hipCoords);
        double dx = diffVec.x;
        double dy = diffVec.y;
        double dz = diffVec.z;
        double hAng = Math.atan2(dy, dz);
        double vAng = Math.PI / 2 - Math.atan2(dx, Globals.pyt(dz, dy));
        double d = Math.sqrt((dx * dx) + (dy * dy) + (dz * dz)) / 2;
        double kx = -Math.sqrt((segLngth * segLngth) - (d * d)) * bendDir;
        double kz = d;
        if (Double.isNaN(kx)) { kx = 0; }
        // apply minCurveFactor
        if (minCurveFactor != -1) {
            if (bendDir == 1 && kx > -minCurveFactor) {
                kx = -minCurveFactor;
            } else if (bendDir == -1 && kx < minCurveFactor) {
                kx = minCurveFactor;
            }
        }
        return Point3d.getTempPoint(
            hipCoords.x + ((kz * Math.cos(vAng)) - (kx * Math.sin(vAng))), 
            hipCoords.y + ((kx * Math.cos(vAng)) + (kz * Math.sin(vAng))) * Math.sin(hAng), 
            hipCoords.z + ((kx * Math.cos(vAng)) + (kz * Math.sin(vAng))) * Math.cos(hAng));
    }

}
