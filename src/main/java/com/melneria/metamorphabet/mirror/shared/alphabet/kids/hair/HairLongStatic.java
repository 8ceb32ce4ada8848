/*
 * Builds long hair from two LongSectionStatic pieces, one for each side, shaped by one bezier path
 * loaded by name and scaled to the hair. Each section adds its foreClip and aftClip to the hair's
 * parts. customRender locates and then renders both sections with the head transform.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class HairLongStatic extends Hair {
	
	private CustomArray<LongSectionStatic> longSections;
	
	//constructor
	public HairLongStatic() {
	}
	public HairLongStatic(ThreeDeePoint aPt, double headR, double hairR, double scl) {
		if (getClass() == HairLongStatic.class) {
			initializeHairLongStatic(aPt, headR, hairR, scl);
		}
	}
	protected void initializeHairLongStatic(ThreeDeePoint aPt, double headR, double hairR, double scl) {
		super.initializeHair(aPt, headR, hairR, scl);
		
		BezierPath bezPath = DataManager.getBezierPath("N_neighborHair", "long");
		// The path is scaled by 0.22 · scl before initNormalize runs. Both sections then receive
		// this same path instance.
		bezPath.scalePoints(0.22 * scl);
		bezPath.initNormalize();
		
		longSections = new CustomArray<LongSectionStatic>();
		for (int n = 0; n < 2; n ++) {
			// binDir turns the loop index into the side handed to each section.
			int side = Globals.binDir(n);
			LongSectionStatic aSection = new LongSectionStatic(anchorPoint, bezPath, hairR, side);
			longSections.push(aSection);
			_parts.push(aSection.foreClip);
			_parts.push(aSection.aftClip);
		}
		
	}
	
	
	@Override
	public void customRender(ThreeDeeTransform trans) {
		// Loops over exactly the two sections built at init.
		for (int n = 0; n < 2; n ++) {
			LongSectionStatic aSection = longSections.get(n);
			aSection.customLocate(trans);
			aSection.customRender(trans);
		}
	}
	
	
}
