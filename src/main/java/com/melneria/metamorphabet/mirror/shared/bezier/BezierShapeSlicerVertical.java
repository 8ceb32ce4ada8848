/*
 * Samples a path with evenly spaced vertical lines spanning its width. For each line it stores the
 * path points at the first and second intersections in the top and bottom point sets.
 * updateFromPath rewrites those same sets, so callers holding them see each re-slice.
 */
package com.melneria.metamorphabet.mirror.shared.bezier;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class BezierShapeSlicerVertical {
	
	//*** constructor args
	private double _numSegs;
	
	//*** construction
		PointSet slicePointSetTop;
		PointSet slicePointSetBottom;
		BezierPath _sourceShape;

		public double w;
		public double xMin;
	
	public BezierShapeSlicerVertical() {
	}
	public BezierShapeSlicerVertical(BezierPath srcShape, int numSliceSegs) {
		if (getClass() == BezierShapeSlicerVertical.class) {
			initializeBezierShapeSlicerVertical(srcShape, numSliceSegs);
		}
	}
	protected void initializeBezierShapeSlicerVertical(BezierPath srcShape, int numSliceSegs) {
		_numSegs = numSliceSegs;
		// Each set holds one more point than there are segments, since the loop covers both end
		// lines.
		slicePointSetTop = PointSet.make(numSliceSegs+1);
		slicePointSetBottom = PointSet.make(numSliceSegs+1);
		
		updateFromPath(srcShape);
	}
	
	//*** get output
		public PointSet getPointSetTop() {
			return slicePointSetTop;
		}
		public PointSet getPointSetBottom() {
			return slicePointSetBottom;
		}
		public int getNumPoints() {
			return slicePointSetTop.numPoints();
		}
	
	//*** re-slice
		public void updateFromPath(BezierPath srcShape) {
			_sourceShape = srcShape;
			
			Bounds bnds = _sourceShape.getBounds(20);
				xMin = bnds.xMin;
				w = bnds.xMax - xMin;

			// The intersection search density scales with the path's point count.
			int numPointsToCheck = _sourceShape.numPoints * 50;
			int n;
			double xPos;
			for (n = 0; n <= _numSegs; n++) {
				// Lines sit 0.5 inside each edge: xMin 10, w 51 and 5 segments give x 10.5, 20.5,
				// 30.5, 40.5, 50.5, 60.5.
				xPos = xMin + 0.5 + (w - 1) * n / _numSegs;
				
				// A line through (xPos, 0) at angle PI/2 is vertical; the path must cross it at
				// least twice.
				FloatArray intProgs = BezierUtil.getIntersectionProgValsWithLine(_sourceShape, numPointsToCheck, xPos, 0.0, Math.PI/2, 0.0);
				CGPoint workPt = _sourceShape.getPointAtFrac(intProgs.get(0));
				slicePointSetTop.setPoint(n, workPt);
				workPt = _sourceShape.getPointAtFrac(intProgs.get(1));
				slicePointSetBottom.setPoint(n, workPt);
			}
			
		}
}
