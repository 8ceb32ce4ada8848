/*
 * Builds a bee body from six discs along the x axis, with radii on a circular profile, plus a cone
 * nose. The palette colours the stripes alternately from its body and head colours. Each render
 * locates and draws every stripe and then the nose with the shared transform before updating
 * depths.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs.forms;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCone;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class BugFormBee extends BugForm {

  private ThreeDeeCone nose;


  private CustomArray<ThreeDeeDisc> stripes;

  @Override
  protected void buildForm() {

    stripes = new CustomArray<ThreeDeeDisc>();

    int numStripes = 6;
    double totalLength = 26;
    double maxR = 10;
    for (int n = 0; n < numStripes; n ++) {
      // frac = (n + 1) / 7 and rad = sqrt(1 - d*d) * 10. For n = 0, d is about 0.714 and the
      // radius about 7.0; for n = 2, d is about 0.143 and the radius about 9.9.
      double frac = (n + 1) / (double)(numStripes + 1);
      double distFrac = Math.abs((frac - 0.5) * 2);
      double rad = Math.sqrt(1 - distFrac * distFrac) * maxR;
      ThreeDeeDisc stripe = new ThreeDeeDisc(anchorPoint, rad, Globals.axisX(1));
      // Stripes span x from -13 to 13; n = 0 sits near -9.29.
      stripe.setAX(-totalLength / 2 + totalLength * frac);
        addPart(stripe);
      stripes.push(stripe);
    }

    // The nose uses the last stripe's fraction 6/7, so it shares its x of about 9.29 and radius of
    // about 7.0.
    double noseFrac = numStripes / (double)(numStripes + 1);
    double noseDistFrac = Math.abs((noseFrac - 0.5) * 2);
    double noseRad = Math.sqrt(1 - noseDistFrac * noseDistFrac) * maxR;
    nose = new ThreeDeeCone(anchorPoint, noseRad, 14);
    nose.setAX(-totalLength / 2 + totalLength * noseFrac);
    addPart(nose);
  }

  @Override
  public void setPalette(Palette pal) {
    super.setPalette(pal);

    // Index 0 is the body colour and index 1 the head colour.
    IntArray colrArr = new IntArray(_palette.getColor("body"), _palette.getColor("head"));

    ThreeDeeDisc stripe;

    int count = stripes.getLength();
    for (int n = 0; n < count; n ++) {
      stripe = stripes.get(n);
      // Even stripes take the body colour and odd stripes the head colour.
      stripe.setColor(colrArr.get(n % 2));
    }
    // Matches the nose to the last stripe; with 6 stripes, index 5 % 2 = 1 is the head colour.
    nose.setColor(colrArr.get((count - 1) % 2));
  }

  @Override
  protected void renderForm(double flapOsc, ThreeDeeTransform viewTrans, ThreeDeeTransform trans) {
    ThreeDeeDisc stripe;
    int stripeCount = stripes.getLength();
    for (int n = 0; n < stripeCount; n ++) {
      stripe = stripes.get(n);
      stripe.customLocate(trans);
      stripe.customRender(trans);
    }

    nose.customLocate(trans);
    nose.customRender(trans);

    // Depths are updated only after every part is placed for this frame.
    super.updateDepths();
  }


  public BugFormBee() {}
  public BugFormBee(ThreeDeePoint aPt, int bgColr) {
    if (getClass() == BugFormBee.class) {
      initializeBugFormBee(aPt, bgColr);
    }
  }
  protected void initializeBugFormBee(ThreeDeePoint aPt, int bgColr) {
    super.initializeBugForm(aPt, bgColr);
  }
}
