/*
 * Holds one named shape phase: its bezier outline, a teeth growth value, and the tremble magnitude
 * and rate that `LetterShapeManager` uses while idle in this phase.
 */
package com.melneria.metamorphabet.mirror.Letters.E;

import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;

public class LetterShapePhase {
	public double trembleMag, trembleRate, teethGrowth;
	public BezierGroup bezierSkin;
	
	public LetterShapePhase() {}
	protected void initializeLetterShapePhase (BezierGroup bezierSkinVal, double teethVal, double trembleMagVal, double trembleRateVal) {
		bezierSkin = bezierSkinVal;
		teethGrowth = teethVal;
		trembleMag = trembleMagVal;
		trembleRate = trembleRateVal;
	}
	/**
	 * Sets the fields only for an exact `LetterShapePhase`; a subclass must call the initializer
	 * itself.
	 */
	public LetterShapePhase (BezierGroup bezierSkinVal, double teethVal, double trembleMagVal, double trembleRateVal) {
		if (getClass() == LetterShapePhase.class) {
			initializeLetterShapePhase (bezierSkinVal, teethVal, trembleMagVal, trembleRateVal);
		}
	}
}
