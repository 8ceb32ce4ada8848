/*
 * Draws one flat layer of a bar outline: two cap discs at the ends and two control discs between
 * them, filled in one colour by a bridge from cap 0 through both controls to cap 1. setSizes
 * places the caps and controls on x from model values, and customRender then locates every disc
 * and redraws the fill. XylophoneBar stacks several of these layers and reads their caps through
 * getCap.
 */
package com.melneria.metamorphabet.mirror.Letters.X.xylophone;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBridgeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class XylophoneBarLayer extends ThreeDeePart {

	private CustomArray<ThreeDeeDisc> caps;
	private CustomArray<ThreeDeeDisc> controls;
	private int _color;


	public XylophoneBarLayer() {}

	public XylophoneBarLayer(ThreeDeePoint aPt, int colr) {
		// Initialises only for the exact class; a subclass must call initializeXylophoneBarLayer
		// itself.
		if (getClass() == XylophoneBarLayer.class) initializeXylophoneBarLayer(aPt, colr);
	}
	protected void initializeXylophoneBarLayer(ThreeDeePoint aPt, int colr) {
		super.initializeThreeDeePart(aPt);

		_color = colr;
		caps = new CustomArray<ThreeDeeDisc>();
		controls = new CustomArray<ThreeDeeDisc>();

		for (int n = 0; n < 2; n++) {
			// Caps are added as visible clips, while controls are never added and only shape the
			// bridge's outline.
			ThreeDeeDisc cap = new ThreeDeeDisc(anchorPoint, 1, Globals.axisZ(1));
			addFgClip(cap);
			cap.setColor(_color);
			caps.push(cap);

			ThreeDeeDisc control = new ThreeDeeDisc(anchorPoint, 1, Globals.axisZ(1));
			controls.push(control);
		}
	}



	/**
	 * Discs keep radius 1 until this runs; cap n and control n go to opposite x positions through
	 * Globals.binDir(n).
	 */
	public void setSizes(double capRad, double capX, double controlRad, double controlX) {
		for (int n = 0; n < 2; n++) {
			ThreeDeeDisc cap = caps.get(n);
			cap.r = capRad;
			cap.setAX(capX * Globals.binDir(n));
			ThreeDeeDisc control = controls.get(n);
			control.r = controlRad;
			control.setAX(controlX * Globals.binDir(n));
		}
	}
	public void customRender(ThreeDeeTransform trans, double unsqueezeIntroFactor) {
		for (int n = 0; n < 2; n++) {
			ThreeDeeDisc cap = caps.get(n);
			ThreeDeeDisc control = controls.get(n);
			cap.customLocate(trans);
			cap.customRender(trans);
			control.customLocate(trans);
			control.customRender(trans);
		}

		Graphics g = graphics;
		// Clearing first stops earlier frames' fills from piling up.
		g.clear();
		g.beginFill(_color);
		ThreeDeeBridgeUtil.bridgeDiscToDiscWithControls(g, caps.get(0), controls.get(0), controls.get(1), caps.get(1));
	}
	public ThreeDeeDisc getCap(int n) {
		return caps.get(n);
	}
}
