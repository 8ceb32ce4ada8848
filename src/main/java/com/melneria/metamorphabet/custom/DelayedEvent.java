/*
 * Calls an Invoker after a set number of steps. Initialization registers a self-invoker for step
 * with StepManager and adds any extra arguments to the target. Each step counts up, and when the
 * count reaches the delay the target is invoked and the self-invoker is unregistered. cancel
 * unregisters the self-invoker without invoking the target.
 */
package com.melneria.metamorphabet.custom;

public class DelayedEvent {
	private Invoker _targetInvoker;
	private Invoker _selfInvoker;
	private int counter, totalCounter;
	public DelayedEvent() {	}
	public DelayedEvent(Invoker func, int maxTimeVal, Object... args) {
		if (getClass() == DelayedEvent.class) {
			initializeDelayedEvent(func, maxTimeVal, args);
		}
	}
	protected void initializeDelayedEvent(Invoker func, int delay, Object... args) {
		_targetInvoker = func;
		totalCounter = delay;
		counter = 0;
		_selfInvoker = new Invoker(this, "step", false, 0);
		StepManager.addStepTarget(_selfInvoker);
		// preserve stays true while the event is registered and is reset to false when it is
		// removed.
		_selfInvoker.preserve = true;
        int ll = args.length;
		for (int n = 0; n < ll; n++) {
			Object arg = args[n];
			func.addUknownArgument(arg);
		}
	}
	public void step() {
		counter++;
		// The counter is incremented before the check, so a delay of 0 or 1 fires on the first
		// step.
		if (counter >= totalCounter) {
			_targetInvoker.invoke();
			onComplete();
		}
	}
	private void onComplete() {
		StepManager.removeStepTarget(_selfInvoker);
		_selfInvoker.preserve = false;
	}
	public void cancel() {
		StepManager.removeStepTarget(_selfInvoker);
		_selfInvoker.preserve = false;
	}
}
