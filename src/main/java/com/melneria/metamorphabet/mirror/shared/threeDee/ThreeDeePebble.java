/*
 * Draws a pebble as a circle of radius r, lifted by r along z above the anchor, over a disc of the
 * same radius that faces the z axis at the anchor and serves as its shadow. Both are foreground
 * clips of the part. customRender locates and renders the circle first, then the shadow, and
 * setColors colours each of them separately.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeePebble extends ThreeDeePart {
	ThreeDeeCircle form;
	ThreeDeeDisc shadow;
	public ThreeDeePebble() {}

	public ThreeDeePebble(ThreeDeePoint aPt, double r) {
		if (this.getClass() == ThreeDeePebble.class) {
			initializeThreeDeePebble(aPt, r);
		}
	}

	protected void initializeThreeDeePebble(ThreeDeePoint aPt, double r) {
		super.initializeThreeDeePart(aPt);
		form = new ThreeDeeCircle(anchorPoint, r);
		shadow = new ThreeDeeDisc(anchorPoint, r, Globals.axisZ(1));
		form.setAZ(r);
		addFgClip(shadow);
		addFgClip(form);
	}

	public void customRender(ThreeDeeTransform trans) {
		form.customLocate(trans);
		form.customRender(trans);
		shadow.customLocate(trans);
		shadow.customRender(trans);
	}

	public void setColors(int pebbleColr, int shadowColr) {
		form.setColor(pebbleColr);
		shadow.setColor(shadowColr);
	}
}
