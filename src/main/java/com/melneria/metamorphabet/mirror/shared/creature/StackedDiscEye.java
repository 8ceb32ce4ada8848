/*
 * An eye built from a stack of numDiscs discs laid along x from 0 to l, whose radii fall from r to
 * 0 on a cosine curve, topped by a small glint disc. The stack is added as a background clip and
 * the glint as a foreground clip. customRender locates and renders the stack first, then the
 * glint. setGlintOrient places the glint on the stretched dome in the direction it is given.
 */
package com.melneria.metamorphabet.mirror.shared.creature;

import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeCurvableSleeveDisc;

public class StackedDiscEye  extends ThreeDeePart {
  int numDiscs;
  public double r, l;
  ThreeDeeCurvableSleeveDisc discStack;
  ThreeDeeDisc glint;
  private double _glintR;
  private boolean _snapGlintToSurface;
  public StackedDiscEye() {}
  public StackedDiscEye(ThreeDeePoint aPt, double radVal, double lngthVal, double glintR, int nDiscs) {this(aPt, radVal, lngthVal, glintR, nDiscs, false);}
  public StackedDiscEye(ThreeDeePoint aPt, double radVal, double lngthVal, double glintR, int nDiscs, boolean snapGlintToSurface) {
    if (getClass() == StackedDiscEye.class) {initializeStackedDiscEye(aPt, radVal, lngthVal, glintR, nDiscs, snapGlintToSurface);}
  }
  protected void initializeStackedDiscEye(ThreeDeePoint aPt, double radVal, double lngthVal, double glintR, int nDiscs) {initializeStackedDiscEye(aPt, radVal, lngthVal, glintR, nDiscs, false);}
  protected void initializeStackedDiscEye(ThreeDeePoint aPt, double radVal, double lngthVal, double glintR, int nDiscs, boolean snapGlintToSurface) {
    super.initializeThreeDeePart(aPt);
    numDiscs = nDiscs;
    r = radVal;
    l = lngthVal;
    _glintR = glintR;
    _snapGlintToSurface = snapGlintToSurface;
    
    discStack = new ThreeDeeCurvableSleeveDisc(anchorPoint, numDiscs);
    for (int n = 0; n < numDiscs; n++) {
      // frac runs from 0 to 1, so numDiscs must be at least 2, since 1 gives 0/0. With 3 discs the
      // radii are r, about 0.707r and 0, at x = 0, l/2 and l.
      double frac = n / (double)(numDiscs - 1);
      discStack.setSegRad(n, r * Math.cos(Math.PI * frac / 2));
      discStack.setSegPos(n, l * frac, 0, 0);
    }
    addBgClip(discStack);
    
    double sq = l / r;
    glint = new ThreeDeeDisc(anchorPoint, glintR);
    setGlintOrient(new Vector3D(1 / sq, 0, 1));
    
    addFgClip(glint);
  }
  
  /**
   * This normalizes the caller's vector in place, so a zero vector divides by zero. The glint sits
   * at distance r, or at sqrt(r² − glintR²) when snapping, so a disc of radius glintR rests on the
   * surface. x is then stretched to l. Example: r=1, l=2 with no snap turns the initial (0.5,0,1)
   * into (0.447,0,0.894) and places the glint at (0.894,0,0.894).
   */
  public void setGlintOrient(Vector3D glintOrient) {
    glintOrient.scaleBy(1 / glintOrient.getLength());
    glint.setOrientData(glintOrient);
    double sqrt = _snapGlintToSurface ? Math.sqrt(r * r - _glintR * _glintR) : r;
    double sq = l / sqrt;
    glint.setCoords(glintOrient.x * sqrt * sq, glintOrient.y * sqrt, glintOrient.z * sqrt);
  }
  public DisplayObject getBaseForm() {
    // Disc 0 is the widest disc, with radius r, at the base of the stack.
    return discStack.getDisc(0);
  }
  
  public void customRender(ThreeDeeTransform trans) {
    discStack.customLocate(trans);
    discStack.customRender(trans);
    glint.customLocate(trans);
    glint.customRender(trans);
  }
  
  public void setColors(int baseColr, int gleamColr) {
    discStack.setColor(baseColr);
    glint.setColor(gleamColr);
  }
  
}
