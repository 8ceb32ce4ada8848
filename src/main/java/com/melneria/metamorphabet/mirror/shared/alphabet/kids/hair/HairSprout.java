/*
 * A tuft of numStrands curved strokes rising from one base point, plus a ThreeDeeCircle base. The
 * initializer fans the strands over ±π/12 around baseAng in the x–z plane. Each strand gets a
 * control point at half length and an end point at full length, turned π/16 further, so the strand
 * bends. twistPoints rotates the base point, control points and end points together about z.
 * customRender locates everything and strokes each strand as a curve scaled by drawScl.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePartAlias;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class HairSprout extends ThreeDeePartAlias {
	
	/**
	 * The middle index numStrands / 2 is used as the depth point; with 3 it is 1, the centre
	 * strand.
	 */
	final int numStrands = 3; // should be odd
	
	private double _thickness;
	
	private ThreeDeePointSet curvePoints;
	private ThreeDeePointSet endPoints;
	private ThreeDeePoint basePoint;
	
	private ThreeDeeCircle base;
	
	public HairSprout() { }
	public HairSprout(ThreeDeePoint aPt, double scl, double baseAng) {
		if (getClass() == HairSprout.class) {	initializeHairSprout(aPt, scl, baseAng);	}
	}
	
	protected void initializeHairSprout(ThreeDeePoint aPt, double scl, double baseAng) {
		super.initializeThreeDeePartAlias(aPt);
		
		_thickness = 4.  * scl;
		final double strandLength = 30. * scl;
				
		basePoint = new ThreeDeePoint(anchorPoint);
		// With scl 1 the base point sits at sin(baseAng) × 2 in x and cos(baseAng) × 4 in z from
		// the anchor.
		basePoint.x = Math.sin(baseAng) * 2 * scl;
		basePoint.z = Math.cos(baseAng) * 4 * scl;
		
		curvePoints = ThreeDeePointSet.make(basePoint, numStrands, true);
		endPoints = ThreeDeePointSet.make(basePoint, numStrands, true);
		
		
		base = new ThreeDeeCircle(anchorPoint, 6 * scl);
		
		// With 3 strands, loc takes 0, 0.5 and 1, giving angles baseAng - π/12, baseAng and
		// baseAng + π/12.
		final double initAng = baseAng - Math.PI / 12;
		final double endAng = baseAng + Math.PI / 12;
		
		for (int n = 0; n < numStrands; n++) {
			final double loc = (double)n / (numStrands - 1);
			final double ang = Globals.blendFloats(initAng, endAng, loc);
			// Each end point is turned π/16 past its control point's angle, which makes each
			// strand curve rather than run straight.
			final double curveAng = ang + Math.PI / 16;
			endPoints.setPoint(n, Math.cos(curveAng) * strandLength, 0, Math.sin(curveAng) * strandLength);
			curvePoints.setPoint(n, Math.cos(ang) * strandLength / 2, 0, Math.sin(ang) * strandLength / 2);
		}
		
		// endPoints must be filled before this call, since the depth point is taken from them.
		depthPoint = getDepthPoint();
		
	}
	
	public void customRender(ThreeDeeTransform trans, Graphics g, int colr, double drawScl) {
		basePoint.customLocate(trans);
		base.customLocate(trans);
		base.customRender(trans);
		curvePoints.customLocate(trans);
		endPoints.customLocate(trans);
		
		// Line width follows the anchor's depth; for example, scl 1 (thickness 4), depth 0.5 and
		// drawScl 2 give 4.
		final double lw = _thickness * anchorPoint.depth * drawScl;
		
		for (int n = 0; n < numStrands; n++) {
			g.lineStyle(lw, colr);
			g.moveTo(basePoint.vx * drawScl, basePoint.vy * drawScl);
			g.curveTo(curvePoints.getVx(n) * drawScl, curvePoints.getVy(n) * drawScl, endPoints.getVx(n) * drawScl, endPoints.getVy(n) * drawScl);
		}
	}
	
	public ThreeDeePoint getDepthPoint() {
		// floor(3) / 2 is integer division, giving index 1.
		return endPoints.get(Globals.floor(numStrands) / 2);
	}
	
	public void twistPoints(double val) {
		// The same z rotation is applied to all three point groups, so the strands keep their
		// shape relative to the base.
		ThreeDeePoint.rotatePointCoords(basePoint, Globals.roteZ(val));
		curvePoints.rotatePointCoords(Globals.roteZ(val));
		endPoints.rotatePointCoords(Globals.roteZ(val));
	}
	
	
}
