/*
 * Ramps a volume between two timer times. update sets the endpoints and clears completion, and
 * each step reads the timer and returns the blended volume.
 */
package com.melneria.metamorphabet.soundEngine;

import com.melneria.metamorphabet.custom.Globals;

public class FadeHandler {
    private int _initTime, _endTime;
    private double _initVol, _endVol;
    private boolean _complete;

    public FadeHandler () {
    }

    public void update (int initTime, int endTime, double initVol, double endVol){
        _initTime = initTime;
        _endTime = endTime;
        _initVol = initVol;
        _endVol = endVol;
        _complete = false;
    }

    public double step(){
        int currTime = Globals.getTimer();
        // Completion needs the time to be strictly past the end, so a step landing exactly on the
        // end time is not yet complete.
        _complete = currTime > _endTime;
        // The elapsed fraction goes through Globals.zeroToOne before blending. For a fade from
        // 1000 to 1500, a step at 1250 gives 250 / 500 = 0.5.
        return Globals.blendFloats(_initVol, _endVol, Globals.zeroToOne((double)(currTime - _initTime) / (_endTime - _initTime)));
    }

    public boolean isComplete() { return _complete; }
}
