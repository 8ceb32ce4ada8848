/*
 * Extends the confirm dialog with a yes button that runs the confirm callback and a no button that
 * runs the dismiss callback. Pressing either button sets closeFlag. The parent's layout is kept,
 * and the two buttons are moved to either side of centre.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay;

import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class SimpleYesNoDialog extends SimpleConfirmDialog {

	private Invoker _dismissCallback;

	public SimpleYesNoDialog() {

	}

	public SimpleYesNoDialog(String s, Palette dialogPalette,
			Invoker confirmCallback, Invoker dismissCallback, double scl) {
		if (getClass() == SimpleYesNoDialog.class) {
			initializeSimpleYesNoDialog(s, dialogPalette, confirmCallback,
					dismissCallback, scl);
		}
	}

	protected void initializeSimpleYesNoDialog(String s,
			Palette dialogPalette, Invoker confirmCallback,
			Invoker dismissCallback, double scl) {
		super.initializeSimpleConfirmDialog(s, dialogPalette, confirmCallback,
				scl, "btn_yes");
		_dismissCallback = dismissCallback;

		InfoButton btnCancel = new InfoButton("btn_no", dialogPalette
				.getPalette("button"), new Invoker(this, "onCancelPress",
				false, 0));
		_buttons.push(btnCancel);
		// Yes is placed with its left edge margin/2 (10) right of centre, and No with its right
		// edge 10 left of centre.
		double margin = 20;
		// --- reposition both buttons
		_confirmButton.setX(-_confirmButton.getXMin() + margin / 2);
		_confirmButton.setY(_h / 2 - margin - _confirmButton.getYMax());
		btnCancel.setX(-btnCancel.getXMax() - margin / 2);
		btnCancel.setY(_h / 2 - margin - btnCancel.getYMax());
		addChild(btnCancel);
	}

	/**
	 * The dismiss callback is optional.
	 */
	private void onCancelPress() {
		if (_dismissCallback != null) {
			_dismissCallback.invokeAndClear();
		}
		closeFlag = true;
	}
}
