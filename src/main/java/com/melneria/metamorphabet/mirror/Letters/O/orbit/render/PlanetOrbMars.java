/*
 * Adds one extra inward-facing disc, the stem base, to PlanetOrb, placed in the x-y plane at an
 * angle of -0.2π. It is located and rendered after the other parts with the spin transform, so it
 * turns with the specks. setLocalTransform supplies the transform PlanetOrb inserts after the
 * spin.
 */
package com.melneria.metamorphabet.mirror.Letters.O.orbit.render;

import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class PlanetOrbMars extends PlanetOrb {
  ThreeDeeDisc stemBase;
  public PlanetOrbMars(){}
  public PlanetOrbMars(ThreeDeePoint aPt, Point3dArray speckData, double speckSize, double stemBaseRadiusA, double stemBaseAlpha) {
    if (getClass() == PlanetOrbMars.class) {
      initializePlanetOrbMars(aPt, speckData, speckSize, stemBaseRadiusA, stemBaseAlpha);
    }
  }
  protected void initializePlanetOrbMars(ThreeDeePoint aPt, Point3dArray speckData, double speckSize, double stemBaseRadius, double stemBaseAlpha) {
    // Goes through the three-argument initializer, so shading and blur are on.
    super.initializePlanetOrb(aPt, speckData, speckSize);
    double mainA = Math.PI * -.2;
    // The normal is the negated unit direction of the disc's position, matching the inward-facing
    // specks.
    stemBase = new ThreeDeeDisc(anchorPoint, stemBaseRadius, new Vector3D(-Math.cos(mainA), -Math.sin(mainA), 0));
    stemBase.oneSided = true;
    addFgClip(stemBase);
    stemBase.setColor(0);
    stemBase.alpha = stemBaseAlpha;
  }
  public void setRadius(double r) {
    super.setRadius(r);
    double mainA = Math.PI * -.2;
    // With mainA = -0.2π (cos ≈ 0.809, sin ≈ -0.588), r = 100 puts the disc at (80.9, -58.8).
    stemBase.setAX(Math.cos(mainA) * r);
    stemBase.setAY(Math.sin(mainA) * r);
  }
  public void setStemRadius(double r) {
    // Changes only the disc size; its position stays where setRadius put it.
    stemBase.r = r;
  }
  public void customRender(ThreeDeeTransform trans, double angleToSun) {
    super.customRender(trans, angleToSun);
    stemBase.customLocate(_spinTransform);
    stemBase.customRender(_spinTransform);
  }
  public void setLocalTransform(ThreeDeeTransform trans) {
    _localTrans = trans;
  }
}
