/*
 * Runs a list of Phase objects in order. _currPhaseIndex is -1 before the first step, then the
 * current phase's index, and equals the phase count after step ends a final phase that
 * auto-advances. step begins, steps and ends phases but moves on by itself only after autoAdvance
 * phases; otherwise it pauses until advance, skipToPhase, gotoPhase or advanceReverse moves the
 * index.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.module.phase;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;

public class PhaseSequence  {
	private CustomArray<Phase> _phases;
	private int _currPhaseIndex;
	/**
	 * Set from the constructor, when a finished phase does not auto-advance, or when reversing at
	 * the first phase; while set, step does nothing.
	 */
	private boolean _paused;

	public PhaseSequence() {
	}

	public PhaseSequence(boolean initPaused) {
		if (getClass() == PhaseSequence.class) {
			initializePhaseSequence(initPaused);
		}
	}

	protected void initializePhaseSequence(boolean initPaused) {
		_phases = new CustomArray<Phase>();
		_currPhaseIndex = -1;
		_paused = initPaused;
	}

	public void addPhase(Phase newPhase) {
		_phases.push(newPhase);
	}

	public int getCurrPhaseAge() {
		if (_currPhaseIndex == -1) {
			return 0;
		}
		Phase currPhase = _phases.get(_currPhaseIndex);
		return currPhase.getAge();
	}

	public boolean getPhaseComplete() {
		Phase currPhase;
		if (_currPhaseIndex != -1) {
			currPhase = _phases.get(_currPhaseIndex);
			return currPhase.isStatic() || currPhase.isComplete();
		}
		return true;
	}

	public void resetCurrPhaseAge() {
		if (_currPhaseIndex != -1) {
			Phase currPhase = _phases.get(_currPhaseIndex);
			currPhase.resetAge();
		}
	}

	public void step() {
		if (!_paused && _currPhaseIndex < _phases.getLength()) {
			Phase currPhase;
			// The first call begins phase 0 and, through the check below, steps it in the same
			// call.
			if (_currPhaseIndex == -1) {
				_currPhaseIndex = 0;
				currPhase = _phases.get(_currPhaseIndex);
				currPhase.begin();
			}
			else {
				currPhase = _phases.get(_currPhaseIndex);
				// Completion is checked before stepping, so a phase that completes in one call is
				// ended in the next. Example: with A auto-advancing and B not, the call after A
				// completes ends A, then begins and steps B; the call after B completes ends B and
				// pauses.
				if (currPhase.isComplete()) {
					currPhase.end();
					if (currPhase.autoAdvance()) {
						_currPhaseIndex += 1;
						// Past the last phase the index equals the phase count, which
						// currPhaseName, currPhaseIsStatic and step treat as no phase.
						if (_currPhaseIndex < _phases.getLength()) {
							currPhase = _phases.get(_currPhaseIndex);
							currPhase.begin();
						}
					}
					else {
						_paused = true;
					}
				}
			}
			// Skips stepping when the phase just ended without advancing or the index has run past
			// the last phase; static phases never complete, so they are stepped every call.
			if (!currPhaseComplete()) {
				currPhase.step();
			}
		}
	}

	public String currPhaseName() {
		if ( _currPhaseIndex == -1 || _currPhaseIndex == _phases.getLength() ) {
			return null;
		}
		Phase currPhase = _phases.get(_currPhaseIndex);
		return currPhase.getName();
	}

	public String nextPhaseName() {
		if (_currPhaseIndex >= _phases.getLength()-1) {
			return null;
		}
		Phase nextPhase = _phases.get(_currPhaseIndex + 1);
		return nextPhase.getName();
	}

	public boolean currPhaseIsStatic() {
		if (_currPhaseIndex == -1 || _currPhaseIndex == _phases.getLength()) {
			return false;
		}
		Phase currPhase = _phases.get(_currPhaseIndex);
		return currPhase.isStatic();
	}

	public boolean currPhaseComplete() {
		if (_currPhaseIndex == -1 || _currPhaseIndex == _phases.getLength()) {
			return true;
		}
		Phase currPhase = _phases.get(_currPhaseIndex);
		return currPhase.isComplete();
	}

	//true if we just finished running this phase
	public boolean lastCompletedPhase(String phaseName) {
		return(_currPhaseIndex != -1 && Globals.stringsAreEqual(currPhaseName(), phaseName) && currPhaseComplete());
	}

	public void advance() {
		advance(false,false,false);
	}
	public void advance(boolean breakPhase) {
		advance(breakPhase,false,false);
	}
	public void advance(boolean breakPhase,boolean setZeroProg) {
		advance(breakPhase,setZeroProg,false);
	}
	public void advance(boolean breakPhase,boolean setZeroProg,boolean setOneProgForCurr){
		// A running timed phase is left alone unless breakPhase is set; a sequence built paused
		// moves from -1 to phase 0 on the first advance().
		if ( _paused || currPhaseIsStatic() || breakPhase ) {
			// setOneProgForCurr gives the leaving phase's progress callback a last call at
			// progress 1 before it ends.
			if (setOneProgForCurr && !currPhaseIsStatic() && _currPhaseIndex != -1) {
				Phase currPhase = _phases.get(_currPhaseIndex);
				currPhase.runStepAtOneProg();
			}
			gotoPhaseAtIndex(_currPhaseIndex + 1,setZeroProg);
		}
	}

	private void gotoPhaseAtIndex(int i,boolean setZeroProg) {
		// With no phase begun, or one already ended by step and paused, there is nothing to end.
		if (_currPhaseIndex != -1 && !(_paused && currPhaseComplete())) {
			Phase lastPhase = _phases.get(_currPhaseIndex);
			lastPhase.end();
		}
		_currPhaseIndex = i;
		Phase currPhase = _phases.get(_currPhaseIndex);
		// The new phase's counter is reset and begin zeroes its age, so entering it again starts
		// over; setZeroProg then runs its progress callback once at 0.
		currPhase.reset();
		currPhase.begin();
		if (setZeroProg) {
			currPhase.runStepAtZeroProg();
		}
		_paused = false;
	}

	public void setPhaseProgress(double val) {
		Phase currPhase = _phases.get(_currPhaseIndex);
		currPhase.setProgress(val);
	}
	public boolean hasBegun() {
		return (_currPhaseIndex != -1);
	}
	public boolean isPaused() {
		return _paused;
	}

	public double currPhaseProgress() {
		Phase currPhase = _phases.get(_currPhaseIndex);
		return currPhase == null ? 0 : currPhase.getProgress();
	}
	public double getPhaseProgress(String phaseName) {
		int indx = getIndexForPhase(phaseName);
		// Example: with phases A, B, C and B current at 0.4, A reads 1, B 0.4 and C 0.
		return _currPhaseIndex < indx ? 0 : (_currPhaseIndex > indx ? 1 : currPhaseProgress());
	}

	public void cycleThroughPhases(String phaseName) {
		while (!Globals.stringsAreEqual(currPhaseName(), phaseName)) {
			// Each pass ends the current phase and begins the next, so phaseName must lie ahead of
			// the current phase.
			advance(true, true, true);
		}
	}

	public void skipToPhase(String phaseName) {
		skipToPhase(phaseName,true);
	}

	public void skipToPhase(String phaseName,boolean runThrougPhasesInBetween) {
		// This path only moves the index: no end, reset or begin runs and the paused flag is kept;
		// an unknown name changes nothing.
		if (!runThrougPhasesInBetween) {
			for (int n = 0; n < _phases.getLength(); n ++){
				Phase phase = _phases.get(n);
				if (Globals.stringsAreEqual(phase.getName(), phaseName)) {
					_currPhaseIndex = n;
					return;
				}
			}
			return;
		}

		while (!Globals.stringsAreEqual(currPhaseName(), phaseName)) {
			advance(true);
		}
	}

	public void checkAdvance(Invoker conditionFunction) {
		// The condition receives the phase name and its age and must return a Boolean; on true,
		// advance still moves only a paused or static phase.
		conditionFunction.addObj(currPhaseName());
		conditionFunction.addInt(getCurrPhaseAge());
		boolean meetsCondition = (Boolean)conditionFunction.invokeAndReturn();
		if (meetsCondition) {
			advance();
		}
	}

	public int getIndexForPhase(String phaseName) {
		for (int n = 0; n < _phases.getLength(); n ++) {
			Phase thisPhase = _phases.get(n);
			if (Globals.stringsAreEqual(thisPhase.getName(), phaseName)) {
				return n;
			}
		}
		return -1;
	}
	public boolean atOrBeyondPhase(String phaseName) {
		int i = getIndexForPhase(phaseName);
		return i != -1 && _currPhaseIndex >= i;
	}
	public boolean isPhase(String phaseName) {
		return Globals.stringsAreEqual(currPhaseName(), phaseName);
	}

	public void checkReverse(Invoker conditionFunction) {
		conditionFunction.addObj(currPhaseName());
		conditionFunction.addInt(getCurrPhaseAge());
		boolean meetsCondition = (Boolean)conditionFunction.invokeAndReturn();
		if (meetsCondition) {
			advanceReverse();
		}
	}

	public void advanceReverse() {
		advanceReverse(false);
	}
	public void advanceReverse(boolean breakPhase) {
		if ( _paused || currPhaseIsStatic() || breakPhase ) {
			if (currPhaseIsStatic()) {
				Phase lastPhase = _phases.get(_currPhaseIndex);
				lastPhase.begin();
			}
			if (_currPhaseIndex == 0) {
				_paused = true;
			}
			else {
				// Steps back without a reset and runs end on the phase it lands on, not the one it
				// leaves.
				_currPhaseIndex --;
				Phase currPhase = _phases.get(_currPhaseIndex);
				currPhase.end();
				_paused = false;
			}
		}
	}

	public void setToEnd() {
		// Every phase gets full progress, but only the last one has end called and no begin runs.
		_currPhaseIndex = _phases.getLength() - 1;
		int phaseCount = _phases.getLength();
		for (int n = 0; n < phaseCount; n++) {
			Phase thisPhase = _phases.get(n);
			thisPhase.setToEnd();
		}
		Phase currPhase = _phases.get(_currPhaseIndex);
		currPhase.end();
	}

	public boolean finalPhaseComplete() {
		// Once step has moved past a final auto-advancing phase the index equals the count, so
		// this returns false then.
		return _currPhaseIndex == _phases.getLength()-1 && (currPhaseIsStatic() || currPhaseComplete());
	}

	public boolean containsPhase(String phaseName) {
		return getIndexForPhase(phaseName) > -1;
	}

	public void gotoPhase(String phaseName,boolean setZeroProg) {
		int indx = getIndexForPhase(phaseName);
		gotoPhaseAtIndex(indx,setZeroProg);
	}
}
