/*
 * Ad hoc checks that log timings and results. Two benchmarks fill and then read back and write
 * 10000 elements in the custom array types and in ArrayList. One test solves a fixed cubic. One
 * creates weakly referenced points and counts what their shared reference queue holds. One walks a
 * PointArray by index and then with for-each. Nothing checks the results; they only go to the log
 * or trace.
 */
package com.melneria.metamorphabet.system;

import android.util.Log;

import com.melneria.metamorphabet.custom.BezierSegment;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;

public class Tests {

    /**
     * Logs fill and get/set times for CustomArray, ArrayList and PointArray, in that order, as
     * "fill,getset/fill,getset/fill,getset".
     */
    public static void runPointArrayComparison () {
        int t1, t2, t3, t4, t5, t6, t7;

        t1 = Globals.getTimer();
        int n;


        CustomArray<CGPoint> arrC = new CustomArray<CGPoint>();
        for (n = 0; n < 10000; n++) {
            arrC.push(CGPoint.make(Math.random(), Math.random()));
        }
        t2 = Globals.getTimer();
        for (n = 0; n < 10000; n++) {
            arrC.set(n, arrC.get(n));
        }
        t3 = Globals.getTimer();

        ArrayList<CGPoint> arrB = new ArrayList<CGPoint>();
        for (n = 0; n < 10000; n++) {
            arrB.add(CGPoint.make(Math.random(), Math.random()));
        }
        t4 = Globals.getTimer();
        for (n = 0; n < 10000; n++) {
            arrB.set(n, arrB.get(n));
        }
        t5 = Globals.getTimer();


        PointArray arrA = new PointArray();
        for (n = 0; n < 10000; n++) {
            arrA.push(CGPoint.make(Math.random(), Math.random()));
        }
        t6 = Globals.getTimer();
        for (n = 0; n < 10000; n++) {
            arrA.set(n, arrA.get(n));
        }
        t7 = Globals.getTimer();

        Log.i("COMPARE", String.valueOf(t2 - t1) + "," + String.valueOf(t3 - t2) + "/" + String.valueOf(t4 - t3) + "," + String.valueOf(t5 - t4) + "/" + String.valueOf(t6 - t5) + "," + String.valueOf(t7 - t6));
    }

    public static void runFloatArrayComparison () {
        // The seven slots hold timestamps taken between phases, so each logged figure is the
        // difference of two neighbours; the last phase writes slot 6 without moving index.
        int[] times = new int[7];
        int index = 0;
        times[index] = Globals.getTimer();
        index++;

        int n;
        FloatArray floatArrA = new FloatArray();
        for (n = 0; n < 10000; n++) {
            floatArrA.push(Math.random());
        }
        times[index] = Globals.getTimer();
        index++;
        for (n = 0; n < 10000; n++) {
            double val = floatArrA.get(n);
            floatArrA.set(n, val * 2);
        }
        times[index] = Globals.getTimer();
        index++;

        // The CustomArray and ArrayList variants store boxed Double values, while FloatArray is
        // passed plain doubles; each pass doubles every value.
        CustomArray<Double> floatArrB = new CustomArray<Double>();
        for (n = 0; n < 10000; n++) {
            floatArrB.push(Math.random());
        }
        times[index] = Globals.getTimer();
        index++;
        for (n = 0; n < 10000; n++) {
            double val = floatArrB.get(n);
            floatArrB.set(n, val * 2);
        }
        times[index] = Globals.getTimer();
        index++;


        ArrayList<Double> floatArrC = new ArrayList<Double>();
        for (n = 0; n < 10000; n++) {
            floatArrC.add(Math.random());
        }
        times[index] = Globals.getTimer();
        index++;
        for (n = 0; n < 10000; n++) {
            double val = floatArrC.get(n);
            floatArrC.set(n, val * 2);
        }
        times[index] = Globals.getTimer();


        Log.i("COMPARE", String.valueOf(times[1] - times[0]) + "," + String.valueOf(times[2] - times[1]) + "/" + String.valueOf(times[3] - times[2]) + "," + String.valueOf(times[4] - times[3]) + "/" + String.valueOf(times[5] - times[4]) + "," + String.valueOf(times[6] - times[5]));
    }

    public static void runBezierRootTest () {
        double xVal = 873.3430565941064;
        double[] coeff = new double[] {245.60351663756558, -448.942289796938, 610.016319478118, 610.016319478118};
        // Subtracting xVal from the last coefficient makes the returned roots the points where the
        // cubic equals xVal. The roots are joined with no separator.
        double[] rslt = BezierSegment.getCubicRoots(coeff[0], coeff[1], coeff[2], coeff[3] - xVal);
        String rsltString = "";
        for (double r : rslt) {
            rsltString += String.valueOf(r);
        }
        Globals.trace("RESULT", rsltString);
        Globals.trip();
    }

    public static void runWeakReferenceTest () {
        makePoints();
        pollReferenceQueue();
    }

    /**
     * A strong reference that keeps one of the made points reachable, unlike the ten made in the
     * loop.
     */
    static CGPoint persistentPt;

    public static void pollReferenceQueue () {
        ReferenceQueue<CGPoint> rq = Point2d.referenceQueue;
        Globals.trace("---");
        Reference<CGPoint> r = (Reference<CGPoint>) rq.poll();
        int i = 0;
        int o = 0;
        // o counts every reference polled and i those that still report isEnqueued. Without a
        // garbage collection in between, both counts can be zero.
        while (r != null) {
            o++;
            if (r.isEnqueued()) {
                i++;
            }
            r = (Reference<CGPoint>) rq.poll();
        }
        Globals.trace("POLL:", i, o);
    }

    private static void makePoints () {
        // Eleven points are made; only the first stays strongly reachable through persistentPt.
        persistentPt = CGPoint.makeWithWeakReference(100, 100);
        for (int n = 0; n < 10; n++) {
            CGPoint.makeWithWeakReference(100, 100);
        }
    }

    public static void compareArrayIteration () {
        int n;
        // Both loops have empty bodies, comparing indexed gets with PointArray's for-each
        // iteration over the same 1000 elements.
        PointArray arr = PointArray.makeArrayWithLength(1000);
        for (n = 0; n < 1000; n++) {
            arr.get(n);
        }
        for (CGPoint pt : arr) {
        }
    }
}
