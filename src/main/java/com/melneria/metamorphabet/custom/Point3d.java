/*
 * A 3D point with public coordinates and static vector helpers, backed by its own temp-point pool
 * kept separate from Point2d's. getTempPoint hands out pooled points in order, and clearTempStack
 * makes them reusable. The results of add, subtract, scale, setMag, blend, setVal and copy
 * therefore stay valid only until the pool is cleared and their slots are handed out again.
 * setVals overwrites an instance in place, as OrientTracker does for each gyroscope reading.
 */
package com.melneria.metamorphabet.custom;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Point3d {
    public double x;
    public double y;
    public double z;
    //temp point tools
    static final boolean USE_TEMP_POINTS = true;
    static ArrayList<Point3d> _pointStack = new ArrayList<Point3d>();
    public Point3d(){this(0, 0, 0);}
    public Point3d(double ix){this(ix, 0, 0);}
    public Point3d(double ix, double iy){this(ix, iy, 0);}
    /**
     * A subclass skips initialization here and must call initializePoint3d itself, or the given
     * coordinates are ignored and stay 0.
     */
    public Point3d(double ix, double iy, double iz) {
        if (getClass() == Point3d.class) {
            initializePoint3d(ix, iy, iz);
        }
    }
    protected void initializePoint3d(){
        initializePoint3d(0, 0, 0);
    }
    protected void initializePoint3d(double ix){
        initializePoint3d(ix, 0, 0);
    }
    protected void initializePoint3d(double ix, double iy){
        initializePoint3d(ix, iy, 0);
    }
    protected void initializePoint3d(double ix, double iy, double iz){
        x = ix;
        y = iy;
        z = iz;
    }
    static int _checkoutIndex = -1;
    static int _stackLength = 0;
    public static Point3d getTempPoint() {
        return getTempPoint(0, 0, 0);
    }
    public static Point3d getTempPoint(double ix) {
        return getTempPoint(ix, 0, 0);
    }
    public static Point3d getTempPoint(double ix, double iy) {
        return getTempPoint(ix, iy, 0);
    }
    /**
     * Reuses the slot after the last one handed out and allocates a new point only when the pool
     * is exhausted; after clearTempStack the next call returns slot 0.
     */
    public static Point3d getTempPoint(double ix, double iy, double iz) {
        Point3d pt;
        _checkoutIndex++;
        if (_checkoutIndex == _stackLength) {
            _stackLength++;
            pt = new Point3d(ix, iy, iz);
            _pointStack.add(pt);
        } else {
            pt = _pointStack.get(_checkoutIndex);
            pt.x = ix;
            pt.y = iy;
            pt.z = iz;
        }
        return pt;
    }
    public static void clearTempStack() {
        _checkoutIndex = -1;
    }
    public static Point3d copy(Point3d pt, boolean isTransient){
        return isTransient ? getTempPoint(pt.x, pt.y, pt.z) : new Point3d(pt.x, pt.y, pt.z);
    }
    public static Point3d copy(Point3d pt){
        return getTempPoint(pt.x, pt.y, pt.z);
    }
    public static Point3d fromVector3D(Vector3D vec){
        return getTempPoint(vec.x, vec.y, vec.z);
    }
    /**
     * Axes are matched by reference to Vector3D.X_AXIS and Y_AXIS, so any other vector, even an
     * equal distinct instance, selects z.
     */
    public static double getVal(Vector3D pt, Vector3D axis){
        return axis == Vector3D.X_AXIS ? pt.x : (axis == Vector3D.Y_AXIS ? pt.y : pt.z);
    }
    /**
     * Returns a temp copy with one coordinate replaced and leaves pt unchanged; axes are matched
     * as in getVal.
     */
    public static Point3d setVal(Point3d pt, Vector3D axis, double val){
        return (axis == Vector3D.X_AXIS) ? getTempPoint(val, pt.y, pt.z) : (axis == Vector3D.Y_AXIS ? getTempPoint(pt.x, val, pt.z) : getTempPoint(pt.x, pt.y, val));
    }
    public static Point3d add(Point3d ptA, Point3d ptB) {
        return getTempPoint(ptA.x + ptB.x, ptA.y + ptB.y, ptA.z + ptB.z);
    }
    public static Point3d subtract(Point3d ptA, Point3d ptB) {
        return getTempPoint(ptA.x - ptB.x, ptA.y - ptB.y, ptA.z - ptB.z);
    }
    public static double distBetween(Point3d ptA, Point3d ptB) {
        return Globals.pyt3(ptA.x - ptB.x, ptA.y - ptB.y, ptA.z - ptB.z);
    }
    public static Point3d scale(Point3d pt, double scl) {
        return getTempPoint(pt.x * scl, pt.y * scl, pt.z * scl);
    }
    /**
     * Scales to the requested length: (0, 3, 4) with mag 10 gives (0, 6, 8).
     */
    public static Point3d setMag(Point3d pt, double mag) {
        double dxy = Math.sqrt(pt.x * pt.x + pt.y * pt.y);
        double currMag = Math.sqrt(pt.z * pt.z + dxy * dxy);
        return getTempPoint(pt.x * mag / currMag, pt.y * mag / currMag, pt.z * mag / currMag);
    }
    public static double getMag(Point3d pt){
        double dxy = Math.sqrt(pt.x * pt.x + pt.y * pt.y);
        return Math.sqrt(pt.z * pt.z + dxy * dxy);
    }
    public static Point3d blend(Point3d ptA, Point3d ptB, double frac) {
        return getTempPoint(ptA.x * (1 - frac) + ptB.x * frac, ptA.y * (1 - frac) + ptB.y * frac, ptA.z * (1 - frac) + ptB.z * frac);
    }
    /**
     * Overwrites ptA in place through initializePoint3d, or allocates a new point when ptA is
     * null, so callers must use the returned point.
     */
    public static Point3d match(Point3d ptA, Point3d ptB){
        if (ptA == null){
            ptA = new Point3d(ptB.x, ptB.y, ptB.z);
        } else {
            ptA.initializePoint3d(ptB.x, ptB.y, ptB.z);
        }
        return ptA;
    }
    public void setVals(double ix, double iy, double iz){
        x = ix;
        y = iy;
        z = iz;
    }
}
