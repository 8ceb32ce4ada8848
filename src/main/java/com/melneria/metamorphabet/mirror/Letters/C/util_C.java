/*
 * Static helpers that reshape and recolor a C letter's 3D geometry: pulling its back face into a
 * cone, moving labeled rim points onto siren radii, tinting inner side shapes, and setting up a
 * back shape. They write straight into the letter's own point and shape objects.
 */
package com.melneria.metamorphabet.mirror.Letters.C;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSection;

public class util_C {
	public static void blendLetterPointsToCone(DisplayLetter letter, double tipExtFactor, double tipScl) {
		// Blends from 1 at tipExtFactor 0 to tipScl at 1; e.g. tipScl 0.2 with factor 0.5 gives
		// 0.6.
		double modTipScl = tipScl * tipExtFactor + (1 - tipExtFactor);
		CustomArray<DisplayLetterSection> sections = letter.getSections();
		int sectionCount = sections.getLength();
		for (int s = 0; s < sectionCount; s++) {
			DisplayLetterSection section = sections.get(s);
			ThreeDeePointSet backPts = section.getBackPoints();
			ThreeDeePointSet frontPts = section.getFrontPoints();
			// Back points are paired with front points by index, using the front count.
			int ll = frontPts.getLength();
			for (int n = 0; n < ll; n++) {
				ThreeDeePoint frontPt = frontPts.get(n);
				ThreeDeePoint backPt = backPts.get(n);
				backPt.x = frontPt.x * modTipScl;
				backPt.z = frontPt.z * modTipScl;
				// Back y is front y times (1 - 2·factor): unchanged at 0, flattened to 0 at 0.5,
				// mirrored at 1.
				backPt.y = frontPt.y - frontPt.y * 2 * tipExtFactor;
			}
		}
	}
	public static void blendLetterFormToSiren(DisplayLetter letter, double prog, double sirenOuterR, double sirenInnerR) {
		DisplayLetterSection topSection = letter.getSection("top");
		DisplayLetterSection bottomSection = letter.getSection("bottom");
		// Outer and inner rims are each gathered as two label-bounded runs, one from each section.
		CustomArray<ThreeDeePoint> outerPointsA = topSection.getFrontPointsBetweenLabels("splitOuter", "outerJoinTop", true);
		CustomArray<ThreeDeePoint> outerPointsB = bottomSection.getFrontPointsBetweenLabels("outerJoinBottom", "splitOuter", true);
		CustomArray<ThreeDeePoint> innerPointsA = topSection.getFrontPointsBetweenLabels("innerJoinTop", "splitInner", true);
		CustomArray<ThreeDeePoint> innerPointsB = bottomSection.getFrontPointsBetweenLabels("splitInner", "innerJoinBottom", true);
		shiftPointsTowardsRadius(outerPointsA, sirenOuterR, prog);
		shiftPointsTowardsRadius(outerPointsB, sirenOuterR, prog);
		shiftPointsTowardsRadius(innerPointsA, sirenInnerR, prog);
		shiftPointsTowardsRadius(innerPointsB, sirenInnerR, prog);
	}
	private static void shiftPointsTowardsRadius(CustomArray<ThreeDeePoint> pts, double r, double frac) {
		int ptCount = pts.getLength();
		for (int p = 0; p < ptCount; p++) {
			ThreeDeePoint pt = pts.get(p);
			// Radius in the x-z plane about the y axis; y is left unchanged.
			double iR = Globals.pyt(pt.x, pt.z);
			double currR = iR * (1 - frac) + r * frac;
			// Scale from the current radius toward r, e.g. radius 10, r 20, frac 0.25 gives 12.5
			// and scale 1.25.
			double shiftAmt = currR / iR;
			pt.x *= shiftAmt;
			pt.z *= shiftAmt;
		}
	}

	public static void tintInnerSides(DisplayLetter letter, double frac, int sideColr, int innerColr) {
		CustomArray<ThreeDeeLooseShape> sides = (new CustomArray<ThreeDeeLooseShape>()).concat(
			letter.getSection("top").getSideShapesBetweenPointsByLabel("innerJoinTop", "splitInner"),
			letter.getSection("bottom").getSideShapesBetweenPointsByLabel("splitInner", "innerJoinBottom")
		);
		// One blended color is computed and applied to every inner side shape of both sections.
		int innerFadeColor = ColorTools.blend(sideColr, innerColr, frac);
		int sideCount = sides.getLength();
		for (int s = 0; s < sideCount; s++) {
			ThreeDeeLooseShape side = sides.get(s);
			side.setColor(innerFadeColor);
		}
	}

	public static void configLetterDisplay(DisplayLetter letter, int backColr) {
		letter.knockoutSide("top", 5);
		letter.knockoutSide("bottom", 0);
		letter.createBackShape();
		letter.setBackColor(backColr);
	}
}
