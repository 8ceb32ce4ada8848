/*
 * Holds a grid of point groups and blends them bilinearly. setBlend finds the cell around a 2D
 * position and blends along the columns of its top and bottom rows into two work groups. It then
 * blends those two work groups by the row fraction into this group. Initialization must run before
 * setBlend, and the grid needs at least two rows and two columns so that each cell has a right and
 * a lower neighbour.
 */
package com.melneria.metamorphabet.mirror.util.point2d.blending;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class PointGroupMatrix extends PointGroup
{
  CustomArray<CustomArray<PointGroup>> _groupSet;
  int _numCols;
  int _numRows;
  PointGroup _workGroupA;
  PointGroup _workGroupB;
  
  public PointGroupMatrix() {}
  public PointGroupMatrix(int numRows, int numCols, CustomArray<CustomArray<PointGroup>> groupSet) {
    if (getClass() == PointGroupMatrix.class) {
      initializePointGroupMatrix(numRows, numCols, groupSet);
    }
  }
  
  protected void initializePointGroupMatrix(int numRows, int numCols, CustomArray<CustomArray<PointGroup>> groupSet)
  {
    super.initializePointGroup();
    _numRows = numRows;
    _numCols = numCols;
    _groupSet = groupSet;
    
    // The work groups and this group's labelled sets all come from the entry at row 0, column 0,
    // so the blended output carries that entry's labels.
    _workGroupA = PointGroup.makeEmptyGroupBasedOn(groupSet.get(0).get(0));
    _workGroupB = PointGroup.makeEmptyGroupBasedOn(groupSet.get(0).get(0));
    

    int ll = _workGroupA.numSets();
    CustomArray<String> lbls = _workGroupA.getLabels();
    CustomArray<PointSet> sets = _workGroupA.getSets();
    for (int n = 0; n < ll; n++) {
      addSet(lbls.get(n), sets.get(n));
    }
  }
  
  /**
   * Positions run 0 to 1 across the grid. With 3 columns and ix = 0.75, 2 * 0.75 = 1.5 gives
   * minCol 1 and colRemain 0.5. With ix = 1 the product is 2, and the clamp below moves minCol to
   * 1 with colRemain 1.0, so the last column is still reached.
   */
  public void setBlend(double ix, double iy) {
    int minCol = Globals.floor(ix * (_numCols - 1));
    int minRow = Globals.floor(iy * (_numRows - 1));
    // Adding 1.0 before % keeps the remainder non-negative for products just below 0, where Java's
    // % alone would give a negative value.
    double colRemain = ((_numCols - 1) * ix + 1.0D) % 1.0D;
    double rowRemain = ((_numRows - 1) * iy + 1.0D) % 1.0D;
    
    // These loops keep minCol and minRow on a cell that has a next column and row, and shift the
    // remainders to match. Positions outside 0..1 therefore reach the edge cell with factors below
    // 0 or above 1.
    while (minCol < 0) {
      minCol++;
      colRemain -= 1.0D;
    }
    while (minRow < 0) {
      minRow++;
      rowRemain -= 1.0D;
    }
    while (minCol >= _numCols - 1) {
      minCol--;
      colRemain += 1.0D;
    }
    while (minRow >= _numRows - 1) {
      minRow--;
      rowRemain += 1.0D;
    }
    
    CustomArray<PointGroup> rowA = _groupSet.get(minRow);
    CustomArray<PointGroup> rowB = _groupSet.get(minRow + 1);
    
    PointGroup.blendGroups(rowA.get(minCol), rowA.get(minCol + 1), _workGroupA, colRemain);
    PointGroup.blendGroups(rowB.get(minCol), rowB.get(minCol + 1), _workGroupB, colRemain);
    PointGroup.blendGroups(_workGroupA, _workGroupB, this, rowRemain);
  }
}
