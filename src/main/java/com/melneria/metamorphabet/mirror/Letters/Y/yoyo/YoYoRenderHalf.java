/*
 * Renders one half of the yo-yo as a stack of 12 discs. Their offsets and radii come from the
 * upper half of the form path's fraction range, and a YoYoDecorations ring sits in front as a
 * foreground clip. customRenderWithSpin renders the stack, then shows and renders the decorations
 * with an extra X rotation by the spin, but only when the disc at index numSegs reports side 1.
 */
package com.melneria.metamorphabet.mirror.Letters.Y.yoyo;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeDiscLinearStack;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class YoYoRenderHalf extends ThreeDeeDiscLinearStack
{

	private static final int NUM_DISCS = 12;
	private YoYoDecorations _decorations;

	public YoYoRenderHalf()
	{
		return;
	}

	public YoYoRenderHalf(ThreeDeePoint aPt, BezierPath yoyoFormPath, int innerColr, int outerColr, int decorationColr)
	{
		if (getClass() == YoYoRenderHalf.class)
		{
			initializeYoYoRenderHalf(aPt, yoyoFormPath, innerColr, outerColr, decorationColr);
		}
	}

	protected void initializeYoYoRenderHalf(ThreeDeePoint aPt, BezierPath yoyoFormPath, int innerColr, int outerColr,
			int decorationColr)
	{
		super.initializeThreeDeeDiscLinearStack(aPt, NUM_DISCS);

		for (int n = 0; n < NUM_DISCS; n++)
		{
			ThreeDeeDisc disc = this.getDisc(n);
			// (n+1)/12 runs from 1/12 to 1. After easing, it is halved and offset by 0.5, so eased
			// values between 0 and 1 sample past the path's midpoint.
			CGPoint edgePt = yoyoFormPath.getPointAtFrac(0.5 + (Curves.easeOut((n + 1) / (double) NUM_DISCS) * 0.5));

			// The path's y becomes the offset along the axis and its x becomes the radius,
			// matching how YoYoRender derives the axle length and rad.
			disc.setAX(edgePt.y);
			disc.r = edgePt.x;
		}
		this.showAllDiscs();

		this.setColors(outerColr, outerColr, innerColr);

		_decorations = new YoYoDecorations(this.anchorPoint, yoyoFormPath, decorationColr);
		this.addFgClip(_decorations);
		return;
	}

	/**
	 * YoYoRender uses this point to depth-sort the half among its parts.
	 */
	public ThreeDeePoint getDepthPoint()
	{
		return this.getDisc(0).anchorPoint;
	}

	public void customRenderWithSpin(ThreeDeeTransform trans, double spin)
	{
		super.customRender(trans);
		Globals.tempThreeDeeTransform.matchTransform(trans);
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteX(spin));

		ThreeDeeDisc lastDisc = this.getDisc(this.numSegs);
		int side = lastDisc.getSideCheck();
		if (side == 1)
		{
			_decorations.setVisible(true);
			// The ring is located with the unspun transform but rendered with the spun copy, so
			// its dots turn with the spin.
			_decorations.customLocate(trans);
			_decorations.customRender(Globals.tempThreeDeeTransform);
		} else
		{
			_decorations.setVisible(false);
		}
	}
}
