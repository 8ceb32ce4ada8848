/*
 * A BezierGroupSequence of exactly two groups, groupA first and groupB second, so setProg blends
 * between the two.
 */
package com.melneria.metamorphabet.mirror.util.bezier.blending;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;

public class BezierGroupBlended extends BezierGroupSequence {
	
	public BezierGroupBlended() {}
	public BezierGroupBlended(BezierGroup groupA, BezierGroup groupB) {
		
		// Only a direct instance initializes here; subclasses call initializeBezierGroupBlended
		// themselves.
		if (getClass() == BezierGroupBlended.class) {
			initializeBezierGroupBlended(groupA, groupB);
		}
	}
	protected void initializeBezierGroupBlended(BezierGroup groupA, BezierGroup groupB) {
		
		super.initializeBezierGroupSequence(new CustomArray<BezierGroup>(new BezierGroup[]{groupA, groupB}));
	}
}
