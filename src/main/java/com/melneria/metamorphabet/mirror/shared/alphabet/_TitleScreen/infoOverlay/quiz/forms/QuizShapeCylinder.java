/*
 * Cylinder quiz shape, radius 75 and length 225, that spins about Z at factor 0.075, about 1333
 * steps per turn. The spin is inserted, from a rest pose of π/4 about Z then π/8 about X.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.forms;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;

public class QuizShapeCylinder extends QuizShape {

  private ThreeDeeCylinder form;

  public QuizShapeCylinder () {
    if (getClass() == QuizShapeCylinder.class) {
      initializeQuizShapeCylinder();
    }
  }
  protected void initializeQuizShapeCylinder () {
    super.initializeQuizShape();
  }

  /**
   * Raises the anchor depth from the base value of 2000 to 3000.
   */
  protected double getPersex () { return 3000.0d; }

  protected double getRoteFactor () {
    return 0.075d;
  }

  protected boolean doFreeRotate () {
    return true;
  }

  protected boolean pushRotation () {
    return false;
  }

  protected void configIdealTransform (ThreeDeeTransform trans) {
    trans.pushRotation(Globals.roteZ(Math.PI/4.0d));
    trans.pushRotation(Globals.roteX(Math.PI/8.0d));
  }


  protected void buildForm () {
    final double lngth = 225.0d;
    form = new ThreeDeeCylinder(_anchorPoint, 75.0d, lngth);
    form.setColors(_darkColor, _darkColor, _lightColor);

    this.addChild(form);
  }

  protected void updateForm (double prog) {
    updateTransform(prog);
    // Locating and rendering both use this step's rebuilt transform.
    form.customLocate(_transform);
    form.customRender(_transform);
  }


}
