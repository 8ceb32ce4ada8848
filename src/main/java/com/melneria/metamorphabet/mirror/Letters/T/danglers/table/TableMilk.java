/*
 * Draws a 3D frustum of milk: a base disc and a top disc joined by a filled side quad, plus a
 * bright disc on top whose visible part is cut by a smaller mask disc. Callers set the size with
 * setFormScale, which scales every radius and height. Each frame they call render with the parent
 * transform, which locates and renders the discs, decides the mask and redraws the side.
 */
package com.melneria.metamorphabet.mirror.Letters.T.danglers.table;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;

public class TableMilk extends ThreeDeePart {

	private double _btmR;
	private double _topR;
	private double _h;
	
	private double _maskH;
	private double _maskR;
	
	private ThreeDeeDisc baseDisc;
	private ThreeDeeDisc topDisc;
	
	private ThreeDeeDisc brightDisc;
	private ThreeDeeDisc brightMask;
	
	private int _fillColor;
	
	public TableMilk() {}
	
	public TableMilk(ThreeDeePoint aPt, double h, double btmR, double topR, double maskH, double maskR, int brightColor, int topColr, int baseColr) {
		// Setup runs only for this exact class; a subclass calls initializeTableMilk itself.
		if (getClass() == TableMilk.class) {
			initializeTableMilk(aPt, h, btmR, topR, maskH, maskR, brightColor, topColr, baseColr);
		}
	}
	
	protected void initializeTableMilk(ThreeDeePoint aPt, double h, double btmR, double topR, double maskH, double maskR, int brightColor, int topColr, int baseColr) {
		super.initializeThreeDeePart(aPt);
		
		_fillColor = baseColr;
		
		_topR = topR;
		_btmR = btmR;
		_h = h;
		
		_maskH = maskH;
		_maskR = maskR;
		
		baseDisc = new ThreeDeeDisc (anchorPoint, btmR, Globals.axisZ(1));
		baseDisc.setColor(baseColr);
		
		topDisc = new ThreeDeeDisc (anchorPoint, topR, Globals.axisZ(1));
		topDisc.setColors(baseColr, topColr);
		
		// The base and top discs face +Z, while the bright disc and its mask face -Z and are
		// marked one-sided.
		brightDisc = new ThreeDeeDisc (anchorPoint, topR, Globals.axisZ(-1));
		brightDisc.setColor(brightColor);
		
		brightMask = new ThreeDeeDisc (anchorPoint, maskR, Globals.axisZ(-1));
		brightDisc.oneSided = true;
		brightMask.oneSided = true;
		
		addFgClip(baseDisc);
		addFgClip(topDisc);
		addFgClip(brightDisc);
		addFgClip(brightMask);
	}
	
	
	public void setFormScale(double scl) {
		topDisc.r = _topR * scl;
		baseDisc.r = _btmR * scl;
		
		brightDisc.r = _topR * scl;
		brightMask.r = _maskR * scl;
		
		// The base stays at z 0. The top and bright discs rise to h and the mask to maskH, all
		// scaled; for example, h of 100 at scale 0.5 puts the top at 50.
		topDisc.setAZ(_h * scl);
		
		brightDisc.setAZ(_h * scl);
		brightMask.setAZ(_maskH * scl);
	}


	
	public void render(ThreeDeeTransform baseTrans) {
		
		baseDisc.customLocate(baseTrans);
		baseDisc.customRender(baseTrans);
		
		topDisc.customLocate(baseTrans);
		topDisc.customRender(baseTrans);
		
		brightDisc.customLocate(baseTrans);
		brightDisc.customRender(baseTrans);
		
		brightMask.customLocate(baseTrans);
		brightMask.customRender(baseTrans);
		
		// When squish is 0.5 or less, the bright disc and mask are hidden and the mask is cleared.
		if (brightDisc.squish > 0.5) {
			brightDisc.setVisible(true);
			brightMask.setVisible(true);
			
			//mask only when both discs face forward
			if (brightDisc.getSideCheck() == 1 && brightMask.getSideCheck() == 1) {
				MaskBridge.setTextureMask(brightDisc, brightMask);
			} else {
				MaskBridge.clearMask(brightDisc);
			}
			
		} else {
			MaskBridge.clearMask(brightDisc);
			brightDisc.setVisible(false);
			brightMask.setVisible(false);
		}
		
		// Tangent pairs on the -1 and 1 sides link base to top. The quad runs from left A to left
		// B, across to right B, then back to right A to fill the side.
		PointPair leftTanPts = ThreeDeeMaths.getApproxTangentDiscToDiscThreeDee(baseDisc, topDisc, -1);
		PointPair rightTanPts = ThreeDeeMaths.getApproxTangentDiscToDiscThreeDee(baseDisc, topDisc, 1);
		
		Graphics g = graphics;
		g.clear();
		g.beginFill(_fillColor);
		g.moveTo(leftTanPts.pointA.x, leftTanPts.pointA.y);
		g.lineTo(leftTanPts.pointB.x, leftTanPts.pointB.y);
		g.lineTo(rightTanPts.pointB.x, rightTanPts.pointB.y);
		g.lineTo(rightTanPts.pointA.x, rightTanPts.pointA.y);
	}
	
}
