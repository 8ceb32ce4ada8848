/*
 * Models a snake body as a chain of physics nodes that can be sampled and pushed by distance along
 * the body. updateLengthArray caches each segment length and their sum. getPositionAtDepthFrac and
 * pushFromPointAtDepthFrac both read that cache, so it must be refreshed after nodes move.
 */
package com.melneria.metamorphabet.mirror.Letters.S.snake.model;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeChain;

public class SnakeModelNodeChain extends NodeChain {

  /**
   * Entry i holds the distance from node i to node i+1, filled by updateLengthArray.
   */
  public FloatArray lengthVals;
    public double totalLength;

  private IntArray _dragNodeIndices;

  public SnakeModelNodeChain() {
    super();
    if (this.getClass() == SnakeModelNodeChain.class) {
      initializeSnakeModelNodeChain();
    }
  }
  protected void initializeSnakeModelNodeChain() {
    super.initializeNodeChain();

    _isCollideable = true;
    lengthVals = new FloatArray();
   }

  public void step() {
    super.step();
  }
  public void setDragNodeIndicesOverride(IntArray arr) {
    _dragNodeIndices = arr;
  }

  protected void stepCollisions() {
    Node aNode;
    // Starting at 2 pairs each node with the nodes two and three behind it, so direct neighbours
    // are never tested against each other.
    for (int n = 2; n < numNodes; n++) {
      aNode =  nodes.get(n);
      stepCollisionBetweenNodes(aNode, nodes.get(n - 2));
      if (n - 3 >= 0) {
        stepCollisionBetweenNodes(aNode, nodes.get(n - 3));
      }
    }
  }

  public void updateLengthArray() {
    lengthVals.length = 0;
    totalLength = 0;
    CGPoint newPt;
    CGPoint lastPos = nodes.get(0).toPoint();
    double dist;
    for (int n = 1; n < numNodes; n++) {
      newPt = nodes.get(n).toPoint();
      dist = Point2d.distanceBetween(newPt, lastPos);
      lastPos = newPt;
      lengthVals.set(n - 1, dist);
      totalLength += dist;
    }
  }
  public CGPoint getPositionAtDepthFrac(double stepFrac, double depthOffset) {
    CGPoint aStartPt;
    CGPoint anEndPt;
    // Distance from node 0: with two 100-long segments (totalLength 200), stepFrac 0.75 and offset
    // 0 give 150, which lands in segment 1 at fraction 0.5. Values below 0 or above totalLength
    // match no segment, and null is returned.
    double stepDist = (stepFrac - depthOffset)*totalLength;
    double crawlDist = 0;
    double dist;
    CGPoint result = null;
    for (int n = 0; n < numNodes - 1; n++) {
      dist = lengthVals.get(n);
      if ((stepDist >= crawlDist) && (stepDist <= crawlDist + dist)) {
        aStartPt = nodes.get(n).toPoint();
        anEndPt = nodes.get(n + 1).toPoint();
        result = Point2d.blend(aStartPt, anEndPt, (stepDist - crawlDist)/dist);
        break;
      }
      crawlDist += dist;
    }
    return result;
  }
  public void pushFromPointAtDepthFrac(CGPoint pt, double depthFrac, double depthOffset) {
    int nodeIndexA = 0;
    int nodeIndexB = 0;
    Node nodeA;
    Node nodeB;
    double midFrac = 0;
    // The segment and fraction are found exactly as in getPositionAtDepthFrac; if nothing matches,
    // no force is applied.
    double stepDist = (depthFrac - depthOffset)*totalLength;
    double crawlDist = 0;
    double dist;
    double intContactAngle;
    double intContactDist;
    double repelDist;
    double repelDistA;
    double repelDistB;
    CGPoint intPt;
    boolean isFound = false;
    for (int n = 0; n < numNodes - 1; n++) {
      dist = lengthVals.get(n);
      if ((stepDist >= crawlDist) && (stepDist <= crawlDist + dist)) {
        nodeIndexA = n;
        nodeIndexB = n + 1;
        midFrac = (stepDist - crawlDist)/dist;
        isFound = true;
        break;
      }
      crawlDist += dist;
    }
    if (isFound) {
      nodeA = nodes.get(nodeIndexA);
      nodeB = nodes.get(nodeIndexB);
      intPt = Point2d.blend(nodeA.toPoint(), nodeB.toPoint(), midFrac);
      intContactAngle = Globals.getAngleBetweenPoints(pt, intPt) + Math.PI;
      intContactDist = Point2d.distanceBetween(intPt, pt);
      // Push strength falls linearly with distance and turns negative beyond 75, reversing the
      // force. It is split by closeness: at distance 25 and midFrac 0.2, the total of 50 gives
      // node A 40 and node B 10.
      repelDist = 75 - intContactDist;
      repelDistA = repelDist*(1 - midFrac);
      repelDistB = repelDist*midFrac;
      nodeA.addForce(Point2d.getTempPoint(Math.cos(intContactAngle)*repelDistA, Math.sin(intContactAngle)*repelDistA));
      nodeB.addForce(Point2d.getTempPoint(Math.cos(intContactAngle)*repelDistB, Math.sin(intContactAngle)*repelDistB));
    }

  }
}
