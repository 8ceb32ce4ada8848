/*
 * Drives a yo-yo whose string is attached to two points on a letter's lower outline. A touch near
 * the yo-yo drags its head through YoYoModel, with a smaller hit radius where the touch also hits
 * the letter. step() moves a 5-step curl counter up while pressed and down otherwise, and feeds it
 * with any residual tug into a damped oscillator whose position is the curl progress. onFormUpdate
 * recomputes the string ends from the outline, customRender projects them, and renderString draws
 * the string across three layers. Only stringLayer and the render are attached here;
 * stringLayerMid and stringLayerAft are public so that they can be attached elsewhere.
 */
package com.melneria.metamorphabet.mirror.Letters.Y;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Y.yoyo.YoYoModel;
import com.melneria.metamorphabet.mirror.Letters.Y.yoyo.YoYoRender;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class YoYoHandler extends ThreeDeePart {
	
	private YoYoModel _model;
	private YoYoRender _render;
	private ProgCounter _curlCounter;
	SimpleOscillator _curlOsc;
	private TouchHandler _touchHandler;
	private double _attachFracBtm;
	private double _attachFracTop;
	private Shape stringLayer;
	public Shape stringLayerMid;
	public Shape stringLayerAft;
	CustomArray<ThreeDeePoint> stringPointsTop;
	CustomArray<ThreeDeePoint> stringPointsBtm;
	/**
	 * Used both as the drawn line width before depth scaling and as the sideways offset of the
	 * string ends.
	 */
	private static final double STRING_THICKNESS = 2.0;
	private int _stringColorLight;
	private int _stringColorDark;
	/**
	 * 1.25 on phone or pod, otherwise 1; it scales the render and both touch radii.
	 */
	private double _scl;
	
	private double _introProg;
	private CoordTranslator3DRoteZPlane _touchTranslator;
	
	private Invoker _letterHitTest;
    private TouchInterface touchInt;
    private final double TOUCH_RAD_SMALL = 60;
    private final double TOUCH_RAD_LARGE = 150;
	
	public YoYoHandler() {}
	
	public YoYoHandler(ThreeDeePoint aPt, BezierPath lowerShape, double thickness, double attachFracTop, double attachFracBtm, Palette pal, Invoker letterHitTest) {
		// The initializer runs only for exactly this class, so a subclass constructor must call
		// initializeYoYoHandler itself.
		if (getClass() == YoYoHandler.class) {
			initializeYoYoHandler(aPt, lowerShape, thickness, attachFracTop, attachFracBtm, pal, letterHitTest);
		}
	}
	
	protected void initializeYoYoHandler(ThreeDeePoint aPt, BezierPath lowerShape, double thickness, double attachFracTop, double attachFracBtm, Palette pal, Invoker letterHitTest) {
		super.initializeThreeDeePart(aPt);
		_scl = Globals.isPhoneOrPod ? 1.25 : 1;
		_attachFracBtm = attachFracBtm;
		_attachFracTop = attachFracTop;
		_curlCounter = new ProgCounter(5);
		_curlOsc = new SimpleOscillator(0, 0, .95, .15);
		// Starts at 0.5, the same value step's target blend starts from while intro progress is 0.
		_curlOsc.setPos(.5, false);
		
		_stringColorLight = pal.getColor("string.light");
		_stringColorDark = pal.getColor("string.dark");
		
		// The model starts at the flipped bottom attach point, which matches the base that
		// onFormUpdate sets later.
		_model = new YoYoModel(getBasePosAng(lowerShape).pt);
		_render = new YoYoRender(anchorPoint, _model, _scl, STRING_THICKNESS, pal);
		// Lifted by half the thickness plus 1, the same offset as the back string ends at index 1.
		_render.setAY(-thickness / 2 - 1);
		
		// Each pair spans the letter's thickness: index 0 at +(thickness/2 + 1) and index 1 at the
		// negative side; onFormUpdate fills in x and z.
		stringPointsTop = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {new ThreeDeePoint(anchorPoint, 0, thickness / 2 + 1), new ThreeDeePoint(anchorPoint, 0, -thickness / 2 - 1) });
		stringPointsBtm = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {new ThreeDeePoint(anchorPoint, 0, thickness / 2 + 1), new ThreeDeePoint(anchorPoint, 0, -thickness / 2 - 1) });
		stringLayer = new Shape();
		addFgClip(stringLayer);
		stringLayerMid = new Shape();
		stringLayerAft = new Shape();
		
		addFgClip(_render);
		
		_introProg = 0;
		
		touchInt = new TouchInterface(new Invoker(this, "customHitTest", false, 3), TouchDepthHandler.maxDepth);
		_touchHandler = new TouchHandler(this, touchInt, new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
		_touchTranslator = new CoordTranslator3DRoteZPlane(anchorPoint);
		// The translator maps touches onto the plane of the anchor and gets a new transform on
		// every customRender.
		_touchHandler.setTranslator(_touchTranslator);
		_letterHitTest = letterHitTest;
	}
	
	
	public boolean customHitTest(double tx, double ty) {
		return customHitTest(tx, ty, true);
	}
	/**
	 * The letter test's arguments are added on each call before it is invoked, and its result
	 * picks the radius.
	 */
	public boolean customHitTest(double tx, double ty, boolean shapeFlag) {
		CGPoint sc = _render.getScreenCoords();
		_letterHitTest.addFloat(tx);
		_letterHitTest.addFloat(ty);
		_letterHitTest.addBool(shapeFlag);
		boolean hitsLetter = (Boolean)_letterHitTest.invokeAndReturn();
		// use a smaller touch radius where the touch also hits the letter
		double tr = hitsLetter ? TOUCH_RAD_SMALL : TOUCH_RAD_LARGE;
		tr *= _scl;
		// A cheap square check runs before the distance check; with radius 150 × 1.25 = 187.5, a
		// touch 100 away on each axis is about 141 away and counts as a hit.
		return Math.abs(tx - sc.x) < tr && Math.abs(ty - sc.y) < tr && Globals.pyt(tx - sc.x, ty - sc.y) < tr;
	}
	
	private void onTouch(TouchTracker touch) {
		// Stores the gap from the touch to the head so that dragging doesn't jump; step decays it
		// by 0.9 each frame.
		touch.setOffsetPoint(Point2d.subtract(this._model.getHeadPos(), touch.getCoords()));
	}
	private void onRelease(TouchTracker touch) {
		
	}
	
	public double getCurlProg() {
		return _curlOsc.getPos();
	}
	
	public void setIntroProg(double prog) {
		_introProg = prog;
		_render.setScale(prog);
	}
	
	public void step(boolean isPressed) {
		if (_touchHandler.isEngaged()) {
			_touchHandler.getCurrTracker().decayOffset(.9);
			_model.dragHeadPos(_touchHandler.getCoords());
		}
		if (isPressed) {
			// The tug sound fires only while the counter is still moving, at full volume going up
			// and 0.3 going down.
			if (_curlCounter.currVal < _curlCounter.maxVal) {
				Globals.rollingSoundWithChannel("yoyo.tug", 1, 0);
			}
			_curlCounter.step(1);
		} else {
			if (_curlCounter.currVal > 0) {
				Globals.rollingSoundWithChannel("yoyo.tug", .3, 0);
			}
			_curlCounter.step(-1);
		}
		// Zero while pressed; otherwise force/100 clamped to 0..1 times -sin(angle), so force 50
		// at angle -π/2 gives 0.5.
		double residualPull = isPressed ? 0 : (Globals.zeroToOne(_model.getResidualTugForce() / 100) * -Math.sin(_model.getResidualTugAngle()));
		double tugMaxFactor = .15;
		// The counter progress is weighted 0.85 and (1 - residualPull) is weighted 0.15, then
		// blended in from 0.5 by intro progress; progress 1 with no pull gives 1.
		_curlOsc.setTarget(Globals.blendFloats(.5, (_curlCounter.getProg() * (1 - tugMaxFactor) + (1 - residualPull) * tugMaxFactor), _introProg));
		_curlOsc.step();
		_model.step();
	}
	
	public void onFormUpdate(BezierPath lowerShape, double thickness) {
		PointAnglePair btmPtAng = getBasePosAng(lowerShape);
		CGPoint btmPt = btmPtAng.pt;
		_model.setBasePos(btmPtAng);

		// The top point is not flipped, so its z below uses -y; the bottom point is flipped by
		// getBasePosAng, so its z uses +y, and both end up with the negated outline y.
		PointAnglePair topPtAng = lowerShape.getRawPointAndAngleAtFrac(_attachFracTop);
		CGPoint topPt = topPtAng.pt;

		int btmCount = stringPointsBtm.getLength();
		for (int i = 0; i < btmCount; i++) {
			ThreeDeePoint pt = stringPointsBtm.get(i);
			// Both points in a pair get the same x and z, offset by half the string thickness
			// perpendicular to the outline angle, and differ only in their y.
			pt.x = btmPt.x - Math.cos(btmPtAng.ang + Math.PI/2) * STRING_THICKNESS/2;
			pt.z = btmPt.y + Math.sin(btmPtAng.ang + Math.PI/2) * STRING_THICKNESS/2;
		}
		
		int topCount = stringPointsTop.getLength();
		for (int i = 0; i < topCount; i++) {
			ThreeDeePoint pt = stringPointsTop.get(i);
			pt.x = topPt.x - Math.cos(topPtAng.ang + Math.PI/2) * STRING_THICKNESS/2;
			pt.z = -topPt.y + Math.sin(topPtAng.ang + Math.PI/2) * STRING_THICKNESS/2;
		}
	}
	
	private PointAnglePair getBasePosAng(BezierPath form) {
		PointAnglePair btmPtAng = form.getRawPointAndAngleAtFrac(_attachFracBtm);
		// flip the point vertically
		btmPtAng.pt = Point2d.match(btmPtAng.pt, Point2d.scaleY(btmPtAng.pt, -1));
		return btmPtAng;
	}
	
	
	public void customRender(ThreeDeeTransform trans) {
		// The translator is updated before drawing so that touches in the next frame use this
		// frame's transform.
		_touchTranslator.updateTransform(trans);
		_render.customLocate(trans);
		_render.customRender(trans);
		
		int btmCount = stringPointsBtm.getLength();
		for (int i = 0; i < btmCount; i++) {
			ThreeDeePoint pt = stringPointsBtm.get(i);
			pt.customLocate(trans);
		}
		int topCount = stringPointsTop.getLength();
		for (int i = 0; i < topCount; i++) {
			ThreeDeePoint pt = stringPointsTop.get(i);
			pt.customLocate(trans);
		}
		renderString();
	}
	
	private void renderString() {
		// Line width scales with the anchor's projected depth, and alpha follows the intro
		// progress, so the string fades in.
		double lw = STRING_THICKNESS * anchorPoint.depth;
		Graphics gMid = stringLayerMid.graphics;
		gMid.clear();
		gMid.lineStyle(lw, _stringColorDark, _introProg);
		// The mid layer draws the short segments across the thickness at each end, from index 0 to
		// index 1.
		gMid.moveTo(stringPointsBtm.get(0).vx, stringPointsBtm.get(0).vy);
		gMid.lineTo(stringPointsBtm.get(1).vx, stringPointsBtm.get(1).vy);
		gMid.moveTo(stringPointsTop.get(0).vx, stringPointsTop.get(0).vy);
		gMid.lineTo(stringPointsTop.get(1).vx, stringPointsTop.get(1).vy);
		
		Graphics gString = stringLayer.graphics;
		gString.clear();
		gString.lineStyle(lw, _stringColorLight, _introProg);
		// The main layer joins bottom to top on the index 1 side, and the aft layer below does the
		// same on the index 0 side.
		gString.moveTo(stringPointsBtm.get(1).vx, stringPointsBtm.get(1).vy);
		gString.lineTo(stringPointsTop.get(1).vx, stringPointsTop.get(1).vy);
		
		Graphics gAft = stringLayerAft.graphics;
		gAft.clear();
		gAft.lineStyle(lw, _stringColorDark, _introProg);
		gAft.moveTo(stringPointsBtm.get(0).vx, stringPointsBtm.get(0).vy);
		gAft.lineTo(stringPointsTop.get(0).vx, stringPointsTop.get(0).vy);
	}
	
	public void setTouchActive(boolean active) {
		_touchHandler.setActive( active);
	}
	
}
