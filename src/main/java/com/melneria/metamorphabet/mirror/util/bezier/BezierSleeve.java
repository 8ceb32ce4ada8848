/*
 * Draws a filled ribbon around a Bezier spine whose half-width can change from point to point. On
 * each redraw, preparePoints asks the angle batch for the spine point and angle at each prog. It
 * then pushes each spine point out perpendicular to its angle, once to each side, writing into the
 * two preallocated side arrays in _pts. renderBetweenIndices then traces one side forward and the
 * other side back to outline the fill. The initializing constructor must run first, because it
 * allocates those arrays and the batch.
 */
package com.melneria.metamorphabet.mirror.util.bezier;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;

public class BezierSleeve extends Shape {

	private CustomArray<PointArray> _pts;
	private BezierPath _bezierSpine;
	private int _numPtsPerSide;
	private FloatArray _pointProgArr;
	private FloatArray _widthArr;

	private BezierPointAngleBatch _ptAngleBatch;

	public BezierSleeve() {
	}

	public BezierSleeve(int numPtsPerSide, BezierPath bezierSpine, FloatArray thicknessArr, FloatArray pointProgArr) {
		// The exact-class guard means a subclass's constructor must call initializeBezierSleeve
		// itself, or the fields stay null.
		if (this.getClass() == BezierSleeve.class) {
			initializeBezierSleeve(numPtsPerSide,bezierSpine,thicknessArr,pointProgArr);
		}
	}
	protected void initializeBezierSleeve(int numPtsPerSide, BezierPath bezierSpine, FloatArray thicknessArr, FloatArray pointProgArr) {
		super.initializeShape();
		_numPtsPerSide = numPtsPerSide;
		_bezierSpine = bezierSpine;
		_widthArr = thicknessArr;
		_pointProgArr = pointProgArr;

		_pts = new CustomArray<PointArray>();
		// Two sides: renderBetweenIndices reads slot 0 as the down side and slot 1 as the up side.
		// Points are allocated once here so that preparePoints can overwrite x and y in place.
		for (int p = 0; p < 2; p++) {
			PointArray sidePtArr = new PointArray();
			_pts.set(p, sidePtArr);
			for (int n = 0; n < _numPtsPerSide; n++) {
				sidePtArr.set(n, Point2d.getTempPoint());
			}
		}

		// thicknessArr needs at least numPtsPerSide entries, since preparePoints reads one width
		// per point index.
		_ptAngleBatch = new BezierPointAngleBatch(numPtsPerSide, true);
	}

	public void redraw(int colr) {
		preparePoints();
		graphics.clear();
		graphics.beginFill(colr);
		renderBetweenIndices(0,_numPtsPerSide);
	}

	private void preparePoints() {
		CGPoint offset = Point2d.getTempPoint();

		// The batch must be refreshed before the loop, because getPointAngle(n) returns the values
		// computed by this call.
		_ptAngleBatch.processPointsAndAnglesWithAscendingProgs(_bezierSpine, _pointProgArr);

		for (int n = 0; n < _numPtsPerSide; n++) {

			double w = _widthArr.get(n);
			PointAnglePair pointAng = _ptAngleBatch.getPointAngle(n);
			// The offset (sin a, -cos a)·w is perpendicular to the heading (cos a, sin a); for
			// example, angle 0 with w 5 gives (0, -5), so the two sides sit 5 above and below the
			// spine point.
			offset.x = Math.sin(pointAng.ang) * w;
			offset.y = -w * Math.cos(pointAng.ang);

			// offset the spine point to each side, in opposite directions
			for (int p = 0; p < 2; p++) {
				int dir = Globals.binDir(p);
				PointArray currPtArr = _pts.get(p);
				currPtArr.get(n).x = pointAng.pt.x + offset.x * dir;
				currPtArr.get(n).y = pointAng.pt.y + offset.y * dir;
			}
		}
	}

	public void redrawWithIndexBreaks(int colr, IntArray breakArr) {
		preparePoints();
		graphics.clear();
		
		// Each fill covers lastIndx through indx inclusive, and the next fill starts again at
		// indx, so neighbouring pieces share the break column; with 10 points and breaks [3], the
		// fills cover 0..3 and 3..9.
		int lastIndx = 0;
		int breakLength = breakArr.getLength();
		for (int k = 0; k < breakLength; k++) {
			int indx = breakArr.get(k);
			graphics.beginFill(colr);
			renderBetweenIndices(lastIndx,indx+1);
			lastIndx = indx;
		}
		graphics.beginFill(colr);
		renderBetweenIndices(lastIndx,_numPtsPerSide);
	}

	/**
	 * Moves to up[indxA], runs along the down side from indxA to indxB-1, then comes back along
	 * the up side to indxA, which closes the outline; indxB is exclusive.
	 */
	private void renderBetweenIndices(int indxA, int indxB) {
		Graphics g = graphics;

		PointArray ptsDown = _pts.get(0);
		PointArray ptsUp = _pts.get(1);
		CGPoint pt = ptsUp.get(indxA);
		g.moveTo(pt.x, pt.y);
		int n;
		for (n = indxA; n < indxB; n++) {
			pt = ptsDown.get(n);
			g.lineTo(pt.x, pt.y);
		}
		// The forward loop exits with n == indxB, one past the last drawn point, so it steps back
		// before returning; when indxA == indxB, neither loop draws.
		n--;
		for (; n >= indxA; n--) {
			pt = ptsUp.get(n);
			g.lineTo(pt.x, pt.y);
		}
	}

}
