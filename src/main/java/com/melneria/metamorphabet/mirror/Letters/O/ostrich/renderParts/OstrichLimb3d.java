/*
 * Builds one flat circle for each label in an ObjPosSet, sized from the object's width and placed
 * from its x and y. initForms creates the circles and fills the _forms table, so it must run
 * before updateForms, getForm, hideForm or renderForms, which all read that table. updateForms
 * re-reads the same labels from a possibly changed set. renderForms locates and draws every stored
 * circle with the transform it is given. Subclasses call initializeOstrichLimb3d from their own
 * initializer before creating any forms.
 */
package com.melneria.metamorphabet.mirror.Letters.O.ostrich.renderParts;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;

public class OstrichLimb3d extends ThreeDeePart {
    
    /**
     * Circles keyed by object label; entries stay here even after hideForm.
     */
    TypedHash<ThreeDeeCircle> _forms;
    
    public OstrichLimb3d() {}
    public OstrichLimb3d(ThreeDeePoint aPt) {
        super();
        // Only a direct OstrichLimb3d initializes here; a subclass runs its own initializer, which
        // calls initializeOstrichLimb3d, so setup happens once.
        if (getClass() == OstrichLimb3d.class) {
            this.initializeOstrichLimb3d(aPt);
        }
    }
    protected void initializeOstrichLimb3d(ThreeDeePoint aPt) {
        super.initializeThreeDeePart(aPt);
    }
    
    protected void initForms(ObjPosSet objPosGuide) {
        // A fresh table on each call, so a second initForms drops the lookup to circles made
        // earlier.
        _forms = new TypedHash<ThreeDeeCircle>();
        CustomArray<String> lbls = objPosGuide.getObjectLabels();
        int length = lbls.getLength();
        for (int i = 0; i < length; i++) {
            String lbl = lbls.get(i);
            OstrichLimb3d.this.configForm(lbl, objPosGuide);
        }
    }
    protected void hideForm(String lbl) {
        // Removes the circle from the display children only: it stays in _forms, so updateForms
        // and renderForms still move and render it, and getForm still returns it.
        this.removeChild(OstrichLimb3d.this.getForm(lbl));
    }
    
    protected ThreeDeeCircle configForm(String lbl, ObjPosSet objPosGuide) {
        ObjPosData obj = objPosGuide.getObject(lbl);
        // The radius is half the actual width, x goes to X and y goes to negative Z. For example,
        // an object at (10, 4) with width 6 gives radius 3 at AX 10 and AZ -4.
        ThreeDeeCircle form = new ThreeDeeCircle(anchorPoint, obj.getActualWidth()/2.0);
        form.setAZ(-obj.y);
        form.setAX(obj.x);
        form.setColor(0xcccccc);
        OstrichLimb3d.this.addPart(form);
        _forms.addObject(lbl, form);
        return form;
    }
    
    protected void updateForms(ObjPosSet objPosGuide) {
        CustomArray<String> lbls = objPosGuide.getObjectLabels();
        int length = lbls.getLength();
        for (int i = 0; i < length; i++) {
            String lbl = lbls.get(i);
            OstrichLimb3d.this.updateForm(lbl, objPosGuide);
        }
    }
    private void updateForm(String lbl, ObjPosSet objPosGuide) {
        ObjPosData obj = objPosGuide.getObject(lbl);
        // The label must already have been registered by configForm through initForms.
        ThreeDeeCircle form = _forms.getObject(lbl);
        form.r = obj.getActualWidth()/2.0;
        form.setAZ(-obj.y);
        form.setAX(obj.x);
    }
    
    protected ThreeDeeCircle getForm(String lbl) {
        return _forms.getObject(lbl);
    }
    protected void renderForms(ThreeDeeTransform trans) {
        int length = _forms.getLength();
        for (int i = 0; i < length; i++) {
            ThreeDeeCircle form = _forms.get(i);
            // Locating before rendering projects each circle with the current transform.
            form.customLocate(trans);
            form.render();
        }
    }
}
