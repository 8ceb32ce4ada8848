/*
 * Builds a paper corner tab that reuses the menu-screen tab's icon and inner-form handling and
 * changes only its layout. arrangeDefault derives four orientation keyframes from fixed pixel
 * values, with the corner offset subtracted on x and added on y, sets halo offsets, alphas and
 * timers, then renders once.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs;

import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;

public class NavTabPaperBezierCornerForTitleScreen extends NavTabPaperBezierCornerForMenuScreen{


  public NavTabPaperBezierCornerForTitleScreen () {}

  public  NavTabPaperBezierCornerForTitleScreen (BezierGroup bezGroup, BezierGroup bezGroupIcon, double iconScl, int haloColor, int innerColr) {
    // Initializes only for this exact class; subclasses chain through their own initialize methods
    // instead.
    if (getClass() == NavTabPaperBezierCornerForTitleScreen.class) {
      initializeNavTabPaperBezierCornerForTitleScreen( bezGroup, bezGroupIcon, iconScl, haloColor, innerColr );
    }
  }

  protected void initializeNavTabPaperBezierCornerForTitleScreen (BezierGroup bezGroup, BezierGroup bezGroupIcon, double iconScl, int haloColor, int innerColr) {
    super.initializeNavTabPaperBezierCornerForMenuScreen( bezGroup, bezGroupIcon, iconScl, haloColor, innerColr );
  }

  public void arrangeDefault () {
    double screenW = FrameBounds.width;
    double screenH = FrameBounds.height;
    double tabX; double tabY; double defaultScale; double offsetFromCornerX; double offsetFromCornerY; double adjX; double adjY;
    double finalX; double finalY;
    tabX = 995.0; tabY = 30.0; defaultScale = 1.5; offsetFromCornerX = 17.0; offsetFromCornerY = 25.0; adjX = 2.0; adjY = 3.0;
    // Worked values: finalX = 995 − 17 = 978 and finalY = 30 + 25 = 55, giving keyframes (997, 33,
    // 1.0), (997, 33, 0.825), (978, 55, 1.5) and (978, 55, 1.0).
    finalX = tabX - offsetFromCornerX; finalY = tabY + offsetFromCornerY;
    setOrientation(
      Point3d.getTempPoint(tabX + adjX, tabY + adjY, 1.0),
      Point3d.getTempPoint(tabX + adjX, tabY + adjY, defaultScale * 0.55),
      Point3d.getTempPoint(tabX - offsetFromCornerX, tabY + offsetFromCornerY, defaultScale),
      Point3d.getTempPoint(finalX, finalY, 1.0)
    );
    setHaloOffsets(
			Point3d.getTempPoint(0.0, 0.0, 0.0),
      Point3d.getTempPoint(0.0, 0.0, 0.0),
      Point3d.getTempPoint(0.0, 0.0, 1.6),
			Point3d.getTempPoint(screenW / 2.0 - finalX, screenH / 2.0 - finalY, AlphabetSettings.PAPER_TAB_MAX_EXPLODE)
    );
		setAlphas(0.0, 1.0, 1.0, 0.0);
		// The first timer is 30 rather than 15 as in the other corner tabs.
		initTimers(30.0, 12.0, 40.0);
    render(0.0, 0.0, 0.0);

  }
}
