/*
 * Draws a jellyfish head as a chain of 16 discs placed along a bezier profile, with a filled
 * bridge between each pair of neighbouring discs. setPalette loads the colours; setGlowProg and
 * setTint only raise a dirty flag when their value changes, and customRender recomputes the
 * colours from that flag before it positions and draws the discs. The last disc takes the inner
 * colour and is the base of a compound disc mask that other code clips the tail with. After
 * drawing, each disc's depth is set from its side check times its index, so updateDepths can order
 * them.
 */
package com.melneria.metamorphabet.mirror.Letters.J.jellyfish.head;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBridgeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeCompoundDiscMask;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class JellyfishRenderHead extends ThreeDeePart {

protected int baseColor;
private int stripeColor;
protected int innerColor;
private int glowColor;

private int _bgColr;
private double _lastTintVal;


private Palette _palette;

protected CustomArray<ThreeDeeDisc> segDiscs;
protected int numDiscs;

private ThreeDeeCompoundDiscMask tailMask;

private int finalBaseColor;
private int finalStripeColor;
private int finalInnerColor;
private boolean _colorUpdateFlag;

private double lastGlowProg;

public JellyfishRenderHead() {}

public JellyfishRenderHead(ThreeDeePoint aPoint) {
  // Initialises only for this exact class, so a subclass has to call initializeJellyfishRenderHead
  // itself.
  if (getClass() == JellyfishRenderHead.class) { initializeJellyfishRenderHead(aPoint); }
}
protected void initializeJellyfishRenderHead(ThreeDeePoint aPoint) {

  super.initializeThreeDeePart(aPoint);

  numDiscs = 16;
  segDiscs = new CustomArray<ThreeDeeDisc>();
  for (int n = 0; n < numDiscs; n++) {
    // Each disc starts with radius 10 and is spaced -10 apart on x; customRender replaces both
    // values every frame.
    ThreeDeeDisc disc = new ThreeDeeDisc(anchorPoint, 10);
    addPart(disc);
    segDiscs.push(disc);
    disc.setAX(n * -10);
  }
  // The mask is built on the last disc, which is the head's open end.
  tailMask = new ThreeDeeCompoundDiscMask(segDiscs.get(numDiscs - 1), 100);
  addFgClip(tailMask);
  tailMask.setCompoundMode(false);
  // The -1 sentinels make the first real value count as a change; setGlowProg(0) in setPalette
  // relies on this to set the flag.
  lastGlowProg = -1;
  _lastTintVal = -1;
}

public void setPalette(Palette pal) {
  _palette = pal;
  stripeColor = pal.getColor("stripe");
  glowColor = pal.getColor("glow");
  baseColor = pal.getColor("base");
  innerColor = pal.getColor("inner");
  setGlowProg(0);
  updateColors();
}

public void setGlowProg(double glowProg) {
  if (lastGlowProg != glowProg) {
    lastGlowProg = glowProg;
    _colorUpdateFlag = true;
  }
}

@Override
public void setTint(int bgColr, double val) {
  if (val != _lastTintVal) {
    _bgColr = bgColr;
    _lastTintVal = val;
    _colorUpdateFlag = true;
  }
}

protected void updateColors() {
  // Clamps the -1 sentinel so that an untinted head blends 0 toward the background.
  double tintVal = Math.max(0, _lastTintVal);
  // The glow share of the base is a third of the stripe's, and the background tint is scaled by (1
  // - glowProg), so at glowProg 1 the tint is ignored entirely.
  finalBaseColor = ColorTools.blend(ColorTools.blend(baseColor, glowColor, Curves.easeOut(lastGlowProg) / 3.0), _bgColr, tintVal * (1 - lastGlowProg));
  finalInnerColor = ColorTools.blend(innerColor, _bgColr, tintVal);
  finalStripeColor = ColorTools.blend(ColorTools.blend(stripeColor, glowColor, Curves.easeOut(lastGlowProg)), _bgColr, tintVal * (1 - lastGlowProg));

  for (int n = 0; n < numDiscs; n++) {
    ThreeDeeDisc disc = segDiscs.get(n);
    // On the last disc the inner colour replaces side 0, so the open end shows the inside of the
    // bell.
    disc.setColors((n == numDiscs - 1) ? finalInnerColor : getSegColor(n, 0), getSegColor(n, 1));
  }
}

protected int getSegColor(int n, int side) {
  // The colours alternate by index and are swapped between sides: disc 0 is stripe on side 0 and
  // base on side 1, and disc 1 is the reverse.
  return (side == 0) ? ((n % 2 == 0) ? finalStripeColor : finalBaseColor) : ((n % 2 == 0) ? finalBaseColor : finalStripeColor);
}

public void customRender(ThreeDeeTransform trans, BezierPath bezForm) {
  if (_colorUpdateFlag) {
    _colorUpdateFlag = false;
    updateColors();
  }
  for (int n = 0; n < numDiscs; n++) {
    ThreeDeeDisc disc = segDiscs.get(n);
    // Spreads the discs evenly along the path: with 16 discs, n=1 gives 1/15 and n=15 gives
    // exactly 1.
    double frac = n / (double)(numDiscs - 1);
    CGPoint pos = bezForm.getNormalizedPointAtFrac(frac);
    disc.setAX(pos.x);
    disc.r = Math.abs(pos.y); //close enough
    disc.customLocate(trans);
    disc.customRender(trans);
  }
  // Runs after the loop so the mask follows the last disc's new position and radius.
  tailMask.updateRender();

  Graphics g = graphics;
  g.clear();
  // Draws 15 bridges for 16 discs, each filled with the side-0 colour of its front disc.
  for (int n = 0; n < numDiscs - 1; n++) {
    ThreeDeeDisc discA = segDiscs.get(n);
    ThreeDeeDisc discB = segDiscs.get(n + 1);
    g.beginFill(getSegColor(n, 0));
    ThreeDeeBridgeUtil.bridgeDiscs(g, discA, discB);
  }

  for (int n = 0; n < numDiscs; n++) {
    ThreeDeeDisc disc = segDiscs.get(n);
    // The sign of the side check flips the depth order when the chain is seen from the other side.
    disc.anchorPoint.depth = disc.getSideCheck() * n;
  }
  updateDepths();
}

public ThreeDeeCompoundDiscMask getTailMask() {
  return tailMask;
}

public boolean bottomVisible() {
  ThreeDeeDisc disc = segDiscs.get(numDiscs - 1);
  // A side check of 1 on the end disc means its open face points toward the viewer.
  return disc.getSideCheck() == 1;
}
public ThreeDeeDisc getEndSegment() {
  return segDiscs.get(numDiscs - 1);
}

}
