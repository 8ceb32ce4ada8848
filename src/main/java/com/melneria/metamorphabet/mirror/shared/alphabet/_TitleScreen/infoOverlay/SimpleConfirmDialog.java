/*
 * A modal message window that shows one symbol sprite with a single button below it. The window is
 * sized from the sprite and the button. Pressing the button runs the optional callback and then
 * sets closeFlag, so ModalWindowManager closes the window on its next step.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay;

import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class SimpleConfirmDialog extends ModalWindow {

	protected InfoButton _confirmButton;
	private Invoker _confirmCallback;

	public SimpleConfirmDialog() {

	}

	public SimpleConfirmDialog(String s, Palette dialogPalette,
			Invoker confirmCallback, double scl) {
		this(s, dialogPalette, confirmCallback, scl, "btn_okay");
	}

	public SimpleConfirmDialog(String s, Palette dialogPalette,
			Invoker confirmCallback, double scl, String btnLabel) {
		if (getClass() == SimpleConfirmDialog.class) {
			initializeSimpleConfirmDialog(s, dialogPalette, confirmCallback,
					scl, btnLabel);
		}
	}

	protected void initializeSimpleConfirmDialog(String s,
			Palette dialogPalette, Invoker confirmCallback, double scl) {
		initializeSimpleConfirmDialog(s, dialogPalette, confirmCallback, scl,
				"btn_okay");
	}

	protected void initializeSimpleConfirmDialog(String s,
			Palette dialogPalette, Invoker confirmCallback, double scl,
			String btnLabel) {
		// The button is made before initializeModalWindow because its height feeds the window
		// size. It is pushed to _buttons only afterwards, because that list is created there.
		_confirmButton = new InfoButton(btnLabel, dialogPalette
				.getPalette("button"), new Invoker(this, "onLinkPress", false,
				0));
		DisplayObject img = Globals.makeSymbolSprite(s);
		double margin = 20;
		// Example: a 300 by 50 sprite with a 40-high button gives w = 340 and h = max(150, 160) =
		// 160.
		double w = Globals.max(img.getWidth() + margin * 2, 200);
		double h = Globals.max(img.getHeight() + margin * 3
				+ _confirmButton.getHeight(), 160);
		super.initializeModalWindow(w, h, scl);
		addChild(img);
		Globals.setObjectColor(img, dialogPalette.getColor("text"));
		img.setX(-_w / 2 + margin);
		img.setY(-_h / 2 + margin);
		graphics.beginFill(0xffffff);
		graphics.drawRoundRect(-_w / 2, -_h / 2, _w, _h, 15, 15);
		_confirmCallback = confirmCallback;
		_buttons.push(_confirmButton);
		_confirmButton.setX(0);
		// The button is centred horizontally, with its lowest point one margin above the bottom
		// edge.
		_confirmButton.setY(_h / 2 - margin - _confirmButton.getYMax());
		addChild(_confirmButton);
	}

	private void onLinkPress() {
		if (_confirmCallback != null) {
			_confirmCallback.invokeAndClear();
		}
		closeFlag = true;
	}
}
