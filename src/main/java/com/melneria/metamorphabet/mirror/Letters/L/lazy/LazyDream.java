/*
 * Wraps a LazyDreamLoop placed at (-170, 0, 500) under this part's anchor and drives its appear
 * and dissolve phases. Each step advances the dissolve once onTouch has been called, or else the
 * 45-count appear once beginAppear has been called. It then steps the loop's animation and keeps a
 * background sound rolling. customRender shows the loop through the inverse of the transform given
 * to setDreamTransform, which must be called before the first render.
 */
package com.melneria.metamorphabet.mirror.Letters.L.lazy;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class LazyDream extends ThreeDeePart {
    private LazyDreamLoop _loop;
    private int _bgColor;
    private ThreeDeeTransform _dreamTransform;
    private ProgCounter _appearCounter;
    private boolean _appearing, _dissolving;
    private CGPoint _dissolveCenter;
    private double _regZ;
    public LazyDream() {}
    public LazyDream(ThreeDeePoint aPt, Palette pal) {
        if (getClass() == LazyDream.class) {
            this.initializeLazyDream(aPt, pal);
        }
    }
    protected void initializeLazyDream(ThreeDeePoint aPt, Palette pal) {
        super.initializeThreeDeePart(aPt);
        
        _loop = new LazyDreamLoop(anchorPoint, 0.05, pal.getColor("loop.light"), pal.getColor("loop.dark"));
        _bgColor = pal.getColor("bg");
        this.addChild(_loop);
        _loop.setAX(-170);
        _loop.setAY(0);
        // _regZ keeps the resting depth of 500 that the appear slide returns to.
        _loop.setAZ(_regZ = 500);
        
        _appearCounter = new ProgCounter(45);
    }
    public void step(double oscProg) {
        // Dissolving takes precedence: after onTouch the appear counter stops advancing, and
        // nothing here clears the flag.
        if (_dissolving) {
            _loop.stepDissolve(_dissolveCenter);
        } else if (_appearing) {
            _appearCounter.step();
            _loop.setAppearProg(_appearCounter.getProg());
            // The z offset is easeIn(1 - prog) times 100: at prog 0 that is easeIn(1) times 100
            // below 500, and at prog 1 it is easeIn(0) times 100.
            _loop.setAZ(_regZ - Curves.easeIn(1 - _appearCounter.getProg()) * 100);
        }
        _loop.step(oscProg);
        Globals.rollingSound("lazy.dream.bg", 1);
    }
    public void setDreamTransform(ThreeDeeTransform trans) {
        _dreamTransform = trans.getReverseTransform();
    }
    public void customRender(ThreeDeeTransform trans) {
        Globals.tempThreeDeeTransform.matchTransform(trans);
        Globals.tempThreeDeeTransform.insertTransform(_dreamTransform);
        // Order matters: the outer transform, then the inverse dream transform, then a fixed tilt
        // of -π/16 about Z.
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(-Math.PI / 16));
        _loop.customLocate(Globals.tempThreeDeeTransform);
        _loop.customRender(Globals.tempThreeDeeTransform);
    }
    public boolean isDissolved() {
        return _loop.isDissolved();
    }
    public void onTouch(CGPoint coords) {
        _dissolving = true;
        _dissolveCenter = Point2d.match(_dissolveCenter, coords);
    }
    public boolean isAppeared() {
        return _appearCounter.getIsComplete();
    }
    public void beginAppear() {
        _appearing = true;
    }
    public double getAppearProg() {
        return _appearCounter.getProg();
    }
}
