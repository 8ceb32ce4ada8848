/*
 * Two line-scale constants as booleans; neither field is final.
 */
package com.melneria.metamorphabet.custom;

public class LineScaleMode {
    public static boolean NORMAL = true;
    public static boolean NONE = false;
}
