/*
 * Portal-style paper tab that shows an animated glowing star as its icon, while the letter itself
 * is drawn into the inner form and its black shadow. The star advances in both stepAndRender and
 * step, and needsRedraw is forced true so the tab redraws every frame. Once the tab is exploding
 * or has finished expanding, the icon graphics are cleared and only the letter remains. config
 * aligns the star to the letter's menu pose before the inherited configuration runs.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterData;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterPose;

public class NavTabPaperLetterPortal extends com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs.NavTabPaperLetter {

  private double _scl, _explodeScl;
  private com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs.GlowingStar _glowingStar;

  /**
   * The no-argument constructor performs no initialization.
   */
  public NavTabPaperLetterPortal() {}
  public NavTabPaperLetterPortal(double scl, double explodeScl) {
    // Initializes only for this exact class; a subclass calls initializeNavTabPaperLetterPortal
    // itself.
    if (getClass() == NavTabPaperLetterPortal.class) {
      initializeNavTabPaperLetterPortal(scl, explodeScl);
    }
  }
  protected void initializeNavTabPaperLetterPortal(double scl, double explodeScl) {
    super.initializeNavTabPaperLetter();
    _scl = scl;
    _explodeScl = explodeScl;
    _glowingStar = new com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs.GlowingStar(.35, 1);
    Globals.setUniqueTextureAlignment(_iconShape.graphics);
  }

  public void config(LetterData menuLetterData, int iconColor, int bgColr, int haloColr, int letterColr, com.melneria.metamorphabet.custom.Point3d initOffsetAndScale, com.melneria.metamorphabet.custom.Point3d endOffsetAndScale) {

    LetterPose menuPose = menuLetterData.getPose("menu");

    com.melneria.metamorphabet.mirror.util.bezier.BezierGroup starBG = DataManager.getWeightedBezierGroup("portal_star");
    starBG.scalePoints(.25);
    // Star shift and scale invert the menu pose: a pose offset of (10, -5) at zoom 2 gives shift
    // (-10, 5) and scale 0.5.
    _glowingStar.configShiftAndScale(-menuPose.offX, -menuPose.offY, 1/menuPose.zoom);

    super.config(menuLetterData, iconColor, bgColr, haloColr, letterColr, initOffsetAndScale, endOffsetAndScale);
  }

  public void stepAndRender() {
    _glowingStar.stepColorsAndMotion();

    super.stepAndRender();
  }

  protected void drawForms(com.melneria.metamorphabet.mirror.util.bezier.BezierGroup iconGroup, com.melneria.metamorphabet.mirror.util.bezier.BezierGroup letterGroup) {
    // Both fills come from the letter group, with the shadow copy in colour 0; iconGroup is not
    // drawn because updateIcon paints the star into _iconShape instead.
    letterGroup.drawWithPointDistro(_innerForm.graphics, _innerFormColor);
    letterGroup.drawWithPointDistro(_innerFormShadow.graphics, 0);
  }

  /**
   * Clears all three drawing surfaces and the star before the inherited reset.
   */
  public void reset() {
    _iconShape.graphics.clear();
    _innerForm.graphics.clear();
    _innerFormShadow.graphics.clear();
    _glowingStar.reset();
    super.reset();
  }

  protected void step() {
    _glowingStar.stepColorsAndMotion();
    super.step();
  }
  protected double getExpandReverseRate() {
    return -.333;
  }

  protected boolean needsRedraw(double activeFrac, double expandFrac, double explodeFrac) {
    // Always redraws because the star animates even when the tab's fractions are still.
    return true;
  }


  protected void updateIcon(Point3d pos, double alphaVal, double roteVal) {
    if (isExploding() || expandComplete()) _iconShape.graphics.clear();
    else _glowingStar.renderToGraphics(_iconShape.graphics, _iconColor);

    // The icon position uses three quarters of the expand progress and an explode fraction of 0.
    // It therefore trails the letter while expanding and ignores explosion, so full expand
    // progress is fed in as .75.
    Point3d iconPos = deriveCurrPos(easeActiveProg(getActiveProg()), easeExpandProg(getExpandProg()*3/4), 0);
    updateShape(_iconShape, iconPos, alphaVal, roteVal);
  }

  public void setFinalFade(double val) {
    _glowingStar.setFinalFade(val);
  }
  public void setGiveUpTime(double val) {
    _giveupCounter.maxVal = val;
  }

  public void arrange(double tabX, double tabY) {
    // The active point uses _scl*1.5*.55, which is _scl*0.825. The third point moves x by -27 and
    // y by +28 times _explodeScl at scale 1.5*_explodeScl, so _explodeScl 2 gives (-54, +56) at
    // scale 3.
    double scl = _scl*1.5;
    double offsetFromCornerX, offsetFromCornerY;
    offsetFromCornerX = 27*_explodeScl;
    offsetFromCornerY = 28*_explodeScl;

    setOrientation(com.melneria.metamorphabet.custom.Point3d.getTempPoint(tabX, tabY, 0), com.melneria.metamorphabet.custom.Point3d.getTempPoint(tabX, tabY, scl*.55), com.melneria.metamorphabet.custom.Point3d.getTempPoint(tabX - offsetFromCornerX, tabY + offsetFromCornerY, 1.5*_explodeScl), com.melneria.metamorphabet.custom.Point3d.getTempPoint(com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds.width/2, com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds.height/2, 1));
    // Halo z at the third point is 1.75 on phone or pod and 1.6 otherwise.
    setHaloOffsets(com.melneria.metamorphabet.custom.Point3d.getTempPoint(0, 0, 0), com.melneria.metamorphabet.custom.Point3d.getTempPoint(0, 0, 0), com.melneria.metamorphabet.custom.Point3d.getTempPoint(0, 0, Globals.isPhoneOrPod ? 1.75 : 1.6), com.melneria.metamorphabet.custom.Point3d.getTempPoint(0, 0, com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings.PAPER_TAB_MAX_EXPLODE));
    initTimers(15, 12, 40);

    setAlphas(1, 1, 1, 1);

    // Draws the zero-progress state as soon as the layout is set.
    render(0, 0, 0);
  }
}
