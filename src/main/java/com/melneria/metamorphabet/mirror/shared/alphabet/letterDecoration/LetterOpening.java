/*
 * Draws a rectangular opening on a 3D surface: an outer quad on the given corner points, an inner
 * hole quad inset by the rim thicknesses, and a sprite whose children are clipped by a mask shape.
 * The hole corners are built relative to a centre point between the outer corners, so updateRender
 * must position that centre before it locates the inner points and redraws both quads. updateMask
 * runs after rendering and reads the hole's projected vx/vy coordinates to redraw the mask polygon
 * around the masked content. Subclasses must call initializeLetterOpening themselves, because the
 * constructor initializes only exact instances.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.letterDecoration;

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
import com.melneria.metamorphabet.mirror.util.Bounds;

public class LetterOpening extends DepthContainer {

    /**
     * Caller-owned points stored by reference, not copied; at least four are needed, since indices
     * 0, 2 and 3 are read.
     */
    protected CustomArray<ThreeDeePoint> _cornerPoints;

    protected ThreeDeeLooseShape _bgShape;
    protected ThreeDeeLooseShape _holeShape;


    /**
     * Origin for the four hole corners; it sits at y 0, midway between two outer corners in x and
     * z.
     */
    protected ThreeDeePoint _centerPoint;

    protected Shape _maskShape;
    /**
     * Children added through addMaskedObject go here and are clipped by _maskShape.
     */
    protected Sprite _maskedClip;

    protected CustomArray<ThreeDeePoint> _innerEdgePoints;

    public LetterOpening() { super(); }	//	for subclassing
    public LetterOpening(ThreeDeePoint aPt, CustomArray<ThreeDeePoint> cornerPoints, double rimThicknessY, double rimThicknessZ, int holeEdgeColr, int holeColr) {
        super();
        if (this.getClass() == LetterOpening.class) {
            initializeLetterOpening(aPt, cornerPoints, rimThicknessY, rimThicknessZ, holeEdgeColr, holeColr);
        }
    }
    protected void initializeLetterOpening(ThreeDeePoint aPt, CustomArray<ThreeDeePoint> cornerPoints, double rimThicknessY, double rimThicknessZ, int holeEdgeColr, int holeColr) {
        super.initializeDepthContainer();

        _cornerPoints = cornerPoints;

        _maskedClip = new Sprite();

        // Corners 0 and 2 are treated as opposite corners of the rectangle, so their midpoint is
        // its centre.
        ThreeDeePoint ptA = cornerPoints.get(0);
        ThreeDeePoint ptB = cornerPoints.get(2);
        _centerPoint = new ThreeDeePoint(aPt, (ptA.x + ptB.x) / 2, 0, (ptA.z + ptB.z) / 2);

        // rimThicknessY insets the y coordinates of the hole and rimThicknessZ insets the z
        // coordinates.

        double w, h;
        // w is the span along y; h is the corner-to-corner distance in the x-z plane, so a surface
        // tilted in x-z still gets its true length.
        w = Math.abs(ptB.y - ptA.y);
        h = Globals.pyt(ptB.z - ptA.z, ptB.x - ptA.x);

        // The hole corners are relative to _centerPoint. For example, w 20 and rimThicknessY 2 put
        // them at y ±8. A rim thicker than half of w or h makes the hole turn inside out.
        _innerEdgePoints = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{
                new ThreeDeePoint(_centerPoint, 0, w / 2 - rimThicknessY, -h / 2 + rimThicknessZ),
                new ThreeDeePoint(_centerPoint, 0, -w / 2 + rimThicknessY, -h / 2 + rimThicknessZ),
                new ThreeDeePoint(_centerPoint, 0, -w / 2 + rimThicknessY, h / 2 - rimThicknessZ),
                new ThreeDeePoint(_centerPoint, 0, w / 2 - rimThicknessY, h / 2 - rimThicknessZ)
        });

        // The outer quad, coloured with the edge colour, is added before the hole quad, so the
        // hole sits inside a visible rim.
        _bgShape = new ThreeDeeLooseShape(_cornerPoints);
        _bgShape.setColor(holeEdgeColr);
        _holeShape = new ThreeDeeLooseShape(_innerEdgePoints);
        _holeShape.setColor(holeColr);
        _maskShape = new Shape();

        addFgClip(_bgShape);
        addFgClip(_holeShape);
        addFgClip(_maskedClip);
        addFgClip(_maskShape);

        // Ties the mask shape to the sprite; the mask has no outline until updateMask draws it.
        MaskBridge.setTextureMask(_maskedClip, _maskShape);

    }

    public void addMaskedObject(DisplayObject obj) {
        _maskedClip.addChild(obj);
    }
    public void removeMaskedObject(DisplayObject obj) { _maskedClip.removeChild(obj); }
    /**
     * Checks only for a direct child of the masked sprite, not deeper descendants.
     */
    public boolean isMasked(DisplayObject obj) { return obj.getParent() == _maskedClip; }

    public ThreeDeePoint getCenterPoint() {
        return _centerPoint;
    }

    /**
     * The centre is reset and located first, because the inner hole points use it as their origin
     * and need its projected position.
     */
    public void updateRender(ThreeDeeTransform trans) {
        ThreeDeePoint ptA = _cornerPoints.get(0);
        ThreeDeePoint ptB = _cornerPoints.get(3);
        _centerPoint.setCoords((ptA.x + ptB.x) / 2, 0, (ptA.z + ptB.z) / 2);
        _centerPoint.customLocate(trans);

        int cornerCount = _cornerPoints.getLength();
        for (int cornerIndex = 0; cornerIndex < cornerCount; cornerIndex++) {
            ThreeDeePoint pt = _cornerPoints.get(cornerIndex);
            pt.customLocate(trans);
        }

        int innerCount = _innerEdgePoints.getLength();
        for (int innerIndex = 0; innerIndex < innerCount; innerIndex++) {
            ThreeDeePoint pt = _innerEdgePoints.get(innerIndex);
            pt.customLocate(trans);
        }

        _bgShape.drawShape();
        _holeShape.drawShape();
    }

    /**
     * Clears and redraws the mask from the hole's current projected corners, so it must run after
     * updateRender in a frame; with no masked children the mask is left empty.
     */
    public void updateMask() {
        Graphics g = _maskShape.graphics;
        g.clear();
        if (_maskedClip.getNumChildren() > 0) {
            // Bounds of the masked content in the sprite's parent space, so they can be compared
            // with the hole's vx/vy coordinates.
            Bounds contentBounds = Bounds.fromRect(_maskedClip.getBounds(_maskedClip.getParent()));
            g.beginFill(0xff0000);

            // Picks a polygon by how the hole is projected: whether corner 1 appears above corner
            // 0 on screen.
            if (_innerEdgePoints.get(1).vy < _innerEdgePoints.get(0).vy) {
                // Each Math.max and Math.min pushes a hole corner outward to the content's edge;
                // with hole corner 3 at vx 40 and content xMax 55, x becomes 55.
                CGPoint a = Point2d.getTempPoint(Math.max(_innerEdgePoints.get(3).vx, contentBounds.xMax), Math.min(_innerEdgePoints.get(3).vy, contentBounds.yMin));
                CGPoint b = Point2d.getTempPoint(Math.max(_innerEdgePoints.get(3).vx, contentBounds.xMax), Math.min(_innerEdgePoints.get(3).vy, contentBounds.yMin));
                CGPoint c = Point2d.getTempPoint(Math.max(_innerEdgePoints.get(0).vx, contentBounds.xMax), Math.max(_innerEdgePoints.get(0).vy, contentBounds.yMax));

                g.moveTo(_innerEdgePoints.get(2).vx, _innerEdgePoints.get(2).vy);
                g.lineTo(a.x, a.y);
                g.lineTo(b.x, b.y);
                g.lineTo(c.x, c.y);
                g.lineTo(_innerEdgePoints.get(0).vx, _innerEdgePoints.get(0).vy);
                g.lineTo(_innerEdgePoints.get(1).vx, _innerEdgePoints.get(1).vy);

            } else {
                // This winding follows hole corners 2 and 3, swings out around the content bounds,
                // and returns at corner 1, so the content beyond the hole stays inside the mask.
                CGPoint a = Point2d.getTempPoint(Math.max(_innerEdgePoints.get(3).vx, contentBounds.xMax), Math.min(_innerEdgePoints.get(3).vy, contentBounds.yMin));
                CGPoint b = Point2d.getTempPoint(Math.max(_innerEdgePoints.get(0).vx, contentBounds.xMax), Math.max(_innerEdgePoints.get(0).vy, contentBounds.yMax));
                CGPoint c = Point2d.getTempPoint(Math.max(_innerEdgePoints.get(1).vx, contentBounds.xMax), Math.max(_innerEdgePoints.get(1).vy, contentBounds.yMax));

                g.moveTo(_innerEdgePoints.get(2).vx, _innerEdgePoints.get(2).vy);
                g.lineTo(_innerEdgePoints.get(3).vx, _innerEdgePoints.get(3).vy);
                g.lineTo(a.x, a.y);
                g.lineTo(b.x, b.y);
                g.lineTo(c.x, c.y);
                g.lineTo(_innerEdgePoints.get(1).vx, _innerEdgePoints.get(1).vy);
            }

        }
    }


}
