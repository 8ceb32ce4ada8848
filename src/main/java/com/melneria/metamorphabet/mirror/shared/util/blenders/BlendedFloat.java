/*
 * Holds a value linearly interpolated between two fixed endpoints; it starts at the first endpoint
 * until setBlend is called.
 */
package com.melneria.metamorphabet.mirror.shared.util.blenders;

public class BlendedFloat {

    private double _val;
    private double _valA;
    private double _valB;

    public BlendedFloat() {};

    public BlendedFloat(double valA, double valB) {
        if (getClass() == BlendedFloat.class) {
            initializeBlendedFloat(valA, valB);
        }
    }
    protected void initializeBlendedFloat(double valA, double valB) {
        _valA = valA;
        _valB = valB;
        _val = valA;
    }

    public void setBlend(double prog) {
        // prog is not clamped: with A 0 and B 8, prog 0.25 gives 2 and prog 2 gives 16.
        _val = _valA * (1 - prog) + _valB * prog;
    }

    public double getVal() { return _val; }

}
