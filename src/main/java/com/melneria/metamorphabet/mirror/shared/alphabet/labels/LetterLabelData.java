/*
 * Carries a label's text, point size and per-letter spacing together with a position inherited
 * from Vector2d.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.labels;

import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.mirror.util.Vector2d;

public class LetterLabelData extends Vector2d {
	
	public String text;
	public int size;
	
	public FloatArray spacing;

	protected void initializeLetterLabelData(String lblText, double ix, double iy, int pointSize, FloatArray spacingArr) {
		super.initializeVector2d(ix, iy);
		text = lblText;
		spacing = spacingArr;
		size = pointSize;
	}
	
	public LetterLabelData (String lblText, double ix, double iy, int pointSize, FloatArray spacingArr) {
		// Subclasses skip this initialization and are left with null text and spacing and zero
		// size until initializeLetterLabelData runs.
		if (this.getClass() != LetterLabelData.class) {
			return;
		}
		initializeLetterLabelData(lblText, ix, iy, pointSize, spacingArr);
	}
	
	public LetterLabelData() { }
	
	/**
	 * The array is kept by reference, so later changes to it show through this label data.
	 */
	public void setSpacing(FloatArray spacingArr) {
		spacing = spacingArr;
	}
	
}
