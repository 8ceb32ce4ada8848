/*
 * Drives one part's z rotation as a damped, randomly nudged swing around a base angle, and winds
 * it down to zero once an outro starts. A caller builds it with the base angle, calls stepBones
 * each frame and reads the resulting PartState through getState. beginOutro starts the outro
 * counter, which stepBones then advances.
 */
package com.melneria.metamorphabet.mirror.Letters.X.model;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class PartModel {

	public PartState  currState;
	public double oscBreeze;
  public double _baseOscRote;
  
  private ProgCounter _outroCounter;
	private boolean _outroBegun;
	
	public PartModel() {
		
	}
	public PartModel(double baseOscRote) {
		// Only the exact class initializes here, so a subclass must call initializePartModel
		// itself.
		if (getClass() == PartModel.class) {
			initializePartModel(baseOscRote);
		}
	}
	protected void initializePartModel(double baseOscRote) {
    _baseOscRote = baseOscRote;
    currState = new PartState();
    currState.zRote = baseOscRote;
    oscBreeze = 0;
    _outroCounter = new ProgCounter(15);
	}
	public void setBoneFormProg(double boneProg, double xyloIntroProg) {
		
	}
	public PartState getState() { return currState; }
	
	public void stepBones() {
		if (_outroBegun) _outroCounter.step();
		// The throttle stays at 1 until the outro begins, then falls toward 0 as the counter
		// completes, pulling zRote toward zero.
		double outroThrottle = 1 - Curves.easeIn(_outroCounter.getProg());
		
    oscBreeze += Globals.randomRange(0.001);
    // This is a spring pull toward the base angle: an angle gap of 0.5 adds 0.01 to the breeze
    // before the 0.985 damping.
    oscBreeze += Globals.getAngleDiff(_baseOscRote, currState.zRote)/50;
    oscBreeze *= 0.985;
    currState.zRote += oscBreeze;
		currState.zRote *= outroThrottle;
	}
	
	public boolean outroBegun() { return _outroBegun; }
	public void beginOutro() { _outroBegun = true; }
	public double getOutroProg() { return _outroCounter.getProg(); }
	public boolean outroComplete() { return _outroCounter.getIsComplete(); }
}
