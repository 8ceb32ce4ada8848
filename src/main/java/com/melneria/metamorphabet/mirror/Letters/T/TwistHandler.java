/*
 * A three-dimensional part anchored at a point, which passes only that point to ThreeDeePart.
 * Initialization runs from the full constructor only for the exact class, so a subclass calls
 * initializeTwistHandler itself.
 */
package com.melneria.metamorphabet.mirror.Letters.T;

import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class TwistHandler extends ThreeDeePart {

   public TwistHandler() {}
   public TwistHandler(ThreeDeePoint aPt, double thickness, double stemW, double stemH, double branchW, double branchH) {if (getClass() == TwistHandler.class) { initializeTwistHandler(aPt, thickness, stemW, stemH, branchW, branchH);} }
   protected void initializeTwistHandler(ThreeDeePoint aPt, double thickness, double stemW, double stemH, double branchW, double branchH) {
      super.initializeThreeDeePart(aPt);
   }
}
