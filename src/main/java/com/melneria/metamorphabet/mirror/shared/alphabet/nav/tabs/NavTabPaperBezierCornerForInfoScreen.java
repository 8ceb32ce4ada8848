/*
 * Builds a paper corner tab that reuses the menu-screen tab's icon and inner-form handling and
 * changes only its layout. arrangeDefault derives four orientation keyframes and four halo offsets
 * from fixed pixel values near the frame origin, sets alphas and timers, then renders once so the
 * first pose shows at once.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs;

import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;

public class NavTabPaperBezierCornerForInfoScreen extends NavTabPaperBezierCornerForMenuScreen{


  public NavTabPaperBezierCornerForInfoScreen () {}

  /**
   * The body runs only when this exact class is built; a subclass calls its own initialize method,
   * which chains through this one, so initialization happens once per instance.
   */
  public  NavTabPaperBezierCornerForInfoScreen (BezierGroup bezGroup, BezierGroup bezGroupIcon, double iconScl, int haloColor, int innerColr) {
    if (getClass() == NavTabPaperBezierCornerForInfoScreen.class) {
      initializeNavTabPaperBezierCornerForInfoScreen( bezGroup, bezGroupIcon, iconScl, haloColor, innerColr );
    }
  }

  protected void initializeNavTabPaperBezierCornerForInfoScreen (BezierGroup bezGroup, BezierGroup bezGroupIcon, double iconScl, int haloColor, int innerColr) {
    super.initializeNavTabPaperBezierCornerForMenuScreen( bezGroup, bezGroupIcon, iconScl, haloColor, innerColr );
  }

  public void arrangeDefault () {
		double screenW;
		double screenH;
    screenW = FrameBounds.width;
    screenH = FrameBounds.height;
    double tabX; double tabY; double defaultScale; double offsetFromCornerX; double offsetFromCornerY; double adjX; double adjY;
		double finalX; double finalY;
    // Worked values: finalX = finalY = 36 + 15 = 51, giving keyframes (38, 39, 0), (38, 39,
    // 0.825), (51, 51, 1.5) and (51, 51, 1.0).
    tabX = 36.0; tabY = 36.0; defaultScale = 1.5; offsetFromCornerX = 15.0; offsetFromCornerY = 15.0; adjX = 2.0; adjY = 3.0;
    finalX = tabX + offsetFromCornerX; finalY = tabY + offsetFromCornerY;
    setOrientation(
      Point3d.getTempPoint(tabX + adjX, tabY + adjY, 0.0),
      Point3d.getTempPoint(tabX + adjX, tabY + adjY, defaultScale * 0.55),
      Point3d.getTempPoint(tabX + offsetFromCornerX, tabY + offsetFromCornerY, defaultScale),
      Point3d.getTempPoint(finalX, finalY, 1.0)
    );
    // The last halo x and y are the distance from the final point to the frame centre; a 1024 by
    // 768 frame gives 461 and 333.
    setHaloOffsets(
			Point3d.getTempPoint(0.0, 0.0, 0.0),
      Point3d.getTempPoint(0.0, 0.0, 0.0),
      Point3d.getTempPoint(0.0, 0.0, 1.6),
			Point3d.getTempPoint(screenW / 2.0 - finalX, screenH / 2.0 - finalY, AlphabetSettings.PAPER_TAB_MAX_EXPLODE)
    );
		setAlphas(1.0, 1.0, 1.0, 0.0);
		initTimers(15.0, 12.0, 40.0);
    render(0, 0, 0);

  }
}
