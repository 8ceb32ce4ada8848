/*
 * A toe built on OstrichLimb3d whose circles come from a blend of a flat layout and a stepping
 * layout, both scaled by scl. setStepProg moves the blend and refreshes every circle. customRender
 * draws the visible circles, then fills two bridged shapes: one from the ankle circle through the
 * heel circles to the big toe knob, and one from the knob to the toe point. Four circles are
 * removed from display but still track the blend for bridging and shadows.
 */
package com.melneria.metamorphabet.mirror.Letters.O.ostrich.renderParts;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBridgeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSetBlended;

public class OstrichToe3d extends OstrichLimb3d {

    ObjPosSetBlended objPosSet;

    public OstrichToe3d() {}
    public OstrichToe3d(ThreeDeePoint aPt, double scl) {
        super();
        if (getClass() == OstrichToe3d.class) {
            this.initializeOstrichToe3d(aPt, scl);
        }
    }
    protected void initializeOstrichToe3d(ThreeDeePoint aPt, double scl) {
        super.initializeOstrichLimb3d(aPt);
        ObjPosSet flatSet = DataManager.getObjPosSet("O_ostrichToe");
        ObjPosSet stepSet = DataManager.getObjPosSet("O_ostrichToeStep");
        flatSet.scale(scl);
        // Both layouts are scaled before blending, so any blend step is at the same scale.
        stepSet.scale(scl);
        objPosSet = new ObjPosSetBlended(flatSet, stepSet);
        this.initForms(objPosSet);
        // The hidden circles stay in _forms, so they keep updating and still serve as bridge
        // controls and shadow sources.
        this.hideForm("heel");
        this.hideForm("heelToBigToeKnob");
        this.hideForm("bigToeKnobToPoint");
        this.hideForm("pointToBigToeKnob");
    }

    public CustomArray<ThreeDeeCircle> getShadowSources() {
        // Returns all six circles, hidden ones included, in order from heel to toe point.
        return new CustomArray<ThreeDeeCircle>( new ThreeDeeCircle[]{ this.getForm("heel"), this.getForm("heelToBigToeKnob"), this.getForm("bigToeKnob"), this.getForm("bigToeKnobToPoint"), this.getForm("pointToBigToeKnob"), this.getForm("bigToePoint")} );
    }

    public void setStepProg(double val) {
        // The eased value is scaled by 2/3, so an eased value of 1 moves the blend two thirds of
        // the way toward the step layout.
        objPosSet.setProg(Curves.easeOut(val)*((double)2)/3);
        this.updateForms(objPosSet);
    }
    public void customRender(ThreeDeeTransform trans, ThreeDeeCircle ankleCircle) {
        // The circles are drawn first; the graphics are then cleared and both bridge fills are
        // redrawn on every call.
        this.renderForms(trans);
        Graphics g = graphics;
        g.clear();
        g.beginFill(0x00ffffff);
        // Bridges the ankle circle to the big toe knob, using the heel and heelToBigToeKnob
        // circles as control circles.
        ThreeDeeBridgeUtil.bridgeCircleToCircleWithControls(g, ankleCircle, this.getForm("heel"), this.getForm("heelToBigToeKnob"), this.getForm("bigToeKnob"));
        g.beginFill(0x00ffffff);
        // The second fill runs from the knob to the toe point, with the two hidden in-between
        // circles as controls.
        ThreeDeeBridgeUtil.bridgeCircleToCircleWithControls(g, this.getForm("bigToeKnob"), this.getForm("bigToeKnobToPoint"), this.getForm("pointToBigToeKnob"), this.getForm("bigToePoint"));
    }
    
}
