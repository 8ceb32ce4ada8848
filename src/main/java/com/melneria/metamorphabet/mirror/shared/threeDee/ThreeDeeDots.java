/*
 * Holds a list of discs that are positioned, coloured and rendered together as one part;
 * subclasses fill the list, and each setter here applies the same value to every disc already in
 * it. In one-sided mode, customRender first renders disc 0, and if that disc ends up invisible it
 * hides this whole part and skips the rest. Otherwise the part is shown and the remaining discs
 * are rendered.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeeDots extends ThreeDeePart {

	protected CustomArray<ThreeDeeDisc> dots;
	private boolean _oneSided;
	
	public ThreeDeeDots() {  }
	public ThreeDeeDots(ThreeDeePoint aPt) {
		if (getClass() == ThreeDeeDots.class) {
			initializeThreeDeeDots(aPt);
		}
	}
	protected void initializeThreeDeeDots(ThreeDeePoint aPt) {
		super.initializeThreeDeePart(aPt);
		dots = new CustomArray<ThreeDeeDisc>();
		_oneSided = false;
	}
	
	public void customRender(ThreeDeeTransform trans) {
		// when one-sided, the first dot decides visibility for the whole set
		if (_oneSided) {
			// This mode needs at least one dot in the list.
			ThreeDeeDisc testDot = dots.get(0);
			testDot.customLocate(trans);  testDot.customRender(trans);
			if (!testDot.getVisible()) { setVisible(false); return; }
			setVisible(true);
		}
		int ll = dots.getLength();
		// The loop starts at 1 in one-sided mode because dot 0 was already located and rendered
		// above.
		for (int n = (_oneSided) ? 1 : 0; n < ll; n++) {
			ThreeDeeDisc dot = dots.get(n);
			dot.customLocate(trans);  dot.customRender(trans);
		}
	}
	
	public ThreeDeeDisc getDot(int i) { return dots.get(i); }
	
	public void setDotOffset(Vector3D axis, double offset) {
		int ll = dots.getLength();
		for (int n = 0; n < ll; n++) {
			ThreeDeeDisc dot = dots.get(n);
			// Every dot gets the same coordinate along the given axis, which moves the whole set
			// off the plane its path was laid in.
			dot.anchorPoint.setCoord(axis, offset);
		}
	}
	public void setSideFlip(int i) {
		int ll = dots.getLength();
		for (int n = 0; n < ll; n++) {
			ThreeDeeDisc dot = dots.get(n);
			dot.sideFlip = i;
		}
	}
	/**
	 * Only the first dot is consulted.
	 */
	public int sideCheck() {
		ThreeDeeDisc dot = dots.get(0);
		return dot.getSideCheck();
	}
	public void setOneSided(boolean boo) {
		// The flag is copied onto the dots that exist now, so dots added later keep their own
		// setting.
		_oneSided = boo;
		int ll = dots.getLength();
		for (int n = 0; n < ll; n++) {
			ThreeDeeDisc dot = dots.get(n);
			dot.oneSided = boo;
		}
	}
	
	public void setColors(int colrA, int colrB) {
		int ll = dots.getLength();
		for (int n = 0; n < ll; n++) {
			ThreeDeeDisc dot = dots.get(n);
			dot.setColors(colrA, colrB);
		}
	}
}
