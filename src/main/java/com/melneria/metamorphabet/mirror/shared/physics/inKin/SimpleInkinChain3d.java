/*
 * Keeps a 3D chain of points and drags it in the same way as the 2D chain. initControl records the
 * offset from the first node, and step moves that node to the drag point minus the offset. Each
 * later node is then set at its stored length along the direction from its predecessor toward its
 * own old position. New or reconfigured nodes are placed at the point a ThreeDeeTransform yields
 * for (dist, 0, 0), so the transform, not the previous node, decides where they go.
 */
package com.melneria.metamorphabet.mirror.shared.physics.inKin;

import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;

public class SimpleInkinChain3d {
	protected Point3dArray nodes;
	protected FloatArray lengths;
	
	public boolean isControlled;
	protected Point3d controlOffset;
	public int numNodes;
	
	public SimpleInkinChain3d() {}
	
	public SimpleInkinChain3d(double initX, double initY, double initZ) {
		if (getClass() == SimpleInkinChain3d.class) {
			initializeSimpleInkinChain3d(initX, initY, initZ);
		}
	}
	protected void initializeSimpleInkinChain3d(double initX, double initY, double initZ) {
		lengths = new FloatArray(0.0);
		nodes = new Point3dArray();
		// Index 0 of lengths is a placeholder, so lengths[i] holds the distance from node i-1 to
		// node i.
		nodes.set(0, Point3d.getTempPoint(initX,initY,initZ));
		numNodes = 1;
	}
	
	/**
	 * Replaces the point at n with a new temp point, unlike configNode, which writes into the
	 * existing point.
	 */
	public void setNodeCoods(int n, double px, double py, double pz) {
		nodes.set(n, Point3d.getTempPoint(px,py,pz));
	}
	
	public Point3dArray getNodes() {
		return nodes;
	}
	
	public Point3d getNode(int i) {
		return nodes.get(i);
	}
	
	public void setLength(int i, double length) {
		lengths.set(i, length);
	}

	public void addNode(double dist, ThreeDeeTransform trans) {
		Vector3D transPt = trans.getValues(dist,0,0);
		nodes.push(Point3d.getTempPoint(transPt.x, transPt.y,transPt.z));
		lengths.push(dist);
		numNodes = nodes.length;
	}
	
	/**
	 * Rewrites node indx in place and sets its link length; the new position is the transform's
	 * output for (dist, 0, 0).
	 */
	public void configNode(int indx, double dist, ThreeDeeTransform trans) {
		Vector3D transPt = trans.getValues(dist,0,0);
		Point3d node = nodes.get(indx);
		lengths.set(indx, dist);
		node.x = transPt.x;
		node.y = transPt.y;
		node.z = transPt.z;
	}
	
	public void initControl(Point3d initDragCoords) {
		isControlled = true;
		controlOffset = Point3d.match(controlOffset, Point3d.subtract(initDragCoords, nodes.get(0)));
	}
	
	public void endDrag() {
		isControlled = false;
	}
	
	public void step(Point3d dragCoords) {
		if (isControlled) {
			runInverseKinematics(nodes,Point3d.subtract(dragCoords,controlOffset));
		}
	}
	
	/**
	 * The link length is applied with setMag to the vector from the moved node to the next node's
	 * old position. Example: node at (0,0,0), next node at (0,0,2) and a length of 5 give the
	 * target (0,0,5).
	 */
	protected void runInverseKinematics(Point3dArray nodeArr, Point3d dragCoords) {
		int ll = nodeArr.length;
		Point3d targetPos = dragCoords;
		Point3d node,nextNode;
		for (int n = 0; n < ll; n++) {
			node = nodeArr.get(n);
			node.x = targetPos.x;
			node.y = targetPos.y;
			node.z = targetPos.z;
			if (n < ll - 1) {
				nextNode = nodes.get(n + 1);
				double length = lengths.get(n + 1);
				Point3d facingVec = Point3d.subtract(nextNode, node);
				facingVec = Point3d.setMag(facingVec, length);
				targetPos = Point3d.add(node,facingVec);
			}
		}
	}
	
	/**
	 * Projects onto the x-y plane by dropping z.
	 */
	public void simpleRender(Graphics g) {
		g.moveTo(nodes.get(0).x, nodes.get(0).y);
		for (int n = 1; n < numNodes; n++) {
			g.lineTo(nodes.get(n).x, nodes.get(n).y);
		}
	}
	
}
