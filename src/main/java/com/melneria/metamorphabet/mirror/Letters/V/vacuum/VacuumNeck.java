/*
 * Simulates a flexible neck as a 7-node physics chain running from a snout tip to a base. It draws
 * the neck as up to 150 circles spaced 12 units apart along a bezier fitted through the nodes.
 * Each frame stepConnect pins the chain ends, tunes segment length, drag and bending from the
 * snout-to-base distance, and steps the physics. updateBezier then refits the curve and resets the
 * visible circles' radii. applyPulse adds swell to those radii, and customRender places the
 * circles along the curve. updateBezier must precede applyPulse, because pulses add to whatever
 * radius each circle already has.
 */
package com.melneria.metamorphabet.mirror.Letters.V.vacuum;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeChain;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeConnector;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeSystem;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class VacuumNeck extends ThreeDeePart {

  private static final double NECK_EXT = 50;
  private static final double BASE_EXT = 50;

  /**
   * Also sets maxDist: 150 circles * 12 = 1800 units of neck that can be shown.
   */
  private static final double distBetweenCircles = 12;

  private double _initNodeZ;
  private NodeChain nodeChain;

  private static final double DEFAULT_VEL_DRAG = .5;
  private static final double DEFAULT_NECK_NODE_RAD = 16;

  private static final double DEFAULT_SEG_LENGTH = 150.0;
  
  /**
   * Recomputed each step from the snout-to-base distance divided by 700 and eased; it drives
   * segment length, drag, bending and pin offsets.
   */
  private double lengthFactor;

  private double maxDist;


  CustomArray<ThreeDeeCircle> points;

  final int MAX_NUM_POINTS = 150;
  private int numVizPoints;

  ThreeDeePoint neckMarker;

  private Shape traceLayer;
  BezierPath bezier;

  public VacuumNeck() {
  }

  public VacuumNeck(ThreeDeePoint aPt, double initZ) {
    if (getClass() == VacuumNeck.class) {
      initializeVacuumNeck(aPt, initZ);
    }
  }

  protected void initializeVacuumNeck(ThreeDeePoint aPt, double initZ) {
    super.initializeThreeDeePart(aPt);
    neckMarker = new ThreeDeePoint(anchorPoint);

    _initNodeZ = initZ;
    nodeChain = configWithNodeChain(initZ);

    traceLayer = new Shape();
    addFgClip(traceLayer);
    traceLayer.setScaleY(-1);//flip

    points = new CustomArray<ThreeDeeCircle>();
    // All 150 circles are created and attached up front; rendering toggles visibility instead of
    // adding or removing them.
    for (int n = 0; n < MAX_NUM_POINTS; n++) {
      ThreeDeeCircle circ = new ThreeDeeCircle(anchorPoint, DEFAULT_NECK_NODE_RAD);
      points.push(circ);
      addFgClip(circ);
    }

    lengthFactor = 0;
    
    depthPoint = neckMarker;

    maxDist = MAX_NUM_POINTS * distBetweenCircles;

  }

  @Override
  public void setColor(int colr) {
    int length = points.getLength();
    for (int i = 0; i < length; i++) {
      ThreeDeeCircle circ = points.get(i);
      circ.setColor(colr);
    }
  }
  
  private NodeChain configWithNodeChain(double initZ) {
    // One first node, numNodes - 2 = 5 middle nodes and one last node give 7 nodes, all starting
    // at (0, initZ).
    int numNodes = 7;
    NodeChain chain = new NodeChain();
    chain.addNodeToEndOfChain(0, initZ, 5.0);
    for (int n = 0; n < (numNodes - 2); n++) {
      chain.addNodeToEndOfChain(0, initZ, 5.0);
    }
    chain.addNodeToEndOfChain(0, initZ, 5);

    chain.setDefaultPhysics();
    chain.setDefaultGrav(0);
    chain.setDefaultVelDrag(DEFAULT_VEL_DRAG);
    chain.setDefaultRunBends(true);
    chain.setDefaultBendK(50);
    chain.setDefaultCompressK(5);
    chain.setDefaultStretchK(1);
    chain.setDefaultMaxDragVel(Double.POSITIVE_INFINITY);

    // The first two nodes keep drag 1, which stepConnect reapplies after each setDefaultVelDrag
    // overwrites every node.
    chain.getNode(0).velDrag = 1;
    chain.getNode(1).velDrag = 1;

    bezier = NodeSystem.getEmptyBezierPathForNumNodes(chain.numNodes);

    return chain;
  }

  /**
   * Puts every node back at (0, _initNodeZ), the position the chain was built with.
   */
  public void resetNodes() {
    CustomArray<Node> nodeArray = nodeChain.nodes;
    int length = nodeArray.getLength();
    for (int i = 0; i < length; i++) {
      Node node = nodeArray.get(i);
      node.setPos(0, _initNodeZ);
    }
  }

  public void stepConnect(boolean isOnZPlane, CGPoint snoutTipCoords, double snoutTilt, double baseZ, boolean retractComplete) {

    neckMarker.setCoords(snoutTipCoords.x - BASE_EXT, 0, snoutTipCoords.y);
    // For example, a snout tip 350 units from (0, baseZ) gives 350/700 = 0.5 before the s-curve
    // and ease-in are applied.
    double newLengthFactor = Curves.easeIn(Curves.scurve(Globals.zeroToOne((Point2d.distanceBetween(snoutTipCoords, Point2d.getTempPoint(0, baseZ)))/700.0)));
    if (isOnZPlane) {
      // On the flat plane the factor may only grow, so the neck keeps its length instead of
      // shrinking as the snout comes closer.
      lengthFactor = Globals.max(lengthFactor, newLengthFactor);//do not retract when on flat plane...
    } else {
      lengthFactor = newLengthFactor;
    }

    double segL;
    // A completed retraction collapses every connector to zero length; otherwise the rest length
    // blends between .1 and 150 by lengthFactor.
    if (retractComplete) { 
      segL = 0;
    } else {
      segL = Globals.blendFloats(.1, DEFAULT_SEG_LENGTH, lengthFactor);
    }
    CustomArray<NodeConnector> connectors = nodeChain.connectors;
    int connectorCount = connectors.getLength();
    for (int i = 0; i < connectorCount; i++) {
      NodeConnector connector = connectors.get(i);
      connector.baseDist = segL;
    }
    // Drag drops to 0 once retraction completes; otherwise it rises from 1/3 with lengthFactor,
    // and bend stiffness scales up to 50.
    nodeChain.setDefaultVelDrag(retractComplete ? 0 : (1/3.0) + (1/6.0) * Curves.easeOut(Curves.easeOut(lengthFactor)));
    nodeChain.setDefaultBendK(50 * (.5 + (.5 * Curves.easeIn(lengthFactor))));

    nodeChain.getNode(0).velDrag = 1;
    nodeChain.getNode(1).velDrag = 1;

    // Pins are set before stepping. The last node is held 64 below baseZ and the next-to-last is
    // raised from baseZ by up to BASE_EXT. Node 1 is set back from the snout tip along snoutTilt
    // by up to NECK_EXT, and the first node sits on the tip.
    nodeChain.getLastNode().setPin(Point2d.getTempPoint(0, baseZ - 64));
    nodeChain.getNode(nodeChain.numNodes - 2).setPin(Point2d.getTempPoint(0, (BASE_EXT * Curves.scurve(lengthFactor)) + baseZ));
    nodeChain.getNode(1).setPin(Point2d.subtract(snoutTipCoords, Point2d.makeWithLengthAndAng(NECK_EXT * Curves.easeOut(lengthFactor), snoutTilt)));
    nodeChain.getFirstNode().setPin(snoutTipCoords);

    nodeChain.step();

  }

  public void updateBezier() {
    NodeSystem.updateBezierPathFromNodeArray(bezier, nodeChain.nodes);

    bezier.initNormalize();
    // For example, a curve 100 long gives floor(100/12) + 1 = 9 circles, capped at 150. Only
    // visible circles get their radius reset, so hidden ones may keep old swell until shown again.
    numVizPoints = Globals.floor(bezier.totalDist/distBetweenCircles) + 1;
    if (numVizPoints > MAX_NUM_POINTS) {
      numVizPoints = MAX_NUM_POINTS;
    }
    for (int n = 0; n < numVizPoints; n++) {
      points.get(n).r = DEFAULT_NECK_NODE_RAD;
    }
  }
  
  public void customRender(ThreeDeeTransform trans, double headRote) {
    
    // The shared temp transform is overwritten here and also used for neckMarker, so both use the
    // same head rotation.
    Globals.tempThreeDeeTransform.matchTransform(trans);
    Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(headRote));
    
    for (int n = 0; n < MAX_NUM_POINTS; n++) {
      ThreeDeeCircle neckBall = points.get(n);
      if (n < numVizPoints) {
        neckBall.setVisible(true);
        // Circle n sits 12 * (numVizPoints - 1 - n) along the curve, so the last visible circle is
        // at distance 0 and circle 0 is farthest.
        double dist = distBetweenCircles * (numVizPoints - 1 - n);
        CGPoint pt = bezier.getNormalizedPointAtDistance(dist);
        neckBall.setCoords(pt.x, 0, pt.y);
        neckBall.customLocate(Globals.tempThreeDeeTransform);
        neckBall.customRender(Globals.tempThreeDeeTransform);
      } else {
        neckBall.setVisible(false);
      }
    }

    neckMarker.customLocate(Globals.tempThreeDeeTransform);
  }

  public CGPoint getPosAtDist(double dist) {
    return bezier.getNormalizedPointAtDistance(dist);
  }

  public BezierPath getBezier() {
    return bezier;
  }

  /**
   * The circle leaves the display list but stays in points, so customRender keeps positioning and
   * hiding it.
   */
  public DisplayObject detachSeg(int i) {
    removeChild(points.get(i));
    return points.get(i);
  }

  public void applyPulse(SwallowPulse pulse) {

    double prog = pulse.getProg();
    double size = pulse.size;
    double swellRange = 100;
    // The swell centre sweeps from -100 at prog 0 to 1900 at prog 1; at prog 0.5 it is at -100 +
    // 2000 * 0.5 = 900.
    double progDist = -swellRange + (maxDist + (2.0 * swellRange)) * prog;
    for (int n = 0; n < MAX_NUM_POINTS; n++) {
      if (n < numVizPoints) {
        // Equals 12n, the curve distance of circle numVizPoints-1-n, which is why that circle is
        // the one swollen.
        double nodeDist = ((double)n/MAX_NUM_POINTS) * maxDist;
        if (Math.abs(nodeDist - progDist) < swellRange) {
          ThreeDeeCircle neckBall = points.get(numVizPoints - 1 - n);
          // Adds up to size at the swell centre, shrinking with distance over 100 units;
          // overlapping pulses stack.
          neckBall.r += (1 - Curves.scurve(Math.abs(nodeDist - progDist)/swellRange)) * size;
        }
      }
    }
  }

  public double getTotalLength() {
    return bezier.totalDist;
  }

  /**
   * Reads the circle at curve distance 0 and returns its radius beyond the default 16.
   */
  public double getTipSwell() {
    if (numVizPoints == 0) {
      return 0;
    } else {
      return points.get(numVizPoints - 1).r - DEFAULT_NECK_NODE_RAD;
    }
  }

  /**
   * Reads circle 0, the one farthest along the curve, whether or not it is currently visible.
   */
  public double getBaseSwell() {
    return points.get(0).r - DEFAULT_NECK_NODE_RAD;
  }

}
