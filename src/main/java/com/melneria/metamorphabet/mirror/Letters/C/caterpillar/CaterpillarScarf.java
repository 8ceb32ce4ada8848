/*
 * Simulates a scarf as a four-node physics chain and draws it as a ribbon in 3D. Each frame, step
 * pushes every node toward a velocity made from the opposite of the body's motion plus a constant
 * breeze, adds a tug from an active drag, and advances the chain. render then turns the nodes into
 * a bezier path and samples 20 points along it up to _fillProg. It adds a travelling wave in z,
 * projects the points, and fills bands above and below the spine. setEmergeProg controls
 * visibility and touch, and it sets the flag that lets step grow _fillProg from 0.5 toward 1.
 */
package com.melneria.metamorphabet.mirror.Letters.C.caterpillar;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeChain;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeSystem;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeePointBatch;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointBatch;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class CaterpillarScarf extends ThreeDeePart {


    NodeChain _nodeChain;

    private final int NUM_NODES = 4;
    private final double NODE_SPACING = 75;
    private final int NUM_RENDER_PTS = 20;
    private final int NUM_BG_ARC_POINTS = 12;
    private final double ARC_RAD = 60;

    private final double SCARF_THICKNESS = 30, MIN_SCARF_RANGE = 0.5, MAX_SCARF_RANGE = 1;
    private CGPoint _dragOffset;
    private int _dragNodeIndex;
    private BezierPath _bezierPath;
    private BezierPointBatch _bezBatch;
    private ThreeDeePointBatch _renderPointsSpine;
    private double _flow;
    private PointArray _topPoints, _spinePoints, _btmPoints;

    private ProgCounter trailCounter;
    private int _fillColor;


    /**
     * Fraction of the bezier path that render draws. It starts at half and only grows after the
     * scarf has emerged.
     */
    private double _fillProg;


    private boolean _isEmerged;
    private Shape _arcShape;
    private TouchHandler _touchHandler;







    public CaterpillarScarf() {
    }
    public CaterpillarScarf(ThreeDeePoint aPoint, int fillColr) {
        if (getClass() == CaterpillarScarf.class) { initializeCaterpillarScarf(aPoint, fillColr); }
    }
    protected void initializeCaterpillarScarf(ThreeDeePoint aPoint, int fillColr) {

        super.initializeThreeDeePart(aPoint);

        _fillColor = fillColr;
        _fillProg = 0.5;
        int n;

        _nodeChain = new NodeChain();
        for (n = 0; n < NUM_NODES; n++) {
          // Lays the nodes along negative x at x = 0, -75, -150 and -225.
          _nodeChain.addNodeToEndOfChain(-NODE_SPACING * n, 0.0, 0.0);
        }
        // "onScarfTouch" is looked up by name
        _touchHandler = new TouchHandler(this, TouchInterface.makeFromDispObjWithBtmDepth(this), new Invoker(this, "onScarfTouch", false, 1));
        _touchHandler.setReserve(false);
        _touchHandler.setPickup(true);


        _nodeChain.setDefaultPhysics();

        // Pinning the first two nodes keeps the root of the scarf fixed, so only the last two
        // swing freely.
        _nodeChain.getFirstNode().pinToCurrentPosition();
        _nodeChain.getNode(1).pinToCurrentPosition();



        _bezierPath = NodeSystem.getEmptyBezierPathForNumNodes(NUM_NODES);
        _bezBatch = new BezierPointBatch(NUM_RENDER_PTS, true);
        _flow = 0;

        _renderPointsSpine = new ThreeDeePointBatch(anchorPoint, NUM_RENDER_PTS);
        _topPoints = Globals.makePointArrayWithLength(NUM_RENDER_PTS);
        _spinePoints = Globals.makePointArrayWithLength(NUM_RENDER_PTS);
        _btmPoints = Globals.makePointArrayWithLength(NUM_RENDER_PTS);

        // Builds a 12-point arc of radius 60 and moves it by -45 in y (0.75 of the radius). It is
        // filled once here, closed back to the shape's origin, and then only moved and scaled in
        // render.
        PointSet arcPtSet = PointSet.makeArc(0.5 * Math.PI, 0, ARC_RAD, NUM_BG_ARC_POINTS, true, true);
        arcPtSet.shift(0, -ARC_RAD * 0.75);
        _arcShape = new Shape();
        addFgClip(_arcShape);

        // Drives the fill growth in step once the scarf has emerged.
        trailCounter = new ProgCounter(30);


        _arcShape.graphics.beginFill(fillColr);
        DrawUtil.drawPointChain(_arcShape.graphics, arcPtSet.getPoints());
        _arcShape.graphics.lineTo(0, 0);


        _isEmerged = false;
    }
    private void onScarfTouch(TouchTracker touchTrack) {
        // A drag always grabs the last node wherever the touch lands. Storing node screen position
        // minus touch position lets step pull relative to that offset, so the node does not jump
        // to the finger.
        _dragNodeIndex = _nodeChain.numNodes - 1;
        _dragOffset = Point2d.match(_dragOffset, Point2d.subtract(getScreenCoordsForNode(_dragNodeIndex), touchTrack.getCoords()));
    }
    /**
     * Maps node x to 3D x and node y to 3D z, then projects to screen. Each call allocates a new
     * point.
     */
    private CGPoint getScreenCoordsForNode(int indx) {
        ThreeDeePoint tempPt = new ThreeDeePoint(anchorPoint);
        Node node = _nodeChain.getNode(indx);
        tempPt.x = node.x;
        tempPt.z = node.y;
        tempPt.locate();
        return tempPt.vPoint();
    }

    public void step(CGPoint centerVel) {

        // Each node gets a force of 0.1 * (pushVel - vel). For example, with centerVel (10, 0),
        // pushVel is (-15, 0), and a node at rest receives (-1.5, 0).
        CGPoint breezeVel = Point2d.getTempPoint(-5, 0);
        CGPoint pushVel = Point2d.add(Point2d.scale(centerVel, -1), breezeVel);
        int n;
        Node node;
        for (n = 0; n < NUM_NODES; n++) {
          node = _nodeChain.getNode(n);
          CGPoint velDiff = Point2d.subtract(pushVel, node.getVel());
          CGPoint newVel = Point2d.scale(velDiff, 0.1);
          node.addForce(newVel);
        }

        if (_touchHandler.isEngaged()) {
            CGPoint dragNodePos = getScreenCoordsForNode(_dragNodeIndex);
            TouchTracker tracker = _touchHandler.getCurrTracker();
            CGPoint mouseCoords = tracker.getCoords();
            // mousePos is where the touch would be if it had kept its grab offset. The gap to the
            // real touch becomes a force at 0.1 strength, with y negated before it is applied to
            // the node.
            CGPoint mousePos = Point2d.subtract(dragNodePos, _dragOffset);

            CGPoint tugVec = Point2d.subtract(mouseCoords, mousePos);
            tugVec.y *= -1;
            _nodeChain.getNode(_dragNodeIndex).addForce(Point2d.scale(tugVec, 0.1));

        }


        _nodeChain.step();
        // Growth waits for full emergence, then eases _fillProg from 0.5 to 1 through an s-curve
        // of the counter's progress.
        if (_isEmerged) {
            trailCounter.step();
            _fillProg = Globals.blendFloats(0.5, 1, Curves.scurve(trailCounter.getProg()));
        }
    }



    public void render() {
        // The path is rebuilt from the current nodes on every render, so render must follow step
        // to show the latest physics.
        NodeSystem.updateBezierPathFromNodeArray(_bezierPath, _nodeChain.nodes);
        // Lowering _flow on each render makes the z wave travel along the scarf.
        _flow -= 0.075;
        _bezBatch.processPointsWithEndFracs(_bezierPath, 0, _fillProg);
        int n;
        CGPoint pt;
        double progStrength;
        double flowY, arcY, flowZ;

        for (n = 0; n < NUM_RENDER_PTS; n++) {
          pt = _bezBatch.getPoint(n);
          // Weights the wave by an eased function of n/20 and gives each point a phase shift of
          // 1.667/20. The path's 2D y becomes 3D z, and 3D y stays at 0.
          progStrength = Curves.scurve(Curves.easeOut(n / (double) NUM_RENDER_PTS));
          arcY = 0;
          flowY = 0;
          flowZ = Curves.scurve(_flow + 1.667 * n / (double)NUM_RENDER_PTS + 1) * 50 * progStrength;
          _renderPointsSpine.setPoint(n, pt.x, arcY + flowY, pt.y + flowZ);
        }

        _renderPointsSpine.batchTransformNull();
        graphics.clear();

        int trailTrimCount = 1;
        ThreeDeePoint spinePt;
        CGPoint topPt, blendPt;
        double h = 15;
        double trimProg;
        for (n = 0; n < NUM_RENDER_PTS; n++) {
          spinePt = _renderPointsSpine.getPoint(n);
          _spinePoints.set(n, spinePt.vPoint());
          // The band half-height is 15 scaled by each point's depth, so the ribbon is 30 wide at
          // depth 1.
          _topPoints.set(n, Point2d.getTempPoint(spinePt.vx, spinePt.vy - spinePt.depth * h));
          _btmPoints.set(n, Point2d.getTempPoint(spinePt.vx, spinePt.vy + spinePt.depth * h));
        }
        // Fills the top band forward along the top edge and back along the spine in reverse.
        // Because trailTrimCount is 1, only the tail point (n = 0, trimProg 1) goes through the
        // blend branch.
        graphics.beginFill(_fillColor);
        DrawUtil.drawPointChain(graphics, _topPoints);
        for (n = 0; n < NUM_RENDER_PTS; n++) {
          pt = _spinePoints.get(NUM_RENDER_PTS - 1 - n);
          if (n < trailTrimCount) {
            trimProg = 1 - n / (double)trailTrimCount;
            topPt = _topPoints.get(NUM_RENDER_PTS - 1 - n);
            blendPt = Point2d.blend(pt, topPt, trimProg);
            graphics.lineTo(blendPt.x, blendPt.y);
          } else {
            graphics.lineTo(pt.x, pt.y);
          }
        }

        // The bottom band mirrors the top one with _btmPoints, using the same tail handling.
        graphics.beginFill(_fillColor);
        DrawUtil.drawPointChain(graphics, _btmPoints);

        for (n = 0; n < NUM_RENDER_PTS; n++) {
          pt = _spinePoints.get(NUM_RENDER_PTS - 1 - n);
          if (n < trailTrimCount) {
            trimProg = 1 - n / (double)trailTrimCount;
            topPt = _btmPoints.get(NUM_RENDER_PTS - 1 - n);
            blendPt = Point2d.blend(pt, topPt, trimProg);
            graphics.lineTo(blendPt.x, blendPt.y);
          } else {
            graphics.lineTo(pt.x, pt.y);
          }
        }


        // The arc follows the anchor's screen position and scales with its depth.
        _arcShape.setX(anchorPoint.vx);
        _arcShape.setY(anchorPoint.vy);
        double scale = anchorPoint.depth;
        _arcShape.setScaleX(scale);
        _arcShape.setScaleY(scale);

    }

    public void setEmergeProg(double prog) {
        // The scarf shows only above 0.75 and counts as emerged only at exactly 1. Touch is
        // enabled only while the scarf shows.
        setVisible(prog > 0.75);
        _isEmerged = (prog == 1);
        _touchHandler.setActive(prog > 0.75);
    }
}
