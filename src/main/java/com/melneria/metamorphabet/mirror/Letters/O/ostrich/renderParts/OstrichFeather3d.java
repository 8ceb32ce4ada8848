/*
 * Draws one ostrich tail feather as a 3D sleeve bent along a four-node NodeChain that swings under
 * touch. Each frame the owner calls step with the tail root position and rotation. step pins the
 * two root nodes and advances the chain. customRender then turns the node positions into a
 * normalized Bezier path, takes NUM_SLEEVE_POINTS points from it and places the sleeve segments
 * there. The free nodes are first placed on the first step call, so step should run before the
 * first render.
 */
package com.melneria.metamorphabet.mirror.Letters.O.ostrich.renderParts;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeChain;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeSystem;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeCurvableSleeveSphere;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointBatch;
import com.melneria.metamorphabet.mirror.util.touch.CoordTranslator;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;

public class OstrichFeather3d extends ThreeDeePart {

    ThreeDeeCurvableSleeveSphere renderSleeve;
    /**
     * Segment count for both the sleeve and bezierStack. It is chosen from the device tier during
     * setup, and every value set there is at least 5.
     */
    int NUM_SLEEVE_POINTS;
    BezierPath renderBez;
    NodeChain swingModel;
    private BezierPointBatch bezierStack;
    CGPoint initCoords;
    /**
     * Fixed at setup. angToEnd and distToEnd describe the tip offset that objPos gives, and
     * rootAng is angToEnd turned by -PI/8, so the feather leaves its root at a slant before
     * bending toward the tip.
     */
    double rootAng, angToEnd, distToEnd;
    /**
     * Set by the first step call, so the free nodes are placed only once.
     */
    boolean initFlag;
    /**
     * Share of distToEnd at which the middle node sits along rootAng.
     */
    final double midFrac = 0.66;

    private TouchHandler _touchHandler;

    public OstrichFeather3d() {}
    public OstrichFeather3d(ThreeDeePoint aPt, ObjPosData objPos, CoordTranslator touchTranslator) {
        // Setup runs only for this exact class, so a subclass must call initializeOstrichFeather3d
        // itself.
        if (getClass() == OstrichFeather3d.class) {
            initializeOstrichFeather3d(aPt, objPos, touchTranslator);
        }
    }
    protected void initializeOstrichFeather3d(ThreeDeePoint aPt, ObjPosData objPos, CoordTranslator touchTranslator) {
        super.initializeThreeDeePart(aPt);
        NUM_SLEEVE_POINTS = 8;
        // Higher tiers get more segments: iPadEquivalent 5 or more gives 17, 4 gives 13, a phone
        // at tier 2 or below gives 5, and anything else keeps 8.
        if (Globals.iPadEquivalent >= 5) {
            NUM_SLEEVE_POINTS = 17;
        } else if (Globals.iPadEquivalent >= 4) {
            NUM_SLEEVE_POINTS = 13;
        } else if (Globals.iPadEquivalent <= 2 && Globals.isPhoneOrPod) {
            NUM_SLEEVE_POINTS = 5;
        }
        // The y component is negated inside atan2, so angToEnd mirrors the angle of objPos across
        // the x axis.
        angToEnd = -Math.atan2(objPos.y, objPos.x);
        rootAng = angToEnd - Math.PI / 8;
        distToEnd = Globals.pyt(objPos.y, objPos.x);
        initCoords = Point2d.match(initCoords, Point2d.getTempPoint(0,0));
        swingModel = new NodeChain();
        // Node 0 sits 5 units behind the root, opposite rootAng, and node 1 sits at the root; both
        // are pinned in step. Node 2 lies at midFrac of distToEnd along rootAng, and node 3, the
        // tip, sits at the full objPos offset.
        swingModel.addNodeToChain(-Math.cos(rootAng) * 5, -Math.sin(rootAng) * 5, 0);
        swingModel.addNodeToChain(0, 0, 0, swingModel.getNode(0));
        swingModel.addNodeToChain(Math.cos(rootAng) * distToEnd * midFrac, Math.sin(rootAng) * distToEnd * midFrac, objPos.getActualWidth() / 5, swingModel.getNode(1));
        swingModel.addNodeToChain(Math.cos(angToEnd) * distToEnd, Math.sin(angToEnd) * distToEnd, objPos.getActualWidth() / 2, swingModel.getNode(2));
        swingModel.fuseCurlAngles();
        swingModel.setDefaultGrav(0);
        swingModel.setDefaultVelDrag(0.95);
        swingModel.setDefaultVelDampen(0.95);
        swingModel.setDefaultBendK(1.0);
        swingModel.setDefaultCompressK(0.5);
        swingModel.setDefaultStretchK(0.3);
        swingModel.setDefaultMaxDragVel(Double.POSITIVE_INFINITY);
        renderBez = NodeSystem.getEmptyBezierPathForNumNodes(swingModel.numNodes);
        // only the tip node can be dragged
        for (int n = 0; n < swingModel.numNodes - 1; n++) {
            swingModel.getNode(n).allowTouch = false;
        }
        swingModel.getNode(swingModel.numNodes - 1).dragMagLimit = 5;
        renderSleeve = new ThreeDeeCurvableSleeveSphere(anchorPoint, NUM_SLEEVE_POINTS, true);
        addChild(renderSleeve);
        double endRad = objPos.getActualWidth() / 2;
        double initRad = objPos.getActualWidth() / 6;
        // Radii ease in from width/6 at the root to width/2 at the tip. With 5 points, n = 0 gives
        // initRad and n = 4 gives endRad. The divisor NUM_SLEEVE_POINTS - 1 is at least 4, so it
        // is never zero.
        for (int n = 0; n < NUM_SLEEVE_POINTS; n++) {
            renderSleeve.setSegRad(n, Curves.easeIn((double)n / (NUM_SLEEVE_POINTS - 1)) * (endRad - initRad) + initRad);
        }
        // Begin and release events go straight to swingModel, with coordinates mapped through
        // touchTranslator.
        _touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(this), new Invoker(swingModel, "onTouchBegin", false, 1), new Invoker(swingModel, "onTouchRelease", false, 1));
        _touchHandler.setTranslator(touchTranslator);
        bezierStack = new BezierPointBatch(NUM_SLEEVE_POINTS, true);
    }
    @Override
    public void setColor(int colr) {
        renderSleeve.setColor(colr);
    }

    public void step(CGPoint tailRootPos, double tailRote) {
        // Node 0 is pinned 1 unit behind the root along rootAng plus tailRote, so rotating the
        // tail turns the feather's root direction. initCoords stays at zero from setup, so both
        // pins follow tailRootPos directly.
        swingModel.getNode(0).setPin(Point2d.getTempPoint(initCoords.x + tailRootPos.x - Math.cos(rootAng + tailRote) * 1, initCoords.y + tailRootPos.y - Math.sin(rootAng + tailRote) * 1));
        swingModel.getNode(1).setPin(Point2d.getTempPoint(initCoords.x + tailRootPos.x, initCoords.y + tailRootPos.y));
        // on the first step, place the free nodes relative to the tail root
        if (!initFlag) {
            initFlag = true;
            // The placement here ignores tailRote and repeats the rest offsets used when the chain
            // was built.
            swingModel.getNode(2).setCoords(initCoords.x + tailRootPos.x + Math.cos(rootAng) * distToEnd * midFrac, initCoords.y + tailRootPos.y + Math.sin(rootAng) * distToEnd * midFrac);
            swingModel.getNode(3).setCoords(initCoords.x + tailRootPos.x + Math.cos(angToEnd) * distToEnd, initCoords.y + tailRootPos.y + Math.sin(angToEnd) * distToEnd);
        }
        swingModel.step();

    }

    public void customRender(ThreeDeeTransform trans) {
        // End curl factors are 0.5. The path is normalized before bezierStack reads one point per
        // sleeve segment from it.
        NodeSystem.updateBezierPathFromNodeArrayWithEndCurls(renderBez, swingModel.nodes, 0.5, 0.5);
        renderBez.initNormalize();
        bezierStack.processNormalizedPoints(renderBez);
        for (int n = 0; n < NUM_SLEEVE_POINTS; n++) {
            CGPoint pt = bezierStack.getPoint(n);
            renderSleeve.setSegPos(n, pt);
        }
        // Every segment position must be set before the sleeve is located and rendered.
        renderSleeve.customLocate(trans);
        renderSleeve.customRender(trans);
    }

    public void setTouchActive(boolean boo) {
        _touchHandler.setActive(boo);
    }
}
