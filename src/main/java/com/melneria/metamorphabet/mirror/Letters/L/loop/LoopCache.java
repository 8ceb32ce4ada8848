/*
 * Precomputes NUM_CACHE_POINTS samples along a loop path covered twice. Each sample holds a 3D
 * position and a rotation built from a twist about X, the loop path's angle about Y and the
 * sideways path's angle about Z. Either setCache method must fill the caches before any getter,
 * interpolation call or distance lookup is used. getIndexAndFracAtDist turns a distance into a
 * sample index and fraction, which configTransformAtDist and configPosAtDist then blend between
 * neighbouring samples. The static prep methods scale and normalize the two paths beforehand.
 */
package com.melneria.metamorphabet.mirror.Letters.L.loop;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.util.IntFloatPair;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointAngleBatch;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.ProgMap;

public class LoopCache {
    private BezierPath _loopPath;
    private BezierPointAngleBatch _loopPointAngBatch;
    private ProgMap _loopProgMap;
    private BezierPath _sidewaysPath;
    private BezierPointAngleBatch _sidewaysPointAngBatch;
    private int NUM_CACHE_POINTS;
    private CustomArray<ThreeDeeTransform> _transformCache;
    private Point3dArray _posCache;
    private double _totalDist;

    public LoopCache () {}
    public LoopCache(BezierPath loopPath, BezierPath sidewaysPath, int numCachePts) {
        if (getClass() == LoopCache.class) {
            initializeLoopCache(loopPath, sidewaysPath, numCachePts);
        }
    }
    protected void initializeLoopCache(BezierPath loopPath, BezierPath sidewaysPath, int numCachePts) {
        NUM_CACHE_POINTS = numCachePts;
        _loopPath = loopPath;
        _sidewaysPath = sidewaysPath;
        _transformCache = new CustomArray<ThreeDeeTransform>();
        _posCache = new Point3dArray();
        _loopPointAngBatch = new BezierPointAngleBatch(NUM_CACHE_POINTS, false);
        _loopProgMap = new ProgMap();
        _sidewaysPointAngBatch = new BezierPointAngleBatch(NUM_CACHE_POINTS, false);
        for (int n = 0; n < NUM_CACHE_POINTS; ++n) {
            _transformCache.set(n, new ThreeDeeTransform());
            // Samples cover two laps and fold back into [0,1); with 4 points the progs are 0, 0.5,
            // 0, 0.5, and the map is then sorted.
            double prog = ((double)n/NUM_CACHE_POINTS * 2) % 1;
            _loopProgMap.addNextProg(prog);
        }
        _loopProgMap.sort();
    }

    public void setCache(double initTwistAng, int twistDirection, double twistInitFrac) {
        // The twist ramps only across the middle of each lap; twistInitFrac 0.25 leaves a gap
        // fraction of 0.5.
        double twistGapFrac = 1 - 2*twistInitFrac;
        CustomArray<PointAnglePair> pointAngArr = _loopPointAngBatch.processNormalizedPointsAndAnglesWithProgMap(_loopPath, _loopProgMap);
        CustomArray<PointAnglePair> sidewaysPointArr = _sidewaysPointAngBatch.processPointsAndAnglesWithProgMap(_sidewaysPath, _loopProgMap);
        for (int n = 0; n < NUM_CACHE_POINTS; ++n) {
            double prog = ((double)n/NUM_CACHE_POINTS * 2);
            PointAnglePair pathPosAng = pointAngArr.get(n);
            double sideVal = _sidewaysPath.getYForXFrac(prog % 1);
            double sidewaysAng = sidewaysPointArr.get(n).ang;
            // With twistInitFrac 0.25 and a lap position of 0.5, the raw value is (0.5 - 0.25) /
            // 0.5 = 0.5.
            double localProg = Globals.zeroToOne(((prog % 1) - twistInitFrac) / twistGapFrac);
            // On the second lap the ramp continues from 1, so the twist keeps turning through a
            // second half-turn instead of restarting.
            if (prog >= 1) { ++localProg; }
            double twist = initTwistAng + Math.PI * localProg * twistDirection;
            ThreeDeeTransform trans = _transformCache.get(n);
            trans.reset();
            trans.pushRotation(Globals.roteX(twist));
            trans.pushRotation(Globals.roteY(pathPosAng.ang));
            trans.pushRotation(Globals.roteZ(sidewaysAng));
            // Loop path x and y map to 3D x and z, and the sideways path's y becomes the 3D
            // height.
            Point3d pt3d = Point3d.getTempPoint(pathPosAng.pt.x, sideVal, pathPosAng.pt.y);
            _posCache.set(n, pt3d);
        }
        // Doubled because the cache spans two laps of the loop.
        _totalDist = _loopPath.getTotalDistance() * 2;
    }
    public void setCacheWithTwistRange(double initLoopFrac, double initTwistAng, double initRange, int twistDirection) {
        for (int n = 0; n < NUM_CACHE_POINTS; ++n) {
            // Samples are offset by initLoopFrac; with 4 points and 0.5 the progs are 0.5, 0.75,
            // 1.0 and 1.25.
            double prog = (((double)n/NUM_CACHE_POINTS + initLoopFrac) % 2);
            PointAnglePair pathPosAng = _loopPath.getNormalizedPointAndAngleAtFrac(prog % 1);
            double sideVal = _sidewaysPath.getYForXFrac(prog % 1);
            double sidewaysAng = _sidewaysPath.getAngleAtFrac(prog % 1);
            double twist = Math.PI * (prog % 1) * twistDirection + initTwistAng;
            // Samples past the first lap get an extra half-turn.
            if (prog >= 1) { twist += Math.PI; }
            ThreeDeeTransform trans = _transformCache.get(n);
            trans.reset();
            trans.pushRotation(Globals.roteX(twist));
            trans.pushRotation(Globals.roteY(pathPosAng.ang));
            trans.pushRotation(Globals.roteZ(sidewaysAng));
            Point3d pt3d = Point3d.getTempPoint(pathPosAng.pt.x, sideVal, pathPosAng.pt.y);
            _posCache.set(n, pt3d);
        }
        _totalDist = _loopPath.getTotalDistance() * 2;
    }
    public ThreeDeeTransform getTransformatIndex(int i) {
        return _transformCache.get(i);
    }
    public Point3d getPosAtIndex(int i) {
        return _posCache.get(i);
    }
    public void configTransformAtDist(int index, double inBetweenProg, ThreeDeeTransform targTrans) {
        // Blends toward the next sample, and the last index wraps to sample 0.
        ThreeDeeTransform.blendBetween(_transformCache.get(index), _transformCache.get((index+1)%NUM_CACHE_POINTS), targTrans, inBetweenProg);
    }
    public void configPosAtDist(int index, double inBetweenProg, Vector3D posVec) {
        Point3d ptA = _posCache.get(index);
        Point3d ptB = _posCache.get((index+1)%NUM_CACHE_POINTS);
        posVec.x = ptA.x * (1-inBetweenProg) + ptB.x * inBetweenProg;
        posVec.y = ptA.y * (1-inBetweenProg) + ptB.y * inBetweenProg;
        posVec.z = ptA.z * (1-inBetweenProg) + ptB.z * inBetweenProg;
    }
    public IntFloatPair getIndexAndFracAtDist(double dist) {
        double prog = dist/_totalDist;
        // With _totalDist 200, 10 points and dist 55: prog 0.275, index 2, fraction (0.275 - 0.2)
        // * 10 = 0.75. A dist in [0, _totalDist) keeps the fraction in [0, 1).
        int i = Globals.floor((double)NUM_CACHE_POINTS * prog) % NUM_CACHE_POINTS;
        return new IntFloatPair(i, ((prog) - (double)i/NUM_CACHE_POINTS) * NUM_CACHE_POINTS);
    }
    public double getTotalDistance() { return _totalDist; }

    public static BezierPath prepLoopPath(BezierPath bzPath) {
        bzPath.scalePoints(15);
        CustomArray<BezierPathPoint> pointArray = bzPath.getSourcePoints();
        int pointCount = pointArray.getLength();
        for (int n = 0; n < pointCount; ++n) {
            BezierPathPoint pt = pointArray.get(n);
            // Each point's bezier length becomes the mean of its two handle lengths, for example
            // handles 4 and 6 give 5.
            pt.setBezierLength((pt.getHandleLength(0) + pt.getHandleLength(1))/2);
        }
        bzPath.initNormalize();
        return bzPath;
    }
    public static BezierPath prepSidewaysPath(BezierPath bzPath, BezierPath loopGuideForm) {
        bzPath.zeroPoints();
        bzPath.getLastPoint().y = 0;
        // Shifts y by minus half of point 1's y; point 1 at y = 8 moves every point down 4.
        bzPath.shiftPoints(0, -bzPath.getPoint(1).y/2);
        // Flat end angles make the sideways offset start and finish level.
        bzPath.getPoint(0).setBezierAngle(0);
        bzPath.getLastPoint().setBezierAngle(0);
        bzPath.initNormalize();
        loopGuideForm.initNormalize();
        // Both paths are normalized before their lengths are read. A loop length of 300 against a
        // sideways length of 100 scales by 3, so the two path lengths match.
        bzPath.scalePoints(loopGuideForm.getTotalDistance() / bzPath.getTotalDistance());
        return bzPath;
    }
}
