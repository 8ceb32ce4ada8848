/*
 * Builds a door panel in 3D from a run of perimeter guide points: an inside face and an outside
 * face offset by the door thickness, side quads joining them, a knob, seven vertical slat lines
 * and three knot discs. updateShape writes guide positions into the faces and then places the
 * knob, slats and knots from the guide points. It must therefore run after construction and before
 * customRender, which reads the slat end points it fills. customRender rotates everything about z
 * by the open angle, hides the outside face and sides while the door is closed, and moves the knob
 * between background and foreground clips according to the inside face's side check.
 */
package com.melneria.metamorphabet.mirror.Letters.D.door;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeShape;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class Door extends DoorElement {

    public Door () {}

    public Door (ThreeDeePoint aPoint, CustomArray perimGuidePts, CustomArray maskGuidePts, double doorThickness, int sideColr, int frontColr, Palette knobPalette) {
        if (getClass() == Door.class) {
            initializeDoor(aPoint, perimGuidePts, maskGuidePts, doorThickness, sideColr, frontColr, knobPalette);
        }
    }
    protected void initializeDoor (ThreeDeePoint aPoint, CustomArray perimGuidePts, CustomArray maskGuidePts, double doorThickness, int sideColr, int frontColr, Palette knobPalette) {
        _openAngle = 0;
        numSlats = 7;
        
        super.initializeDoorElement(aPoint, perimGuidePts);
        _doorThickness = doorThickness;
        maskedContentsShell = new Sprite();

        slatColor = ColorTools.blend(frontColr, sideColr, 0.5);
        knotColor = slatColor;
        
        // The faces, the knob and the slat anchor are all created from this point, and
        // setFrameThickness moves its y.
        hingePoint = new ThreeDeePoint(anchorPoint);
        
        _maskGuidePts = maskGuidePts;
        outsideFace = getOutlineShape(hingePoint);
        insideFace = getOutlineShape(hingePoint);
        // Only the outside face is pushed out by the thickness along y, so the inside face stays
        // at the hinge plane.
        outsideFace.setAY(_doorThickness);
        outsideFace.oneSided = true;
        insideFace.oneSided = true;
        insideFace.spaceOutSideCheckIndices();
        outsideFace.spaceOutSideCheckIndices();
        outsideFace.sideFlip = -1;
        addChild(outsideFace);
        addChild(insideFace);
        
        addChild(maskedContentsShell);
        outsideFace.setColor(frontColr);
        insideFace.setColor(frontColr);

        sideFaces = new CustomArray();
        int numPts = perimGuidePts.getLength();
        CustomArray<ThreeDeePoint> outPts = outsideFace.points;
        CustomArray<ThreeDeePoint> inPts = insideFace.points;
        
        // Builds one quad per neighbouring pair of perimeter points, so N guide points give N-1
        // sides. Each quad reuses the face point objects themselves, so updating the faces' points
        // reshapes the sides as well.
        for (int n = 0; n < numPts-1; n ++) {
            ThreeDeePoint ptA0 = outPts.get(n);
            ThreeDeePoint ptA1 = outPts.get(n+1);
            ThreeDeePoint ptB0 = inPts.get(n);
            ThreeDeePoint ptB1 = inPts.get(n + 1);
            ThreeDeeLooseShape sideFace = new ThreeDeeLooseShape(new CustomArray(new ThreeDeePoint[] {ptA0, ptA1, ptB1, ptB0}));
            sideFace.setColor(sideColr);
            maskedContentsShell.addChild(sideFace);
            sideFace.oneSided = true;
            sideFaces.push(sideFace);
        }
        // The knob starts in the foreground clip; customRender moves it whenever the inside face's
        // side check differs from lastSideCheck.
        _knob = new DoorKnob(hingePoint, knobPalette);
        _knob.setAZ(240);
        addFgClip (_knob);
        addSlats ();
        addKnots ();
    }

    private int knotColor;
    
    private PointArray knotCoords;

    private CustomArray<ThreeDeeDisc> knots;

    private double _openAngle;
    private DoorKnob _knob;
    private double _frameThickness;
    public ThreeDeeShape outsideFace;
    private ThreeDeeShape insideFace;
    private double _doorThickness;
    private Sprite maskedContentsShell;
    private ThreeDeePoint slatAnchor;
    private int slatColor;
    private Shape slatClip;
    private CustomArray<ThreeDeePoint> topGuidePoints;
    private CustomArray<ThreeDeePoint> btmGuidePoints;
    private CustomArray<ThreeDeePoint> slatEndPointsTop;
    private CustomArray<ThreeDeePoint> slatEndPointsBtm;
    private int numSlats;
    public void setOpenAngle (double ang) {
        _openAngle = ang;
    }
    public void setFrameThickness (double thickness) {
        _frameThickness = thickness;
        // The hinge moves back by the frame thickness along negative y.
        hingePoint.y = -thickness;
    }
    private CustomArray _maskGuidePts;
    private ThreeDeePoint hingePoint;
    private CustomArray<ThreeDeeLooseShape> sideFaces;
    /**
     * Starts at 0, so the first render that gets a nonzero side check re-files the knob.
     */
    private int lastSideCheck;
    @Override
    public void updateShape(double hingeOffsetX) {
        super.updateShape(hingeOffsetX);
        updateOutlineShape(outsideFace);
        updateOutlineShape(insideFace);
        ThreeDeePoint lastPt = topGuidePoints.get(topGuidePoints.getLength() - 1);
        double xWidth = lastPt.x;
        _knob.setAX(xWidth - 50);
        updateSlats();
        updateKnots ();
    }
    public void customRender(ThreeDeeTransform trans) {
        hingePoint.customLocate(trans);
        // The open-angle rotation is inserted into a clone rather than into trans itself.
        ThreeDeeTransform doorTrans = trans.cloneThis();
        doorTrans.insertRotation(Globals.roteZ(_openAngle));

        insideFace.customLocate(doorTrans);
        insideFace.customRender(doorTrans);

        // A closed door shows only the inside face; the outside face and the side quads are drawn
        // only while the angle is nonzero.
        if (_openAngle != 0) {
            outsideFace.setVisible(true);
            outsideFace.customLocate(doorTrans);
            outsideFace.customRender(doorTrans);
            int sideCount = sideFaces.getLength();
            for (int i = 0; i < sideCount; i ++) {
                ThreeDeeLooseShape side = sideFaces.get(i);
                side.setVisible(true);
                side.drawShape();
            }
        } else {
            outsideFace.setVisible(false);
            int sideCount = sideFaces.getLength();
            for (int i = 0; i < sideCount; i ++) {
                ThreeDeeLooseShape side = sideFaces.get(i);
                side.setVisible(false);
            }
        }
        
        slatAnchor.customLocate(doorTrans);
        
        _knob.customLocate(doorTrans);
        _knob.customRender(doorTrans);
        int sideCheck = insideFace.getSideCheck();
        // Re-parenting happens only when the side changes: -1 puts the knob in the background
        // clip, and any other value puts it in the foreground clip.
        if (sideCheck != lastSideCheck) {
            lastSideCheck = sideCheck;
            removePart(_knob);
            if (sideCheck == -1) {
                addBgClip(_knob);
            } else {
                addFgClip(_knob);
            }
        }
        
        slatClip.graphics.clear();
        // Slats sit on the face at y 0 when the side check is 1, and otherwise on the face pushed
        // out by the door thickness.
        slatAnchor.y = (sideCheck == 1 ? 0 : _doorThickness);
        slatClip.graphics.lineStyle(1, slatColor);
        
        int ll = slatEndPointsTop.getLength();
        // Each slat is a line from its top end to its bottom end, with the bottom end drawn one
        // unit further right.
        for (int n = 0; n < ll; n ++) {
            ThreeDeePoint topPt = slatEndPointsTop.get(n);
            ThreeDeePoint btmPt = slatEndPointsBtm.get(n);
            topPt.customLocate(doorTrans);
            btmPt.customLocate(doorTrans);
            slatClip.graphics.moveTo(topPt.vx, topPt.vy);
            slatClip.graphics.lineTo(btmPt.vx + 1, btmPt.vy);
        }

        int knotCount = knots.getLength();
        for (int i = 0; i < knotCount; i ++) {
            ThreeDeeDisc knot = knots.get(i);
            knot.customLocate(doorTrans);
            knot.customRender(doorTrans);
        }

    }
    private void addSlats () {
        slatAnchor = new ThreeDeePoint(hingePoint);

        topGuidePoints = new CustomArray<ThreeDeePoint>();
        btmGuidePoints = new CustomArray<ThreeDeePoint>();
        
        int ll = _perimGuidePoints.getLength();
        
        // Splits the perimeter into a top run read forward and a bottom run read backward. With 8
        // points, n runs from 0 to 4, taking indices 0 to 4 for the top and 7, 6, 5, 4, 3 for the
        // bottom.
        for (int n = 0; n <= ll / 2; n ++) {
            topGuidePoints.push(_perimGuidePoints.get(n));
            btmGuidePoints.push(_perimGuidePoints.get(ll - n - 1));
        }
        
        slatClip = new Shape();
        addFgClip(slatClip);
        slatEndPointsTop = new CustomArray<ThreeDeePoint>();
        slatEndPointsBtm = new CustomArray<ThreeDeePoint>();
        int numSlats = 7;
        // Each slat gets a top and a bottom end point built from slatAnchor; updateSlats later
        // sets their x and z.
        for (int n = 0; n < numSlats; n ++) {
            slatEndPointsTop.push(new ThreeDeePoint(slatAnchor));
            slatEndPointsBtm.push(new ThreeDeePoint(slatAnchor));
        }
    }
    private void updateSlats () {
        double baseX = topGuidePoints.get(0).x;
        double xWidth = this.topGuidePoints.get(topGuidePoints.getLength() - 1).x - baseX;
        
        for (int n = 0; n < numSlats; n ++) {
            // Spaces the slats evenly without touching the edges: 7 slats give fractions 1/8
            // through 7/8.
            double frac = (double)(n + 1) / (numSlats + 1);
            updateSlatPoint(slatEndPointsTop.get(n), topGuidePoints, frac, baseX, xWidth);
            updateSlatPoint(slatEndPointsBtm.get(n), btmGuidePoints, frac, baseX, xWidth);
        }
    }
    
    /**
     * Finds z along a run of guide points at a given fraction of its width. The search relies on x
     * increasing along the run. When no earlier point lies past ptX, the last segment is used.
     */
    private void updateSlatPoint (ThreeDeePoint pt, CustomArray<ThreeDeePoint> faceGuidePoints, double frac, double baseX, double totalWidth) {
        double adj = baseX;
        double ptX = (frac * totalWidth) + adj;
        // With guide x values 0, 100, 200, a ptX of 50 stops at n 1 and uses segment 0, while a
        // ptX of 150 finds no point past it and ends on segment 1.
        int indx = -1;
        
        int ll = faceGuidePoints.getLength();
        for (int n = 0; n < ll - 1; n ++) {
            ThreeDeePoint guidePt = faceGuidePoints.get(n);
            if (guidePt.x > ptX) {
                indx = Math.max(n - 1, 0);
                break;
            }
        }
        if (indx == -1) {
            indx = ll - 2;
        }
        // interpolate z between the guide points on either side of ptX
        ThreeDeePoint ptA = faceGuidePoints.get(indx);
        ThreeDeePoint ptB = faceGuidePoints.get(indx + 1);
        // Neighbouring guide points must differ in x. For ptX 150 on the segment from 100 to 200
        // the remainder is 0.5, giving z halfway between the two. The stored x is relative to
        // baseX.
        double remainder = (ptX - ptA.x) / (ptB.x - ptA.x);
        pt.x = ptX - adj;
        pt.z = ptA.z + (ptB.z - ptA.z) * remainder;
    }
    private void addKnots ()  {
        knots = new CustomArray<ThreeDeeDisc>();
        knotCoords = new PointArray();
        
        // Each knot is given as fractions of door width and height plus a radius, and updateKnots
        // turns these into positions.
        addKnot(0.18, 0.4, 10);
        addKnot(0.45, 0.85, 11);
        addKnot(0.7, 0.17, 7);
    }
    private void addKnot (double xFrac, double zFrac, double rad)  {
        ThreeDeeDisc knot = new ThreeDeeDisc(slatAnchor, rad, Globals.axisY(1));
        knot.setColor(knotColor);
        addFgClip(knot);
        knots.push(knot);
        knotCoords.push(Point2d.getTempPoint(xFrac, zFrac));
    }
    private void updateKnots () {
        double baseX = topGuidePoints.get(0).x;
        double xWidth = this.topGuidePoints.get(topGuidePoints.getLength() - 1).x - baseX;
        
        int ll = _perimGuidePoints.getLength();
        double baseZ = _perimGuidePoints.get(ll-1).z;
        double zHeight = _perimGuidePoints.get(0).z - baseZ;//we do this to compensate for doors where the floor is not zero
        
        ll = knots.getLength();
        for (int n = 0; n < ll; n ++) {
            ThreeDeeDisc knot = knots.get(n);
            CGPoint knotCoord = knotCoords.get(n);
            // x is relative to the anchor, while baseZ is added to z; for example, fractions
            // (0.45, 0.85) with width 200, baseZ 10 and height 400 give x 90 and z 350.
            knot.setAX(knotCoord.x * xWidth);
            knot.setAZ((knotCoord.y * zHeight) + baseZ);
        }
    }
    /**
     * Fades the knots and slats by alpha and passes the same value to the knob, which scales its
     * parts by it.
     */
    public void setGrowth (double growth) {
        int knotCount = knots.getLength();
        for (int i = 0; i < knotCount; i ++) {
            ThreeDeeDisc knot = knots.get(i);
            knot.alpha = growth;
        }
        slatClip.alpha = growth;
        
        _knob.setGrowth(growth);
    }
    public void makeVisible(boolean boo) {
        setVisible(boo);
    }
    /**
     * Returns the knob's handle cylinder, the object DoorKnob gives as its hit form.
     */
    public DisplayObject getHandleForm() {
        return _knob.getHitForm();
    }
}
