package com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers;

import com.melneria.metamorphabet.mirror.util.touch.TouchManager;

/**
 * Always in front of every other response.
 */
public class MaxDepthHandler extends TouchDepthHandler {

    public double getDepth() {
        return TouchManager.highestPossibleDepth();
    }
}
