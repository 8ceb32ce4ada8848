/*
 * Puts one small circle on a parade member's foreground and moves it each frame along attach path
 * 1. Its position comes from the parent's cycle value, while the same value also stretches it in
 * x; it is turned to the path angle.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeDecoration;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeMember;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class SampleDecoration extends ParadeDecoration {

  Shape form;


  public SampleDecoration() {
    if (getClass() == SampleDecoration.class) {
      initializeSampleDecoration();
    }
  }

  protected void initializeSampleDecoration() {
    super.initializeParadeDecoration();
  }



  public void configForms(ParadeMember p, double scl, Palette pal) {
    form = Globals.makeCircle(10, 0);
    p.addFgClip(form);
  }

  public void updateRender() {
    double cycleVal = _parent.getCycleOscVal();
    // The modulo keeps only the fractional part for non-negative values, so a cycle value of 2.3
    // places the circle at fraction 0.3.
    PointAnglePair attachPt = _parent.getAttachPointAtFrac(1, cycleVal%1);
    form.setX(attachPt.pt.x);
    form.setY(attachPt.pt.y);
    // The stretch uses the unwrapped cycle value, unlike the position above.
    form.setScaleX(1 + 0.2 * Curves.scurve(cycleVal));
    form.setRotation(Globals.radToDegree(attachPt.ang));
  }
}
