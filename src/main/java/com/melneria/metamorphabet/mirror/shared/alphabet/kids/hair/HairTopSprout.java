/*
 * Short hair with one HairSprout placed at angle 0.6π on the head in the x–z plane at radius
 * headR. The sprout is drawn in white into a DepthShape in _parts, and the shape's depth is copied
 * from the sprout every frame.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair;

import com.melneria.metamorphabet.custom.DepthShape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class HairTopSprout extends HairShort {
	
	private DepthShape sproutShape;
	private HairSprout _sprout;
	private double _drawScale;
	
	public HairTopSprout() { }
	public HairTopSprout(ThreeDeePoint aPt, double headR, double hairR, double hairScl) {
		if (getClass() == HairTopSprout.class) {	initializeHairTopSprout(aPt, headR, hairR, hairScl);	}
	}
	
	protected void initializeHairTopSprout(ThreeDeePoint aPt, double headR, double hairR, double hairScl) {
		super.initializeHairShort(aPt, headR, hairR, hairScl);
		
		double baseAng = Math.PI * .6;
		_sprout = new HairSprout(anchorPoint, hairScl, baseAng);
		_sprout.setAX(Math.cos(baseAng) * headR);
		_sprout.setAZ(Math.sin(baseAng) * headR);
		
		sproutShape = new DepthShape();
		_parts.push(sproutShape);
		
		// This is the same scale compensation as in HairSideSprouts: the shape is scaled by
		// 1/_drawScale and the sprout multiplies its drawing by _drawScale.
		_drawScale = getDrawScale(hairScl);
		if (_drawScale != 1) {
			sproutShape.setScaleX(1 / _drawScale);
			sproutShape.setScaleY(1 / _drawScale);
		}
	}
	
	public void customRender(ThreeDeeTransform trans) {
		super.customRender(trans);
		
		_sprout.customLocate(trans);
		// Depth is copied after customLocate, so it reflects this frame's position.
		sproutShape.depth = _sprout.getDepth();
		
		sproutShape.graphics.clear();
		
		_sprout.customRender(trans, sproutShape.graphics, 0xffffff, _drawScale);
	}
	
}
