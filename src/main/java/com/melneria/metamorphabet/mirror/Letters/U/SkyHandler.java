/*
 * Spawns and recycles SkyUnit clouds as the scene scrolls vertically. step accumulates the negated
 * vertical velocity. Each time that total passes a random spacing between 400 and 600, a cloud is
 * taken from the pool or created. It is placed above the frame at one fraction of the width and
 * gets a depth, tint and sound dampening from a second fraction. Clouds below the frame or done
 * bursting are detached, reset and pooled for reuse.
 */
package com.melneria.metamorphabet.mirror.Letters.U;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;

public class SkyHandler extends ThreeDeePart {

  private static final double U_SKY_UNIT_SLOWFRAC = 1.00;

  private double _yProg;
  double _xProg;
  CustomArray<SkyUnit> skyUnits;
  private CustomArray<SkyUnit> unusedUnits;
  private double cloudDistFreq, _yDist, pruneY;
  private int cloudColor, shadeColor, skyColor;

  public SkyHandler () {
  }

  public SkyHandler (ThreeDeePoint aPt, int cloudColr, int shadeColr, int skyColr) {
    if (getClass() == SkyHandler.class) {
      initializeSkyHandler(aPt, cloudColr, shadeColr, skyColr);
    }
  }

  protected void initializeSkyHandler (ThreeDeePoint aPt, int cloudColr, int shadeColr, int skyColr) {
    super.initializeThreeDeePart(aPt);
    _xProg = 0.25;
    _yProg = 0;
    cloudDistFreq = getCloudFreq();
    // Starting 100 below the first spacing makes the first cloud appear after 100 units of travel.
    _yDist = cloudDistFreq - 100;
    cloudColor = cloudColr;
    shadeColor = shadeColr;
    skyColor = skyColr;
    skyUnits = new CustomArray<SkyUnit>();
    unusedUnits = new CustomArray<SkyUnit>();
  }

  private double getCloudFreq () {
    return Globals.blendFloats(400, 600, Math.random());
  }
  private void addSkyUnit () {
    // _xProg advances by a random 0.25 to 0.75, wrapping at 1, so consecutive clouds land apart.
    // For example, 0.25 plus 0.6 gives 0.85, and adding 0.5 then gives 1.35, which wraps to 0.35.
    double xPos = Globals.blendFloats(0, FrameBounds.width, _xProg);
    double yMax = 0.8;
    double yMin = 0.5;
    // _yProg 0 gives depth 0.8 and 1 gives 0.5. Higher _yProg clouds are therefore smaller,
    // slower, more sky-tinted and quieter.
    double yDist = Globals.blendFloats(yMax, yMin, _yProg);
    // The frame bottom plus 50, in this part's local space, is recomputed at each spawn. step
    // removes clouds whose y passes it.
    pruneY = FrameBounds.frameSpaceToLocal (this, Point2d.getTempPoint(0, FrameBounds.height + 50)).y;
    CGPoint initCoords = FrameBounds.frameSpaceToLocal(this, Point2d.getTempPoint(xPos, -50));
    // The near flag applies only to newly built units, so a pooled unit keeps the flag it was
    // created with.
    SkyUnit skyUnit = getSkyUnit(_yProg > 0.5);
    addFgClip(skyUnit);
    skyUnit.setTouchActive(true);
    skyUnits.push(skyUnit);
    skyUnit.setPos(initCoords.x, initCoords.y);
    skyUnit.setDepth(yDist);
    Globals.setObjectTint(skyUnit, skyColor, _yProg * 0.5);
    skyUnit.setSoundDampen(1 - (_yProg * 0.75));
    _xProg += Globals.blendFloats(0.25, 0.75, Math.random());
    _xProg %= 1.0;
    _yProg += Globals.blendFloats(0.25, 0.75, Math.random());
    _yProg %= 1.0;
  }

  private SkyUnit getSkyUnit (boolean isNear) {
    return unusedUnits.getLength() > 0 ? unusedUnits.pop() : new SkyUnit(cloudColor, shadeColor, isNear);
  }

  public void step (double velX, double velY) {
    _yDist += -velY;
    if (_yDist > cloudDistFreq) {
      _yDist -= cloudDistFreq;
      addSkyUnit();
      cloudDistFreq = getCloudFreq();
    }
    int ll = skyUnits.getLength();
    // Iterating backwards keeps indices valid while splicing removed units out.
    for (int n = ll - 1; n >= 0; n--) {
      SkyUnit unit = skyUnits.get(n);
      unit.step(velX, -velY * U_SKY_UNIT_SLOWFRAC);
      if (unit.getPos().y > pruneY || unit.burstComplete()) {
        removeChild(unit);
        unit.resetBurst();
        unit.setTouchActive(false);
        skyUnits.splice(n, 1);
        unusedUnits.splice(0, 0, new SkyUnit[]{unit});
      }
    }
  }

  public void updateRender () {
  }

}
