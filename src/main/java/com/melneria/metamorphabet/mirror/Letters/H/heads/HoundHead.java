/*
 * Builds a hound head on the shared animal-head base: static base, mouth and nose, then a wobbling
 * ear bridged to the blended base outline, then the eye, with the ear bridge drawn after the
 * parent's render.
 */
package com.melneria.metamorphabet.mirror.Letters.H.heads;

import com.melneria.metamorphabet.mirror.Letters.H.hand.Hand;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

/**
 * A long, loosely sprung ear hangs over the side of the head; the mouth shows only while it animates.
 */
public class HoundHead extends AnimalHead
{

	public HoundHead () {

	}

	public HoundHead (double scl, Palette pal, Hand handRef, BezierGroup bezGroup, BezierGroup bezGroupRetracted, BezierGroup bezGroupAnimated, double baseTilt, double maxAnimTilt, int fingerIndx, double fingerSpineFrac, double leftSkinFrac, double rightSkinFrac) {

		// subclasses run their own initializer
		if (getClass() == HoundHead.class) {
			// Runs only for an exact HoundHead, so a subclass calls initializeHoundHead from its
			// own constructor.
			initializeHoundHead(scl, pal, handRef, bezGroup, bezGroupRetracted, bezGroupAnimated, baseTilt, maxAnimTilt, fingerIndx, fingerSpineFrac, leftSkinFrac, rightSkinFrac);
		}

	}

	protected void initializeHoundHead (double scl, Palette pal, Hand handRef, BezierGroup bezGroup, BezierGroup bezGroupRetracted, BezierGroup bezGroupAnimated, double baseTilt, double maxAnimTilt, int fingerIndx, double fingerSpineFrac, double leftSkinFrac, double rightSkinFrac) {
		super.initializeAnimalHead(scl, pal, handRef, bezGroup, bezGroupRetracted, bezGroupAnimated, baseTilt, maxAnimTilt, fingerIndx, fingerSpineFrac, leftSkinFrac, rightSkinFrac);

		addStaticPart("base", baseColor);
		addStaticPart("mouth", _teethInnerColor, 8, true, true);
		addStaticPart("nose", _darkColor);

		// Unlike the other heads, the ear is added after the base and passes true as its last
		// flag, for both the part and its bridge.
		WobblePartHandler ear = addWobblePart("ear", "earPivot", _darkColor, 8, 0.01, 0.97, true);
		addBridge("ear", ear, _bezierGroupBlended.getPath("base"), 8, true);
		addStaticPart("eye", _eyeColor);
	}

	@Override
	protected void render () {
		super.render();
		// Uses the ear's dark colour so the bridge matches it.
		drawPartBridge("ear", _darkColor);
	}

}
