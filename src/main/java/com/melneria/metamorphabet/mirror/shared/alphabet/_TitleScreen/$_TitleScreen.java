/*
 * Title screen with animated title letters, an info icon and an info overlay reached through a
 * parental gate. initCustomScreen builds the icon, the info layer and then the title widget, which
 * metaStep needs in place. On each frame the info counter steps toward whether info is open, and
 * its progress blends the background, link, icon and shadow colors. The title then moves through
 * phases driven by named counters and flags: an intro of 90 steps, a blowaway of 30 steps after
 * the title is touched, and a zoom of 40 steps after the loose letter is touched. After the zoom
 * the nav callback receives "Title" and "A".
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.mirror.shared.alphabet.FrameModule;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.InfoLayer;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.ModalWindowManager;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.ParentalGate;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.title.LetterFieldTitle;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.title.TitleLetter;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterPose;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class $_TitleScreen extends FrameModule {

  public static boolean DO_LETTER_OUTLINES;

  private InfoLayer _infoLayer;
  private Palette _dialogPalette;
  private InfoIcon _infoIcon;
  private ProgCounter _infoIntroCounter;
  private int _infoHiglightColor;
  public boolean infoActive;

  private LetterFieldTitle _titleTossWidget;

  private TouchHandler _titleTouchHandler;

  private boolean _isStill;//flag that just means the intro animation is complete
  private double  _fadeMaxVal;

  private TitleLetter _looseLetter;
  private TouchHandler _looseLetterTouchHandler;
  /**
   * Key of the title letter that stays behind after the blowaway and acts as a link.
   */
  private static final String LOOSE_LETTER_KEY = "A_1";
  /**
   * Letter data key used for the zoom target pose and its color, and passed on to the nav
   * callback.
   */
  private static final String ZOOM_KEY = "A";

  /**
   * The initial vertical distance is used both by the title widget and to offset the zoom target
   * in getZoomObjPos.
   */
  private double  TITLE_INIT_DIST_Y;
  private double  TITLE_HOP_DIST_Y;
  private Invoker _navCallback;

  public $_TitleScreen() {
    if (getClass() == $_TitleScreen.class) {
      initialize$_TitleScreen();
    }
  }

  protected void initialize$_TitleScreen() {
    super.initializeFrameModule();
    Globals.trace("$_TitleScreen");

    DO_LETTER_OUTLINES = true;

    TITLE_INIT_DIST_Y = 9.25;
    // The hop distance is larger on phones: -105 against -82.5.
    TITLE_HOP_DIST_Y  = Globals.isPhoneOrPod ? -105 : -82.5;
  }

  public void initCustomScreen(Palette pal, String letterKey) {
    setPalette(pal);
    drawBg(getColor("bg"));
    addInfoIcon();
    addInfoLayer();
    addTitleTossWidget();
    _isStill = false;


    ModalWindowManager.setActive(true);
  }

  private void addInfoIcon() {
    _infoIcon = new InfoIcon(AlphabetSettings.INFO_ICON_SCALE, _palette.getColor("link"), new Invoker(this, "onIconTouch", false, 1));
    _infoHiglightColor = _palette.getColor("linkInfoHighlight");
    _infoIcon.setActive(true);
    addChild(_infoIcon);

    // The icon is placed by distance from the right edge; with a frame width of 1024 on a tablet
    // it lands at x 996, y 27.
    double offsetX = Globals.isPhoneOrPod ? 35 : 28;
    double iconY = Globals.isPhoneOrPod ? 33 : 27;
    _infoIcon.setX(FrameBounds.width - offsetX);
    _infoIcon.setY(iconY);

  }

  private void addInfoLayer() {
    Palette infoPal = getPalette("info");
    _infoLayer = new InfoLayer(infoPal);
    _infoLayer.setBgColor(getColor("bgInfo"));
    _infoLayer.initIntro(30);
    _infoLayer.setX(FrameBounds.width / 2);
    _infoLayer.setY(FrameBounds.height / 2);
    addChild(_infoLayer);

    _dialogPalette = infoPal.getPalette("dialog");
    // The gate palettes are set through static calls, so gate dialogs launched later use the info
    // palettes.
    ParentalGate.setPalettes(_dialogPalette, infoPal.getPalette("quiz"), getBgColor());
  }

  /**
   * Opens the gate only when info is closed and the layer is inactive. It closes info only after
   * the 60-step intro counter is complete, so a touch during the opening animation does nothing.
   */
  private void onIconTouch(TouchTracker touch) {
    if ( !infoActive && !_infoLayer.isActive() ) {
      Globals.fireSound("info.link.press");
      ParentalGate.launchWithCallback(new Invoker(this, "onLinkParentalGateResult", false, 1), false);
    }
    else if (infoActive && _infoIntroCounter.getIsComplete()) {
      infoActive = false;
      _fadeMaxVal = _infoIntroCounter.getProg();
      _infoLayer.close();
      Globals.fireSound("info.outro");
    }
  }

  /**
   * Closes without the counter check that onIconTouch applies.
   */
  public void forceCloseInfoLayer() {
    infoActive = false;
    _fadeMaxVal = _infoIntroCounter.getProg();
    _infoLayer.close();
    Globals.fireSound("info.outro");
  }

  // 1: gate passed, 0: cancelled, -1: gate failed
  private void onLinkParentalGateResult(int rslt) {
    // A passed gate opens the info layer and hides the menu icon.
    if (rslt == 1) {
      onInfoScreenActivate();
      hideMenuIcon();
    }
    else if (rslt == 0) {

    }
    else if (rslt == -1) {
      // A failed gate queues a dialog under the label key and plays a prompt sound.
      ModalWindowManager.queueSimpleDialog("lbl_parental_gate_fail", null, _dialogPalette, getBgColor());
      Globals.fireSound("ask.an.adult");
    }
  }

  private void onInfoScreenActivate() {
    infoActive = true;
    _infoLayer.open();
    Globals.fireSound("info.intro");
  }

  /**
   * Touching the title starts the blowaway. It also closes info and disables both the icon and the
   * title handler, so the touch only takes effect once.
   */
  private void onTitleTouch(TouchTracker touch) {
    _isStill = false;
    infoActive = false;
    _infoLayer.close();
    _infoIcon.setActive(false);
    raiseFlag("blowingAway");
    _titleTouchHandler.setActive(false);
    Globals.fireSound("title.outro");
    Globals.fireSound("portal.expand");
  }

  private void addTitleTossWidget() {
    _titleTossWidget = new LetterFieldTitle(DataManager.getPaletteForKey("Title.letters"), "Menu_titleInitStraight", "Menu_titleTogetherStraight", "Menu_titleBlowaway", AlphabetSettings.TITLE_SCALE, TITLE_INIT_DIST_Y, TITLE_HOP_DIST_Y);
    addChild(_titleTossWidget);
    _titleTossWidget.setShadowColor(getColor("letters.shadow"));
    _titleTossWidget.setX(FrameBounds.width / 2);
    _titleTossWidget.setY(FrameBounds.height / 2 );

    TouchInterface touchInt = new TouchInterface(new Invoker(this, "hitTestTitle", false, 3), TouchDepthHandler.displayDepth, _titleTossWidget);

    _titleTouchHandler = new TouchHandler(this, touchInt, new Invoker(this, "onTitleTouch", false, 1));
    _titleTouchHandler.setActive(true);

    // The letters are placed at intro progress 0 before the loose letter is looked up.
    _titleTossWidget.stepIntro(0);

    _looseLetter = _titleTossWidget.getLetter(LOOSE_LETTER_KEY);
    // getZoomObjPos reads the loose letter's spin center, so _looseLetter must be assigned before
    // this call.
    _looseLetter.setZoomPos(getZoomObjPos(), DataManager.getPaletteForKey(ZOOM_KEY).getColor("letter.face"));

    // This handler starts inactive and is enabled only when the outro counter completes in
    // stepTitle.
    _looseLetterTouchHandler = new TouchHandler(this, TouchInterface.fromDispObj(_looseLetter.getForm()), new Invoker(this, "onLetterLinkTouch", false, 1));

    _infoIntroCounter = new ProgCounter(60);
  }

  private boolean hitTestTitle(double tx, double ty) {
    return hitTestTitle(tx, ty, false);
  }

  /**
   * The test has three tiers. Before 75% of the intro, the widget's point test runs with the flag
   * true. While info is active, it runs with the flag false. Otherwise any point inside the
   * widget's screen bounds, extended 200 below, counts as a hit.
   */
  private boolean hitTestTitle(double tx, double ty, boolean shapeFlag) {
    boolean hitTestPoint;
    if (getCounterProg("intro") < 0.75) {
      hitTestPoint = _titleTossWidget.hitTestPoint(tx, ty, true);
    }
    else if (infoActive) {
      hitTestPoint = _titleTossWidget.hitTestPoint(tx, ty, false);
    }
    else {
      Bounds screenBnds = FrameBounds.getDisplayObjectBounds(_titleTossWidget);
      screenBnds.yMax += 200;
      hitTestPoint = screenBnds.coordsAreWithin(tx, ty);
    }
    return hitTestPoint;
  }

  private ObjPosData getZoomObjPos() {
    LetterPose defPos = DataManager.getMenuLetterDataForKey(ZOOM_KEY).getPose("menu");
    double initZoom = defPos.zoom;

    LetterPose endPose = DataManager.getLetterDataForKey(ZOOM_KEY).getPose("flat");
    double endZoom = endPose.zoom;

    // The scale is the ratio of the two zooms; a menu zoom of 0.5 and a flat zoom of 1.0 give 2,
    // so y becomes offY + spinCenter.y × 2 − 9.25.
    double finalScl = endZoom / initZoom;

    CGPoint spinCenter = _looseLetter.getSpinCenter();

    ObjPosData finalPos = new ObjPosData(endPose.offX, endPose.offY + spinCenter.y * finalScl - TITLE_INIT_DIST_Y);
    finalPos.scaleX = finalScl;
    finalPos.scaleY = finalScl;

    return finalPos;
  }

  public void setNavCallback(Invoker callback) {
    _navCallback = callback;
  }

  public void metaStep() {
    super.metaStep();
    // The counter steps up while info is active and down otherwise, and its progress drives every
    // blend below.
    _infoIntroCounter.step(infoActive ? 1 : -1);
    stepInfoLayer();
    stepTitle();
    stepMenuTab();
  }

  private void stepInfoLayer() {
    _infoIcon.step();
    _infoLayer.step();

    double introProg = _infoIntroCounter.getProg();
    // At progress 0.5 the background is halfway between bg and bgInfo, and the info layer gets the
    // same color.
    int newBgColr = ColorTools.blend(getColor("bg"), getColor("bgInfo"), introProg);
    drawBg(newBgColr);
    _infoLayer.setBgColor(newBgColr);

    int linkColr = ColorTools.blend(getColor("link"), getColor("linkInfo"), introProg);
    // The icon color blends twice: first from the link color to the info link color, then toward
    // the highlight. At progress 1 it is the highlight color alone.
    int infoIconColr = ColorTools.blend(linkColr, _infoHiglightColor, introProg);

    // The menu icon gets the link color only when no modal window is open, the title is not
    // blowing away, info is inactive and the max letter key is not "A"; otherwise it gets -1.
    if (ModalWindowManager.windowIsOpen()) {
      showMenuIcon(-1);
    }
    else {
      showMenuIcon(linkColr);
      if (checkFlag("blowingAway") || infoActive || Globals.stringsAreEqual(DataManager.getMaxLetterKey(), "A")) {
        showMenuIcon(-1);
      }
    }

    _infoIcon.updateColor(infoIconColr);

    _titleTossWidget.setShadowColor(ColorTools.blend(getColor("letters.shadow"), getColor("info.dropShadow"), introProg));
  }

  private void onLetterLinkTouch(TouchTracker touch) {
    // The flag is checked before it is raised, so the portal sound fires only on the first touch.
    if (!checkFlag("zoomingIn")) Globals.fireSound(AlphabetSettings.PORTAL_EXPLODE_SOUND);
    raiseFlag("zoomingIn");
    _infoIcon.setActive(false);
  }

  private void stepTitle() {
    if (!checkFlag("introSoundFired")) {
      Globals.fireSound("title.intro");
      raiseFlag("introSoundFired");
    }

    //title
    if ( !counterComplete("intro") && !counterComplete("outro")) {
      // When this step completes the intro, the voice line plays, "bumpLetters" is raised and the
      // screen counts as still.
      _titleTossWidget.stepIntro(stepCounter("intro", 90));

      if (counterComplete("intro")) {
        Globals.fireSound("voice.metamorphabet");
        raiseFlag("bumpLetters");
        _isStill = true;
      }
    }
    if (checkFlag("blowingAway")) {
      if (!counterComplete("outro")) {
        // The loose letter gets easeOut of the progress and scurve of twice the progress.
        double blowawayProg = stepCounter("outro", 30);
        _titleTossWidget.stepBlowaway(blowawayProg);
        _looseLetter.setBlowaway(Curves.easeOut(blowawayProg), Curves.scurve(blowawayProg * 2), 1);

        // The loose letter link turns on only once the outro has finished.
        if (counterComplete("outro")) _looseLetterTouchHandler.setActive(true);
      }
      else if (checkFlag("zoomingIn")) {
        // The completion check comes before the counter steps, so navigation happens on the
        // metaStep after the zoom reaches its end.
        if (counterComplete("letterZoom")) {
          _navCallback.addObj("Title");
          _navCallback.addObj(ZOOM_KEY);
          _navCallback.invokeAndClear();
        }
        double zoomProg = stepCounter("letterZoom", 40);
        _looseLetter.setZoom(Curves.easeOut(Curves.scurve(zoomProg)));
      }
    }
    // Runs on every frame, so the title follows the info counter both while it opens and while it
    // closes.
    _titleTossWidget.stepHopToInfo(_infoIntroCounter.getProg());
  }

  private void stepMenuTab() {}

  public boolean isIdle() {
    // Idle requires the intro to be finished, no modal window, info fully closed with its counter
    // at 0, no blowaway, and the icon's fade counter complete.
    return _isStill &&
           !ModalWindowManager.windowIsOpen() &&
           !infoActive &&
           _infoIntroCounter.currVal == 0 &&
           !checkFlag("blowingAway") &&
           _infoIcon.isComplete();
  }

}
