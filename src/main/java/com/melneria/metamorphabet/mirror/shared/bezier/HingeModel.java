/*
 * Drives a three-hinge chain simulation and turns its node positions into a three-point Bezier
 * path for drawing a flap. Call initializeHingeModel first, since every other method uses the
 * chain it creates. After that, callers either step freely, step toward given angles, or run
 * initDrag, stepDrag and endDrag in that order to pull a node. updateFlapBezier then reads the
 * chain's current nodes back into the one reused path.
 */
package com.melneria.metamorphabet.mirror.shared.bezier;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.mirror.shared.physics.inKin.InKinChain;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;

public class HingeModel {

	private int _numHinges;
	private InKinChain _inkinChain;
	private BezierPath _renderBezier;

	private boolean _isDragging;

	public HingeModel() {
	}

	public HingeModel(FloatArray hingeLengths) {
		// The init call runs only for this exact class, so a subclass must call
		// initializeHingeModel itself.
		if (getClass() == HingeModel.class) {
			initializeHingeModel(hingeLengths);
		}
	}

	/**
	 * The hinge count is fixed at 3, so hingeLengths must hold at least indices 0 to 2. Each
	 * Bezier point starts at the origin with handles half its hinge's length at angle PI.
	 */
	protected void initializeHingeModel(FloatArray hingeLengths) {
		_numHinges = 3;
		_inkinChain = new InKinChain(0, 0);
		_renderBezier = new BezierPath();
		for (int n = 0; n < _numHinges; n++) {
			_inkinChain.addNode(hingeLengths.get(n), 0);
			_renderBezier.pushPoint(new BezierPathPoint(0, 0, hingeLengths.get(n) * .5, Math.PI));
		}
	}

	public void setInkinParams(double gravMag, double springFactor, double motionDrag) {
		_inkinChain.gravMag = gravMag;
		_inkinChain.springFactor = springFactor;
		_inkinChain.motionDrag = motionDrag;
	}

	public void setMomentumDragParams(double accelVal, double dragVal) {
		_inkinChain.initMomentumDrag(accelVal, dragVal);
	}

	/**
	 * angleArr needs one absolute bend angle for each of the three hinges; all are set before the
	 * single step so the step sees them together.
	 */
	public void stepWithAngles(FloatArray angleArr) {
		for (int n = 0; n < _numHinges; n++) {
			_inkinChain.setAbsBendAngle(n, angleArr.get(n));
		}
		_inkinChain.step();
	}

	public void step() {
		_inkinChain.step();
	}

	public void initDrag(CGPoint dragPt, int dragIndex) {
		_inkinChain.initDrag(dragPt, dragIndex);
		_isDragging = true;
	}

	/**
	 * Requires an earlier initDrag so that the chain has a node to pull toward dragPt.
	 */
	public void stepDrag(CGPoint dragPt) {
		_inkinChain.updateDragCoords(dragPt);
		_inkinChain.step();
	}

	public void endDrag() {
		_inkinChain.endDrag();
		_isDragging = false;
	}

	/**
	 * Bezier point 0 is never moved here and stays at its initial origin. Point 1 sits at the
	 * midpoint of nodes 0 and 1, so nodes (0,0) and (10,4) give (5,2). Point 2 sits on node 2.
	 * Each handle points opposite its node's angle. The same path object is rebuilt and returned
	 * on every call.
	 */
	public BezierPath updateFlapBezier() {
		CustomArray<Vector2d> posNodes = _inkinChain.updatePositionNodes();
		BezierPathPoint bezPt1 = _renderBezier.getPoint(1);
		BezierPathPoint bezPt2 = _renderBezier.getPoint(2);
		Vector2d node0 = posNodes.get(0);
		Vector2d node1 = posNodes.get(1);
		Vector2d node2 = posNodes.get(2);
		bezPt1.x = (node0.x + node1.x) / 2;
		bezPt1.y = (node0.y + node1.y) / 2;
		bezPt1.setStraightHandleAngles(_inkinChain.getNode(1).getAngle() + Math.PI);
		bezPt2.x = node2.x;
		bezPt2.y = node2.y;
		bezPt2.setStraightHandleAngles(_inkinChain.getNode(2).getAngle() + Math.PI);
		_renderBezier.rebuild();
		return _renderBezier;
	}

	/**
	 * Returns the chain's nearest node index for a point, in the form initDrag takes as dragIndex.
	 */
	public int getNearestDragIndex(CGPoint initDragCoords) {
		return _inkinChain.getNearestNodeIndex(initDragCoords);
	}



}
