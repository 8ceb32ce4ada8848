/*
 * Nose part made from two bezier shapes, the base and its shine, each with its own animation data
 * and colour, on the shared "nose" source.
 */
package com.melneria.metamorphabet.mirror.Letters.U.face;

import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class U_Nose extends U_BezierPart
{
	public U_Nose() {}
	public U_Nose(ThreeDeePoint aPt, int colr, int shineColr) {
		if (getClass() == U_Nose.class)	{
			initializeU_Nose(aPt, colr, shineColr);
		}
	}
	protected void initializeU_Nose(ThreeDeePoint aPt, int colr, int shineColr)	{
		super.initializeU_BezierPart(aPt);
		setShape("nose", "noseAnim", "nose", colr, 1, 1);
		setShape("noseShine", "noseShineAnim", "nose", shineColr, 1, 1);
	}
	/**
	 * Reports 0.5 as this part's maximum progress, in place of the U_BezierPart default.
	 */
	@Override protected double getMaxProg()	{
		return 0.5;
	}
}
