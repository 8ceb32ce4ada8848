/*
 * Builds a hog head on the shared animal-head base: one wobbling ear bridged to the blended base
 * outline, then static base, mouth, snout, nostril and eye, with the ear bridge drawn after the
 * parent's render.
 */
package com.melneria.metamorphabet.mirror.Letters.H.heads;

import com.melneria.metamorphabet.mirror.Letters.H.hand.Hand;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

/**
 * A stiff ear flicks behind the head, which carries a flat snout; the mouth shows only while it animates.
 */
public class HogHead extends AnimalHead
{

	public HogHead () {

	}

	public HogHead (double scl, Palette pal, Hand handRef, BezierGroup bezGroup, BezierGroup bezGroupRetracted, BezierGroup bezGroupAnimated, double baseTilt, double maxAnimTilt, int fingerIndx, double fingerSpineFrac, double leftSkinFrac, double rightSkinFrac) {

		// subclasses run their own initializer
		if (getClass() == HogHead.class) {
			// Runs only for an exact HogHead, so a subclass calls initializeHogHead from its own
			// constructor.
			initializeHogHead(scl, pal, handRef, bezGroup, bezGroupRetracted, bezGroupAnimated, baseTilt, maxAnimTilt, fingerIndx, fingerSpineFrac, leftSkinFrac, rightSkinFrac);
		}

	}

	protected void initializeHogHead (double scl, Palette pal, Hand handRef, BezierGroup bezGroup, BezierGroup bezGroupRetracted, BezierGroup bezGroupAnimated, double baseTilt, double maxAnimTilt, int fingerIndx, double fingerSpineFrac, double leftSkinFrac, double rightSkinFrac) {
		super.initializeAnimalHead(scl, pal, handRef, bezGroup, bezGroupRetracted, bezGroupAnimated, baseTilt, maxAnimTilt, fingerIndx, fingerSpineFrac, leftSkinFrac, rightSkinFrac);

		WobblePartHandler ear = addWobblePart("ear", "earPivot", baseColor, 8, 0.06, 0.9, false);
		// Joins the ear to the blended base path; the name "ear" must match the one drawPartBridge
		// uses in render.
		addBridge("ear", ear, _bezierGroupBlended.getPath("base"), 8, false);

		addStaticPart("base", baseColor);
		addStaticPart("mouth", _teethInnerColor, 8, true, true);
		addStaticPart("snout", _lightColor);
		addStaticPart("nostril", _darkColor);
		addStaticPart("eye", _eyeColor);
	}

	@Override
	protected void render () {
		super.render();
		// Same colour as the ear itself, so the bridge blends into it.
		drawPartBridge("ear", baseColor);
	}

}
