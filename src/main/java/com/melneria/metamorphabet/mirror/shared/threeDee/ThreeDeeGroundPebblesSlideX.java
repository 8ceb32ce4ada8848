/*
 * Lays out a 5 by 5 grid of pebbles over a square of side vizRange, each pebble jittered inside
 * its cell, and wraps the grid along x as the offset changes so the ground looks endless. Every
 * pebble hangs off slideAnchor, a copy of the given point, so update slides them all by setting
 * its x. When the offset crosses a cell boundary, update also moves whole columns from one end of
 * speckles to the other. updateRender reads the offset stored by update to fade each pebble by its
 * distance, then re-sorts depths.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeeGroundPebblesSlideX extends DepthContainer {
	/**
	 * Indexed [column][row]; update rotates the outer array to recycle columns.
	 */
	private CustomArray<CustomArray<ThreeDeePebble>> speckles;
	private ThreeDeePoint slideAnchor;
	private double range, cellSize, _offsetX;
	private int numRows, numCols, numSpeckles, colOffset, rowOffset;
	public ThreeDeeGroundPebblesSlideX() {}

	public ThreeDeeGroundPebblesSlideX(ThreeDeePoint aPt, double speckR, double vizRange) {
		// Only the exact class initializes here; a subclass constructor must call
		// initializeThreeDeeGroundPebblesSlideX itself.
		if (this.getClass() == ThreeDeeGroundPebblesSlideX.class) {
			initializeThreeDeeGroundPebblesSlideX(aPt, speckR, vizRange);
		}
	}
	
	protected void initializeThreeDeeGroundPebblesSlideX(ThreeDeePoint aPt, double speckR, double vizRange) {
		slideAnchor = new ThreeDeePoint(aPt);
		_offsetX = 0;
		colOffset = 0;
		rowOffset = 0;
		numRows = 5;
		numCols = 5;
		super.initializeDepthContainer();
		speckles = new CustomArray<CustomArray<ThreeDeePebble>>();
		range = vizRange;
		// Cells are square because numRows equals numCols; with vizRange 300 each cell is 60 wide.
		cellSize = range / numRows;
		numSpeckles = numRows * numCols;
		// Pebbles are built at a lower circle resolution, and the default is then set to 1
		// whatever it was before.
		Graphics.setDefaultCircleResolution(0.25);
		for (int n = 0; n < numCols; n += 1) {
			CustomArray<ThreeDeePebble> row = new CustomArray<ThreeDeePebble>();
			speckles.set(n, row);
			for (int p = 0; p < numRows; p += 1) {
				ThreeDeePebble pebble = new ThreeDeePebble(slideAnchor, speckR);
				setPos(pebble, n, p);
				addPart(pebble);
				row.set(p, pebble);
			}
		}
		Graphics.setDefaultCircleResolution(1);
	}

	private void setPos(ThreeDeePebble speck, int col, int row) {
		// Jitter stays in the middle 80% of the cell, from 0.1 to 0.9 of its width. Subtracting
		// colOffset places a recycled column next to the current edge even after the anchor has
		// moved.
		speck.setAX(-range / 2 + (col - colOffset) * (range / numCols) + (0.1 + 0.8 * Math.random()) * (range / numCols));
		speck.setAY(-range / 2 + (row - rowOffset) * (range / numRows) + (0.1 + 0.8 * Math.random()) * (range / numRows));
	}

	public void update(double offsetX) {
		slideAnchor.x = offsetX;
		_offsetX = offsetX;
		// For example, with cellSize 60 and offsetX 95, 95 / 60 is about 1.58, which rounds to 2
		// columns.
		int currColOffset = Globals.round(offsetX / cellSize);
		if (colOffset != currColOffset) {
			int diff = currColOffset - colOffset;
			colOffset = currColOffset;
			// Each pass handles one cell, so a jump of several cells recycles several columns; a
			// growing offset moves the last column to the front and re-scatters it at index 0.
			while (diff > 0) {
				diff -= 1;
				CustomArray<ThreeDeePebble> lastCol = speckles.pop();
				speckles.splice(0, 0, lastCol);
				for (int p = 0; p < numRows; p += 1) {
					setPos(speckles.get(0).get(p), 0, p);
				}
			}
			// A shrinking offset moves the first column to the back and re-scatters it at index
			// numCols - 1.
			while (diff < 0) {
				diff += 1;
				CustomArray<ThreeDeePebble> firstCol = speckles.get(0);
				speckles.splice(0, 1);
				speckles.push(firstCol);
				for (int p = 0; p < numRows; p += 1) {
					setPos(speckles.get(numCols - 1).get(p), numCols - 1, p);
				}
			}
		}
		}

	public void updateRender(ThreeDeeTransform trans) {
		slideAnchor.customLocate(trans);
		double vizRad = range / 2;
		double alphaRad = 2 * vizRad / 3;
		for (int n = 0; n < numCols; n += 1) {
			for (int p = 0; p < numRows; p += 1) {
				ThreeDeePebble speck = speckles.get(n).get(p);
				speck.customLocate(trans);
				speck.customRender(trans);
				// Alpha is 1 within range/3 of the centre, 0 beyond range/2 and linear between.
				// With range 300, a pebble 125 away gives (125 - 100) / 50 = 0.5, so its alpha is
				// 0.5.
				speck.alpha = 1 - Globals.max(0, Globals.min(1, (Globals.pyt(speck.anchorPoint.x + _offsetX, speck.anchorPoint.y) - alphaRad) / (vizRad - alphaRad)));
			}
		}
		updateDepths();
	}

	public void setColors(int pebbleColr, int shadowColr) {
		int colCount = speckles.getLength();
		for (int n = 0; n < colCount; n += 1) {
			CustomArray<ThreeDeePebble> pebSet = speckles.get(n);
			int pebCount = pebSet.getLength();
			for (int p = 0; p < pebCount; p += 1) {
				ThreeDeePebble pebble = pebSet.get(p);
				pebble.setColors(pebbleColr, shadowColr);
			}
		}
	}
}
