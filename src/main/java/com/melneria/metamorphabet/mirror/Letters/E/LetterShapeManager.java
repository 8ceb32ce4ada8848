/*
 * Morphs a letter outline between named phases registered with `addForm`. `setInitPhase` must come
 * before `step`, since `step` reads the current phase. `beginShift` starts an eased transition
 * lasting `shiftLength` counter units, and `step` advances it each frame. Every build writes into
 * the shared `blendedShape`, which `getMouthLetterShape` and `getLetterGroup` expose. A separate
 * fatness value blends that shape toward the fat outline, and phases with a tremble magnitude
 * wobble back toward the previous phase while idle.
 */
package com.melneria.metamorphabet.mirror.Letters.E;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.shared.bezier.BezierGroupMomentumBlender;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;

public class LetterShapeManager {
	private double currFatness, trembleOsc, destFatness;
	private BezierGroup oShape, fatShape, blendedShape;
	private TypedHash<LetterShapePhase> phaseHash;
	
	public boolean inTransition;
	private LetterShapePhase lastPhase;
	private LetterShapePhase currPhase, destPhase;
	public String currPhaseName, destPhaseName;
	public ProgCounter progCounter;
	private String _phaseCompleteName, _lastCompletedPhaseName;
	private CurveHandler transitionEaseHandler;
	
	BezierGroupMomentumBlender _momentumBlender;
	
	public LetterShapeManager () {}
	protected void initializeLetterShapeManager (BezierGroup baseShape, BezierGroup fatShapeRef) {
		trembleOsc = 0;
		oShape = baseShape;
		blendedShape = oShape.cloneThis();
		fatShape = fatShapeRef;
		_momentumBlender = new BezierGroupMomentumBlender(oShape, 0);
		phaseHash = new TypedHash<LetterShapePhase>();
		progCounter = new ProgCounter (1);
		currFatness = 0;
	}
	public LetterShapeManager(BezierGroup baseShape, BezierGroup fatShapeRef) {
		if (getClass() == LetterShapeManager.class) {
			initializeLetterShapeManager (baseShape, fatShapeRef);
		}
	}
	
	public void addForm (String phaseName, BezierGroup bezierSkin, double teethVal) {
		addForm (phaseName, bezierSkin, teethVal, 0, 0);
	}
	public void addForm (String phaseName, BezierGroup bezierSkin, double teethVal, double trembleMag) {
		addForm (phaseName, bezierSkin, teethVal, trembleMag, 0);
	}
	public void addForm (String phaseName, BezierGroup bezierSkin, double teethVal, double trembleMag, double trembleRate) {
		LetterShapePhase newPhase = new LetterShapePhase (bezierSkin, teethVal, trembleMag, trembleRate);
		phaseHash.addObject(phaseName, newPhase);
	}
	
	public void simpleRender () {
	}
	
	public void setInitPhase (String phaseName) {
		currPhase = phaseHash.getObject(phaseName);
		blendedShape = currPhase.bezierSkin.cloneThis();
		currPhaseName = phaseName;
	}
	public void beginShift (String destPhaseNameVal, double shiftLength, CurveHandler easeHandler, double newFatness) {
		beginShift(destPhaseNameVal, shiftLength, easeHandler, newFatness, 0);
	}
	/**
	 * The transition always starts from `currPhase`, even if an earlier shift was still running. A
	 * `dragVal` above 0 turns on momentum tracking in the blender.
	 */
	public void beginShift (String destPhaseNameVal, double shiftLength, CurveHandler easeHandler, double newFatness, double dragVal) {
		inTransition = true;
		destPhaseName = destPhaseNameVal;
		// a fatness of -1 keeps the current fatness
		destFatness = newFatness == -1 ? currFatness : newFatness;
		destPhase = phaseHash.getObject(destPhaseName);
		progCounter.resetWithMaxVal(shiftLength);
		transitionEaseHandler = easeHandler;
		_momentumBlender.setMomentumDrag(dragVal);
	}

	public void step () {
		if (inTransition) {
			progCounter.step();
			double frac = progCounter.getProg();
			double curveFrac = transitionEaseHandler.getVal(frac);
			// Fatness follows the same eased fraction; for example, moving from 0 to 1 with
			// `curveFrac` 0.25 gives 0.25.
			double fatness = currFatness * (1 - curveFrac) + destFatness * curveFrac;
			buildBlendedShape(currPhase.bezierSkin, destPhase.bezierSkin, curveFrac, fatness);
			
			// `_phaseCompleteName` is set on the finishing step and stays set until a later
			// unfinished transition step clears it. `_lastCompletedPhaseName` is never cleared.
			if (progCounter.getIsComplete()) {
				inTransition = false;
				lastPhase = currPhase;
				currPhase = destPhase;
				currFatness = destFatness;
				currPhaseName = destPhaseName;
				trembleOsc = 0;
				_phaseCompleteName = destPhaseName;
				_lastCompletedPhaseName = destPhaseName;
			} else {
				_phaseCompleteName = null;
			}
		} else if ( currPhase.trembleMag > 0 && lastPhase != null) {
			trembleOsc += currPhase.trembleRate;
			// With magnitude 0.2, the fraction swings between 0.6 and 1, pulling the shape up to
			// 40% back toward the previous phase.
			double oscFrac = 1 - currPhase.trembleMag + currPhase.trembleMag * Math.cos(trembleOsc);
			buildBlendedShape(lastPhase.bezierSkin, currPhase.bezierSkin, oscFrac, currFatness);
		} else {
			buildBlendedShape(currPhase.bezierSkin, currPhase.bezierSkin, 1, currFatness);
			blendedShape.rebuild();
		}
	}
	
	
	/**
	 * Blends the two sources into a fresh clone of the base shape, applying momentum first when
	 * drag is above 0. When fatness is positive, it blends from the base shape as control toward
	 * the fat shape with weight `fatness` and the mouth shape with weight 1; otherwise it copies
	 * the mouth shape.
	 */
	public void buildBlendedShape (BezierGroup srcA, BezierGroup srcB, double curveFrac, double fatness) {
		BezierGroup mouthShape = oShape.cloneThis();
		BezierGroup group = _momentumBlender.getMomentumDrag() > 0 ? _momentumBlender.stepApplyMomentum(srcA) : srcA;
		_momentumBlender.applyBlendAndTrackMomentum(group, srcB, mouthShape, curveFrac, _momentumBlender.getMomentumDrag() > 0);
		if (fatness > 0) {
			FloatArray fatnessArray = new FloatArray (fatness, 1);
			BezierGroup.blendMultipleGroupsFromControl(blendedShape, oShape, new CustomArray<BezierGroup> (new BezierGroup[]{fatShape, mouthShape}), fatnessArray, true );
		} else {
			blendedShape.matchState(mouthShape);
		}
		blendedShape.rebuild();
	}
	
	public BezierPath getMouthLetterShape () {
		return blendedShape.getPath("main");
	}
	
	public BezierGroup getLetterGroup () {
		return blendedShape;
	}
	
	/**
	 * True only when the named phase is current and no transition is running, so this is false
	 * during a shift into that phase.
	 */
	public boolean formComplete (String phaseName) {
		return Globals.stringsAreEqual(currPhaseName, phaseName) && !inTransition;
	}
	
	public String getCompletedPhaseName () {
		return _phaseCompleteName;
	}
	public String getLastCompletedPhaseName () {
		return _lastCompletedPhaseName;
	}
}
