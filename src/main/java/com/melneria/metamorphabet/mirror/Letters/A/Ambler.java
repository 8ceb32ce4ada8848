/*
 * Builds a walking body from a spine path and a skin path and animates it each frame.
 * stepAndRender turns the phase progress into an eased walk factor and steps a WalkModel3D for the
 * two feet. From those feet it bends both a clone of the base spine and a four-point pose path,
 * then hands both to a flexible 3D form and renders it. The model calls onFootProg back so that
 * footstep sounds fire. walkForm is the rear layer and its front shape the fore layer, so callers
 * add and show both.
 */
package com.melneria.metamorphabet.mirror.Letters.A;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.creature.walk.walkModel3D.WalkModel3D;
import com.melneria.metamorphabet.mirror.shared.threeDee.SurfacePointTransformPair;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeFlexibleFormWithSpine;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeFloorSpecklesSlideXY;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.PointDistroHandler;

public class Ambler {
	private static final boolean HAS_SHADOWS = false;
	private static final boolean DO_SPECKS = false;
	
	//SOUND _____________
	final double STEP_SOUND_PROG = 0.85;
	
	private CustomArray<ThreeDeeLooseShape> footShadows;
	private ThreeDeeFlexibleFormWithSpine walkForm;
	
	/**
	 * Eased 0..1 progress of the walk blend. It scales thickness, stride motion, bob and footstep
	 * volume, so at 0 the body stands still.
	 */
	private double _walkFactor;
	
	private ThreeDeePoint _anchorPoint;
	
	private double _initThickness;
	private double _endThickness;

	private ThreeDeeFloorSpecklesSlideXY specks;
	private ThreeDeePoint speckAnchor;
	private Point3d cameraPos;
	
	private BezierPath _baseWalkSpineXY;
	/**
	 * Four points along x from 0 to 100: foot, two mid points, foot. stepAndRender moves their y
	 * values each frame.
	 */
	private BezierPath _walkPose;
	
	private WalkModel3D legsModel;
	
	private BezierPathPoint footPointA;
	private BezierPathPoint footPointB;
	
	private BezierPathPoint midPointA;
	private BezierPathPoint midPointB;
	
	/**
	 * The no-argument constructor leaves every field unset, so it cannot be stepped before
	 * initializeAmbler runs.
	 */
	public Ambler() {
		
	}
	public Ambler(ThreeDeePoint aPt, double initThickness, double endThickness, BezierPath baseSpine, BezierPath skinPath, int faceColr, int sideColr, int heelColr) {
		if (this.getClass() == Ambler.class)
        {
			this.initializeAmbler(aPt, initThickness, endThickness, baseSpine, skinPath, faceColr, sideColr, heelColr);
		}
	}
	protected void initializeAmbler(ThreeDeePoint aPt, double initThickness, double endThickness, BezierPath baseSpine, BezierPath skinPath, int faceColr, int sideColr, int heelColr) {
		_anchorPoint = aPt;
		_initThickness = initThickness;
		_endThickness = endThickness;
		
		_baseWalkSpineXY = baseSpine;
		_walkFactor = 0;
		
		legsModel = new WalkModel3D(100, 0, new Invoker(this, "onFootProg", false, 2), null);

		PointDistroHandler ptDistroHandler = new PointDistroHandler(skinPath.numPoints, 12, true);
		ptDistroHandler.setDistro(7, 20);
		ptDistroHandler.setDistro(5, 20);
        // Point counts are rounded to scale only when Globals.iPadEquivalent is 5 or more; the
        // other distribution settings always apply.
        if (Globals.iPadEquivalent >= 5)
        {
            ptDistroHandler.roundToScale(2);
        }
		ptDistroHandler.setDistro(0, 1);
		ptDistroHandler.setDistro(4, 1);
		walkForm = new ThreeDeeFlexibleFormWithSpine(aPt, baseSpine, skinPath, ptDistroHandler, faceColr, sideColr);
		walkForm.getFrontShape().setFirstVertexRenderFrac(0.475);
		
		footPointA = new BezierPathPoint(0, 0);
		midPointA = new BezierPathPoint(40, 0);
		midPointB = new BezierPathPoint(60, 0);
		footPointB = new BezierPathPoint(100, 0);
		midPointA.setHandleLength(0, 20);
		midPointA.setStraightHandleAngles(Math.PI);
		midPointB.setHandleLength(1, 20);
		midPointB.setStraightHandleAngles(Math.PI);
		footPointA.setHandleLength(1, 15);
		footPointB.setHandleLength(0, 15);
		_walkPose = new BezierPath(new CustomArray<BezierPathPoint>(new BezierPathPoint[] {footPointA, midPointA, midPointB, footPointB}));
		
		
		speckAnchor = new ThreeDeePoint(aPt);
		speckAnchor.locate();

		cameraPos = Point3d.match(cameraPos, Point3d.getTempPoint());
		
		// Skin segments 0–1 and 4–5 take the heel color.
		setFootHeel(0, 1, heelColr);
		setFootHeel(4, 5, heelColr);

	}

	private void onFootProg(double lastProg, double currProg)
    {
		// A sound fires when progress crosses 0.85: last 0.8 and current 0.9 fires. The modulo
		// wraps a current value of 1.05 to 0.05, which does not fire. Volume follows _walkFactor.
		if ((lastProg < STEP_SOUND_PROG) && ((currProg + 1) % 1 > STEP_SOUND_PROG))
        {
			Globals.fireSoundWithVol("amble.footStep", _walkFactor);
		}
	}
	
	//WALK SET VISIBLE _______________________________
	public DisplayObject getForeLayer()
    {
		return walkForm.getFrontShape();
	}
	public DisplayObject getAftLayer()
    {
		return walkForm;
	}
	public void makeVisible(boolean boo)
    {
		walkForm.setVisible(boo);
		walkForm.getFrontShape().setVisible(boo);
	}

	
	//SHADOWS ____
	private ThreeDeeLooseShape getFootShadow(int n, int p, int colr)
    {
		CustomArray<ThreeDeePoint> shadowPts =  new CustomArray<>( new ThreeDeePoint[] {
			new ThreeDeePoint(walkForm.getFrontPoint(n)), new ThreeDeePoint(walkForm.getBackPoint(n)),
			new ThreeDeePoint(walkForm.getBackPoint(p)), new ThreeDeePoint(walkForm.getFrontPoint(p))
		});
		ThreeDeeLooseShape shadow = new ThreeDeeLooseShape(shadowPts);
		shadow.setColor(colr);
		return shadow;
	}

	private void setFootHeel (int n, int p, int colr)
    {
		walkForm.setSegmentsColor(n, p, colr);
	}
	
	public void stepAndRender (ThreeDeeTransform trans, double prog, double strideThrottle)
	{
		_walkFactor = Curves.scurve(prog);
		// Thickness blends linearly from start to end: 40 and 20 at a factor of 0.5 give 30.
		walkForm.setThickness(_initThickness * (1 - _walkFactor) + _endThickness * _walkFactor);
		
		double bobOsc = (legsModel.getFootOsc(0) + 0.15) * 2;
		// Walking speed goes up to 3 and is also how far the speck anchor moves each frame.
		double spd = 3 * _walkFactor;
		legsModel.step(0, spd, _walkFactor);
		
		double footTipMax = Math.PI / 3;
		
		Point3d posA = legsModel.getFootCoords(0);
		// The tip follows sin(airProg·π), so it is 0 at lift-off and landing and at most π/3
		// mid-air, scaled by the walk factor.
		double tipA = Math.sin(legsModel.getFootAirProg(0) * Math.PI) * footTipMax * _walkFactor;
		
		Point3d posB = legsModel.getFootCoords(1);
		double tipB = Math.sin(legsModel.getFootAirProg(1) * Math.PI) * footTipMax * _walkFactor;
		
		footPointA.y = -posA.x * strideThrottle;
		footPointA.setStraightHandleAngles(-tipA + Math.PI);
		
		footPointB.y = -posB.x * strideThrottle;
		footPointB.setStraightHandleAngles(Math.PI + tipB);

		// Both mid points share this height, and multiplying by the walk factor keeps the pose
		// flat at factor 0.
		double progVal = (Curves.scurve((bobOsc * 2 + 1) + 0.1) - 0.5) * 100 + 25;
		progVal *= _walkFactor;
		midPointA.y = progVal;
		midPointB.y = progVal;
		
		//spine
		BezierPath walkSpine = _baseWalkSpineXY.cloneThis();
		CustomArray<BezierPathPoint> walkSpinePoints = walkSpine.getPoints();
		BezierPathPoint footA = walkSpinePoints.get(0);
		BezierPathPoint footB = walkSpinePoints.get(2);
		BezierPathPoint hipPt = walkSpinePoints.get(1);
		footA.y = posA.z;
		footB.y = posB.z;
		hipPt.y += Curves.scurve(bobOsc * 2 + 0.5) * 50 * _walkFactor;
		hipPt.x += (Curves.scurve(bobOsc + 0.75) - 0.5) * 50 * _walkFactor;
		
		walkSpine.rebuild();
		walkSpine.initNormalize();

		_walkPose.rebuild();
		_walkPose.initNormalize();
		// The pose is scaled to the spine's length: a 300-long spine with a 100-long pose scales
		// it by 3.
		_walkPose.scalePoints(walkSpine.totalDist / _walkPose.totalDist);

		walkForm.updateSpinePath(walkSpine, _walkPose);
		walkForm.locate();

		walkForm.renderFacePointSets(trans);

		// The anchor moves by this frame's speed, and its projected screen movement is added into
		// cameraPos.
		speckAnchor.y += spd;
		Point3d oldSpeckPos = speckAnchor.pPoint();
		speckAnchor.customLocate(trans);
		Point3d newSpeckPos = speckAnchor.pPoint();
		cameraPos.x += newSpeckPos.x - oldSpeckPos.x;
		cameraPos.y += newSpeckPos.y - oldSpeckPos.y;
	}
	
	public SurfacePointTransformPair getSurfacePointAndTransformBetween (String lblA, String lblB, double frac)
    {
		return walkForm.getSurfacePointAndTransformBetween(lblA, lblB, frac);
	}
	public void setThickness (double thickness)
    {
		walkForm.setThickness(thickness);
	}
	public void replaceSkinBezier (BezierPath newBezPath)
    {
		walkForm.replaceSkinBezier(newBezPath);
	}
	public void reset ()
    {
		// Restarts foot 0 of the walk model, so each amble begins from the same stride.
		legsModel.reset(0);
	}
}
