/*
 * Follows one TouchVector inside a display space, converting its position through a
 * CoordTranslator and adding an adjustable offset. getCoords gives the translated local position
 * plus the offset, getRelativeCoords subtracts the starting point set by setInitCoords, and
 * getDistanceFromInit is its magnitude. The offset can be set, added to, scaled or blended over
 * time, while getVel and touchesObject ignore it.
 */
package com.melneria.metamorphabet.mirror.util.touch;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;

public class TouchTracker {

    public TouchVector _touch;
    private CGPoint _initTouchCoords;
    private CGPoint _offset;
    private DisplayObject _touchSpace;
    /**
     * Needed by getCoords and getVel and by every method built on them.
     */
    private CoordTranslator _touchTranslator;

    public TouchTracker() {
    }

    public TouchTracker(TouchVector touchVector, DisplayObject touchSpace, CoordTranslator touchTranslator) {
        // Only a direct instance initializes here; a subclass skips this and must call
        // initializeTouchTracker.
        if (getClass() == TouchTracker.class) {
            initializeTouchTracker(touchVector, touchSpace, touchTranslator);
        }
    }
    
    // constructor
    protected void initializeTouchTracker(TouchVector touchVector, DisplayObject touchSpace, CoordTranslator touchTranslator) {
        _touch = touchVector;
        _touchSpace = touchSpace;
        _touchTranslator = touchTranslator;

        _initTouchCoords = Point2d.match(_initTouchCoords, Point2d.getTempPoint());
        _offset = Point2d.match(_offset, Point2d.getTempPoint());
    }

    public void setTranslator(CoordTranslator touchTrans) {
        _touchTranslator = touchTrans;
    }
    
    public void setInitCoords(CGPoint initCoords) {
        _initTouchCoords = Point2d.match(_initTouchCoords, initCoords);
    }
    public CGPoint getInitCoords() {
        return _initTouchCoords;
    }

    public double getDistanceFromInit() {
        // Distance in translated space from the initial point, including the offset.
        return Point2d.getMag(getRelativeCoords());
    }

    public void setOffset(double ix, double iy) {
        _offset.x = ix;
        _offset.y = iy;
    }
    public void setOffsetPoint(CGPoint pt) {
        _offset.x = pt.x;
        _offset.y = pt.y;
    }
    
    public CGPoint getOffset() {
        return _offset;
    }
    public void addToOffset(double ix, double iy) {
        _offset.x += ix;
        _offset.y += iy;
    }
    public void decayOffset(double val) {
        // Multiplying by 0.9 on each call shrinks the offset by a tenth per call; 0 clears it.
        _offset.x *= val;
        _offset.y *= val;
    }
    public void blendOffset(CGPoint offset, double prog) {
        _offset.x = Globals.blendFloats(_offset.x, offset.x, prog);
        _offset.y = Globals.blendFloats(_offset.y, offset.y, prog);
    }
    
    public TouchVector getTouchVector() {
        return _touch;
    }

    public int getAge() {
        return _touch.age;
    }

    public CGPoint getGlobalCoords() {
        return _touch.getGlobalCoords();
    }

    public CGPoint getCoords() {
        // The translator applies to the local touch position only; the offset is added afterwards,
        // in translated space.
        return Point2d.add(_touchTranslator.translateCoords(_touch.getLocalCoords(_touchSpace)), _offset);
    }

    public CGPoint getVel() {
        //  translated current position minus translated last position
        return Point2d.subtract(_touchTranslator.translateCoords(_touchSpace.globalToLocal(Point2d.getTempPoint(_touch.x, _touch.y))), _touchTranslator.translateCoords(_touchSpace.globalToLocal(_touch.lastPos)));
    }

    public CGPoint getRelativeCoords() {
        return Point2d.subtract(getCoords(), _initTouchCoords);
    }

    public CGPoint getLocalCoords(DisplayObject targetSpace) {
        // The offset is added without the translator, so this differs from getCoords whenever the
        // translator changes coordinates.
        return Point2d.add(_touch.getLocalCoords(targetSpace), _offset);
    }

    public boolean touchesObject(DisplayObject obj) {
        CGPoint globalCoords = getGlobalCoords();
        // Uses the raw global touch position with no offset, and a shape-based test.
        return obj.hitTestPoint(globalCoords.x, globalCoords.y, true);
    }
}
