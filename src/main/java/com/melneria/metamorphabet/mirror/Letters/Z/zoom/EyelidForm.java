/*
 * Builds a two-lid eye that hinges open over an inner clip. config shapes a shared lid curve and
 * creates the top and bottom EyelidFormHalf, the layered containers and the end caps. setOpen
 * drives both lids and the masking from one progress value, and customRender redraws everything
 * each frame. The inner clip, back container, front container and mask are stacked in that order,
 * and contentMask, refilled each frame from the lids' outlines, masks the back container. config
 * must run after construction and before setOpen or customRender, because those use the objects it
 * creates.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class EyelidForm extends ThreeDeePart {
	
	public DepthContainer backContainer;
	public DepthContainer frontContainer;
	public Shape contentMask;
	
	public EyelidFormHalf topLid;
	public EyelidFormHalf btmLid;
	public Shape topLidBackShape;
	public Shape btmLidBackShape;
	public EyelidForm() {}
	public EyelidForm(ThreeDeePoint aPt, DisplayObject innerClip) {
		if (getClass() == EyelidForm.class) {
			initializeEyelidForm(aPt, innerClip);
		}
	}
	protected void initializeEyelidForm(ThreeDeePoint aPt, DisplayObject innerClip) {
		super.initializeThreeDeePart(aPt);
		_openProg = 0;
		_innerClip = innerClip;
	}
	public void config(double r, Palette pal, int tintColr, double weightScl) {
		_tintColor = tintColr;
		// The path is flipped vertically, shifted so the midpoint of its end points is the origin,
		// then scaled so that half their distance equals r; e.g. ends 40 apart give pathRad 20
		// and, for r = 100, a scale of 5.
		BezierPath lidShadowPath = DataManager.getBezierPath("Z_eyeLidShadowCurve");
		lidShadowPath.scalePointsY(-1);
		CGPoint initPt = lidShadowPath.getFirstPoint().toPoint();
		CGPoint endPt = lidShadowPath.getLastPoint().toPoint();
		double pathRad = Point2d.distanceBetween(initPt, endPt) / 2;
		CGPoint cPt = Point2d.blend(initPt, endPt, .5);
		lidShadowPath.shiftPoints(-cPt.x, -cPt.y);
		lidShadowPath.scalePoints(r / pathRad);
		// Both halves share the prepared path; the 1 and -1 direction mirrors one lid against the
		// other.
		topLid = new EyelidFormHalf(anchorPoint, r, 1, NUM_EYELID_POINTS, lidShadowPath, EYELID_WEIGHT * weightScl, pal);
		btmLid = new EyelidFormHalf(anchorPoint, r, -1, NUM_EYELID_POINTS, lidShadowPath, EYELID_WEIGHT * weightScl, pal);
		backContainer = new DepthContainer();
		frontContainer = new DepthContainer();
		contentMask = new Shape();
		topLidBackShape = new Shape();
		btmLidBackShape = new Shape();
		backContainer.addFgClip(topLidBackShape);
		backContainer.addFgClip(btmLidBackShape);
		addChild(_innerClip);
		addChild(backContainer);
		addChild(frontContainer);
		addChild(contentMask);
		// This mask is removed and re-attached only when setOpen crosses the fully open threshold.
		MaskBridge.setTextureMask(backContainer, contentMask);
		endCaps = new CustomArray<ThreeDeeCircle>();
		// Each cap is half the lid weight across and sits at one lid corner.
		for (int n = 0; n < 2; n++) {
			ThreeDeeCircle endCap = new ThreeDeeCircle(anchorPoint, EYELID_WEIGHT * weightScl / 2);
			endCap.setColor((n == 0 ? pal.getColor("rim.white") : pal.getColor("rim.black")));
			endCap.setAX((n == 0 ? -r : r));
			frontContainer.addFgClip(endCap);
			endCaps.push(endCap);
		}
		frontContainer.addFgClip(topLid.joint);
		frontContainer.addFgClip(btmLid.joint);
		_myTrans = new ThreeDeeTransform();
	}
	public void setOpen(double prog) {
		// The mask is toggled only when the progress crosses 1, so repeated calls at or above 1 do
		// not clear it again.
		boolean wasFullyOpen = (_openProg >= 1);
		_openProg = prog;
		boolean isFullyOpen = (_openProg >= 1);
		// A progress of exactly 0 hides the inner clip; 1 or more hides the mask and back
		// container.
		boolean isClosed = (_openProg == 0);
		_innerClip.setVisible(!isClosed);
		contentMask.setVisible(!isFullyOpen);
		backContainer.setVisible(!isFullyOpen);
		if (!wasFullyOpen && isFullyOpen) {
			MaskBridge.clearMask(backContainer);
		} else if (wasFullyOpen && !isFullyOpen) {
			MaskBridge.setTextureMask(backContainer, contentMask);
		}
		double topOpenableAngle = 0;
		double btmOpenableAngle = 0;
		// Progress sweeps the top lid from 0 toward π/2 and the bottom lid toward -π/2; each lid
		// is told it is completely open only at exactly 1.
		double openAngleTop = Globals.blendAngles(topOpenableAngle, Math.PI / 2, prog);
		double openAngleBtm = Globals.blendAngles(btmOpenableAngle, -Math.PI / 2, prog);
		topLid.setOpen(openAngleTop, prog == 1);
		btmLid.setOpen(openAngleBtm, prog == 1);
		double tintProg = Curves.easeIn(prog);
		Globals.setObjectTint(frontContainer, _tintColor, tintProg);
		Globals.setObjectTint(backContainer, _tintColor, tintProg);
	}
	public void customRender(ThreeDeeTransform trans, boolean drawLip) {
		// The lids render in a copy of the caller's transform with an added tilt of π/32 about Y,
		// about 5.6 degrees.
		_myTrans.matchTransform(trans);
		_myTrans.insertRotation(Globals.roteY(EYE_TILT));
		topLid.customLocate(_myTrans);
		btmLid.customLocate(_myTrans);
		frontContainer.graphics.clear();
		topLidBackShape.graphics.clear();
		btmLidBackShape.graphics.clear();
		// Back fills always go to each lid's back shape, and lip strokes go to the front container
		// once the eye has any opening; while closed they stay in the masked back shape.
		topLid.customRender(_myTrans, topLidBackShape.graphics, (_openProg > 0 ? frontContainer.graphics : topLidBackShape.graphics), drawLip);
		btmLid.customRender(_myTrans, btmLidBackShape.graphics, (_openProg > 0 ? frontContainer.graphics : btmLidBackShape.graphics), drawLip);
		// The mask is rebuilt after the lid renders, which project this frame's lip and rim
		// points; each lid adds a white region bounded by its lip, left rim and reversed right
		// rim.
		contentMask.graphics.clear();
		if (contentMask.getVisible()) {
			contentMask.graphics.beginFill(0xFFFFFF);
			topLid.lipPoints.renderPath(contentMask.graphics, true);
			topLid.rimPointsLeft.renderPath(contentMask.graphics, false);
			topLid.rimPointsRight.renderPathReversed(contentMask.graphics, false);
			contentMask.graphics.beginFill(0xFFFFFF);
			btmLid.lipPoints.renderPath(contentMask.graphics, true);
			btmLid.rimPointsLeft.renderPath(contentMask.graphics, false);
			btmLid.rimPointsRight.renderPathReversed(contentMask.graphics, false);
		}
		int endCapCount = endCaps.getLength();
		for (int i = 0; i < endCapCount; i++) {
			ThreeDeeCircle endCap = endCaps.get(i);
			if (drawLip) {
				endCap.setVisible(true);
				endCap.customLocate(_myTrans);
				endCap.customRender(_myTrans);
			} else {
				endCap.setVisible(false);
			}
		}
	}
	private DisplayObject _innerClip;
	/**
	 * Last progress passed to setOpen, starting at 0; 0 means closed and 1 or more means fully
	 * open.
	 */
	private double _openProg;
	private int _tintColor;
	public static final double EYELID_WEIGHT = 1;
	public static final double EYE_TILT = Math.PI / 32;
	/**
	 * Index 0 is the white cap at -r and index 1 is the black cap at +r; both are shown only while
	 * lips are drawn.
	 */
	CustomArray<ThreeDeeCircle> endCaps;
	private static final int NUM_EYELID_POINTS = 18;
	private ThreeDeeTransform _myTrans;
}
