/*
 * Models one moving wave hump. It is a Bezier profile placed at an x offset that shifts by a fixed
 * velocity on each step, and its height is an oscillating phase passed through an S-curve and
 * multiplied by the caller's wave strength. step and unStep undo each other's position and phase
 * change, so a caller can rewind one frame to sample an earlier height.
 */
package com.melneria.metamorphabet.mirror.Letters.W.waves;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class WaveBlock {

    private double _xPos;
    private double _hVal;
    private double _xVel;
    private double _osc;
    private double _oscRate;
    private BezierPath _path;
    private double _randomH;
    private double _w;

    public WaveBlock() {
    }

    public WaveBlock(BezierPath path, double initOsc, double xPos, double xVel) {
        // Initialization runs here only for an exact WaveBlock; a subclass must call
        // initializeWaveBlock itself.
        if (getClass() == WaveBlock.class) {
            initializeWaveBlock(path, initOsc, xPos, xVel);
        }
    }

    protected void initializeWaveBlock(BezierPath path, double initOsc, double xPos, double xVel) {

        _path = path;
        _xPos = xPos;
        _xVel = xVel;
        _hVal = 0;
        _osc = initOsc;
        _oscRate = 0.005 + Globals.randomRange(0.001);
        // Width comes from the path's last point, so the block spans _xPos to _xPos plus that x.
        _w = _path.getLastPoint().x;
        _randomH = Math.random() * 100;

    }


    public double getX() {
        return _xPos;
    }

    public double getWidth() {
        return _w;
    }

    public double getMinX() {
        return _xPos;
    }
    public double getMaxX() {
        return _xPos + _w;
    }
    public double getMidX() {
        return _xPos + _w / 2;
    }

    public double getYForAbsX(double xVal) {
        // Absolute x becomes path-local by subtracting the block position; the result is zero
        // until the first step sets _hVal.
        return _path.getYForX(xVal - _xPos) * _hVal;
    }


    public void step(double waveStrength) {

        _xPos += _xVel;
        _osc += _oscRate;


        _hVal = Curves.scurve(_osc * 2) * waveStrength;

    }

    public void unStep(double waveStrength) {
        _xPos -= _xVel;
        _osc -= _oscRate;


        _hVal = Curves.scurve(_osc * 2) * waveStrength;
    }

};
