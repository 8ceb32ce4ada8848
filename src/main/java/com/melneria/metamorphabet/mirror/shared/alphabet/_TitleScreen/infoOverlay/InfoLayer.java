/*
 * Builds an info overlay from InfoUnit text elements, taken from the phone or non-phone data
 * table, and a centred row of InfoButton controls. Setup sorts the elements by yPos, so initIntro
 * staggers their entry in that order and then brings in the buttons. open and close switch touch
 * on every element and button. step runs each frame: it advances fades while active, and once
 * close has let the outro counter finish it deactivates, resets and hides the layer. Element links
 * and the rate button both reach LinkManager through onLinkPress with an id string.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Sorter;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetModuleManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class InfoLayer extends Sprite {

	public InfoLayer() {}
	public InfoLayer(Palette infoPal) {
		// The class check means a subclass constructor skips this call and must run
		// initializeInfoLayer itself.
		if (getClass() == InfoLayer.class) {
			initializeInfoLayer(infoPal);
		}
	}
	protected void initializeInfoLayer(Palette infoPal) {
		super.initializeSprite();

		_elementColor = 0xFFFFFFFF; // -1 leaves the element colors unchanged
		// Buttons are drawn 35% larger on phone-class devices.
		_buttonScl = (Globals.isPhoneOrPod) ? 1.35 : 1.0;
		_spacerColor = infoPal.getColor("spacer");
		_shadowColor = infoPal.getColor("dropShadow");
		_dialogPalette = infoPal.getPalette("dialog");
		Palette buttonPal = infoPal.getPalette("button");
		_buttonLabelColor = buttonPal.getColor("text");

		CustomArray<InfoUnit> elements;
		if (Globals.isPhoneOrPod) {
			elements = InfoOverlayData_iPhone.getElements();
		} else {
			elements = InfoOverlayData.getElements();
		}
		// Each element is keyed by its yPos, so after sort() _elements is ordered by vertical
		// position rather than table order.
		Sorter<InfoUnit> sorter = new Sorter();
		int i;
		int count = elements.getLength();
		for (i = 0; i < count; i++) {
			InfoUnit element = elements.get(i);
			// On classic-size phones the small header's x is scaled toward zero: -277.3 * 0.86
			// gives about -238.5.
			if (Globals.isClassicPhoneSize && Globals.stringsAreEqual(element.type, "melneriaPresents_small")) {
				element.scaleXPos(0.86);
			}
			// The Invoker takes one argument, which InfoUnitLink fills with its link id before
			// invoking.
			element.setCallback(new Invoker(this, "onLinkPress", false, 1));
			// Non-spacers get _elementColor, the value InfoUnit.setColors treats as leaving the
			// image color alone.
			element.setColors((Globals.stringsAreEqual(element.type, "spacer")) ? _spacerColor : _elementColor, _shadowColor);
			addChild(element);
			sorter.addObject(element, element.yPos);
			// No intro is set yet, so _doAlphaFade is false and both directions are 0, and this
			// only places the element at offset 0,0.
			element.setFade(0);
		}
		sorter.sort();
		_elements = sorter.getAllObjects();

		_buttons = new CustomArray<InfoButton>();
		boolean isRatingsBtn = true;
		// Buttons are arranged left to right in the order they are added here.
		addButton("btn_reset_progress", new Invoker(this, "resetProgress", false, 0), buttonPal);
		if (isRatingsBtn) {
			_rateButton = addButton("btn_rate_this_app", new Invoker(this, "rateLink", false, 0), buttonPal);
		}
		addButton("btn_website", new Invoker(this, "visitWebsite", false, 0), buttonPal);
		// The share button exists only on desktop, and its reference is kept because shareApp
		// places the share sheet from its position.
		if (Globals.isDesktop) {
			_shareButton = addButton("btn_share", new Invoker(this, "shareApp", false, 0), buttonPal);
		}

		// Layout coordinates are centred on the frame, so the row sits offset units inside
		// height/2: with a height of 768 on desktop, y = 384 - 20 = 364.
		double offset = (Globals.isPhoneOrPod) ? 38 : (
			(Globals.isDesktop) ? 20 : 35);
		arrangeButtons(FrameBounds.height / 2.0 - offset);

		_outroCounter = new ProgCounter(20);
		setVisible(false);
	}

	private void visitWebsite() {
		LinkManager.activateLink("website");
	}

	private void shareApp() {
		// Converts the button's centred position to frame coordinates by adding half the frame
		// size, then lifts the point by 30.
		CGPoint sharePt = Point2d.getTempPoint(_shareButton.getX() + FrameBounds.width / 2.0, _shareButton.getY() + FrameBounds.height / 2.0 - 30);
		LinkManager.launchShare(sharePt);
		
	}

	public void setBgColor(int bgColr) {
		_bgColor = bgColr;
	}

	private void resetProgress() {
		// Nothing is reset here: only the yes callback, onConfirmReset, does the reset, and no
		// callback is given for no.
		ModalWindowManager.queueYesNoDialog("lbl_are_you_sure_you_want_to_reset", new Invoker(this, "onConfirmReset", false, 0), null, _dialogPalette, _bgColor);
	}
	private void onConfirmReset() {
		ModalWindowManager.queueSimpleDialog("lbl_progress_reset", null, _dialogPalette, _bgColor);
		// The data is cleared before the modules refresh, so updateFromDataManager reads the reset
		// state.
		DataManager.resetProgressData();
		AlphabetModuleManager.updateFromDataManager();
	}

	private void rateLink() {
		onLinkPress("rate");
	}

	/**
	 * A result of -1 queues the failure dialog and plays a sound; any other result takes no action
	 * here.
	 */
	private void onLinkParentalGateResult(int rslt) {
		Globals.trace("onLinkParentalGateResult ", rslt);
		if (rslt == 0) { //pass
			
		} else if (rslt == -1) { //fail
			ModalWindowManager.queueSimpleDialog("lbl_parental_gate_fail", null, _dialogPalette, _bgColor);
			Globals.fireSound("ask.an.adult");
		}
	}

	private void disableAllLinks() {
		setLinksEnabled(false);
	}
	private void enableAllLinks() {
		setLinksEnabled(true);
	}
	/**
	 * The flag is stored through AlphabetSettings rather than on these buttons.
	 */
	private void setLinksEnabled(boolean enabled) {
		AlphabetSettings.setLinksEnabled(enabled);
	}

	private InfoButton addButton(String linkageName, Invoker callback, Palette buttonPal) {
		InfoButton btn = new InfoButton(linkageName, buttonPal, callback, _buttonScl, 50, 16, true, _shadowColor);
		addChild(btn);
		_buttons.push(btn);
		return btn;
	}

	/**
	 * totalW starts at -spacing so that n buttons add n-1 gaps. With widths 100, 120 and 100 the
	 * total is 336, and the left edges fall at -168, -60 and 68. Subtracting getXMin puts each
	 * button's left bound at xReg. With no buttons nothing is placed.
	 */
	private void arrangeButtons(double btnY) {
		double spacing = 8;
		double totalW = -spacing;
		int i;
		int count = _buttons.getLength();
		for (i = 0; i < count; i++) {
			InfoButton btn = _buttons.get(i);
			totalW += spacing;
			totalW += btn.getWidth();
		}
		double xReg = -totalW / 2;
		int countB = _buttons.getLength();
		for (i = 0; i < countB; i++) {
			InfoButton btn = _buttons.get(i);
			btn.setPosition(xReg - btn.getXMin(), btnY);
			btn.setFade(0);
			xReg += btn.getWidth() + spacing;
		}
	}

	
	public void onLinkPress(String linkStr) {
		LinkManager.activateLink(linkStr);
	}

	/**
	 * The outro counter advances before the fades, so the last outro frame still steps them.
	 * Completion is checked only afterward.
	 */
	public void step() {
		
		if (_outro) {
			_outroCounter.step();	
		}
		if (_active) {
			int i;
			int count = _elements.getLength();
			for (i = 0; i < count; i++) {
				InfoUnit element = _elements.get(i);
				element.stepFade();
			}
			int countB = _buttons.getLength();
			for (i = 0; i < countB; i++) {
				InfoButton btn = _buttons.get(i);
				btn.stepFade();
			}
		}
		// Resetting the counter returns the tint to zero, and resetElements rewinds the fades for
		// the next open.
		if (_active && _outroCounter.getIsComplete()) {
			_active = false;
			_outro = false;
			_outroCounter.reset();
			resetElements();
		}
		// The layer is tinted toward _bgColor by the outro progress, so it stays untinted while
		// open.
		Globals.setObjectTint(this, _bgColor, _outroCounter.getProg());
		setVisible(_active);
	}

	private void resetElements() {
		int i;
		int count = _elements.getLength();
		for (i = 0; i < count; i++) {
			InfoUnit element = _elements.get(i);
			element.reset();
		}
		int countB = _buttons.getLength();
		for (i = 0; i < countB; i++) {
			InfoButton btn = _buttons.get(i);
			btn.reset();
		}
	}

	/**
	 * Resetting the outro cancels a close that was still fading out. The element fades are not
	 * rewound here.
	 */
	public void open() {
		IS_OPEN = true;
		_active = true;
		_outro = false;
		_outroCounter.reset();
		setActive(true);
	}
	/**
	 * Touch stops at once, but _active stays true until step sees the outro finish.
	 */
	public void close() {
		IS_OPEN = false;
		_outro = true;
		setActive(false);
	}
	private void setActive(boolean boo) {
		int i;
		int count = _elements.getLength();
		for (i = 0; i < count; i++) {
			InfoUnit element = _elements.get(i);
			element.setTouchActive(boo);
		}
		int countB = _buttons.getLength();
		for (i = 0; i < countB; i++) {
			InfoButton btn = _buttons.get(i);
			btn.setTouchActive(boo);
		}
	}
	public boolean isActive() {
		return _active;
	}

	/**
	 * Element k starts after initTime + 4k and fades over 45 steps. Button b starts after initTime
	 * + 10 + 4n + 6b, where n is the element count. With 10 elements and initTime 0, the buttons
	 * start at 50, 56 and so on.
	 */
	public void initIntro(double initTime) {
		double fadeLength = 45;
		double btnFadeLength = 30;
		double btnDelay = 10;

		double fadeGap = 4;
		double btnFadeGap = 6;
		int i = 0;
		int j;
		int count = _elements.getLength();
		for (j = 0; j < count; j++) {
			InfoUnit element = _elements.get(j);
			// Spacers fade by alpha. The first element slides in from the negative x side and the
			// rest from positive x, with no vertical travel.
			element.initIntro(Globals.stringsAreEqual(element.type, "spacer"), fadeLength, initTime + i * fadeGap, (i == 0) ? -1 : 1, 0);
			i++;
		}
		int b = 0;
		int countB = _buttons.getLength();
		for (j = 0; j < countB; j++) {
			InfoButton btn = _buttons.get(j);
			btn.initFade(btnFadeLength, initTime + btnDelay + i * fadeGap + b * btnFadeGap, 0, 1);
			b++;
		}
	}

	/**
	 * Deliberately empty: fading is driven on each child, not on the layer.
	 */
	public void setFade(double val) {}

	/**
	 * Sorted by yPos; see the sort in initializeInfoLayer.
	 */
	private CustomArray<InfoUnit> _elements;
	private CustomArray<InfoButton> _buttons;
	private InfoButton _rateButton;
	private InfoButton _shareButton;
	private InfoButton _enableVoiceButton;
	/**
	 * Static, and cleared as soon as close is called, unlike _active, which stays true through the
	 * outro.
	 */
	public static boolean IS_OPEN;
	private boolean _outro;
	private ProgCounter _outroCounter;
	private boolean _active;

	private double _buttonScl;
	private int _buttonLabelColor;
	private int _elementColor;
	private int _spacerColor;
	private int _shadowColor;
	private int _bgColor;
	private Palette _dialogPalette;

}
