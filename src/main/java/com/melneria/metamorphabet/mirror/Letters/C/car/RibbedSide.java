/*
 * Builds a ribbed band of four-cornered sides strung between two point lists, with one
 * ThreeDeeLooseShape for each pair of neighbouring indices. Each setter, and the draw in
 * updateRender, is passed on to every side in turn. The band's depth is the mean of its sides'
 * depths, worked out by evalDepth and handed back by getDepth.
 */
package com.melneria.metamorphabet.mirror.Letters.C.car;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;

public class RibbedSide extends DepthContainer {
    private CustomArray<ThreeDeeLooseShape> sides;
    private double _depthOverride;

    public RibbedSide() {
    }

    public RibbedSide(CustomArray srcPtsA, CustomArray srcPtsB) {
        // The init runs only when the exact class is RibbedSide, so a subclass must call
        // initializeRibbedSide itself from its own init.
        if (getClass() == RibbedSide.class) {
            initializeRibbedSide(srcPtsA, srcPtsB);
        }
    }

    /**
     * N points in srcPtsA give N-1 sides (5 points give 4 sides), and fewer than two give none.
     * srcPtsB must hold at least as many points as srcPtsA. The corner order A[n], B[n], B[n+1],
     * A[n+1] walks round each quad, so every side winds the same way.
     */
    protected void initializeRibbedSide(CustomArray srcPtsA, CustomArray srcPtsB) {
        super.initializeDepthContainer();
        sides = new CustomArray();
        int numPts = srcPtsA.getLength();
        for (int n = 0; n < numPts - 1; n++) {
            int next = n + 1;
            ThreeDeeLooseShape side = new ThreeDeeLooseShape(new CustomArray(srcPtsA.get(n), srcPtsB.get(n), srcPtsB.get(next), srcPtsA.get(next)));
            sides.push(side);
            addPart(side);
        }
    }

    public void setColors(int colrA, int colrB) {
        int sideCount = sides.getLength();
        for (int i  = 0; i < sideCount; i++) {
            ThreeDeeLooseShape side = sides.get(i);
            side.setColors(colrA, colrB);
        }
    }
    /**
     * Each side is drawn first, and only then is the depth order updated when doDepths is true.
     */
    public void updateRender(boolean doDepths) {
        int sideCount = sides.getLength();
        for (int i  = 0; i < sideCount; i++) {
            ThreeDeeLooseShape side = sides.get(i);
            side.drawShape();
        }
        if (doDepths) {
            updateDepths();
        }
    }

    /**
     * Sums the depth of every side and divides by the count, so depths 10, 20 and 30 give 20.
     * getDepth returns only the value stored by the last evalDepth call, which is 0 before the
     * first call.
     */
    public void evalDepth() {
        _depthOverride = 0;
        int sideCount = sides.getLength();
        for (int i  = 0; i < sideCount; i++) {
            ThreeDeeLooseShape side = sides.get(i);
            _depthOverride += side.getDepth();
        }
        _depthOverride /= sides.getLength();
    }

    public double getDepth() {
        return _depthOverride;
    }

    public void setOneSided(boolean boo) {
        int sideCount = sides.getLength();
        for (int i  = 0; i < sideCount; i++) {
            ThreeDeeLooseShape side = sides.get(i);
            side.oneSided = boo;
        }
    }

    public void setColor(int colr) {
        int sideCount = sides.getLength();
        for (int i  = 0; i < sideCount; i++) {
            ThreeDeeLooseShape side = sides.get(i);
            side.setColor(colr);
        }
    }

    public void setSideFlip(int facing) {
        int sideCount = sides.getLength();
        for (int i  = 0; i < sideCount; i++) {
            ThreeDeeLooseShape side = sides.get(i);
            side.sideFlip = facing;
        }
    }

}
