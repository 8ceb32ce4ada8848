/*
 * Stores per-frame hit maps, each a list of IntArray rows, with each frame's grid bounds and one
 * scale that maps grid units to display units. sampleCoords divides a display-unit point and cell
 * size by the scale, places the cell in the frame's grid and returns the fraction of sample points
 * that read 1. getBounds and getOffsetForFrame go the other way, multiplying the stored grid
 * bounds by the scale. The data constructor sets state only for this exact class, so a subclass
 * must call initializeHitTestDataStack itself.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.mirror.util.Bounds;

import java.util.ArrayList;

public class HitTestDataStack {
    private Bounds[] boundsArr;
    public int totalFrames;
    public CGPoint center;
    private double _scl;
    private CustomArray<CustomArray<IntArray>> hitMapDataStack;

    public double maxWidth;
    public double maxHeight;
    public HitTestDataStack() {}
    public HitTestDataStack(int numFrames, CustomArray<CustomArray<IntArray>> dataMatrix, int[][] rawBoundsArray, double centerX, double centerY, double scl) {
        if (this.getClass() == HitTestDataStack.class) {
            initializeHitTestDataStack(numFrames, dataMatrix, rawBoundsArray, centerX, centerY, scl);
        }
    }
    protected void initializeHitTestDataStack(int numFrames, CustomArray<CustomArray<IntArray>> dataMatrix, int[][] rawBoundsArray, double centerX, double centerY, double scl) {
        hitMapDataStack = dataMatrix;
        _scl = scl;
        center = new CGPoint(_scl * centerX, _scl * centerY);
        totalFrames = numFrames;
        boundsArr = new Bounds[numFrames];

        Bounds bounds;

        int maxCols = 0;
        int maxRows = 0;
        int[] rawBounds;
        for (int n = 0; n < numFrames; n++) {
            rawBounds = rawBoundsArray[n];
            // maxCols and maxRows keep the largest third and fourth raw entries over all frames;
            // maxWidth and maxHeight below are those maxima times the scale.
            maxCols = Globals.max(maxCols, rawBounds[2]);
            maxRows = Globals.max(maxRows, rawBounds[3]);
            bounds = new Bounds(rawBounds[0], rawBounds[1], rawBounds[2], rawBounds[3]);
            boundsArr[n] = bounds;
        }
        maxWidth = maxCols * _scl;
        maxHeight = maxRows * _scl;
    }
    public Bounds getBounds(int frameVal) {
        Bounds baseBounds = boundsArr[frameVal];
        Bounds rtnBounds = baseBounds.copy();
        rtnBounds.scale(_scl);
        return rtnBounds;
    }
    public CGPoint getOffsetForFrame(int frameVal) {
        Bounds bnds = boundsArr[frameVal];
        return new CGPoint(bnds.xMin * _scl, bnds.yMin * _scl);
    }

    public double sampleCoords(int sampleRez, int frameVal, double tx, double ty, double cellW, double cellH) {
        double normX = tx / _scl;
        double normY = ty / _scl;
        double normW = cellW / _scl;
        double normH = cellH / _scl;

        // Only sampling wraps the frame index by totalFrames; getBounds and getOffsetForFrame
        // index boundsArr directly.
        ArrayList<IntArray> frameData = hitMapDataStack.get(frameVal % totalFrames);

        Bounds bounds = boundsArr[frameVal % totalFrames];
        double iRow = bounds.yMin;
        double iCol = bounds.xMin;
        double cols = bounds.xMax - iCol;
        double rows = bounds.yMax - iRow;
        int sampleX, sampleY;
        IntArray dataRow;
        int hitCount = 0;
        // ix and iy place the cell's top-left corner relative to the frame's grid origin, and each
        // sample sits at the centre of one of sampleRez by sampleRez sub-cells. Example: normX 10,
        // normW 4, xMin 0 and sampleRez 2 give ix 8, wFactor 2 and sample columns 9 and 11.
        double iy = normY - normH / 2 - iRow;
        double ix = normX - normW / 2 - iCol;
        double wFactor = normW / sampleRez;
        double hFactor = normH / sampleRez;
        for (int r = 0; r < sampleRez; r++) {
            sampleY = Globals.round((r + 0.5) * hFactor + iy);
            // Samples outside the grid are skipped but still count in the denominator, so cells
            // hanging off the map score lower. Rows shorter than cols also read as misses, because
            // IntArray.get returns 0 past its length.
            if (sampleY < 0 || sampleY >= rows) continue;
            dataRow = frameData.get(sampleY);
            for (int c = 0; c < sampleRez; c++) {
                sampleX = Globals.round((c + 0.5) * wFactor + ix);
                if (sampleX < 0 || sampleX >= cols) continue;
                if (dataRow.get(sampleX) == 1) hitCount++;
            }
        }
        return ((double)hitCount) / (sampleRez * sampleRez);
    }
}
