/*
 * Wraps a DisplayLetter built from a BezierGroup so it can be drawn as a three-dimensional part.
 * The initializer rotates the letter about Z, adds one section per path keyed by its label, then
 * sets the thickness. updateForm later reshapes those same sections by label, and customRender
 * forces a full redraw each frame.
 */
package com.melneria.metamorphabet.mirror.Letters.Y.yesterday;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class LetterClone extends ThreeDeePart {

	private DisplayLetter _letter;

    public LetterClone() {}

    public LetterClone(ThreeDeePoint aPt, BezierGroup letterForm, double localAng, double thickness) {
        // Runs the initializer only for an exact LetterClone, so a subclass must call
        // initializeLetterClone itself.
        if (getClass() == LetterClone.class) {
            initializeLetterClone(aPt, letterForm, localAng, thickness);
        }
    }

    protected void initializeLetterClone(ThreeDeePoint aPt, BezierGroup letterForm, double localAng, double thickness) {
        super.initializeThreeDeePart(aPt);

		_letter = new DisplayLetter(anchorPoint);
		_letter.setLocalTransform(new ThreeDeeTransform(Globals.roteZ(localAng)));

		CustomArray<BezierPath> paths = letterForm.getPaths();
		int count = paths.getLength();
		for(int i=0; i<count; i++) {
			BezierPath path = paths.get(i);
			// Sections are keyed by path label; updateForm looks them up by these labels, so later
			// groups must use labels that were added here.
			_letter.addSection(path.label, path);
		}
		_letter.setThickness(thickness);
		addFgClip(_letter);
	}
	public void updateColors(int faceColr, int sideColr) {
		_letter.setFaceColor(faceColr);
		_letter.setSideColor(sideColr);
	}

    public void customRender(ThreeDeeTransform trans) {
		// Setting the flag before locating makes every frame a full redraw rather than relying on
		// the letter's own change tracking.
		_letter.totalRedrawFlag = true;
		_letter.customLocate(trans);
		_letter.customRender(trans);
	}
	public void updateForm(BezierGroup group) {
		CustomArray<BezierPath> paths = group.getPaths();
		int count = paths.getLength();
		for(int i=0; i<count; i++) {
			BezierPath path = paths.get(i);
			// Only point positions change here; the set of sections stays fixed from
			// initialization, and forceUpdate afterwards applies the new shape.
			_letter.getSection(path.label).arrangePoints(path);
		}
		_letter.forceUpdate();
	}
}
