/*
 * Builds the plainest winged bug: one oval body along the x axis, colored with the palette's body
 * color, with fly wings raised 3 units on z. Each frame it places and draws the oval, flaps the
 * wings at twice the shared oscillation, then updates the depths.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs.forms;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeOval;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class BugFormSimple extends BugForm {
	private ThreeDeeOval form;

	public BugFormSimple() {}

	public BugFormSimple(ThreeDeePoint aPt, int bgColr) {
		if (getClass() == com.melneria.metamorphabet.mirror.Letters.B.bugs.forms.BugFormSimple.class) {
			initializeBugFormSimple(aPt, bgColr);
		}
	}

	protected void initializeBugFormSimple(ThreeDeePoint aPt, int bgColr) {
		super.initializeBugForm(aPt, bgColr);
	}

	protected void buildForm() {
		form = new ThreeDeeOval(anchorPoint, 6, 11, Globals.axisX(1));
		addPart(form);
		addWings("fly", 1, 5);
		wingSet.setOffsetZ(3);
	}

	public void setPalette(Palette pal) {
		super.setPalette(pal);
		form.setColor(_palette.getColor("body"));
	}

	protected void renderForm(double flapOsc, ThreeDeeTransform viewTrans, ThreeDeeTransform trans) {
		form.locate();
		form.customRender(trans);
		wingSet.stepAndRender(flapOsc * 2, trans);
		// Called after the wings are drawn so depth ordering reflects this frame's positions.
		updateDepths();
	}
}
