/*
 * Builds and animates a 3D pinwheel: an inverse-kinematics stem that ends in a cylindrical hub,
 * plus five paper blades shaped from a letter form. The constructor samples width pairs across the
 * letter's paths and turns them into shared 3D points; updateCurl then reshapes those points along
 * a spine blended between a straight and a curved path. step advances breeze, drag-driven spin,
 * sound ticks and, after popOffBlades, the flying hub and blade anchors. customRender places the
 * stem and hub, then for each blade in turn transforms the one shared point set and draws that
 * blade before moving to the next.
 */
package com.melneria.metamorphabet.mirror.Letters.P;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.ThreeDeeTransformBatch;
import com.melneria.metamorphabet.mirror.Letters.P.pinwheel.PinWheelAnchorHandler;
import com.melneria.metamorphabet.mirror.Letters.P.pinwheel.PinwheelBlade;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.inKin.InKinChain;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleAngleOscillator;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointBatch;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathBlended;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathSequence;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

/**
 * Every blade is drawn from the same set of 3D points, which is retransformed once per blade
 * during each render, so blades differ only by the transform that configTransformForIndex builds
 * for their index.
 */
public class PinWheelHandler extends ThreeDeePart {
	
	/**
	 * Pushes blade points away from the axle along x in updateThreeDeePointsFromSpine; step also
	 * divides touch speed by it when turning a drag into stem and wobble impulses.
	 */
	public static final double OFFSET_X = 24.0;
	
	/**
	 * Blade 0 draws its patch only once _spreadProg exceeds this value.
	 */
	private final double SPREAD_CUTOFF = 0.8;
	
	private Shape stemLayer;
	private int _stemColor;
	private Shape backShape, frontShape;
	private Shape patchShape;
	
	
	private ThreeDeeCylinder _hub;
	/**
	 * Set only in popOffBlades; step and customRender read them only while _bladesPopping, so they
	 * stay null until the pop.
	 */
	Point3d hubPopPos, hubVel;
	ThreeDeeTransform _hubTransform;
	private TouchHandler _hubTouchHandler;
	private Invoker _onHubTouchCallback;
	private final double HUB_RAD = 24.0, HUB_THICK = 16.0;
	/**
	 * Radius, in global coordinates, around stemEndGlobalCoords inside which a touch counts as
	 * hitting the hub.
	 */
	private final double HUB_TOUCH_THRESH = 50;
	
	private CustomArray<ThreeDeePoint> _allPoints;
	/**
	 * One list per entry of _shapePointSets, in the same order; _allPoints holds the same point
	 * objects in one flat list so _batchTransformer can move them all in a single pass.
	 */
	private CustomArray<CustomArray<ThreeDeePoint>> _allPointSets;
	/**
	 * These lists reference points of the stem set rather than holding their own, so they follow
	 * every curl and transform of that set.
	 */
	private CustomArray<ThreeDeePoint> _patchPoints, _shadowPoints;
	private ThreeDeeTransformBatch _batchTransformer;
	

	private CustomArray<PinWheelAnchorHandler> _bladeAnchorHandlers;

	private CoordTranslator3DRoteZPlane _touchTranslator;
	private TouchHandler _bladeTouchHandler;
	private double _initTouchAngleDiff;
	private double _spin, _spinVel;
	/**
	 * Holds floor(_spin / SPIN_SOUND_FREQ); step fires a tick whenever this index changes.
	 */
	private int lastSpinTickIndex;
	/**
	 * A tenth of a turn in radians, about 0.628.
	 */
	private final double SPIN_SOUND_FREQ = Math.PI * 2.0 / 10.0;
	private final double SPIN_SFACTOR = 10.0;
	/**
	 * Set by popOffBlades and never cleared in this class; it moves blade angles, the hub position
	 * and the hub transform over to the pop motion.
	 */
	private boolean _bladesPopping;
	/**
	 * At 0 every blade sits at _spin and the hub has zero size; at 1 the blades fan over a full
	 * turn and the hub is at full size.
	 */
	private double _spreadProg;
	WanderingOscillator _breezeOscillatorA;
	private WanderingOscillator _breezeOscillatorB;
	private ProgCounter _popShadowFadeCounter;
	
	private SimpleAngleOscillator _leftRightWobble;
	
	private InKinChain _stemModel;
	private ThreeDeePoint _swivelPoint;
	private ThreeDeePoint _stemEndPoint;
	private ThreeDeePoint _axlePoint;
	private CGPoint stemEndGlobalCoords;
	private BezierPath _stemBez;
	private BezierPointBatch _stemPointBatch;
	private double _stemR, _stemTilt;
	/**
	 * Subtracted from the chain's second coordinate when it is mapped to 3D z for the stem end and
	 * for the stem bezier.
	 */
	final double 
		STEM_OFFSET_Z = 1000.0;
	/**
	 * Used both as the swivel point's offset from anchorPoint and as the length of the chain's
	 * last segment.
	 */
	private final double 
		STEM_OFFSET_X = 200.0;
		
	private final int 
		NUM_STEM_POINTS = 100;
	
	private int numForms;
	private CustomArray<PinwheelBlade> _blades;
	
	private BezierPathSequence _spineBlender;
	private BezierPath _semiPath;
	/**
	 * _initW is the first stem pair's A-side y and _maxW the distance down to the last pair's;
	 * together they map each pair to a 0..1 fraction along the spine.
	 */
	private double _initW, _maxW;
	
	/**
	 * Order is stem, top, middle, bottom bands; updateCurl pairs these with _allPointSets by
	 * index.
	 */
	private CustomArray<CustomArray<PointPair>> _shapePointSets;
	
	
	/**
	 * Curl amount fed to the spine blender; it also scales breeze strength in step, so a straight
	 * pinwheel catches no breeze.
	 */
	private double _formProg;
	private double _rawFormProg;	

	private ThreeDeeTransform _roteTrans;
	
	
	public PinWheelHandler() {}
	
	public PinWheelHandler(ThreeDeePoint aPt, BezierGroup srcForm, Palette paperPalette, Palette stemPalette, double stemR, Invoker onHubTouchCallback) {
		// Runs setup only for an exact PinWheelHandler, so a subclass must call
		// initializePinWheelHandler itself.
		if (getClass() == PinWheelHandler.class) {
			initializePinWheelHandler(aPt, srcForm, paperPalette, stemPalette, stemR, onHubTouchCallback);
		}
	}
	
	/**
	 * Order matters here: _axlePoint must exist before convertTo3d, because each new point is
	 * anchored to it; the point sets must exist before makePatchPoints and makeShadowPoints; and
	 * the spine blender and both set lists must be ready before setCurlProg lays out the points.
	 */
	protected void initializePinWheelHandler(ThreeDeePoint aPt, BezierGroup srcForm, Palette paperPalette, Palette stemPalette, double stemR, Invoker onHubTouchCallback) {	
		super.initializeThreeDeePart(aPt);
		
		_breezeOscillatorA = new WanderingOscillator(0.003, 0.5, 1.0);
		_breezeOscillatorB = new WanderingOscillator(0.0007, 0.0, 1.0);
		
		_stemR = stemR;
		
		
		_swivelPoint = new ThreeDeePoint(anchorPoint, 0.0, STEM_OFFSET_X);
		_stemColor = stemPalette.getColor("stem");
		
		// The chain has three segments of lengths 500, 500 and STEM_OFFSET_X. With its base this
		// gives four position nodes, of which customRender reads indices 2 and 3.
		_stemModel = new InKinChain(0.0, 0.0);
		_stemModel.addNode(500, Math.PI / 2.0);
		_stemModel.addNode(500, 0);
		_stemModel.addNode(STEM_OFFSET_X, Math.PI / 2.0);
		_stemModel.gravMag = 0;
		_stemEndPoint = new ThreeDeePoint(_swivelPoint);
		// Gives stemEndGlobalCoords a value, so hitTestHub can run before the first render.
		stemEndGlobalCoords = Point2d.match(stemEndGlobalCoords, Point2d.getTempPoint());
		_stemBez = _stemModel.createRenderBezier();
		_stemPointBatch = new BezierPointBatch(NUM_STEM_POINTS, true);
		
		stemLayer = (new Shape());
		_hub = new ThreeDeeCylinder(_stemEndPoint, HUB_RAD, HUB_THICK, Globals.axisY(1));
		// Offsets the cylinder by minus half its length along Y; customRender repeats this
		// whenever it changes the length.
		_hub.setAY(-_hub.length / 2.0);
		int sideColr = stemPalette.getColor("hub.side");
		_hub.setColors(stemPalette.getColor("hub.face"), sideColr, sideColr);
		
		_hubTransform = new ThreeDeeTransform();

		_axlePoint = new ThreeDeePoint(_stemEndPoint);
		
		patchShape = (new Shape());
		frontShape = (new Shape());
		backShape = (new Shape());
		
		// Background clips are added in drawing order: stem first, then back faces, front faces
		// and the patch; the hub goes in the foreground clip.
		addBgClip(stemLayer);
		addBgClip(backShape);
		addBgClip(frontShape);
		addBgClip(patchShape);
		
		addFgClip(_hub);
		
		_blades = new CustomArray<PinwheelBlade>();
		numForms = 5;
		// Keys are sorted, then reversed, and blade n takes the "light" color of the palette at
		// key n, so paperPalette needs at least numForms keys.
		paperPalette.sortContents();
		CustomArray<String> palKeys = Globals.copyArray(paperPalette.getAllKeys());
		palKeys.reverse();
		BezierGroup letterForm = srcForm.cloneThis();
		BezierPath stemPath = letterForm.getPath("stem");
		
		final int numStemSidePoints = 60;
		// The stem band samples 60 rows between control points 2 and 3 at even spacing; the three
		// upperRight bands sample 20 rows each between other control-point pairs, with different
		// easing.
		CustomArray<PointPair> stemWidthPoints = getPointWidths(stemPath, numStemSidePoints, 2, 3, CurveHandler.noCurveHandler);
		CustomArray<PointPair> topWidthPoints = getPointWidths(letterForm.getPath("upperRight"), 20, 8, 9, CurveHandler.easeOutHandler);
		CustomArray<PointPair> midWidthPoints = getPointWidths(letterForm.getPath("upperRight"), 20, 5, 7, CurveHandler.sCurveHandler);
		CustomArray<PointPair> btmWidthPoints = getPointWidths(letterForm.getPath("upperRight"), 20, 3, 4, CurveHandler.easeInHandler);
		
		
		BezierPath straightPath = DataManager.getBezierPath("P_pinwheelSpine", "straight");
		BezierPath curvedPath = DataManager.getBezierPath("P_pinwheelSpine", "curved");
		_semiPath = DataManager.getBezierPath("P_pinwheelSpine", "bent");
		double letterHeight = Math.abs(letterForm.getPath("stem").getPoint(0).y);
		
		straightPath.zeroPoints();
		// Scales x so the straight spine's last point lands at letterHeight; for example, a last x
		// of 50 and a height of 200 give a factor of 4.
		straightPath.scalePointsX(letterHeight / straightPath.getLastPoint().x);
		curvedPath.zeroPoints();
		
		_spineBlender = new BezierPathBlended(straightPath, curvedPath);
		
		_initW = stemWidthPoints.get(0).pointA.y;
		// For example, a first y of 0 and a last y of -300 give _maxW = 300, so frac in
		// updateThreeDeePointsFromSpine runs from 0 to 1 as y descends. The stem band must be
		// non-empty here.
		_maxW = -(stemWidthPoints.get(stemWidthPoints.getLength() - 1).pointA.y - _initW);
		
		
		_shapePointSets = new CustomArray<CustomArray<PointPair>>(new CustomArray[]{stemWidthPoints, topWidthPoints, midWidthPoints, btmWidthPoints});
		_allPointSets = new CustomArray<CustomArray<ThreeDeePoint>>();
		_allPoints = new CustomArray<ThreeDeePoint>();
		
		int setCount = _shapePointSets.getLength();
		for (int setIndex = 0; setIndex < setCount; setIndex ++) {
			CustomArray<PointPair> ptSet = _shapePointSets.get(setIndex);
			_allPointSets.push(convertTo3d(ptSet, _allPoints));
		}
		_roteTrans = new ThreeDeeTransform();
		
		// Sized to the total point count across all four sets.
		_batchTransformer = new ThreeDeeTransformBatch(_allPoints.getLength());
		makePatchPoints(numStemSidePoints);
		makeShadowPoints(numStemSidePoints);
		
		
		_bladeAnchorHandlers = new CustomArray<PinWheelAnchorHandler>();
		Bounds bnds = srcForm.getBounds(20);
		CGPoint centerPt = bnds.getCenterPoint();
		double h = bnds.getHeight();
		// The anchor centre keeps the bounds' x but moves to two thirds of the height in negative
		// y; all five anchor handlers receive this same CGPoint object.
		centerPt.y = -h * 2.0 / 3.0;
		for (int n = 0; n < numForms; n ++) {
			PinwheelBlade form = new PinwheelBlade(paperPalette.getPalette(palKeys.get(n)).getColor("light"));
			_blades.push(form);
			
			PinWheelAnchorHandler anchorHandler = new PinWheelAnchorHandler(_stemEndPoint, centerPt);
			_bladeAnchorHandlers.push(anchorHandler);
			
		}
		// Initial spin angle.
		_spin = Math.PI;
		_spinVel = 0.0;
		_spreadProg = 0.0;
		
		_leftRightWobble = new SimpleAngleOscillator(0, 0, 0.05, 0.95);
		_popShadowFadeCounter = new ProgCounter(5.0);
		_touchTranslator = new CoordTranslator3DRoteZPlane(_stemEndPoint);
		// Blade drags hit-test against this part and are translated into the rotated Z plane
		// around the stem end, so their angles can be compared directly with _spin.
		_bladeTouchHandler = new TouchHandler(this, TouchInterface.fromDispObj(this),
		new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
		_bladeTouchHandler.setTranslator(_touchTranslator);
		_bladeTouchHandler.setPickup(true);
		_bladeTouchHandler.setSticky(false);
		// The hub has its own handler that hit-tests through hitTestHub at maximum touch depth.
		_hubTouchHandler = new TouchHandler(this, new TouchInterface(new Invoker(this, "hitTestHub", false, 3), TouchDepthHandler.maxDepth), new Invoker(this, "onHubTouch", false, 1), new Invoker(this, "onHubRelease", false, 1));
		_onHubTouchCallback = onHubTouchCallback;
		// Lays out every blade point in the uncurled state before the first render.
		setCurlProg(0.0);
		
		// Seeds the tick index from the starting spin, so the first step fires no tick.
		lastSpinTickIndex = Globals.floor(_spin / SPIN_SOUND_FREQ);
	}
	
	
	private boolean hitTestHub(double tx, double ty) {return hitTestHub(tx, ty, false);}
	
	/**
	 * Tests only the distance from the hub's last rendered global position; shapeFlag is ignored.
	 */
	private boolean hitTestHub(double tx, double ty, boolean shapeFlag) {
		return Globals.pyt(tx - stemEndGlobalCoords.x, ty - stemEndGlobalCoords.y) < HUB_TOUCH_THRESH;
	}
	
	private void onHubTouch(TouchTracker touch) {
		// Passes the hub touch to the callback given to the constructor.
		_onHubTouchCallback.invokeAndClear();
	}
	
	private void onHubRelease(TouchTracker touch) {}
	
	private void onTouch(TouchTracker touch) {
		// Stores how far the touch angle is from the blade spin; step turns changes in this offset
		// into spin velocity, so blades keep their grip on the finger instead of jumping to it.
		double touchAng = Point2d.getAngle(touch.getCoords());
		_initTouchAngleDiff = Globals.getAngleDiff(touchAng, _spin);
	}
	
	private void onRelease(TouchTracker touch) {
		_bladeTouchHandler.getAllTrackers().indexOf(touch);
	}
	
	
	/**
	 * The stem set holds B sides reversed at indices 0..59 and A sides at 60..119. With 60 side
	 * points, A=51, B=60, C=78 and D=42, so the patch is index 51 (B of pair 8), then 60..77 (A of
	 * pairs 0..17), then 42..50 (B of pairs 17 down to 9), which traces a closed outline.
	 */
	private void makePatchPoints(int numStemSidePoints) {
		CustomArray<ThreeDeePoint> stemPoints = _allPointSets.get(0);
		int patchIndxA = Globals.floor((double)numStemSidePoints * 0.86);
		int patchIndxB = numStemSidePoints;
		int patchIndxC = (numStemSidePoints * 2) - Globals.floor((double)numStemSidePoints * 0.70);
		int patchIndxD = Globals.floor((double)numStemSidePoints * 0.70);
		
		_patchPoints = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{stemPoints.get(patchIndxA)});
		for (int n = patchIndxB; n < patchIndxC; n ++) _patchPoints.push(stemPoints.get(n));
		for (int n = patchIndxD; n < patchIndxA; n ++) _patchPoints.push(stemPoints.get(n));
	}
	
	/**
	 * With 60 side points this takes indices 52..59, the B sides of pairs 7 down to 0, then index
	 * 60, the A side of pair 0.
	 */
	private void makeShadowPoints(int numStemSidePoints) {
		CustomArray<ThreeDeePoint> stemPoints = _allPointSets.get(0);
		int stemIndxA = Globals.floor((double)numStemSidePoints * 0.875);
		int stemIndxB = numStemSidePoints;
		
		_shadowPoints = new CustomArray<>();
		for (int n = stemIndxA; n < stemIndxB; n ++) _shadowPoints.push(stemPoints.get(n));
		_shadowPoints.push(stemPoints.get(stemIndxB));
	}
	
	/**
	 * Only the pair count is read; coordinates come later from updateThreeDeePointsFromSpine. For
	 * n pairs the result has 2n points: index n-1-k is pair k's B point and n+k is its A point, so
	 * 3 pairs give [B2,B1,B0,A0,A1,A2].
	 */
	private CustomArray<ThreeDeePoint> convertTo3d(CustomArray stemWidthPoints, CustomArray<ThreeDeePoint> allPoints) {
		CustomArray<ThreeDeePoint> rtnArr = new CustomArray<>();
		int ll = stemWidthPoints.getLength();
		for (int n = 0; n < ll; n ++) {
			ThreeDeePoint ptA = new ThreeDeePoint(_axlePoint);
			ThreeDeePoint ptB = new ThreeDeePoint(_axlePoint);
			// A-side points go to the back half, B-side points are prepended in reverse order
			rtnArr.push(ptA);
			rtnArr.splice(0, 0, new ThreeDeePoint[]{ptB});
			allPoints.push(ptA);
			allPoints.push(ptB);
		}
		return rtnArr;
	}
	
	/**
	 * Every set is measured against the stem's _initW and _maxW. Each pair finds its spine point
	 * at frac; the spine's y becomes 3D y and its negated x becomes z, while the pair's x plus
	 * OFFSET_X plus skew, negated, becomes 3D x. Skew grows with frac and reaches 100 at frac 1
	 * when easeOut(skewProg) is 1.
	 */
	private void updateThreeDeePointsFromSpine(CustomArray<PointPair> stemWidthPoints, BezierPath spineBez, CustomArray<ThreeDeePoint> threeDeePts, double skewProg) {
		int ll = stemWidthPoints.getLength();
		for (int n = 0; n < ll; n ++) {
			PointPair srcPair = stemWidthPoints.get(n);
			CGPoint srcPtA = srcPair.pointA, srcPtB = srcPair.pointB;
			ThreeDeePoint ptA = threeDeePts.get(ll + n), ptB = threeDeePts.get((ll - 1) - n);
			double frac = -(srcPtA.y - _initW) / _maxW;
			double skewX = Curves.easeOut(skewProg) * frac * 100.0;
			CGPoint spinePt = spineBez.getNormalizedPointAtFrac(frac);
			ptA.setCoords(-(srcPtA.x + OFFSET_X + skewX), spinePt.y, -spinePt.x);
			ptB.setCoords(-(srcPtB.x + OFFSET_X + skewX), spinePt.y, -spinePt.x);
		}
	}
	
	
	
	/**
	 * For each row, the eased progress is squeezed into 0.001..0.999 and used to blend y between
	 * control points indxA and indxB; the path is then cut at that y. The pointA of each stored
	 * pair has the larger x. Rows without exactly two usable hits are dropped, so the result can
	 * hold fewer than numPts pairs.
	 */
	private CustomArray<PointPair> getPointWidths(BezierPath path, int numPts, int indxA, int indxB, CurveHandler curveHandler) {
		CustomArray<PointPair> rtnArr = new CustomArray<PointPair>();
		double yValA = path.getPoint(indxA).y, yValB = path.getPoint(indxB).y;
		for (int n = 0; n < numPts; n ++) {
			double curveProg = (double)n / (numPts - 1);
			double curveVal = curveHandler.getVal(curveProg);
			double prog = 0.001 + 0.998 * curveVal;
			double blendedY = Globals.blendFloats(yValA, yValB, prog);
			PointArray pts = BezierUtil.getIntersectionsWithLine(path, 0, blendedY, 0);
			if (pts.length > 2) {
				// keep only the outermost intersections
				PointArray swapPts = pts;
				pts = new PointArray();
				double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
				for (int p = 0; p < swapPts.length; p ++) {
					CGPoint pt = swapPts.get(p);
					if (pt.x < minX) {
						minX = pt.x;
						pts.set(0, pt);
					}
					if (pt.x > maxX) {
						maxX = pt.x;
						pts.set(1, pt);
					}
				}
			}
			if (pts.length == 2) {
				if (pts.get(1).x < pts.get(0).x) rtnArr.push(new PointPair(pts.get(0), pts.get(1)));
				else rtnArr.push(new PointPair(pts.get(1), pts.get(0)));
			}
		}
		return rtnArr;
	}
	
	
	public void step() {
		_breezeOscillatorA.step();
		_breezeOscillatorB.step();
		// During a drag, spin velocity is a fifth of the drift in the stored touch offset. The
		// vertical part of the finger's speed, scaled by cos(tilt), bends stem node 2, and node 1
		// gets half as much; the horizontal part pushes the left-right wobble.
		if (_bladeTouchHandler.isEngaged()) {
			double currAngle = Point2d.getAngle(_bladeTouchHandler.getCoords());
			double touchAngleDiff = Globals.getAngleDiff(currAngle, _spin);
			_spinVel = Globals.getAngleDiff(touchAngleDiff, _initTouchAngleDiff) / 5.0;
			double spinDir = Point2d.getAngle(_bladeTouchHandler.getCurrTracker().getVel());
			double spinMag = Point2d.getMag(_bladeTouchHandler.getCurrTracker().getVel());
			double addVel = -(spinMag / OFFSET_X) * 0.001 * Math.sin(spinDir) * Math.cos(_stemTilt);
			_stemModel.addNodeAngleVel(2, addVel);
			_stemModel.addNodeAngleVel(1, addVel / 2.0);
			_leftRightWobble.addLinearVel(spinMag / OFFSET_X * 0.005 * Math.cos(spinDir) * Math.cos(_leftRightWobble.getPos()));
		} else {
			// Without a drag, velocity eases 1.5% per step toward a breeze from the two wandering
			// oscillators, scaled by curl, so spin fades out when the pinwheel is uncurled.
			double breeze = 0.03 * (_breezeOscillatorB.getVal() + _breezeOscillatorA.getVal()) * _formProg;
			_spinVel = Globals.blendFloats(_spinVel, Curves.scurve(_formProg) * breeze, 0.015);
			
		}
		_spin += _spinVel;
		// tick once per tenth of a turn
		if (!_bladesPopping && Globals.floor(_spin / SPIN_SOUND_FREQ) != lastSpinTickIndex) {
			lastSpinTickIndex = Globals.floor(_spin / SPIN_SOUND_FREQ);
			Globals.fireSound("pinwheel.spin.tick");
		}
		Globals.rollingSound("pinwheel.spin.rolling", Math.abs(_spinVel) * SPIN_SFACTOR);
		int i = 0, bladeCount = _blades.getLength();
		for (int bladeIndex = 0; bladeIndex < bladeCount; bladeIndex ++) {
			PinwheelBlade form = _blades.get(bladeIndex);
			form.step(getRotationForIndex(i));
			i ++;
		}
		if (_bladesPopping) {
			_popShadowFadeCounter.step();
			int anchorCount = _bladeAnchorHandlers.getLength();
			for (int anchorIndex = 0; anchorIndex < anchorCount; anchorIndex ++) {
				PinWheelAnchorHandler anchorHandler = _bladeAnchorHandlers.get(anchorIndex);
				anchorHandler.step();
			}
			// The hub falls with gravity of 0.35 per step in z and damping of 0.98 in all axes.
			// The three rotations are added to _hubTransform every step, and it is not reset while
			// popping, so the hub keeps tumbling about a diagonal axis.
			hubVel.z -= 0.35;
			hubVel = Point3d.match(hubVel, Point3d.scale(hubVel, 0.98));
			hubPopPos = Point3d.match(hubPopPos, Point3d.add(hubPopPos, hubVel));
			_hub.setCoords(hubPopPos.x, hubPopPos.y, hubPopPos.z);
			_hubTransform.pushRotation(Globals.roteZ(Math.PI * 0.25));
			_hubTransform.pushRotation(Globals.roteX(Math.PI * 0.03125));
			_hubTransform.pushRotation(Globals.roteZ(-Math.PI * 0.25));
		}
		_stemModel.step();
		_leftRightWobble.step();
	}
	
	
	
	
	/**
	 * Curl is stored eased. Uncurl stores 1 - prog linearly, so uncurling at prog 0 shows full
	 * curl.
	 */
	public void setCurlProg(double prog) {
		_rawFormProg = prog;
		_formProg = Curves.scurve(prog);
		updateCurl();
	}
	public void setUncurlProg(double prog) {
		_formProg = (1.0 - prog);
		updateCurl();
	}
	
	/**
	 * After blending, the spine is normalized so points can be looked up by fraction; the skew
	 * passes _formProg through scurve once more.
	 */
	private void updateCurl() {
		IntArray guideBendDirs = new IntArray(0, 1, 1);
		_spineBlender.setProg(_formProg, false, true, guideBendDirs);
		_spineBlender.initNormalize();
		double skewProg = Curves.scurve(_formProg);
		int ll = _allPointSets.getLength();
		for (int n = 0; n < ll; n ++) {
			CustomArray<ThreeDeePoint> threeDeePts = _allPointSets.get(n);
			CustomArray<PointPair> shapePts = _shapePointSets.get(n);
			updateThreeDeePointsFromSpine(shapePts, _spineBlender, threeDeePts, skewProg);
		}
		
	}
	
	
	/**
	 * The swivel point is located first, since the stem drawing and getPoleCoords hang off it.
	 * Chain node (x, y) maps to stem end (0, x, y - STEM_OFFSET_Z), and the tilt is the angle of
	 * the last segment plus π.
	 */
	public void customRender(ThreeDeeTransform trans) {
		_swivelPoint.customLocate(trans);
		
		CustomArray<Vector2d> posNodes = _stemModel.getPositionNodesIncludingBase();
		CGPoint stemEndCoords = posNodes.get(3).toPoint();
		CGPoint stemMidCoords = posNodes.get(2).toPoint();
		_stemEndPoint.setCoords(0, stemEndCoords.x, stemEndCoords.y - STEM_OFFSET_Z);
		stemEndGlobalCoords = Point2d.match(stemEndGlobalCoords, localToGlobal(_stemEndPoint.vPoint()));
		_stemTilt = Math.atan2(stemEndCoords.y - stemMidCoords.y, stemEndCoords.x - stemMidCoords.x) + Math.PI;
		
		double wobble = _leftRightWobble.getPos();
		
		_roteTrans.matchTransform(trans);
		_roteTrans.insertRotation(Globals.roteZ(wobble));
		
		_stemModel.updateRenderBezier(0.5, 1.0);
		_stemBez.shiftPoints(0, -STEM_OFFSET_Z);
		_stemPointBatch.processPointsWithEndFracs(_stemBez, 1.0 - _spreadProg, 1.0);
		stemLayer.graphics.clear();
		stemLayer.graphics.lineStyle(_stemR * 2, _stemColor);
		ThreeDeeDrawUtil.drawPointsTo3D(stemLayer.graphics, Globals.axisY(1), Globals.axisZ(1), _stemPointBatch.getPoints(), _swivelPoint, _roteTrans);
		
		// Before the pop, the hub grows with easeOut(_spreadProg) and its transform is rebuilt
		// every frame from the wobble-rotated transform plus the tilt. After the pop, it uses the
		// parent set in popOffBlades and the tumble built up in step.
		if (!_bladesPopping) _stemEndPoint.customLocate(_roteTrans);
		if (_bladesPopping) {
			_hub.locate();
			_hub.customRender(_hubTransform);
		} else {
			_hub.setRadius(HUB_RAD * Curves.easeOut(_spreadProg));
			_hub.setLength(HUB_THICK * Curves.easeOut(_spreadProg));
			_hub.setAY(-_hub.length / 2.0);
			_hubTransform.matchTransform(_roteTrans);
			_hubTransform.insertRotation(Globals.roteX(_stemTilt));
			_hub.customLocate(_roteTrans);
			_hub.customRender(_hubTransform);
		}
		
		_touchTranslator.updateTransform(trans);
		
		patchShape.graphics.clear();
		frontShape.graphics.clear();
		backShape.graphics.clear();
		
		// Shadow strength follows _spreadProg through sliceFloat(0.9, 1.0, …) and falls as the pop
		// fade counter advances; no shadow is drawn once it reaches zero.
		double shadowAlpha = Globals.sliceFloat(0.9, 1.0, _spreadProg) * (1.0 - _popShadowFadeCounter.getProg());
		int i = 0, renderBladeCount = _blades.getLength();
		// Each blade re-anchors the axle on its own anchor point, transforms the shared points for
		// its index, and must draw before the next iteration overwrites those points.
		for (int renderBladeIndex = 0; renderBladeIndex < renderBladeCount; renderBladeIndex ++) {
			PinwheelBlade form = _blades.get(renderBladeIndex);
			PinWheelAnchorHandler anchorHandler = _bladeAnchorHandlers.get(i);
			anchorHandler.getThreeDeePoint().customLocate(_roteTrans);
			_axlePoint.setAnchor(anchorHandler.getThreeDeePoint());
			_axlePoint.customLocate(_roteTrans);
			
			configTransformForIndex(_roteTrans, _stemTilt, Globals.tempThreeDeeTransform, i);
			_batchTransformer.batchTransform(_allPoints, Globals.tempThreeDeeTransform);
			
			form.updateRender(frontShape.graphics, backShape.graphics, _allPointSets);
			if (shadowAlpha > 0) {
				form.drawShadow(frontShape.graphics, _shadowPoints, shadowAlpha);
			}
			if (i == 0) {
				if (_spreadProg > SPREAD_CUTOFF) form.drawPatch(patchShape.graphics, _patchPoints);
			}
			i ++;
		}
	}
	
	/**
	 * Rotations are applied as tilt about X, then the blade angle about Y, then, once popping,
	 * that blade's twist about Z. Callers pass the shared Globals.tempThreeDeeTransform, which
	 * must be used before anything else writes to it.
	 */
	private void configTransformForIndex(ThreeDeeTransform trans, double tilt, ThreeDeeTransform destTrans, int i) {
		destTrans.matchTransform(trans);
		destTrans.insertRotation(Globals.roteX(tilt));
		destTrans.insertRotation(Globals.roteY(getRotationForIndex(i)));
		if (_bladesPopping) {
			destTrans.insertRotation(Globals.roteZ(getBladeHandler(i).getCurrTwist()));
		}
	}
	
	private PinWheelAnchorHandler getBladeHandler(int i) {
		return _bladeAnchorHandlers.get(i);
	}
	
	/**
	 * Before the pop, blades fan out evenly around _spin. With spin 0, spread 1 and five blades,
	 * blade 0 sits at -0.8π and blade 4 at 0.8π; at spread 0 every blade sits at _spin.
	 */
	private double getRotationForIndex(int i) {
		double currRote;
		if (_bladesPopping) {
			PinWheelAnchorHandler handler = _bladeAnchorHandlers.get(i);
			currRote = handler.getCurrRote();
		} else {
			double maxSpread = (Math.PI * 2.0 * _spreadProg);
			currRote = _spin - (maxSpread / 2.0) + ((i + 0.5) / (double)numForms) * (maxSpread);
		}
		return currRote;
	}
	
	
	public void setSpread(double prog) {
		_spreadProg = prog;
	}
	
	/**
	 * Gives each anchor its current angle and the shared spin velocity before switching modes, so
	 * the blades leave from where they were drawn. The hub starts at the stem end relative to
	 * anchorPoint, moves at speed 20 along the disc1-minus-disc2 direction, and is re-parented so
	 * it no longer follows the stem, whose bends are then straightened.
	 */
	public void popOffBlades() {
		for (int n = 0; n < numForms; n ++) {
			PinWheelAnchorHandler anchorHandler = _bladeAnchorHandlers.get(n);
			anchorHandler.setRotationAndRoteVel(getRotationForIndex(n), _spinVel);
		}
		_bladesPopping = true;
		hubPopPos = Point3d.match(hubPopPos, Point3d.subtract(_stemEndPoint.pPoint(), anchorPoint.pPoint()));
		hubVel = Point3d.match(hubVel, Point3d.setMag(Point3d.subtract(_hub.disc1.anchorPoint.pPoint(), _hub.disc2.anchorPoint.pPoint()), 20));
		_hub.setParentPoint(anchorPoint);
		_stemModel.setBendAngle(1, 0.0);
		_stemModel.setBendAngle(2, 0.0);
	}
	
	
	/**
	 * Turns the hub and blade touch handlers on or off together.
	 */
	public void setTouchActive(boolean b) {
		_hubTouchHandler.setActive(b);
		_bladeTouchHandler.setActive(b);
	}
	
	
	public boolean isBeingDragged() {
		return _bladeTouchHandler.isEngaged();
	}

	
	
	/**
	 * Indices 99 and 98 are the last two of NUM_STEM_POINTS, so the angle points from the tip back
	 * along the stem. It reads the stem points and transform from the latest customRender.
	 */
	public PointAnglePair getPoleTipCoords() {
		CGPoint coordsA = getPoleCoords(99);
		CGPoint coordsB = getPoleCoords(98);
		return new PointAnglePair(coordsA, Globals.getAngleBetweenPoints(coordsA, coordsB));
	}
	/**
	 * Maps stem point x to 3D y and point y to 3D z under the swivel point, the same mapping used
	 * to draw the stem.
	 */
	private CGPoint getPoleCoords(int indx) {
		Globals.tempThreeDeePoint.resetCoords();
		Globals.tempThreeDeePoint.setAnchor(_swivelPoint);
		CGPoint lastPt = _stemPointBatch.getPoint(indx);
		Globals.tempThreeDeePoint.y = lastPt.x;
		Globals.tempThreeDeePoint.z = lastPt.y;
		Globals.tempThreeDeePoint.customLocate(_roteTrans);
		return Globals.tempThreeDeePoint.vPoint();
	}
	
	/**
	 * Fades only the blade and patch layers; the stem and hub stay opaque.
	 */
	public void setFadeOut(double fadeProg) {
		frontShape.alpha = 1.0 - fadeProg;
		backShape.alpha = 1.0 - fadeProg;
		patchShape.alpha = 1.0 - fadeProg;
	}
	
}
