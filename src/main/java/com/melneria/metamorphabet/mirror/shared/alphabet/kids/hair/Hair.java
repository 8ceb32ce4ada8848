/*
 * Base for hair styles: a subclass fills three lists, of parts, foreground clips and background
 * clips, during initialization. A head reads those lists to attach and detach the pieces.
 * setColors paints every object in all three lists with the hair color.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class Hair extends ThreeDeePart {

	double _scl;
	protected int _hairColor;
	protected double _headR;
	protected CustomArray<DisplayObject> _parts;
	protected CustomArray<DisplayObject> _bgClips;
	protected CustomArray<DisplayObject> _fgClips;

	public Hair() { }

	public Hair(ThreeDeePoint aPoint, double headR, double hairR, double scl) {
		super();
		// Initializes only for the exact class, leaving subclasses to call initializeHair from
		// their own initializers.
		if (getClass() == Hair.class) {
			initializeHair(aPoint, headR, hairR, scl);
		}
	}

	protected void initializeHair(ThreeDeePoint aPoint, double headR, double hairR, double scl) {
		super.initializeThreeDeePart(aPoint);
		_headR = headR;
		_scl = scl;
		_parts = new CustomArray<DisplayObject>();
		_fgClips = new CustomArray<DisplayObject>();
		_bgClips = new CustomArray<DisplayObject>();
	}

	protected double getDrawScale(double hairScl) {
		// A hairScl of 0.4 gives 10, while 0.5 or more gives 1.
		return (hairScl < 0.5) ? 10 : 1;  // larger scale for very small head
	}

	/**
	 * Empty here; styles override it to animate their pieces each frame.
	 */
	public void customRender(ThreeDeeTransform trans) {

	}

	public void setColors(int hairColr, int skinColr) {
		int partCount = _parts.getLength();
		for (int i = 0; i < partCount; i++) {
			DisplayObject part = _parts.get(i);
			Globals.setObjectColor(part, hairColr);
		}
		int fgCount = _fgClips.getLength();
		for (int i = 0; i < fgCount; i++) {
			DisplayObject part = _fgClips.get(i);
			Globals.setObjectColor(part, hairColr);
		}
		int bgCount = _bgClips.getLength();
		for (int i = 0; i < bgCount; i++) {
			DisplayObject part = _bgClips.get(i);
			Globals.setObjectColor(part, hairColr);
		}
		_hairColor = hairColr;
	}

	public CustomArray<DisplayObject> getParts() {
		return _parts;
	}

	public CustomArray<DisplayObject> getBgClips() {
		return _bgClips;
	}

	public CustomArray<DisplayObject> getFgClips() {
		return _fgClips;
	}

}
