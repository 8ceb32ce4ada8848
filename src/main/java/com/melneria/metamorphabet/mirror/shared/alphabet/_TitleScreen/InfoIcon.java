/*
 * A tappable info glyph drawn from a bezier group that starts invisible. While active it waits out
 * a delay counter of 120 steps, then fades in over 30 steps. It swells by up to 25% while its
 * touch is engaged. Its touch handler is enabled only while it is active and the delay has
 * completed. step must run each frame for any of this to happen.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen;

import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.counters.BounceCounter;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;

public class InfoIcon extends Shape {

  private boolean _active;
  private ProgCounter _fadeDelayCounter;
  private ProgCounter _fadeCounter;
  private BounceCounter _plumpCounter;
  private TouchHandler _touchHandler;

  private BezierGroup _iconGoup;
  private int _fillColor;

  public InfoIcon() {}

  public InfoIcon(double scl, int colr, Invoker onIconTouch) {
    if (getClass() == InfoIcon.class) {
      initializeInfoIcon(scl, colr,onIconTouch );
    }
  }

  protected void initializeInfoIcon(double scl, int colr, Invoker onIconTouch) {
    super.initializeShape();
    _fillColor = colr;
    _iconGoup = DataManager.getWeightedBezierGroup("info_icon_neat");
    _iconGoup.scalePoints(scl);
    updateIcon(colr);
    _iconGoup.drawWithPointDistro(graphics, colr);

    _touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(this), onIconTouch , null);
    _fadeDelayCounter = new ProgCounter(120);
    _fadeCounter = new ProgCounter(30);
    _plumpCounter = new BounceCounter(0.25, 0.6);

    // Starts fully transparent; alpha is set only from the fade counter after the delay.
    alpha = 0;
  }

  public void setActive(boolean active) {
    _active = active;
  }

  private void updateIcon(int colr) {
    graphics.clear();
    _iconGoup.drawWithPointDistro(graphics, colr);
  }

  public void makeVisible(boolean visible) {
    setVisible(visible);
  }

  public void step() {
    // When inactive the delay steps by 0, so it holds its progress instead of going back.
    _fadeDelayCounter.step(_active ? 1 : 0);
    if (_fadeDelayCounter.getIsComplete()) {
      _fadeCounter.step(_active ? 1 : -1);
      alpha = _fadeCounter.getProg();

      _plumpCounter.stepToTarget(_touchHandler.isEngaged() ? 1 : 0 );
      // A bounce progress of 1 gives a scale of 1.25, and a progress of 0 gives 1.
      double plumpScale = 1 + _plumpCounter.getProg() * 0.25;
      setScaleX(plumpScale);
      setScaleY(plumpScale);
    }
    // Touches are ignored until the delay completes, even while the icon is active.
    _touchHandler.setActive(_active && _fadeDelayCounter.getIsComplete());
  }

  public boolean isActive() {
    return _active;
  }

  public boolean isComplete() {
    return _fadeCounter.getIsComplete();
  }

  public void updateColor(int colr) {
    updateIcon(colr);
  }
}
