/*
 * Draws a disc-shaped window: maskDisc is registered as the texture mask of innerShell, and
 * fillDisc is the background clip inside it. Content added to innerShell therefore shows only
 * within the mask disc, over the fill colour. Both discs share the anchor, radius and orientation,
 * and customRender places and draws them together.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;

public class ThreeDeeMaskedDisc extends ThreeDeePart {

    private ThreeDeeDisc maskDisc;
    public ThreeDeeDisc fillDisc;
    private DepthContainer innerShell;
    private CustomArray<ThreeDeeDisc> discs;

    public ThreeDeeMaskedDisc() { }

    public ThreeDeeMaskedDisc(ThreeDeePoint aPt, double holeR) { this(aPt, holeR, null); }
    public ThreeDeeMaskedDisc(ThreeDeePoint aPt, double holeR, Vector3D orientAxis) {
        if (getClass() == ThreeDeeMaskedDisc.class) { initializeThreeDeeMaskedDisc(aPt, holeR, orientAxis); }
    }
    protected void initializeThreeDeeMaskedDisc(ThreeDeePoint aPt, double holeR) { initializeThreeDeeMaskedDisc(aPt, holeR, null); }
    protected void initializeThreeDeeMaskedDisc(ThreeDeePoint aPt, double holeR, Vector3D orientAxis) {
        // This runs first so that anchorPoint exists before both discs are built on it.
        super.initializeThreeDeePart(aPt);
        maskDisc = new ThreeDeeDisc(anchorPoint, holeR, orientAxis);
        fillDisc = new ThreeDeeDisc(anchorPoint, holeR, orientAxis);
        innerShell = new DepthContainer();
        addChild(innerShell);

        MaskBridge.setTextureMask(innerShell, maskDisc);
        
        addChild(maskDisc);
        
        innerShell.addBgClip(fillDisc);
        // This list lets setRadius update every disc in one loop.
        discs = new CustomArray<ThreeDeeDisc>(new ThreeDeeDisc[] { maskDisc, fillDisc });
    }

    public void setRad(double r) {
        maskDisc.r = r;
        fillDisc.r = r;
    }

    public DepthContainer getInnerShell() {
        return innerShell;
    }

    public void setRadius(double rNum) {
        int ll = discs.getLength();
        for (int n = 0; n < ll; n++) {
            ThreeDeeDisc disc = discs.get(n);
            disc.r = rNum;
        }
    }
    /**
     * These getters read maskDisc alone and depend on both discs being kept in sync through setRad
     * or setRadius.
     */
    public double getRadius() { return maskDisc.r; }
    public double getSquish() { return maskDisc.squish; }
    public double getRote() { return maskDisc.rote; }

    /**
     * Each disc is located with the transform before it is rendered, mask first and then fill.
     */
    public void customRender(ThreeDeeTransform arg) {
        maskDisc.customLocate(arg);
        maskDisc.customRender(arg);

        fillDisc.customLocate(arg);
        fillDisc.customRender(arg);
    }

    public void setHoleColor(int holeColr) {
        fillDisc.setColor(holeColr);
    }

}
