/*
 * Draws a flat tusk filled between four circles, in the order base, two curve controls and tip,
 * using ThreeDeeBridgeUtil, and grows it by scaling this sprite about the projected anchor of the
 * base circle. Only the tip circle is added as a child, so it is the only one of the four that
 * scales with the tusk.
 */
package com.melneria.metamorphabet.mirror.Letters.W.walrus;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBridgeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;

//is not 3D

public class WalrusTusk extends Sprite {
    private CustomArray <ThreeDeeCircle> _discs;
    private int _color;
    public WalrusTusk () {}
    public WalrusTusk (ThreeDeeCircle tuskBase, ThreeDeeCircle tuskCurveA, ThreeDeeCircle tuskCurveB, ThreeDeeCircle tuskTip, int colr) {
        if (getClass() == WalrusTusk.class) { initializeWalrusTusk(tuskBase, tuskCurveA, tuskCurveB, tuskTip, colr); }
    }
    protected void initializeWalrusTusk (ThreeDeeCircle tuskBase, ThreeDeeCircle tuskCurveA, ThreeDeeCircle tuskCurveB, ThreeDeeCircle tuskTip, int colr) {
        super.initializeSprite();

        _discs = new CustomArray<ThreeDeeCircle>(new ThreeDeeCircle[] {tuskBase, tuskCurveA, tuskCurveB, tuskTip});
        // The other three circles are only read as geometry by updateRender.
        addChild(tuskTip);

        _color = colr;
    }
    public void updateRender () {
        graphics.clear();
        graphics.beginFill(_color);
        ThreeDeeBridgeUtil.bridgeCircleToCircleWithControls(graphics, _discs.get(0), _discs.get(1), _discs.get(2), _discs.get(3));
    }

    public void setIntroProg (double prog) {
        ThreeDeeCircle tuskBase = _discs.get(0);
        // At 0 the tusk collapses onto the base point, and at 1 it is full size; the pivot is read
        // from the base anchor's current projection on each call.
        ShortCuts.scaleDisplayObjectFromPoint(this, tuskBase.anchorPoint.vPoint(), prog);

    }
}
