/*
 * Keeps a staggered grid of circle nodes that drift sideways and wrap around the matrix width. A
 * node's radius grows where a source form samples as filled and decays everywhere else. step runs
 * once per frame and rebuilds the list of nodes with a positive radius, which the renderer reads
 * through getRenderNodes and getNumRenderNodes.
 */
package com.melneria.metamorphabet.mirror.Letters.D.dayDream;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.shared.misc.CircleNode;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Maths;

public class DayDreamMatrix {

  private CustomArray<CustomArray<CircleNode>> _matrix;
  private CustomArray<CircleNode> _renderNodes;
  private int _numRenderNodes;
  public int numRows, numCols;
  private double cellW, cellH;
  public double matrixWidth, matrixHeight;
  /**
   * increaseRate is the share of the new sample blended into a radius; decayRate scales every
   * radius on each step.
   */
  private double increaseRate, decayRate;
  /**
   * Running sum of the drift passed to step, used to map the form's x-bounds back to grid columns.
   */
  private double totalDrift;

  public DayDreamMatrix() { }
  public DayDreamMatrix(double matrixW, double matrixH, double cloudSize) {
    if (getClass() == DayDreamMatrix.class) {
      initializeDayDreamMatrix(matrixW,matrixH,cloudSize);
    }
  }
  protected void initializeDayDreamMatrix(double matrixW, double matrixH, double cloudSize) {
    increaseRate = 0.3;
    decayRate = 0.88;
    totalDrift = 0;
    double idealCellSize = cloudSize;
    matrixWidth = matrixW;
    matrixHeight = matrixH;
    // Counts round up, so cells are never larger than cloudSize; for example, a width of 1000 with
    // cloudSize 150 gives 7 columns about 142.9 wide.
    numRows = Globals.ceil(matrixHeight / idealCellSize);
    numCols = Globals.ceil(matrixWidth / idealCellSize);
    cellW = matrixWidth / numCols;
    cellH = matrixHeight / numRows;
    double wanderFrac = 0.7;
    _matrix = new CustomArray<CustomArray<CircleNode>>();
    for (int r = 0; r < numRows; r++) {
      CustomArray<CircleNode> row = new CustomArray<CircleNode>();
      _matrix.set(r, row);
      // Odd rows shift half a cell right, and each node jitters by up to 0.7 of a cell, so the
      // centres do not line up.
      double stagger = (r % 2 == 1) ? 0.5 : 0;
      for (int c = 0; c < numCols; c++) {
        row.set(c, new CircleNode(c, r, (c + stagger + Math.random() * wanderFrac) * cellW + cellW / 2, (r + Math.random() * wanderFrac) * cellH + cellH / 2, 0));
      }
    }
    _renderNodes = new CustomArray<CircleNode>();
    _numRenderNodes = 0;
  }

  public void step(DayDreamSourceForm sourceForm, double gridDriftX, boolean isForeGround) {
    totalDrift += gridDriftX;
    for (int r = 0; r < numRows; r++) {
      for (int c = 0; c < numCols; c++) {
        CircleNode cell = _matrix.get(r).get(c);
        cell.x += gridDriftX; //translate the matrix horizontally
        // A node whose x drops under gridDriftX moves one matrix width right and loses its radius,
        // so a node wraps in empty.
        if (cell.x < gridDriftX) {
          cell.x += matrixWidth;
          cell.r = 0;
        }
        if (cell.x > matrixWidth) {
          cell.x -= matrixWidth;
          cell.r = 0;
        }


      }
    }
    // The render list is rebuilt from scratch on every step.
    _renderNodes.setLength(0);
    _numRenderNodes = 0;

    // Radii are capped near 1.65 cell widths by the growth blend below.
    double maxR = cellW * 1.65;
    boolean anyRadii = false;
    for (int r = 0; r < numRows; r++) {
      for (int c = 0; c < numCols; c++) {

        // Every radius decays first. A radius of 10 is still about 3.17 after 9 steps and is 2.79
        // after 10, so it snaps to 0.
        _matrix.get(r).get(c).r *= decayRate;
        if (_matrix.get(r).get(c).r < 3) {
          _matrix.get(r).get(c).r = 0;
        } else {
          anyRadii = true;
        }
      }
    }
    // The flag is true when no radius survived decay; it is set before the form adds any growth
    // this step.
    sourceForm.completeFlag = anyRadii == false;
    if (sourceForm.getActive()) {
      Bounds formBounds = sourceForm.getFormBounds(isForeGround);
      // The covered rows and columns come from the form's bounds clamped to the matrix. Columns
      // are shifted by totalDrift because the nodes have moved, so indices can fall outside the
      // grid and are wrapped below.
      int initRow = Globals.floor(Globals.max(0,formBounds.yMin) / cellH);
      int endRow = Globals.ceil(Globals.min(matrixHeight,formBounds.yMax) / cellH);
      int initCol = Globals.floor((Globals.max(0,formBounds.xMin) - totalDrift) / cellW);
      int endCol = Globals.ceil((Globals.min(matrixWidth,formBounds.xMax) - totalDrift) / cellW);
      int sampleRez = 3;
      for (int ir = initRow; ir < endRow; ir++) {
        int r = ir;
        while (r < 0) { r += numRows; }
        while (r >= numRows) { r -= numRows; }

        for (int ic = initCol; ic < endCol; ic++) {
          int c = ic;
          while (c < 0) { c += numCols; }
          while (c >= numCols) { c -= numCols; }

          CircleNode cell = _matrix.get(r).get(c);
          double sampleVal = Math.sqrt(sourceForm.sampleCoords(sampleRez, cell.x, cell.y, cellW, cellH));
          // The radius eases toward sqrt(sample) times maxR by 30% per step and never shrinks
          // here; starting from 0 with a sample of 1 and maxR 60, it becomes 18.
          double radVal = cell.r * (1 - increaseRate) + sampleVal * maxR * increaseRate;
          _matrix.get(r).get(c).r = Globals.max(cell.r, radVal);
          // The tint is 1 minus the node's position across the form's x-range, so it falls from
          // the left edge toward the right.
          _matrix.get(r).get(c).localTintVal = 1 - Maths.zeroToOne((cell.x - formBounds.xMin) / (formBounds.xMax - formBounds.xMin));
        }
      }
    }
    // Nodes with a positive radius are gathered in row-major order.
    for (int r = 0; r < numRows; r++) {
      for (int c = 0; c < numCols; c++) {
        if (_matrix.get(r).get(c).r > 0) {
          _renderNodes.set(_numRenderNodes, _matrix.get(r).get(c));
          _numRenderNodes++;
        }
      }
    }
  }

  public CustomArray<CircleNode> getRenderNodes() {
    return _renderNodes;
  }

  public int getNumRenderNodes() {
    return _numRenderNodes;
  }

  /**
   * Indices are wrapped by any number of whole grid sizes, so negative or oversized values are
   * accepted.
   */
  public CircleNode getCell(int r, int c) {
    while (r < 0) { r += numRows; }
    while (r >= numRows) { r -= numRows; }
    while (c < 0) { c += numCols; }
    while (c >= numCols) { c -= numCols; }
    return _matrix.get(r).get(c);
  }

  /**
   * Unlike getCell, this does not wrap; row and col must already be in range.
   */
  public CGPoint getCoords(int row, int col) {
    CircleNode slot = _matrix.get(row).get(col);
    return Point2d.getTempPoint(slot.x, slot.y);
  }

  /**
   * Only the source's foreForm is sampled, at resolution 5 over a 1-by-1 area; any positive sample
   * counts as a hit.
   */
  public boolean getSourceObjectUnderNode(DayDreamSource source, CircleNode hitNode) {
    DayDreamSourceForm form = source.foreForm;
    return form.sampleCoords(5, hitNode.x, hitNode.y, 1, 1) > 0.0;
  }
}
