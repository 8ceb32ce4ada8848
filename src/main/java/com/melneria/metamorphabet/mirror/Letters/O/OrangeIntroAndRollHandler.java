/*
 * Extends the orange roll glue with an intro that moves the orange along y from 200 toward the
 * given offset while blending from a start palette to an end palette and fading in the specks, and
 * an outro that shrinks the shadow and gravity. Touch and release send true or false to a
 * caller-supplied Invoker, and releases are counted. Drag bounds come from the screen mapped into
 * the drag plane.
 */
package com.melneria.metamorphabet.mirror.Letters.O;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.FloatPair;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.palette.PaletteBlended;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class OrangeIntroAndRollHandler extends OrangeRollHandler {

	public int releaseCount;

	private PaletteBlended _blendedPalette;
	private FloatPair _yOffset;
	private double _grav;

	private Invoker _onOrangeTouch;

	public OrangeIntroAndRollHandler() {//do not call directly for subclass creation
		super();
	}
	public OrangeIntroAndRollHandler(ThreeDeePoint aPt, Orange orange, double floorZ, double yOffset, CGPoint initPt, DepthContainer contentClip, Palette palInit, Palette palEnd, int shadowColr, double baseRad, Invoker onOrangeTouch) {
		super();
		if (getClass() == OrangeIntroAndRollHandler.class) {
			initializeOrangeIntroAndRollHandler(aPt, orange, floorZ, yOffset, initPt, contentClip, palInit, palEnd, shadowColr, baseRad, onOrangeTouch);
		}
	}
	protected void initializeOrangeIntroAndRollHandler(ThreeDeePoint aPt, Orange orange, double floorZ, double yOffset, CGPoint initPt, DepthContainer contentClip, Palette palInit, Palette palEnd, int shadowColr, double baseRad, Invoker onOrangeTouch) {
		super.initializeOrangeRollHandler(aPt, orange, yOffset, contentClip, initPt, baseRad, floorZ, shadowColr);
		_onOrangeTouch = onOrangeTouch;

		releaseCount = 0;

		_yOffset = new FloatPair(200, yOffset);
		_blendedPalette = new PaletteBlended(palInit, palEnd);

	}

	@Override protected void onTouch(TouchTracker touch) {
		super.onTouch(touch);

		_onOrangeTouch.addBool(true);
		_onOrangeTouch.invokeAndClear();

	}

	@Override protected void onRelease(TouchTracker touch) {
		// Counted before the base class ends the drag.
		releaseCount++;
		super.onRelease(touch);

		_onOrangeTouch.addBool(false);
		_onOrangeTouch.invokeAndClear();

	}

	@Override protected Bounds getBounds() {

		// Screen bounds are mapped into the drag space, divided by the drag anchor's depth, then
		// combined with the anchor's projected position.
		Bounds bnds = FrameBounds.translateScreenBoundsToLocalSpace(_dragSpace).scale(1/_dragAnchor.depth);
		bnds.plusPoint(Point2d.getTempPoint(_dragAnchor.vx, _dragAnchor.vy));

		return bnds;

	}

	public void setIntroBlend(double prog, boolean doGrav) {
	
		// The raw progress, not the eased one, feeds the oval fraction used in step.
		_ovalFrac = prog;

		double posProg = Curves.quadEaseOut(prog);

		double currY = _yOffset.getBlend(posProg);
		_orange.setAY(currY);
		_orangeShadow.setAY(currY);

		// getGrav returns this, and step multiplies it by _gravScale.
		_grav = doGrav ? -0.5 : 0;

		_blendedPalette.setBlend(posProg);
		_orange.setPalette(_blendedPalette, posProg);

	}

	@Override protected double getGrav() {
		return _grav;
	}

	public void setOutroProg(double prog) {
		// Shadow scale falls linearly from 1 to 0; gravity scale follows 1 - easeOut(prog).
		_shadowScale = 1 - prog;
		_gravScale = 1 - Curves.easeOut(prog);
	}

	public void limitSquash(double prog) {
		// step maps squash sq to sq + (1 - sq) * limit, so sq 0.6 with limit 0.5 gives 0.8, and a
		// limit of 1 stops squashing.
		_squashLimit = prog;
	}

	public boolean isDragging() {
		return _rollModel.isDragging();
	}

	public CGPoint getVizPos() {
		// y is negated from the roll model's coordinates.
		return Point2d.scaleY(_rollModel.getPos(), -1);
	}

	public ThreeDeeTransform getLocalTransform() {
		return _orange.getLocalTransform();
	}

	public Orange getOrange() {
		return _orange;
	}

}
