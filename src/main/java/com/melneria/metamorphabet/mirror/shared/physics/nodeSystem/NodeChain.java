/*
 * Keeps nodes in a single ordered chain in which connector i joins node i to node i+1, and each
 * node's bend partner slot 0 holds its previous neighbour and slot 1 its next one. Every add,
 * insert and remove method edits the nodes array, the connectors array and numNodes together, so
 * these three stay in step. The static helpers build chains from Bezier paths and back, reverse a
 * chain, set rest curls from the current shape, and draw the chain as a polyline.
 */
package com.melneria.metamorphabet.mirror.shared.physics.nodeSystem;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;

public class NodeChain extends NodeSystem {

	/**
	 * Only an exact NodeChain initializes here; a subclass runs initializeNodeChain from its own
	 * initializer, so the work is not done twice.
	 */
	public NodeChain() {
		if (getClass() == NodeChain.class) {
			initializeNodeChain();
		}
	}

	protected void initializeNodeChain() {
		super.initializeNodeSystem();
		// Set after the base initializer so that it replaces whatever default the base class
		// chose.
		_defaultRunBends = true;
	}


	//ADDING/REMOVING NODES
	public void addExistingNodeToChain(Node node) {
		// Only the node list and count change; the caller must add the joining connector with
		// addExistingConnectorToChain and link bend partners itself.
		nodes.push(node);
		numNodes++;
	}
	public void addExistingConnectorToChain(NodeConnector connector) {
		connectors.push(connector);
	}

	public com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node addNodeToChain(double nx, double ny, double nodeR) {
		return addNodeToChain(nx, ny, nodeR, null);
	}
	//if connectToNode is given, the new node is connected to it and they become bend partners
	public com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node addNodeToChain(double nx, double ny, double nodeR, com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node connectToNode) {
		com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node nNode = makeDefaultNode(nx, ny, nodeR);
		nodes.push(nNode);
		// Without connectToNode the new node is pushed unconnected. With it, the connector runs
		// from connectToNode to the new node, which becomes connectToNode's next partner.
		if (connectToNode != null) {
			NodeConnector nConn = makeDefaultConnector(connectToNode, nNode);
			connectors.push(nConn);
			nNode.addBendPartner(0, connectToNode);
			connectToNode.addBendPartner(1, nNode);
		}
		numNodes++;
		return nNode;
	}
	
	public com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node addNodeToEndOfChain(double nx, double ny, double nodeR) {
		com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node nNode = makeDefaultNode(nx, ny, nodeR);
		nodes.push(nNode);
		if (numNodes > 0) {
			// The new node is already pushed, so the old last node sits at length - 2; for
			// example, with 3 nodes the length becomes 4 and the old last node is at index 2.
			com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node lastNode = nodes.get(nodes.getLength() - 2);
			NodeConnector nConn = makeDefaultConnector(lastNode, nNode);
			connectors.push(nConn);
			
			nNode.addBendPartner(0, lastNode);
			lastNode.addBendPartner(1, nNode);
		}
		numNodes++;
		return nNode;
	}
	public com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node insertNodeAtStartOfChain(double nx, double ny, double nodeR) {
		com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node nNode = makeDefaultNode(nx, ny, nodeR);
		// Read before the splice shifts indices, so the chain must already hold a node at index 0.
		com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node firstNode = nodes.get(0);
		nodes.splice(0, 0, new com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node[] { nNode } );
		NodeConnector nConn = makeDefaultConnector(nNode, firstNode);
		connectors.splice(0, 0, new NodeConnector[] { nConn } );
		// The new node becomes the previous partner (slot 0) of the old first node; the new
		// connector goes first so that connector i still joins nodes i and i+1.
		nNode.addBendPartner(1, firstNode);
		firstNode.addBendPartner(0, nNode);
		numNodes++;
		return nNode;
	}
	public void removeNodeFromFrontOfChain() {
		if (nodes.getLength() > 1) {
			nodes.get(1).removeBendPartner(0);
		}
		// Connector 0 joined the removed node to its successor, so it goes with it; the removed
		// node keeps its own links.
		nodes.splice(0, 1);
		connectors.splice(0, 1);
		numNodes--;
	}
	public void removeNodeFromEndOfChain() {
		if (nodes.getLength() > 1) {
			// The last connector joined the second-to-last node to the popped node, so it is
			// popped too.
			nodes.get(nodes.getLength() - 2).removeBendPartner(1);
		}
		nodes.pop();
		connectors.pop();
		numNodes--;
	}
	//the connector before the removed node is reattached to the next node;
	//if adjustConnectorDist is false, it keeps its previous base distance
	public void removeNodeAtIndex(int i, boolean adjustConnectorDist) {
		if (i == 0) {
			removeNodeFromFrontOfChain();
		} else if (i == numNodes - 1) {
			removeNodeFromEndOfChain();
		} else {
			com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node node = nodes.get(i);
			com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node prevNode = nodes.get(i - 1);
			com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node nextNode = nodes.get(i + 1);
			// Connector i - 1 runs from prev to node; it is kept and retargeted, while connector i
			// (node to next) is the one spliced out below.
			NodeConnector connector = connectors.get(i - 1);
			
			// Whichever slot of the removed node pointed at next, prev takes next in that same
			// slot and next takes prev in the opposite slot; in a normal chain this is prev slot 1
			// and next slot 0.
			for (int n = 0; n < 2; n++) {
				if (node.getBendPartner(n) == nextNode) {
					prevNode.addBendPartner(n, nextNode);
					nextNode.addBendPartner(1 - n, prevNode);
				}
			}
			
			// Example: removing i = 2 from 5 nodes turns connector 1 into a 1-to-3 link, drops
			// connector 2 and leaves 4 nodes.
			connector.setAttachedNode(connector.indexOfAttachedNode(node), nextNode);
			if (adjustConnectorDist) {
				connector.baseDist = getDistBetweenNodes(prevNode, nextNode);
			}
			
			nodes.splice(i, 1);
			connectors.splice(i, 1);
			
			numNodes--;
		}
	}
	public static Node interpolateNewNodeBetween(NodeChain nodeChain, int iA, int iB, double nodeR) {
		CGPoint midPt = getMidPtBetweenNodesByIndex(nodeChain, iA, iB);
		// The midpoint of nodes iA and iB is inserted at index iB, that is, between nodes iB - 1
		// and iB.
		return nodeChain.insertNodeIntoToChain(iB, midPt.x, midPt.y, nodeR);
	}
	public Node insertNodeIntoToChain(int indx, double nx, double ny, double nodeR) {
		Node newNode = makeDefaultNode(nx, ny, nodeR);
		// indx must be at least 1 and below numNodes, since nodes on both sides are read.
		Node nodeBefore = nodes.get(indx - 1);
		Node nodeAfter = nodes.get(indx);
		
		nodeBefore.removeBendPartner(1);
		nodeAfter.removeBendPartner(0);
		
		NodeConnector newConnectorA = makeDefaultConnector(nodeBefore, newNode);
		NodeConnector newConnectorB = makeDefaultConnector(newNode, nodeAfter);
		
		nodes.splice(indx, 0, new Node[] { newNode });
		// Example with 4 nodes and indx 2: connectors [0-1, 1-2, 2-3] become [0-1, 1-new, 1-2,
		// 2-3] here, then [0-1, 1-new, new-2, 2-3] after the next splice.
		connectors.splice(indx - 1, 1, new NodeConnector[] { newConnectorA });
		connectors.splice(indx, 0, new NodeConnector[] { newConnectorB });
		
		nodeBefore.addBendPartner(1, newNode);
		nodeAfter.addBendPartner(0, newNode);
		newNode.addBendPartner(0, nodeBefore);
		newNode.addBendPartner(1, nodeAfter);
		
		numNodes++;
		return newNode;
	}
	
	public static void mapPathOntoNodeChain(BezierPath srcPath, NodeChain nodeChain, BezierPath destPath) {
		// srcPath and destPath need at least numNodes points; point n of each path pairs with node
		// n.
		int numNodes = nodeChain.numNodes;
		for (int n = 0; n < numNodes; n++) {
			BezierPathPoint ptA = srcPath.getPoint(n - 1);
			BezierPathPoint ptB = srcPath.getPoint(n);
			BezierPathPoint ptC = srcPath.getPoint(n + 1);
			Node nodeA = nodeChain.getNode(n - 1);
			Node nodeB = nodeChain.getNode(n);
			Node nodeC = nodeChain.getNode(n + 1);
			double avgAngle;
			// End nodes have only one segment, so the rotation is taken from that segment alone.
			if (n == 0) {
				double angCB = Math.atan2(nodeC.y - nodeB.y, nodeC.x - nodeB.x);
				double srcAngCB = Math.atan2(ptC.y - ptB.y, ptC.x - ptB.x);
				avgAngle = angCB - srcAngCB;
			} else if (n == numNodes - 1) {
				double angBA = Math.atan2(nodeB.y - nodeA.y, nodeB.x - nodeA.x);
				double srcAngBA = Math.atan2(ptB.y - ptA.y, ptB.x - ptA.x);
				avgAngle = angBA - srcAngBA;
			} else {
				double angBA = Math.atan2(nodeB.y - nodeA.y, nodeB.x - nodeA.x);
				double angCB = Math.atan2(nodeC.y - nodeB.y, nodeC.x - nodeB.x);
				double srcAngCB = Math.atan2(ptC.y - ptB.y, ptC.x - ptB.x);
				double srcAngBA = Math.atan2(ptB.y - ptA.y, ptB.x - ptA.x);
				// Interior nodes blend the incoming and outgoing directions halfway on both the
				// chain and the source path; the difference is how far the chain has turned
				// relative to the source at that node.
				avgAngle = Globals.blendAngles(angBA, angCB, 0.5) - Globals.blendAngles(srcAngBA, srcAngCB, 0.5);
			}
			
			BezierPathPoint destPt = destPath.getPoint(n);
			destPt.x = nodeB.x;
			destPt.y = nodeB.y;
			// Handles are rotated by that amount and keep their source lengths. For example, a
			// chain segment at 90° over a source segment at 0° turns both handles by a quarter
			// turn.
			destPt.setHandleAngle(0, ptB.getHandleAngle(0) + avgAngle);
			destPt.setHandleAngle(1, ptB.getHandleAngle(1) + avgAngle);
			destPt.setHandleLength(0, ptB.getHandleLength(0));
			destPt.setHandleLength(1, ptB.getHandleLength(1));
		}
	}
	
	public static void reverseNodeChain(NodeChain nodeChain) {
		nodeChain.nodes.reverse();
		nodeChain.connectors.reverse();
		
		CustomArray<Node> nodeArray = nodeChain.nodes;
		int nodeCount = nodeArray.getLength();
		for (int n = 0; n < nodeCount; n++) {
			Node node = nodeArray.get(n);
			Node partnerA = node.getBendPartner(0);
			// After the arrays are reversed, a node's old next neighbour comes before it, so the
			// two slots are swapped to keep slot 0 as previous.
			node.addBendPartner(0, node.getBendPartner(1));
			node.addBendPartner(1, partnerA);
			// Traversal direction flips, so the rest curl changes sign.
			node.setBaseCurl(-node.getBaseCurl());
		}
		CustomArray<NodeConnector> connectorArray = nodeChain.connectors;
		int connectorCount = connectorArray.getLength();
		for (int n = 0; n < connectorCount; n++) {
			NodeConnector connector = connectorArray.get(n);
			// Example: A-B-C with connectors AB, BC reverses to C, B, A with BC, AB; swapping ends
			// gives CB, BA, so connector i again runs from node i to node i + 1.
			connector.reverseAttachNodes();
		}
	}
	
	
	//RENDERING
	public static BezierPath derivedLinearBezierPathFromNodeChain(NodeChain nodeChain) {
		CustomArray<BezierPathPoint> bezPts = new CustomArray<BezierPathPoint>();
		int numNodes = nodeChain.numNodes;
		for (int n = 0; n < numNodes; n++) {
			CGPoint pt = nodeChain.getNode(n).toPoint();
			BezierPathPoint newPt = new BezierPathPoint(pt.x, pt.y);
			bezPts.push(newPt);
		}
		return new BezierPath(bezPts, false);
	}
	public static void simpleRenderNodeChainToGraphics(Graphics g, NodeChain nodeChain) {
		for (int n = 0; n < nodeChain.numNodes; n++) {
			Node node = nodeChain.getNode(n);
			if (n == 0) {
				// Only path commands are issued; the caller sets line style and strokes.
				g.moveTo(node.x, node.y);
			} else {
				g.lineTo(node.x, node.y);
			}
		}
	}
	
	
	public static void fixCurlAngles(NodeChain nodeChain) {
		// End nodes are skipped because they lack a neighbour on one side. A straight run of three
		// nodes gets a curl of 0.
		for (int n = 1; n < nodeChain.numNodes - 1; n++) {
			Node pt0 = nodeChain.getNode(n - 1);
			Node pt1 = nodeChain.getNode(n);
			Node pt2 = nodeChain.getNode(n + 1);
			double curlAngle = Globals.getAngleDiff( Math.atan2(pt2.y - pt1.y, pt2.x - pt1.x), Math.atan2(pt1.y - pt0.y, pt1.x - pt0.x) );
			pt1.setBaseCurl(curlAngle);
		}
	}
	
	public static NodeChain makeFromBezierPath(BezierPath bezPath) {
		NodeChain nodeChain = new NodeChain();
		Node addedNode = null;
		for (int n = 0; n < bezPath.numPoints; n++) {
			BezierPathPoint pt = bezPath.getPoint(n);
			// Each point links to the node added before it, radius 0; handle data is ignored.
			addedNode = nodeChain.addNodeToChain(pt.x, pt.y, 0, addedNode);
		}
		// Sets the rest curls to the path's own corner angles, so the new chain holds its initial
		// shape.
		fixCurlAngles(nodeChain);
		return nodeChain;
	}
	public void fuseCurlAngles() {
		for (int n = 0; n < numNodes; n++) {
			Node node = nodes.get(n);
			//neighbours wrap around, treating the chain as closed
			Node nextNode = nodes.get((n + 1) % numNodes);
			// Adding numNodes before the modulo keeps the index non-negative, e.g. n = 0 of 5
			// gives prev index 4. An empty chain skips the loop, avoiding modulo by zero.
			Node prevNode = nodes.get((n - 1 + numNodes) % numNodes);
			node.setBaseCurl(Globals.getAngleDiff(Math.atan2(nextNode.y - node.y, nextNode.x - node.x), Math.atan2(node.y - prevNode.y, node.x - prevNode.x)));
		}
	}

	
	public Node getFirstNode() {
		return nodes.get(0);
	}
	public Node getLastNode() {
		return nodes.get(nodes.getLength() - 1);
	}
	public int getNodeIndex(Node node) {
		return nodes.indexOf(node);
	}
	
	public CustomArray<Node> getRawNodeArray() { return nodes; }
	
}
