/*
 * Cone quiz shape that spins freely about Z at factor -0.1, a full backward turn every 1000 steps,
 * from a rest pose of -π/4 about Y then -π/8 about Z.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.forms;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCone;

public class QuizShapeCone extends QuizShape {

  private ThreeDeeCone form;

  public QuizShapeCone () {
    if (getClass() == QuizShapeCone.class) {
      initializeQuizShapeCone();
    }
  }
  protected void initializeQuizShapeCone () {
    super.initializeQuizShape();
  }

  protected boolean pushRotation () {
    return true;
  }

  protected double getRoteFactor () {
    return -0.1d;
  }

  protected boolean doFreeRotate () {
    return true;
  }

  protected void configIdealTransform (ThreeDeeTransform trans) {
    trans.pushRotation(Globals.roteY(-Math.PI / 4.0d));
    trans.pushRotation(Globals.roteZ(-Math.PI / 8.0d));
  }

  protected void buildForm () {
    final double lngth = 225.0d;
    form = new ThreeDeeCone(_anchorPoint, 100.0d, lngth);
    // Sets AX to -75, a third of the 225 length.
    form.setAX(-lngth/3.0d);
    form.setColors(_darkColor, _lightColor);

    this.addChild(form);
  }

  protected void updateForm (double prog) {
    updateTransform(prog);
    // The cone is relocated and re-rendered from the rebuilt transform every step.
    form.customLocate(_transform);
    form.customRender(_transform);
  }


}
