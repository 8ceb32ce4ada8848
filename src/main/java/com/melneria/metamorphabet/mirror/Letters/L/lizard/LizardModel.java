/*
 * Simulates a walking lizard body. updateForm loads the shape once: spine points, top and bottom
 * skin offsets and widths come from named Bezier paths, and the eye is placed between spine points
 * 1 and 2. Each step() advances a distance counter and two two-leg WalkModel2D instances (back and
 * front) by the current speed. It then derives a travelling vertical and sideways wave along the
 * spine, fires footstep sounds and updates per-leg step counters. Separate spring methods move a
 * drag offset, and the getters expose spine, skin, width, foot and eye data for drawing.
 */
package com.melneria.metamorphabet.mirror.Letters.L.lizard;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.shared.creature.walk.walkModel2D.LegModel2D;
import com.melneria.metamorphabet.mirror.shared.creature.walk.walkModel2D.WalkModel2D;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.FloatPair;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class LizardModel {
	private BezierPath _btmSkinPath;
	
	/**
	 * One PointPair per spine point: pointA holds the top skin offset and pointB the bottom one,
	 * both relative to the spine point, refreshed by updateSkin.
	 */
	private CustomArray<PointPair> _skinPointPairs;
	private PointArray _topSkinOffsets, _btmSkinOffsets;
	/**
	 * Unbent spine loaded by configFromBezierGroup; step() rebuilds _spinePts from it every frame.
	 */
	private PointSet _baseSpinePts;
	private FloatArray _widthsTop, _widthsBtm, _yOffsets;
	
	/**
	 * Four counters in leg order back 0, back 1, front 0, front 1; checkStepFlags moves each by 2
	 * per new step.
	 */
	private IntArray _currStepCounts;
	/**
	 * Body-depress value per foot, in the same four-slot order as _currStepCounts.
	 */
	private FloatArray _stepProgs;
	private double _rungSpacing;
	
	private int _numSpinePts;
	
	private Point3d _centerDragOffset, _dragOffsetVel;
	
	private double _swayIntroProg; //scales the sideways sway
	
	Point3d _centerCoords;
	private Point3d _eyeCoords, _eyeCoordsCurrent;
	private ThreeDeeTransform _eyeTransform;
	
	
	/**
	 * _speedOffset is only ever added to by addWalkVel; _footLiftZ is the unscaled lift that
	 * setStepHeightFactor multiplies.
	 */
	private double _walkDist, _speed, _speedOffset, _footLiftZ, _logDepressFactor, _soundFactor;
	private WalkModel2D legHandlerFront, legHandlerBack;
	
	private final double STEP_DEPRESS_MAX = -30, DRAG_VEL_MAX = 60, FOOT_SOUND_FACTOR = 0.1;
	
	private PointSet _spinePts;

	public LizardModel() {
		
	}

	/**
	 * Only a plain LizardModel initialises here, so a subclass instance must call
	 * initializeLizardModel itself.
	 */
	public LizardModel(int initIndex, int numSpinePts, double footOffsetDist, double rungSpacing) {
		if (getClass() == LizardModel.class) { initializeLizardModel(initIndex, numSpinePts, footOffsetDist, rungSpacing); }
	}
	protected void initializeLizardModel(int initIndex, int numSpinePts, double footOffsetDist, double rungSpacing) {
		configWalks(rungSpacing, initIndex, footOffsetDist);

		_rungSpacing = rungSpacing;
		// The eye coordinates in configEyes are offset by this centre, so it must be set before
		// updateForm runs.
		_centerCoords = Point3d.match(_centerCoords, Point3d.getTempPoint(0, 0, 230));
		_centerDragOffset = Point3d.match(_centerDragOffset, Point3d.getTempPoint(0, 0, 0));
		_dragOffsetVel = Point3d.match(_dragOffsetVel, Point3d.getTempPoint(0, 0, 0));
		
		_numSpinePts = numSpinePts;
		_baseSpinePts = PointSet.make(_numSpinePts);
		_spinePts = PointSet.make(_numSpinePts);
		_topSkinOffsets = new PointArray();
		_btmSkinOffsets = new PointArray();
		_widthsBtm = new FloatArray();
		_widthsTop = new FloatArray();
		_yOffsets = new FloatArray();
		_skinPointPairs = new CustomArray<PointPair>();
		// Pairs are created up front so updateSkin can match values into existing objects.
		for (int n = 0; n < _numSpinePts; n++) { _skinPointPairs.push(PointPair.make()); }
		
		_logDepressFactor = 1;
		_speedOffset = 0;
		_swayIntroProg = 1;
		_soundFactor = 0;
	}
	
	public void updateForm(BezierGroup bezGroup, Vector2d eyeRegPt) {
		configFromBezierGroup(bezGroup);
		configEyes(eyeRegPt);
	}
	private void configFromBezierGroup(BezierGroup bezGroup) {
		// Each named path is read at indices 0 to _numSpinePts - 1, so each needs at least that
		// many points.
		BezierPath spinePath = bezGroup.getPath("spine"), topSkin = bezGroup.getPath("skinTop"), btmSkin = bezGroup.getPath("skinBtm"), widthPathBtm = bezGroup.getPath("widthBtm"), widthPathTop = bezGroup.getPath("widthTop");
		_btmSkinPath = btmSkin;
		for (int n = 0; n < _numSpinePts; n ++) {
			CGPoint spinePt = spinePath.getPoint(n).toPoint(), topSkinPt = topSkin.getPoint(n).toPoint(), btmSkinPt = btmSkin.getPoint(n).toPoint();
			_baseSpinePts.setPoint(n, spinePt);
			_spinePts.setPoint(n, spinePt);
			_topSkinOffsets.set(n, Point2d.subtract(topSkinPt, spinePt));
			_btmSkinOffsets.set(n, Point2d.subtract(btmSkinPt, spinePt));
			_widthsTop.set(n, widthPathTop.getPoint(n).y); _widthsBtm.set(n, widthPathBtm.getPoint(n).y);
			// push appends rather than sets, so each call adds another _numSpinePts zeros; step()
			// overwrites the first _numSpinePts entries.
			_yOffsets.push(0);
		}
	}
	private void configEyes(Vector2d eyeReg) {
		int eyeIndx = 1;
		CGPoint ptA = _spinePts.getPoint(eyeIndx), ptB = _spinePts.getPoint(eyeIndx + 1);
		CGPoint topPtA = Point2d.add(ptA, _topSkinOffsets.get(eyeIndx)), btmPtA = Point2d.add(ptA, _btmSkinOffsets.get(eyeIndx)), topPtB = Point2d.add(ptB, _topSkinOffsets.get(eyeIndx + 1)), btmPtB = Point2d.add(ptB, _btmSkinOffsets.get(eyeIndx + 1));
		CGPoint eyePt = eyeReg.toPoint();
		// Fraction from spine point 1 to 2 by distance ratio, e.g. 10 from A and 30 from B gives
		// 10 / 40 = 0.25.
		double eyeProgX = Point2d.distanceBetween(eyePt, ptA) / (Point2d.distanceBetween(eyePt, ptA) + Point2d.distanceBetween(eyePt, ptB)); //eye location blend from ptA to ptB
		CGPoint topPt = Point2d.blend(topPtA, topPtB, eyeProgX), btmPt = Point2d.blend(btmPtA, btmPtB, eyeProgX);
		// Same ratio between the skin points blended at eyeProgX: 0 puts the eye at the top skin,
		// 1 at the bottom.
		double eyeProgY = Point2d.distanceBetween(eyePt, topPt) / (Point2d.distanceBetween(eyePt, topPt) + Point2d.distanceBetween(eyePt, btmPt)); //eye location blend from top to bottom
		double wTop = getTopWidthAtProg(eyeIndx, eyeProgX), wBtm = getBottomWidthAtProg(eyeIndx, eyeProgX);

		_eyeTransform = new ThreeDeeTransform();
		
		// Z rotation blends the slope of the top-width profile and the bottom-width profile
		// between indices 1 and 2, weighted by eyeProgY.
		_eyeTransform.pushRotation(Globals.roteZ(Globals.blendAngles(Math.atan2(_widthsTop.get(eyeIndx) - _widthsTop.get(eyeIndx + 1), -(topPtA.x - topPtB.x)), Math.atan2(_widthsBtm.get(eyeIndx) - _widthsBtm.get(eyeIndx + 1), -(btmPtA.x - btmPtB.x)),  eyeProgY)));
		// X rotation is the angle between the vertical skin gap and the width difference, turned a
		// quarter circle.
		_eyeTransform.pushRotation(Globals.roteX(Math.atan2(topPt.y - btmPt.y, -(wTop - wBtm)) + Math.PI / 2));
		
		// Depth (y) is the width blended top to bottom by eyeProgY; the 2D registration point
		// supplies x and z.
		_eyeCoords = Point3d.match(_eyeCoords, Point3d.getTempPoint(eyeReg.x + _centerCoords.x, Globals.blendFloats(wTop, wBtm, eyeProgY) + _centerCoords.y, eyeReg.y + _centerCoords.z));
		_eyeCoordsCurrent = Point3d.match(_eyeCoordsCurrent, Point3d.copy(_eyeCoords));
	}
	private void configWalks(double rungSpacing, int initIndex, double footOffsetDist) {
		double asRatio = 0.5;
		// Step distance is two thirds of a rung, e.g. rungSpacing 90 gives 60.
		double stepDistA = rungSpacing * 2 / 3;	
		_footLiftZ = -75;
		// The front and back walk models differ only in their second argument.
		legHandlerFront = new WalkModel2D(1, 0.6666, stepDistA, _footLiftZ, asRatio, 0);
		legHandlerBack = new WalkModel2D(1, 0.3333, stepDistA, _footLiftZ, asRatio, 0);
		_currStepCounts = new IntArray(initIndex - 1, initIndex - 2, initIndex, initIndex + 1);
		_stepProgs = new FloatArray();
		// Example: initIndex 3, rungSpacing 90, footOffsetDist 10 gives _walkDist 280.
		_walkDist = initIndex * rungSpacing + footOffsetDist;
		_speed = 0;
	}
	/**
	 * Only z follows the spine bob; y is reset to the base eye depth each frame.
	 */
	private void updateEyeCoords(double eyeBob, double yOff) {
		_eyeCoordsCurrent.y = _eyeCoords.y;
		_eyeCoordsCurrent.z = _eyeCoords.z + eyeBob;
	}
	/**
	 * Back legs use track index offset 0 and stepProgs slots 0 and 1; front legs use offset 1 and
	 * slots 2 and 3.
	 */
	public void addStepProgs(IntArray indxArr, FloatArray progArr) {
		collectStepProgs(legHandlerBack, indxArr, progArr, 0, 0);
		collectStepProgs(legHandlerFront, indxArr, progArr, 1, 2);
	}
	private void collectStepProgs(WalkModel2D legHandler, IntArray indxArr, FloatArray progArr, int indxOffset, int stepOffset) {
		for (int n = 0; n < 2; n++) {
			// Ground progress is eased, doubled into an S-curve, then scaled to a maximum of -30
			// times the depress factor.
			double gp = Curves.scurve(Curves.easeOut(legHandler.getGroundProg(n)) * 2) * STEP_DEPRESS_MAX * _logDepressFactor;
			if (gp != 0) { //only affect locomotion track if foot is on the ground
				// Foot world position in half-rung units, e.g. (280 + 20) / 45 = 6.67, rounded to
				// 7, plus the offset.
				int indx = Globals.round((_walkDist + legHandler.getFootCoords(n).x) / (_rungSpacing / 2)) + indxOffset;
				indxArr.push(indx); progArr.push(gp);
			}
			_stepProgs.set(stepOffset + n, gp); //to depress body
		}
	}
	/**
	 * Steps both walk models with zero distance so their legs take a consistent pose without
	 * moving.
	 */
	public void forceWalkModelConfig() {
		legHandlerFront.step(0);
		legHandlerBack.step(0);
	}
	public void step() {
		double totalSpd = _speed + _speedOffset;
		_walkDist += totalSpd;
		double lastBackOsc = legHandlerBack.getOsc(), lastFrontOsc = legHandlerFront.getOsc();
		legHandlerFront.step(totalSpd);
		legHandlerBack.step(totalSpd);
		double backLegOsc = legHandlerBack.getOsc(), frontLegOsc = legHandlerFront.getOsc();
		// Sound direction comes from _speed alone, without _speedOffset.
		if (_soundFactor > 0) {
			int dir = _speed > 0 ? 1 : -1;
			// A step sound fires when the oscillation crosses a multiple of 0.5 in the walk
			// direction, e.g. 0.48 to 0.52 gives 0.48 - 0.02 > 0; speed 10 with factor 1 gives
			// volume sqrt(1) = 1.
			if ((lastBackOsc % 0.5 - backLegOsc % 0.5) * dir > 0) { Globals.fireSoundWithVol("lizard.step", Globals.zeroToOne(Math.sqrt(Math.abs(_speed) * FOOT_SOUND_FACTOR * _soundFactor))); }
			if ((lastFrontOsc % 0.5 - frontLegOsc % 0.5) * dir > 0) { Globals.fireSoundWithVol("lizard.step", Globals.zeroToOne(Math.sqrt(Math.abs(_speed) * FOOT_SOUND_FACTOR * _soundFactor))); }
		}
		//deal with spine bending
		int ll = _spinePts.numPoints();
		// The wave is measured back from spine point 4, so at least five spine points are needed.
		int headIndx = 4;
		double oscOffsetZ = 0.75, oscOffsetY = 0.85;
		double headX = _baseSpinePts.getPoint(headIndx).x;
		double zWaveLength = 1000, zPhaseOut = 1000, yWaveLength = 1500;
		for (int n = 0; n < ll; n++) {
			CGPoint basePt = _baseSpinePts.getPoint(n);
			// Phase grows with distance behind the head and is shifted by the front leg
			// oscillation, so the wave moves with the gait.
			double zProg = (Globals.zeroToOne((headX - basePt.x) / zWaveLength) - frontLegOsc + oscOffsetZ) % 1;
			// Vertical bob peaks at 30 and fades with distance behind the head over 1000 units.
			double zBob = Curves.scurve(2 * zProg) * 30 * (1 - Globals.zeroToOne((headX - basePt.x) / zPhaseOut));
			_spinePts.setPointVals(n, basePt.x, basePt.y + zBob);
			double yProg = (Globals.zeroToOne((headX - basePt.x) / yWaveLength) - frontLegOsc + oscOffsetY) % 1;
			// Sway is centred on zero, at most ±37.5, scaled by _swayIntroProg.
			_yOffsets.set(n, (Curves.scurve(2 * yProg) - 0.5) * 75 * _swayIntroProg);
			// The eye rides on the bob of the first spine point.
			if (n == 0) { updateEyeCoords(zBob, _yOffsets.get(n)); }
		}

		//deal with step counting
		checkStepFlags(legHandlerBack, 0);
		checkStepFlags(legHandlerFront, 2);
	}
	private void checkStepFlags(WalkModel2D legHandler, int srcIndxOffset) {
		for (int n = 0; n < 2; n++) {
			if (legHandler.getLegModel(n).newStepFlag) {
				legHandler.getLegModel(n).newStepFlag = false;
				int indx = srcIndxOffset + n;
				_currStepCounts.set(indx, _currStepCounts.get(indx) + (legHandler.getLegModel(n).walkDir == 1 ? 2 : -2));
			}
		}
	}
	/**
	 * Copies stored offsets only; callers add the spine point to get absolute skin positions.
	 */
	public void updateSkin() {
		for (int n = 0; n < _numSpinePts; n++) {
			PointPair skinPts = _skinPointPairs.get(n);
			CGPoint topSkinPt = _topSkinOffsets.get(n), btmSkinPt = _btmSkinOffsets.get(n);
			skinPts.pointA = Point2d.match(skinPts.pointA, topSkinPt);
			skinPts.pointB = Point2d.match(skinPts.pointB, btmSkinPt);
		}
	}
	public CGPoint getSpinePos(int n) { return _spinePts.getPoint(n); }
	/**
	 * End points use their single segment; inner points average the angles of the two adjoining
	 * segments.
	 */
	public double getSpineAngle(int n) {
		if (n == 0) {
			CGPoint ptA = _spinePts.getPoint(n), ptB = _spinePts.getPoint(n + 1); 
			return Globals.getAngleBetweenPoints(ptB, ptA);
		} else if (n == _spinePts.numPoints() - 1) {
			CGPoint ptA = _spinePts.getPoint(n - 1), ptB = _spinePts.getPoint(n); 
			return Globals.getAngleBetweenPoints(ptB, ptA);
		} else {
			CGPoint ptA = _spinePts.getPoint(n - 1), ptB = _spinePts.getPoint(n), ptC = _spinePts.getPoint(n + 1);
			double ang0 = Globals.getAngleBetweenPoints(ptB, ptA), ang1 = Globals.getAngleBetweenPoints(ptC, ptB);
			return Globals.blendAngles(ang0, ang1, 0.5);
		}
	}
	/**
	 * Segments number one fewer than spine points.
	 */
	public int getNumSegs() { return _spinePts.numPoints() - 1; }
	public PointPair getSkinPoints(int n) { return _skinPointPairs.get(n); }
	public double getBottomWidth(int n) { return _widthsBtm.get(n); }
	public double getTopWidth(int n) { return _widthsTop.get(n); }
	public double getYOffset(int n) { return _yOffsets.get(n); }
	public double getBtmSkinProgForRegPt(Vector2d regPt) { return BezierUtil.getClosestFracToCoords(_btmSkinPath, regPt.toPoint(), 10, 10); }
	/**
	 * Linear blend between widths i and i + 1, so i must be below the last index;
	 * getBottomWidthAtProg works the same way.
	 */
	public double getTopWidthAtProg(int i, double f) { double wA = _widthsTop.get(i), wB = _widthsTop.get(i + 1); return Globals.blendFloats(wA, wB, f); }
	public double getBottomWidthAtProg(int i, double f) { double wA = _widthsBtm.get(i), wB = _widthsBtm.get(i + 1); return Globals.blendFloats(wA, wB, f); }
	/**
	 * Absolute bottom skin position: spine point plus bottom offset at i and i + 1, blended by f.
	 */
	public CGPoint getBtmPosAtProg(int i, double f) { return Point2d.blend(Point2d.add(_spinePts.getPoint(i), _skinPointPairs.get(i).pointB), Point2d.add(_spinePts.getPoint(i + 1), _skinPointPairs.get(i + 1).pointB), f); }
	public Point3d getCenterCoords() { return _centerCoords; }
	public Point3d getDragOffset() { return _centerDragOffset; }
	public Point3d getDragOffsetScaled(double scl) { return  Point3d.scale(_centerDragOffset, scl); }
	public WalkModel2D getBackWalkModel() { return legHandlerBack; }
	public WalkModel2D getFrontWalkModel() { return legHandlerFront; }
	public double getWalkDist() { return _walkDist; }
	public Point3d getEyeCoords() { return _eyeCoordsCurrent; }
	public ThreeDeeTransform getEyeTransform() { return _eyeTransform; }

	public FloatPair getBackFeetOffsetsZ() { 
		return new FloatPair(_stepProgs.get(0), _stepProgs.get(1)); 
	}
	public FloatPair getFrontFeetOffsetsZ() { return new FloatPair(_stepProgs.get(2), _stepProgs.get(3)); }
	public void setFeetOffsets(double backVal, double frontVal) { setFootX(legHandlerBack, backVal); setFootX(legHandlerFront, frontVal); }
	/**
	 * Scales the base lift of -75, e.g. prog 0.5 gives -37.5 for all four legs.
	 */
	public void setStepHeightFactor(double prog) { setFootLiftZ(legHandlerBack, _footLiftZ * prog); setFootLiftZ(legHandlerFront, _footLiftZ * prog); }
	
	/**
	 * Each foot is shifted by half its ground distance times air progress, e.g. 0.5 × 60 / 2 = 15;
	 * footX and iFootX both get the value.
	 */
	private void setFootX(WalkModel2D legHandler, double val) { for (int n = 0; n < 2; n++) { LegModel2D model = legHandler.getLegModel(n); double airOffset = model.getAirProg() * model.getGroundDist() / 2; legHandler.getLegModel(n).footX = val + airOffset; legHandler.getLegModel(n).iFootX = val + airOffset; } }
	private void setFootLiftZ(WalkModel2D legHandler, double val) { for (int n = 0; n < 2; n++) { legHandler.getLegModel(n).setMaxLiftZ(val); } }
	public void stepSpeed(double val) { _speed = val; }
	public void setLogDepressFactor(double val) { _logDepressFactor = val; }
	public void setSwayIntroProg(double val) { _swayIntroProg = val; }
	
	/**
	 * Damped spring: velocity eases 20% toward dragDiff, is capped at 60, is pulled back by half
	 * the current offset, is damped by 0.7, then is added to the offset.
	 */
	public void stepDragCenterTowardsPoint(Point3d dragDiff) {
		_dragOffsetVel = Point3d.match(_dragOffsetVel, Point3d.blend(_dragOffsetVel, dragDiff, 0.2));
		if (Point3d.getMag(_dragOffsetVel) > DRAG_VEL_MAX) { _dragOffsetVel = Point3d.match(_dragOffsetVel, Point3d.setMag(_dragOffsetVel, DRAG_VEL_MAX)); }
		_dragOffsetVel = Point3d.match(_dragOffsetVel, Point3d.subtract(_dragOffsetVel, Point3d.scale(_centerDragOffset, 0.5)));
		_dragOffsetVel = Point3d.match(_dragOffsetVel, Point3d.scale(_dragOffsetVel, 0.7));
		_centerDragOffset = Point3d.match(_centerDragOffset, Point3d.add(_centerDragOffset, _dragOffsetVel));
	}
	/**
	 * With no target, a weaker pull (0.05) and lighter damping (0.8) let the offset swing back
	 * toward zero.
	 */
	public void stepLoose() {
		_dragOffsetVel = Point3d.match(_dragOffsetVel, Point3d.subtract(_dragOffsetVel, Point3d.scale(_centerDragOffset, 0.05)));
		_dragOffsetVel = Point3d.match(_dragOffsetVel, Point3d.scale(_dragOffsetVel, 0.8));
		_centerDragOffset = Point3d.match(_centerDragOffset, Point3d.add(_centerDragOffset, _dragOffsetVel));
	}
	public void addWalkVel(double fDrag) { _speedOffset += fDrag; }
	/**
	 * Distance in rungs, e.g. 280 / 90 ≈ 3.11.
	 */
	public double getStepProgress() { return _walkDist / _rungSpacing;  }
	public void setSoundFactor(double val) { _soundFactor = val; }
}
