/*
 * Holds a pose built from three letter poses: active, then expanded, then exploded. blend fills it
 * from two fractions, one stage after another.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.nav;

import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterPose;

public class NavPoseTween extends LetterPose {

	LetterPose _activePose;
	LetterPose _expandedPose;
	LetterPose _explodedPose;
	
	public NavPoseTween() {}
	
	public NavPoseTween(LetterPose poseA, LetterPose poseB, LetterPose poseC) {
		if (getClass() == NavPoseTween.class) {
			initializeNavPoseTween(poseA, poseB, poseC);
		}
	}

	protected void initializeNavPoseTween(LetterPose poseA, LetterPose poseB, LetterPose poseC) {
		super.initializeLetterPose();
		
		_activePose = poseA;
		_expandedPose = poseB;
		_explodedPose = poseC;				
		
	}


	public void blend(double expandFrac, double explodeFrac) {
		
		blendBetween(_activePose, _expandedPose, expandFrac);
		// This second blend starts from the pose the first call produced, so the two calls must
		// run in this order.
		blendBetween(this, _explodedPose, explodeFrac);
	}
	
	
}
