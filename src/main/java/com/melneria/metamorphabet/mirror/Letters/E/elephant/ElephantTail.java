/*
 * Draws an elephant tail as a three-node physics chain, stroked as a cubic curve. step pins the
 * first two nodes from a base point and advances the chain, and updateRender copies node positions
 * into the bezier and redraws. BodyAndLegsHandler calls step and then updateRender each frame.
 */
package com.melneria.metamorphabet.mirror.Letters.E.elephant;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeChain;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeSystem;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class ElephantTail extends Shape {
	
	private NodeChain tailNodes;
	private BezierPath renderBezier;
	private boolean hasUpdated;
	private int _lineColor;
	private double _lineWeight;
	
	public ElephantTail() {}
	public ElephantTail(double scl, int colr) 		{
		if (getClass() == ElephantTail.class) {
			this.initializeElephantTail(scl, colr);
		}
	}
	protected void initializeElephantTail(double scl, int colr) 		{
		super.initializeShape();
		this._lineWeight = 8 * scl;
		this._lineColor = colr;
		this.tailNodes = new NodeChain();
		// Nodes start 50*scl apart along y.
		this.tailNodes.addNodeToEndOfChain(0, 0 * scl, 0);
		this.tailNodes.addNodeToEndOfChain(0, 50 * scl, 0);
		this.tailNodes.addNodeToEndOfChain(0, 100 * scl, 0);
		this.tailNodes.setDefaultPhysics();
		this.tailNodes.setDefaultBendK(1);
		this.renderBezier = NodeSystem.getEmptyBezierPathForNumNodes(this.tailNodes.numNodes);
		this.hasUpdated = false;
	}
	public void step(CGPoint basePos) 		{
		this.tailNodes.getNode(0).setPin(basePos);
		// The second node is pinned 30 to the left of the base and 30 down from it, which fixes
		// the root direction, so only the tip swings.
		this.tailNodes.getNode(1).setPin(Point2d.getTempPoint(basePos.x - 30, basePos.y + 30));
		this.tailNodes.step();
		// On the first step only, the free tip is placed 30 left of the base and 100 below it with
		// zero velocity, so it does not swing in from its build position.
		if (!this.hasUpdated) {
			this.hasUpdated = true;
			this.tailNodes.getNode(2).setCoords(basePos.x - 30, basePos.y + 100);
			this.tailNodes.getNode(2).setVel(0, 0);
		}
	}
	public void updateRender() 		{
		NodeSystem.updateBezierPathFromNodeArray(this.renderBezier, this.tailNodes.nodes);
		// Clears and redraws on every call, so no earlier strokes build up.
		this.graphics.clear();
		this.graphics.lineStyle(this._lineWeight, this._lineColor);
		this.renderBezier.drawWithCubicCurves(this.graphics);
	}
	
}
