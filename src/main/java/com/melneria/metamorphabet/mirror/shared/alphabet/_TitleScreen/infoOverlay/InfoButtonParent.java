/*
 * Base class for the overlay's tappable items. It wires a TouchHandler to onTouch and onRelease,
 * then asks the subclass to build its visuals and fill _bounds. Hit testing and reported size come
 * from _bounds rather than from the drawn children. Subclasses override build, setBounds and
 * updateState; the default touch hooks play a sound and repaint through updateState.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class InfoButtonParent extends Sprite {

    protected TouchHandler _touchHandler;
    protected Bounds _bounds;

    public InfoButtonParent() {}

    public InfoButtonParent(String lbl, Palette pal) {
        if (getClass() == InfoButtonParent.class) {
            initializeInfoButtonParent(lbl, pal);
        }
    }
    protected void initializeInfoButtonParent(String lbl, Palette pal) {
        super.initializeSprite();
        // The handler is given invokers that name onTouch and onRelease, so subclass overrides of
        // those methods are the ones reached.
        _touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(this), new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
        // build runs before _bounds exists, so overrides of build must not touch _bounds.
        // setBounds runs after build so it can measure the children build created.
        build(lbl, pal);
        _bounds = new Bounds();
        setBounds();
    }

    @Override public boolean hitTestPoint(double _x, double _y) {
        return hitTestPoint(_x, _y, false);
    }
    @Override public boolean hitTestPoint(double _x, double _y, boolean _shapeFlag) {
        // The point is converted into this sprite's local space and accepted within a margin of 10
        // beyond _bounds. The shape flag is ignored.
        CGPoint localCoords = globalToLocal(Point2d.getTempPoint(_x, _y));
        return _bounds.coordsAreWithinWithMargin(localCoords.x, localCoords.y, 10);
    }


    public void setTouchActive(boolean _isActive) {
        if (_isActive) {
            _touchHandler.setActive(true);
        } else {
            // Deactivation goes through deactivate(false, false) rather than setActive(false).
            _touchHandler.deactivate(false, false);
        }
    }

    protected void setBounds() {}
    protected void build(String lbl, Palette pal) {}
    protected void onTouch(TouchTracker touch) {
        Globals.fireSound("info.button.down");
        updateState(true);
    }
    protected void onRelease(TouchTracker touch) {
        Globals.fireSound("info.button.up");
        updateState(false);
    }
    protected void updateState(boolean _isPressed) {}

    /**
     * Width and height report the stored bounds, not the measured extent of the children.
     */
    @Override public double getWidth() {
        return _bounds.getWidth();
    }
    @Override public double getHeight() {
        return _bounds.getHeight();
    }
    public double getXMin() {
        return _bounds.xMin;
    }
    public double getXMax() {
        return _bounds.xMax;
    }
    public double getYMax() {
        return _bounds.yMax;
    }
}
