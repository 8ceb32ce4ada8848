/*
 * Draws a hinge as two concentric discs facing along the Y axis, both added as foreground clips.
 * setColors colours the outer and inner disc, and customRender locates and renders each disc with
 * the given transform, outer first.
 */
package com.melneria.metamorphabet.mirror.Letters.K.knight;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class KnightHinge extends ThreeDeePart {

	ThreeDeeDisc discOuter;
	ThreeDeeDisc discInner;

	public KnightHinge() {
	}

	public KnightHinge(ThreeDeePoint aPt, double hingeRad) {
		super();
		if (getClass() == KnightHinge.class) {
			initializeKnightHinge(aPt, hingeRad);
		}
	}
	protected void initializeKnightHinge(ThreeDeePoint aPt, double hingeRad) {
		super.initializeThreeDeePart(aPt);

		discOuter = new ThreeDeeDisc(anchorPoint, hingeRad, Globals.axisY(1));
		// Inner radius is half the outer, so hingeRad 10 gives 5.
		discInner = new ThreeDeeDisc(anchorPoint, 1 * hingeRad / 2, Globals.axisY(1));

		addFgClip(discOuter);
		addFgClip(discInner);
	}

	public void setColors(int outerColr, int innerColr) {
		discOuter.setColor(outerColr);
		discInner.setColor(innerColr);
	}

	public void customRender(ThreeDeeTransform trans) {
		discOuter.customLocate(trans);
		discOuter.customRender(trans);
		discInner.customLocate(trans);
		discInner.customRender(trans);
	}


}
