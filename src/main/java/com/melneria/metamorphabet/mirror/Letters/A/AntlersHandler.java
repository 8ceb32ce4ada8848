/*
 * Builds two antler sets from one Bezier group and places them each frame on the letter's legs.
 * The set at index 0 sits a fifth of the way from topR toward bottomR, and the set at index 1
 * mirrors it on the left leg. Either stepWithLetter or stepWithAmbler works out an attach point
 * and transform for each set and passes them to stepAntler, which advances the set and projects
 * the point through the view transform. Growth and touch state are pushed to both sets, and
 * landing points and touch counts are gathered from both.
 */
package com.melneria.metamorphabet.mirror.Letters.A;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.A.birds.LandingPoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.shared.threeDee.SurfacePointTransformPair;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;

public class AntlersHandler {

	private CustomArray<Antlers> antlersSets;
	private double _growth;

	ThreeDeePoint _aPt;

	final static double antlerFrac = .2; //how far along the leg the antler is positioned

	public AntlersHandler() {}
	public AntlersHandler(ThreeDeePoint aPt, int colr) {

		// Initialization runs here only when the instance is exactly AntlersHandler; a subclass
		// instance skips it and must call initializeAntlersHandler itself, or antlersSets stays
		// null.
		if (getClass() == AntlersHandler.class) {
			initializeAntlersHandler(aPt, colr);
		}
	
	}
	protected void initializeAntlersHandler(ThreeDeePoint aPt, int colr) {
		_aPt = aPt;
		
		antlersSets = new CustomArray<Antlers>();

		BezierGroup antlerGroup = DataManager.getBezierGroup("A_antlers");
		// The group is scaled to 0.9 before either set is built from it, so both sets get the
		// smaller size on phone builds.
		if (Globals.isPhoneOrPod) {
		antlerGroup.scalePoints(.9);
		}
		// Both sets share the group and colour and differ only in the boolean flag; index 0 is the
		// right-leg set and index 1 the left-leg set in both step methods.
		antlersSets = new CustomArray<Antlers>(new Antlers[]{new Antlers(antlerGroup, false, colr), new Antlers(antlerGroup, true, colr)});
	
	}
	
	public Antlers getAntler(int i) {
		return antlersSets.get(i);
	}

	/**
	 * Each set gets the same progress and rebuilds its structure at once, so a growth change shows
	 * without waiting for a step.
	 */
	public void setGrowth(double val) {
		_growth = val;

		int length = antlersSets.getLength();
		for(int i = 0; i < length; i++) {
			Antlers antler = antlersSets.get(i);
			antler.setProg(_growth);
			antler.updateStructure();
		}
	}
	
	

	public void stepWithLetter(ThreeDeeTransform trans, DisplayLetter letter){
		
		BezierPath animPath = letter.getSection("legs").getPath();

		// The right set takes the point 20% of the way from topR to bottomR, and the left takes
		// 80% from bottomL to topL, which is also 20% below topL, so the pair sits at matching
		// heights.
		stepAntler(0, getThreeDeeAntlerBasePos(animPath.getNormalizedPointBetween("topR", "bottomR", antlerFrac)), getThreeDeeAntlerBaseTransform(trans, animPath.getNormalizedAngleBetween("topR", "bottomR", antlerFrac)), trans);
		stepAntler(1, getThreeDeeAntlerBasePos(animPath.getNormalizedPointBetween("bottomL", "topL", 1-antlerFrac)), getThreeDeeAntlerBaseTransform(trans, animPath.getNormalizedAngleBetween("bottomL", "topL", 1-antlerFrac)), trans);

	}
	
	public void stepWithAmbler(ThreeDeeTransform trans, Ambler ambler){
		
		// For each set the ambler gives a surface point and a local transform; the shared temp
		// transform is reset to the view and the local one inserted, so stepAntler must use it
		// before the next loop pass overwrites it.
		CustomArray<SurfacePointTransformPair> ptTransDataObjs = new CustomArray<SurfacePointTransformPair>(new SurfacePointTransformPair[]{ambler.getSurfacePointAndTransformBetween("topR", "bottomR", antlerFrac), ambler.getSurfacePointAndTransformBetween("bottomL", "topL", 1-antlerFrac)});
		SurfacePointTransformPair ptTransData;

		for(int n = 0; n < 2; n++) {
			ptTransData = ptTransDataObjs.get(n);
			Globals.tempThreeDeeTransform.matchTransform(trans);
			Globals.tempThreeDeeTransform.insertTransform(ptTransData.transform);
			stepAntler(n, ptTransData.point, Globals.tempThreeDeeTransform, trans);
		}
		
	}

	/**
	 * n must be 0 or 1. The set animates first, then is placed at the screen coordinates of the
	 * point located relative to _aPt, with _aPt's depth rather than the point's own.
	 */
	public void stepAntler(int n, Point3d letterAttachPoint, ThreeDeeTransform letterAttachTransform, ThreeDeeTransform viewTrans){

		Antlers antlers = antlersSets.get(n);
		antlers.step();

		ThreeDeePoint placementPt = new ThreeDeePoint(_aPt, letterAttachPoint.x, letterAttachPoint.y, letterAttachPoint.z);
		placementPt.customLocate(viewTrans);
		antlers.updatePosition(placementPt.vx, placementPt.vy, _aPt.depth, letterAttachTransform);

	}

	public boolean goingFast(int n) {
		return antlersSets.get(n).goingFast();
	}


	/**
	 * Maps the letter's 2D plane into 3D by keeping x and turning y into negative z, so (30, 50)
	 * becomes (30, 0, -50); the result is a temp point and is used at once.
	 */
	private Point3d getThreeDeeAntlerBasePos(CGPoint pos2d) {
		return Point3d.getTempPoint(pos2d.x, 0, -pos2d.y);
	}

	/**
	 * Works on a clone so the caller's view transform is untouched; a leg angle of 0 gives a Y
	 * rotation of -π/2.
	 */
	private ThreeDeeTransform getThreeDeeAntlerBaseTransform(ThreeDeeTransform viewTrans, double ang) {
		ThreeDeeTransform rtnTrans = viewTrans.cloneThis();
		rtnTrans.insertRotation(Globals.roteY(-ang - Math.PI/2));
		return rtnTrans;
	}

	/**
	 * Both sets append to one new array, set 0's points first.
	 */
	public CustomArray getLandingPoints() {
		CustomArray<LandingPoint> rtnArr = new CustomArray<LandingPoint>();

		int length = antlersSets.getLength();
		for(int i = 0; i < length; i++) {
			Antlers antlerSet = antlersSets.get(i);
			antlerSet.addLandingPoints(rtnArr);
		}

		return rtnArr;
	}

	public void setTouchActive(boolean boo) {
		int length = antlersSets.getLength();
		for(int i = 0; i < length; i++) {
			Antlers antler = antlersSets.get(i);
			antler.setTouchActive(boo);
		}
	}

	 public BezierPathPoint getRootPoint(int i) {
		return getAntler(i).rootPoint;
	}

	 public void setWeight(int i, double weight) {
		getAntler(i).setWeight(weight);
	}

	/**
	 * Counts touches on exactly the two sets built in initializeAntlersHandler.
	 */
	public int getTouchCount() {
		return getAntler(0).touchCount + getAntler(1).touchCount;
	}

	public void resetTouchCount() {
		getAntler(0).touchCount = 0;
		getAntler(1).touchCount = 0;
	}

	

}
