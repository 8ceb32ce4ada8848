/*
 * Builds a hole from three discs on one anchor: a mask disc, a rim disc at the anchor, and an
 * inner disc pushed back by the hole depth. The rim and inner discs sit inside innerShell so that
 * the mask disc clips them. customRender projects and redraws all three in turn with the same
 * transform.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;

public class ThreeDeeHole extends ThreeDeePart {

	private CustomArray<ThreeDeeDisc> discs;
	private ThreeDeeDisc maskDisc;
	public ThreeDeeDisc rimDisc;
	public ThreeDeeDisc innerDisc;

	private double _holeDepth;
	public Sprite innerShell;

	public ThreeDeeHole() {}
	/**
	 * A null orientAxis is passed straight on to each ThreeDeeDisc.
	 */
	public ThreeDeeHole(ThreeDeePoint aPt, double holeR, double holeDepth) { this(aPt, holeR, holeDepth, null); }
	public ThreeDeeHole(ThreeDeePoint aPt, double holeR, double holeDepth, Vector3D orientAxis) {
		if (getClass() == ThreeDeeHole.class) {
			initializeThreeDeeHole(aPt, holeR, holeDepth, orientAxis);
		}
	}
	protected void initializeThreeDeeHole(ThreeDeePoint aPt, double holeR, double holeDepth) { initializeThreeDeeHole(aPt, holeR, holeDepth, null); }
	protected void initializeThreeDeeHole(ThreeDeePoint aPt, double holeR, double holeDepth, Vector3D orientAxis) {
		super.initializeThreeDeePart(aPt);

		maskDisc = new ThreeDeeDisc(anchorPoint, holeR, orientAxis);

		rimDisc = new ThreeDeeDisc(anchorPoint, holeR, orientAxis);
		innerDisc = new ThreeDeeDisc(anchorPoint, holeR, orientAxis);
		_holeDepth = holeDepth;
		// inner disc sits holeDepth back along the rim's normal
		innerDisc.anchorPoint.x = -rimDisc.normal.x * holeDepth;
		innerDisc.anchorPoint.y = -rimDisc.normal.y * holeDepth;
		innerDisc.anchorPoint.z = -rimDisc.normal.z * holeDepth;
		this.innerShell = new Sprite();addChild(this.innerShell);
		// rim and inner discs are clipped to the mask disc
		MaskBridge.setTextureMask(this.innerShell, maskDisc);

		addChild(maskDisc);
		// The rim and inner discs live inside innerShell, so the mask on innerShell covers both,
		// while maskDisc itself is a direct child.
		this.innerShell.addChild(rimDisc);
		this.innerShell.addChild(innerDisc);
		discs = new CustomArray<>(new ThreeDeeDisc[] {maskDisc, rimDisc, innerDisc});
	}
	/**
	 * Has the same effect as setRadius; both set r on all three discs.
	 */
	public void setRad(double r) { maskDisc.r = r; rimDisc.r = r; innerDisc.r = r; }
	/**
	 * Initialization offsets along rimDisc.normal, but this method offsets along the given axis,
	 * so a different axis moves the inner disc sideways as well as back.
	 */
	public void setHoleDepth(double val, Vector3D axis) {
		_holeDepth = val;
		innerDisc.anchorPoint.x = -axis.x * val;
		innerDisc.anchorPoint.y = -axis.y * val;
		innerDisc.anchorPoint.z = -axis.z * val;
	}
	public double getHoleDepth() { return _holeDepth; }
	public void setColors(int rimColor, int innerColor) {
		rimDisc.setColor(rimColor);
		innerDisc.setColor(innerColor);
	}

	public void setRadius(double rNum) {
		int len = discs.getLength();
		for (int n =0; n < len; n++) {
			ThreeDeeDisc disc = discs.get(n);
			disc.r = rNum;
		}
	}
	/**
	 * Radius, squish and rotation are all read from maskDisc.
	 */
	public double getRadius() { return maskDisc.r; }
	public double getSquish() { return maskDisc.squish; }
	public double getRote() { return maskDisc.rote; }

	/**
	 * Each disc is located just before it renders, in mask, rim, inner order, so every disc draws
	 * from positions projected with this call's trans.
	 */
	public void customRender(ThreeDeeTransform trans) {
		maskDisc.customLocate(trans);
		maskDisc.customRender(trans);
		rimDisc.customLocate(trans);
		rimDisc.customRender(trans);
		innerDisc.customLocate(trans);
		innerDisc.customRender(trans);
	}




}
