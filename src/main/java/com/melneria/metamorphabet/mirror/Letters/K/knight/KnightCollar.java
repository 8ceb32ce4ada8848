/*
 * Builds a closed band around the anchor from two elliptical rings of points, one at height zTop
 * and one at zBtm, joined by four-cornered sides. It draws the band split between two containers
 * by depth. initializeKnightCollar creates the rings and the sides once. customRender must then
 * run each frame: it locates every ring point through the transform, then draws the sides that
 * share those points. setColors recolors the sides in the same alternating pattern the initializer
 * used.
 */
package com.melneria.metamorphabet.mirror.Letters.K.knight;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class KnightCollar extends ThreeDeePart
{
	/**
	 * Number of points in each ring and also the number of sides, so changing it changes both
	 * loops in the initializer together.
	 */
	static int numSegs = 32;
	CustomArray<ThreeDeeLooseShape> _sides;
	CustomArray<ThreeDeePoint> _topPoints;
	CustomArray<ThreeDeePoint> _btmPoints;

	Shape _containerFore;
	Shape _containerAft;

	public KnightCollar()
	{
		// dummy constructor //
		}
	/**
	 * The initializer runs here only when the instance is exactly this class; a subclass must call
	 * initializeKnightCollar itself, and the no-argument constructor leaves every field null.
	 */
	public KnightCollar(ThreeDeePoint aPoint, Shape containerFore, Shape containerAft, double zTop, double zBtm, CGPoint radsTop, CGPoint radsBtm)
	{
		if (getClass() == KnightCollar.class) {
			initializeKnightCollar(aPoint, containerFore, containerAft, zTop, zBtm, radsTop, radsBtm);
		}
	}

	protected void initializeKnightCollar(ThreeDeePoint aPoint, Shape containerFore, Shape containerAft, double zTop, double zBtm, CGPoint radsTop, CGPoint radsBtm)
	{
		super.initializeThreeDeePart(aPoint);

		_containerFore = containerFore;
		_containerAft = containerAft;

		_topPoints = new CustomArray<ThreeDeePoint>();
		_btmPoints = new CustomArray<ThreeDeePoint>();
		_sides = new CustomArray<ThreeDeeLooseShape>();

		int n;
		for (n = 0; n < numSegs; n++) {
			// Each point steps an equal angle round the ellipse: with 32 segments, n = 8 gives
			// frac 0.25 and zAng = PI/2, so sin is 1, cos is 0 and the point lies at (rads.x, 0),
			// while n = 0 lies at (0, rads.y).
			double frac = (double)n / numSegs;
			double zAng = Math.PI * 2 * frac;
			CGPoint topCirclePt = Point2d.getTempPoint(radsTop.x * Math.sin(zAng), radsTop.y * Math.cos(zAng));
			CGPoint btmCirclePt = Point2d.getTempPoint(radsBtm.x * Math.sin(zAng), radsBtm.y * Math.cos(zAng));
			// The temp point's coordinates are read here into new ThreeDeePoints tied to
			// anchorPoint, which hold the ring positions from then on.
			ThreeDeePoint topPt = new ThreeDeePoint(anchorPoint,topCirclePt.x, topCirclePt.y, zTop);
			ThreeDeePoint btmPt = new ThreeDeePoint(anchorPoint,btmCirclePt.x, btmCirclePt.y, zBtm);
			_topPoints.push(topPt);
			_btmPoints.push(btmPt);
			}
		for (n = 0; n < numSegs; n++) {
			// The modulo closes the ring: the last side, n = 31, joins back to point 0.
			int next = (n + 1) % numSegs;
			// Corners run bottom n, top n, top next, bottom next, so each side's outline goes
			// round without crossing itself.
			CustomArray<ThreeDeePoint> pts = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {_btmPoints.get(n),_topPoints.get(n),_topPoints.get(next),_btmPoints.get(next)});
			ThreeDeeLooseShape side = new ThreeDeeLooseShape(pts);
			// Even and odd sides get different color pairs, so neighbouring sides alternate until
			// setColors replaces them.
			side.setColors(n % 2 == 0 ? 0x333333 : 0xffffff,n % 2 == 0 ? 0x000000 : 0x999999);
			_sides.push(side);
			}

		}
	public void customRender(ThreeDeeTransform trans)
	{
		// All ring points are located before any side is drawn, because the sides were built from
		// these same shared points.
		int topCount = _topPoints.getLength();
		for (int k = 0; k < topCount; k++) {
			ThreeDeePoint pt = _topPoints.get(k);
			pt.customLocate(trans);
			}
		int btmCount = _btmPoints.getLength();
		for (int k = 0; k < btmCount; k++) {
			ThreeDeePoint pt = _btmPoints.get(k);
			pt.customLocate(trans);
			}

		int sideCount = _sides.getLength();
		for (int k = 0; k < sideCount; k++) {
			ThreeDeeLooseShape side = _sides.get(k);

			int sc;
			// A side deeper than the anchor goes to the fore container; anything else, including
			// an equal depth, goes to the aft one. This method does not clear either container's
			// graphics.
			if (side.getDepth() > anchorPoint.depth) {
				sc = 1;
				} else {
				sc = -1;
				}

			if (sc == -1) {
				side.setDrawTarget(_containerAft.graphics);
				} else if (sc == 1) {
				side.setDrawTarget(_containerFore.graphics);
				}
			side.drawShape(false);
			}

		}

	/**
	 * Even-indexed sides take outerColrA and odd ones outerColrB, matching the initializer's
	 * alternation, and every side gets innerColr as its second color; the counter i always equals
	 * k.
	 */
	public void setColors(int outerColrA, int outerColrB, int innerColr)
	{
		int i = 0;
		int sideCount = _sides.getLength();
		for (int k = 0; k < sideCount; k++) {
			ThreeDeeLooseShape side = _sides.get(k);
			side.setColors(i % 2 == 0 ? outerColrA : outerColrB, innerColr);
			i++;
			}
		}
	}
