/*
 * Scatters small coloured discs along the side of a letter section between two labelled points and
 * keeps them attached as the letter moves. Setup creates two discs per segment of the front guide
 * points, each with a fixed random fraction. Every update places each disc at that fraction
 * between the segment's front and back guide points and orients it by the section's curve and
 * tilt. It also puts the whole set at the largest depth among the section's side shapes whose side
 * check is 1.
 */
package com.melneria.metamorphabet.mirror.Letters.C.cone;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSection;

public class SpeckSet extends DepthContainer {

  final double SPECK_RAD = 3;
  private static final int numSpecksPerSeg = 2;

  private DisplayLetter _hostLetter;
  private String sectionName;
  private String labelA;
  private String labelB;

  private CustomArray<ThreeDeePoint>guidePointsFront;
  private CustomArray<ThreeDeePoint>guidePointsBack;
  /**
   * One inner array per segment, each holding numSpecksPerSeg discs.
   */
  private CustomArray<CustomArray<ThreeDeeDisc>>specks;
  /**
   * Flat list of interpolation fractions, indexed n * numSpecksPerSeg + p to line up with specks.
   */
  private FloatArray fracs;

  public SpeckSet() {}

  public SpeckSet(int speckColor, DisplayLetter hostLetter, String sectionNm, String lblA, String lblB) {
    if (getClass() == SpeckSet.class) {
      initializeSpeckSet(speckColor, hostLetter, sectionNm, lblA, lblB);
    }
  }

  protected void initializeSpeckSet(int speckColor, DisplayLetter hostLetter, String sectionNm, String lblA, String lblB) {
    super.initializeDepthContainer();

    sectionName = sectionNm;
    labelA = lblA;
    labelB = lblB;
    _hostLetter = hostLetter;

    specks = new CustomArray<CustomArray<ThreeDeeDisc>>();
    fracs = new FloatArray();

    DisplayLetterSection addToSection = hostLetter.getSection(sectionName);
    guidePointsFront = addToSection.getFrontPointsBetweenLabels(labelA, labelB);
    // Front and back lists are read at the same index, so the back list needs at least as many
    // points as the front.
    guidePointsBack = addToSection.getBackPointsBetweenLabels(labelA, labelB);

    int ll = guidePointsFront.getLength();
    ThreeDeePoint frontPt;
    // ll points give ll - 1 segments, so fewer than two points make no specks.
    for (int n = 0; n < ll - 1; n++) {
      frontPt = guidePointsFront.get(n);
      CustomArray<ThreeDeeDisc> speckSet = new CustomArray<ThreeDeeDisc>();
      specks.push(speckSet);
      // Circle resolution is lowered while this segment's discs are built and set back to 1 after
      // them.
      Graphics.setDefaultCircleResolution(.15);
      for (int p = 0; p < numSpecksPerSeg; p++) {
        ThreeDeeDisc speck = new ThreeDeeDisc(frontPt.getParentPoint(), SPECK_RAD, Globals.axisX(-1));
        addFgClip(speck);
        speck.setColor(speckColor);
        speckSet.push(speck);
        //squared random fraction, biased toward the front point
        fracs.push(Math.pow(Math.random(), 2));
      }
      Graphics.setDefaultCircleResolution(1);
    }
  }

  public void update(ThreeDeeTransform letterTrans, double alph, double zoom) {
    DisplayLetterSection mainSection = _hostLetter.getSection(sectionName);
    CustomArray<ThreeDeeLooseShape> shapes = mainSection.getSideShapesBetweenPointsByLabel(labelA, labelB);

    int ll = guidePointsFront.getLength();
    ThreeDeeTransform speckTrans = new ThreeDeeTransform();
    ThreeDeePoint frontPt, backPt;
    CustomArray<ThreeDeeDisc> speckSet;
    FloatArray curveAngles = mainSection.skeleton.getCurveAnglesBetweenPointsByLabel(labelA, labelB, ll);
    // Starts at negative infinity so the max below keeps the largest qualifying depth; if no shape
    // qualifies, the depth stays negative infinity.
    double dpth = Double.NEGATIVE_INFINITY;
    int shapeCount = shapes.getLength();
    for (int n = 0; n < shapeCount; n++) {
      ThreeDeeLooseShape shape = shapes.get(n);
      if (shape.getSideCheck() == 1) {
        dpth = Globals.max(shape.getDepth(), dpth);
      }
    }
    setDepth(dpth);
    this.alpha = alph;

    for (int n = 0; n < ll - 1; n++) {
      frontPt = guidePointsFront.get(n);
      backPt = guidePointsBack.get(n);
      speckSet = specks.get(n);
      double curveAng = curveAngles.get(n);
      // Compares the segment's horizontal spread with its y rise: a back point straight along +y
      // from the front gives a tilt of 0.
      double tiltAng = -Math.atan2(Globals.pyt(backPt.z - frontPt.z, backPt.x - frontPt.x), backPt.y - frontPt.y);
      // Reset to the letter transform for each segment before this segment's curve and tilt
      // rotations are added.
      speckTrans.matchTransform(letterTrans);
      speckTrans.insertRotation(Globals.roteY(-curveAng + Math.PI / 2));
      speckTrans.insertRotation(Globals.roteZ(tiltAng));
      for (int p = 0; p < numSpecksPerSeg; p++) {
        double frac = fracs.get(n * numSpecksPerSeg + p);
        ThreeDeeDisc speck = speckSet.get(p);
        // The radius is divided by zoom, so zoom 2 gives a radius of 1.5.
        speck.r = SPECK_RAD / zoom;
        // Linear blend from front (frac 0) to back (frac 1); a draw of 0.5 squares to 0.25, a
        // quarter of the way along.
        speck.setAX(backPt.x * frac + frontPt.x * (1 - frac));
        speck.setAY(backPt.y * frac + frontPt.y * (1 - frac));
        speck.setAZ(backPt.z * frac + frontPt.z * (1 - frac));
        // Position uses the plain letter transform, while rendering uses the rotated one.
        speck.customLocate(letterTrans);
        speck.customRender(speckTrans);
      }
    }
  }


}
