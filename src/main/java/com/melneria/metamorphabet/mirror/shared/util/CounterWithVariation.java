/*
 * A progress counter whose maximum is redrawn at random on initialization and on every reset, as a
 * base value plus a random extra up to the variation amount. Subclasses must call
 * initializeCounterWithVariation themselves, because the constructors only initialize when exactly
 * this class is built.
 */
package com.melneria.metamorphabet.mirror.shared.util;

import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class CounterWithVariation extends ProgCounter {

    private double _baseMaxVal;
    private double _variation;

    public CounterWithVariation() {}

    public CounterWithVariation(double maxCount, double variationAmt) {
        this(maxCount, variationAmt, 0.0);
    }

    public CounterWithVariation(double maxCount, double variationAmt, double initCount) {
        if (getClass() == CounterWithVariation.class) {
            initializeCounterWithVariation(maxCount, variationAmt, initCount);
        }
    }

    protected void initializeCounterWithVariation(double maxCount, double variationAmt) {
        initializeCounterWithVariation(maxCount, variationAmt, 0.0);
    }

    protected void initializeCounterWithVariation(double maxCount, double variationAmt, double initCount) {
        _baseMaxVal = maxCount;
        _variation = variationAmt;
        // Base and variation must be stored first because getNewMaxCount reads them.
        super.initializeProgCounter(getNewMaxCount(), initCount);
    }

    @Override
    public void reset() {
        currVal = 0.0;
        maxVal = getNewMaxCount();
    }

    @Override
    public void resetWithMaxVal(double val) {
        currVal = 0.0;
        _baseMaxVal = val;
        maxVal = getNewMaxCount();
    }

    /**
     * Math.random() lies in [0, 1), so base 10 with variation 4 gives a maximum from 10 up to, but
     * not including, 14.
     */
    public double getNewMaxCount() { return _baseMaxVal + Math.random() * _variation; }
}
