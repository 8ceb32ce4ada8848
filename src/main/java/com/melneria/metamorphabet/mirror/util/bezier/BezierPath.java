/*
 * Models an editable Bezier path as a list of BezierPathPoint anchors, each with two handles,
 * layered over BezierChain. After every edit the anchors go to BezierChain through
 * updateBezierChainFromBezPts, unless rebuilding is suspended. Alongside the points the class
 * keeps pointDistroData, one integer per segment. Once weighting is switched on, a
 * PointDistroHandler is built from those counts and remaps sampling fractions so samples are
 * spread by them. Static helpers add, subtract, blend and offset whole paths point by point into a
 * destination path. Drawing methods emit moveTo, lineTo and cubicCurveTo calls, and sampled
 * outlines feed bounds and point-in-polygon tests.
 */
package com.melneria.metamorphabet.mirror.util.bezier;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.VertexData;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Vector2d;

public class BezierPath extends BezierChain {
    /**
     * Shared two-point scratch path used by getNormalizedPointBetween and
     * getNormalizedAngleBetween. It is static, so every instance overwrites the same point states
     * on each call.
     */
    static BezierPath tempTwoPointBezChain = BezierPath.makeWithNumPoints(2);
    public String label;

    /**
     * Anchor points in path order. The array passed to the constructor is kept, not copied, so
     * edits made to that array outside this class reach this path at the next rebuild.
     */
    protected CustomArray<BezierPathPoint> _sourcePoints;

    /**
     * Multiplier applied to each segment's distro count. getNumPointsPerSeg returns count times
     * this value, so a segment with count 3 at density 2 gets 6 curve points.
     */
    public int pointDensity;
    /**
     * One count per segment, kept in step with point inserts, removals, reversal and rotation. The
     * handler is rebuilt or edited from these counts.
     */
    public IntArray pointDistroData;
    /**
     * Created by calculateWeighting or swapped in through replacePointDistroHandler, and null
     * before either happens. Methods that call into it therefore need weighting to have been
     * enabled first.
     */
    private PointDistroHandler _pointDistroHandler;

    /**
     * Fraction of the way around the path at which rendering starts. Blends wrap it into [0, 1),
     * and drawWithCubicCurves scales it by the handler's point count to pick the first render
     * vertex.
     */
    public double initialVertexFrac;

    /**
     * When true, edit methods change the points without passing them to
     * updateBezierChainFromBezPts. rebuild clears it.
     */
    private boolean _suspendRebuild;

    //**** standard procedure

    public BezierPath () { this(null, false); }

    public BezierPath (CustomArray<BezierPathPoint> bezPts) { this(bezPts, false); }
    public BezierPath (CustomArray<BezierPathPoint> bezPts, boolean isLoop) { this(bezPts, isLoop, null); }
    public BezierPath (CustomArray<BezierPathPoint> bezPts, boolean isLoop, IntArray pointDistroArr) {
        this(bezPts, isLoop, pointDistroArr, 1);
    }
    /**
     * The class check skips initialization when a subclass is being built, so each subclass must
     * call initializeBezierPath itself.
     */
    public BezierPath (CustomArray<BezierPathPoint> bezPts, boolean isLoop, IntArray pointDistroArr, int pointDensityVal) {
        if (getClass() == BezierPath.class) {
            initializeBezierPath (bezPts, isLoop, pointDistroArr, pointDensityVal);
        }
    }

    //**** additional procedure

    protected void initializeBezierPath() {
        initializeBezierPath(null, false);
    }

    protected void initializeBezierPath(CustomArray<BezierPathPoint> bezPts) {
        initializeBezierPath(bezPts, false);
    }

    protected void initializeBezierPath(CustomArray<BezierPathPoint> bezPts, boolean isLoop) {
        initializeBezierPath(bezPts, isLoop, null);
    }

    protected void initializeBezierPath(CustomArray<BezierPathPoint> bezPts, boolean isLoop, IntArray pointDistroArr) {
        initializeBezierPath(bezPts, isLoop, pointDistroArr, 1);
    }

    /**
     * Copies the caller's distro counts entry by entry, so later edits to pointDistroArr do not
     * reach this path. A null bezPts yields an empty point list here, and the bezPts argument
     * itself is what goes to initializeBezierChain.
     */
    protected void initializeBezierPath(CustomArray<BezierPathPoint> bezPts, boolean isLoop, IntArray pointDistroArr, int pointDensityVal) {

        pointDistroData = new IntArray();
        if (pointDistroArr != null) {
            var ll = pointDistroArr.length;
            for (var n = 0; n < ll; n++) {
                pointDistroData.set(n, pointDistroArr.get(n));
            }
        }
        pointDensity = pointDensityVal;

        if (bezPts == null) {
            _sourcePoints = new CustomArray<BezierPathPoint>();
        } else {
            _sourcePoints = bezPts;
        }
        initialVertexFrac = 0;
        super.initializeBezierChain(bezPts, isLoop);
    }

    //****

    public static BezierPath makeWithNumPoints(int numPts) { return makeWithNumPoints(numPts, false); }
    /**
     * Builds a path of numPts default points. Callers such as the static scratch path set the real
     * point states later with matchState.
     */
    public static BezierPath makeWithNumPoints(int numPts, boolean isLoop) {
        CustomArray<BezierPathPoint> ptArr = new CustomArray<BezierPathPoint>();
        for (var n = 0; n < numPts; n++) { ptArr.push(new BezierPathPoint()); }
        return new BezierPath(ptArr, isLoop);
    }

    //**** basic properties

    public CustomArray<BezierPathPoint> getSourcePoints() {
        return _sourcePoints;
    }

    //****

    public BezierPath cloneThis() {
        // Deep-copies each point with its own cloneThis. The constructor copies the distro values,
        // so the clone shares neither points nor counts with this path.
        CustomArray<BezierPathPoint> newPts = new CustomArray<BezierPathPoint>();
        var len = _sourcePoints.getLength();
        for (var n = 0; n < len; n++) {
            BezierPathPoint pt = _sourcePoints.get(n);
            newPts.push(pt.cloneThis());
        }
        BezierPath rtnPath = new BezierPath(newPts, doLoop, pointDistroData, pointDensity);
        rtnPath.initialVertexFrac = this.initialVertexFrac;
        rtnPath.label = this.label;
        // Enabling weighting through setDoWeighting makes the clone build its own handler from the
        // copied counts.
        if (_doWeighting) { rtnPath.setDoWeighting(true); }
        return rtnPath;
    }

    /**
     * Takes the other path's distro array by reference, so later count changes on either path
     * affect both. Clearing _weightingCalculated makes setDoWeighting build a new handler from
     * that array instead of keeping the old one.
     */
    public void matchDistro(BezierPath srcPath) {
        pointDistroData = srcPath.pointDistroData;
        initialVertexFrac = srcPath.initialVertexFrac;
        _weightingCalculated = false;
        setDoWeighting(true);
    }

    /**
     * Scales each count, rounds it and never lets it fall below 1. With scl 0.4, a count of 3
     * becomes round(1.2) = 1, and a count of 1 becomes round(0.4) = 0, which is raised to 1. The
     * handler is scaled as well, so weighting must already be on.
     */
    public void roundDistroToScale(double scl) {
        var ll = pointDistroData.length;
        for (var n = 0; n < ll; n++) {
            pointDistroData.set(n, Globals.max(1, Globals.round(pointDistroData.get(n) * scl)));
        }
        _pointDistroHandler.roundToScale(scl);
    }

    /**
     * Sets the flag only while cloneThis runs, because cloneThis reads it to decide whether the
     * clone turns weighting on. This path's own flag is then restored.
     */
    public BezierPath cloneAsWeighted() {
        var wasWeighted = _doWeighting;
        _doWeighting = true;
        var clonePath = this.cloneThis();
        _doWeighting = wasWeighted;
        return clonePath;
    }
    /**
     * Same pattern as cloneAsWeighted, giving a clone with weighting left off.
     */
    public BezierPath cloneAsUnweighted() {
        var wasWeighted = _doWeighting;
        _doWeighting = false;
        var clonePath = this.cloneThis();
        _doWeighting = wasWeighted;
        return clonePath;
    }

    //****

    public BezierPath getSubPath(int indxA, int indxB) {
        return getSubPath(indxA, indxB, false);
    }
    /**
     * When indxB precedes indxA, the range wraps past the end. With 6 points, indices 4 to 1
     * become 4 to 7, which modulo 6 gives points 4, 5, 0 and 1. The result is always an open path,
     * and unless copyPoint is set it holds the same point objects as this path.
     */
    public BezierPath getSubPath(int indxA, int indxB, boolean copyPoint) {
        CustomArray<BezierPathPoint> bezPts = new CustomArray<BezierPathPoint>();
        if (indxB < indxA) { indxB += numPoints; }
        for (var n = indxA; n <= indxB; n++) {
            BezierPathPoint srcPt = _sourcePoints.get(n % numPoints);
            bezPts.push(copyPoint ? srcPt.cloneThis() : srcPt);
        }
        return new BezierPath(bezPts, false);
    }

    /**
     * Reversing direction turns each point's incoming handle into its outgoing one. Handles 0 and
     * 1 therefore swap length and angle before the list order is flipped.
     */
    public BezierPath reverse() {
        var len = _sourcePoints.getLength();
        for (var n = 0; n < len; n++) {
            BezierPathPoint pt = _sourcePoints.get(n);
            var handleAng0 = pt.getHandleAngle(0);
            var handleLength0 = pt.getHandleLength(0);
            pt.setHandleLength(0, pt.getHandleLength(1));
            pt.setHandleAngle(0, pt.getHandleAngle(1));
            pt.setHandleLength(1, handleLength0);
            pt.setHandleAngle(1, handleAng0);
        }

        _sourcePoints.reverse();

        // Segment counts follow the points. In a loop, segment i runs from point i to point i+1,
        // so after reversal the counts are also rotated left by one. Four looped counts [a, b, c,
        // d] reverse to [d, c, b, a], then become [c, b, a, d], where new segment 0 is old segment
        // 2.
        pointDistroData.reverse();
        if (doLoop) {
            pointDistroData.push(pointDistroData.get(0));
            pointDistroData.splice(0, 1);
        }
        if (_doWeighting) {
            _pointDistroHandler.resetFromArray(pointDistroData);
        }

        // rebuild also clears any suspension, so a reversal always passes the points on to the
        // chain.
        rebuild();

        return this;
    }

    //****

    public void matchState(BezierPath otherPath) {
        // Copies point state position by position, counting this path's points, so otherPath needs
        // at least as many points.
        var ll = _sourcePoints.getLength();
        CustomArray<BezierPathPoint> otherPoints = otherPath.getPoints();
        for (var n = 0; n < ll; n++) {
            _sourcePoints.get(n).matchState(otherPoints.get(n));
        }
        label = otherPath.label;
        initialVertexFrac = otherPath.initialVertexFrac;

        if (!this.getSuspendRebuild()) {
            updateBezierChain();
        }
    }

    public int getSourceIndexForLabel(String lbl) {
        var ll = _sourcePoints.getLength();
        for (var n = 0; n < ll; n++) {
            BezierPathPoint pt = _sourcePoints.get(n);
            if (Globals.stringsAreEqual(pt.label, lbl)) {
                return n;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first point with the label divided by the point count, whether or
     * not the path loops. Index 3 of 8 points gives 0.375. Returns -1 when no label matches.
     */
    public double getFracForLabel(String lbl) {
        var ll = _sourcePoints.getLength();
        for (var n = 0; n < ll; n++) {
            BezierPathPoint pt = _sourcePoints.get(n);
            if (Globals.stringsAreEqual(pt.label, lbl)) {
                return (double)n / ll;
            }
        }
        return -1;
    }

    //****

    public void updateBezierChain() {
        updateBezierChainFromBezPts(_sourcePoints, doLoop);
    }

    //****

    public CustomArray<BezierPathPoint> getPoints() {
        return _sourcePoints;
    }

    public BezierPathPoint getPoint(int i) {
        return _sourcePoints.get(i);
    }

    public BezierPathPoint getFirstPoint() {
        return _sourcePoints.get(0);
    }

    public BezierPathPoint getLastPoint() {
        return _sourcePoints.get(_sourcePoints.getLength() - 1);
    }

    /**
     * Each edit keeps the points, pointDistroData and, when weighted, the handler in step. A new
     * segment starts with count 1 in the array and with the handler's defaultDistro.
     */
    public void pushPoint(BezierPathPoint newPt) {
        _sourcePoints.push(newPt);
        pointDistroData.push(1);
        if (_doWeighting) { _pointDistroHandler.addSegment(_pointDistroHandler.defaultDistro); }
        if (!_suspendRebuild) { updateBezierChainFromBezPts(_sourcePoints, doLoop); }
    }

    public void insertPoint(BezierPathPoint newPt, int i) {
        _sourcePoints.splice(i, 0, new BezierPathPoint[]{newPt});
        pointDistroData.splice(i, 0, 1);
        if (_doWeighting) { _pointDistroHandler.insertSegment(i, _pointDistroHandler.defaultDistro); }
        if (!_suspendRebuild) { updateBezierChainFromBezPts(_sourcePoints, doLoop); }
    }

    public void removePoint(int i) {
        _sourcePoints.splice(i, 1);
        pointDistroData.splice(i, 1);
        if (_doWeighting) { _pointDistroHandler.removeSegment(i); }
        if (!_suspendRebuild) { updateBezierChainFromBezPts(_sourcePoints, doLoop); }
    }

    /**
     * Lets callers make many edits without a rebuild after each one. The batch ends with rebuild,
     * which clears the flag and passes the points on once.
     */
    public void suspendRebuild() {
        _suspendRebuild = true;
    }

    public boolean getSuspendRebuild() { return _suspendRebuild; }

    public void rebuild() {
        _suspendRebuild = false;
        updateBezierChainFromBezPts(_sourcePoints, doLoop);
    }

    //****

    public void shiftPoints(double tx, double ty) {
        // Moves only each anchor's x and y; handle values are not touched here.
        var len = _sourcePoints.getLength();
        for (var n = 0; n < len; n++) {
            BezierPathPoint pt = _sourcePoints.get(n);
            pt.x += tx;
            pt.y += ty;
        }
        if (!_suspendRebuild) { updateBezierChainFromBezPts(_sourcePoints, doLoop); }
    }

    public void rotatePoints(double ang) {
        var len = _sourcePoints.getLength();
        for (var n = 0; n < len; n++) {
            BezierPathPoint pt = _sourcePoints.get(n);
            pt.rotate(ang);
        }
        if (!_suspendRebuild) { updateBezierChainFromBezPts(_sourcePoints, doLoop); }
    }

    /**
     * Translates the whole path so its first point lands on the origin. zeroPointsToIndex does the
     * same for point i, and zeroX and zeroY do it for a single axis.
     */
    public void zeroPoints() {
        BezierPathPoint pt = _sourcePoints.get(0);
        shiftPoints(-pt.x, -pt.y);
    }

    public void zeroPointsToIndex(int i) {
        BezierPathPoint pt = _sourcePoints.get(i);
        shiftPoints(-pt.x, -pt.y);
    }

    public CGPoint getRegCoords() {
        BezierPathPoint srcPt = _sourcePoints.get(0);
        return Point2d.getTempPoint(srcPt.x, srcPt.y);
    }

    public void zeroX() {
        BezierPathPoint pt = _sourcePoints.get(0);
        shiftPoints(-pt.x, 0);
    }
    public void zeroY() {
        BezierPathPoint pt = _sourcePoints.get(0);
        shiftPoints(0, -pt.y);
    }

    public void scalePoints(double amt) {
        var len = _sourcePoints.getLength();
        for (var n = 0; n < len; n++) {
            BezierPathPoint pt = _sourcePoints.get(n);
            pt.scale(amt);
        }
        if (!_suspendRebuild) { updateBezierChainFromBezPts(_sourcePoints, doLoop); }
    }

    public void scalePointsX(double amt) {
        var len = _sourcePoints.getLength();
        for (var n = 0; n < len; n++) {
            BezierPathPoint pt = _sourcePoints.get(n);
            pt.scaleX(amt);
        }
        if (!_suspendRebuild) { updateBezierChainFromBezPts(_sourcePoints, doLoop); }
    }

    public void scalePointsY(double amt) {
        var len = _sourcePoints.getLength();
        for (var n = 0; n < len; n++) {
            BezierPathPoint pt = _sourcePoints.get(n);
            pt.scaleY(amt);
        }
        if (!_suspendRebuild) { updateBezierChainFromBezPts(_sourcePoints, doLoop); }
    }

    /**
     * Rotates the point order and the distro counts by the same amount. A positive count moves the
     * last entry to the front on each step, so [A, B, C, D] with 1 becomes [D, A, B, C]. A
     * negative count moves the first entry to the end, so -1 gives [B, C, D, A], and zero changes
     * nothing. When weighted, the handler is rebuilt from the rotated counts.
     */
    public void shiftPointSequence(int numSteps) {

        if (numSteps > 0) {
            for (var n = 0; n < numSteps; n++) {
                BezierPathPoint pt = _sourcePoints.pop();
                _sourcePoints.splice(0, 0, new BezierPathPoint[]{pt});
                var distroVal = pointDistroData.pop();
                pointDistroData.splice(0, 0, distroVal);
            }
        } else {
            for (var n = 0; n < -numSteps; n++) {
                BezierPathPoint pt = _sourcePoints.get(0);
                _sourcePoints.splice(0, 1);
                _sourcePoints.push(pt);
                var distroVal = pointDistroData.get(0);
                pointDistroData.splice(0, 1);
                pointDistroData.push(distroVal);
            }
        }
        if (_doWeighting) {
            _pointDistroHandler.resetFromArray(pointDistroData);
        }
        if (!_suspendRebuild) { updateBezierChainFromBezPts(_sourcePoints, doLoop); }
    }

    //****

    public BezierPathPoint getPointByLabel(String lbl) {
        var len = _sourcePoints.getLength();
        for (var n = 0; n < len; n++) {
            BezierPathPoint point = _sourcePoints.get(n);
            if (Globals.stringsAreEqual(point.label, lbl)) {
                return point;
            }
        }
        return null;
    }

    /**
     * Converts the two labelled indices into fractions of the point count and interpolates between
     * them. If B comes before A, B is moved one lap on. With 8 points, A at 6 and B at 2 give 0.75
     * and 1.25, and frac 0.5 gives 1.0, which % 1 wraps to 0.
     */
    public double getRawFracBetween(String lblA, String lblB, double frac) {
        BezierPathPoint ptA = getPointByLabel(lblA);
        BezierPathPoint ptB = getPointByLabel(lblB);
        var numPts = _sourcePoints.getLength();
        var indxA = _sourcePoints.indexOf(ptA);
        var indxB = _sourcePoints.indexOf(ptB);
        if (indxB < indxA) { indxB += numPts; }
        var fracA = (double)indxA / numPts;
        var fracB = (double)indxB / numPts;
        return ((fracB - fracA) * frac + fracA) % 1;
    }

    /**
     * Index form of getRawFracBetween, with the same wraparound.
     */
    public double getRawFracBetweenIndices(int indxA, int indxB, double frac) {
        var numPts = _sourcePoints.getLength();
        var fracA = (double)indxA / numPts;
        var fracB = (double)(indxB < indxA ? indxB + numPts : indxB) / numPts;
        return ((fracB - fracA) * frac + fracA) % 1;
    }

    /**
     * Samples through the raw methods, so the interpolated fraction is not remapped again by the
     * distro weighting.
     */
    public CGPoint getPointBetween(String lblA, String lblB, double frac) {
        return getRawPointAtFrac(getRawFracBetween(lblA, lblB, frac));
    }

    public double getAngleBetween(String lblA, String lblB, double frac) {
        return getRawAngleAtFrac(getRawFracBetween(lblA, lblB, frac));
    }

    //**** drawing methods

    public void simpleDraw(Graphics g) { simpleDraw(g, 100, true); }
    public void simpleDraw(Graphics g, int numPts) { simpleDraw(g, numPts, true); }
    /**
     * Samples numPts + 1 fractions from 0 to 1 inclusive and joins them with straight lines, and
     * getPointAtFrac applies the weighting when it is on. With beginPath false, the first sample
     * is joined to the existing path with lineTo.
     */
    public void simpleDraw(Graphics g, int numPts, boolean beginPath) {
        for (var n = 0; n <= numPts; n++) {
            var frac = (double)n / numPts;
            CGPoint pt = this.getPointAtFrac(frac);
            if (n == 0 && beginPath) {
                g.moveTo(pt.x, pt.y);
            } else {
                g.lineTo(pt.x, pt.y);
            }
        }
    }

    public void skeletonDraw(Graphics g) { skeletonDraw(g, false); }
    /**
     * Connects the anchor positions in order with straight lines; no closing segment is drawn for
     * loops.
     */
    public void skeletonDraw(Graphics g, boolean drawHandles) {
        var n = 0;
        for (n = 0; n < _sourcePoints.getLength(); n++) {
            BezierPathPoint pt = _sourcePoints.get(n);
            if (n == 0) {
                g.moveTo(pt.x, pt.y);
            } else {
                g.lineTo(pt.x, pt.y);
            }
        }
    }

    public void drawWithCubicCurves(Graphics g) { drawWithCubicCurves(g, true, true); }
    public void drawWithCubicCurves(Graphics g, boolean beginPath) { drawWithCubicCurves(g, beginPath, true); }
    /**
     * Each segment is a cubic from point n through its handle 1 and the next point's handle 0, so
     * handle 1 is outgoing and handle 0 incoming. A loop draws as many segments as points, the
     * last one returning to point 0; an open path draws one fewer.
     */
    public void drawWithCubicCurves(Graphics g, boolean beginPath, boolean doWeighting) {

        if (this.isWeighted()) {
            // With initialVertexFrac 0.25 and a handler of 40 points, rendering starts at vertex
            // 10.
            g.setFirstRenderVertex((int)(initialVertexFrac * _pointDistroHandler.numPoints));
        }

        var numPts = _sourcePoints.getLength();
        var ll = (doLoop ? numPts : numPts - 1);
        for (var n = 0; n < ll; n++) {
            BezierPathPoint ptA = _sourcePoints.get(n);
            BezierPathPoint ptB = _sourcePoints.get((n + 1) % numPts);
            CGPoint controlA = ptA.getHandlePos(1);
            CGPoint controlB = ptB.getHandlePos(0);
            if (beginPath && n == 0) { g.moveTo(ptA.x, ptA.y); }

            // Each segment's curve resolution is its distro count times pointDensity, applied only
            // when the caller's flag and this path's weighting are both on.
            if (doWeighting && this.isWeighted()) {
                g.numCurvePoints = getNumPointsPerSeg(n);
            }

            g.cubicCurveTo(controlA.x, controlA.y,
                           controlB.x, controlB.y,
                           ptB.x, ptB.y);
        }
    }

    //**** path operations

    public static BezierPath getEmptyPathBasedOn(BezierPath srcShape) {
        // Builds a path with srcShape's labels, loop flag, density and distro counts, but with
        // every point at the origin. If the source is weighted, matchDistro then replaces the
        // copied counts with a shared reference to the source's array.
        CustomArray<BezierPathPoint> srcPts = srcShape.getPoints();
        CustomArray<BezierPathPoint> rtnPts = new CustomArray<BezierPathPoint>();

        var srcCount = srcPts.getLength();
        for (var n = 0; n < srcCount; n++) {
            BezierPathPoint srcPt = srcPts.get(n);
            BezierPathPoint newPt = new BezierPathPoint(0, 0);
            newPt.label = srcPt.label;
            rtnPts.push(newPt);
        }

        var i = 0;
        IntArray srcDistroArr = srcShape.pointDistroData;
        IntArray ptDistro = new IntArray();
        var distroCount = srcPts.getLength();

        BezierPathPoint point;
        for (var n = 0; n < distroCount; n++) {
            point = srcPts.get(n);
            ptDistro.push(srcDistroArr.get(i));
            i++;
        }
        BezierPath rtnShape = new BezierPath(rtnPts, srcShape.doLoop, ptDistro, srcShape.pointDensity);
        rtnShape.label = srcShape.label;
        if (srcShape.isWeighted()) {
            rtnShape.matchDistro(srcShape);
        }
        return rtnShape;
    }

    /**
     * Writes pathA minus pathB into destPath component by component, for the anchors and both
     * handles. It iterates over pathA's point count, so pathB and destPath need at least as many
     * points. The start fraction is not subtracted; it is set to the midpoint blend of the two
     * paths.
     */
    public static void subtractPaths(BezierPath pathA, BezierPath pathB, BezierPath destPath) {
        CustomArray<BezierPathPoint> ptsA = pathA.getPoints();
        CustomArray<BezierPathPoint> ptsB = pathB.getPoints();
        CustomArray<BezierPathPoint> destPts = destPath.getPoints();

        var ll = ptsA.getLength();
        for (var n = 0; n < ll; n++) {
            BezierPathPoint ptA = ptsA.get(n);
            BezierPathPoint ptB = ptsB.get(n);
            BezierPathPoint destPt = destPts.get(n);
            destPt.x = ptA.x - ptB.x;
            destPt.y = ptA.y - ptB.y;
            for (var p = 0; p < 2; p++) {
                Vector2d handleA = ptA.getHandle(p);
                Vector2d handleB = ptB.getHandle(p);
                Vector2d destHandle = destPt.getHandle(p); 
                destHandle.x = handleA.x - handleB.x;
                destHandle.y = handleA.y - handleB.y;
            }
        }
        destPath.initialVertexFrac = blendInitialVertexFrac(pathA, pathB, 0.5);
        
        if (!destPath.getSuspendRebuild()) {
            destPath.updateBezierChain();
        }
    }

    /**
     * Same walk as subtractPaths, with sums instead of differences. initialVertexFrac is again the
     * midpoint blend.
     */
    public static void addPaths(BezierPath pathA, BezierPath pathB, BezierPath destPath) {
        CustomArray<BezierPathPoint> ptsA = pathA.getPoints();
        CustomArray<BezierPathPoint> ptsB = pathB.getPoints();
        CustomArray<BezierPathPoint> destPts = destPath.getPoints();

        var ll = ptsA.getLength();

        for (var n = 0; n < ll; n++) {
            BezierPathPoint ptA = ptsA.get(n);
            BezierPathPoint ptB = ptsB.get(n);
            BezierPathPoint destPt = destPts.get(n);
            destPt.x = ptA.x + ptB.x;
            destPt.y = ptA.y + ptB.y;
            for (var p = 0; p < 2; p++) {
                Vector2d handleA = ptA.getHandle(p);
                Vector2d handleB = ptB.getHandle(p);
                Vector2d destHandle = destPt.getHandle(p);
                destHandle.x = handleA.x + handleB.x;
                destHandle.y = handleA.y + handleB.y;
            }
        }
        destPath.initialVertexFrac = blendInitialVertexFrac(pathA, pathB, 0.5);

        if (!destPath.getSuspendRebuild()) {
            destPath.updateBezierChain();
        }

    }

    //

    public static void blendPaths(BezierPath pathA, BezierPath pathB, BezierPath destPath, double prog) {  blendPaths(pathA, pathB, destPath, prog, false, false, null); }
    public static void blendPaths(BezierPath pathA, BezierPath pathB, BezierPath destPath, double prog, boolean simpleBlend) { blendPaths(pathA, pathB, destPath, prog, simpleBlend, false, null); }
    public static void blendPaths(BezierPath pathA, BezierPath pathB, BezierPath destPath, double prog, boolean simpleBlend, boolean maintainDistances) { blendPaths(pathA, pathB, destPath, prog, simpleBlend, maintainDistances, null); }
    /**
     * Blends each point of A and B into destPath at prog, where 0 gives A and 1 gives B, passing
     * the per-point bend direction or 0. Positions are iterated over pathA's count and distro
     * counts over destPath's count.
     */
    public static void blendPaths(BezierPath pathA, BezierPath pathB, BezierPath destPath, double prog, boolean simpleBlend, boolean maintainDistances, IntArray guideBendDirs) {

        var pp = pathA.numPoints;
        for (var p = 0; p < pp; p++) {
            BezierPathPoint srcPtA = pathA.getPoint(p);
            BezierPathPoint srcPtB = pathB.getPoint(p);
            BezierPathPoint destPt = destPath.getPoint(p);
            BezierPathPoint.blendPoints(srcPtA, srcPtB, destPt, prog, simpleBlend, guideBendDirs == null ? 0 : guideBendDirs.get(p));
        }
        // Rebuilds positions as a chain starting from point 0. Each segment's length and angle are
        // interpolated separately, and point p+1 is placed from the already placed point p,
        // overwriting its blended position. Lengths 10 and 20 at prog 0.5 give 15, along an angle
        // turned halfway from A's direction toward B's.
        if (maintainDistances) {
            for (var p = 0; p < pp - 1; p++) {
                BezierPathPoint srcPtA0 = pathA.getPoint(p);
                BezierPathPoint srcPtB0 = pathB.getPoint(p);
                BezierPathPoint srcPtA1 = pathA.getPoint(p + 1);
                BezierPathPoint srcPtB1 = pathB.getPoint(p + 1);

                var distA = Globals.pyt(srcPtA1.y - srcPtA0.y, srcPtA1.x - srcPtA0.x);
                var angA = Math.atan2(srcPtA1.y - srcPtA0.y, srcPtA1.x - srcPtA0.x);
                var distB = Globals.pyt(srcPtB1.y - srcPtB0.y, srcPtB1.x - srcPtB0.x);
                var diffAng = Globals.getAngleDiff(Math.atan2(srcPtB1.y - srcPtB0.y, srcPtB1.x - srcPtB0.x), angA) * prog;
                var diffDist = (distB - distA) * prog;

                var destAng = angA + diffAng;
                var destDist = distA + diffDist;

                BezierPathPoint destPt0 = destPath.getPoint(p);
                BezierPathPoint destPt1 = destPath.getPoint(p + 1);
                destPt1.x = destPt0.x + Math.cos(destAng) * destDist;
                destPt1.y = destPt0.y + Math.sin(destAng) * destDist;

            }
        }

        destPath.initialVertexFrac = blendInitialVertexFrac(pathA, pathB, prog);

        // Enabling weighting on both sources changes their state too, building their handlers if
        // needed. Counts and density are blended linearly and rounded, so counts 2 and 6 at prog
        // 0.5 give 4.
        if (destPath.isWeighted()) {
            pathA.setDoWeighting(true);
            pathB.setDoWeighting(true);
            pp = destPath.numPoints;
            IntArray distroDataDest = destPath.pointDistroData;
            IntArray distroDataA = pathA.pointDistroData;
            IntArray distroDataB = pathB.pointDistroData;
            for (var p = 0; p < pp; p++) {
                distroDataDest.set(p, Globals.round(distroDataA.get(p) * (1 - prog) + distroDataB.get(p) * prog));
            }
            destPath._pointDistroHandler.resetFromArray(distroDataDest);
            destPath.pointDensity = Globals.round(pathA.pointDensity * (1 - prog) + pathB.pointDensity * prog);
        }

        if (!destPath.getSuspendRebuild()) {
            destPath.updateBezierChain();
        }

    }

    public static void blendMultiplePaths(BezierPath destPath, BezierPath controlPath, CustomArray<BezierPath> pathArr, FloatArray ratioArr) {
        blendMultiplePaths(destPath, controlPath, pathArr, ratioArr, true);
    }
    /**
     * Starts destPath from controlPath's state, then adds each path's offset from the control,
     * scaled by that path's ratio. Each addPath call replaces initialVertexFrac rather than
     * accumulating it, so the final value comes from the last path in pathArr.
     */
    public static void blendMultiplePaths(BezierPath destPath, BezierPath controlPath, CustomArray<BezierPath> pathArr, FloatArray ratioArr, boolean simpleBlend) {
        var numPaths = pathArr.getLength();
        destPath.matchState(controlPath);
        for (var n = 0; n < numPaths; n++) {
            double addFrac = ratioArr.get(n);
            BezierPath srcPath = pathArr.get(n);
            addPath(destPath, controlPath, srcPath, addFrac, simpleBlend);
        }
    }

    public static void addPath(BezierPath destPath, BezierPath controlPath, BezierPath srcPath, double addFrac) {
        addPath(destPath, controlPath, srcPath, addFrac, true);
    }
    /**
     * Adds (src - control) * addFrac to each destination point. With control x 10, source x 14 and
     * addFrac 0.5, destination x grows by 2. The simple form adds handle vectors the same way.
     * Otherwise handle lengths and angles are offset separately, with angle offsets taken through
     * getAngleDiff.
     */
    public static void addPath(BezierPath destPath, BezierPath controlPath, BezierPath srcPath, double addFrac, boolean simpleBlend) {
        var numPts = destPath.numPoints;
        for (var p = 0; p < numPts; p++) {
            BezierPathPoint destPt = destPath.getPoints().get(p);
            BezierPathPoint controlPt = controlPath.getPoints().get(p);
            BezierPathPoint srcPt = srcPath.getPoints().get(p);

            destPt.x += (srcPt.x - controlPt.x) * addFrac;
            destPt.y += (srcPt.y - controlPt.y) * addFrac;

            if (simpleBlend) {
                // push the handle tips directly
                for (var o = 0; o < 2; o++) {
                    Vector2d destTip = destPt.getHandle(o);
                    Vector2d controlTip = controlPt.getHandle(o);
                    Vector2d srcTip = srcPt.getHandle(o);
                    destTip.x = destTip.x + (srcTip.x - controlTip.x) * addFrac;
                    destTip.y = destTip.y + (srcTip.y - controlTip.y) * addFrac;
                }
            } else {

                var dL0 = destPt.getHandleLength(0);
                var dL1 = destPt.getHandleLength(1);
                var cL0 = controlPt.getHandleLength(0);
                var cL1 = controlPt.getHandleLength(1);

                destPt.setHandleLength(0, dL0 + (srcPt.getHandleLength(0) - cL0) * addFrac);
                destPt.setHandleLength(1, dL1 + (srcPt.getHandleLength(1) - cL1) * addFrac);

                var dA0 = destPt.getHandleAngle(0);
                var dA1 = destPt.getHandleAngle(1);
                var srcAng0 = srcPt.getHandleAngle(0);
                var srcAng1 = srcPt.getHandleAngle(1);
                var cA0 = controlPt.getHandleAngle(0);
                var cA1 = controlPt.getHandleAngle(1);

                destPt.setHandleAngles(dA0 + Globals.getAngleDiff(srcAng0, cA0) * addFrac,
                                       dA1 + Globals.getAngleDiff(srcAng1, cA1) * addFrac);
            }
        }

        destPath.initialVertexFrac = blendInitialVertexFrac(controlPath, srcPath, addFrac);

        if (!destPath.getSuspendRebuild()) {
            destPath.updateBezierChain();
        }

    }


    /**
     * The +1 before % 1 keeps the result non-negative, since Java's % keeps the sign of the
     * dividend. A at 0.9 and B at 0.1 differ by -0.8, wrapped to 0.2, so frac 0.5 yields (0.9 +
     * 0.1 + 1) % 1 = 0. A at 0.1 and B at 0.9 with frac 1 yield (0.1 - 0.2 + 1) % 1 = 0.9.
     */
    private static double blendInitialVertexFrac(BezierPath pathA, BezierPath pathB, double frac) {
        // wrap the difference into [-0.5, 0.5] so the blend goes the short way around
        var vertexDiff = pathB.initialVertexFrac - pathA.initialVertexFrac;
        while (vertexDiff > 0.5) { vertexDiff--; }
        while (vertexDiff < -0.5) { vertexDiff++; }
        return (pathA.initialVertexFrac + vertexDiff * frac + 1) % 1;
    }

    //**** outline, bounds, and region

    public PointArray getOutlinePoints() {
        return getOutlinePoints(20);
    }
    /**
     * Takes ptsPerSeg samples per point, plus one extra set for loops, at evenly spaced fractions
     * from 0 up to but not including 1. Five looped points at 20 give 120 samples. Because
     * getPointAtFrac is used, the samples follow the weighting when it is on.
     */
    public PointArray getOutlinePoints(int ptsPerSeg) {
        PointArray rtnPoints = new PointArray();
        int length = _sourcePoints.getLength();
        var totalPts = ptsPerSeg * (length + (doLoop ? 1 : 0));
        for (var n = 0; n < totalPts; n++) {
            CGPoint pt = getPointAtFrac((double)n / totalPts);
            rtnPoints.push(pt);
        }
        return rtnPoints;
    }

    public Bounds getBounds() { return getBounds(20); }
    /**
     * Bounds come from the sampled outline, so curve bulges between anchors count, up to the
     * sampling resolution.
     */
    public Bounds getBounds(int ptsPerSeg) {
        Bounds rtnBounds = new Bounds();
        rtnBounds.clear();
        PointArray pts = getOutlinePoints(ptsPerSeg);
        var len = pts.getLength();
        for (var n = 0; n < len; n++) {
            CGPoint pt2d = pts.get(n);
            rtnBounds.integratePoint(pt2d);
        }
        return rtnBounds;
    }

    public boolean coordsAreWithin(double xPos, double yPos) { return coordsAreWithin(xPos, yPos, 20); }
    /**
     * Treats the sampled outline as a polygon and tests the coordinates with pnpolyArray; a larger
     * ptsPerSeg follows the curve more closely.
     */
    public boolean coordsAreWithin(double xPos, double yPos, int ptsPerSeg) {
        PointArray pts = getOutlinePoints(ptsPerSeg);
        return Globals.pnpolyArray(pts, xPos, yPos);
    }

    public boolean pointIsWithin(CGPoint point) { return pointIsWithin(point, 20); }
    public boolean pointIsWithin(CGPoint point, int ptsPerSeg) {
        PointArray pts = getOutlinePoints(ptsPerSeg);
        return Globals.pnpolyArray(pts, point.x, point.y);
    }

    // ****

    public CGPoint getRawPointAtFrac(double frac) {
        // Calls BezierChain's sampler directly, bypassing this class's override so no distro
        // remapping happens.
        return super.getPointAtFrac(frac);
    }

    /**
     * Clears the flag around the inherited call, so any use of this class's overrides during that
     * call leaves the fraction untranslated. The flag is then restored.
     */
    public PointAnglePair getRawPointAndAngleAtFrac(double frac) {
        var doDistro = _doWeighting;
        _doWeighting = false;
        PointAnglePair rtnVal = getPointAndAngleAtFrac(frac);
        _doWeighting = doDistro;
        return rtnVal;
    }

    public double getRawAngleAtFrac(double frac) {
        var doDistro = _doWeighting;
        _doWeighting = false;
        var rtnVal = getAngleAtFrac(frac);
        _doWeighting = doDistro;
        return rtnVal;
    }


    //****

    @Override
    public CGPoint getPointAtFrac(double frac) {
        // When weighted, the handler remaps the requested fraction before BezierChain samples the
        // curve; configVectorAtFrac below does the same.
        return _doWeighting ? super.getPointAtFrac(_pointDistroHandler.translateFrac(frac)) : super.getPointAtFrac(frac);
    }

    @Override
    public void configVectorAtFrac(double frac, Vector2d vec) {
        if (_doWeighting) {
            super.configVectorAtFrac(_pointDistroHandler.translateFrac(frac), vec);
        } else {
            super.configVectorAtFrac(frac, vec);
        }
    }

    // ****

    @Override
    public void initNormalize() {
        super.initNormalize();
        checkConflict();
    }

    /**
     * Weighting and normalization are not kept on together: whenever both are set, weighting is
     * switched off and a trace is written. This check runs after initNormalize and after every
     * setDoWeighting.
     */
    private void checkConflict() {
        if (_doWeighting && isNormalized) {
            Globals.trace("!!! WEIGHTED BEZIERPATH IS ALSO NORMALIZED...");
            Globals.trace("!!! DEACTIVATING WEIGHTING");
            setDoWeighting(false);
        }
    }

    /**
     * Copies the two labelled points into the shared static path, rebuilds and normalizes it, then
     * samples it. The result depends only on those two points and their handles, and the scratch
     * path's contents change on every call.
     */
    public CGPoint getNormalizedPointBetween(String lblA, String lblB, double frac) {
        BezierPathPoint ptA = getPointByLabel(lblA);
        BezierPathPoint ptB = getPointByLabel(lblB);
        tempTwoPointBezChain.getPoint(0).matchState(ptA);
        tempTwoPointBezChain.getPoint(1).matchState(ptB);
        tempTwoPointBezChain.rebuild();
        tempTwoPointBezChain.initNormalize();
        return tempTwoPointBezChain.getNormalizedPointAtFrac(frac);
    }

    public double getNormalizedAngleBetween(String lblA, String lblB, double frac) {
        BezierPathPoint ptA = getPointByLabel(lblA);
        BezierPathPoint ptB = getPointByLabel(lblB);
        tempTwoPointBezChain.getPoint(0).matchState(ptA);
        tempTwoPointBezChain.getPoint(1).matchState(ptB);
        tempTwoPointBezChain.rebuild();
        tempTwoPointBezChain.initNormalize();
        return tempTwoPointBezChain.getNormalizedAngleAtFrac(frac);
    }

    public void simpleNormalizedDraw(Graphics g) { simpleNormalizedDraw(g, 100, true); }
    public void simpleNormalizedDraw(Graphics g, int numPts) { simpleNormalizedDraw(g, numPts, true); }
    /**
     * Same sampling as simpleDraw, but through getNormalizedPointAtFrac.
     */
    public void simpleNormalizedDraw(Graphics g, int numPts, boolean beginPath) {
        CGPoint pt;
        for (var n = 0; n <= numPts; n++) {
            var frac = (double)n / numPts;
            pt = getNormalizedPointAtFrac(frac);
            if (n == 0 && beginPath) {
                g.moveTo(pt.x, pt.y);
            } else {
                g.lineTo(pt.x, pt.y);
            }
        }
    }

    //*************** point distribution

    public void calculateWeighting() {
        // Runs once, until _weightingCalculated is cleared as matchDistro does. The segment count
        // equals the point count for loops and is one less for open paths, so 4 open points give 3
        // segments. A null pointDistroData, possible after setPointDistro, is refilled with 1 per
        // segment, and a fresh handler then receives each segment's count.
        if ((_weightingCalculated)) {
            return;
        }
        _weightingCalculated = true;
        var ll = _sourcePoints.getLength() - (doLoop ? 0 : 1);

        if (pointDistroData == null) {
            pointDistroData = new IntArray();
            for (var n = 0; n < ll; n++) {
                pointDistroData.set(n, 1);
            }
        }

        _pointDistroHandler = new PointDistroHandler(ll, 1, doLoop);
        for (var n = 0; n < ll; n++) {
            _pointDistroHandler.setDistro(n, pointDistroData.get(n));
        }
    }


    private boolean _weightingCalculated;
    private boolean _doWeighting;
    /**
     * checkConflict runs first and may turn the flag back off, in which case no handler is built.
     * Otherwise enabling weighting builds the handler if it has not been built yet.
     */
    public void setDoWeighting(boolean weighted) {
        _doWeighting = weighted;
        checkConflict();

        if (_doWeighting) {
            calculateWeighting();
        }
    }
    public boolean isWeighted() {
        return _doWeighting;
    }

    /**
     * Replaces only the array reference. An existing handler keeps its old counts until
     * resetFromArray is called, or calculateWeighting runs again after _weightingCalculated is
     * cleared.
     */
    public void setPointDistro(IntArray ptDistroArr) {
        pointDistroData = ptDistroArr;
    }

    public PointDistroHandler getPointDistroHandler() { return _pointDistroHandler; }
    public void replacePointDistroHandler(PointDistroHandler ptDistroHandler) { _pointDistroHandler = ptDistroHandler; }
    /**
     * Total sample count along the path: the handler's point count times pointDensity, plus one
     * closing sample for open paths. A handler with 10 points at density 2 gives 21 for an open
     * path and 20 for a loop.
     */
    public int totalDistroPoints() {
        return _pointDistroHandler.numPoints * pointDensity + (doLoop ? 0 : 1);
    }

    /**
     * The handler already turns the index into a weighted fraction, so the raw sampler is used to
     * avoid remapping it a second time.
     */
    public CGPoint getPointAtDistroIndex(int i, boolean cacheProg) {
        return getRawPointAtFrac(_pointDistroHandler.getFracAtIndex(i, cacheProg, doLoop));
    }

    public PointAnglePair getPointAndAngleAtDistroIndex(int i, boolean cacheProg) {
        return getRawPointAndAngleAtFrac(_pointDistroHandler.getFracAtIndex(i, cacheProg, doLoop));
    }

    public double getAngleAtDistroIndex(int i, boolean cacheProg) {
        return getRawAngleAtFrac(_pointDistroHandler.getFracAtIndex(i, cacheProg, doLoop));
    }

    /**
     * Updates both the stored array and the handler so they agree; getDistroForSeg reads the value
     * back from the handler.
     */
    public void setDistroForSeg(int i, int numPts) {
        pointDistroData.set(i, numPts);
        _pointDistroHandler.setDistro(i, numPts);
    }
    public int getDistroForSeg(int i) { return _pointDistroHandler.getNumSegPoints(i); }

    public int getDistroIndexForSourceIndex(double floatIndex) {
        return _pointDistroHandler.getIndexForSourceIndex(floatIndex);
    }

    /**
     * Lists the fraction for each distro index, optionally followed by 1 for the path's end.
     */
    public FloatArray getDistroProgArray(boolean includeEnd) {
        int ll = totalDistroPoints();
        FloatArray rtnArr = new FloatArray();
        for (var n = 0; n < ll; n++) {
            rtnArr.push(_pointDistroHandler.getFracAtIndex(n, true, doLoop));
        }
        if (includeEnd) { rtnArr.push(1); }
        return rtnArr;
    }

    public int getNumPointsPerSeg(int i) { return _pointDistroHandler.getDistro(i) * pointDensity; }

    /**
     * Converts a segment index to the index of its first sample by multiplying the handler's index
     * by pointDensity.
     */
    public int getPointIndexForSegIndex(int i) {
        return _pointDistroHandler.getIndexForSourceIndex(i) * pointDensity;
    }

    //

    public void drawWithPointDistro(Graphics g) { drawWithPointDistro(g, true, false); }
    public void drawWithPointDistro(Graphics g, boolean beginPath) { drawWithPointDistro(g, beginPath, false); }
    /**
     * Draws straight lines between the handler's number of evenly spaced fractions, remapped by
     * the weighting when it is on. The last sample falls short of 1, so finishLoop adds a line
     * back to the first anchor to close the shape.
     */
    public void drawWithPointDistro(Graphics g, boolean beginPath, boolean finishLoop) {

        int numPts = _pointDistroHandler.numPoints;

        VertexData.setFirstVertexFracFromBezierPath(g, this);
     
        for (var n = 0; n < numPts; n++) {
            CGPoint pt = getPointAtFrac((double)n / numPts);
            if (n == 0 && beginPath) {
                g.moveTo(pt.x, pt.y);
            } else {
                g.lineTo(pt.x, pt.y);
            }
        }
        if (finishLoop) {
            BezierPathPoint firstPt = getPoint(0);
            g.lineTo(firstPt.x, firstPt.y);
        }
    }

    public String getLabel() { return label; }

}
