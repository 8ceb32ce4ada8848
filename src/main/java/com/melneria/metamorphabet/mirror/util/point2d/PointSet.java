/*
 * Holds an ordered list of 2D points used as a polyline or closed outline, and offers factories
 * (circle, arc, samples of a Bezier path), in-place transforms, point-wise blending and arithmetic
 * between sets, drawing to Graphics, fraction-based interpolation, and extremum and length
 * queries. Factories first size a set with make and then overwrite the positions, so the count is
 * fixed before any coordinates are written. Most methods change the point objects held in _points
 * directly, and getPoints hands out that same array. Binary operations pair points by index and
 * take their count from the first set. The distribution fields are set only by
 * setPointDistroAndOffset and are read by copy and the index-mapping methods.
 */
package com.melneria.metamorphabet.mirror.util.point2d;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.PointDistroHandler;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;

public class PointSet {
	/**
	 * Backing array for every read and write; getPoints returns it as is, so changes a caller
	 * makes to it show up here.
	 */
	private PointArray _points;
	
	/**
	 * Becomes true only in setPointDistroAndOffset; copy checks it before passing the handler and
	 * offset to the new set.
	 */
	private boolean _doDistro;
	private PointDistroHandler pointDistroHandler;

	/**
	 * Fraction of the point count used to rotate indices in the vertex-adjusted lookups; e.g. 8
	 * points and 0.25 shift every index by 2.
	 */
	private double initialVertexFrac;
	
	/**
	 * Created lazily and reused by determineBounds, which clears and refills it on each call.
	 */
	Bounds _bnds;
	public PointSet() {
		this(null);
	}
	public PointSet(PointArray srcArr) {
		// When a subclass is being built, _points stays null until that subclass calls
		// initializePointSet, so no other method can be used before then.
		if (getClass() == PointSet.class) {  //subclasses call initializePointSet themselves
			initializePointSet(srcArr);
		}
	}
	protected void initializePointSet() { initializePointSet(null); }
	/**
	 * A passed array is adopted as the backing store rather than copied, so the caller and this
	 * set share it; null gets a new empty array.
	 */
	protected void initializePointSet(PointArray srcArr) {
		if (srcArr == null) {
			_points = new PointArray();
		} else {
			_points = srcArr;
		}
		tempPoint = Point2d.match(tempPoint, Point2d.getTempPoint());
		
	}
	/**
	 * The points are placeholders whose positions callers such as makeArc and
	 * makeFromWeightedBezierPath overwrite right after.
	 */
	public static PointSet make(int numPts) {
		PointSet ptSet = new PointSet();
		for (int n = 0; n < numPts; n ++) {
			ptSet.addPoint(Point2d.getTempPoint());
		}
		return ptSet;
	}
	
	
	
	/**
	 * Points are spaced evenly around the origin starting at angle 0; e.g. 4 points at radius 2
	 * sit at angles 0, π/2, π and 3π/2.
	 */
	public static PointSet makeCircle(double rad, int numPts) {
		PointSet ptSet = new PointSet();
		for (int n = 0; n < numPts; n ++) {
			ptSet.addPoint( Point2d.makeWithLengthAndAng(rad, Math.PI * 2 * n / numPts) );
		}
		return ptSet;		
	}
	public static PointSet makeArc(double initAng, double endAng, double rad, int numPts) {
		return makeArc(initAng, endAng, rad, numPts, true, true);
	}
	public static PointSet makeArc(double initAng, double endAng, double rad, int numPts, boolean inclusiveFront) {
		return makeArc(initAng, endAng, rad, numPts, inclusiveFront, true);		
	}
	public static PointSet makeArc(double initAng, double endAng, double rad, int numPts, boolean inclusiveFront, boolean inclusiveEnd) {
		// The set is sized first because setArc only overwrites existing slots and never adds
		// points.
		PointSet ptSet = make(numPts);
		setArc(ptSet, initAng, endAng, rad, inclusiveFront, inclusiveEnd);
		return ptSet;
	}
	
	public static void setArc(PointSet ptSet, double initAng, double endAng, double rad) {  setArc(ptSet, initAng, endAng, rad, true, true);  }
	public static void setArc(PointSet ptSet, double initAng, double endAng, double rad, boolean inclusiveFront) {  setArc(ptSet, initAng, endAng, rad, inclusiveFront, true);  }
	public static void setArc(PointSet ptSet, double initAng, double endAng, double rad, boolean inclusiveFront, boolean inclusiveEnd) {
		// The two flags choose the divisor so the ends are hit or skipped; with 3 points from 0 to
		// 1, both inclusive divide n by 2 for 0, 0.5, 1, while front-only exclusive uses (n+1)/3
		// for 1/3, 2/3, 1.
		int numPts = ptSet.numPoints();
		double prog;
		for (int n = 0; n < numPts; n ++) {
			if (inclusiveFront) {
				prog = (double)n / (numPts + (inclusiveEnd == true ? -1 : 0));  //start at 0, advance from there
			} else {
				prog = (double)(n + 1) / (numPts + (inclusiveEnd == true ? 0 : 1));
			}
			ptSet.setPoint(n, Point2d.makeWithLengthAndAng(rad, Globals.blendFloats(initAng, endAng, prog)));
		}
	}
	
	/**
	 * Unlike makeCircle this keeps the current count and only rewrites coordinates, again starting
	 * at angle 0.
	 */
	public static void resetCircle(PointSet ptSet, double rad) {
		double ang;
		int numPts = ptSet.numPoints();
		for (int n = 0; n < numPts; n ++) {
			ang = Math.PI * 2 * n / numPts;
			ptSet.setPointVals(n, Math.cos(ang) * rad, Math.sin(ang) * rad);
		}
	}
	
	public void addPoint(CGPoint pt) {
		_points.push(pt);
	}
	public void removePoint(int i) {
		_points.splice(i, 1);
	}
	public void insertPoint(int i, CGPoint pt) {
		_points.splice(i, 0, pt);
	}
	public CGPoint popPoint() {
		return _points.pop();
	}
	
	public PointArray getPoints() {
		return _points;
	}
	
	public CGPoint getPoint(int i) {
		return _points.get(i);		
	}
	/**
	 * Wraps by adding or subtracting the count, so -1 gives the last point and numPoints() gives
	 * the first; the set needs at least one point.
	 */
	public CGPoint getWrappedPoint(int i) {
		while (i < 0) { i += numPoints(); }
		while (i >= numPoints()) { i -= numPoints(); }
		return _points.get(i);		
	}
	/**
	 * Only val's coordinates are passed on, so val itself never becomes part of the set.
	 */
	public void setPoint(int i, CGPoint val) {
		_points.setVals(i, val.x, val.y);
	}
	public void setPointVals(int i, double valX, double valY) {
		_points.setVals(i, valX, valY);
	}
	/**
	 * Growth appends placeholder points at the end and shrinking pops from the end, so points
	 * below the new count are kept.
	 */
	public void setCount(int newNumPts) {
		int ptsToAdd = newNumPts - _points.length;
		if (ptsToAdd != 0) {
			if (ptsToAdd > 0) {
				for (int p = 0; p < ptsToAdd; p ++) {
					addPoint(Point2d.getTempPoint());
				}
			} else if (ptsToAdd < 0) {
				for (int p = 0; p < -ptsToAdd; p ++) {
					_points.pop();
				}				
			}
		}
	}
	
	private CGPoint tempPoint;
	/**
	 * This set's slots are replaced by new point objects; the count comes from set A, so set B and
	 * this set need at least as many points.
	 */
	public void blend(PointSet ptSetA, PointSet ptSetB, double prog) {
		PointArray ptsA = ptSetA.getPoints();
		PointArray ptsB = ptSetB.getPoints();
		int ll = ptsA.length;
		CGPoint ptA, ptB;
		for (int n = 0; n < ll; n ++) {
			ptA = ptsA.get(n);
			ptB = ptsB.get(n);
			_points.set(n, Point2d.getTempPoint(ptA.x * (1 - prog) + ptB.x * prog, ptA.y * (1 - prog) + ptB.y * prog));
		}
	}
	
	/**
	 * Moves the stored point objects themselves, so anyone holding one of them sees the change.
	 */
	public void shift(double tx, double ty) {
		int count = _points.getLength();
		CGPoint pt;
		for (int n = 0; n < count; n ++) {
			pt = _points.get(n);
			pt.x += tx;
			pt.y += ty;
		}
	}
	/**
	 * Rotates about the origin by ang radians; e.g. (1, 0) rotated by π/2 becomes (0, 1).
	 */
	public void rotate(double ang) {
		int count = _points.getLength();
		CGPoint pt;
		double ix, iy;
		for (int n = 0; n < count; n ++) {
			pt = _points.get(n);
			// Both new coordinates need the old x and y, so they are saved before pt is
			// overwritten.
			ix = pt.x;
			iy = pt.y;
			pt.x = Math.cos(ang) * ix - Math.sin(ang) * iy;
			pt.y = Math.cos(ang) * iy + Math.sin(ang) * ix;
		}
	}
	public void scaleX(double scl) {
		int count = _points.getLength();
		CGPoint pt;
		for (int n = 0; n < count; n ++) {
			pt = _points.get(n);
			pt.x *= scl;
		}
	}
	public void scaleY(double scl) {
		int count = _points.getLength();
		CGPoint pt;
		for (int n = 0; n < count; n ++) {
			pt = _points.get(n);
			pt.y *= scl;
		}
	}
	public void scale(double scl) {
		int count = _points.getLength();
		CGPoint pt;
		for (int n = 0; n < count; n ++) {
			pt = _points.get(n);
			pt.x *= scl;
			pt.y *= scl;
		}
	}
	
	/**
	 * Each point is copied through Point2d.copy so the new set can be changed on its own; the
	 * distribution handler is passed by reference and the bounds are not carried over.
	 */
	public PointSet copy() {
		PointSet rtnSet = new PointSet();
		CGPoint pt;
		int count = _points.getLength();
		for (int n = 0; n < count; n ++) {
			pt = _points.get(n);
			rtnSet.addPoint(Point2d.copy(pt));
		}
		if (_doDistro) {
			rtnSet.setPointDistroAndOffset(pointDistroHandler, initialVertexFrac);
		}
		return rtnSet;
	}
	
	public void drawToGraphics(Graphics g, boolean moveToFirst) { drawToGraphics(g, moveToFirst, true); }
	/**
	 * With moveToFirst the path starts with a moveTo at the first point in drawing order; without
	 * it every point, that one included, is joined by lineTo to whatever path g already has.
	 */
	public void drawToGraphics(Graphics g, boolean moveToFirst, boolean forward) {
		CGPoint drawPt;
		int numPts = _points.length;
		if (forward) { 
			if (moveToFirst) {
				g.moveTo(_points.get(0).x, _points.get(0).y);
			}
			for (int p = (moveToFirst ? 1 : 0); p < numPts; p ++) {
				drawPt = _points.get(p);
				g.lineTo(drawPt.x, drawPt.y);
			}
		} else {
			if (moveToFirst) {
				g.moveTo(_points.get(numPts - 1).x, _points.get(numPts - 1).y);				
			}
			// In reverse the moveTo goes to the last point, so the loop starts one lower to avoid
			// drawing a zero-length segment to it.
			for (int p = numPts - (moveToFirst ? 2 : 1); p >= 0; p --) {
				drawPt = _points.get(p);
				g.lineTo(drawPt.x, drawPt.y);
			}			
		}
	}
	/**
	 * Same as drawToGraphics but only over the indices iA to iB, both inclusive.
	 */
	public void drawChunkToGraphics(Graphics g, int iA, int iB, boolean moveToFirst, boolean forward) {
		CGPoint drawPt;
		if (forward) {
			if (moveToFirst) {
				g.moveTo(_points.get(iA).x, _points.get(iA).y);
			}
			for (int p = (moveToFirst ? iA + 1 : iA); p <= iB; p ++) {
				drawPt = _points.get(p);
				g.lineTo(drawPt.x, drawPt.y);
			}
		} else {
			if (moveToFirst) {
				g.moveTo(_points.get(iB).x, _points.get(iB).y);				
			}
			for (int p = iB - (moveToFirst ? 1 : 0); p >= iA; p --) {
				drawPt = _points.get(p);
				g.lineTo(drawPt.x, drawPt.y);
			}			
		}		
	}
	
	/**
	 * Samples at n / count, so fraction 1 is never asked for; e.g. 4 points read fractions 0,
	 * 0.25, 0.5 and 0.75. The existing point objects are written into.
	 */
	public void setFromBezier(BezierPath shape) {
		int ll = numPoints();
		CGPoint pt;
		for (int n = 0; n < ll; n ++) {
			pt = shape.getPointAtFrac((double)n / ll);
			_points.get(n).x = pt.x;
			_points.get(n).y = pt.y;
		}		
	}
	public static PointSet makeFromWeightedBezierPath(BezierPath shape) {
		return makeFromWeightedBezierPath(shape, false);
	}
	public static PointSet makeFromWeightedBezierPath(BezierPath shape, boolean shiftVertices) {
		// The set is sized by the path's distribution count before it is filled.
		PointSet rtnSet = PointSet.make(shape.totalDistroPoints());
		setPointSetFromBezierPath(rtnSet, shape, shiftVertices);
		return rtnSet;
		
	}
	public static PointSet makeFromWeightedBezierPathWithProgCurve(BezierPath shape, CurveHandler progCurve) {
		PointSet rtnSet = PointSet.make(shape.totalDistroPoints());
		setPointSetFromBezierPathWithProgCurve(rtnSet, shape, progCurve);
		return rtnSet;
	}
	
	public void setFromBezierWithDistro(BezierPath shape) {
		setPointSetFromBezierPath(this, shape);
	}
	public static void setPointSetFromBezierPath(PointSet ptSet, BezierPath path) {  setPointSetFromBezierPath(ptSet, path, false); }
	public static void setPointSetFromBezierPath(PointSet ptSet, BezierPath path, boolean shiftVertices) {
		int offset;
		if (shiftVertices) {
			if (path instanceof BezierPath) {
				// The offset is truncated to an int; e.g. 10 distribution points and 0.25 give 2.
				offset = (int)(path.totalDistroPoints() * path.initialVertexFrac);
			} else {
				offset = 0;
			}
		} else {
			offset = 0;
		}
		int ll = ptSet.numPoints();
		// A looping path divides by the count, so the last sample stops short of 1 and does not
		// repeat the start; an open path divides by count - 1, so the last sample lands on 1.
		int numPts = (path.doLoop ? ll : ll - 1);
		CGPoint pt;
		for (int n = 0; n < ll; n ++) {
			// The offset rotates which fraction each slot gets; with 5 points and offset 2, slot 0
			// reads index 2 and slot 3 wraps to index 0.
			pt = path.getPointAtFrac((double)((n + offset) % ll) / numPts);
			ptSet.setPointVals(n, pt.x, pt.y);
		}
		
	}
	/**
	 * Like the unshifted setPointSetFromBezierPath, except each even progress is passed through
	 * progCurve, which lets the curve bunch or spread the samples along the path.
	 */
	public static void setPointSetFromBezierPathWithProgCurve(PointSet ptSet, BezierPath path, CurveHandler progCurve) {
		int offset = 0;
		int ll = ptSet.numPoints();
		int numPts = (path.doLoop ? ll : ll - 1);
		CGPoint pt;
		double rawProg, prog;
		for (int n = 0; n < ll; n ++) {
			rawProg = (double)((n + offset) % ll) / numPts;
			prog = progCurve.getVal(rawProg);
			pt = path.getPointAtFrac(prog);
			ptSet.setPointVals(n, pt.x, pt.y);
		}		
	}
	
	public int numPoints() {
		return _points.length;
	}
	
	/**
	 * Copies coordinates only for the source's count, so this set needs at least that many points
	 * and any extra ones are left alone.
	 */
	public void match(PointSet srcPts) {
		int nn = srcPts.numPoints();
		for (int n = 0; n < nn; n ++) {
			this.setPoint(n, srcPts.getPoint(n));
		}
	}
	
	public void drawTracePointsToGraphics(Graphics g) {
		CGPoint pt;
		int count = _points.getLength();
		for (int n = 0; n < count; n ++) {
			pt = _points.get(n);
			g.drawCircle(pt.x, pt.y, 5);
		}
	}
	
	//basic utilities
	public Bounds determineBounds() {
		// Returns the shared _bnds object, so a later call overwrites a Bounds an earlier caller
		// still holds.
		if (_bnds == null) {
			_bnds = new Bounds();
		}
		_bnds.clear();
		CGPoint pt;
		int count = _points.getLength();
		for (int n = 0; n < count; n ++) {
			pt = _points.get(n);
			_bnds.integratePoint(pt);
		}
		return _bnds;
	}
	
	//list-based
	public static void blendSets(PointSet setA, PointSet setB, PointSet destSet, double prog) {
		int pp = setA.numPoints();
		for (int p = 0; p < pp; p ++) {
			CGPoint srcPtA = setA.getPoint(p);
			CGPoint srcPtB = setB.getPoint(p);
			destSet.setPoint(p, Point2d.blend(srcPtA, srcPtB, prog));
		}
	}
	public static void addSets(PointSet ptSetA, PointSet ptSetB, PointSet destSet) {
		PointArray ptsA = ptSetA.getPoints();
		PointArray ptsB = ptSetB.getPoints();
		int ll = ptsA.length;
		CGPoint ptA, ptB;
		for (int n = 0; n < ll; n ++) {
			ptA = ptsA.get(n);
			ptB = ptsB.get(n);
			destSet.setPointVals(n, ptA.x + ptB.x, ptA.y + ptB.y);
		}		
	}
	public static void subtractSets(PointSet ptSetA, PointSet ptSetB, PointSet destSet) {
		PointArray ptsA = ptSetA.getPoints();
		PointArray ptsB = ptSetB.getPoints();
		int ll = ptsA.length;
		CGPoint ptA, ptB;
		for (int n = 0; n < ll; n ++) {
			ptA = ptsA.get(n);
			ptB = ptsB.get(n);
			destSet.setPointVals(n, ptA.x - ptB.x, ptA.y - ptB.y);
		}		
	}
	/**
	 * Blends each segment's length and angle instead of its end positions and chains them from the
	 * blended first point; e.g. segments (1, 0) and (0, 1) at 0.5 blend linearly to length about
	 * 0.707, but here keep length 1.
	 */
	public static void blendSetsWithBlendedSegmentLengths(PointSet setA, PointSet setB, PointSet destSet, double prog) {
		CGPoint lastPt = Point2d.blend(setA.getPoint(0), setB.getPoint(0), prog);
		destSet.setPoint(0, lastPt);
		CGPoint newPt;
		CGPoint srcPtA0, srcPtB0, srcPtA1, srcPtB1;
		CGPoint btwA, btwB;
		int pp = setA.numPoints();
		for (int p = 1; p < pp; p ++) {
			srcPtA0 = setA.getPoint(p - 1);
			srcPtB0 = setB.getPoint(p - 1);
			srcPtA1 = setA.getPoint(p);
			srcPtB1 = setB.getPoint(p);
			btwA = Point2d.subtract(srcPtA1, srcPtA0);
			btwB = Point2d.subtract(srcPtB1, srcPtB0);
			newPt = Point2d.add(lastPt, Point2d.makeWithLengthAndAng(
					Globals.blendFloats(Point2d.getMag(btwA), Point2d.getMag(btwB), prog),
					Globals.blendAngles(Point2d.getAngle(btwA), Point2d.getAngle(btwB), prog)
					));
			lastPt = newPt;
			destSet.setPoint(p, newPt);
		}
	}
	
	
	//interpolation
	public static double getAngleAtFrac(PointSet ptSet, double frac, boolean isLoop) {
		// Estimates the direction from two samples taken 0.001 on either side of frac.
		return Globals.getAngleBetweenPoints( getPointAtFrac(ptSet, frac + 0.001, isLoop), getPointAtFrac(ptSet, frac - 0.001, isLoop));
	}
	public static CGPoint getPointAtFrac(PointSet ptSet, double frac, boolean isLoop) {
		int numPts = ptSet.numPoints();
		// An open set has one segment fewer than points; e.g. 5 open points map frac 0.5 to 2.0,
		// the start of segment 2 to 3.
		double iVal = (isLoop ? 0 : -1) + numPts;
		iVal *= frac;
		int i = Globals.floor(iVal);
		double remainder = iVal - i;
		
		if (!isLoop) {
			// Pulls i back onto the last segment and the first segment, so frac 1 on 5 open points
			// moves from i = 4 to i = 3 with remainder 1, landing exactly on the last point;
			// fractions beyond 0 or 1 extend along the end segments.
			while (i > numPts - 2 && i > 0) {
				i --;
				remainder ++;
			}
			while (i < 0) {
				i ++;
				remainder --;
				
			}			
		}
		
		CGPoint ptA = ptSet.getPoint(i);
		// The modulo only matters for a loop, where the last segment runs from the final point
		// back to point 0.
		CGPoint ptB = ptSet.getPoint( (i + 1) % numPts);
		return Point2d.getTempPoint(ptA.x * (1 - remainder) + ptB.x * remainder, ptA.y * (1 - remainder) + ptB.y * remainder);
		
	}
	/**
	 * Walks forward until a point's x reaches xVal, capped at index count - 2, then interpolates
	 * in the segment before it; e.g. x values 0, 10, 20, 30 with xVal 15 stop at i = 2, remainder
	 * 0.5, giving 1.5 / 4 = 0.375. If the first x already reaches xVal the result is 0.
	 */
	public static double getFracForX(PointSet nodes, double xVal) {
		CGPoint currPt = nodes.getPoint(0);
		double currX = currPt.x;
		int i = 0;
		int ll = nodes.numPoints() - 2;
		while (currX < xVal && i < ll) {
			i ++;
			currPt = nodes.getPoint(i);
			currX = currPt.x;
		}
		double remainder;
		if (i == 0) {
			i = 0;
			remainder = 0.0;
		} else {
			remainder = (xVal - nodes.getPoint(i - 1).x) / (nodes.getPoint(i).x - nodes.getPoint(i - 1).x);
			i--;
		}
		return (i + remainder) / nodes.numPoints();
	}
	/**
	 * Same walk and formula as getFracForX but on y, so it also reads best when y grows along the
	 * set.
	 */
	public static double getFracForY(PointSet nodes, double yVal) {
		CGPoint currPt = nodes.getPoint(0);
		double currY = currPt.y;
		int i = 0;
		int ll = nodes.numPoints() - 2;
		while (currY < yVal && i < ll) {
			i ++;
			currPt = nodes.getPoint(i);
			currY = currPt.y;
		}
		double remainder;
		if (i == 0) {
			i = 0;
			remainder = 0.0;
		} else {
			remainder = (yVal - nodes.getPoint(i - 1).y) / (nodes.getPoint(i).y - nodes.getPoint(i - 1).y);
			i--;
		}
		return (i + remainder) / nodes.numPoints();
		
	}
	
	public static PointAnglePair getPointAndAngleAtFrac(PointSet ptSet, double frac, boolean isLoop) {
		// Near the end the two samples are moved back to frac - 0.001 and frac so they stay inside
		// the range; the returned point is then the earlier sample, not the one at frac.
		CGPoint ptA = getPointAtFrac(ptSet, (frac >= 0.999 ? frac - 0.001 : frac), isLoop);
		CGPoint ptB = getPointAtFrac(ptSet, (frac >= 0.999 ? frac : frac + 0.001), isLoop);
		
		return new PointAnglePair(ptA, Globals.getAngleBetweenPoints(ptB, ptA));		
	}
	/**
	 * Fills an existing pair rather than allocating one. There is no clamping, so frac has to keep
	 * floor(iVal) a valid index, and the angle is that of the whole segment, so it stays constant
	 * along it.
	 */
	public static void configPointAndAngleAtFrac(PointAnglePair ptAngPair, PointSet ptSet, double frac, boolean isLoop) {
		int numPts = ptSet.numPoints();
		double iVal = (isLoop ? 0 : -1) + numPts;
		iVal *= frac;
		double remainder = iVal % 1.0;
		
		int i = Globals.floor(iVal);
		
		CGPoint ptA = ptSet.getPoint(i);
		CGPoint ptB = ptSet.getPoint( (i + 1) % numPts);
		double ang = Math.atan2(ptB.y - ptA.y, ptB.x - ptA.x);
		ptAngPair.pt = Point2d.match(ptAngPair.pt, Point2d.getTempPoint(ptA.x * (1 - remainder) + ptB.x * remainder, ptA.y * (1 - remainder) + ptB.y * remainder));
		ptAngPair.ang = ang;
	}
	//sampling
	public static CGPoint getMaxYPoint(PointSet set) {
		CGPoint maxPt = null;
		PointArray pts = set.getPoints();
		CGPoint pt;
		int count = pts.getLength();
		for (int n = 0; n < count; n ++) {
			pt = pts.get(n);
			if (maxPt == null || pt.y > maxPt.y) {
				maxPt = pt;
			}
		}
		return maxPt;			
	}
	public static CGPoint getMinYPoint(PointSet set) {
		CGPoint minPt = null;
		PointArray pts = set.getPoints();
		CGPoint pt;
		int count = pts.getLength();
		for (int n = 0; n < count; n ++) {
			pt = pts.get(n);
			if (minPt == null || pt.y < minPt.y) {
				minPt = pt;
			}
		}
		return minPt;			
	}
	public static CGPoint getMaxXPoint(PointSet set) {
		CGPoint maxPt = null;
		PointArray pts = set.getPoints();
		CGPoint pt;
		int count = pts.getLength();
		for (int n = 0; n < count; n ++) {
			pt = pts.get(n);
			if (maxPt == null || pt.x > maxPt.x) {
				maxPt = pt;
			}
		}
		return maxPt;			
	}
	public static CGPoint getMinXPoint(PointSet set) {
		CGPoint minPt = null;
		PointArray pts = set.getPoints();
		CGPoint pt;
		int count = pts.getLength();
		for (int n = 0; n < count; n ++) {
			pt = pts.get(n);
			if (minPt == null || pt.x < minPt.x) {
				minPt = pt;
			}
		}
		return minPt;			
	}
	
	//indices
	public static int getMinYIndex(PointSet set) {
		CGPoint pt;
		CGPoint minPt = null;
		int minIndx = -1;
		PointArray pts = set.getPoints();
		int i = 0;
		int count = pts.getLength();
		for (int n = 0; n < count; n ++) {
			pt = pts.get(n);
			if (minPt == null || pt.y < minPt.y) {
				minPt = pt;
				minIndx = i;
			}
			i ++;
		}
		return minIndx;
	}
	public static int getMaxYIndex(PointSet set) {
		CGPoint pt;
		CGPoint maxPt = null;
		int maxIndx = -1;
		PointArray pts = set.getPoints();
		int i = 0;
		int count = pts.getLength();
		for (int n = 0; n < count; n ++) {
			pt = pts.get(n);
			if (maxPt == null || pt.y > maxPt.y) {
				maxPt = pt;
				maxIndx = i;
			}
			i ++;
		}
		return maxIndx;
	}
	/**
	 * Sums segment lengths along the open chain with no wraparound; the result is 0 when iB is not
	 * above iA.
	 */
	public static double getDistBetweenIndices(PointSet set, int iA, int iB) {
		double totalDist = 0.0;
		for (int n = iA; n < iB; n ++) {
			totalDist += Point2d.distanceBetween(set.getPoint(n), set.getPoint(n + 1));
		}
		return totalDist;
	}
	/**
	 * Includes the closing segment from the last point back to the first, so a unit square of 4
	 * points measures 4.
	 */
	public static double getTotalLength(PointSet set) {
		double totalDist = 0.0;
		int numPts = set.numPoints();
		for (int n = 0; n < numPts; n ++) {
			totalDist += Point2d.distanceBetween(set.getPoint(n), set.getPoint( (n + 1) % numPts));
		}
		return totalDist;
	}
	
	/**
	 * Runs backward so inserting after index n never moves the points still to be visited; index n
	 * + 1 still holds the original next point, and the last point pairs with point 0.
	 */
	public static void interpolatePoints(PointSet ptSet, int numPtsBetween) {
		CGPoint ptA, ptB, intPt;
		int ll = ptSet.numPoints();
		for (int n = ll - 1; n >= 0; n --) {
			ptA = ptSet.getPoint(n);
			ptB = ptSet.getPoint( (n + 1) % ll );
			for (int p = 0; p < numPtsBetween; p ++) {
				// Each insert at n + 1 pushes the ones before it along, so the blend is taken from
				// the ptB end; e.g. 2 points with 1 between gain a midpoint on both segments, 4
				// points in all.
				intPt = Point2d.blend(ptB, ptA, (double)(p + 1) / (numPtsBetween + 1));
				ptSet.insertPoint(n + 1, intPt);
			}
		}
	}
	public static void interpolatePointsWithCurve(PointSet ptSet, int numPtsBetween, CurveHandler curveHandler) {
		CGPoint ptA, ptB, intPt;
		int ll = ptSet.numPoints();
		double curveProg, prog;
		for (int n = ll - 1; n >= 0; n --) {
			ptA = ptSet.getPoint(n);
			ptB = ptSet.getPoint( (n + 1) % ll );
			for (int p = 0; p < numPtsBetween; p ++) {
				prog = (double)(p + 1) / (numPtsBetween + 1);
				// Same insertion scheme as interpolatePoints, with each even step passed through
				// curveHandler first.
				curveProg = curveHandler.getVal(prog);
				intPt = Point2d.blend(ptB, ptA, curveProg);
				ptSet.insertPoint(n + 1, intPt);
			}
		}		
	}	
	//distro
	public void setPointDistroAndOffset(PointDistroHandler distroHandler, double initVertFrac) {
		// The handler is kept by reference; from now on copy passes it and the offset on.
		pointDistroHandler = distroHandler;
		initialVertexFrac = initVertFrac;
		_doDistro = true;
	}
	public int getPointIndexForSegIndex(int i) {
		// Requires setPointDistroAndOffset to have been called first, since pointDistroHandler is
		// null until then.
		return pointDistroHandler.getIndexForSourceIndex(i);
	}
	public double getInitialVertexFrac() { return initialVertexFrac; }
	public int getVertexAdjustedPointIndex(int i) {
		// Rotates an index by the rounded vertex offset; e.g. 8 points and 0.25 add 2, so index 7
		// maps to 1.
		return (i + Globals.round(numPoints() * initialVertexFrac) ) % numPoints();
	}
	public int getVertexAdjustedPointIndexForSegIndex(int i) {
		// Same rotation, but the mapped index, the offset and the modulo all use the handler's
		// point count rather than this set's.
		return ( pointDistroHandler.getIndexForSourceIndex(i) + Globals.round(pointDistroHandler.numPoints * initialVertexFrac)) % pointDistroHandler.numPoints;
	}
	
	//boundary detection
	public boolean pointIsWithin(CGPoint pt) {
		// Passes the whole backing array, in stored order, together with the point's coordinates
		// to Globals.pnpolyArray.
		return Globals.pnpolyArray(_points, pt.x, pt.y);		
	}

}
