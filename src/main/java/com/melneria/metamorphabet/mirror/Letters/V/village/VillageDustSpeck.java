/*
 * Draws one dust speck as a background circle that drops in and bounces to rest once its appear
 * delay completes. setProg shrinks its radius between two random sizes and sets the floor height
 * to match, so the circle rests on the floor.
 */
package com.melneria.metamorphabet.mirror.Letters.V.village;

import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleBounce;
import com.melneria.metamorphabet.mirror.util.Curves;

public class VillageDustSpeck extends VillageObject {

	private ThreeDeeCircle form;

	double initRad;
	double finalRad;
	double rad;

	private boolean _doShadow;

	private SimpleBounce fallTracker;
	private boolean _isFalling;

	public VillageDustSpeck() { }
	public VillageDustSpeck(ThreeDeePoint aPt,int shadColr, int fadeColr) {
		if (getClass() == VillageDustSpeck.class) {
			initializeVillageDustSpeck(aPt,shadColr, fadeColr);
		}
	}
	protected void initializeVillageDustSpeck(ThreeDeePoint aPt,int shadColr, int fadeColr) {
		// The starting radius is 2.25 to 2.75 and the final radius is 1.25 to 2.0.
		initRad = 2.25 + Math.random() * 0.5;
		finalRad = 1.25 + Math.random() * 0.75;
		super.initializeVillageObject(aPt,shadColr, fadeColr,"speck");
		// Coarser circle resolution is used on lower device tiers only while this circle is built.
		// It is restored to 1 right after so other circles are unaffected.
		if (Globals.iPadEquivalent <= 2) {
			Graphics.setDefaultCircleResolution(0.1);
		} else if (Globals.iPadEquivalent <= 3) {
			Graphics.setDefaultCircleResolution(0.25);
		} else if (Globals.iPadEquivalent <= 4) {
			Graphics.setDefaultCircleResolution(0.5);
		}
		// rad is still the field default of 0 here. setProg supplies the real radius that
		// setAppear scales.
		form = new ThreeDeeCircle(anchorPoint,rad);
		Graphics.setDefaultCircleResolution(1);
		addFgClip(form);

		// The bounce starts between -50 and -100, which places the speck above the floor once
		// negated.
		fallTracker = new SimpleBounce(-Math.random() * 50 - 50,5,0.25,0.95,0.5);
		_isFalling = true;
	}
	public void setProg(double prog) {
		// Floor z equals the radius, so the circle's center sits one radius above the floor. The
		// shadow flag clears at full progress.
		rad = Globals.blendFloats(initRad,finalRad,prog);
		_floorZ = rad;
		form.r = rad;
		_doShadow = prog < 1;
	}
	public void setProgColor(int colr) {
		form.setColor(colr);
	}
	@Override
	protected double getAppearLength() {
		// Each speck takes a random 10 to 20 to appear, which staggers their arrival.
		return Math.random() * 10 + 10;
	}
	@Override
	protected void setAppear(double prog) {
		form.r = rad * Curves.easeOut(prog);
	}
	@Override
	protected double getFloorZ() { return rad; }

	@Override
	public void step() {
		// Falling starts only after the appear delay. Height is the negated bounce position plus
		// the radius, and falling stops once the bounce is at rest within 0.01.
		if (_isFalling && _appearDelay.getIsComplete()) {
			fallTracker.step();
			if (!isAirborne()) {
				form.anchorPoint.z = -fallTracker.getPos() + rad;
			}
			if (fallTracker.atRest(0.01)) { _isFalling = false; }
		}
		super.step();
	}

	@Override
	public void customRender(ThreeDeeTransform trans) {
		form.customLocate(trans);
		form.customRender(trans);
	}
	@Override
   public void renderShadow(Graphics g,ThreeDeeTransform trans) { }

	@Override
	public DisplayObject getForm() {
		return form;
	}
	@Override
   protected boolean isBgForm() { return true; }

}
