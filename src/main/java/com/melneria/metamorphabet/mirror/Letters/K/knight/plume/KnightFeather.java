/*
 * Draws a touch-draggable 3D feather as a strip of quads laid along an inverse-kinematics spine.
 * Construction builds the chain, samples points along it with widths taken from a thickness
 * bezier, and pairs neighbouring points into left and right quads held in a depth sorter. Each
 * frame, step moves the spine (following a drag or global motion), stepTouches curls it away from
 * a nearby brush touch, prepareRender places every point through the current transform and sends
 * each quad to aft or fore graphics, and render draws them. Releasing a drag starts a retract
 * counter that shrinks the feather until render stops drawing.
 */
package com.melneria.metamorphabet.mirror.Letters.K.knight.plume;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.K.knight.Knight;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.shared.physics.inKin.InKinChain;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchResponse;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class KnightFeather extends ThreeDeeElement {
	
	int numSegs;

	InKinChain _spine;
	ThreeDeeTransform _currTransform;

	DisplayObject _touchSpace;
	TouchHandler _dragTouchHandler;
	TouchTracker _dragTouch;
	double touchThresh;

	CustomArray<ThreeDeePoint> _spinePoints, _leftPoints, _rightPoints;
	CustomArray<ThreeDeeLooseShape> _shapes;
	FloatArray _widths, _spineFracs;

	double _lengthFactor;
	int _lightColor, _darkColor;

	BezierPath _drawBez;

	DepthContainer depthSorter;

	private boolean _isRetracting;
	private ProgCounter _retractCounter;
	
	public KnightFeather() {}
	public KnightFeather(ThreeDeePoint aPt, BezierPath featherThickness, DisplayObject touchSpace) {
		// Only the exact class initializes here, so a subclass can call initializeKnightFeather
		// itself without running it twice.
		if (this.getClass() == KnightFeather.class) {
			initializeKnightFeather(aPt, featherThickness, touchSpace);
		}
	}
	protected void initializeKnightFeather(ThreeDeePoint aPt, BezierPath featherThickness, DisplayObject touchSpace) {
		super.initializeThreeDeeElement(aPt);

		numSegs = 30;
		_touchSpace = touchSpace;

		double segLength;
		if (Globals.isPhoneOrPod) {
			segLength = 90;
		} else {
			segLength = 17.0 * 6.0;
		}
		touchThresh = 75.0;
		_spine = new InKinChain(0, 0);
		_spine.addNode(segLength * 2.0/3.0, 0.0);
		_spine.addNode(segLength, Math.PI / 12);
		_spine.addNode(segLength, Math.PI / 8);
		_spine.addNode(segLength, Math.PI / 4);
		_spine.addNode(segLength * 2.0/3.0, Math.PI / 4);
		_drawBez = _spine.createRenderBezier();
		_drawBez.setNormalizationDensity(1);

		// The root node is locked and pointed at π/2; the loop below then adds π/2 + n·π/4 to each
		// later node, so node 2 (added at π/12) gains 3π/4 and the chain curls progressively.
		_spine.lockNode(0);
		_spine.setNodeAngle(0, Math.PI/2);
		_spine.springFactor = .01;
		_spine.motionDrag = 1.0;
		_spine.gravMag = 0.0;
		for (int n = 1; n < _spine.numNodes; n++) {
			_spine.setNodeAngle(n, _spine.getNodeAngle(n) + Math.PI/2 + n*Math.PI/4);
		}

		_spinePoints = new CustomArray<ThreeDeePoint>();
		_leftPoints = new CustomArray<ThreeDeePoint>();
		_rightPoints = new CustomArray<ThreeDeePoint>();
		_shapes = new CustomArray<ThreeDeeLooseShape>();
		_widths = new FloatArray();
		_spineFracs = new FloatArray();
		// The loop runs to numSegs inclusive, giving 31 points for 30 segments. Fractions are
		// eased so samples bunch toward one end, and the .001 floor keeps every width above zero
		// even where the thickness curve reaches zero.
		for (int n = 0; n <= numSegs; n++) {
			ThreeDeePoint spinePoint = new ThreeDeePoint(anchorPoint);

			double frac = mapSpineFrac((double)n/(double)numSegs);
			double w = .001 + Math.abs(featherThickness.getYForXFrac(frac)) * .78;
			_spineFracs.set(n, frac);
			_widths.set(n, w);
			_spinePoints.push(spinePoint);
			// Edge points are children of their spine point, offset ±w in y, so they move with it.
			_leftPoints.push(new ThreeDeePoint(spinePoint, 0, w));
			_rightPoints.push(new ThreeDeePoint(spinePoint, 0, -w));
		}

		depthSorter = new DepthContainer();

		// Each segment gives two quads sharing the spine edge; the right quad lists its corners in
		// the opposite order to the left one, and both sort by their outer point at n+1.
		for (int n = 0; n < numSegs; n++) {
			ThreeDeeLooseShape leftShape = new ThreeDeeLooseShape(new CustomArray(new ThreeDeePoint[]{_leftPoints.get(n), _leftPoints.get(n + 1), _spinePoints.get(n+1), _spinePoints.get(n)}));
			leftShape.depthPoint = _leftPoints.get(n+1);
			leftShape.setDrawTarget(graphics);
			_shapes.push(leftShape);
			depthSorter.addPart(leftShape);

			ThreeDeeLooseShape rightShape = new ThreeDeeLooseShape(new CustomArray(new ThreeDeePoint[]{_rightPoints.get(n+1), _rightPoints.get(n), _spinePoints.get(n), _spinePoints.get(n+1)}));
			rightShape.depthPoint = _rightPoints.get(n+1);
			rightShape.setDrawTarget(graphics);
			_shapes.push(rightShape);
			depthSorter.addPart(rightShape);
		}
		_lengthFactor = 1;
		_currTransform = new ThreeDeeTransform();

		// The touch interface calls the three-argument hitTestPoint, and onTouch and onRelease
		// handle the drag.
		_dragTouchHandler = new TouchHandler(touchSpace, new TouchInterface(new Invoker(this, "hitTestPoint", false, 3), TouchDepthHandler.maxDepth), new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
		_retractCounter = new ProgCounter(20);
	}
	public boolean isRetracted() {
		return _retractCounter.getIsComplete();
	}
	@Override
	public boolean hitTestPoint(double px, double py) {
		return hitTestPoint(px, py, false);
	}
	@Override
	public boolean hitTestPoint(double px, double py, boolean shapeFlag) {
		// A hit is any spine point's vx/vy lying within 25 units of the touch, measured in the
		// touch space's local coordinates.
		CGPoint localCoords = _touchSpace.globalToLocal(Point2d.getTempPoint(px, py));
		int count = _spinePoints.getLength();
		for (int n = 0; n < count; n++) {
			ThreeDeePoint pt = _spinePoints.get(n);
			if (Globals.pyt(pt.vx - localCoords.x, pt.vy - localCoords.y) < 25) return true;
		}
		return false;
	}

	public void setTouchActive(boolean active) {
		_dragTouchHandler.setActive(active);
	}
	public void onTouch(TouchTracker touch) {
		// Touches are ignored once retracting; otherwise the drag grabs the node nearest the touch
		// in model space.
		if (!_isRetracting) {
			_dragTouch = touch;
			int nearestIndex = _spine.getNearestNodeIndex(getTouchCoordsInModelSpace());
			_spine.initDrag(getTouchCoordsInModelSpace(), nearestIndex);
		}
	}
	public void onRelease(TouchTracker touch) {
		_dragTouch = null;
		_spine.endDrag();
		// Nothing in this class clears _isRetracting, so one release commits the feather to
		// retracting.
		_isRetracting = true;
		Globals.fireSound("knight.feather.withdraw");
	}
	public void onBrushTouch(TouchTracker touch) {
 	}
	public void onBrushRelease(TouchTracker touch) {
		// A brush release retracts the feather only when no drag is holding it.
		if (_dragTouch == null) {
			_isRetracting = true;
		}
	}
	public boolean isDragging() {
		return (_dragTouch != null);
	}

	private double mapSpineFrac(double frac) {
		return com.melneria.metamorphabet.mirror.util.Curves.easeOut(frac);
	}
	public void setColors(int lightColr, int darkColr) {
		_lightColor = lightColr;
		_darkColor = darkColr;
	}
	public void setLength(double frac) {
		_lengthFactor = frac;
	}

	public void stepTouches(CGPoint spatialCoords, double touchAge, double touchStrength) {
		// Curling applies only without a drag. The radius grows with touch age: age 5 gives 0.5 ×
		// 75 = 37.5 and age 10 or more gives the full 75.
		if (_dragTouch == null) {
			double touchRad = Math.min(1.0, touchAge/10.0) * touchThresh;
			
			int overlapDir = getOverlapDir(spatialCoords, touchRad);

			// getOverlapDir must run first because it sets affectedFrac. With six nodes and
			// affectedFrac 0.5 this is ceil(0.5 × 4) + 1 = 3, capped at the last node.
			int curlIndex = Math.min(_spine.numNodes - 1, Globals.ceil(affectedFrac * (_spine.numNodes - 2)) + 1);  //fuuuck.  why I gotta ceil then add one?
			int minCurlIndex = 1;

			if (overlapDir != 0 && curlIndex > 2) {
				FloatArray oAngles = new FloatArray();  //original angles
				for (int n = minCurlIndex; n <= curlIndex; n++) oAngles.set(n - minCurlIndex, _spine.getNodeAngle(n));
				//curl back the segments till they don't overlap
				double maxAngleRange = Math.PI / 24 * touchStrength;
				int numChecks = 5;
				// A five-pass halving search: each pass turns nodes 1..curlIndex, outer nodes more
				// (n1/curlIndex), then the step halves, keeping its sign while the overlap remains
				// and reversing once it clears, e.g. +1/2, +1/4, −1/8.
				double frac = 1/2.0 * overlapDir;
				for (int n = 0; n < numChecks; n++) {
					for (int n1 = minCurlIndex; n1 <= curlIndex; n1++) {
						_spine.setNodeAngle(n1, _spine.getNodeAngle(n1) + maxAngleRange * frac * ((double)n1/curlIndex));

					}
					_spine.updateRenderBezier(.01, .99);

					int currOverlapDir = getOverlapDir(spatialCoords, touchRad);
					frac = Math.abs(frac / 2.0) * (currOverlapDir == 0 ? -1 : 1) * overlapDir;
				}

				// With six nodes and affectedFrac 0.5, touchFactor = (0.5 − 1/6)/(5/6) = 0.4, so
				// velFactor = 0.16 × touchStrength; touches farther out push harder.
				double touchFactor = (affectedFrac - (double)minCurlIndex/_spine.numNodes)/(1 - (double)minCurlIndex/_spine.numNodes);
				double velFactor = touchFactor * touchFactor * touchStrength;
				for (int n = minCurlIndex; n <= curlIndex; n++) {
					double angleVel = Globals.getAngleDiff(_spine.getNodeAngle(n), oAngles.get(n - minCurlIndex));

					// The original angle is put back and the searched change goes in only as a
					// blended angular velocity, so the curl plays out through the spine's physics
					// instead of snapping.
					_spine.setNodeAngle(n, oAngles.get(n - minCurlIndex));
					double newVel = _spine.getNodeAngleVel(n) * (1 - velFactor) + angleVel * velFactor;
					_spine.setNodeAngleVel(n, newVel);
				}
			}
		}
	}
	/**
	 * Written by getOverlapDir as the closest bezier fraction to the last tested coords and read
	 * by stepTouches.
	 */
	double affectedFrac;
	/**
	 * Returns 0 when the nearest bezier point is at least touchRad away, else ±1 by the sign of
	 * the sine of the angle between the curve's tangent and the direction to the touch, i.e. which
	 * side of the curve it lies on.
	 */
	private int getOverlapDir(CGPoint spatialCoords, double touchRad) {
		//see what (if any) segment is too close to the radius
		affectedFrac = BezierUtil.getClosestFracToCoords(_drawBez, spatialCoords, 3, 2, false);
		CGPoint ptAtFrac = _drawBez.getPointAtFrac(affectedFrac);
		double dist = Globals.pyt(ptAtFrac.x - spatialCoords.x, ptAtFrac.y - spatialCoords.y);

		int dir = 0;
		if (dist < touchRad) {
			double ang = _drawBez.getAngleAtFrac(affectedFrac);

			double angDiff = Globals.getAngleDiff(ang, Math.atan2(spatialCoords.y - ptAtFrac.y, spatialCoords.x - ptAtFrac.x));
			dir = Math.sin(angDiff) > 0.0 ? 1 : -1;			
		}
		
		return dir;
		
	}
	
	/**
	 * Needs a live _dragTouch; it maps touch coords onto the anchor's z-rotated plane using the
	 * transform stored by the last prepareRender.
	 */
	private CGPoint getTouchCoordsInModelSpace() {
		CGPoint localCoords = _dragTouch.getLocalCoords(_touchSpace);
		return ThreeDeeUtil.getModelSpaceCoordsForZRotatedPlane(anchorPoint, _currTransform, localCoords);		
	}

	public void step(CGPoint motionVec) {
		// The retract counter advances only while retracting, 20 steps to finish.
		if (_isRetracting) _retractCounter.step();

		if (_dragTouch == null) {
			// Free, the spine keeps full drag and gets a tenth of the motion vector; while dragged
			// it is damped to .97 and follows the touch.
			_spine.motionDrag = 1.0;
			_spine.addGlobalVel(motionVec, .1);
		} else {
			_spine.motionDrag = .97;
			_spine.updateDragCoords(getTouchCoordsInModelSpace());
		}
		_spine.step();
	}
	public void prepareRender(ThreeDeeTransform trans, boolean frontShape, Graphics aftGraphics, Graphics foreGraphics) {
		_currTransform.matchTransform(trans);
		
		_spine.updateRenderBezier(.01, .99); 
		_drawBez.initNormalize();

		// Eased retract progress scales the length down, reaching 0 when the counter completes;
		// growFactor then stays at least .1.
		double finalLengthFactor = _lengthFactor * (1.0 - com.melneria.metamorphabet.mirror.util.Curves.easeIn(_retractCounter.getProg())); 
		
		double growFactor = com.melneria.metamorphabet.mirror.util.Curves.easeIn(finalLengthFactor) * .9 + .1;
		
		double indentFactor = Knight.FEATHER_INDENT_FACTOR;

		for (int n = 0; n <= numSegs; n++) {
			ThreeDeePoint spinePoint = _spinePoints.get(n);
			// Fractions shift back by the missing length and clamp at 0: with length .6, a point
			// at .3 collapses to the start and the tip (1.0) draws at .6.
			double frac = Math.max(0.0, -(1.0 - finalLengthFactor) + _spineFracs.get(n));
			_drawBez.configNormalizedPointAndAngleAtFrac(frac, Globals.tempPointAnglePair);
			CGPoint rawPt = Globals.tempPointAnglePair.pt;
			double rawAng = Globals.tempPointAnglePair.ang;

			double h = _widths.get(n) *  3.0/4;

			double progFactor = com.melneria.metamorphabet.mirror.util.Curves.easeOut(com.melneria.metamorphabet.mirror.util.Curves.scurve(2 * frac));
			// The indent offset lies across the curve in x/z, fading in along the spine via
			// progFactor; the spine point moves half of it the other way.
			double offsetX = Math.sin(rawAng) * h * growFactor * indentFactor * progFactor;
			double offsetZ = -h * Math.cos(rawAng) * growFactor * indentFactor * progFactor; 

			spinePoint.x = rawPt.x - offsetX/2.0;
			spinePoint.z = rawPt.y - offsetZ/2.0;
			spinePoint.customLocate(trans);

			ThreeDeePoint leftPt = _leftPoints.get(n);
			ThreeDeePoint rightPt = _rightPoints.get(n);
			
			leftPt.x = offsetX;
			// Edge points keep their initial y offset scaled by growFactor and take the full
			// indent offset relative to their spine point.
			leftPt.y = _leftPoints.get(n).iy * growFactor ;
			leftPt.z = offsetZ;
			rightPt.x = offsetX;
			rightPt.y = _rightPoints.get(n).iy * growFactor ;
			rightPt.z = offsetZ;

			leftPt.customLocate(trans);
			rightPt.customLocate(trans);
			
	    }
		
		// Depths are updated before the loop below walks the children in depth order.
		depthSorter.updateDepths();

		int cutoffIndex = 0;
		// The cutoff counts in build order, not depth order: at full length 60 × 0.0625 = 3.75
		// sends shapes 0–3, the first two segments, aft; shorter lengths send more.
		double cutoff = _shapes.getLength() * (0.0625 + (1.0 - finalLengthFactor)); //scales with _lengthFactor
		for (int n = 0; n < (numSegs)*2; n++) {
			 
			ThreeDeeLooseShape shape = (ThreeDeeLooseShape) depthSorter.getChildAt(n);
			// A side check of 1 gets the dark colour; any other value gets the light colour.
			if (shape.getSideCheck() == 1) {
				shape.setColor(_darkColor);
			} else {
				shape.setColor(_lightColor);
			}
			boolean isAft = (_shapes.indexOf(shape) < cutoff);
			if (isAft || !frontShape) {
				shape.setDrawTarget(aftGraphics);
			} else {
				shape.setDrawTarget(foreGraphics);
			}
			cutoffIndex++;
		}
	}
	public void render() {
		// Nothing is drawn at zero length or after retraction; otherwise quads draw in
		// depth-sorted order.
		if (_lengthFactor == 0 || _retractCounter.getIsComplete()) return;
		for (int n = 0; n < (numSegs)*2; n++) {
			ThreeDeeLooseShape shape = (ThreeDeeLooseShape) depthSorter.getChildAt(n);
			shape.drawShape(false);
		}
	}
	public TouchResponse getTouchResponse() {
		return _dragTouchHandler.getTouchResponse();
	}
	
	public double getRoteVel() {
		// Reports the angular velocity of spine node 2.
		return _spine.getNodeAngleVel(2);
	}
	
	public CGPoint getDragMag(double ang) {
		// The drag x is scaled by cos(ang) and y passes through unchanged, returned in a shared
		// temp point.
		return Point2d.getTempPoint(_spine.getDragCoords().x * Math.cos(ang), _spine.getDragCoords().y);
		
	}
	
	
}
