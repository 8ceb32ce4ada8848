/*
 * Holds shared butterfly dimensions and settings. The final constants fix body, head and wing
 * placement, and TIP_Y (π/4) is the tip that BugsUtil gives butterfly models.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs;

import com.melneria.metamorphabet.custom.CustomArray;

public class ButterflyUtil {

    public static final double BODY_X = -6;
    public static final double BODY_L = 12;
    public static final double BODY_R = 5;
    public static final double HEAD_X = 9;
    public static final double HEAD_R = 4;
    public static final double WINGS_SCALE = 2.5;
    public static final double WINGS_OFFSET_X = 2;
    public static final double WINGS_OFFSET_Z = 3;
    static final double scl = 1;
    public static final double TIP_Y = Math.PI / 4;
    public static final double TIP_Y_LARGE = 1.308996938995747;



    /**
     * These non-final statics are never assigned here, so they keep the defaults null, false and
     * 0.0.
     */
    public static CustomArray<String> PATH_LAYER_NAMES_SMALL;
    public static CustomArray<String> PATH_LAYER_NAMES_LARGE;
    public static boolean DO_SIMPLE_WINGS;
    public static double LARGE_BUTTERFLY_SCALE;

    public ButterflyUtil() {
        if (getClass() == ButterflyUtil.class) {
            initializeButterflyUtil();
        }
    }

    protected void initializeButterflyUtil() {}
}
