/*
 * Draws a tail hanging from a parade member as ten dark and light circles placed along a spine
 * that follows a chain of physics nodes. configForms must run first: it builds the circles inside
 * a depth container on the member's background and sets up a five-node chain and an empty Bezier
 * path. Each frame, updateRender pins the first two nodes near one of the parent's attach points
 * and rebuilds the spine from the node positions. It then steps the chain and places, squashes and
 * rotates every circle along the spine.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeDecoration;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeMember;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeChain;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeSystem;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class ParadeTail extends ParadeDecoration {

  /**
   * Number of circles; n / NUM_FORMS also drives their sizes, running from 0.0 to 0.9.
   */
  private static final int NUM_FORMS = 10;

  Shape traceShape;

  NodeChain nodeChain;
  BezierPath bezierSpine;
  DepthContainer renderShell;
  CustomArray<Shape> forms;


  public ParadeTail() {
    // Initialization runs here only for an exact ParadeTail, so a subclass is left to call the
    // initializer from its own constructor.
    if (getClass() == ParadeTail.class) {
      initializeParadeTail();
    }
  }

  protected void initializeParadeTail() {
    super.initializeParadeDecoration();
  }



  public void configForms(ParadeMember p, double scl, Palette pal) {
    forms = new CustomArray<Shape>();
    renderShell = new DepthContainer();

    p.addBgClip(renderShell);
    int lightColr = pal.getColor("light");
    int darkColr = pal.getColor("dark");

    for (int n = 0; n < NUM_FORMS; n++) {
      double formScl = 1 - Curves.easeIn(n / (double) NUM_FORMS);
      // Even indices take the dark color and odd ones the light color, so neighbouring circles
      // alternate.
      Shape form = Globals.makeCircle(130 * formScl, n%2 == 0 ? darkColr : lightColr);
      renderShell.addBgClip(form, 0);
      forms.push(form);
    }

    // Halves the node spacing: before the shift, the nodes sit at x = 0, -25, -150, -225 and -550.
    double mod = 0.5;

    nodeChain = new NodeChain();
    Node nodeA = nodeChain.addNodeToChain(0, 0, 60);
    Node nodeB = nodeChain.addNodeToChain(-50 * mod, 0, 60, nodeA);
    Node nodeC = nodeChain.addNodeToChain(-300 * mod, 0, 60, nodeB);
    Node nodeD = nodeChain.addNodeToChain(-450 * mod, 0, 60, nodeC);
    nodeChain.addNodeToChain(-1100 * mod, 0, 60, nodeD);
    // Moves the whole chain 1000 units left of its starting layout.
    nodeChain.shiftNodes(-1000, 0);
    nodeChain.setDefaultPhysics();
    nodeChain.setDefaultBendK(0.5);
    nodeChain.setDefaultGrav(2);
    nodeChain.setDefaultVelDrag(0.97);
    nodeChain.setDefaultVelDampen(0.97);
    nodeChain.setDefaultStretchK(0.75);
    nodeChain.setDefaultCompressK(0.1);
    // Only the fourth bound is finite (0); the other three are unbounded.
    nodeChain.setDefaultBounds(new Bounds(Double.NEGATIVE_INFINITY,Double.NEGATIVE_INFINITY,Double.POSITIVE_INFINITY,0));

    // The path is sized for the chain's node count and is filled from the node positions in
    // updateRender.
    bezierSpine = NodeSystem.getEmptyBezierPathForNumNodes(nodeChain.numNodes);

    traceShape = new Shape();
  }

  public void updateRender() {
    // Cancels the parent's offset so the shell draws in unshifted coordinates. The attach point
    // below adds the same offset back, so nodes and circles share one space.
    renderShell.setX(-_parent.getOffsetX());
    renderShell.setY(-_parent.getOffsetY());

    PointAnglePair attachPt = _parent.getAttachPointAtFrac(0, 0.675);
    CGPoint adjustedAttachPt = Point2d.getTempPoint(attachPt.pt.x + _parent.getOffsetX(), attachPt.pt.y + _parent.getOffsetY());
    // Pins node 0 at 5 units and node 1 at 50 units back from the attach point, along the attach
    // angle turned a quarter turn, so the chain starts as a fixed stub.
    nodeChain.getNode(0).setPin(Point2d.subtract(adjustedAttachPt,Point2d.makeWithLengthAndAng(5,attachPt.ang + Math.PI / 2)));
    nodeChain.getNode(1).setPin(Point2d.subtract(adjustedAttachPt,Point2d.makeWithLengthAndAng(50,attachPt.ang + Math.PI / 2)));

    // The spine is built before nodeChain.step(), so the circles show the node positions from
    // before this frame's step.
    NodeSystem.updateBezierPathFromNodeArrayWithEndCurls(bezierSpine, nodeChain.nodes, 0, 1);
    bezierSpine.initNormalize();

    // Every unpinned node, from index 2 on, gets a steady leftward velocity each frame before
    // stepping.
    for (int n = 2; n < nodeChain.numNodes; n++) {
      nodeChain.getNode(n).setVel(-0.5, 0);
    }

    nodeChain.step();
    int i = 0;
    // ll and formsLength hold the same count, and i always equals formIdx.
    int ll = forms.getLength();
    int formsLength = forms.getLength();
    for (int formIdx=0; formIdx < formsLength; formIdx++) {
      Shape form = forms.get(formIdx);
      double baseFrac = i / (double) (ll - 1);
      // Blends the linear fraction with an eased one, then scales by 0.97 and adds 0.02. A blend
      // in 0..1 therefore lands in 0.02..0.99: baseFrac 0 gives 0.02, and baseFrac 1 gives 0.99.
      double frac = Globals.blendFloats(baseFrac, Curves.easeOut(baseFrac), 0.667) * 0.97 + 0.02;
      PointAnglePair ptAng = bezierSpine.getNormalizedPointAndAngleAtFrac(frac);
      form.setX(ptAng.pt.x);
      form.setY(ptAng.pt.y);
      // The 0.75 x-scale turns each circle into an ellipse, and the rotation lines it up with the
      // spine's tangent.
      form.setScaleX(0.75);
      form.setRotation(Globals.radToDegree(ptAng.ang));

      i++;
    }
  }

}
