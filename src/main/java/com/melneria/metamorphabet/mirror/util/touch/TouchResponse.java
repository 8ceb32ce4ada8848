/*
 * Describes one touch target for TouchManager. Its TouchInterface answers hit tests and depth, and
 * its two Invokers are called with the TouchVector when a touch begins or ends on it. The public
 * flags steer TouchManager: reserve makes a hit take the touch alone, and pickup lets it claim
 * touches that move onto it. sticky keeps touches that move off it, and ignore skips it in
 * getAllTouchedObjects. excludeTrace leaves it out of drawTouchTraces, and persistent keeps it
 * registered through TouchManager.reset.
 */
package com.melneria.metamorphabet.mirror.util.touch;

import com.melneria.metamorphabet.custom.Invoker;

public class TouchResponse {

    private TouchInterface _touchInterface;
    private Invoker _onTouchBeginCallBack;
    private Invoker _onTouchEndCallBack;
    
    //  reserved by default: 
    //      means that only a single object can reserve this object
    //      means this object won't register as touched if it is not topmost

    public double touchDepth;  // CustomArray ordering value

    public String label;
    public boolean persistent;

    public boolean reserve;
    public boolean pickup;//  picks up touches that move onto it
    public boolean sticky;//  keeps touches that move off it
    public boolean excludeTrace;//  left out of drawn touch traces
    public boolean ignore;

    public TouchResponse() {
    }

    public TouchResponse(TouchInterface touchInterface, Invoker touchBeginFunc, Invoker touchEndFunc) {
        this(touchInterface, touchBeginFunc, touchEndFunc, null);
    }

    public TouchResponse(TouchInterface touchInterface, Invoker touchBeginFunc, Invoker touchEndFunc, String lbl) {
        // Only a direct instance initializes here; a subclass skips this and must call
        // initializeTouchResponse.
        if (getClass() == TouchResponse.class) {
            initializeTouchResponse(touchInterface, touchBeginFunc, touchEndFunc, lbl);
        }
    }

    // constructor
    protected void initializeTouchResponse(TouchInterface touchInterface, Invoker touchBeginFunc, Invoker touchEndFunc) {
        initializeTouchResponse(touchInterface, touchBeginFunc, touchEndFunc, null);
    }

    // constructor
    protected void initializeTouchResponse(TouchInterface touchInterface, Invoker touchBeginFunc, Invoker touchEndFunc, String lbl) {
        _touchInterface = touchInterface;
        _onTouchBeginCallBack = touchBeginFunc;
        _onTouchEndCallBack = touchEndFunc;
        
        // Defaults: reserving, sticky and without pickup.
        reserve = true;
        pickup = false;
        sticky = true;
        excludeTrace = false;
        ignore = false;

        label = lbl;
        if (label == null) {
            // A default label takes the next number from TouchManager's counter, so each
            // unlabelled response shifts the numbers of later ones.
            label = TouchManager.getDefaultLabelForResponse();
        }

        if (_touchInterface == null) {
        }
    }

    public double getTouchDepth() {
        return touchDepth;
    }

    public void replaceTouchInterface(TouchInterface touchInt) {
        _touchInterface = touchInt;
    }

    public void updateTouchDepth() {
        // Refreshed only when TouchManager asks, just before it sorts responses.
        touchDepth = _touchInterface.getDepth();
    }

    public boolean checkTargetTouch(double tx, double ty) {
        // Always requests the shape-based test.
        return _touchInterface.hitTest(tx, ty, true);
    }

    public void beginTargetTouch(TouchVector touch) {
        // The touch is the only argument added before invokeAndClear runs the callback.
        _onTouchBeginCallBack.addObj(touch);
        _onTouchBeginCallBack.invokeAndClear();
    }

    public void endTargetTouch(TouchVector touch) {
        _onTouchEndCallBack.addObj(touch);


        _onTouchEndCallBack.invokeAndClear();
    }
}
