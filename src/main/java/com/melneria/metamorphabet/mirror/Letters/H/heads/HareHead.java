/*
 * Builds a hare head on the shared animal-head base: two wobbling ears, each bridged to the
 * blended base outline, then the static face parts, with the ear bridges drawn after the parent's
 * render. The bridge names given to addBridge must match the names render passes to
 * drawPartBridge, or nothing is drawn for them.
 */
package com.melneria.metamorphabet.mirror.Letters.H.heads;

import com.melneria.metamorphabet.mirror.Letters.H.hand.Hand;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

/**
 * Two long ears swing behind the head; the teeth show only while it animates.
 */
public class HareHead extends AnimalHead
{

	public HareHead () {

	}

	public HareHead (double scl, Palette pal, Hand handRef, BezierGroup bezGroup, BezierGroup bezGroupRetracted, BezierGroup bezGroupAnimated, double baseTilt, double maxAnimTilt, int fingerIndx, double fingerSpineFrac, double leftSkinFrac, double rightSkinFrac) {

		// subclasses run their own initializer
		if (getClass() == HareHead.class) {
			// Runs only for an exact HareHead, so a subclass must call initializeHareHead from its
			// own constructor; the no-argument constructor sets nothing up.
			initializeHareHead(scl, pal, handRef, bezGroup, bezGroupRetracted, bezGroupAnimated, baseTilt, maxAnimTilt, fingerIndx, fingerSpineFrac, leftSkinFrac, rightSkinFrac);
		}

	}

	protected void initializeHareHead (double scl, Palette pal, Hand handRef, BezierGroup bezGroup, BezierGroup bezGroupRetracted, BezierGroup bezGroupAnimated, double baseTilt, double maxAnimTilt, int fingerIndx, double fingerSpineFrac, double leftSkinFrac, double rightSkinFrac) {
		super.initializeAnimalHead(scl, pal, handRef, bezGroup, bezGroupRetracted, bezGroupAnimated, baseTilt, maxAnimTilt, fingerIndx, fingerSpineFrac, leftSkinFrac, rightSkinFrac);

		// Background parts stack beneath earlier ones, so the back ear ends up behind the front one.
		WobblePartHandler earFront = addWobblePart("earFront", "earFrontPivot", baseColor, 8, 0.03, 0.95, false);
		// The bridge joins the ear to the blended base path and is stored under the ear's name,
		// which render later uses to draw it.
		addBridge("earFront", earFront, _bezierGroupBlended.getPath("base"), 8, false);
		WobblePartHandler earBack = addWobblePart("earBack", "earBackPivot", _darkColor, 8, 0.02, 0.95, false);
		addBridge("earBack", earBack, _bezierGroupBlended.getPath("base"), 8, false);

		addStaticPart("base", baseColor);
		addStaticPart("eye", _eyeColor);
		addStaticPart("nose", _darkColor);
		addStaticPart("teeth", _teethOuterColor, 8, true, true);
	}

	@Override
	protected void render () {
		super.render();
		// Each bridge is drawn in the same colour as its ear, so the join reads as part of that
		// ear.
		drawPartBridge("earFront", baseColor);
		drawPartBridge("earBack", _darkColor);
	}

}
