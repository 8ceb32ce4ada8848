/*
 * Combines a ZipperTab with a flat binding shape built from the scaled "binding" path, both
 * anchored on this part's anchor point. customRender places the tab and the binding from 2D
 * positions, mapping each position's y to negative Z, and gives each its own rotated copy of the
 * incoming transform. The binding turns by -baseRote. The tab turns by -headRote plus a Z flap,
 * and its swivel is scaled by the cosine of the flap angle. Hit testing is passed on to the tab.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zipper.render;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class ZipperTabAndSlider extends ThreeDeePart {
	ThreeDeeShape _zipperBase;
	ZipperTab _zipperHead;

//constructor
	public ZipperTabAndSlider(){}
	public ZipperTabAndSlider(ThreeDeePoint aPt, double headLength, double scl, int lightColr, int darkColr) {
		if (getClass() == ZipperTabAndSlider.class) {
			initializeZipperTabAndSlider(aPt, headLength, scl, lightColr, darkColr);
		}
	}
	protected void initializeZipperTabAndSlider(ThreeDeePoint aPt, double headLength, double scl, int lightColr, int darkColr) {
		super.initializeThreeDeePart(aPt);
		// The tab receives this part's anchorPoint as its own parent anchor.
		_zipperHead = new ZipperTab(anchorPoint, headLength, scl, lightColr);
		BezierPath bindPath = DataManager.getWeightedBezierPath("Z_zipperHead", "binding");
		bindPath.scalePoints(scl);
		_zipperBase = new ThreeDeeShape(anchorPoint, ThreeDeeUtil.getShapePointsFromWeightedBezierPath(anchorPoint, bindPath, Globals.axisX(1), Globals.axisZ(1)));
		_zipperBase.setColor(darkColr);
		// The clips are added as the tab's lower-half layer, then the binding, then the tab's main
		// graphics, which sets how the three are layered.
		addFgClip(_zipperHead.aftLayer);
		addFgClip(_zipperBase);
		addFgClip(_zipperHead);
	}

	public void customRender(CGPoint zipperHeadPos, CGPoint zipperBindingPos, double headOffsetY, double baseRote, double headRote, double headFlapAng, double headRoteY, int zipDir, ThreeDeeTransform trans) {
		_zipperHead.setAX(zipperHeadPos.x);
		_zipperHead.setAY(headOffsetY);
		_zipperHead.setAZ(-zipperHeadPos.y);

		_zipperBase.setAX(zipperBindingPos.x);
		_zipperBase.setAZ(-zipperBindingPos.y);

		// Globals.tempThreeDeeTransform is a shared scratch transform, so it is reset from trans
		// before each use; otherwise the binding's rotation would carry into the tab's.
		Globals.tempThreeDeeTransform.matchTransform(trans);
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(-baseRote));
		// The anchor is located with the plain transform, while the shape's points are drawn with
		// the rotated copy.
		_zipperBase.customLocate(trans);
		_zipperBase.customRender(Globals.tempThreeDeeTransform);

		Globals.tempThreeDeeTransform.matchTransform(trans);
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(-headRote));
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(headFlapAng));
		_zipperHead.customLocate(trans);
		// The swivel fades as the flap opens: with zipDir 1, headRoteY 0.4 and a flap of pi/3, cos
		// gives 0.5 and the tab swivels 0.2; at a flap of pi/2 it does not swivel.
		double twistFactor = Math.cos(headFlapAng);
		_zipperHead.customRender(Globals.tempThreeDeeTransform, zipDir * headRoteY * twistFactor);
	}

	public DisplayObject getHitForm() {
		return _zipperHead.getHitForm();
	}

	/**
	 * Exposes the binding's anchor so callers can read where the binding was placed.
	 */
	public ThreeDeePoint getBasePoint() {
		return _zipperBase.anchorPoint;
	}
}
