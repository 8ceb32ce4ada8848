/*
 * Moves one bug along a 2D bezier path that is twisted into 3D about its start point. Distance is
 * derived from time, and twist from distance. setBezierPathAndTwist and reset must run before
 * step, which reads the path, start and previous position. Getters turn the current distance into
 * dim, wing-scale and alpha values.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class StreamingBugModel {

    static final double VEL = 11.25;
    static final int VEL_SLOWDOWN_TIME = 90;
    public static final double SPEED_SCALE = 0.75;

    private double _currTime;
    private Point3d _initPos;
    private Point3d _pos3d;
    private BezierPath _currPath;
    private double _baseTwist;
    private ThreeDeeTransform _facingTrans;
    private double _currDist;
    private boolean _forceComplete;
    private ThreeDeeTransform _pathTwistTransform;
    private double _flapTime;
    private boolean _forcePhaseOut;
    private ProgCounter _forcePhaseOutTimer;
    private double _tipY;

    public StreamingBugModel() {
        if (getClass() == StreamingBugModel.class) {
            initializeStreamingBugModel();
        }
    }
    protected void initializeStreamingBugModel() {
        _facingTrans = new ThreeDeeTransform();
        _pathTwistTransform = new ThreeDeeTransform();
        _tipY = 0.0;
        _forcePhaseOutTimer = new ProgCounter(15.0);

    }

    public void setBezierPathAndTwist(BezierPath bezPath, double twist) {
        _currPath = bezPath;
        // Adds 50 full turns (100π) to twist; getTwistAtDist layers up to one more turn on top.
        _baseTwist = 2 * Math.PI * 50 + twist;

    }

    public void reset(double initTime, Point3d initPos) {
        _initPos = Point3d.match(_initPos, initPos);
        _pos3d = Point3d.match(_pos3d, Point3d.getTempPoint());
        _currTime = initTime;
        _flapTime = 0;
        _currDist = getDistAtTime(initTime);
        _forceComplete = false;
        _forcePhaseOut = false;
    }

    /**
     * Distance is VEL × time × (2 − easeOut(fraction)), with the fraction being time/90 capped at
     * 1. Beyond time 90 the factor stays fixed.
     */
    private double getDistAtTime(double time) {
        double speedUpFrac = Math.min(1, time / VEL_SLOWDOWN_TIME);
        return VEL * time * (1 - Curves.easeOut(speedUpFrac) + 1);
    }
    private double getTwistAtDist(double dist) {
        // The extra twist unwinds with the cube root of dist/1200. At distance 0 it is a full
        // turn; at 150 (fraction 0.125, root 0.5) it is half a turn; from 1200 on it is none.
        double distFrac = Math.min(1, dist / 1200);
        double twistFactor = 1 - Math.pow(distFrac, 1/3.0);

        return _baseTwist + twistFactor * 2 * Math.PI;
    }

    public void step(double stepSpeed) {
        _currTime += stepSpeed;
        // Flap time counts steps, not stepSpeed, so wing beats run at a fixed rate per step.
        _flapTime += 1;
        if (_forcePhaseOut) {
            _forcePhaseOutTimer.step();
        }
        setStateAtTime(_currTime);
    }

    private void setStateAtTime(double timeVal) {

        // The copy is taken before _pos3d is reassigned, so diff measures this step's movement.
        Point3d lastPos3d = Point3d.copy(_pos3d);

        _currDist = getDistAtTime(timeVal);


        _pos3d = Point3d.match(_pos3d, getPosAtDist(_currDist));

        Point3d diff = Point3d.subtract(_pos3d, lastPos3d);

        _facingTrans.reset();
        // Pitch comes from vertical movement against horizontal length, and yaw from the x-y
        // direction. A nonzero tip is inserted as an extra Y rotation.
        _facingTrans.pushRotation(Globals.roteY(Math.atan2(diff.z, Globals.pyt(diff.x, diff.y))));
        _facingTrans.pushRotation(Globals.roteZ(Math.atan2(diff.y, diff.x)));
        if (_tipY != 0.0) {
                _facingTrans.insertRotation(Globals.roteY(_tipY));
        }
    }
    public Point3d getPosAtDist(double dist) {
        double twist = getTwistAtDist(dist);

        _pathTwistTransform.reset();
        _pathTwistTransform.pushRotation(Globals.roteY(twist));
        _pathTwistTransform.pushRotation(Globals.roteX(- Math.PI / 48)); // twist back a bit
        CGPoint currPos2d = _currPath.getNormalizedPointAtDistance(dist);
        Vector3D transPos = _pathTwistTransform.getValues(currPos2d.x, currPos2d.y, 0);
        return Point3d.add(_initPos, Point3d.getTempPoint(transPos.x, transPos.y, transPos.z));
    }

    public double getDimFactor() {
        // Gives full brightness up to distance 100, fading linearly to 0 at 250; for example, 175
        // gives 0.5.
        return Globals.max(0, Globals.min(1, 1 - (_currDist - 100) / 150));
    }

    public double getWingScaleFactor() {
        return Curves.scurve(Globals.min(1, _currDist / 500));
    }

    public double getFormAlpha() {
        // Fades over the last 100 units of path, so 50 from the end gives 0.5. During a forced
        // phase-out the result is also scaled by 1 minus the timer's progress.
        return Math.min(1, (_currPath.totalDist - _currDist) / 100) * (_forcePhaseOut ? 1 - _forcePhaseOutTimer.getProg() : 1);
    }

    public boolean isComplete() {
        // The model is done past the path end, at negative distance, when forced, or once a
        // phase-out timer finishes.
        return _currDist >= _currPath.totalDist || _currDist < 0 || _forceComplete || (_forcePhaseOut && _forcePhaseOutTimer.getIsComplete());
    }

    public Point3d getPos() {
        return _pos3d;
    }
    public ThreeDeeTransform getFacingTransform() {
        return _facingTrans;
    }

    public double getFlapOsc() {
        return _flapTime * BugsUtil.FLAP_OSC_RATE;
    }

    public double getTime() {
        return _currTime;
    }
    public double getCurrDist() {
        return _currDist;
    }

    public Point3d getPosAtOffsetDist(double offsetDist) {
        return getPosAtDist(_currDist + offsetDist);
    }

    public void forceComplete() {
        _forceComplete = true;
    }

    public void forcePhaseOut() {
        // Restarts the 15-unit timer; step advances it only while phase-out is set.
        _forcePhaseOut = true;
        _forcePhaseOutTimer.reset();
    }
    public void setTipY(double tipY) {
        _tipY = tipY;
    }
}
