/*
 * Base for the rotating 3D quiz shapes. It holds a perspective anchor point, a working transform
 * rebuilt each frame from a fixed ideal one, and a hidden circular hit zone whose touches toggle
 * selection. Subclasses override the hooks for perspective depth, spin speed, whether and how to
 * spin and the rest rotation, and they fill in buildForm and updateForm. The expected order is
 * construction, then initWithColors (which draws the hit zone and calls buildForm), then step each
 * frame, which advances the spin phase and calls updateForm.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.forms;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class QuizShape extends DepthContainer {

  protected int _superLightColor, _lightColor, _midColor, _darkColor;

  private boolean _isActive;
  private Shape hitZone;

  public double maxScale;

  protected ThreeDeePoint _anchorPoint;
  protected ThreeDeeTransform _transform;
  /**
   * Rest orientation set once by configIdealTransform and copied into _transform at the start of
   * every step.
   */
  private ThreeDeeTransform _idealTransform;

  /**
   * Spin phase, kept between 0 and 1 by step.
   */
  private double _prog;
  private double _tiltA, _tiltB;

  private double _roteFactor;

  private TouchHandler _touchHandler;

  public String type;

  public QuizShape () {
    if (getClass() == QuizShape.class) {
      initializeQuizShape();
    }
  }
  protected void initializeQuizShape () {
    super.initializeDepthContainer();

    _isActive = false;

    hitZone = new Shape();
    addBgClip(hitZone);

    // The anchor sits at y = getPersex() and perspex copies that value, so a subclass changes both
    // by overriding getPersex.
    _anchorPoint = new ThreeDeePoint(null, 0.0d, getPersex(), 0.0d);
    _anchorPoint.perspex = _anchorPoint.y;
    _anchorPoint.locate();
    _transform = new ThreeDeeTransform();
    _idealTransform = new ThreeDeeTransform();

    // configIdealTransform, getRoteFactor and getPersex are overridable and are called here, so
    // subclass versions take effect during base setup.
    configIdealTransform(_idealTransform);

    _touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(hitZone), new Invoker(this, "onTouch", false, 1));
    _prog = 0.0d;
    _tiltA = getTiltA();
    _tiltB = getTiltB();

    _roteFactor = getRoteFactor();
  }

  protected double getPersex () { return 2000.0d; }

  protected double getRoteFactor () {
    return 0.05d;
  }

  protected boolean doFreeRotate () {
    return false;
  }

  protected boolean pushRotation () {
    return true;
  }

  protected void configIdealTransform (ThreeDeeTransform trans) {
    trans.pushRotation(Globals.roteZ(Math.PI / 4.0d));
    trans.pushRotation(Globals.roteX(Math.PI / 4.0d));
  }

  private double getTiltA () {
    return Math.PI / 6.0d;
  }
  private double getTiltB () {
    return Math.PI / 3.0d;
  }

  public void initWithColors (int superLightColor, int lightColor, int midColor, int darkColor, int selectColor) {
    _superLightColor = superLightColor;
    _lightColor = lightColor;
    _midColor = midColor;
    _darkColor = darkColor;
    // The hit zone is a radius-155 circle in the select colour; alpha 0 hides it until onTouch
    // selects the shape.
    hitZone.graphics.beginFill(selectColor, 1.0d);
    hitZone.graphics.drawCircle(0, 0, 155);
    hitZone.alpha = 0;
    buildForm();
  }

  protected void buildForm () {
  }

  protected void drawSide (Graphics g, CustomArray sidePoints, int color) {
    drawSide(g, sidePoints, color, 1);
  }
  /**
   * Fills the circuit only when ThreeDeeUtil reports a winding direction equal to vizSize (default
   * 1), so faces with another winding are skipped.
   */
  protected void drawSide (Graphics g, CustomArray sidePoints, int color, int vizSize) {
    if (ThreeDeeUtil.getVizWindingDir(sidePoints) == vizSize) {
      g.beginFill(color);
      ThreeDeeDrawUtil.renderCircuit(g, sidePoints);
    }
  }




  public void step () {
    // With the base factor 0.05 the phase moves 0.0005 per call, a full turn in 2000 calls;
    // negative factors run backwards, and the +1 wrap keeps the phase non-negative.
    _prog += 0.01d * _roteFactor;
    if (_prog > 1.0d) _prog--;
    if (_prog < 0.0d) _prog++;

    // Resetting to the ideal transform each frame makes the spin added by updateTransform absolute
    // for this phase instead of piling up.
    _transform.matchTransform(_idealTransform);

    updateForm(_prog);
  }

  protected void updateTransform (double prog) {
    // Adds a Z rotation of 2π times prog; pushRotation chooses between the transform's
    // pushRotation and insertRotation, which changes where the spin sits relative to the rest
    // rotations.
    if (doFreeRotate()) {
      if (pushRotation()) {
        _transform.pushRotation(Globals.roteZ(Math.PI * 2.0d * prog));
      } else {
        _transform.insertRotation(Globals.roteZ(Math.PI * 2.0d * prog));
      }
    }
  }

  protected void updateForm (double prog) {
  }

  private void onTouch (TouchTracker touch) {
    Globals.fireSound("quiz.item.toggle");
    _isActive = !_isActive;
    hitZone.alpha = _isActive ? 1.0d : 0.0d;
  }


  public void setTouchActive (boolean active) {
    _touchHandler.setActive(active);
  }

  public boolean isSelected () {
    return _isActive;
  }

}
