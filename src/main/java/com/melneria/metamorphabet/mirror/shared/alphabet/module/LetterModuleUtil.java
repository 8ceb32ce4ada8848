/*
 * Builds a letter section from a Bezier path and hands its shapes to a depth container: every side
 * shape becomes a part and the front shape a foreground clip, and the section itself is returned
 * to the caller.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.module;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSection;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class LetterModuleUtil  {
	public LetterModuleUtil() {
		if (getClass() == LetterModuleUtil.class) {
			initializeLetterModuleUtil();
		}
	}

	protected void initializeLetterModuleUtil() {
	}

	public static DisplayLetterSection makeStandaloneLetterDisplaySection(DepthContainer container,ThreeDeePoint anchorPt,BezierPath path,int faceColr,int sideColr,double thickness) {
		// The section is created with path.totalDistroPoints() and then built and arranged from
		// that same path, in that order.
		DisplayLetterSection letterSection = new DisplayLetterSection(anchorPt,path.totalDistroPoints());
		letterSection.buildFromPath(path);
		letterSection.arrangePoints(path);              //get sides to show at right positions
		letterSection.setThickness(thickness);
		letterSection.setFaceColor(faceColr);
		letterSection.setSideColor(sideColr);
		// Sides are collected only after thickness and both colors are set, and all of them are
		// added before the front clip.
		CustomArray<ThreeDeeLooseShape> sides = letterSection.getSides();
		int sideCount = sides.getLength();
		for (int n = 0; n < sideCount; n++) {
			ThreeDeeLooseShape side = sides.get(n);
			container.addPart(side);
		}
		container.addFgClip(letterSection.getFrontShape());
		return letterSection;
	}
}
