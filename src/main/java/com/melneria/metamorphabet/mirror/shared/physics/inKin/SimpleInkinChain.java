/*
 * Keeps a 2D chain of points built outward from a start point, each new node placed at a given
 * distance and angle from the last one. While a drag is active, step moves the first node to the
 * drag point minus the offset captured by initControl. It then walks down the chain, placing each
 * later node at its stored length along its old direction from the node before it. initControl
 * turns following on and endDrag turns it off.
 */
package com.melneria.metamorphabet.mirror.shared.physics.inKin;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;

public class SimpleInkinChain {
	protected PointArray nodes;
	protected FloatArray lengths;
	
	public boolean isControlled;
	protected CGPoint controlOffset;
	public int numNodes;
	
	public SimpleInkinChain() {}
	
	public SimpleInkinChain(double initX, double initY) {
		if (getClass() == SimpleInkinChain.class) {
			initializeSimpleInkinChain(initX,initY);
		}
	}
	protected void initializeSimpleInkinChain(double initX, double initY) {
		nodes = new PointArray(Point2d.getTempPoint(initX,initY));
		// lengths[0] is a placeholder, so lengths[i] holds the distance from node i-1 to node i.
		lengths = new FloatArray(0.0);
		numNodes = 1;
	}
	
	public PointArray getNodes() {
		return nodes;
	}
	
	public CGPoint getNode(int i) {
		return nodes.get(i);
	}
	
	/**
	 * Example: with the last node at (0,0), addNode(10, 0) adds a node at (10,0) and stores 10 as
	 * its length.
	 */
	public void addNode(double dist, double ang) {
		CGPoint lastNode = nodes.get(numNodes - 1);
		nodes.push(Point2d.getTempPoint(lastNode.x + Math.cos(ang) * dist, lastNode.y + Math.sin(ang) * dist));
		lengths.push(dist);
		numNodes = nodes.length;
	}
	
	/**
	 * Storing the drag's offset from the first node keeps that node from jumping to the touch
	 * point when dragging starts.
	 */
	public void initControl(CGPoint initDragCoords) {
		isControlled = true;
		controlOffset = Point2d.match(controlOffset, Point2d.subtract(initDragCoords, nodes.get(0)));
	}
	
	public void endDrag() {
		isControlled = false;
	}
	
	public void step(CGPoint dragCoords) {
		if (isControlled) {
			runInverseKinematics(nodes,Point2d.subtract(dragCoords,controlOffset));
		}
	}
	
	/**
	 * Follow-the-leader pass: each node takes the current target, and the next target lies one
	 * link length along the direction toward where the next node sits now. Example: node 0 moved
	 * to (0,0), node 1 at (3,4) and a length of 10 give the next target (6,8).
	 */
	protected void runInverseKinematics(PointArray nodeArr, CGPoint dragCoords) {
		int ll = nodeArr.length;
		CGPoint targetPos = dragCoords;
		CGPoint node,nextNode;
		double newAng,length;
		for (int n = 0; n < ll; n++) {
			node = nodeArr.get(n);
			node.x = targetPos.x;
			node.y = targetPos.y;
			if (n < ll - 1) {
				nextNode = nodes.get(n + 1);
				length = lengths.get(n + 1);
				newAng = Math.atan2(nextNode.y - node.y, nextNode.x - node.x);
				targetPos = Point2d.add(node,Point2d.getTempPoint(Math.cos(newAng) * length, Math.sin(newAng) * length));
			}
		}
	}
	
	/**
	 * Only issues moveTo and lineTo calls on g, leaving stroke or fill to the caller.
	 */
	public void simpleRender(Graphics g) {
		g.moveTo(nodes.get(0).x, nodes.get(0).y);
		for (int n = 1; n < numNodes; n++) {
			g.lineTo(nodes.get(n).x, nodes.get(n).y);
		}
	}
	
}
