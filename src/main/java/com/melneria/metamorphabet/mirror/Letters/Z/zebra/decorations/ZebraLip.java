/*
 * Builds a zebra lip as a thick extruded shape from the "lip" outline, with dir choosing its Y
 * mirroring and side flip. setIntroProg rescales a working copy of the outline, from nothing at 0
 * to full size at 1. customRender rotates about Y by _rote before rendering.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zebra.decorations;

import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeThickShape;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ZebraLip extends ZebraPart {
	private ThreeDeeThickShape _form;
	private PointSet _shapePts, _workPts;
	private double _rote;
	public ZebraLip() { }
	public ZebraLip(ThreeDeePoint aPt, double thickness, int dir, int faceColr, int sideColr) {
		if (getClass() == ZebraLip.class) {
			initializeZebraLip(aPt, thickness, dir, faceColr, sideColr);
		}
	}
	protected void initializeZebraLip(ThreeDeePoint aPt, double thickness, int dir, int faceColr, int sideColr) {
		super.initializeZebraPart(aPt);
		BezierPath lipShape = DataManager.getWeightedBezierPath("Z_zebraCurves", "lip");
		// The outline is zeroed, quartered in size, then scaled in Y by -dir, so dir 1 and -1 give
		// mirror images.
		lipShape.zeroPoints(); lipShape.scalePoints(0.25); lipShape.scalePointsY(dir * -1);
		_shapePts = PointSet.makeFromWeightedBezierPath(lipShape);
		// The working set matches the base in size and is reused on every intro update instead of
		// being reallocated.
		_workPts = PointSet.make(_shapePts.numPoints());
		_form = new ThreeDeeThickShape(anchorPoint, _shapePts, thickness, Globals.axisX(1), Globals.axisZ(1), Globals.axisY(1));
		_form.setColors(faceColr, sideColr);
		_form.setSideFlip(-dir);
		
		addFgClip(_form);
	}
	public void customRender(ThreeDeeTransform trans) {
		Globals.tempThreeDeeTransform.matchTransform(trans);
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(_rote));
		
		_form.customLocate(Globals.tempThreeDeeTransform); 
		_form.customRender(Globals.tempThreeDeeTransform);
		
	}
	public void setRote(double ang) { _rote = ang; }
	public void setIntroProg(double prog) {
		// Each call copies from the unchanged base before scaling, so scales never compound; prog
		// 0.5 always gives a half-size outline.
		_workPts.match(_shapePts);
		_workPts.scale(prog);
		_form.updatePoints(_workPts);
	}
	public DisplayObject getNearFace() {
		// Removes the front face from the shape's children before handing it out, so the caller
		// can place it elsewhere.
		_form.removeChild(_form.front); 
		return _form.front;
	}
}
