package com.melneria.metamorphabet.mirror.util.touch;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.Vector2d;

/**
 * One finger's touch in global coordinates. x and y are the position for this frame, nextX and
 * nextY the staged position from the latest move event, and lastPos the position at the last
 * logPos, so position minus lastPos is this frame's motion.
 */
public class TouchVector extends Vector2d {

    public double nextX, nextY;
    public CGPoint lastPos;

    /**
     * Frames since the touch began.
     */
    public int age;
    public boolean isReserved;
    public boolean isMouseTouch;

    /**
     * Responses currently holding this touch.
     */
    public CustomArray<TouchResponse> touchTargets;

    public TouchVector(double ix, double iy) {
        if (getClass() == TouchVector.class) {
            initializeTouchVector(ix, iy);
        }
    }

    protected void initializeTouchVector(double ix, double iy) {
        super.initializeVector2d(ix, iy);
        lastPos = new CGPoint(ix, iy);
        touchTargets = new CustomArray<TouchResponse>();
    }

    public void logPos() {
        lastPos.x = x;
        lastPos.y = y;
    }

    /**
     * Leaves isReserved as it is.
     */
    public void clearTouchTargets() {
        touchTargets.setLength(0);
    }

    public CGPoint getGlobalCoords() {
        return Point2d.getTempPoint(x, y);
    }

    public CGPoint getLocalCoords(DisplayObject space) {
        return space.globalToLocal(Point2d.getTempPoint(x, y));
    }

    /**
     * Current position minus last logged position, both taken into the given space.
     */
    public CGPoint getLocalVel(DisplayObject space) {
        return Point2d.subtract(space.globalToLocal(Point2d.getTempPoint(x, y)), space.globalToLocal(lastPos));
    }

    public CGPoint getGlobalVel() {
        return Point2d.getTempPoint(x - lastPos.x, y - lastPos.y);
    }
}
