/*
 * Scatters a fixed grid of flat discs over a square floor patch centred on the origin, one disc
 * jittered inside each cell, and fades them toward the patch edge. The fade is computed once at
 * construction because the discs never move within the patch; updateRender only locates and
 * renders each disc with the given transform.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeeFloorSpeckles extends Sprite {
    /**
     * Indexed [column][row]; each inner array holds one column's discs, despite the local name row
     * below.
     */
    private CustomArray<CustomArray<ThreeDeeDisc>> speckles;
    private int _numRows;
    private int _numCols;
    private int numSpeckles;
    private double cellSize;
    private double range;
    
    public ThreeDeeFloorSpeckles() {
    }
    
    public ThreeDeeFloorSpeckles(ThreeDeePoint aPt, int numRows, int numCols, double speckR, double vizRange, int colr) {
        if (getClass() == ThreeDeeFloorSpeckles.class) {
            initializeThreeDeeFloorSpeckles(aPt, numRows, numCols, speckR, vizRange, colr);
        }
    }
    
    protected void initializeThreeDeeFloorSpeckles(ThreeDeePoint aPt, int numRows, int numCols, double speckR, double vizRange, int colr) {
        _numRows = numRows;
        _numCols = numCols;
        super.initializeSprite();
        speckles = new CustomArray<CustomArray<ThreeDeeDisc>>();
        range = vizRange;
        cellSize = range / numRows;
        numSpeckles = numRows * numCols;
        {
            var nextCol = 0;
            
            while (nextCol < numCols) {
                var n = nextCol++;
                var row = new CustomArray<ThreeDeeDisc>();
                speckles.set(n, row);
                {
                    var nextRow = 0;
                    
                    while (nextRow < numRows) {
                        var p = nextRow++;
                        var speck = new ThreeDeeDisc(aPt, speckR, Vector3D.Z_AXIS);
                        // Placed from its column and row before it is added; every disc is built
                        // on the same anchor aPt.
                        setPos(speck, n, p);
                        speck.setColor(colr);
                        addChild(speck);
                        row.set(p, speck);
                    }
                }
            };
        }
        // Fade speckles out toward the edge of the visible range.
        var vizRad = range / 2;
        var alphaRad = 2 * vizRad / 3;
        {
            {
                var nextCol = 0;
                var colLimit = _numCols;
                
                while (nextCol < colLimit) {
                    var n = nextCol++;
                    {
                        var nextRow = 0;
                        var rowLimit = _numRows;
                        
                        while (nextRow < rowLimit) {
                            var p = nextRow++;
                            var speck = speckles.get(n).get(p);
                            // Opaque within two-thirds of the half-range, transparent at the
                            // half-range and beyond, linear in between: range 300 gives full alpha
                            // up to 100, 0.5 at distance 125 and 0 from 150.
                            speck.alpha = 1 - Globals.max(0, Globals.min(1, (Globals.pyt(speck.anchorPoint.x, speck.anchorPoint.y) - alphaRad) / (vizRad - alphaRad)));
                        }
                    }
                };
            }
        }
    }
    
    private void setPos(ThreeDeeDisc speck, int col, int row) {
        // Puts the disc in cell (col, row) of a range-wide square, jittered to 10–90% of the cell;
        // range 100 with 5 columns puts column 0 between x=-48 and -32.
        speck.setAX(-range / 2 + (col) * (range / _numCols) + (0.1 + 0.8 * Math.random()) * (range / _numCols));
        speck.setAY(-range / 2 + (row) * (range / _numRows) + (0.1 + 0.8 * Math.random()) * (range / _numRows));
    }
    
    /**
     * Sets no alpha here; the fade fixed at construction stays.
     */
    public void updateRender(ThreeDeeTransform trans) {
        {
            {
                var nextCol = 0;
                var colLimit = _numCols;
                
                while (nextCol < colLimit) {
                    var n = nextCol++;
                    {
                        var nextRow = 0;
                        var rowLimit = _numRows;
                        
                        while (nextRow < rowLimit) {
                            var p = nextRow++;
                            var speck = speckles.get(n).get(p);
                            speck.customLocate(trans);
                            speck.customRender(trans);
                        }
                    }
                };
            }
        }
    }
    
}
