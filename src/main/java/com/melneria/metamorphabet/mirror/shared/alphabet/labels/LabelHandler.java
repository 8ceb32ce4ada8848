/*
 * Runs one label's life cycle, frame by frame, from several counters. After activate, step first
 * counts down the delay and then grows the appear counter. When the appear counter is full, it
 * sounds the label and counts the fade delay and then the fade. When the fade completes, the label
 * is disabled and its touch handling is released. A press plays the word's voice and runs a swell
 * that pushes back the fade. step also sets the label's visibility, swell and alpha from these
 * counters.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.labels;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DelayedEvent;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class LabelHandler {

  public Label label;
  private int _bgColor;
  private boolean _isActive;
  private boolean _forceUpdate;

  public boolean hasBeenShown;
  public boolean hasBeenActivated;
  private boolean _isComplete;
  boolean _hasBeenClicked;
  private boolean _isSwelling;
  private boolean _touchReserve;

  public ProgCounter appearCounter;
  public ProgCounter delayCounter;
  public ProgCounter swellCounter;
  private ProgCounter fadeCounter;
  private ProgCounter fadeDelayCounter;

  private String soundEventName;

  TouchHandler touchHandler;

  public LabelHandler() {}

  public LabelHandler(Label labelDisplayObj, int bgColr) {
    // subclasses run their own initializer chain
    if (getClass() == LabelHandler.class) {
      initializeLabelHandler(labelDisplayObj, bgColr);
    }
  }

  protected void initializeLabelHandler(Label labelDisplayObj, int bgColr) {
    onLabelPressInvoker = new Invoker(this, "onLabelPress", false, 0);
    label = labelDisplayObj;
    soundEventName = Globals.joinStrings("voice.", label.key);
    _bgColor = bgColr;

    delayCounter = new ProgCounter(0);
    // The swell length grows with the word. A three-letter key gives 3*4+10 = 22.
    swellCounter = new ProgCounter(label.key.length() * 4 + 10);
    appearCounter = new ProgCounter(AlphabetSettings.LABEL_APPEAR_LENGTH);
    fadeCounter = new ProgCounter(150);
    fadeDelayCounter = new ProgCounter(AlphabetSettings.LABEL_SHOW_LENGTH);

    // The label is both the touch target and its hit tester, and presses come back to
    // onLabelPress.
    touchHandler = new TouchHandler(label, new TouchInterface(new Invoker(label, "customHitTest", false, 3), TouchDepthHandler.displayDepth, label), new Invoker(this, "onLabelPress", false, 1), null);
    touchHandler.setPickup(false);
    touchHandler.setReserve(false);
    touchHandler.setSticky(false);
  }

  public void keepUpdatedForBoundsCheck() {
    _forceUpdate = true;
  }

  public void activate(double activationDelay, double activationLength) {
    // A second call only resets the delay length; touch is activated only on the first call.
    if (hasBeenActivated) {
      delayCounter.maxVal = activationDelay;
    } else {
      delayCounter.maxVal = activationDelay;
      _isActive = true;
      hasBeenActivated = true;
      touchHandler.activate();
    }
  }

  private Invoker onLabelPressInvoker;
  private void onLabelPress() { onLabelPress(null); }
  private void onLabelPress(TouchTracker touch) {
    // Presses during the activation delay or a running swell are ignored.
    if (!_isSwelling && delayCounter.getIsComplete()) {
      Globals.fireSoundWithVol(soundEventName, AlphabetSettings.DEFAULT_LABEL_VOLUME);
      _hasBeenClicked = true;
      _isSwelling = true;
      swellCounter.reset();
    }
  }
  public boolean hasBeenClicked() {
    // Reports a click only once its swell has finished.
    return _hasBeenClicked && swellCounter.getIsComplete();
  }

  public void step() {
    if (_isActive) {
      if (delayCounter.getIsComplete()) {
        if (appearCounter.getIsComplete()) {
          if (!hasBeenShown) {
            // On first full appearance, the word may be spoken 30 units later through the same
            // press path, which also starts a swell.
            if (AlphabetSettings.SPEAK_WORDS) {new DelayedEvent(onLabelPressInvoker, 30);}
            Globals.fireSound("label.appear");
            hasBeenShown = true;
            if (_touchReserve) {touchHandler.setReserve(true);}
          }
          fadeDelayCounter.step();
          if (fadeDelayCounter.getIsComplete()) {fadeCounter.step();}
          // This is checked every frame, so it ends the label even if the fade just completed.
          if (fadeCounter.getIsComplete()) {
            disable();
          } else if (_isSwelling) {
            if (swellCounter.getIsComplete()) {
              _isSwelling = false;
            } else {
              swellCounter.step();
              // swelling holds off the fade
              fadeCounter.step(-fadeCounter.maxVal / 5.0);
            }
          }
        } else {
          appearCounter.step();
        }
      } else {
        delayCounter.step();
      }
    } else if (appearCounter.currVal > 0) {
      // An inactive label that is still partly shown counts back by half steps and is disabled
      // when it reaches zero.
      appearCounter.step(-0.5);
      if (appearCounter.currVal == 0) {disable();}
    }

    double fadeFrac = appearCounter.getProg();
    // Hidden whenever the appear progress is zero, which skips the alpha and swell updates.
    label.setVisible(fadeFrac > 0);
    if (label.getVisible()) {
      label.setSwellProg(swellCounter.getProg());
      // Alpha falls along an S-curve as the fade progresses, scaled by how far the label has
      // appeared.
      label.alpha = (1.0 - Curves.scurve(fadeCounter.getProg())) * fadeFrac;
    }
  }

  public void killLabel() {
    fadeCounter.setProg(1.0);
    appearCounter.setProg(0.0);
    disable();
    // Marking it shown stops a later step from playing the appear sound.
    hasBeenShown = true;
  }
  private void disable() {
    _isComplete = true;
    _isActive = false;
    // The touch reserve is released only if one was requested and set when the label appeared.
    if (_touchReserve) {touchHandler.setReserve(false);}
    touchHandler.deactivate();
  }
  public void fadeOut() {
    // Only clears the active flag, so step then shrinks the appear counter and disables the label
    // when it reaches zero.
    _isActive = false;
  }

  public boolean isVisible() {
    // A forced update keeps the label counted as visible even after it has fully faded.
    return _forceUpdate || fadeCounter.currVal < fadeCounter.maxVal;
  }
  public boolean isActive() {
    return _isActive;
  }

  public void setPosition(double posX, double posY) {
    label.setBasePos(posX, posY);
  }
  public void setScale(double scl) {
    label.setScale(scl);
  }
  public CGPoint getBasePos() {
    return label.getBasePos();
  }

  public void setTouchReserve(boolean b) {
    _touchReserve = b;
  }
}
