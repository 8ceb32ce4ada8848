/*
 * A short-hair style with one dynamic braid added as a part, located and rendered each frame after
 * the base style renders.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair;

import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class HairBraidTop extends HairShort {

	private BraidDynamic braid;

	public HairBraidTop() { }

	public HairBraidTop(ThreeDeePoint aPt, double headR, double hairR, double scl) {
		super();
		if (getClass() == HairBraidTop.class) {
			initializeHairBraidTop(aPt, headR, hairR, scl);
		}
	}

	protected void initializeHairBraidTop(ThreeDeePoint aPt, double headR, double hairR, double scl) {
		super.initializeHairShort(aPt, headR, hairR, scl);
		BezierPath bezierPath = DataManager.getBezierPath("N_neighborHair", "braid");
		// The path is scaled and then normalized before BraidDynamic samples it with
		// getNormalizedPointAtFrac.
		bezierPath.scalePoints(0.16 * scl);
		bezierPath.initNormalize();
		// Side 1 puts the single braid on the head's positive-y side.
		braid = new BraidDynamic(anchorPoint, bezierPath, headR, 1, scl);
		// Pushed into _parts, so the head attaches it with addPart and setColors paints it.
		_parts.push(braid);
	}

	@Override
	protected String getHairlineName() {
		return "braidHairline";
	}

	@Override
	public void customRender(ThreeDeeTransform trans) {
		super.customRender(trans);
		braid.customLocate(trans);
		braid.customRender(trans);
	}

}
