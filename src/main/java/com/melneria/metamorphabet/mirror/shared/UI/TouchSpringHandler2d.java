/*
 * Moves a 2D point that springs back toward the origin each step and, while a touch tracker is
 * attached, is also pulled toward that touch's relative coordinates. step calls stepDrag when a
 * tracker is set and stepLoose otherwise. setTouch attaches a tracker and releaseTouch detaches
 * it, and isDragging reports which mode is active. Position and velocity persist between steps, so
 * call step once per frame.
 */
package com.melneria.metamorphabet.mirror.shared.UI;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class TouchSpringHandler2d {

  private CGPoint _pos;
  private CGPoint _vel;
  private double _touchK;
  private double _springK;
  private double _velDrag;
  private TouchTracker _touch;

  public TouchSpringHandler2d () {}

  public TouchSpringHandler2d(double touchK, double springK, double velDrag) {
    // The body runs only when this exact class is constructed; for a subclass the call is skipped,
    // so the subclass's own initializer has to make it.
    if (getClass() == TouchSpringHandler2d.class) {
      initializeTouchSpringHandler2d(touchK, springK, velDrag);
    }
  }

  protected void initializeTouchSpringHandler2d(double touchK, double springK, double velDrag) {
    _touchK = touchK;
    _springK = springK;
    _velDrag = velDrag;
    _pos = Point2d.match(_pos, Point2d.getTempPoint());
    _vel = Point2d.match(_vel, Point2d.getTempPoint());
  }

  public void step(CGPoint centerPt) {
    if (_touch != null) {
      // The center is passed to the tracker on every step before relative coordinates are read.
      _touch.setInitCoords(centerPt);
      stepDrag(_touch.getRelativeCoords());
    }
    else {
      stepLoose();
    }
  }

  public void stepDrag(CGPoint dragCoords) {
    // The drag point pulls velocity by touchK times the gap before the spring step. For example,
    // touchK 0.1, pos 0 and drag 10 add +1.
    _vel = Point2d.match(_vel, Point2d.add(_vel, Point2d.scale(Point2d.subtract(_pos, dragCoords), -_touchK)));
    stepLoose();
  }

  public void stepLoose() {
    // Spring toward the origin, damp, then move. With springK 0.1 and velDrag 0.9, from pos 10
    // and vel 0: vel -1, then -0.9, then pos 9.1.
    _vel = Point2d.match(_vel, Point2d.add(_vel, Point2d.scale(_pos, -_springK)));
    _vel = Point2d.match(_vel, Point2d.scale(_vel, _velDrag));
    _pos = Point2d.match(_pos, Point2d.add(_pos, _vel));
  }

  public CGPoint getPos() {
    return _pos;
  }

  public void setTouch(TouchTracker touch, CGPoint centerPt) {
    _touch = touch;
    // The gap from center to touch is stored negated as the tracker's offset; a touch at (110, 50)
    // with center (100, 50) gives offset (-10, 0).
    CGPoint offset = Point2d.subtract(_touch.getCoords(), centerPt);
    _touch.setOffset(-1 * offset.x, -1 * offset.y);
  }

  public void releaseTouch() {
    _touch = null;
  }

  public boolean isDragging() {
    return _touch != null;
  }

}
