/*
 * Menu screen that shows a letter navigation menu with a title tab drawn over it. initCustomScreen
 * must run before setNavCallbacks and metaStep, because both use the menu and tab it creates. On
 * each frame metaStep steps the menu, collapses the title tab once any letter tab inflates, and
 * activates the tab after a short pause once all letter tabs are active. The first click on the
 * title tab expands it and the second explodes it. When the explosion finishes, the link callback
 * receives the menu and title keys.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._MenuScreen;

import com.melneria.metamorphabet.custom.DelayedEvent;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.mirror.shared.alphabet.FrameModule;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetModuleManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.nav.LetterMenu;
import com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs.NavTab;
import com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs.NavTabPaperBezierCornerForMenuScreen;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchManager;

public class $_MenuScreen extends FrameModule {

  LetterMenu _letterNav;
  private NavTabPaperBezierCornerForMenuScreen _titleTab;
  private boolean _firstTouchHasHappened;
  private Invoker _onTabTouchCallback;
  private Invoker _onLinkPress;

  public $_MenuScreen() {
    if (getClass() == $_MenuScreen.class) {
      initialize$_MenuScreen();
    }
  }

  protected void initialize$_MenuScreen() {
    super.initializeFrameModule();
  }

  public void initCustomScreen(Palette pal, String letterKey) {
    setPalette(pal);
    drawBg(getColor("bg"));
    _letterNav = new LetterMenu(letterKey, getColor("bg"), getColor("highlight"), AlphabetSettings.MENU_SCALE);
    // The letter tab sequence is switched off through a DelayedEvent with a delay of 10, not
    // immediately.
    new DelayedEvent(new Invoker(_letterNav, "setTabSequenceActive", false, 0), 10);

    Palette titleScreenPal = DataManager.getPaletteForKey("Title");

    // The tab's colors come from the Title palette, while its icon color comes from this screen's
    // palette.
    _titleTab = new NavTabPaperBezierCornerForMenuScreen(DataManager.getWeightedBezierGroup("title_icon_neat"), DataManager.getWeightedBezierGroup("title_icon_ragged"), AlphabetSettings.TITLE_ICON_SCALE, titleScreenPal.getColor("bg"), titleScreenPal.getColor("menuIcon"));
    _titleTab.arrangeDefault();
    _titleTab.setIconColor(Globals.isPhoneOrPod ? _palette.getColor("homeLink") : _palette.getColor("link"));
    _titleTab.setCallbacks(new Invoker(this, "onTitleTabFirstClick", false, 1), new Invoker(this, "onTitleTabSecondClick", false, 1));

    addChild(_titleTab);

    addChild(_letterNav);
  }

  public boolean isIdle() {
    return !_firstTouchHasHappened && _letterNav.allTabsAreCompletelyPhasedIn();
  }

  private void onTitleTabFirstClick(NavTab tab) {
    Globals.fireSound("portal.expand");
    tab.expand();
    _letterNav.deflateAllTabs();
    // Removing the tab and adding it again appends it as the last child, so the expanded tab is
    // drawn over the letter menu.
    removeChild(_titleTab);
    addChild(_titleTab);
  }

  private void onTitleTabSecondClick(NavTab tab) {
    // On phones whose iPadEquivalent is 4 or less, the explosion plays at volume 0.333; otherwise
    // at 1.
    Globals.fireSoundWithVol("portal.explode.menu", (Globals.isPhoneOrPod && Globals.iPadEquivalent <= 4) ? 0.333 : 1);
    tab.explode();
  }

  public void setNavCallbacks(Invoker onTabTouchCallback, Invoker tabCompleteCallback, Invoker onTitleLinkPress) {
    _onTabTouchCallback = onTabTouchCallback;
    _letterNav.setCallbacks(new Invoker(this, "onTabFirstTouch", false, 2), tabCompleteCallback);
    _onLinkPress = onTitleLinkPress;
  }

  /**
   * Forwards the tab index and touch count to the outer callback, then reinserts the title tab at
   * child index 1 instead of appending it.
   */
  private void onTabFirstTouch(int tabIndex, int touchCount) {
    _onTabTouchCallback.addInt(tabIndex);
    _onTabTouchCallback.addInt(touchCount);
    _onTabTouchCallback.invokeAndClear();

    removeChild(_titleTab);
    addChildAt(_titleTab, 1);
  }

  public void metaStep() {
    // Latches on the first frame that has any touch, after which isIdle always returns false for
    // this screen.
    if (!_firstTouchHasHappened && TouchManager.getTouches().getLength() > 0) _firstTouchHasHappened = true;

    _letterNav.step();
    if (_letterNav.anyTabInflated()) _titleTab.setExpand(false);
    if (_letterNav.allTabsAreActive()) {
      // This runs only while all letter tabs are active, so the "menuPause" counter of 10 decides
      // when the title tab becomes visible and touchable.
      if (stepCounterToComplete("menuPause", 10)) {
        _titleTab.makeVisible(true);
        _titleTab.setActive(true);
      }
    }
    else {
      // The rolling sound plays on each frame in which not all letter tabs are active yet.
      Globals.rollingSound("menu.appear.rolling", 1);
    }
    // The explosion is checked on each frame, and on completion the callback receives the menu key
    // and then the title key.
    if (_titleTab.explodeComplete()) {
      _onLinkPress.addObj(AlphabetModuleManager.MENU_KEY);
      _onLinkPress.addObj(AlphabetModuleManager.TITLE_KEY);
      _onLinkPress.invokeAndClear();
    }
    _titleTab.stepAndRender();
  }

}
