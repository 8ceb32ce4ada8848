/*
 * Joins two nodes with a spring and an optional bending force, and pushes forces onto the nodes
 * each step. step measures the vector from node 1 to node 0 once and passes it to runSpring and,
 * when doRunBend is set, to runBend. runSpring records stretchDist, which getStretchRatio later
 * reads. The remaining methods serve position constraints, rendering geometry and retargeting
 * ends.
 */
package com.melneria.metamorphabet.mirror.shared.physics.nodeSystem;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;

public class NodeConnector extends Shape {
	
	public double baseDist, stretchK, compressK, bendK;
	protected double baseAng;
	public boolean doRunBend;
	private Node[] attachedNodes;
	public boolean doTrace;
	public double stretchDist;
	
	protected void initializeNodeConnector(Node nodeA, Node nodeB, double bDist, double stretchKVal, double compressKVal, double bendKVal) {
		super.initializeShape();
		attachedNodes = new Node[] { nodeA, nodeB };
		stretchK = stretchKVal;
		compressK = compressKVal;
		bendK = bendKVal;
		baseAng = 0;
		doRunBend = false;
		baseDist = bDist;
	}
	
	/**
	 * Same midpoint as getCenter.
	 */
	public CGPoint getPos() { return Point2d.getTempPoint( (attachedNodes[0].x + attachedNodes[1].x) / 2 , (attachedNodes[0].y + attachedNodes[1].y) / 2 ); }
	
	public void step() {
		CGPoint between = Point2d.getTempPoint( attachedNodes[0].x - attachedNodes[1].x , attachedNodes[0].y - attachedNodes[1].y );
		
		runSpring(between);
		if (doRunBend) {
			runBend(between);
		}
		
	}
	
	public double getLength() {
		return Globals.pyt(attachedNodes[0].x - attachedNodes[1].x, attachedNodes[0].y - attachedNodes[1].y);
	}
	public double getAngle() {
		return Math.atan2(attachedNodes[1].y - attachedNodes[0].y, attachedNodes[1].x - attachedNodes[0].x);
	}
	
	public void runSpring(CGPoint between) {
		stretchDist = Point2d.getMag(between);
		double extraDist = stretchDist - baseDist;
		// A stretched connector gives a negative magnitude along between (node 1 toward node 0),
		// pulling the ends together; compression pushes them apart. Example: baseDist 10, length
		// 12, stretchK 0.5 gives magnitude -1.
		double springForceMag = -extraDist * ((extraDist > 0) ? stretchK : compressK);
		double ang = Point2d.getAngle(between);
		CGPoint springForceVec = Point2d.getTempPoint( Math.cos(ang) * springForceMag , Math.sin(ang) * springForceMag );
		Node node0 = attachedNodes[0];
		Node node1 = attachedNodes[1];
		double w0 = node0.getWeight();
		double w1 = node1.getWeight();
		double totalWeight = w0 + w1;
		// Each end takes the other end's share of the total weight. With w0 = 1 and w1 = 3, node 0
		// gets 3/4 of the force and node 1 gets 1/4 in the opposite direction.
		node0.addForce( Point2d.scale(springForceVec, w1 / totalWeight) );
		node1.addForce( Point2d.scale(springForceVec, -w0 / totalWeight) );
	}
	
	public void runBend(CGPoint between) {
		for (int n = 0; n < 2; n++) {
			int p = (n == 0) ? 1 : 0;
			// For n = 0 this points from node 1 to node 0 and for n = 1 the reverse, so PI +
			// btwAng always points from node n toward node p.
			double btwAng = Math.atan2(between.y, between.x) + ((n == 0) ? 0 : Math.PI);
			double bendDiff = Globals.getAngleDiff(attachedNodes[n].getAlignmentAngle(p), Math.PI + btwAng) / Math.PI;
			// The angle error is scaled to [-1, 1] and square-rooted with its sign kept, so small
			// errors still push firmly; an error of PI/4 gives 0.25 * bendK.
			double bendForce = Math.sqrt(Math.abs(bendDiff)) * bendK * (( bendDiff < 0 ) ? -1 : 1) * 0.5;
			double ang = btwAng + Math.PI*0.5;
			CGPoint bendVec = Point2d.getTempPoint( Math.cos(ang) * bendForce , Math.sin(ang) * bendForce );
			
			// The force is perpendicular to the connector. A node being dragged receives none, but
			// its partner is still pushed.
			if (attachedNodes[n].isDragging) {
				attachedNodes[p].addForce( Point2d.scale(bendVec, -1) );
			} else {
				attachedNodes[n].addForce(bendVec);
				attachedNodes[p].addForce( Point2d.scale(bendVec, -1) );
			}
		}
	}
	
	//pulls nodeB back along the connector - preserves angle
	public void constrainDistance(double factorOfBaseDist) {
		Node nodeA = attachedNodes[0];
		Node nodeB = attachedNodes[1];
		double dist = Globals.pyt(nodeA.x - nodeB.x, nodeA.y - nodeB.y);
		// Only shortens and only moves nodeB; for example, baseDist 10, factor 1.5 and distance 20
		// give frac 0.75, placing nodeB 15 from nodeA.
		if (dist > baseDist * factorOfBaseDist) {
			double frac = baseDist * factorOfBaseDist / dist;
			nodeB.setPos(nodeA.x + (nodeB.x - nodeA.x) * frac, nodeA.y + (nodeB.y - nodeA.y) * frac);
		}
	}
	
	//RENDERING
	public double getStretchRatio() {
		// stretchDist is set only by runSpring, so this reflects the last step's length.
		return stretchDist / baseDist;
	}
	
	
	//CONSTRUCTION
	public void scale(double val) {
		// Only the rest length changes; stiffness values stay as they are.
		baseDist *= val;
	}
	
	//RENDERING HELPERS
	public PointArray generateCornerPoints() {
		double rA = attachedNodes[0].r;
		double rB = attachedNodes[1].r;
		CGPoint nodeAPos = attachedNodes[0].toPoint();
		CGPoint nodeBPos = attachedNodes[1].toPoint();
		double ang = Math.atan2(nodeBPos.y - nodeAPos.y, nodeBPos.x - nodeAPos.x);
		// Corners are offset perpendicular to the A-to-B direction by each node's radius and
		// ordered A-left, A-right, B-right, B-left so the quad does not cross itself. At angle 0
		// this gives (ax, ay+rA), (ax, ay-rA), (bx, by-rB), (bx, by+rB).
		return new PointArray(
			 Point2d.getTempPoint(nodeAPos.x - Math.sin(ang) * rA, nodeAPos.y + Math.cos(ang) * rA)
			,Point2d.getTempPoint(nodeAPos.x + Math.sin(ang) * rA, nodeAPos.y - Math.cos(ang) * rA)
			,Point2d.getTempPoint(nodeBPos.x + Math.sin(ang) * rB, nodeBPos.y - Math.cos(ang) * rB)
			,Point2d.getTempPoint(nodeBPos.x - Math.sin(ang) * rB, nodeBPos.y + Math.cos(ang) * rB)
		);
	}
	public CGPoint getCenter() {
		return Point2d.getTempPoint((attachedNodes[0].x + attachedNodes[1].x) * 0.5, (attachedNodes[0].y + attachedNodes[1].y) * 0.5);
	}
	
	
	//GETTERS
	public int indexOfAttachedNode(Node node) {
		// Returns -1 when the node is attached at neither end.
		return node == attachedNodes[0] ? 0 : node == attachedNodes[1] ? 1 : -1;
	}
	public Node getAttachedNode(int i) {
		return attachedNodes[i];
	}
	public void setAttachedNode(int i, Node node) {
		attachedNodes[i] = node;
	}
	public void reverseAttachNodes() {
		Node node0 = attachedNodes[0];
		Node node1 = attachedNodes[1];
		attachedNodes[0] = node1;
		attachedNodes[1] = node0;
	}
	
	public NodeConnector() {
		super(); 
	}
	public NodeConnector(Node nodeA, Node nodeB, double bDist, double stretchKVal, double compressKVal, double bendKVal) {
		super(); 
		// Subclasses skip this and call initializeNodeConnector themselves; the no-argument
		// constructor leaves attachedNodes unset until then.
		if (this.getClass() == com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeConnector.class) {
			 this.initializeNodeConnector(nodeA,  nodeB,  bDist,  stretchKVal,  compressKVal,  bendKVal);
		}	 
	}
}
