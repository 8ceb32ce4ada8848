/*
 * Envelope whose gain is zero at every position.
 */
package com.melneria.metamorphabet.custom;

public class Envelope {
    public double getGainFactorAtPosition(double pos) {
        return 0;
    }
}
