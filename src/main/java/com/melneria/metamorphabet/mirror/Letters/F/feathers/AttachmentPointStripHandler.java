/*
 * Measures a chain of 3D points in their projected 2D form and maps a fraction of the chain's
 * total length to an interpolated point on it. updateSidePointData must run before
 * getPointCoordsAtDistFrac, and again whenever the source points move, or lookups use stale
 * lengths.
 */
package com.melneria.metamorphabet.mirror.Letters.F.feathers;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class AttachmentPointStripHandler {

	private CustomArray<ThreeDeePoint> _sourcePoints;
	private PointArray _sideVPoints;
	private FloatArray _sideDistArr;
	
	private int _numSidePoints;
	
	private double _totalSideDist;
	

	public AttachmentPointStripHandler() {}
	
	public AttachmentPointStripHandler(CustomArray<ThreeDeePoint> pts) {
		if (getClass() == AttachmentPointStripHandler.class) initializeAttachmentPointStripHandler (pts);
		}

	protected void initializeAttachmentPointStripHandler(CustomArray<ThreeDeePoint> pts) {
		_sourcePoints = pts;
		_numSidePoints = pts.getLength();
		_totalSideDist = 0;
		_sideVPoints = new PointArray();
		_sideDistArr = new FloatArray();
		}
	
	
	/**
	 * Re-projects every source point through vPoint, then stores each segment length at the
	 * segment's start index and sums them into _totalSideDist.
	 */
	public void updateSidePointData() {
		_totalSideDist = 0;
		for (int n = 0; n < _numSidePoints; n++) {
			_sideVPoints.set(n, _sourcePoints.get(n).vPoint());
			}
		for (int n = 1; n < _numSidePoints; n++) {
			CGPoint ptA = _sideVPoints.get(n);
			CGPoint ptB = _sideVPoints.get(n - 1);
			double d = Globals.pyt(ptA.x - ptB.x, ptA.y - ptB.y);
			_sideDistArr.set(n - 1, d);
			_totalSideDist += d;
			}
		}
	
	
	/**
	 * Accumulates segment lengths until the sum passes frac times the total, then blends the two
	 * ends of that segment. For example, with lengths 10 and 30 and frac 0.5, dist is 20, the
	 * second segment ends at 40 and rem is (20 - 10) / 30 = 1/3. When the sum never passes dist,
	 * as at frac 1 or a zero total, null is returned.
	 */
	public CGPoint getPointCoordsAtDistFrac(double frac) {
		double dist = _totalSideDist * frac;
		double checkDist = 0;
		CGPoint point = null;
		for (int n = 0; n < _numSidePoints; n++) {
			double d = _sideDistArr.get(n);
			checkDist += d;
			if (checkDist > dist) {
				double rem = (dist - (checkDist - d)) / d;
				point = Point2d.add(Point2d.scale(_sideVPoints.get(n), 1 - rem), 
													   Point2d.scale(_sideVPoints.get(n + 1), rem));
				return point;
				}
			}
		return point;
		}
	
	
	}
