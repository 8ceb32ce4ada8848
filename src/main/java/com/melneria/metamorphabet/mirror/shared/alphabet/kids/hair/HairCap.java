/*
 * Hair variant that runs only the base Hair setup; its colour and render overrides are empty, so
 * this class colours and draws nothing per frame.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair;

import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class HairCap extends Hair {

	//constructor
	public HairCap() {
	}
	public HairCap(ThreeDeePoint aPt, double headR, double hairR, double scl) {
		if (getClass() == HairCap.class) {
			initializeHairCap(aPt, headR, hairR, scl);
		}
	}
	/**
	 * Adds nothing beyond initializeHair.
	 */
	protected void initializeHairCap(ThreeDeePoint aPt, double headR, double hairR, double scl) {
		super.initializeHair(aPt, headR, hairR, scl);
	
	}
	
	
	@Override
	public void setColors(int hairColr, int skinColr) {
	}
	
	@Override
	public void customRender(ThreeDeeTransform trans) {
	}
	
	
}
