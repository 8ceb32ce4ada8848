/*
 * Holds a pulse's size and its progress, which comes from a ProgCounter built with 120 and
 * advanced by step().
 */
package com.melneria.metamorphabet.mirror.Letters.V.vacuum;

import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class SwallowPulse {

  ProgCounter _counter;
  public double size;

  public SwallowPulse() {
  }
  
  public SwallowPulse(double sizeVal) {
    // Only an exact SwallowPulse runs setup here, so a subclass must call initializeSwallowPulse
    // itself before step() or getProg() touch _counter.
    if (getClass() == SwallowPulse.class) {
      initializeSwallowPulse(sizeVal);
    }
  }

  protected void initializeSwallowPulse(double sizeVal) {
    _counter = new ProgCounter(120);

    size = sizeVal;
  }

  public void step() {
    _counter.step();
  }
  public boolean isComplete() {
    return _counter.getIsComplete();
  }

  public double getProg() {
    return _counter.getProg();
  }

}
