/*
 * Static helpers to set a display object's texture mask, or clear it by passing null.
 */
package com.melneria.metamorphabet.custom;

public class MaskBridge {
    public static void setTextureMask(DisplayObject maskedObj, DisplayObject maskObj) {
        maskedObj.setTextureMask(maskObj);
    }
    public static void clearMask(DisplayObject obj) {
        obj.setTextureMask(null);
    }
}
