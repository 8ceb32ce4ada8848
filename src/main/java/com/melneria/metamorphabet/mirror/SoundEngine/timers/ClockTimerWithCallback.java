/*
 * Adds a callback to the clock timer: initialization registers a per-step Invoker that calls
 * checkComplete by name, and once the inherited clock test passes, the callback runs through
 * invokeAndClear. Elapsed time counts from the reading taken in begin.
 */
package com.melneria.metamorphabet.mirror.SoundEngine.timers;

import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.StepManager;

public class ClockTimerWithCallback extends ClockTimer {

  private Invoker _callback;
  
  protected void initializeClockTimerWithCallback(double timeInSeconds, Invoker callback) {
    super.initializeClockTimer(timeInSeconds);
    _callback = callback;
    StepManager.addStepTarget(new Invoker(this, "checkComplete", false, 0));
  }
	public ClockTimerWithCallback(double timeInSeconds, Invoker callback) {
    if (this.getClass() == ClockTimerWithCallback.class) {
        this.initializeClockTimerWithCallback(timeInSeconds, callback);
    }
	}
	public ClockTimerWithCallback() {	}

  private void checkComplete() {
    if (isComplete()) {
      _callback.invokeAndClear();
    }
  }


}
