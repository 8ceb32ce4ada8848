/*
 * Bilinearly blends a grid of point sets the way PointGroupMatrix blends groups. setBlend blends
 * along the columns of the two rows around the position into two work sets, then blends those by
 * the row fraction into this set. The class declares no constructor that initializes, so
 * initializePointSetMatrix must be called before setBlend.
 */
package com.melneria.metamorphabet.mirror.util.point2d.blending;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class PointSetMatrix extends PointSet
{
  CustomArray<CustomArray<PointSet>> _pointSets;
  int _numRows;
  int _numCols;
  PointSet _workSetA;
  PointSet _workSetB;
  
  public void initializePointSetMatrix(int numRows, int numCols, CustomArray<CustomArray<PointSet>> pointSets)
  {
    _numRows = numRows;
    _numCols = numCols;
    _pointSets = pointSets;
    // The work sets and this set all take their point count from the set at row 0, column 0.
    int ll = _pointSets.get(0).get(0).numPoints();
    _workSetA = PointSet.make(ll);
    _workSetB = PointSet.make(ll);
    for (int n = 0; n < ll; n++) {
      addPoint(Point2d.getTempPoint());
    }
  }
  

  public void setBlend(double ix, double iy)
  {
    int minCol = Globals.floor(ix * (_numCols - 1));
    int minRow = Globals.floor(iy * (_numRows - 1));
    // With 2 rows and iy = 0.3, minRow is 0 and rowRemain is 0.3. The added 1.0 keeps the
    // remainder non-negative when the product is just below 0. The clamping loops that follow work
    // as in PointGroupMatrix.
    double colRemain = ((_numCols - 1) * ix + 1.0D) % 1.0D;
    double rowRemain = ((_numRows - 1) * iy + 1.0D) % 1.0D;
    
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
    
    CustomArray<PointSet> rowA = _pointSets.get(minRow);
    CustomArray<PointSet> rowB = _pointSets.get(minRow + 1);
    
    PointSet.blendSets(rowA.get(minCol), rowA.get(minCol + 1), _workSetA, colRemain);
    PointSet.blendSets(rowB.get(minCol), rowB.get(minCol + 1), _workSetB, colRemain);
    PointSet.blendSets(_workSetA, _workSetB, this, rowRemain);
  }
}
