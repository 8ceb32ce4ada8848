/*
 * Builds a door knob from a stem cylinder, a shadow disc and a handle cylinder along the y axis,
 * coloured from four palette entries. The parts start at size 1. setGrowth scales the stored base
 * sizes by a fraction and stacks the stem and handle toward negative y, with the shadow on the
 * positive side. customRender locates and draws the stem, shadow and handle in that order, then
 * updates depths.
 */
package com.melneria.metamorphabet.mirror.Letters.D.door;

import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class DoorKnob extends ThreeDeePart {

    public DoorKnob () {}
    
    public DoorKnob (ThreeDeePoint aPoint, Palette pal) {
        if (getClass() == DoorKnob.class) {
            initializeDoorKnob(aPoint, pal);
        }
    }
    protected void initializeDoorKnob (ThreeDeePoint aPoint, Palette pal) {
        super.initializeThreeDeePart(aPoint);
        
        // Base sizes are scaled by 2.5, giving knob radius 30, knob length 40, stem radius 12.5
        // and stem length 25.
        double knobScl = 2.5;
        knobR = 12 * knobScl;
        knobL = 16 * knobScl;
        stemR = 5 * knobScl;
        stemL = 10 * knobScl;
        
        stem = new ThreeDeeCylinder(anchorPoint, 1, 1, Vector3D.Y_AXIS);
        // The shadow and handle are built on the stem's anchor point rather than the knob's.
        shadow = new ThreeDeeDisc(stem.anchorPoint, 1, Vector3D.Y_AXIS);
        handle = new ThreeDeeCylinder(stem.anchorPoint, 1, 1, Vector3D.Y_AXIS);
        
        shadow.setColor(pal.getColor("shadow"));
        stem.setColor(pal.getColor("stem"));
        handle.setColors(pal.getColor("handle.front"), pal.getColor("handle.side"), pal.getColor("handle.side"));
        
        addChild(shadow);
        addChild(stem);
        addChild(handle);
    }

    private ThreeDeeCylinder stem;
    private ThreeDeeCylinder handle;
    private ThreeDeeDisc shadow;
    
    private double stemL;
    private double stemR;
    private double knobL;
    private double knobR;

    /**
     * Call this before the first render so the parts leave their size of 1. At frac 1 the stem's y
     * is -12.5, the shadow sits at y 12.5 and z -5, and the handle's y is -32.5.
     */
    public void setGrowth (double frac) {
        shadow.r = knobR * frac;
        stem.setRadius(stemR * frac);
        stem.setLength(stemL * frac);
        handle.setRadius(knobR * frac);
        handle.setLength(knobL * frac);
        
        shadow.setAY(stem.length / 2);
        shadow.setAZ(-5);
        stem.setAY(-stem.length / 2);
        handle.setAY(-(stem.length / 2 + handle.length / 2));
    }
    public void customRender (ThreeDeeTransform trans) {
        stem.customLocate(trans);
        stem.customRender(trans);
        
        shadow.customLocate(trans);
        shadow.customRender(trans);
        
        handle.customLocate(trans);
        handle.customRender(trans);
        updateDepths();
    }
    public DisplayObject getHitForm() {
        return handle;
    }
    
}
