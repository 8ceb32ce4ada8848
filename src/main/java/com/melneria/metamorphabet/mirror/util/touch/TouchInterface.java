/*
 * Wraps a hit test and a depth source for one touch target. hitTest pushes the point and a shape
 * flag into an Invoker and reads back a Boolean, while getDepth asks a TouchDepthHandler, passing
 * the stored display object when one was given. The static factories pair a display object, or a
 * HitTestGroup over several objects, with the displayDepth, maxDepth or minDepth handler.
 * makeGlobalYes builds one whose hit test is TouchManager.alwaysTrue. TouchResponse holds an
 * instance and calls hitTest and getDepth while TouchManager orders and tests responses.
 */
package com.melneria.metamorphabet.mirror.util.touch;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.HitTestGroup;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class TouchInterface {
    
    //	this class exists to wrap the hitTestPoint function in a neat cover
    //  depth calculations in this class happen through TouchDepthHandler static vars
    
    private Invoker _hitTest;
    /**
     * Depth source for getDepth, which needs it set first by a constructor,
     * initializeTouchInterface or setDepthHandler.
     */
    private TouchDepthHandler _depthHandler;
    /**
     * When non-null, getDepth passes this object to the handler; when null, the handler's
     * no-argument getDepth is used instead.
     */
    private DisplayObject _getDepthArgument;

    public TouchInterface() {
    }

    public TouchInterface(Invoker hitTestFunction, TouchDepthHandler touchDepthHandler) {
        this(hitTestFunction, touchDepthHandler, null);
    }

    public TouchInterface(Invoker hitTestFunction, TouchDepthHandler touchDepthHandler, DisplayObject depthFunctionArg) {
        // Only a direct instance initializes here; a subclass skips this and must call
        // initializeTouchInterface itself, or the fields stay null.
        if (getClass() == TouchInterface.class) {
            initializeTouchInterface(hitTestFunction, touchDepthHandler, depthFunctionArg);
        }
    }

    // constructor
    protected void initializeTouchInterface(Invoker hitTestFunction
            , TouchDepthHandler touchDepthHandler) {
        initializeTouchInterface(hitTestFunction, touchDepthHandler, null);
    }

    // constructor
    protected void initializeTouchInterface(Invoker hitTestFunction
            , TouchDepthHandler touchDepthHandler, DisplayObject depthFunctionArg) {
        _hitTest = hitTestFunction;
        _depthHandler = touchDepthHandler;
        _getDepthArgument = depthFunctionArg;
    }
    
    public TouchDepthHandler getDepthHandler() {
        return _depthHandler;
    }
    public DisplayObject getDepthHandlerArg() {
        return _getDepthArgument;
    }
    
    public boolean hitTest(double tx, double ty, boolean shapeFlag) {
        boolean rtnVal;
        try {
            // The three values added here must match the parameters of the invoked method: two
            // coordinates, then the shape flag, as in TouchManager.alwaysTrue.
            _hitTest.addFloat(tx);
            _hitTest.addFloat(ty);
            _hitTest.addBool(shapeFlag);
            rtnVal = (Boolean)_hitTest.invokeAndReturn();
         } catch(NullPointerException err) {
           Globals.trace("ERROR: HIT TEST INVOKER NOT FOUND");
           rtnVal = false;
         }
         return rtnVal;
    }
    
    public void setDepthHandler(TouchDepthHandler touchDepthHandler) {
        setDepthHandler(touchDepthHandler, null);
    }
    /**
     * The handler and its argument are replaced together, so the one-argument overload also clears
     * any earlier display object.
     */
    public void setDepthHandler(TouchDepthHandler touchDepthHandler, DisplayObject depthFunctionArg) {
        _depthHandler = touchDepthHandler;
        _getDepthArgument = depthFunctionArg;
    }
    
    public double getDepth() {
        if (_getDepthArgument != null) {
            return _depthHandler.getDepth(_getDepthArgument);  // the explicit argument should serve as the check to see if it's valid
        } else {
            return _depthHandler.getDepth();  // this depth does not require the argument
        }
    }

    
    //  static factory initializer
    public static TouchInterface fromDispObj(DisplayObject form) {
        // The same object is both hit-tested and handed to displayDepth as the depth argument.
        return new TouchInterface(
                new Invoker(form, "hitTestPoint", false, 3)
                , TouchDepthHandler.displayDepth, form);
    }
    public static TouchInterface fromDisplayObjectSet(CustomArray dispObjArr, DisplayObject depthForm) {
        // Hits are tested against the whole group, but depth comes from depthForm alone.
        return new TouchInterface(
            new Invoker(new HitTestGroup(dispObjArr), "hitTestPoint", false, 3)
            , TouchDepthHandler.displayDepth, depthForm);
    }
    public static TouchInterface makeFromDispObjWithTopDepth(DisplayObject form) {
        // No depth argument is stored, so getDepth calls maxDepth's no-argument form.
        return new TouchInterface(
            new Invoker(form, "hitTestPoint", false, 3)
            , TouchDepthHandler.maxDepth);
    }
    public static TouchInterface makeFromDispObjWithBtmDepth(DisplayObject form) {
        return new TouchInterface(
          new Invoker(form, "hitTestPoint", false, 3)
          , TouchDepthHandler.minDepth);
    }
    public static TouchInterface makeFromDispObjSetWithTopDepth(CustomArray dispObjArr) {
        return new TouchInterface(
          new Invoker(new HitTestGroup(dispObjArr), "hitTestPoint", false, 3)
          , TouchDepthHandler.maxDepth);
    }
    public static TouchInterface makeGlobalYes(boolean inFront) {
        // Hits at any point; inFront selects maxDepth, otherwise minDepth.
        return new TouchInterface(
          new Invoker(TouchManager.class, "alwaysTrue", true, 3)
          , (inFront ? TouchDepthHandler.maxDepth : TouchDepthHandler.minDepth)
        );
    }
    
    public static double getMaxDepth() {
        // Positive infinity from TouchManager, above every finite depth.
        return TouchManager.highestPossibleDepth();
    }
    public static double getMinDepth() {
        return TouchManager.lowestPossibleDepth();
    }
    
}
