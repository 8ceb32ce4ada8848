/*
 * Builds a 3D ridge grid and collision outlines for a strip of hills whose height profile comes
 * from a WaveStack. Construction loads the hill paths, reshapes them and gives the first one to
 * the stack. initViewX seeds the stack with its first block, which the trimming and filling in
 * step start from. Each step advances the stack, then refills ptMatrix with points: x is sampled
 * across a window wider than the screen, the second coordinate spans the hill width, and height is
 * the stack profile times a cross-hill scale. The collision helpers sample the same profile and
 * push it outward by the wheel radius.
 */
package com.melneria.metamorphabet.mirror.Letters.W.waves;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class WaveModel {



    private int _initRow;
    private int _numRows;
    private CustomArray<BezierPath> segments;
    public int numSteps;
    private int _viewOffsetX;
    private double DIST_RANGE;
    double _initWaveX;

    private static final double WAVE_VEL = -5;
    private static final double COLLISION_POINT_FREQ = 50;


    public double totalHillWidth;
    private WaveStack waveStacker;

    public WaveModel() {
    }

    public WaveModel(double screenWidth, double totalW, int numRows, int skipNumRows) {
        if (getClass() == WaveModel.class) {
            initializeWaveModel(screenWidth, totalW, numRows, skipNumRows);
        }
    }

    protected void initializeWaveModel(double screenWidth, double totalW, int numRows, int skipNumRows) {

        totalHillWidth = totalW;
        _numRows = numRows;
        _initRow = skipNumRows;

        // The sample window is 1.25 screen widths, and the stack keeps blocks out to half of it on
        // each side of the view.
        DIST_RANGE = screenWidth * 1.25;
        // Example: a 1024 wide screen gives DIST_RANGE 1280, which is 13 columns when
        // iPadEquivalent is 3 or less and 52 otherwise.
        numSteps = (Globals.iPadEquivalent <= 3) ? Globals.ceil(DIST_RANGE / 100) : Globals.ceil(DIST_RANGE / 25);
        _viewOffsetX = 0;

        BezierGroup bezGroup = DataManager.getBezierGroup("W_waveHills");

        segments = bezGroup.getPaths();
        int segmentCount = segments.getLength();
        for (int i = 0; i < segmentCount; i++) {
            BezierPath path = segments.get(i);
            // The group's paths are changed in place: zeroed, flipped vertically and enlarged six
            // times.
            path.zeroPoints();
            path.scalePointsY(-1);
            path.scalePoints(6);
        }

        waveStacker = new WaveStack(segments.get(0), DIST_RANGE / 2, WAVE_VEL);

        ptMatrix = new CustomArray<Point3dArray>();
        for (int p = 0; p < numSteps; p++) {
            ptMatrix.set(p, new Point3dArray());
        }

        _initWaveX = 0;

    }

    public void initViewX(double viewX) {
        waveStacker.init(viewX);
    }

    public void setIntroSweep(double val, double viewX) {
        // val blends the wave front between DIST_RANGE/2 + 150 and -DIST_RANGE/2, then viewX is
        // subtracted; populate clamps every sample x to at least this value.
        _initWaveX = Globals.blendFloats(DIST_RANGE / 2 + 150, -DIST_RANGE / 2, val) - viewX;
    }
    public void releaseIntroSweep() {
        // Negative infinity turns off the clamp in populate, so each column keeps its own x.
        _initWaveX = Double.NEGATIVE_INFINITY;
    }
    public double getWaveFrontX() {
        return _initWaveX;
    }

    private BezierPath getWave() {
        BezierPath seg = segments.get(0).cloneThis();
        seg.scalePointsX(Math.random() * 0.5 + 0.75);
        seg.scalePointsY(Math.random() * 0.5 + 0.75);
        return seg;
    }

    private CustomArray<Point3dArray> ptMatrix;

    public void step(double viewX, double waveStrength) {
        waveStacker.step(viewX, waveStrength);
        populate(viewX);
    }

    //a matrix of 3dPoints representing the positions of ridge coordinates
    private void populate(double viewOffset) {

        for (int p = 0; p < numSteps; p++) {
            // Columns run evenly from -viewOffset - DIST_RANGE/2 to -viewOffset + DIST_RANGE/2,
            // about 106.7 apart for 13 columns over 1280. Any column left of the intro front is
            // moved onto it.
            double xVal = Globals.max(_initWaveX, -viewOffset - DIST_RANGE / 2 + (double)p / (numSteps - 1) * DIST_RANGE);
            double yVal = waveStacker.getYForX(xVal);
            Point3dArray ptCol = ptMatrix.get(p);
            for (int n = _initRow; n <= _numRows; n++) {
                // Rows go from +totalHillWidth/2 at n = 0 down to -totalHillWidth/2 at n =
                // _numRows. Rows before _initRow are skipped, and stored indices start at zero.
                double rowY = totalHillWidth * (0.5 - (double)n / _numRows);
                double hScale = getHScaleForY(rowY);
                Point3d pt3d = Point3d.getTempPoint(xVal, rowY, yVal * hScale);
                ptCol.set(n - _initRow, pt3d);
            }
        }
    }

    public double getHScaleForY(double yVal) {
        // Maps y from the range -totalHillWidth/2 to +totalHillWidth/2 onto 0 to 2 before the
        // S-curve. For example, the centre row y = 0 feeds 1.
        return Curves.easeOut(Curves.scurve((totalHillWidth / 2 + yVal) * 2 / totalHillWidth));
    }

    public Point3d getPoint(int p, int n) {
        Point3dArray ptCol = ptMatrix.get(p);
        return ptCol.get(n);
    }

    public double getZAtCoords(double xVal, double yVal) {
        return waveStacker.getYForX(xVal) * getHScaleForY(yVal);
    }

    private double _collisionScale;
    public void configCollisionCurve(double wheelInnerRimY) {
        _collisionScale = getHScaleForY(wheelInnerRimY);
    }
    public double getSurfaceAngAtPoint(CGPoint coords) {
        return waveStacker.getAngleAtX(coords.x);
    }
    public double getVelYAtX(double xVal) {
        return waveStacker.getYVelAtX(xVal);
    }



    /**
     * Returns an outline of the surface pushed outward by wheelR over the span the wheel swept,
     * closed along height 0. It returns null when the span yields a single sample.
     */
    public PointArray getPointsInRange(CGPoint lastWheelPos, CGPoint currWheelPos, double wheelR, double bufferRange) {
        double minX = Globals.min(lastWheelPos.x, currWheelPos.x) - wheelR;
        double maxX = Globals.max(lastWheelPos.x, currWheelPos.x) + wheelR;
        // Each bound is turned from a wheel-centre x into the surface x whose offset point lands
        // on it.
        minX = getDistForX(minX, bufferRange, wheelR);
        maxX = getDistForX(maxX, bufferRange, wheelR);

        // Samples fall about every 50 units; for example, a 230 wide span gives ceil(4.6) + 1 = 6
        // points.
        int numPts = Globals.ceil((maxX - minX) / COLLISION_POINT_FREQ) + 1;
        PointArray rtnArr = new PointArray();
        for (int n = 0; n < numPts; n++) {
            double distX = minX + (maxX - minX) * n / (numPts - 1);
            PointAnglePair ptAng = waveStacker.getPointAndAngleAtX(distX);
            CGPoint expandedPt = Point2d.add(ptAng.pt, Point2d.makeWithLengthAndAng(wheelR, ptAng.ang + Math.PI / 2));
            rtnArr.push(expandedPt);
        }
        if (rtnArr.length > 1) {
            // Two base points under the last and first samples close the outline.
            rtnArr.push(Point2d.getTempPoint(rtnArr.get(rtnArr.length - 1).x, 0));
            rtnArr.push(Point2d.getTempPoint(rtnArr.get(0).x, 0));

        } else {
            rtnArr = null;
        }
        return rtnArr;
    }

    /**
     * Searches by halving in ten rounds. Starting at xVal, it moves by totalDist/2, then /4 and so
     * on, toward the surface x whose point pushed wheelR along the normal has x equal to xVal. The
     * last move is totalDist/1024, so it can reach just under totalDist either side.
     */
    private double getDistForX(double xVal, double totalDist, double wheelR) {//works with geometric sum.
        int numHalves = 10;
        double dist = xVal;
        double progStep = 0.5;
        for (int n = 0; n < numHalves; n++) {
            PointAnglePair ptAng = waveStacker.getPointAndAngleAtX(dist);
            double currX = ptAng.pt.x + Math.cos(ptAng.ang + Math.PI / 2) * wheelR;
            if (currX > xVal) {
                dist -= progStep * totalDist;
            } else {
                dist += progStep * totalDist;
            }
            progStep /= 2;
        }
        return dist;
    }




};
