/*
 * Lays out a grid of (numCols+1) by (numRows+1) node vectors, one at each corner of numCols by
 * numRows square cells of side unitSize. The grid is centred horizontally and shifted vertically
 * by Y_OFFSET_QUILT. Nodes are stored by column and then by row in nodeMatrix, and the same
 * objects are also kept in a flat list in allNodes.
 */
package com.melneria.metamorphabet.mirror.Letters.Q.quilt;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.mirror.util.Vector2d;

public class QuiltFrameworkSimple {
	
	

	CustomArray<CustomArray<Vector2d>> nodeMatrix;
	CustomArray<Vector2d> allNodes;
	private int _numCols;
	private int _numRows;
	public final double Y_OFFSET_QUILT = -215;
	public QuiltFrameworkSimple () {
	}
	public QuiltFrameworkSimple (int numRows, int numCols, double unitSize) {
		if (getClass () == QuiltFrameworkSimple.class) {
			initializeQuiltFrameworkSimple (numRows, numCols, unitSize);
		}
	}
	protected void initializeQuiltFrameworkSimple (int numRows, int numCols, double unitSize) {
		_numCols = numCols;
		_numRows = numRows;
		// With 4 columns of unitSize 50, x runs from -100 to 100. Rows start at -numRows/2 times
		// unitSize, minus 215.
		double offsetX = -(double)numCols / 2 * unitSize;
		double offsetY = -(double)numRows / 2 * unitSize + Y_OFFSET_QUILT;

		allNodes = new CustomArray<Vector2d> ();
		nodeMatrix = new CustomArray<CustomArray<Vector2d>> ();
		Vector2d nextPt;
		for (int c = 0; c <= numCols; c++) {
			CustomArray<Vector2d> col = new CustomArray<Vector2d> ();
			nodeMatrix.set (c, col);
			for (int r = 0; r <= numRows; r++) {
				nextPt = new Vector2d (c * unitSize + offsetX, r * unitSize + offsetY);
				col.set (r, nextPt);
				allNodes.push (nextPt);
			}
		}
	}
	public void step (CustomArray activePatches, double breezeStrength) {
	}
	public void renderTrace (Graphics g) {
		g.clear ();
	}

	public CustomArray<Vector2d> getCornerNodesForColAndRow (int col, int row) {
		// Returns (col,row), (col+1,row), (col+1,row+1) and (col,row+1), in that order around the
		// cell. col must be below numCols and row below numRows.
		return new CustomArray<Vector2d> (new Vector2d[] {nodeMatrix.get (col).get (row), nodeMatrix.get (col + 1).get (row), nodeMatrix.get (col + 1).get (row + 1), nodeMatrix.get (col).get (row + 1)});
	}
	
	public void setTouchActive (boolean boo) {
	}
	

}
