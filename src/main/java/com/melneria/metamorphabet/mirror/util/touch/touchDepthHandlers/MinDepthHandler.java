/*
 * Returns TouchManager's lowest possible depth, also through the inherited overload that ignores
 * its object.
 */
package com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers;

import com.melneria.metamorphabet.mirror.util.touch.TouchManager;

/**
 * Always behind every other response.
 */
public class MinDepthHandler extends TouchDepthHandler {

    public double getDepth() {
        return TouchManager.lowestPossibleDepth();
    }
}
