/*
 * Drives a Knight through an intro, interactive frames and an outro by mapping progress fractions
 * onto its crest height, plume length, gallop strength and visor progress. initIntro holds the
 * head solid, opens the visors and pins the plumage to the front, and endIntro releases the head
 * and plumage. initOutro locks the visor shut and reapplies those holds, and setOutro then winds
 * each value back toward zero. Rendering rotates a copy of the view transform by the tilt, while
 * stepping uses the plain view.
 */
package com.melneria.metamorphabet.mirror.Letters.K;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.K.knight.Knight;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class KnightHandler {
	Knight _knight;
	public KnightHandler() { } //throwaway
	public KnightHandler(ThreeDeePoint aPt, Invoker onFaceTouch) { //constructor
		//calling override
		if (getClass() == KnightHandler.class) {
			initializeKnightHandler(aPt, onFaceTouch);
		}
	}
	//initialization override
	protected void initializeKnightHandler(ThreeDeePoint aPt, Invoker onFaceTouch) {
		_knight = new Knight(aPt, onFaceTouch);
	}
	
	public void setPalette(Palette pal) {
		_knight.setPalette(pal);
	}
	public boolean isReadyToTransform() {
		return _knight.visorIsSettled();
	}
	public Knight getKnight() { return _knight; }
	
	public void initIntro() {
		_knight.setHeadSolid(true);
		_knight.setVisorsProg(1);
		_knight.lockPlumageToFront(true);
	}
	public void setIntro(double frac) {
		// The intro runs in two halves: fracA rises from 0 to 1 over frac 0 to 0.5 and then stays
		// at 1, while fracB stays at 0 until frac 0.5 and reaches 1 at frac 1; for example, frac
		// 0.75 gives fracA 1 and fracB 0.5.
		double fracA = Math.min(frac * 2, 1);
		double fracB = Math.max((frac - 0.5) * 2, 0);
		_knight.setCrestHeight(Curves.scurve(fracA));
		_knight.setPlumeLength(Curves.easeOut(fracB));
		_knight.setGallopStrength(Curves.scurve(fracB));
	}
	public void endIntro() {
		_knight.setHeadSolid(false);
		_knight.lockPlumageToFront(false);		
	}
	public void stepAndRender(ThreeDeeTransform viewTrans, double tiltFactor) {
		// The tilt rotation goes into renderTrans while step still receives viewTrans; tiltFactor
		// 1 turns the knight -PI/2 about Y and tiltFactor 0 leaves it unturned.
		ThreeDeeTransform renderTrans = viewTrans.cloneThis();
		double radsOfRote = -Math.PI * 0.5 * tiltFactor;
		renderTrans.insertRotation(Globals.roteY(radsOfRote));
		
		_knight.step(viewTrans);
		_knight.customLocate(renderTrans);
		_knight.customRender(renderTrans);
	}
	public void setTouchActive(boolean boo) {
		_knight.setTouchActive(boo);
	}

	public void initOutro() {
		_knight.lockVisorShut();
		_knight.setHeadSolid(true);
		_knight.lockPlumageToFront(true);
	}
	public void setOutro(double frac) {
		_knight.setCrestHeight(Curves.scurve(1 - frac));
		_knight.setHeadSolid(true);
		// The plume shrinks within the first third of the outro: frac 0.2 gives 1 - easeIn(0.6),
		// and from frac 1/3 on the length is 0.
		_knight.setPlumeLength(1 - Curves.easeIn(Math.min(3 * frac, 1)));
		// Past one third the plume base moves to the front, and past two thirds the collar moves
		// to the back; both calls repeat on every later setOutro call.
		if (frac > 0.333) _knight.movePlumeBaseToFront();
		if (frac > 0.666) _knight.moveCollarToBack();
		_knight.setGallopStrength(Curves.scurve(1 - frac));
		_knight.setVisorsProg(Curves.scurve(1 - frac));
	}
	public void endOutro() {
	}
	public double getPlumeBaseViewRad() {
		return _knight.getPlumeBaseViewRad();
	}
	public double getBodyVizRad() {
		return _knight.getBodyVizRad();
	}
	public int getKnockCount() { return _knight.knockCount; }
	public void forceVisorOpen(double val) { _knight.forceVisorOpen(val); }
	public void setLookback(double val) { _knight.setLookback(val); }
	public boolean allPetalsRetracted() { return _knight.allPetalsRetracted(); }
	/**
	 * Reads the same visor-settled state as isReadyToTransform.
	 */
	public boolean visorIsShut() {
		return _knight.visorIsSettled();
	}
	public boolean faceHasBeenTouched() {
		return _knight.faceHasBeenTouched();
	}
	
	/**
	 * Writes the knight's public counter directly, so getKnockCount returns 0 until new knocks
	 * arrive.
	 */
	public void resetKnockCount() { _knight.knockCount = 0; }
}
