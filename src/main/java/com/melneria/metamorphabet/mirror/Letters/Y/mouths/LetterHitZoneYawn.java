/*
 * Yawn zone: attaches the mouth to the letter's right section between its two upper-right labels
 * with vDir 1, plays "yawn", and stays active until 0.65 before the sound ends.
 */
package com.melneria.metamorphabet.mirror.Letters.Y.mouths;

import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class LetterHitZoneYawn extends LetterHitZone {

	public LetterHitZoneYawn() {
		super();
	}

	public LetterHitZoneYawn(ThreeDeePoint rootAnchorPt, DisplayLetter letter, Palette mouthPal) {
		super();
		// Initialization runs only for this exact class, matching the base-class pattern, so a
		// further subclass can initialize itself.
		if (getClass() == LetterHitZoneYawn.class) {
			initializeLetterHitZoneYawn(rootAnchorPt, letter, mouthPal);
		}
	}


	protected void initializeLetterHitZoneYawn(ThreeDeePoint rootAnchorPt, DisplayLetter letter, Palette mouthPal) {
		super.initializeLetterHitZone(letter);
		addMouth(rootAnchorPt, letter, "right", "upperRightTop", "upperRightBtm", 1, 0.7, mouthPal);
	}


	protected String getSoundName() {
		return "yawn";
	}

	protected double getSoundEndFrac() {
		return 0.65;
	}

	public void step(double stepSize) {
		super.step(stepSize);
	}


	public void updateRender(ThreeDeeTransform trans) {
		renderMouth(trans);
	}

}
