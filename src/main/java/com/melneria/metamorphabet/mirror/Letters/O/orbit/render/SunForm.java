/*
 * Renders the sun as a thick letter shape rather than a sphere. The letter is built from bezier
 * data with a given thickness, scaled from its initial size by setRadius, and coloured from the
 * palette's base and shade entries. Each frame it is drawn with the incoming transform plus the z
 * spin.
 */
package com.melneria.metamorphabet.mirror.Letters.O.orbit.render;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.BezierDisplayData;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.SimpleLetter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class SunForm extends PlanetForm {

  SimpleLetter letterForm;
  double _thickness;

  public SunForm() {}
  public SunForm(ThreeDeePoint aPt, BezierDisplayData letterFormData, double thickness) {
    if (getClass() == SunForm.class) {
      initializeSunForm(aPt, letterFormData, thickness);
    }
  }
  protected void initializeSunForm(ThreeDeePoint aPt, BezierDisplayData letterFormData, double thickness) {
    super.initializePlanetForm(aPt);
    _thickness = thickness;

    letterForm = new SimpleLetter(anchorPoint, letterFormData.bezierGroup, true);
    letterForm.setThickness(thickness);
    // The z offset set here holds only until setRadius replaces it.
    letterForm.setAZ(letterForm.getAZ() + 200);

    addFgClip(letterForm);
  }

  public void setRadius(double r) {
    super.setRadius(r);
    // Radius is measured against 200: r = 100 gives scl 0.5, which halves the letter and its
    // thickness and sets its z to -100.
    double scl = r / 200;
    letterForm.scaleFromInit(scl);
    letterForm.setThickness(_thickness * scl);
    letterForm.setAZ(-200 * scl);
  }


  public void setPalette(Palette pal, double speckAlpha) {
    // Base and shade colours go to the letter's two colour slots.
    letterForm.setColors(pal.getColor("base"), pal.getColor("shade"));
  }

  public void customRender(ThreeDeeTransform trans, double angleToSun) {
    // The shared Globals scratch transform is overwritten here. The letter is located with trans
    // and rendered with the spun copy.
    Globals.tempThreeDeeTransform.matchTransform(trans);
    Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(_spin));
    letterForm.customLocate(trans);
    letterForm.customRender(Globals.tempThreeDeeTransform);
  }


}
