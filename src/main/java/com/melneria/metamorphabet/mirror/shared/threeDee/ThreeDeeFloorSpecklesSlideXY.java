/*
 * Keeps a 5×5 field of floor discs around a camera that moves in x and y. It recycles whole
 * columns when the camera crosses a cell boundary in x, and one disc per column (a row) when it
 * crosses one in y. step must run before updateRender, because it stores the camera position that
 * the fade reads. Each recycled disc is re-placed by setPos, which subtracts the current column
 * and row offsets from its grid index, so array order matches grid position. updateRender locates
 * each disc without a transform, renders it with the given one and sets its fade from its position
 * shifted by the camera.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeeFloorSpecklesSlideXY extends Sprite {
    private CustomArray<CustomArray<ThreeDeeDisc>> speckles;
    private int numSpeckles;
    private double cellSize;
    private double range;
    private int numCols;
    private int numRows;
    private int colOffset;
    private int rowOffset;
    /**
     * Null until the first step; updateRender reads it.
     */
    private Point3d _cameraPos;
    
    public ThreeDeeFloorSpecklesSlideXY() {
    }
    
    public ThreeDeeFloorSpecklesSlideXY(ThreeDeePoint aPt, double speckR, double vizRange, int colr) {
        if (getClass() == ThreeDeeFloorSpecklesSlideXY.class) {
            initializeThreeDeeFloorSpecklesSlideXY(aPt, speckR, vizRange, colr);
        }
    }
    
    protected void initializeThreeDeeFloorSpecklesSlideXY(ThreeDeePoint aPt, double speckR, double vizRange, int colr) {
        colOffset = 0;
        rowOffset = 0;
        var numRows = this.numRows = 5;
        var numCols = this.numCols = 5;
        super.initializeSprite();
        speckles = new CustomArray<CustomArray<ThreeDeeDisc>>();
        range = vizRange;
        // Equals both the column and row width because the grid is square, so the offsets in step
        // stay consistent with setPos.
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
                        // Every disc shares aPt; only their offsets from it differ.
                        var speck = new ThreeDeeDisc(aPt, speckR, Vector3D.Z_AXIS);
                        setPos(speck, n, p);
                        speck.setColor(colr);
                        addChild(speck);
                        row.set(p, speck);
                    }
                }
            };
        }
    }
    
    private void setPos(ThreeDeeDisc speck, int col, int row) {
        // Both axes subtract the current whole-cell offset; range 100 with rowOffset -1 puts row 4
        // at local y between 52 and 68.
        speck.setAX(-range / 2 + (col - colOffset) * (range / numCols) + (0.1 + 0.8 * Math.random()) * (range / numCols));
        speck.setAY(-range / 2 + (row - rowOffset) * (range / numRows) + (0.1 + 0.8 * Math.random()) * (range / numRows));
    }
    
    public void step(Point3d cameraPos) {
        // Keeps the camera position in _cameraPos through Point3d.match, for the fade in
        // updateRender.
        this._cameraPos = Point3d.match(this._cameraPos, cameraPos);
        // Offsets in whole cells; with cellSize 20, camera (45, -25) gives column offset 2 and row
        // offset -1.
        var currColOffset = Globals.round((cameraPos.x) / cellSize);
        var currRowOffset = Globals.round((cameraPos.y) / cellSize);
        int diff;
        // Recycle columns and rows that scrolled out of range to the opposite edge.
        if (colOffset != currColOffset) {
            // Columns are handled first, then rows within the new column order; each unit of diff
            // moves one column.
            diff = currColOffset - colOffset;
            colOffset = currColOffset;
            while (diff > 0) {
                --diff;
                // Moving right: the last column goes to index 0 and is re-placed as column 0.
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
                // Moving left: the first column goes to the end and is re-placed as the last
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
        if (rowOffset != currRowOffset) {
            // Row recycling is per column: every column moves one disc, so one full row is
            // recycled for each unit of diff.
            diff = currRowOffset - rowOffset;
            rowOffset = currRowOffset;
            while (diff > 0) {
                --diff;
                {
                    {
                        var nextCol = 0;
                        var colLimit = numCols;
                        
                        while (nextCol < colLimit) {
                            var n = nextCol++;
                            var col = speckles.get(n);
                            // Moving up in y: each column's last disc goes to the front and is
                            // re-placed as row 0.
                            var lastSpeck = col.pop();
                            col.splice(0, 0, new ThreeDeeDisc[]{lastSpeck});
                            setPos(col.get(0), n, 0);
                        }
                    }
                }
            }
            while (diff < 0) {
                ++diff;
                {
                    {
                        var nextCol = 0;
                        var colLimit = numCols;
                        
                        while (nextCol < colLimit) {
                            var n = nextCol++;
                            var col = speckles.get(n);
                            // Moving down in y: each column's first disc goes to the end and is
                            // re-placed as the last row.
                            var firstSpeck = col.get(0);
                            col.splice(0, 1);
                            col.push(firstSpeck);
                            setPos(speckles.get(n).get(numRows - 1), n, numRows - 1);
                        }
                    }
                }
            }
        }
    }
    
    public void updateRender(ThreeDeeTransform trans) {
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
                            // locate() takes no transform here; the transform reaches only
                            // customRender.
                            speck.locate();
                            speck.customRender(trans);
                            // Fade is measured after shifting the disc by the camera's x and y:
                            // with range 100, full alpha within about 33.3, falling to 0 at 50.
                            speck.alpha = 1 - Globals.max(0, Globals.min(1, (Globals.pyt(speck.anchorPoint.x + _cameraPos.x, speck.anchorPoint.y + _cameraPos.y) - alphaRad) / (vizRad - alphaRad)));
                        }
                    }
                };
            }
        }
    }
    
}
