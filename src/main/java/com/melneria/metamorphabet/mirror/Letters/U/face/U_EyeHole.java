/*
 * Draws an eye as a hole disc with rim and inner colors, whose radius follows grow and touch.
 * setSize stores the base radius _r, which is half the width. setGrow and setTouchProg each
 * overwrite the hole radius from _r, so whichever is called last decides it. Until setSize runs,
 * _r is 0 and both give a radius of 0.
 */
package com.melneria.metamorphabet.mirror.Letters.U.face;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeHoleNoMask;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class U_EyeHole extends U_Part {
    private ThreeDeeHoleNoMask hole;
    private double _r;

    protected void initializeU_EyeHole(ThreeDeePoint aPt, Palette pal) {
        super.initializeU_Part(aPt);
        this.hole = new ThreeDeeHoleNoMask(this.anchorPoint, 10.0, 50.0, Globals.axisY(-1));
        this.hole.setColors(pal.getColor("rim"), pal.getColor("inner"));
        this.addFgClip(this.hole);
    }

    @Override
    public void setGrow(double val) {
        // Grow scales the base radius directly: with _r 20, a val of 0.5 gives 10.
        this.hole.setRad(this._r * val);
    }

    @Override
    protected void setTouchProg(double prog) {
        // Touch widens the hole by up to half: with _r 20, a prog of 1 gives 30 and a prog of 0
        // gives 20.
        double newR = this._r * (1.0 + 0.5 * prog);
        this.hole.setRad(newR);
    }

    @Override
    public void customRender(ThreeDeeTransform trans) {
        this.hole.customLocate(trans);
        this.hole.customRender(trans);
    }

    @Override
    public void setSize(double w, double h) {
        // Only the width counts; h is ignored, so the hole stays round.
        this._r = w / 2.0;
    }

    public U_EyeHole() {}
    public U_EyeHole(ThreeDeePoint aPt, Palette pal) {
        if (U_EyeHole.class == this.getClass()) {
            this.initializeU_EyeHole(aPt, pal);
        }
    }
}
