/*
 * Counts a duration down by frames instead of clock time: begin registers onStep with StepManager,
 * each step removes 1/60 s from the remaining total, and the timer is complete once the total is
 * zero or below. Passing true to begin zeroes the total, so the timer counts as done immediately.
 */
package com.melneria.metamorphabet.mirror.SoundEngine.timers;

import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.StepManager;

public class FrameTimer extends SoundEventTimer{


    protected void initializeFrameTimer(double timeInSeconds) {
        super.initializeSoundEventTimer();
		_totalTime = timeInSeconds;
    }
    public FrameTimer(double timeInSeconds) {
       if (this.getClass() == com.melneria.metamorphabet.mirror.SoundEngine.timers.FrameTimer.class) {
            this.initializeFrameTimer(timeInSeconds);
        }
    }
	public FrameTimer() {	}


	//timer that uses frames to determine the end-point

	double _totalTime;

    @Override
    public void begin(boolean initComplete) {
		StepManager.addStepTarget(new Invoker(this, "onStep", false, 0));
		if (initComplete) { _totalTime = 0; }
    }
	/**
	 * A one-second timer finishes after about 60 steps.
	 */
	private void onStep() {
		//one frame at 60 fps
		_totalTime -= 1.0/60;
	}
    @Override
    public boolean isComplete() {
        return (_totalTime <= 0);
    }
	@Override
	public void addTime(double val) {
		_totalTime += val;
	}

}
