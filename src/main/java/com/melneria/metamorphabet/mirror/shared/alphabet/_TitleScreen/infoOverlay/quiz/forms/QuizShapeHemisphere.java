/*
 * Dome quiz shape of radius 125 dotted with small discs. It spins about Z at factor -0.0667, about
 * 1500 steps per backward turn, using the base class's pushed rotation. Specks are filtered once
 * in buildForm and then located and rendered with the dome's transform each step, so they turn
 * with it.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.forms;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDome;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeSurfaceSpotUtil;

public class QuizShapeHemisphere extends QuizShape {

  private ThreeDeeDome form;

  private CustomArray<ThreeDeeDisc> _specks;

  public QuizShapeHemisphere () {
    if (getClass() == QuizShapeHemisphere.class) {
      initializeQuizShapeHemisphere();
    }
  }
  protected void initializeQuizShapeHemisphere () {
    super.initializeQuizShape();
  }

  protected double getRoteFactor () {
    return -0.0667d;
  }

  protected boolean doFreeRotate () {
    return true;
  }

  protected void configIdealTransform (ThreeDeeTransform trans) {
    trans.pushRotation(Globals.roteY(-1.1780972450961724d));
    trans.pushRotation(Globals.roteZ(2.748893571891069d));
  }

  protected void buildForm () {
    final double r = 125.0d, speckRad = 5.0d;
    form = new ThreeDeeDome(_anchorPoint, r);
    this.addChild(form);
    form.locate();
    form.setColors(_darkColor, _lightColor);

    // Thirty radius-5 specks are generated around the radius-125 surface.
    CustomArray<ThreeDeeDisc> rawSpecks = ThreeDeeSurfaceSpotUtil.makeSpecks(_anchorPoint, r, speckRad, ThreeDeeSurfaceSpotUtil.generateSpeckData(30));
    // The spot colour is a 0.75 blend between the dark and light colours.
    int spotColor = ColorTools.blend(_darkColor, _lightColor, 0.75d);
    _specks = new CustomArray<ThreeDeeDisc>();
    int count = rawSpecks.getLength();
    for (int i = 0; i < count; i++) {
      ThreeDeeDisc speck = rawSpecks.get(i);
      // Only specks whose AX exceeds 10, twice the speck radius, are kept; the rest are never
      // added as children or updated.
      if (speck.getAX() > 2.0d * speckRad) {
        this.addChild(speck);
        speck.setColor(spotColor);
        speck.oneSided = true;
        speck.sideFlip = -1;
        _specks.push(speck);
      }
    }

  }

  protected void updateForm (double prog) {
    updateTransform(prog);

    int count = _specks.getLength();
    for (int i = 0; i < count; i++) {
      ThreeDeeDisc speck = _specks.get(i);
      speck.customLocate(_transform);
      speck.customRender(_transform);
    }

    // The dome was added as a child before the specks, so the specks sit above it in display
    // order.
    form.customRender(_transform);
  }


}
