/*
 * Draws the nose that NoseHandler poses, blending four point groups in a 2×2 matrix by view angle.
 * The constructor loads four bezier groups and matches each to a weighted model's distribution. It
 * converts them to point groups for the matrix and sizes working shadow and bulb sets from group
 * 00. Each render call sets the blend from rotation inputs, shifts the result, and fills form,
 * shade and a staged shadow into the sprite. A blended bulb is drawn into a separate outer shape
 * whenever inflation is above 0.001.
 */
package com.melneria.metamorphabet.mirror.Letters.N;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.point2d.blending.PointGroupMatrix;

public class Nose_PointVersion extends Sprite {

  Graphics _drawGraphics;
  PointGroupMatrix _matrixGroup;
  /**
   * Working sets reused on every render; blendSets and match write into them.
   */
  private PointSet inflateBez;
    private PointSet shadowBez;
  /**
   * Passed as the second shift argument on every render.
   */
  double _formOffset;
  private Shape _outerShape;
  private int _lightColor;
  private int _mediumColor;
  private int _darkColor;

  public Nose_PointVersion() {
  }

  public Nose_PointVersion(Palette pal, double formOffset) {
    // A subclass constructor skips initialization here, leaving initializeNose_PointVersion to be
    // called directly.
    if (getClass() == Nose_PointVersion.class) {
      initializeNose_PointVersion(pal, formOffset);
    }
  }

  protected void initializeNose_PointVersion(Palette pal, double formOffset) {

    super.initializeSprite();
    _outerShape = new Shape();

    _formOffset = formOffset;

    // The weighted model is loaded apart from the list below, which also loads NoseMatrix_00
    // unweighted.
    BezierGroup distroModelGroup = DataManager.getWeightedBezierGroup("NoseMatrix_00");
    // Give every matrix corner the same point distribution as the weighted model.
    CustomArray<BezierGroup> bezGroups = new CustomArray<>(new BezierGroup[]{
        DataManager.getBezierGroup("NoseMatrix_00"),
        DataManager.getBezierGroup("NoseMatrix_10"),
        DataManager.getBezierGroup("NoseMatrix_01"),
        DataManager.getBezierGroup("NoseMatrix_11")
    });
    int groupCount = bezGroups.getLength();
    // Matching runs before the conversions below, so each conversion sees the model's
    // distribution.
    for (int i = 0; i < groupCount; i++) {
      BezierGroup grp = bezGroups.get(i);
      grp.matchDistroData(distroModelGroup);
    }
    PointGroup group00 = PointGroup.makeFromWeightedBezierGroup(bezGroups.get(0), false, true);
    PointGroup group10 = PointGroup.makeFromWeightedBezierGroup(bezGroups.get(1), false, true);
    PointGroup group01 = PointGroup.makeFromWeightedBezierGroup(bezGroups.get(2), false, true);
    PointGroup group11 = PointGroup.makeFromWeightedBezierGroup(bezGroups.get(3), false, true);
    // Rows are [00, 10] and [01, 11], matching the order setBlend's two arguments index into.
    _matrixGroup = new PointGroupMatrix(2, 2, new CustomArray<CustomArray<PointGroup>>(new CustomArray[]{
        new CustomArray(new PointGroup[]{
            group00,
            group10
        }),
        new CustomArray(new PointGroup[]{
            group01,
            group11
        })
    }));
    // Sized from group 00's point counts, so every set blended into them must share those counts.
    shadowBez = PointSet.make(group00.getSet("shadow").numPoints());
    inflateBez = PointSet.make(group00.getSet("bulbDeflated").numPoints());

    _lightColor = pal.getColor("light");
    _mediumColor = pal.getColor("medium");
    _darkColor = pal.getColor("dark");
    _drawGraphics = graphics;


  }
  public Shape getOuterShape() {
      return _outerShape;
  }


  /**
   * roteZ and xFactor choose the matrix blend, emergeProg stages the shadow, and inflateVal blends
   * the bulb.
   */
  public void render(double roteZ, double xFactor, double emergeProg, double inflateVal) {
    double roteThreshZ = 0.7;
    double roteThreshX = 0.7;
    // Divides by 0.7 twice before clamping, e.g. xFactor 0.245 gives 0.5, and 0.49 or more gives
    // 1.
    double xFactorMod = Globals.zeroToOne( (xFactor / roteThreshX) / roteThreshX );
    // The first axis is not clamped here: roteZ 0 gives 1/0.7, about 1.43, and roteZ π/2 gives 0.
    _matrixGroup.setBlend(Math.abs(Math.cos(roteZ)) / roteThreshZ, xFactorMod);
    _matrixGroup.shift(0, _formOffset);
    _drawGraphics.clear();
    PointSet formBez = _matrixGroup.getSet("form");
    PointSet shadeBez = _matrixGroup.getSet("shade");


    PointSet shadowBez0 = _matrixGroup.getSet("shadowInit");
    PointSet shadowBezA = _matrixGroup.getSet("shadowInitA");
    PointSet shadowBezB = _matrixGroup.getSet("shadowInitB");
    PointSet shadowBezC = _matrixGroup.getSet("shadowInitC");
    PointSet shadowBezD = _matrixGroup.getSet("shadow");
      // Step the shadow through its staged shapes as the nose emerges.
      double thresh = 0.38;
      // Emergence up to 0.38 maps to 0; e.g. 0.69 gives 0.31 / 0.62 = 0.5, the start of the C-to-D
      // stage.
      double shadowProgVal = Globals.zeroToOne((emergeProg - thresh) / (1.0 - thresh));
      boolean inShadow = false;
      // At exactly 0 the shadow keeps its initial shape, and form and shade are filled dark.
      if (shadowProgVal == 0) {
          inShadow = true;
          shadowBez.match(shadowBez0);
      } else if (shadowProgVal < 0.125) {
          PointSet.blendSets(shadowBez0, shadowBezA, shadowBez, shadowProgVal * 8.0);
      } else if (shadowProgVal < 0.250) {
          // Each stage rescales its span to 0 to 1; spans of 0.125, 0.125, 0.25 and 0.5 use
          // factors 8, 8, 4 and 2.
          PointSet.blendSets(shadowBezA, shadowBezB, shadowBez, (shadowProgVal - 0.125) * 8.0);
      } else if (shadowProgVal < 0.500) {
          // For example, 0.3 gives (0.3 - 0.25) * 4 = 0.2 of the way from B to C.
          PointSet.blendSets(shadowBezB, shadowBezC, shadowBez, (shadowProgVal - 0.250) * 4.0);
      } else if (shadowProgVal < 1.000) {
          PointSet.blendSets(shadowBezC, shadowBezD, shadowBez, (shadowProgVal - 0.500) * 2.0);
      } else {
          shadowBez.match(shadowBezD);
      }
      // Painted in order, so shade covers form and the shadow covers both.
      _drawGraphics.beginFill((inShadow) ? _darkColor : _lightColor);
      formBez.drawToGraphics(_drawGraphics, true, true);
      _drawGraphics.beginFill((inShadow) ? _darkColor : _mediumColor);
      shadeBez.drawToGraphics(_drawGraphics, true, true);
      _drawGraphics.beginFill(_darkColor);
      shadowBez.drawToGraphics(_drawGraphics, true, true);
      // Cleared every call, so the bulb vanishes once inflateVal drops to 0.001 or below.
      _outerShape.graphics.clear();
      if (inflateVal > 0.001) {
          PointSet.blendSets(_matrixGroup.getSet("bulbDeflated"), _matrixGroup.getSet("bulbInflated"), inflateBez, inflateVal);
          _outerShape.graphics.beginFill(_lightColor);
          inflateBez.drawToGraphics(_outerShape.graphics, true, true);
      }

  }

}
