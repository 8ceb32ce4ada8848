/*
 * Builds a ring of seven same-coloured circles around an anchor point and animates them as a
 * splash. setSplashProg, called once per frame with a progress from 0 to 1, moves each circle from
 * the centre out to its ring position, shrinks all the radii together and adds a separate vertical
 * hop to each circle, driven by its own velocity and a constant pull. updateRender then locates
 * and draws each circle with the given transform.
 */
package com.melneria.metamorphabet.mirror.Letters.U;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;

public class TearDropSplash extends ThreeDeePart
{
	CustomArray<ThreeDeeCircle> balls;
	
	private double _angOffset,_initR;
	private int numBalls;
	private FloatArray bounceZs,bounceVels;

	


	public TearDropSplash ()
	{
	}


	public TearDropSplash (ThreeDeePoint aPt, double initR, int colr)
	{
		if (getClass () == TearDropSplash.class) {
			initializeTearDropSplash (aPt, initR, colr);
		}
	}

	protected void initializeTearDropSplash (ThreeDeePoint aPt, double initR, int colr)
	{
		super.initializeThreeDeePart (aPt);
		numBalls = 7;
		_initR = initR * 0.8;
		bounceZs = new FloatArray ();
		bounceVels = new FloatArray ();
		balls = new CustomArray<ThreeDeeCircle> ();
		_angOffset = Math.random () * Math.PI;
		double splashDist = 100;
		for (int n = 0; n < numBalls; n++) {
			ThreeDeeCircle ball = new ThreeDeeCircle (anchorPoint, _initR);
			// The double cast stops n / numBalls from being integer division, which would put
			// every ball at angle 0. With seven balls the circles sit 2π/7 apart, all turned by
			// the same random offset.
			double ang = ((double)n / numBalls) * Math.PI * 2 + _angOffset;
			ball.setColor (colr);
			ball.setCoords (Math.cos (ang) * splashDist, Math.sin (ang) * splashDist, 0); 
			ball.fuseInitCoords ();
			balls.push (ball);
			addPart (ball);
			bounceZs.set (n, _initR); // note that _initR has been scaled down here
			bounceVels.set (n, 1.5 + Math.random () * 0.75);
		}
	}

	public void initSplash (Point3d pos)
	{
		
	}

	public void setSplashProg (double prog)
	{
		double newR = _initR * (1 - Curves.easeOut (prog));
		for (int n = 0; n < numBalls; n++) {
			// Velocity and height change once per call, not per unit of progress. A ball starting
			// at velocity 1.5 loses 0.125 per call, so it peaks after 12 calls, having risen 8.25,
			// and then falls.
			bounceVels.set (n, bounceVels.get (n) + (-0.125));
			bounceZs.set (n, bounceZs.get (n) + bounceVels.get (n));
			ThreeDeeCircle ball = balls.get (n);
			ball.r = newR;
			// The ball's initial coordinates (ix, iy, iz) are scaled by prog, so at 0 every ball
			// sits on the anchor and at 1 on its ring position 100 away.
			ball.setAX (ball.anchorPoint.ix * prog);
			ball.setAY (ball.anchorPoint.iy * prog);
			ball.setAZ (ball.anchorPoint.iz * prog + bounceZs.get (n));
		}
	}

	public void updateRender (ThreeDeeTransform trans)
	{
		int ballCount = balls.getLength ();
		for (int i = 0; i < ballCount; i++) {
			ThreeDeeCircle ball = balls.get (i);
			ball.customLocate (trans);
			ball.customRender (trans);
		}
	}
}
