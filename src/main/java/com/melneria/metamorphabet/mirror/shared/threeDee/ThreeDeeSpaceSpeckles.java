/*
 * Keeps a 5 by 5 by 5 grid of speck circles around an anchor point and wraps the grid as the
 * camera moves. Specks are held in speckleMatrix indexed [x][y][z] and also in the flat
 * allSpeckles list returned to callers. step measures the camera's offset in cells against
 * colOffsets; after a whole-cell drift it moves the trailing slice of the grid to the leading side
 * and gives it fresh random positions. updateRender places each speck and fades it by its distance
 * from the camera position stored by the latest step.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;

public class ThreeDeeSpaceSpeckles {


  private ThreeDeePoint _anchorPoint;

  private int numCols;

  private double cellSize;
  private double range;
  private CustomArray<CustomArray<CustomArray<ThreeDeeCircle>>> speckleMatrix;
  /**
   * Per-axis shift of the grid in whole cells, read by getPosVal. It must exist before any speck
   * is positioned.
   */
  private FloatArray colOffsets;
  private double maxAlpha;
  private int numSpeckles;
  private Point3d _cameraPos;

  private CustomArray<ThreeDeeCircle> allSpeckles;
  
  public ThreeDeeSpaceSpeckles() {}

  public ThreeDeeSpaceSpeckles(ThreeDeePoint aPt, double speckR, double vizRange, int colr) {
    if (getClass() == ThreeDeeSpaceSpeckles.class) {
      initializeThreeDeeSpaceSpeckles(aPt, speckR, vizRange, colr);
    }
  }

  protected void initializeThreeDeeSpaceSpeckles(ThreeDeePoint aPt, double speckR, double vizRange, int colr) {
    numCols = 5;
    _anchorPoint = aPt;
    speckleMatrix = new CustomArray<CustomArray<CustomArray<ThreeDeeCircle>>>();
    allSpeckles = new CustomArray<ThreeDeeCircle>();

    range = vizRange;
    maxAlpha = 0.5;

    // Example: a range of 100 gives cells of 20 units.
    cellSize = range / (double)numCols;

    numSpeckles = numCols * numCols * numCols;


    _cameraPos = Point3d.match(_cameraPos, aPt.pPoint());
    colOffsets = new FloatArray(0.0, 0.0, 0.0);
    for (int n = 0; n < numCols; n++) {
      CustomArray<CustomArray<ThreeDeeCircle>> row = new CustomArray<CustomArray<ThreeDeeCircle>>();
      speckleMatrix.set(n, row);
      for (int p = 0; p < numCols; p++) {
        CustomArray<ThreeDeeCircle> stack = new CustomArray<ThreeDeeCircle>();
        row.set(p, stack);

        for (int q = 0; q < numCols; q++) {
          // Every speck shares aPt as its anchor and gets a local position inside cell (n, p, q).
          ThreeDeeCircle speck = new ThreeDeeCircle(aPt, speckR);

          setPos(speck, n, p, q);
          speck.setColor(colr);
          stack.set(q, speck);

          allSpeckles.push(speck);
        } } }
  }
  
  public CustomArray<ThreeDeeCircle> getSpecks() {
    return allSpeckles;
  }

  private void setPos(ThreeDeeCircle speck, int colX, int colY, int colZ) {
    speck.setAX(getPosVal(0, colX));
    speck.setAY(getPosVal(1, colY));
    speck.setAZ(getPosVal(2, colZ));
  }
  private double getPosVal(int i, int colNum) {
    // Start of the cell plus a random 10% to 90% of a cell, so no speck sits on a cell border.
    // Example: range 100, column 2 and offset 0 give -50 + 40 + 2..18, so a value from -8 to 8.
    return -range / 2.0 + (colNum - colOffsets.get(i)) * (range / (double)numCols) + (0.1 + 0.8 * Math.random()) * (range / numCols);
  }

  public void step(Point3d cameraPos) {

    // The anchor-to-camera offset, converted to cells below.
    Point3d offsetPoint = Point3d.subtract(_anchorPoint.pPoint(), cameraPos);
    _cameraPos = Point3d.match(_cameraPos, cameraPos);

    FloatArray cameraOffsets = new FloatArray(offsetPoint.x / cellSize, offsetPoint.y / cellSize, offsetPoint.z / cellSize);
    for (int n = 0; n < 3; n++) {
      double diff = colOffsets.get(n) - cameraOffsets.get(n);
      // Once an axis's offset has changed by a whole cell, the stored offset moves by one cell and
      // exactly one slice is wrapped and repositioned with it.
      if (diff >= 1.0) {
        colOffsets.set(n, colOffsets.get(n) - 1.0);
        shiftMatrix(n, -1);
      } else if (diff <= -1.0) {
        colOffsets.set(n, colOffsets.get(n) + 1.0);
        shiftMatrix(n, 1);
      }
    }
  }
  private void shiftMatrix(int axis, int dir) {
    // A move of -1 takes the slice at index 0 and reinserts it at the last index; a move of 1 does
    // the reverse. step updates the matching colOffsets entry first, so setPos puts the moved
    // specks at their new column.
    int spliceIndx;
    if (dir == -1) {
      spliceIndx = 0;
    } else {
      spliceIndx = numCols - 1;
    }
    int insertIndx = numCols - 1 - spliceIndx;
    int y;
    if (axis == 0) {
      CustomArray<CustomArray<ThreeDeeCircle>> matrix = speckleMatrix.get(spliceIndx);
      speckleMatrix.splice(spliceIndx, 1);
      // Axis 0 moves one whole y-z plane.
      speckleMatrix.splice(insertIndx, 0, new CustomArray[] {matrix});
      for (y = 0; y < numCols; y++) {
        for (int z = 0; z < numCols; z++) {
          setPos(matrix.get(y).get(z), insertIndx, y, z);
        }
      }
    } else if (axis == 1) {
      int x;
      // Axis 1 moves one row within each x plane.
      for (x = 0; x < numCols; x++) {
        CustomArray<CustomArray<ThreeDeeCircle>> matrix = speckleMatrix.get(x);
        CustomArray<ThreeDeeCircle> subMatrix = matrix.get(spliceIndx);
        matrix.splice(spliceIndx, 1);
        matrix.splice(insertIndx, 0, new CustomArray[] {subMatrix});
        for (int z = 0; z < numCols; z++) {
          setPos(subMatrix.get(z), x, insertIndx, z);
        }
      }
    } else if (axis == 2) {
      int x;
      // Axis 2 moves a single speck within every x-y stack.
      for (x = 0; x < numCols; x++) {
        for (y = 0; y < numCols; y++) {
          CustomArray<ThreeDeeCircle> row = speckleMatrix.get(x).get(y);
          ThreeDeeCircle item = row.get(spliceIndx);
          row.splice(spliceIndx, 1);
          row.splice(insertIndx, 0, new ThreeDeeCircle[] {item});
          setPos(item, x, y, insertIndx);
        }
      }
    }
  }

  public void setMaxAlpha(double alph) {
    maxAlpha = alph;
  }
  public void updateRender(ThreeDeeTransform trans) {
    // The distance from the camera is divided by half the range before easing, so a speck 25 units
    // away with a range of 100 passes 0.5. maxAlpha scales the result.
    double vizRad = range / 2.0;
    for (int n = 0; n < numCols; n++) {
      for (int p = 0; p < numCols; p++) {
        for (int q = 0; q < numCols; q++) {
          ThreeDeeCircle speck = speckleMatrix.get(n).get(p).get(q);

          speck.customLocate(trans);
          speck.customRender(trans);

          Point3d pPoint = speck.anchorPoint.pPoint();
          speck.alpha = (1.0 -Curves.easeIn(Point3d.getMag(Point3d.subtract(pPoint, _cameraPos)) / vizRad)) * maxAlpha;
        }
      }
    }
  }
}
