/*
 * Builds and animates a 3D guitar: a tapered neck, a mirrored headstock outline, a mirrored
 * bridge, six strings and their tuners. The headstock and neck go on a back layer, and the bridge,
 * strings and tuners go on a front layer. After initialization, setGrowth reshapes the parts by a
 * fraction. customRender then projects every anchor, sending the headstock and tuners through an
 * extra X rotation. renderStrings draws each string from those projected coordinates, so it relies
 * on customRender having run first. Touch input in checkStringHits or checkFirstHit restarts
 * per-string counters, which stepStrings advances and getTotalStrumVal reads.
 */
package com.melneria.metamorphabet.mirror.Letters.G;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sorter;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCubeSimple;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeShape;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeThickShape;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class GuitarPartsHandler extends ThreeDeePart {


	private int numStrings;

	/**
	 * Current extra X rotation of the headstock; setGrowth scales it linearly from 0 up to
	 * headTiltMax (-PI/6) at full growth.
	 */
	private double headTilt;
	private double headTiltMax;
	
	private double neckLength;
	private double neckThickness;
	private double neckBaseZ;
	private double neckWidthBase;
	private double neckWidthTip;
	
	private ThreeDeePoint bridgePoint;
	private ThreeDeePoint neckEndCenterPoint;
	
	private ThreeDeeThickShape headStock;
	private ThreeDeeCubeSimple neck;
	private ThreeDeeShape bridge;

	private DepthContainer frontLayer;
	private DepthContainer backLayer;
	
	private BezierPath _headShape;
	
	private Shape stringShape;
	/**
	 * Parallel per-string arrays: bridge anchors hang off anchorPoint, while neck and tuner
	 * anchors hang off neckEndCenterPoint, so they move with it during growth.
	 */
	private CustomArray<ThreeDeePoint> stringAnchorsBridge;
	private CustomArray<ThreeDeePoint> stringAnchorsNeck;
	private CustomArray<ThreeDeePoint> stringAnchorsTuners;
	
	/**
	 * Only three positions; getTunerCoords mirrors them to serve all six strings.
	 */
	private PointArray allTunerCoords;
	private CustomArray<ThreeDeeCylinder> tuners;
	private double tunerR;
	private double tunerL;
	
	private int stringColor;
	private int strumColor;
	private double stringAlpha;
	private double strumAlpha;
	
	/**
	 * strumCounters run 60 steps per pluck; strumVals caches the last progress seen so redraws
	 * happen only on change; strumDirs holds the signed strength of each string's last pluck.
	 */
	private CustomArray<ProgCounter> strumCounters;
	private FloatArray strumVals;
	private IntArray strumDirs;
	private Sorter<IntWrapper> _firstHitSorter;
	
	private PointSet _penetrationPoints;
	
	/**
	 * 30-step cooldown that gates full strums across all strings.
	 */
	private ProgCounter _totalStrumPauseCounter;
	
	private ThreeDeePoint _butterflyLandingNormalPoint;
	private ThreeDeePoint _butterflyLandingTrackPoint;
	
	public GuitarPartsHandler() {}
	/**
	 * Initialization runs here only for this exact class, so a subclass must call
	 * initializeGuitarPartsHandler itself.
	 */
	public GuitarPartsHandler(ThreeDeePoint aPt, Palette pal, double thickness, BezierPath headShape, BezierPath bridgeShape, int frontColor, int sideColor) {
		if (getClass() == GuitarPartsHandler.class) {
			initializeGuitarPartsHandler(aPt, pal, thickness, headShape, bridgeShape, frontColor, sideColor);
		}
	}
	protected void initializeGuitarPartsHandler(ThreeDeePoint aPt, Palette pal, double thickness, BezierPath headShape, BezierPath bridgeShape, int frontColor, int sideColor) {
		numStrings = 6;
		
		neckLength = Globals.isPhoneOrPod ? 250 : 300;
		neckThickness = 20;
		neckBaseZ = 355;
		neckWidthBase = 65;
		neckWidthTip = 45;
		
		tunerR = 5;
		tunerL = 10;
		
		// Parent setup with aPt must precede every use of anchorPoint below.
		super.initializeThreeDeePart(aPt);
		
		frontLayer = new DepthContainer();
		backLayer = new DepthContainer();
		
		stringColor = pal.getColor("string");
		strumColor = pal.getColor("strum");
		
		headTiltMax = -Math.PI / 6;
		headTilt = headTiltMax;
		
		double bridgeZ = 50;
		
		allTunerCoords = new PointArray(Point2d.getTempPoint(25, -30), Point2d.getTempPoint(25, -60), Point2d.getTempPoint(25, -90));
		
		// Neck tip centre at z = neckBaseZ + neckLength, for example 355 + 300 = 655, or 605 when
		// Globals.isPhoneOrPod is set.
		neckEndCenterPoint = new ThreeDeePoint(anchorPoint, 0, -thickness / 2, neckBaseZ + neckLength);
		
		neck = new ThreeDeeCubeSimple(anchorPoint, neckWidthBase / 2, neckThickness / 2, neckLength / 2);
		// 45 / 65 ≈ 0.69, so the tip face becomes about 31 units wide instead of 45.
		double squeezeFactor = neckWidthTip / neckWidthBase;
		// side 1 is the neck's tip end, narrowed toward the headstock
		ThreeDeeLooseShape squeezeSide = neck.getSide(1);
		CustomArray<ThreeDeePoint> sidePoints = squeezeSide.points;
		int sidePointCount = sidePoints.getLength();
		for (int i = 0; i < sidePointCount; i++) {
			ThreeDeePoint pt = sidePoints.get(i);
			pt.x *= squeezeFactor;
		}
		neck.setColor(sideColor);
		neck.setSideColor(5, frontColor);
		// Centring the cube at neckBaseZ + neckLength/2 makes it span from z 355 to the tip.
		neck.setAZ(neckBaseZ + neckLength / 2);
		neck.setAY(-thickness / 2 + neckThickness / 2);
		
		_headShape = headShape;
		int numHeadPts = 24;
		PointSet headPts = PointSet.make(numHeadPts * 2);
		CGPoint pt;
		CGPoint revPt;
		double frac;
		// Samples 0..23 of the outline fill indices 0..23, and x-negated copies fill 47 down to
		// 24. The result is a closed symmetric 48-point loop; the literal 47 equals numHeadPts * 2
		// - 1.
		for (int n = 0; n < numHeadPts; n++) {
			frac = (double)n / numHeadPts;
			pt = headShape.getPointAtFrac(frac);
			revPt = Point2d.copy(pt);
			revPt.x *= -1;
			headPts.setPoint(n, pt);
			headPts.setPoint(47 - n, revPt);
		}
		headStock = new ThreeDeeThickShape(neckEndCenterPoint, headPts, neckThickness, Vector3D.X_AXIS, Vector3D.Y_AXIS, Vector3D.Z_AXIS);
		headStock.setColors(frontColor, sideColor);
		headStock.setAZ(Math.sin(headTilt) * neckThickness / 2);
		headStock.setAY(neckThickness / 2);
		
		
		bridgePoint = new ThreeDeePoint(anchorPoint, 0, 0, bridgeZ);
		CustomArray bridgePts = new CustomArray<ThreeDeePoint>();
		int numBridgePts = 16;
		// Splicing at n and then n+1 nests the pairs. For n=0 this gives [p0,r0], and for n=1 it
		// gives [p0,p1,r1,r0]. The final order is p0..p15 followed by r15..r0, a closed 32-point
		// loop.
		for (int n = 0; n < numBridgePts; n++) {
			frac = (double)n / numBridgePts;
			pt = bridgeShape.getPointAtFrac(frac);
			revPt = Point2d.copy(pt);
			revPt.x *= -1;
			bridgePts.splice(n, 0, new ThreeDeePoint(bridgePoint, pt.x, 0, pt.y));
			bridgePts.splice(n + 1, 0, new ThreeDeePoint(bridgePoint, revPt.x, 0, revPt.y));
		}
		bridge = new ThreeDeeShape(bridgePoint, bridgePts);
		bridge.setColor(pal.getColor("bridge"));
		bridge.setAY(-thickness / 2);
		
		stringShape = new Shape();
		stringAnchorsBridge = new CustomArray<ThreeDeePoint>();
		stringAnchorsNeck = new CustomArray<ThreeDeePoint>();
		stringAnchorsTuners = new CustomArray<ThreeDeePoint>();
		tuners = new CustomArray<ThreeDeeCylinder>();
		double stringSpanBase = 70;
		double stringSpanNeck = 35;
		double stringBaseX, stringNeckX;
		double stringBaseZ = bridgeZ;
		ThreeDeePoint stringBasePoint, stringNeckPoint, stringTunerPoint;
		strumCounters = new CustomArray<ProgCounter>();
		strumVals = new FloatArray();
		strumDirs = new IntArray();
		ProgCounter strumCounter;
		ThreeDeeCylinder tuner;
		int tunerTipColor = pal.getColor("tuner.tip");
		int tunerSideColor = pal.getColor("tuner.side");
		
		for (int n = 0; n < numStrings; n++) {
			// frac steps 0, 0.2 … 1, so bridge x runs -35 to 35 in steps of 14 and neck x runs
			// -17.5 to 17.5 in steps of 7.
			frac = (double)n / (numStrings - 1);
			stringBaseX = -stringSpanBase / 2 + stringSpanBase * frac;
			stringBasePoint = new ThreeDeePoint(anchorPoint, stringBaseX, -thickness / 2, stringBaseZ);
			stringNeckX = -stringSpanNeck / 2 + stringSpanNeck * frac;
			stringNeckPoint = new ThreeDeePoint(neckEndCenterPoint, stringNeckX, 0, 0);
			
			CGPoint tunerCoords = getTunerCoords(n);
			stringTunerPoint = new ThreeDeePoint(neckEndCenterPoint, tunerCoords.x, tunerCoords.y);
			
			stringAnchorsBridge.push(stringBasePoint);
			stringAnchorsNeck.push(stringNeckPoint);
			stringAnchorsTuners.push(stringTunerPoint);
			
			tuner = new ThreeDeeCylinder(stringTunerPoint, tunerR, tunerL, Vector3D.Z_AXIS);
			tuner.setColors(tunerTipColor, tunerSideColor, tunerSideColor);
			tuner.setAZ(-tunerL / 2);
			tuners.push(tuner);
			
			// Tuners are added as front-layer foreground clips, while the bridge and strings are
			// added as background clips below.
			frontLayer.addFgClip(tuner);
			
			// setProg(1) leaves each string idle at the start. Because strumVals starts at -1, the
			// first stringsNeedRedraw always reports a change.
			strumCounter = new ProgCounter(60);
			strumCounter.setProg(1);
			strumCounters.push(strumCounter);
			strumVals.set(n, -1);
			strumDirs.set(n, 1);
		}
		
		backLayer.addChild(headStock);
		backLayer.addChild(neck);
		// The tip face is taken off the display, but setGrowth still moves its points, since the
		// neck's other faces presumably share them.
		neck.removeChild(neck.getSide(1));
		frontLayer.addBgClip(bridge);
		frontLayer.addBgClip(stringShape);
		
		// Eight points describe one side of the outline. The loop mirrors them in reverse order
		// through scaleX(-1), giving a closed 16-point shape.
		PointArray basePenPoints = new PointArray(Point2d.getTempPoint(-130, neckLength + 450),
												  Point2d.getTempPoint(-180, neckLength + 400),
												  Point2d.getTempPoint(-180, neckLength + 50),
												  Point2d.getTempPoint(-130, neckLength),
												  Point2d.getTempPoint(-90, neckLength - 20),
												  Point2d.getTempPoint(-60, 30),
												  Point2d.getTempPoint(-80, 30),
												  Point2d.getTempPoint(-80, -150));
		int ll = basePenPoints.length;
		_penetrationPoints = PointSet.make(ll * 2);
		for (int n = 0; n < ll; n++) {
			pt = basePenPoints.get(n);
			_penetrationPoints.setPoint(n, pt);
			_penetrationPoints.setPoint(ll * 2 - 1 - n, Point2d.scaleX(pt, -1));
		}
		
		_firstHitSorter = new Sorter<IntWrapper>();
		
		_totalStrumPauseCounter = new ProgCounter(30);
		_totalStrumPauseCounter.setProg(1);
		
	}
	/**
	 * Strings 0–2 use entries 0–2 with x negated. Strings 3–5 use entries 2–0 unflipped, so string
	 * 0 gets (-25,-30) and string 5 gets (25,-30). The returned point comes from getTempPoint, so
	 * callers read it at once.
	 */
	private CGPoint getTunerCoords(int n) {
		int flipDir = n >= numStrings / 2.0 ? 1 : -1;
		int i = n < numStrings / 2.0 ? n : numStrings - 1 - n;
		CGPoint coords = allTunerCoords.get(i);
		return Point2d.getTempPoint(coords.x * flipDir, coords.y);
	}
	
	public DepthContainer getFrontLayer() { return frontLayer; }
	public DepthContainer getBackLayer() { return backLayer; }
	
	/**
	 * All geometry is recomputed from stored initial coordinates (iz, ix, iy) and frac, so calls
	 * may come in any order and repeat.
	 */
	public void setGrowth(double frac) {
		
		CustomArray<ThreeDeePoint> bridgePts = bridge.points;
		int bridgePtCount = bridgePts.getLength();
		for (int i = 0; i < bridgePtCount; i++) {
			ThreeDeePoint bridgePt = bridgePts.get(i);
			// At frac 0 the bridge collapses onto its own base line.
			bridgePt.z = bridgePt.iz * frac;
		}
		stringAlpha = 0.6 * frac;
		strumAlpha = 1 * frac;
		
		ThreeDeeLooseShape squeezeSide = neck.getSide(1);
		CustomArray<ThreeDeePoint> sidePoints = squeezeSide.points;
		int sidePointCount = sidePoints.getLength();
		for (int i = 0; i < sidePointCount; i++) {
			ThreeDeePoint sidePt = sidePoints.get(i);
			// At frac 0 the tip face sits at the neck's base end (-neckLength/2); at frac 1 it
			// sits at the far end.
			sidePt.z = -neckLength / 2 + neckLength * frac;
		}
		double headRecedeZ = 55;
		// frac 0 puts the neck end at 355 - 55 = 300, behind the neck base. frac 1 gives 300 + 355
		// = 655, matching the position set up in the initializer.
		neckEndCenterPoint.z = neckBaseZ - headRecedeZ + (neckLength + headRecedeZ) * frac;
		// The floor of 0.01 keeps the headstock from degenerating. Its height scales from 0.505 up
		// to 1 of the original.
		double headShapeFrac = 0.01 + 0.99 * frac;
		double headYFrac = 0.5 + 0.5 * headShapeFrac;
		CustomArray<ThreeDeePoint> frontPoints = headStock.frontPoints;
		int ll = frontPoints.getLength();
		ThreeDeePoint frontPt;
		ThreeDeePoint backPt;
		double xVal, yVal;
		for (int n = 0; n < ll; n++) {
			frontPt = headStock.frontPoints.get(n);
			backPt = headStock.backPoints.get(n);
			// Blends each |x| toward the neck-tip half-width 22.5 while keeping its sign. For
			// example, ix = 40 with headShapeFrac 0.5 gives 20 + 11.25 = 31.25.
			xVal = (Math.abs(frontPt.ix) * headShapeFrac + (neckWidthTip / 2) * (1 - headShapeFrac)) * (frontPt.ix < 0 ? -1 : 1);
			yVal = frontPt.iy * headYFrac;
			frontPt.x = xVal;
			backPt.x = xVal;
			frontPt.y = yVal;
			backPt.y = yVal;
		}
		headTilt = headTiltMax * frac;
		ThreeDeeCylinder tuner;
		CGPoint tunerPos;
		ThreeDeePoint tunerPoint;
		for (int n = 0; n < numStrings; n++) {
			tuner = tuners.get(n);
			tuner.setRadius(tunerR * frac);
			tuner.setLength(tunerL * frac);
			
			tunerPos = getTunerCoords(n);
			tunerPoint = stringAnchorsTuners.get(n);
			// Tuners are pulled toward x = ±12.5 instead, which keeps them inside the narrowed
			// headstock.
			xVal = (Math.abs(tunerPos.x) * headShapeFrac + ((neckWidthTip / 2) - 10) * (1 - headShapeFrac)) * (tunerPos.x < 0 ? -1 : 1);
			tunerPoint.x = xVal;
			tunerPoint.y = tunerPos.y * headYFrac;
			tunerPoint.z = -tunerL / 2 * frac;
		}
	}
	
	public void customRender(ThreeDeeTransform trans) {
		
		
		// Parent points are located before the shapes and anchors that hang off them.
		neckEndCenterPoint.customLocate(trans);
		neck.customLocate(trans);
		neck.customRender(trans);
		
		bridgePoint.customLocate(trans);
		bridge.customLocate(trans);
		bridge.customRender(trans);
		
		// The headstock is positioned with the plain transform but drawn through a copy with an
		// added X rotation of -PI/2 + headTilt, which lays it back at the tilt angle.
		ThreeDeeTransform headTrans = trans.cloneThis();
		headTrans.insertRotation(Globals.roteX(-Math.PI / 2 + headTilt));
		headStock.customLocate(trans);
		headStock.customRender(headTrans);
		
		ThreeDeePoint basePt, neckPt, tunerPt;
		ThreeDeeCylinder tuner;
		for (int n = 0; n < numStrings; n++) {
			basePt = stringAnchorsBridge.get(n);
			neckPt = stringAnchorsNeck.get(n);
			tunerPt = stringAnchorsTuners.get(n);
			
			basePt.customLocate(trans);
			neckPt.customLocate(trans);
			// Tuner string anchors use the rotated transform, so the last string segment follows
			// the tilted headstock.
			tunerPt.customLocate(headTrans);
			
			tuner = tuners.get(n);
			tuner.customLocate(headTrans);
			tuner.customRender(headTrans);
		}
		
	}
	
	/**
	 * Updates the cache as it checks. It returns true if any counter's progress changed since the
	 * previous call.
	 */
	private boolean stringsNeedRedraw() {
		boolean needsRedraw = false;
		double val;
		for (int n = 0; n < numStrings; n++) {
			val = strumCounters.get(n).getProg();
			if (val != strumVals.get(n)) {
				needsRedraw = true;
				strumVals.set(n, val);
			}
		}
		return needsRedraw;
	}
	public void renderStrings(boolean forceUpdate) {
		if (forceUpdate || stringsNeedRedraw()) {
			Graphics g = stringShape.graphics;
			g.clear();
			ThreeDeePoint basePt, neckPt, tunerPt;
			double strumProg;
			double strumVal;
			for (int n = 0; n < numStrings; n++) {
				basePt = stringAnchorsBridge.get(n);
				neckPt = stringAnchorsNeck.get(n);
				tunerPt = stringAnchorsTuners.get(n);
				strumProg = strumCounters.get(n).getProg();
				// strumVal falls from full to 0 as the counter completes. It is weighted by pluck
				// strength, capped at |dir| 5. For example, progress 0 with dir 5 gives 1, with
				// dir 1 gives 0.6, and progress 1 gives 0.
				strumVal = (1 - strumProg) * (0.5 + 0.5 * Globals.min(1, Math.abs(strumDirs.get(n) / 5.0)));
				g.lineStyle(1, ColorTools.blend(stringColor, strumColor, strumVal),
								stringAlpha * (1 - strumVal) + strumAlpha * strumVal);
				// Draws from the bridge anchor to the neck anchor, then to the tuner, using the
				// vx/vy set by the last customRender.
				g.moveTo(basePt.vx, basePt.vy);
				g.lineTo(neckPt.vx, neckPt.vy);
				g.lineTo(tunerPt.vx, tunerPt.vy);
			}
		}
	}
	
	public void makeVisible(boolean viz) {
		frontLayer.setVisible(viz);
		backLayer.setVisible(viz);
	}
	
	public void checkStringHits(CGPoint localTouchCoords, CGPoint touchVel) {
		// A touch speed above 12 turns any crossing into a strum of all strings rather than a
		// single pluck.
		boolean resultIsTotalStrum = Math.abs(Point2d.getMag(touchVel)) > 12;
		boolean doTotalStrum = false;
		// touchA is the previous touch position, reconstructed by subtracting the velocity.
		CGPoint touchA = Point2d.subtract(localTouchCoords, touchVel);
		CGPoint touchB = localTouchCoords;
		CGPoint base;
		CGPoint end;
		CGPoint stringDiff;
		double stringAng;
		double stringLength;
		CGPoint touchRelA;
		CGPoint touchRelB;
		boolean isHit;
		for (int n = 0; n < numStrings; n++) {
			base = stringAnchorsNeck.get(n).vPoint();
			end = stringAnchorsBridge.get(n).vPoint();
			stringDiff = Point2d.subtract(end, base);
			stringAng = Math.atan2(stringDiff.y, stringDiff.x);
			stringLength = Globals.pyt(stringDiff.x, stringDiff.y);
			
			// Rotating into the string's frame makes x the distance along the string from the neck
			// anchor and y the perpendicular offset.
			touchRelA = Point2d.rotate(Point2d.subtract(touchA, base), -stringAng);
			touchRelB = Point2d.rotate(Point2d.subtract(touchB, base), -stringAng);
			
			// the touch crossed the string line between the previous and current position
			isHit = touchRelA.y * touchRelB.y < 0 && touchRelA.x < stringLength && touchRelA.x > 0;
			if (isHit) {
				if (resultIsTotalStrum) { doTotalStrum = true; }
				else if (strumCounters.get(n).currVal > 5) {
					strumCounters.get(n).reset();
					CGPoint localTouchVel = Point2d.rotate(touchVel, -stringAng);
					// The sign is opposite to the perpendicular velocity, and the magnitude is the
					// rounded square root. For example, local y = 9 gives -3, and y = -16 gives 4.
					strumDirs.set(n, (localTouchVel.y > 0 ? -1 : 1) * (Globals.round(Math.sqrt(Math.abs(localTouchVel.y)))));
					Globals.fireSoundWithVol(Globals.joinStrings("guitar.string.", Globals.intToString(n)), 0.5);
				}
			}
		}
		// A full strum resets every string, and only when the cooldown has completed.
		if (doTotalStrum && _totalStrumPauseCounter.getIsComplete()) {
			_totalStrumPauseCounter.reset();
			for (int n = 0; n < numStrings; n++) {
				strumCounters.get(n).reset();
				
				base = stringAnchorsNeck.get(n).vPoint();
				end = stringAnchorsBridge.get(n).vPoint();
				stringDiff = Point2d.subtract(end, base);
				stringAng = Math.atan2(stringDiff.y, stringDiff.x);
				
				Point2d.rotate(touchVel, -stringAng);
				CGPoint localTouchVel = Point2d.rotate(touchVel, -stringAng);
				strumDirs.set(n, (localTouchVel.y > 0 ? -1 : 1) * (Globals.round(Math.sqrt(Math.abs(localTouchVel.y)))));
			}
			Globals.fireSound("guitar.strum");
		}
	}
	/**
	 * Picks at most one string, ranking strings within 20 units perpendicular and inside the
	 * string's length by that distance, using the sorter's first object.
	 */
	public void checkFirstHit(CGPoint localTouchCoords, CGPoint touchVel) {
		_firstHitSorter.clear();
		CGPoint base;
		CGPoint end;
		CGPoint stringDiff;
		double stringAng;
		double stringLength;
		CGPoint touchRel;
		boolean isHit;
		double touchThresh = 20;
		for (int n = 0; n < numStrings; n++) {
			base = stringAnchorsNeck.get(n).vPoint();
			end = stringAnchorsBridge.get(n).vPoint();
			stringDiff = Point2d.subtract(end, base);
			stringAng = Math.atan2(stringDiff.y, stringDiff.x);
			stringLength = Globals.pyt(stringDiff.x, stringDiff.y);
			
			touchRel = Point2d.rotate(Point2d.subtract(localTouchCoords, base), -stringAng);
			isHit = Math.abs(touchRel.y) < touchThresh && touchRel.x < stringLength && touchRel.x > 0;
			if (isHit) {
				_firstHitSorter.addObject(new IntWrapper(n), Math.abs(touchRel.y));
			}
		}
		if (_firstHitSorter.getNumObjects() > 0) {
			_firstHitSorter.sort();
			int hitInt = _firstHitSorter.getFirstObject().val;
			if (strumCounters.get(hitInt).currVal > 5) {
				strumCounters.get(hitInt).reset();
				base = stringAnchorsNeck.get(hitInt).vPoint();
				end = stringAnchorsBridge.get(hitInt).vPoint();
				stringDiff = Point2d.subtract(end, base);
				CGPoint localTouchVel = Point2d.rotate(touchVel, -Math.atan2(stringDiff.y, stringDiff.x));
				int round = Globals.round(Math.sqrt(Math.abs(localTouchVel.y)));
				strumDirs.set(hitInt, (localTouchVel.y > 0 ? -1 : 1) * round);
				Globals.fireSoundWithVol(Globals.joinStrings("guitar.string.", Globals.intToString(hitInt)), 0.5);
			}
		}
	}
	
	/**
	 * Advances the cooldown and every unfinished string. It returns how many strings have currVal
	 * equal to 1 right after this step.
	 */
	public double stepStrings() {
		_totalStrumPauseCounter.step();
		
		int rtnVal = 0;
		for (int n = 0; n < numStrings; n++) {
			if (!strumCounters.get(n).getIsComplete()) {
				strumCounters.get(n).step();
				if (strumCounters.get(n).currVal == 1) {
					rtnVal++;
				}
			}
		}
		return rtnVal;
	}
	
	/**
	 * Sums strumDirs over strings whose currVal is 1, giving the signed pluck strength for that
	 * step.
	 */
	public double getTotalStrumVal() {
		int rtnVal = 0;
		for (int n = 0; n < numStrings; n++) {
			if (strumCounters.get(n).currVal == 1) {
				rtnVal += strumDirs.get(n) * 1;
			}
		}
		return rtnVal;
	}
	/**
	 * Copies the 16-point outline into pts, rotates it by tilt, scales it by the neck end's depth,
	 * and then moves it to that point's projected screen position.
	 */
	public void setPenetrationPoints(PointSet pts, double tilt) {
		int ll = _penetrationPoints.numPoints();
		pts.setCount(ll);
		pts.match(_penetrationPoints);
		pts.rotate(tilt);
		pts.scale(neckEndCenterPoint.depth);
		pts.shift(neckEndCenterPoint.vx, neckEndCenterPoint.vy);
	}
}
