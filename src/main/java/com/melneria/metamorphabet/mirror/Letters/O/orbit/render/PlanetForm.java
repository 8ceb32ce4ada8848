/*
 * Base for the bodies drawn in the orbit scene. It keeps a spin angle and a shade transform, and
 * declares empty palette, radius, render and shadow hooks that PlanetOrb and SunForm override.
 * Each constructor initializes only for its exact class, so the initialize chain runs once,
 * started by the most derived class.
 */
package com.melneria.metamorphabet.mirror.Letters.O.orbit.render;

import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class PlanetForm extends ThreeDeePart {

  protected ThreeDeeTransform _shadeTransform;
  protected double _spin;

  public PlanetForm() {}
  /**
   * The class check lets only an exact PlanetForm initialize here. Subclasses call
   * initializePlanetForm from their own initializer instead.
   */
  public PlanetForm(ThreeDeePoint aPt) {
    if (getClass() == PlanetForm.class) {
      initializePlanetForm(aPt);
    }
  }
  protected void initializePlanetForm(ThreeDeePoint aPt) {
    super.initializeThreeDeePart(aPt);
    _spin = 0;
    _shadeTransform = new ThreeDeeTransform();
  }

  public void setPalette(Palette pal, double speckAlpha) {}

  public void setRadius(double r) {}

  public void setSpin(double val) {
    _spin = val;
  }

  public void customRender(ThreeDeeTransform trans, double angleToSun) {}

  public void drawShadow(PointArray ptA) {}
  public void setTotalShadowOverlap() {}

  public ThreeDeeTransform getShadeTransform() {
    return _shadeTransform;
  }

}
