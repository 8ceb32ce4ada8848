/*
 * Static helpers for 2D vector math on CGPoint, plus a pool of reusable temp points. getTempPoint
 * hands out pooled points in order, and clearTempStack resets the pool so the same objects are
 * reused. add, subtract, rotate, scale and blend return such pooled points, so callers must not
 * keep them past the next clear. setMag, setAngle and makeWithLengthAndAng return new CGPoints
 * instead.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.mirror.util.Bounds;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class Point2d {
    public static ReferenceQueue<CGPoint> referenceQueue = new ReferenceQueue<CGPoint>();
    public static CGPoint tempPoint = new CGPoint();
    //temp point tools
    static final boolean USE_TEMP_POINTS = true;
    static PointArray tempPoints = new PointArray();
    static ArrayList<CGPoint> _pointStack = new ArrayList<CGPoint>();
    public Point2d(){
        if (getClass() == Point2d.class){
            initializePoint2d();
        }
    }
    protected void initializePoint2d(){
    }
    /**
     * _checkoutIndex is the slot handed out most recently, or -1 when none is; _stackLength equals
     * the pool size, which only grows.
     */
    static int _checkoutIndex = -1;
    static int _stackLength = 0;
    /**
     * The bounds are cleared first and then widened by each point; an empty array returns the
     * cleared bounds.
     */
    public static Bounds getBoundsFromPointArray(PointArray ptArr){
        Bounds rtnBnds = new Bounds();
        rtnBnds.clear();
        int ll = ptArr.getLength();
        for (int n = 0; n < ll; n++){
            CGPoint pt = ptArr.get(n);
            rtnBnds.integratePoint(pt);
        }
        return rtnBnds;
    }
    public static CGPoint makeWithLengthAndAng(double l, double ang){
        return new CGPoint(Math.cos(ang) * l, Math.sin(ang) * l);
    }
    public static double distanceBetween(CGPoint ptA, CGPoint ptB){
        return Globals.pyt(ptA.x - ptB.x, ptA.y - ptB.y);
    }
    public static CGPoint setAngle(CGPoint pt, double ang){
        double mag = Math.sqrt(pt.y * pt.y + pt.x * pt.x);
        return new CGPoint(Math.cos(ang) * mag, Math.sin(ang) * mag);
    }
    public static CGPoint setMag(CGPoint pt, double mag){
        // The magnitude is floored at 1e-16, so a zero vector gives (0, 0) rather than NaN; (3, 4)
        // with mag 10 gives (6, 8).
        double currMag = Math.max(0.0000000000000001d, Math.sqrt(pt.x * pt.x + pt.y * pt.y));
        return new CGPoint(pt.x * mag / currMag, pt.y * mag / currMag);
    }
    public static double getMag(CGPoint pt){
        return Math.sqrt(pt.x * pt.x + pt.y * pt.y);
    }
    public static double getAngle(CGPoint pt){
        return Math.atan2(pt.y, pt.x);
    }

    public static CustomArray<CGPoint> makeArray(int numPts){
        CustomArray<CGPoint> arr = new CustomArray<CGPoint>();
        for (int n = 0; n < numPts; n++){
            arr.set(n, new CGPoint());
        }
        return arr;
    }
    /**
     * Grows the shared PointArray to at least i points and returns that same array each time. It
     * is never shrunk, so it may be longer than i; at length 3, i of 5 pushes two points.
     */
    public static PointArray getTempPoints(int i){
        int numPts = i - tempPoints.length;
        while (numPts > 0){
            tempPoints.push(new CGPoint());
            numPts--;
        }
        return tempPoints;
    }
    /**
     * Each coordinate is divided by the count before summing: (2, 4) and (4, 8) give (3, 6), and
     * an empty array gives (0, 0).
     */
    public static CGPoint averagePoints(CustomArray<CGPoint> points){
        CGPoint rtnPt = new CGPoint();
        int ll = points.getLength();
        for (int n = 0; n < ll; n++){
            CGPoint pt = points.get(n);
            rtnPt.x += pt.x / ll;
            rtnPt.y += pt.y / ll;
        }
        return rtnPt;
    }
    public static CGPoint getTempPoint() {
        return getTempPoint(0, 0);
    }
    public static CGPoint getTempPoint(double ix) {
        return getTempPoint(ix, 0);
    }
    /**
     * After three calls the pool holds slots 0 to 2. Following clearTempStack, the next call
     * returns the same object as the first call, overwritten with the new values.
     */
    public static CGPoint getTempPoint(double ix, double iy) {
        CGPoint pt;
        _checkoutIndex++;
        if (_checkoutIndex == _stackLength) {
            _stackLength++;
            pt = new CGPoint(ix, iy);
            _pointStack.add(pt);
        } else {
            pt = _pointStack.get(_checkoutIndex);
            pt.x = ix;
            pt.y = iy;
        }
        return pt;
    }
    public static void clearTempStack() {
        _checkoutIndex = -1;
    }
    public static CGPoint add(CGPoint ptA, CGPoint ptB) {
        return getTempPoint(ptA.x + ptB.x, ptA.y + ptB.y);
    }
    public static CGPoint subtract(CGPoint ptA, CGPoint ptB) {
        return getTempPoint(ptA.x - ptB.x, ptA.y - ptB.y);
    }
    /**
     * (1, 0) rotated by π/2 gives (0, 1).
     */
    public static CGPoint rotate(CGPoint pt, double rote) {
        double ix = pt.x;
        double iy = pt.y;
        return getTempPoint(Math.cos(rote) * ix - Math.sin(rote) * iy, Math.cos(rote) * iy + Math.sin(rote) * ix);
    }
    public static CGPoint scale(CGPoint pt, double scl) {
        return getTempPoint(pt.x * scl, pt.y * scl);
    }
    public static CGPoint scaleX(CGPoint pt, double scl) {
        return getTempPoint(pt.x * scl, pt.y);
    }
    public static CGPoint scaleY(CGPoint pt, double scl) {
        return getTempPoint(pt.x, pt.y * scl);
    }
    public static CGPoint blend(CGPoint ptA, CGPoint ptB, double frac) {
        return getTempPoint(ptA.x * (1 - frac) + ptB.x * frac, ptA.y * (1 - frac) + ptB.y * frac);
    }
    /**
     * isTransient chooses a pooled temp point over a new independent one; the one-argument form
     * always uses the pool.
     */
    public static CGPoint copy(CGPoint pt, boolean isTransient){
        return isTransient ? getTempPoint(pt.x, pt.y) : new CGPoint(pt.x, pt.y);
    }
    public static CGPoint copy(CGPoint pt){
        return getTempPoint(pt.x, pt.y);
    }
    /**
     * Callers must use the returned point, since a null ptA is replaced by a new one.
     */
    public static CGPoint match(CGPoint ptA, CGPoint ptB) {
        if (ptA == null){
            ptA = new CGPoint(ptB.x, ptB.y);
        } else {
            ptA.x = ptB.x;
            ptA.y = ptB.y;
        }
        return ptA;
    }
}
