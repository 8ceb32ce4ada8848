/*
 * Draws a Bezier-filled part that hangs off its parent head at a rotated offset and swings on a
 * spring pivot, driven by the head's motion and by touch drags. Each step advances the pivot,
 * places the part at the parent position plus its rotated centre offset, and turns sideways
 * velocity into swing; update then copies position and angle to the display transform. Touch begin
 * and end hand the drag to the parent head, which is moved to the pivot handler's drag position
 * while the touch stays engaged. step must run before update or translateSkinPoint, since _currPos
 * starts out null.
 */
package com.melneria.metamorphabet.mirror.Letters.H.heads;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.VertexData;
import com.melneria.metamorphabet.mirror.shared.util.blenders.BlendedVector;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class WobblePartHandler extends Shape
{
	
	private int _color;
	private int _numPoints;
	private AnimalHead _parentObj;
	private BezierPath _bezierPath;
	private BlendedVector _centerPoint;
	private TouchHandler _touchHandler;

	
	private PivotPieceHandler _pivotDragHandler;
	private CGPoint _currPos;
	private CGPoint _lastPos;
	private double _totalAng;
	private double _baseAngle;
	
	public WobblePartHandler () {
		
	}
	
	public WobblePartHandler (int colr, int numPts, BezierPath bezPathObj,  AnimalHead displaySpace, BlendedVector centerPt, double baseAngle, double pivotSpringK, double pivotSpringDrag) {
		
		// subclasses run their own initializer
		if (getClass() == WobblePartHandler.class) {
			initializeWobblePartHandler(colr, numPts, bezPathObj, displaySpace, centerPt, baseAngle, pivotSpringK, pivotSpringDrag);
		}
		
	}
	
	protected void initializeWobblePartHandler (int colr, int numPts, BezierPath bezPathObj, AnimalHead displaySpace, BlendedVector centerPt, double baseAngle, double pivotSpringK, double pivotSpringDrag) {
		super.initializeShape();
		_color = colr;
		_numPoints = numPts;
		_bezierPath = bezPathObj;
		_centerPoint = centerPt;
		
		// The handler watches touches in the parent's display space and names beginTouch and
		// endTouch on this object as its callbacks.
		_touchHandler = new TouchHandler (displaySpace, 
				TouchInterface.fromDispObj(this), 
				new Invoker (this, "beginTouch", false, 1), 
				new Invoker (this, "endTouch", false, 1)
			);
		_parentObj = displaySpace;
		
		// Pivot spring uses the caller's stiffness and drag; the third argument is pi/4, or 45
		// degrees.
		_pivotDragHandler = new PivotPieceHandler (pivotSpringK, pivotSpringDrag, 0.25 * Math.PI);
		_baseAngle = baseAngle;
		// Null means no earlier position exists, so the first step adds no swing.
		_lastPos = null;
		
	}
	
	public void setTouchActive (boolean boo) {
		_touchHandler.setActive(boo);
	}
	
	public void updateProg (double val) {
		_centerPoint.setProg(val);
	}
	
	public void redraw () {
		Graphics g = graphics;
		g.clear();
		g.beginFill(_color);
		VertexData.setFirstVertex(g, _bezierPath.initialVertexFrac * _bezierPath.numPoints * _numPoints);
		_bezierPath.simpleDraw(g, _bezierPath.numPoints * _numPoints);
	}
	
	public void beginTouch (TouchTracker touchObj) {
		CGPoint dragCoords = _touchHandler.getCoords();
		
		// The drag starts from the touch point against the part's last placed position and angle,
		// so the head begins its drag at the matching point.
		_pivotDragHandler.initDrag(dragCoords, _currPos, _totalAng);
		_pivotDragHandler.updateDragPos(dragCoords, _totalAng);
		CGPoint pos = _pivotDragHandler.getDragPos();
		_parentObj.beginDragFromChild(pos);
		_parentObj.dragTo(pos);
		
	}
	
	public void endTouch (TouchTracker touchObj) {
		_parentObj.endDragFromChild();
	}
	
	public boolean isDragging () {
		return _touchHandler.isEngaged();
	}
	
	public void step (CGPoint parentPos, double parentAng) {
		
		_pivotDragHandler.step();
		double localAng = _pivotDragHandler.getPivotAngle();
		// Parent position plus centre offset rotated by the parent angle; e.g. parent (100,0),
		// offset (10,5), angle 0 gives (110,5).
		_currPos = Point2d.match(_currPos, Point2d.add(parentPos, Point2d.rotate(_centerPoint.toPoint(), parentAng)) );
		_totalAng = parentAng + localAng;
		if (_touchHandler.isEngaged()) {
			_pivotDragHandler.updatePivot(_touchHandler.getCoords(), _currPos, _totalAng, 0.25);
		}
		if (_lastPos != null) {
			// movement across the part's own axis swings the pivot
			CGPoint vel = Point2d.subtract(_currPos, _lastPos);
			// Velocity is taken into the part's own frame by undoing parent, pivot and base
			// angles, so only its x part, the sideways motion, feeds the pivot; e.g. a move of 50
			// along that axis adds 0.1.
			CGPoint flapVec = Point2d.rotate(vel, -parentAng - localAng - _baseAngle);
			double flapAccel = flapVec.x / 500;
			_pivotDragHandler.addPivotVel(flapAccel);
		}
		// Saved after use so the next step measures movement over one step.
		_lastPos = Point2d.match(_lastPos, _currPos);
		// The drag position is recomputed after the pivot moved, so the head follows the new
		// angle.
		if (_touchHandler.isEngaged()) {
			_pivotDragHandler.updateDragPos(_touchHandler.getCoords(), _totalAng);
			_parentObj.dragTo(_pivotDragHandler.getDragPos());
		}
		
		
	}
	
	public BezierPathPoint translateSkinPoint (PointAnglePair pair) {
		// The point is built in part-local terms with 10 as its third argument, then rotated and
		// offset to where the part now sits.
		BezierPathPoint rtnPt = new BezierPathPoint (pair.pt.x, pair.pt.y, 10, pair.ang);
		rtnPt.rotate(_totalAng);
		rtnPt.x += _currPos.x;
		rtnPt.y += _currPos.y;
		return rtnPt;
	}
	
	public void update () {
		this.setX(_currPos.x);
		this.setY(_currPos.y);
		// Radians to degrees, e.g. pi/2 becomes 90.
		this.setRotation(_totalAng / Math.PI * 180);
	}
	
	public BezierPath getBezierPath () {
		return _bezierPath;
	}
	
}
