/*
 * Simulates a four-node jointed spine (an InKinChain) whose root follows a guide angle and whose
 * drag target is placed either on a circle around the base or at a touch point. When untouched,
 * step() springs a rotation value `_rote` toward the guide angle and bends the non-root nodes
 * according to its velocity. It then moves the chain's drag target and advances the chain.
 * setTouch and removeTouch move the drag onto the tip node or back to the root and swap the spring
 * strength. initCompression captures the chain's angle differences so that setCompression can
 * later scale them, while setUnfoldProg, setCompress and forceStraighten blend spring, damping and
 * node angles by a progress value.
 */
package com.melneria.metamorphabet.mirror.Letters.P.paper;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.shared.physics.inKin.InKinChain;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class PaperWheelSpoke {
  InKinChain inkinSpine;

  private final static boolean ALLOW_RIGHTWARD_PULL = true;
  /**
   * Passed to the chain as its bend velocity limit: pi/6, or 30 degrees.
   */
  private final static double BEND_LIMIT = Math.PI / 6;

    public final int numNodes = 4;
  private FloatArray _diffToCompress;
  private FloatArray _velsToCompress;
    /**
     * With four nodes, index 3 is the last (tip) node and index 0 the root.
     */
    public final int _dragIndex = 3;
  public final int _flapIndex = 0;
  private int _controlIndex;

  double _springFactorDrag;
  double _springFactorLoose;
  private double _springFactorInit;
  private double _springFactorCompress;
  private double _width;
  private TouchTracker _touch;
  private boolean _isDragging;
  private double _baseAngle;
  /**
   * Angle around the base at which the untouched drag target sits; `_roteVel` is its change per
   * step.
   */
  private double _rote;
  private double _roteVel;

  private final double DEFAULT_MOTION_DRAG = 0.9;
  private final double COMPRESS_MOTION_DRAG = 0.5;

  public PaperWheelSpoke() {
  }

public PaperWheelSpoke(double width, double initAng) {
    // Subclasses run the initializer themselves, so the constructor runs it only for this exact
    // class.
    if (getClass() == PaperWheelSpoke.class) {
      this.initializePaperWheelSpoke(width,  initAng);
    }
}

protected void initializePaperWheelSpoke(double width, double initAng) {
  
  _width = width;
  _rote = initAng;
  _roteVel = 0;
  _baseAngle = 0;
  inkinSpine = new InKinChain(0, 0);
  inkinSpine.setBaseSwingsFreely(false);
  FloatArray rads = new FloatArray();
  for (int n = 0; n < numNodes; n++) {
    // Every node is added with 0.25 * width; only node 0 takes the starting angle and the rest
    // take 0.
    inkinSpine.addNode(0.25  *  width,  (n == 0 ? initAng : 0));
    rads.push(0);
  }
  // Infinite bounds and all-zero radii, one radius per node.
  inkinSpine.initBoundsAndRadii(new Bounds(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY), rads);
  inkinSpine.gravMag = 0;
  inkinSpine.motionDrag = DEFAULT_MOTION_DRAG;
  inkinSpine.bendVelLimit = BEND_LIMIT;

  _springFactorCompress = 0.1;
  _springFactorInit = 0.01;
  _springFactorLoose = 0.03;
  _springFactorDrag = 0.05;
  inkinSpine.springFactor = _springFactorLoose;
  setMomentumDragLoose();
  // Starts with the drag on node 0 at the base, clears the drag offset, then locks node 0.
  inkinSpine.initDrag(inkinSpine.baseCoords.toPoint(), 0, false);
  inkinSpine.dragOffset = Point2d.match(inkinSpine.dragOffset,  Point2d.getTempPoint());
  inkinSpine.lockNode(0);
}

private void setMomentumDragLoose() {
  inkinSpine.initMomentumDrag(0.25, 0.9, 0.8);
}
private void setMomentumDragDrag() {
  inkinSpine.initMomentumDrag(0.25, 0.9, 0.8);
}

/**
 * Untouched: the target is width/3 from the base in direction pageAng. Dragged: x comes from the
 * touch and y = -sqrt(width^2 - x^2), so the target lies on the upper half of a circle of radius
 * width. For example, width 100 and x 60 give y = -80. If |x| > width, the max clamps y to 0.
 */
private CGPoint getDragCoords(double pageAng) {
  double dragRad = (_isDragging ? _width * 1 : _width * 1 / 3);
  if (_isDragging) {
    CGPoint coords = _touch.getCoords();
    return Point2d.getTempPoint(coords.x,  - Math.sqrt(Globals.max(0,
  dragRad * dragRad - coords.x * coords.x
)));
  }
  return Point2d.getTempPoint(inkinSpine.baseCoords.x + Math.cos(pageAng) * dragRad,  inkinSpine.baseCoords.y + Math.sin(pageAng) * dragRad);
}

public void pushOpen() {
  inkinSpine.setNodeAngleVel(0,  - Math.PI / 64);
}

/**
 * Untouched, velocity gains 0.2% of the angle gap to the guide and then loses 5%. A touch zeroes
 * it. Node 0 is set before the drag target moves and the chain steps.
 */
public void step(double guideAngle) {
  _baseAngle = guideAngle;
  if (_touch == null) {
    _roteVel += Globals.getAngleDiff(_baseAngle,  _rote) * 0.002;
    _roteVel *= 0.95;
  } else _roteVel = 0;
  _rote += _roteVel;
  inkinSpine.setNodeAngle(0,  _baseAngle);
  if (! _isDragging) for (int n = 1; n < numNodes; n++) {
    // Bend is -pi/24 times the sign of velocity times |vel|/0.005, capped at 1. For example,
    // velocity 0.0025 gives -pi/48.
    inkinSpine.setBendAngle(n,  - Math.PI / 24 * (_roteVel > 0 ? 1 : - 1) * Globals.min(1,  Math.abs(_roteVel / 0.005)));
  }
  inkinSpine.updateDragCoords(getDragCoords(_rote));
  inkinSpine.step();
}

/**
 * Stores each node's angle relative to the previous one, with node 0 measured from controlRote.
 * setCompression reads this list, so this must run first.
 */
public void initCompression(double controlRote,  double controlRoteVel) {

  _diffToCompress = new FloatArray();
  double lastAng = controlRote;
  for (int n = 0; n < numNodes; n++) {
    double nodeAng = inkinSpine.getNodeAngle(n);
    double angDiff = Globals.getAngleDiff(nodeAng,  lastAng);
     _diffToCompress.push(angDiff);
    lastAng = nodeAng;
  }
}

/**
 * Rebuilds the angles cumulatively. For example, diffs 0.2 and 0.1, factor 0.5, offset 0 and
 * controlRote 1 give node 0 = 1.1 and node 1 = 1.15. Factor 1 with offset 0 restores the captured
 * shape.
 */
public void setCompression(double compressFactor,  double controlRote, double guideOffset) {
  
  double lastAng = controlRote;
  for (int n = 0; n < numNodes; n++) {
    double newAng = lastAng + ( _diffToCompress.get(n) * compressFactor) + 0.01 * guideOffset;
    inkinSpine.setNodeAngle(n,  newAng);
    lastAng = newAng;
  }
}

/**
 * Sums, over nodes 1 onward, how far each node angle is from the direction from base to drag
 * point. A total under pi/12 (15 degrees) counts as extended.
 */
private boolean spineIsFullyExtended() {
  int checkFromIndex = 0;
  int nodeCount = inkinSpine.numNodes;
  CGPoint touchCoords = inkinSpine.getDragCoords();
  double angToTouch = Math.atan2(touchCoords.y - inkinSpine.baseCoords.y,  touchCoords.x - inkinSpine.baseCoords.x);
  double totalOffset = 0;
  for (int n = checkFromIndex + 1; n < nodeCount; n++) {
    double nodeAngleToTouch = Globals.getAngleDiff(inkinSpine.getNodeAngle(n),  angToTouch);
    totalOffset += Math.abs(nodeAngleToTouch);
  }
  return Math.abs(totalOffset) < (Math.PI / 12);
}

public boolean isBeingPulledStraight() {
  return _isDragging && spineIsFullyExtended();
}

private double getTugDist() {
  return Math.abs(inkinSpine.getDragCoords().y - inkinSpine.baseCoords.y);
}

public double getRote() {
  return _rote;
}
public double getTugRote() {
  CustomArray<Vector2d> posNodes = inkinSpine.updatePositionNodes();
  return Globals.getAngleBetweenPoints(posNodes.get(_dragIndex).toPoint(), posNodes.get(_flapIndex).toPoint());
}
public double getTouchAngle() {
  CustomArray<Vector2d> posNodes = inkinSpine.updatePositionNodes();
  return Globals.getAngleBetweenPoints(getDragCoords(_rote), posNodes.get(_flapIndex).toPoint());
}

public double getTipAngle() {
  return Globals.getAngleBetweenPoints(inkinSpine.updatePositionNodes().get(_dragIndex).toPoint(), inkinSpine.baseCoords.toPoint());
}
public double getBaseRote() {
  // Halfway between the angles of nodes 0 and 1, taken along the shorter difference.
  return inkinSpine.getNodeAngle(0) + Globals.getAngleDiff(inkinSpine.getNodeAngle(1), inkinSpine.getNodeAngle(0)) / 2;
}
public BezierPath getRenderBezier() {
  BezierPath renderBez = inkinSpine.createRenderBezier();
  renderBez.setNormalizationDensity(3);
  return renderBez;
}

public void updateRenderBezier(double innerOffset, double outerOffset, double dragExtra) {
  inkinSpine.updateRenderBezier(innerOffset, outerOffset, dragExtra);
}



/**
 * The touch offset is the tip minus the touch, so the tracked coordinates start at the tip. The
 * drag then moves to the tip node with the stiffer 0.05 spring.
 */
public void setTouch(TouchTracker touch) {
  _touch = touch;
  _controlIndex = _dragIndex;
  _isDragging = true;
  CGPoint offset = Point2d.subtract(getTipPos(), _touch.getCoords());
  _touch.setOffset(offset.x, offset.y);
  inkinSpine.initDrag(touch.getCoords(), _dragIndex, false);
  inkinSpine.springFactor = _springFactorDrag;
  setMomentumDragDrag();
}
/**
 * The drag returns to the base on node 0 with the looser 0.03 spring.
 */
public void removeTouch(TouchTracker touch) {
  _touch = null;
  inkinSpine.initDrag(inkinSpine.baseCoords.toPoint(), _flapIndex, false);
  _controlIndex = _flapIndex;
  _isDragging = false;
  inkinSpine.springFactor = _springFactorLoose;
  setMomentumDragLoose();
}
public CGPoint getTipPos() {
  return inkinSpine.updatePositionNodes().get(_dragIndex).toPoint();
}

public void pushSpin(double vel) {
  _roteVel += vel;
}

/**
 * Debug polyline from (250, 180) at 0.3 scale through every node position.
 */
public void testRender(Graphics g) {
  double scl = 0.3;
  double ox = 250;
  double oy = 180;
  g.lineStyle(1, 0xffffff);
  g.moveTo(ox, oy);
  for (int n = 0; n < numNodes; n++) {
    Vector2d n_n = inkinSpine.updatePositionNodes().get(n);
    g.lineTo(n_n.x *  scl + ox,  n_n.y *  scl + oy);
  }
}

public boolean isDragging() {
  return _isDragging;
}
public TouchTracker getTouch() {
  return _touch;
}

public void setUnfoldProg(double prog) {
  // Blends between the initial 0.01 and the current mode's factor (0.05 dragging, 0.03 loose) by
  // prog.
  inkinSpine.springFactor = Globals.blendFloats(_springFactorInit,  (_isDragging ? _springFactorDrag : _springFactorLoose), prog);
}

public void setCompress(double prog) {
  // The weight is 1 - prog, so lowering prog moves toward the 0.1 spring and 0.5 motion drag.
  inkinSpine.springFactor = Globals.blendFloats((_isDragging ? _springFactorDrag : _springFactorLoose), _springFactorCompress, 1 - prog);
  inkinSpine.motionDrag = Globals.blendFloats(DEFAULT_MOTION_DRAG, COMPRESS_MOTION_DRAG, 1 - prog);
}

public TouchTracker getCurrTouch() {
  return _touch;
}

public void forceStraighten(double prog) {
  for (int n = 1; n < numNodes; n++) {
    // The blend weight is sqrt(1 - prog). For example, prog 0.75 gives 0.5 and prog 1 gives 0.
    // Node 0 is left untouched.
    inkinSpine.setNodeAngle(n, Globals.blendAngles(_baseAngle, inkinSpine.getNodeAngle(n), Math.sqrt(1 - prog)));
  }
}
}
