/*
 * Builds an ostrich tail with one feather for each object in the "O_ostrichFeathers" position set.
 * Each feather shares the tail's anchor point and touch translator. Each feather is added as a
 * display child and also kept in the feathers array, and the public methods fan out over that
 * array in creation order. step passes the tail position and rotation to each feather,
 * customRender locates and renders each with one transform, setPalette gives all the same color,
 * and setTouchActive toggles touch on all.
 */
package com.melneria.metamorphabet.mirror.Letters.O.ostrich.renderParts;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;

public class OstrichTail3d extends ThreeDeePart {
    
    CustomArray<OstrichFeather3d> feathers;
    
    public OstrichTail3d() {}
    public OstrichTail3d(ThreeDeePoint aPt, CoordTranslator3DRoteZPlane touchTranslator) {
        // Only a direct OstrichTail3d initializes here, so a subclass's own initializer is not
        // preceded by a second setup.
        if (getClass() == OstrichTail3d.class) {
            this.initializeOstrichTail3d(aPt, touchTranslator);
        }
    }
    protected void initializeOstrichTail3d(ThreeDeePoint aPt, CoordTranslator3DRoteZPlane touchTranslator) {
        super.initializeThreeDeePart(aPt);
        
        feathers = new CustomArray<OstrichFeather3d>();
        ObjPosSet featherTipSet = DataManager.getObjPosSet("O_ostrichFeathers");
        CustomArray<ObjPosData> objPosArray = featherTipSet.getObjects();
        // The feather count equals the object count. An empty set leaves no feathers, and every
        // loop below then does nothing.
        int length = objPosArray.getLength();
        for (int i = 0; i < length; i++) {
            ObjPosData objPos = objPosArray.get(i);
            OstrichFeather3d feather = new OstrichFeather3d(anchorPoint, objPos, touchTranslator);
            this.addChild(feather);
            // Kept in the array as well as the display list so the fan-out loops can reach the
            // feathers directly.
            feathers.push(feather);
        }
    }

    public void step(CGPoint tailPos, double tailRote) {
        int length = feathers.getLength();
        for (int i = 0; i < length; i++) {
            OstrichFeather3d feather = feathers.get(i);
            feather.step(tailPos, tailRote);
        }
    }
    
    public void customRender(ThreeDeeTransform trans) {
        int length = feathers.getLength();
        for (int i = 0; i < length; i++) {
            OstrichFeather3d feather = feathers.get(i);
            // Each feather is located with the transform before it renders, so its projection
            // reflects the current frame.
            feather.customLocate(trans);
            feather.customRender(trans);
        }
    }
    
    public void setPalette(int colr) {
        int length = feathers.getLength();
        for (int i = 0; i < length; i++) {
            OstrichFeather3d feather = feathers.get(i);
            feather.setColor(colr);
        }
    }
    
    public void setTouchActive(boolean boo) {
        int length = feathers.getLength();
        for (int i = 0; i < length; i++) {
            OstrichFeather3d feather = feathers.get(i);
            feather.setTouchActive(boo);
        }
    }
    
}
