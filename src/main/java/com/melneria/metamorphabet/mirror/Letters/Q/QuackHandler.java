/*
 * Tracks one quack at a time. promptQuack starts a quack and counts it, step advances a progress
 * counter while a quack runs, and on completion the handler stops, resets the counter and fires
 * the completion invoker.
 */
package com.melneria.metamorphabet.mirror.Letters.Q;

import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class QuackHandler {

  private boolean _isQuacking;
  ProgCounter _quackProgCounter;
  int _quackCount;
  private Invoker _onQuackComplete;

  public QuackHandler(){}

  public QuackHandler(Invoker onQuackComplete) {
    // Only the exact class initializes here, so a subclass must call initializeQuackHandler itself
    // before step or getFormProg is used.
    if (getClass() == QuackHandler.class) {
      initializeQuackHandler(onQuackComplete);
    }
  }

  protected void initializeQuackHandler(Invoker onQuackComplete) {
    _quackProgCounter = new ProgCounter(40);
    _quackCount = 0;
    _onQuackComplete = onQuackComplete;
  }

  public void promptQuack() {
    // A prompt that arrives while a quack is running is ignored and not counted.
    if (!_isQuacking) {
      _isQuacking = true;
      _quackCount += 1;
    }
  }

  public void step() {
    if (_isQuacking) {
      _quackProgCounter.step();
      if (_quackProgCounter.getIsComplete()) {
        _isQuacking = false;
        _quackProgCounter.reset();
        _onQuackComplete.invokeAndClear();
      }
    }
  }

  public int getQuackCount() {
    return _quackCount;
  }

  public boolean isQuacking() {
    return _isQuacking;
  }

  public double getFormProg() {
    return _quackProgCounter.getProg();
  }

  public void clearQuackCount() {
    _quackCount = 0;
  }
}
