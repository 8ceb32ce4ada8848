/*
 * Draws hair as twenty straight ropes hanging from a ring around the head. Two matching arcs of
 * points span π/4 to 7π/4 at the midpoint between the head and hair radius, and the base arc is
 * then lowered in Z along an s-curve. Each frame both arcs are located, and each rope is stroked
 * from top to base. It goes into the foreground or the background shape depending on its top
 * point's py.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;

public class HairRopes extends Hair {
	
	final int numRopes = 20;
	final double partAngle = Math.PI / 4;
	private Shape bgShape;
	private Shape fgShape;
	private ThreeDeePointSet topPoints;
	private ThreeDeePointSet basePoints;
	private double hairThickness;
	private double _drawScl;
	
	//constructor
	public HairRopes() {
	}
	public HairRopes(ThreeDeePoint aPt, double headR, double hairR, double hairScl) {
		if (getClass() == HairRopes.class) {
			initializeHairRopes(aPt, headR, hairR, hairScl);
		}
	}
	protected void initializeHairRopes(ThreeDeePoint aPt, double headR, double hairR, double hairScl) {
		super.initializeHair(aPt, headR, hairR, hairScl);
		_drawScl = getDrawScale(hairScl);
		// Ropes are as thick as the gap between the head and hair radius and sit centred in it:
		// hairR 40 and headR 30 give thickness 10 at radius 35.
		hairThickness = hairR - headR;
		topPoints = ThreeDeePointSet.makeWithPointArc(anchorPoint, hairR - hairThickness / 2, partAngle, Math.PI * 2 - partAngle, numRopes, Globals.axisX(1), Globals.axisY(1), true, true, true);
		basePoints = ThreeDeePointSet.makeWithPointArc(anchorPoint, hairR - hairThickness / 2, partAngle, Math.PI * 2 - partAngle, numRopes, Globals.axisX(1), Globals.axisY(1), true, true, true);
		bgShape = new Shape();
		fgShape = new Shape();
		for (int n = 0; n < numRopes; n ++) {
			// Dividing by numRopes − 1.0 keeps the fraction in floating point. The scurve argument
			// runs from 0 to 2 across the ropes, so vertOff starts at −0.8 · hairR plus 0.75 ·
			// hairR times scurve(0).
			double vertOff = - hairR * 0.8 + hairR * 0.75 * Curves.scurve(n / (numRopes -1.0) * 2);
			ThreeDeePoint basePt = basePoints.get(n);
			// Only the base points are lowered; the top points keep the arc's own z.
			basePt.z = vertOff;
		}
		_bgClips.push(bgShape);
		_fgClips.push(fgShape);
		// Coordinates and widths are multiplied by _drawScl when drawn, so the shapes are scaled
		// back by its inverse.
		bgShape.setScaleX(1 / _drawScl);
		bgShape.setScaleY(1 / _drawScl);
		fgShape.setScaleX(1 / _drawScl);
		fgShape.setScaleY(1 / _drawScl);
	}
	
	
	@Override
	public void customRender(ThreeDeeTransform trans) {
		basePoints.customLocate(trans);
		topPoints.customLocate(trans);
		bgShape.graphics.clear();
		fgShape.graphics.clear();
		for (int n = 0; n < numRopes; n ++) {
			ThreeDeePoint topP = topPoints.get(n);
			ThreeDeePoint baseP = basePoints.get(n);
			// A top point with py less than the anchor's puts the rope in the foreground shape.
			Graphics activeG = (topP.py < anchorPoint.py ? fgShape.graphics : bgShape.graphics);
			activeG.lineStyle(hairThickness * anchorPoint.depth * _drawScl, 0xFFFFFF);
			activeG.moveTo(topP.vx * _drawScl, topP.vy * _drawScl);
			activeG.lineTo(baseP.vx * _drawScl, baseP.vy * _drawScl);
		}
	}
	
}
