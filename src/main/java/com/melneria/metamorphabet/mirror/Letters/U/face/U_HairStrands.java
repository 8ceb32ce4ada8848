/*
 * Grows hair strands from the "U_hairStrands" Bezier group, centered halfway between the guide
 * shape's "upperLeft" and "upperLeftInner" points. Each strand path becomes a FuzzModel with its
 * own renderer and a perimeter attachment, and all three go into one FuzzGroup. step advances the
 * group. onFormUpdate sets the group's rotation offset, then re-arranges the attachments along the
 * current path and transform. customRender renders the group, and setGrow passes grow progress to
 * it.
 */
package com.melneria.metamorphabet.mirror.Letters.U.face;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzAttachmentPoint;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzGroup;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzModel;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzRenderSimple;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class U_HairStrands extends U_Part {
    private BezierPath _guideShape;
    private FuzzGroup _fuzzGroup;

    protected void initializeU_HairStrands(ThreeDeePoint aPt, BezierPath guideShape, int colr) {
        super.initializeU_Part(aPt);
        this._guideShape = guideShape;
        this._fuzzGroup = new FuzzGroup();
        BezierGroup strandGroup = DataManager.getBezierGroup("U_hairStrands");
        CGPoint strandCenter = guideShape.getPointBetween("upperLeft", "upperLeftInner", 0.5);
        // The group's paths are placed relative to this center point, so they start out at the
        // guide shape's upper left.
        strandGroup.shiftPoints(strandCenter.x, strandCenter.y);
        CustomArray<BezierPath> strandPaths = strandGroup.getPaths();
        int numStrands = strandPaths.getLength();
        for (int n = 0; n < numStrands; n++) {
            BezierPath strandBez = strandPaths.get(n);
            this.addStrand(strandBez, colr);
        }
    }

    @Override
    public void setGrow(double val) {
        this._fuzzGroup.setGrowProg(val);
    }

    private void addStrand(BezierPath strandBez, int colr) {
        // The first point is read before zeroPoints, so the attachment uses the strand's placed
        // base, while the model receives the zeroed path.
        CGPoint baseCoords = strandBez.getPoint(0).toPoint();
        strandBez.zeroPoints();
        FuzzModel model = new FuzzModel(strandBez);
        FuzzAttachmentPoint attachmentPoint = new FuzzAttachmentPoint();
        FuzzRenderSimple renderFuzz = new FuzzRenderSimple(3.0, colr, false);
        // The renderer is a child of this part, so strands draw within it.
        this.addChild(renderFuzz);
        double yOffset = 0;
        // The attachment is tied to the anchor and the guide shape, with a y offset of 0.
        attachmentPoint.init3dPerimeterAttach(baseCoords, this.anchorPoint, this._guideShape, null, yOffset, false);
        // Physics vary per strand: the first value is between 1/50 and 1/30 (0.02 to about 0.033),
        // and the second is between 0.93 and 0.97.
        model.setCustomPhysics(1.0 / (30.0 + Math.random() * 20.0), Math.random() * 0.04 + 0.93, false);
        model.initTrackMotion(0.1);
        // The model starts fully grown; setGrow later sets the progress for the whole group.
        model.setGrowProg(1);
        this._fuzzGroup.addFuzz(model, renderFuzz, attachmentPoint);
    }

    @Override
    public void step() {
        // The group is stepped with null for both arguments.
        this._fuzzGroup.step(null, null);
    }

    public void onFormUpdate(BezierPath currPath, ThreeDeeTransform trans, double rote) {
        // The rotation offset is set before the attachments are arranged along currPath, so that
        // step runs with the current rote.
        this._fuzzGroup.setGlobalRoteOffset(rote);
        this._fuzzGroup.arrange3dPerimeterAttach(currPath, trans);
    }

    @Override
    public void customRender(ThreeDeeTransform trans) {
        this._fuzzGroup.render();
    }

    public U_HairStrands() {}
    public U_HairStrands(ThreeDeePoint aPt, BezierPath guideShape, int colr) {
        if (U_HairStrands.class == this.getClass()) {
            this.initializeU_HairStrands(aPt, guideShape, colr);
        }
    }
}
