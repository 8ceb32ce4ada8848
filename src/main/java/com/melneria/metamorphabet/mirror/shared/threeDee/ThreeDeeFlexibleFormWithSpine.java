/*
 * Builds an extruded 3D slab from a closed 2D skin outline laid along a bendable spine. Each skin
 * sample becomes a spine point plus a front and a back point, joined by one-sided side quads and
 * capped by a front face. initializeThreeDeeFlexibleFormWithSpine creates all points from the
 * anchor point and wires up the shapes once. updateSpinePath must then run, after setThickness,
 * whose value it reads: it places the points in local space and creates the spine path that
 * renderFacePointSets and getSurfacePointAndTransformBetween read. Rendering walks the points in
 * spine-progress order, bending each front/back pair by a rotation taken from the spine angles at
 * that point, then draws the face and sides.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.bezier.BezierShapeWithSpine;
import com.melneria.metamorphabet.mirror.shared.bezier.SimpleCompoundPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointDistroHandler;

public class ThreeDeeFlexibleFormWithSpine extends ThreeDeePart {
    
    /**
     * Skin outline tied to its spine; supplies the relative skin points and the sorted
     * spine-progress map that orders every per-point loop.
     */
    private BezierShapeWithSpine _skinPath;
    
    /**
     * Null until updateSpinePath runs, so every method that reads spine positions or angles needs
     * that call first.
     */
    private SimpleCompoundPath _spinePath;
    
    /**
     * Parallel to the back and spine arrays: entry i of each belongs to the same skin sample, and
     * side quad i uses entries i and i+1, wrapping.
     */
    private CustomArray<ThreeDeePoint> _frontPoints;
    
    private CustomArray<ThreeDeePoint> _backPoints;
    
    private CustomArray<ThreeDeePoint> _spinePoints;
    
    private ThreeDeeLooseShape _frontSide;
    
    private CustomArray<ThreeDeeLooseShape> _sideShapes;
    
    /**
     * Full thickness: front points sit at minus half and back points at plus half on local y,
     * applied only at the next updateSpinePath.
     */
    private double _thickness;
    
    /**
     * Taken from the distribution handler; fixes the size of the point arrays and the number of
     * side quads.
     */
    private int numSkinPoints;
    
    /**
     * Single result object reused by getTransformAtSpineFrac; each call resets it, so a caller
     * must use the returned transform before the next call.
     */
    private ThreeDeeTransform rtnTransform;
    
    private ThreeDeeSegmentedShape segmentedSideShape;
    
    PointDistroHandler _pointDistroHandler;
    
    static final boolean mergeShapes = false;
    
    public ThreeDeeFlexibleFormWithSpine() {
    }
    
    public ThreeDeeFlexibleFormWithSpine(ThreeDeePoint aPt, BezierPath baseSpine2d, BezierPath skinBezier, PointDistroHandler ptDistroHandler, int faceColr, int sideColr) {
        // Initializes only when the object is exactly this class; for a subclass this constructor
        // does nothing beyond super construction.
        if (getClass() == ThreeDeeFlexibleFormWithSpine.class) {
            initializeThreeDeeFlexibleFormWithSpine(aPt, baseSpine2d, skinBezier, ptDistroHandler, faceColr, sideColr);
        }
    }
    
    protected void initializeThreeDeeFlexibleFormWithSpine(ThreeDeePoint aPt, BezierPath baseSpine2d, BezierPath skinBezier, PointDistroHandler ptDistroHandler, int faceColr, int sideColr) {
        super.initializeThreeDeePart(aPt);
        _pointDistroHandler = ptDistroHandler;
        numSkinPoints = ptDistroHandler.numPoints;
        _skinPath = new BezierShapeWithSpine(skinBezier, baseSpine2d, ptDistroHandler, false, false, false);
        // Reads numSkinPoints set above, and must run before the side loop, which indexes the
        // front and back arrays it fills.
        generateFacePointSets();
        rtnTransform = new ThreeDeeTransform();
        _sideShapes = new CustomArray<ThreeDeeLooseShape>();
        int i;
        int j;
        CustomArray<ThreeDeePoint> sidePts;
        ThreeDeeLooseShape sideShape;
        
        // One side quad per skin edge, joining the front and back faces.
        for (i = 0; i < numSkinPoints; i++) {
            // Wraps the last edge back to point 0 to close the outline; with 4 points, i=3 gives
            // j=0.
            j = (i + 1) % numSkinPoints;
            // Walks the quad's rim once: along the front edge, across to the back, and back along
            // the back edge.
            sidePts = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{_frontPoints.get(j), _frontPoints.get(i), _backPoints.get(i), _backPoints.get(j)});
            sideShape = new ThreeDeeLooseShape(sidePts);
            sideShape.oneSided = true;
            sideShape.setColor(sideColr);
            _sideShapes.push(sideShape);
            addChild(sideShape);
        }
        // The face uses the same point objects as the sides' front edges, so placing a front point
        // moves both; no back face is built.
        _frontSide = new ThreeDeeLooseShape(_frontPoints);
        _frontSide.setColor(faceColr);
        addChild(_frontSide);
    }
    
    public void replaceSkinBezier(BezierPath skinBez) {
        // Only swaps the curve inside _skinPath; point positions follow at the next
        // updateSpinePath, which rereads the skin points.
        _skinPath.replaceSkinBezier(skinBez, false);
    }
    
    public void setThickness(double val) {
        _thickness = val;
    }
    
    public ThreeDeeLooseShape getFrontShape() {
        return _frontSide;
    }
    
    public CustomArray<ThreeDeeLooseShape> getSides() {
        return _sideShapes;
    }
    
    /**
     * The index is the skin-point index shared with the back and spine arrays.
     */
    public ThreeDeePoint getFrontPoint(int indx) {
        return _frontPoints.get(indx);
    }
    
    public ThreeDeePoint getBackPoint(int indx) {
        return _backPoints.get(indx);
    }
    
    public void updateSpinePath(BezierPath drawSpine, BezierPath distortPath) {
        // A new compound path is built on every call, then all local point positions are
        // recomputed from it.
        _spinePath = new SimpleCompoundPath(drawSpine, distortPath);
        updateFacePointSets();
    }
    
    private void generateFacePointSets() {
        ThreeDeePoint spinePt3d = null;
        ThreeDeePoint frontPt = null;
        ThreeDeePoint backPt = null;
        // Creates numSkinPoints triples; each front and back point is built from its spine point,
        // which is built from the anchor, and none has a position until updateFacePointSets.
        _frontPoints = new CustomArray<ThreeDeePoint>();
        _backPoints = new CustomArray<ThreeDeePoint>();
        _spinePoints = new CustomArray<ThreeDeePoint>();
        {
            {
                var i = 0;
                
                while (i < numSkinPoints) {
                    // Incrementing first still gives numSkinPoints passes, because the counter is
                    // not read in the body.
                    i++;
                    spinePt3d = new ThreeDeePoint(anchorPoint);
                    frontPt = new ThreeDeePoint(spinePt3d);
                    backPt = new ThreeDeePoint(spinePt3d);
                    _frontPoints.push(frontPt);
                    _backPoints.push(backPt);
                    _spinePoints.push(spinePt3d);
                };
            }
        }
    }
    
    private void updateFacePointSets() {
        var skinPts = _skinPath.getRelativeSkinPoints();
        var numPts = skinPts.numPoints();
        var spineProgMap = _skinPath.getSpineProgMap();
        {
            {
                var nextN = 0;
                
                while (nextN < numPts) {
                    var n = nextN++;
                    // n walks the progress map in sorted order while i is the original skin index,
                    // so each point gets the spine fraction matched to it.
                    var i = spineProgMap.getSortedIndex(n);
                    var spineFrac = spineProgMap.getSortedProg(n);
                    var skinPt = skinPts.getPoint(i);
                    var spinePt = _spinePath.getPosAtFrac(spineFrac);
                    var spinePt3d = _spinePoints.get(i);
                    var frontPt = _frontPoints.get(i);
                    var backPt = _backPoints.get(i);
                    // The 2D spine's y becomes depth (-z) and its z becomes height; spine position
                    // (10, 4, 2) gives (10, 2, -4).
                    spinePt3d.setCoords(spinePt.x, spinePt.z, -spinePt.y);
                    // Thickness 6 puts front points at y=-3 and back points at y=3, both with the
                    // skin's x and mapped depth.
                    frontPt.setCoords(skinPt.x, -this._thickness / 2, -skinPt.y);
                    backPt.setCoords(skinPt.x, this._thickness / 2, -skinPt.y);
                };
            }
        }
    }
    
    /**
     * Locates every spine point with trans, then each front/back pair with trans plus that point's
     * local bend, and finally draws the shapes; updateSpinePath must have run first.
     */
    public void renderFacePointSets(ThreeDeeTransform trans) {
        var spineProgs = _skinPath.getSpineProgMap();
        var numSpinePts = _spinePoints.getLength();
        {
            {
                var nextN = 0;
                
                while (nextN < numSpinePts) {
                    var n = nextN++;
                    var i = spineProgs.getSortedIndex(n);
                    var prog = spineProgs.getSortedProg(n);
                    var spinePt = _spinePoints.get(i);
                    var frontPt = _frontPoints.get(i);
                    var backPt = _backPoints.get(i);
                    spinePt.customLocate(trans);
                    // localTrans is the shared rtnTransform, overwritten on the next pass, so it
                    // is merged into totalTrans straight away.
                    var localTrans = getTransformAtSpineFrac(prog);
                    // The local bend goes into a borrowed transform matched to trans rather than
                    // into trans itself.
                    var totalTrans = ThreeDeeTransformPool.borrowAndMatch(trans);
                    totalTrans.insertTransform(localTrans);
                    frontPt.customLocate(totalTrans);
                    backPt.customLocate(totalTrans);
                };
            }
        }
        // Drawn only after every point is located, since the shapes are built on those points.
        _frontSide.drawShape();
        var numSides = _sideShapes.getLength();
        {
            {
                var nextS = 0;
                
                while (nextS < numSides) {
                    var s = nextS++;
                    var shape = _sideShapes.get(s);
                    shape.drawShape();
                };
            }
        }
    }
    
    /**
     * Recolors side quads from the mapped index of source n up to but excluding that of p; mapped
     * 3 and 6 color sides 3, 4 and 5, and nothing changes when the first is not below the second.
     */
    public void setSegmentsColor(int n, int p, int colr) {
        var iA = _pointDistroHandler.getIndexForSourceIndex(n);
        var iB = _pointDistroHandler.getIndexForSourceIndex(p);
        {
            {
                var nextI = iA;
                {
                    var endI = iB;
                    
                    while (nextI < endI) {
                        var i = nextI++;
                        var side = _sideShapes.get(i);
                        side.setColor(colr);
                    };
                }
            }
        }
    }
    
    /**
     * Applies Y by -xy, Z by -z, then Y by xy, turning the z-angle bend about an axis swung by the
     * spine's xy angle; with xy 0 this is just a Z rotation by -z.
     */
    private ThreeDeeTransform getTransformAtSpineFrac(double spineFrac) {
        var zCurve = _spinePath.getZAngAtFrac(spineFrac);
        var xyCurve = _spinePath.getXYAngAtFrac(spineFrac);
        rtnTransform.reset();
        rtnTransform.pushRotation(Globals.roteY(-xyCurve));
        rtnTransform.pushRotation(Globals.roteZ(-zCurve));
        rtnTransform.pushRotation(Globals.roteY(xyCurve));
        return rtnTransform;
    }
    
    public BezierShapeWithSpine getSkin() {
        return _skinPath;
    }
    
    /**
     * Finds the 3D point on the skin between two labelled points at frac, plus a transform facing
     * out from it, using the same mapping as the rendered points.
     */
    public SurfacePointTransformPair getSurfacePointAndTransformBetween(String lblA, String lblB, double frac) {
        var skin = getSkin();
        // Normalizes either curve at density 5 the first time, because the normalized queries
        // below need it.
        if (!skin.getSkinBezier().isNormalized) {
            skin.getSkinBezier().setNormalizationDensity(5);
            skin.getSkinBezier().initNormalize();
        }
        if (!skin.getSpineBezier().isNormalized) {
            skin.getSpineBezier().setNormalizationDensity(5);
            skin.getSpineBezier().initNormalize();
        }
        var iSkinPt = skin.getSkinBezier().getNormalizedPointBetween(lblA, lblB, frac);
        var spineFrac = skin.getClosestSpineFrac(iSkinPt);
        var iSpinePt = skin.getSpineBezier().getNormalizedPointAtFrac(spineFrac);
        var relSkinPt = Point2d.subtract(iSkinPt, iSpinePt);
        // y=0 puts the point midway between the front (-thickness/2) and back faces; 2D y maps to
        // -z as in updateFacePointSets.
        var relSkinPt3d = Point3d.getTempPoint(relSkinPt.x, 0, -relSkinPt.y);
        var spinePt3d = _spinePath.getPosAtFrac(spineFrac);
        var trans = getTransformAtSpineFrac(spineFrac);
        // trans is rtnTransform, used at once before any later call can reset it.
        var transPt = trans.getValuesFromPoint(relSkinPt3d);
        // Adds the spine position with the same (x, z, -y) swap used for the spine points.
        transPt = Point3d.add(transPt, Point3d.getTempPoint(spinePt3d.x, spinePt3d.z, -spinePt3d.y));
        // Skin tangent angle relative to the spine tangent at the matched spine fraction.
        var skinAng = (skin.getSkinBezier().getNormalizedAngleBetween(lblA, lblB, frac)) - (_skinPath.getSpineBezier().getNormalizedAngleAtFrac(spineFrac));
        var spineCurveAng = _spinePath.getXYAngAtFrac(spineFrac);
        var surfTrans = new ThreeDeeTransform();
        // Combined angle plus a quarter turn about Y; spine curve 0 and skin angle 0 give a
        // rotation of -π/2.
        surfTrans.pushRotation(Globals.roteY(-(spineCurveAng + skinAng) - Math.PI / 2));
        return new SurfacePointTransformPair(transPt, surfTrans);
    }
    
}
