/*
 * Computes a shadow offset from an object's horizontal position on the stage.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.core;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;

public class StageObjectUtil
{

	public StageObjectUtil()
	{
		if (getClass() == StageObjectUtil.class)
		{
			this.initializeStageObjectUtil();
		}
	}

	protected void initializeStageObjectUtil()
	{

	}

	public static CGPoint getShadowOffset(double x, double y)
	{
		// The horizontal offset runs linearly from 4 at x = 0, through 0 at mid-stage, to -4 at x
		// = width; the vertical offset is fixed at 1.5.
		double rightL = -4 * (x - FrameBounds.width / 2) / (FrameBounds.width / 2);
		return Point2d.getTempPoint(rightL, 1.5);
	}

}
