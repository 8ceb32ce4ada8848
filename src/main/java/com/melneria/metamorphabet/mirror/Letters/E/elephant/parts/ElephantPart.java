/*
 * Base for the elephant's 3D parts, holding two 60-step counters. The grow counter advances on its
 * own each step until complete, or can be set by hand. The force counter rises by 10 per step
 * while forceActivate(true) is in effect and falls by 0.5 otherwise. getGrowScale eases grow
 * progress through an S-curve.
 */
package com.melneria.metamorphabet.mirror.Letters.E.elephant.parts;

import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;

public class ElephantPart extends ThreeDeePart {

  protected boolean _forcePressed;
  protected TouchHandler touchHandler;
  protected boolean isAutoGrowing;
  protected ProgCounter forceCounter;
  protected ProgCounter growCounter;


  public ElephantPart() {}
  public ElephantPart (ThreeDeePoint aPoint) {
    // Initialization runs only for this exact class; subclasses call initializeElephantPart from
    // their own initializers.
    if (getClass() == ElephantPart.class) {
      initializeElephantPart(aPoint);
    }
  }
  protected void initializeElephantPart (ThreeDeePoint aPoint) {
    super.initializeThreeDeePart(aPoint);
    forceCounter = new ProgCounter(60);
    growCounter = new ProgCounter (60);
    isAutoGrowing = true;
  }

  public void setAutoGrowthLength(double iL) { growCounter.resetWithMaxVal(iL); }
  public void setGrowthManually (double currProg) { growCounter.setProg(currProg); }
  public double getGrowScale() { return Curves.scurve(growCounter.getProg()); }

  public void forceActivate (boolean boo) { _forcePressed = boo; }
  public void step() {
    if (isAutoGrowing) {
      growCounter.step();
      // Auto growth switches off once the counter completes, so step no longer advances
      // growCounter after that.
      if (growCounter.getIsComplete()) { isAutoGrowing = false; }
    }
    forceCounter.step(_forcePressed ? 10 : -0.5);
  }

  public boolean isComplete() { return growCounter.getIsComplete(); }


}
