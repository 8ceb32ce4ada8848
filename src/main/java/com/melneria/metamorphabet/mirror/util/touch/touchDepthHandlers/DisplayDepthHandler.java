package com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers;

import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.util.touch.TouchManager;

/**
 * Depth from the object's stacking order in the display list.
 */
public class DisplayDepthHandler extends TouchDepthHandler {

    /**
     * Without an object there is no stacking order; this neutral depth is used instead.
     */
    public double getDepth() {
        return 0;
    }

    public double getDepth(DisplayObject arg) {
        return TouchManager.getDisplayObjectStackingDepth(arg);
    }
}
