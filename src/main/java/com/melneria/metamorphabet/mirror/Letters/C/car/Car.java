/*
 * Builds a three-dimensional toy car from named bezier profiles and animates it each frame. The
 * side and roof profiles are extruded into matching near and far point copies, whose y values are
 * then set from a width curve. The front, back, roof, window and outline shapes reuse those same
 * point objects, so moving one set moves every surface built from it. step advances the model and
 * copies its bounce, wheel and steering values into the parts, and customRender combines the view
 * rotation with the model's transforms before it locates and draws every part. A touch sounds the
 * horn and raises a counter that drives the headlight flash. initializeCar must run before step or
 * customRender, because every part is created there.
 */
package com.melneria.metamorphabet.mirror.Letters.C.car;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.custom.VertexData;
import com.melneria.metamorphabet.mirror.Letters.C.caterpillar.Caterpillar;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.BezierDisplayData;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeBezierGroupShapeCurved;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeDottedPathSloped;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

/**
 * Parts go into background clips, plain parts or foreground clips, and that choice decides what
 * draws over what.
 */
public class Car extends ThreeDeePart {

	public static final double SCALE = .2;

	/**
	 * These points form a parent chain: framePoint hangs from anchorPoint, chassisPoint from
	 * framePoint and bouncePoint from chassisPoint, and most body parts hang from bouncePoint so
	 * they follow the bounce.
	 */
	private ThreeDeePoint framePoint;
	private ThreeDeePoint chassisPoint;
	private ThreeDeePoint bouncePoint;

	private ThreeDeeTransform _trans;
	private CarModel _model;

	/**
	 * Four wheels, indexed 0 to 3. Odd indices take the front-wheel transform in customRender, and
	 * index 2 is the only one in the background clip.
	 */
	private CustomArray<CarWheel> wheelRenders;

	/**
	 * The near and far sets hold the side and top points whose y is later set from the width
	 * curve. The window set keeps the y values from its own path.
	 */
	private ThreeDeePointSet allNearPoints;
	private ThreeDeePointSet allFarPoints;
	private ThreeDeePointSet windowPoints;

	private CustomArray<ThreeDeeLooseShape> sides;
	private ThreeDeeLooseShape topFront;

	private ThreeDeePoint sideAnchorNear;
	private ThreeDeePoint sideAnchorFar;
	private ThreeDeePoint windowAnchor;

	private ThreeDeePoint bumperPoint;
	private ThreeDeePoint backBumperPoint;

	private CustomArray<CarHeadlight> headLights;

	private ThreeDeePoint decalAnchor;
	private ThreeDeeBezierGroupShapeCurved carDecal;

	private CoordTranslator3DRoteZPlane _touchTranslator;

	private CarSiren siren;

	private CustomArray<ThreeDeePoint> btmBlockerPoints;
	Shape btmBlocker;

	private CarBumper bumper;
	private CarBumper backBumper;



	/**
	 * The dark palette colour, used for the far and inner faces and for the underside quad.
	 */
	private int _innerColor;
	/**
	 * The width curve maps a height (its x) to a half-width (its y) once initializeCar has
	 * rescaled it.
	 */
	private BezierPath _carWidthPath;

	private Caterpillar caterpillar;
	private DepthContainer caterpillarHeadShell;

	private CarSteeringWheel _steeringWheel;

	private RibbedSide front;
	private RibbedSide back;
	private RibbedSide roof;


	private ThreeDeeDottedPathSloped frontDots;
	private ThreeDeeDottedPathSloped sideDotsA;
	private ThreeDeeDottedPathSloped sideDotsB;

	private ThreeDeeLooseShape topSideFar;
	private ThreeDeeLooseShape topSideNearFore;
	private ThreeDeeLooseShape topSideNearAft;

	/**
	 * Its progress is read as the headlight flash strength, and _honkCount counts each honk.
	 */
	private ProgCounter _honkCounter;
	private boolean _honkPressed;

	int _honkCount;



	/**
	 * Leaves every field null, so nothing works until initializeCar runs.
	 */
	public Car () {

	}

	public Car (ThreeDeePoint aPt, BezierDisplayData letterDisplayData, Palette pal, double sirenR, double sirenInnerR, double sirenL) {
		// Only a direct Car initialises itself here, so a subclass has to call initializeCar
		// itself or its fields stay null.
		if (getClass() == Car.class) {
			initializeCar(aPt, letterDisplayData, pal, sirenR, sirenInnerR, sirenL);
		}
	}




	protected void initializeCar (final ThreeDeePoint aPt, final BezierDisplayData letterDisplayData, final Palette pal, final double sirenR, final double sirenInnerR, final double sirenL) {

		super.initializeThreeDeePart(aPt);

		// The model reports touches by calling onTouch with two arguments through an Invoker that
		// names the method as a string, so renaming onTouch breaks that link.
		_touchTranslator = new CoordTranslator3DRoteZPlane(anchorPoint, false);
		_model = new CarModel(this, new Invoker(this, "onTouch", false, 2), _touchTranslator);
		_trans = new ThreeDeeTransform();


		framePoint = new ThreeDeePoint(anchorPoint);
		chassisPoint = new ThreeDeePoint(framePoint);
		// The chassis sits wheelShift back along x and at the model's bounce offset less 30, and
		// bouncePoint below moves inside that frame.
		chassisPoint.z = _model.bounceOffset - 30;
		chassisPoint.x = -_model.wheelShift;
		bouncePoint = new ThreeDeePoint(chassisPoint);

		_carWidthPath = DataManager.getBezierGroup("C_carShape").getFirstPath();

		int sideColor = pal.getColor("side");
		int frontColor = pal.getColor("front");
		_innerColor = pal.getColor("dark");
		int bumperColor = pal.getColor("bumper");
		int bumperCapColor = pal.getColor("bumperCap");
		int dotColrFront = pal.getColor("dotFront");
		int dotColrSide = pal.getColor("dotSide");



		BezierGroup bezGroup = DataManager.getWeightedBezierGroup("C_carParts");
		// The whole group is mirrored vertically and then scaled by 1.5 before any path is read,
		// so all later coordinates are in that space.
		bezGroup.scalePointsY(-1);
		bezGroup.scalePoints(1.5);

		BezierPath sidePath = bezGroup.getPath("side");
		BezierPath sideTopPath = bezGroup.getPath("sideTop");
		BezierPath frontWindowPath = bezGroup.getPath("frontWindow").cloneAsUnweighted();

		BezierPath bumperShape = bezGroup.getPath("bumper");
		bumperShape.zeroPoints();

		BezierPath headlightShape = bezGroup.getPath("headlight").cloneAsUnweighted();
		headlightShape.zeroPoints();
		// Shifts the headlight so its second source point lands on x = 0, which makes that point
		// the attachment spot.
		headlightShape.shiftPoints(-headlightShape.getSourcePoints().get(1).x, 0);

		frontWindowPath.zeroPoints();
		// Moves the window outline so its end point (frac 1) lands on x = 0.
		frontWindowPath.shiftPoints(-frontWindowPath.getPointAtFrac(1).x, 0);



		// Both anchors start at the same place. Near and far differ only through the opposite
		// signs of y written from the width curve further down.
		sideAnchorNear = new ThreeDeePoint(bouncePoint, 0, 0);
		sideAnchorFar = new ThreeDeePoint(bouncePoint, 0, 0);

		CustomArray<ThreeDeePoint> sidePointsNear = ThreeDeeUtil.getShapePointsFromWeightedBezierPath(sideAnchorNear, sidePath, Vector3D.X_AXIS, Vector3D.Z_AXIS);
		CustomArray<ThreeDeePoint> sidePointsFar = new CustomArray<ThreeDeePoint>();
		int sideCount = sidePointsNear.getLength();
		for (int i = 0; i < sideCount; i ++) {
			ThreeDeePoint nearPt = sidePointsNear.get(i);
			// Each far point copies the near point at the same index, so the same index refers to
			// matching points on both sides; the front, back and underside code relies on this.
			sidePointsFar.push(new ThreeDeePoint(sideAnchorFar, nearPt.x, nearPt.y, nearPt.z));
		}


		// quad spanning the underside, drawn only when it faces the viewer
		double btmBlockerFrac = .32;
		// Each corner index is an interpolated point index rounded down. For example, if segment 0
		// starts at point 0 and segment 1 at point 20, then 0.32 of the way gives 6.4, which
		// floors to 6. indxB is blended from segment 3 toward segment 2 in the same way.
		int indxA = Globals.floor(Globals.blendFloats(sidePath.getPointIndexForSegIndex(0), sidePath.getPointIndexForSegIndex(1), btmBlockerFrac));
		int indxB = Globals.floor(Globals.blendFloats(sidePath.getPointIndexForSegIndex(3), sidePath.getPointIndexForSegIndex(2), btmBlockerFrac));
		btmBlockerPoints = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{
			sidePointsNear.get(indxA),
			sidePointsNear.get(indxB),
			sidePointsFar.get(indxB),
			sidePointsFar.get(indxA)
		});
		// Its graphics are cleared and redrawn by hand in customRender.
		btmBlocker = new Shape();



		CustomArray<ThreeDeePoint> topPointsNear = ThreeDeeUtil.getShapePointsFromWeightedBezierPath(sideAnchorNear, sideTopPath, Vector3D.X_AXIS, Vector3D.Z_AXIS);
		CustomArray<ThreeDeePoint> topPointsFar = new CustomArray<ThreeDeePoint>();
		int topCount = topPointsNear.getLength();
		for (int i = 0; i < topCount; i ++) {
			ThreeDeePoint nearPt = topPointsNear.get(i);
			topPointsFar.push(new ThreeDeePoint(sideAnchorFar, nearPt.x, nearPt.y, nearPt.z));
		}

		sides = new CustomArray<ThreeDeeLooseShape>(new ThreeDeeLooseShape[]{new ThreeDeeLooseShape(sidePointsNear), new ThreeDeeLooseShape(sidePointsFar)});
		sides.get(0).setColor(sideColor);
		// The far side shows its inside to the viewer, so it takes the dark colour.
		sides.get(1).setColor(_innerColor);

		VertexData.setFirstVertexFracFromBezierPath(sides.get(0).graphics, sidePath);
		VertexData.setFirstVertexFracFromBezierPath(sides.get(1).graphics, sidePath);

		int ll = topPointsNear.getLength();
		int iA = sideTopPath.getPointIndexForSegIndex(1);
		int iB = sideTopPath.getPointIndexForSegIndex(4);
		CustomArray<ThreeDeePoint> topPointsNearAftPoints = new CustomArray<ThreeDeePoint>();
		CustomArray<ThreeDeePoint> topPointsNearForePoints = new CustomArray<ThreeDeePoint>();
		// Indices iA and iB go into both lists, so the two shapes share their boundary points. The
		// fore list wraps around: points 0 to iA, then iB to the end.
		for (int i = 0; i < ll; i ++) {
			ThreeDeePoint pt = topPointsNear.get(i);
			if (i >= iA && i <= iB) {
				topPointsNearAftPoints.push(pt);
			}
			if (i <= iA || i >= iB) topPointsNearForePoints.push(pt);
		}

		topSideNearFore = new ThreeDeeLooseShape(topPointsNearForePoints);
		topSideNearAft = new ThreeDeeLooseShape(topPointsNearAftPoints);
		topSideFar = new ThreeDeeLooseShape(topPointsFar);
		topSideNearFore.setColor(sideColor);
		topSideNearAft.setColor(sideColor);
		topSideFar.setColor(_innerColor);

		CustomArray<ThreeDeePoint> frontPointsNear = new CustomArray<ThreeDeePoint>();
		CustomArray<ThreeDeePoint> frontPointsFar = new CustomArray<ThreeDeePoint>();
		int initFrontIndx = sidePath.getPointIndexForSegIndex(0);
		int endFrontIndx = sidePath.getPointIndexForSegIndex(1);
		// These are the side points from the start of segment 0 to the start of segment 1, stored
		// from index 0 up. They are the same objects as in the side shapes, so the face moves with
		// the sides.
		for (int i = initFrontIndx; i <= endFrontIndx; i ++) {
			ThreeDeePoint nearPt = sidePointsNear.get(i);
			ThreeDeePoint farPt = sidePointsFar.get(i);
			frontPointsNear.set(i - initFrontIndx, nearPt);
			frontPointsFar.set(i - initFrontIndx, farPt);
		}
		front = new RibbedSide(frontPointsNear, frontPointsFar);
		front.setColor(frontColor);
		front.setOneSided(true);
		front.setSideFlip(-1);

		CustomArray<ThreeDeePoint> backPointsNear = new CustomArray<ThreeDeePoint>();
		CustomArray<ThreeDeePoint> backPointsFar = new CustomArray<ThreeDeePoint>();
		int initBackIndx = sidePath.getPointIndexForSegIndex(2);
		int endBackIndx = sidePath.getPointIndexForSegIndex(3);
		// Same as the front, using segments 2 to 3 of the side path.
		for (int i = initBackIndx; i <= endBackIndx; i ++) {
			ThreeDeePoint nearPt = sidePointsNear.get(i);
			ThreeDeePoint farPt = sidePointsFar.get(i);
			backPointsNear.set(i - initBackIndx, nearPt);
			backPointsFar.set(i - initBackIndx, farPt);
		}
		back = new RibbedSide(backPointsNear, backPointsFar);
		back.setColors(frontColor, _innerColor);


		// This is a point near the end of segment 0, at 90% of the summed start indices of
		// segments 0 and 1. For example, starts of 0 and 10 give round(9) = 9.
		int windowIndex = Globals.round((sideTopPath.getPointIndexForSegIndex(0) + sideTopPath.getPointIndexForSegIndex(1)) * 4.5/5);

		CustomArray<ThreeDeePoint> frontTopPointsNear = new CustomArray<ThreeDeePoint>();
		CustomArray<ThreeDeePoint> frontTopPointsFar = new CustomArray<ThreeDeePoint>();
		// The far list is pre-filled so it can be written in reverse. Near points then run forward
		// and far points backward, which lets the two join into one loop.
		frontTopPointsFar.fillWithNull(windowIndex + 1);
		for (int i = 0; i <= windowIndex; i ++) {
			ThreeDeePoint nearPt = topPointsNear.get(i);
			ThreeDeePoint farPt = topPointsFar.get(i);
			frontTopPointsNear.set(i, nearPt);
			frontTopPointsFar.set(windowIndex - i, farPt);
		}




		CustomArray<BezierPathPoint> topSourcePts = sideTopPath.getSourcePoints();

		// The first source segment of the top path is rotated a quarter turn so that getYForX,
		// given a height, returns the windshield's depth at that height.
		BezierPath frontPaneSurface = new BezierPath(new CustomArray<BezierPathPoint>(new BezierPathPoint[]{topSourcePts.get(0).cloneThis(), topSourcePts.get(1).cloneThis()}), false);
		frontPaneSurface.zeroPoints();
		frontPaneSurface.rotatePoints(-Math.PI/2);

		BezierPathPoint windowCoords = sideTopPath.getSourcePoints().get(0);

		windowAnchor = new ThreeDeePoint(bouncePoint, windowCoords.x, 0, windowCoords.y);

		int numWindowSegPts = sideTopPath.getPointIndexForSegIndex(2) - sideTopPath.getPointIndexForSegIndex(1);
		CustomArray<ThreeDeePoint> windowPointsNear = new CustomArray<ThreeDeePoint>();
		CustomArray<ThreeDeePoint> windowPointsFar = new CustomArray<ThreeDeePoint>();
		windowPointsNear.fillWithNull(numWindowSegPts + 1);
		// Each sample of the window outline is mirrored across y to make the near and far points.
		// Near is stored in reverse and far in order, so with 4 segments, sample 0 goes to near[4]
		// and far[0].
		for (int i = 0; i <= numWindowSegPts; i ++) {
			CGPoint windowPt = frontWindowPath.getPointAtFrac((double)i/numWindowSegPts);
			double xVal = -frontPaneSurface.getYForX(windowPt.y);
			ThreeDeePoint nearPt = new ThreeDeePoint(windowAnchor, xVal, windowPt.x, windowPt.y);
			ThreeDeePoint farPt = new ThreeDeePoint(windowAnchor, xVal, -windowPt.x, windowPt.y);
			windowPointsNear.set(numWindowSegPts - i, nearPt);
			windowPointsFar.set(i, farPt);
		}


		// The outline joins the far window edge, the near window edge, the near front-top points
		// and the reversed far front-top points into one closed loop.
		CustomArray<ThreeDeePoint> frontTopPts = new CustomArray<ThreeDeePoint>();
		int windowFarCount = windowPointsFar.getLength();
		for (int i = 0; i < windowFarCount; i ++) {
			ThreeDeePoint windowFarPoint = windowPointsFar.get(i);
			frontTopPts.push(windowFarPoint);
		}
		int windowNearCount = windowPointsNear.getLength();
		for (int i = 0; i < windowNearCount; i ++) {
			ThreeDeePoint windowNearPoint = windowPointsNear.get(i);
			frontTopPts.push(windowNearPoint);
		}
		int frontNearCount = frontTopPointsNear.getLength();
		for (int i = 0; i < frontNearCount; i ++) {
			ThreeDeePoint frontNearPoint = frontTopPointsNear.get(i);
			frontTopPts.push(frontNearPoint);
		}
		int frontFarCount = frontTopPointsFar.getLength();
		for (int i = 0; i < frontFarCount; i ++) {
			ThreeDeePoint frontFarPoint = frontTopPointsFar.get(i);
			frontTopPts.push(frontFarPoint);
		}
		topFront = new ThreeDeeLooseShape(frontTopPts);
		topFront.setColor(frontColor);

		CustomArray<ThreeDeePoint> roofPtsNear = new CustomArray<ThreeDeePoint>();
		CustomArray<ThreeDeePoint> roofPtsFar = new CustomArray<ThreeDeePoint>();
		// The roof runs from windowIndex to the start of top segment 2 and shares those point
		// objects with the top shapes.
		int roofStartIndx = windowIndex;
		int numRoofPts = sideTopPath.getPointIndexForSegIndex(2) - roofStartIndx;
		for (int i = 0; i <= numRoofPts; i ++) {
			roofPtsNear.push(topPointsNear.get(roofStartIndx + i));
			roofPtsFar.push(topPointsFar.get(roofStartIndx + i));
		}
		roof = new RibbedSide(roofPtsNear, roofPtsFar);
		roof.setColors(frontColor, _innerColor);



		allNearPoints = ThreeDeePointSet.makeFromArray(sidePointsNear, false);
		allNearPoints.addPointsFromArray(topPointsNear);
		allNearPoints.configBatchTransform();

		allFarPoints = ThreeDeePointSet.makeFromArray(sidePointsFar, false);
		allFarPoints.addPointsFromArray(topPointsFar);
		allFarPoints.configBatchTransform();


		windowPoints = ThreeDeePointSet.makeFromArray(windowPointsNear, false);
		windowPoints.addPointsFromArray(windowPointsFar);
		windowPoints.configBatchTransform();



		// maxZ is the highest top point, and never less than 0.
		double maxZ = 0;
		int topNearCount = topPointsNear.getLength();
		for (int i = 0; i < topNearCount; i ++) {
			ThreeDeePoint topNearPt = topPointsNear.get(i);
			maxZ = Globals.max(topNearPt.z, maxZ);
		}
		double maxWidthCurveX = _carWidthPath.getPointAtFrac(1).x;


		// fit the width profile to the car's thickness and height
		BezierPathPoint firstPt = _carWidthPath.getPoints().get(0);
		// After scaling, the curve's first point has half the car's thickness as its y and its end
		// has x equal to maxZ. For example, a first y of 40 with a thickness of 120 scales y by
		// 1.5.
		_carWidthPath.scalePointsY((_model.carThickness/2)/firstPt.y);
		_carWidthPath.scalePointsX(maxZ/maxWidthCurveX);


		int nearCount = allNearPoints.getLength();
		for (int i = 0; i < nearCount; i ++) {
			ThreeDeePoint nearAllPt = allNearPoints.get(i);
			// Sampling at 0.999 of z keeps the top point, whose z equals maxZ, just inside the
			// curve's x range. Near points get the negative half-width and far points the positive
			// one.
			nearAllPt.y = -_carWidthPath.getYForX(nearAllPt.z * .999);
		}
		int farCount = allFarPoints.getLength();
		for (int i = 0; i < farCount; i ++) {
			ThreeDeePoint farAllPt = allFarPoints.get(i);
			farAllPt.y = _carWidthPath.getYForX(farAllPt.z * .999);
		}



		makeWheels(pal.getPalette("wheel"), _innerColor);

		siren = new CarSiren(bouncePoint, pal.getPalette("siren"), sirenR, sirenInnerR, sirenL);
		// The siren starts fully shrunk and sits 1 below the highest roof point.
		siren.setGrowth(0);
		siren.setAZ(maxZ - 1);

		CustomArray<BezierPathPoint> frontSourcePts = sidePath.getSourcePoints();


		// Built the same way as frontPaneSurface but from the side path, so headlights can follow
		// the hood slope.
		BezierPath hoodSurface = new BezierPath(new CustomArray<BezierPathPoint>(new BezierPathPoint[]{frontSourcePts.get(0).cloneThis(), frontSourcePts.get(1).cloneThis()}), false);
		hoodSurface.zeroPoints();
		hoodSurface.rotatePoints(-Math.PI/2);

		CustomArray<BezierPathPoint> sidePts = sidePath.getPoints();
		BezierPathPoint bumperCoords = sidePts.get(0);
		bumperPoint = new ThreeDeePoint(bouncePoint, bumperCoords.x, 0, bumperCoords.y);
		// Both bumpers use the full car width measured at height 25.
		double w = _carWidthPath.getYForX(25) * 2;
		bumper = new CarBumper(bumperPoint, bumperShape, w, bumperColor, bumperCapColor, -75, true, false, false);

		BezierPathPoint backBumperCoords = sidePts.get(3);
		backBumperPoint = new ThreeDeePoint(bouncePoint, backBumperCoords.x, 0, backBumperCoords.y);
		backBumper = new CarBumper(backBumperPoint, bumperShape, w, bumperColor, bumperCapColor, 52, false, true, false);

		Palette headlightPalette = pal.getPalette("headlight");
		headLights = new CustomArray<CarHeadlight>(new CarHeadlight[]{
			new CarHeadlight(bumperPoint, headlightShape, hoodSurface, headlightPalette),
			new CarHeadlight(bumperPoint, headlightShape, hoodSurface, headlightPalette)
		});
		// Both headlights hang from bumperPoint and sit 100 to either side along y.
		double headlightSpacing = 100;
		headLights.get(0).anchorPoint.y = -headlightSpacing;
		headLights.get(1).anchorPoint.y = headlightSpacing;

		caterpillar = new Caterpillar(bouncePoint, 2, pal.getPalette("caterpillar"), _innerColor);
		caterpillar.setAZ(200);
		caterpillar.setAX(-40);

		// Empty until setCaterpillarIntro finishes and moves the caterpillar's head into it, so
		// the head then draws in the foreground.
		caterpillarHeadShell = new DepthContainer();

		_steeringWheel = new CarSteeringWheel(bouncePoint, pal.getColor("steeringWheel"));
		_steeringWheel.setAZ(200);
		_steeringWheel.setAX(90);
		_steeringWheel.setAY(-40);


		BezierPath hoodPath = new BezierPath(new CustomArray<BezierPathPoint>(new BezierPathPoint[]{frontSourcePts.get(0).cloneThis(), frontSourcePts.get(1).cloneThis()}), false);
		frontDots = new ThreeDeeDottedPathSloped(bouncePoint, hoodPath, Vector3D.X_AXIS, Vector3D.Z_AXIS, dotColrFront, 3, 18, 50, 16);


		// The rotated copy leaves the width curve itself unchanged for the decal and the y
		// fitting.
		BezierPath sideDotPath = _carWidthPath.cloneThis();
		sideDotPath.rotatePoints(Math.PI/2);
		sideDotsA = new ThreeDeeDottedPathSloped(bouncePoint, sideDotPath, Vector3D.Y_AXIS, Vector3D.Z_AXIS, dotColrSide, 3, 1.25 * 12, 125, 178);
		sideDotsA.setAX(110);

		sideDotsB = new ThreeDeeDottedPathSloped(bouncePoint, sideDotPath, Vector3D.Y_AXIS, Vector3D.Z_AXIS, dotColrSide, 3, 1.25 * 12, 125, 178);
		sideDotsB.setAX(-120);


		double linkZ = 195;
		// linkY is the near-side surface at height 195, so the decal sits on the near side.
		double linkY = -_carWidthPath.getYForX(linkZ);
		BezierGroup scaledBezierGroup = letterDisplayData.bezierGroup.cloneThis();
		scaledBezierGroup.scalePoints(.22);

		decalAnchor = new ThreeDeePoint(bouncePoint, 0, linkY, linkZ);
		// The decal is bent around the width curve, starting from its anchor's y and z.
		carDecal = new ThreeDeeBezierGroupShapeCurved(decalAnchor, scaledBezierGroup, _carWidthPath, decalAnchor.y, decalAnchor.z);
		carDecal.setColor(pal.getColor("decal"));



		// Far and inner surfaces go in the background clip. Wheels 0, 1 and 3 sit between the
		// layers, and near surfaces, lights and dots go in the foreground.
		addBgClip(bumper.aftLayer);
		addBgClip(backBumper.aftLayer);
		addBgClip(wheelRenders.get(2));
		addBgClip(sides.get(1));
		addBgClip(topSideFar);
		addBgClip(back);
		addBgClip(roof);
		addBgClip(topSideNearAft);
		addBgClip(caterpillar);
		addBgClip(_steeringWheel);
		addBgClip(btmBlocker);
		addPart(wheelRenders.get(0));
		addPart(wheelRenders.get(1));
		addPart(wheelRenders.get(3));
		addFgClip(sides.get(0));
		addFgClip(sideDotsB);
		addFgClip(carDecal);
		addFgClip(topSideNearFore);
		addFgClip(topFront);
		addFgClip(front);
		addFgClip(headLights.get(0));
		addFgClip(headLights.get(1));
		addFgClip(bumper.foreLayer);
		addFgClip(backBumper.foreLayer);
		addFgClip(sideDotsA);
		addFgClip(frontDots);
		addFgClip(caterpillarHeadShell);

		// step adds 5 while the horn is held and takes away 1 otherwise, so the flash builds five
		// times faster than it fades.
		_honkCounter = new ProgCounter(20);
		_honkCount = 0;
	}

	public void setGrowth (double val) {
		siren.setGrowth(val);
	}

	private void makeWheels (Palette pal, int darkColr) {
		wheelRenders = new CustomArray<CarWheel>();
		for (int n = 0; n < 4; n ++) {
			// n < 2 picks the boolean flag for the first two wheels, and odd wheels start a
			// quarter turn round.
			CarWheel wheel = new CarWheel(anchorPoint, pal, darkColr, _model.wheelRadius, _model.wheelThickness, (n < 2), (n%2 == 0 ? 0 : Math.PI/2));
			wheelRenders.set(n, wheel);
		}
	}

	public void onTouch (TouchTracker touch, boolean touchIsDown) {
		if (touchIsDown) {
			// Touches are ignored while the caterpillar is being dragged, and each accepted press
			// adds one to _honkCount.
			if (!caterpillar.isDragging()) {
				_honkPressed = true;
				honk();
				_honkCount ++;
			}
		} else {
			_honkPressed = false;
		}
	}

	private void honk () {
		Globals.fireSound("car.honk");
	}



	public void step (double wobbleFrac) {
		// The model is stepped first because every value read below comes from its new state.
		_model.step(wobbleFrac);
		_steeringWheel.setSteeringAngle(_model.getTotalTurnRate());
		bouncePoint.z = _model.getBounceZ();

		for (int n = 0; n < 4; n ++) {
			CarWheelModel wheelModel = _model.getWheelModel(n);
			CarWheel wheel = wheelRenders.get(n);
			wheel.setRote(wheelModel.getRote());
			wheel.setZOffset(wheelModel.getWheelZ());
		}

		siren.step();

		caterpillar.step(_model.getCenterVel());

		_honkCounter.step(_honkPressed ? 5 : -1);
	}

	private void updateStacking (double rote) {
		// The siren is detached and re-added each frame: to the foreground when its base faces -1,
		// otherwise to the bottom of the background clip.
		removePart(siren);
		if (siren.baseFacing() == -1) addFgClip(siren);
		else addBgClip(siren, 0);
	}


	public void customRender (ThreeDeeTransform rawTrans, double viewRote) {



		// The view rotation is pushed onto a copy of the incoming transform, and the touch
		// translator gets the result so touches map onto the car's plane.
		_trans.matchTransform(rawTrans);
		_trans.pushRotation(Globals.roteZ(viewRote));

		_touchTranslator.updateTransform(_trans);

		ThreeDeeTransform totalTransform = _model.getTotalTransform(_trans);
		ThreeDeeTransform chassisTrans = _model.getChassisTransform(_trans);
		ThreeDeeTransform wheelTrans = _model.getWheelTransform(_trans);
		ThreeDeeTransform frontWheelTrans = _model.getFrontWheelTransform(_trans);

		Point3d frameCoords = _model.getFrameCoords();
		// The frame position comes from the model and is located with the wheel transform, and the
		// chassis then follows its own transform.
		framePoint.setCoords(frameCoords.x, frameCoords.y, frameCoords.z);
		framePoint.customLocate(wheelTrans);

		chassisPoint.customLocate(chassisTrans);

		for (int n = 0; n < 4; n ++) {
			CarWheel wheel = wheelRenders.get(n);
			Point3d wheelPos = _model.getWheelPos(n);
			wheel.anchorPoint.setCoords(wheelPos.x, wheelPos.y, wheelPos.z);
			wheel.customLocate(wheelTrans);
			// Odd wheels take the front-wheel transform, so only they show steering.
			wheel.customRender(n%2 == 1 ? frontWheelTrans : wheelTrans);
		}

		// Anchors are located before the point sets and shapes that hang from them, and every part
		// is drawn only after its points are placed.
		bouncePoint.customLocate(totalTransform);

		bumperPoint.customLocate(totalTransform);
		backBumperPoint.customLocate(totalTransform);

		sideAnchorNear.customLocate(totalTransform);
		sideAnchorFar.customLocate(totalTransform);

		windowAnchor.customLocate(totalTransform);

		allNearPoints.customLocate(totalTransform);
		allFarPoints.customLocate(totalTransform);
		windowPoints.customLocate(totalTransform);

		sides.get(0).drawShape();
		sides.get(1).drawShape();
		front.updateRender(true);
		back.updateRender(true);
		roof.updateRender(true);

		topSideNearFore.drawShape();
		topSideNearAft.drawShape();
		topSideFar.drawShape();
		topFront.drawShape();

		siren.customLocate(totalTransform);
		siren.customRender(totalTransform, _model.steerZ);

		bumper.customLocate(totalTransform);
		bumper.customRender(totalTransform);
		backBumper.customLocate(totalTransform);
		backBumper.customRender(totalTransform);

		// Headlight brightness follows the horn counter, so the lights flash while the horn is
		// held and fade after.
		double flashStrength = _honkCounter.getProg();
		int lightCount = headLights.getLength();
		for (int idx = 0; idx < lightCount; idx ++) {
			CarHeadlight headLight = headLights.get(idx);
			headLight.setFlashStrength(flashStrength);

			headLight.customLocate(totalTransform);
			headLight.customRender(totalTransform);
		}

		caterpillar.customLocate(totalTransform);
		caterpillar.updateRender(totalTransform);

		// The quad is cleared every frame and filled only when its winding is 1, so otherwise it
		// stays empty.
		btmBlocker.graphics.clear();
		if (ThreeDeeMaths.getWindingDir(btmBlockerPoints) == 1) {
			btmBlocker.graphics.beginFill(_innerColor);
			ThreeDeeDrawUtil.renderPath(btmBlocker.graphics, btmBlockerPoints, true);
		}

		_steeringWheel.customLocate(totalTransform);
		_steeringWheel.customRender(totalTransform);

		frontDots.customLocate(totalTransform);
		frontDots.customRender(totalTransform);

		sideDotsA.customLocate(totalTransform);
		sideDotsA.customRender(totalTransform);

		sideDotsB.customLocate(totalTransform);
		sideDotsB.customRender(totalTransform);

		decalAnchor.customLocate(totalTransform);
		carDecal.customLocate(totalTransform);
		carDecal.customRender(totalTransform);

		// Stacking is fixed after everything is drawn, followed by the depth update.
		updateStacking(viewRote - _model.steerZ);
		updateDepths();
	}

	public CGPoint getSirenPoint () {
		return siren.getAxisPoint();
	}

	public void setSirenSpinRate (double val) {
		siren.setSpinRate(val);
	}
	public void setSirenAngle (double ang) {
		siren.setAngle(ang);
	}

	public void setTouchActive (boolean boo) {
		_model.setTouchActive(boo);
		siren.setTouchActive(boo);
	}

	public void setCaterpillarIntro (double introProg) {
		caterpillar.setEmerge(introProg);
		// Only exactly 1 completes the intro, which moves the head into the foreground shell and
		// enables the caterpillar's touch.
		if (introProg == 1) {
			caterpillar.transferHead(caterpillarHeadShell);
			caterpillar.setTouchActive(true);
		}
	}

	public boolean isOnGroundAndStable () {
		// True only when the car is not being dragged and its model reports rest.
		return !_model.isBeingDragged() && _model.isAtRest();
	}

	public int getHonkCount () {
		return _honkCount;
	}


}
