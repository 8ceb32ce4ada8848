package com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers;

import com.melneria.metamorphabet.custom.DisplayObject;

/**
 * Gives a touch response its depth; larger means further in front. The three shared handlers stay
 * null until generateDefaultDepthHandlers runs.
 */
public abstract class TouchDepthHandler {

    public static TouchDepthHandler displayDepth;
    public static TouchDepthHandler maxDepth;
    public static TouchDepthHandler minDepth;

    public static void generateDefaultDepthHandlers() {
        displayDepth = new DisplayDepthHandler();
        maxDepth = new MaxDepthHandler();
        minDepth = new MinDepthHandler();
    }

    public abstract double getDepth();

    /**
     * Handlers that need no argument ignore it.
     */
    public double getDepth(DisplayObject arg) {
        return getDepth();
    }
}
