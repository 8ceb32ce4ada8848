/*
 * Shows a sphere as a flat ThreeDeeCircle of radius 125 with mid-coloured speck discs built by
 * ThreeDeeSurfaceSpotUtil for the same radius; updateForm moves and renders the specks with the
 * current _transform, then renders the circle.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.forms;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeSurfaceSpotUtil;

public class QuizShapeSphere extends QuizShape {

	private ThreeDeeCircle form;
	private CustomArray<ThreeDeeDisc> _specks;
	
	
	public QuizShapeSphere () {
		if (getClass() == QuizShapeSphere.class) {
			initializeQuizShapeSphere();
		}
	}
	protected void initializeQuizShapeSphere () {
		super.initializeQuizShape();
	}
	
	protected double getRoteFactor () {
		return -0.1;
	}
	protected boolean doFreeRotate () {
		return true;
	}
	
	protected void buildForm () {
		double r = 125.0;
		form = new ThreeDeeCircle(_anchorPoint, r);
		addChild(form);
		// The circle is located only here; updateForm re-renders it each frame but never
		// re-locates it.
		form.locate();
		form.setColor(_lightColor);
		
		_specks = ThreeDeeSurfaceSpotUtil.makeSpecks(_anchorPoint, r, 5.0, ThreeDeeSurfaceSpotUtil.generateSpeckData(30));
		int speckCount = _specks.getLength();
		int spotColr = _midColor;
		for (int n = 0; n < speckCount; n++) {
			ThreeDeeDisc speck = _specks.get(n);
			addChild(speck);
			speck.setColor(spotColr);
			speck.oneSided = true;
			speck.sideFlip = -1;
		}
		
	}
	protected void updateForm (double prog) {
		updateTransform(prog);
		int speckCount = _specks.getLength();
		for (int n = 0; n < speckCount; n++) {
			ThreeDeeDisc speck = _specks.get(n);
			// Locating before rendering makes each speck render at this frame's position.
			speck.customLocate(_transform);
			speck.customRender(_transform);
		}
		// The circle is rendered after every speck on each update.
		form.customRender(_transform);
	}

	
}
