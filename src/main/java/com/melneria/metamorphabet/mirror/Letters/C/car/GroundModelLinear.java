/*
 * Generates a scrolling ground profile as a fixed-length list of heights, with index 0 the newest.
 * step shifts in one new value per unit of distance travelled and drops the oldest, so the length
 * stays at nRows, and the getters read heights by rounded distance from the front.
 */
package com.melneria.metamorphabet.mirror.Letters.C.car;

import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.mirror.util.Curves;

public class GroundModelLinear {
    private FloatArray history;
    private double currVal;
    private double remainder;
    private double curveOsc;
    private double metaCurveOsc;

    public GroundModelLinear () {}
    public GroundModelLinear (int nRows, double initMetaCurveOsc) {
        if (getClass() == GroundModelLinear.class) {
            initializeGroundModelLinear(nRows, initMetaCurveOsc);
        }
    }
    protected void initializeGroundModelLinear(int nRows, double initMetaCurveOsc) {
        metaCurveOsc = 0;
        curveOsc = 0;
        history = new FloatArray();
        currVal = 0;
        remainder = 0;

        // With strength 0 each new value is 20, so the initial rows ease up from 10 through 15,
        // 17.5, and so on toward 20. metaCurveOsc is reset afterward to the caller's value.
        for (int n = 0; n < nRows; n ++) {
            wanderCurrVal(0);
            history.push(currVal);
        }
        metaCurveOsc = initMetaCurveOsc;
    }
    public double getValueAt (double dist) {
        return history.get(Globals.round(dist));
    }
    public double getHighestValueInRange (double dist, double range) {
        double rtnVal = Double.NEGATIVE_INFINITY;
        int initVal = Globals.round(dist);
        // Checks ceil(range) entries from round(dist); a range of 0 returns negative infinity.
        int numSteps = Globals.ceil(range);
        for (int n = 0; n < numSteps; n ++) {
            rtnVal = Globals.max(history.get(initVal + n), rtnVal);
        }
        return rtnVal;
    }
    public void step (double vel, double strengthFactor) {
        // Distance accumulates fractionally and shifts once per whole unit, rounding at 0.5. For
        // example, vel 1.3 then 1.3 gives remainders 0.3 and then -0.4, for three shifts in total.
        remainder += vel;
        while (remainder > 0.5) {
            remainder -= 1.0;
            wanderCurrVal(strengthFactor);
            history.pop();
            history.splice(0, 0, currVal);
        }
    }
    private void wanderCurrVal (double strengthFactor) {
        metaCurveOsc += 0.001;
        double metaFactor = Curves.scurve(metaCurveOsc);
        // Wave frequency drifts from 0.003 toward 0.01 as metaCurveOsc climbs the s-curve.
        double curveRate = 0.003 * (1.0 - metaFactor) + 0.01 * metaFactor;
        curveOsc += curveRate * strengthFactor;
        double bump = Math.random()*12.0 * strengthFactor;
        // The new height is a sine wave of amplitude 5 plus a random bump below 12, both scaled by
        // strength, around a base of 20. It is then averaged with the previous height to smooth
        // it.
        double newVal = Math.sin(curveOsc)*5.0 * strengthFactor + bump + 20.0;
        currVal = (currVal + newVal)/2.0;
    }
}
