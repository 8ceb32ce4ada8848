/*
 * Moves a one-dimensional position toward a target with damped, speed-limited velocity, ignoring
 * offsets that fall inside a dead zone. step is meant to run once per frame: it updates a
 * hysteresis recentering flag, advances a progress counter with that flag, and blends the dead
 * zone from the outer range toward zero by the counter's progress, so a recentering view closes in
 * fully on the target.
 */
package com.melneria.metamorphabet.mirror.shared.util;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class DualBufferViewTracker {

    private double _bufferRangeInner;
    private double _bufferRangeOuter;
    private boolean _recentering;
    private double _pos;
    private double _vel;
    private double _diff;
    private double _accelFactor;
    private double _dragFactor;
    private double _maxVel;
    ProgCounter rangeTransitionCounter;

    public DualBufferViewTracker() {};

    public DualBufferViewTracker(double innerRange, double outerRange, double rangeTransitionLength, double accelFactor, double dragFactor, double maxVel) {
        if (getClass() == DualBufferViewTracker.class) {
            initializeDualBufferViewTracker(innerRange, outerRange, rangeTransitionLength, accelFactor, dragFactor, maxVel);
        }
    }
    protected void initializeDualBufferViewTracker(double innerRange, double outerRange, double rangeTransitionLength, double accelFactor, double dragFactor, double maxVel) {
        _bufferRangeInner = innerRange;
        _bufferRangeOuter = outerRange;
        _accelFactor = accelFactor;
        _dragFactor = dragFactor;
        _maxVel = maxVel;
        rangeTransitionCounter = new ProgCounter(rangeTransitionLength);
        _recentering = false;
        _pos = 0.0;
        _vel = 0.0;
        _diff = 0.0;
    }

    public void step(double targetPos, boolean allowCenter) {
        _diff = targetPos - _pos;
        // Recentering starts once the offset exceeds the outer range and holds until it drops to
        // the inner range or below; with inner 2 and outer 10, an offset of 12 starts it and it
        // lasts until the offset is 2. Passing allowCenter as false clears it at once.
        _recentering = allowCenter && ((_recentering && Math.abs(_diff) > _bufferRangeInner) || Math.abs(_diff) > _bufferRangeOuter);
        rangeTransitionCounter.booStep(_recentering);

        double currRange = Globals.blendFloats(_bufferRangeOuter, 0.0, rangeTransitionCounter.getProg());

        double tugD;
        // Only the part of the offset beyond the dead zone pulls: outer range 10 at progress 0
        // with an offset of 14 gives a tug of 4.
        if (Math.abs(_diff) < currRange) {
            tugD = 0.0;
        } else if (_diff > 0.0) {
            tugD = Globals.max(0.0, _diff - currRange);
        } else {
            tugD = Globals.min(0.0, _diff + currRange);
        }
        _vel = (_vel + _accelFactor * tugD) * _dragFactor;
        _vel = Math.max(-_maxVel, Math.min(_maxVel, _vel));
        _pos += _vel;
    }

    public double getPos() { return _pos; }
    public void setOuterRange(double val) { _bufferRangeOuter = val; }
    public void setInnerRange(double val) { _bufferRangeInner = val; }
    public boolean isCentering() { return _recentering; }
    public double getDiffToTarget() { return _diff; }
    public void setRecentering(boolean b) { _recentering = b; }
    public void setAccelFactor(double val) { _accelFactor = val; }
    public void setDragFactor(double val) { _dragFactor = val; }
    public void setTransitionRange(double val) { rangeTransitionCounter.setCount(val); }
}
