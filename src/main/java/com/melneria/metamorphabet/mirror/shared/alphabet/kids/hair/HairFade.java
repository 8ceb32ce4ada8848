/*
 * Draws hair as a 3D cylinder of radius headR along Z, placed in the foreground clips. It is
 * coloured from the skin and hair colours. Each frame the base hair renders first, then the
 * cylinder is located and drawn.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class HairFade extends Hair {

	private ThreeDeeCylinder cylinder;
	
	//constructor
	public HairFade() {
	}
	public HairFade(ThreeDeePoint aPt, double headR, double hairR, double hairScl) {
		if (getClass() == HairFade.class) {
			initializeHairFade(aPt, headR, hairR, hairScl);
		}
	}
	protected void initializeHairFade(ThreeDeePoint aPt, double headR, double hairR, double hairScl) {
		super.initializeHair(aPt, headR, hairR, hairScl);
		cylinder = new ThreeDeeCylinder(anchorPoint, headR, headR * 1.25, Globals.axisZ(1));
		// Shifted along Z by half of the cylinder's length relative to the anchor.
		cylinder.setAZ(cylinder.length / 2);
		_fgClips.push(cylinder);
	}
	
	
	@Override
	public void setColors(int hairColr, int skinColr) {
		// Does not call super.setColors, so only the cylinder receives colours; the middle colour
		// is hair lightened 20% toward white.
		cylinder.setColors(skinColr, ColorTools.blend(hairColr, 0xFFFFFF, 0.2), hairColr);
	}
	
	
	@Override
	public void customRender(ThreeDeeTransform trans) {
		super.customRender(trans);
		cylinder.customLocate(trans);
		cylinder.customRender(trans);
	}
	
	
}
