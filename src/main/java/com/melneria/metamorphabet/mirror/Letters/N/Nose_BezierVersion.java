/*
 * Draws the nose by blending four bezier path groups in a 2×2 matrix indexed by view angle. The
 * constructor loads the four groups and gives the matrix the weighted 00 group's distribution. It
 * also allocates working shadow and bulb paths shaped after that group. Each render call sets the
 * blend from rotation inputs, shifts the result, and redraws form, shade and a staged shadow into
 * the sprite. The inflated bulb is drawn into a separate outer shape.
 */
package com.melneria.metamorphabet.mirror.Letters.N;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupMatrix;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class Nose_BezierVersion extends Sprite {

  Graphics _drawGraphics;
  BezierGroupMatrix _matrixGroup;
  /**
   * Working paths reused on every render; blendPaths and matchState write into them.
   */
  private BezierPath inflateBez, shadowBez;
  /**
   * Passed as the second shiftPoints argument on every render.
   */
  double _formOffset;
  private Shape _outerShape;
  private int _lightColor;
  private int _mediumColor;
  private int _darkColor;

  public Nose_BezierVersion() {
  }

  public Nose_BezierVersion(Palette pal, double formOffset) {
    // A subclass constructor skips initialization here, leaving initializeNose_BezierVersion to be
    // called directly.
    if (getClass() == Nose_BezierVersion.class) {
      initializeNose_BezierVersion(pal, formOffset);
    }
  }

  protected void initializeNose_BezierVersion(Palette pal, double formOffset) {

    super.initializeSprite();
    _outerShape = new Shape();

    _formOffset = formOffset;

    BezierGroup groupA = DataManager.getWeightedBezierGroup("NoseMatrix_00");
    // Rows are [00, 10] and [01, 11]; only 00 is loaded weighted, and matchDistroData gives the
    // matrix its distribution.
    _matrixGroup = new BezierGroupMatrix(2, 2, new CustomArray<CustomArray<BezierGroup>>(new CustomArray[]{
        new CustomArray(new BezierGroup[]{
            groupA,
            DataManager.getBezierGroup("NoseMatrix_10")
        }),
        new CustomArray(new BezierGroup[]{
            DataManager.getBezierGroup("NoseMatrix_01"),
            DataManager.getBezierGroup("NoseMatrix_11")
        })
    }));
    _matrixGroup.matchDistroData(groupA);


    shadowBez = BezierPath.getEmptyPathBasedOn(groupA.getPath("shadow"));
    inflateBez = BezierPath.getEmptyPathBasedOn(groupA.getPath("bulbDeflated"));

    _lightColor = pal.getColor("light");
    _mediumColor = pal.getColor("medium");
    _darkColor = pal.getColor("dark");
    _drawGraphics = graphics;


  }
  public Shape getOuterShape() {
      return _outerShape;
  }


  /**
   * roteZ and xFactor pick the matrix blend, emergeProg stages the shadow, and inflateVal blends
   * the bulb.
   */
  public void render(double roteZ, double xFactor, double emergeProg, double inflateVal) {
    double roteThreshZ = 0.7;
    double roteThreshX = 0.7;
    // Divides by 0.7 twice before clamping, e.g. xFactor 0.245 gives 0.5, and 0.49 or more gives
    // 1.
    double xFactorMod = Globals.zeroToOne( (xFactor / roteThreshX) / roteThreshX );
    // The first axis is not clamped here: roteZ 0 gives 1/0.7, about 1.43.
    _matrixGroup.setBlend(Math.abs(Math.cos(roteZ)) / roteThreshZ, xFactorMod);
    _matrixGroup.shiftPoints(0, _formOffset);
    _drawGraphics.clear();
    BezierPath formBez = _matrixGroup.getPath("form");
    BezierPath shadeBez = _matrixGroup.getPath("shade");


    BezierPath shadowBez0 = _matrixGroup.getPath("shadowInit");
    BezierPath shadowBezA = _matrixGroup.getPath("shadowInitA");
    BezierPath shadowBezB = _matrixGroup.getPath("shadowInitB");
    BezierPath shadowBezC = _matrixGroup.getPath("shadowInitC");
    BezierPath shadowBezD = _matrixGroup.getPath("shadow");
    // Step the shadow through its staged shapes as the nose emerges.
      double thresh = 0.38;
      // Emergence up to 0.38 maps to 0; e.g. 0.69 gives 0.31 / 0.62 = 0.5.
      double shadowProgVal = Globals.zeroToOne((emergeProg - thresh) / (1.0 - thresh));
    boolean inShadow = false;
    // At exactly 0 the shadow keeps its initial shape, and form and shade are filled dark.
    if (shadowProgVal == 0) {
      inShadow = true;
      shadowBez.matchState(shadowBez0);
    }
    else if (shadowProgVal < 0.125) {
      BezierPath.blendPaths(shadowBez0, shadowBezA, shadowBez, shadowProgVal * 8.0);
    }
    else if (shadowProgVal < 0.250) {
      // Each stage rescales its span to 0 to 1; spans of 0.125, 0.125, 0.25 and 0.5 use factors 8,
      // 8, 4 and 2.
      BezierPath.blendPaths(shadowBezA, shadowBezB, shadowBez, (shadowProgVal - 0.125) * 8.0);
    }
    else if (shadowProgVal < 0.500) {
      // For example, 0.3 gives (0.3 - 0.25) * 4 = 0.2 of the way from B to C.
      BezierPath.blendPaths(shadowBezB, shadowBezC, shadowBez, (shadowProgVal - 0.250) * 4.0);
    }
    else if (shadowProgVal < 1.000) {
      BezierPath.blendPaths(shadowBezC, shadowBezD, shadowBez, (shadowProgVal - 0.500) * 2.0);
    }
    else {
      shadowBez.matchState(shadowBezD);
    }
      // Painted in order, so shade covers form and the shadow covers both.
      _drawGraphics.beginFill((inShadow) ? _darkColor : _lightColor);
    formBez.drawWithCubicCurves(_drawGraphics);
      _drawGraphics.beginFill((inShadow) ? _darkColor : _mediumColor);
      shadeBez.drawWithCubicCurves(_drawGraphics);
      _drawGraphics.beginFill(_darkColor);
      shadowBez.drawWithCubicCurves(_drawGraphics);
      // Cleared every call, so the bulb disappears once inflateVal drops to 0.001 or below.
      _outerShape.graphics.clear();
      if (inflateVal > 0.001) {
          BezierPath.blendPaths(_matrixGroup.getPath("bulbDeflated"), _matrixGroup.getPath("bulbInflated"), inflateBez, inflateVal);
          _outerShape.graphics.beginFill(_lightColor);
          inflateBez.drawWithCubicCurves(_outerShape.graphics);
      }

  }

}
