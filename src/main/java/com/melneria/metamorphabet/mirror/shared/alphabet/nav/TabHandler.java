/*
 * Manages a row of navigation tabs as a sprite, wiring each added tab's first and second clicks
 * back into this handler. A first click expands one tab and contracts the rest; a second click
 * explodes it, locks the other tabs and starts a transition. step drives everything per frame: it
 * reports a finished explosion through the completion callback, reveals inactive tabs one at a
 * time on a counter, steps the active tabs and feeds explosion progress to the transition hooks.
 * setCallbacks must be called before any tab is clicked or made persistent, because both invokers
 * are dereferenced without checks.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.nav;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetModuleManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs.NavTab;
import com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs.NavTabPaperLetter;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class TabHandler extends Sprite {

  protected CustomArray<NavTab> _tabs;
  protected NavTab _explodingTab;

  int _numTabs;

  public boolean _tabsActive;
  int _activeTabRevealIndex;
  protected ProgCounter _activeTabRevealCounter;

  Invoker _onTabTouchCallback;
  Invoker _onTabCompleteCallback;

  public TabHandler() {
    // Only an exact TabHandler initializes here, so a subclass can run its own setup and call
    // initializeTabHandler itself without it running twice.
    if (getClass() == TabHandler.class) {
      initializeTabHandler();
    }
  }

  protected void initializeTabHandler() {
    super.initializeSprite();
    _numTabs = 0;

    _tabs = new CustomArray<NavTab>();

    _activeTabRevealCounter = new ProgCounter(5.0);
  }

  public void addTab(NavTab newTab) {
    // The tab calls back into onTabFirstClick or onTabSecondClick by name, passing itself;
    // _numTabs and _tabs grow together here, which keeps the two counts equal.
    newTab.setCallbacks(new Invoker(this, "onTabFirstClick", false, 1), new Invoker(this, "onTabSecondClick", false, 1));

    _numTabs++;
    _tabs.push(newTab);
    addChild(newTab);
  }

  public final int PORTAL_TRANSITION = 0;
  public final int SLIDE_TRANSITION = 1;

  /**
   * getTransitionType always reports PORTAL_TRANSITION here; it is public and non-final, so a
   * subclass can override it.
   */
  public int getTransitionType() {
    return PORTAL_TRANSITION;
  }

  protected NavTab makeNewTab(int tabNum) {
    return new NavTab();
  }

  public NavTab getTab(int n) {
    return _tabs.get(n);
  }

  /* * * * * * * * * * * * * * * * * *
  CALLBACKS
  * * * * * * * * * * * * * * * * * */

  public void setCallbacks(Invoker onTabTouch, Invoker onTabComplete) {
    _onTabTouchCallback = onTabTouch;
    _onTabCompleteCallback = onTabComplete;
  }

  public void makePersistent(boolean val) {
    _onTabTouchCallback.preserve = val;
    _onTabCompleteCallback.preserve = val;
    int c = 0;
    int tabCount = _tabs.getLength();
    while (c < tabCount) {
      NavTab curTab = _tabs.get(c);
      curTab.makePersistent(val);
      c++;
    }
  }

  public void reset() {
    _explodingTab = null;
    int c = 0;
    int tabCount = _tabs.getLength();
    while (c < tabCount) {
      NavTab curTab = _tabs.get(c);
      curTab.reset();
      c++;
    }
    resetTransition();
  }

  /* * * * * * * * * * * * * * * * * *
  TOUCH
  * * * * * * * * * * * * * * * * * */

  public void onTabFirstClick(NavTab clickTab) {
    
    Globals.fireSound("portal.expand");
    // doSlow passes 0.333 and 2.0 to expand instead of 1.0 and 1.0; the clicked tab is moved to
    // the top child index so it draws over its neighbours.
    forceTabExpand(clickTab, false);
  }

  public void forceTabExpand(NavTab clickTab, boolean doSlow) {
    setChildIndex(clickTab, getNumChildren() - 1);
    clickTab.expand(doSlow ? 0.333 : 1.0, doSlow ? 2.0 : 1.0);
    int tabIndx = _tabs.indexOf(clickTab);
    // The touch callback receives the tab index followed by 0 for an expand; onTabSecondClick
    // sends 1 for an explode.
    _onTabTouchCallback.addInt(tabIndx);
    _onTabTouchCallback.addInt(0);
    _onTabTouchCallback.invokeAndClear();
    // contract the others
    int c = 0;
    int tabCount = _tabs.getLength();
    while (c < tabCount) {
      NavTab curTab = _tabs.get(c);
      if (curTab != clickTab) { curTab.setExpand(false); }
      c++;
    }
  }

  public void onTabSecondClick(NavTab clickTab) {
    // Only the first explosion is honoured; later second clicks are ignored until reset clears
    // _explodingTab.
    if (_explodingTab == null) {
      clickTab.explode();
      int tabIndx = _tabs.indexOf(clickTab);
      _onTabTouchCallback.addInt(tabIndx);
      _onTabTouchCallback.addInt(1);
      _onTabTouchCallback.invokeAndClear();
      if (Globals.stringsAreEqual(clickTab.getDestKey(), AlphabetModuleManager.MENU_KEY)) {
        // quieter on small phones
        Globals.fireSoundWithVol("portal.explode.menu", (Globals.isPhoneOrPod && Globals.iPadEquivalent <= 4) ? 0.333 : 1.0);
      } else {
        Globals.fireSound(AlphabetSettings.PORTAL_EXPLODE_SOUND);
      }
      _explodingTab = clickTab;
      setChildIndex(_explodingTab, getNumChildren() - 1);

      // disable touch on the other tabs
      int c = 0;
      int tabCount = _tabs.getLength();
      while (c < tabCount) {
        NavTab curTab = _tabs.get(c);
        if (curTab != _explodingTab) { curTab.setTouchActive(false); }
        c++;
      }

    }
  }

  /* * * * * * * * * * * * * * * * * *
  THINKING
  * * * * * * * * * * * * * * * * * */

  public void setTabSequenceActive() {
    _tabsActive = true;
  }

  public void setAllTabsActive() {
    _tabsActive = true;
    // Setting the counter to 1 and then calling activateNextTab once per tab reveals every tab at
    // once; afterwards the reveal index equals _numTabs, so step stops phasing in.
    _activeTabRevealIndex = 0;
    _activeTabRevealCounter.setProg(1);
    int c = 0;
    while (c < _numTabs) {
      activateNextTab();
      c++;
    }
  }

  protected NavTab activateNextTab() {
    NavTab tabObj = getTabInActivationSequence(_activeTabRevealIndex);
    tabObj.setActive(true);
    tabObj.makeVisible(true);
    // Restarting the counter after each reveal spaces the reveals out: with three tabs, step
    // reveals index 0, then 1, then 2, one each time the counter completes.
    _activeTabRevealCounter.reset();
    _activeTabRevealIndex++;
    return tabObj;
  }

  protected NavTab getTabInActivationSequence(int indx) {
    return _tabs.get(indx);
  }

  public boolean allTabsAreActive() {
    return _activeTabRevealIndex == _tabs.getLength();
  }

  public boolean allTabsAreCompletelyPhasedIn() {
    // Reads the last tab, so at least one tab must have been added.
    NavTab lastTab = _tabs.get(_numTabs - 1);
    return lastTab.getActiveProg() == 1;
  }

  public void step() {
    // trigger explosion completion
    if (_explodingTab != null) {
      if (_explodingTab.explodeComplete()) {
        // flag telling the parent whether the destination should be exploded right away
        boolean doExplodeOnHit = _explodingTab.postExplodeTouchAtFrac > 0.75;
        _onTabCompleteCallback.addObj(_explodingTab.getDestKey());
        _onTabCompleteCallback.addBool(doExplodeOnHit);
        _onTabCompleteCallback.invokeAndClear();
      }
    }
    // phase in tabs
    if (_tabsActive && _activeTabRevealIndex < _numTabs) {
      _activeTabRevealCounter.step();
      if (_activeTabRevealCounter.getIsComplete()) {
        activateNextTab();
      }
    }
    // step tabs
    int c = 0;
    int tabCount = _tabs.getLength();
    while (c < tabCount) {
      NavTab curTab = _tabs.get(c);
      if (curTab.isActive()) { curTab.stepAndRender(); }
      c++;
    }
    // Transition progress is passed on only while a tab is exploding, because getTransitionProg
    // dereferences _explodingTab.
    if (inTransition()) { setTransition(getTransitionProg()); }
  }

  /**
   * Empty hooks in this class: step calls setTransition each frame during an explosion, and reset
   * calls resetTransition.
   */
  protected void setTransition(double transitionProg) {
  }

  protected void resetTransition() {
  }

  public boolean inTransition() { // refers only to whether or not animation is leaving module view, not if phase-in/out of modules is occuring
    return _explodingTab != null;
  }

  public double getTransitionProg() {
    return _explodingTab.easeExplodeProg(_explodingTab.getExplodeProg());
  }

  /* * * * * * * * * * * * * * * * * *
  ACCESS
  * * * * * * * * * * * * * * * * * */

  public void setTabVisible(int indx, boolean val) {
    NavTab curTab = _tabs.get(indx);
    curTab.makeVisible(val);
  }

  public void configTab(NavTabPaperLetter tab, String key) {
    // Uses only the passed tab; -1 is forwarded as given.
    tab.configWithKey(key, -1);
  }
  public void configTabFromLetterIndex(int indx, String key) {
    NavTab curTab = _tabs.get(indx);
    curTab.setCallbackKey(key);
  }

  public void setTabActive(int indx, boolean val) {
    NavTab curTab = _tabs.get(indx);
    curTab.setActive(val);
  }

}
