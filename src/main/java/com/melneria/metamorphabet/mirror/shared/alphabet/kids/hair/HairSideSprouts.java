/*
 * Short hair with a braid hairline and two HairSprout tufts on opposite sides of the head. The two
 * tufts differ only through the dir value from Globals.binDir. After the base hairline draws, each
 * frame places both sprouts and clears two shapes. Each sprout is then stroked into the near or
 * the far shape, chosen from the first sprout's projected py offset relative to the head radius,
 * with a slight blend toward white.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class HairSideSprouts extends HairShort {
	
	private Shape nearSproutShape;
	private Shape farSproutShape;
	private double _drawScale;
	private CustomArray<HairSprout> _sprouts;
	
	public HairSideSprouts() { }
	public HairSideSprouts(ThreeDeePoint aPt, double headR, double hairR, double hairScl) {
		if (getClass() == HairSideSprouts.class) {	initializeHairSideSprouts(aPt, headR, hairR, hairScl);	}
	}
	
	protected void initializeHairSideSprouts(ThreeDeePoint aPt, double headR, double hairR, double hairScl) {
		super.initializeHairShort(aPt, headR, hairR, hairScl);
		
		// One angle serves two purposes: it is the sprout's own base angle, and its cos and sin
		// place the sprout on the head as y (times dir) and z at radius headR.
		double basePointAngle = Math.PI * .9;
		
		_sprouts = new CustomArray<HairSprout>();
		for (int n = 0; n < 2; n++) {
			// dir multiplies both the twist and the y placement, so the second sprout mirrors the
			// first.
			final int dir = Globals.binDir(n);
			HairSprout sprout = new HairSprout(anchorPoint, hairScl, basePointAngle);
			sprout.twistPoints(Math.PI * .3 * (double) dir);
			_sprouts.push(sprout);
			final double ang = basePointAngle;
			sprout.setAY(Math.cos(ang) * headR * dir);
			sprout.setAZ(Math.sin(ang) * headR);
		}
		
		nearSproutShape = new Shape();
		farSproutShape = new Shape();
		_fgClips.push(nearSproutShape);
		_fgClips.push(farSproutShape);
		
		// The shapes are scaled by 1/_drawScale while HairSprout.customRender multiplies its
		// coordinates and line width by _drawScale, so the two factors cancel on screen. At a
		// scale of 1 no change is applied.
		_drawScale = getDrawScale(hairScl);
		if (_drawScale != 1) {
			nearSproutShape.setScaleX(1 / _drawScale);
			nearSproutShape.setScaleY(1 / _drawScale);
			
			farSproutShape.setScaleX(1 / _drawScale);
			farSproutShape.setScaleY(1 / _drawScale);
		}
	}
	
	public void setColors(int hairColr, int skinColr) {
		super.setColors(hairColr, skinColr);
		// After the base colouring, tint is cleared from the sprout shapes because their colour is
		// passed straight into each stroke as blendedColor.
		Globals.clearObjectTint(nearSproutShape);
		Globals.clearObjectTint(farSproutShape);
	}
	
	protected String getHairlineName() {
		return "braidHairline";
	}
	
	public void customRender(ThreeDeeTransform trans) {
		super.customRender(trans);

		final int sproutCount = _sprouts.getLength();
		for (int sproutIndex = 0; sproutIndex < sproutCount; sproutIndex++) {
			HairSprout sprout = _sprouts.get(sproutIndex);
			sprout.customLocate(trans);
		}
		
		
		nearSproutShape.graphics.clear();
		farSproutShape.graphics.clear();
		
		// Only the first sprout's offset is measured; the second uses the same value through the
		// dir factor below.
		double pDist = _sprouts.get(0).anchorPoint.py - anchorPoint.py;
		
		// For example, pDist = 0.5 * headR gives tintProg 0.5, and the two sprouts feed +0.5 and
		// -0.5 into zeroToOne.
		double tintProg = pDist / _headR;
		
		for (int n = 0; n < 2; n++) {
			HairSprout sprout = _sprouts.get(n);
			final int dir = Globals.binDir(n);
			
			final double tintFrac = Globals.zeroToOne(dir * tintProg);
			final int blendedColor = ColorTools.blend(_hairColor, 0xffffff, 0.05 * tintFrac);
			// A tintFrac of exactly 0 sends the sprout to the far shape; any other value sends it
			// to the near one. The blend moves at most 0.05 × tintFrac toward white.
			sprout.customRender(trans, (tintFrac == 0) ? farSproutShape.graphics : nearSproutShape.graphics, blendedColor, _drawScale);
		}
		
	}
		
}
