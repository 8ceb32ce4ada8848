/*
 * Adds two tilted buns to short hair, one on each side of the head, and redraws them every frame
 * into a near and a far clip shape. Initialization places each bun at distance _bunExt along an
 * angle in the Y–Z plane. Rendering compares the first bun's projected py with the head's to
 * decide which bun goes in front and how much to lighten it.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class HairBuns extends HairShort {

	CustomArray<HairBun> _buns;
	private double _bunExt;
	
	private double _drawScale;
	
	private Shape farBunShape;
	private Shape nearBunShape;
	
	
	//constructor
	public HairBuns() {
	}
	public HairBuns(ThreeDeePoint aPt, double headR, double hairR, double scl) {
		if (getClass() == HairBuns.class) {
			initializeHairBuns(aPt, headR, hairR, scl);
		}
	}
	protected void initializeHairBuns(ThreeDeePoint aPt, double headR, double hairR, double scl) {
		super.initializeHairShort(aPt, headR, hairR, scl);
		int numTiers = 1;
		double baseRad = hairR * 0.35;
		double endRad = hairR * 0.167;
		double bunThickness = 10 * scl;
		// Bun angles are π/2 plus or minus angOff, i.e. 0.9π and 0.1π. With _bunExt 32.1 that
		// gives AY of about ±30.5 and AZ of about 9.9.
		double angOff = 0.4 * Math.PI;
		// The _bunExt expression below reduces to sqrt((headR + bunThickness/2)² − baseRad²). For
		// example, headR 30, hairR 40 and scl 1 give sqrt(35² − 14²) ≈ 32.1. A baseRad larger than
		// headR + bunThickness/2 makes the result NaN.
		_buns = new CustomArray<HairBun>();
		// distance from head center to bun center, computed in unscaled space
		_bunExt = Math.sqrt(
						( Math.pow((headR + bunThickness / 2) / scl, 2) * scl
						- Math.pow(baseRad / scl, 2) * scl
							) / scl) * scl;
		for (int n = 0; n < 2; n ++) {
			int direction = Globals.binDir(n);
			// Each bun is tilted by the same angle that is used for its placement below.
			HairBun aBun = new HairBun(anchorPoint, baseRad, endRad, numTiers, bunThickness, Math.PI / 2 + direction * angOff);
			_buns.push(aBun);
			double bunAng = Math.PI / 2 + direction * angOff;
			aBun.setAY(Math.cos(bunAng) * _bunExt);
			aBun.setAZ(Math.sin(bunAng) * _bunExt);
		}
		farBunShape = new Shape();
		nearBunShape = new Shape();
		_bgClips.push(farBunShape);
		_fgClips.push(nearBunShape);
		_drawScale = getDrawScale(scl);
		// HairBun multiplies coordinates and stroke widths by _drawScale, so these shapes are
		// shrunk by its inverse to come out at view size.
		nearBunShape.setScaleX(1 / _drawScale);
		nearBunShape.setScaleY(1 / _drawScale);
		farBunShape.setScaleX(1 / _drawScale);
		farBunShape.setScaleY(1 / _drawScale);
	}
	
	@Override
	public void setColors(int hairColr, int skinColr) {
		super.setColors(hairColr, skinColr);
		// Bun colour is set in each fill by customRender, so both bun shapes keep no tint.
		Globals.clearObjectTint(nearBunShape);
		Globals.clearObjectTint(farBunShape);
	}
	
	@Override
	public void customRender(ThreeDeeTransform trans) {
		super.customRender(trans);
		int numBuns = _buns.getLength();
		for (int n = 0; n < numBuns; n ++) {
			HairBun aBun = _buns.get(n);
			// The buns must be located before their anchor's py is read below.
			aBun.customLocate(trans);
		}
		nearBunShape.graphics.clear();
		farBunShape.graphics.clear();
		// Only the first bun is measured; the second bun uses the same ratio with its sign flipped
		// through direction.
		double bunDist = _buns.get(0).anchorPoint.py  - anchorPoint.py;
		double blendVal = bunDist / _bunExt;
		for (int n = 0; n < 2; n ++) {
			HairBun aBun = _buns.get(n);
			int direction = Globals.binDir(n);
			// A bun whose blend is 0 goes to the far shape. Any other value sends it to the near
			// shape and lightens it toward white by a tenth of the blend, so 0.5 gives 0.05.
			double bunBlend = Globals.zeroToOne(direction * blendVal);
			int bunColr = ColorTools.blend(_hairColor, 0xFFFFFF, bunBlend * 0.1);
			aBun.customRender(trans, (bunBlend == 0 ? farBunShape.graphics : nearBunShape.graphics), bunColr,  _drawScale);
		}
		
	}
	
}
