/*
 * Places one frame of a HitTestDataStack in scene space and samples it there. setPos turns a
 * requested point into the form's top-left offset, and setFrame picks which frame of the stack is
 * read. setSquish compresses the form vertically toward its bottom edge before sampleCoords
 * forwards the shifted coordinates to the stack. Bounds come from the stack's current frame, while
 * getMaxY scans every frame.
 */
package com.melneria.metamorphabet.mirror.Letters.D.dayDream;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.HitTestDataStack;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.util.Bounds;

public class DayDreamSourceForm extends Sprite {

    public DayDreamSourceForm () {}
    public DayDreamSourceForm (HitTestDataStack hitTestData) {
        if (getClass() == DayDreamSourceForm.class) {
            initializeDayDreamSourceForm(hitTestData);
        }
    }
    /**
     * Must run before any other call, since setPos and sampleCoords read the stack, the form size
     * taken from it, and _pos.
     */
    protected void initializeDayDreamSourceForm (HitTestDataStack hitTestData) {
        _currFrame = 0;
        _active = false;
        
        super.initializeSprite();
        
        hitMapDataStack = hitTestData;
        
        formWidth = hitMapDataStack.maxWidth;
        formHeight = hitMapDataStack.maxHeight;
        
        _pos = Point2d.match(_pos, Point2d.getTempPoint());
        _squish = 1;
    }
    
    private HitTestDataStack hitMapDataStack;
    private CGPoint _pos;
    private double _squish;
    private int _currFrame;
    private boolean _active;
    
    private double formWidth;
    private double formHeight;
    public boolean completeFlag;
    
    private double _transProg;
    
    public void setFrame (int frame) {
        _currFrame = frame;
    }
    /**
     * Subtracts half the form size and the stack's center so that pos lands at the form's middle;
     * for example, pos.x 300 with formWidth 200 and center.x 10 gives _pos.x 190.
     */
    public void setPos (CGPoint pos) {
        _pos.x = pos.x - (formWidth / 2) - hitMapDataStack.center.x;
        _pos.y = pos.y - (formHeight / 2) - hitMapDataStack.center.y;
    }
    public void setSquish (double val) {
        _squish = val;
    }
    public double sampleCoords (int sampleRez, double tx, double ty, double cellW, double cellH) {
        // With squish s, the local y is divided by s and shifted by formHeight - formHeight/s so
        // the bottom row stays fixed: with formHeight 100 and s 0.5, local y 100 maps to 100 and
        // local y 50 maps to 0.
        double yCoord;
        if (_squish != 1) {
            yCoord = ((ty - _pos.y) / _squish) + formHeight - formHeight / _squish;
        } else {
            yCoord = ty - _pos.y;
        }
        return hitMapDataStack.sampleCoords(sampleRez, _currFrame, tx - _pos.x, yCoord, cellW, cellH);
    }
    public Bounds getFormBounds (boolean isForeGround) {
        Bounds bnds = hitMapDataStack.getBounds(_currFrame);
        bnds.plusPoint(_pos);
        return bnds;
    }
    public Bounds getLocalBounds() {//local to form
        return hitMapDataStack.getBounds(_currFrame);
    }
    /**
     * Takes the largest yMax over every frame's bounds, so the result does not depend on the
     * current frame; with zero frames it stays negative infinity.
     */
    public double getMaxY() {
        double yMax = Double.NEGATIVE_INFINITY;
        int tf = hitMapDataStack.totalFrames;
        for (int n = 0; n < tf; n ++) {
            yMax = Globals.max(yMax, hitMapDataStack.getBounds(n).yMax);
        }
        return yMax;
    }
    public CGPoint getPos() {
        return _pos;
    }
    public CGPoint getCenterPos() {
        return Point2d.getTempPoint(_pos.x + (formWidth / 2), _pos.y + (formHeight / 2));
    }
    public void setTransformProg (double transProg) {
        _transProg = transProg;
    }
    public double getTransformProg() {
        return _transProg;
    }
    public void setActive (boolean boo) {
        _active = boo;
    }
    public boolean getActive() {
        return _active;
    }
}
