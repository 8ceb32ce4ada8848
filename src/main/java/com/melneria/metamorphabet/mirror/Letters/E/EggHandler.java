/*
 * Runs one egg through its life cycle: it is pushed out of an EggEmitter, drifts, then sits free
 * in a depth holder where it can be dragged and checked against zones built from the current
 * letter's bezier shape. Callers go through initEggEmit, stepEggEmit, endEggEmit, stepEggDrift and
 * then stepEggPassive each frame. endEggEmit hands the egg from the emitter to the holder, and
 * resetEgg removes it again. Rendering of the egg and the emitter is done through separate calls.
 */
package com.melneria.metamorphabet.mirror.Letters.E;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.E.egg.Egg;
import com.melneria.metamorphabet.mirror.Letters.E.egg.EggEmitter;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Maths;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class EggHandler {
  
  private EggEmitter _emitter;
  private Egg _egg;
  private DepthContainer _eggHolder;
  TouchHandler _eggTouchHandler;  
  boolean _eggIsActive, _eggInCaptureZone, _eggInEatZone;  
  boolean _emitterShutDown;
  public boolean eggIsEmitting;  
  private double _emitFlapThickness;
  private ProgCounter _pickupCounter;  

	public EggHandler () { //  for subclass
	}
  public EggHandler (ThreeDeePoint aPt, DepthContainer eggHolder, CustomArray cornerPts, Palette eggPalette, int sideColr, int faceColr) {
		// A subclass's super call skips initialization, leaving it to call initializeEggHandler
		// itself.
		if (getClass() == EggHandler.class) {
			initializeEggHandler(aPt, eggHolder, cornerPts, eggPalette, sideColr, faceColr);
		}
	}
  protected void initializeEggHandler (ThreeDeePoint aPt, DepthContainer eggHolder, CustomArray cornerPts, Palette eggPalette, int sideColr, int faceColr) {
    _eggHolder = eggHolder;
    initEgg(aPt, eggPalette);
    initEggEmitter(aPt, sideColr, faceColr, cornerPts);
    // initEgg must run first, because the touch handler targets _egg.
    _eggTouchHandler = new TouchHandler(_eggHolder, TouchInterface.fromDispObj(_egg), new Invoker(this, "onEggTouchBegin", false, 1), new Invoker(this, "onEggTouchEnd", false, 1));
  }

  /**
   * Starts the egg's drag at the touch point; touch end does nothing.
   */
  private void onEggTouchBegin (TouchTracker touch) {
    _egg.onDragBegin(touch.getCoords());
  }
  private void onEggTouchEnd (TouchTracker touch) {
  }
  
  public void initEgg (ThreeDeePoint aPt, Palette pal) {
    _egg = new Egg(aPt, $_E.EGG_RAD, 0, pal);
    _eggIsActive = false;
    // Moves up by 1 while the egg is held and down by 1 otherwise in stepEggPassive;
    // pickupComplete reads its completion.
    _pickupCounter = new ProgCounter(20); //  magic number
  }
  public void initEggEmitter (ThreeDeePoint aPt, int sideColr, int faceColr, CustomArray cornerPts) {
    _emitFlapThickness = 7;
    // The side colour is blended 15% toward 0 for the emitter's darker tone.
    _emitter = new EggEmitter(aPt, cornerPts, 20, 6, ColorTools.blend(sideColr, 0, 0.15), 0, _emitFlapThickness, sideColr, faceColr);
  }
  public void removeEgg (Egg egg) {
    _eggIsActive = false;
    _eggHolder.removePart(egg);
  }

  public void initEggEmit () {
    _emitter.beginEggEmit(_egg);
  }
  /**
   * The tint fades over the second half of prog: prog 0.75 gives 1−0.5, so tint 0.25, and prog 1
   * gives tint 0.
   */
  public void stepEggEmit (double prog) {
    _emitter.stepEggEmit(_egg, prog);
    _emitter.setFlapOpen(prog);
    double tintProg = 1 - Maths.zeroToOne((prog - 0.5) * 2);
    Globals.setObjectTint(_egg, 0, tintProg * 0.5);
  }
  /**
   * The egg leaves the emitter before joining the holder, and its tint is cleared before it
   * becomes active and draggable.
   */
  public void endEggEmit () {
    _emitter.emitCompleteFlag = false;
    eggIsEmitting = false;
    _emitter.removeEgg(_egg);
    Globals.setObjectTint(_egg, 0, 0);
    _eggHolder.addPart(_egg);
    _eggIsActive = true;
  }
  
  public void setEggTouchActive (boolean boo) {
    _eggTouchHandler.setActive(boo);
  }
  /**
   * The flap closes as prog rises; the egg spins at a fixed rate with no collision skin and no
   * drag.
   */
  public void stepEggDrift (double prog) {
    _emitter.setFlapOpen(1 - prog);
    
    _egg.roteVel = -0.05; //  magic number
    _egg.step(null, false);
  }
  /**
   * Once the egg enters the eat zone, _eggInEatZone stays true until resetEgg. From then on it
   * collides with the capture-zone skin and only steps while visible; before that it collides with
   * the outer skin. In either zone it darkens as x shrinks: x 50 gives 1−0.5, so tint 0.25.
   */
  public void stepEggPassive (BezierGroup currLetterGroup, double mouthOpenProg) {
    boolean eggDragging = _eggTouchHandler.isEngaged();
    if (eggDragging) { _egg.updateDragCoords(_eggTouchHandler.getCoords()); }
    BezierPath captureZone = util_E.getCaptureZoneSkin(currLetterGroup, mouthOpenProg);
    _eggInCaptureZone = util_E.isPointWithin(_egg.pos, captureZone);

    if (_eggInEatZone) {
      if (_egg.getVisible()) {
        _egg.step(captureZone, eggDragging);
      }
    } else {
      BezierPath eatZoneSkin = util_E.getEatZoneSkin(currLetterGroup);
      boolean withinEatZone = util_E.isPointWithin(_egg.pos, eatZoneSkin);
      if (withinEatZone) { _eggInEatZone = true; }
      _egg.step(util_E.getOuterCollisionSkin(currLetterGroup), eggDragging);
    }
    if (_eggInEatZone || _eggInCaptureZone) {
      double tintProg = Maths.zeroToOne(1 - _egg.pos.x / 100); //  magic numbers
      Globals.setObjectTint(_egg, 0, 0.5 * tintProg); //  magic number
    }
    _pickupCounter.step((!_eggTouchHandler.isEngaged()) ? -1 : 1);
  }
  public void traceEatZone (Graphics g, BezierGroup currLetterGroup) {
    util_E.traceSkin(g, util_E.getEatZoneSkin(currLetterGroup), _egg.pos);
  }
  
  public void updateRenderEgg (ThreeDeeTransform viewTrans) {
    if (_egg.getVisible()) {
      _egg.customLocate(viewTrans);
      _egg.customRender(viewTrans);
    }
  }
  public void updateRenderEmitter (ThreeDeeTransform trans) {
    _emitter.updateRender(trans);
    _emitter.updateMask();
  }

  public boolean eggInEatZone () { return _eggInEatZone; }
  public boolean eggInCaptureZone () { return _eggInCaptureZone; }
  public boolean pickupComplete () { return _pickupCounter.getIsComplete(); }
  public boolean isPickingUp () { return _pickupCounter.currVal > 0; }
  public void shutDownEmitter () { _emitterShutDown = true; }
  public boolean eggIsDragging () { return _eggTouchHandler.isEngaged(); }
  /**
   * True only after shutDownEmitter has been called and the emitter reports closed.
   */
  public boolean emitterShutDownComplete () {
    return _emitterShutDown && _emitter.isClosed();
  }
  /**
   * Clears the eat-zone flag and tint; the capture flag is recomputed on the next stepEggPassive.
   */
  public void resetEgg () {
    removeEgg(_egg);
    _eggInEatZone = false;
    Globals.clearObjectTint(_egg);
  }
  public boolean eggIsActive () { return _eggIsActive; }
  public EggEmitter getEmitter () { return _emitter; }
  public boolean emitterIsVisible () { return _emitter.getVisible(); }
  public double getFlapThickness () { return _emitFlapThickness; }
  public void hideEgg () { _egg.setVisible(false); }
}
