/*
 * Draws a bar from two end caps and two inner control circles. Index 0 and 1 are the two ends, and
 * Globals.binDir(n) scales each end's x. Caps are added as foreground clips, while the controls
 * exist only to shape the bridge. customRender fills the outline from cap 0 through both controls
 * to cap 1 in the model's light colour. The initializer never calls updateFromModel, so the caller
 * must run it to place the circles.
 */
package com.melneria.metamorphabet.mirror.Letters.X.bones;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.X.model.BarModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBridgeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class XRayVertebra extends XRayBone {

	CustomArray<ThreeDeeCircle> caps, controls;

	private int _color;

	public XRayVertebra() {};

	public XRayVertebra(ThreeDeePoint aPt, BarModel barModel) {
		if (getClass() == XRayVertebra.class) { initializeXRayVertebra(aPt, barModel); };
	}

	protected void initializeXRayVertebra(ThreeDeePoint aPt, BarModel barModel) {
		super.initializeXRayBone(aPt, barModel);
		_color = barModel.getLightColor();
		caps = new CustomArray<ThreeDeeCircle>();
		controls = new CustomArray<ThreeDeeCircle>();
		ThreeDeeCircle cap, control;
		// Builds exactly two cap/control pairs, which the loops in updateFromModel and
		// customRender rely on when they index 0 and 1.
		for (int n = 0; n < 2; n ++ ) {
			cap = new ThreeDeeCircle(anchorPoint, barModel.capRad);
			addFgClip(cap);
			cap.setColor(_color);
			caps.push(cap);

			control = new ThreeDeeCircle(anchorPoint, barModel.controlRad);
			controls.push(control);
		}
	}

	/**
	 * Reads radii and x positions that BarModel.setBoneFormProg computes, so it belongs after that
	 * call on each frame.
	 */
	public void updateFromModel() {
		BarModel myModel = (BarModel)_model;
		ThreeDeeCircle cap, control;
		for (int n = 0; n < 2; n ++ ) {
			cap = caps.get(n);
			cap.r = myModel.capRad;
			cap.setAX(myModel.capX * Globals.binDir(n));

			control = controls.get(n);
			control.r = myModel.controlRad;
			control.setAX(myModel.controlX * Globals.binDir(n));
		}
	}

	public void customRender(ThreeDeeTransform trans) {
		Globals.tempThreeDeeTransform.matchTransform(trans);
		// Adds the model's current z rotation on top of the parent transform before any circle is
		// located.
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(_model.getState().zRote));
		ThreeDeeCircle cap, control;
		for (int n = 0; n < 2; n ++ ) {
			cap = caps.get(n);
			control = controls.get(n);

			cap.customLocate(Globals.tempThreeDeeTransform);
			cap.customRender(Globals.tempThreeDeeTransform);
			control.customLocate(Globals.tempThreeDeeTransform);
			control.customRender(Globals.tempThreeDeeTransform);
		}
		Graphics g = graphics;
		g.clear();
		g.beginFill(_color);
		ThreeDeeBridgeUtil.bridgeCircleToCircleWithControls(g, caps.get(0), controls.get(0), controls.get(1), caps.get(1));
	}

}
