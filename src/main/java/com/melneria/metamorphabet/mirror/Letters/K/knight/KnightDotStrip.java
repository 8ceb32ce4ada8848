/*
 * Places a row of one-sided discs along a quarter circle of radius headRad around the anchor and
 * renders them each frame. initializeKnightDotStrip creates the discs once, customRender locates
 * and renders each one in turn, and setColor gives all of them one color.
 */
package com.melneria.metamorphabet.mirror.Letters.K.knight;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class KnightDotStrip extends ThreeDeePart
{
	/**
	 * Dot count; the spacing divides by numDots - 1, so a count of 1 would give 0 / 0 and a NaN
	 * angle.
	 */
	static int numDots = 16;
	CustomArray<ThreeDeeDisc> dots;

	public KnightDotStrip()
	{
		// dummy constructor //
		}

	public KnightDotStrip(ThreeDeePoint aPoint, double dotRad, double headRad)
	{
		if (getClass() == KnightDotStrip.class) {
			initializeKnightDotStrip(aPoint, dotRad, headRad);
		}
	}

	protected void initializeKnightDotStrip(ThreeDeePoint aPoint, double dotRad, double headRad)
	{
		super.initializeThreeDeePart(aPoint);

		dots = new CustomArray<ThreeDeeDisc>();

		for (int n = 0; n < numDots; n++) {
			// Dividing by numDots - 1 puts the first and last dots on the ends of the quarter
			// circle. n = 0 gives ang 0 and position (0, -headRad); n = 15 gives ang PI/2 and
			// position (-headRad, 0).
			double frac = (double)n / (numDots - 1);
			double ang = Math.PI / 2 * frac;
			CGPoint pos = Point2d.getTempPoint(-headRad * Math.sin(ang), -headRad * Math.cos(ang));
			// Each disc's facing vector is (sin, cos, 0), the exact opposite of its offset from
			// the anchor.
			ThreeDeeDisc dot = new ThreeDeeDisc(anchorPoint,dotRad,new Vector3D(Math.sin(ang),Math.cos(ang),0));
			dot.setAX(pos.x);
			dot.setAY(pos.y);
			dot.oneSided = true;
			dots.push(dot);
			addFgClip(dot);
			}

		}

	@Override
	public void setColor(int colr)
	{
		int dotCount = dots.getLength();
		for (int k = 0; k < dotCount; k++) {
			ThreeDeeDisc dot = dots.get(k);
			dot.setColor(colr);
			}

		}

	public void customRender(ThreeDeeTransform trans)
	{
		int dotCount = dots.getLength();
		for (int k = 0; k < dotCount; k++) {
			ThreeDeeDisc dot = dots.get(k);
			// Each disc is located through the transform before it renders, so it draws at this
			// frame's position.
			dot.customLocate(trans);
			dot.customRender(trans);
			}

		}

}
