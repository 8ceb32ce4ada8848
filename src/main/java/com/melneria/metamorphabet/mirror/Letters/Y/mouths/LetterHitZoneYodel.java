/*
 * Yodel zone: attaches the mouth to the left section with vDir -1 and plays "yodel", staying
 * active until 0.25 before the sound ends. Its step runs the base counter 1.5 times as fast and
 * advances an oscillation term that feeds the twist.
 */
package com.melneria.metamorphabet.mirror.Letters.Y.mouths;

import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class LetterHitZoneYodel extends LetterHitZone {
	
	double _oscillationFactor;
	
	public LetterHitZoneYodel() {
		super();
	}
	
	public LetterHitZoneYodel(ThreeDeePoint rootAnchorPt, DisplayLetter letter, Palette mouthPal) {
		super();
		if (getClass() == LetterHitZoneYodel.class) {
			initializeLetterHitZoneYodel(rootAnchorPt, letter, mouthPal);
		}
	}
	
	
	protected void initializeLetterHitZoneYodel(ThreeDeePoint rootAnchorPt, DisplayLetter letter, Palette mouthPal) {
		super.initializeLetterHitZone(letter);
		_oscillationFactor = 0;
		addMouth(rootAnchorPt, letter, "left", "upperLeftBtm", "upperLeftTop", -1, 0.7, mouthPal);
	}
	
	
	protected String getSoundName() {
		return "yodel";
	}
	
	protected double getSoundEndFrac() {
		return 0.25;
	}
	
	public void step(double stepSize) {
		// The counter moves 1.5 times per step, so the mouth opens and closes faster than in the
		// base zone.
		super.step(stepSize * 1.5);
		// The factor grows by a tenth of each raw step and is never reset after initialization.
		_oscillationFactor += stepSize * 0.1;
	}
	
	
	public void updateRender(ThreeDeeTransform trans) {
		renderMouth( trans);
	}
	
	
	public double getExtraTwist() {
		// The twist is scaled by open progress, so it is zero while the mouth is closed.
		return counter.getProg() * 0.1 * Curves.scurve(_oscillationFactor);
	}

}
