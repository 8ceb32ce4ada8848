/*
 * Renders a pane's background as a projected disc and keeps a spin angle that touch drags and
 * momentum drive. configDisc must run before updateRender: it builds the 100-point outline and the
 * disc anchor that updateRender projects each frame. Each projected point is cropped to the pane
 * bounds, or the whole bounds are filled as a rectangle. beginTouch, stepSpin and endTouch share
 * _spin, _spinVel and the drag touch. stepSpin also needs setTickEventName first, because it steps
 * the ticker that fires the tick sound.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.GradientUtil;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.Ticker;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class ZoomPaneDisc extends ZoomPane
{

	public Shape bgDisc;

	private double initTouchOffset;
	
	protected ThreeDeePoint _discAnchor;
	protected double _discRad;
	protected boolean _drawRect;
	
	protected int _fillColor;

	private TouchTracker _dragTouch;
	private boolean _isTouching;

	protected double _spin;
	private double _spinVel;

	private String _tickEventName;
	private Ticker _ticker;

	private boolean _isGradient;
	private FloatArray _gradAlphas;
	private FloatArray _gradRatios;
	private IntArray _gradColors;
	private int _bgColrLight;

	private PointSet discPoints;
	protected PointArray discRenderPts;
	final int NUM_DISC_POINTS = 100;


	public ZoomPaneDisc() {
	}

	public ZoomPaneDisc(int bgColr) {
		// The class check lets a subclass run its own initializer instead, which then calls
		// initializeZoomPaneDisc itself.
		if (getClass() == ZoomPaneDisc.class) {
			initializeZoomPaneDisc(bgColr);
		}
	}

	protected void initializeZoomPaneDisc(int bgColr) {
		super.initializeZoomPane();
		
		_fillColor = bgColr;

		bgDisc = new Shape();
		addBgClip(bgDisc);

		_spin = 0;
		_spinVel = 0;
	}

	/**
	 * Reads _fillColor, so it must follow initializeZoomPaneDisc; the gradient runs, fully opaque,
	 * from the fill color at ratio 0 to bgColrLight at 255.
	 */
	protected void setBgGradient(int bgColrLight) {
		_isGradient = true;
		_bgColrLight = bgColrLight;

		_gradAlphas = new FloatArray(1, 1);
		_gradRatios = new FloatArray(0, 255);
		_gradColors = new IntArray(_fillColor, _bgColrLight);
	}

	public boolean fillsScreen() {
		return _drawRect;
	}

	protected ThreeDeePoint getSpinAnchor() {
		// Until configDisc sets _discAnchor, touch angles are measured around the pane's own
		// anchor.
		return _discAnchor != null ? _discAnchor : _anchorPoint;
	}

	public void beginTouch(TouchTracker touch) {
		_isTouching = true;
		_dragTouch = touch;
		CGPoint touchDiff = Point2d.subtract(touch.getCoords(),getSpinAnchor().vPoint());
		// Stores how far the touch angle sits from the current spin, so stepSpin steers toward the
		// touch angle minus this offset and the disc does not jump to the finger when a drag
		// starts.
		initTouchOffset = Globals.getAngleDiff(-Point2d.getAngle(touchDiff),_spin);
	}
	public void endTouch(TouchTracker touch) {
		// Only the touch that started the drag can end it; other touches are ignored.
		if (_dragTouch == touch) {
			_isTouching = false;
			_dragTouch = null;
		}
	}
	public boolean isDragging() {
		return _isTouching;
	}

	public double getSpinVel() {
		return _spinVel;
	}
	public void addSpinVel(double val) {
		_spinVel += val;
	}
	public void mergeSpinVel(double spinVel,double blendVal) {
		_spinVel = Globals.blendFloats(_spinVel,spinVel,blendVal);
	}

	public void setTickEventName(String s,double tickFreq) {
		_tickEventName = s;
		_ticker = new Ticker(tickFreq);
	}

	public void stepSpin(double soundProg) {
		if (_isTouching) { // pull the spin toward the dragged angle
			CGPoint touchDiff = Point2d.subtract(_dragTouch.getCoords(),getSpinAnchor().vPoint());
			double touchAngle = -Point2d.getAngle(touchDiff);
			// Springs toward the target angle with gain 0.05; the 0.6 damping on the next line
			// makes it settle rather than oscillate.
			_spinVel += Globals.getAngleDiff(touchAngle-initTouchOffset,_spin) * 0.05;
			_spinVel *= 0.6;
		} else { // friction
			// Without a touch the velocity keeps 98% per step: 1.0 falls to about 0.82 after ten
			// steps.
			_spinVel *= 0.98;
		}
		_spin += _spinVel;
		// The ticker is stepped on every call, but the sound fires only when soundProg is
		// positive, and soundProg also sets its volume.
		if (_ticker.step(_spinVel) && (soundProg > 0)) {
			Globals.fireSoundWithVol(_tickEventName,soundProg);
		}
	}

	public ThreeDeePoint getDiscAnchor() {
		return _discAnchor;
	}
	public DisplayObject getDiscForm() {
		return bgDisc;
	}

	public void configDisc(double discR,double globeVizRad) {
		_discRad = discR;
		discPoints = PointSet.makeCircle(discR,NUM_DISC_POINTS);
		discRenderPts = Globals.makePointArrayWithLength(NUM_DISC_POINTS); //for crop tracing

		// Converts the screen-space globe radius to local units by undoing the anchor's
		// perspective factor relative to _initY.
		double localRad = globeVizRad / (_anchorPoint.perspex / _initY);
		_discAnchor = new ThreeDeePoint(_anchorPoint);
		// Places the disc anchor where a circle of radius discR cuts a sphere of radius localRad;
		// e.g. localRad 500 and discR 300 give y = -400. A real root needs localRad >= discR.
		_discAnchor.y = -Math.sqrt(localRad * localRad - _discRad * _discRad);
	}


	@Override
	public void updateRender(ThreeDeeTransform trans) {
		_discAnchor.customLocate(trans);
		double scl = _discAnchor.depth;
		// A negative anchor depth puts the disc behind the viewer, so the whole bounds are filled.
		if (scl < 0) {
			_drawRect = true;
		} else {
			boolean allOutside = true;
			for (int n = 0;n < NUM_DISC_POINTS;n++) {
				CGPoint pt = discPoints.getPoint(n);
				Vector3D transVec = trans.getValues(pt.x,0,pt.y);
				// Each outline point is rotated by trans, scaled by the anchor depth and placed
				// around the anchor's screen position; the rotated z becomes screen y with its
				// sign flipped.
				CGPoint tPt = Point2d.getTempPoint(_discAnchor.vx + transVec.x*scl, _discAnchor.vy - transVec.z*scl);

				double sclX = 1;
				double sclY = 1;
				if (tPt.x > _xMax) {
					sclX = _xMax / tPt.x;
				} else if (tPt.x < _xMin) {
					sclX = _xMin / tPt.x;
				}
				if (tPt.y > _yMax) {
					sclY = _yMax / tPt.y;
				} else if (tPt.y < _yMin) {
					sclY = _yMin / tPt.y;
				}
				// The smaller factor wins, so both axes end up within bounds; e.g. with _xMax 400
				// and the y within bounds, a point at (800, 100) gets factor 0.5 and becomes (400,
				// 50).
				double cropScl = Globals.min(sclX,sclY);
				if (cropScl != 1) { // crop the point to the perimeter
					tPt = Point2d.scale(tPt,cropScl);
				} else {
					allOutside = false;
				}
				discRenderPts.set(n,tPt);
			}
			// The rectangle is used only when every point needed cropping; a point exactly on an
			// edge keeps factor 1 and counts as inside.
			_drawRect = allOutside;
		}

		Graphics g = bgDisc.graphics;
		g.clear();
		
		if (_isGradient) {
			// The gradient runs vertically (angle π/2) across the pane bounds.
			GradientUtil.setLinearGradientFill(g,_xMax-_xMin,_yMax-_yMin,0.5*Math.PI,_xMin,_yMin,_gradColors,_gradAlphas,_gradRatios);
		} else {
			g.beginFill(_fillColor);
		}
		renderBgDiscToGraphics(g);
	}


	protected void renderBgDiscToGraphics(Graphics g) {
		if (_drawRect) {
			g.drawRect(_xMin,_yMin,_xMax-_xMin,_yMax-_yMin);
		} else {
			DrawUtil.drawPointCircuit(g,discRenderPts);
		}
	}

	protected Point3d get3dCoordsFromObjPos(ObjPosData objPos) {
		double iy = Globals.blendFloats(0,_paneLength,1-objPos.scaleX);//dist = point on disk diminishing in size as radius tapers
		// The vertical map coordinate is negated to become the third coordinate, while scaleX
		// alone sets the distance along the pane.
		return Point3d.getTempPoint(objPos.x,iy,-objPos.y);
	}


}
