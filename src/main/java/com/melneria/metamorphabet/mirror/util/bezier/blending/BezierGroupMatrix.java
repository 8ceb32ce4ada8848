/*
 * Blends a grid of Bezier groups in two dimensions, the group equivalent of BezierPathMatrix.
 * setBlend finds the grid cell around the requested position, blends the two groups of the upper
 * row and the two of the lower row into scratch groups, then blends those two results into this
 * group. The grid needs at least two rows and two columns, because each blend reads index plus one
 * in both directions.
 */
package com.melneria.metamorphabet.mirror.util.bezier.blending;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class BezierGroupMatrix extends BezierGroup {
	
	BezierGroup _workGroupA, _workGroupB;
	CustomArray< CustomArray<BezierGroup> > _groupSet;
	int _numRows, _numCols;
	public BezierGroupMatrix() {}
	public BezierGroupMatrix(int numRows, int numCols, CustomArray< CustomArray<BezierGroup> > groupSet) {
	
		if (getClass() == BezierGroupMatrix.class) {
			initializeBezierGroupMatrix(numRows, numCols, groupSet);
		}
	}
	protected void initializeBezierGroupMatrix(int numRows, int numCols, CustomArray< CustomArray<BezierGroup> > groupSet) {
		
		super.initializeBezierGroup();
		_numRows = numRows;
		_numCols = numCols;
		_groupSet = groupSet;

		// The grid's first group serves as the template: the two scratch groups are empty groups
		// modelled on it, and this group receives clones of the scratch group's paths. Suspending
		// rebuilds while adding means one rebuild at the end.
		BezierGroup initGroup = groupSet.get(0).get(0);
		_workGroupA = BezierGroup.getEmptyGroupBasedOn(initGroup);
		_workGroupB = BezierGroup.getEmptyGroupBasedOn(initGroup);

		suspendRebuild();
		CustomArray<BezierPath> paths = _workGroupA.getPaths();
		int pathCount = paths.getLength();
		for (int i = 0; i < pathCount; i++) {
			BezierPath path = paths.get(i);
			this.addPath(path.cloneThis());
		}
		rebuild();
    
    
	}
	public void setBlend(double ix, double iy) {
		
		// Example with three columns: ix 0.75 gives 1.5, so minCol is 1 and colRemain 0.5. For ix
		// 1.0, minCol starts at 2 and the heavy-min loop moves it back to 1 with colRemain 1,
		// which keeps minCol+1 inside the grid. Positions outside 0..1 become fractions below 0 or
		// above 1.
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
		// Both rows use the same column fraction, then rowRemain blends the two row results into
		// this group, which gives a bilinear blend over the cell.
		BezierGroup.blendGroups(_groupSet.get(minRow).get(minCol), _groupSet.get(minRow).get(minCol + 1), _workGroupA, colRemain);
    BezierGroup.blendGroups(_groupSet.get(minRow + 1).get(minCol), _groupSet.get(minRow + 1).get(minCol + 1), _workGroupB, colRemain);
		BezierGroup.blendGroups(_workGroupA, _workGroupB, this, rowRemain);
	}

}
