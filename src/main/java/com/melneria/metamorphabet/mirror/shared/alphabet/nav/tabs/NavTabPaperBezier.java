/*
 * Paper tab whose icon, inner form and shadow are all drawn from one bezier group, which is scaled
 * once at construction. The group is stored and scaled before the paper initialization runs,
 * because buildForms draws from it. Halo and inner form colors are applied after the shapes exist.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;

public class NavTabPaperBezier extends NavTabPaper {

	BezierGroup _bezierGroup;
	
	/**
	 * Does nothing, so a subclass can call an initialize method itself.
	 */
	public NavTabPaperBezier() {
		
	}
	public NavTabPaperBezier(BezierGroup iconAndInnerFormBezierGroup, double iconScl, int haloColor, int innerColr) {
		if (getClass() == NavTabPaperBezier.class) {
			initializeNavTabPaperBezier(iconAndInnerFormBezierGroup, iconScl, haloColor, innerColr);
		}
	}
	
	protected void initializeNavTabPaperBezier(BezierGroup iconAndInnerFormBezierGroup, double iconScl, int haloColor, int innerColr) {
		_bezierGroup = iconAndInnerFormBezierGroup;
		_bezierGroup.scalePoints(iconScl);
		super.initializeNavTabPaper();
		setHaloColor(haloColor);
		// The inner form is recolored after it is built; the icon color is applied on each render
		// in updateIcon.
		Globals.setObjectColor(_innerForm, innerColr);
	}
	
	public void setIconColor(int colr) {
		super.setIconColor(colr);
	}
	
	protected Shape buildIcon(int colr) {
		return makeFormFromBezierGroup(_bezierGroup, colr);
	}
	
	
	protected Shape buildInnerForm(int colr) {
		return makeFormFromBezierGroup(_bezierGroup, colr);	
	}
	
	
	protected Shape buildInnerFormShadow(int colr) {
		return makeFormFromBezierGroup(_bezierGroup, colr);
	}
	
	
	
	
	
}
