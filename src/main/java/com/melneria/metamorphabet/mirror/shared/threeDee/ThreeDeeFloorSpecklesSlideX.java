/*
 * Draws a 5×5 field of floor discs that slides along x while looking endless. All discs hang off
 * one shared anchor: step moves that anchor to the given offset, and each time the offset crosses
 * a whole cell it moves the column that left the patch to the opposite edge with fresh jitter.
 * updateRender locates the anchor before the discs and recomputes the edge fade each frame from
 * each disc's x shifted by the current offset. Column order in the outer array matches grid
 * position, since setPos derives a disc's place from its column index minus the cell offset.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeeFloorSpecklesSlideX extends Sprite {
    private CustomArray<CustomArray<ThreeDeeDisc>> speckles;
    private int numSpeckles;
    private double cellSize;
    private double range;
    private int numCols;
    private int numRows;
    /**
     * Whole-cell shift of the grid; setPos subtracts it so recycled columns land on the correct
     * side. rowOffset stays 0 in this class.
     */
    private int colOffset;
    private int rowOffset;
    private double _offsetX;
    /**
     * Copy of the anchor passed in; step writes its x, which moves every disc at once.
     */
    private ThreeDeePoint slideAnchor;
    
    public ThreeDeeFloorSpecklesSlideX() {
    }
    
    public ThreeDeeFloorSpecklesSlideX(ThreeDeePoint aPt, double speckR, double vizRange, int colr) {
        if (getClass() == ThreeDeeFloorSpecklesSlideX.class) {
            initializeThreeDeeFloorSpecklesSlideX(aPt, speckR, vizRange, colr);
        }
    }
    
    protected void initializeThreeDeeFloorSpecklesSlideX(ThreeDeePoint aPt, double speckR, double vizRange, int colr) {
        slideAnchor = new ThreeDeePoint(aPt);
        _offsetX = (0);
        colOffset = 0;
        rowOffset = 0;
        // The grid is fixed at 5 by 5, so cellSize equals the column width range/5.
        var numRows = this.numRows = 5;
        var numCols = this.numCols = 5;
        super.initializeSprite();
        speckles = new CustomArray<CustomArray<ThreeDeeDisc>>();
        range = vizRange;
        cellSize = range / numRows;
        numSpeckles = numRows * numCols;
        // Lowers circle resolution on tiers up to 2 and up to 4 while the discs are built; higher
        // values keep the current setting.
        if (Globals.iPadEquivalent <= 2) {
            Graphics.setDefaultCircleResolution(0.25);
        } else if (Globals.iPadEquivalent <= 4) {
            Graphics.setDefaultCircleResolution(0.5);
        }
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
                        var speck = new ThreeDeeDisc(slideAnchor, speckR, Vector3D.Z_AXIS);
                        setPos(speck, n, p);
                        speck.setColor(colr);
                        addChild(speck);
                        row.set(p, speck);
                    }
                }
            };
        }
        // Resets to 1 so circles created later are not drawn at the lowered resolution.
        Graphics.setDefaultCircleResolution(1);
    }
    
    private void setPos(ThreeDeeDisc speck, int col, int row) {
        // Range 100 and colOffset 2 put column 0 at local x between -88 and -72, offsetting the
        // anchor's shift of about 40.
        speck.setAX(-range / 2 + (col - colOffset) * (range / numCols) + (0.1 + 0.8 * Math.random()) * (range / numCols));
        speck.setAY(-range / 2 + (row - rowOffset) * (range / numRows) + (0.1 + 0.8 * Math.random()) * (range / numRows));
    }
    
    public void step(double offsetX) {
        slideAnchor.x = (offsetX);
        _offsetX = (offsetX);
        // Offset in whole cells; range 100 gives cellSize 20, so offset 45 yields 2.
        var currColOffset = Globals.round((offsetX) / cellSize);
        // Recycle columns that scrolled out of range to the opposite edge.
        if (colOffset != currColOffset) {
            // Each unit of diff rotates one column, so a jump of several cells repeats the
            // rotation that many times.
            var diff = currColOffset - colOffset;
            colOffset = currColOffset;
            while (diff > 0) {
                --diff;
                // Moving right: the last column is removed and inserted at index 0, then
                // re-jittered as column 0 under the new colOffset.
                var lastCol = speckles.pop();
                speckles.splice(0, 0, new CustomArray[]{lastCol});
                {
                    {
                        var nextRow = 0;
                        var rowLimit = numRows;
                        
                        while (nextRow < rowLimit) {
                            var p = nextRow++;
                            setPos(speckles.get(0).get(p), 0, p);
                        }
                    }
                }
            }
            while (diff < 0) {
                ++diff;
                // Moving left: the first column goes to the end and is re-jittered as the last
                // column.
                var firstCol = speckles.get(0);
                speckles.splice(0, 1);
                speckles.push(firstCol);
                {
                    {
                        var nextRow = 0;
                        var rowLimit = numRows;
                        
                        while (nextRow < rowLimit) {
                            var p = nextRow++;
                            setPos(speckles.get(numCols - 1).get(p), numCols - 1, p);
                        }
                    }
                }
            }
        }
    }
    
    public void updateRender(ThreeDeeTransform trans) {
        // The shared anchor is located before the discs built on it.
        slideAnchor.customLocate(trans);
        var vizRad = range / 2;
        var alphaRad = 2 * vizRad / 3;
        {
            {
                var nextCol = 0;
                var colLimit = numCols;
                
                while (nextCol < colLimit) {
                    var n = nextCol++;
                    {
                        var nextRow = 0;
                        var rowLimit = numRows;
                        
                        while (nextRow < rowLimit) {
                            var p = nextRow++;
                            var speck = speckles.get(n).get(p);
                            speck.customLocate(trans);
                            speck.customRender(trans);
                            // Same falloff as the fixed speckles, but measured after adding the
                            // slide offset to x, and recomputed every frame because the offset
                            // changes.
                            speck.alpha = 1 - Globals.max(0, Globals.min(1, (Globals.pyt(speck.anchorPoint.x + _offsetX, speck.anchorPoint.y) - alphaRad) / (vizRad - alphaRad)));
                        }
                    }
                };
            }
        }
    }
    
}
