/*
 * Base for door parts that keeps the perimeter guide points and a hinge offset along x. Outline
 * shapes get one point per guide point, created at a fixed y offset from the anchor.
 * updateOutlinePoints later copies each guide point's x plus the hinge offset, and its z, into
 * those points; it leaves y alone so the offset survives. Subclasses call updateShape first to
 * record the offset, then refresh their outlines.
 */
package com.melneria.metamorphabet.mirror.Letters.D.door;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeShape;

public class DoorElement extends ThreeDeePart {
    public DoorElement() {

    }
    
    public DoorElement (ThreeDeePoint aPt, CustomArray<ThreeDeePoint> perimGuidePts) {
        if (getClass() == DoorElement.class) {
            initializeDoorElement(aPt, perimGuidePts);
        }
    }
    protected void initializeDoorElement (ThreeDeePoint aPt, CustomArray<ThreeDeePoint> perimGuidePts) {
        super.initializeThreeDeePart(aPt);
        _perimGuidePoints = perimGuidePts;
    }

    protected CustomArray<ThreeDeePoint> _perimGuidePoints;
    
    protected double _hingeOffsetX;
    
    protected ThreeDeeShape getOutlineShape (ThreeDeePoint aPt) {
        return new ThreeDeeShape(aPt, getOutlinePoints(aPt, 0));
    }
    
    protected CustomArray<ThreeDeePoint> getOutlinePoints (ThreeDeePoint aPt, double yOffset) {
        CustomArray<ThreeDeePoint> shapePts = new CustomArray<ThreeDeePoint>();
        int pointCount = _perimGuidePoints.getLength();
        for (int i = 0; i < pointCount; i ++) {
            ThreeDeePoint point = _perimGuidePoints.get(i);
            // Positions stay placeholders until updateOutlinePoints runs; only y carries the
            // offset.
            ThreeDeePoint newPt = new ThreeDeePoint(aPt, 0, yOffset, 0);
            shapePts.push(newPt);
        }
        return shapePts;
    }
    public void updateShape (double hingeOffsetX) {
        _hingeOffsetX = hingeOffsetX;
    }
    protected void updateOutlineShape (ThreeDeeShape shape) {
        updateOutlinePoints(shape.points);
    }
    /**
     * arr must hold at least as many points as the guide list, matched by index; for example, a
     * guide x of 40 with an offset of 15 gives 55.
     */
    protected void updateOutlinePoints (CustomArray<ThreeDeePoint> arr) {
        int ll = _perimGuidePoints.getLength();
        for (int n = 0; n < ll; n ++) {
            ThreeDeePoint srcPt = _perimGuidePoints.get(n);
            ThreeDeePoint shapePt = arr.get(n);
            shapePt.x = srcPt.x + _hingeOffsetX;
            shapePt.z = srcPt.z;
        }
    }
    
}
