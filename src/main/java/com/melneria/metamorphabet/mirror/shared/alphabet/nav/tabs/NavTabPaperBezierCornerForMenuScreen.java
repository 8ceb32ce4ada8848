/*
 * Builds a paper corner tab that carries its own icon shape and whose inner form shrinks as the
 * tab explodes. Initialization stores and rescales the icon's bezier group and then hands the main
 * group to the base corner tab. buildIcon turns that stored group into the icon shape, and
 * updateInnerForms scales the inner form and its shadow on top of what the parent computed.
 * arrangeDefault lays out four keyframes scaled by the title icon scale and renders once; the
 * title and info screen tabs subclass this and replace only that layout.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;

public class NavTabPaperBezierCornerForMenuScreen extends NavTabPaperBezierCorner{


	/**
	 * Icon outline, set during initialization and read by buildIcon.
	 */
	private BezierGroup _iconBezierForm;


  public NavTabPaperBezierCornerForMenuScreen () {}

  /**
   * Initializes only for this exact class; subclasses chain through their own initialize methods
   * instead.
   */
  public  NavTabPaperBezierCornerForMenuScreen (BezierGroup bezGroup, BezierGroup bezGroupIcon, double iconScl, int haloColor, int innerColr) {
    if (getClass() == NavTabPaperBezierCornerForMenuScreen.class) {
      initializeNavTabPaperBezierCornerForMenuScreen( bezGroup, bezGroupIcon, iconScl, haloColor, innerColr );
    }
  }

  protected void initializeNavTabPaperBezierCornerForMenuScreen (BezierGroup bezGroup, BezierGroup bezGroupIcon, double iconScl, int haloColor, int innerColr) {
		// Assigned before the parent initialization runs, so buildIcon finds it set if that
		// initialization calls it; a null icon group throws at scalePoints.
		_iconBezierForm = bezGroupIcon;
		_iconBezierForm.scalePoints(iconScl);
    super.initializeNavTabPaperBezierCorner( bezGroup, iconScl, haloColor, innerColr );
  }

  protected void updateIcon(Point3d pos, double alphaVal, double roteVal) {
    super.updateIcon (pos, alphaVal, roteVal);
	}


  public void reset () {
    super.reset();
  }


	protected Shape buildIcon(int colr) {
		return makeFormFromBezierGroup(_iconBezierForm, colr);
	}

	protected void updateInnerForms () {
		super.updateInnerForms();
		// The factor blends from 1 toward -1 as eased explode progress grows and goes through
		// zeroToOne; it multiplies the scale the parent just set, so it must follow
		// super.updateInnerForms().
		double scl = Globals.zeroToOne(Globals.blendFloats(1.0, -1.0, easeExplodeProg(getExplodeProg())));
		_innerForm.setScaleX(_innerForm.getScaleX() * scl);
    _innerForm.setScaleY(_innerForm.getScaleY() * scl);
    // The shadow gets the same factor so it stays matched to the form.
    _innerFormShadow.setScaleX(_innerFormShadow.getScaleX() * scl);
    _innerFormShadow.setScaleY(_innerFormShadow.getScaleY() * scl);
	}


  public void arrangeDefault() {
		double scl = AlphabetSettings.TITLE_ICON_SCALE;
		double screenW = FrameBounds.width;
		double screenH = FrameBounds.height;
		// With a scale of 1 these are 212, 282 and 147, so the first two halo offsets are -65 on
		// each axis and the third is -135.
		double offset = 212 * scl;
		double offsetB = 282 * scl;
		double tabOffset = 147 * scl;
    setOrientation(
      Point3d.getTempPoint(offset, offset, 0),
      Point3d.getTempPoint(offset, offset, 0.9),
			Point3d.getTempPoint(offsetB, offsetB, 1.3),
			Point3d.getTempPoint(offsetB, offsetB, 1.3)
    );
		setHaloOffsets(
			Point3d.getTempPoint(-offset + tabOffset, -offset + tabOffset, 0),
			Point3d.getTempPoint(-offset + tabOffset, -offset + tabOffset, 0),
			Point3d.getTempPoint(-offsetB + tabOffset, -offsetB + tabOffset, 10.5 * scl),
      Point3d.getTempPoint(screenW / 2 - offsetB, screenH / 2 - offsetB, AlphabetSettings.PAPER_TAB_MAX_EXPLODE)
			);
 		setAlphas(1.0, 1.0, 1.0, 0.0);
    initTimers(15.0, 12.0, 40.0);
		render(0, 0, 0);

  }


}
