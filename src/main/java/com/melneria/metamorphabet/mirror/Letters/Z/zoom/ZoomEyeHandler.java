/*
 * Drives a zoomable scene behind an eye: four panes (stripes, forest, sky, stars) share one
 * zoom-distance table and screen bounds, and an eyelid covers them until it is opened. Setup needs
 * the constructor and then setStripePointsAndEyeRad, which creates the lid and drag touch handlers
 * that step, render and setTouchActive rely on. Each step spins forest and sky, springs the lid
 * and the drag point, and feeds the look tracker. render builds one view rotation from the drag
 * and look positions and applies it from the stars inward, detaching inner layers once an outer
 * one fills the screen.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye.ZoomPane;
import com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye.ZoomPaneForest;
import com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye.ZoomPaneSky;
import com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye.ZoomPaneStars;
import com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye.ZoomPaneStripes;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.Label;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleSpringTracker2d;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class ZoomEyeHandler extends Sprite {

	private CustomArray<ZoomPane> _panes;
	private ZoomPaneForest forestLayer;
	private ZoomPaneStripes stripesLayer;
	private ZoomPaneSky skyLayer;
	private ZoomPaneStars starLayer;
	
	private SimpleSpringTracker2d _dragTracker;
	private EyeTrackPointCircular _lookTrackPoint;
	
	private ThreeDeeTransform _baseTransform;
	private EyelidForm _eyeLid;
	private DepthContainer _eyeLidContentContainer;
	private ThreeDeePoint eyeLidAnchor;
	
	private CGPoint eyeDragInitTouchCoords;
	private ThreeDeePoint eyeDragTouchTrackAnchor;
	
	private double _lidTilt;
	
	private int _bgColor;
	
	/**
	 * Adjacent side of the tilt triangle in render: a combined look offset of 300 gives atan2(300,
	 * 300) = PI/4 before throttling.
	 */
	final double LOOK_DIST = 300;
	final double SKY_RAD = 800;
	final double SPACE_RAD = 950;
	
	private TouchHandler _lidTouchHandler;
	/**
	 * Lid openness from 0 (closed) to 1 (open); stepEyelid clamps it, so the exact comparisons
	 * against 0 and 1 elsewhere hold.
	 */
	private double _lidOpenFrac;
	/**
	 * Openness captured when a lid touch starts; drag distance is added on top of it.
	 */
	private double _initTouchLidOpenProg;
	private double _lidOpenVel;
	/**
	 * Once true, stepEyelid skips all lid motion, so the lid can never close again.
	 */
	private boolean _lidLockedOpen;
	
	private TouchHandler _eyeDragTouchHandler;
	private TouchHandler _starDiscTouchHandler;
	
	/**
	 * Set by setStraighten as 1 - val; scales both look tracking and render tilt.
	 */
	private double _viewThrottle;

	public ZoomEyeHandler () { super(); }
	public ZoomEyeHandler(double newW, double newH, Palette newPal) {
		super();
		// Only the exact class initializes here, so a subclass can run its own initializer chain
		// without a double setup.
		if (getClass() == ZoomEyeHandler.class) { initializeZoomEyeHandler(newW, newH, newPal); }
	}
	protected void initializeZoomEyeHandler(double newW, double newH, Palette newPal) {
		super.initializeSprite();
		
		_panes = new CustomArray<ZoomPane>();

		stripesLayer = new ZoomPaneStripes();
		skyLayer = new ZoomPaneSky(newPal.getColor("skyLayer.bgLight"), newPal.getColor("skyLayer.bg"), newPal.getColor("skyLayer.cloud.light"), newPal.getColor("skyLayer.cloud.dark"), newPal.getColor("petal"));
		starLayer = new ZoomPaneStars(newPal.getColor("starLayer.bg"), newPal.getColor("starLayer.star"), newPal.getPalette("end.letters"), newW, newH);
		forestLayer = new ZoomPaneForest(newPal.getColor("forest.sky"), newPal.getColor("forest.skyLight"), newPal.getColor("forest.hills"), newPal.getColor("forest.tree.light"), newPal.getColor("forest.tree.dark"), newPal.getColor("border"));

		_bgColor = newPal.getColor("forest.sky");

		double perspx = 2000;
		double maxZoomDist = 20000;
		// Shared by all panes, each reading its own index below: 2000, 2000, 9000, 25000 and
		// 20000.
		FloatArray zoomDistArray = new FloatArray(perspx, perspx, perspx * 4.5, maxZoomDist * 1.25, maxZoomDist);
		
		
		stripesLayer.configZoomAndBuild(zoomDistArray, 0, maxZoomDist, perspx);
		forestLayer.configZoomAndBuild(zoomDistArray, 1, maxZoomDist, perspx);
		skyLayer.configZoomAndBuild(zoomDistArray, 2, maxZoomDist, perspx);
		starLayer.configZoomAndBuild(zoomDistArray, 3, maxZoomDist, perspx);
		
		// List order (forest, sky, stripes, stars) is the order setZoom visits; it differs from
		// both the build indices and the child stacking.
		_panes.push(forestLayer);
		_panes.push(skyLayer);
		_panes.push(stripesLayer);
		_panes.push(starLayer);
		
		int paneCount = _panes.getLength();
		for (int c = 0; c < paneCount; c++) {
			ZoomPane pane = _panes.get(c);
			pane.updateScreenBounds(-FrameBounds.width/2, -FrameBounds.height/2, FrameBounds.width/2, FrameBounds.height/2);
		}
		
		// The lid anchor sits 10000 out along y with its perspective distance equal to that
		// offset.
		eyeLidAnchor = new ThreeDeePoint(null, 0, 10000, 0);
		eyeLidAnchor.perspex = eyeLidAnchor.y;
		eyeLidAnchor.locate();
		
		_eyeLidContentContainer = new DepthContainer();
		_eyeLid = new EyelidForm(eyeLidAnchor, _eyeLidContentContainer);
		
		// Stacking while closed, bottom to top: forest, stripes, sky, stars, then the lid covering
		// all of them.
		addChild(forestLayer);
		addChild(stripesLayer);
		addChild(skyLayer);
		addChild(starLayer);
		addChild(_eyeLid);

		_baseTransform = new ThreeDeeTransform();
		_viewThrottle = 1;
		
		osc = 0;

		_lidOpenFrac = 0;
		_lidOpenVel = 0;

		_lookTrackPoint = new EyeTrackPointCircular();
		
		_starDiscTouchHandler = new TouchHandler(this, TouchInterface.fromDispObj(starLayer.bgDisc));
		_starDiscTouchHandler.setReserve(false);
	}
	
	/**
	 * With the lid at index 4, removing it and reinserting at 2 gives forest, stripes, lid, sky,
	 * stars, so the open lid frames the stripes but sits under sky and stars.
	 */
	private void swapStackingToOpenEye() {
		removeChild(_eyeLid);
		addChildAt(_eyeLid, 2);
	}
	
	/**
	 * The lid and drag handlers only exist after setStripePointsAndEyeRad.
	 */
	public void setTouchActive(boolean boo) {
		_lidTouchHandler.setActive(boo, true);
		_eyeDragTouchHandler.setActive(boo);
		_starDiscTouchHandler.setActive(boo);
	}
	
	private void onLidPress(TouchTracker touch) {
		_initTouchLidOpenProg = _lidOpenFrac;
	}
	private void onLidRelease(TouchTracker touch) {
		// A release on a fully closed lid with at most one touch kicks the velocity to 0.075,
		// which is enough for stepEyelid's drift to carry it open past the halfway point.
		if (_lidOpenFrac < 0.001 && numLidTouches() <= 1) { _lidOpenVel = 0.075; }
	}
	private int numLidTouches() { return _lidTouchHandler.numTouches(); }
	private boolean lidBeingTouched() { return _lidTouchHandler.isEngaged(); }

	
	public void setStripePointsAndEyeRad (CustomArray stripePointArr, int midIndx, double eyeRad, CGPoint eyePos, double eyeRote, int stripeColrA, int stripeColrB, Palette lidPalette, int lidTintColor, double lidScale, int bgColr) {
		
		stripesLayer.setStripePointSets(stripePointArr, midIndx, eyeRad, eyePos, stripeColrA, stripeColrB, bgColr);

		forestLayer.configDisc(eyeRad, eyeRad);
		skyLayer.configDisc(SKY_RAD, eyeRad);
		starLayer.configDisc(SPACE_RAD, eyeRad);
		forestLayer.setTickEventName("zoom.eye.spin.tick.0", 0.1);
		skyLayer.setTickEventName("zoom.eye.spin.tick.1", 0.2);
		
		_lidTilt = eyeRote;
		_eyeLid.config(eyeRad, lidPalette, lidTintColor, lidScale);
		
		// The press and release callbacks are named by string, so renaming onTouch or endTouch
		// breaks this link.
		_eyeDragTouchHandler = new TouchHandler(this, TouchInterface.makeGlobalYes(false), new Invoker(this, "onTouch", false, 1), new Invoker(this, "endTouch", false, 1), "ZoomBg");
		_eyeDragTouchHandler.setReserve(false);
		// Spring tracker starts and aims at the origin; stiffness 0.025 and damping 0.8 smooth the
		// drag.
		_dragTracker = new SimpleSpringTracker2d(Point2d.getTempPoint(), Point2d.getTempPoint(), 0.025, 0.8);
		
		_lidTouchHandler = new TouchHandler(this, TouchInterface.fromDisplayObjectSet(new CustomArray<Shape>(new Shape[]{_eyeLid.topLidBackShape, _eyeLid.btmLidBackShape}), _eyeLid.topLidBackShape), new Invoker(this, "onLidPress", false, 1), new Invoker(this, "onLidRelease", false, 1), "ZoomLid");
		_lidTouchHandler.setPickup(true);
		
		eyeDragTouchTrackAnchor = eyeLidAnchor;
	}

	public void setZoom(double val) {
		int paneCount = _panes.getLength();
		for (int c = 0; c < paneCount; c++) {
			ZoomPane pane = _panes.get(c);
			pane.setZoom(val);
		}
		
		
		// The lid follows the stripes' scale only inside 0 to 50; outside that it is hidden here,
		// although render can show it again.
		double scl = stripesLayer.getCurrScale();
		if (scl < 50 && scl > 0) {
			double scale = stripesLayer.getCurrScale();
			_eyeLid.setScaleX(scale);
			_eyeLid.setScaleY(scale);
		} else {
			_eyeLid.setVisible(false);
		}
	}
	
	/**
	 * val 0 gives full look motion; val 1 stops the look tracker, since stepEyeDrag then receives
	 * zero.
	 */
	public void setStraighten (double val) { _viewThrottle = 1 - val; }
	
	double osc;
	public void step(double soundFactor) {
		
		// While the star disc is held, sky and forest gain opposite spin each step, so they
		// counter-rotate faster.
		if (_starDiscTouchHandler.isEngaged()) {
			skyLayer.addSpinVel(0.001);
			forestLayer.addSpinVel(-0.001);
		}
		
		forestLayer.stepSpin(soundFactor);
		skyLayer.stepSpin(soundFactor);
		
		stepEyelid();
		
		// Look motion scales with lid openness, so a closed lid holds the eye still.
		stepEyeDrag(_lidOpenFrac * _viewThrottle);
		
		Globals.rollingSound("zoom.eye.open.rolling", _lidOpenVel * 10);
		Globals.rollingSound("zoom.eye.bg", _lidOpenFrac);
	}
	
	private void onTouch (TouchTracker touch) {
		// Saves the spring position at touch start so later drag offsets are added to it rather
		// than jumping.
		eyeDragInitTouchCoords = Point2d.match(eyeDragInitTouchCoords, _dragTracker.getPos());
		CGPoint globalCoords = touch.getGlobalCoords();
		// Touches on the star disc go to no layer; sky disc or petals go to the sky; anything else
		// goes to the forest.
		if (!starLayer.getDiscForm().hitTestPoint(globalCoords.x, globalCoords.y, true)) {
			if (skyLayer.getDiscForm().hitTestPoint(globalCoords.x, globalCoords.y, true) || skyLayer.getPetals().hitTestPoint(globalCoords.x, globalCoords.y, true)) {
				skyLayer.beginTouch(touch);
			} else {
				forestLayer.beginTouch(touch);
			}
		}
	}
	
	private void endTouch (TouchTracker touch) {
		// Both layers receive the end, whichever one began, and the drag spring heads back to the
		// origin.
		forestLayer.endTouch(touch);
		skyLayer.endTouch(touch);
		_dragTracker.setTarget(Point2d.getTempPoint(0, 0));
	}
	
	public void stepEyeDrag (double throttle) {
		if (_eyeDragTouchHandler.isEngaged()) {
			CGPoint relCoords = _eyeDragTouchHandler.getRelativeCoords();
			_dragTracker.setTarget(Point2d.add(eyeDragInitTouchCoords, relCoords));
		}
		_dragTracker.step();
		_lookTrackPoint.step(throttle);
	}
	
	public void stepEyelid() {
		if (!_lidLockedOpen) {
			double lastOpenFrac = _lidOpenFrac;
			if (_lidTouchHandler.isEngaged()) {
				double relDist = Point2d.getMag(_lidTouchHandler.getRelativeCoords());
				// Dragging 325 from a closed start sets a target of 1, fully open.
				double maxOpenFrac = _initTouchLidOpenProg + relDist / 325;
				// Spring toward the target; the 0.8 damping below stops overshoot from growing.
				_lidOpenVel += (maxOpenFrac - _lidOpenFrac) * 0.1; 
				_lidOpenFrac += _lidOpenVel;
			} else {
				// Drift with no touch: at openness 0.2 the sine of -0.15 PI is about -0.45, adding
				// about -0.007, so a lid below half shuts and one above half opens.
				_lidOpenVel += 0.015 * Math.sin((_lidOpenFrac - 0.5) * Math.PI / 2);
				_lidOpenFrac += _lidOpenVel;
			}
			_lidOpenVel *= 0.8;
			_lidOpenFrac = Globals.zeroToOne(_lidOpenFrac);
			// Velocity is zeroed at either end so the lid does not push against the clamp.
			if (_lidOpenFrac == 0 || _lidOpenFrac == 1) { _lidOpenVel = 0; }
	
			// Fires once on each move away from closed.
			if (lastOpenFrac < 0.001 && _lidOpenFrac >= 0.001) { Globals.fireSound("zoom.eye.open"); }
			
			_eyeLid.setOpen(Curves.scurve(Globals.zeroToOne(_lidOpenFrac)));
			
			// Fully open: lock, restack, and turn off lid touches for good.
			if (_lidOpenFrac == 1) {
				_lidLockedOpen = true;
				swapStackingToOpenEye();
				_lidTouchHandler.setActive(false, true);
			}
		}
	}
	
	public void render() {
		double throttle = Globals.blendFloats(0.1, 1.0, _viewThrottle);
		// Look position plus drag with y flipped to match screen direction.
		CGPoint dragPos = Point2d.add(_lookTrackPoint.trackPos, Point2d.scaleY(_dragTracker.getPos(), -1));
		double dragAng = Math.atan2(Point2d.getMag(dragPos), LOOK_DIST) * throttle;
		double dragDir = Math.atan2(dragPos.y, dragPos.x);
		
		// Rotating into the drag direction, tilting about Z and rotating back tilts the view about
		// the axis perpendicular to the drag.
		_baseTransform.reset();
		_baseTransform.pushRotation(Globals.roteY(-dragDir));
		_baseTransform.pushRotation(Globals.roteZ(dragAng));
		_baseTransform.pushRotation(Globals.roteY(dragDir));
		
		// Outermost first; when a layer fills the screen the layers beneath it are detached and
		// skipped, and nothing here attaches them again.
		starLayer.updateRender(_baseTransform);
		if (starLayer.fillsScreen()) { removeLayer(skyLayer); } else {
			skyLayer.updateRender(_baseTransform);
			if (skyLayer.fillsScreen()) { removeLayer(forestLayer); } else {
				forestLayer.updateRender(_baseTransform);
				if (stripesLayer.holeFillsScreen()) { removeLayer(stripesLayer); removeLayer(_eyeLid); } else {
					stripesLayer.updateRender(_baseTransform);
					Globals.tempThreeDeeTransform.reset();
					Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(Math.PI));
					Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(-_lidTilt));
					_eyeLid.customLocate(Globals.tempThreeDeeTransform);
					
					// The lid renders only while its anchor depth is between 0 and 50.
					if (_eyeLid.anchorPoint.depth > 0 && _eyeLid.anchorPoint.depth < 50) {
						_eyeLid.setVisible(true);
						_eyeLid.customRender(Globals.tempThreeDeeTransform, true);
					} else {
						_eyeLid.setVisible(false);
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing for an object that is already detached.
	 */
	private void removeLayer (DisplayObject obj) { if (obj.getParent() != null) { obj.getParent().removeChild(obj); } }
	
	public ThreeDeePoint getStarAnchor() { return starLayer.getStarAnchor(); }

	public void reset() { Globals.trace("UNDEFINED: reset"); }
	
	public void setEyeOpen(double val) { Globals.trace("UNDEFINED: setEyeOpen"); }

	public void addSpaceObject(DisplayObject obj) { starLayer.addForegroundObject(obj); }
	public void removeSpaceObject (DisplayObject obj) { starLayer.removeForgroundObject(obj); }
	
	public double getCurrAbsSpinVel() { return Math.abs(forestLayer.getSpinVel()) + Math.abs(skyLayer.getSpinVel()); }
	public void pushSpinInCurrentDir(double val) {
		int i;
		
		// A zero sky spin counts as positive; the forest always gets the opposite push.
		if (skyLayer.getSpinVel() < 0) {
			i =-1;
		} else {
			i = 1;
		}
		
		forestLayer.addSpinVel(-val * i);
		skyLayer.addSpinVel(val * i);
	}
	
	public int getBgColor() { return _bgColor; }
	
	public void addZoomLabel (Label label) {
		forestLayer.addFgClip(label);
	}
	
	public boolean eyeIsFullyClosed() { return _lidOpenFrac == 0; }
	public boolean eyeIsFullyOpen() { return _lidOpenFrac == 1; }

	public ZoomPaneStars getStarLayer() { return starLayer; }
}
