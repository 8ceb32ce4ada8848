/*
 * Builds a zebra eye from a stacked-disc eyeball and an eyelid on the same anchor. The lid opens
 * to the smaller of the setOpen value and the blink value. A blink can therefore close an open eye
 * but never open a closed one. customRender turns the shared transform a quarter turn for the
 * eyeball, then another quarter turn plus _rote about Y for the lid only.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zebra.decorations;

import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Z.zoom.EyelidForm;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.creature.StackedDiscEye;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class ZebraEye extends ZebraPart {
	private StackedDiscEye _form;
	private EyelidForm _eyelid;
	private double _rote, _currOpenVal, _blinkProg;
	public ZebraEye() { }
	public ZebraEye(ThreeDeePoint aPoint, double rad, Palette pal, int tintColr) {
		if (getClass() == ZebraEye.class) {
			initializeZebraEye(aPoint, rad, pal, tintColr);
		}
	}
	protected void initializeZebraEye(ThreeDeePoint aPoint, double rad, Palette pal, int tintColr) {
		super.initializeZebraPart(aPoint);
		// The eyeball uses rad less 0.25, while the lid is configured with the full rad.
		double eyeR = rad - 0.25;
		_form = new StackedDiscEye(anchorPoint, eyeR, eyeR/2, 5*eyeR/16, 5);
		_form.setColors(pal.getColor("base"), pal.getColor("gleam"));
		_eyelid = new EyelidForm(anchorPoint, _form);
		Palette lidPal = pal.getPalette("lid");
		_eyelid.config(rad, lidPal, tintColr, 1);
		addFgClip(_eyelid);
		// A blink value of 1 leaves the open value as the only limit until setBlink is called.
		_blinkProg = 1;
		_eyelid.setOpen(1);
	}
	
	public void customRender(ThreeDeeTransform trans) {
		Globals.tempThreeDeeTransform.matchTransform(trans);
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(-Math.PI/2));
		
		_form.customLocate(Globals.tempThreeDeeTransform); 
		_form.customRender(Globals.tempThreeDeeTransform);
		
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(-Math.PI/2));
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(_rote));
		// The lid gets a true flag only when the open value is exactly 0.
		_eyelid.customLocate(Globals.tempThreeDeeTransform); _eyelid.customRender(Globals.tempThreeDeeTransform, _currOpenVal == 0);
	}
	public DisplayObject getHitForm() {
		return _form.getBaseForm();
	}
	public void setRote(double ang) { _rote = ang; }
	public void setOpen(double prog) { 
		_currOpenVal = prog;
		updateOpen();
	}
	private void updateOpen() {
		_eyelid.setOpen(Globals.min(_currOpenVal, _blinkProg));
	}
	public void setBlink(double prog) {
		// Blink goes 1 to 0 over the first half and back to 0 to 1 over the second; prog 0.25
		// gives 1-scurve(0.5), and both branches give 1-scurve(1) at 0.5.
		if (prog < 0.5) { _blinkProg = 1-Curves.scurve(prog*2); } 
		else { _blinkProg = 1-Curves.scurve(1-(prog-0.5)*2); }
		updateOpen();
	}
}
