/*
 * Builds a hen head on the shared animal-head base: a comb and a wattle that wobble, then the
 * static base, beak, mouth and eye, with the comb's bridge drawn after the parent's render.
 */
package com.melneria.metamorphabet.mirror.Letters.H.heads;

import com.melneria.metamorphabet.mirror.Letters.H.hand.Hand;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

/**
 * A comb wobbles on top and a wattle hangs beneath the beak; the beak gapes only while it animates.
 */
public class HenHead extends AnimalHead
{

	public HenHead () {

	}

	public HenHead (double scl, Palette pal, Hand handRef, BezierGroup bezGroup, BezierGroup bezGroupRetracted, BezierGroup bezGroupAnimated, double baseTilt, double maxAnimTilt, int fingerIndx, double fingerSpineFrac, double leftSkinFrac, double rightSkinFrac) {

		// subclasses run their own initializer
		if (getClass() == HenHead.class) {
			// Runs only for an exact HenHead, so a subclass must call initializeHenHead from its
			// own constructor.
			initializeHenHead(scl, pal, handRef, bezGroup, bezGroupRetracted, bezGroupAnimated, baseTilt, maxAnimTilt, fingerIndx, fingerSpineFrac, leftSkinFrac, rightSkinFrac);
		}

	}

	protected void initializeHenHead (double scl, Palette pal, Hand handRef, BezierGroup bezGroup, BezierGroup bezGroupRetracted, BezierGroup bezGroupAnimated, double baseTilt, double maxAnimTilt, int fingerIndx, double fingerSpineFrac, double leftSkinFrac, double rightSkinFrac) {
		super.initializeAnimalHead(scl, pal, handRef, bezGroup, bezGroupRetracted, bezGroupAnimated, baseTilt, maxAnimTilt, fingerIndx, fingerSpineFrac, leftSkinFrac, rightSkinFrac);

		WobblePartHandler comb = addWobblePart("comb", "combPivot", _darkColor, 8, 0.04, 0.94, false);
		addBridge("comb", comb, _bezierGroupBlended.getPath("base"), 8, false);
		// The wattle gets no bridge, so render draws none for it; only the comb is joined to the
		// base path.
		addWobblePart("wattle", "wattlePivot", _darkColor, 8, 0.02, 0.96, false);

		addStaticPart("base", baseColor);
		addStaticPart("beak", _lightColor);
		addStaticPart("mouth", _teethInnerColor, 8, true, true);
		addStaticPart("eye", _eyeColor);
	}

	@Override
	protected void render () {
		super.render();
		// Drawn in the comb's own colour under the same name the comb's bridge was given in
		// addBridge.
		drawPartBridge("comb", _darkColor);
	}

}
