/*
 * Shows one parade letter as a depth container that walks in a cyclic gait, can be dragged by
 * touch and carries decorations. setPos fixes its horizontal slot and depth, from which a
 * perspective scale follows. Each step() advances the walk phase and scales, tilts and shifts the
 * letter's bezier form. It also springs a drag offset toward any touch, positions the clip, feeds
 * the optional motion oscillator and steps every decoration. updateRender draws the form and then
 * the decorations, and touch and release events reach the decorations through onTouch and
 * onRelease.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator2d;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupSequence;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.blending.PointGroupSequence;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class ParadeMember extends DepthContainer {
  private static final double FORM_SCALE = 0.85;
  final boolean DO_POINT_FORM = false;

  
  private TouchHandler _touchHandler;
  private SimpleOscillator _dragOffsetHandlerX;
  private SimpleOscillator _dragOffsetHandlerY;

  private DisplayObject _parentClip;
  Shape _letterForm;
  private CGPoint _currPos;

  private BezierGroupSequence _formGroup;
  PointGroupSequence _letterFormPointGroup;

  private int _color;
  private CGPoint _dragPos;
  private CGPoint _dragVel;
  private double _offsetX;
  private double _offsetY;
  private double _depthVal;
  private double _xVal;
  private CGPoint totalPos;
  private double _scl;
  private double _viewShiftX;


  private SimpleOscillator2d _motionOscillator;

  CustomArray<ParadeDecoration> _decorations;

  /**
   * Perspective scale is (2000 + depth) / 2000. For example, depth 500 gives 1.25 and depth -1000
   * gives 0.5.
   */
  private static final double PERSPEX = 2000;

  public ParadeMember() {
    
  }

  public ParadeMember(DisplayObject parentClip, BezierGroupSequence formGroup, int color) {
    if (getClass() == ParadeMember.class) {
      this.initializeParadeMember(parentClip, formGroup, color);
    }
  }

protected void initializeParadeMember(DisplayObject parentClip, BezierGroupSequence formGroup, int color) {
  
  super.initializeDepthContainer();
  _color = color;
  _parentClip = parentClip;
  _letterForm = new Shape();
  addFgClip(_letterForm);
  _cycleOsc = 0;
  _decorations = new CustomArray<ParadeDecoration>();
  // The callbacks are named as strings, so they must match the onTouch and onRelease declarations.
  _touchHandler = new TouchHandler(parentClip, TouchInterface.fromDispObj(this), new Invoker(this, "onTouch", false, 1),  new Invoker(this, "onRelease", false, 1));
  _dragOffsetHandlerX = new SimpleOscillator(0, 0, 0.0003, 0.8);
  _dragOffsetHandlerY = new SimpleOscillator(0, 0, 0.1, 0.8);
  _dragPos = Point2d.match(_dragPos, Point2d.getTempPoint());
  _dragVel = Point2d.match(_dragVel, Point2d.getTempPoint());
  _formGroup = formGroup;
}

public void setTouchActive(boolean active) {
  _touchHandler.setActive(active);
}
/**
 * totalPos is assigned only in step, so step must run before a touch arrives.
 */
private void onTouch(TouchTracker touch) {
  CGPoint coords = touch.getCoords();
  Point2d.subtract(totalPos,  _dragPos);
  touch.setOffset(totalPos.x - coords.x, totalPos.y - coords.y);
  
  int length = _decorations.getLength();
  for (int i = 0; i < length; i ++) {
    ParadeDecoration decoration = _decorations.get(i);
    decoration.onTouch(coords);
  }
}
private void onRelease(TouchTracker touch) {
  int length = _decorations.getLength();
  for (int i = 0; i < length; i ++) {
    ParadeDecoration decoration = _decorations.get(i);
    decoration.onRelease();;
  }
}

public void setPos(double xVal, double depthVal, double initOsc) {
  _xVal = xVal;
  _depthVal = depthVal;
  _scl = (PERSPEX + depthVal) / PERSPEX;
  _cycleOscOffset = initOsc;
  _cycleOsc = 0;
}
private double _cycleOscOffset;
double _cycleOsc;
public void step(double paradeVol, double masterProg) {
  // Averages the old phase with the target, halving the gap each step. For example, from 0 toward
  // 0.4 it goes 0.2, 0.3, 0.35.
  _cycleOsc = (_cycleOsc + (_cycleOscOffset + masterProg)) / 2;
  double oscVal = _cycleOsc * 2;
  double walkTilt = Math.PI / 36;
  _formGroup.setProg(Curves.scurve(oscVal - 0.05), true);
  // Rebuilding is suspended while scale, tilt and shift are applied, then rebuilt once.
  _formGroup.suspendRebuild();
  _formGroup.scalePoints(_scl * FORM_SCALE);
  _formGroup.rotatePoints( - walkTilt / 2 + (Curves.scurve(0.4 + oscVal) * walkTilt));
  _offsetX = 40 * Curves.scurve(0.6 + oscVal) *  _scl;
  // Base height is -150 * scl, plus a bob of up to 15 * scl. For example, scl 1 and oscVal 0.15
  // give sin(pi/2) = 1 and -165.
  _offsetY = -150 * _scl - 15 * Math.abs(Math.sin((0.35 + oscVal) * Math.PI)) * _scl;
  _currPos = Point2d.match(_currPos, Point2d.getTempPoint(_xVal + _offsetX, _offsetY));
   // While engaged, each offset moves to the midpoint of its old value and the touch's distance
   // from the walk position. Only Y is stepped then.
   if (_touchHandler.isEngaged()) {
    CGPoint coords = _touchHandler.getCoords();
    _dragOffsetHandlerX.setPos((_dragOffsetHandlerX.getPos() + (coords.x - _currPos.x)) / 2, true);
    _dragOffsetHandlerY.setPos((_dragOffsetHandlerY.getPos() + (coords.y - _currPos.y)) / 2, true);
    _dragOffsetHandlerY.step();
  } else {
    _dragOffsetHandlerX.step();
    _dragOffsetHandlerY.step();
  }
  
  double lastDragX = _dragPos.x;
  double lastDragY = _dragPos.y;
  _dragPos = Point2d.match(_dragPos, Point2d.getTempPoint(_dragOffsetHandlerX.getPos(),  _dragOffsetHandlerY.getPos()));
  // Per-step change of the drag offset.
  _dragVel = Point2d.match(_dragVel, Point2d.getTempPoint(_dragPos.x - lastDragX, _dragPos.y - lastDragY));
  totalPos = Point2d.match(totalPos, Point2d.add(_dragPos, _currPos));
  
  _formGroup.shiftPoints(_currPos.x,  _currPos.y);

  _formGroup.rebuild();
  
  // The walk position is baked into the form points, so the clip moves only by view shift and
  // drag.
  setX(_viewShiftX + _dragPos.x);
  setY(_dragPos.y);
  if (_motionOscillator != null) {
    // Pulls the oscillator velocity to match the drag velocity.
    _motionOscillator.addVel(Point2d.subtract(getDragVel(),  _motionOscillator.getVel()));
    _motionOscillator.step();
  }
  int length = _decorations.getLength();
  for (int i = 0; i < length; i ++) {
    ParadeDecoration decoration = _decorations.get(i);
    decoration.step(paradeVol);
  }
}

public double getViewShiftX() {
  return _viewShiftX;
}

public void updateRender() {
  _letterForm.graphics.clear();
  // Segment 1 of the stem is drawn with distribution 13, then reset to 1.
  _formGroup.getPath("stem").setDistroForSeg(1, 13);
  _formGroup.drawWithPointDistro(_letterForm.graphics, _color);
  _formGroup.getPath("stem").setDistroForSeg(1, 1);

  int length = _decorations.getLength();
  for (int i = 0; i < length; i ++) {
    ParadeDecoration decoration = _decorations.get(i);
    decoration.updateRender();;
  }
  updateDepths();
}

public ParadeDecoration addDecoration(ParadeDecoration decoration, Palette pal) {
  // Uses _scl from setPos, so setPos should come first.
  decoration.configWithParent(_parentClip, this, FORM_SCALE * _scl, pal);
  _decorations.push(decoration);
  return decoration;
}
public PointAnglePair getAttachPointAtFrac(int subFormIndex, double frac) {
  // Index 0 selects "stem" and any other index selects "arc".
  return _formGroup.getPath(subFormIndex == 0 ? "stem" : "arc").getPointAndAngleAtFrac(frac);
}
public double getCycleOscVal() {
  return _cycleOsc;
}

public void setViewShiftX(double val) {
  // Uses the same perspective factor. For example, depth 500 and val 100 give 125.
  _viewShiftX = (_depthVal + PERSPEX) * val / PERSPEX;
}

public double getOffsetX() {
  return _viewShiftX + _dragPos.x;
}
public double getOffsetY() {
  return _dragPos.y;
}
public boolean isDragging() {
  return _touchHandler.isEngaged();
}
public double getDragVelocityMag() {
  return Globals.pyt(_dragOffsetHandlerX.getVel(), _dragOffsetHandlerY.getVel());
}
public CGPoint getDragVel() {
  return _dragVel;
}

public SimpleOscillator2d configMotionOscillator() {
  return configMotionOscillator(0.1, 0.9);
}
public SimpleOscillator2d configMotionOscillator(double springK) {
  return configMotionOscillator(springK, 0.9);
}
public SimpleOscillator2d configMotionOscillator(double springK, double drag) {
  // Created once; later calls ignore the arguments and return the existing oscillator.
  if (_motionOscillator == null) _motionOscillator = new SimpleOscillator2d(Point2d.getTempPoint(), Point2d.getTempPoint(), springK, drag);
  return _motionOscillator;
}
}
