/*
 * Builds the umbrella tip as a cylinder along z of radius tipR and length tipL, capped by a circle
 * of the same radius and colour at z tipL, and locates and renders the cylinder before the cap.
 */
package com.melneria.metamorphabet.mirror.Letters.U.umbrella;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class UmbrellaTip extends ThreeDeePart {
	
	private ThreeDeeCylinder stem;
	private ThreeDeeCircle tip;
	
	public UmbrellaTip () { }
	
	public UmbrellaTip(ThreeDeePoint aPt, double tipR, double tipL, int colr) {
		super();
		if (this.getClass() == UmbrellaTip.class) {
			initializeUmbrellaTip(aPt, tipR, tipL, colr);
			}
		}
	
	protected void initializeUmbrellaTip(ThreeDeePoint aPt, double tipR, double tipL, int colr) {
		super.initializeThreeDeePart(aPt);
		
		stem = new ThreeDeeCylinder(anchorPoint, tipR, tipL, Globals.axisZ(1));
		stem.setColors(colr, colr, colr);
		tip = new ThreeDeeCircle(anchorPoint, tipR);
		tip.setColor(colr);
		tip.setAZ(tipL);
		// Offsetting the cylinder by half its length means that, centred on its z position, it
		// spans 0 to tipL and meets the cap.
		stem.setAZ(tipL / 2);
		
		addChild(stem);
		addChild(tip);
		}

	public void customRender(ThreeDeeTransform trans) {
		stem.customLocate(trans);
		stem.customRender(trans);
		tip.customLocate(trans);
		tip.customRender(trans);
		
		}
	}
