/*
 * Sets up and animates two rounds of elephant teeth inside the letter's mouth. Initialization
 * moves the main section's side shapes between indices 1 and 4 from the letter's parts into its
 * background clips. It then builds one round at index 3 and one at index 1, both using the
 * palette's "aft" colour. grow starts both rounds' auto-growth once, and after that step steps,
 * locates and renders each round against the current letter shape every frame.
 */
package com.melneria.metamorphabet.mirror.Letters.E.elephant;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.E.elephant.parts.ElephantTeethRound;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class TeethManager {
	
	private CustomArray< ElephantTeethRound> teeth;
	public boolean isRunning;
	
	public TeethManager() {}
	public TeethManager(ThreeDeePoint aPt, DisplayLetter letter, DepthContainer foreLayer, Palette pal) 		{
		if (getClass() == TeethManager.class) {
			this.initializeTeethManager(aPt, letter, foreLayer, pal);
		}
	}
	protected void initializeTeethManager(ThreeDeePoint aPt, DisplayLetter letter, DepthContainer foreLayer, Palette pal) 		{
		int fadeColor = pal.getColor("aft");
		int indxTop = 1;
		int indxBtm = 3;
		// These mouth side shapes are removed as parts and added back as background clips, so they
		// sit behind.
		CustomArray<ThreeDeeLooseShape> mouthShapes = letter.getSection("main").getSideShapesBetweenPointsByIndex(indxTop, 4);
		int mouthShapeCount = mouthShapes.getLength();
		for (int mouthShapeIndex = 0; mouthShapeIndex < mouthShapeCount; mouthShapeIndex++) {
			ThreeDeeLooseShape shape = mouthShapes.get(mouthShapeIndex);
			letter.removePart(shape);
			letter.addBgClip(shape);
		}
		// The two rounds differ in their boolean flags, their index (bottom 3, top 1) and their
		// final value (30 or 10).
		this.teeth = new CustomArray<ElephantTeethRound>(new ElephantTeethRound[] {new ElephantTeethRound(aPt, letter, foreLayer, false, indxBtm, true, fadeColor, 30), new ElephantTeethRound(aPt, letter, foreLayer, true, indxTop, false, fadeColor, 10)});
	}
	public void step(BezierPath currLetterShape, ThreeDeeTransform trans) 		{
		// Nothing moves until grow has set isRunning.
		if (this.isRunning) {
			int toothSetCount = this.teeth.getLength();
			for (int toothSetIndex = 0; toothSetIndex < toothSetCount; toothSetIndex++) {
				ElephantTeethRound toothSet = this.teeth.get(toothSetIndex);
				toothSet.step();
				toothSet.customLocate(trans);
				toothSet.updateRender(currLetterShape, trans);
			}
		}
	}
	public void grow(double introLength) 		{
		// The guard makes repeat calls do nothing, so growth is not restarted.
		if (!this.isRunning) {
			this.isRunning = true;
			int toothSetCount = this.teeth.getLength();
			for (int toothSetIndex = 0; toothSetIndex < toothSetCount; toothSetIndex++) {
				ElephantTeethRound toothSet = this.teeth.get(toothSetIndex);
				toothSet.setAutoGrowthLength(introLength);
			}
		}
	}
	
	
	
}
