/*
 * Builds a branching tree from a group of Bezier paths and backs it with a spring-node physics
 * web. Construction links each path to the paths that start at its end, forming parent and child
 * BranchModels, and gives each branch a tip node connected to its parent's node. It then ties
 * every non-root node to a pinned twin by a soft connector, so pulled nodes are drawn back toward
 * where they began. After setup, configGrowth must run before setGrowth, and each step advances
 * the physics before stepping the branch hierarchy.
 */
package com.melneria.metamorphabet.mirror.Letters.T.tree;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeConnector;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeSystem;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeWeb;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class TreeModel {
	private CustomArray<BranchModel> _branchModels;
	private CGPoint basePt;
	private double _growth;
	private double _maxLength;
	/**
	 * Depth limit for the fraction mapping: a branch at depth g spans g/5 to (g+1)/5, and its
	 * thickness follows the s-curve of those fractions.
	 */
	private static final int MAX_GEN = 5;
	private BranchModel _baseBranch;
	NodeWeb nodeTree;
	private double _baseThickness;
	private double _tipThickness;
	public final boolean TREE_IS_DRAGGABLE  = true;
	private final double DEFAULT_DRAG = 0.8;
	/**
	 * Velocity drag that pinTipOfBranch gives to a tip node.
	 */
	private final double TIP_DRAG = 0.8;
	
	public TreeModel() {}
	public TreeModel(BezierGroup branchMap, CGPoint rootCoords, double baseThickness, DisplayObject touchObj) {
		if (getClass() == TreeModel.class) {
			initializeTreeModel(branchMap, rootCoords, baseThickness, touchObj);
		}
	}
	protected void initializeTreeModel(BezierGroup branchMap, CGPoint rootCoords, double baseThickness, DisplayObject touchObj) {
		_growth = 0;
		
		// addToTree splices paths out of the group it searches, so it is given workMap, the clone.
		BezierGroup workMap = branchMap.cloneThis();
		_tipThickness = 16;
		_branchModels = new CustomArray<>();
		_baseThickness = baseThickness;
		basePt = Point2d.match(basePt, rootCoords);
		
		nodeTree = new NodeWeb();
		Node baseNode = nodeTree.addNodeToWeb(rootCoords.x, rootCoords.y, 0);
		_baseBranch = addToTree(0, 0, rootCoords, workMap, 50, baseNode);
		// The root node is pinned, so the whole web hangs from a fixed point.
		baseNode.pinToCurrentPosition();
		nodeTree.setDefaultPhysics();
		nodeTree.setDefaultGrav(0);
		nodeTree.setDefaultVelDrag(DEFAULT_DRAG);
		
		// anchor every node to a pinned copy of itself with a soft connector
		int numNodes = nodeTree.numNodes;
		for (int n = 1; n < numNodes; n ++) {
			Node node = nodeTree.nodes.get(n);
			Node newNode = nodeTree.addNodeToWeb(node.x, node.y, 0, new CustomArray<Node>(new Node[] {node}));
			NodeConnector pinConnector = NodeSystem.getConnectorBetween(nodeTree, node, newNode);
			// A stretch constant of 0.25 keeps the pull back toward the rest position soft,
			// against 5 in strengthenConnector.
			pinConnector.stretchK = 0.25;
			newNode.pinToCurrentPosition();
		}
		
		// These four labels must exist in the map, since getBranchWithLabel returns null for a
		// missing one; their base nodes stay fixed until unlockBaseNodes releases them.
		getBranchWithLabel("c").getBaseNode().pinToCurrentPosition();
		getBranchWithLabel("z").getBaseNode().pinToCurrentPosition();
		getBranchWithLabel("i").getBaseNode().pinToCurrentPosition();
		getBranchWithLabel("h").getBaseNode().pinToCurrentPosition();
	}
	/**
	 * Searching backward, takes the first path whose label has no underscore and whose first point
	 * lies within 5 units of rootCoords. It removes that path, builds its node and BranchModel,
	 * and recurses from the path's end until no more paths start there. Returns the model, or null
	 * when nothing matches, so repeated calls at one point return each child in turn.
	 */
	private BranchModel addToTree(int genCount, double parentTipAngle, CGPoint rootCoords, BezierGroup branchMap, double baseHandleLength, Node pNode) {
		int ll = branchMap.numPaths();
		CustomArray<BezierPath> paths = branchMap.getPaths();
		for (int n = ll - 1; n >= 0; n --) {
			BezierPath branchPath = paths.get(n);
			String pathName = branchPath.label;
			CustomArray<String> splitPath = Globals.splitString(pathName, "_");
			if (splitPath.getLength() == 1) {
				BezierPathPoint basePt = branchPath.getPoint(0);
				
				if (Point2d.distanceBetween(basePt.toPoint(), rootCoords) < 5) {
					// Removing the path keeps any later search, from this point or another, from
					// matching it again.
					paths.splice(n, 1);
					
					CGPoint endCoords = branchPath.getPoint(branchPath.numPoints - 1).toPoint();
					BezierPath pathCopy = branchPath.cloneThis();
					Node node = nodeTree.addNodeToWeb(endCoords.x, endCoords.y, 0, new CustomArray<Node>(new Node[] {pNode}));
					pathCopy.zeroPoints();
					
					// A start within π/8 of the parent's tip direction is set to exactly that
					// direction; sharper forks keep their own angle.
					if (Math.abs(Globals.getAngleDiff(parentTipAngle, pathCopy.getPoint(0).getHandleAngle(1))) < Math.PI / 8) {
						pathCopy.getPoint(0).setBezierAngle(parentTipAngle);
					}
					double tipAngle = pathCopy.getLastPoint().getHandleAngle(1);
					double tipLength = pathCopy.getLastPoint().getHandleLength(0);
					
					// Example: depth 1 spans 0.2 to 0.4, and its thickness runs between the
					// base-to-16 blends at scurve(0.2) and scurve(0.4).
					double progA = Curves.scurve(genCount / (double)MAX_GEN);
					double progB = Curves.scurve((genCount + 1) / (double)MAX_GEN);
					double initThickness = Globals.blendFloats(_baseThickness, _tipThickness, progA);
					double endThickness = Globals.blendFloats(_baseThickness, _tipThickness, progB);
					BranchModel model = new BranchModel(
						(double)genCount / MAX_GEN, 
						(double)(genCount + 1) / MAX_GEN, 
						pathCopy, 
						splitPath.get(0), 
						initThickness, 
						endThickness, 
						pNode, 
						node
					);
					
					// Pushed before its children, so _branchModels is in depth-first order with
					// every parent ahead of its descendants.
					_branchModels.push(model);
					
					boolean findChildren = true;
					// Each recursive call consumes one child path starting at this tip; null means
					// none remain.
					while (findChildren) {
						BranchModel childBranch = addToTree(genCount + 1, tipAngle, endCoords, branchMap, tipLength, node);
						if (childBranch != null) {
							model.addChildBranch(childBranch);
						} else {
							findChildren = false;
						}
					}
					return model;
				}
			}
		}
		return null;
	}
	/**
	 * Adds a physics connector between the two tips; strengthenConnector looks up such a connector
	 * between tips.
	 */
	public void connectBranchTips(String branchLabelA, String branchLabelB) {
		nodeTree.connectNodes(getBranchWithLabel(branchLabelA).getTipNode(), getBranchWithLabel(branchLabelB).getTipNode());
	}
	
	public CustomArray<BranchModel> getBranchModels() {
		return _branchModels;
	}
	public void step() {
		// Physics runs first, so the branches step after the nodes have moved this frame.
		nodeTree.step();
		_baseBranch.stepChildren(basePt, 0);
	}
	/**
	 * Linear search returning the first match in depth-first order, or null.
	 */
	public BranchModel getBranchWithEndPoint(String pointName) {
		int branchCount = _branchModels.getLength();
		for (int i = 0; i < branchCount; i ++) {
			BranchModel model = _branchModels.get(i);
			if (Globals.stringsAreEqual(model.getEndPointName(), pointName)) {
				return model;
			}
		}
		return null;
	}
	public BranchModel getBranchWithLabel(String branchName) {
		int branchCount = _branchModels.getLength();
		for (int i = 0; i < branchCount; i ++) {
			BranchModel model = _branchModels.get(i);
			if (Globals.stringsAreEqual(model.getLabel(), branchName)) {
				return model;
			}
		}
		return null;
	}
	public void configGrowth() {
		// Must run before setGrowth; until then _maxLength is 0 and every growth value yields
		// length 0.
		_maxLength = _baseBranch.getLongestBranchLength();
	}
	public void setGrowth(double prog) {
		_growth = prog;
		// Example: with _maxLength 400 and prog 0.5, the base branch receives 200.
		double currLength = _maxLength * _growth;
		_baseBranch.setGrowth(0, currLength);
	}
	public double getGrowth() {
		return _growth;
	}
	public void configTouch(DisplayObject dispObjSpace, TreeRender render) {
		
	}
	public void traceNodeTree(Graphics g) {
		NodeWeb.renderWebSimple(nodeTree, g);
	}
	public void strengthenPin(String s) {
		Node srcNode = getBranchWithLabel(s).getTipNode();
		// The extra pinned node connected to the tip adds a second pull toward the tip's current
		// position.
		Node newPinNode = nodeTree.addNodeToWeb(srcNode.x, srcNode.y, 0, new CustomArray<Node>(new Node[]{ srcNode }));
		newPinNode.pinToCurrentPosition();
	}
	public void strengthenConnector(String lblA, String lblB) {
		NodeSystem.getConnectorBetween(nodeTree, getBranchWithLabel(lblA).getTipNode(), getBranchWithLabel(lblB).getTipNode() ).stretchK = 5;
	}
	public void pinTipOfBranch(String lbl) {
		BranchModel branchModel = getBranchWithLabel(lbl);
		// Only the tip node's velocity drag changes; the node itself is not pinned.
		branchModel.getTipNode().velDrag = TIP_DRAG;
	}
	public void taperTip(String lbl, double endW) {
		getBranchWithLabel(lbl).taperEnd(endW);
	}
	public void unlockBaseNodes() {
		getBranchWithLabel("c").getBaseNode().releasePin();
		getBranchWithLabel("z").getBaseNode().releasePin();
		getBranchWithLabel("i").getBaseNode().releasePin();
		getBranchWithLabel("h").getBaseNode().releasePin();
	}
	public void addNodeTouch(TouchTracker touch, Node hitNode) {
		// Binds the touch to hitNode in the web; releaseNodeTouch ends the binding.
		nodeTree.manuallySetTouchToNode(touch, hitNode);
	}
	public void releaseNodeTouch(TouchTracker touch) {
		nodeTree.manuallyReleaseTouch(touch);
	}
}
