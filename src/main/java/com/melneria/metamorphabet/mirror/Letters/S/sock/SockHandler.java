/*
 * Runs the two-sock stage of the S letter: a spring node chain shaped from the "S_stem" path,
 * extended at both ends, drives a Bezier spine along which two Sock objects and a StemRender are
 * drawn. A touch on the stem picks a sock by which half of the spine was hit, releases that sock
 * and unpins its end of the chain, and later step calls shorten and curl that end as the sock's
 * flow progresses. Once a sock's flow completes, its chain end is moved by hand toward a short
 * final length, and after both socks reach full post-complete progress a 20-step counter slides
 * the spine's midpoint to its true half length. step advances physics and sock state; updateRender
 * rebuilds the spine from the nodes before drawing socks and stem, so it should follow step each
 * frame.
 */
package com.melneria.metamorphabet.mirror.Letters.S.sock;

import com.melneria.metamorphabet.custom.BoolArray;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.S.$_S;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeChain;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeConnector;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeSystem;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchResponse;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.TouchVector;

public class SockHandler extends ThreeDeePart {

  /**
   * Chain node index that splits the spine into halves: touches before it release sock 1, touches
   * at or after it release sock 0, and updateRender starts its midpoint here.
   */
  final int MID_INDEX = 7;
  
  private static final boolean DO_TRACE = true;
  
  private TouchHandler _touchHandler;
  private CoordTranslator3DRoteZPlane _touchTranslator;
  /**
   * Set once both socks' flows are complete; from then on the stem is hidden and its touch handler
   * is off.
   */
  private boolean _stemComplete;
  private ProgCounter _finalAlignCounter;

  CustomArray<Sock> socks;
  private BoolArray stemAdjusted;
	private NodeChain sockFlowSkeleton;
  private CustomArray<? extends Vector2d> flowNodes;
  private BezierPath sockFlowBezier;

  private NodeConnector firstConnector;
  private NodeConnector lastConnector;
  private CustomArray<NodeConnector> anchorConnectors;
  CustomArray<Node> pinNodes;

	private Shape sockRenderLayerFore;
  private Shape sockRenderLayerAft;
  private StemRender stemRender;
  
  /**
   * Rest lengths of the last and first end connectors, captured after the chain is built, in sock
   * order 0 then 1.
   */
  private FloatArray origConnectorDist;
  /**
   * Scales the chain's total node speed into the level passed to the tug sound.
   */
  private final double SOCK_TUG_SFACTOR = 0.1;
  
  /**
   * Rest length of the two extension connectors; also the distance at which makeStemModel places
   * the added end nodes.
   */
  private double endExt;
  /**
   * Amount added to endExt as a sock's flow progresses, so its end connector goes from 1200 toward
   * 1100.
   */
  private double endRetract;
  /**
   * Rest length an end connector approaches after its sock completes.
   */
  private double finalTipExt;
  private double nodeVelDrag;
  
  private Shape traceLayer;

  public SockHandler () { }
  /**
   * Initialization runs here only for an exact SockHandler, so a subclass must call
   * initializeSockHandler itself.
   */
  public SockHandler (ThreeDeePoint aPt, double initLength, double endLength, int numSegs, int numDiscPts, double letterThickness, int frontColr, int sideColr, int numStripes, IntArray stripeColors, int sockInnerColr) {
    super();
    if (this.getClass() == SockHandler.class) { initializeSockHandler(aPt, initLength, endLength, numSegs, numDiscPts, letterThickness, frontColr, sideColr, numStripes, stripeColors, sockInnerColr); }
  }
  protected void initializeSockHandler(ThreeDeePoint aPt, double initLength, double endLength, int numSegs, int numDiscPts, double letterThickness, int frontColr, int sideColr, int numStripes, IntArray stripeColors, int sockInnerColr) {
    super.initializeThreeDeePart(aPt);
    
    DepthContainer depthContainer = new DepthContainer();
    stemAdjusted = new BoolArray(false, false);
    
    _touchTranslator = new CoordTranslator3DRoteZPlane(anchorPoint);
    
    BezierPath stemPath = DataManager.getBezierPath("S_stem", "top");
    // Flips the stem path vertically before it becomes the chain, so node y values are negated.
    stemPath.scalePointsY(-1);
		sockFlowSkeleton = makeStemModel(stemPath);
		// The chain gets its own touch setup for dragging nodes, separate from _touchHandler,
		// which only listens on the stem render to start a sock.
		sockFlowSkeleton.configTouch(this, TouchInterface.fromDispObj(this), _touchTranslator);
    sockRenderLayerAft = new Shape();
    sockRenderLayerFore = new Shape();
    
    stemRender = new StemRender(anchorPoint, 900, 95, letterThickness, frontColr, sideColr);
    
    flowNodes = sockFlowSkeleton.nodes;
    // Two extra slots beyond the node count, filled by the straight-ends update in updateRender
    // and forceUpdateBezierSpineAndTouchTransform.
    sockFlowBezier = NodeSystem.getEmptyBezierPathForNumNodes(flowNodes.getLength() + 2);
    
    // upper sock takes the stripe colors in reverse order
    IntArray stripeColorsUpperSock = new IntArray();
    int stripeColorCount = stripeColors.getLength();
    for (int colorIdx = 0; colorIdx < stripeColorCount; colorIdx++) {
      int colr = stripeColors.get(colorIdx);
      // Inserting each color at index 0 reverses the order: colors a, b, c become c, b, a.
      stripeColorsUpperSock.splice(0, 0, colr);
    }
    
    // Sock 0 gets the colors as given with the flag set to true; sock 1 gets the reversed colors
    // with it false.
    socks = new CustomArray<Sock>(new Sock[] {
      new Sock(anchorPoint, initLength, endLength, numSegs, numDiscPts, numStripes, 0, stripeColors, sockInnerColr, true),
      new Sock(anchorPoint, initLength, endLength, numSegs, numDiscPts, numStripes, 0, stripeColorsUpperSock, sockInnerColr, false)
    });
    
    // Clip order places the stem between the aft and fore sock layers.
    addFgClip(sockRenderLayerAft);
    
    addFgClip(stemRender);
    
    addFgClip(sockRenderLayerFore);
    
    traceLayer = new Shape();
    if (DO_TRACE) {
      addFgClip(traceLayer);
    }
    
    // Touches land on stemRender and are mapped through the same z-plane translator used by the
    // chain; onTouch starts a sock.
    _touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(stemRender), new Invoker(this, "onTouch", false, 1), new Invoker(this, "onTouchRelease", false, 1));
    _touchHandler.setReserve(false);
    _touchHandler.setPickup(false);
    _touchHandler.setSticky(false);
    _touchHandler.setTranslator(_touchTranslator);

    _finalAlignCounter = new ProgCounter(20);
    
    updateDepths();
  }
  
  /**
   * The translator is refreshed only when activating, since a stale transform would map touches
   * wrongly.
   */
  public void setTouchActive(boolean boo, ThreeDeeTransform trans) {
    _touchHandler.setActive(boo, true);
    sockFlowSkeleton.setTouchActive(boo, true);
    if (boo) {
      _touchTranslator.updateTransform(trans);
    }
  }
  
  public TouchResponse getTouchResponse() {
    return _touchHandler.getTouchResponse();
  }
  /**
   * Reports the drag on the node chain rather than the stem touch, or null when nothing is
   * dragging.
   */
  public TouchVector getCurrTouch() {
    TouchTracker currTracker = sockFlowSkeleton.getTouchHandler().getCurrTracker();
    return (currTracker != null ? currTracker.getTouchVector() : null);
  }
  
  /**
   * Lets a caller sync the spine and touch mapping before the first step, for example before
   * forcing a sock on.
   */
  public void forceUpdateBezierSpineAndTouchTransform(ThreeDeeTransform trans) {
    customLocate(trans);
    _touchTranslator.updateTransform(trans);
    NodeSystem.updateBezierPathFromNodeArrayWithStraightEnds(sockFlowBezier, flowNodes);
  }
  public void forceActivateSockWithScreenCoords(CGPoint coords) {
    forceActivateSockWithTouchCoords(_touchTranslator.translateCoords(coords));
  }
  public void forceActivateSockWithTouchCoords(CGPoint coords) {
    // The touch is projected to a fraction along the spine and compared with the fraction at
    // MID_INDEX; a point before it starts sock 1, otherwise sock 0.
    double touchFrac = BezierUtil.getClosestFracToCoords(sockFlowBezier, coords, 5, MID_INDEX);
    double midFrac = sockFlowBezier.getFracAtIndex(MID_INDEX);
    if (touchFrac < midFrac) {
      onSockFlowInit(1);
    } else {
      onSockFlowInit(0);
    }
  }
  
  public void onTouch(TouchTracker touch) {
    forceActivateSockWithTouchCoords(touch.getCoords());
  }
  private void onTouchRelease(TouchTracker touch) {
    
  }
  
  private NodeChain makeStemModel(BezierPath stemPath) {
    // Sets the tuning fields as a side effect; step and setSockPostComplete rely on them being set
    // here during construction.
    NodeChain nodeChain = NodeChain.makeFromBezierPath(stemPath);
    int nNodes = nodeChain.numNodes;
    endExt = 1200;
    finalTipExt = 135;
    endRetract = -100;
    nodeVelDrag = 0.9;
		CGPoint endPtA = nodeChain.getNode(nNodes - 1).toPoint();
		// Direction from the last two nodes turned by PI/6; the new end node goes 1200 units out
		// along it.
		double endAngA = Globals.getAngleBetweenPoints(endPtA, nodeChain.getNode(nNodes - 2).toPoint()) + Math.PI / 6;
    nodeChain.addNodeToEndOfChain(endPtA.x + endExt * Math.cos(endAngA), endPtA.y + endExt * Math.sin(endAngA), 0);
		CGPoint endPtB = nodeChain.getNode(0).toPoint();
		// Same extension at the start, measured from nodes 0 and 1 after the end node has already
		// been added.
		double endAngB = Globals.getAngleBetweenPoints(endPtB, nodeChain.getNode(1).toPoint()) + Math.PI / 6;
    nodeChain.insertNodeAtStartOfChain(endPtB.x + endExt * Math.cos(endAngB), endPtB.y + endExt * Math.sin(endAngB), 0);
    // Both new ends start pinned; onSockFlowInit releases one when its sock starts.
    nodeChain.getFirstNode().pinToCurrentPosition();
    nodeChain.getLastNode().pinToCurrentPosition();
    nodeChain.setDefaultPhysics();
    nodeChain.setDefaultVelDrag(nodeVelDrag);
    nodeChain.setDampenInternalVelocity(true);
    nodeChain.setDefaultVelDampen(0.9);
    nodeChain.setDefaultBendK(5);
    nodeChain.setDefaultCompressK(0.25);
    nodeChain.setDefaultStretchK(0.5);
    nodeChain.setDefaultGrav(0);
    nodeChain.setDefaultMaxDragVel(3);
    nodeChain.fuseCurlAngles();
    CustomArray<NodeConnector> connectors = nodeChain.connectors;
    // These connectors join the added end nodes to the chain, so changing their baseDist pulls
    // each end in or out.
    firstConnector = connectors.get(0);
    lastConnector = connectors.get(connectors.getLength() - 1);
    anchorConnectors = new CustomArray<NodeConnector>();
    pinNodes = new CustomArray<Node>();
    // Every node except the two pinned ends gets a pinned twin it is tied to, holding the S shape
    // while the ends move.
    for (int n = 1; n < nodeChain.numNodes - 1; n++) {
      anchorConnectors.push(anchorNode(nodeChain, n));
		}
    origConnectorDist = new FloatArray(lastConnector.baseDist, firstConnector.baseDist);
    return nodeChain;
	}
  private NodeConnector anchorNode(NodeChain nodeChain, int i) {
		Node node = nodeChain.getNode(i);
		// A pinned, untouchable copy at the node's current position, so the connector's rest point
		// is the node's starting location.
		Node pinNode = new Node(node.x, node.y, 0, 0, 1, 1, 1);
		pinNode.allowTouch = false;
		pinNode.pinToCurrentPosition();
    pinNodes.push(pinNode);
		return new NodeConnector(pinNode, node, 0, 0.05, 1, 0);
	}
  
  public double getMaxCompleteProg() {
    // Largest post-complete progress of the two socks.
    return Globals.max(socks.get(0).getPostCompleteProg(), socks.get(1).getPostCompleteProg());
  }
  
  public void step() {
    int i = 0;
    int socksCount = socks.getLength();
    for (int sockIdx = 0; sockIdx < socksCount; sockIdx++) {
      Sock sock = socks.get(sockIdx);
      boolean wasPostComplete = sock.isPostComplete();
      // Looks up the partner so a sock's step flag is true only when both flows are complete and
      // the chain is being dragged.
      Sock otherSock = socks.get(1 - socks.indexOf(sock));
      sock.step(sock.flowComplete() && otherSock.flowComplete() && sockFlowSkeleton.getIsDragging());
      if (sock.flowComplete()) {
        // wasPostComplete is read before sock.step, so the end is moved by hand only while the
        // sock was not yet post-complete when this step began.
        if (!wasPostComplete) {
          setSockPostComplete(i, sock.getPostCompleteProg());
        }
      } else {
        NodeConnector connector;
        // Index 1 drives the first connector and first node, index 0 the last, matching which pin
        // onSockFlowInit releases.
        if (i == 1) {
          connector = firstConnector;
        } else {
          connector = lastConnector;
        }
        // With eased progress e from 0 to 1, the rest length goes from 1200 to 1100, and the curl
        // below from 0 to -PI/8.
        connector.baseDist = endExt + endRetract * Curves.easeOut(sock.getRawFlowProg());
        double curlAng = -Math.PI / 8 * Curves.easeOut(sock.getRawFlowProg());
        Node finalNode;
        if (i == 1) {
          finalNode = sockFlowSkeleton.getFirstNode();
        } else {
          finalNode = sockFlowSkeleton.getLastNode();
        }
        // The node next to the free end, index 1 for sock 1 or numNodes - 2 for sock 0, takes the
        // curl.
        Node curlNodeA = sockFlowSkeleton.getNode((i == 0 ? sockFlowSkeleton.numNodes - 2 : 1));
        curlNodeA.setBaseCurl(curlAng);
        // The end node starts with zero drag and blends up to nodeVelDrag as the flow progresses.
        finalNode.velDrag = Globals.blendFloats(0, nodeVelDrag, Curves.scurve(sock.getRawFlowProg()));
      }
      i++;
    }
    
    // Anchor connectors are stepped after the chain so the interior nodes are pulled back toward
    // their pinned twins.
    sockFlowSkeleton.step();
    int anchorCount = anchorConnectors.getLength();
    for (int anchorIdx = 0; anchorIdx < anchorCount; anchorIdx++) {
      NodeConnector connector = anchorConnectors.get(anchorIdx);
      connector.step();
    }
    
    double tVelMag = Point2d.getMag(sockFlowSkeleton.getTotalVel());
    
    Globals.rollingSoundWithThreshold("sock.tug", SOCK_TUG_SFACTOR * tVelMag, 0.01);
    
    if (socks.get(0).flowComplete() && !stemAdjusted.get(0)) {
      adjustStemOnSockComplete(0);
    }
    if (socks.get(1).flowComplete() && !stemAdjusted.get(1)) {
      adjustStemOnSockComplete(1);
    }
    
    // The final alignment counter runs only once both socks report post-complete progress of
    // exactly 1.
    if ((socks.get(0).getPostCompleteProg() == 1) && (socks.get(1).getPostCompleteProg() == 1)) {
      _finalAlignCounter.step();
    }
    
    // Runs once: after both flows are complete, stem touch is turned off and the stem is hidden.
    if (socks.get(0).flowComplete() && socks.get(1).flowComplete() && !_stemComplete) {
      _stemComplete = true;
      _touchHandler.setActive(false);
      stemRender.setVisible(false);
    }
  }
  
  private void setSockPostComplete(int i, double prog) {
    NodeConnector connector;
    if (i == 1) {
      connector = firstConnector;
    } else {
      connector = lastConnector;
    }
    // Rest length blends from endExt + endRetract (1100) toward finalTipExt (135) as eased
    // progress goes from 0 to 1.
    double newDist = Globals.blendFloats(endExt + endRetract, finalTipExt, Curves.easeOut(prog));
    connector.baseDist = newDist;
    Node firstNode;
    if (i == 1) {
      firstNode = sockFlowSkeleton.getFirstNode();
    } else {
      firstNode = sockFlowSkeleton.getLastNode();
    }
    Node bendPartner = firstNode.getBendPartner(i);
    double finalNodeAng = Globals.getAngleBetweenPoints(firstNode.toPoint(), bendPartner.toPoint());
    // The end node is placed newDist from its bend partner along the angle the two nodes already
    // form, so the tip keeps its direction while the length changes.
    CGPoint newPos = Point2d.getTempPoint(bendPartner.x + Math.cos(finalNodeAng) * newDist, bendPartner.y + Math.sin(finalNodeAng) * newDist);
    // Velocity is cleared because position is set by hand here rather than by the physics.
    firstNode.setVel(0, 0);
    firstNode.x = newPos.x;
    firstNode.y = newPos.y;
  }
  
  private void onSockFlowInit(int i) {
    Sock sock = socks.get(i);
    sock.releaseFromStart();
    Globals.fireSound("sock.intro");
    // Unpins the chain end that belongs to this sock: last node for sock 0, first node for sock 1.
    if (i == 0) {
      sockFlowSkeleton.getLastNode().releasePin();
    } else {
      sockFlowSkeleton.getFirstNode().releasePin();
    }
  }
  
  private void adjustStemOnSockComplete(int i) {
    stemAdjusted.set(i, true);
  }
  
  public void updateRender(ThreeDeeTransform trans) {
    // Rebuilt from the current nodes and normalized before any distance lookups below.
    NodeSystem.updateBezierPathFromNodeArrayWithStraightEnds(sockFlowBezier, flowNodes);
    sockFlowBezier.initNormalize();
    
    double totalDist = sockFlowBezier.getTotalDistance();
    
    // As the alignment counter goes from 0 to 1, the midpoint slides from the distance at
    // MID_INDEX to half of the spine's length.
    double midDist = Globals.blendFloats(sockFlowBezier.getDistAtIndex(MID_INDEX), totalDist / 2, Curves.scurve(_finalAlignCounter.getProg()));
    
    _touchTranslator.updateTransform(trans);
    customLocate(trans);
    sockRenderLayerFore.graphics.clear();
    sockRenderLayerAft.graphics.clear();
    for (int n = 0; n < 2; n++) {
      // Draws sock 1 first, then sock 0; only sock 1 routes its second clip to the aft layer.
      Sock sock = socks.get(1 - n);
      
      sock.customLocate(trans);
      sock.updateRender(sockRenderLayerFore, ((n == 0 ) ? sockRenderLayerAft : sockRenderLayerFore), sockRenderLayerAft, trans, sockFlowBezier, totalDist, midDist);
    }
    if (!_stemComplete) {
      Sock sockA = socks.get(0);
      // Each sock reports how close its nearest edge comes to the midpoint, which the stem render
      // uses to draw only the part between them.
      double distA = sockA.getDistOfNearestEdgeToCenter(totalDist, midDist);
      Sock sockB = socks.get(1);
      double distB = sockB.getDistOfNearestEdgeToCenter(totalDist, midDist);
      stemRender.customLocate(trans);
      stemRender.updateRender(sockFlowBezier, midDist, distA, distB, trans);
    }
  }
  
  private void traceBezSeg(BezierPath bezSeg) {
    // Debug drawing goes to the letter's shared trace layer.
    Graphics g = $_S.traceLayer.graphics;
    g.lineStyle(1, 0xFFFFFF);
    bezSeg.render(g, 1000);
    g.lineStyle();
  }
  private void traceNodes3d(ThreeDeeTransform trans) {
    Graphics g = $_S.traceLayer.graphics;
    g.clear();
    ThreeDeePoint tracePt = new ThreeDeePoint(anchorPoint);
    int flowCount = flowNodes.getLength();
    for (int flowIdx = 0; flowIdx < flowCount; flowIdx++) {
      Vector2d node = flowNodes.get(flowIdx);
      tracePt.x = node.x;
      // Chain nodes lie in the x–z plane, so node y maps to z before projection.
      tracePt.z = node.y; 
      tracePt.customLocate(trans);
      g.beginFill(0xFFFFFF);
      g.drawCircle(tracePt.vx, tracePt.vy, 5);
    }
    CustomArray<NodeConnector> connectorArray = sockFlowSkeleton.connectors;
    int connectorCount = connectorArray.getLength();
    for (int connIdx = 0; connIdx < connectorCount; connIdx++) {
      NodeConnector connector = connectorArray.get(connIdx);
      int i = 0;
      // Draws each connector as a line from its first attached node to its second.
      CustomArray<Vector2d> attachedNodes = new CustomArray<Vector2d>(new Vector2d[] { connector.getAttachedNode(0), connector.getAttachedNode(1)});
      int attachedCount = attachedNodes.getLength();
      for (int attachIdx = 0; attachIdx < attachedCount; attachIdx++) {
        Vector2d node = attachedNodes.get(attachIdx);
        tracePt.x = node.x;
        tracePt.z = node.y;
        tracePt.customLocate(trans);
        if (i != 0) {
          g.lineStyle(1, 0xFFFFFF);
          g.lineTo(tracePt.vx, tracePt.vy);
        } else {
          g.moveTo(tracePt.vx, tracePt.vy);
        }
        i++;
      }
    }
    g.endFill();
  }
  
  public NodeChain getNodeChain() {
    return sockFlowSkeleton;
  }
  
  public boolean bothSocksComplete() {
    // True only when both socks are totally complete and the final alignment counter has finished.
    return (socks.get(0).totallyComplete() && socks.get(1).totallyComplete() && _finalAlignCounter.getIsComplete());
  }

}
