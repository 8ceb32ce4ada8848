/*
 * Builds the smallest bug form: a single low-resolution circle for the body plus gnat wings,
 * colored with the palette's head color. Each frame it places and draws the circle, then flaps the
 * wings at three times the shared oscillation.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs.forms;

import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class BugFormGnat extends BugForm {
	ThreeDeeCircle form;

	public BugFormGnat() {}

	public BugFormGnat(ThreeDeePoint aPt, int bgColr) {
		if (getClass() == com.melneria.metamorphabet.mirror.Letters.B.bugs.forms.BugFormGnat.class) {
			initializeBugFormGnat(aPt, bgColr);
		}
	}

	protected void initializeBugFormGnat(ThreeDeePoint aPt, int bgColr) {
		super.initializeBugForm(aPt, bgColr);
	}

	protected void buildForm() {
		double scl = 1.2;
		// Lowers the circle resolution only while this circle is created, then sets it back to 1.0
		// so circles built later are unaffected.
		Graphics.setDefaultCircleResolution(0.25);
		form = new ThreeDeeCircle(anchorPoint, 2.5 * scl);
		Graphics.setDefaultCircleResolution(1.0);
		addPart(form);
		addWings("gnat", 0.5 * scl, 2.5 * scl);
		wingSet.setOffsetZ(1 * scl);
	}

	public void setPalette(Palette pal) {
		super.setPalette(pal);
		form.setColor(_palette.getColor("head"));
	}

	protected void renderForm(double flapOsc, ThreeDeeTransform viewTrans, ThreeDeeTransform trans) {
		form.locate();
		form.customRender(trans);
		// The 3× factor makes the wings beat faster than those of the larger forms.
		wingSet.stepAndRender(flapOsc * 3, trans);
	}
}
