/*
 * Simulates a tassel as a short spring chain of physics nodes, plus a bell that swings like a
 * damped pendulum driven by the chain end's motion. The chain runs anchor → two light nodes → hub.
 * Each step pins the anchor to the given position after the web moves and records the anchor's
 * velocity from the simulation. It then turns the hub's displacement into swing acceleration and
 * plays a bell sound when that acceleration changes sign. Touch handling needs setHitForm first,
 * because both the bell midpoint and brush hits go through the bell handler.
 */
package com.melneria.metamorphabet.mirror.Letters.T.danglers.tassel;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeWeb;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class TasselModel {

  public NodeWeb nodeWeb;

  /**
   * Anchor, two dangle nodes and hub, in chain order, so the last entry is the hub.
   */
  private CustomArray<Node> _dangleNodes;
  private Node anchorNode;

  /**
   * Velocity the simulation gave the anchor in the latest step, read before the anchor is pinned.
   */
  private CGPoint anchorVel;

  /**
   * Hub position from the previous step. It is first set by reset.
   */
  private CGPoint bellCoords;
  private double bellSwingAng;
  private double bellSwingVel;
  private TasselBellHandler _hitObject;

  private double _attachFrac;

  public double SCL;

  private int lastAccelDir;

  private CGPoint bellOrient;

  private static final double TASSEL_DEFAULT_VEL_DRAG = .975;

  public TasselModel() {}

  public TasselModel(double sclVal, double attachFrac) {
    if (getClass() == TasselModel.class) {
      initializeTasselModel(sclVal, attachFrac);
    }
  }

  protected void initializeTasselModel(double sclVal, double attachFrac) {
    nodeWeb = new NodeWeb();
    // With sclVal 1 the structure is half size, and the physics defaults below scale with it.
    SCL = .5 * sclVal;
    _attachFrac = attachFrac;

    int numDangleNodes = 2;
    double dangleDist = 300;

    _dangleNodes = new CustomArray<Node>();

    anchorNode = nodeWeb.addNodeToWeb(0, 100, 0);
    Node topNode = anchorNode;
    _dangleNodes.push(topNode);

    Node dangleNode = topNode;
    for (int n = 0; n < numDangleNodes; n ++) {
      // Evenly spaced by thirds of dangleDist and each linked to the previous node: 100 and 200
      // below the anchor before scaling, with the hub at 300.
      dangleNode = nodeWeb.addNodeToWeb(0, topNode.y + ((double) (n + 1) / 3) * dangleDist, 0, new CustomArray<Node>(new Node[]{dangleNode}));
      _dangleNodes.push(dangleNode);
      dangleNode.weight = .2;
    }
    Node hubNode = nodeWeb.addNodeToWeb(0, topNode.y + dangleDist, 0, new CustomArray<Node>(new Node[]{ dangleNode }));
    _dangleNodes.push(hubNode);

    nodeWeb.scaleStructure(SCL);
    nodeWeb.setDefaultPhysics();
    nodeWeb.setDefaultCompressK(0);
    nodeWeb.setDefaultMaxDragVel(10 * SCL);
    nodeWeb.setDefaultGrav(.5 * SCL);
    nodeWeb.setDefaultStretchK(.5 * SCL);

    CustomArray<Node> nodes = nodeWeb.nodes;
    Node node;
    int count = nodes.getLength();
    for (int i = 0; i < count; i++) {
      node = nodes.get(i);
      node.snapToCenter = true;
    }

    anchorVel = Point2d.match(anchorVel, Point2d.getTempPoint());
    bellSwingVel = 0;
    // The rest angle. Gravity torque is zero at ±π/2.
    bellSwingAng = -Math.PI / 2;
    lastAccelDir = 0;
  }

  public void step(double posX, double posY) {
    nodeWeb.step();
    // The anchor's simulated velocity is stored before the node is forced back to the given
    // position with zero velocity.
    anchorVel = Point2d.match(anchorVel, Point2d.copy(anchorNode.getVel()));
    anchorNode.setPos(posX, posY);
    anchorNode.setVel(0, 0);

    CGPoint newBellCoords = _dangleNodes.get(_dangleNodes.getLength() - 1).toPoint(); //if this ever changes, need to do something different

    //accelerate bell
    CGPoint bellVel = Point2d.subtract(newBellCoords, bellCoords);
    // The hub's motion since the last step is projected onto the swing direction and scaled by
    // 1/80. At angle −π/2, a move of 8 in x gives 0.1.
    double swingAccel = -bellVel.x / 80 * Math.sin(bellSwingAng) + bellVel.y / 80 * Math.cos(bellSwingAng);
    // Pulls the bell toward ±π/2. The 0.85 factor below damps the swing each step.
    swingAccel += -.075 * Math.cos(bellSwingAng);
    bellSwingVel += swingAccel;
    bellSwingVel *= .85;
    bellSwingAng += bellSwingVel;

    bellCoords = Point2d.match(bellCoords, newBellCoords);

    // Fires when the acceleration changes sign or is zero, and on the first step while
    // lastAccelDir is 0. Volume is |accel| × 10 through zeroToOne, scaled by a random 0.25–1.
    if (lastAccelDir * swingAccel <= 0) {
      lastAccelDir = swingAccel < 0 ? -1 : 1;
      Globals.fireSoundWithVolAndThreshold("tassels.bell", Globals.zeroToOne(Math.abs(swingAccel) * 10) * (.25 + .75 * Math.random()), .011);
    }
  }


  public CustomArray<Node> getDangleNodes() {
    return _dangleNodes;
  }
  /**
   * Returns the anchor velocity stored by step.
   */
  public CGPoint getAnchorNodeForce() {
    return anchorVel;
  }
  public CGPoint getBellCoords() {
    return bellCoords;
  }
  /**
   * Returns the swing angle in radians, not a point.
   */
  public double getBellOrient() {
    return bellSwingAng;
  }
  public double getAttachFrac() {
    return _attachFrac;
  }
  public void reset(double posX, double posY) {
    bellCoords = Point2d.match(bellCoords, Point2d.getTempPoint(posX, posY));
    Node node;
    int i = 0;
    CustomArray<Node> nodes = nodeWeb.nodes;
    int count = nodes.getLength();
    for (int n = 0; n < count; n++) {
      node = nodes.get(n);
      // Every node goes to the same x, offset by 0.1 per index in y with y-velocity equal to its
      // index, so no two nodes coincide.
      node.setPos(posX, posY + i * .1);
      node.setVel(0, i * 1);
      i++;
    }
  }
  public void setLoosen(double growScl) {}
  public double getScale() {
    return SCL;
  }

  //touch behavior
  public void beginTouch(TouchTracker touch) {
    nodeWeb.onTouchBegin(touch);
  }
  public void releaseTouch(TouchTracker touch) {
    nodeWeb.onTouchRelease(touch);
  }
  public double distToTouch(CGPoint coords) {
    return Point2d.distanceBetween(getBellMidPoint(), coords);
  }
  private CGPoint getBellMidPoint() {
    // Half the bell's length from the last node, opposite the swing angle.
    return Point2d.add(nodeWeb.getNode(nodeWeb.numNodes - 1).toPoint(),
            Point2d.makeWithLengthAndAng(getBellHandler().totalLength / 2, bellSwingAng + Math.PI));
  }
  public void onBrushTouch(CGPoint touchCoords, CGPoint touchVel, double touchThresh) {
    CGPoint globalCoords = _hitObject.form.localToGlobal(touchCoords);
    boolean isDirectHit = _hitObject.form.hitTestPoint(globalCoords.x, globalCoords.y, true);
    CGPoint bellPt = getBellMidPoint();

    Node endNode = nodeWeb.getNode(nodeWeb.numNodes - 1);
    CGPoint diff = Point2d.subtract(bellPt, touchCoords);
    if (isDirectHit || Point2d.getMag(diff) < touchThresh) {
      // Full strength on a direct hit. Otherwise strength falls with distance: at 0.75 of
      // touchThresh, d is 0.5, giving a blend of 0.25 toward the touch velocity.
      double d = isDirectHit ? 1 : Math.sqrt(1 - Point2d.getMag(diff) / touchThresh);
      CGPoint newVel = Point2d.blend(endNode.getVel(), touchVel, .5 * d);
      // A touch can only speed the end node up, never slow it.
      if (Point2d.getMag(newVel) > Point2d.getMag(endNode.getVel())) {
        endNode.setVel(newVel.x, newVel.y);
      }
    }
  }

  public TasselBellHandler getBellHandler() {
    return _hitObject;
  }
  public void setHitForm(TasselBellHandler bellForm) {
    _hitObject = bellForm;
  }
}
