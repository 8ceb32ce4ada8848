/*
 * Builds an ear from two blended shapes, outer in the light color and inner in the dark color,
 * both placed on the "ear" registration point, scaled by SCL and mirrored by dir; touch blending
 * is capped at half.
 */
package com.melneria.metamorphabet.mirror.Letters.U.face;

import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class U_Ear extends U_BezierPart {
    private static final double SCL;

    protected void initializeU_Ear(ThreeDeePoint aPt, int dir, int lightColr, int darkColr) {
        super.initializeU_BezierPart(aPt);
        this.setShape("earOuter", "earOuterAnim", "ear", lightColr, U_Ear.SCL, dir);
        // Pushed second, so customRender fills it after the outer shape and it paints on top.
        this.setShape("earInner", "earInnerAnim", "ear", darkColr, U_Ear.SCL, dir);
    }

    @Override
    protected double getMaxProg() {
        // Halves the touch progress, so a full touch blends the ear shapes only to 0.5.
        return 0.5;
    }

    public U_Ear() {}
    public U_Ear(ThreeDeePoint aPt, int dir, int lightColr, int darkColr) {
        if (U_Ear.class == this.getClass()) {
            this.initializeU_Ear(aPt, dir, lightColr, darkColr);
        }
    }
    static {
        SCL = 1.2;
    }
}
