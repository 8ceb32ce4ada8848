/*
 * One stage of a sequence, driven by a ProgCounter. begin zeroes age and runs the intro callback,
 * each step advances the counter and age and passes the counter's progress to the progress
 * callback, and end runs the end callback; null callbacks are skipped. begin does not rewind the
 * counter, so a phase entered again needs reset first.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.module.phase;

import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class Phase  {
	private ProgCounter _counter;
	private Invoker _introFunc;
	protected Invoker _progFunc;
	private Invoker _endFunc;

	private String _name;
	private boolean _autoAdvance;

	/**
	 * Counts steps since the last begin or resetAge, apart from the counter.
	 */
	protected int _age;

	public Phase() {
	}

	public Phase(String nm,double lngth,Invoker introFunc,Invoker progFunc,Invoker endFunc,boolean autoAdvance) {
		if (getClass() == Phase.class) {
			initializePhase(nm,lngth,introFunc,progFunc,endFunc,autoAdvance);
		}
	}

	protected void initializePhase(String nm,double lngth,Invoker introFunc,Invoker progFunc,Invoker endFunc,boolean autoAdvance) {
		_name = nm;
		_counter = new ProgCounter(lngth);
		_introFunc = introFunc;
		_progFunc = progFunc;
		_endFunc = endFunc;
		_autoAdvance = autoAdvance;
		_age = 0;
	}

	public void reset() {
		_counter.reset();
	}

	public void begin() {
		_age = 0;
		if (_introFunc != null) {
			_introFunc.invokeAndClear();
		}
	}

	public void step() {
		_counter.step();
		_age += 1;
		if (_progFunc != null) {
			// Progress is queued as the callback's argument after this step's counter update.
			_progFunc.addFloat(_counter.getProg());
			_progFunc.invokeAndClear();
		}
	}

	public void runStepAtZeroProg() {
		if (_progFunc != null) {
			_progFunc.addFloat(0);
			_progFunc.invokeAndClear();
		}
	}
	public void runStepAtOneProg() {
		if (_progFunc != null) {
			_progFunc.addFloat(1);
			_progFunc.invokeAndClear();
		}
	}

	public void end() {
		if (_endFunc != null) {
			_endFunc.invokeAndClear();
		}
	}

	public boolean isComplete() {
		return _counter.getIsComplete();
	}
	public boolean isAtStart() {
		// A static phase never counts as at start, whatever its counter holds.
		return ( !isStatic() && _counter.currVal == 0 );
	}

	public String getName() {
		return _name;
	}
	public boolean isStatic() {
		return false;
	}
	public boolean autoAdvance() {
		return _autoAdvance;
	}

	public double getProgress() {
		return _counter.getProg();
	}

	public int getAge() {
		return _age;
	}
	public void resetAge() {
		_age = 0;
	}

	public void setToEnd() {
		// Moves only the counter to full progress; the end callback does not run.
		_counter.setProg(1);
	}
	public void setProgress(double val) {
		_counter.setProg(val);
	}
}
