/*
 * Draws a goggle lens as three discs on one anchor: a base, a rim at 0.85 of the base radius and a
 * lens at 0.6, with the rim and lens pushed out by ext through setAX. Rendering locates and
 * renders each disc, then fills the band between the base and the rim in the base colour.
 */
package com.melneria.metamorphabet.mirror.Letters.C.caterpillar;

import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBridgeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class CaterpillarGoggleLens extends ThreeDeePart {

	private ThreeDeeDisc _baseDisc;
	private ThreeDeeDisc _rimDisc;
	private ThreeDeeDisc _lensDisc;
	private int baseColor;

	public CaterpillarGoggleLens() {
	}

	public CaterpillarGoggleLens(ThreeDeePoint aPt, double baseRad, double ext) {
		if (getClass() == CaterpillarGoggleLens.class) {
			initializeCaterpillarGoggleLens(aPt, baseRad, ext);
		}
	}

	protected void initializeCaterpillarGoggleLens(ThreeDeePoint aPt, double baseRad, double ext) {
		super.initializeThreeDeePart(aPt);

		_baseDisc = new ThreeDeeDisc(anchorPoint, baseRad);
		// baseRad 10 gives radii of 10, 8.5 and 6.
		_rimDisc = new ThreeDeeDisc(anchorPoint, 0.85 * baseRad);
		_rimDisc.setAX(ext);
		_lensDisc = new ThreeDeeDisc(anchorPoint, 0.6 * baseRad);
		_lensDisc.setAX(ext);
		addChild(_baseDisc);
		addChild(_rimDisc);
		addChild(_lensDisc);
	}

	public void setColors(int baseColr, int rimColr, int lensColr) {
		baseColor = baseColr;
		_baseDisc.setColor(baseColr);
		_rimDisc.setColor(rimColr);
		_lensDisc.setColor(lensColr);
	}

	public void customRender(ThreeDeeTransform trans) {
		_baseDisc.customLocate(trans);
		_baseDisc.customRender(trans);
		_rimDisc.customLocate(trans);
		_rimDisc.customRender(trans);
		_lensDisc.customLocate(trans);
		_lensDisc.customRender(trans);

		// Clearing first stops each frame's bridge from piling onto the last. The fill uses
		// baseColor from setColors, so setColors should run before the first render.
		graphics.clear();
		graphics.beginFill(baseColor);
		ThreeDeeBridgeUtil.bridgeDiscToDiscSimple(graphics, _baseDisc, _rimDisc);
	}
}
