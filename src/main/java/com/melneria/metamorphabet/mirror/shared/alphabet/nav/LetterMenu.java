/*
 * Builds the letter menu: one paper-letter tab per module key up to maxKey, laid out in up to four
 * centred rows. Tabs are released one at a time in the order they were added. Each step pulses the
 * icon color of the last unlocked letter, lets expanding tabs push nearby tabs away, then advances
 * every active tab's velocity. Every tab must be a NavTabPaperLetterMenu, because step and
 * pushFromPoint cast to it.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.nav;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetModuleManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs.NavTab;
import com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs.NavTabPaperLetter;
import com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs.NavTabPaperLetterMenu;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class LetterMenu extends TabHandler {

	/**
	 * Extra gap after each letter, indexed by the letter's place in the whole sequence rather than
	 * in its row.
	 */
	final double[] letterPostSpacing = new double[] {0,0,0,0,0,0,5,-15,-30,0,0,0,10,7,-5,0,0,0,-10,0,8,33,23,3,3,0};

	private static final double pushThresh = 250;
	private static final double pushMod = 2;

	private CustomArray<NavTab> _releaseSequence;


	int _fadeColor;
	private int _baseIconColor, _highlightColor;
	
	private NavTabPaperLetter _finalTab;
	private ProgCounter _finalTabGlowPulseCounter, _finalTabGlowPulsePauseCounter;
	private boolean _initPulseComplete;

	public LetterMenu() {}
	
	public LetterMenu(String maxKey, int bgColor, int highlightColr, double scl) {
		if (getClass() == LetterMenu.class) {
			initializeLetterMenu(maxKey, bgColor, highlightColr, scl);
		}
	}
	
	protected void initializeLetterMenu(String maxKey, int bgColor, int highlightColr, double scl) {
		super.initializeTabHandler();
		_fadeColor = bgColor;
		String currKey = AlphabetModuleManager.getCurrModuleKey();
		Palette currPalette = DataManager.getPaletteForKey(currKey);
		_baseIconColor = currPalette.getColor("link");
		_highlightColor = highlightColr;


		CustomArray<CustomArray<NavTabPaperLetter>> _letterRows = new CustomArray<CustomArray<NavTabPaperLetter>>();
		double colSpacing = AlphabetSettings.MENU_COL_SPACING * scl;
		double rowSpacing = AlphabetSettings.MENU_ROW_SPACING * scl;

		int i = 0;
		int row = 0;
		int col = 0;

		CustomArray<String> moduleKeys = AlphabetModuleManager.getSequenceModuleKeys();
		int maxIndex = moduleKeys.indexOf(maxKey);
		// letter counts after which a new row starts, chosen per number of letters shown
		int breakA = 6;
		int breakB = 13;
		int breakC = 20;
		if (maxIndex == 6) {
			breakA = 4;
		} else if (maxIndex == 7) {
			breakA = 4;
		} else if (maxIndex == 8) {
			breakA = 4;
		} else if (maxIndex == 9) {
			breakA = 5;
		} else if (maxIndex == 10) {
			breakA = 5;
		} else if (maxIndex == 13) {
			breakA = 4;
			breakB = 9;
		} else if (maxIndex == 14) {
			breakA = 5;
			breakB = 10;
		} else if (maxIndex == 15) {
			breakA = 5;
			breakB = 11;
		} else if (maxIndex == 16) {
			breakA = 6;
			breakB = 12;
		} else if (maxIndex == 17) {
			breakA = 6;
			breakB = 12;
		} else if (maxIndex == 20) {
			breakA = 5;
			breakB = 11;
			breakC = 16;
		} else if (maxIndex == 21) {
			breakA = 5;
			breakB = 11;
			breakC = 17;
		} else if (maxIndex == 22) {
			breakA = 5;
			breakB = 11;
			breakC = 17;
		} else if (maxIndex == 23) {
			breakA = 6;
			breakB = 13;
			breakC = 19;
		} else if (maxIndex == 24) {
			breakA = 6;
			breakB = 13;
			breakC = 19;
		}
		
		CustomArray<NavTabPaperLetter> thisRow;
			for (int moduleIndex = 0; moduleIndex <= maxIndex; moduleIndex ++) {
				String key = moduleKeys.get(moduleIndex);
				// A row's array is created the first time a letter lands in it.
				if (_letterRows.getLength() == row) {
					thisRow = new CustomArray<NavTabPaperLetter>();
					_letterRows.set(row, thisRow);
				} else {
					thisRow = _letterRows.get(row);
				}
				
				NavTabPaperLetter tab = addMenuLetter(key);
				// The last letter shown becomes the pulsing tab unless it is "Z".
				if (moduleIndex == maxIndex && !Globals.stringsAreEqual(maxKey, "Z")) {
					_finalTab = tab;
					_finalTabGlowPulseCounter = new ProgCounter(180);
					_finalTabGlowPulsePauseCounter = new ProgCounter(45);
				}
				thisRow.set(col, tab);
				++i;
				++col;
				if (i == breakA) {
					row = 1;
					col = 0;
				} else if (i == breakB) {
					row = 2;
					col = 0;
				} else if (i == breakC) {
					row = 3;
					col = 0;
				}
			}
			i = 0;
			for (int rowIndex = 0; rowIndex < _letterRows.getLength(); rowIndex ++) {
				CustomArray<NavTabPaperLetter> rowArr = _letterRows.get(rowIndex);
				int colCount = rowArr.getLength();
				// Row width is the column spacing for each letter plus each letter's post gap; i
				// is then rewound by colCount so the placing loop reads the same gaps.
				double totalRowWidth = colCount * colSpacing;
				int colIdx;
				for(colIdx = 0; colIdx < colCount; colIdx ++) {
					totalRowWidth += letterPostSpacing[i];
					++i;
				}

				double letterX = -totalRowWidth / 2;
				i -= colCount;
				for (colIdx = 0; colIdx < colCount; colIdx ++) {
					NavTabPaperLetter tab = rowArr.get(colIdx);
					// Each letter is centred half a column in and advanced by its own gap. A row
					// of two with spacing 100 and gaps 0 and 5 is 205 wide, so the letters land at
					// -52.5 and 47.5.
					letterX += (colSpacing / 2);
					double ix = letterX;
					// Rows are centred vertically: three rows at spacing 100 sit at y -100, 0 and
					// 100 from the frame centre.
					double iy = (-rowSpacing * _letterRows.getLength() / 2) + ((rowIndex + 0.5) * rowSpacing);
					((NavTabPaperLetterMenu)tab).arrangeWithInitPosAndScale((FrameBounds.width / 2) + ix, (FrameBounds.height / 2) + iy, scl);
					letterX += (letterPostSpacing[i] + (colSpacing / 2));
					i ++;
				}

			}

		// The release order is a copy of the tab list, so letters appear in sequence order.
		_releaseSequence = Globals.copyArray(_tabs);
		
		_activeTabRevealCounter.maxVal = 1;
		_activeTabRevealCounter.setCount(_activeTabRevealCounter.maxVal);

		
	}
	
	private double getActivationLength() {
		return 3;
	}

	@Override
	protected NavTab getTabInActivationSequence(int index) {
		return _releaseSequence.get(index);
	}
	
	@Override
	protected NavTab activateNextTab() {
		NavTab activeTab = super.activateNextTab();
		if (_explodingTab == null) {
			// The new tab is raised to the top of the display list only when no tab is exploding.
			setChildIndex(activeTab, getNumChildren() - 1);
		}
		_activeTabRevealCounter.maxVal = getActivationLength();
		Globals.fireSound("menu.appear.letter");
		return activeTab;
	}
	
	public void setTouchActive(boolean boo) {
		
	}
	
	@Override
	public void step() {
		
		super.step();
		
		if (_finalTab != null && _finalTab.isActive()) {
			// The pause counter is never reset here, so the 45-step wait happens once; after that
			// the pulse loops, restarting each time it completes.
			boolean wasComplete = _finalTabGlowPulseCounter.getIsComplete();
			_finalTabGlowPulsePauseCounter.step();
			if (_finalTabGlowPulsePauseCounter.getIsComplete()) {
				_finalTabGlowPulseCounter.step();
				if (_finalTabGlowPulseCounter.getProg() > 0.5) {
					_initPulseComplete = true;
				}
				if (_finalTabGlowPulseCounter.getIsComplete()) {
					_finalTabGlowPulseCounter.reset();
				}
			}
			
			if (!wasComplete || !_finalTabGlowPulseCounter.getIsComplete()) {
				// Doubling the progress spreads the rise of the curve over the first half of each
				// cycle. Once the first pulse is past halfway, the blend is lifted to the range
				// 0.3 to 1, so the icon never returns fully to the base color.
				double pulseProg = Curves.scurve(_finalTabGlowPulseCounter.getProg() * 2);
				if (_initPulseComplete) {
					pulseProg = Globals.blendFloats(0.3, 1, pulseProg);
				}
				_finalTab.setIconColor(ColorTools.blend(_baseIconColor, _highlightColor, pulseProg));
				_finalTab.onIconColorManualUpdate();
			}
				
		}
		
		
		NavTab tab;
		CGPoint tabPos;
		
		CustomArray<NavTab> tabs = getTabs();
		int len = tabs.getLength();
		// Pushes are applied for every expanding tab before any velocity is stepped, so all of a
		// frame's pushes land in that same frame.
		for (int i = 0; i < len; i ++) {
			tab = tabs.get(i);
			if (tab.isActive() && tab.isExpanding()) {
				tabPos = tab.getCurrPos();
				pushFromPoint((NavTabPaperLetterMenu)tab, tabPos, tab.getExpandProg());
			}
		}
		
		len = tabs.getLength();
		for (int i = 0; i < len; i ++) {
			tab = tabs.get(i);
			if (tab.isActive()) {
				((NavTabPaperLetterMenu)tab).stepVel();
			}
		}
		
	}
	
	public void deflateAllTabs() {
		NavTab tab;
		CustomArray<NavTab> tabs = getTabs();
		int len = tabs.getLength();
		for (int i = 0; i < len; i ++) {
			tab = tabs.get(i);
			if (tab.isExpanding()) {
				tab.setExpand(false);
			}
		}
	}
	
	public void deactivateAllTabs() {
		NavTab tab;
		CustomArray<NavTab> tabs = getTabs();
		int len = tabs.getLength();
		for (int i = 0; i < len; i ++) {
			tab = tabs.get(i);
			if (tab.isExpanding()) {
				tab.setExpand(false);
			}
			tab.setActive(false);
		}
		// Clears the handler-wide active flag as well as each tab's own flag.
		_tabsActive = false;
	}
	
	public boolean anyTabInflated() {
		NavTab tab;
		CustomArray<NavTab> tabs = getTabs();
		int len = tabs.getLength();
		for (int i = 0; i < len; i ++) {
			tab = tabs.get(i);
			if (tab.isExpanding()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected NavTab makeNewTab(int index) {
		return new NavTabPaperLetter();
	}
	
	public NavTabPaperLetter addMenuLetter(String letterKey) {
		NavTabPaperLetterMenu newTab = new NavTabPaperLetterMenu();

		addTab(newTab);
		configTab(newTab, letterKey);
		// The tab starts hidden at the origin; initializeLetterMenu later moves it to its slot
		// through arrangeWithInitPosAndScale.
		newTab.makeVisible(false);
		newTab.arrange(0,0);
		return newTab;
	}
	
	public CustomArray<NavTab> getTabs() {
		return _tabs;
	}
	
	public void pushFromPoint(NavTabPaperLetterMenu tab, CGPoint tabPos, double expandProg) {
		double expandMod = Curves.scurve(expandProg * pushMod);
		NavTab otherTab;
		CGPoint oPos;
		double dx, dy;
		double dist;
		double randomOffset;
		double pushAng;
		CGPoint pushVel;
		double randomRote;
		
		CustomArray<NavTab> tabs = getTabs();
		int len = tabs.getLength();
		for (int i = 0; i < len; i ++) {
			otherTab = tabs.get(i);
			if (tab != otherTab) {
				oPos = otherTab.getCurrPos();
				dx = oPos.x - tabPos.x;
				dy = oPos.y - tabPos.y;
				// The cheap box test skips the square-root distance for tabs that are clearly out
				// of range.
				if (Math.abs(dx) < pushThresh && Math.abs(dy) < pushThresh) {
					dist = Globals.pyt(dx, dy);
					if (dist < pushThresh) {
						randomOffset = (Math.random() * Math.PI) / 64 - (Math.PI / 128);
						pushAng = Math.atan2(dy, dx);
						// The push points away from the expanding tab, with up to π/128 of random
						// jitter. Its strength is (1 - dist/250) * 2 * expandMod, so a tab 125
						// away at full expandMod gets speed 1.
						pushVel = Point2d.rotate(Point2d.getTempPoint((1 - (dist / pushThresh)) * pushMod * expandMod, 0), pushAng + randomOffset);
						((NavTabPaperLetterMenu)otherTab).addPushVel(pushVel);
						// Adds a random spin of up to ±π/64, scaled by closeness and by the raw
						// expand progress.
						randomRote = (Math.random() * Math.PI) / 32 - (Math.PI / 64);
						((NavTabPaperLetterMenu)otherTab).addPushRote((1 - (dist / pushThresh)) * expandProg * randomRote);
					}
						
					
				}
			}
		}
	}
	
}
