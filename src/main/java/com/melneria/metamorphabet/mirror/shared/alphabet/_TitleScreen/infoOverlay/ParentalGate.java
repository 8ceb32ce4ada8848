/*
 * A modal quiz window that asks for a set of shapes before an action goes ahead, and reports the
 * outcome as an int through the Invoker given to setCallback. launchWithCallback builds it with a
 * phone or tablet scale and hands it to ModalWindowManager. setPalettes must be called first,
 * because the constructor reads the static palettes and launch uses the static background colour.
 * The quiz supplies the item names that make up the instruction line, and the gate passes step,
 * touch state and fade on to it.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Rectangle;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.SymbolSprite;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.Quiz;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class ParentalGate extends ModalWindow {

	private SymbolSprite _title, instr;
	private Shape bg, shadow;
	private InfoButton cancelButton, submitButton;
	private Quiz _quiz;
	private static Palette _dialogPalette, _quizPal;
	private Invoker _callback;

	private CustomArray<DisplayObject> _instructionElements;

	private int _higlightColor;

	private static int _bgColor;

	public ParentalGate() {

	}

	public ParentalGate(boolean isSharingEnable, double maxScl) {
		if (getClass() == ParentalGate.class) {
			initializeParentalGate(isSharingEnable, maxScl);
		}
	}

	protected void initializeParentalGate(boolean isSharingEnable, double maxScl) {
		// The window is a fixed 660 by 424; children are placed around its centre, so negative
		// half-size offsets reach the top-left corner.
		super.initializeModalWindow(660, 424, maxScl);
		// The shadow is added before the fill so that it draws beneath it, offset 5 right and 5
		// down.
		shadow = makeBg(0);
		addChild(shadow);
		Globals.setObjectColor(shadow, 0);
		shadow.alpha = 0.25;
		shadow.setX(5);
		shadow.setY(5);
		bg = makeBg(_dialogPalette.getColor("fill"));
		addChild(bg);
		_higlightColor = _quizPal.getColor("highlight");
		_title = Globals.makeSymbolSprite("pg_header");
		addChild(_title);
		Globals.setObjectColor(_title, 0);
		double buttonY = 180;
		Palette buttonPal = _dialogPalette.getPalette("button");
		double btnScl = 1.2;
		cancelButton = new InfoButton("pg_cancel", buttonPal, new Invoker(this,
				"onCancelPress", false, 0));
		addChild(cancelButton);
		cancelButton.setScaleX(btnScl);
		cancelButton.setScaleY(btnScl);
		cancelButton.setX(145);
		cancelButton.setY(buttonY);
		_buttons.push(cancelButton);
		submitButton = new InfoButton("pg_submit", buttonPal, new Invoker(this,
				"onSubmit", false, 0));
		addChild(submitButton);
		submitButton.setScaleX(btnScl);
		submitButton.setScaleY(btnScl);
		submitButton.setX(265);
		submitButton.setY(buttonY);
		_buttons.push(submitButton);
		_quiz = new Quiz(_quizPal);
		addChild(_quiz);
		// Labels start 20 in from the left edge and 95 down from the top, and the item line sits
		// 30 lower.
		double lblX = -_w / 2 + 20;
		double lblY = -_h / 2 + 95;
		instr = Globals.makeSymbolSprite(isSharingEnable ? "pg_enable_sharing"
				: "pg_quiz_instructions");
		addChild(instr);
		Globals.setObjectColor(instr, 0);
		instr.setX(lblX);
		instr.setY(lblY);
		CustomArray<String> quizItemsNames = _quiz.getQuizItems();
		lblY += 30;
		int numItems = quizItemsNames.getLength();
		_instructionElements = new CustomArray<DisplayObject>();
		// For three items the elements come out as item, comma, item, comma, the "and" label,
		// item, period; with a single item the line is the "and" label, item, period. There is a
		// gap of 7 after the "and" label and after each punctuation mark, and a gap of 2 after
		// each item.
		for (int n = 0; n < numItems; n++) {
			if (n == numItems - 1) {
				lblX = addInstructionElement("lbl_and", lblX, lblY, false) + 7;
			}
			String itemName = quizItemsNames.get(n);
			lblX = addInstructionElement(Globals.joinStrings("lbl_shape_",
					itemName), lblX, lblY, true) + 2;
			if (n < numItems - 1) {
				lblX = addInstructionElement("lbl_comma", lblX, lblY, false);
			} else {
				lblX = addInstructionElement("lbl_period", lblX, lblY, false);
			}
			lblX += 7;
		}
	}

	public static void setPalettes(Palette dialogPal, Palette quizPal,
			int modalBgColr) {
		_dialogPalette = dialogPal;
		_quizPal = quizPal;
		_bgColor = modalBgColr;
	}

	/**
	 * Returns lblX plus the right edge of the element's own bounds (bnds.x + bnds.width), which is
	 * where the next element starts. Item names are coloured with the quiz highlight and joining
	 * words with colour 0.
	 */
	private double addInstructionElement(String s, double lblX, double lblY,
			boolean highlight) {
		DisplayObject itemObj = Globals.makeSymbolSprite(s);
		addChild(itemObj);
		_instructionElements.push(itemObj);
		Globals.setObjectColor(itemObj, highlight ? _higlightColor : 0);
		itemObj.setX(lblX);
		itemObj.setY(lblY);
		Rectangle bnds = itemObj.getBounds(itemObj);
		double xMax = bnds.width + bnds.x;
		return lblX + xMax;
	}

	@Override
	public void step() {
		_quiz.step();
	}

	@Override
	public void setTouchActive(boolean b) {
		super.setTouchActive(b);
		_quiz.setTouchActive(b);
	}

	private Shape makeBg(int colr) {
		Shape bgShape = new Shape();
		bgShape.graphics.beginFill(colr);
		bgShape.graphics.drawRoundRect(-_w / 2, -_h / 2, _w, _h, 15, 15);
		return bgShape;
	}

	/**
	 * Cancel reports 0; submit reports 1 for a correct quiz and -1 otherwise, and both then start
	 * closing the window. These methods are named as strings in their Invokers, so a rename must
	 * update those strings too.
	 */
	private void onCancelPress() {
		_callback.addInt(0);
		_callback.invokeAndClear();
		ModalWindowManager.deactivateCurrentWindow();
	}

	private void onSubmit() {
		boolean correct = _quiz.isCorrect();
		if (correct) {
			_callback.addInt(1);
			_callback.invokeAndClear();
		} else {
			_callback.addInt(-1);
			_callback.invokeAndClear();
		}
		ModalWindowManager.deactivateCurrentWindow();
	}

	/**
	 * These two report -1 and 2 without closing the window.
	 */
	private void onParentalGateFail() {
		_callback.addInt(-1);
		_callback.invokeAndClear();
	}

	private void onAllLinksUnlocked() {
		_callback.addInt(2);
		_callback.invokeAndClear();
	}

	public static void launchWithCallback(Invoker callback,
			boolean isSharingEnable) {
		final double scl = Globals.isPhoneOrPod ? 1.3 : 1.1;
		ParentalGate currGate = new ParentalGate(isSharingEnable, scl);
		currGate.setCallback(callback);
		ModalWindowManager.activate(currGate, _bgColor);
	}

	public void setCallback(Invoker callback) {
		_callback = callback;
	}

	/**
	 * Each part is faded on its own instead of the gate's own alpha; the shadow fades at a quarter
	 * of val, so it reaches its 0.25 resting alpha.
	 */
	@Override
	public void setScale(double val) {
		double scl = Globals.blendFloats(0.75, 1, val) * _maxScl;
		setScaleX(scl);
		setScaleY(scl);
		bg.alpha = val;
		shadow.alpha = 0.25 * val;
		_title.alpha = val;
		cancelButton.alpha = val;
		submitButton.alpha = val;
		instr.alpha = val;
		int count = _instructionElements.getLength();
		for (int i = 0; i < count; i++) {
			DisplayObject el = _instructionElements.get(i);
			el.alpha = val;
		}
		_quiz.setFadeIn(val);

	}

}
