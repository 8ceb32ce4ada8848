/*
 * Samples a path with evenly spaced horizontal lines spanning its height. For each line it stores
 * the path points at the first and second intersections in the left and right point sets.
 * updateFromPath rewrites those same sets, so callers holding them see each re-slice.
 */
package com.melneria.metamorphabet.mirror.shared.bezier;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class BezierShapeSlicerHorizontal {
	
	//*** constructor args
	private double _numSegs;
	
	//*** construction
		PointSet slicePointSetLeft;
		PointSet slicePointSetRight;
		BezierPath _sourceShape;

		public double h;
		public double yMin;
	
	public BezierShapeSlicerHorizontal() {
	}
	public BezierShapeSlicerHorizontal(BezierPath srcShape, int numSliceSegs) {
		if (getClass() == BezierShapeSlicerHorizontal.class) {
			initializeBezierShapeSlicerHorizontal(srcShape, numSliceSegs);
		}
	}
	protected void initializeBezierShapeSlicerHorizontal(BezierPath srcShape, int numSliceSegs) {
		_numSegs = numSliceSegs;
		// Each set holds one more point than there are segments, since the loop covers both end
		// lines.
		slicePointSetLeft = PointSet.make(numSliceSegs+1);
		slicePointSetRight = PointSet.make(numSliceSegs+1);
		
		updateFromPath(srcShape);
	}
	
	//*** get output
		public PointSet getPointSetLeft() {
			return slicePointSetLeft;
		}
		public PointSet getPointSetRight() {
			return slicePointSetRight;
		}
		public int getNumPoints() {
			return slicePointSetLeft.numPoints();
		}
	
	//*** re-slice
		public void updateFromPath(BezierPath srcShape) {
			_sourceShape = srcShape;
			
			Bounds bnds = _sourceShape.getBounds(20);
				yMin = bnds.yMin;
				h = bnds.yMax - yMin;

			// The intersection search density scales with the path's point count.
			int numPointsToCheck = _sourceShape.numPoints * 50;
			int n;
			double yPos;
			for (n = 0; n <= _numSegs; n++) {
				// Lines sit 0.5 inside each edge: yMin 0, h 101 and 4 segments give y 0.5, 25.5,
				// 50.5, 75.5, 100.5.
				yPos = yMin + 0.5 + (h - 1) * n / _numSegs;
				
				// A line through (0, yPos) at angle 0 is horizontal; the path must cross it at
				// least twice.
				FloatArray intProgs = BezierUtil.getIntersectionProgValsWithLine(_sourceShape, numPointsToCheck, 0.0, yPos, 0.001, 0.001);
				CGPoint workPt = _sourceShape.getPointAtFrac(intProgs.get(0));
				slicePointSetLeft.setPoint(n, workPt);
				workPt = _sourceShape.getPointAtFrac(intProgs.get(1));
				slicePointSetRight.setPoint(n, workPt);
			}
			
		}
}
