/*
 * Draws a rectangular opening in 3D: an outer rim quad, an inset hole quad, a mask shape that
 * clips a separate sprite of content, and a hinged cube flap. The owner calls updateRender each
 * frame with the two X/Z extents and the current transform. That call positions the corner points,
 * redraws both quads, sizes and tilts the flap, then moves the masked sprite and the flap between
 * layers by which way their faces point. updateMask then rebuilds the mask from the inner points
 * located during updateRender, so it must follow it.
 */
package com.melneria.metamorphabet.mirror.Letters.L.lazy;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeCubeHinged;
import com.melneria.metamorphabet.mirror.util.Bounds;

public class FlexibleOpeningWithFlapAndYTilt extends DepthContainer {
    /**
     * Outer container that receives the masked sprite and the flap whenever they must draw behind
     * or in front of this opening.
     */
    private DepthContainer _containerClip;
    private Shape _maskShape;
    private Sprite _maskedClip;
    private ThreeDeeLooseShape _bgShape, _holeShape;
    /**
     * Corners 0 and 1 sit at +yThickness/2 and corners 2 and 3 at -yThickness/2; the inner points
     * use the same index order, each built from its matching corner.
     */
    private CustomArray<ThreeDeePoint> _cornerPoints, _innerEdgePoints;
    private ThreeDeeCubeHinged _lid;
    /**
     * Flap rotation about X, applied on the next updateRender; it stays 0 until setFlapAng is
     * called.
     */
    private double _flapAng;
    public FlexibleOpeningWithFlapAndYTilt(){}

    public FlexibleOpeningWithFlapAndYTilt(ThreeDeePoint aPt, DepthContainer containerClip, double yThickness, double rimThicknessX, double rimThicknessY, int holeEdgeColr, int holeColr, double flapThickness, int flapColrOuter, int flapColrSide, int flapColrInner) {
        // The exact-class check lets a subclass call its own initializer instead, so this one does
        // not run twice.
        if (getClass() == FlexibleOpeningWithFlapAndYTilt.class) {
            this.initializeFlexibleOpeningWithFlapAndYTilt(aPt, containerClip, yThickness, rimThicknessX, rimThicknessY, holeEdgeColr, holeColr, flapThickness, flapColrOuter, flapColrSide, flapColrInner);
        }
    }
    protected void initializeFlexibleOpeningWithFlapAndYTilt(ThreeDeePoint aPt, DepthContainer containerClip, double yThickness, double rimThicknessX, double rimThicknessY, int holeEdgeColr, int holeColr, double flapThickness, int flapColrOuter, int flapColrSide, int flapColrInner) {
        super.initializeDepthContainer();
        _containerClip = containerClip;
        _maskedClip = new Sprite();
        // All four corners start at the anchor's X and Z; updateRender overwrites their x and z
        // each frame, so only the y offsets set here last.
        _cornerPoints = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{new ThreeDeePoint(aPt, 0, yThickness / 2, 0), new ThreeDeePoint(aPt, 0, yThickness / 2, 0), new ThreeDeePoint(aPt, 0, -yThickness / 2, 0), new ThreeDeePoint(aPt, 0, -yThickness / 2, 0)});
        // Each inner point steps inward from its corner: with rimThicknessX 5 and rimThicknessY 5,
        // corner 0 at +h/2 gives an inner point 5 right and 5 down, so the hole is the rim quad
        // shrunk by the rim thickness on every side.
        _innerEdgePoints = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{new ThreeDeePoint(_cornerPoints.get(0), rimThicknessX, -rimThicknessY, 0), new ThreeDeePoint(_cornerPoints.get(1), -rimThicknessX, -rimThicknessY, 0), new ThreeDeePoint(_cornerPoints.get(2), -rimThicknessX, rimThicknessY, 0), new ThreeDeePoint(_cornerPoints.get(3), rimThicknessX, rimThicknessY, 0)});
        _bgShape = new ThreeDeeLooseShape(_cornerPoints);
        _bgShape.setColor(holeEdgeColr);
        _holeShape = new ThreeDeeLooseShape(_innerEdgePoints);
        _holeShape.setColor(holeColr);
        _maskShape = new Shape();
        // Added in this order so the hole draws over the rim.
        this.addFgClip(_bgShape);
        this.addFgClip(_holeShape);
        this.addFgClip(_maskShape);
        // From here on, anything added through addMaskedObject is clipped to whatever updateMask
        // draws into the mask shape.
        MaskBridge.setTextureMask(_maskedClip, _maskShape);
        
        _lid = new ThreeDeeCubeHinged(aPt, 0, yThickness / 2, flapThickness / 2);
            _lid.setHingeOffset(0, -yThickness / 2, -flapThickness / 2);
            _lid.setAY(yThickness / 2);
            _lid.setAZ(flapThickness / 2);
            // Sides 2 and 5 take the side colour, side 1 the inner colour and the rest the outer
            // colour; side 2 is also the face that decides the flap's layering in updateRender.
            _lid.setSideColor(0, flapColrOuter);
            _lid.setSideColor(1, flapColrInner);
            _lid.setSideColor(2, flapColrSide);
            _lid.setSideColor(3, flapColrOuter);
            _lid.setSideColor(4, flapColrOuter);
            _lid.setSideColor(5, flapColrSide);
    }
    public void addMaskedObject(DisplayObject obj) {
        _maskedClip.addChild(obj);
    }
    public void removeMaskedObject(DisplayObject obj) {
        _maskedClip.removeChild(obj);
    }
    public void updateRender(CGPoint minPtXZ, CGPoint maxPtXZ, ThreeDeeTransform trans) {
        // Corners 0 and 3 take the min extent and 1 and 2 the max, so the top edge 0-1 and the
        // bottom edge 3-2 both run from min to max; the CGPoint's y holds Z.
        for (var n = 0; n < 4; n++) {
            ThreeDeePoint pt = _cornerPoints.get(n);
            if (n == 0 || n == 3) {
                pt.x = minPtXZ.x;
                pt.z = minPtXZ.y;
            } else {
                pt.x = maxPtXZ.x;
                pt.z = maxPtXZ.y;
            }
        }
        var cornerCount = _cornerPoints.getLength();
        for (var n = 0; n < cornerCount; n++) {
            ThreeDeePoint pt = _cornerPoints.get(n);
            pt.customLocate(trans);
        }
        // Inner points are located after the corners they were built from.
        var innerCount = _innerEdgePoints.getLength();
        for (var n = 0; n < innerCount; n++) {
            ThreeDeePoint pt = _innerEdgePoints.get(n);
            pt.customLocate(trans);
        }
        _bgShape.drawShape();
        _holeShape.drawShape();
        
        // Example: min (0,0) and max (100,0) give width 100, a half-size of 50 for setCubeSize, a
        // midpoint at x 50, z 0, and a hinge tilt equal to the angle of the min-to-max line.
        double lidWidth = Point2d.distanceBetween(minPtXZ, maxPtXZ);
        double hingeTilt = Globals.getAngleBetweenPoints(minPtXZ, maxPtXZ);
        CGPoint midPt = Point2d.blend(minPtXZ, maxPtXZ, 0.5);
        _lid.setCubeSize(lidWidth / 2, _lid.cubeDepth, _lid.cubeHeight);
            _lid.setAX(midPt.x);
            _lid.setAZ(midPt.y);
        // The flap is located with the plain transform but rendered with this copy, which is
        // turned about Y to follow the edge and then about X by the flap angle.
        Globals.tempThreeDeeTransform.matchTransform(trans);
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(hingeTilt));
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteX(_flapAng));
        _lid.customLocate(trans);
        _lid.customRender(Globals.tempThreeDeeTransform);

        // A side check of 1 shows rim and hole and keeps the masked sprite in this container's
        // foreground. A check of -1 hides them and moves the sprite to index 0 of the outer
        // container's background. Any other value hides them without moving the sprite.
        var scContent = _holeShape.getSideCheck();
        _holeShape.setVisible(scContent == 1);
        _bgShape.setVisible(scContent == 1);
        // Each move detaches the sprite from its current parent first and is skipped when the
        // sprite is already in place, so it is not re-added every frame.
        if (scContent == -1 && !_containerClip.isBgClip(_maskedClip)) {
            if (_maskedClip.getParent() == this) {
                this.removePart(_maskedClip);
            }
            _containerClip.addBgClip(_maskedClip, 0);
        } else if (scContent == 1 && !this.isFgClip(_maskedClip)) {
            if (_maskedClip.getParent() == _containerClip) {
                _containerClip.removePart(_maskedClip);
            }
            this.addFgClip(_maskedClip);
        }
        // Side 2 facing one way (1) puts the flap at index 0 of the outer container's background;
        // -1 puts it in that container's foreground.
        var sc = _lid.getSide(2).getSideCheck();
        if (sc == 1 && !_containerClip.isBgClip(_lid)) {
            if (_lid.getParent() == _containerClip) {
                _containerClip.removePart(_lid);
            }
            _containerClip.addBgClip(_lid, 0);
        } else if (sc == -1 && !_containerClip.isFgClip(_lid)) {
            if (_lid.getParent() == _containerClip) {
                _containerClip.removePart(_lid);
            }
            _containerClip.addFgClip(_lid);
        }
    }
    /**
     * Clears and rebuilds the mask on every call; when the content has width 0 or infinite width,
     * the mask stays empty.
     */
    public void updateMask() {
        Graphics g = _maskShape.graphics;
        g.clear();
        double w = _maskedClip.getWidth();
        if (w > 0 && w != Double.POSITIVE_INFINITY) {
            // Bounds are measured in the sprite's current parent's space, which changes whenever
            // updateRender moves it.
            var contentBounds = Bounds.fromRect(_maskedClip.getBounds(_maskedClip.getParent()));
            g.beginFill(0xff0000);
            ThreeDeePoint bottomPoint = _innerEdgePoints.get(2);
            ThreeDeePoint leftPoint = _innerEdgePoints.get(3);
            ThreeDeePoint rightPoint = _innerEdgePoints.get(1);
            // The outer corners widen the outline to the content's left and right bounds when the
            // content reaches past the hole's inner points.
            CGPoint leftTop = Point2d.getTempPoint(Math.min(leftPoint.vx, contentBounds.xMin), Math.min(leftPoint.vy, contentBounds.yMax));
            CGPoint leftBottom = Point2d.getTempPoint(Math.min(leftPoint.vx, contentBounds.xMin), Math.min(leftPoint.vy, contentBounds.yMin));
            CGPoint rightBottom = Point2d.getTempPoint(Math.max(rightPoint.vx, contentBounds.xMax), Math.min(rightPoint.vy, contentBounds.yMin));
            CGPoint rightTop = Point2d.getTempPoint(Math.max(rightPoint.vx, contentBounds.xMax), Math.min(rightPoint.vy, contentBounds.yMax));
            g.moveTo(rightPoint.vx, rightPoint.vy);
            g.lineTo(bottomPoint.vx, bottomPoint.vy);
            g.lineTo(leftPoint.vx, leftPoint.vy);
            g.lineTo(leftTop.x, leftTop.y);
            g.lineTo(leftBottom.x, leftBottom.y);
            g.lineTo(rightBottom.x, rightBottom.y);
            g.lineTo(rightTop.x, rightTop.y);
        }
    }
    public void setFlapAng(double ang) {
        _flapAng = ang;
    }
    /**
     * Only detaches what updateRender moved into the outer container; parts still inside this
     * container are left in place.
     */
    public void cleanUpOpeningFromContainer() {
        if (_maskedClip.getParent() == _containerClip) {
            _containerClip.removeChild(_maskedClip);
        }
        if (_lid.getParent() == _containerClip) {
            _containerClip.removeChild(_lid);
        }
    }
}
