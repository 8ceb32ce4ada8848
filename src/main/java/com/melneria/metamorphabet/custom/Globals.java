/*
 * Static helpers shared across the app: scalar blending and clamping, angle wrapping,
 * point-in-polygon tests, string parsing and splitting, 3D axis and vector-length helpers, sound
 * triggers with threshold remapping, and simple shape drawing. Most methods are stateless
 * wrappers. The shared state is initTime for getTimer, the argWell pool that roteX, roteY and
 * roteZ draw from and checkinTransformArg refills, and the public scratch objects at the end,
 * which any caller may overwrite. The public device flags such as isDesktop and isRetina are never
 * assigned here.
 */
package com.melneria.metamorphabet.custom;

import android.text.TextUtils;
import android.util.Log;

import com.melneria.metamorphabet.mirror.SoundEngine.SoundCoordinator;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.ContinuousInstance;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.DiscreteInstance;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeTransformArgument;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

import java.util.Arrays;
import java.util.regex.Pattern;

public class Globals {
    /**
     * Captured when the class initializes, so getTimer counts milliseconds from then, not from
     * process start.
     */
    static long initTime = System.currentTimeMillis();
    public static final boolean IS_IOS = true;
    public static final int NOT_FOUND = -1;
    public static final String NUMERIC_SORT = "NUMERIC";

    public static int iPadEquivalent;

    public static boolean isDesktop;
    public static final double PI = Math.PI;
    public static boolean isPhoneOrPod;
    public static boolean isClassicPhoneSize;
    public static boolean isRetina;
    /**
     * Linear interpolation: prog 0 gives valA and prog 1 gives valB, e.g. blendFloats(10, 20,
     * 0.25) = 12.5; prog is not clamped, so values outside 0..1 extrapolate.
     */
    public static double blendFloats(double valA, double valB, double prog) {
        return valA*(1 - prog) + valB*prog;
    }
    /**
     * Moves from angA by blendFrac of the difference reported by ShortCuts.getAngleDiff(angB,
     * angA), not by the raw subtraction.
     */
    public static double blendAngles (double angA, double angB, double blendFrac) {
        return angA + ShortCuts.getAngleDiff(angB, angA)*blendFrac;
    }
    public static double pyt (double a, double b) {
        return Math.sqrt(a*a + b*b);
    }
    /**
     * Uniform value in [-val, val), e.g. val 3 gives anything from -3 up to just under 3.
     */
    public static double randomRange (double val) {
        return -val + Math.random()*val*2;
    }
    /**
     * Elapsed milliseconds since initTime, narrowed to int.
     */
    public static int getTimer() {
        return (int) (System.currentTimeMillis()-initTime);
    }

    public static CustomArray copyArray (CustomArray arrayList) {
        return new CustomArray(arrayList);
    }
    public static void removeObjectFromArray (Object obj, CustomArray arr) {
        arr.remove(obj);
    }
    public static double pyt3 (double valX, double valY, double valZ) {
        return Math.sqrt(valX*valX + valY*valY + valZ*valZ);
    }

    /**
     * Angle of the vector from ptA to ptB; note the parameter order is B first.
     */
    public static double getAngleBetweenPoints (CGPoint ptB, CGPoint ptA) {
        return Math.atan2(ptB.y - ptA.y, ptB.x - ptA.x);
    }

    /**
     * Maps 0 to -1 and every other value, including negatives, to 1.
     */
    public static int binDir (int val) {
        return val == 0 ? -1 : 1;
    }

    /**
     * Even-odd ray test: the point is inside when a horizontal ray toward +x crosses the polygon
     * edges an odd number of times. Example with square (0,0),(2,0),(2,2),(0,2) and point (1,1):
     * only edge (2,0)-(2,2) crosses to the right at x=2, so c ends true. numPts 0 returns false.
     */
    public static boolean pnpolyPrimArray (int numPts, CGPoint[] vert, double testx, double testy) {
        int i, j;
        boolean c = false;
            // j starts at the last vertex so the closing edge from the last point back to the
            // first is tested too.
            for (i = 0, j = numPts-1; i < numPts; j = i++) {
                // The first condition requires the edge's end y values to straddle testy, which
                // also guarantees the divisor vert[j].y - vert[i].y is nonzero.
                if ( ((vert[i].y > testy) != (vert[j].y > testy)) &&
                        (testx < (vert[j].x-vert[i].x) * (testy-vert[i].y) / (vert[j].y-vert[i].y) + vert[i].x) ) {
                    if (!c) {
                        c = true;
                    } else {
                        c = false;
                    }
                }
            }
            return c;
    }
    /**
     * Same crossing test as pnpolyPrimArray, reading vertices through PointArray.get and taking
     * the count from vert.length.
     */
    public static boolean pnpolyArray (PointArray vert, double testx, double testy) {
        int i, j;
        boolean c = false;
        int numPts = vert.length;
        for (i = 0, j = numPts-1; i < numPts; j = i++) {
            CGPoint ptI = vert.get(i);
            CGPoint ptJ = vert.get(j);
            if ( ((ptI.y > testy) != (ptJ.y > testy)) &&
                    (testx < (ptJ.x-ptI.x) * (testy-ptI.y) / (ptJ.y-ptI.y) + ptI.x) ) {
                if (!c) {
                    c = true;
                } else {
                    c = false;
                }
            }
        }
        return c;
    }
    public static String joinStrings (String strA, String strB) {
        return strA + strB;
    }
    static public String intToString (int val) {
        return Integer.toString(val);
    }
    public static String joinArrayIntoString(CustomArray<String> arr, String s) {
        return TextUtils.join(s, arr);
    }
    /**
     * Null yields an empty array and a string without the delimiter yields a one-element array
     * holding it unchanged.
     */
    public static CustomArray<String> splitString (String str, String delim) {
        if (str == null) {
            return new CustomArray<String>();
        } else if (!str.contains(delim)) {
            return new CustomArray<String>(new String[] { str });
        }
        // Pattern.quote makes the delimiter literal, so "." or "|" split on that character rather
        // than acting as regex; String.split drops trailing empty pieces, so "a,b," gives [a, b].
        String[] strArr = str.split(Pattern.quote(delim));
        return new CustomArray<String>(Arrays.asList(strArr));
    }


    /**
     * Returns Vector3D.X_AXIS only when dir is exactly 1; any other value, including 0, gives
     * X_AXIS_R. axisY and axisZ follow the same rule.
     */
    public static Vector3D axisX (int dir) {
        return dir == 1 ? Vector3D.X_AXIS : Vector3D.X_AXIS_R;
    }
    public static Vector3D axisY (int dir) {
        return dir == 1 ? Vector3D.Y_AXIS : Vector3D.Y_AXIS_R;
    }
    public static Vector3D axisZ (int dir) {
        return dir == 1 ? Vector3D.Z_AXIS : Vector3D.Z_AXIS_R;
    }
    /**
     * Rescales vec through scaleBy so its length becomes tMag and returns the same reference, e.g.
     * length 5 with tMag 10 gives frac 2.
     */
    public static Vector3D setVector3dLength(Vector3D vec, double tMag) {
        double currMag = vec.getLength();
        // A zero-length vector has no direction, so it is scaled by 0 instead of dividing by
        // currMag.
        if (currMag == 0) {
            vec.scaleBy(0);
        } else {
            double frac = tMag / currMag;
            vec.scaleBy(frac);
        }
        return vec;
    }
    /**
     * The branches compare by reference, so only the shared X_AXIS, Y_AXIS and Z_AXIS instances
     * set one component and leave the other two untouched.
     */
    public static void setVector3dAxis (Vector3D pt, Vector3D axis, double num) {
        if (axis == Vector3D.X_AXIS) {
            pt.x = num;
        } else if (axis == Vector3D.Y_AXIS) {
            pt.y = num;
        } else if (axis == Vector3D.Z_AXIS) {
            pt.z = num;
        } else {
            // Any other axis replaces all three components with the axis normalized to unit length
            // times num, e.g. axis (0,3,4) with num 10 gives (0,6,8).
            double sclVal = 1 / pyt3(axis.x, axis.y, axis.z);
            pt.x = axis.x*num*sclVal;
            pt.y = axis.y*num*sclVal;
            pt.z = axis.z*num*sclVal;
        }
    }
    public static SymbolSprite makeSymbolSprite (String shapeName) {
        return new SymbolSprite(shapeName);
    }

    public static CustomArray<DiscreteInstance> fireSound (String s) {
        return SoundCoordinator.fireEvent(s, 1);
    }
    public static CustomArray<DiscreteInstance> fireSoundWithVol (String s, double vol) {
        return SoundCoordinator.fireEvent(s, vol);
    }
    /**
     * Fires only when evtSignal exceeds thresh and remaps the excess onto 0..1: thresh 0.2 with
     * signal 0.6 gives volume 0.4/0.8 = 0.5, and signal 1 gives 1.
     */
    public static void fireSoundWithVolAndThreshold (String s, double evtSignal, double thresh) {
        if (evtSignal > thresh) {
            SoundCoordinator.fireEvent(s, (evtSignal - thresh) / (1 - thresh));
        }
    }
    public static CustomArray<ContinuousInstance> rollingSound (String s, double vol) {
        return SoundCoordinator.sustainRollingEvent(s, vol);
    }
    public static void rollingSoundWithChannel (String s, double evtSignal, int channelIndx) {
        SoundCoordinator.sustainRollingEvent(s, evtSignal, channelIndx);
    }
    /**
     * Same remapping as fireSoundWithVolAndThreshold, applied to a sustained event on a given
     * channel; at or below cutoff nothing is called.
     */
    public static void rollingSoundWithThresholdAndChannel (String s, double evtSignal, double cutoff, int channelIndx) {
        if (evtSignal > cutoff) {
            SoundCoordinator.sustainRollingEvent(s, (evtSignal - cutoff) / (1 - cutoff), channelIndx);
        }
    }
    public static void rollingSoundWithThreshold (String s, double evtSignal, double cutoff) {
        if (evtSignal > cutoff) {
            SoundCoordinator.sustainRollingEvent(s, (evtSignal - cutoff) / (1 - cutoff));
        }
    }

    /**
     * Position of val within [minVal, maxVal] as a clamped fraction: min 10, max 20 gives 0.5 for
     * 15 and 1 for 25.
     */
    public static double sliceFloat (double minVal, double maxVal, double val) {
            return zeroToOne((val - minVal) / (maxVal - minVal));

    }
    public static double zeroToOne (double val) {
        return Math.min(1, Math.max(0, val));
    }
    public static Shape makeCircle (double rad) {
        return makeCircle(rad, 0xffffff);
    }
    public static Shape makeCircle (double rad, int colr) {
        Shape circ = new Shape();
        circ.graphics.beginFill(colr);
        circ.graphics.drawCircle(0, 0, rad);
        return circ;
    }
    public static void setTextureAlignment (Graphics g, int textAlignId) {
        g.textureAlignID = textAlignId;


    }
    public static void setUniqueTextureAlignment (Graphics g) {
        // Picks a random id from 0 to 9998.
        g.textureAlignID = floor(Math.random()*9999);

    }


    /////  ARG WELL
    static CustomArray<ThreeDeeTransformArgument> argWell = new CustomArray<ThreeDeeTransformArgument>();
    /**
     * Reuses a pooled argument when one is available and only allocates when the pool is empty;
     * objects come back with whatever fields their last user left.
     */
    private static ThreeDeeTransformArgument checkoutTransformArg () {
        if (argWell.size() == 0) {
            argWell.push(new ThreeDeeTransformArgument());
        }
        return argWell.pop();
    }
    /**
     * Returns an argument to the pool so a later roteX, roteY or roteZ call can hand it out again;
     * the caller must stop using it after this.
     */
    public static void checkinTransformArg(ThreeDeeTransformArgument arg) {
        argWell.push(arg);
    }


    /**
     * Takes a pooled argument and overwrites only axis and rote; roteY and roteZ differ only in
     * the axis they set.
     */
    public static ThreeDeeTransformArgument roteX (double v) {
        ThreeDeeTransformArgument arg = checkoutTransformArg();
        arg.axis = Vector3D.X_AXIS;
        arg.rote = v;
        return arg;
    }
    public static ThreeDeeTransformArgument roteY (double v) {
        ThreeDeeTransformArgument arg = checkoutTransformArg();
        arg.axis = Vector3D.Y_AXIS;
        arg.rote = v;
        return arg;
    }
    public static ThreeDeeTransformArgument roteZ (double v) {
        ThreeDeeTransformArgument arg = checkoutTransformArg();
        arg.axis = Vector3D.Z_AXIS;
        arg.rote = v;
        return arg;
    }
    public static void setObjectColor (DisplayObject form, int colr) {
        ColorTools.setColor(form, colr);
    }
    public static void setObjectTint (DisplayObject obj, int tint, double prog) {
        ColorTools.setTint(obj, tint, prog);
    }
    public static void clearObjectTint (DisplayObject obj) {
        ColorTools.clearTint(obj);
    }


        /// LIB

    public static double getAngleDiff(double ang1, double ang2) {
        // Wraps the difference into [-PI, PI] by adding or subtracting full turns, e.g. 6.0 - 0.2
        // = 5.8 becomes 5.8 - 2PI ≈ -0.483.
        double diff = (ang1 - ang2);
        while (diff > PI) {
            diff -= 2*PI;
        }
        while (diff < -PI) {
            diff += 2*PI;
        }
        return diff;
    }
    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }
    public static double min (double a, double b) {
        return Math.min(a, b);
    }
    public static double max (double a, double b) {
        return Math.max(a, b);
    }
    public static int min (int a, int b) { return Math.min(a, b); }
    public static int max (int a, int b) { return Math.max(a, b); }
    public static int boolDir (boolean b) {
        return b ? 1 : -1;
    }
    public static int ceil (double v) {
        return (int)Math.ceil(v);
    }
    public static int floor (double v) {
        return (int)Math.floor(v);
    }
    public static int round (double v) {
        return (int)Math.round(v);
    }
    /**
     * Rounds to numPlaces decimals by scaling with 10^numPlaces: round(3.14159, 2) gives 314.159,
     * then 314, then 3.14.
     */
    public static double round (double v, int numPlaces) {
         double p = Math.pow(10, numPlaces);
        return Math.round(v * p) / p;
    }

    public static PointArray makePointArrayWithLength(int length) {
        return PointArray.makeArrayWithLength(length);
    }

    // output is disabled
    public static void trace (Object ... objs) {
    }

    public static boolean pnpoly(int numPts, CGPoint[] vert, double testx, double testy) {
        int i, j;
        boolean c = false;
        for (i = 0, j = numPts-1; i < numPts; j = i++) {
            if ( ((vert[i].y > testy) != (vert[j].y > testy)) &&
                    (testx < (vert[j].x-vert[i].x) * (testy-vert[i].y) / (vert[j].y-vert[i].y) + vert[i].x) ) {
                if (!c) {
                    c = true;
                } else {
                    c = false;
                }
            }
        }
        return c;
    }
    /**
     * numPts points evenly spaced on a circle of radius rad, starting at (rad, 0) and running
     * counterclockwise in standard axes.
     */
    public static PointArray makeCirclePoints(int numPts, double rad) {
        PointArray rtnArr = new PointArray();
        for (int n = 0; n < numPts; n++) {
            // Dividing by numPts keeps the last angle below 2PI, so the start point is not
            // repeated; numPts 4 gives angles 0, PI/2, PI and 3PI/2.
            double ang = ((double) n)/numPts*PI*2;
            rtnArr.push(new CGPoint(Math.cos(ang)*rad,  Math.sin(ang)*rad));
        }
        return rtnArr;
    }
    /**
     * The end index is clamped to the string length, so getSubstr("hello", 3, 10) returns "lo";
     * indx itself is not clamped.
     */
    public static String getSubstr(String str, int indx, int length) {
        return str.substring(indx, min(indx + length, str.length()));
    }
    public static double stringToFloat (String label) {
        return Double.parseDouble(label);
    }
    public static Shape makeSemiCircle(double r, int colr) {
        Shape circ = new Shape();
        // A colr of -1 selects white.
        circ.graphics.beginFill(colr == -1 ? 0xffffff : colr);
        int numPts = 24;
        for (int n = 0; n < numPts; n++) {
            // Dividing by numPts - 1 makes both ends inclusive, so the 24 points run from angle 0
            // to PI; with x = sin and y = cos the arc goes from (0, r) through (r, 0) to (0, -r).
            double ang = PI*((double) n)/(numPts - 1);
            if (n == 0) {
                circ.graphics.moveTo( Math.sin(ang)*r,Math.cos(ang)*r);
            } else {
                circ.graphics.lineTo( Math.sin(ang)*r,  Math.cos(ang)*r);
            }
        }
        return circ;
    }
    public static double radToDegree (double ang) {
        return (ang / PI)*180;
    }
    public static int stringToInt(String str) {
        return Integer.parseInt(str);
    }

    public static void trip() {
        Log.d("TRIP", "TRAP");
    }
    /**
     * Null-tolerant comparison: two nulls are equal, and one null against a non-null is not.
     */
    public static boolean stringsAreEqual(String strA, String strB) {
        if (strA == null) {
            return strB == null;
        } else if (strB == null) {
            return strA == null;
        } else {
            return strA.equals(strB);
        }
    }


    //reusables
    public static ThreeDeeTransform tempThreeDeeTransform = new ThreeDeeTransform();
    /**
     * Shared scratch objects; any caller may overwrite them, so values must not be held across
     * calls.
     */
    public static ThreeDeePoint tempThreeDeePoint = new ThreeDeePoint(null);
    public static PointAnglePair tempPointAnglePair = new PointAnglePair(new CGPoint(), 0);
    public static ObjPosData tempObjPosData = new ObjPosData();


}
