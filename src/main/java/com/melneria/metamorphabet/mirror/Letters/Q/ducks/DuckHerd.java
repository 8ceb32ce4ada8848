/*
 * Owns a herd of ducks and passes group commands on to each one. All ducks share one anchor point
 * raised to floorZ, and there is one duck per path in the given bezier group. The paths are
 * scaled, mirrored in Y, normalized and sorted by label before each becomes a Duck. The duck at
 * oddDuckIndx gets the "odd" palette and is never tinted. Each frame, step moves every duck along
 * its nav, then updateRender places, draws and optionally tints them. activate and deactivate
 * attach the ducks to a depth container and detach them, and the query methods summarize the state
 * of all ducks.
 */
package com.melneria.metamorphabet.mirror.Letters.Q.ducks;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.FloatPair;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class DuckHerd
{
	CustomArray<DuckNav> _navs;

	private ThreeDeePoint _anchorPoint;
	private CustomArray<Duck> _ducks;

	private boolean _active;
	private Vector3D _centerTarget;

	private boolean _doTinting;
	private FloatPair yRange;
	private int _tintColor;
	private int numDucks;

	public DuckHerd()
	{}

	public DuckHerd(ThreeDeePoint aPt, BezierGroup paths, double scl, double floorZ, Palette pal, boolean doTinting, int oddDuckIndx)
	{
		if (getClass() == DuckHerd.class)
		{
			initializeDuckHerd(aPt, paths, scl, floorZ, pal, doTinting, oddDuckIndx);
		}
	}
	protected void initializeDuckHerd(ThreeDeePoint aPt, BezierGroup paths, double scl, double floorZ, Palette pal, boolean doTinting, int oddDuckIndx)
	{


		_anchorPoint = new ThreeDeePoint(aPt, 0, 0, floorZ);
		_doTinting = doTinting;

		// Scaling and mirroring run before initNormalize, so normalization sees the final
		// geometry.
		paths.scalePoints(3.5);
		paths.scalePointsY( -1);
		paths.initNormalize();
		numDucks = paths.numPaths();

		CustomArray<BezierPath> pathArr;
		Duck duck;

		_tintColor = pal.getColor("tint");


		_ducks = new CustomArray<Duck> ();
		_navs = new CustomArray<DuckNav> ();
		// Starting at (-inf, +inf) lets the first stop point replace both bounds. Afterwards a
		// holds the largest stop y and b the smallest; for stop y values 10, -20 and 5, a is 10
		// and b is -20.
		yRange = new FloatPair(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);

		int n;
		pathArr = paths.getPaths();
		// Sorting fixes which duck gets index n, so oddDuckIndx and the staggered quack delays
		// follow label order.
		pathArr.sortOn("label");
		for (n = 0; n < numDucks; n++)
		{

			BezierPath path = pathArr.get(n);

			// An index outside 0 to numDucks - 1, such as -1, leaves the herd with no odd duck.
			boolean isOdd = ((n == oddDuckIndx));

			// The last argument is true only when the herd has a single duck.
			duck = new Duck(_anchorPoint, scl, path, ((isOdd) ? pal.getPalette("odd") : pal.getPalette("regular")), pal.getColor("shadow"), (numDucks == 1));
			duck.isOdd = isOdd;

			_ducks.push(duck);
			_navs.push(duck.getNav());

			// track the y extent of the stop points, used for tinting
			BezierPathPoint zeroPoint = path.getPointByLabel("stop");
			yRange.a = Globals.max(yRange.a, zeroPoint.y);
			yRange.b = Globals.min(yRange.b, zeroPoint.y);
		}


		_centerTarget = new Vector3D();


	}
	public void gather()
	{
        int n;

		int duckLength = _ducks.getLength();
		Duck duck;
		for (n = 0; n < duckLength; n++)
		{
            duck = _ducks.get(n);
			duck.gather();
		}

	}
	public void disperse()
	{
        int n;

		int duckLength = _ducks.getLength();
		Duck duck;
		for (n = 0; n < duckLength; n++)
		{
            duck = _ducks.get(n);
			duck.disperse();
		}

	}
	/**
	 * Duck n waits 30 + 10n plus up to 5 at random, so duck 0 starts within 30–35 and duck 2
	 * within 50–55, and the ducks answer in label order.
	 */
	public void respondToQuack()
	{
		Duck duck;

		int n;
		for (n = 0; n < numDucks; n++)
		{
			duck = _ducks.get(n);
			duck.promptQuack(30 + 10 * (n) + Math.random() * 5, false);
		}

	}

	public void step(Point3d targetPoint)
	{
        int n;

		int duckLength = _ducks.getLength();
		Duck duck;
		for (n = 0; n < duckLength; n++)
		{
            duck = _ducks.get(n);
            // Every duck receives the whole nav list along with the target point.
            duck.step(_navs, targetPoint);
		}

	}

	public void updateRender(ThreeDeeTransform trans)
	{
        int n;

		// The shared anchor is located once, before any duck is located from it.
		_anchorPoint.locate();
		int duckLength = _ducks.getLength();
		Duck duck;
		for (n = 0; n < duckLength; n++)
		{
            duck = _ducks.get(n);
            duck.customLocate(trans);
			duck.customRender(trans);

			if (_doTinting)
			{
				if (!duck.isOdd)
				{
                    // The duck's y is mapped into the stop-point range and clamped. With b -20, a
                    // 10 and y -5 this gives 15 / 30 = 0.5, which becomes a tint of 0.125; tint
                    // never exceeds 1/4.
                    double tintFactor = Globals.zeroToOne((duck.getAY() - yRange.b) / (yRange.a - yRange.b));
					Globals.setObjectTint(duck, _tintColor, tintFactor / 4);
				}
			}
		}
	}


	public void activate(DepthContainer parent)
	{
        int n;

		_active = true;
		int duckLength = _ducks.getLength();
		Duck duck;
		for (n = 0; n < duckLength; n++)
		{
            duck = _ducks.get(n);
            parent.addPart(duck);
			duck.setTouchActive(true);
		}
	}
	public void deactivate()
	{
        int n;

		_active = false;
		int duckLength = _ducks.getLength();
		Duck duck;
		for (n = 0; n < duckLength; n++)
		{
            duck = _ducks.get(n);
            // This relies on activate having given each duck a parent.
            duck.getParent().removeChild(duck);
			duck.setTouchActive(false);
		}
	}

	/**
	 * An empty herd counts as paused.
	 */
	public boolean isPaused()
	{
        int n;

		int duckLength = _ducks.getLength();
		Duck duck;
		for (n = 0; n < duckLength; n++)
		{
            duck = _ducks.get(n);
            if (!duck.isPaused())
			{
				return false;
			}
		}
		return true;
	}
	public int getNumQuacks()
	{
        int n;

		int rtnVal = 0;
		int duckLength = _ducks.getLength();
		Duck duck;
		for (n = 0; n < duckLength; n++)
		{
            duck = _ducks.get(n);
            rtnVal += duck.numQuacks;
		}
		return rtnVal;
	}

	/**
	 * A nav's progress reaches exactly 1 only when its distance is clamped to the path's total
	 * distance, which is the dispersal target.
	 */
	public boolean allAtEndOfPaths()
	{
        int n;

		int navLength = _navs.getLength();
        DuckNav nav;
		for (n = 0; n < navLength; n++)
		{
            nav = _navs.get(n);
            if (nav.getProg() != 1)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * The value replaces x rather than adding to it, so repeated calls do not build up.
	 */
	public void offsetX(double val)
	{
		_anchorPoint.x = val;
	}

}
