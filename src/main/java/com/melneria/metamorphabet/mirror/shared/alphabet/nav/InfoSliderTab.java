/*
 * Draws an arrow-shaped tab whose shell slides in from one side and reports touches to a callback.
 * Setup stores the direction, width and palette, wires a touch handler and runs the buildForm
 * hook, then places the shell at intro progress 0. While active, each step advances the intro
 * counter and moves slideShell; _isActive also gates touches.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.nav;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.SymbolSprite;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class InfoSliderTab extends Sprite {



	protected boolean _isActive;

	protected TouchHandler _touchHandler;
	protected Invoker _onTouchCallback;

	protected int _xDir; // either -1 for left or 1 for right
	protected double _totalWidth;
	private double _spacing;

	protected Palette _palette;

	protected Sprite slideShell;
	private ProgCounter _introCounter;

	public static final double arrowHeadH = 70;
	public static final double arrowHeadW = 30;
	public static final double h = 60;

	public InfoSliderTab() {}

	/**
	 * Setup runs only for this exact class, so a subclass constructor must call
	 * initializeInfoSliderTab itself.
	 */
	public InfoSliderTab(Invoker onTouchCallback, int xDir, double widthVal, Palette pal) {
		if (getClass() == InfoSliderTab.class) {
			initializeInfoSliderTab(onTouchCallback, xDir, widthVal, pal);
		}
	}

	protected void initializeInfoSliderTab(Invoker onTouchCallback, int xDir, double widthVal, Palette pal) {
		super.initializeSprite();
		_xDir = xDir;
		_onTouchCallback = onTouchCallback;
		_palette = pal;
		// The handler reaches onTouch by its name, so renaming that method breaks the touch link.
		_touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(this), new Invoker(this, "onTouch", false, 1), null);

		_totalWidth = widthVal;

		_spacing = 10;

		_introCounter = new ProgCounter(40);

		// buildForm runs before setIntro(0), which reads slideShell, so an override has to create
		// slideShell.
		buildForm();

		setIntro(0);

	}
	
	protected void buildForm() {
		
	}
	
	protected void drawArrowToGraphics(Graphics g, int colr) {
		drawArrowToGraphics(g, colr, 1);
	}
	
	protected void drawArrowToGraphics(Graphics g , int colr, double alph) {
		double xV;
		
		g.beginFill(colr, alph);
		// The body starts 30 units out on the _xDir side and spans y -30 to 30. The triangle tip
		// sits at the origin with its 70-unit base at x = 30 * _xDir, so for _totalWidth 200 and
		// _xDir 1 the arrow runs from x 0 to 200.
		xV = _xDir * arrowHeadW;
		double wV = _totalWidth - arrowHeadW;
		g.drawRect(xV, -arrowHeadW, _xDir * wV, h);
		
		g.beginFill(colr, alph);
		g.moveTo(arrowHeadW * _xDir, -(arrowHeadH / 2));
		g.lineTo(arrowHeadW * _xDir, arrowHeadH / 2);
		g.lineTo(0, 0);
		
	}
	

	
	protected void addLabel(String lblName, int colr) {
		SymbolSprite lbl = Globals.makeSymbolSprite(lblName);
		slideShell.addChild(lbl);
		// With _totalWidth 200 the label sits at x = (100 - 5 + 15) = 110, or -110 when _xDir is
		// -1.
		lbl.setX(((_totalWidth / 2) - (_spacing / 2) + 15) * _xDir);
		Globals.setObjectColor(lbl, colr);
	}
	
	public void setIntro(double prog) {
		// Eased progress moves the shell from -_totalWidth toward _spacing, and multiplying by
		// _xDir mirrors a left tab against a right one.
		slideShell.setX(Globals.blendFloats(-_totalWidth, _spacing, Curves.easeOut(prog)) * _xDir);
	}

	public void activate() {
		_touchHandler.setActive(true);
		_isActive = true;
	}

	public void initIntroed() {
		// Only the counter changes; the shell reaches its final spot on the next active step.
		_introCounter.setProg(1);
	}

	protected void onTouch(TouchTracker touch) {
		if (_isActive) {
			onTouchResult(true);
		}
	}

	public void deactivate() {
		_touchHandler.setActive(false);
		_isActive = false;
	}

	public void deflate() {
	}

	public void step() {
		if (_isActive) {
			_introCounter.step();
			setIntro(_introCounter.getProg());
		}
		updateRender();
	}

	protected void updateRender() {
	}

	public void onTouchResult(boolean b) {
		_onTouchCallback.addBool(b);
		_onTouchCallback.invokeAndClear();
	}

}
