/*
 * Static helpers for Bezier shapes: they draw filled Shapes from a path, search samples for the
 * point of greatest y, gather sampled bounds over a group, and find the perimeter distance to that
 * greatest-y point on a normalized path. The lowest-point and perimeter searches can be limited to
 * the arc from one labelled point to another, wrapping past fraction 1.
 */
package com.melneria.metamorphabet.mirror.shared.bezier;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class BezierShapeUtil {
	
	public BezierShapeUtil() {
		// Holds no state; every helper is static.
		if (getClass() == BezierShapeUtil.class) {
			initializeBezierShapeUtil();
		}
	}
	protected void initializeBezierShapeUtil() {
	}
				
	public static Shape makeShapeWithCubicCurves(BezierPath bezPath) {
		return makeShapeWithCubicCurves(bezPath, 0xFFFFFF);
	}
	public static Shape makeShapeWithCubicCurves(BezierPath bezPath, int colr) {
		Shape rtnShape = new Shape();
		
		// The fill is started before the path is drawn so that it applies to it.
		rtnShape.graphics.beginFill(colr);
		bezPath.drawWithCubicCurves(rtnShape.graphics, true);
		return rtnShape;
	}
	public static Shape makeShapeWithWeighting(BezierPath bezPath) {
		return makeShapeWithWeighting(bezPath, 0xFFFFFF);
	}
	public static Shape makeShapeWithWeighting(BezierPath bezPath, int colr){
		Shape rtnShape = new Shape();
		
		rtnShape.graphics.beginFill(colr);
		bezPath.drawWithPointDistro(rtnShape.graphics, true, true);
		return rtnShape;
	}
	
	public static CGPoint getLowestPoint(BezierPath bezierPath, CustomArray<String> checkPointLabels) {
		return getLowestPoint(bezierPath, checkPointLabels, 25);
	}
	public static CGPoint getLowestPoint(BezierPath bezierPath, CustomArray<String> checkPointLabels, int numCheckPts) {
		double floorVal = Double.NEGATIVE_INFINITY;
		CGPoint floorPt = null;
		
		double fracA;
		double diff;
		
		if (checkPointLabels == null) {
			fracA = 0.0;
			diff = 1.0;
		} else {
			fracA = bezierPath.getFracForLabel(checkPointLabels.get(0));
					
			// The arc wraps: labels at 0.8 and 0.2 give a diff of 0.4, sampled from 0.8 through
			// 1.0 to 0.2.
			diff = (bezierPath.getFracForLabel(checkPointLabels.get(1)) - fracA + 1) % 1;
		}
		
		for (int n = 0; n < numCheckPts; n++) {
			// Dividing by numCheckPts-1 puts the last sample at the arc's end; for the full path
			// that is 1.0 % 1 = 0, which repeats the first sample.
			double frac = ((double)n / (numCheckPts-1) * diff + fracA) % 1.0;
			CGPoint pt = bezierPath.getPointAtFrac(frac);
			// The largest y counts as lowest; the strict comparison keeps the earliest sample on
			// ties, and zero samples return null.
			if (pt.y > floorVal) {
				floorVal = pt.y;
				floorPt = pt;
			}
		}
			
		return floorPt;	
	}
	
	public static CGPoint getLowestPointInGroup(BezierGroup bezierGroup) {
		return getLowestPointInGroup(bezierGroup, 25);
	}
	public static CGPoint getLowestPointInGroup(BezierGroup bezierGroup, int numCheckPts) {
		// An empty group returns this starting point, whose y is negative infinity.
		CGPoint lowestPt = Point2d.getTempPoint(0, Double.NEGATIVE_INFINITY);
		
		CustomArray<BezierPath> paths = bezierGroup.getPaths();
		int count = paths.getLength();
		for (int i = 0; i < count; i++) {
			// Null labels make each path be searched over its whole length.
			CGPoint pt = getLowestPoint(paths.get(i), null, numCheckPts);
			if (pt.y > lowestPt.y) {
				lowestPt = pt;
			}
		}
		return lowestPt;
	}
	
	public static Bounds getBezierGroupBounds(BezierGroup bezierGroup) {
		return getBezierGroupBounds(bezierGroup, 25);
	}
	public static Bounds getBezierGroupBounds(BezierGroup bezierGroup, int numCheckPts) {
		Bounds rtnBnds = new Bounds();
		rtnBnds.clear();
		
		CustomArray<BezierPath> paths = bezierGroup.getPaths();
		int count = paths.getLength();
		for (int i = 0; i < count; i++) {
			BezierPath path = paths.get(i);
			for (int n = 0; n < numCheckPts; n++) {
				// Samples at n/numCheckPts cover [0, 1) without a repeated end point: 25 samples
				// give 0, 0.04 ... 0.96.
				CGPoint pt = path.getPointAtFrac((double)n / numCheckPts);
				rtnBnds.integratePoint(pt);
			}
		}
		
		return rtnBnds;
	}
	
	public static double getLowestPerimeterDist(BezierPath path) {
		return getLowestPerimeterDist(path, null, 25);
	}
	public static double getLowestPerimeterDist(BezierPath path, CustomArray<String> checkPointLabels) {
		return getLowestPerimeterDist(path, checkPointLabels, 25);
	}
	public static double getLowestPerimeterDist(BezierPath path, CustomArray<String> checkPointLabels, int numCheckPts) {
		
		// Normalizes the caller's path on first use; the flag skips this on later calls.
		if (!path.isNormalized) {
			path.initNormalize();
		}
		
		double floorVal = Double.NEGATIVE_INFINITY;
		double floorFrac = 0.0;
		
		double fracA;
		double diff;
		
		if (checkPointLabels == null) {
			fracA = 0;
			diff = 1;
		} else {
			// Label fractions are mapped into normalized space so the arc and the samples share
			// one parameterization.
			fracA = path.getNormalizedFracAtFrac(path.getFracForLabel(checkPointLabels.get(0)));
			diff = (path.getNormalizedFracAtFrac(path.getFracForLabel(checkPointLabels.get(1))) - fracA + 1) % 1;
		}
		for (int n = 0; n < numCheckPts; n++) {
			double frac = ((double)n / (numCheckPts - 1) * diff + fracA) % 1;
			CGPoint pt = path.getNormalizedPointAtFrac(frac);
			if (pt.y > floorVal) {
				floorVal = pt.y;
				floorFrac = frac;
			}
		}
		// Scales totalDist by the winning fraction: a totalDist of 200 and a fraction of 0.25 give
		// 50, and zero samples give 0.
		return path.totalDist * floorFrac;
	}
	
}
