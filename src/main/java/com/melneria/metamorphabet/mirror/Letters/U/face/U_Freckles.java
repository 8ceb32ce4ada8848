/*
 * Manages freckles as flat discs, facing axisY(-1), placed around the anchor. addFreckle creates a
 * disc in the stored color and records its full radius in a parallel list. setGrow resizes every
 * disc from that recorded radius, and customRender locates and renders each disc in insertion
 * order. The initializer must run before addFreckle, since it creates the lists and stores the
 * color.
 */
package com.melneria.metamorphabet.mirror.Letters.U.face;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class U_Freckles extends U_Part {
    private CustomArray<ThreeDeeDisc> freckles;
    /**
     * Index n is the full radius of freckles index n, and both are pushed together in addFreckle.
     */
    private FloatArray finalRads;
    private int _colr;

    protected void initializeU_Freckles(ThreeDeePoint aPt, int colr) {
        super.initializeU_Part(aPt);
        this.freckles = new CustomArray<>();
        this.finalRads = new FloatArray();
        this._colr = colr;
    }

    @Override
    public void customRender(ThreeDeeTransform trans) {
        int numFreckles = this.freckles.getLength();
        for (int n = 0; n < numFreckles; n++) {
            ThreeDeeDisc freckle = this.freckles.get(n);
            freckle.customLocate(trans);
            freckle.customRender(trans);
        }
    }

    @Override
    public void setGrow(double val) {
        int i = 0;
        int numFreckles = this.freckles.getLength();
        for (int n = 0; n < numFreckles; n++) {
            ThreeDeeDisc freckle = this.freckles.get(n);
            // Scales from the stored radius, so repeated calls don't compound: r 4 with val 0.5
            // gives 2, and val 0 gives 0.
            freckle.r = this.finalRads.get(i) * val;
            ++i;
        }
    }

    public void addFreckle(double ix, double iz, double r) {
        // ix and iz set the horizontal offset from the anchor; no y offset is set.
        ThreeDeeDisc newFreckle = new ThreeDeeDisc(this.anchorPoint, r, Globals.axisY(-1));
        newFreckle.setAX(ix);
        newFreckle.setAZ(iz);
        newFreckle.setColor(this._colr);
        this.freckles.push(newFreckle);
        this.finalRads.push(r);
        this.addFgClip(newFreckle);
    }

    public U_Freckles() {}
    public U_Freckles(ThreeDeePoint aPt, int colr) {
        if (U_Freckles.class == this.getClass()) {
            this.initializeU_Freckles(aPt, colr);
        }
    }
}
