/*
 * A Phase that never completes: isComplete is always false and isStatic true, so PhaseSequence
 * stays on it until advance, a jump or a reversal moves on. Its length is infinite and it never
 * auto-advances.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.module.phase;

import com.melneria.metamorphabet.custom.Invoker;

public class StaticPhase extends Phase  {
	public StaticPhase() {
	}

	public StaticPhase(String nm,Invoker introFunc,Invoker progFunc,Invoker endFunc) {
		if (getClass() == StaticPhase.class) {
			initializeStaticPhase(nm,introFunc,progFunc,endFunc);
		}
	}

	protected void initializeStaticPhase(String nm,Invoker introFunc,Invoker progFunc,Invoker endFunc) {
		super.initializePhase(nm,Double.POSITIVE_INFINITY,introFunc,progFunc,endFunc,false);
	}

	@Override
	public void step() {
		// The counter is not stepped, so the progress callback gets no progress argument.
		_age += 1;
		if (_progFunc != null) {
			_progFunc.invokeAndClear();
		}
	}
	@Override
	public void runStepAtZeroProg() {
		if (_progFunc != null) {
			_progFunc.invokeAndClear();
		}
	}

	@Override
	public boolean isComplete() {
		return false;
	}

	@Override
	public boolean isStatic() {
		return true;
	}
}
