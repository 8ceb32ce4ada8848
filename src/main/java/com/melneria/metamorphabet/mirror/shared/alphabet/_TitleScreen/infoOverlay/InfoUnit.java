/*
 * Draws one line of overlay content: a symbol image, a shadow copy offset by (2, 1) behind it, and
 * zero or more link hit areas placed at the image's position. InfoLayer sets it up through
 * setCallback, setColors and initIntro, then calls stepFade each frame. stepFade waits out a delay
 * counter and then advances a fade counter. That fade's progress either sets alpha or slides the
 * whole unit in from one frame size away along its direction.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.SymbolSprite;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class InfoUnit extends Sprite {

	public InfoUnit() {	}
	public InfoUnit(String linkageName, double xVal, double yVal, double wVal, double hVal, CustomArray<InfoUnitLink> linkUnits) {
		super();
		// A subclass constructor skips this and must call initializeInfoUnit itself.
		if (getClass() == InfoUnit.class) {
			initializeInfoUnit( linkageName,  xVal,  yVal,  wVal,  hVal,  linkUnits);
		}
	}
	protected void initializeInfoUnit(String linkageName,double xVal,double yVal,double wVal,double hVal,CustomArray<InfoUnitLink> linkUnits)		{
		super.initializeSprite();
			
			type = linkageName;
			img = (SymbolSprite)makeElement(linkageName);
			addChild(img);
			img.setX(xVal);
			img.setY(yVal);
			img.setWidth(wVal);
			img.setHeight(hVal);
			// Keeps the original y for InfoLayer's sort, independent of later moves of the unit.
			yPos = yVal; //hold on to this 
			
			// drop shadow copy, placed behind the main image
			bgImg = (SymbolSprite)makeElement(linkageName);
			addChildAt(bgImg, 0);
			// The shadow copies the image geometry plus the fixed offsets, so scaleXPos has to
			// move it along with the image.
			bgImg.setX(xVal + SHADOW_OFFSET_X);
			bgImg.setY(yVal + SHADOW_OFFSET_Y);
			bgImg.setWidth(wVal);
			bgImg.setHeight(hVal);
			
			_linkUnits = linkUnits;
			int i;
			int count = linkUnits.getLength();
			for (i = 0; i < count; i++) {
				InfoUnitLink element = linkUnits.get(i);
				addChild(element);
				// Each link is placed at the image origin, so the box offsets in the data tables
				// are relative to the image.
				element.setX(xVal);
				element.setY(yVal);
			}
	}

	protected DisplayObject makeElement(String linkageName) {
		return Globals.makeSymbolSprite(linkageName);
	}

	public void setCallback(Invoker onLinkPress) {
		int i;
		int count = _linkUnits.getLength();
		for (i = 0; i < count; i++) {
			InfoUnitLink link = _linkUnits.get(i);
			link.setCallback(onLinkPress);
		}
	}

	public void setTouchActive(boolean boo) {
		int i;
		int count = _linkUnits.getLength();
		for (i = 0; i < count; i++) {
			InfoUnitLink link = _linkUnits.get(i);
			link.setTouchActive(boo);
		}
	}

	public void setColors(int colr, int shadowColr) {
		// -1 skips tinting the image, but the shadow is always tinted.
		if (colr != 0xFFFFFFFF) {
			Globals.setObjectColor(img, colr);
		}
		Globals.setObjectColor(bgImg, shadowColr);
		int i;
		int count = _linkUnits.getLength();
		for (i = 0; i < count; i++) {
			InfoUnitLink link = _linkUnits.get(i);
		}
	}

	public void initIntro(boolean doAlphaFade, double fadeLength, double delayLength, int xDir, int yDir) {
		_doAlphaFade = doAlphaFade;
		// New counters are made on each call. initIntro must run before stepFade or reset, which
		// use these counters.
		_fadeInCounter = new ProgCounter(fadeLength);
		_fadeDelayCounter = new ProgCounter(delayLength);
		_xDir = xDir;
		_yDir = yDir;
		
	}

	public void stepFade() {
		
		// Progress stays 0 until the delay completes. With a delay of 8 and a length of 45, the
		// fade is full after about 53 steps.
		_fadeDelayCounter.step(1);
		if (_fadeDelayCounter.getIsComplete())  {
			_fadeInCounter.step(1);
		}
		setFade(_fadeInCounter.getProg());
	}

	public void setFade(double prog) {
		if (_doAlphaFade) {
			alpha = (prog);
		} else {
			// At prog 0 the unit sits one full frame size times its direction away; at prog 1 it
			// is at 0. The unit itself moves, so its shadow and links move with it.
			setX(FrameBounds.width * (1 - Curves.easeOut(prog)) * _xDir);
			setY(FrameBounds.height * (1 - Curves.easeOut(prog)) * _yDir);
		}
	}

	public void reset() {
		_fadeDelayCounter.reset();
		_fadeInCounter.reset();
		setFade(0);
	}

	public boolean isFullyActive() {
		return _fadeInCounter.getIsComplete();
	}

	public void scaleXPos(double scl) {
		
		// The shadow is re-derived from the new image x, for example -238.5 + 2 = -236.5.
		img.setX(img.getX() * scl);
		bgImg.setX(img.getX() + SHADOW_OFFSET_X);
	}

	public String type;
	public double yPos;
	
	protected SymbolSprite img;
	private CustomArray<InfoUnitLink> _linkUnits;

	protected SymbolSprite bgImg;
	private final double SHADOW_OFFSET_X = 2;
	private final double SHADOW_OFFSET_Y = 1;

	private boolean _doAlphaFade;
	private ProgCounter _fadeDelayCounter;
	private ProgCounter _fadeInCounter;

	private int _xDir;
	private int _yDir;

}
