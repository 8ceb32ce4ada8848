/*
 * Blends a grid of Bezier paths in two dimensions. setBlend finds the grid cell around the
 * requested position, blends the two paths of the upper row and the two of the lower row into
 * scratch paths, then blends those two into this path. The grid needs at least two rows and two
 * columns.
 */
package com.melneria.metamorphabet.mirror.util.bezier.blending;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;

public class BezierPathMatrix extends BezierPath {
	
	int _numRows, _numCols;
	CustomArray< CustomArray<BezierPath> > _pathSet;
	BezierPath _workPathA, _workPathB;
	public BezierPathMatrix() {}
	public BezierPathMatrix(int numRows, int numCols, CustomArray< CustomArray<BezierPath> > pathSet) {
		
		if (getClass() == BezierPathMatrix.class) {
			initializeBezierPathMatrix(numRows, numCols, pathSet);
		}
	}
	protected void initializeBezierPathMatrix(int numRows, int numCols, CustomArray< CustomArray<BezierPath> > pathSet) {
		
		super.initializeBezierPath();
		_numRows = numRows;
		_numCols = numCols;
		_pathSet = pathSet;
		
		// Both scratch paths are empty copies of the grid's first path. This path takes clones of
		// their points, loop flag and, when weighted, point distribution, so every blend target
		// shares the same layout.
		_workPathA = BezierPath.getEmptyPathBasedOn( pathSet.get(0).get(0) );
    _workPathB = BezierPath.getEmptyPathBasedOn( pathSet.get(0).get(0) );

		// Rebuilds are held off while points are pushed, so the path is rebuilt once after the
		// last point.
		suspendRebuild();
		CustomArray<BezierPathPoint> points = _workPathA.getPoints();
		int pointCount = points.getLength();
		for (int i = 0; i < pointCount; i++) {
			BezierPathPoint pt = points.get(i);
			pushPoint(pt.cloneThis());
		}
		rebuild();
    
    doLoop = _workPathA.doLoop;
    if (_workPathA.isWeighted()) {
      matchDistro(_workPathA);
    }
	}
  
	/**
	 * Example with four rows: iy 0.5 gives 1.5, so minRow is 1 and rowRemain 0.5, and rows 1 and 2
	 * are blended. For iy 1.0, minRow 3 is pulled back to 2 with rowRemain 1, so minRow+1 stays
	 * inside the grid.
	 */
	public void setBlend(double ix, double iy) {
		
		int minCol = Globals.floor(ix * (_numCols - 1));
    int minRow = Globals.floor(iy * (_numRows - 1));
		double colRemain = ((_numCols - 1) * ix + 1) % 1;
		double rowRemain = ((_numRows - 1) * iy + 1) % 1;
		//correct for negative mins
		while (minCol < 0) {
			minCol++;
			colRemain--;
		}
		while (minRow < 0) {
			minRow++;
			rowRemain--;
		}
		//correct for heavy mins
		while (minCol >= _numCols - 1) {
			minCol--;
			colRemain++;
		}
		while (minRow >= _numRows - 1) {
			minRow--;
			rowRemain++;
		}
    // The upper and lower rows are each blended across by colRemain into the scratch paths, and
    // rowRemain then blends the two into this path.
    CustomArray<BezierPath> rowA = _pathSet.get(minRow);
    CustomArray<BezierPath> rowB = _pathSet.get(minRow + 1);
		BezierPath.blendPaths(rowA.get(minCol), rowA.get(minCol + 1), _workPathA, colRemain);
    BezierPath.blendPaths(rowB.get(minCol), rowB.get(minCol + 1), _workPathB, colRemain);
		BezierPath.blendPaths(_workPathA, _workPathB, this, rowRemain);
	}

}
