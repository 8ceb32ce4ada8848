/*
 * Keeps an ordered row of WaveBlocks that share one path and velocity, and adds their heights into
 * one surface profile. Each step drops blocks that have passed a threshold on either side of the
 * view. It then adds blocks at half-width spacing until that threshold is covered, and advances
 * every block. The previous strength is kept so getYVelAtX can rewind the blocks under a point by
 * one frame and compare heights.
 */
package com.melneria.metamorphabet.mirror.Letters.W.waves;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class WaveStack {

    private double _newXThresh;
    private double _waveVel;
    CustomArray<WaveBlock> _blocks;
    private BezierPath _seg;
    private double _waveStrength;
    private double _lastWaveStrength;

    public WaveStack() {
    }

    public WaveStack(BezierPath seg, double newXThresh, double waveVel) {
        if (getClass() == WaveStack.class) {
            initializeWaveStack(seg, newXThresh, waveVel);
        }
    }

    protected void initializeWaveStack(BezierPath seg, double newXThresh, double waveVel) {
        _blocks = new CustomArray<WaveBlock>();

        _seg = seg;
        _newXThresh = newXThresh;
        _waveVel = waveVel;
        _waveStrength = 0;
        _lastWaveStrength = 0;
    }

    public void init(double initViewX) {
        // The first block starts where x plus initViewX is zero, the view-relative centre.
        addWave(-initViewX, true);
    }

    public void addWave(double initDist, boolean addToEnd) {

        // Front blocks are shifted left by the path's max x so they end near initDist; end blocks
        // start at initDist.
        double initX = (addToEnd) ? initDist : initDist - _seg.getMaxX();
        // A random start phase in [0, 1) keeps neighbouring blocks from rising together.
        WaveBlock waveUnit = new WaveBlock(_seg, Math.random(), initX, _waveVel);
        if (addToEnd) {
            _blocks.push(waveUnit);
        } else {
            _blocks.splice(0, 0, new WaveBlock[]{waveUnit});
        }
    }

    private void removeWave(WaveBlock block) {
        _blocks.splice(_blocks.indexOf(block), 1);
    }

    public double getYForX(double xVal) {
        double totalY = 0;
        int count = _blocks.getLength();
        for (int i = 0; i < count; i++) {
            WaveBlock block = _blocks.get(i);
            // The bounds are strict, so a block adds nothing exactly at its ends; overlapping
            // blocks sum.
            if (block.getMinX() < xVal && block.getMaxX() > xVal) {
                totalY += block.getYForAbsX(xVal);
            }
        }
        return totalY;
    }

    public double getYVelAtX(double xVal) {
        CustomArray<WaveBlock> relevantBlocks = new CustomArray<WaveBlock>();
        double currY = 0;
        int count = _blocks.getLength();
        for (int i = 0; i < count; i++) {
            WaveBlock block = _blocks.get(i);
            if (block.getMinX() < xVal && block.getMaxX() > xVal) {
                currY += block.getYForAbsX(xVal);
                relevantBlocks.push(block);
            }
        }
        double lastY = 0;
        int relevantCount = relevantBlocks.getLength();
        for (int i = 0; i < relevantCount; i++) {
            WaveBlock relevantBlock = relevantBlocks.get(i);
            // Rewinding with the previous strength gives the height from before the last step, and
            // stepping forward again restores position and phase.
            relevantBlock.unStep(_lastWaveStrength);
            lastY += relevantBlock.getYForAbsX(xVal);
            relevantBlock.step(_lastWaveStrength);
        }
        // The result is the height change over one step. For example, 12.4 now against 10.0 before
        // gives 2.4. Only blocks that cover xVal now are counted in both sums.
        return (currY - lastY);
    }


    //getting an angle

    public double getAngleAtX(double xVal) {
        CGPoint ptA = Point2d.getTempPoint(xVal, getYForX(xVal));
        // The angle comes from a forward difference over 0.001 in x.
        CGPoint ptB = Point2d.getTempPoint(xVal + 0.001, getYForX(xVal + 0.001));
        return Math.atan2(ptB.y - ptA.y, ptB.x - ptA.x);
    }

    public PointAnglePair getPointAndAngleAtX(double xVal) {
        CGPoint ptA = Point2d.getTempPoint(xVal, getYForX(xVal));
        CGPoint ptB = Point2d.getTempPoint(xVal + 0.001, getYForX(xVal + 0.001));
        return new PointAnglePair(ptA, Math.atan2(ptB.y - ptA.y, ptB.x - ptA.x));
    }

    public void step(double viewOffset, double waveStrength) {
        // The strengths shift before any block moves, so _lastWaveStrength holds the strength used
        // by the previous step.
        _lastWaveStrength = _waveStrength;
        _waveStrength = waveStrength;
        //check end
        WaveBlock lastBlock = _blocks.get(_blocks.getLength() - 1);
        // Blocks whose left edge is past the right threshold, relative to the view, are removed
        // from the end.
        while (lastBlock.getMinX() + viewOffset > _newXThresh) {
            removeWave(lastBlock);
            lastBlock = _blocks.get(_blocks.getLength() - 1);
        }
        //check start
        WaveBlock firstBlock = _blocks.get(0);
        while (firstBlock.getMaxX() + viewOffset < -_newXThresh) {
            removeWave(firstBlock);
            firstBlock = _blocks.get(0);
        }
        //viewOffset + midX < thresh ---> add to end
        while (lastBlock.getMidX() + viewOffset < _newXThresh) {
            addWave(lastBlock.getMidX(), true);
            lastBlock = _blocks.get(_blocks.getLength() - 1);
        }
        while (firstBlock.getMidX() + viewOffset > -_newXThresh) {
            // New front blocks end at the first block's midpoint, which mirrors the end case.
            addWave(firstBlock.getMidX(), false);
            firstBlock = _blocks.get(0);
        }

        int count = _blocks.getLength();
        // Every block, including the ones just added, advances here, and this is where new blocks
        // get their first nonzero height.
        for (int i = 0; i < count; i++) {
            WaveBlock block = _blocks.get(i);
            block.step(waveStrength);
        }
    }

};
