/*
 * Base class for walrus parts that react to touch. checkTouch tests every touch against the forms
 * from getHitForms and calls onNewTouch only when the part goes from untouched to touched. The
 * base getHitForms returns null, so subclasses that use checkTouch must override it to return a
 * list.
 */
package com.melneria.metamorphabet.mirror.Letters.W.walrus;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class WalrusPartHandler extends ThreeDeePart {

    protected boolean _isTouched;
    public WalrusPartHandler () { }
    public WalrusPartHandler(ThreeDeePoint aPoint) {
        if (getClass() == WalrusPartHandler.class) { initializeWalrusPartHandler(aPoint); }
    }
    protected void initializeWalrusPartHandler (ThreeDeePoint aPoint) {
        super.initializeThreeDeePart(aPoint);
    }
    public CustomArray getHitForms () {
        return null;
    }
    public void checkTouch (CustomArray<TouchTracker> touches) {
        // _isTouched is recomputed on every call, so a touch that is held fires onNewTouch once,
        // and lifting then touching again fires it again.
        boolean wasTouched = _isTouched;
        _isTouched = false;
        CustomArray<DisplayObject> hitForms = getHitForms();
        int touchCount = touches.getLength();
        for (int t = 0; t < touchCount; t++) {
            TouchTracker touch = touches.get(t);
            CGPoint touchCoords = touch.getGlobalCoords();
            int formCount = hitForms.getLength();
            for (int f = 0; f < formCount; f++) {
                DisplayObject part = hitForms.get(f);
                // Testing stops at the first form hit, and the outer loop stops at the first touch
                // that hits.
                if (part.hitTestPoint(touchCoords.x, touchCoords.y, true)) { _isTouched = true; break; }
            }
            if (_isTouched) { break; }
        }
        if (_isTouched && !wasTouched) { onNewTouch(); }
    }
    protected void onNewTouch () {
    }

}
