/*
 * Drives the two mouths and the leg of the letter Y from touch input. Each step passes any leg
 * touch on to a mouth, advances and updates the three zones, and rebuilds a working outline by
 * adding each mouth's pose offset to the live shape. It also sets the target of a damped twist
 * from the mouths' poses and drag. The caller gives three Invokers: named poses (label pushed with
 * addObj before each invoke), the control shape and the current shape. The twist then feeds
 * modifyLetterSkeleton and updateRender, and initializeY_Handler must run before any other method
 * because it sets every field.
 */
package com.melneria.metamorphabet.mirror.Letters.Y;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Y.mouths.LetterHitZone;
import com.melneria.metamorphabet.mirror.Letters.Y.mouths.LetterHitZoneYawn;
import com.melneria.metamorphabet.mirror.Letters.Y.mouths.LetterHitZoneYodel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSection;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleAngleOscillator;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchManager;

/**
 * Handles the mouths on the letter form, relaying info about different
 * parts of the letter (anchor points, twists, etc.) to the letter mouths.
 */
public class Y_Handler {

	private LetterHitZone yawnZone;
	private LetterHitZone yodelZone;
	private LetterHitZone legZone;
	/**
	 * Holds yawnZone, yodelZone and legZone in that order; every per-zone loop walks this array,
	 * so a zone missing from it is never stepped, updated or rendered.
	 */
	private CustomArray<LetterHitZone> zones;

	/**
	 * Smooths the blended twist set in step; its position is what getTwist returns to the skeleton
	 * and render code.
	 */
	private SimpleAngleOscillator swivelTracker;

	/**
	 * Returns a pose shape for the label pushed with addObj just before each invokeAndReturn; the
	 * labels used are "default", "yawnA", "yawnB", "yodelA" and "yodelB".
	 */
	private Invoker _getLetterShapeCallback;
	private Invoker _getControlShape;
	private Invoker _getCurrShape;

	/**
	 * Working outline, started as a clone of the default pose; step resets it to the current shape
	 * and then adds mouth offsets into it.
	 */
	BezierGroup currLetterBezier;

	public Y_Handler() {
	}

	/**
	 * Initializes only when the exact class is Y_Handler, so an instance of a subclass skips this
	 * and depends on initializeY_Handler being called separately.
	 */
	public Y_Handler(ThreeDeePoint aPt, DisplayLetter letter, Invoker letterShapeCallback, Invoker controlShapeCallback, Invoker getCurrShape, Palette pal) {
		if (getClass() == Y_Handler.class) {
			initializeY_Handler(aPt, letter, letterShapeCallback, controlShapeCallback, getCurrShape, pal);
		}
	}

	protected void initializeY_Handler (ThreeDeePoint aPt, DisplayLetter letter, Invoker letterShapeCallback, Invoker controlShapeCallback, Invoker getCurrShape, Palette pal) {

		DisplayLetterSection upperRight = letter.getSection("right");
		DisplayLetterSection upperLeft = letter.getSection("left");
		DisplayLetterSection lower = letter.getSection("lower");

		_getLetterShapeCallback = letterShapeCallback;
		_getControlShape = controlShapeCallback;
		_getCurrShape = getCurrShape;
		_getLetterShapeCallback.addObj("default");
		// The working outline is built with cloneThis() instead of keeping the callback's object,
		// because later steps write into it.
		BezierGroup srcBez = (BezierGroup)_getLetterShapeCallback.invokeAndReturn();
		currLetterBezier = srcBez.cloneThis();

		yawnZone = new LetterHitZoneYawn(aPt, letter, pal);
		// Each zone takes a fixed list of front and back source points from one section, passed in
		// the order given here.
		yawnZone.addSourcePoints (new CustomArray<ThreeDeePoint>( new ThreeDeePoint[]{
			upperRight.getFrontPointBySourceIndex(2),
			upperRight.getFrontPointBySourceIndex(3),
			upperRight.getFrontPointBySourceIndex(4),
			upperRight.getFrontPointBySourceIndex(5),
			upperRight.getFrontPointBySourceIndex(0),
			upperRight.getBackPointBySourceIndex(0),
			upperRight.getBackPointBySourceIndex(1),
			upperRight.getFrontPointBySourceIndex(1) }));

		yodelZone = new LetterHitZoneYodel(aPt, letter, pal);
		yodelZone.addSourcePoints (new CustomArray<ThreeDeePoint>( new ThreeDeePoint[]{
			upperLeft.getFrontPointBySourceIndex(4),
			upperLeft.getFrontPointBySourceIndex(5),
			upperLeft.getFrontPointBySourceIndex(0),
			upperLeft.getFrontPointBySourceIndex(1),
			upperLeft.getFrontPointBySourceIndex(2),
			upperLeft.getFrontPointBySourceIndex(3),
			upperLeft.getBackPointBySourceIndex(3),
			upperLeft.getBackPointBySourceIndex(4) }));

		legZone = new LetterHitZone(letter);
		legZone.addSourcePoints (new CustomArray<ThreeDeePoint>( new ThreeDeePoint[]{
			lower.getFrontPointBySourceIndex(1),
			lower.getFrontPointBySourceIndex(2),
			lower.getFrontPointBySourceIndex(3),
			lower.getFrontPointBySourceIndex(4),
			lower.getBackPointBySourceIndex(4),
			lower.getBackPointBySourceIndex(0),
			lower.getBackPointBySourceIndex(1) }));

	 	zones = new CustomArray<LetterHitZone>( new LetterHitZone[]{ yawnZone, yodelZone, legZone });
		swivelTracker = new SimpleAngleOscillator(0, 0, 0.15, 0.8);
	}

	/**
	 * Set in step to the last zone in array order that is being touched, so a touched leg can
	 * overwrite a touched mouth.
	 */
	private LetterHitZone lastTouchedZone;
	/**
	 * Reached through the Invoker built in setTouchActive, which names this method only by the
	 * string "onZoneTouched"; it leaves the touched zone as the only active one.
	 */
	private void onZoneTouched(LetterHitZone hitZone) {
		//deactivate all other zones
		int i = 0, ii = zones.getLength();
		LetterHitZone zone;
		for (; i < ii; i ++) {
			zone = zones.get(i);
			if (zone != hitZone) {
				if (zone.isActive()) {
					zone.deactivate();
				}
			}
		}
	}

	public void step () {

		LetterHitZone zone;
		int i, ii;

		// Target choice: no touch yet gives yawnZone, last touch on yodelZone gives yawnZone, and
		// last touch on yawnZone or legZone gives yodelZone.
		if (legZone.isBeingTouched()) {
			// pass the leg's touch on to one of the mouths
			LetterHitZone targetZone;
			if (lastTouchedZone != null) {
				if (lastTouchedZone == yodelZone) {
					targetZone = yawnZone;
				} else {
					targetZone = yodelZone;
				}
			} else {
				targetZone = yawnZone;
			}
			TouchManager.transferTouch(legZone.getTouchHandler().getCurrTracker().getTouchVector(), targetZone.getTouchHandler().getTouchResponse());
		}

		i = 0;
		ii = zones.getLength();
		for (; i < ii; i ++) {
			zone = zones.get(i);
			// Passes +1 to active zones and -1 to the rest, which drives the counter progress that
			// isYawning and isYodelling read.
			zone.step(zone.isActive() ? 1 : -1);
			if (zone.isBeingTouched()) {
				lastTouchedZone = zone;
			}
		}
		i = 0;
		ii = zones.getLength();
		for (; i < ii; i ++) {
			zone = zones.get(i);
			// Updates run in a second pass, only after every zone has been stepped.
			zone.update();
		}

		//get the current form
		BezierGroup currShape = (BezierGroup)_getCurrShape.invokeAndReturn();
		// Resets the working outline to the live shape first, so offsets from the last step do not
		// pile up.
		currLetterBezier.matchState (currShape);

		double yawnTwist = 0;
		// Progress below 0.35 opens a mouth from the default toward pose A; above it the shape
		// blends from pose A to pose B.
		double sliceProg = 0.35;
		if (isYawning()) {
			// Both mouths add their offsets into the same currLetterBezier, so when both are open
			// their changes add together.
			yawnTwist = applyLetterTransform (currLetterBezier, getYawnProg(), sliceProg, getDragTwist() + yawnZone.getExtraTwist(), Math.PI / 16, -Math.PI / 16, "yawnA", "yawnB");
		}
		double yodelTwist = 0;
		if (isYodelling()) {
			yodelTwist = applyLetterTransform (currLetterBezier, getYodelProg(), sliceProg, getDragTwist() + yodelZone.getExtraTwist(), -Math.PI / 16, Math.PI / 3, "yodelA", "yodelB");
		}

		// Runs even when a mouth is idle, so a closed branch's vertex fraction is still set each
		// step.
		setYBranchVertexFrac (getYawnProg(), currLetterBezier, "right", "yawnA", "yawnB", sliceProg);
		setYBranchVertexFrac (getYodelProg(), currLetterBezier, "left", "yodelA", "yodelB", sliceProg);

		double totalTwist = 0;
		if (isYodelling() || isYawning()) {
			// The blend fraction is yodel/(yodel+yawn); with yawnProg 0.6 and yodelProg 0.2 it is
			// 0.2/0.8 = 0.25, leaning toward yawnTwist.
			totalTwist = Globals.blendFloats(yawnTwist, yodelTwist, getYodelProg() / (getYodelProg() + getYawnProg()) );
		}
		swivelTracker.setTarget (totalTwist);
		swivelTracker.step();

	}

	/**
	 * Sets the branch path's initialVertexFrac from poses: in the first part it blends default to
	 * A over [0, sliceProg], and in the second it blends A to B over [sliceProg, 1]. At prog 0.675
	 * with slice 0.35 it slices at (0.675-0.35)/0.65 = 0.5 between A and B.
	 */
	private void setYBranchVertexFrac (double prog, BezierGroup currLetterBezier, String sideLabel, String poseA, String poseB, double sliceProg) {
		BezierPath pathSide = currLetterBezier.getPath(sideLabel);

		_getLetterShapeCallback.addObj("default");
		BezierGroup defGroup = (BezierGroup)_getLetterShapeCallback.invokeAndReturn();
		_getLetterShapeCallback.addObj(poseA);
		BezierGroup groupA = (BezierGroup)_getLetterShapeCallback.invokeAndReturn();
		_getLetterShapeCallback.addObj(poseB);
		BezierGroup groupB = (BezierGroup)_getLetterShapeCallback.invokeAndReturn();

		double initialVertexFrac = defGroup.getPath(sideLabel).initialVertexFrac;
		double formA = groupA.getPath(sideLabel).initialVertexFrac;
		double formB = groupB.getPath(sideLabel).initialVertexFrac;

		// prog equal to sliceProg still counts as first half, where the default-to-A slice ends.
		boolean firstHalf = (prog <= sliceProg);
		if (!firstHalf) {
			// These two reassignments shift the blend pair from (default, A) to (A, B).
			initialVertexFrac = formA;
		}
		if (!firstHalf) {
			formA = formB;
		}
		pathSide.initialVertexFrac = Globals.blendFloats(initialVertexFrac, formA, (firstHalf ? Globals.sliceFloat(0.0, sliceProg, prog) : Globals.sliceFloat(sliceProg, 1, prog) ) );
	}

	/**
	 * Adds the pose's excess over the control shape into currLetterBezier and returns dragTwist
	 * plus a pose twist; at prog 0 both the shape and the twist are left as given.
	 */
	private double applyLetterTransform (BezierGroup currShape, double prog, double progSplit, double dragTwist, double initTwist, double endTwist, String formA, String formB) {
		BezierGroup controlShape = (BezierGroup)_getControlShape.invokeAndReturn();
		// Fresh empty group shaped like the control, used to hold the difference.
		BezierGroup subtractDest = BezierGroup.getEmptyGroupBasedOn(controlShape);
		if (prog != 0) {
			if (prog < progSplit) {
				_getLetterShapeCallback.addObj(formA);
				BezierGroup letterShape = (BezierGroup)_getLetterShapeCallback.invokeAndReturn();
				//standard mouth opening
				BezierGroup.subtractGroups (letterShape, controlShape, subtractDest); //this is the amount the letter form exceeds the control form
				// With prog 0.175 and split 0.35 the ratio is 0.5, so the offset is scaled by
				// easeIn(0.5) and the twist gains scurve(0.5)*initTwist.
				subtractDest.scalePoints ( Curves.easeIn(prog / progSplit));
				BezierGroup.addGroups (currShape, subtractDest, currLetterBezier);
				dragTwist += Curves.scurve( prog / progSplit) * initTwist;
			} else {
				BezierGroup blendedShape = BezierGroup.getEmptyGroupBasedOn(controlShape);
				_getLetterShapeCallback.addObj(formA);
				BezierGroup letterShapeA = (BezierGroup)_getLetterShapeCallback.invokeAndReturn();
				_getLetterShapeCallback.addObj(formB);
				BezierGroup letterShapeB = (BezierGroup)_getLetterShapeCallback.invokeAndReturn();
				//standard to Y-shaped mouth opening
				BezierGroup.blendGroups (letterShapeA, letterShapeB, blendedShape, Curves.easeOut( (prog - progSplit) / (1 - progSplit) ) );
				BezierGroup.subtractGroups (blendedShape, controlShape, subtractDest); //this is the amount the letter form exceeds the control form
				BezierGroup.addGroups (currShape, subtractDest, currLetterBezier);
				dragTwist += Globals.blendFloats(initTwist, endTwist, (prog - progSplit) / (1 - progSplit)) ;
			}
		}
		return dragTwist;
	}

	/**
	 * Zones are updated before being enabled, and each receives its own Invoker back to
	 * onZoneTouched.
	 */
	public void setTouchActive (boolean boo) {
		int i = 0, ii = zones.getLength();
		LetterHitZone zone;
		for (; i < ii; i ++) {
			zone = zones.get(i);
			if (boo) {
				zone.update();
			}
			zone.setTouchActive (boo, new Invoker (this, "onZoneTouched", false, 1));
		}
	}
	public boolean isYawning () {
		// Counter progress above zero means the mouth is not fully closed.
		return (yawnZone.getCounterProg() > 0);
	}
	public double getYawnProg () {
		return Curves.scurve(yawnZone.getCounterProg());
	}
	public boolean isYodelling () {
		return (yodelZone.getCounterProg() > 0);
	}
	public double getYodelProg () {
		double baseProg = yodelZone.getCounterProg();
		// Averages easeOut(b) and b before the S-curve, so yodel progress follows a different
		// curve from yawn progress.
		return Curves.scurve( (Curves.easeOut(baseProg) + baseProg) / 2);
	}
	/**
	 * Sums atan2(x, 3000) over touched zones, including the leg; a drag x of 300 adds atan(0.1) ≈
	 * 0.0997 rad. Each mouth's transform in step gets this same sum.
	 */
	public double getDragTwist () {
		double rtnVal = 0;
		if (anyHandlerIsTouched()) {
			CustomArray<LetterHitZone> activeHandlers = getActiveHandlers();
			int i = 0, ii = activeHandlers.getLength();
			LetterHitZone handler;
			for (; i < ii; i ++) {
				handler = activeHandlers.get(i);
				rtnVal += Math.atan2 (handler.getRelativeDragCoords().x, 3000);
			}
		}
		return rtnVal;
	}

	private CustomArray<LetterHitZone> getActiveHandlers() {
		LetterHitZone handler;
		CustomArray<LetterHitZone> rtnArr = new CustomArray<LetterHitZone>();
		int i = 0, ii = zones.getLength();
		for (; i < ii; i ++) {
			handler = zones.get(i);
			if (handler.isBeingTouched()) {
				rtnArr.push (handler);
			}
		}
		return rtnArr;
	}
	public boolean anyHandlerIsTouched() {
		int i = 0, ii = zones.getLength();
		LetterHitZone handler;
		for (; i < ii; i ++) {
			handler = zones.get(i);
			if (handler.isBeingTouched()) {
				return true;
			}
		}
		return false;
	}

	public double getTwist () {
		return swivelTracker.getPos();
	}
	public BezierGroup currLetterForm() {
		return currLetterBezier;
	}

	/**
	 * Order matters: every front point is set to y = -thickness/2 and every back point to
	 * +thickness/2, the open mouths then overwrite y near their labels, and the twist goes last
	 * because it mixes y into x.
	 */
	public void modifyLetterSkeleton (DisplayLetter letter, double thickness) {
		double topTwist = getTwist();
		CustomArray<DisplayLetterSection> sections = letter.getSections();
		int i = 0, ii = sections.getLength();
		DisplayLetterSection section;
		for (; i < ii; i ++) {
			section = sections.get(i);
			ThreeDeePointSet frontPoints = section.getFrontPoints();
			int j = 0, jj = frontPoints.getLength();
			ThreeDeePoint pt;
			for (; j < jj; j ++) {
				pt = frontPoints.get(j);
				pt.y = -thickness / 2;
			}
			ThreeDeePointSet backPoints = section.getBackPoints();
			j = 0;
			jj = backPoints.getLength();
			for (; j < jj; j ++) {
				pt = backPoints.get(j);
				pt.y = thickness / 2;
			}
		}

		if (isYawning()) {
			doWiden ("upperRightTop", getYawnProg(), letter.getSection("right"), thickness);
		}
		if (isYodelling()) {
			doWiden ("upperLeftBtm", getYodelProg(), letter.getSection("left"), thickness);
		}

		CustomArray<DisplayLetterSection> twistSections = letter.getSections();
		i = 0;
		ii = twistSections.getLength();
		for (; i < ii; i ++) {
			section = twistSections.get(i);
			twistPoints(section.getFrontPoints(), topTwist);
			twistPoints(section.getBackPoints(), topTwist);
		}
	}
	/**
	 * Widens the four source spans starting one before the label: min to mid, mid to max, max to
	 * mid, mid to min. This makes a bulge that peaks between the label and the next index, with
	 * max up to 2.25 times the base half width.
	 */
	private void doWiden (String lbl, double prog, DisplayLetterSection section, double thickness) {
		double minWidth = thickness / 2;
		double midWidth = Globals.blendFloats(minWidth, minWidth * 2, Curves.scurve(prog));
		double maxWidth = Globals.blendFloats(minWidth, minWidth * 2.25, Curves.scurve(prog));
		int iA = section.getPath().getSourceIndexForLabel(lbl);
		int numPts = section.getPath().numPoints;

		widenPoints (section, (iA - 1) % numPts, minWidth, midWidth, CurveHandler.sCurveHandler);
		widenPoints (section, (iA) % numPts, midWidth, maxWidth, CurveHandler.easeOutHandler);
		widenPoints (section, (iA + 1) % numPts, maxWidth, midWidth, CurveHandler.easeInHandler);
		widenPoints (section, (iA + 2) % numPts, midWidth, minWidth, CurveHandler.sCurveHandler);
	}
	/**
	 * Rotates each point about the z axis in the x-y plane by twistMax scaled by an S-curve of
	 * Globals.zeroToOne(z/200), so the angle depends on each point's z.
	 */
	private void twistPoints (CustomArray<ThreeDeePoint> pts, double twistMax) {
		int i = 0, ii = pts.getLength();
		ThreeDeePoint pt;
		for (; i < ii; i ++) {
			pt = pts.get(i);
			double twistAmt = Curves.scurve(Globals.zeroToOne(pt.z / 200)) * twistMax;
			double ax = pt.x;
			double ay = pt.y;
			pt.x = Math.cos(twistAmt) * ax - Math.sin(twistAmt) * ay;
			pt.y = Math.cos(twistAmt) * ay + Math.sin(twistAmt) * ax;
		}
	}
	/**
	 * Sets y to ±blend(min, max, curve(p/n)) for the matching front and back points between source
	 * indices i and i+1. With n = 4 the fractions are 0, 0.25, 0.5 and 0.75, so the last point
	 * never gets the full max value.
	 */
	private void widenPoints (DisplayLetterSection section, int i, double minWidth, double maxWidth, CurveHandler curveHandler) {
		//convenience function
		//custom to Y_Handler
		CustomArray<ThreeDeePoint> frontPts = section.getFrontPointsBetweenSourceIndices (i, i + 1);
		CustomArray<ThreeDeePoint> backPts = section.getBackPointsBetweenSourceIndices (i, i + 1);
		int p = 0, ii = frontPts.getLength();
		double prog, curveVal, iy;
		ThreeDeePoint frontPt, backPt;
		for (; p < ii; p ++) {
			prog = p / (double)ii;
			curveVal = curveHandler.getVal(prog);
			iy = Globals.blendFloats (minWidth, maxWidth, curveVal);
			frontPt = frontPts.get(p);
			frontPt.y = -iy;
			backPt = backPts.get(p);
			backPt.y = iy;
		}
	}

	/**
	 * Rotates a clone of trans about Z by the current twist, leaving the caller's transform
	 * unchanged, so the zones render turned with the skeleton.
	 */
	public void updateRender (ThreeDeeTransform trans) {
		ThreeDeeTransform twistTransform = trans.cloneThis();
		twistTransform.insertRotation ( Globals.roteZ (getTwist()));
		int i = 0, ii = zones.getLength();
		LetterHitZone handler;
		for (; i < ii; i ++) {
			handler = zones.get(i);
			handler.updateRender(twistTransform);
		}
	}

	public int getNumClicks () {
		// Only the two mouths' clicks count; the leg zone's are left out.
		return yodelZone.numClicks + yawnZone.numClicks;
	}

	public void removeFromLetter (DisplayLetter letter) {
		int i = 0, ii = zones.getLength();
		LetterHitZone handler;
		for (; i < ii; i ++) {
			handler = zones.get(i);
			handler.removeFromLetter (letter);
		}
	}

	public void forceMouthsClosed() {
		int i = 0, ii = zones.getLength();
		LetterHitZone handler;
		for (; i < ii; i ++) {
			handler = zones.get(i);
			handler.forceClosed();
		}
	}

}
