/*
 * A Vector2d whose coordinates are set by linear interpolation between two stored endpoint
 * vectors, starting at the first one.
 */
package com.melneria.metamorphabet.mirror.shared.util.blenders;

import com.melneria.metamorphabet.mirror.util.Vector2d;

public class BlendedVector extends Vector2d {

    private Vector2d _vecA;
    private Vector2d _vecB;

    public BlendedVector() {};

    public BlendedVector(Vector2d vecA, Vector2d vecB) {
        if (getClass() == BlendedVector.class) {
            initializeBlendedVector(vecA, vecB);
        }
    }
    protected void initializeBlendedVector(Vector2d vecA, Vector2d vecB) {
        super.initializeVector2d(vecA.x, vecA.y);
        _vecA = vecA;
        _vecB = vecB;
    }

    /**
     * The endpoints are read on each call, so changes made to those vector objects show up in the
     * next result.
     */
    public void setProg(double val) {
        x = _vecA.x * (1 - val) + _vecB.x * val;
        y = _vecA.y * (1 - val) + _vecB.y * val;
    }
}
