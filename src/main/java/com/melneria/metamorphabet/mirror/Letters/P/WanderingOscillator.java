/*
 * Drives a value that moves between a minimum and a maximum along an S-curve, advancing its phase
 * by a fixed amount on each step.
 */
package com.melneria.metamorphabet.mirror.Letters.P;

import com.melneria.metamorphabet.mirror.util.Curves;

public class WanderingOscillator {

  private double _velOsc;
  private double _minVel, _maxVel;
  private double wanderVelOsc;
  double wanderVal;
  public WanderingOscillator () {}

  public WanderingOscillator(double velOsc, double minVel, double maxVel) {
    if (getClass() == WanderingOscillator.class) {
      initializeWanderingOscillator(velOsc, minVel, maxVel);
    }
  }
  protected void initializeWanderingOscillator(double velOsc, double minVel, double maxVel) {
    _velOsc = velOsc;
		_minVel = minVel;
		_maxVel = maxVel;
		wanderVelOsc = 0.0;
		wanderVal = 0.0;
  }

  /**
   * The phase is doubled before being passed to Curves.scurve; until the first step, getVal
   * returns 0.0 even when 0 lies outside the range.
   */
  public void step () {
    wanderVelOsc += _velOsc;
		wanderVal = _minVel + Curves.scurve(wanderVelOsc * 2.0) * (_maxVel - _minVel);
  }
  public double getVal () {
    return wanderVal;
  }

}
