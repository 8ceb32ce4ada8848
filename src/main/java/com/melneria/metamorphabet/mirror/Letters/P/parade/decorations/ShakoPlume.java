/*
 * Groups plume strands under one 3D part. The initializer builds one strand for each path in a
 * named Bezier group scaled by scl. It adds the strands as children in reverse order of their
 * first point's x, alternating two colors. step and updateRender pass through to every strand in
 * creation order.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Sorter;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class ShakoPlume extends ThreeDeePart {


  CustomArray<ShakoPlumeStrand> strands;


  /**
   * Leaves strands unset, so step and updateRender rely on initializeShakoPlume having run.
   */
  public ShakoPlume() {

  }
  public ShakoPlume(ThreeDeePoint aPt, double scl, int colorA, int colorB) {
    if (getClass() == ShakoPlume.class) {
      initializeShakoPlume(aPt, scl, colorA, colorB);
    }
  }

  protected void initializeShakoPlume(ThreeDeePoint aPt, double scl, int colorA, int colorB) {
    super.initializeThreeDeePart(aPt);
    strands = new CustomArray<ShakoPlumeStrand>();

    BezierGroup strandGuide = DataManager.getBezierGroup("P_paradeShakoPlume");
    // The guide is scaled before the strands are built, so each strand's chain starts at the
    // scaled size.
    strandGuide.scalePoints(scl);
    int numStrands = strandGuide.numPaths();
    ShakoPlumeStrand strand;
    Sorter<ShakoPlumeStrand> sortArr = new Sorter<ShakoPlumeStrand>();
    for (int n = 0; n < numStrands; n++) {
      strand = new ShakoPlumeStrand(anchorPoint, scl, strandGuide.getPaths().get(n));
      strands.push(strand);
      sortArr.addObject(strand, strandGuide.getPaths().get(n).getPoint(0).x);
    }

    sortArr.sort();
    CustomArray<ShakoPlumeStrand> allPlumes = sortArr.getAllObjects();

    // add strands in reverse sorted order, alternating colors
    for (int n = 0; n < numStrands; n++) {
      // n = 0 takes the last entry after sorting and gets colorA; the next gets colorB, and so on.
      strand = allPlumes.get(numStrands-1-n);
      Globals.setObjectColor(strand, n%2 == 0 ? colorA : colorB);
      addChild(strand);
    }
  }

  public void step() {
    int strandsLength = strands.getLength();
    for (int strandIdx=0; strandIdx < strandsLength; strandIdx++) {
      ShakoPlumeStrand strand = strands.get(strandIdx);
      strand.step();
    }
  }

  public void updateRender(double tiltAngle, CGPoint motionOffset) {
    // Half of the motion offset, reversed, is passed to the strands so their tips trail behind the
    // movement.
    double offX = -motionOffset.x * 0.5;
    double offY = -motionOffset.y * 0.5;
    int strandsLength = strands.getLength();
    for (int strandIdx=0; strandIdx < strandsLength; strandIdx++) {
      ShakoPlumeStrand strand = strands.get(strandIdx);
      // Locating first refreshes the anchor's view coordinates, which updateRender uses as the
      // chain base.
      strand.locate();
      strand.updateRender(tiltAngle, offX, offY);
    }
  }
}
