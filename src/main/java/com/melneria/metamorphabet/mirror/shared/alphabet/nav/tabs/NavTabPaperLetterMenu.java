/*
 * Menu-tab paper letter that can be shoved and spun. addPushVel and addPushRote feed a velocity
 * and a spin. stepVel damps them and integrates them into _pushOffset and _roteOffset, which
 * deriveCurrPos and updateIcon add on top of the inherited pose. A black, semi-transparent copy of
 * the icon sits behind it as a drop shadow, and it separates further from the icon the faster the
 * tab moves. needsRedraw stays true while the tab is still drifting, and the push offset fades out
 * as explode progress rises.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs;

public class NavTabPaperLetterMenu extends NavTabPaperLetter {

  /**
   * _roteVel is the spin added per stepVel call, _roteOffset the accumulated extra rotation
   * applied in updateIcon, and _lastExpand the eased expand progress seen at the last updateIcon.
   */
  double _roteVel, _roteOffset, _lastExpand;
  /**
   * Push velocity; its magnitude also drives the lift offset, addPushRote and the redraw check.
   */
  private com.melneria.metamorphabet.custom.CGPoint _vel;
  /**
   * Screen offset accumulated from _vel, applied in deriveCurrPos.
   */
  com.melneria.metamorphabet.custom.CGPoint _pushOffset;

  public NavTabPaperLetterMenu() {
    // Runs the initializer only for this exact class, so a subclass must call
    // initializeNavTabPaperLetterMenu from its own initializer.
    if (getClass() == NavTabPaperLetterMenu.class) {
      initializeNavTabPaperLetterMenu();
    }
  }

  protected void initializeNavTabPaperLetterMenu() {
    super.initializeNavTabPaperLetter();
    _lastExpand = 0;
    _vel = com.melneria.metamorphabet.custom.Point2d.match(_vel, com.melneria.metamorphabet.custom.Point2d.getTempPoint());
    _pushOffset = com.melneria.metamorphabet.custom.Point2d.match(_pushOffset, com.melneria.metamorphabet.custom.Point2d.getTempPoint());
    _roteVel = 0;
    _roteOffset = 0;

    // The shadow is built white and recoloured black in updateIcon; index 0 places it behind the
    // existing children.
    _iconShadow = buildIcon(0xFFFFFF);
    addChildAt(_iconShadow, 0);

  }

  public void reset() {
    // Clears this subclass's shadow graphics before the inherited reset.
    _iconShadow.graphics.clear();
    super.reset();
  }

  /**
   * Chains three blends across the four entries of _rotations: entry 0 to 1 by eased
   * _activeCounter progress, then toward entry 2 by expandFrac, then toward entry 3 by
   * explodeFrac; with rotations 0, 0.2, 0.5, 1, full active progress, expandFrac .5 and
   * explodeFrac 0 the result is 0.35.
   */
  protected double getRoteVal(double activeFrac, double expandFrac, double explodeFrac) {

    double activeRoteVal, expandRoteVal, explodeRoteVal;
    com.melneria.metamorphabet.custom.FloatArray roteArray = _rotations;
    // activeFrac is not used here; the active blend reads _activeCounter directly.
    activeRoteVal = com.melneria.metamorphabet.custom.Globals.blendFloats(roteArray.get(0), roteArray.get(1), com.melneria.metamorphabet.mirror.util.Curves.easeOut(_activeCounter.getProg()));
    expandRoteVal = com.melneria.metamorphabet.custom.Globals.blendFloats(activeRoteVal, roteArray.get(2), expandFrac);
    explodeRoteVal = com.melneria.metamorphabet.custom.Globals.blendFloats(expandRoteVal, roteArray.get(3), explodeFrac);
    return explodeRoteVal;

  }

  protected com.melneria.metamorphabet.custom.Point3d deriveCurrPos(double activeFrac, double expandFrac, double explodeFrac) {
    com.melneria.metamorphabet.custom.Point3d blendedPos = super.deriveCurrPos(activeFrac, expandFrac, explodeFrac);
    // The push offset is scaled by 1 - explodeFrac so it vanishes as the tab explodes; an offset
    // of (10, -4) at explodeFrac .25 adds (7.5, -3).
    blendedPos = com.melneria.metamorphabet.custom.Point3d.add(com.melneria.metamorphabet.custom.Point3d.getTempPoint(_pushOffset.x*(1 - explodeFrac), _pushOffset.y*(1 - explodeFrac), 0), blendedPos);

    return blendedPos;

  }

  protected boolean needsRedraw(double activeFrac, double expandFrac, double explodeFrac) {
    // Keeps redrawing while push speed is above .01, even when the animation fractions have
    // settled.
    return super.needsRedraw(activeFrac, expandFrac, explodeFrac) || com.melneria.metamorphabet.custom.Point2d.getMag(_vel) > .01;
  }

  protected void updateIcon(com.melneria.metamorphabet.custom.Point3d pos, double alphaVal, double roteVal) {

    double expandProg = easeExpandProg(getExpandProg());
    _lastExpand = expandProg;

    com.melneria.metamorphabet.custom.CGPoint liftOffset = getLiftOffset();

    // _roteOffset rides on top of the blended rotation; once expansion is complete it is zeroed so
    // the expanded pose carries no leftover spin.
    super.updateIcon(pos, alphaVal, roteVal + _roteOffset);

    if (expandProg == 1) {
      _roteOffset = 0;
    }

    // The shadow is matched to the icon only after super.updateIcon has placed _iconShape. It is
    // then nudged 2 pixels on each axis, turned black and set to 35% opacity.
    com.melneria.metamorphabet.custom.ShortCuts.matchClips(_iconShadow, _iconShape);

    _iconShadow.setX(_iconShadow.getX() + 2);
    _iconShadow.setY(_iconShadow.getY() + 2);

    com.melneria.metamorphabet.custom.Globals.setObjectColor(_iconShadow, 0);
    _iconShadow.alpha = .35;

    // The icon moves by the lift and the shadow by its negation, so their gap is twice the lift: a
    // lift of length 3 widens it by 6 beyond the fixed 2-pixel shadow shift.
    _iconShape.setX(_iconShape.getX() + liftOffset.x);
    _iconShape.setY(_iconShape.getY() + liftOffset.y);

    _iconShadow.setX(_iconShadow.getX() + -liftOffset.x);
    _iconShadow.setY(_iconShadow.getY() + -liftOffset.y);

  }


  protected void updateInnerForms() {
    super.updateInnerForms();
    com.melneria.metamorphabet.custom.Globals.setObjectColor(_innerForm, _innerFormColor);
  }


  public com.melneria.metamorphabet.custom.CGPoint getLiftOffset() {
    // Lift length is 1.5 times push speed (speed 2 gives 3), pointed along -3π/4 so icon and
    // shadow part diagonally.
    com.melneria.metamorphabet.custom.CGPoint off = com.melneria.metamorphabet.custom.Point2d.getTempPoint(com.melneria.metamorphabet.custom.Point2d.getMag(_vel)*1.5, 0);
    off = com.melneria.metamorphabet.custom.Point2d.rotate(off, -3*Math.PI/4);
    return off;
  }


  public void addPushVel(com.melneria.metamorphabet.custom.CGPoint pushVel) {
    // Pushes accumulate here until stepVel damps them.
    _vel = com.melneria.metamorphabet.custom.Point2d.match(_vel, com.melneria.metamorphabet.custom.Point2d.add(_vel, pushVel));
  }
  /**
   * Call once per frame: velocity is damped to 80% before it is added, so a push of (10, 0) moves
   * the offset by 8, then 6.4 and so on, summing to 40.
   */
  public void stepVel() {
    _vel = com.melneria.metamorphabet.custom.Point2d.match(_vel, com.melneria.metamorphabet.custom.Point2d.scale(_vel, .8));
    _pushOffset = com.melneria.metamorphabet.custom.Point2d.match(_pushOffset, com.melneria.metamorphabet.custom.Point2d.add(_pushOffset, _vel));
    _roteVel *= .8;

    double scl = _iconShape.getScaleX();
    // Letter-group centre at icon scale; rotating it by the old and new _roteOffset shows how far
    // the spin carries that centre.
    com.melneria.metamorphabet.custom.CGPoint cPos = com.melneria.metamorphabet.custom.Point2d.scale(_letterGroupBounds.getCenter().toPoint(), scl);

    com.melneria.metamorphabet.custom.CGPoint rotePosCorrectionA = com.melneria.metamorphabet.custom.Point2d.rotate(cPos, _roteOffset);
    _roteOffset += _roteVel;
    // While expanding, spin is pulled back by sqrt(1 - expand progress): halved at progress .75
    // and zeroed at 1.
    if (isExpanding()) _roteOffset *= Math.sqrt(1 - getExpandProg());
    com.melneria.metamorphabet.custom.CGPoint rotePosCorrectionB = com.melneria.metamorphabet.custom.Point2d.rotate(cPos, _roteOffset);

    // Subtracting the centre's displacement from _pushOffset makes the letter turn about its own
    // centre instead of the icon origin.
    _pushOffset.x -= (rotePosCorrectionB.x - rotePosCorrectionA.x);
    _pushOffset.y -= (rotePosCorrectionB.y - rotePosCorrectionA.y);
  }
  public void addPushRote(double roteAccel) {
    // Spin gain scales with current push speed, so a tab at rest cannot be spun: speed 6 with
    // roteAccel .1 adds .2 to _roteVel.
    _roteVel += com.melneria.metamorphabet.custom.Point2d.getMag(_vel)/3*roteAccel;
  }

  public void arrange(double tabX, double tabY) {

    setOrientation(com.melneria.metamorphabet.custom.Point3d.getTempPoint(), com.melneria.metamorphabet.custom.Point3d.getTempPoint(), com.melneria.metamorphabet.custom.Point3d.getTempPoint(), com.melneria.metamorphabet.custom.Point3d.getTempPoint());
    // Halo z is 0, 0, 2 and then the maximum explode value across the four points.
    setHaloOffsets(com.melneria.metamorphabet.custom.Point3d.getTempPoint(0, 0, 0), com.melneria.metamorphabet.custom.Point3d.getTempPoint(0, 0, 0), com.melneria.metamorphabet.custom.Point3d.getTempPoint(0, 0, 2), com.melneria.metamorphabet.custom.Point3d.getTempPoint(0, 0, com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings.PAPER_TAB_MAX_EXPLODE));
    initTimers(15, 12, 40);

    setAlphas(1, 1, 1, 1);

    setRotations(0, 0, 0, 0);
  }

  public void arrangeWithInitPosAndScale(double tabX, double tabY, double scl) {
    // Resting scale is 1.25 times scl and the third point is 1.5 times that, while the last point
    // centres on the frame at scale 1; scl .8 gives 1 and 1.5.
    double defaultScale = scl*1.25;

    setOrientation(com.melneria.metamorphabet.custom.Point3d.getTempPoint(tabX, tabY, 0), com.melneria.metamorphabet.custom.Point3d.getTempPoint(tabX, tabY, defaultScale), com.melneria.metamorphabet.custom.Point3d.getTempPoint(tabX, tabY, defaultScale*1.5), com.melneria.metamorphabet.custom.Point3d.getTempPoint(com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds.width/2, com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds.height/2, 1));
    // The third halo z grows with scl (scl .8 gives 1.6); the last stays at the maximum explode
    // value.
    setHaloOffsets(com.melneria.metamorphabet.custom.Point3d.getTempPoint(0, 0, 0), com.melneria.metamorphabet.custom.Point3d.getTempPoint(0, 0, 0), com.melneria.metamorphabet.custom.Point3d.getTempPoint(0, 0, 2*scl), com.melneria.metamorphabet.custom.Point3d.getTempPoint(0, 0, com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings.PAPER_TAB_MAX_EXPLODE));
  }

}
