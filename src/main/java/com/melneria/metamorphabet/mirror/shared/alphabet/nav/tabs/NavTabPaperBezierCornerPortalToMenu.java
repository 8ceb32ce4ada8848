/*
 * Builds a corner tab whose icon fades in and out and which ignores touches while hidden.
 * setIconVisible sets the target, and each step moves a progress counter toward it. Whenever the
 * progress changes, every base alpha is multiplied by it and a redraw is forced. Hit testing
 * always uses the non-shape test.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs;

import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class NavTabPaperBezierCornerPortalToMenu extends NavTabPaperBezierCorner{


  /**
   * Fade progress, from 0 when hidden to 1 when shown; it starts at 1 so the icon is visible at
   * first.
   */
  private ProgCounter _iconFadeCounter;
  /**
   * Target visibility; it gates touches directly, so a tab that is still fading in already accepts
   * them.
   */
  private boolean _iconVisible;


  public NavTabPaperBezierCornerPortalToMenu () {}

  public  NavTabPaperBezierCornerPortalToMenu (BezierGroup bezGroup, double iconScl, int haloColor, int innerColr) {
    if (getClass() == NavTabPaperBezierCornerPortalToMenu.class) {
      initializeNavTabPaperBezierCornerPortalToMenu( bezGroup, iconScl, haloColor, innerColr );
    }
  }

  protected void initializeNavTabPaperBezierCornerPortalToMenu (BezierGroup bezGroup, double iconScl, int haloColor, int innerColr) {
    super.initializeNavTabPaperBezierCorner( bezGroup, iconScl, haloColor, innerColr );
    _iconVisible = true;
    _iconFadeCounter = new ProgCounter(30.0);
    _iconFadeCounter.setProg(1.0);
  }


	public boolean hitTestPoint (double tx, double ty) {
		return hitTestPoint(tx, ty, false);
	}
		
	public boolean hitTestPoint (double tx, double ty, boolean shapeFlag) {
		// Whatever shapeFlag the caller passes, the parent always receives false.
		return super.hitTestPoint(tx, ty, false);
	}

  public void setIconColor (int colr) {
    super.setIconColor(colr);
    _forceUpdateFlag = true;
  }



  protected void step () {
    super.step();
		// Only a change in progress reapplies alphas and forces an update, so a finished fade
		// costs nothing per step.
		double lastIconAlpha = _iconFadeCounter.getProg();
		_iconFadeCounter.booStep(_iconVisible);
    if (_iconFadeCounter.getProg() != lastIconAlpha) {
      setIconAlpha(_iconFadeCounter.getProg());
      _forceUpdateFlag = true;
    }
	}


  public void onTouch (TouchTracker touchObj) {
    if (_iconVisible) {
      super.onTouch(touchObj);
    }
  }


  public void setIconAlpha (double alph) {
    // Scales the stored base alphas rather than the current ones, so repeated calls don't
    // compound; at 0.5 a base of (1, 1, 1, 0) becomes (0.5, 0.5, 0.5, 0).
    FloatArray alphArr = _baseAlphas;
    setAlphas(
      alphArr.get(0) * alph,
      alphArr.get(1) * alph,
      alphArr.get(2) * alph,
      alphArr.get(3) * alph
    );
  }

  public void setIconVisible (boolean visible) { _iconVisible = visible; }
  public void reset () {
    // Only the target is reset, not the counter, so a hidden icon fades back in over later steps.
    _iconVisible = true;
    super.reset();
  }

}
