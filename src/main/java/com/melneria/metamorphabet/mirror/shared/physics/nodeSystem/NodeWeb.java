/*
 * Holds nodes joined by freely chosen connectors instead of a linear chain, without setting bend
 * partners. Nodes come in through addExistingNodeToWeb, which pushes the node, connects it to any
 * listed nodes and bumps numNodes. Further links come from connectNodes. The class also supplies
 * its own default physics, a simple renderer, and a reset that makes the current shape the
 * springs' rest shape.
 */
package com.melneria.metamorphabet.mirror.shared.physics.nodeSystem;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Graphics;

public class NodeWeb extends NodeSystem {

	public NodeWeb() {
		if (getClass() == NodeWeb.class) {
			initializeNodeWeb();
		}
	}

	protected void initializeNodeWeb() {
		super.initializeNodeSystem();
	}
	
	public Node addNodeToWeb(double nx, double ny, double nodeR) {
		return addNodeToWeb(nx, ny, nodeR, null);
	}
	public Node addNodeToWeb(double nx, double ny, double nodeR, CustomArray<Node> connectToNodes) {
		Node newNode = makeDefaultNode(nx, ny, nodeR);
		addExistingNodeToWeb(newNode, connectToNodes);
		return newNode;
	}
	public void addExistingNodeToWeb(Node newNode) { addExistingNodeToWeb(newNode, null); }
	public void addExistingNodeToWeb(Node newNode, CustomArray<Node> connectToNodes) {
		nodes.push(newNode);
		
		if (connectToNodes != null) {
			int connectCount = connectToNodes.getLength();
			for (int n = 0; n < connectCount; n++) {
				Node node = connectToNodes.get(n);
				// Each connector runs from the listed node to the new node, one per entry;
				// repeated entries give repeated connectors.
				connectors.push(makeDefaultConnector(node, newNode));
			}
		}
		numNodes++;
	}
	
	public NodeConnector connectNodes(Node nodeA, Node nodeB) {
		NodeConnector connector = makeDefaultConnector(nodeA, nodeB);
		// No check is made for an existing connector between the same pair.
		connectors.push(connector);
		return connector;
	}
	public NodeConnector connectNodesByIndex(int n, int p) {
		return connectNodes(nodes.get(n), nodes.get(p));
	}

	@Override
	public void setDefaultPhysics() {
		// These defaults replace the inherited ones for every web that calls setDefaultPhysics.
		setDefaultGrav(-1.75);
		setDefaultVelDrag(0.975);
		setDefaultVelDampen(0.9);
		setDefaultBendK(5);
		setDefaultCompressK(0.5);
		setDefaultStretchK(0.5);
		setDefaultMaxDragVel(25);
	}
	
	
	public static void renderWebSimple(NodeWeb nodeWeb, Graphics g) { renderWebSimple(nodeWeb, g, 0xFFFFFF, 1); }
	public static void renderWebSimple(NodeWeb nodeWeb, Graphics g, int colr) { renderWebSimple(nodeWeb, g, colr, 1); }
	public static void renderWebSimple(NodeWeb nodeWeb, Graphics g, int colr, double alph) {
		CustomArray<Node> nodeArray = nodeWeb.nodes;
		int nodeCount = nodeArray.getLength();
		for (int n = 0; n < nodeCount; n++) {
			Node node = nodeArray.get(n);
			// Nodes are drawn first, so connectors, at a fixed width of 1, are drawn over them.
			renderNodeSimple(node, g, colr, alph);
		}
		CustomArray<NodeConnector> connectorArray = nodeWeb.connectors;
		int connectorCount = connectorArray.getLength();
		for (int n = 0; n < connectorCount; n++) {
			NodeConnector connector = connectorArray.get(n);
			double lw = 1.0;
			renderConnectorSimple(connector, g, colr, lw, alph);
		}
	}
	
	public void resetAllConnectorLengths() {
		int connectorCount = connectors.getLength();
		for (int n = 0; n < connectorCount; n++) {
			NodeConnector connector = connectors.get(n);
			// After this, every connector's rest length equals its current length, so runSpring
			// produces zero force until the nodes move.
			connector.baseDist = getDistBetweenNodes(connector.getAttachedNode(0), connector.getAttachedNode(1));
		}
	}

}
