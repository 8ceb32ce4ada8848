/*
 * Owns one Sun of radius 85 on a fixed vertical path from (0,400) through the dawn point (0,65) to
 * (0,-600). It passes on activation, intro, outro and palette calls, and drives sun.step. After
 * each step it updates two smoothed progress values taken from the sun's height relative to its
 * middle point.
 */
package com.melneria.metamorphabet.mirror.Letters.D.sun;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.util.Maths;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class SunHandler extends Sprite {

	private Sun sun;
	private double _riseProg;
	private double _preRiseProg;
	private CGPoint dawnPoint;
	private CGPoint initPt, endPt;
	private double sunriseProg;
	private CGPoint sunrisePos;

	protected void initializeSunHandler (Invoker onSunPickup, Invoker onSunRelease) {
		super.initializeSprite();
		
		sunriseProg = 0.24;
		initPt = Point2d.match(initPt, Point2d.getTempPoint(0, 400));
		endPt = Point2d.match(endPt, Point2d.getTempPoint(0, -600));
		dawnPoint = Point2d.match(dawnPoint, Point2d.getTempPoint(0, 65));
		sun = new Sun(85, onSunPickup, onSunRelease, initPt, dawnPoint, endPt);
		_riseProg = 0;
		_preRiseProg = 0;
		addChild(sun);
	}


	/**
	 * true enables touch and resets the sun to its start; false disables touch.
	 */
	public void setActive (boolean boo) {
		if (boo) {
			sun.begin();
		} else {
			sun.end();
		}
	}


	public void step (double forceSpin) {
		sun.step(forceSpin);
		// progress values smoothed from how far the sun sits above or below its dawn position
		_preRiseProg = Globals.blendFloats(_preRiseProg, (1 - Maths.zeroToOne((sun.getPos().y - sun.getMidPos().y) / 100)), 0.25);
		// A sun 100 above its middle point aims at 0.5 times the touch progress, so the rise value
		// builds mainly while the sun is held.
		_riseProg = Globals.blendFloats(_riseProg, Maths.zeroToOne(-(sun.getPos().y - sun.getMidPos().y) / 200) * sun.touchCounter.getProg(), 0.25);
	}


	protected void applyPalette (Palette pal) {
	}


	public void setIntroProgress (double val) {
		sun.setIntroProg(val);
	}


	public void setOutroProgress (double val) {
		sun.setOutroProg(val);
	}


	public void updateSunPalette (Palette pal) {
		sun.updatePalette(pal);
	}


	public CGPoint getSunOffset () {
		// Zero when the sun sits exactly on the dawn point.
		return Point2d.subtract(sun.getPos(), dawnPoint);
	}


	public Sun getSun () {
		return sun;
	}


	public double getRiseProg () {
		return _riseProg;
	}


	public double getPreRiseProg () {
		return _preRiseProg;
	}
	
	
	public SunHandler() {
    }

	public SunHandler(Invoker onSunPickup, Invoker onSunRelease) {
        // Initializes only for an exact SunHandler; the no-argument constructor leaves the sun
        // null.
        if (getClass() == SunHandler.class) {
            initializeSunHandler(onSunPickup, onSunRelease);
        }
    }
}
