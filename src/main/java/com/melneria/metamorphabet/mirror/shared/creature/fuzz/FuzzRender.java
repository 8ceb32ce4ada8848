/*
 * Base sprite for a strand's graphics: it stores the radius, fill colour and whether a base blob
 * is drawn. render and checkInteraction are empty here (checkInteraction returns null), so a
 * useful renderer overrides both.
 */
package com.melneria.metamorphabet.mirror.shared.creature.fuzz;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class FuzzRender extends Sprite  {

	protected double _r;
	protected int fillColor;
	protected boolean _hasBase;

	public FuzzRender() { }
	/**
	 * Initialization runs only for exactly this class; subclasses call initializeFuzzRender from
	 * their own init.
	 */
	public FuzzRender(double ir, int colr, boolean includeBase) {
		if (this.getClass() == FuzzRender.class) {
			this.initializeFuzzRender(ir, colr, includeBase);
		}
	}
	
	protected void initializeFuzzRender(double ir, int colr, boolean includeBase) {
		super.initializeSprite();
		_r = ir;
		_hasBase = includeBase;
		fillColor = colr;
	}
	
	public void render(PointAnglePair basePosAng, PointAnglePair tipPosAng, FloatArray bezierLengths, double baseRad, double growProg) { }
		
	public void setViz(boolean boo) {
		setVisible(boo);
	}
	
	public FuzzTouchResult checkInteraction(CGPoint touchCoords, double touchRad, Bounds touchBounds) { return null; }
	
	public void setAlpha(double alph) {
		this.alpha = alph;
	}
}
