/*
 * Runs a callback once after a delay. On creation it records the timer and registers a per-step
 * check with StepManager. Each step compares the timer with the deadline, then invokes the
 * callback and unregisters itself.
 */
package com.melneria.metamorphabet.mirror.util.events;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.StepManager;

public class DelayedTimeEvent {

	public static Object handler;

	private Invoker stepInvoker;
	private Invoker callback;
	private int initTime;
	private int maxTime;

	public DelayedTimeEvent() {}

	public DelayedTimeEvent(Invoker func, double durationVal) {
		if (getClass() == DelayedTimeEvent.class) {
			initializeDelayedTimeEvent(func,durationVal);
		}
	}

	protected void initializeDelayedTimeEvent (Invoker func, double durationVal) {
		callback = func;
		initTime = Globals.getTimer();
		// The duration is in seconds, scaled by 1000 and truncated: 1.5 gives initTime + 1500.
		maxTime = initTime + (int)(1000.0 * durationVal);
		stepInvoker = new Invoker(this,"step",false,0);
		StepManager.addStepTarget(stepInvoker);
	}

	public void step() {
		if (Globals.getTimer() >= maxTime) {
			callback.invokeAndClear();
			cancel();
		}
	}

	/**
	 * Applies the same deadline check as a tick, so before maxTime it does nothing.
	 */
	public void fire() {
		step();
	}

	public void cancel() {
		// The null check makes repeated cancels, including the one made after firing, do nothing.
		if (stepInvoker != null) {
			StepManager.removeStepTarget(stepInvoker);
			Invoker.clearInvoker(stepInvoker);
			stepInvoker = null;
		}
	}

}
