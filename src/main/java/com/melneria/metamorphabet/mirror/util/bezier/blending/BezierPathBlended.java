/*
 * A BezierPathSequence of exactly two paths, pathA first and pathB second, so setProg blends
 * between the two.
 */
package com.melneria.metamorphabet.mirror.util.bezier.blending;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class BezierPathBlended extends BezierPathSequence {
	
	public BezierPathBlended() {}
	public BezierPathBlended(BezierPath pathA, BezierPath pathB) {
		
		// Only a direct instance initializes here; subclasses call initializeBezierPathBlended
		// themselves.
		if (getClass() == BezierPathBlended.class) {
			initializeBezierPathBlended(pathA, pathB);
		}
	}
	protected void initializeBezierPathBlended(BezierPath pathA, BezierPath pathB) {
		
		super.initializeBezierPathSequence(new CustomArray<BezierPath>( new BezierPath[]{pathA, pathB}));
	}

}
