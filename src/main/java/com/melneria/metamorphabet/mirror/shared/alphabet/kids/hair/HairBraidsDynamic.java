/*
 * A short-hair style with two dynamic braids, one per side, built from one shared Bezier path and
 * rendered each frame after the base style.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class HairBraidsDynamic extends HairShort {

	private CustomArray<BraidDynamic> braids;

	public HairBraidsDynamic() { }

	public HairBraidsDynamic(ThreeDeePoint aPt, double headR, double hairR, double scl) {
		super();
		if (getClass() == HairBraidsDynamic.class) {
			initializeHairBraidsDynamic(aPt, headR, hairR, scl);
		}
	}

	protected void initializeHairBraidsDynamic(ThreeDeePoint aPt, double headR, double hairR, double scl) {
		super.initializeHairShort(aPt, headR, hairR, scl);
		BezierPath bezierPath = DataManager.getBezierPath("N_neighborHair", "braid");
		// Scaled and normalized once, before both braids sample it.
		bezierPath.scalePoints(0.16 * scl);
		bezierPath.initNormalize();
		braids = new CustomArray<BraidDynamic>();
		// one braid on each side of the head
		for (int n = 0; n < 2; n++) {
			// Globals.binDir gives the side value for index n, mirroring the second braid's root
			// and offsets.
			int side = Globals.binDir(n);
			BraidDynamic braid = new BraidDynamic(anchorPoint, bezierPath, headR, side, scl);
			braids.push(braid);
			// Kept in braids for rendering and in _parts so the head attaches and colors them.
			_parts.push(braid);
		}
	}

	@Override
	protected String getHairlineName() {
		return "braidHairline";
	}

	@Override
	public void customRender(ThreeDeeTransform trans) {
		super.customRender(trans);
		// Each braid is located before rendering so its sway reads this frame's position.
		for (int n = 0; n < 2; n++) {
			BraidDynamic braid = braids.get(n);
			braid.customLocate(trans);
			braid.customRender(trans);
		}
	}

}
