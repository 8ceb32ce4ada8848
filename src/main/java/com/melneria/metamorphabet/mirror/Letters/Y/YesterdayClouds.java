/*
 * Sways a cloud shape, loaded from the "Y_clouds" data, side to side around its anchor point. step
 * adds 0.005 to a phase, and customRender sets x to the anchor plus sin(phase)*5, so one full sway
 * takes about 1257 steps (2π/0.005).
 */
package com.melneria.metamorphabet.mirror.Letters.Y;

import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;

public class YesterdayClouds extends ThreeDeeElement{

	private BezierGroup _forms;

	private double _osc;

	public YesterdayClouds() {
	}

	public YesterdayClouds(ThreeDeePoint aPt) {
		if (getClass() == YesterdayClouds.class) {
			initializeYesterdayClouds(aPt);
		}
	}
	
	protected void initializeYesterdayClouds(ThreeDeePoint aPt) {
		super.initializeThreeDeeElement(aPt);
		graphics.clear();
		_forms = DataManager.getWeightedBezierGroup("Y_clouds");
		_osc = 0;
	}
	
	public void step() {
		_osc += 0.005;
	}
	
	public void customRender(ThreeDeeTransform trans) {
		// drift gently side to side around the anchor
		setX (anchorPoint.vx + Math.sin(_osc) * 5);
		setY (anchorPoint.vy);
	}
	
	public void setColor (int colr) {
		// Clears before drawing so that a new colour replaces the old drawing and is not drawn
		// over it.
		graphics.clear();
		_forms.drawWithPointDistro (graphics, colr);
	}
}
