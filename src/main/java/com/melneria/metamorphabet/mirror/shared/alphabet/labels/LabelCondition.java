/*
 * Holds the settings for when a label appears: an on flag, a delay before it is activated, and how
 * long it stays shown. A fade delay of -1 takes the default show length from the settings. The
 * factory methods build the common "show now" and "show after a delay" cases.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.labels;

import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;

public class LabelCondition {
  public int turnOn;
  public double activationDelay;
  public double fadeDelay;

  public LabelCondition() {}
  public LabelCondition(int turnOnVal) {
    // Shorter constructors chain down to the three-argument one, so each default passes through
    // the same class check.
    this(turnOnVal, 0);
  }
  public LabelCondition(int turnOnVal, double activationDelayVal) {
    this(turnOnVal, activationDelayVal, -1);
  }
  public LabelCondition(int turnOnVal, double activationDelayVal, double fadeDelayVal) {
    // subclasses run their own initializer chain
    if (getClass() == LabelCondition.class) {
      initializeLabelCondition(turnOnVal, activationDelayVal, fadeDelayVal);
    }
  }

  protected void initializeLabelCondition(int turnOnVal) {
    initializeLabelCondition(turnOnVal, 0);
  }
  protected void initializeLabelCondition(int turnOnVal, double activationDelayVal) {
    // These initializer overloads mirror the constructor defaults for subclasses that skip the
    // constructor body.
    initializeLabelCondition(turnOnVal, activationDelayVal, -1);
  }
  protected void initializeLabelCondition(int turnOnVal, double activationDelayVal, double fadeDelayVal) {
    turnOn = turnOnVal;
    activationDelay = activationDelayVal;
    // -1 selects the default fade delay
    fadeDelay = fadeDelayVal == -1 ? AlphabetSettings.LABEL_SHOW_LENGTH : fadeDelayVal;
  }

  public static LabelCondition yes() {
    // A turnOn of 1, no delay and the default fade delay.
    return new LabelCondition(1);
  }
  public static LabelCondition yesWithDelay(int delay) {
    return new LabelCondition(1, delay);
  }
}
