/*
 * Wraps an EyeForm3d on this part's anchor, adds its form and pupil as children, and renders it
 * every frame with the open fraction fixed at 1.0.
 */
package com.melneria.metamorphabet.mirror.Letters.E.elephant.parts;

import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.creature.EyeForm3d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

@SuppressWarnings("serial")
public class ElephantEye extends ThreeDeePart {

	private EyeForm3d eyeHandler;

	public ElephantEye() { }
	public ElephantEye(ThreeDeePoint aPoint, BezierPath eyeBez, int whiteColr, int pupilColr) {
		if (getClass() == ElephantEye.class) {
			initializeElephantEye(aPoint, eyeBez, whiteColr, pupilColr);
		}
	}
	protected void initializeElephantEye(ThreeDeePoint aPoint, BezierPath eyeBez, int whiteColr, int pupilColr) {
		super.initializeThreeDeePart(aPoint);

		eyeHandler = new EyeForm3d(anchorPoint, 12, eyeBez, 40.0, 0.25, whiteColr, pupilColr);
		addChild(eyeHandler.getForm());
		addChild(eyeHandler.getPupil());
	}
	public void customRender(ThreeDeeTransform trans) {
		// The open fraction is reset before each render, so the eye always draws fully open.
		eyeHandler.setOpenFrac(1.0);
		eyeHandler.render3d(trans);
	}

}
