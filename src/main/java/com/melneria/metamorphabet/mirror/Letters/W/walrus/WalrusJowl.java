/*
 * Draws a filled jowl curve that starts at a tangent point on a root circle, bends through two
 * guide points and ends at an end point, and hangs a row of fuzz strands along the same curve. The
 * constructor loads the "W_walrusFuzz" bezier group, sorts its paths by the x of their first
 * point, and builds one FuzzModel and one FuzzRender per path at matching indices. updateRender
 * redraws the fill, copies the same curve into jowlCurve, then steps each model at a spread
 * position on that curve and renders it with its paired renderer. setIntroProg only changes the
 * models' grow progress, which takes effect at the next updateRender.
 */
package com.melneria.metamorphabet.mirror.Letters.W.walrus;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Sorter;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzModel;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzRender;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzRenderSimple;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class WalrusJowl extends DepthContainer {
    CustomArray<FuzzModel> fuzzModels;
    CustomArray<FuzzRender> fuzzRenders;
    BezierPath jowlCurve;
    private ThreeDeeCircle _rootCircle;
    private ThreeDeePoint _curveGuideA;
    private ThreeDeePoint _curveGuideB;
    private ThreeDeePoint _endPoint;
    private int _color;
    /**
     * Used both as each strand's render radius and as the distance the strand roots are pushed in
     * from the curve.
     */
    private double _fuzzBaseRad;
    public WalrusJowl () {}
    public WalrusJowl (ThreeDeeCircle rootCirc, ThreeDeePoint curveGuideA, ThreeDeePoint curveGuideB, ThreeDeePoint endPt, int colr) {
        if (getClass() == WalrusJowl.class) { initializeWalrusJowl(rootCirc, curveGuideA, curveGuideB, endPt, colr); }
    }
    protected void initializeWalrusJowl (ThreeDeeCircle rootCirc, ThreeDeePoint curveGuideA, ThreeDeePoint curveGuideB, ThreeDeePoint endPt, int colr) {
        super.initializeDepthContainer();
        _rootCircle = rootCirc;
        _curveGuideA = curveGuideA;
        _curveGuideB = curveGuideB;
        _endPoint = endPt;
        _color = colr;
        _fuzzBaseRad = 20;

        // A two-point path whose coordinates and handles are refilled on every updateRender, so
        // its starting values do not matter.
        jowlCurve = new BezierPath(new CustomArray<BezierPathPoint>(new BezierPathPoint[]{ new BezierPathPoint(), new BezierPathPoint()}));

        BezierGroup fuzzGuide = DataManager.getBezierGroup("W_walrusFuzz");
        fuzzGuide.scalePoints(.75);
        fuzzModels = new CustomArray<FuzzModel>();
        fuzzRenders = new CustomArray<FuzzRender>();

        // order the fuzz strands by the x position of their first point
        Sorter<BezierPath> sorter = new Sorter<BezierPath>();

        CustomArray<BezierPath> paths = fuzzGuide.getPaths();
        int pathCount = paths.getLength();
        for (int i = 0; i < pathCount; i++) {
            BezierPath fuzzPath = paths.get(i);
            // After sorting, a strand's index decides which fraction of the jowl curve it sits at
            // in updateRender.
            sorter.addObject(fuzzPath, fuzzPath.getFirstPoint().x);
        }
        sorter.sort();



        CustomArray<BezierPath> fuzzPaths = sorter.getAllObjects();
        int fuzzPathCount = fuzzPaths.getLength();
        for (int i = 0; i < fuzzPathCount; i++) {
            BezierPath sortedPath = fuzzPaths.get(i);
            sortedPath.zeroPoints();
            FuzzModel fuzzModel = new FuzzModel(sortedPath);
            fuzzModel.setDefaultPhysics();
            // Models start fully grown; setIntroProg later overwrites their grow progress.
            fuzzModel.setGrowProg(1);
            fuzzModel.initTrackMotion(.3);
            FuzzRender fuzzRender = new FuzzRenderSimple(_fuzzBaseRad, colr, false);
            fuzzModels.push(fuzzModel);
            fuzzRenders.push(fuzzRender);
            // On devices whose iPadEquivalent is 2 or lower, each strand is drawn with 3 curve
            // points.
            if (Globals.iPadEquivalent <= 2) { fuzzRender.graphics.numCurvePoints = 3; }
            addFgClip(fuzzRender);
        }
    }
    public void updateRender () {
        graphics.clear();
        graphics.beginFill(_color);
        // The circle radius is multiplied by the anchor's depth to get its projected size; the
        // tangent is taken from guide A, and -1 picks which of the two tangent points is used.
        CGPoint tanPt = ThreeDeeMaths.getTangentPointToCircle(_curveGuideA.vPoint(), _rootCircle.anchorPoint.vPoint(), _rootCircle.r * _rootCircle.anchorPoint.depth, -1);
        graphics.moveTo(tanPt.x, tanPt.y);
        graphics.cubicCurveTo(_curveGuideA.vx, _curveGuideA.vy, _curveGuideB.vx, _curveGuideB.vy, _endPoint.vx, _endPoint.vy);

        jowlCurve.getFirstPoint().setCoords(tanPt.x, tanPt.y);
        // Handles are stored relative to their own point, so each handle is the guide point minus
        // the endpoint; this makes jowlCurve match the cubicCurveTo just drawn.
        jowlCurve.getFirstPoint().setHandleCoords(1, _curveGuideA.vx - tanPt.x, _curveGuideA.vy - tanPt.y);
        jowlCurve.getLastPoint().setCoords(_endPoint.vx, _endPoint.vy);
        jowlCurve.getLastPoint().setHandleCoords(0, _curveGuideB.vx - _endPoint.vx, _curveGuideB.vy - _endPoint.vy);
        jowlCurve.rebuild();

        int ll = fuzzModels.getLength();
        for (int n = 0; n < ll; n++) {
            FuzzModel fuzzModel = fuzzModels.get(n);
            FuzzRender fuzzRender = fuzzRenders.get(n);
            // Strands are spread evenly between 20% and 80% of the curve; for example, 4 strands
            // get .2, .4, .6 and .8.
            double frac = Globals.blendFloats(.2, .8, n / (double)(ll - 1));
            PointAnglePair fuzzPt = jowlCurve.getPointAndAngleAtFrac(frac);
            // The base is pushed 20 units at a quarter turn back from the curve's direction, which
            // is perpendicular to the curve.
            CGPoint retractPt = Point2d.makeWithLengthAndAng(_fuzzBaseRad, fuzzPt.ang - Math.PI / 2);
            fuzzModel.step(Point2d.add( fuzzPt.pt , retractPt), fuzzPt.ang, 1);
            // Each renderer draws from its model's just-stepped base, tip, lengths, scale and grow
            // progress.
            fuzzRender.render(fuzzModel.getBasePosAng(), fuzzModel.getTipPosAng(), fuzzModel.getBezierLengths(), fuzzModel.getRenderScale(), fuzzModel.getGrowProg());
        }

    }

    /**
     * Nothing is redrawn here; the new grow progress shows at the next updateRender.
     */
    public void setIntroProg(double prog) {
        int modelCount = fuzzModels.getLength();
        for (int i = 0; i < modelCount; i++) {
            FuzzModel model = fuzzModels.get(i);
            model.setGrowProg(prog);
        }
    }
}
