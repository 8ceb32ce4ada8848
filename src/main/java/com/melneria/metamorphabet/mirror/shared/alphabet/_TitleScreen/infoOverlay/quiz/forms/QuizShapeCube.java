/*
 * Cube quiz shape with 80-unit sides that spins about Z at factor -0.033, about 3030 steps per
 * backward turn. The spin is inserted rather than pushed onto the transform, from a rest pose of
 * π/4 about Z then π/16 about X.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.forms;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCubeSimple;

public class QuizShapeCube extends QuizShape {

  private ThreeDeeCubeSimple form;

  public QuizShapeCube () {
    if (getClass() == QuizShapeCube.class) {
      initializeQuizShapeCube();
    }
  }
  protected void initializeQuizShapeCube () {
    super.initializeQuizShape();
  }

  protected boolean doFreeRotate () {
    return true;
  }

  protected double getRoteFactor () {
    return -0.033d;
  }

  protected boolean pushRotation () {
    return false;
  }

  protected void configIdealTransform (ThreeDeeTransform trans) {
    trans.pushRotation(Globals.roteZ(Math.PI/4.0d));
    trans.pushRotation(Globals.roteX(Math.PI/16.0d));
  }

  protected void buildForm () {
    final double u = 80.0d;
    form = new ThreeDeeCubeSimple(_anchorPoint, u, u, u);


    // Sides i and i+3 share a colour: 0 and 3 light, 1 and 4 super-light, 2 and 5 dark.
    form.setSideColor(0, _lightColor);
    form.setSideColor(1, _superLightColor);
    form.setSideColor(2, _darkColor);
    form.setSideColor(3, _lightColor);
    form.setSideColor(4, _superLightColor);
    form.setSideColor(5, _darkColor);

    // Located once here, while updateForm only renders with each frame's transform.
    form.locate();
    this.addChild(form);
  }

  protected void updateForm (double prog) {
    updateTransform(prog);
    form.customRender(_transform);
  }


}
