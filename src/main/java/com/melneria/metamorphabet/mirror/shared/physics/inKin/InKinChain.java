/*
 * Simulates a 2D chain of rigid segments that hangs from a movable base. Each segment is stored as
 * a vector with an absolute direction plus an angular velocity, and joint positions are rebuilt by
 * summing those vectors from baseCoords. Each step either springs the chain toward its rest bend
 * angles under a gravity-like torque, or, while a node is dragged, first turns the segments from
 * that node back to the base toward the drag target, with an option to turn that motion into
 * velocities instead of direct rotation. Callers build the chain with addNode or the static
 * builders, start a drag with initDrag, feed updateDragCoords, call step, then read positions or
 * refresh a Bezier path for drawing.
 */
package com.melneria.metamorphabet.mirror.shared.physics.inKin;

import com.melneria.metamorphabet.custom.BoolArray;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;

public class InKinChain {
/**
 * Each entry is the vector from a segment's parent joint to its own end, held in absolute
 * direction, so rotating one segment moves the joints after it without turning their vectors.
 */
protected CustomArray<Vector2d> nodes;
/**
 * Angular velocity of each segment in radians per step; runDangleSpring adds it to the segment
 * angle.
 */
protected FloatArray nodeVels;
/**
 * Absolute joint positions, valid only right after updatePositionNodes, which rewrites these same
 * objects in place.
 */
protected CustomArray<Vector2d> positionNodes;
private BoolArray _lockedNodes;
/**
 * Rest angle of each segment relative to the one before it (relative to zero for the first); the
 * spring pulls toward these.
 */
protected FloatArray bendAngles;
protected FloatArray lengths;
public Vector2d baseCoords;
/**
 * Running sum of the angles given to addNode, so each new segment starts at the absolute rest
 * angle of the chain end.
 */
double totalBaseAng;
public double springFactor;
public double gravMag;
public double motionDrag;
public double bendVelLimit;
public int dragNodeIndex;
/**
 * Target for the dragged node's end, derived from the pointer minus dragOffset and rewritten in
 * place by runInverseKinematics.
 */
private CGPoint _dragCoords;
public CGPoint dragOffset;
public boolean isDragging;
private boolean _maintainDragOffsetRotation;
/**
 * Angle of the dragged segment when the drag began, used to rotate dragOffset as the segment
 * turns.
 */
private double initDragRote;
private BezierPath renderBez;
public int numNodes;
protected Bounds _bounds;
private boolean _respectBounds;
protected FloatArray radii;
protected boolean _freeSwing;

protected boolean _doMomentumDrag;
protected double _momentumAccelVal;
protected double _momentumDragVal;
protected double _parentPropogationFactor;
/**
 * 1 or 2 picks the velocity routine in step; any other value leaves only the dangle spring running
 * while dragging.
 */
private int __momentumVersion;
/**
 * Snapshot buffers for the momentum routines, sized by initMomentumDrag from the nodes present at
 * that time.
 */
CustomArray<Vector2d> prevNodes;
FloatArray prevNodeVels;
public InKinChain() {}


/**
 * Only initializes when the runtime class is exactly InKinChain, so a subclass must call
 * initializeInKinChain itself.
 */
public InKinChain(double baseX, double baseY) {
  if (getClass() == InKinChain.class) {
    initializeInKinChain(baseX, baseY);
  }
}
protected void initializeInKinChain(double baseX, double baseY) {
  springFactor = 0.00625;
  gravMag = 0.015;
  motionDrag = 0.92;
  bendVelLimit = Math.PI / 16;
  isDragging = false;
  baseCoords = new Vector2d(baseX, baseY);
  totalBaseAng = 0;
  nodes = new CustomArray<Vector2d>();
  nodeVels = new FloatArray();
  positionNodes = new CustomArray<Vector2d>();
  _lockedNodes = new BoolArray();
  bendAngles = new FloatArray();
  lengths = new FloatArray();
  numNodes = 0;
}
/**
 * Example: addNode(10, 0) then addNode(10, PI/2) gives vectors (10, 0) and (0, 10), with bend
 * angles 0 and PI/2.
 */
public void addNode(double lngth, double ang) {
  totalBaseAng += ang;
  nodes.set(numNodes, new Vector2d(lngth * Math.cos(totalBaseAng), lngth * Math.sin(totalBaseAng)));
  nodeVels.set(numNodes, 0);
  positionNodes.set(numNodes, new Vector2d());
  _lockedNodes.set(numNodes, false);
  bendAngles.set(numNodes, ang);
  lengths.set(numNodes, lngth);
  numNodes++;
}

public void initDrag(CGPoint dragCoords, int dragNodeIndx) {
  initDrag(dragCoords, dragNodeIndx, false);
}
/**
 * Records dragOffset as the gap between the grab point and the node's end, so the node does not
 * jump to the pointer when the drag starts.
 */
public void initDrag(CGPoint dragCoords, int dragNodeIndx, boolean maintainDragOffsetRotation) {
  isDragging = true;
  dragNodeIndex = dragNodeIndx;
  updatePositionNodes();
  dragOffset = Point2d.match(dragOffset, Point2d.subtract(dragCoords, positionNodes.get(dragNodeIndx).toPoint()));
  _maintainDragOffsetRotation = maintainDragOffsetRotation;
  if (_maintainDragOffsetRotation) {
    initDragRote = getNodeAngle(dragNodeIndex);
  }
}
public void updateDragCoords(CGPoint dragCoords) {
  if (dragCoords != null) {
    // In rotating mode the pointer is first pulled to the offset's length from the node end, then
    // the offset, turned by the segment's rotation since the drag began, is subtracted to give the
    // target.
    if (_maintainDragOffsetRotation) {
      CGPoint nodePos = updatePositionNodes().get(dragNodeIndex).toPoint();
      CGPoint point = Point2d.add(nodePos, Point2d.setMag(Point2d.subtract(dragCoords, nodePos), Point2d.getMag(dragOffset)));
      _dragCoords = Point2d.match(_dragCoords, Point2d.subtract(point, Point2d.rotate(dragOffset, Globals.getAngleDiff(getNodeAngle(dragNodeIndex), initDragRote))));
    } else {
      _dragCoords = Point2d.match(_dragCoords, Point2d.subtract(dragCoords, dragOffset));
    }
    // Clamping uses the dragged node's radius as the margin and is skipped when the first node is
    // dragged; radii must have been set by initBoundsAndRadii.
    if (_respectBounds && dragNodeIndex > 0) {
      _dragCoords = Point2d.match(_dragCoords, constrainCoords(_dragCoords, radii.get(dragNodeIndex), dragNodeIndex == 0));
    }
  }
}
public CGPoint getDragCoords() {
  return _dragCoords;
}
/**
 * Returns -1 when the chain has no nodes; distance is measured to each segment's end joint.
 */
public int getNearestNodeIndex(CGPoint coords) {
  updatePositionNodes();
  double d;
  double nearestDist = Double.POSITIVE_INFINITY;
  int nearestIndex = -1;
  for (int n = 0; n < numNodes; n++) {
    CGPoint nodePos = positionNodes.get(n).toPoint();
    d = Globals.pyt(nodePos.x - coords.x, nodePos.y - coords.y);
    if (d < nearestDist) {
      nearestIndex = n;
      nearestDist = d;
    }
  }
  return nearestIndex;
}
public void endDrag() {
  isDragging = false;
}

public void initMomentumDrag() {
  initMomentumDrag(0.1, 0.9, 0.5, 1);
}
public void initMomentumDrag(double accelVal) {
  initMomentumDrag(accelVal, 0.9, 0.5, 1);
}
public void initMomentumDrag(double accelVal, double dragVal) {
  initMomentumDrag(accelVal, dragVal, 0.5, 1);
}
public void initMomentumDrag(double accelVal, double dragVal, double parentPropogationVal) {
  initMomentumDrag(accelVal, dragVal, parentPropogationVal, 1);
}
/**
 * prevNodes gets one fresh vector per current node, so nodes should all be added before this call.
 */
public void initMomentumDrag(double accelVal, double dragVal, double parentPropogationVal, int momentumVer) {
  __momentumVersion = momentumVer;
  _doMomentumDrag = true;
  _momentumAccelVal = accelVal;
  _momentumDragVal = dragVal;
  _parentPropogationFactor = parentPropogationVal;

  prevNodes = new CustomArray<Vector2d>();
  int ll = nodes.getLength();
  for (int n = 0; n < ll; n++) {
    prevNodes.set(n, new Vector2d());
  }
  prevNodeVels = nodeVels.copy();
}
/**
 * Drag index i means segments 0 through i are steered, hence the limit i + 1; without momentum
 * only segments after the dragged one dangle, while momentum mode lets the spring integrate every
 * segment.
 */
public void step() {
  if (isDragging) {
    if (_doMomentumDrag) {
      if (__momentumVersion == 1) {
        runVelocityInverseKinematics(dragNodeIndex+1, _dragCoords);
      } else if (__momentumVersion == 2) {
        runVelocityInverseKinematicsV2(dragNodeIndex+1, _dragCoords);
      }
      runDangleSpring();
    } else {
      runInverseKinematics(dragNodeIndex+1, _dragCoords);
      runDangleSpring(dragNodeIndex+1);
    }
  } else {
    runDangleSpring();
  }
}
/**
 * Runs plain IK on a scratch pass, keeps only the angle each segment would have turned, and
 * restores the geometry, so the drag acts as an acceleration.
 */
protected void runVelocityInverseKinematics(int dragLimit, CGPoint dragCoords) {
  Vector2d node;
  Vector2d savedNode;
  int ll = nodes.getLength();
  int n;
  for (n = 0; n < ll; n++) {
    savedNode = prevNodes.get(n);
    node = nodes.get(n);
    savedNode.x = node.x;
    savedNode.y = node.y;
    prevNodeVels.set(n, nodeVels.get(n));
  }
  runInverseKinematics(dragLimit, dragCoords);
  FloatArray diffAngles = nodeVels.copy();
  // Example: IK turning segment 0 by 0.2 rad with accelVal 0.1 gives a raw change of 0.02.
  for (n = 0; n < dragLimit; n++) {
    diffAngles.set(n, Globals.getAngleDiff(nodes.get(n).getAngle(), prevNodes.get(n).getAngle()) * _momentumAccelVal);
  }
  for (n = 0; n < dragLimit; n++) {
    // Weights by ((n + 1) / dragLimit) ^ factor, so segments nearer the base get less; with
    // dragLimit 4 and factor 0.5, segment 0 gets 0.5 and segment 3 gets 1.
    diffAngles.set(n, diffAngles.get(n) * Math.pow((double)(n + 1) / dragLimit, _parentPropogationFactor));
    if (diffAngles.get(n) > bendVelLimit) {
      diffAngles.set(n, bendVelLimit);
    }
    if (diffAngles.get(n) < -bendVelLimit) {
      diffAngles.set(n, -bendVelLimit);
    }
  }
  // Puts back the pre-IK vectors; only the velocities carry the drag into runDangleSpring.
  for (n = 0; n < numNodes; n++) {
    node = nodes.get(n);
    savedNode = prevNodes.get(n);
    node.x = savedNode.x;
    node.y = savedNode.y;
    if (n < dragLimit) {
      // Eases each velocity toward its target by dragVal of the wrapped gap; with prior 0, target
      // 0.1 and dragVal 0.9 it becomes 0.09.
      nodeVels.set(n, prevNodeVels.get(n) +  Globals.getAngleDiff(diffAngles.get(n), prevNodeVels.get(n)) * _momentumDragVal); //not all should just be blindly set - some kind of spring to current angle at each node?
    } else {
      nodeVels.set(n, prevNodeVels.get(n));
    }
  }
}
/**
 * Adds the scaled IK turn to the prior velocity, damps the sum by dragVal, then rescales per
 * segment before restoring the geometry.
 */
protected void runVelocityInverseKinematicsV2(int dragLimit, CGPoint dragCoords) {
  Vector2d node;
  Vector2d savedNode;
  int ll = nodes.getLength();
  int n;
  for (n = 0; n < ll; n++) {
    savedNode = prevNodes.get(n);
    node = nodes.get(n);
    savedNode.x = node.x;
    savedNode.y = node.y;
    prevNodeVels.set(n, nodeVels.get(n));
  }
  runInverseKinematics(dragLimit, dragCoords);
  for (n = 0; n < dragLimit; n++) {
    double newAccel = _momentumAccelVal * Globals.getAngleDiff(nodes.get(n).getAngle(), prevNodes.get(n).getAngle());
    nodeVels.set(n, prevNodeVels.get(n) + newAccel);
    nodeVels.set(n, nodeVels.get(n) * _momentumDragVal);
  }
  for (n = 0; n < dragLimit; n++) {
    // Divides by factor ^ (dragLimit - n - 1); with factor 0.5 and dragLimit 3, segment 0 is
    // multiplied by 4 and segment 2 by 1, then all are clamped to bendVelLimit.
    nodeVels.set(n, nodeVels.get(n) * ( 1 / Math.pow(_parentPropogationFactor, dragLimit - (n + 1)) ));
    if (nodeVels.get(n) > bendVelLimit) {
      nodeVels.set(n, bendVelLimit);
    }
    if (nodeVels.get(n) < -bendVelLimit) {
      nodeVels.set(n, -bendVelLimit);
    }
  }

  for (n = 0; n < numNodes; n++) {
    node = nodes.get(n);
    savedNode = prevNodes.get(n);
    node.x = savedNode.x;
    node.y = savedNode.y;
  }
}
/**
 * Walks from the dragged segment back to the base, turning each unlocked segment toward the target
 * and then moving the target so the next parent aims at the same remaining offset.
 */
protected void runInverseKinematics(int dragLimit, CGPoint dragCoords) {
  Vector2d parentNodePosition;
  Vector2d node;
  double angleDiff;
  double pointAngle;
  double oAngle;
  Vector2d nuPosition;
  CGPoint offset = Point2d.getTempPoint();
  Vector2d baseCoords;
  for (int n = dragLimit - 1; n >= 0; n--) {
    if (!_lockedNodes.get(n)) {
      if (n == 0) {
        parentNodePosition = this.baseCoords;
      } else {
        parentNodePosition = updatePositionNodes().get(n - 1);
      }
      node = nodes.get(n);
      // The aim is taken from the segment's start joint, which is the base for segment 0.
      pointAngle = Math.atan2(dragCoords.y - parentNodePosition.y, dragCoords.x - parentNodePosition.x);
      oAngle = node.getAngle();
      angleDiff = Globals.getAngleDiff(pointAngle, node.getAngle());
      if (angleDiff > bendVelLimit) {
        angleDiff = bendVelLimit;
      } // trying a hard, direct bend limit
      if (angleDiff < -bendVelLimit) {
        angleDiff = -bendVelLimit;
      }
      // The clamped turn is cut by a further 10%; with the default limit PI/16, a 0.5 rad gap
      // becomes about 0.177 rad.
      angleDiff *= 0.9;
      node.setAngle(oAngle + angleDiff);
      int tries;
      if (_respectBounds && n == 0) {
        tries = 0;
        // Halves the turn up to 8 times while node 0 is reported out of bounds, and restores the
        // old angle if all halvings fail.
        while (nodeIsOutOfBounds(n, radii.get(0)) && tries < 8) {
          angleDiff /= 2;
          node.setAngle(oAngle + angleDiff);
          tries++;
        }
        if (tries == 8) {
          node.setAngle(oAngle);
        }
      }
      updatePositionNodes();
      nuPosition = positionNodes.get(n);
      offset.x = dragCoords.x - nuPosition.x;
      offset.y = dragCoords.y - nuPosition.y;
      if (n == 0) {
        baseCoords = this.baseCoords;
      } else {
        baseCoords = positionNodes.get(n - 1);
      }
      // Shifts the target so it sits at the same offset from the parent's end as it had from this
      // segment's end; the passed point is changed in place and no longer holds the original
      // target afterwards.
      dragCoords.x = baseCoords.x + offset.x;
      dragCoords.y = baseCoords.y + offset.y;
      // Records the actual turn as velocity so the dangle spring that follows continues the
      // motion.
      nodeVels.set(n, Globals.getAngleDiff(node.getAngle(), oAngle)); // might want to average velocities
    }
  }
}
/**
 * Mass grows with the square of length, so long segments dominate the center-of-mass sums.
 */
protected double getSegmentMass(int n) {
  return lengths.get(n) * lengths.get(n);
}
protected void runDangleSpring() {
  runDangleSpring(0);
}
/**
 * Updates segments from the base outward; segments before startIndx are left alone but still
 * supply lastAngle for the next segment's relative angle.
 */
protected void runDangleSpring(int startIndx) {
  double totalAccel;
  CGPoint cMass;
  Vector2d positionNode;
  Vector2d baseCoords;
  double massAngle;
  double springAngle;
  double relAngle;
  double springAccel;
  double pointAngle;
  double oAngle;
  double angleDiff;
  Vector2d nextNode;
  double nextSpringAngle;
  double nextNodeAngle;
  double magFactor;
  int ll = nodes.getLength();
  double nodeAngle;
  Vector2d node;
  double totalMass;
  double massFrac;
  double lastAngle = 0;
  for (int n = 0; n < ll; n++) {
    node = nodes.get(n);
    nodeAngle = node.getAngle();
    if (n >= startIndx) {
      totalAccel = 0;
      cMass = Point2d.getTempPoint();
      totalMass = 0;
      // Centre of mass of this segment and every segment after it, weighted by getSegmentMass and
      // taken at their end joints.
      for (int p = n; p < ll; p++) {
        totalMass += getSegmentMass(p);
      }
      // Positions are rebuilt per segment because the previous iteration may have turned the
      // parent.
      updatePositionNodes();
      for (int p = n; p < ll; p++) {
        massFrac = getSegmentMass(p) / totalMass;
        positionNode = positionNodes.get(p);
        cMass.x += positionNode.x * massFrac;
        cMass.y += positionNode.y * massFrac;
      }

      if (n == 0) {
        baseCoords = this.baseCoords;
      } else {
        baseCoords = positionNodes.get(n - 1);
      }
      massAngle = Math.atan2(cMass.y - baseCoords.y, cMass.x - baseCoords.x);
      
      // a spring to express lingering and bending angles!
      totalAccel += Math.cos(massAngle) * gravMag;
      // With free swing set, segment 0 skips both spring terms and only feels gravity and its
      // velocity.
      if (!_freeSwing || n != 0) {
        springAngle = bendAngles.get(n);
        relAngle = Globals.getAngleDiff(nodeAngle, lastAngle);
        // Pulls the relative angle toward its rest bend; a 0.2 rad deviation with the default
        // factor adds 0.00125.
        springAccel = Globals.getAngleDiff(springAngle, relAngle) * springFactor;
          /// step one: spring that accelerates movement between nodes
          /// step two: (springAngle of) the next node + mags
        totalAccel += springAccel;
        
        if (n < ll - 1) {
          nextNode = nodes.get(n + 1);
          nextSpringAngle = bendAngles.get(n + 1);
          nextNodeAngle = nextNode.getAngle();
          // The child's deviation pushes back on this segment by the child's share of the combined
          // length, 0.5 for equal segments.
          magFactor = nextNode.getMag() / (nextNode.getMag() + node.getMag());
       relAngle = Globals.getAngleDiff(nextNodeAngle, nodeAngle);
          springAccel = -Globals.getAngleDiff(nextSpringAngle, relAngle) * springFactor * magFactor;
          totalAccel += springAccel;
        }
      }
      // Locked segments get no acceleration or rotation, though their angle still feeds lastAngle.
      if (!_lockedNodes.get(n)) {
        nodeVels.set(n, nodeVels.get(n) + totalAccel);
        nodeVels.set(n, nodeVels.get(n) * motionDrag); //for the initial drag - maybe that should be different in some way
        pointAngle = nodeAngle + nodeVels.get(n);
        oAngle = node.getAngle();
        angleDiff = Globals.getAngleDiff(pointAngle, node.getAngle());
        node.setAngle(oAngle + angleDiff);
      }
    }
    lastAngle = node.getAngle();
  }
}
public CustomArray<Vector2d> updatePositionNodes() {
  return updatePositionNodes(null);
}
/**
 * A given offset is shifted onto the base and modified in place; the returned array is the live
 * positionNodes field.
 */
public CustomArray<Vector2d> updatePositionNodes(CGPoint offset) {
  if (offset == null) {
    offset = Point2d.getTempPoint();
  }
  offset.x += baseCoords.x;
  offset.y += baseCoords.y;
  int ll = nodes.getLength();
  Vector2d node;
  Vector2d posNode;
  double nx = offset.x;
  double ny = offset.y;
  for (int n = 0; n < ll; n++) {
    node = nodes.get(n);
    posNode = positionNodes.get(n);
    nx += node.x;
    ny += node.y;
    posNode.x = nx;
    posNode.y = ny;
  }
  return positionNodes;
}
/**
 * For each unlocked segment, turns the base velocity into the angular rate that would keep its tip
 * in place; later segments get more of it through ((n + 1) / count) squared, so with 4 nodes
 * segment 0 gets 1/16.
 */
public void addGlobalVel(CGPoint vel, double airFriction) {
  double totalVel = 0;
  int ll = nodes.getLength();
  Vector2d node;
  double localAddVel;
  double ang;
  double velAngle = Math.atan2(vel.y, vel.x);
  double velMag = Globals.pyt(vel.x, vel.y);
  double stepFactor;
  double velX;
  for (int n = 0; n < ll; n++) {
    if (!_lockedNodes.get(n)) {
      node = nodes.get(n);
      ang = Math.atan2(node.y, node.x);
      velX = Math.sin(Globals.getAngleDiff(ang, velAngle)) * velMag / node.getMag();
      stepFactor = Math.pow((double)(n + 1) / ll, 2);
      // The gap is measured against this segment's velocity plus what earlier segments already
      // received, so the change is not applied twice down the chain.
      localAddVel = (velX - (nodeVels.get(n) + totalVel)) * airFriction * stepFactor;
      nodeVels.set(n, nodeVels.get(n) + localAddVel);
      totalVel += localAddVel;
    }
  }
}
protected CustomArray<Vector2d> nodePosHistory;
/**
 * Snapshots the segment vectors; this must run before checkHasMovedMuch.
 */
public void initMotionCheck() {
  nodePosHistory = copyNodes();
}
/**
 * Compares segment vectors, not joint positions, so moving only the base does not count; the
 * snapshot is refreshed only when a change above 0.1 is found.
 */
public boolean checkHasMovedMuch() {
  boolean hasMovedMuch = compareNodesForDifference(nodes, nodePosHistory, 0.1);
  if (hasMovedMuch) {
    nodePosHistory = copyNodes();
  }
  return hasMovedMuch;
}
public void initBoundsAndRadii(Bounds bounds) {
  initBoundsAndRadii(bounds, null);
}
/**
 * A given radii array is kept by reference; otherwise each existing node gets radius 0.
 */
public void initBoundsAndRadii(Bounds bounds, FloatArray rads) {
  _respectBounds = true;
  _bounds = bounds;
  radii = rads;
  if (radii == null) {
    radii = new FloatArray();
    for (int n = 0; n < numNodes; n++) {
      radii.set(n, 0.0);
    }
  }
}
/**
 * Clamps the point in place to the bounds inset by margin; if the inset makes min exceed max, the
 * max checks run last and win.
 */
protected CGPoint constrainCoords(CGPoint coords, double margin, boolean separateCoords) {
  if (coords.x < _bounds.xMin + margin) {
    coords.x = _bounds.xMin + margin;
  }
  if (coords.y < _bounds.yMin + margin) {
    coords.y = _bounds.yMin + margin;
  }
  if (coords.x > _bounds.xMax - margin) {
    coords.x = _bounds.xMax - margin;
  }
  if (coords.y > _bounds.yMax - margin) {
    coords.y = _bounds.yMax - margin;
  }
  return coords;
}
/**
 * Scales only the vectors; lengths keeps its old values, which resetNodeAngles and getTotalLength
 * still use.
 */
public void scaleNodes(double val) {
  Vector2d node;
  int count = nodes.getLength();
  for (int i = 0; i < count; i++) {
    node = nodes.get(i);
    node.scale(val);
  }
}
public void setBaseSwingsFreely(boolean boo) {
  _freeSwing = boo;
}
/**
 * Rebuilds every vector from the summed bend angles and stored lengths and zeroes all velocities.
 */
public void resetNodeAngles() { //don't reset the _dragCoords
  int ll = nodes.getLength();
  double totalAng = 0;
  double ang;
  Vector2d node;
  double lngth;
  for (int n = 0; n < ll; n++) {
    ang = bendAngles.get(n);
    totalAng += ang;
    lngth = lengths.get(n);
    node = nodes.get(n);
    node.x = lngth * Math.cos(totalAng);
    node.y = lngth * Math.sin(totalAng);
    nodeVels.set(n, 0);
  }
}
protected CustomArray<Vector2d> copyNodes() {
  CustomArray<Vector2d> rtnArr = new CustomArray<Vector2d>();
  int ll = nodes.getLength();
  for (int n = 0; n < ll; n++) {
    rtnArr.set(n, nodes.get(n).copy());
  }
  return rtnArr;
}
public double getNodeAngle(int indx) {
  return nodes.get(indx).getAngle();
}
public void setNodeAngle(int indx, double ang) {
  nodes.get(indx).setAngle(ang);
}
public void setNodeLength(int indx, double val) {
  lengths.set(indx, val);
  nodes.get(indx).setMag(val);
}
public void setNodeAngleVel(int indx, double ang) {
  nodeVels.set(indx, ang);
}
public double getNodeAngleVel(int indx) {
  return nodeVels.get(indx);
}
public void addNodeAngleVel(int indx, double ang) {
  nodeVels.set(indx, nodeVels.get(indx) + ang);
}
public double getCurrRelativeAngle(int indx) {
  // A plain difference, not wrapped through getAngleDiff.
  return (indx == 0 ? nodes.get(indx).getAngle() : nodes.get(indx).getAngle() - nodes.get(indx-1).getAngle());
}
public double getBendAngle(int indx) {
  return bendAngles.get(indx);
}
/**
 * Sums bend angles 0 through indx, giving the rest absolute angle of that segment.
 */
public double getAbsBendAngle(int indx) {
  double rtnVal = 0;
  for (int n = 0; n <= indx; n++) {
    rtnVal += bendAngles.get(n);
  }
  return rtnVal;
}
public FloatArray getBendAngles() {
  return bendAngles;
}
public void setBendAngles(FloatArray angleArr) {
  bendAngles = angleArr;
}
public void setBendAngle(int i, double ang) {
  bendAngles.set(i, ang);
}
public void setBaseCoords(double bx, double by) {
  setBaseCoords(bx, by, false, 0.1);
}
public void setBaseCoords(double bx, double by, boolean inferVel) {
  setBaseCoords(bx, by, inferVel, 0.1);
}
/**
 * With inferVel, the base displacement is treated as a velocity and fed to addGlobalVel, with
 * velDampen as its friction, before the base moves.
 */
public void setBaseCoords(double bx, double by, boolean inferVel, double velDampen) {
  if (inferVel) {
    addGlobalVel(Point2d.getTempPoint(bx - baseCoords.x, by - baseCoords.y), velDampen);
  }
  baseCoords.x = bx;
  baseCoords.y = by;
}
public Vector2d getBaseCoords() {
  return baseCoords;
}
/**
 * Returns copies, so changes to the result do not affect the chain.
 */
public CustomArray getNodes() {
  CustomArray rtnNodes = new CustomArray<Vector2d>();
  int ll = nodes.getLength();
  for (int n = 0; n < ll; n++) {
    rtnNodes.set(n, nodes.get(n).copy());
  }
  return rtnNodes;
}
/**
 * The returned array is new, but it holds the live base and position objects.
 */
public CustomArray<Vector2d> getPositionNodesIncludingBase() {
  updatePositionNodes();
  CustomArray<Vector2d> rtnNodes = new CustomArray<Vector2d>();
  rtnNodes.push(baseCoords);
  int ll = nodes.getLength();
  for (int n = 0; n < ll; n++) {
    rtnNodes.push(positionNodes.get(n));
  }
  return rtnNodes;
}
public Vector2d getNode(int i) { // should clip?
  return nodes.get(i);
}
/**
 * Sums absolute velocities, a rough measure of how much the chain is still moving.
 */
public double getTotalAngleMotion() {
  double totalMotion = 0;
  for (int n = 0; n < numNodes; n++) {
    totalMotion += Math.abs(nodeVels.get(n)); //probably not the most accurate, 'cuz back angle diffs won't flatten
  }
  return totalMotion;
}
public double getTotalLength() {
  double rtnVal = 0;
  for (int n = 0; n < numNodes; n++) {
    rtnVal += lengths.get(n);
  }
  return rtnVal;
}

public void lockNode(int i) {
  _lockedNodes.set(i, true);
}
public boolean nodeIsLocked(int i) {
  return _lockedNodes.get(i);
}
public void unlockNode(int i) {
  _lockedNodes.set(i, false);
}

protected boolean compareNodesForDifference(CustomArray<Vector2d> arrA, CustomArray<Vector2d> arrB, double thresh) {
  double dist;
  int ll = arrA.getLength();
  for (int n = 0; n < ll; n++) {
    dist = arrA.get(n).distanceFrom(arrB.get(n));
    if (dist > thresh) {
      return true;
    }
  }
  return false;
}
protected boolean anyNodeIsOutOfBounds() {
  updatePositionNodes();
  int ll = positionNodes.getLength();
  for (int n = 0; n < ll; n++) {
    if (nodeIsOutOfBounds(n, radii.get(n))) {
      return true;
    }
  }
  return false;
}
protected boolean nodeIsOutOfBounds(int n, double r) {
  // bounds checking of individual nodes is disabled
  return false;
}

/// rendering related methods
public BezierPath createRenderBezier() {
  // Must run before updateRenderBezier, which writes into renderBez; it has one point for the base
  // plus one per joint.
  renderBez = BezierUtil.initBezierFromPointArray(numNodes + 1);
  return renderBez;
}
public BezierPath updateRenderBezier() {
  return updateRenderBezier(0.5, 0.5, 2.0 / 3);
}
public BezierPath updateRenderBezier(double initSegFrac) {
  return updateRenderBezier(initSegFrac, 0.5, 2.0 / 3);
}
public BezierPath updateRenderBezier(double initSegFrac, double endSegFrac) {
  return updateRenderBezier(initSegFrac, endSegFrac, 2.0 / 3);
}
/**
 * Feeds the base and each joint position, in order, to the shared Bezier helper.
 */
public BezierPath updateRenderBezier(double initSegFrac, double endSegFrac, double curveSharpnessFactor) {
  PointArray nodePoints = new PointArray(baseCoords.toPoint());
  Vector2d node;
  updatePositionNodes();
  int count = positionNodes.getLength();
  for (int i = 0; i < count; i++) {
    node = positionNodes.get(i);
    nodePoints.push(node.toPoint());
  }
  BezierUtil.updateBezierFromPointArray(renderBez, nodePoints, initSegFrac, endSegFrac, curveSharpnessFactor);
  return renderBez;
}
public void simpleRender(Graphics g) {
  updatePositionNodes();
  g.moveTo(baseCoords.x, baseCoords.y);
  Vector2d node;
  for (int n = 0; n < numNodes; n++) {
    node = positionNodes.get(n);
    g.lineTo(node.x, node.y);
  }
}
public void traceNodeAngles() {
  int ll = nodes.getLength();
  for (int n = 0; n < ll; n++) {
  }
}
/**
 * Stores the relative angle that makes segment n's rest absolute angle equal val.
 */
public void setAbsBendAngle(int n, double val) {
  double totalAng = 0;
  for (int i = 0; i < n; i++) {
    totalAng += bendAngles.get(i);
  }
  bendAngles.set(n, val - totalAng);
}
/**
 * The first Bezier point becomes the base and every later point a joint.
 */
public static InKinChain initFromBezierPath(BezierPath bezChain) {
  PointArray pts = new PointArray();
  BezierPathPoint bezPt;
  CustomArray<BezierPathPoint> bezPts = bezChain.getPoints();
  BezierPathPoint basePt = bezPts.get(0);
  int ll = bezPts.getLength();
  for (int n = 1; n < ll; n++) {
    bezPt = bezPts.get(n);
    pts.push(bezPt.toPoint());
  }
  return initFromPoints(basePt.x, basePt.y, pts);
}
/**
 * ptArr must hold at least one point; the first segment gets its absolute angle from the base and
 * later ones get the unwrapped turn from their predecessor, so base (0,0) with points (10,0) and
 * (10,10) gives lengths 10 and 10 with angles 0 and PI/2.
 */
public static InKinChain initFromPoints(double baseX, double baseY, PointArray ptArr) {
  CGPoint ptA;
  CGPoint ptB;
  double localAng;
  int ll = ptArr.length;
  InKinChain chain = new InKinChain(baseX, baseY);
  double totalAng = Math.atan2(ptArr.get(0).y - baseY, ptArr.get(0).x - baseX);
  chain.addNode(Globals.pyt(ptArr.get(0).x - baseX, ptArr.get(0).y - baseY), totalAng);
  for (int n = 0; n < ll - 1; n++) {
    ptA = ptArr.get(n);
    ptB = ptArr.get(n+1);
    localAng = Math.atan2(ptB.y - ptA.y, ptB.x - ptA.x);
    chain.addNode(Globals.pyt(ptA.x - ptB.x, ptA.y - ptB.y), localAng - totalAng);
    totalAng = localAng;
  }
  return chain;
}
/**
 * Places each destination point on a joint and turns the source handles by how far the segment has
 * rotated from its rest angle; both paths need numNodes + 1 points.
 */
public static void mapPathOntoInkinChain(BezierPath srcPath, InKinChain inkinChain, BezierPath destPath, boolean doRebuild) {
  Vector2d node;
  CustomArray<Vector2d> posNodes = inkinChain.updatePositionNodes();
  double diffAngle;
  int numNodes = inkinChain.numNodes;
  destPath.getPoint(0).matchState(srcPath.getPoint(0));
  BezierPathPoint srcPt;
  BezierPathPoint destPt;
  for (int n = 0; n < numNodes; n++) {
    srcPt = srcPath.getPoint(n + 1);
    destPt = destPath.getPoint(n + 1);
    node = posNodes.get(n);
    diffAngle = Globals.getAngleDiff(inkinChain.getNodeAngle(n), inkinChain.getAbsBendAngle(n));
    if (n > numNodes - 1) {
      diffAngle = (Globals.getAngleDiff(inkinChain.getNodeAngle(n + 1), inkinChain.getAbsBendAngle(n + 1)) + diffAngle) / 2;
    }
    destPt.x = node.x;
    destPt.y = node.y;
    destPt.setHandleAngle(0, srcPt.getHandleAngle(0) + diffAngle);
    destPt.setHandleAngle(1, srcPt.getHandleAngle(1) + diffAngle);
    destPt.setHandleLength(0, srcPt.getHandleLength(0));
    destPt.setHandleLength(1, srcPt.getHandleLength(1));
  }
  if (doRebuild) {
    destPath.rebuild();
  }
}




/**
 * Needs nodeIndx from 1 up to numNodes - 2; when the bend sign opposes flipDir, both segments are
 * mirrored across the line from this segment's start to the next segment's end.
 */
public void flipNodeBend(int nodeIndx, int flipDir, double pushAmt) {
    Vector2d node = nodes.get(nodeIndx);
    Vector2d nodeAfter = nodes.get(nodeIndx + 1);
    double angleDiff = ShortCuts.getAngleDiff(nodeAfter.getAngle(), node.getAngle());
    if (flipDir * angleDiff < 0) { // not set up to handle multiple flips in same direction (i.e. from -pi to + pi)
      updatePositionNodes();
      Vector2d nodeA = positionNodes.get(nodeIndx - 1);
      Vector2d nodeB = positionNodes.get(nodeIndx + 1);
      double angBetween = Math.atan2(nodeB.y - nodeA.y, nodeB.x - nodeA.x);
      CGPoint unrotedPosA = Point2d.scaleY(Point2d.rotate(node.toPoint(), -angBetween), -1);
      CGPoint unrotedPosB = Point2d.scaleY(Point2d.rotate(nodeAfter.toPoint(), -angBetween), -1);
      // The opposite pushes cancel, so the far joint stays put while the middle joint moves
      // sideways by pushAmt; the segment lengths change without updating lengths.
      unrotedPosA.y += pushAmt;
      unrotedPosB.y -= pushAmt;
      CGPoint newNodePosA = Point2d.rotate(unrotedPosA, angBetween);
      CGPoint newNodePosB = Point2d.rotate(unrotedPosB, angBetween);
      node.x = newNodePosA.x;
      node.y = newNodePosA.y;
      nodeAfter.x = newNodePosB.x;
      nodeAfter.y = newNodePosB.y;
    }
  }
public void setNodeRadius(int i, double newRad) {
  radii.set(i, newRad);
}
}
