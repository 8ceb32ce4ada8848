/*
 * Keeps a static registry of per-step callbacks. Additions and removals are queued and applied at
 * the start of the next step, so callbacks can register or unregister targets while the list is
 * being walked. init must run before any other call, since it creates the three arrays.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.soundEngine.AudioStepManager;

public class StepManager {

	private static CustomArray<Invoker> stepTargetFunctions;

	private static CustomArray<Invoker> _pendingStepAdds;
	private static CustomArray<Invoker> _pendingStepRemovals;

	public StepManager() {
		if (this.getClass() == StepManager.class) initializeStepManager();
	}

	protected void initializeStepManager() {
	}

	public static void init() {
		stepTargetFunctions = new CustomArray<Invoker>();
		_pendingStepAdds = new CustomArray<Invoker>();
		_pendingStepRemovals= new CustomArray<Invoker>();
	}
	public static void step() {
		int n;
		Invoker func;
		int ll;
		// Adds are applied before removals; then each target in the resulting list is invoked once
		// through invokeAndClear.
		if (_pendingStepAdds.getLength() > 0) {
			ll = _pendingStepAdds.size();
			for (n = 0; n < ll; n++) {
				func = _pendingStepAdds.get(n);
				stepTargetFunctions.push(func);
			}
			_pendingStepAdds.setLength(0);
		}
		if (_pendingStepRemovals.getLength() > 0) {
			ll = _pendingStepRemovals.size();
			for (n = 0; n < ll; n++) {
				func = _pendingStepRemovals.get(n);
				stepTargetFunctions.remove(func);
			}
			_pendingStepRemovals.setLength(0);
		}
		// The count is taken after the queues are applied, so targets queued during this loop wait
		// for the next step.
		ll = stepTargetFunctions.size();
		for (n = 0; n < ll; n++) {
			func = stepTargetFunctions.get(n);
			func.invokeAndClear();
		}
	}

	public static void addStepTarget(Invoker func) {
		_pendingStepAdds.push(func);
	}
	public static void removeStepTarget(Invoker obj) {
		int ll = stepTargetFunctions.getLength();
		Invoker func;
		// Every matching target is queued for removal, not just the first.
		for (int n = ll - 1; n >= 0; n--) {
			func = stepTargetFunctions.get(n);
			if (func.doesMatch(obj)) {
				_pendingStepRemovals.push(func);
			}
		}
		// Targets still waiting to be added are dropped from the add queue.
		ll = _pendingStepAdds.getLength();
		// Walking backwards keeps lower indices valid while entries are removed.
		for (int n = ll - 1; n >= 0; n--) {
			func = _pendingStepAdds.get(n);
			if (func.doesMatch(obj)) {
				_pendingStepAdds.remove(func);
			}
		}
		// Removals are also forwarded to the audio step manager.
		AudioStepManager.removeStepTarget(obj);
	}

	public static void reset() {
		stepTargetFunctions.setLength(0);
		_pendingStepAdds.setLength(0);
		_pendingStepRemovals.setLength(0);
		AudioStepManager.reset();
	}

}
