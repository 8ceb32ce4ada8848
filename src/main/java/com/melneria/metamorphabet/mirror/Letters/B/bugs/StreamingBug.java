/*
 * Pairs a StreamingBugModel, which advances position and fade state, with the BugForm that draws
 * it. updateRender passes the model's current position, dim, wing scale, alpha, flap and facing
 * values into the form's render. The other methods delegate to the model or the form.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.forms.BugForm;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class StreamingBug {
    public StreamingBugModel model;
    public BugForm form;
    /**
     * Leaves model and form null, and every other method dereferences one of them.
     */
    public StreamingBug() {}
    /**
     * Only a direct StreamingBug instance assigns the fields through this constructor.
     */
    public StreamingBug(StreamingBugModel modelRef, BugForm formRef) {
        if (getClass() == StreamingBug.class) {
            initializeStreamingBug(modelRef, formRef);
        }
    }
    protected void initializeStreamingBug(StreamingBugModel modelRef, BugForm formRef) {
        model = modelRef;
        form = formRef;

    }
    public boolean isButterfly() {
        return form.isButterfly();
    }

    public CGPoint getFormCoords() {
        return form.anchorPoint.vPoint();
    }

    public BugForm getRender() {
        return form;
    }

    public void forceComplete() {
        model.forceComplete();
    }

    public void updateRender(ThreeDeeTransform trans) {
        this.form.render(model.getPos(), model.getDimFactor(), model.getWingScaleFactor(), model.getFormAlpha(), model.getFlapOsc(), trans, model.getFacingTransform());
    }
    public StreamingBugModel getModel() {
        return model;
    }

    public Palette getPalette() {
        return form.getPalette();
    }

    public void forcePhaseOut() {
        model.forcePhaseOut();
    }
}
