/*
 * Draws a rung's end disc, either as one solid fill or as concentric rings that alternate light
 * and dark, chosen by the sign of squish, sideFlip and the disc's side. The circle resolution is
 * lowered to the loop's rung resolution only while the disc is initialized.
 */
package com.melneria.metamorphabet.mirror.Letters.L.loop;

import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class LoopRungDisc extends ThreeDeeDisc{
  private final int NUM_RINGS = 4;
  private int _lightColor,_darkColor,_side;
  public LoopRungDisc() {}
  public LoopRungDisc(ThreeDeePoint aPt,double ir,Vector3D orientVec,int lightColr,int darkColr,int side) {
    // Subclasses skip this and must call initializeLoopRungDisc themselves.
    if (getClass() == LoopRungDisc.class) {
      initializeLoopRungDisc(aPt, ir, orientVec, lightColr, darkColr,side);
    }
  }
  protected void initializeLoopRungDisc(ThreeDeePoint aPt,double ir,Vector3D orientVec,int lightColr,int darkColr,int side) {
    _lightColor = lightColr;
    _darkColor = darkColr;
    _side = side;
    Graphics.setDefaultCircleResolution(LoopHandler.RUNG_RESOLUTION);
    super.initializeThreeDeeDisc(aPt, ir, orientVec);
    // Restored to 1 so later circles elsewhere are not drawn at the rung resolution.
    Graphics.setDefaultCircleResolution(1);
  }
  @Override
  protected void buildShape(int colr) {
    int n;
    Graphics shape = graphics;
    shape.clear();
    // A positive product gives a solid fill; zero or negative gives the rings.
    if (squish * sideFlip * _side > 0) {
      shape.beginFill(colr);
      shape.drawCircle(0,0,50);
    } else {
      for (n = 0;n < NUM_RINGS;n++) {
        shape.beginFill(n % 2 == 0 ? _lightColor : _darkColor);
        // Radii 50, 37.5, 25 and 12.5, light then dark in turn, each drawn over the larger one
        // before it.
        shape.drawCircle(0,0,50 * (1 - (double)n / (double)NUM_RINGS));
      }
    }
  }
}
