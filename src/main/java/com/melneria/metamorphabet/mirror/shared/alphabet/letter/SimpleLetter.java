/*
 * Builds an extruded 3D letter from a 2D Bezier outline: a front face, a back face made from the
 * same vertically flipped copy of the outline, and one four-point side quad for each outline edge
 * that joins the two faces. The constructor initializes only when the object is exactly a
 * SimpleLetter, so subclasses must call initializeSimpleLetter themselves. customRender locates
 * the front and back points before drawing the side quads, because those quads reuse the face
 * points. setThickness pulls the two faces apart along y, and scaleFromInit rescales both faces
 * from each point's initial coordinates.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.letter;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeBezierGroupShape;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class SimpleLetter extends ThreeDeePart {

    /**
     * Front face, built from the flipped copy of the outline; it is exposed through getFrontShape.
     */
    protected ThreeDeeBezierGroupShape _shape;	//	be aware of this guy for rendering

    /**
     * Set once at initialization; it decides whether the back face is drawn and coloured or only
     * has its points located.
     */
    private boolean _showBackShape;
    /**
     * Always created, even when it is not shown, because the side quads take two of their corners
     * from its points.
     */
    private ThreeDeeBezierGroupShape _backShape;
    /**
     * One quad for each edge of each outline path, held in background clips and drawn after both
     * faces are located.
     */
    private CustomArray<ThreeDeeLooseShape> sideShapes;
    public SimpleLetter() { super(); }	//	for subclassing
    public SimpleLetter(ThreeDeePoint aPt, BezierGroup letterGroup) {
        this(aPt, letterGroup, false);
    }
    public SimpleLetter(ThreeDeePoint aPt, BezierGroup letterGroup, boolean hasBackShape) {
        super();
        // A subclass instance skips this call, so its own initializer must run
        // initializeSimpleLetter.
        if (getClass() == SimpleLetter.class) {
            initializeSimpleLetter(aPt, letterGroup, hasBackShape);
        }
    }
    protected void initializeSimpleLetter(ThreeDeePoint aPt, BezierGroup letterGroup) {
        initializeSimpleLetter(aPt, letterGroup, false);
    }
    /**
     * Clones letterGroup before flipping it, so the caller's group is not mirrored; it still reads
     * letterGroup.getPaths() afterwards, only to count paths.
     */
    protected void initializeSimpleLetter(ThreeDeePoint aPt, BezierGroup letterGroup, boolean hasBackShape) {
        super.initializeThreeDeePart(aPt);

        _showBackShape = hasBackShape;

        //	also flip the letter vertically
        BezierGroup drawCopy = letterGroup.cloneThis();
        drawCopy.scalePointsY(-1);

        _shape = new ThreeDeeBezierGroupShape(anchorPoint, drawCopy);
        addFgClip(_shape);
        // Shares drawCopy with the front shape; the two faces start coincident until setThickness
        // separates them.
        _backShape = new ThreeDeeBezierGroupShape(anchorPoint, drawCopy);
        // With a back face, both faces become one-sided and the back one is flipped, so each face
        // shows only from its own side.
        if (hasBackShape) {
            addFgClip(_backShape);
            _shape.setOneSided(true);
            _backShape.setOneSided(true);
            _backShape.setSideFlip(-1);
        }

        // shapeIndex rises in step with pathIndex, so sub-shape i of each face matches path i, and
        // the front and back point lists line up index for index.
        int shapeIndex = 0;
        sideShapes = new CustomArray<>();
        CustomArray<BezierPath> paths = letterGroup.getPaths();
        int pathCount = paths.getLength();
        for (int pathIndex = 0; pathIndex < pathCount; pathIndex++) {
            BezierPath path = paths.get(pathIndex);

            CustomArray<ThreeDeePoint> shapePts = _shape.getShape(shapeIndex).points;
            CustomArray<ThreeDeePoint> backShapePts = _backShape.getShape(shapeIndex).points;

            // A path with zero points makes no quads, and the inner loop never reaches the modulo.
            int numPts = shapePts.getLength();

            shapeIndex++;

            for (int n = 0; n < numPts; n++) {
                // Wraps the last edge back to the first point; with 4 points, n = 3 gives p = 0
                // and closes the outline.
                int p = (n + 1) % numPts;
                // Corner order front n, front p, back p, back n walks around the quad, so it never
                // crosses itself.
                CustomArray<ThreeDeePoint> localShapePts = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{
                        shapePts.get(n),
                        shapePts.get(p),
                        backShapePts.get(p),
                        backShapePts.get(n)
                });

                ThreeDeeLooseShape sideShape = new ThreeDeeLooseShape(localShapePts);
                addBgClip(sideShape);
                sideShapes.push(sideShape);
            }

        }
    }

    public ThreeDeeBezierGroupShape getFrontShape() {
        return _shape;
    }

    public void customRender(ThreeDeeTransform trans) {
        //	render main shape
        _shape.locate();
        _shape.customRender(trans);

        //	render back and sides
        _backShape.locate();
        // When the back face is hidden, its points are still located with the transform so the
        // side quads get projected positions.
        if (_showBackShape) {
            _backShape.customRender(trans);
        } else {
            CustomArray<ThreeDeePoint> backPoints = _backShape.getAllPoints();
            int backPointCount = backPoints.getLength();
            for (int pointIndex = 0; pointIndex < backPointCount; pointIndex++) {
                ThreeDeePoint pt = backPoints.get(pointIndex);
                pt.customLocate(trans);
            }
        }

        // Sides are drawn last; they have no locate step of their own and use points that were
        // located above.
        int sideCount = sideShapes.getLength();
        for (int sideIndex = 0; sideIndex < sideCount; sideIndex++) {
            ThreeDeeLooseShape shape = sideShapes.get(sideIndex);
            shape.drawShape();
        }
    }

    /**
     * faceColr goes to the front face, and to the back face only when it is shown; every side quad
     * gets sideColr.
     */
    public void setColors(int faceColr, int sideColr) {
        _shape.setColor(faceColr);
        int sideCount = sideShapes.getLength();
        for (int sideIndex = 0; sideIndex < sideCount; sideIndex++) {
            ThreeDeeLooseShape shape = sideShapes.get(sideIndex);
            shape.setColor(sideColr);
        }
        if (_showBackShape) {
            _backShape.setColor(faceColr);
        }
    }
    /**
     * Sets y directly rather than adding to it, so repeated calls do not stack; val 10 puts the
     * front at y -5 and the back at y 5, centred on zero.
     */
    public void setThickness(double val) {
        //	set front and back points' y positions
        //	do this here so that things remain centered
        CustomArray<ThreeDeePoint> frontPoints = _shape.getAllPoints();
        int frontCount = frontPoints.getLength();
        for (int pointIndex = 0; pointIndex < frontCount; pointIndex++) {
            ThreeDeePoint pt = frontPoints.get(pointIndex);
            pt.y = -val / 2;
        }
        CustomArray<ThreeDeePoint> backPoints = _backShape.getAllPoints();
        int backCount = backPoints.getLength();
        for (int pointIndex = 0; pointIndex < backCount; pointIndex++) {
            ThreeDeePoint pt = backPoints.get(pointIndex);
            pt.y = val / 2;
        }
    }
    /**
     * Each point is reset to its initial coordinates before scaling, so scl is absolute:
     * scaleFromInit(2) followed by scaleFromInit(3) gives 3 times the start, not 6.
     */
    public void scaleFromInit(double scl) {
        CustomArray<ThreeDeePoint> frontPoints = _shape.getAllPoints();
        int frontCount = frontPoints.getLength();
        for (int pointIndex = 0; pointIndex < frontCount; pointIndex++) {
            ThreeDeePoint pt = frontPoints.get(pointIndex);
            pt.setCoords(pt.ix, pt.iy, pt.iz);
            pt.scale(scl);
        }
        CustomArray<ThreeDeePoint> backPoints = _backShape.getAllPoints();
        int backCount = backPoints.getLength();
        for (int pointIndex = 0; pointIndex < backCount; pointIndex++) {
            ThreeDeePoint pt = backPoints.get(pointIndex);
            pt.setCoords(pt.ix, pt.iy, pt.iz);
            pt.scale(scl);
        }
    }



}
