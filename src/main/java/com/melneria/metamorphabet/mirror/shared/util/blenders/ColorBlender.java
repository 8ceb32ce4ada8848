/*
 * Keeps two int colors and returns a mix of them for a given progress, leaving the mixing to
 * ColorTools.blend. initializeColorBlender must run first, and only the two-color constructor of
 * exactly this class does that.
 */
package com.melneria.metamorphabet.mirror.shared.util.blenders;

import com.melneria.metamorphabet.custom.ColorTools;

public class ColorBlender {

    private int _colorA;
    private int _colorB;

    public ColorBlender() {};

    public ColorBlender(int colrA, int colrB) {
        if (getClass() == ColorBlender.class) {
            initializeColorBlender(colrA, colrB);
        }
    }
    protected void initializeColorBlender(int colrA, int colrB) {
        _colorA = colrA;
        _colorB = colrB;
    }

    public int getBlend(double prog) {
        return ColorTools.blend(_colorA, _colorB, prog);
    }

}
