/*
 * Provides a link hotspot inside an InfoUnit. setCallback creates a TouchHandler on this sprite
 * and stores the press callback. A touch then plays a sound and invokes that callback with this
 * link's id. setCallback must run before setTouchActive, which uses the handler.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class InfoUnitLink extends Sprite {

	public InfoUnitLink() {	}
	public InfoUnitLink(String linkID, double xVal, double yVal, double wVal, double hVal) {
		super();
		if (getClass() == InfoUnitLink.class) {
			initializeInfoUnitLink( linkID,  xVal,  yVal,  wVal,  hVal);
		}
	}
	protected void initializeInfoUnitLink(String linkID,double xVal,double yVal,double wVal,double hVal)					{
		super.initializeSprite();
		
		_linkID = linkID;
		Sprite linkBox = makeLinkBox(xVal, yVal, wVal, hVal);
		addChild(linkBox);
	}

	// invisible hit area for the link
	protected Sprite makeLinkBox(double xVal, double yVal, double wVal, double hVal) {
		Sprite btn = new Sprite();
		// Zero fill alpha leaves the box invisible, while the rectangle still gives this sprite
		// bounds at the given offsets.
		btn.graphics.beginFill(0x0000FFFF, 0.0);
		btn.graphics.drawRect(xVal, yVal, wVal, hVal);
		btn.graphics.endFill();
		return btn;
	}

	private void onLinkTouch(TouchTracker touch) {
		Globals.fireSound("info.link.press");
		// The id is added as the call's one argument, matching the argument count of 1 that
		// InfoLayer gives its onLinkPress Invoker.
		_onLinkPressCallback.addObj(_linkID);
		_onLinkPressCallback.invokeAndClear();
	}

	public void setCallback(Invoker onLinkPress) {
		// Each call replaces the handler with a new one on this sprite.
		_touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(this), new Invoker(this, "onLinkTouch", false, 1));
		_onLinkPressCallback = onLinkPress;
	}

	public void setTouchActive(boolean boo) {
		_touchHandler.setActive(boo);
	}

	public void setColors(int colr, int bgColr) {
	}

	private String _linkID;
	private Invoker _onLinkPressCallback;

	private TouchHandler _touchHandler;

}
