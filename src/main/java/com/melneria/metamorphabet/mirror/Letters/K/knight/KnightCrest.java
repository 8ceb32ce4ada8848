/*
 * Builds a crest as an open arc of four-cornered sides standing on an elliptical base in the
 * anchor's x-z plane. Its top edge can be pushed out by a bezier height profile.
 * initializeKnightCrest lays out matching base and top points between initAng and endAng, and
 * updateHeight moves the top points. customRender locates every point through the transform,
 * clears both clip shapes and redraws each side into the fore or aft one by depth. setColors
 * alternates two colors along the arc.
 */
package com.melneria.metamorphabet.mirror.Letters.K.knight;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class KnightCrest extends ThreeDeePart
{
	/**
	 * Number of sides along the arc; the point loops run to numSegs inclusive, so each row holds
	 * numSegs + 1 points.
	 */
	static int numSegs = 32;
	CustomArray<ThreeDeeLooseShape> _sides;
	CustomArray<ThreeDeePoint> _topPoints;
	CustomArray<ThreeDeePoint> _basePoints;
	BezierPath _crestHeight;
	FloatArray _angleRange;

	Shape _foreClip;
	Shape _aftClip;


	public KnightCrest()
	{
		// dummy constructor //
		}

	public KnightCrest(ThreeDeePoint aPt, BezierPath crestHeight, Shape foreClip, Shape aftClip, double radH, double radV, double initAng, double endAng)
	{
		if (getClass() == KnightCrest.class) {
			initializeKnightCrest(aPt, crestHeight, foreClip, aftClip, radH, radV, initAng, endAng);
		}
	}

	protected void initializeKnightCrest(ThreeDeePoint aPt, BezierPath crestHeight, Shape foreClip, Shape aftClip, double radH, double radV, double initAng, double endAng)
	{
		super.initializeThreeDeePart(aPt);

		_crestHeight = crestHeight;
		// Stores the angle range so updateHeight can recompute the same angles the initializer
		// used.
		_angleRange = new FloatArray(initAng,endAng);

		_foreClip = foreClip;
		_aftClip = aftClip;

		_basePoints = new CustomArray<ThreeDeePoint>();
		_topPoints = new CustomArray<ThreeDeePoint>();
		_sides = new CustomArray<ThreeDeeLooseShape>();

		int n;
		for (n = 0; n <= numSegs; n++) {
			// The arc is open, with n = 0 on initAng and n = numSegs on endAng. With 32 segments
			// from 0 to PI, point n = 16 sits at PI/2, giving ix = 0 and iz = radV.
			double ang = (double)n / numSegs * (endAng - initAng) + initAng;
			double ix = Math.cos(ang) * radH;
			double iz = Math.sin(ang) * radV;
			ThreeDeePoint basePt = new ThreeDeePoint(anchorPoint,ix, 0, iz);
			_basePoints.push(basePt);
			// Each top point is built from its base point; updateHeight later overwrites its x and
			// z.
			ThreeDeePoint topPt = new ThreeDeePoint(basePt);
			_topPoints.push(topPt);
			}

		for (n = 0; n < numSegs; n++) {
			// No wrap-around is used because the arc does not close, so the last side joins points
			// numSegs - 1 and numSegs.
			int next = n + 1;
			CustomArray<ThreeDeePoint> pts = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {_basePoints.get(n),_basePoints.get(next),_topPoints.get(next),_topPoints.get(n)});
			ThreeDeeLooseShape side = new ThreeDeeLooseShape(pts);
			_sides.push(side);
			}

		}

	public void updateHeight(double val)
	{
		for (int n = 0; n <= numSegs; n++) {
			double ang = (double)n  / numSegs * (_angleRange.get(1) - _angleRange.get(0)) + _angleRange.get(0);

			ThreeDeePoint topPt = _topPoints.get(n);
			// The profile is sampled at the point's place along the arc and scaled by val. At n =
			// 16 of 32 the fraction is 0.5, so the offset is the bezier's y at 0.5 times val. A
			// val of 0 puts every top point at x = 0, z = 0, and y is never touched here.
			double extLocal = _crestHeight.getYForXFrac((double)n  / numSegs) * val;
			double dx = Math.cos(ang) * extLocal;
			double dz = Math.sin(ang) * extLocal;
			topPt.x = dx;
			topPt.z = dz;
			}
		}

	public void setColors(int colrA, int colrB)
	{
		int i = 0;
		int sideCount = _sides.getLength();
		for (int k = 0; k < sideCount; k++) {
			ThreeDeeLooseShape side = _sides.get(k);
			// Even sides take colrA and odd sides colrB; i always equals k.
			side.setColor(i % 2 == 0 ? colrA : colrB);
			i++;
			}
		}

	public void customRender(ThreeDeeTransform trans)
	{
		int baseCount = _basePoints.getLength();
		for (int k = 0; k < baseCount; k ++) {
			ThreeDeePoint pt = _basePoints.get(k);
			pt.customLocate(trans);
			}
		int topCount = _topPoints.getLength();
		for (int k = 0; k < topCount; k ++) {
			ThreeDeePoint pt = _topPoints.get(k);
			pt.customLocate(trans);
			}

		// Both clip shapes are cleared on every call before any side is drawn, so they hold only
		// this pass's sides.
		Graphics gF = _foreClip.graphics;
		gF.clear();
		Graphics gA = _aftClip.graphics;
		gA.clear();

		int sideCount = _sides.getLength();
		for (int k = 0; k < sideCount; k++) {
			ThreeDeeLooseShape side = _sides.get(k);
			// Sides deeper than the anchor go to the fore clip, and equal or shallower ones go to
			// the aft clip.
			if (side.getDepth() > anchorPoint.depth) {
				side.setDrawTarget(_foreClip.graphics);
				} else {
				side.setDrawTarget(_aftClip.graphics);
				}
			side.drawShape(false);
			}

		}

}
