/*
 * Models one finger as a physics chain built from a spine Bezier path, with a skin outline of
 * NUM_SKIN_POINTS points sampled in the spine's local frame. Setup samples the skin, calls
 * onBezierUpdate to move the skin into the spine frame and record the palm offset, then builds the
 * chain and stores bend angles for a rest pose and a grown pose. setHitForm must run before
 * setTouchActive, step, isDragging or any touch callback, since they all use _touchHandler. Each
 * frame, step places the chain base from the palm center and rotation, applies any drag, advances
 * the physics and rebuilds the render Bezier that getBezierSpine returns.
 */
package com.melneria.metamorphabet.mirror.Letters.H.hand;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.shared.physics.inKin.InKinChain;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class FingerModel {
	
	private static final int NUM_SKIN_POINTS = 150;
	
	private BezierPath _spinePath;
	private BezierPath _skinPath;
	private PointSet _skinPointSet;
	private BezierPath _renderBezier;
		
	private DisplayObject _hitForm;
	DisplayObject _touchSpace;
	
	private TouchHandler _touchHandler;
	private boolean _isProxyDrag;
	private CGPoint _proxyDragPos;
	
	private InKinChain _spine;
		
	private FloatArray _baseBendAngles;
	private FloatArray _currBendAngles;
	private FloatArray _growthBendAngles;
	
		
	private CGPoint _basePalmCenter;		// the default position of the palm center, from which palmOffsetPos is determined
	private CGPoint _palmOffsetPos;		// the spine base position offset from the palm center
		
	private Invoker _onTipPress;
	
	public FingerModel() {}
	public FingerModel(BezierPath spinePath, BezierPath bendySpinePath, BezierPath skinPath, CGPoint basePalmCenter, DisplayObject touchSpace, Invoker onTipPress) {		
		// Only a plain FingerModel initializes here; a subclass calls initializeFingerModel itself
		// once its own fields are ready.
		if (getClass() == FingerModel.class) {
			initializeFingerModel(spinePath, bendySpinePath, skinPath, basePalmCenter, touchSpace, onTipPress);
		}
	}
	protected void initializeFingerModel(BezierPath spinePath, BezierPath bendySpinePath, BezierPath skinPath, CGPoint basePalmCenter, DisplayObject touchSpace, Invoker onTipPress) {
				
		_onTipPress = onTipPress;
		
		_skinPath = skinPath;
		_spinePath = spinePath;
		_basePalmCenter = Point2d.match(_basePalmCenter, basePalmCenter);
		_touchSpace = touchSpace;
		
		PointArray skinOutlinePoints = new PointArray();
		// Gives the sampler NUM_SKIN_POINTS slots to write; their starting values are overwritten
		// by the next call.
		for (int n = 0; n < NUM_SKIN_POINTS; n ++) {
			skinOutlinePoints.push(Point2d.getTempPoint());
		}
		BezierUtil.definePointsFromBezierChain(NUM_SKIN_POINTS, skinOutlinePoints, _skinPath, false);
		
		_skinPointSet = new PointSet(skinOutlinePoints);
		
		// Runs before the chain is built, so the palm offset is taken from spine point 0 before
		// onBezierUpdate zeroes the spine path.
		onBezierUpdate();
				
		_spine = InKinChain.initFromBezierPath(spinePath);
		// No gravity, strong motion drag and a slow spring, so the finger eases back toward its
		// bend angles after a drag.
		_spine.gravMag = 0;
		_spine.motionDrag = 0.97;		
		_spine.springFactor = 1.0 / 30.0;		
		_spine.createRenderBezier();
		_spine.initMomentumDrag(0.75, 0.5, 2);
		
		// This second chain is built only to read its bend angles as the grown pose; it is not
		// stepped.
		InKinChain bendySpine = InKinChain.initFromBezierPath(bendySpinePath);
		// Rest pose and current blend are kept as separate copies, so blending in setHeadGrowth
		// always starts from the unchanged rest angles.
		_baseBendAngles = _spine.getBendAngles().copy();
		_currBendAngles = _baseBendAngles.copy();
		_growthBendAngles = bendySpine.getBendAngles();
		
	}
	
	public void setTouchActive(boolean boo) {
		_touchHandler.setActive(boo);
	}
	
	public void onBezierUpdate() {
		
		// The skin frame comes from the first two spine points.
		BezierPathPoint pt0 = _spinePath.getPoints().get(0);
		BezierPathPoint pt1 = _spinePath.getPoints().get(1);
		
		// Moving by minus the first spine point puts that point at the origin of the skin frame.
		CGPoint skinOffset = Point2d.getTempPoint(-pt0.x, -pt0.y);
		// Turns the skin so the first spine segment lies along +x. For example, pt1 straight above
		// pt0 gives -PI/2.
		double skinRote = - Math.atan2(pt1.y - pt0.y, pt1.x - pt0.x);
		_skinPath.shiftPoints(skinOffset.x, skinOffset.y);
		_skinPath.rotatePoints(skinRote);
		
		// Resamples into the same point set that FingerRender copies each frame, so the outline
		// follows the newly placed skin path.
		BezierUtil.definePointsFromBezierChain(NUM_SKIN_POINTS, _skinPointSet.getPoints(), _skinPath, false);
		// Read before zeroPoints on the next line changes the spine path. Example: spine point 0
		// at (120, 40) and palm center (100, 100) give an offset of (20, -60).
		_palmOffsetPos = Point2d.match(_palmOffsetPos, Point2d.subtract(_spinePath.getPoint(0).toPoint(), _basePalmCenter));
		
		_spinePath.zeroPoints();

	}
	
	
	/**
	 * Linear blend per joint: prog 0 is the rest pose, 1 the grown pose. Example: rest 0.2, grown
	 * 1.0, prog 0.5 gives 0.6. _growthBendAngles must have at least as many entries as the current
	 * angles.
	 */
	public void setHeadGrowth(double prog) {		
		int ll = _currBendAngles.length;
		for (int n = 0; n < ll; n ++) {
			_currBendAngles.set(n, _growthBendAngles.get(n) * prog + _baseBendAngles.get(n) * (1 - prog));
		}		
		// Joint 0 is skipped here; step applies it together with the palm rotation.
		for (int n = 1; n < ll; n ++) {
			_spine.setBendAngle(n, _currBendAngles.get(n));		// initial bend angle is controlled by wrist
		}		
	}
	
		
	// return the amount of difference between targeted angle and actual angle, for the first joint
	public double step(CGPoint currPalmCenter, double palmRotation) {
		// The first joint follows the palm, so its target is the blended angle plus the palm's
		// rotation.
		double totalRote = _currBendAngles.get(0) + palmRotation;
		_spine.setBendAngle(0, totalRote);
			
		// The palm offset is turned with the palm, so the finger root stays attached to the same
		// spot on the palm as it rotates.
		CGPoint baseCoords = Point2d.add(currPalmCenter, Point2d.rotate(_palmOffsetPos, palmRotation));
		_spine.setBaseCoords(baseCoords.x, baseCoords.y);				
				
		//	dragging
		if (_isProxyDrag) {						
			_spine.updateDragCoords(_proxyDragPos);
		} else if (_touchHandler.isEngaged()) {	
			_spine.updateDragCoords(_touchHandler.getCoords());				
		}
		_spine.step();
		
		// Set again after the physics step, so the first node ends each frame at the palm-driven
		// angle whatever the step did to it.
		_spine.setNodeAngle(0, totalRote);		
		_renderBezier = _spine.updateRenderBezier(0.6, 0.5);
		return Globals.getAngleDiff(_spine.getCurrRelativeAngle(1), _spine.getBendAngle(1));
	}
	
	public InKinChain getSpine() { return _spine; }
	public BezierPath getBezierSpine() {
		return _renderBezier;
	} 
	public BezierPath getBezierSkin() { return _skinPath; }
	
	public void beginTouch(TouchTracker touch) {
		// Clamped to at least 1 so a touch never grabs the base node, which is pinned to the palm.
		int hitIndex = Globals.max(1, getHitIndex(touch));
		_spine.initDrag(_touchHandler.getCoords(), hitIndex);
		// Passes this finger as the argument, fires the callback, then clears its arguments for
		// the next press.
		_onTipPress.addObj(this);
		_onTipPress.invokeAndClear();
	}
	
	/**
	 * Walks the segments from the base, turning each one and the touch into the segment's own
	 * frame, and returns the first segment whose length spans the touch along its axis. Sideways
	 * distance is ignored: a segment from (0, 0) to (10, 0) matches a touch at (5, 30). With no
	 * match it returns the last index.
	 */
	private int getHitIndex(TouchTracker touchVec) {
		CustomArray<Vector2d> nodePosArr = _spine.updatePositionNodes();
		for (int n = 0; n < nodePosArr.getLength(); n ++) {
			
			CGPoint nodePos;		
			if (n == 0) {
				nodePos = _spine.baseCoords.toPoint();
			} else {
				nodePos = nodePosArr.get(n - 1).toPoint();
			}
			
			CGPoint nextNodePos = nodePosArr.get(n).toPoint();
			CGPoint touchPos = touchVec.getCoords();
			CGPoint relNodePos = Point2d.subtract(nextNodePos, nodePos);
			double nodeAng = Math.atan2(relNodePos.y, relNodePos.x);
			relNodePos = Point2d.rotate(relNodePos, -nodeAng);
			CGPoint relTouchPos = Point2d.rotate(Point2d.subtract(touchPos, nodePos), -nodeAng);
			if (relTouchPos.x > 0 && relTouchPos.x < relNodePos.x) {
				return n;
			}
		}		
		return nodePosArr.getLength() - 1;
	}
	
	public void endTouch(TouchTracker touch) {
		_spine.endDrag();		
	}
	
	public boolean isDragging() {
		return _touchHandler.isEngaged() || _isProxyDrag;		
	}
	
	public PointArray getBezierSkinPoints() {
		return _skinPointSet.getPoints();
	}
	
	public void setHitForm(DisplayObject hitForm) {
		_hitForm = hitForm;
		// The touch handler calls beginTouch and endTouch by name with one argument each; it is
		// created here, so this method must come before any touch use.
		_touchHandler = (new TouchHandler(_touchSpace, TouchInterface.fromDispObj(_hitForm), new Invoker(this, "beginTouch", false, 1), new Invoker(this, "endTouch", false, 1))).activate();				
	}
	
	public PointAnglePair getSpinePositionAndAngle(int fingerIndex, double fingerSpineFrac) {
		PointAnglePair rtnVal = getBezierSpine().getPointAndAngleAtFrac(fingerSpineFrac);
		// Shifts the render-spine point by the palm offset; the angle is returned as the Bezier
		// gives it.
		rtnVal.pt = Point2d.match(rtnVal.pt, Point2d.getTempPoint(rtnVal.pt.x + _palmOffsetPos.x, rtnVal.pt.y + _palmOffsetPos.y));
		return rtnVal;
	}

	public void initProxyDrag(CGPoint dragPos) {
		_isProxyDrag = true;
		// Proxy drags always pull from the last node, the fingertip.
		_spine.initDrag(dragPos, _spine.numNodes - 1);
		_proxyDragPos = Point2d.match(_proxyDragPos, dragPos);
	}
	public void updateProxyDrag(CGPoint dragPos) {
		_proxyDragPos = Point2d.match(_proxyDragPos, dragPos);
	}
	public void endProxyDrag() {
		_isProxyDrag = false;
		_spine.endDrag();
	}
	
	/**
	 * Largest absolute relative angle over all nodes, 0 for a chain with none; FingerRender uses
	 * it to choose how finely to draw.
	 */
	public double getMaxBend() {
		int ll = _spine.numNodes;
		double rtnVal = 0;
		for (int n = 0; n < ll; n ++) {
			rtnVal = Globals.max(Math.abs(_spine.getCurrRelativeAngle(n)), rtnVal);
		}
		return rtnVal;		
	}
	
	public int getNumSkinPoints() { return NUM_SKIN_POINTS; }
	
}
