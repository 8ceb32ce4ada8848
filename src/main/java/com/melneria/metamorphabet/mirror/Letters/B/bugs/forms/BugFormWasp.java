/*
 * Builds a wasp from three circles along the x axis (head, middle and tail base), a curved stinger
 * tail drawn as a filled shape, and wings. Each frame the circles are located and drawn, then two
 * tangent lines between the projected tail-base circle and a small circle at the tail's curve
 * point define a closed outline that sweeps out to the tail tip. The wings are drawn last, after
 * the transform is tilted.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs.forms;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;

public class BugFormWasp extends BugForm {
	private ThreeDeeCircle head;
	private ThreeDeeCircle mid;
	private ThreeDeeCircle tailBase;
	
	/**
	 * Both points are anchored to the tail base, so they follow it wherever it moves.
	 */
	private ThreeDeePoint tailCurvePt;
	private ThreeDeePoint tailTip;
	
	private Shape tailShape;
	/**
	 * Stored because the tail shape is filled by hand in renderForm instead of being colored as a
	 * part.
	 */
	private int tailColor;

	public BugFormWasp() {}

	public BugFormWasp(ThreeDeePoint aPt, int bgColr) {
		if (getClass() == com.melneria.metamorphabet.mirror.Letters.B.bugs.forms.BugFormWasp.class) {
			initializeBugFormWasp(aPt, bgColr);
		}
	}

	protected void initializeBugFormWasp(ThreeDeePoint aPt, int bgColr) {
		super.initializeBugForm(aPt, bgColr);
	}

	protected void buildForm() {
		double scl = 1.3;
		
		// With scl 1.3 the radii are 5.2 for the head, 7.8 for the middle and 6.5 for the tail
		// base; the head sits at x 13 and the tail base at x -15.6.
		head = new ThreeDeeCircle(anchorPoint, 4 * scl);
		mid = new ThreeDeeCircle(anchorPoint, 6 * scl);
		tailBase = new ThreeDeeCircle(anchorPoint, 5 * scl);
		
		head.setAX(10 * scl);
		tailBase.setAX(-12 * scl);
		
		tailCurvePt = new ThreeDeePoint(tailBase.anchorPoint, -20, 0, -10);
		tailTip = new ThreeDeePoint(tailBase.anchorPoint, -25, 0, -25);
		
		tailCurvePt.scale(scl);
		tailTip.scale(scl);
		
		tailShape = new Shape();

		addPart(head);
		addPart(mid);
		addPart(tailBase);
		
		addPart(tailShape, tailBase);
		
		addWings("wasp", 1.2 * scl, 5 * scl);
		wingSet.setOffsetZ(3 * scl);
	}

	public void setPalette(Palette pal) {
		super.setPalette(pal);
		mid.setColor(_palette.getColor("body"));
		head.setColor(_palette.getColor("head"));
		tailColor = _palette.getColor("tail");
		tailBase.setColor(_palette.getColor("tail"));
	}

	protected void renderForm(double flapOsc, ThreeDeeTransform viewTrans, ThreeDeeTransform trans) {
		head.customLocate(trans);
		head.customRender(trans);
		mid.customLocate(trans);
		mid.customRender(trans);
		tailBase.customLocate(trans);
		tailBase.customRender(trans);
		
		// Both points must be located before vPoint and vx or vy are read below.
		tailCurvePt.customLocate(trans);
		tailTip.customLocate(trans);
		
		CGPoint curvePt = tailCurvePt.vPoint();
		double curveDpth = tailCurvePt.depth;
		// The fixed radius is multiplied by the curve point's depth, as the base radius is by its
		// own depth, so the two circles keep their sizes in projected space.
		double curveR = 3;
		
		CGPoint basePt = tailBase.anchorPoint.vPoint();
		double baseDpth = tailBase.anchorPoint.depth;
		
		// The sides -1 and 1 pick the two tangent lines, one on each side of the circles; pointA
		// lies on the base circle and pointB near the curve circle.
		CustomArray<PointPair> tanPts = new CustomArray<PointPair>(
			ThreeDeeMaths.getTangentCircleToCircle(basePt, tailBase.r * baseDpth, curvePt, curveR * curveDpth, -1),
			ThreeDeeMaths.getTangentCircleToCircle(basePt, tailBase.r * baseDpth, curvePt, curveR * curveDpth, 1)
			);
			
		Graphics g = tailShape.graphics;
		g.clear();
		g.beginFill(tailColor);
		// The path runs out along one tangent, bending to the tip, and back along the other, with
		// each pointB as a control point. endFill closes the gap at the base.
		g.moveTo(tanPts.get(0).pointA.x, tanPts.get(0).pointA.y);
		g.curveTo(tanPts.get(0).pointB.x, tanPts.get(0).pointB.y, tailTip.vx, tailTip.vy);
		g.curveTo(tanPts.get(1).pointB.x, tanPts.get(1).pointB.y, tanPts.get(1).pointA.x, tanPts.get(1).pointA.y);
		g.endFill();
		
		// Rotates trans in place after the body and tail are drawn, so only the wings get the
		// tilt.
		trans.insertRotation(Globals.roteY(Math.PI / 8));
		wingSet.stepAndRender(flapOsc * 1.5, trans);
		updateDepths();
	}
}
