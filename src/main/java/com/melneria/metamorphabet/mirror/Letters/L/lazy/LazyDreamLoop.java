/*
 * Builds a looping ribbon of 120 round puffs, 40 rows along a cached loop path with 3 puffs across
 * each row, shaded from a light to a dark colour by height. step advances the loop cache and
 * recomputes each puff's local position and the y range. customRender transforms all puff anchors
 * in one batch, sorts a separate copy of the list by depth and draws each puff into this part's
 * graphics. setAppearProg and stepDissolve pass appear and breakup progress to each puff, and the
 * two counters report completion.
 */
package com.melneria.metamorphabet.mirror.Letters.L.lazy;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.ThreeDeeTransformBatch;
import com.melneria.metamorphabet.mirror.Letters.L.loop.LoopCache;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class LazyDreamLoop extends ThreeDeePart {
    CustomArray<LazyDreamLoopNode> _nodes;
    private CustomArray<LazyDreamLoopNode> _renderNodes;
    private CustomArray<ThreeDeePoint> _transformPts;
    /**
     * Lowest and highest puff y from the last step, used to map each puff to a shade.
     */
    private double minDepth, maxDepth;
    private Point3dArray _randomOffsets;
    private ThreeDeeTransformBatch _batchTransformer;
    /**
     * Their product, 120, sizes the batch transformer and fixes the index row * 3 + column that
     * _nodes and _randomOffsets share.
     */
    private final int NUM_LOOP_ROWS = 40, NUM_LOOP_COLS = 3;
    private double _initProg;
    private LoopCache _loopCache;
    private ThreeDeeTransform _localTransform;
    private ProgCounter _growCounter, _dissolveCounter;
    private int _lightColor, _darkColor;
    public LazyDreamLoop() {}
    public LazyDreamLoop(ThreeDeePoint aPt, double scl, int lightColr, int darkColr) {
        if (getClass() == LazyDreamLoop.class) {
            this.initializeLazyDreamLoop(aPt, scl, lightColr, darkColr);
        }
    }
    protected void initializeLazyDreamLoop(ThreeDeePoint aPt, double scl, int lightColr, int darkColr) {
        super.initializeThreeDeePart(aPt);
        
        BezierGroup paths = DataManager.getBezierGroup("L_loop");
        BezierPath zPath = LoopCache.prepLoopPath(paths.getPath("zPath"));
        zPath.scalePoints(scl);
        BezierPath yxPath = LoopCache.prepSidewaysPath(paths.getPath("xyPath"), paths.getPath("zPath"));
        
        _lightColor = lightColr;
        _darkColor = darkColr;
        
        _loopCache = new LoopCache(zPath, yxPath, NUM_LOOP_ROWS);
        
        _nodes = new CustomArray<LazyDreamLoopNode>();
        _transformPts = new CustomArray<ThreeDeePoint>();
        _randomOffsets = new Point3dArray();
        
        _batchTransformer = new ThreeDeeTransformBatch(NUM_LOOP_ROWS * NUM_LOOP_COLS);
        LazyDreamLoopNode puff;
        for (var n = 0; n < NUM_LOOP_ROWS; n++) {
            for (var p = 0; p < NUM_LOOP_COLS; p++) {
                // Each puff has radius 13 and hangs off this part's anchor; its anchor point is
                // also collected for the batch transform.
                puff = new LazyDreamLoopNode(anchorPoint, 13);
                _nodes.push(puff);
                _transformPts.push(puff.anchorPoint);
                // One random jitter per puff, chosen once here and doubled in each step.
                _randomOffsets.push(Point3d.getTempPoint(Globals.randomRange(1), Globals.randomRange(1), Globals.randomRange(1)));
            }
        }
        // Separate copy for depth sorting, so _nodes keeps the row and column order that step
        // indexes into.
        _renderNodes = _nodes.slice();
        _localTransform = new ThreeDeeTransform();
        _growCounter = new ProgCounter(30);
        _dissolveCounter = new ProgCounter(30);
        _initProg = 0;
    }
    public void step(double cacheProg) {
        _growCounter.step();
        double w = 16;
        // The loop window start grows by 0.001 per step and also drives the twist, so the twist
        // gains a full turn of 2π every 1000 steps.
        _initProg += 0.001;
        
        _loopCache.setCacheWithTwistRange(_initProg, _initProg * Math.PI * 2, cacheProg, 1);
        // Reset each step so the range covers only the current positions.
        minDepth = Double.POSITIVE_INFINITY;
        maxDepth = Double.NEGATIVE_INFINITY;
        for (var n = 0; n < NUM_LOOP_ROWS; n++) {
            Point3d pos = _loopCache.getPosAtIndex(n);
            ThreeDeeTransform trans = _loopCache.getTransformatIndex(n);
            for (var p = 0; p < NUM_LOOP_COLS; p++) {
                var i = n * NUM_LOOP_COLS + p;
                var puff = _nodes.get(i);
                // With w = 16, columns 0, 1 and 2 sit at -8, 0 and +8 along the row transform's y
                // axis, spreading the three puffs across the ribbon.
                Point3d offset = trans.getValuesAsPoint(0, -w / 2 + p * w / 2, 0);
                Point3d randomOffset = Point3d.scale(_randomOffsets.get(i), 2);
                double yVal = pos.y + offset.y + randomOffset.y;
                double puffX = pos.x + offset.x + randomOffset.x;
                double puffZ = pos.z + offset.z + randomOffset.z;
                puff.setCoords(puffX, yVal, puffZ);
                minDepth = Globals.min(minDepth, yVal);
                maxDepth = Globals.max(maxDepth, yVal);
            }
        }
    }
    public void customRender(ThreeDeeTransform trans) {
        _localTransform.matchTransform(trans);
        _batchTransformer.batchTransform(_transformPts, trans);
        Graphics g = this.graphics;
        g.clear();
        
        // Draw order follows each puff's numeric depth; _nodes itself is never reordered.
        _renderNodes.sortOn("depth", "NUMERIC");
        var count = _renderNodes.getLength();
        for (var n = 0; n < count; n++) {
            var puff = _renderNodes.get(n);
            // Places this puff's y within the last step's range: with minDepth -10 and maxDepth
            // 30, a puff at y 10 gives 0.5, halfway between light and dark. This needs step to
            // have run so the range is set.
            double metaBlendProg = (puff.getAY() - minDepth) / (maxDepth - minDepth);
            puff.setRenderColor(ColorTools.blend(_lightColor, _darkColor, metaBlendProg));
            puff.drawToGraphics(g);
        }
    }
    public void stepDissolve(CGPoint dissolveCenter) {
        // Steps by 1.5 rather than 1, so the dissolve counter advances faster than the grow
        // counter. dissolveProg then falls from 1 toward 0, and every puff gets the same value.
        _dissolveCounter.step(1.5);
        var dissolveProg = 1 - _dissolveCounter.getProg();
        var count = _nodes.getLength();
        for (var n = 0; n < count; n++) {
            LazyDreamLoopNode puff = _nodes.get(n);
            puff.stepBreakup(dissolveProg, dissolveCenter);
        }
    }
    public void setAppearProg(double prog) {
        var count = _nodes.getLength();
        for (var n = 0; n < count; n++) {
            LazyDreamLoopNode puff = _nodes.get(n);
            puff.setAppearProg(prog);
        }
    }
    public boolean isDissolved() {
        return _dissolveCounter.getIsComplete();
    }
    public double getTotalAppearProg() {
        // Example: fully grown (1) with the dissolve 0.4 of the way through gives 0.6.
        return (1 - _dissolveCounter.getProg()) * _growCounter.getProg();
    }
}
