/*
 * Builds a paper tab that shows a letter: a ragged outline as the icon, and the letter shape as
 * the inner form, each with a black shadow copy. configWithKey looks up the letter data, palettes
 * and poses for a key and passes them to config, which stores colours, fills the pose offset tween
 * and draws the forms. arrange sets four orientation keyframes that end at the frame centre.
 * During updates, updateShape samples the pose tween with the active, expand and explode progress
 * values and applies it on top of the parent's position and scale. getIconColor shifts from the
 * icon colour toward the background as the tab expands.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetModuleManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterData;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterPose;
import com.melneria.metamorphabet.mirror.shared.alphabet.nav.NavElementTween;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class NavTabPaperLetter extends NavTabPaper {


	protected int _innerFormColor;
	protected BezierGroup _letterGroup;

	protected Bounds _letterGroupBounds;
	/**
	 * Pose offset keyframes; config fills them, and updateShape samples them with the three
	 * progress values.
	 */
	NavElementTween _poseOffsetTween;
  public  NavTabPaperLetter () {
    if (getClass() == NavTabPaperLetter.class) {
      initializeNavTabPaperLetter();
    }
  }

  protected void initializeNavTabPaperLetter () {
    super.initializeNavTabPaper();
		_poseOffsetTween = new NavElementTween();
  }

	public void config(LetterData menuLetterData, int iconColor, int bgColr, int haloColr, int letterColr, Point3d initOffsetAndScale, Point3d endOffsetAndScale) {
		BezierGroup letterGroup = getBezierGroupFromLetterData(menuLetterData);
		_iconColor = iconColor;
		_bgColor = bgColr;
		_innerFormColor = letterColr;
		_letterGroup = letterGroup;
		_letterGroupBounds = letterGroup.getBounds();
		// Only the fourth keyframe differs, so the offset stays at the menu pose until the final
		// stage moves it toward the target pose.
		_poseOffsetTween.setOffsets(initOffsetAndScale, initOffsetAndScale, initOffsetAndScale, endOffsetAndScale);
		setHaloColor(haloColr);
		drawForms(menuLetterData.getDisplayData("ragged").bezierGroup, letterGroup);
	}

	/**
	 * Each group is drawn twice, white into the form and black into its shadow; the stored colours
	 * are not used here.
	 */
	protected void drawForms (BezierGroup iconGroup, BezierGroup letterGroup) {
  	iconGroup.drawWithPointDistro(_iconShape.graphics, 0xFFFFFF);
    iconGroup.drawWithPointDistro(_iconShadow.graphics, 0x000000);
		letterGroup.drawWithPointDistro(_innerForm.graphics, 0xFFFFFF);
		letterGroup.drawWithPointDistro(_innerFormShadow.graphics, 0x000000);
	}

	public void reset () {
		// Only the icon graphics are cleared here, so config must be called again before the icon
		// shows.
		_iconShape.graphics.clear();
  	super.reset();
	}


	public void configWithKey (String key, int bgColr) {
		super.setCallbackKey(key);
		LetterData menuLetterData = DataManager.getMenuLetterDataForKey(key);
		Palette nextLetterPalette = DataManager.getPaletteForKey(key);
		String currKey = AlphabetModuleManager.getCurrModuleKey();
		Palette currPalette = DataManager.getPaletteForKey(currKey);
		LetterPose menuPose = menuLetterData.getPose("menu");

		// Start pose is the letter's own "menu" pose; end pose is the key's "flat" pose, and their
		// zooms become the start and end scales.
		LetterPose nextLetterPose = DataManager.getPoseForKey("flat", key);;
		double initMenuScale = menuPose.zoom;
		double endMenuScale = nextLetterPose.zoom;
		int iconColor = getIconPaletteColor(currPalette, key);
		// A bgColr of -1 means use the current palette's "bg"; the halo takes the next letter's
		// background, and the inner form takes the next letter's "face".
		config(menuLetterData, iconColor, bgColr == -1 ? currPalette.getColor("bg") : bgColr, nextLetterPalette.getColor("bg"), nextLetterPalette.getPalette("letter").getColor("face"), Point3d.getTempPoint(menuPose.offX, menuPose.offY, initMenuScale), Point3d.getTempPoint(nextLetterPose.offX, nextLetterPose.offY, endMenuScale));
		
  }

	/**
	 * Subclasses can override this hook; here it returns the current palette's "link" colour.
	 */
	protected int getIconPaletteColor (Palette currPalette, String key) {
		return currPalette.getColor("link");
	}

	public int getIconColor () {  // interpolate between _iconColor and _bgColor
		// Squaring the expand progress slows the start: progress 0.5 gives a blend weight of 0.25,
		// and 0.9 gives 0.81.
		return ColorTools.blend(_iconColor, _bgColor, Math.pow(_expandCounter.getProg(), 2));
	}

	protected BezierGroup getBezierGroupFromLetterData (LetterData menuLetterData) {
		return menuLetterData.getDisplayData().bezierGroup;
	}


	public void arrange(double tabX, double tabY) {
		// Keyframe scales are 0, 1.25, 1.875 and 1.0, and the last keyframe sits at the frame
		// centre.
		double defaultScale = 1.25;
		setOrientation(
      Point3d.getTempPoint(tabX, tabY, 0),
      Point3d.getTempPoint(tabX, tabY, defaultScale),
			Point3d.getTempPoint(tabX, tabY, defaultScale * 1.5),
			Point3d.getTempPoint(FrameBounds.width / 2.0, FrameBounds.height / 2.0, 1.0)
		);
		setHaloOffsets(
			Point3d.getTempPoint(0.0, 0.0, 0.0),
			Point3d.getTempPoint(0.0, 0.0, 0.0),
			Point3d.getTempPoint(0.0, 0.0, 2.0),
			Point3d.getTempPoint(0.0, 0.0, AlphabetSettings.PAPER_TAB_MAX_EXPLODE)
		);
		initTimers(10, 12.0, 40.0);
		
		setAlphas(1.0, 1.0, 1.0, 1.0);
		// Adds a random tilt on the second keyframe from Globals.randomRange with π × 0.015625,
		// about 0.049 radians, so tabs differ slightly.
		setRotations(0, Globals.randomRange(Math.PI * 0.01562500), 0.0, 0.0);
	}



	protected void updateInnerForms() {
		super.updateInnerForms();

	}

  protected void updateIcon(Point3d pos, double alphaVal, double roteVal) {
    super.updateIcon (pos, alphaVal, roteVal);

  }

	protected void updateShape(Shape shape, Point3d pos, double alphaVal, double roteVal) {
	  super.updateShape (shape, pos, alphaVal, roteVal);

		double activeProg = easeActiveProg(getActiveProg());
    // Zero progress maps straight to 0 instead of going through the easing function, while active
    // progress is always eased.
    double expandProg = getExpandProg() == 0 ? 0.0 : easeExpandProg(getExpandProg());
		double explodeEase = getExplodeProg() == 0 ? 0.0 : easeExplodeProg(getExplodeProg());
		Point3d poseOffset = _poseOffsetTween.getPosAtProg(activeProg, expandProg, explodeEase);
		// Scale is multiplied by the pose zoom after the parent has set it, so the call order
		// matters.
		shape.setScaleX(shape.getScaleX() * poseOffset.z);
		shape.setScaleY(shape.getScaleY() * poseOffset.z);
		// The offset is multiplied by pos.z, so it grows with the keyframe scale; an offset of 10
		// at scale 1.25 moves the shape 12.5.
		shape.setX(shape.getX() + poseOffset.x * pos.z);
		shape.setY(shape.getY() + poseOffset.y * pos.z);
	}


}
