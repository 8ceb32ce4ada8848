/*
 * Builds a horse head on the shared animal-head base: one wobbling ear bridged to the blended base
 * outline, a static mane, then base, eye, nostril, mouth and teeth, with the ear bridge drawn
 * after the parent's render.
 */
package com.melneria.metamorphabet.mirror.Letters.H.heads;

import com.melneria.metamorphabet.mirror.Letters.H.hand.Hand;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

/**
 * One pricked ear swings behind a dark mane; mouth and teeth show only while it animates.
 */
public class HorseHead extends AnimalHead
{

	public HorseHead () {

	}

	public HorseHead (double scl, Palette pal, Hand handRef, BezierGroup bezGroup, BezierGroup bezGroupRetracted, BezierGroup bezGroupAnimated, double baseTilt, double maxAnimTilt, int fingerIndx, double fingerSpineFrac, double leftSkinFrac, double rightSkinFrac) {

		// subclasses run their own initializer
		if (getClass() == HorseHead.class) {
			// Runs only for an exact HorseHead, so a subclass calls initializeHorseHead from its
			// own constructor.
			initializeHorseHead(scl, pal, handRef, bezGroup, bezGroupRetracted, bezGroupAnimated, baseTilt, maxAnimTilt, fingerIndx, fingerSpineFrac, leftSkinFrac, rightSkinFrac);
		}

	}

	protected void initializeHorseHead (double scl, Palette pal, Hand handRef, BezierGroup bezGroup, BezierGroup bezGroupRetracted, BezierGroup bezGroupAnimated, double baseTilt, double maxAnimTilt, int fingerIndx, double fingerSpineFrac, double leftSkinFrac, double rightSkinFrac) {
		super.initializeAnimalHead(scl, pal, handRef, bezGroup, bezGroupRetracted, bezGroupAnimated, baseTilt, maxAnimTilt, fingerIndx, fingerSpineFrac, leftSkinFrac, rightSkinFrac);

		WobblePartHandler ear = addWobblePart("ear", "earPivot", baseColor, 8, 0.05, 0.93, false);
		addBridge("ear", ear, _bezierGroupBlended.getPath("base"), 8, false);
		// Added before the base, with false as its last flag, the same as the ear just before it.
		addStaticPart("mane", _darkColor, 8, false);

		addStaticPart("base", baseColor);
		addStaticPart("eye", _eyeColor);
		addStaticPart("nostril", _darkColor);
		addStaticPart("mouth", _teethInnerColor, 8, true, true);
		addStaticPart("teeth", _teethOuterColor, 8, true, true);
	}

	@Override
	protected void render () {
		super.render();
		// Drawn in the ear's own colour, under the name passed to addBridge.
		drawPartBridge("ear", baseColor);
	}

}
