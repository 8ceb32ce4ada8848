/*
 * Measures a countdown against Globals.getTimer, whose readings the code treats as milliseconds.
 * begin records the start reading, elapsed time is the difference from that reading, and the timer
 * is complete once elapsed seconds reach the stored duration. addTime moves the duration;
 * subclasses use the empty constructor and call initializeClockTimer themselves.
 */
package com.melneria.metamorphabet.mirror.SoundEngine.timers;

import com.melneria.metamorphabet.custom.Globals;

public class ClockTimer extends SoundEventTimer{

	//timer that uses the system clock to determine the end-point
	
	protected void initializeClockTimer(double timeInSeconds) {
		super.initializeSoundEventTimer();
		_finalTimeInSeconds = timeInSeconds;
	}
	public ClockTimer(double timeInSeconds) {
		if (this.getClass() == com.melneria.metamorphabet.mirror.SoundEngine.timers.ClockTimer.class) {
            this.initializeClockTimer(timeInSeconds);
        }
	}
	public ClockTimer() {	}

	double _finalTimeInSeconds;
    int _initTimeInMilliseconds;
	private boolean _hasBegun;
    @Override
    public void begin(boolean initComplete) {
		_hasBegun = true;
        _initTimeInMilliseconds = Globals.getTimer();
		// Moving the start back by the full duration makes the timer finished at once: 2 s from a
		// reading of 5000 gives a start of 3000.
		if (initComplete) { _initTimeInMilliseconds -= _finalTimeInSeconds * 1000; }
    }
    @Override
    public boolean isComplete() {
        return (getSecondsElapsed() >= _finalTimeInSeconds);
    }
	@Override
	public void addTime(double val) {
		_finalTimeInSeconds += val;
		// When the new duration is already behind the elapsed time, it is raised to the elapsed
		// time, so the timer stays complete at the current reading.
		if (getSecondsElapsed() >= _finalTimeInSeconds) { _finalTimeInSeconds = getSecondsElapsed(); }
	}

    public double getMillisecondsElapsed() {
        return (Globals.getTimer() - _initTimeInMilliseconds);
    }
    public double getSecondsElapsed() {
        return ((Globals.getTimer() - _initTimeInMilliseconds) / 1000.0);
    }

}
