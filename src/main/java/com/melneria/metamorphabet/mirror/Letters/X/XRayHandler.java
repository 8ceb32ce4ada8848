/*
 * Runs an x-ray lens that the user drags over the letter, and draws the cord that ties the lens to
 * a fixed base point. The constructor builds the XRayLens, the cord shapes and the masks, and
 * routes touches to onTouch and onRelease. setIntroProg and setMaskZoomProg set the intro and zoom
 * progress. step turns that progress and the lens's drag offset into the lens transforms each
 * frame. updateRender then places points, lets the lens redraw its silhouette and shadow mask, and
 * draws the cord. checkAllPointsCovered and maskIsCentered test screen positions against the lens.
 */
package com.melneria.metamorphabet.mirror.Letters.X;

import com.melneria.metamorphabet.custom.BoolArray;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.X.xray.XRayLens;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSection;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class XRayHandler extends ThreeDeePart{

	/**
	 * Holds connectorAft in its background layer, and cleanUp removes connectorAft from it.
	 */
	private DepthContainer _parentClip;//for container
	private DisplayLetter _letter;
	/**
	 * Starts as a copy of anchorPoint, and step moves it only while _zoomProg is above zero.
	 */
	ThreeDeePoint _zoomAnchor;//for zooming
	/**
	 * onRelease sets this and step clears it first thing, so it reads true only from a release
	 * until the next step.
	 */
	public boolean justReleased;
	private ProgCounter _openCounter;
	/**
	 * Counted on every onTouch, including touches made before the intro has finished.
	 */
	public int numTouches;

	private double _zoomProg;
	private double _introProg;

	private double _lensIntroRote;

	private boolean _opened;

	//mask props
	private XRayLens _maskHandler;

	//touch
	private CoordTranslator3DRoteZPlane _touchTranslator;
	private TouchHandler _touchHandler;
	private ThreeDeePoint _touchPoint;

	//lens transform / 3d
	ThreeDeeTransform _lensTransform;
	ThreeDeeTransform _lensRenderTransform;
	private CGPoint _lensCenterCoords;
	Sprite _innerShell;
	private Shape _letterSilhouette;
	private int _silhouetteColor;
	private Shape _shadowMask;

	//connector
	private ThreeDeePoint connectorBasePoint;
	private ThreeDeePoint connectorCurvePoint;
	private Shape connectorFore;//in front
	private Shape connectorAft;//in back
	private BezierPath bezierPath;
	private int _connectorColor;

	//utility
	private PointArray checkPts;
	private BoolArray checkBoos;
	private CGPoint midCheckPoint;

	//xray bones
	private XRayBones _bones;

	/**
	 * Start and end values of the lens's z rotation, which setIntroProg blends between.
	 */
	private static final double LENS_ROTE_INIT = 3.288854809226815;
	private static final double LENS_ROTE = Math.PI/16;

	public XRayHandler() {}
	public XRayHandler(DepthContainer parentClip, ThreeDeePoint aPt, DisplayLetter letter, double thickness, Palette pal, int silhouetteColr, int lensShadowColr) {
		// The initializer runs only for this exact class, so a subclass must call
		// initializeXRayHandler itself, and only once.
		if (getClass() == XRayHandler.class) { initializeXRayHandler(parentClip, aPt, letter, thickness, pal, silhouetteColr, lensShadowColr); }
	}
	protected void initializeXRayHandler(DepthContainer parentClip, ThreeDeePoint aPt, DisplayLetter letter, double thickness, Palette pal, int silhouetteColr, int lensShadowColr) {
		super.initializeThreeDeePart(aPt);
		_parentClip = parentClip;
		_letter = letter;
		_zoomAnchor = new ThreeDeePoint(anchorPoint);
		_touchPoint = new ThreeDeePoint(_zoomAnchor);
		// Half the thickness along y puts the touch point on one face of the letter.
		_touchPoint.y = -thickness/2;
		_connectorColor = pal.getColor("lens.attach.cord");
		_lensTransform = new ThreeDeeTransform();
		_lensRenderTransform = new ThreeDeeTransform();

		// The lens centre is shared with XRayLens, and step reuses it to offset the zoom anchor.
		_lensCenterCoords = Point2d.match(_lensCenterCoords, Point2d.getTempPoint(-30, 200));

		// The letter must have a "main" section, which the lens is built over.
		DisplayLetterSection mainSection = letter.getSection("main");
		_maskHandler = new XRayLens(_touchPoint, mainSection, thickness/2, _lensCenterCoords, pal, lensShadowColr);
		_maskHandler.addFacePlane(4, 5, 6, 7);
		_maskHandler.addFacePlane(0, 1, 10, 11);
		_maskHandler.addFacePlane(2, 3, 8, 9);
		_maskHandler.addSidePlane(6, 7);
		_maskHandler.addSidePlane(7, 8);
		_maskHandler.addSidePlane(10, 11);
		_maskHandler.addSidePlane(3, 4);
		_letterSilhouette = new Shape();
		_silhouetteColor = silhouetteColr;

		// midCheckPoint is one of the five coverage points and is also the only point
		// maskIsCentered tests. All five are letter-local offsets scaled by the anchor's depth.
		midCheckPoint = Point2d.match(midCheckPoint, Point2d.getTempPoint(0, -200));
		checkPts = new PointArray(
			Point2d.getTempPoint(-130, -30),
			Point2d.getTempPoint(130, -30),
			midCheckPoint,
			Point2d.getTempPoint(-130, -370),
			Point2d.getTempPoint(130, -370)
		);
		checkBoos = new BoolArray();
		// One latch per check point, cleared here and set by checkAllPointsCovered.
		for (int n = 0; n < checkPts.length; n++) { checkBoos.set(n, false); }

		_innerShell = new Sprite();
		_shadowMask = new Shape();



		bezierPath = new BezierPath(new CustomArray<BezierPathPoint>(new BezierPathPoint[]{
			new BezierPathPoint(),
			new BezierPathPoint()
			}));

		connectorBasePoint = new ThreeDeePoint(anchorPoint, 200, thickness/2, 50);
		connectorCurvePoint = new ThreeDeePoint(connectorBasePoint);
		connectorFore = new Shape();
		connectorAft = new Shape();


		// Only the rear cord goes into the parent's background layer, so it can sit behind the
		// letter. Every other shape goes into this part's foreground clips.
		parentClip.addBgClip(connectorAft);
		addFgClip(_shadowMask);
		addFgClip(connectorFore);
		addFgClip(_maskHandler.shadow);
		addFgClip(_innerShell);
		addFgClip(_maskHandler.attachBase);
		addFgClip(_maskHandler.rimShape);
		addFgClip(_maskHandler.backShape);
		addFgClip(_maskHandler.frontShape);
		addFgClip(_maskHandler.maskShape);
		// The content background, silhouette, wavy lines and any inserted bones all sit inside
		// _innerShell, so the mask below clips them together.
		_innerShell.addChild(_maskHandler.contentBackground);
		_innerShell.addChild(_letterSilhouette);
		_innerShell.addChild(_maskHandler.waveyLines);


		// _innerShell shows only within the lens mask shape, and the lens shadow shows only within
		// _shadowMask, which updateRender clears and redraws each frame.
		MaskBridge.setTextureMask(_innerShell, _maskHandler.maskShape);
		MaskBridge.setTextureMask(_maskHandler.shadow, _shadowMask);


		_touchTranslator = new CoordTranslator3DRoteZPlane(_touchPoint);

		// Touches land on the lens front or its content background. The callbacks are named by
		// string, so renaming onTouch or onRelease breaks them.
		_touchHandler = new TouchHandler(this, TouchInterface.fromDisplayObjectSet(new CustomArray<Shape>(new Shape[] {
			_maskHandler.frontShape,
			_maskHandler.contentBackground
		}), _maskHandler.frontShape), new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
		_touchHandler.setTranslator(_touchTranslator);
		_touchHandler.setReserve(false);


		_zoomProg = 0;
		_introProg = 0;
		_lensIntroRote = 0;


		_opened = false;
		// Started by the first touch and advanced by step, and lensIsOpen reports when it has
		// completed.
		_openCounter = new ProgCounter(30);

		numTouches = 0;
	}

	//events

	public void setTouchActive(boolean boo) {
		_touchHandler.setActive(boo);
	}
	public void onTouch(TouchTracker touch) {
		// The first touch starts the opening even before the intro ends, and the dilate sound
		// plays only that once.
		if (_opened == false) { _opened = true; Globals.fireSound("xray.dilate"); }
		// Dragging is passed to the lens only when the intro is exactly 1, so setIntroProg must
		// end on 1.0 itself.
		if (_introProg == 1) {
			_maskHandler.onTouch(touch);
		}
		numTouches++;
	}
	public void onRelease(TouchTracker touch) {
		// Releases are always forwarded, even for a touch the lens never received.
		_maskHandler.onRelease(touch);
		justReleased = true;
	}

	public void setIntroProg(double val) {
		_introProg = val;

		//positions connector
		double connectorLength = 150.0;
		// The cord's curve point swings from angle PI to PI/8. At val 0 it sits at x -150, z 0,
		// and at val 1 at about x 138.6, z 57.4.
		double connectorAng = Globals.blendAngles(Math.PI, Math.PI/8, val);
		connectorCurvePoint.x = Math.cos(connectorAng)*connectorLength;
		connectorCurvePoint.z = Math.sin(connectorAng)*connectorLength;

		_lensIntroRote = Globals.blendAngles(LENS_ROTE_INIT, LENS_ROTE, val);
		_maskHandler.setIntroProg(val);
	}

	public void step(ThreeDeeTransform trans) {

		justReleased = false;

		CGPoint maskDragOffset = _maskHandler.getOffsetFromCenter();
		// Cubing keeps the twist weak early in the intro: at introProg 0.5 the factor is 0.125.
		double twistFactor = Math.pow(_introProg, 3);
		// Turns the lens about y according to the direction of its drag offset, measured against
		// the angle PI.
		double yRote = Globals.getAngleDiff(Globals.getAngleBetweenPoints(maskDragOffset, Point2d.getTempPoint(500, 0)), Math.PI) * twistFactor;

		_lensTransform.reset();
		// Zoom undoes the intro rotation: at _zoomProg 1 the z rotation is zero.
		_lensTransform.insertRotation(Globals.roteZ(_lensIntroRote * (1 - _zoomProg)));
		// Only the render transform carries the y twist. The touch point, the translator and the
		// lens location use _lensTransform, so the twist never shifts touch mapping.
		_lensRenderTransform.matchTransform(_lensTransform);
		_lensRenderTransform.insertRotation(Globals.roteY(yRote));

		if (_opened) {
			// While the counter runs, its eased progress opens the lens and drives the rolling
			// sound. Once it has completed, the sound level follows 1 - _zoomProg instead.
			if (_openCounter.getIsComplete() == false) {
				_openCounter.step();
				double openProg = _openCounter.getProg();
				_maskHandler.setOpenProg(Curves.easeOut(openProg));
				Globals.rollingSound("xray.open.rolling", openProg);
			} else {
				Globals.rollingSound("xray.open.rolling", 1 - _zoomProg);
			}
		}
		if (_zoomProg > 0) {
			// The zoom target is anchorPoint.pPoint() scaled by -0.8. The lens centre's x and y
			// are subtracted from x and z, and each offset grows linearly with _zoomProg.
			Point3d btwToCamera = Point3d.scale(anchorPoint.pPoint(), -0.8);
			_zoomAnchor.x = (btwToCamera.x - _lensCenterCoords.x) * _zoomProg;
			_zoomAnchor.y = (btwToCamera.y) * _zoomProg;
			_zoomAnchor.z = (btwToCamera.z - _lensCenterCoords.y + 30) * _zoomProg;

		}
		// Located on every step, even at zero zoom, so the anchor stays current.
		_zoomAnchor.locate();
		_touchPoint.customLocate(_lensTransform);
		// The translator gets the same lens transform, so touch coordinates follow the lens
		// rotation.
		_touchTranslator.updateTransform(_lensTransform);
		_maskHandler.stepMask();
	}

	public void updateRender(ThreeDeeTransform trans) {
		connectorBasePoint.customLocate(trans);
		connectorCurvePoint.customLocate(trans);
		// Both graphics are cleared before the lens draws its silhouette and shadow mask into them
		// below.
		_letterSilhouette.graphics.clear();
		_shadowMask.graphics.clear();
		_maskHandler.customLocate(_lensTransform);

		_maskHandler.updateRender(_lensTransform, _lensRenderTransform, trans, _letterSilhouette.graphics, _shadowMask.graphics, _silhouetteColor);

		BezierPathPoint pt0 = bezierPath.getFirstPoint();
		BezierPathPoint pt1 = bezierPath.getLastPoint();

		// The curve starts at the base point and ends at the lens attach point. Each handle is the
		// offset from its end to the matching curve point.
		pt0.setCoords(connectorBasePoint.vx, connectorBasePoint.vy);
		pt0.setHandleCoords(1, connectorCurvePoint.vx - connectorBasePoint.vx, connectorCurvePoint.vy - connectorBasePoint.vy);
		pt1.setCoords(_maskHandler.attachBasePoint.vx, _maskHandler.attachBasePoint.vy);
		pt1.setHandleCoords(0, _maskHandler.attachCurvePoint.vx - _maskHandler.attachBasePoint.vx, _maskHandler.attachCurvePoint.vy - _maskHandler.attachBasePoint.vy);
		bezierPath.rebuild();
		connectorAft.graphics.clear();
		connectorFore.graphics.clear();
		// The cord is hidden until the intro passes 0.1. It is drawn in two runs: the first 4/30
		// of the path always goes behind, and the rest is drawn in front only from intro 0.5 on.
		if (_introProg > 0.1) {
			int numPtsTotal = 30;
			int numPtsFirst = 4;
			for (int n = 0; n < 2; n++) {
				if (n == 1 && _introProg < 0.5) { continue; }
				double initProg;
				// Run 0 covers fractions 0 to 4/30 (about 0.133) with 4 points. Run 1 covers 0.133
				// to 1 with 26 points and starts where run 0 ends, so the line has no gap.
				if (n == 0) { initProg = 0; } else { initProg = (double)numPtsFirst/numPtsTotal; }
				double maxProg;
				if (n == 0) { maxProg = (double)numPtsFirst/numPtsTotal; } else { maxProg = 1; }

				Graphics g;
				if (n == 0 || _introProg < 0.5) { g = connectorAft.graphics; } else { g = connectorFore.graphics; }
				// The base width of 18 scales with the depth of the lens attach point.
				g.lineStyle(18*_maskHandler.attachBasePoint.depth, _connectorColor);
				int numPts;
				if (n == 0) { numPts = numPtsFirst; } else { numPts = numPtsTotal - numPtsFirst; }
				for (int p = 0; p < numPts; p++) {
					// p/(numPts - 1) runs from 0 to 1 inclusive, and numPts is at least 4, so the
					// division never hits zero.
					double prog = Globals.blendFloats(initProg, maxProg, (double)p/(numPts - 1));
					CGPoint pt = bezierPath.getPointAtFrac(prog);
					if (p == 0) { g.moveTo(pt.x, pt.y); } else { g.lineTo(pt.x, pt.y); }
				}
			}
		}
	}

	public void insertBones(XRayBones bones) {
		_bones = bones;
		// Added inside _innerShell, so the bones show only through the lens mask.
		_innerShell.addChild(bones);
	}

	public void cleanUp() {
		_innerShell.removeChild(_bones);
		_parentClip.removeChild(connectorAft);
	}

	/**
	 * Coverage is latched: once a point has been inside the lens it stays counted. The method
	 * returns true only after all five have been covered at some time. For example, with depth 0.5
	 * and vx 100, the point (-130, -30) is tested at x 35, y vy - 15.
	 */
	public boolean checkAllPointsCovered() {
		double vx = anchorPoint.vx;
		double vy = anchorPoint.vy;
		double dpth = anchorPoint.depth;
		int ll = checkPts.length;
		boolean allCovered = true;
		for (int n = 0; n < ll; n++) {
			if (checkBoos.get(n) == false) {
				CGPoint pt = checkPts.get(n);
				if (_maskHandler.pointIsWithin(Point2d.getTempPoint(pt.x*dpth + vx, pt.y*dpth + vy))) {
					checkBoos.set(n, true);
				} else {
					allCovered = false;
				}
			}
		}
		return allCovered;
	}
	/**
	 * Tests only the middle point, against the current lens position, with no latching.
	 */
	public boolean maskIsCentered() {
		double vx = anchorPoint.vx;
		double vy = anchorPoint.vy;
		double dpth = anchorPoint.depth;
		return _maskHandler.pointIsWithin(Point2d.getTempPoint(midCheckPoint.x*dpth + vx, midCheckPoint.y*dpth + vy));
	}

	/**
	 * The same zoom progress drives the lens outro and, through step, the zoom anchor and the
	 * undoing of the intro rotation.
	 */
	public void setMaskZoomProg(double zoomProg) {
		_zoomProg = zoomProg;
		_maskHandler.setOutroProg(zoomProg);
	}
	public void setMaskCentering(double prog) {
		_maskHandler.setCentering(prog);
	}

	public boolean isBeingDragged() {
		return _touchHandler.isEngaged();
	}
	/**
	 * True only once the opening counter has finished, not as soon as the first touch starts it.
	 */
	public boolean lensIsOpen() {
		return _openCounter.getIsComplete();
	}
}
